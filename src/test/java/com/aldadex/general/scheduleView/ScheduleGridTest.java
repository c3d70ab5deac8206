/*
 * Drives the two timetable grids under Robolectric: GraphicalSchedule, which places each session
 * by its `left` and `width`, and GraphicalScheduleRotate, which places it by its `top` and
 * `height` in one column per room. A stub server is started before each test. Each test launches
 * the home screen through AppHost, clicks the home tile whose configured method name matches, and
 * follows the activities that open. The `sessions` helpers gather every view tagged with a
 * PdfObject into a map keyed by session id, so the tests can check geometry, which sessions belong
 * to each day and the favourite star. Other tests cover paging between days, handing the shown day
 * back to the list, category filtering, the session page, the path from an author through OralMain
 * to the map, and questions to the moderator.
 */
package com.aldadex.general.scheduleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.AuthorTableView;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.oralPresentation.OralMain;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.aldadex.general.scrollView.TwoDScrollView;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.drarerio.nfog2016.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import stub.server.StubServer;

/**
 * Conscrypt mode is off, so Robolectric does not install the Conscrypt security provider for these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScheduleGridTest {

    /**
     * The application cast to Global. Home config, favourites and category selections are read
     * from it.
     */
    private Global app;
    /**
     * Set only after the home screen is launched. It keys the home config, the category selections
     * and the vote and question records on the stub server.
     */
    private String project;
    /**
     * The launched home activity. `tile` looks up the tile grid in it, so `openTile` or an
     * explicit launch must run before any tile is clicked.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // Started before every test so that vote and question requests reach the stub server,
        // whose records the tests read back.
        AppHost.startServer();
        app = (Global) RuntimeEnvironment.getApplication();
    }

    /**
     * Launches a fresh home screen and records the project name before clicking, because `tile`
     * needs both.
     */
    private Activity openTile(String method) {
        home = AppHost.launch();
        project = app.getProjectName();
        return tile(method);
    }

    /**
     * Returns the activity that AppHost.next gives after the click.
     */
    private Activity tile(String method) {
        GridLayout grid = home.findViewById(R.id.win8_gridlayout);
        int i = 0;
        // The index of the first button whose method matches is used as the child index in the
        // grid, so this relies on the grid children following the order of the configured buttons.
        // With no match, `get` runs past the end and throws IndexOutOfBoundsException.
        while (!app.getHomeConfig(project).getButtons().get(i).getMethod().equals(method)) {
            i++;
        }
        grid.getChildAt(i).performClick();
        return AppHost.next(3000);
    }

    /**
     * Adds to `out` each view tagged with a PdfObject and stops descending there, so tagged views
     * nested inside a cell are not added again.
     */
    private static void sessions(View v, Map<Integer, View> out) {
        // The star inside a cell carries a PdfObject tag too, so its id is excluded to keep the
        // star from replacing the cell.
        if (v.getTag() instanceof PdfObject && v.getId() != R.id.graphical_schedule_event_star) {
            // On a duplicate session id, the later view overwrites the earlier one.
            out.put(((PdfObject) v.getTag()).getId(), v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sessions(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * The walk starts at the schedule layout, so header views outside it are never counted. The
     * TreeMap keeps the ids in ascending order.
     */
    private static Map<Integer, View> sessions(Activity grid) {
        Map<Integer, View> out = new TreeMap<>();
        sessions(grid.findViewById(R.id.graphical_schedule_schedule_layout), out);
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Casts the layout params to MarginLayoutParams, which throws ClassCastException for a view
     * whose params are of another kind.
     */
    private static int margin(View v, boolean left) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return left ? lp.leftMargin : lp.topMargin;
    }

    /**
     * The schedule tile first opens ScheduleListView, which must already be finishing; the grid is
     * the next activity. The host is idled so that the positions the tests read are set.
     */
    private GraphicalSchedule timetable() {
        Activity list = openTile("scheduleButtonOnClick");
        assertTrue(list instanceof ScheduleListView);
        assertTrue(list.isFinishing());
        GraphicalSchedule gs = (GraphicalSchedule) AppHost.next(3000);
        AppHost.idle(200);
        return gs;
    }

    @Test
    public void timetablePlacesSessionsByStartAndLengthPerDay() {
        // The grid opens on a day whose title is two lines, weekday and date.
        GraphicalSchedule gs = timetable();
        assertEquals("Wednesday\n25 May", text(gs, R.id.graphical_schedule_title_text));
        Map<Integer, View> day1 = sessions(gs);
        assertEquals(Set.of(201, 202, 203), day1.keySet());
        for (View v : day1.values()) {
            PdfObject pdf = (PdfObject) v.getTag();
            // Minutes since 9:00. For a session at 10:00 this is 60.
            int minutes = pdf.getStartOffset(1) - 9 * 60;
            // Width is 2.5 per minute plus 10. A 90-minute session gives getDip(235).
            assertEquals(gs.getDip((int) (pdf.getDuration() * 2.5 + 10)), v.getWidth());
            // Left is 2.5 per minute plus a 20 offset minus 10. A start at 10:00 gives
            // getDip(160).
            assertEquals(gs.getDip((int) (minutes * 2.5 + 20 - 10)), v.getLeft());
        }
        // Sessions 201 and 203 are placed in the same container.
        assertEquals(day1.get(201).getParent(), day1.get(203).getParent());

        TwoDScrollView scroll = gs.findViewById(R.id.graphical_schedule_two_d_scroll_view);
        View hours = gs.findViewById(R.id.graphical_schedule_time_layout_2);
        View rooms = gs.findViewById(R.id.graphical_schedule_time_layout);
        // Scrolling by (60, 30) moves the hour header's left margin to -60, so the header follows
        // horizontal scrolling.
        scroll.scrollTo(60, 30);
        assertEquals(-60, margin(hours, true));
        gs.findViewById(R.id.graphical_schedule_previous_day).performClick();
        AppHost.idle(100);
        // Changing day resets both header margins to 0.
        assertEquals(0, margin(hours, true));
        assertEquals(0, margin(rooms, false));
        assertEquals("Tuesday\n24 May", text(gs, R.id.graphical_schedule_title_text));
        Map<Integer, View> day0 = sessions(gs);
        assertEquals(Set.of(101, 102, 103, 107, 108), day0.keySet());
        // Session 108 starts 240 minutes after 9:00, so its left is getDip(600 + 20 - 10) =
        // getDip(610). This is the same formula as in the loop above.
        assertEquals(gs.getDip((int) (4 * 60 * 2.5 + 10)), day0.get(108).getLeft());
        // Session 108 lasts 90 minutes: 90 * 5 / 2 + 10 = 235.
        assertEquals(gs.getDip(90 * 5 / 2 + 10), day0.get(108).getWidth());
        // On the first day, the previous button is hidden and the next button stays visible.
        assertEquals(View.INVISIBLE, gs.findViewById(R.id.graphical_schedule_previous_day).getVisibility());
        assertEquals(View.VISIBLE, gs.findViewById(R.id.graphical_schedule_next_day).getVisibility());
        gs.onBackPressed();
        assertTrue(gs.isFinishing());
    }

    @Test
    public void backFromGridTurnsListToShownDay() {
        ScheduleListView list = (ScheduleListView) openTile("listScheduleButtonOnClick");
        AppHost.idle(200);
        // Drains a start request left over from opening the list, so the next call returns the
        // overview request.
        shadowOf(app).getNextStartedActivity();
        list.findViewById(R.id.scheduleOverviewButton).performClick();
        Intent request = shadowOf(app).getNextStartedActivity();
        GraphicalSchedule gs = (GraphicalSchedule) AppHost.start(request);
        // The list was on day 1, so the grid is asked to open on day 1.
        assertEquals(1, request.getIntExtra(GraphicalSchedule.CURRENT_DAY, -1));
        gs.findViewById(R.id.graphical_schedule_previous_day).performClick();
        gs.onBackPressed();
        assertEquals(GraphicalSchedule.GRAPHICAL_SCHEDULE_RESULT, shadowOf(gs).getResultCode());
        // After the grid steps back one day, back returns day 0 in the result.
        assertEquals(0, shadowOf(gs).getResultIntent().getIntExtra("currentDay", -1));
        // Robolectric does not deliver results by itself, so the grid's result is handed to the
        // list by hand.
        shadowOf(list).receiveResult(request, shadowOf(gs).getResultCode(), shadowOf(gs).getResultIntent());
        AppHost.idle(200);
        ListView rows = list.findViewById(R.id.schedule_list_view);
        // The list moves its day picker to 0, and its first row becomes session 101.
        assertEquals(0, ((Gallery) list.findViewById(R.id.gallerySpinner)).getSelectedItemPosition());
        assertEquals(101, ((PdfObject) rows.getAdapter().getItem(0)).getId());
    }

    @Test
    public void roomsGridSpansPlenaryAcrossAllRooms() {
        GraphicalScheduleRotate rot = (GraphicalScheduleRotate) openTile("graphicalScheduleRotateButtonOnClick");
        AppHost.idle(200);
        // The rotated grid shows its title on a single line.
        assertEquals("Tuesday 24 May", text(rot, R.id.graphical_schedule_title_text));
        ViewGroup layout = rot.findViewById(R.id.graphical_schedule_schedule_layout);
        Map<Integer, View> day0 = sessions(rot);
        assertEquals(Set.of(101, 102, 103, 107, 108), day0.keySet());
        // Day 0 has three room columns, each getDip(130) wide.
        assertEquals(3 * rot.getDip(130), layout.getWidth());
        for (View v : day0.values()) {
            PdfObject pdf = (PdfObject) v.getTag();
            // Height is 2.5 per minute, and top is 2.5 per minute after 9:00 plus 20. A 60-minute
            // session at 9:30 gives top getDip(95) and height getDip(150).
            assertEquals(rot.getDip((int) (pdf.getDuration() * 2.5)), v.getHeight());
            assertEquals(rot.getDip((int) ((pdf.getStartOffset(1) - 9 * 60) * 2.5 + 20)), v.getTop());
            // A spanning session is a direct child of the layout and is as wide as all rooms
            // together. Every other session sits in a room column of width getDip(130).
            assertEquals(pdf.isSpanning() ? layout.getWidth() : rot.getDip(130), v.getWidth());
            assertEquals(pdf.isSpanning(), v.getParent() == layout);
        }
        // The column holding session 108 starts two column widths in, at the third room, whose
        // header reads "Room C".
        assertEquals(rot.getDip(130) * 2, ((View) day0.get(108).getParent()).getLeft());
        ViewGroup rooms = rot.findViewById(R.id.graphical_schedule_room_layout);
        assertEquals("Room C", ((TextView) rooms.getChildAt(2)).getText().toString());

        TwoDScrollView scroll = rot.findViewById(R.id.graphical_schedule_two_d_scroll_view);
        // Horizontal scroll moves the room header's left margin to -50, so the header follows the
        // columns.
        scroll.scrollTo(50, 80);
        assertEquals(-50, margin(rooms, true));
        rot.findViewById(R.id.graphical_schedule_next_day).performClick();
        AppHost.idle(100);
        assertEquals(0, margin(rooms, true));
        assertEquals(0, margin(rot.findViewById(R.id.graphical_schedule_time_layout), false));
        assertEquals(Set.of(201, 202, 203), sessions(rot).keySet());
        // Day 1 has only two room headers, so the header row is rebuilt for each day.
        assertEquals(2, rooms.getChildCount());
        // Day 1 is the last day, so the next button is hidden there.
        assertEquals(View.INVISIBLE, rot.findViewById(R.id.graphical_schedule_next_day).getVisibility());
        rot.onBackPressed();
        assertEquals(GraphicalSchedule.GRAPHICAL_SCHEDULE_RESULT, shadowOf(rot).getResultCode());
        // Back reports the day shown, here 1, under the same result code the other grid uses.
        assertEquals(1, shadowOf(rot).getResultIntent().getIntExtra(GraphicalScheduleRotate.CURRENT_DAY, -1));
    }

    @Test
    public void bothGridsReachTheLastDayAcrossTheSpringForwardNight() throws Exception {
        // The default zone is global to the JVM, so it is saved here and restored in `finally` for
        // the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
        try {
            home = AppHost.launch();
            project = app.getProjectName();
            // Loads the shipped settings from the source tree, relative to the working directory,
            // and replaces the date range with three days that span the spring-forward night in
            // this zone.
            NSDictionary settings = (NSDictionary) PropertyListParser.parse(new File("src/main/res/raw/settings.plist"));
            settings.put("startDate", "2016-03-26");
            settings.put("endDate", "2016-03-28");
            app.setSettingsList(new SettingsList(settings));
            GraphicalScheduleRotate rot = (GraphicalScheduleRotate) tile("graphicalScheduleRotateButtonOnClick");
            // Both grids must page forward to the last day and show its correct title.
            lastDay(rot);
            assertEquals("Monday 28 Mar", text(rot, R.id.graphical_schedule_title_text));
            // The home activity stays in `home`, so its tile can be clicked again after the
            // rotated grid.
            assertTrue(tile("scheduleButtonOnClick") instanceof ScheduleListView);
            GraphicalSchedule gs = (GraphicalSchedule) AppHost.next(3000);
            lastDay(gs);
            assertEquals("Monday\n28 Mar", text(gs, R.id.graphical_schedule_title_text));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Clicks next until the button is no longer visible. If the button never hides on the last
     * day, this loop does not return.
     */
    private static void lastDay(Activity grid) {
        View next = grid.findViewById(R.id.graphical_schedule_next_day);
        while (next.getVisibility() == View.VISIBLE) {
            next.performClick();
        }
    }

    @Test
    public void starInEitherGridTogglesFavourite() {
        GraphicalScheduleRotate rot = (GraphicalScheduleRotate) openTile("graphicalScheduleRotateButtonOnClick");
        // Session 108 is on day 0, where the rotated grid opens. Its star is found inside the
        // cell.
        View star = sessions(rot).get(108).findViewById(R.id.graphical_schedule_event_star);
        star.performClick();
        // The `selected` tag goes 1 then 0 as the star toggles, and the favourites list gains and
        // then loses the id.
        assertEquals(1, star.getTag(R.string.selected));
        assertTrue(ids(app.getFavoritesList()).contains(108));
        star.performClick();
        assertEquals(0, star.getTag(R.string.selected));
        assertFalse(ids(app.getFavoritesList()).contains(108));

        assertTrue(tile("scheduleButtonOnClick") instanceof ScheduleListView);
        GraphicalSchedule gs = (GraphicalSchedule) AppHost.next(3000);
        // Session 202 is on day 1, the day this grid opens on.
        star = sessions(gs).get(202).findViewById(R.id.graphical_schedule_event_star);
        star.performClick();
        assertEquals(1, star.getTag(R.string.selected));
        assertTrue(ids(app.getFavoritesList()).contains(202));
        star.performClick();
        assertFalse(ids(app.getFavoritesList()).contains(202));
    }

    /**
     * Maps the sessions to their ids, keeping order and duplicates.
     */
    private static List<Integer> ids(List<PdfObject> list) {
        List<Integer> ids = new ArrayList<>();
        for (PdfObject pdf : list) {
            ids.add(pdf.getId());
        }
        return ids;
    }

    @Test
    public void filterScreenFromGridRefusesEmptyAndLimitsSessions() {
        GraphicalSchedule gs = timetable();
        // A FilterListView follows the grid, so it is taken straight from AppHost.next.
        FilterListView filter = (FilterListView) AppHost.next(1000);
        assertNotNull(filter);
        ListView rows = filter.findViewById(R.id.filter_list_view);
        assertEquals(4, rows.getAdapter().getCount());
        // All/none clears every category. OK is then refused with a toast, and the screen stays
        // open.
        filter.findViewById(R.id.filter_list_all_none).performClick();
        filter.findViewById(R.id.filter_list_ok).performClick();
        assertFalse(filter.isFinishing());
        assertEquals(filter.getString(R.string.choose_category_info_choose_at_least_one), ShadowToast.getTextOfLatestToast());
        // Row position 1 selects category id 2. The accepted choice finishes the screen with
        // result code 100 and is stored for the project.
        rows.performItemClick(null, 1, 1);
        filter.findViewById(R.id.filter_list_ok).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(100, shadowOf(filter).getResultCode());
        assertEquals(Set.of(2), app.getSelectedCategoriesIdNew(project));
        shadowOf(gs).receiveResult(filter.getIntent(), 100, shadowOf(filter).getResultIntent());
        // Once the grid receives the result, only session 202 remains.
        assertEquals(Set.of(202), sessions(gs).keySet());

        gs.findViewById(R.id.categoryButton).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        // The category button reopens the filter with the current choice passed as `selected`. It
        // is compared as a HashSet.
        assertEquals(new HashSet<>(Set.of(2)), again.getSerializableExtra("selected"));
    }

    @Test
    public void roomsGridFilterDialogRefusesEmptyAndLimitsSessions() {
        GraphicalScheduleRotate rot = (GraphicalScheduleRotate) openTile("graphicalScheduleRotateButtonOnClick");
        shadowOf(rot).clickMenuItem(R.id.action_category);
        AppHost.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getCount());
        // The neutral button clears every box. Positive with nothing chosen is refused, and the
        // selection stays at all four categories with all five day-0 sessions shown.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals(rot.getString(R.string.choose_category_info_choose_at_least_one), ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of(1, 2, 3, 4), app.getSelectedCategoriesIdNew(project));
        assertEquals(5, sessions(rot).size());

        rot.showFilterDialog();
        AppHost.idle(100);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Neutral clears again, and item position 2 picks category 3, which leaves sessions 103
        // and 108.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals(Set.of(3), app.getSelectedCategoriesIdNew(project));
        assertEquals(Set.of(103, 108), sessions(rot).keySet());
    }

    @Test
    public void sessionPageFromGridCellShowsSessionAndMails() {
        GraphicalSchedule gs = timetable();
        sessions(gs).get(202).performClick();
        AbstractSlideView page = AppHost.follow(AbstractSlideView.class, 2000);
        assertEquals("Workshop: Visualising open data", text(page, R.id.session_page_title));
        // The time is checked with `contains`, so any text around the range is allowed.
        assertTrue(text(page, R.id.session_page_time).contains("09:00 - 11:00"));
        assertEquals("Room B", text(page, R.id.session_page_room));
        assertEquals("Sara Nilsson", text(page, R.id.session_page_people));
        // The abstract is loaded into the WebView as data. The events list is hidden for a session
        // that has no inner talks.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.session_page_abstract))
                .getLastLoadDataWithBaseURL().data.contains("From spreadsheet to chart"));
        assertEquals(View.GONE, page.findViewById(R.id.session_page_events).getVisibility());

        page.findViewById(R.id.session_page_mail).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail button starts a chooser wrapping a SENDTO intent. The intent's scheme-specific
        // part holds the address, and the subject is the session title.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("visual@nfog2016.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Workshop: Visualising open data", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void starOnSessionPageFromListVotesAndUnstarReverses() {
        ScheduleListView list = (ScheduleListView) openTile("listScheduleButtonOnClick");
        AppHost.idle(200);
        shadowOf(app).getNextStartedActivity();
        ListView rows = list.findViewById(R.id.schedule_list_view);
        // Row 0 of the list opens on session 201.
        rows.getChildAt(0).performClick();
        AbstractSlideView page = AppHost.follow(AbstractSlideView.class, 2000);
        assertEquals("Panel: Who owns public data?", text(page, R.id.session_page_title));
        View star = page.findViewById(R.id.session_page_star);
        star.performClick();
        assertTrue(ids(app.getFavoritesList()).contains(201));
        // The count next to the star goes to "1" at once. The stub server's vote arrives
        // asynchronously, so it is polled for up to 5000 ms.
        assertEquals("1", text(page, R.id.session_page_star_text));
        AppHost.waitUntil(() -> StubServer.getVotes(project, "201") == 1, 5000);
        star.performClick();
        assertFalse(ids(app.getFavoritesList()).contains(201));
        assertEquals("0", text(page, R.id.session_page_star_text));
        AppHost.waitUntil(() -> StubServer.getVotes(project, "201") == 0, 5000);
    }

    @Test
    @Config(qualifiers = "h720dp")
    public void authorsBlockOpensThroughOralMainWithItsPresentationsAndMap() {
        AuthorTableView people = (AuthorTableView) openTile("authorsButtonOnClick");
        AppHost.idle(200);
        ViewGroup names = people.findViewById(R.id.author_list_grid_view);
        // Clicks each author cell whose name matches, so several matches would each be clicked.
        for (int i = 0; i < names.getChildCount(); i++) {
            if (((TextView) names.getChildAt(i).findViewById(R.id.title)).getText().toString().contains("Lind")) {
                names.getChildAt(i).performClick();
            }
        }
        AuthorSlideView author = AppHost.follow(AuthorSlideView.class, 2000);
        AppHost.idle(200);
        View block = null;
        List<View> rows = new ArrayList<>();
        // Finds the rows tagged with sessions on the author page and picks block 103. If block 103
        // is not found, `block` stays null and the click below throws NullPointerException.
        collectRows(author.getWindow().getDecorView(), rows);
        for (View v : rows) {
            if (((PdfObject) v.getTag(R.id.program_cell_title)).getId() == 103) {
                block = v;
            }
        }
        block.performClick();
        OralMain oral = AppHost.follow(OralMain.class, 2000);
        AppHost.idle(200);
        assertEquals("Research session 1", text(oral, R.id.session_page_title));
        ListView inner = oral.findViewById(R.id.slide_abstract_list);
        // The oral block lists its three inner talks, and the first one is 104.
        assertEquals(View.VISIBLE, oral.findViewById(R.id.session_page_events).getVisibility());
        assertEquals(3, inner.getAdapter().getCount());
        assertEquals(104, ((PdfObject) inner.getAdapter().getItem(0)).getId());
        View row = inner.getChildAt(0);
        row.findViewById(R.id.schedule_cell_star).performClick();
        assertTrue(ids(app.getFavoritesList()).contains(104));
        // Starring talk 104 adds it to the favourites, while its count text stays GONE. Row 1,
        // talk 105, shows a count that follows the server votes.
        assertEquals(View.GONE, row.findViewById(R.id.abstract_cell_star_text).getVisibility());
        AppHost.idle(100);
        inner.getChildAt(1).findViewById(R.id.schedule_cell_star).performClick();
        AppHost.idle(100);
        assertEquals("1", ((TextView) inner.getChildAt(1).findViewById(R.id.abstract_cell_star_text)).getText() + "");
        AppHost.waitUntil(() -> StubServer.getVotes(project, "105") == 1, 5000);
        inner.getChildAt(1).findViewById(R.id.schedule_cell_star).performClick();
        AppHost.idle(100);
        assertEquals("0", ((TextView) inner.getChildAt(1).findViewById(R.id.abstract_cell_star_text)).getText() + "");
        AppHost.waitUntil(() -> StubServer.getVotes(project, "105") == 0, 5000);
        // Clicking the row, not its star, opens that talk's own page.
        row.performClick();
        AbstractSlideView talk = AppHost.follow(AbstractSlideView.class, 2000);
        assertEquals("Measuring data quality at scale", text(talk, R.id.session_page_title));

        oral.findViewById(R.id.session_page_map).performClick();
        MapMain map = AppHost.follow(MapMain.class, 2000);
        AppHost.idle(300);
        ImageView image = map.findViewById(R.id.map_main_image);
        assertNotNull(image.getDrawable());
        View marker = map.findViewById(R.id.map_main_room_marker);
        assertEquals("Hall A", map.getSupportActionBar().getTitle() + "");
        assertEquals(View.VISIBLE, marker.getVisibility());
        // The marker's size and place are fractions of the image width. For a 400 px image, the
        // marker is 200 wide at left 20.
        assertEquals(Math.round(0.5 * image.getWidth()), marker.getWidth());
        assertEquals(Math.round(0.05 * image.getWidth()), marker.getLeft());
    }

    /**
     * Collects views tagged with a session under program_cell_title that have an id of 0 or more
     * and contain a star. The id check leaves out View.NO_ID. The walk stops descending at each
     * match.
     */
    private static void collectRows(View v, List<View> out) {
        if (v.getTag(R.id.program_cell_title) instanceof PdfObject && v.getId() >= 0 && v.findViewById(R.id.schedule_cell_star) != null) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectRows(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void questionToModeratorSaysSentAndNotSent() {
        GraphicalSchedule gs = timetable();
        sessions(gs).get(201).performClick();
        AbstractSlideView page = AppHost.follow(AbstractSlideView.class, 2000);
        EditText question = page.findViewById(R.id.session_page_question);
        TextView status = page.findViewById(R.id.session_page_question_status);
        question.setText("Who decides the licence?");
        page.findViewById(R.id.session_page_send).performClick();
        AppHost.waitUntil(() -> status.getVisibility() == View.VISIBLE, 5000);
        // A successful send shows the sent status, stores the session id and the text on the
        // server, and clears the field.
        assertEquals(page.getString(R.string.session_question_sent), status.getText().toString());
        Map<String, String> sent = StubServer.getQuestions(project).get(0);
        assertEquals("201", sent.get("id"));
        assertEquals("Who decides the licence?", sent.get("question"));
        assertEquals("", question.getText().toString());

        // With the server stopped, the status is cleared first so that the wait sees only new
        // text. The failed send shows not-sent, adds nothing on the server and keeps the typed
        // text.
        StubServer.stop();
        question.setText("And the data?");
        status.setText("");
        page.findViewById(R.id.session_page_send).performClick();
        AppHost.waitUntil(() -> status.getText().length() > 0, 20000);
        assertEquals(page.getString(R.string.session_question_not_sent), status.getText().toString());
        assertEquals(1, StubServer.getQuestions(project).size());
        assertEquals("And the data?", question.getText().toString());
    }
}
