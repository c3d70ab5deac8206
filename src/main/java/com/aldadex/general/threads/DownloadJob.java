/*
 * A queued job that downloads one file over HTTP into the project's storage folder. It replaces
 * the local copy only when the server's Last-Modified date is newer or a download is forced. The
 * constructors take the file name from the last path segment and some turn a relative path into a
 * full server URL. onRun() streams the body into a temporary file and checks its length against
 * Content-Length and, for plists, its SHA-256. It then moves the file into place, stamps it with
 * the server date and hands plists to appState.addParseJob. An optional OnDownloadListener hears
 * one of three outcomes.
 */
package com.aldadex.general.threads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.http.DateUtils;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;

public class DownloadJob extends Job {

    private final String TAG = "DownloadJob";
    private Global appState;
    private String url;
    private String projectName;
    private String fileName;
    private boolean forceDownload = false;
    private OnDownloadListener mDownloadListener;
    /**
     * Expected SHA-256 of the file, compared case-sensitively with Guava's lowercase hex digest;
     * null or empty skips the hash check.
     */
    private String sha256;

    protected DownloadJob(Params params) {
        super(params);
    }

    public DownloadJob(String url, String projectName, Global appState) {
        // Priority 10, below the 20 used for parse jobs; requireNetwork() makes the job wait until
        // a connection is available. This constructor keeps the URL as given, so a relative path
        // fails the http check in onRun().
        super(new Params(10).requireNetwork());

        this.url = url;
        this.projectName = projectName;
        if(this.url.contains("/")) {
            // Everything after the last slash becomes the local file name, e.g.
            // "/cme_presenters.plist" gives "cme_presenters.plist"; a URL without any slash is
            // saved as "untitled.txt".
            fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
        }
        else {
            fileName = "untitled.txt";
        }

        this.appState = appState;
    }

    public DownloadJob(String url, String projectName, Global appState, OnDownloadListener listener) {
        // The project tag lets the queue address this project's jobs as a group.
        super(new Params(10).requireNetwork().addTags(projectName));

        this.url = url;
        this.projectName = projectName;
        if(this.url.contains("/")) {
            fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
        }
        else {
            fileName = "untitled.txt";
        }

        this.appState = appState;
        // A path starting with "/" is appended to the project's folder on the server; the file
        // name was already taken from the original path, so it is unaffected.
        if(url.startsWith("/")) {
            this.url = "http://www.appserver.example/servers/" + projectName + url;
        }

        this.mDownloadListener = listener;
    }

