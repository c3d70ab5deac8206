package com.aldadex.general.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * Static helpers: colours, locale, orientation, and the serialised private files. Keeps the
 * application context, set by Global.onCreate, for the calls that take no Context.
 */
public class Helper {

    private static final String TAG = "Helper";

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * "#RRGGBB" or "#AARRGGBB", the "#" may be left out. Throws IllegalArgumentException for
     * anything else.
     */
    public static int parseColor(String color) {
        String c = color.trim();
        if (!c.startsWith("#")) {
            c = "#" + c;
        }
        return Color.parseColor(c);
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A colour resource of the app.
     */
    @SuppressWarnings("deprecation")
    public static int getColor(int colorRes) {
        return appContext.getResources().getColor(colorRes);
    }

    public static Locale createLocale(String lang) {
        return new Locale(lang);
    }

    /**
     * Gives the view the background of the current project's settings: a top-to-bottom gradient
     * of colorBackgroundTop and colorBackgroundBottom, or the top colour alone. Without those
     * colours the view keeps its own background.
     */
    public static void setBackgroundColorToView(View view) {
        if (view == null) {
            return;
        }
        SettingsList sl = ((Global) appContext).getSL();
        int top = sl.colorBackgroundTop;
        int bottom = sl.colorBackgroundBottom;
        if (top != 0 && bottom != 0) {
            view.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { top, bottom }));
        } else if (top != 0) {
            view.setBackgroundColor(top);
        }
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Reads the object serialised in the private file of the current project
     * (Global.getFileInputStream).
     */
    public static Object readObjectFromDisk(String fileName) throws IOException, ClassNotFoundException {
        FileInputStream fis = ((Global) appContext).getFileInputStream(fileName);
        ObjectInputStream ois = new ObjectInputStream(fis);
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }

    /**
     * Serialises the object into the private file of the current project; a failure is logged.
     */
    public static void writeObjectToDisk(String fileName, Object object) {
        try {
            FileOutputStream fos = ((Global) appContext).getFileOutputStream(fileName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            LogHelper.debug(TAG, "writeObjectToDisk " + fileName + ": " + e);
        }
    }
}
