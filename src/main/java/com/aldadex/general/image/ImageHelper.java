package com.aldadex.general.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images by name. A name is looked up, in this order, as a full path (starting with "/"),
 * as a file in the current project's storage folder (where downloads and the unpacked zips go),
 * as an asset, and as a drawable resource of the same name. Images are decoded no larger than
 * needed for the asked width and height.
 */
public class ImageHelper {

    private static final String TAG = "ImageHelper";

    /**
     * name, else fallbackName; null when neither is found.
     */
    public static Bitmap loadImage(String name, String fallbackName, int w, int h, Global appState) {
        Bitmap bm = loadNamed(name, w, h, appState);
        if (bm == null) {
            bm = loadNamed(fallbackName, w, h, appState);
        }
        return bm;
    }

    /**
     * name, else fallbackName, else the drawable fallbackResId (when above 0).
     */
    public static Bitmap loadImage(String name, String fallbackName, int fallbackResId, int w, int h, Global appState) {
        Bitmap bm = loadImage(name, fallbackName, w, h, appState);
        if (bm == null && fallbackResId > 0) {
            bm = loadResource(fallbackResId, w, h, appState);
        }
        return bm;
    }

    /**
     * Shows name, else altName, else defaultName in the view; with useDefaultRes the drawable
     * defaultResId comes last. The view is left as it is when nothing is found.
     */
    public static void setImageToView(String name, String altName, String defaultName, ImageView view, int w, int h, int defaultResId, boolean useDefaultRes, Global appState) {
        Bitmap bm = loadImage(name, altName, w, h, appState);
        if (bm == null) {
            bm = loadNamed(defaultName, w, h, appState);
        }
        if (bm == null && useDefaultRes && defaultResId > 0) {
            bm = loadResource(defaultResId, w, h, appState);
        }
        if (bm != null) {
            view.setImageBitmap(bm);
        } else {
            LogHelper.debug(TAG, "setImageToView, not found: " + name + ", " + altName + ", " + defaultName);
        }
    }

    /**
     * Shows name, else fallbackName; hides the view when neither is found.
     */
    public static void setImageToViewWithHideIfNotFound(String name, String fallbackName, ImageView view, int w, int h, Global appState) {
        Bitmap bm = loadImage(name, fallbackName, w, h, appState);
        if (bm == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageBitmap(bm);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The file at path; null when it does not exist or is no image.
     */
    public static Bitmap loadImageWithFullPath(String path, int w, int h, Global appState) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = new BufferedInputStream(new FileInputStream(path));
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds, w, h);
            in = new BufferedInputStream(new FileInputStream(path));
            Bitmap bm = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bm;
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap loadNamed(String name, int w, int h, Global appState) {
        if (name == null || name.length() == 0) {
            return null;
        }
        Bitmap bm = null;
        if (name.startsWith("/")) {
            bm = loadImageWithFullPath(name, w, h, appState);
        }
        if (bm == null) {
            bm = loadImageWithFullPath(new File(appState.getStoragePath(), name).getPath(), w, h, appState);
        }
        if (bm == null) {
            bm = loadAsset(name.startsWith("/") ? name.substring(1) : name, w, h, appState);
        }
        if (bm == null) {
            int id = appState.getResourceIDFromFile(name.substring(name.lastIndexOf("/") + 1));
            if (id != 0) {
                bm = loadResource(id, w, h, appState);
            }
        }
        return bm;
    }

    private static Bitmap loadAsset(String name, int w, int h, Global appState) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = appState.getAssets().open(name);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds, w, h);
            in = appState.getAssets().open(name);
            Bitmap bm = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bm;
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap loadResource(int resId, int w, int h, Global appState) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(appState.getResources(), resId, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds, w, h);
        return BitmapFactory.decodeResource(appState.getResources(), resId, options);
    }

    /**
     * The largest power of two that keeps the decoded image at least w by h.
     */
    private static int sampleSize(BitmapFactory.Options bounds, int w, int h) {
        int sample = 1;
        if (w <= 0 || h <= 0) {
            return sample;
        }
        while (bounds.outWidth / (sample * 2) >= w && bounds.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        return sample;
    }
}
