/*
 * Exercises the schedule list screen under Robolectric, with a stub server started and the home
 * screen launched before each test. Screens open by clicking the home tile bound to a method name.
 * Most assertions compare the adapter's session titles in order. This covers switching days, the
 * sort buttons, title search, the programme PDF button, starring into the personal programme and
 * the category filter. Selections and settings are kept on the Global application, so they carry
 * over when a test reopens the list.
 */
package com.aldadex.general.scheduleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.drarerio.nfog2016.AppHost.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.myEventView.MyEventTableView;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.drarerio.nfog2016.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScheduleListTest {

    /**
     * Titles of the three sessions, in this order, that the list shows on the day it opens on. The
     * first two are sessions 201 and 202.
     */
    private static final String PANEL = "Panel: Who owns public data?";
    private static final String VISUAL = "Workshop: Visualising open data";
    private static final String CLOSING = "Closing remarks";

    private Global app;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        app = (Global) RuntimeEnvironment.getApplication();
        // Launched for every test, because `tile` looks up the home grid.
        home = AppHost.launch();
    }

    @Test
    public void listShowsADaySortedByTimeRoomAndCategory() {
        ScheduleListView list = openList();
        assertEquals(Arrays.asList(PANEL, VISUAL, CLOSING), titles(list));

        // Day 0 lists five sessions, first sorted by time.
        pickDay(list, 0);
        assertEquals(Arrays.asList("Opening and keynote: Open data in the Nordic region", "Research session 1",
                "Workshop: Cleaning messy data", "Lunch", "Poster session"), titles(list));
        // The second sort button moves Lunch ahead of the cleaning workshop.
        list.findViewById(R.id.linear_layout_sort_button_2).performClick();
        assertEquals(Arrays.asList("Opening and keynote: Open data in the Nordic region", "Research session 1",
                "Lunch", "Workshop: Cleaning messy data", "Poster session"), titles(list));

        // With the filter turned off, sort button 4 sorts instead of opening the filter screen.
        // The final null check confirms that nothing was started.
        app.getSL(app.getProjectName()).setUseFilter(false);
        list = openList();
        pickDay(list, 0);
        list.findViewById(R.id.linear_layout_sort_button_4).performClick();
        assertEquals(Arrays.asList("Opening and keynote: Open data in the Nordic region", "Research session 1",
                "Poster session", "Lunch", "Workshop: Cleaning messy data"), titles(list));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void searchFindsSessionsByAWordOfTheTitle() {
        ScheduleListView list = openList();
        SearchView field = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.action_search).getActionView();
        AppHost.makeSearchable(field, list);
        // The query is upper case, yet it matches titles across both days. The search result hides
        // the day bar.
        field.setQuery("WORKSHOP", true);
        ScheduleListView hits = (ScheduleListView) AppHost.next(2000);
        assertEquals(Intent.ACTION_SEARCH, hits.getIntent().getAction());
        assertEquals(Arrays.asList("Workshop: Cleaning messy data", VISUAL), titles(hits));
        assertEquals(View.GONE, hits.findViewById(R.id.schedule_list_day_bar).getVisibility());

        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(app, ScheduleListView.class)
                .putExtra(SearchManager.QUERY, "data");
        Bundle appData = new Bundle();
        appData.putSerializable("listType", ListType.SCHEDULE);
        // `daySearch` 1 restricts "data" to day 1. Of that day's titles, only the panel and the
        // visual workshop contain the word, and the cleaning workshop is on day 0.
        appData.putSerializable("daySearch", 1);
        intent.putExtra(SearchManager.APP_DATA, appData);
        assertEquals(Arrays.asList(PANEL, VISUAL), titles((ScheduleListView) AppHost.start(intent)));
    }

    @Test
    public void programmePdfOpensWhenShippedAndEnabled() throws Exception {
        ScheduleListView list = openList();
        // The button is INVISIBLE and the menu item hidden while no programme.pdf exists in
        // storage. createNewFile must return true, so the file was absent before.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.schedulePdfOverviewButton).getVisibility());
        assertFalse(shadowOf(list).getOptionsMenu().findItem(R.id.action_programme).isVisible());

        File pdf = new File(app.getStoragePath(), "programme.pdf");
        pdf.getParentFile().mkdirs();
        assertTrue(pdf.createNewFile());
        list = openList();
        View button = list.findViewById(R.id.schedulePdfOverviewButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(shadowOf(list).getOptionsMenu().findItem(R.id.action_programme).isVisible());
        button.performClick();
        // The click views the PDF through the file provider's content URI.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.drarerio.nfog2016.fileprovider/storage/" + app.getProjectName() + "/programme.pdf",
                view.getDataString());

        ScheduleListView favourites = myProgramme();
        // In the personal programme, the button is GONE rather than INVISIBLE.
        assertEquals(View.GONE, favourites.findViewById(R.id.schedulePdfOverviewButton).getVisibility());
        assertFalse(shadowOf(favourites).getOptionsMenu().findItem(R.id.action_programme).isVisible());

        // With the programme setting off, the button is hidden again even though the file exists.
        app.getSL(app.getProjectName()).setUseProgramme(false);
        list = openList();
        assertEquals(View.INVISIBLE, list.findViewById(R.id.schedulePdfOverviewButton).getVisibility());
        assertFalse(shadowOf(list).getOptionsMenu().findItem(R.id.action_programme).isVisible());
    }

    @Test
    public void starLandsInMyProgrammeAndVotesUnstarReverses() {
        ScheduleListView list = openList();
        View star = row(list, PANEL).findViewById(R.id.schedule_cell_star);
        star.performClick();
        // Starring sets the `selected` tag to 1, and the vote reaches the server asynchronously.
        assertEquals(1, star.getTag(R.string.selected));
        AppHost.waitUntil(() -> StubServer.getVotes(app.getProjectName(), "201") == 1, 5000);
        ScheduleListView favourites = myProgramme();
        assertEquals(Arrays.asList(PANEL), titles(favourites));

        // Unstarring from the personal list removes the session there and from the favourites, and
        // brings the vote back to 0.
        row(favourites, PANEL).findViewById(R.id.schedule_cell_star).performClick();
        AppHost.waitUntil(() -> StubServer.getVotes(app.getProjectName(), "201") == 0, 5000);
        assertEquals(new ArrayList<String>(), titles(myProgramme()));
        assertTrue(app.getFavoritesList().isEmpty());
    }

    @Test
    public void categoryFilterLimitsTheListAndRefusesAnEmptyChoice() {
        ScheduleListView list = openList();
        // With the filter in use, sort button 4 opens FilterListView.
        list.findViewById(R.id.linear_layout_sort_button_4).performClick();
        FilterListView filter = (FilterListView) AppHost.next(2000);
        filter.findViewById(R.id.filter_list_all_none).performClick();
        filter.findViewById(R.id.filter_list_ok).performClick();
        assertFalse(filter.isFinishing());
        assertEquals(filter.getString(R.string.choose_category_info_choose_at_least_one), ShadowToast.getTextOfLatestToast());

        // After a second all/none press and a click on the first row, the choice is accepted.
        filter.findViewById(R.id.filter_list_all_none).performClick();
        ListView rows = filter.findViewById(R.id.filter_list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        filter.findViewById(R.id.filter_list_ok).performClick();
        assertTrue(filter.isFinishing());
        // The result is fed to the list by hand. The same title list after reopening shows that
        // the choice is kept.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals(Arrays.asList(VISUAL), titles(list));
        assertEquals(Arrays.asList(VISUAL), titles(openList()));
    }

    /**
     * The list may start FilterListView by itself, so any pending start must be that filter.
     * Reading it clears it, so later getNextStartedActivity checks see only what the test caused.
     */
    private ScheduleListView openList() {
        tile("listScheduleButtonOnClick").performClick();
        ScheduleListView list = (ScheduleListView) AppHost.next(2000);
        Intent filter = shadowOf(app).getNextStartedActivity();
        if (filter != null) {
            assertEquals(FilterListView.class.getName(), filter.getComponent().getClassName());
        }
        AppHost.idle(100);
        return list;
    }

    /**
     * The personal tile opens MyEventTableView, and its cell labelled "my program" opens the list
     * of favourites.
     */
    private ScheduleListView myProgramme() {
        tile("personalButtonOnClick").performClick();
        MyEventTableView myEvent = (MyEventTableView) AppHost.next(2000);
        withText(myEvent.findViewById(R.id.my_event_grid_view), myEvent.getString(R.string.my_program)).performClick();
        ScheduleListView favourites = (ScheduleListView) AppHost.next(2000);
        AppHost.idle(100);
        return favourites;
    }

    private void pickDay(ScheduleListView list, int day) {
        Gallery days = list.findViewById(R.id.gallerySpinner);
        days.setSelection(day);
        AppHost.idle(100);
    }

    /**
     * Returns the tile without clicking it, and throws AssertionError when no button has the
     * method.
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

    /**
     * Reads titles from the adapter rather than from child views, so rows off screen are included.
     */
    private static List<String> titles(ScheduleListView list) {
        ListView rows = list.findViewById(R.id.schedule_list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(((PdfObject) rows.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Gives the view that AppHost.withText finds for this title in the list; tests click the star
     * inside it.
     */
    private static View row(ScheduleListView list, String title) {
        return withText(list.findViewById(R.id.schedule_list_view), title);
    }
}
