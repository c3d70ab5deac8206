/*
 * Builds and runs the app's home screen: a grid of tiles read from the current project's home
 * configuration, an optional bottom strip showing either a "powered by" image or a rotating news
 * feed, badge counters on some tiles, and an action bar with logout, credential and language
 * items. onCreate sets up the action bar, handles push and deep-link extras, sizes the grid and
 * strip provisionally, and registers a one-shot layout listener that calls fillview once the grid
 * has real dimensions. fillview rebuilds every tile and stores the badge TextViews in fields that
 * fillBadges later updates. fillBadges runs on resume and whenever the application object calls
 * the BadgeListener callback, which is registered in onResume and cleared in onPause. The news
 * feed rotates on a Timer whose task posts its view changes back to the UI thread.
 */
package com.aldadex.general;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.service.MarketService;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.conferenceAndEvents.DownloadedProjects;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.NewsFeed;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.notifyer.Notifyer;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home activity on top of the sliding-menu base class. It implements BadgeListener so the
 * application object can ask it to refresh badge counts while it is in the foreground.
 */
public class ConferenceHomeActivity extends SlidingMenuActivity  implements BadgeListener
{
    /**
     * Log tag used by every debug line in this class.
     */
    private static final String TAG = "ConferenceHomeActivity";
    /**
     * The application object cast to Global in onCreate. It is the single source for settings,
     * home configuration, login state, badge counts and the news feed list used throughout the
     * class.
     */
    protected Global appState;
    /**
     * Set to true in onCreate and read in onResume, together with the time since the last pause,
     * to decide whether to show the splash screen.
     */
    private boolean shouldShowSplash;
    /**
     * Badge views for the schedule, exhibitor, push and my-event tiles. fillview assigns each one
     * from the tile whose method name matches, and each stays null when no tile matches. That is
     * why fillBadges null-checks every one before using it.
     */
    private TextView scheduleTag;
    private TextView exhibitorTag;
    private TextView pushTag;
    private TextView myEventTag;
    /**
     * Elapsed-time label inside the timer tile. It exists only after fillview has built a TIMER_BS
     * tile, so registerBSListener and its callbacks null-check it.
     */
    private TextView bsTextTime;
    private View bsView;
    /**
     * The news feed task and its Timer. newsFeedTimer replaces them and onDestroy cancels them, so
     * no tick can post view updates after the activity is gone.
     */
    private TimerTask newsFeedTimerTask;
    private Timer newsTimer;
    /**
     * Running count of news items shown so far. The task reduces it modulo the list size to pick
     * the next item, and newsFeedTimer does not reset it, so it keeps counting across fillview
     * calls.
     */
    private int newsFeedCurrentIndex = 0;
    /**
     * Intent extra keys read in onCreate when the activity is opened from a push notification.
     */
    public static final String NOTIFICATION_TITLE = "notificationTitle";
    public static final String NOTIFICATION_MESSAGE = "notificationMessage";
    public static final String NOTIFICATION_PROJECT = "notificationProject";
    public static final String NOTIFICATION_INFO_LIST = "notificationInfoList";
    public static final String NOTIFICATION_INFO_ID = "notificationInfoId";
    /**
     * Copied from the "show_actionbar" intent extra. It stays false when the intent carries no
     * extras.
     */
    private boolean mShowActionbar;
    /**
     * The menu most recently passed to onCreateOptionsMenu.
     */
    private Menu mMenu;
    /**
     * Settings for the current project, looked up once in onCreate before super.onCreate runs.
     */
    private SettingsList sl;
    private AlertDialog logOutDialog;
    /**
     * Kept in a field so the click listeners of the language cells can dismiss the dialog after a
     * choice.
     */
    private AlertDialog languageDialog;
    /**
     * News feed views. onCreate finds them only in its news-feed branch, and newsFeedTimer writes
     * into them; that timer is started only from fillview's matching news-feed branch.
     */
    private RelativeLayout newsFeedHolder;
    private RelativeLayout newsFeedInnerHolder;
    private TextView newsFeedTitle;
    private TextView newsFeedMessage;
    private TextView newsFeedTime;

