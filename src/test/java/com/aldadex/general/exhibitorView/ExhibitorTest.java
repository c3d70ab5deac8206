/*
 * Robolectric tests for the exhibitor list and page, favourites, search, the room map, the quiz
 * dialog and the splash screen on resume, all entered from tiles on the home grid. setUp starts
 * the stub server and launches home. The helpers find a tile by matching a configured home
 * button's method name to its grid position, and take each newly started activity with
 * AppHost.next. Rows are found by their visible title, and titles are compared in sorted order, so
 * assertions do not depend on grid order. Intents are read from the application's shadow, and each
 * read consumes the next started activity in turn.
 */
package com.aldadex.general.exhibitorView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.drarerio.nfog2016.AppHost.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aldadex.general.R;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.myEventView.MyEventTableView;
import com.aldadex.general.splashScreen.SplashScreen;
import com.drarerio.nfog2016.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ExhibitorTest {

    private Global app;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        app = (Global) RuntimeEnvironment.getApplication();
        home = AppHost.launch();
    }

    @Test
    public void listShowsAllExhibitorsWithLogos() {
        // Three of the four exhibitors must show a decoded bitmap logo. The one without a logo
        // hides its logo view with GONE.
        ExhibitorListView list = openList();
        assertEquals(Arrays.asList("Chartworks", "Datahub Nordic", "Nordic Open Data Network", "Secure Records"),
                titles(list));
        for (String title : new String[] { "Chartworks", "Datahub Nordic", "Secure Records" }) {
            ImageView logo = row(list, title).findViewById(R.id.exhibitor_cell_logo);
            assertEquals(title, View.VISIBLE, logo.getVisibility());
            assertNotNull(title, ((BitmapDrawable) logo.getDrawable()).getBitmap());
        }
        assertEquals(View.GONE, row(list, "Nordic Open Data Network").findViewById(R.id.exhibitor_cell_logo).getVisibility());
    }

    @Test
    public void searchByNameOpensListOfHits() {
        ExhibitorListView list = openList();
        // The uppercase query checks that matching ignores case: both names containing "Nordic"
        // must be returned.
        search(list, "NORDIC");
        // Search results open as a new ExhibitorListView that carries ACTION_SEARCH and the query
        // as its title extra.
        ExhibitorListView hits = (ExhibitorListView) AppHost.next(2000);
        assertEquals(Intent.ACTION_SEARCH, hits.getIntent().getAction());
        assertEquals("NORDIC", hits.getIntent().getStringExtra("title"));
        assertEquals(Arrays.asList("Datahub Nordic", "Nordic Open Data Network"), titles(hits));

        // After one hit is starred, searching inside My exhibitors must be limited to favourites,
        // so only the starred exhibitor matches.
        row(list, "Datahub Nordic").findViewById(R.id.exhibitor_cell_star).performClick();
        ExhibitorListView favourites = myExhibitors();
        search(favourites, "nordic");
        assertEquals(Arrays.asList("Datahub Nordic"), titles((ExhibitorListView) AppHost.next(2000)));
    }

    @Test
    public void listGridSwitchIsKeptAcrossRotation() {
        tile("exhibitorButtonOnClick").performClick();
        // The list is built through an ActivityController from the started intent, instead of
        // AppHost.next, so that the activity can be recreated later.
        ActivityController<ExhibitorListView> controller = Robolectric.buildActivity(ExhibitorListView.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ExhibitorListView list = controller.get();
        // The default mode is the grid: rows are FrameLayout tiles and section headers are hidden.
        assertTrue(row(list, "Chartworks") instanceof FrameLayout);
        assertEquals(View.GONE, list.findViewById(R.id.section_header_layout).getVisibility());

        // This menu item switches to the list layout, which adds per-row buttons and shows section
        // headers.
        shadowOf(list).clickMenuItem(R.id.action_list_change);
        AppHost.idle(100);
        assertList(list);

        // Switching to landscape and recreating must keep list mode. The first header is "C", the
        // initial of Chartworks, which sorts first.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        AppHost.idle(100);
        assertList(controller.get());
        assertEquals("C", ((TextView) controller.get().findViewById(R.id.section_header)).getText().toString());
    }

    @Test
    public void pageShowsDetailsAndRoutesLinksAndContacts() {
        ExhibitorInner page = openPage(openList(), "Datahub Nordic");
        assertEquals("Datahub Nordic", text(page, R.id.titleText2));
        assertEquals("Stand 1", text(page, R.id.company_place));
        assertEquals(View.VISIBLE, page.findViewById(R.id.info_layout_institution).getVisibility());
        assertNotNull(((ImageView) page.findViewById(R.id.company_logo)).getDrawable());
        WebView web = page.findViewById(R.id.company_description_web_view);
        // The description is loaded into the WebView as HTML data, and the shadow records the last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Hosting for open data portals."));

        // Links in the description go through the page's WebViewClient: http opens a VIEW intent,
        // mailto opens a mail chooser, tel shows an in-app dialog titled with the number, and
        // image: opens FullScreenImage with the path. A same-page anchor returns false and is left
        // to the WebView.
        android.webkit.WebViewClient links = shadowOf(web).getWebViewClient();
        assertTrue(links.shouldOverrideUrlLoading(web, "http://www.datahub.example/about"));
        assertEquals("http://www.datahub.example/about", started(Intent.ACTION_VIEW).getDataString());
        assertTrue(links.shouldOverrideUrlLoading(web, "mailto:info@datahub.example"));
        assertEquals("info@datahub.example", mailOf(started(Intent.ACTION_CHOOSER)));
        assertTrue(links.shouldOverrideUrlLoading(web, "tel:+4681234567"));
        AlertDialog attender = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("+4681234567", shadowOf(attender).getTitle().toString());
        attender.dismiss();
        assertFalse(links.shouldOverrideUrlLoading(web, "about:blank#top"));
        assertTrue(links.shouldOverrideUrlLoading(web, "image:logo_e1.png"));
        FullScreenImage image = (FullScreenImage) AppHost.next(2000);
        assertEquals("logo_e1.png", image.getIntent().getStringExtra("image_path"));
        assertNotNull(((ImageView) image.findViewById(R.id.full_screen_image)).getDrawable());

        ListView contacts = page.findViewById(R.id.slide_general_options_list);
        // Exactly three contact rows, E-mail, Phone and Web, each hand off to the matching intent.
        // The Phone row dials directly, whereas a tel link in the description shows a dialog.
        assertEquals(3, contacts.getChildCount());
        withText(contacts, "E-mail").performClick();
        assertEquals("info@datahub.example", mailOf(started(Intent.ACTION_CHOOSER)));
        withText(contacts, "Phone").performClick();
        assertEquals("tel:+4681234567", started(Intent.ACTION_DIAL).getDataString());
        withText(contacts, "Web").performClick();
        assertEquals("http://www.datahub.example", started(Intent.ACTION_VIEW).getDataString());

        // An exhibitor without contacts, institution or logo must hide all three sections.
        ExhibitorInner noContacts = openPage(openList(), "Nordic Open Data Network");
        assertEquals(View.GONE, noContacts.findViewById(R.id.slide_general_options_list_holder_all).getVisibility());
        assertEquals(View.GONE, noContacts.findViewById(R.id.info_layout_institution).getVisibility());
        assertEquals(View.GONE, noContacts.findViewById(R.id.company_logo).getVisibility());
    }

    @Test
    public void starInListAndOnPageShowsInMyEventFavourites() {
        ExhibitorListView list = openList();
        row(list, "Secure Records").findViewById(R.id.exhibitor_cell_star).performClick();
        ExhibitorInner page = openPage(list, "Chartworks");
        View star = page.findViewById(R.id.star_button);
        // The selected tag holds 0 or 1. It is read again on a freshly opened page to show that
        // the starred state persists.
        assertEquals(0, star.getTag(R.string.selected));
        star.performClick();
        assertEquals(1, star.getTag(R.string.selected));
        // Stars set from the list and from the page both land in My exhibitors.
        assertEquals(Arrays.asList("Chartworks", "Secure Records"), titles(myExhibitors()));
        assertEquals(1, openPage(openList(), "Chartworks").findViewById(R.id.star_button).getTag(R.string.selected));
    }

    @Test
    public void unstarRemovesFromMyEventFavourites() {
        ExhibitorListView list = openList();
        row(list, "Chartworks").findViewById(R.id.exhibitor_cell_star).performClick();
        row(list, "Secure Records").findViewById(R.id.exhibitor_cell_star).performClick();
        // Chartworks is tapped twice, so it toggles back off, leaving only Secure Records.
        row(list, "Chartworks").findViewById(R.id.exhibitor_cell_star).performClick();
        assertEquals(Arrays.asList("Secure Records"), titles(myExhibitors()));

        ExhibitorListView favourites = myExhibitors();
        ExhibitorInner page = openPage(favourites, "Secure Records");
        // The favourites list is paused while its page unstars the exhibitor, then resumed, to
        // check that the list refreshes on resume and drops the row as well as emptying the stored
        // favourites.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(favourites);
        page.findViewById(R.id.star_button).performClick();
        assertEquals(0, page.findViewById(R.id.star_button).getTag(R.string.selected));
        page.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(favourites);
        AppHost.idle(100);
        assertEquals(new ArrayList<String>(), titles(favourites));
        assertTrue(app.getExhibitorFavoritesList().isEmpty());
    }

    @Test
    public void mapFromListAndPageMarksTheRoom() {
        ExhibitorListView list = openList();
        // An exhibitor without a room hides the map button, both in its row and on its page.
        assertEquals(View.GONE, row(list, "Nordic Open Data Network").findViewById(R.id.exhibitor_cell_map).getVisibility());
        row(list, "Secure Records").findViewById(R.id.exhibitor_cell_map).performClick();
        // The expected fraction of the map width is 0.7 for Secure Records and 0.05 for Datahub
        // Nordic; see assertRoomMarked.
        assertRoomMarked((MapMain) AppHost.next(2000), 0.7);

        ExhibitorInner page = openPage(list, "Datahub Nordic");
        page.findViewById(R.id.see_map_button).performClick();
        assertRoomMarked((MapMain) AppHost.next(2000), 0.05);

        ExhibitorInner noRoom = openPage(list, "Nordic Open Data Network");
        assertEquals(View.GONE, noRoom.findViewById(R.id.see_map_button).getVisibility());
    }

    @Test
    public void quizAnswerIsKeptAndShownAgain() {
        // Only id e2 takes part in the quiz. The loop confirms that only Chartworks shows the quiz
        // button, so e2 is Chartworks' id.
        app.setExhibitorQuizCompanyIds(new HashSet<String>(Arrays.asList("e2")));
        ExhibitorListView list = openList();
        for (String title : titles(list)) {
            assertEquals(title, title.equals("Chartworks") ? View.VISIBLE : View.GONE,
                    row(list, title).findViewById(R.id.exhibitor_cell_quiz).getVisibility());
        }
        AlertDialog dialog = quiz(list, "Chartworks");
        assertEquals("Chartworks", ((TextView) dialog.findViewById(R.id.dialog_quiz_title_under)).getText().toString());
        // The first opening shows an empty answer field.
        assertEquals("", answerField(dialog).getText().toString());
        answerField(dialog).setText("42 bar charts");
        // Saving closes the dialog and stores both the answer and the exhibitor title under e2.
        dialog.findViewById(R.id.dialog_quiz_save).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("42 bar charts", app.getQuizWalkAnswer("e2").getAnswer());
        assertEquals("Chartworks", app.getQuizWalkAnswer("e2").getTitle());

        dialog = quiz(list, "Chartworks");
        assertEquals("42 bar charts", answerField(dialog).getText().toString());
        answerField(dialog).setText("no idea");
        // Cancel must discard the edited text: the stored answer, and the field on the next
        // opening, still hold the saved answer.
        dialog.findViewById(R.id.dialog_quiz_cancel).performClick();
        assertEquals("42 bar charts", app.getQuizWalkAnswer("e2").getAnswer());
        assertEquals("42 bar charts", answerField(quiz(list, "Chartworks")).getText().toString());
    }

    @Test
    public void pageShowsSplashAfterLongPauseUnlessLeftForContact() {
        ExhibitorInner page = openPage(openList(), "Datahub Nordic");
        // A pause one minute longer than the splash time must start SplashScreen on resume. A
        // one-second pause must start nothing.
        pauseAndResume(page, app.getSplashTime() + 60000);
        assertSplash();

        pauseAndResume(page, 1000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Leaving the page through a contact link exempts the next resume from the splash even
        // after a long pause. This happens only once, since a second long pause shows the splash
        // again.
        withText(page.findViewById(R.id.slide_general_options_list), "Web").performClick();
        // Consumes the VIEW intent, so the following checks see only activities started on resume.
        started(Intent.ACTION_VIEW);
        pauseAndResume(page, app.getSplashTime() + 60000);
        assertNull(shadowOf(app).getNextStartedActivity());
        pauseAndResume(page, app.getSplashTime() + 60000);
        assertSplash();
    }

    /**
     * Relies on the grid children being in the same order as the configured home buttons. Fails
     * with an AssertionError if no button has this method name.
     */
    private View tile(String method) {
        GridLayout grid = home.findViewById(R.id.win8_gridlayout);
        List<HomeButton> buttons = app.getHomeConfig(app.getProjectName()).getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).getMethod().equals(method)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + method);
    }

    private ExhibitorListView openList() {
        tile("exhibitorButtonOnClick").performClick();
        return (ExhibitorListView) AppHost.next(2000);
    }

    /** My event tile, then its favourite exhibitors row. */
    private ExhibitorListView myExhibitors() {
        tile("personalButtonOnClick").performClick();
        MyEventTableView myEvent = (MyEventTableView) AppHost.next(2000);
        // The favourites row is found by its localized label in the My event grid.
        withText(myEvent.findViewById(R.id.my_event_grid_view), myEvent.getString(R.string.my_exhibitors)).performClick();
        return (ExhibitorListView) AppHost.next(2000);
    }

    private ExhibitorInner openPage(ExhibitorListView list, String title) {
        row(list, title).performClick();
        ExhibitorInner page = (ExhibitorInner) AppHost.next(2000);
        // Checks that the page received the clicked exhibitor in the serialized "exh" extra, which
        // catches a click that landed on the wrong row.
        assertEquals(title, ((ExhibitorObject) page.getIntent().getSerializableExtra("exh")).getTitle());
        return page;
    }

    private void search(ExhibitorListView list, String query) {
        SearchView field = find(list.getWindow().getDecorView(), SearchView.class);
        AppHost.makeSearchable(field, list);
        // Passing true submits the query, which starts the search results activity.
        field.setQuery(query, true);
    }

    private AlertDialog quiz(ExhibitorListView list, String title) {
        row(list, title).findViewById(R.id.exhibitor_cell_quiz).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserted here, so callers always receive an open dialog.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static EditText answerField(AlertDialog dialog) {
        return dialog.findViewById(R.id.dialog_quiz_edit_text);
    }

    private void assertList(ExhibitorListView list) {
        assertNotNull(row(list, "Chartworks").findViewById(R.id.exhibitor_cell_buttons));
        assertEquals(View.VISIBLE, list.findViewById(R.id.section_header_layout).getVisibility());
    }

    private void assertRoomMarked(MapMain map, double x) {
        // Idles so that layout gives the map image a non-zero width. The expected left margin is x
        // times that width: for example, a width of 1000 and x of 0.7 give 700.
        AppHost.idle(200);
        View marker = map.findViewById(R.id.map_main_room_marker);
        int width = map.findViewById(R.id.map_main_image).getWidth();
        assertTrue(width > 0);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(Math.round(x * width), ((FrameLayout.LayoutParams) marker.getLayoutParams()).leftMargin);
    }

    private void pauseAndResume(Activity page, long pauseMs) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        // Back-dates the recorded pause, so the resume below sees a pause of pauseMs without real
        // waiting.
        app.setLatestPause(System.currentTimeMillis() - pauseMs);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        AppHost.idle(50);
    }

    private void assertSplash() {
        // Consumes the next started intent, which must be SplashScreen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no splash", intent);
        assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
    }

    private Intent started(String action) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(action, intent);
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static String mailOf(Intent chooser) {
        // Unwraps the SENDTO intent inside the chooser and returns the address part of its mailto
        // URI.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Also asserts that the view is visible, so a hidden field with stale text fails.
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    private static List<String> titles(ExhibitorListView list) {
        ViewGroup grid = list.findViewById(R.id.exhibitor_list_grid_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.exhibitor_cell_title)).getText().toString());
        }
        // Sorted so comparisons ignore the order of the grid's children.
        titles.sort(String::compareTo);
        return titles;
    }

    private static View row(ExhibitorListView list, String title) {
        // Matches a row by its visible title inside the exhibitor grid.
        return withText(list.findViewById(R.id.exhibitor_list_grid_view), title);
    }

    private static <T> T find(View view, Class<T> type) {
        return AppHost.find(view, type, null);
    }
}
