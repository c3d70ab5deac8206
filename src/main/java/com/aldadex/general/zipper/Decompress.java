/*
 * Extracts every entry of a zip file into a target folder when started as a thread, recreating the
 * entries' folders below it. Entries are streamed one after another through an 8 KB buffer, and
 * with skipExisting any file already on disk is left as it is. An IO error ends the run as a
 * failure. The zip is deleted only after success and only when asked, and a given callback is told
 * the outcome at the end.
 */
package com.aldadex.general.zipper;

import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder on its own thread. Entries keep their paths below the folder.
 */
public class Decompress extends Thread {

    private static final String TAG = "Decompress";

    private String zipFile;
    private String location;
    private Global appState;
    private boolean deleteZipWhenDone;
    private boolean skipExisting;
    private Callback callback;

    /**
     * @param deleteZipWhenDone delete the zip file after a successful unpack
     * @param skipExisting      leave files that already exist untouched
     * @param callback          told the result when done, may be null
     */
    public Decompress(String zipFile, String location, Global appState, boolean deleteZipWhenDone, boolean skipExisting, Callback callback) {
        this.zipFile = zipFile;
        this.location = location;
        this.appState = appState;
        this.deleteZipWhenDone = deleteZipWhenDone;
        this.skipExisting = skipExisting;
        this.callback = callback;
    }

    @Override
    public void run() {
        LogHelper.debug(TAG, "unzip " + zipFile + " to " + location);
        boolean success = true;
        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // getNextEntry returns null after the last entry, which ends the loop.
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(location, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else if (!(skipExisting && target.exists())) {
                    // Creates the folders for a file entry whose folder has no directory entry of
                    // its own in the zip.
                    target.getParentFile().mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    int read;
                    // read returns -1 at the end of the current entry, not of the whole zip.
                    while ((read = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                }
                zin.closeEntry();
            }
            zin.close();
        } catch (IOException e) {
            LogHelper.debug(TAG, "unzip " + zipFile + " failed: " + e);
            // Files already written before the error stay on disk; only the result is marked as
            // failed.
            success = false;
        }

        // A failed unpack leaves the zip in place.
        if (success && deleteZipWhenDone) {
            new File(zipFile).delete();
        }
        LogHelper.debug(TAG, "unzip " + zipFile + " done, success: " + success);
        if (callback != null) {
            callback.onUpdate(success);
        }
    }
}