    /**
     * Sets up the action bar and the intent-driven side effects (push message, deep-link login,
     * version check), then inflates the home layout. The grid cannot be filled here because its
     * width and height are still zero, so the tiles are built later by the global layout listener
     * once the first layout pass has run. The language dialog is shown last, on top of everything
     * else.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The application context must be a Global instance; otherwise this cast fails with a
        // ClassCastException before anything else runs.
        appState = (Global)getApplicationContext();
        sl = appState.getSL(appState.getProjectName());

        boolean useTranslucentNavBar = sl.isUseTranslucentNavBarInHome();

        // The overlay feature is requested before super.onCreate and before setContentView,
        // because window features must be requested before any content is added.
        if (useTranslucentNavBar)
        {
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }

        super.onCreate(savedInstanceState);
        // Initialises Fabric with the Crashlytics kit so crashes in this activity are reported.
        Fabric.with(this, new Crashlytics());

        shouldShowSplash = true;

        ActionBar actionBar = getSupportActionBar();

        ActionBarHelper.setup(actionBar, this);

        setActionBarTitle("");

        int pc = appState.getSL().colorHomeNavigationBarBack;
        // A configured navigation bar colour is used only when it is non-zero and neither the RK
        // design nor the translucent bar is on. With the translucent overlay the background is
        // cleared so the home content shows through. In every other case the theme's background is
        // kept.
        if (pc != 0 && !sl.isUseRKDesignNavBar() && !sl.isUseTranslucentNavBarInHome())
        {
            actionBar.setBackgroundDrawable(new ColorDrawable(pc));
        }
        else
        {
            if (sl.isUseTranslucentNavBarInHome())
            {
                actionBar.setBackgroundDrawable(null);
            }
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            mShowActionbar = extras.getBoolean("show_actionbar", false);
        }

        LogHelper.debug(TAG, "CHV, isPortal: " + sl.isPortal());

        // The bar is hidden only when the slider is hidden and the home screen has no navigation
        // bar of its own; otherwise it is shown.
        if (sl.isUseHideSlider() && !sl.isUseNavBarInHome() )
        {
            actionBar.hide();
        }
        else
        {
            actionBar.show();
        }

        // Without an inner project this is the top-level home, so there is no up arrow. Inside a
        // project, a logged-in app user bound to a project gets a custom title view whose tap asks
        // to log out. Anyone else gets an up arrow, which onOptionsItemSelected handles by leaving
        // the project.
        if (appState.getInnerProject() == null)
        {
            actionBar.setDisplayHomeAsUpEnabled(false);
            LogHelper.debug(TAG, "actionBar.setDisplayHomeAsUpEnabled(false);");
        }
        else
        {
            AppUser loggedInAppUser = Global.getLoggedInAppUser();
            Log.d(TAG, "getLoggedInAppUser(): " + loggedInAppUser);
            if (loggedInAppUser != null)
            {
                Log.d(TAG, "getLoggedInAppUser(), project: " + loggedInAppUser.getProject());
            }
            if (loggedInAppUser != null && loggedInAppUser.getProject() != null)
            {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.show();

                LayoutInflater inflator = getLayoutInflater();
                View v = inflator.inflate(R.layout.actionbar_title, null);

                //Title
                TextView title = (TextView) v.findViewById(R.id.actionbarTitle);
                title.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Log.w("MainActivity", "ActionBar's title clicked.");
                        logOut();
                    }
                });

                //Apply the custom view
                actionBar.setCustomView(v);
            }
            else
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            LogHelper.debug(TAG, "actionBar.setDisplayHomeAsUpEnabled(true);");
        }
         // Registers for push messages under the current project name every time the activity is
         // created.
         appState.registerAppForPush(appState.getProjectName());

        // When launched with show_actionbar, starts the background task and forces the bar visible
        // with an up arrow. The title from the extras replaces the empty title set earlier; it
        // defaults to "" when the key is missing.
        if (mShowActionbar)
        {
            // Create and start the background task
            new BackgroundThread(this.getBaseContext(), appState).start();

            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (extras != null)
            {
                setActionBarTitle(extras.getString("title", ""));
            }
        }

        MarketService ms = new MarketService(this);
        // The AQuery MarketService is asked to check the store for a newer app version each time
        // this activity is created.
        ms.level(0).expire(0).checkVersion();

        // Stamping the pause time now makes the first onResume after creation see a near-zero gap.
        // It therefore normally takes the badge-refresh branch, not the splash branch.
        appState.setLatestPause(System.currentTimeMillis());

        // Push extras. An inner target is attached only when both a non-empty info list and a
        // non-negative id are present. For example, list "x" with id 3 gives Pushable(title,
        // "INFO_INNER", "x", "3"). A missing id defaults to -1, so the message is shown with a
        // null pushable. Nothing is shown unless Notifyer recognises the push's project name.
        if (extras != null && extras.containsKey(NOTIFICATION_TITLE))
        {
            String pushTitle = extras.getString(NOTIFICATION_TITLE);
            String pushMessage = extras.getString(NOTIFICATION_MESSAGE);
            String pushProjectName = extras.getString(NOTIFICATION_PROJECT);
            String infoList = extras.getString(NOTIFICATION_INFO_LIST, "");
            int infoId = extras.getInt(NOTIFICATION_INFO_ID, -1);

            Pushable pushable = null;

            LogHelper.debug(TAG, "onCreate, infoList: " + infoList + ", infoId: " + infoId);
            if (infoList.length() > 0 && infoId >= 0)
            {
                pushable = new Pushable(pushTitle, "INFO_INNER", infoList, "" + infoId);
            }
            LogHelper.debug(TAG, "ConferenceHomeActivity - push title: " + pushTitle);


            if (Notifyer.hasProjectName(pushProjectName, this))
            {
                appState.showPushMessage(pushTitle, pushMessage, pushable, this);
            }
        }

        Uri intentData = getIntent().getData();

        LogHelper.debug(TAG, "---intent data: " + intentData);

        // Deep-link login: when the opening URI carries both username and password query
        // parameters, they are posted as a login form. Either parameter missing skips the request
        // entirely.
        if (intentData != null)
        {
            String userName = intentData.getQueryParameter("username");
            String userPassword = intentData.getQueryParameter("password");

            if (userName != null && userPassword != null)
            {
                RequestParams params = new RequestParams();
                params.put("login", "login");
                params.put("username", userName);
                params.put("password", userPassword);

                LogHelper.debug(TAG, "username: " + userName);

                AsyncHttpClient client = new AsyncHttpClient();
                // The same Gson instance parses the response and serialises the user for storage,
                // so dates round-trip in the one "yyyy-MM-dd" format.
                final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                client.post("https://app.example/kas/CMEAppUser", params,
                        new AsyncHttpResponseHandler()
                        {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                            {
                                LogHelper.debug(TAG, "fetch succesfull");
                                // The body is decoded with the platform default charset.
                                String responseStr = new String(responseBody);

                                LogHelper.debug(TAG, "Response, status code: " + statusCode + ", resp: " + responseStr);

                                // Only status 200 signs the user in. Other success codes are
                                // logged and ignored, and onFailure only logs.
                                if (statusCode == 200)
                                {
                                    CMEUser cmeUser = gson.fromJson(new String(responseBody), CMEUser.class);
                                    Global.setLoggedInCMEUser(cmeUser);
                                    SharedPreferences.Editor editor = appState.getSharedPreferences().edit();


                                    // The user is stored as JSON under ACTIVE_CME_USER and written
                                    // synchronously with commit before the restricted projects are
                                    // fetched.
                                    editor.putString("ACTIVE_CME_USER", gson.toJson(cmeUser));
                                    editor.commit();

                                    appState.fetchCMERestrictedProjects(cmeUser);

                                    Toast.makeText(appState, "Du loggades in som CME-anv\u00e4ndare.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                            {
                                LogHelper.debug(TAG, "OnFail: " + statusCode + ", Throw: " + error);
                            }
                        });
            }
        }

        // For this one project, the credentials dialog appears on every creation until the
        // "movement_credentials_showed_view" flag is true. Once the flag is set, the cookie and
        // credentials are fetched with null callbacks instead. logOut removes the flag, so the
        // dialog comes back after a logout.
        if (appState.getProjectName().equals("project_155_2015_06_08"))
        {
            SharedPreferences prefs = appState.getSharedPreferences();

            LogHelper.debug(TAG, "onCreate, movement_credentials_showed_view: " + prefs.getBoolean("movement_credentials_showed_view", false));
            if (!prefs.getBoolean("movement_credentials_showed_view", false))
            {
                showMovementCredentials(appState, this);
            }
            else
            {
                appState.fetchMedinetCookie(null);
                MovementCredentialsFragment.getCenturiCredentials(appState, null);
            }
        }

        HomeConfig hc = appState.getHomeConfig(appState.getProjectName());

        LogHelper.debug(TAG, "Homeconfig: " + hc);

        hc.getButtons();

        // Handle buttons
        setContentView(R.layout.main_layout_win8);
        // The content view is set only after all action bar work above. The grid found here is
        // what the layout listener later hands to fillview.
        final GridLayout gl = (GridLayout)this.findViewById(R.id.win8_gridlayout);

        HomeButton poweredBy = hc.getPoweredBy();
        NewsFeed newsFeed = hc.getNewsFeed();
        RelativeLayout bottomContainer = (RelativeLayout)findViewById(R.id.win8_bottom_container);
        RelativeLayout poweredByLayout = (RelativeLayout)findViewById(R.id.win8_powered_by_layout);
        RelativeLayout newsFeedLayout = (RelativeLayout)findViewById(R.id.win8_news_feed_layout);
        LogHelper.debug(TAG, "onCreate, PoweredBy: " + poweredBy + ", isUsePoweredBy: " + appState.getSL().isUsePoweredBy());
        LogHelper.debug(TAG, "onCreate, newsFeed: " + newsFeed + ", isUseNewsFeed: " + appState.getSL().isUseNewsFeed());

        // Provisional strip sizing, done before layout. The powered-by strip height is a fraction
        // of the screen height; for example, 0.1 × 1920 gives 192 px. The same height goes to the
        // strip and to the bottom container. fillview repeats this with the measured parent
        // height.
        if (appState.getSL().isUsePoweredBy() && poweredBy != null)
        {
            RelativeLayout.LayoutParams glR = (RelativeLayout.LayoutParams)gl.getLayoutParams();
            int pbHeight = (int)(hc.getPoweredByHeight() * appState.getScreenPixelsY());

            LogHelper.debug(TAG, "onCreate, PoweredByHeight: " + pbHeight + ", hc.PoweredByHeight: " + hc.getPoweredByHeight());

            // A match_parent grid keeps its height until laid out; fillview sets it from the layout's height
            if (glR.height > 0)
                glR.height -= pbHeight;
            gl.setLayoutParams(glR);

            RelativeLayout.LayoutParams lr = (RelativeLayout.LayoutParams)poweredByLayout.getLayoutParams();
            lr.height = pbHeight;
            poweredByLayout.setLayoutParams(lr);
            poweredByLayout.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams brl = (RelativeLayout.LayoutParams)bottomContainer.getLayoutParams();
            brl.height = pbHeight;
            bottomContainer.setLayoutParams(brl);
            bottomContainer.setVisibility(View.VISIBLE);

            ImageView pbImage = (ImageView)findViewById(R.id.win8_powered_by_image);

            // The image is loaded at full screen width and strip height.
            pbImage.setImageBitmap(ImageHelper.loadImage(poweredBy.getForegroundImage(), "", appState.getScreenPixelsX(), pbHeight, appState));

            LogHelper.debug(TAG, "imageColor: " + poweredBy.getImageColor() + ", length: " + poweredBy.getImageColor().length());
            // The strip background uses the configured colour, falling back to the
            // poweredByBackground colour resource.
            if (poweredBy.getColor().length() > 0)
            {
                poweredByLayout.setBackgroundColor(Helper.parseColor(poweredBy.getColor()));
            }
            else
            {
                poweredByLayout.setBackgroundColor(getResources().getColor(R.color.poweredByBackground));
            }

            // The strip is clickable only when the button has a target object; the click is routed
            // like a home tile with the HOME analytics name.
            if (poweredBy.getObject().length() > 0)
            {
                poweredByLayout.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        appState.homeButtonOnClick(new Pushable(poweredBy), ConferenceHomeActivity.this, Global.GAClickName.HOME);
                    }
                });
            }
        }
        else if (appState.getSL().isUseNewsFeed() &&
                appState.getNewsFeedList().size() > 0 && newsFeed != null)
        {
            LogHelper.debug(TAG, "onCreate: showNeewsFeed()");

            RelativeLayout.LayoutParams glR = (RelativeLayout.LayoutParams)gl.getLayoutParams();
            // The strip is a fixed 65 dp, converted to pixels by getDip.
            int nfPixelHeight = appState.getDip(65);
            LogHelper.debug(TAG, "onCreate: showNeewsFeed(), nfHeight: " + nfPixelHeight + ", grid.getHeight: " + gl.getHeight());

            // Not laid out yet (height 0): the grid keeps its height until fillview sets it
            if (gl.getHeight() > 0)
                glR.height = gl.getHeight() - nfPixelHeight;
            // Logs the grid's planned height, which stays at its layout value until fillview sets
            // it.
            LogHelper.debug(TAG, "onCreate: showNeewsFeed(), lr.height after: " + glR.height);

            gl.setLayoutParams(glR);

            RelativeLayout.LayoutParams lr = (RelativeLayout.LayoutParams)newsFeedLayout.getLayoutParams();
            lr.height = nfPixelHeight;
            newsFeedLayout.setLayoutParams(lr);
            newsFeedLayout.setVisibility(View.VISIBLE);

            newsFeedLayout.setBackgroundColor(Helper.parseColor(newsFeed.getBackgroundColor()));

            RelativeLayout.LayoutParams brl = (RelativeLayout.LayoutParams)bottomContainer.getLayoutParams();
            brl.height = nfPixelHeight;
            bottomContainer.setLayoutParams(brl);
            bottomContainer.setVisibility(View.VISIBLE);

            newsFeedHolder = (RelativeLayout)findViewById(R.id.win8_news_feed_layout);
            newsFeedInnerHolder = (RelativeLayout)findViewById(R.id.win8_news_feed_inner_layout);
            newsFeedTitle = (TextView)findViewById(R.id.win8_news_feed_title);
            newsFeedMessage = (TextView)findViewById(R.id.win8_news_feed_message);
            newsFeedTime = (TextView)findViewById(R.id.win8_news_feed_time);
        }
        else
        {
            LogHelper.debug(TAG, "powered by 2: " + poweredBy);
            // Neither strip: both collapse to height 0 and GONE. The news-feed layout is handed
            // the same params object as the powered-by layout. The grid is then pinned to the
            // parent's left, top and bottom with match_parent in both directions.
            RelativeLayout.LayoutParams lr = (RelativeLayout.LayoutParams)poweredByLayout.getLayoutParams();
            lr.height = 0;
            poweredByLayout.setLayoutParams(lr);
            poweredByLayout.setVisibility(View.GONE);

            newsFeedLayout.setLayoutParams(lr);
            newsFeedLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT);

            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            gl.setLayoutParams(rl);
        }

        // Calling back when view is rendered
        ViewTreeObserver observer = gl.getViewTreeObserver();
        // Runs after the first layout pass, when the grid and its parent have real sizes. The
        // listener removes itself after one call because fillview changes layout params. That
        // change triggers another layout, which would otherwise call fillview again in an endless
        // loop.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout()
            {
                // The grid is looked up again by id; it is the same view as the outer gl.
                GridLayout gl = (GridLayout)ConferenceHomeActivity.this.findViewById(R.id.win8_gridlayout);
                fillview(gl);
                ViewTreeObserver viewTreeObserver = gl.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists only from Jelly Bean. Older releases use the
                // earlier name, and the NewApi lint warning is suppressed because of this check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    viewTreeObserver.removeGlobalOnLayoutListener(this);

                }
                else
                {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            }
        });

        boolean showChooseLanguageDialog = sl.isUseLanguageChooserInHome() && appState.getStoredChoosenLanguage() == null;
        LogHelper.debug(TAG, "shouldShowChooseLanguageDialog: " + showChooseLanguageDialog);

        // The language dialog appears only while the chooser is enabled and no language has been
        // stored yet. Picking one stores it, so the dialog does not return on later launches.
        if (sl.isUseLanguageChooserInHome() && appState.getStoredChoosenLanguage() == null)
        {
            showLanguageDialog();
        }
    }

    /**
     * Rebuilds the whole home screen from the configuration using measured sizes: background,
     * final strip sizes, cell size, tiles and badges. It must run after layout, because cell sizes
     * come from getWidth and getHeight. It is called by the one-shot layout listener and again by
     * updateLanguage after a language change.
     */
    public void fillview(GridLayout gl)
    {
        LogHelper.debug(TAG, "fillView: " + gl);

        // Old tiles are removed first so repeated calls do not stack duplicates. The badge fields
        // are reassigned from the new tiles below.
        gl.removeAllViews();
        gl.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        final HomeConfig hc = appState.getHomeConfig(appState.getProjectName());
        SettingsList sl = appState.getSL();
        // The landscape set is used only when the device is in landscape and that set is
        // non-empty. Otherwise the portrait buttons are laid out even in landscape.
        boolean useLandscape = Helper.isLandscape(this) && hc.getButtonsLandscape().size() > 0;
        LogHelper.debug(TAG, "fillview, isLandscape: " + useLandscape);
        RelativeLayout master = (RelativeLayout)findViewById(R.id.win8_main_layout);
        int color_homeTop = sl.colorHomeBackgroundTop;
        int color__homeBottom = sl.colorHomeBackgroundBottom;
        int color_homeBack = sl.colorHomeBackground;
        int color_backTop = sl.colorBackgroundTop;
        int color__backBottom = sl.colorBackgroundBottom;

        LogHelper.debug(TAG, "Home view - color_homeTop: " + color_homeTop);
        LogHelper.debug(TAG, "Home view - color__homeBottom: " + color__homeBottom);
        LogHelper.debug(TAG, "Home view - color__homeisUseHomeBackground: " + sl.isUseHomeBackground());
        LogHelper.debug(TAG, "Home view - color_backTop: " + color_backTop);
        LogHelper.debug(TAG, "Home view - color__backBottom: " + color__backBottom);

        // Background priority: configured image, then a top-to-bottom gradient when both gradient
        // colours are non-zero, then a single colour (drawn as a two-stop gradient of that
        // colour), then the homeBackground colour resource. A colour value of 0 counts as unset
        // throughout.
        if (sl.isUseHomeBackground())
        {
            Log.d(TAG, "onCreate - color: setHomeBackgroundImage");
            String image = "home_background.png";
            // Only the last path segment of the configured image is used; for example,
            // "img/home.png" becomes "home.png". "home_background.png" is the default name and is
            // also passed as the second argument.
            if (hc.getHomeBackgroundImage().length() > 0) {
                image = hc.getHomeBackgroundImage().substring(hc.getHomeBackgroundImage().lastIndexOf("/") + 1, hc.getHomeBackgroundImage().length());
            }
            LogHelper.debug(TAG, "Home view - color__homeisUseHomeBackground, image: " + image);
            Bitmap loaded = ImageHelper.loadImage(image, "home_background.png", appState.getScreenPixelsX(), appState.getScreenPixelsY(), appState);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(loaded);

            LogHelper.debug(TAG, "Home view - color__homeisUseHomeBackground, loaded: " + bitmapDrawable);

            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN)
            {
                master.setBackground(bitmapDrawable);
            }
            else
            {
                master.setBackgroundDrawable(bitmapDrawable);
            }
        }
        else if ((color_homeTop != 0 && color__homeBottom != 0) || color_homeBack != 0)
        {
            Log.d(TAG, "onCreate - color: setHomeBackgroundColor");
            int[] arrColors =
                color_homeTop != 0 && color__homeBottom != 0 ?
                        new int[] { color_homeTop, color__homeBottom }:
                        color_homeBack != 0 ?
                                new int[] { color_homeBack, color_homeBack } :
                            null;

            GradientDrawable gDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, arrColors);

            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN)
            {
                master.setBackground(gDrawable);
            }
            else
            {
                master.setBackgroundDrawable(gDrawable);
            }
        }
        else
        {
            Log.d(TAG, "onCreate - color: setHomeBackgroundColor from colors.xml");
            master.setBackgroundColor(Helper.getColor(R.color.homeBackground));
        }

        ArrayList<HomeButton> hb;

        if (useLandscape)
        {
            hb = hc.getButtonsLandscape();
        }
        else
        {
            hb = hc.getButtons();
        }

        // Defaults are 4 rows by 3 columns in portrait and 3 by 4 in landscape. Configured counts
        // for the active orientation replace them only when positive.
        int nbrOfRows = 4;
        int nbrOfColoumns = 3;

        if (useLandscape)
        {
            nbrOfRows = 3;
            nbrOfColoumns = 4;
        }

        if (!useLandscape)
        {
            if (hc.getNbrOfRows() > 0)
            {
                nbrOfRows = hc.getNbrOfRows();
            }

            if (hc.getNbrOfColoumns() > 0)
            {
                nbrOfColoumns = hc.getNbrOfColoumns();
            }
        }
        else
        {
            if (hc.getNbrOfRowsLandscape() > 0)
            {
                nbrOfRows = hc.getNbrOfRowsLandscape();
            }

            if (hc.getNbrOfColoumnsLandscape() > 0)
            {
                nbrOfColoumns = hc.getNbrOfColoumnsLandscape();
            }
        }

        int color = getResources().getColor(R.color.homeButtonFront);

        // With a multiplier of 0 and an add of the given colour, this filter replaces the RGB of
        // every pixel with that colour while keeping alpha. Icons become flat silhouettes in the
        // homeButtonFront colour.
        LightingColorFilter cF = new LightingColorFilter(0, color);

        HomeButton poweredBy = hc.getPoweredBy();
        NewsFeed newsFeed = hc.getNewsFeed();
        RelativeLayout poweredByLayout = (RelativeLayout)findViewById(R.id.win8_powered_by_layout);
        RelativeLayout newsFeedLayout = (RelativeLayout)findViewById(R.id.win8_news_feed_layout);
        LogHelper.debug(TAG, "powered by: " + poweredBy + ", usePoweredBy: " + sl.isUsePoweredBy());
        LogHelper.debug(TAG, "News feed: " + newsFeed + ", useNewsFeed: " + sl.isUseNewsFeed());
        // Final strip sizing with the parent's measured height: grid height = parent height −
        // strip height. For example, 1800 − 180 = 1620. The other strip is hidden.
        if (sl.isUsePoweredBy() && poweredBy != null)
        {
            newsFeedLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams glR = (RelativeLayout.LayoutParams)gl.getLayoutParams();
            int pbHeight = (int)(hc.getPoweredByHeight() * appState.getScreenPixelsY());

            glR.height = master.getHeight() - pbHeight;
            gl.setLayoutParams(glR);

            RelativeLayout.LayoutParams lr = (RelativeLayout.LayoutParams)poweredByLayout.getLayoutParams();

            lr.height = pbHeight;

            poweredByLayout.setLayoutParams(lr);
            poweredByLayout.setVisibility(View.VISIBLE);

            ImageView pbImage = (ImageView)findViewById(R.id.win8_powered_by_image);

            pbImage.setImageBitmap(ImageHelper.loadImage(poweredBy.getForegroundImage(), "", appState.getScreenPixelsX(), pbHeight, appState));

            LogHelper.debug(TAG, "PoweredBy imageColor: " + poweredBy.getImageColor() + ", length: " + poweredBy.getImageColor().length());
            // Tint order for the powered-by image: its own image colour if set, else the default
            // filter. The default filter is skipped when overlays are disabled or the image name
            // starts with "/".
            if (poweredBy.getImageColor().length() > 0)
            {
                LightingColorFilter pbLc = new LightingColorFilter(0, Helper.parseColor(poweredBy.getImageColor()));

                pbImage.getDrawable().setColorFilter(pbLc);
                LogHelper.debug(TAG, "PoweredBy setImageColor: " + poweredBy.getImageColor() + ", pbLc: " + pbLc);
            }
            else
            {
                if (!hc.isSkipColorOverlay() && !poweredBy.getForegroundImage().startsWith("/"))
                {
                    pbImage.getDrawable().setColorFilter(cF);
                }
            }


            // Unlike onCreate, there is no resource fallback here. Without a configured colour,
            // the background set earlier is left as it is.
            if (poweredBy.getColor().length() > 0)
            {
                poweredByLayout.setBackgroundColor(Helper.parseColor(poweredBy.getColor()));
            }

            if (poweredBy.getObject().length() > 0)
            {
                poweredByLayout.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        appState.homeButtonOnClick(new Pushable(poweredBy), ConferenceHomeActivity.this, Global.GAClickName.HOME);
                    }
                });
            }
        }
        else if (sl.isUseNewsFeed() &&
                appState.getNewsFeedList().size() > 0 && newsFeed != null)
        {
            LogHelper.debug(TAG, "fillview: showNeewsFeed2()");

            poweredByLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams glR = (RelativeLayout.LayoutParams)gl.getLayoutParams();
            int nfPixelHeight = appState.getDip(65);
            LogHelper.debug(TAG, "fillview: showNeewsFeed2(), nfHeight: " + nfPixelHeight);

            glR.height = master.getHeight() - nfPixelHeight;
            LogHelper.debug(TAG, "onCreate: showNeewsFeed2(), lr.height after: " + glR.height);

            gl.setLayoutParams(glR);

            RelativeLayout.LayoutParams lr = (RelativeLayout.LayoutParams)newsFeedLayout.getLayoutParams();
            lr.height = nfPixelHeight;
            newsFeedLayout.setLayoutParams(lr);
            newsFeedLayout.setVisibility(View.VISIBLE);

            newsFeedLayout.setBackgroundColor(Helper.parseColor(newsFeed.getBackgroundColor()));

            newsFeedTimer(newsFeed);
        }
        else
        {
            RelativeLayout.LayoutParams lr = (RelativeLayout.LayoutParams)poweredByLayout.getLayoutParams();
            lr.height = 0;
            poweredByLayout.setLayoutParams(lr);
            poweredByLayout.setVisibility(View.GONE);

            newsFeedLayout.setLayoutParams(lr);
            newsFeedLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT);

            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            gl.setLayoutParams(rl);
        }

        LogHelper.debug(TAG, "poweredByLayout: " + poweredByLayout.getHeight());

        // Column width is (grid width + columns) / columns in integer maths, which equals
        // floor(width / columns) + 1. For example, (1080 + 3) / 3 = 361, so the columns always
        // cover the full width. A grid that is not laid out yet gives 1 px.
        int coloumnWidth = (gl.getWidth() + nbrOfColoumns) / nbrOfColoumns;
        LogHelper.debug(TAG, "grid.getWidth(): " + gl.getWidth());
        LogHelper.debug(TAG, "grid.getHeight(): " + gl.getHeight());
        // Row height adds the column count before dividing by the row count, then adds 1. For
        // example, with height 1620, 3 columns and 4 rows: (1620 + 3) / 4 = 405, plus 1 gives 406.
        int coloumnHeight = (gl.getHeight() + nbrOfColoumns) / nbrOfRows + 1;


        int screenPixelsX = appState.getScreenPixelsX();
        int screenPixelsY = appState.getScreenPixelsY();

        LogHelper.debug(getClass().getSimpleName(), "rows: " + nbrOfRows + ", cols: " + nbrOfColoumns);
        LogHelper.debug(getClass().getSimpleName(), "Heigth: " + appState.getScreenPixelsY() + ", coloumnHeight: " + coloumnHeight);

        // Row and column counts are set before any child is added; each tile's row, column and
        // spans are placed within this grid.
        gl.setRowCount(nbrOfRows);
        gl.setColumnCount(nbrOfColoumns);

        for (final HomeButton b : hb)
        {
            // A TIMER_BS tile is a step-timer view rather than a normal tile. It shows the running
            // step's time, or zeros when no counter runs, and gets a white icon. It is sized by
            // span times cell size, and continue skips the normal tile build. Only the last such
            // tile stays in bsView.
            if (b.getMethod().equals("TIMER_BS"))
            {
                bsView = getLayoutInflater().inflate(R.layout.bonesupport_timer_home_view, null);
                bsTextTime = (TextView)bsView.findViewById(R.id.timer_current_time_time);

                // The listener is registered before the current value is written, so count-up
                // callbacks keep the label current from here on.
                registerBSListener();
                Monitor monitor = appState.getMonitor();

                if (monitor.counterIsRunning())
                {
                    bsTextTime.setText(appState.secondsToTimerString(monitor.getCurrentStepSeconds()));
                }
                else
                {
                    bsTextTime.setText("00:00:00");
                }

                int white = getResources().getColor(R.color.white);
                LightingColorFilter whiteFilter = new LightingColorFilter(0, white);
                ImageView bsIcon = (ImageView)bsView.findViewById(R.id.timer_current_time_icon);

                bsIcon.setColorFilter(whiteFilter);

                bsView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        appState.homeButtonOnClick(new Pushable(b), ConferenceHomeActivity.this, Global.GAClickName.HOME);
                    }
                });

                GridLayout.LayoutParams param = new GridLayout.LayoutParams();

                int rowSpan = b.getRowSpan();
                int colSpan = b.getColSpan();

                param.height = rowSpan * coloumnHeight;
                param.width = colSpan * coloumnWidth;
                param.setGravity(Gravity.CENTER);
                param.columnSpec = GridLayout.spec(b.getCol(), b.getColSpan());
                param.rowSpec = GridLayout.spec(b.getRow(), b.getRowSpan());
                bsView.setLayoutParams(param);

                gl.addView(bsView);
                continue;
            }

            View v = getLayoutInflater().inflate(R.layout.win8_button, null);
            // Tile content size is the span times the cell size minus twice the border width. For
            // example, 2 × 361 − 2 × 2 = 718.
            int width = b.getColSpan() * coloumnWidth - hc.getBorderWidth() * 2;
            int height = b.getRowSpan() * coloumnHeight - hc.getBorderWidth() * 2;
            ImageView image = (ImageView)v.findViewById(R.id.win8_button_image);

            // The icon gets 40% of the content size in each direction; for example, 718 × 0.4 =
            // 287.
            int imageWidth = (int)(width * 0.4);
            int imageHeight = (int)(height * 0.4);

            image.getLayoutParams().width = imageWidth;
            image.getLayoutParams().height = imageHeight;

            // Known text keys are mapped to string resources. The resulting text becomes the
            // tile's tag and, below, its label and click title.
            String text = getHomeButtonText(b.getLocalizedText());

            v.setTag(text);

            LogHelper.debug(TAG, "BackgroundImage: " + b.getBackgroundImage());
            if (b.getBackgroundImage().length() > 0)
            {
                ImageView backImage = (ImageView)v.findViewById(R.id.win8_button_background);

                // setBackground exists only from Jelly Bean, so older releases use
                // setBackgroundDrawable. The image is loaded at full screen size.
                if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN)
                {
                    backImage.setBackgroundDrawable(new BitmapDrawable(getResources(),
                            ImageHelper.loadImage(b.getBackgroundImage(), "", screenPixelsX, screenPixelsY, appState)));
                }
                else
                {
                    backImage.setBackground(new BitmapDrawable(getResources(),
                            ImageHelper.loadImage(b.getBackgroundImage(), "", screenPixelsX, screenPixelsY, appState)));
                }

                LogHelper.debug(TAG, "Home view - backgroundImage: " + b.getBackgroundImage());
            }

            LogHelper.debug(TAG, "Home view - foregroundImage: " + b.getForegroundImage());
            // A tile with an image and no text is image-only: the image fills the full span size,
            // not just 40%. A tile with neither an image nor text hides its image view.
            if (b.getForegroundImage().length() > 0 && text.length() == 0)
            {
                LogHelper.debug(TAG, "Home view - foregroundImage: " + b.getForegroundImage());
                int frontImageWidth = b.getColSpan() * coloumnWidth;
                int frontImageHeight = b.getRowSpan() * coloumnHeight;

                image.getLayoutParams().width = frontImageWidth;
                image.getLayoutParams().height = frontImageHeight;
                image.setImageBitmap(ImageHelper.loadImage(b.getForegroundImage(), "", frontImageWidth, frontImageHeight, appState));
            }
            else
            {
                if (b.getForegroundImage().length() > 0)
                {
                    image.setImageBitmap(ImageHelper.loadImage(b.getForegroundImage(), "", imageWidth, imageHeight, appState));
                }
                else
                {
                    image.setVisibility(View.GONE);
                }
            }

            LogHelper.debug(TAG, "fillview, hc.isSkipColorOverlay(): " + hc.isSkipColorOverlay() + ", hb.getForegroundImage(): " + b.getForegroundImage());
            // Tinting needs overlays enabled, an image name not starting with "/", and a drawable.
            // The drawable is null when no image was set. Colour order: the tile's own image
            // colour, then a non-zero colorHomeButtonFront setting, then the default filter.
            if (!hc.isSkipColorOverlay() && !b.getForegroundImage().startsWith("/") && image.getDrawable() != null)
            {
                if (b.getImageColor().length() > 0)
                {
                    int imageColor = Helper.parseColor(b.getImageColor());

                    LogHelper.debug(TAG, "fillview, imageColor: " + imageColor);

                    LightingColorFilter lcf = new LightingColorFilter(0, imageColor);
                    image.getDrawable().setColorFilter(lcf);
                }
                else
                {
                    if (sl.colorHomeButtonFront != 0)
                    {
                        int imageColor = sl.colorHomeButtonFront;

                        LogHelper.debug(TAG, "fillview, imageColor-2: " + imageColor);

                        LightingColorFilter lcf = new LightingColorFilter(0, imageColor);

                        image.getDrawable().setColorFilter(lcf);
                    }
                    else
                    {
                        image.getDrawable().setColorFilter(cF);
                    }
                }
            }

            TextView frontText = (TextView)v.findViewById(R.id.win8_button_text);
            // Text colour order: the tile's own colour, then a non-zero colorHomeButtonText
            // setting, then the homeButtonText resource. A tile with empty text hides its label.
            if (text.length() > 0)
            {
                frontText.setText(text);

                if (b.getTextColor().length() > 0)
                {
                    frontText.setTextColor(Helper.parseColor(b.getTextColor()));
                }
                else
                {
                    if (sl.colorHomeButtonText != 0)
                    {
                        frontText.setTextColor(sl.colorHomeButtonText);
                    } else {
                        frontText.setTextColor(getResources().getColor(R.color.homeButtonText));
                    }
                }

                // Clinic projects use 26 sp on screens over 7 inches and 16 sp otherwise. Other
                // projects drop to 11 sp only when the computed tile height is under 75 px;
                // otherwise they keep the layout's size.
                if (sl.isClinic())
                {
                    if (appState.getScreenInches(this) > 7)
                    {
                        frontText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                    }
                    else
                    {
                        frontText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                }
                else
                {
                    if (height < 75)
                    {
                        frontText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    }

                    LogHelper.debug(TAG, "fillview, buttonHeight: " + height);
                }
            }
            else
            {
                frontText.setVisibility(View.GONE);
            }

            View inside = v.findViewById(R.id.win8_button_inner_layout);
            int inColor = getResources().getColor(R.color.homeButtonBack);
            LogHelper.debug(TAG, "fillview, hb.getColor(): " + b.getColor());
            // The inner background defaults to the homeButtonBack resource and is replaced by the
            // tile's colour when one is configured.
            if (b.getColor().length() > 0)
            {
                inColor = Helper.parseColor(b.getColor());
            }
            inside.setBackgroundColor(inColor);

            // Only tiles with a method get pressed feedback.
            if (b.getMethod().length() > 0)
            {
                float[] rgbHSV = new float[3];

                android.graphics.Color.RGBToHSV(android.graphics.Color.red(inColor), android.graphics.Color.green(inColor), android.graphics.Color
                        .blue(inColor), rgbHSV);

                // Lighten the pressed state halfway towards full brightness
                rgbHSV[2] = 0.5f * (1.0f + rgbHSV[2]);

                // HSV brightness is raised halfway to full; for example, V = 0.4 becomes 0.5 × 1.4
                // = 0.7.
                int pressedColor = android.graphics.Color.HSVToColor(rgbHSV);
                LogHelper.debug(TAG, "borderWidth: " + hc.getBorderWidth());

                // States are matched in the order added. The pressed state goes first because a
                // pressed view is also enabled, so an enabled-first list would never show the
                // pressed colour. Both states share the configured corner radius.
                StateListDrawable states = new StateListDrawable();
                int[] arrPressedState = { android.R.attr.state_pressed };
                GradientDrawable gradientDr = new GradientDrawable();

                gradientDr.setCornerRadius(hc.getCornerRadius());
                gradientDr.setColor(pressedColor);
                states.addState(arrPressedState, gradientDr);


                int[] arrEnabledState = { android.R.attr.state_enabled };
                GradientDrawable gradientEn = new GradientDrawable();
                gradientEn.setCornerRadius(hc.getCornerRadius());

                gradientEn.setColor(inColor);

                states.addState(arrEnabledState, gradientEn);

                if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    inside.setBackground(states);
                }
                else
                {
                    inside.setBackgroundDrawable(states);
                }

            }

            // Border insets are in dp. Tiles on the outer edge get a double margin, so the edge
            // gap equals the gap between two neighbours, where each tile contributes one margin.
            // For example, with 3 dp, there is 6 dp between tiles and 6 dp at the edge. The last
            // row and column are found from hc.getNbrOfRows() and hc.getNbrOfColoumns().
            if (hc.getBorderWidth() > 0)
            {
                int dip = appState.getDip(hc.getBorderWidth());

                RelativeLayout.LayoutParams glInner = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .MATCH_PARENT);

                int marT = b.getRow() == 0 ? dip * 2 : dip;
                int marB = b.getRow() == hc.getNbrOfRows() - 1 ? dip * 2 : dip;
                int marL = b.getCol() == 0 ? dip * 2 : dip;
                int marR = b.getCol() == hc.getNbrOfColoumns() - 1 ? dip * 2 : dip;

                // A multi-column tile that ends at the right edge does not have the last column as
                // its own index, so its right margin is doubled here instead. For example, a tile
                // at column 1 with span 2 in a 3-column grid goes from 3 to 6 dp.
                if (b.getColSpan() > 1 && b.getCol() + b.getColSpan() == hc.getNbrOfColoumns())
                {
                    marR *= 2;
                }

                // The ignore flags run in order: all four margins, then left and right, then top
                // and bottom.
                if (b.isIgnoreBorderInset())
                {
                    marR = marL = marT = marB = 0;
                }
                if(b.isIgnoreBorderInsetHorizontal())
                {
                    marR = marL = 0;
                }
                if(b.isIgnoreBorderInsetVertical())
                {
                    marT = marB = 0;
                }

                glInner.setMargins(marL, marT, marR, marB);

                inside.setLayoutParams(glInner);
                LogHelper.debug(TAG, "fillview, borderColor: " + hc.getBorderColor());

                // The outer view's background shows in the margin gap as the border colour. An
                // unparseable or empty colour leaves the gap transparent, so the home background
                // shows through.
                if (hc.getBorderColor().length() > 0)
                {
                    try
                    {
                        v.setBackgroundColor(Helper.parseColor(hc.getBorderColor()));
                    }
                    catch (Exception e)
                    {
                        v.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    }
                }
                else
                {
                    v.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                }
            }

            LogHelper.debug(TAG, "adding click listener: " + b.getMethod());
            // The click builds a Pushable from the displayed text, the method and the object, with
            // an empty fourth field, and routes it with the HOME analytics name.
            v.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    appState.homeButtonOnClick(new Pushable(text, b.getMethod(), b.getObject(), ""), ConferenceHomeActivity.this, Global.GAClickName.HOME);
                }
            });

            TextView tv = (TextView)v.findViewById(R.id.win8_button_badge);

            // Badges start hidden until fillBadges decides. A method is matched in this order:
            // contains "exhibitor", exact schedule names, contains "personal", contains "PUSH".
            // The first match wins, and each field keeps the last tile that matched it.
            tv.setVisibility(View.GONE);
            if (b.getMethod().contains("exhibitor"))
            {
                tv.setTag("1");
                exhibitorTag = tv;
            }
            else
            {
                if (b.getMethod().equals("scheduleButtonOnClick") ||
                        b.getMethod().equals("listScheduleButtonOnClick"))
                {
                    tv.setTag("2");
                    scheduleTag = tv;
                }
                else
                {
                    if (b.getMethod().contains("personal"))
                    {
                        tv.setTag("3");
                        myEventTag = tv;
                    }
                    else
                    {
                        if (b.getMethod().contains("PUSH"))
                        {
                            tv.setTag("4");
                            pushTag = tv;
                        }
                    }
                }
            }

            LogHelper.debug(getClass().getSimpleName(), "");

            // Grid cell params: span times the cell size, centred, at the tile's configured row
            // and column.
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();

            param.height = b.getRowSpan() * coloumnHeight;
            param.width = b.getColSpan() * coloumnWidth;
            param.setGravity(Gravity.CENTER);
            param.columnSpec = GridLayout.spec(b.getCol(), b.getColSpan());
            param.rowSpec = GridLayout.spec(b.getRow(), b.getRowSpan());
            v.setLayoutParams(param);

            gl.addView(v);
        }
        // Runs after every tile is added, so the badge fields point at the new views.
        fillBadges();
    }

    /**
     * Cancels the task and the Timer so no more ticks reach the views of a destroyed activity;
     * cancelling the Timer also ends its thread.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (newsFeedTimerTask != null)
        {
            newsFeedTimerTask.cancel();
        }
        if (newsTimer != null)
        {
            newsTimer.cancel();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Clearing the badge listener stops the application object from calling into a paused
     * activity. The pause time stamped here is what onResume measures against.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        appState.setBadgeListener(null);
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Re-registers for badge changes, then picks one path. If the app was away longer than the
     * splash time, it counts the app as active again and either opens the splash screen or starts
     * the background task. For example, a 60000 ms splash time and a 2 minute pause give the
     * splash. Otherwise only badges and the timer listener are refreshed.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        appState.setBadgeListener(this);

        long currentSystemTime = System.currentTimeMillis();

        if (currentSystemTime - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash)
        {
            appState.addBecameActive();
            shouldShowSplash = true;
            if (appState.getSL(appState.getProjectName()).isUseSplash())
            {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);

            }
            else
            {
                // Create and start the background task
                new BackgroundThread(this.getBaseContext(), appState).start();
            }
        }
        else
        {
            fillBadges();
            registerBSListener();
        }
    }

    /**
     * Only one project uses the step timer. The label gets the current step time at once, then the
     * Monitor listener updates it. Its callbacks hop to the UI thread before touching views.
     * Count-up ticks write the elapsed time, and stepDone resets the label to zeros. This runs
     * from fillview and onResume; whether repeat registrations add listeners or replace them is up
     * to Monitor.
     */
    private void registerBSListener()
    {
        if (appState.getProjectName().equals("project_169_2015_09_29"))
        {
            final Monitor monitor = appState.getMonitor();

            LogHelper.debug(TAG, "onResume, bsView: " + bsView + ", bsTextTime: " + bsTextTime + ", monitor.counterIsRunning(): " + appState
                    .getMonitor().counterIsRunning() + ", stepSecs: " + monitor.getCurrentStepSeconds() + ", textStr: " +
                    appState.secondsToTimerString(monitor.getCurrentStepSeconds()));

            if (bsTextTime != null)
            {
                bsTextTime.setText(appState.secondsToTimerString(monitor.getCurrentStepSeconds()));
            }

            monitor.registerListener(new Monitor.Listener()
            {
                @Override
                public void onCountUpReceived(final long seconds)
                {
                    ConferenceHomeActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LogHelper.debug(TAG, "run: ");
                            if(bsTextTime != null)
                            {
                                bsTextTime.setText(appState.secondsToTimerString(seconds));
                            }
                        }
                    });
                }

                @Override
                public void onStateChanged(Monitor.STEP step)
                {
                    if (step == Monitor.STEP.stepDone)
                    {
                        ConferenceHomeActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(bsTextTime != null)
                                {
                                    bsTextTime.setText("00:00:00");
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Inflates the logged-in menu, with logout and edit-credentials hidden by default. For a
     * logged-in app user bound to a project, it tints the icons, installs the tappable title
     * (which asks to log out) in the navigation bar colour, and shows edit-credentials only for
     * the one project that uses them. The menu is kept in mMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        SettingsList sl = appState.getSL();

        AppUser user = Global.getLoggedInAppUser();
        LogHelper.debug(TAG, "onCreateOptionsMenu, user: " + user + (user != null ? ", user.getProject: " + user.getProject() : ""));
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_logged_in_user, menu);

        MenuItem chooseLangItem = menu.findItem(R.id.action_choose_language);
        MenuItem logOutItem = menu.findItem(R.id.action_log_out);
        MenuItem editCredsItem = menu.findItem(R.id.action_edit_credentials);

        logOutItem.setVisible(false);
        editCredsItem.setVisible(false);
        if(user != null && user.getProject() != null)
        {
            ActionBarHelper.setImageFilter(menu, this);
            logOutItem.setVisible(false);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.show();

            LayoutInflater inflator = getLayoutInflater();
            View v = inflator.inflate(R.layout.actionbar_title, null);

            //Title
            TextView titleTv = (TextView)v.findViewById(R.id.actionbarTitle);
            titleTv.setTextColor(sl.colorHomeNavigationBarFront);
            titleTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.w("MainActivity", "ActionBar's title clicked.");
                    logOut();
                }
            });

            //Apply the custom view
            actionBar.setCustomView(v);

            if(user.getProjectStr().equals("project_155_2015_06_08"))
            {
                editCredsItem.setVisible(true);
            }
            else
            {
                editCredsItem.setVisible(false);
            }
        }

        // With the chooser on, only the Swedish and English items are shown, and only when the
        // project supports them; every other sub-item is hidden. A null stored language becomes
        // "", which matches neither, so nothing is checked. The checked language's flag becomes
        // the parent item's icon.
        if(sl.isUseLanguageChooserInHome())
        {
            chooseLangItem.setVisible(true);
            ArrayList<String> languages = sl.getSupportedLanguages();
            String selectedLanguage = appState.getStoredChoosenLanguage();

            LogHelper.debug(TAG, "onCreateOptionsMenu, choosenLang: " + selectedLanguage);
            if(selectedLanguage == null)
            {
                selectedLanguage = "";
            }
            Menu subMenu = chooseLangItem.getSubMenu();

            for(int i = 0; i < subMenu.size(); i++)
            {
                MenuItem mi = subMenu.getItem(i);

                if(mi.getItemId() == R.id.lang_sv && languages.contains("sv"))
                {
                    mi.setVisible(true);
                    mi.setTitle(getString(R.string.swedish));
                    if(selectedLanguage.equals("sv"))
                    {
                        mi.setChecked(true);
                        menu.findItem(R.id.action_choose_language).setIcon(R.drawable.flag_sv);
                    }
                }
                else if(mi.getItemId() == R.id.lang_en && languages.contains("en"))
                {
                    mi.setVisible(true);
                    mi.setTitle(getString(R.string.english));
                    if(selectedLanguage.equals("en"))
                    {
                        mi.setChecked(true);
                        menu.findItem(R.id.action_choose_language).setIcon(R.drawable.flag_en);
                    }
                }
                else
                {
                    mi.setVisible(false);
                }
            }
        }
        else
        {
            chooseLangItem.setVisible(false);
        }

        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home leaves the project: fields are reset only when an inner project is set, the project is
     * cleared, and the activity finishes. Logout and edit-credentials open their dialogs. A
     * language item sets the global default, stores it, builds its locale and reloads the screen,
     * then falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        LogHelper.debug(TAG, "onOptionsItemSelected(): " + item.getItemId());
        Locale locale = null;
        // handle button activities
        if (item.getItemId() == android.R.id.home)
        {
            if(appState.getInnerProject() != null)
            {
                appState.resetAllFields();
            }
            appState.setInnerProject(null);
            finish();
            return true;
        }
        else if (item.getItemId() == R.id.action_log_out)
        {
            logOut();

            return true;
        }
        else if (item.getItemId() == R.id.action_edit_credentials)
        {
            showMovementCredentials(appState, this);
            return true;
        }
        else if (item.getItemId() == R.id.lang_sv)
        {
            item.setChecked(true);
            Global.sDefSystemLanguage = "sv";
            appState.storeChoosenLanguage("sv");
            locale = Helper.createLocale("sv");
        }
        else if (item.getItemId() == R.id.lang_en)
        {
            item.setChecked(true);
            Global.sDefSystemLanguage = "en";
            appState.storeChoosenLanguage("en");
            locale = Helper.createLocale("en");
        }

        if(locale != null)
        {
            updateLanguage(locale);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the default locale and the base context's configuration so later getString calls return
     * the new language.
     */
    private void updateLanguage(Locale locale)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, metrics);

        // The resource configuration is updated before the reset and before fillview runs, because
        // getHomeButtonText reads the new strings. The sliding menu and options menu are rebuilt
        // afterwards so their texts reload too.
        appState.resetAllFields();

        LogHelper.debug(TAG, "reload local: " + config.locale);

        // refill the content
        fillview((GridLayout)findViewById(R.id.win8_gridlayout));
        reloadSlidingMenu();
        supportInvalidateOptionsMenu();
    }

    /**
     * Builds a non-cancelable dialog with one cell per supported language, so the user must pick
     * one.
     */
    private void showLanguageDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_choose_language, null);
        // Minimum width is 90% of the screen width, capped at 1000 px. For example, 1440 px gives
        // 1296, capped to 1000, while 1080 px gives 972.
        int minWidth = (int)(appState.getScreenPixelsX() * 0.9);
        dialogView.setMinimumWidth(minWidth > 1000 ? 1000 : minWidth);

        LinearLayout langList = (LinearLayout)dialogView.findViewById(R.id.language_dialog_info_list);

        ArrayList<String> languages = appState.getSL().getSupportedLanguages();
        final LayoutInflater infInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(int i = 0; i < languages.size(); i++)
        {
            final String lang = languages.get(i);
            View v = infInflater.inflate(R.layout.language_cell, null, false);

            ImageView image = (ImageView)v.findViewById(R.id.language_cell_image);
            TextView text = (TextView)v.findViewById(R.id.language_cell_text);

            String strText = "";

            // Only "sv" and "en" get a label; any other language gets an empty label.
            if(lang.equals("sv"))
            {
                strText = getString(R.string.swedish);
            }
            else if(lang.equals("en"))
            {
                strText = getString(R.string.english);
            }
            // Each cell shows a 40 dp flag from the asset named after its code; for example, "sv"
            // gives "flag_sv.png".
            String imageAssetName = "flag_" + lang + ".png";
            ImageHelper.setImageToView(imageAssetName, "", null, image, appState.getDip(40), appState.getDip(40), -1, false, appState);

            text.setText(strText);

            // A cell tap stores the language, reloads the screen, refreshes the menu and dismisses
            // the dialog. languageDialog is assigned after this loop but before the dialog is
            // shown, so it is set by the time any cell can be tapped.
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Global.sDefSystemLanguage = lang;
                    appState.storeChoosenLanguage(lang);

                    Locale locale = Helper.createLocale(lang);

                    updateLanguage(locale);

                    supportInvalidateOptionsMenu();
                    languageDialog.dismiss();

                }
            });

            langList.addView(v);
        }

        languageDialog = alertDialog.create();
        // Zero spacing on setView plus a transparent window background lets the custom layout draw
        // its own frame.
        languageDialog.setView(dialogView, 0, 0, 0, 0);

        // These two lines will make the component transparent, but with 0,0,0,0 in setView all will be transparent
        languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        languageDialog.setCancelable(false);

        // Finally show the dialog
        languageDialog.show();
    }

    /**
     * Only logs the new locale; the layout is not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LogHelper.debug(TAG, "onConfigurationChanged, locale: " + newConfig.locale);
    }

    /**
     * Asks for confirmation before logging out; "No" only logs.
     */
    private void logOut()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.do_you_really_want_to_log_out))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LogHelper.debug(TAG, "Log out: Yes");
                        AppUser user = Global.getLoggedInAppUser(); // read before ACTIVE_APP_USER is removed

                        SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
                        // Removing this flag makes the credentials dialog appear again on the next
                        // creation for its project.
                        editor.remove("movement_credentials_showed_view");
                        editor.commit();

                        // Remove the remembered login so old credentials are not reused
                        SharedPreferences.Editor editor2 = appState.getSharedPreferencesRoot().edit();
                        editor2.remove("ACTIVE_APP_USER");
                        editor2.commit();

                        // The user's project downloads are cancelled, and project state is reset
                        // only when an inner project is set. The inner project is then cleared.
                        appState.cancelAllDownloadJobsForProject(user.getProjectStr());
                        if (appState.getInnerProject() != null)
                        {
                            appState.resetAllFields();
                        }

                        appState.setInnerProject(null);

                        Intent intent;
                        // Multi-app builds return to the downloaded projects list, and single-app
                        // builds to the login screen. finish() keeps the logged-out home off the
                        // back stack.
                        if(getResources().getBoolean(R.bool.is_multi_app))
                        {
                            intent = new Intent(ConferenceHomeActivity.this, DownloadedProjects.class);
                        }
                        else
                        {
                            intent = new Intent(ConferenceHomeActivity.this, LoginActivity.class);
                        }

                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LogHelper.debug(TAG, "Log out: No");
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Static so other activities can show the credentials fragment with their own fragment
     * manager. The fragment is returned so callers can keep a reference.
     */
    public static MovementCredentialsFragment showMovementCredentials(Global appState, AppCompatActivity activity)
    {
        // Create an instance of the dialog fragment and show it
        LogHelper.debug(TAG, "showMovementCredentials(), inches: " + appState.getScreenInches(activity));
        MovementCredentialsFragment f = MovementCredentialsFragment.newInstance();
        f.show(activity.getSupportFragmentManager(), "logOutDialog");
        return f;
    }

    /**
     * Shows the first news item immediately, labelled "(1/N)"; callers only get here with a
     * non-empty list. The holder's click opens the NEWS_FEED target. The timer's first tick comes
     * after one period, and any earlier timer is replaced.
     */
    private void newsFeedTimer(NewsFeed nf)
    {
        // Times are formatted as "yyyy-MM-dd HH:mm" in the default locale.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final ArrayList<SentPush> list = appState.getNewsFeedList();

        newsFeedTitle.setTextColor(Helper.parseColor(nf.getTextColor()));

        SentPush curr = list.get(0);
        newsFeedTitle.setText(curr.getTitle());
        newsFeedMessage.setText(curr.getMessage());
        newsFeedTime.setText(sdf.format(new Date(curr.getWhen().getTime())) + " (1/" + list.size() + ")");

        // Advanced past the first item so the first tick shows the next one.
        newsFeedCurrentIndex++;

        newsFeedHolder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Pushable p = new Pushable("", "NEWS_FEED", "", "");

                ConferenceHomeActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        appState.homeButtonOnClick(p, ConferenceHomeActivity.this, Global.GAClickName.HOME);
                    }
                });
            }
        });

        LogHelper.debug(TAG, "newsFeedTimer, title: " + curr.getTitle());

        // A new fillview replaces the timer; cancelling the old one ends its thread too
        if (newsTimer != null) newsTimer.cancel();
        newsTimer = new Timer();
        newsFeedTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Each tick runs on the Timer thread and picks the next item modulo the current
                // list size. With 3 items, ticks show indexes 1, 2, 0, 1…, labelled (2/3), (3/3),
                // (1/3). The holder is tagged with the item being shown.
                final int index = newsFeedCurrentIndex % list.size();
                final int nbrOfNews = list.size();
                final SentPush curr = list.get(index);
                LogHelper.debug(TAG, "run, timer(), curr: " + curr.getTitle() + ", message: " + curr.getMessage() + ", time: " + curr.getWhen());
                newsFeedCurrentIndex++;

                newsFeedHolder.setTag(curr);

                // Fade out the current item, then fade in the next one
                final Animation animFadein;
                // Each fade lasts 500 ms. When the fade-out ends, the texts are swapped and the
                // fade-in starts, both on the UI thread.
                final Animation animFadeout;

                animFadein = new AlphaAnimation(0.0f, 1.0f);
                animFadein.setDuration(500);
                animFadeout = new AlphaAnimation(1.0f, 0.0f);
                animFadeout.setDuration(500);

                ConferenceHomeActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        newsFeedInnerHolder.startAnimation(animFadeout);
                    }
                });

                animFadeout.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        ConferenceHomeActivity.this.runOnUiThread(new Runnable()
                        {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void run()
                            {
                                newsFeedTitle.setText(curr.getTitle());
                                newsFeedMessage.setText(curr.getMessage());
                                newsFeedTime.setText(sdf.format(new Date(curr.getWhen().getTime())) + " (" +
                                    (index + 1) + "/" + nbrOfNews + ")");
                                newsFeedInnerHolder.startAnimation(animFadein);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });

            }
        };
        // The configured seconds are converted to milliseconds and used as both the first delay
        // and the period; for example, 5 gives 5000 ms. Timer requires a positive period.
        newsTimer.scheduleAtFixedRate(newsFeedTimerTask, nf.getTimer() * 1000, nf.getTimer() * 1000);
    }

    /**
     * With updated-notification on: the schedule badge counts updated scheme IDs, the exhibitor
     * badge counts updated exhibitors with a logo, and the my-event badge counts scheme IDs plus
     * all updated exhibitor IDs (2 + 3 shows "5"). Zero counts and a disabled setting hide these
     * badges. The push badge always counts unread pushes. INVISIBLE keeps each badge's space,
     * while fillview hides them with GONE.
     */
    private void fillBadges()
    {
        if (appState.getSL(appState.getProjectName()).isUseUpdatedNotification())
        {
            if (scheduleTag != null && appState.getUpdatedSchemeIDs().size() > 0)
            {
                scheduleTag.setVisibility(View.VISIBLE);
                scheduleTag.setText("" + appState.getUpdatedSchemeIDs().size());
            }
            else
            {
                if (scheduleTag != null)
                {
                    scheduleTag.setVisibility(View.INVISIBLE);
                }
            }

            if (exhibitorTag != null && appState.getUpdatedExhibitorIDsWithLogo().size() > 0)
            {
                exhibitorTag.setVisibility(View.VISIBLE);
                exhibitorTag.setText("" + appState.getUpdatedExhibitorIDsWithLogo().size());
            }
            else
            {
                if (exhibitorTag != null)
                {
                    exhibitorTag.setVisibility(View.INVISIBLE);
                }
            }

            if (myEventTag != null && appState.getUpdatedSchemeIDs().size() + appState.getUpdatedExhibitorIDs().size() > 0)
            {
                myEventTag.setVisibility(View.VISIBLE);
                myEventTag.setText("" + (appState.getUpdatedSchemeIDs().size() + appState.getUpdatedExhibitorIDs().size()));
            }
            else
            {
                if (myEventTag != null)
                {
                    myEventTag.setVisibility(View.INVISIBLE);
                }
            }
        }
        else
        {
            if (scheduleTag != null)
            {
                scheduleTag.setVisibility(View.INVISIBLE);
            }

            if (exhibitorTag != null)
            {
                exhibitorTag.setVisibility(View.INVISIBLE);
            }

            if (myEventTag != null)
            {
                myEventTag.setVisibility(View.INVISIBLE);
            }
        }


        int notRead = appState.getNbrOfNotReadPush();

        LogHelper.debug(TAG, "push, not read: " + notRead);
        if (pushTag != null && notRead > 0)
        {
            pushTag.setVisibility(View.VISIBLE);
            pushTag.setText("" + notRead);
        }
        else
        {
            if (pushTag != null)
            {
                pushTag.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps the fixed text keys to string resources, comparing case-sensitively. "exhibitors" and
     * "exhibitor" share one string, and only the capitalised "Sponsors" matches. Any other text is
     * returned unchanged, and an empty string stays empty, which makes the tile image-only.
     */
    private String getHomeButtonText(String text)
    {
        if (text.equals("exhibitors") || text.equals("exhibitor"))
        {
            return getString(R.string.exhibitor_home_text);
        }
        else if (text.equals("Sponsors"))
        {
            return getString(R.string.sponsors_home_text);
        }
        else if (text.equals("authors"))
        {
            return getString(R.string.authors_home_text);
        }
        else if (text.equals("schedule"))
        {
            return getString(R.string.schedule_home_text);
        }
        else if (text.equals("myevent"))
        {
            return getString(R.string.my_event_home_text);
        }
        else if (text.equals("abstracts"))
        {
            return getString(R.string.abstract_home_text);
        }
        else if (text.equals("info"))
        {
            return getString(R.string.info_home_text);
        }
        else if (text.equals("map"))
        {
            return getString(R.string.map_home_text);
        }
        else if (text.equals("lecturer"))
        {
            return getString(R.string.lecturer_home_text);
        }

        return text;
    }

    /**
     * May be called from any thread, so the badge refresh is posted to the UI thread before it
     * touches the views.
     */
    @Override
    public void badgeNumberChanged()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                fillBadges();
            }
        });
    }
}
