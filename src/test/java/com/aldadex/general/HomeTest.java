/*
 * Robolectric tests of the home screen and the screens around it, run through AppHost against the
 * local stub server: the tile grid, the side menu, the language switch, the news feed and
 * powered-by banner, badges, push messages, the splash after a long pause, app user login and
 * logout, links with CME credentials, and the timer and credentials dialog tiles. setUp and
 * tearDown reset the stored system language and the default locale. The helpers at the end tap and
 * check screens, read tile text and badges, build intents and simulate a pause.
 */
package com.aldadex.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aldadex.general.authorView.AuthorTableView;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.exhibitorScan.ExhibitorScanLoginActivity;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.myEventView.MyEventTableView;
import com.aldadex.general.projects.Project;
import com.aldadex.general.scheduleView.GraphicalSchedule;
import com.aldadex.general.scheduleView.GraphicalScheduleRotate;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.splashScreen.SplashScreen;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.drarerio.nfog2016.AppHost;
import com.drarerio.nfog2016.ConferenceNFOG2016;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeTest {

    /**
     * The Robolectric application as Global.
     */
    private Global app;
    /**
     * Default locale at setUp, put back after each test.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        app = (Global) RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        // Cleared before and after each test so a value left by one test cannot steer the next.
        Global.sDefSystemLanguage = null;
    }

    @After
    public void tearDown() {
        Global.sDefSystemLanguage = null;
        Locale.setDefault(locale);
    }

    /**
     * The ten buttons of the sample config must give ten tiles in the same order, each tinted with
     * its button's colour, labelled, and holding a badge view.
     */
    @Test
    public void launchShowsOneTilePerButton() {
        Activity home = AppHost.launch();
        AppHost.waitUntil(() -> !app.isSchemeListNull() && !app.isExhibitorListNull(), 10000);
        List<HomeButton> buttons = app.getHomeConfig(app.getProjectName()).getButtons();
        GridLayout grid = home.findViewById(R.id.win8_gridlayout);
        assertEquals(10, buttons.size());
        assertEquals(buttons.size(), grid.getChildCount());
        for (int i = 0; i < buttons.size(); i++) {
            View tile = grid.getChildAt(i);
            View inner = tile.findViewById(R.id.win8_button_inner_layout);
            // The tile background is a state list whose current drawable is a GradientDrawable;
            // its fill must equal the button's colour as parsed by Helper.
            GradientDrawable back = (GradientDrawable) ((StateListDrawable) inner.getBackground()).getCurrent();
            assertEquals(Helper.parseColor(buttons.get(i).getColor()), back.getColor().getDefaultColor());
            assertTrue(text(tile).length() > 0);
            assertNotNull(tile.findViewById(R.id.win8_button_badge));
        }
        // Expected labels of the second and third tiles before any language is chosen.
        assertEquals("Programme", text(grid.getChildAt(1)));
        assertEquals("Timetable", text(grid.getChildAt(2)));
    }

    /**
     * In client mode the launcher leads to the login screen. Wrong credentials show the error
     * text, store no user and start no screen; right ones open home for the project with the user
     * stored.
     */
    @Test
    public void clientLoginWrongStaysThenGoodOpensHome() {
        app.getSL().setClient(true);
        Robolectric.buildActivity(ConferenceNFOG2016.class).setup();
        LoginActivity login = AppHost.follow(LoginActivity.class, 5000);
        TextView error = login.findViewById(R.id.app_login_error);
        logIn(login, "karin", "wrong");
        AppHost.waitUntil(() -> error.getVisibility() == View.VISIBLE, 10000);
        assertEquals(login.getString(R.string.wrong_credentials), error.getText().toString());
        assertNull(Global.getLoggedInAppUser());
        assertNull(AppHost.next(300));

        logIn(login, "karin", "app2016");
        ConferenceHomeActivity home = AppHost.follow(ConferenceHomeActivity.class, 30000);
        assertEquals("karin", Global.getLoggedInAppUser().getUsername());
        assertEquals("nfog2016", app.getInnerProject().getName());
        // Home for a logged-in user carries a custom action bar view with the title view that the
        // logout test taps.
        assertNotNull(home.getSupportActionBar().getCustomView().findViewById(R.id.actionbarTitle));
    }

    /**
     * Every tile, and then every side menu entry, must open the screen screenFor gives for its
     * method, with the label as the started screen's title.
     */
    @Test
    public void everyTileAndSideMenuEntryOpensItsScreen() {
        ConferenceHomeActivity home = (ConferenceHomeActivity) AppHost.launch();
        GridLayout grid = home.findViewById(R.id.win8_gridlayout);
        List<HomeButton> buttons = app.getHomeConfig(app.getProjectName()).getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            View tile = grid.getChildAt(i);
            // Each tile's tag is its label.
            assertOpens(buttons.get(i).getMethod(), (String) tile.getTag(), () -> tile.performClick());
        }
        List<HomeButton> items = app.getSlideMenuConfig().getItems();
        // The side menu holds as many entries as the home has buttons.
        assertEquals(buttons.size(), items.size());
        for (int i = 0; i < items.size(); i++) {
            int which = i;
            assertOpens(items.get(i).getMethod(), items.get(i).getLocalizedText(), () -> {
                // The menu dialog is opened again for each entry, because a list item click closes
                // it.
                shadowOf(home).clickMenuItem(R.id.action_sliding_menu);
                ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                list.performItemClick(null, which, which);
            });
        }
    }

    /**
     * The language dialog shown at launch offers two languages; picking the first closes it,
     * stores sv and relabels the existing tiles in Swedish without adding any. The English menu
     * item then switches back the same way.
     */
    @Test
    public void languageDialogAndMenuSwitchRelabelTilesOnce() {
        ConferenceHomeActivity home = (ConferenceHomeActivity) AppHost.launch();
        GridLayout grid = home.findViewById(R.id.win8_gridlayout);
        int tiles = grid.getChildCount();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout languages = dialog.findViewById(R.id.language_dialog_info_list);
        assertEquals(2, languages.getChildCount());
        languages.getChildAt(0).performClick();
        AppHost.idle(100);
        assertFalse(dialog.isShowing());
        assertEquals("sv", app.getStoredChoosenLanguage());
        assertEquals(tiles, grid.getChildCount());
        assertEquals("Program", text(grid.getChildAt(1)));
        assertEquals("Tidsschema", text(grid.getChildAt(2)));
        // Tiles are found by their label tag, which follows the language.
        assertOpens("authorsButtonOnClick", "Författare", () -> grid.findViewWithTag("Författare").performClick());

        shadowOf(home).clickMenuItem(R.id.lang_en);
        AppHost.idle(100);
        assertEquals("en", app.getStoredChoosenLanguage());
        assertEquals(tiles, grid.getChildCount());
        assertEquals("Programme", text(grid.getChildAt(1)));
        assertEquals("Timetable", text(grid.getChildAt(2)));
    }

    /**
     * With English chosen, the feed shows the first of two items marked (1/2) and later moves to
     * the second, and a tap lists both in a dialog. A poweredBy banner pointing at the venue map
     * then replaces the feed, opens the map on tap, and keeps its share of height after a language
     * switch.
     */
    @Test
    public void newsFeedRotatesAndPoweredByBannerOpensItsObject() throws Exception {
        app.storeChoosenLanguage("en");
        ConferenceHomeActivity home = (ConferenceHomeActivity) AppHost.launch();
        View feed = home.findViewById(R.id.win8_news_feed_layout);
        TextView title = home.findViewById(R.id.win8_news_feed_title);
        TextView time = home.findViewById(R.id.win8_news_feed_time);
        assertEquals(View.VISIBLE, feed.getVisibility());
        assertEquals(app.getNewsFeedList().get(0).getTitle(), title.getText().toString());
        assertTrue(time.getText().toString().endsWith("(1/2)"));
        View grid = home.findViewById(R.id.win8_gridlayout);
        View master = home.findViewById(R.id.win8_main_layout);
        // The grid gets the main layout's height less the feed's height; an activity that is only
        // created and never laid out keeps MATCH_PARENT.
        assertEquals(master.getHeight() - feed.getLayoutParams().height, grid.getLayoutParams().height);
        ConferenceHomeActivity created = Robolectric.buildActivity(ConferenceHomeActivity.class).create().get();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, created.findViewById(R.id.win8_gridlayout).getLayoutParams().height);
        AppHost.waitUntil(() -> time.getText().toString().endsWith("(2/2)"), 10000);
        assertEquals(app.getNewsFeedList().get(1).getTitle(), title.getText().toString());
        feed.performClick();
        AppHost.idle(100);
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

        // The raw home config is given a poweredBy entry and installed with powered-by switched
        // on.
        NSDictionary config = rawHomeConfig();
        NSDictionary banner = new NSDictionary();
        banner.put("method", "mapButtonOnClick");
        banner.put("object", "venue");
        banner.put("foregroundImage", "flag_en.png");
        banner.put("color", "#FFFFFF");
        config.put("poweredBy", banner);
        app.setHomeConfig(new HomeConfig(config));
        app.getSL().setUsePoweredBy(true);
        created = Robolectric.buildActivity(ConferenceHomeActivity.class).create().get();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, created.findViewById(R.id.win8_gridlayout).getLayoutParams().height);
        home = (ConferenceHomeActivity) AppHost.start(new Intent(app, ConferenceHomeActivity.class));
        AppHost.idle(300);
        View bar = home.findViewById(R.id.win8_powered_by_layout);
        grid = home.findViewById(R.id.win8_gridlayout);
        master = home.findViewById(R.id.win8_main_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.win8_news_feed_layout).getVisibility());
        int pbHeight = bar.getLayoutParams().height;
        assertTrue(pbHeight > 0);
        assertEquals(master.getHeight() - pbHeight, grid.getLayoutParams().height);
        shadowOf(home).clickMenuItem(R.id.lang_sv);
        AppHost.idle(300);
        assertEquals(master.getHeight() - pbHeight, grid.getLayoutParams().height);
        bar.performClick();
        assertTrue(AppHost.next(5000) instanceof MapMain);
    }

    /**
     * Tile 9 shows 2 from the start. With updated notifications on, two updated sessions, one
     * updated exhibitor and one updated exhibitor logo give tiles 2, 5 and 6 the counts 2, 1 and
     * 3. Removing session 1 lowers tiles 2 and 6 by one each, and tapping tile 9 hides its badge.
     */
    @Test
    public void badgesShowCountsAndFollowBadgeNumberChanged() {
        app.storeChoosenLanguage("en");
        ConferenceHomeActivity home = (ConferenceHomeActivity) AppHost.launch();
        GridLayout grid = home.findViewById(R.id.win8_gridlayout);
        assertEquals("2", badge(grid, 9));
        app.getSL().setUseUpdatedNotification(true);
        app.getUpdatedSchemeIDs().add(1);
        app.getUpdatedSchemeIDs().add(2);
        app.getUpdatedExhibitorIDs().add("e1");
        app.getUpdatedExhibitorIDsWithLogo().add("e2");
        // badgeNumberChanged is called by hand after the sets change; removeUpdatedFromSchedule
        // below needs no such call.
        home.badgeNumberChanged();
        AppHost.idle(100);
        assertEquals("2", badge(grid, 2));
        assertEquals("1", badge(grid, 5));
        assertEquals("3", badge(grid, 6));
        assertEquals("2", badge(grid, 9));

        app.removeUpdatedFromSchedule(1);
        AppHost.idle(100);
        assertEquals("1", badge(grid, 2));
        assertEquals("2", badge(grid, 6));
        grid.getChildAt(9).performClick();
        AppHost.idle(100);
        assertEquals(View.INVISIBLE, grid.getChildAt(9).findViewById(R.id.win8_button_badge).getVisibility());
    }

    /**
     * A push for the current project shows its title and message with no neutral button; one for
     * another project shows nothing new; one with an info list and id adds a neutral button that
     * opens the matching entry as an ExhibitorInner with id 2.
     */
    @Test
    public void pushFromNotificationShowsMessageAndInfoInnerOpensEntry() {
        app.storeChoosenLanguage("en");
        AppHost.launch();
        AppHost.start(push("nfog2016").putExtra("notificationMessage", "Now in Room C"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Room change", shadowOf(dialog).getTitle().toString());
        assertEquals("Now in Room C", shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

        AppHost.start(push("another_project"));
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        AppHost.start(push("nfog2016").putExtra("notificationInfoList", "about.plist").putExtra("notificationInfoId", 2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Activity inner = AppHost.next(5000);
        assertTrue(inner instanceof ExhibitorInner);
        assertEquals("2", ((ExhibitorObject) inner.getIntent().getSerializableExtra("exh")).getId());
    }

    /**
     * A pause shorter than the splash time resumes quietly. A longer one starts SplashScreen,
     * which finishes without opening another screen. With the splash off, a long pause instead
     * reloads the settings in the background, seen as getSL returning a new object.
     */
    @Test
    public void longPauseShowsSplashOrRefreshesInBackground() {
        app.storeChoosenLanguage("en");
        ConferenceHomeActivity home = (ConferenceHomeActivity) AppHost.launch();
        pauseAndResume(home, 1000);
        assertNull(AppHost.next(500));

        pauseAndResume(home, app.getSplashTime() + 1000);
        Activity splash = AppHost.next(2000);
        assertTrue(splash instanceof SplashScreen);
        AppHost.waitUntil(splash::isFinishing, 20000);
        assertNull(AppHost.next(500));

        Object settings = app.getSL();
        app.getSL().setUseSplash(false);
        pauseAndResume(home, app.getSplashTime() + 1000);
        AppHost.waitUntil(() -> app.getSL() != settings, 20000);
        assertNull(AppHost.next(500));
    }

    /**
     * A stored active user in client mode leads straight to home. Tapping the action bar title
     * asks about logout: the negative button keeps the user, the positive one clears the user and
     * inner project, finishes home and opens login.
     */
    @Test
    public void logoutAsksThenRemovesUserAndOpensLogin() {
        app.storeChoosenLanguage("en");
        // JSON under the key the app reads for the active app user.
        app.getSharedPreferencesRoot().edit()
                .putString("ACTIVE_APP_USER", "{\"username\":\"karin\",\"project\":\"nfog2016\"}").commit();
        app.getSL().setClient(true);
        Robolectric.buildActivity(ConferenceNFOG2016.class).setup();
        ConferenceHomeActivity home = AppHost.follow(ConferenceHomeActivity.class, 30000);
        TextView title = home.getSupportActionBar().getCustomView().findViewById(R.id.actionbarTitle);

        title.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.logout), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        assertNotNull(Global.getLoggedInAppUser());

        title.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertNull(Global.getLoggedInAppUser());
        assertNull(app.getInnerProject());
        assertTrue(home.isFinishing());
        assertTrue(AppHost.next(2000) instanceof LoginActivity);
    }

    /**
     * A link with refused credentials makes one request to the CME user endpoint and stores
     * nothing; a correct one stores the user in the app's preferences, and the stub server then
     * sees three CME requests in total.
     */
    @Test
    public void cmeLinkLogsInAndRefusedLoginStoresNothing() {
        app.storeChoosenLanguage("en");
        AppHost.launch();
        SharedPreferences prefs = app.getSharedPreferences();
        AppHost.start(cmeLink("eva", "wrong"));
        AppHost.waitUntil(() -> cmeRequests() == 1, 10000);
        // Leaves time for any late storing after the refused answer.
        AppHost.idle(300);
        assertFalse(prefs.contains("ACTIVE_CME_USER"));

        AppHost.start(cmeLink("eva", "cme2016"));
        AppHost.waitUntil(() -> prefs.contains("ACTIVE_CME_USER"), 10000);
        assertTrue(prefs.getString("ACTIVE_CME_USER", "").contains("\"username\":\"eva\""));
        AppHost.waitUntil(() -> cmeRequests() == 3, 10000);
    }

    /**
     * A home config whose only button is TIMER_BS shows the monitor's running time: 00:00:00 at
     * rest, 00:00:02 after two seconds of running, and 00:00:00 again once stopped. Another
     * project opens a credentials dialog whose stored username keeps it from appearing on the next
     * start.
     */
    @Test
    public void timerTileFollowsMonitorAndCredentialsDialogStores() throws Exception {
        app.storeChoosenLanguage("en");
        AppHost.launch();
        NSDictionary config = rawHomeConfig();
        NSDictionary timer = new NSDictionary();
        timer.put("method", "TIMER_BS");
        // Replacing the button list leaves the timer as the only tile.
        config.put("buttons", new NSArray(timer));
        app.setInnerProject(new Project("project_169_2015_09_29", ""));
        app.setHomeConfig(new HomeConfig(config));
        Activity home = AppHost.start(new Intent(app, ConferenceHomeActivity.class));
        AppHost.idle(200);
        TextView time = home.findViewById(R.id.timer_current_time_time);
        assertEquals("00:00:00", time.getText().toString());
        app.getMonitor().start();
        AppHost.waitUntil(() -> time.getText().toString().equals("00:00:02"), 5000);
        app.getMonitor().stop();
        AppHost.idle(100);
        assertEquals("00:00:00", time.getText().toString());

        app.setInnerProject(new Project("project_155_2015_06_08", ""));
        ConferenceHomeActivity movement = (ConferenceHomeActivity) AppHost.start(new Intent(app, ConferenceHomeActivity.class));
        AppHost.idle(200);
        MovementCredentialsFragment fragment = (MovementCredentialsFragment) movement.getSupportFragmentManager()
                .findFragmentByTag("logOutDialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.movement_username)).setText("anna");
        ((EditText) dialog.findViewById(R.id.movement_password)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals("anna", app.getSharedPreferences().getString(MovementCredentialsFragment.PREF_USERNAME, ""));
        ConferenceHomeActivity again = (ConferenceHomeActivity) AppHost.start(new Intent(app, ConferenceHomeActivity.class));
        AppHost.idle(200);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("logOutDialog"));
    }

    /**
     * Runs the tap, then collects the started activities, asking AppHost.next with 5000 for the
     * first and 500 for each next one. A PUSH button must start nothing and show a dialog, which
     * is closed for the next check; any other method must first open screenFor's class titled with
     * the label, and the schedule button must also reach GraphicalSchedule.
     */
    private void assertOpens(String method, String label, Runnable tap) {
        tap.run();
        List<Class<?>> shown = new ArrayList<>();
        String title = null;
        for (Activity a = AppHost.next(5000); a != null; a = AppHost.next(500)) {
            // Only the first activity's title extra is kept; later ones carry the saved value on.
            title = shown.isEmpty() ? a.getIntent().getStringExtra("title") : title;
            shown.add(a.getClass());
        }
        if (method.equals("PUSH")) {
            assertTrue(shown.isEmpty());
            Dialog news = ShadowDialog.getLatestDialog();
            assertTrue(news.isShowing());
            news.dismiss();
            return;
        }
        assertEquals(method, screenFor(method), shown.get(0));
        assertEquals(label, title);
        if (method.equals("scheduleButtonOnClick")) {
            assertTrue(shown.contains(GraphicalSchedule.class));
        }
    }

    /**
     * Unknown methods fail the test at once, so each new kind of home button needs a case here.
     */
    private static Class<?> screenFor(String method) {
        switch (method) {
            case "exhibitorScanButtonOnClick": return ExhibitorScanLoginActivity.class;
            case "listScheduleButtonOnClick":
            case "scheduleButtonOnClick": return ScheduleListView.class;
            case "graphicalScheduleRotateButtonOnClick": return GraphicalScheduleRotate.class;
            case "authorsButtonOnClick": return AuthorTableView.class;
            case "exhibitorButtonOnClick": return ExhibitorListView.class;
            case "personalButtonOnClick":
            case "infoButtonOnClick": return MyEventTableView.class;
            case "mapButtonOnClick": return MapMain.class;
            default: throw new AssertionError("no screen known for " + method);
        }
    }

    private static String text(View tile) {
        return ((TextView) tile.findViewById(R.id.win8_button_text)).getText().toString();
    }

    /**
     * Asserts the badge is visible before reading its text.
     */
    private static String badge(GridLayout grid, int tile) {
        TextView badge = grid.getChildAt(tile).findViewById(R.id.win8_button_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        return badge.getText().toString();
    }

    private static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.app_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.app_login_password)).setText(password);
        login.findViewById(R.id.app_login_button).performClick();
    }

    /**
     * Reads the bundled raw home config so a test can change it and install it with setHomeConfig.
     */
    private NSDictionary rawHomeConfig() throws Exception {
        return (NSDictionary) PropertyListParser.parse(app.getResources().openRawResource(R.raw.home_config));
    }

    /**
     * Intent shaped like one a notification delivers, with title, default message and target
     * project; callers add or replace extras.
     */
    private Intent push(String project) {
        return new Intent(app, ConferenceHomeActivity.class).putExtra("notificationTitle", "Room change")
                .putExtra("notificationMessage", "See the list").putExtra("notificationProject", project);
    }

    private Intent cmeLink(String user, String password) {
        // The credentials travel as query parameters of the app's own link scheme.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("nfog2016://cme?username=" + user + "&password=" + password),
                app, ConferenceHomeActivity.class);
    }

    /**
     * Counts every request to the CME user endpoint so far, across both links.
     */
    private static long cmeRequests() {
        return StubServer.getRequests().stream().filter(r -> r.endsWith("/kas/CMEAppUser")).count();
    }

    /**
     * Pauses through the instrumentation, backdates the stored pause time by pauseMs, then
     * resumes, so the screen sees a pause of that length without any real waiting.
     */
    private void pauseAndResume(Activity home, long pauseMs) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        app.setLatestPause(System.currentTimeMillis() - pauseMs);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        AppHost.idle(50);
    }
}
