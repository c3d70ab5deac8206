package com.aldadex.general.exhibitorScan.ServerHelper;

import com.aldadex.general.callBack.Callback;
import com.aldadex.general.exhibitorScan.ExhibitorUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Talks to the scan server for the exhibitor scanner: looks up a scanned badge code and sends
 * scanned or edited persons (NameObject.toJSON) for the logged-in exhibitor user. A person the
 * server has taken gets both sync flags set; the others are sent again by
 * uploadNotUploadedAndModifiedPersons (from the BackgroundThread).
 */
public class ExhibitorScanServerHelper {

    private static final String TAG = "ESServerHelper";

    public static final String SERVLET_URL = "https://www.scanservice.example/kas/ExhibitorScanServlet";
    public static final String LIST_NAME = "exhibitor_scans";

    private static ExhibitorScanServerHelper instance;

    private AsyncHttpClient mClient = new AsyncHttpClient();
    private SyncHttpClient mSyncClient = new SyncHttpClient();

    private ExhibitorScanServerHelper() {
        mClient.setLoggingEnabled(false);
        mSyncClient.setLoggingEnabled(false);
        // one retry after a second, as the login does, so a silent server is given up soon
        mClient.setMaxRetriesAndTimeout(1, 1000);
        mSyncClient.setMaxRetriesAndTimeout(1, 1000);
    }

    public static synchronized ExhibitorScanServerHelper getInstance() {
        if (instance == null)
            instance = new ExhibitorScanServerHelper();
        return instance;
    }

    /**
     * The logged-in exhibitor user, else the one stored under ACTIVE_EXHIBITOR_USER, else null.
     */
    public ExhibitorUser getUser(Global appState) {
        ExhibitorUser user = Global.getLoggedInExhibitorUser();
        if (user == null && appState != null) {
            String stored = appState.getSharedPreferences().getString("ACTIVE_EXHIBITOR_USER", "");
            if (stored.length() > 0) {
                try {
                    user = new ExhibitorUser(new JSONObject(stored));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return user;
    }

    /**
     * Asks the server for the person behind a badge code (asynchronous). The handler gets 200 with
     * the person's JSON, 404 for an unknown code, or a failure without status when the server does
     * not answer.
     */
    public void lookupPerson(String code, AsyncHttpResponseHandler handler) {
        Global appState = Global.getInstance();
        ExhibitorUser user = getUser(appState);

        RequestParams rq = new RequestParams();
        rq.put("lookup", "lookup");
        rq.put("code", code);
        rq.put("project", appState.getProjectName());
        rq.put("user", user != null ? user.getUsername() : "");
        LogHelper.debug(TAG, "lookupPerson, code: " + code);
        mClient.post(SERVLET_URL, rq, handler);
    }

    /**
     * Sends the person to the server (asynchronous, for the UI thread). When the server takes it,
     * both sync flags are set and, if saveLocally, the person is written to the exhibitor_scans
     * list; otherwise the flags stay as they are and the next background run sends it. The
     * callback (nullable) hears whether the server took it.
     */
    public void editPersonOnServer(final NameObject no, final Callback callback, final boolean saveLocally) {
        final Global appState = Global.getInstance();
        ExhibitorUser user = getUser(appState);
        if (user == null) {
            LogHelper.debug(TAG, "editPersonOnServer, no logged in user");
            if (callback != null)
                callback.onUpdate(false);
            return;
        }

        mClient.post(SERVLET_URL, uploadParams(no, user, appState.getProjectName()), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                LogHelper.debug(TAG, "editPersonOnServer, onSuccess: " + statusCode + ", " + no);
                boolean success = statusCode == 200;
                if (success) {
                    no.setSyncedToServer(true);
                    no.setModificationSyncedToServer(true);
                    if (saveLocally)
                        appState.editNameObjectToAttenderFavorites(no, LIST_NAME);
                }
                if (callback != null)
                    callback.onUpdate(success);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                LogHelper.debug(TAG, "editPersonOnServer, onFailure: " + statusCode + ", Throw: " + e);
                if (callback != null)
                    callback.onUpdate(false);
            }
        });
    }

    /**
     * Sends, one by one and synchronously (call it off the UI thread), every stored scanned person
     * of the current project that is not yet on the server or whose changes are not, and stores
     * the flags of those the server takes.
     */
    public void uploadNotUploadedAndModifiedPersons() {
        Global appState = Global.getInstance();
        if (appState == null)
            return;
        ExhibitorUser user = getUser(appState);
        if (user == null) {
            LogHelper.debug(TAG, "uploadNotUploadedAndModifiedPersons, no logged in user");
            return;
        }

        String project = appState.getProjectName();
        ArrayList<NameObject> persons = appState.getAttendersList(LIST_NAME, project);
        if (persons == null)
            return;

        for (NameObject no : new ArrayList<NameObject>(persons)) {
            if (no.isSyncedToServer() && no.isModificationSyncedToServer())
                continue;

            final boolean[] taken = {false};
            mSyncClient.post(SERVLET_URL, uploadParams(no, user, project), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    taken[0] = statusCode == 200;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    LogHelper.debug(TAG, "uploadNotUploadedAndModifiedPersons, onFailure: " + statusCode + ", Throw: " + e);
                }
            });

            LogHelper.debug(TAG, "uploadNotUploadedAndModifiedPersons, " + no + " taken: " + taken[0]);
            if (taken[0]) {
                no.setSyncedToServer(true);
                no.setModificationSyncedToServer(true);
                appState.editNameObjectToAttenderFavorites(no, LIST_NAME);
            }
        }
    }

    private RequestParams uploadParams(NameObject no, ExhibitorUser user, String project) {
        RequestParams rq = new RequestParams();
        rq.put("upload", "upload");
        rq.put("person", no.toJSON().toString());
        rq.put("project", project);
        rq.put("user", user.getUsername());
        return rq;
    }
}
