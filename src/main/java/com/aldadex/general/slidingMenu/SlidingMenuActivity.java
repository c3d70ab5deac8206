package com.aldadex.general.slidingMenu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.aldadex.general.R;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Pushable;

import java.util.ArrayList;

/**
 * Base of the app's screens: the window action bar, its title, and the side menu. The side menu
 * holds the entries of sliding_menu.plist (Global's SlideMenuConfig); an action bar button opens
 * them as a list, and an entry opens its screen like a home tile. The up button closes the screen.
 */
public class SlidingMenuActivity extends AppCompatActivity {

    private static final String TAG = "SlidingMenuActivity";

    private ArrayList<HomeButton> slidingMenuItems = new ArrayList<HomeButton>();
    private AlertDialog slidingMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSlidingMenuItems();
    }

    /**
     * Sets the action bar title, in the navigation bar text colour when the settings give one.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        int front = ((Global) getApplicationContext()).getSL().colorNavigationBarFront;

        if (title != null && front != 0) {
            SpannableString coloured = new SpannableString(title);
            coloured.setSpan(new ForegroundColorSpan(front), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(coloured);
        } else {
            actionBar.setTitle(title);
        }
    }

    /**
     * Reads the side menu entries from Global again (e.g. after a language change) and rebuilds
     * the action bar button.
     */
    public void reloadSlidingMenu() {
        if (slidingMenuDialog != null && slidingMenuDialog.isShowing()) {
            slidingMenuDialog.dismiss();
        }
        loadSlidingMenuItems();
        supportInvalidateOptionsMenu();
    }

    private void loadSlidingMenuItems() {
        SlideMenuConfig config = ((Global) getApplicationContext()).getSlideMenuConfig();
        slidingMenuItems = config != null ? config.getItems() : new ArrayList<HomeButton>();
        LogHelper.debug(TAG, "loadSlidingMenuItems: " + config);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Global appState = (Global) getApplicationContext();
        if (!appState.getSL().isUseHideSlider() && slidingMenuItems.size() > 0
                && menu.findItem(R.id.action_sliding_menu) == null) {
            MenuItem item = menu.add(Menu.NONE, R.id.action_sliding_menu, Menu.NONE, R.string.sliding_menu);
            item.setIcon(R.drawable.ic_sliding_menu);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sliding_menu) {
            showSlidingMenu();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the side menu entries; a tap opens the entry's screen.
     */
    public void showSlidingMenu() {
        final ArrayList<HomeButton> items = slidingMenuItems;
        String[] titles = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            titles[i] = items.get(i).getLocalizedText();
        }

        slidingMenuDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.sliding_menu)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeButton button = items.get(which);
                        LogHelper.debug(TAG, "sliding menu click: " + button.getMethod());
                        ((Global) getApplicationContext()).homeButtonOnClick(new Pushable(button),
                                SlidingMenuActivity.this, Global.GAClickName.HOME);
                    }
                })
                .create();
        slidingMenuDialog.show();
    }
}
