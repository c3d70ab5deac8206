/*
 * Reads the navigation bar colours from the settings list held by the Global application object on
 * every call and applies them to three parts of a screen. setup colours the bar background and the
 * up arrow, setImageFilter colours the icons of the menu items, and setImageFilterToSearchView
 * colours the search field's text and buttons. The methods share no state, so each runs once its
 * views exist, such as after the menu or search view is inflated; items added later keep their own
 * colours. A colour of 0 makes a method skip its part.
 */
package com.aldadex.general.actionBar;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

/**
 * Colours the window action bar of a screen, its menu icons and its search field with the
 * navigation bar colours of the current project's settings (0 = not set, keep the theme's).
 */
public class ActionBarHelper {

    private static final String TAG = "ActionBarHelper";

    public static void setup(ActionBar actionBar, Activity activity) {
        SettingsList sl = ((Global) activity.getApplicationContext()).getSL();
        LogHelper.debug(TAG, "setup, back: " + sl.colorNavigationBarBack + ", front: " + sl.colorNavigationBarFront);

        if (sl.colorNavigationBarBack != 0) {
            actionBar.setBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));
        }
        if (sl.colorNavigationBarFront != 0) {
            // mutate gives this drawable its own state, so the tint does not carry over to other
            // users of the same back arrow resource.
            Drawable up = activity.getResources().getDrawable(R.drawable.abc_ic_ab_back_material).mutate();
            // SRC_ATOP keeps the icon's shape and alpha and paints the colour over its visible
            // pixels only.
            up.setColorFilter(sl.colorNavigationBarFront, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(up);
        }
    }

    public static void setImageFilter(Menu menu, Activity activity) {
        int front = ((Global) activity.getApplicationContext()).getSL().colorNavigationBarFront;
        if (front == 0) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // Mutated for the same reason as the up arrow, so a menu icon shared with another
                // screen keeps its own colour there.
                icon = icon.mutate();
                icon.setColorFilter(front, PorterDuff.Mode.SRC_ATOP);
                item.setIcon(icon);
            }
        }
    }

    public static void setImageFilterToSearchView(SearchView searchView, Activity activity) {
        int front = ((Global) activity.getApplicationContext()).getSL().colorNavigationBarFront;
        if (front == 0) {
            return;
        }
        // These ids are appcompat's parts of the SearchView; findViewById gives null for any part
        // the layout lacks, and each part is then skipped.
        TextView text = (TextView) searchView.findViewById(R.id.search_src_text);
        if (text != null) {
            text.setTextColor(front);
            // The mask keeps the RGB bits and caps the alpha, so the hint is fainter than the
            // text: opaque white 0xFFFFFFFF becomes 0x99FFFFFF, about 60% opacity.
            text.setHintTextColor(front & 0x99FFFFFF);
        }
        int[] iconIds = {R.id.search_mag_icon, R.id.search_button, R.id.search_close_btn, R.id.search_voice_btn};
        for (int id : iconIds) {
            ImageView icon = (ImageView) searchView.findViewById(id);
            if (icon != null) {
                icon.setColorFilter(front, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