    public DownloadJob(String url, String projectName, boolean force, String sha256, Global appState, OnDownloadListener listener) {
        super(new Params(10).requireNetwork());

        this.url = url;
        this.projectName = projectName;
        this.forceDownload = force;
        this.sha256 = sha256;
        if(this.url.contains("/")) {
            fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
        }
        else {
            fileName = "untitled.txt";
        }

        this.appState = appState;
        if(url.startsWith("/")) {
            this.url = "http://www.appserver.example/servers/" + projectName + url;
        }
        else if(!url.startsWith("http")) {
            this.url = "http://www.appserver.example/servers/" + projectName + "/" + url;
        }

        this.mDownloadListener = listener;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Only http(s) URLs are fetched; anything else reports failure without touching the
        // network or the local file.
        if(url.length() == 0 || !url.startsWith("http")) {
            if(mDownloadListener != null) {
                mDownloadListener.onDownloadFailed();
            }
        }
        else {
            LogHelper.debug(TAG, "-----Download start: " + fileName);
            try {
                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // Reading the header sends the request. Without a Last-Modified header the server
                // date stays at 1 ms after the epoch. A missing local file, whose lastModified()
                // is 0, is still older and gets downloaded, while an existing one is kept unless
                // the download is forced.
                String lastModified = connection.getHeaderField("last-modified");
                Date onlineDate = new Date(1);
                if(lastModified != null) {
                    onlineDate = DateUtils.parseDate(lastModified);
                    long date = onlineDate.getTime();
                }

                String path = appState.getStoragePath(projectName);
                File dir = new File(path);	//create directory if needed
                dir.mkdirs();

                File file = new File(path, fileName);
                long lastModifiedTime = file.lastModified();
                Date fileDate = new Date(lastModifiedTime);

                LogHelper.debug(TAG, "----fileName: " + fileName + ", fileDate: " + fileDate + ", onlineDate: " + onlineDate + ", onlineDate.after(fileDate): " + onlineDate.after(fileDate) + ", forced: " + forceDownload);
                if(forceDownload || onlineDate.after(fileDate)) {

                    boolean success = false;

                    // The response code is checked only once the date test passes; a non-2xx reply
                    // then reports failure and leaves the current file in place.
                    if(connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
                        // The body goes to a sibling "_temp" file first, so an interrupted or
                        // rejected download does not overwrite the existing copy.
                        String targetFileName = fileName + "_temp";

                        FileOutputStream fos = appState.getFileOutputStream(targetFileName, projectName);
                        long size = connection.getContentLength();

                        InputStream in = connection.getInputStream();
                        byte[] buffer = new byte[4096];
                        int bytesRead = -1;

                        while ((bytesRead = in.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                        }

                        fos.flush();
                        fos.close();

                        File fileTemp = appState.getFile(targetFileName, projectName);
                        long fileDownloaded = fileTemp.length();

                        boolean allOkay = true;

                        // Only plist downloads are hashed; other files pass on length alone.
                        if(fileName.endsWith(".plist")) {
                            HashCode hash = Files.asByteSource(fileTemp).hash(Hashing.sha256());
                            LogHelper.debug(TAG, "SHA256 Hash, file: " + fileName + ", hash: " + hash.toString());
                            LogHelper.debug(TAG, "SHA256 Hash, server: " + fileName + ", hash: " + sha256);

                            if(sha256 != null && sha256.length() > 0) {

                                allOkay = hash.toString().equals(sha256);
                            }

                            LogHelper.debug(TAG, "SHA256 Hash matches: " + allOkay);
                        }

                        // -1: no length given (chunked), the SHA-256 check still applies
                        if((size < 0 || size == fileDownloaded) && allOkay) {
                            // If renameTo fails, the fallback copies the temp file over the target
                            // through Global's streams and then deletes the temp file.
                            success = fileTemp.renameTo(file);
                            LogHelper.debug(TAG, "SHA256, file renamed: " + success);
                            if(!success) {

                                LogHelper.debug(TAG, "SHA256, forcing overwrite: " + fileName);
                                FileInputStream fis = appState.getFileInputStream(targetFileName, projectName);
                                fos = appState.getFileOutputStream(fileName, projectName);
                                appState.copyFile(fis, fos);
                                fis.close();
                                fos.flush();
                                fos.close();


                                fileTemp.delete();
                            }

                            file = appState.getFile(fileName, projectName);
                            // The local file takes the server's date, so a later unforced run
                            // downloads again only when the server reports a later one.
                            success = file.setLastModified(onlineDate.getTime());

                            if(fileName.contains(".plist")) {
                                LogHelper.debug(TAG, "Will parse: " + fileName);
                                // Each successful plist download is queued for parsing under the
                                // same project.
                                appState.addParseJob(fileName, projectName);
                            }

                            if(mDownloadListener != null) {
                                mDownloadListener.onDownloaded();
                            }
                        }
                        else {
                            // A length or SHA-256 mismatch: the partial file is dropped
                            fileTemp.delete();
                            if(mDownloadListener != null) {
                                mDownloadListener.onDownloadFailed();
                            }
                        }
                    }
                    else if(mDownloadListener != null) {
                        mDownloadListener.onDownloadFailed();
                    }
                }
                else {
                    if(mDownloadListener != null) {
                        mDownloadListener.onAlreadyLatestVersion();
                    }
                }

                // Exceptions from any step above jump to the catch blocks, which report failure
                // and print the trace; throwables of other types propagate out of onRun() to the
                // job queue.
                connection.disconnect();
            } catch (MalformedURLException e) {
                if(mDownloadListener != null) {
                    mDownloadListener.onDownloadFailed();
                }
                e.printStackTrace();
            } catch (ProtocolException e) {
                if(mDownloadListener != null) {
                    mDownloadListener.onDownloadFailed();
                }
                e.printStackTrace();
            } catch (IOException e) {
                if(mDownloadListener != null) {
                    mDownloadListener.onDownloadFailed();
                }
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        LogHelper.debug(TAG, "Job was cancelled, reason: " + cancelReason);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    /**
     * Called directly from onRun(), so on whichever thread the job queue uses to run the job.
     */
    public interface OnDownloadListener {
        public void onAlreadyLatestVersion();
        public void onDownloadFailed();
        public void onDownloaded();
    }
}
