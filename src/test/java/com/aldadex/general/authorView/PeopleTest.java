/*
 * Robolectric tests that drive the conference app's people screens, starting from the home screen.
 * They cover the author list, search, author detail pages, the My Event menu, the info pages and
 * the scan and attendee lists. setUp fills the shared app and home fields before each test.
 * Screens are opened by clicking home tiles; tile() finds a tile by matching a configured button's
 * method name to its position in the home grid. Small static helpers then read views by id. The
 * SystemSearch shadow supplies searchable info so the search dialog can open in tests.
 */
package com.aldadex.general.authorView;

import static com.drarerio.nfog2016.AppHost.find;
import static com.drarerio.nfog2016.AppHost.withText;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.view.*;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ExhibitorScanEditPerson;
import com.aldadex.general.exhibitorView.*;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.myEventView.MyEventTableView;
import com.aldadex.general.objects.*;
import com.aldadex.general.oralPresentation.OralMain;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.drarerio.nfog2016.AppHost;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.util.*;

/**
 * The shadow is installed for every test here, so onSearchRequested can build its dialog on any
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = PeopleTest.SystemSearch.class)
public class PeopleTest {

    /**
     * Expected order of the whole author adapter in first-name mode, written "First Last". The
     * sort test compares against it before and after two clicks, which proves the toggle comes
     * back to where it started.
     */
    private static final List<String> BY_FIRST = asList("Anna Berg", "Eva Lind", "Ingrid Moe", "Jonas Dahl", "Karin Ek",
            "Lars Holm", "Mia Virtanen", "Olafur Jonsson", "Peter Friis", "Sara Nilsson", "Ville Koski");

    /**
     * The application cast to Global in setUp; tests change its settings, favourites and lists
     * directly, and the screens then read them.
     */
    private Global app;
    private Activity home;

    /** The system's search service: the search dialog needs the activity's searchable info. */
    @Implements(SearchManager.class)
    public static class SystemSearch extends ShadowSearchManager {
        /**
         * Builds the info from the target activity's manifest meta-data. It resolves the
         * component, reads the XML resource id stored under "android.app.searchable", opens that
         * XML and hands it to SearchableInfo's hidden static getActivityMetaData through
         * reflection.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) {
            Context c = RuntimeEnvironment.getApplication();
            Intent of = new Intent().setComponent(name);
            XmlPullParser xml = c.getResources().getXml(c.getPackageManager().resolveActivity(of, 128).activityInfo.metaData
                    .getInt("android.app.searchable"));
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, c), ClassParameter.from(XmlPullParser.class, xml),
                    ClassParameter.from(ComponentName.class, name));
        }
    }

    /**
     * Runs before each test. The server is started before the home activity is launched, and app
     * and home are assigned fresh each time.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        app = (Global) RuntimeEnvironment.getApplication();
        home = AppHost.launch();
    }

    /**
     * The button's label names the mode a click switches to: "Last name" while the list is sorted
     * by first name, "First name" after the switch. In last-name mode the entries read "Last,
     * First". all() reads every adapter row, not just the rows on screen.
     */
    @Test
    public void listHasEachAuthorOnceAndSortButtonSwitchesLastAndFirstName() {
        AuthorTableView list = authors();
        TextView sort = list.findViewById(R.id.authors_list_sort_button);
        assertEquals(BY_FIRST, all(list));
        assertEquals("Last name", sort.getText().toString());
        sort.performClick();
        AppHost.idle(100);
        assertEquals(asList("Berg, Anna", "Dahl, Jonas", "Ek, Karin", "Friis, Peter", "Holm, Lars", "Jonsson, Olafur",
                "Koski, Ville", "Lind, Eva", "Moe, Ingrid", "Nilsson, Sara", "Virtanen, Mia"), all(list));
        assertEquals("First name", sort.getText().toString());
        sort.performClick();
        AppHost.idle(100);
        assertEquals(BY_FIRST, all(list));
    }

    /**
     * The list-view setting is turned on before the screen opens. Dragging by three rows in
     * first-name order puts BY_FIRST index 3, "Jonas Dahl", at the top. Switching the sort must
     * scroll back to the start with the header showing "B" for "Berg, Anna". A second drag must
     * show a comma-form name.
     */
    @Test
    public void letterHeaderFollowsTheScroll() {
        app.getSL().setUseListViewAsDefault(true);
        AuthorTableView list = authors();
        assertEquals(View.VISIBLE, vis(list, R.id.section_header_layout));
        // The first row's pixel offset is saved so that after the re-sort the list is checked to
        // be fully back at the top, not just at position 0.
        int listTop = list.gridView.getChildAt(0).getTop();
        assertEquals("Jonas Dahl", topAfterScroll(list));
        list.findViewById(R.id.authors_list_sort_button).performClick();
        AppHost.idle(100);
        assertEquals(0, list.gridView.getFirstVisiblePosition());
        assertEquals(listTop, list.gridView.getChildAt(0).getTop());
        // Only the rows on screen are compared, so the adapter order is cut to the current child
        // count.
        assertEquals(all(list).subList(0, list.gridView.getChildCount()), names(list));
        assertEquals("B", str(list, R.id.section_header));
        assertTrue(topAfterScroll(list).contains(", "));
    }

    /**
     * "LIN" matches only "Eva Lind", so matching ignores case and accepts part of a name. The
     * results open in a new AuthorTableView whose action bar title is the query, while
     * titleTextView still reads "Authors". "zzz" yields an empty list plus a toast.
     */
    @Test
    public void searchFindsByPartOfNameAndSaysWhenNothingIsFound() {
        AuthorTableView hits = search(authors(), "LIN");
        assertEquals(asList("Eva Lind"), names(hits));
        assertEquals("LIN", hits.getSupportActionBar().getTitle().toString());
        assertEquals("Authors", str(hits, R.id.titleTextView));

        assertEquals(new ArrayList<String>(), names(search(authors(), "zzz")));
        assertEquals("No hits", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Columns are counted from distinct left edges of the visible cells. The default grid gives 2
     * and keeps 2 after recreate. The list setting gives 1, even after a recreate in landscape.
     * The shared preference "author_list_single_item" alone also forces 1 with the list setting
     * off.
     */
    @Test
    public void listOrGridAsTheSettingsSayKeptAcrossRotation() {
        var grid = authorsController();
        assertEquals(2, columns(grid.get()));
        assertEquals(2, columns(grid.recreate().get()));

        app.getSL().setUseListViewAsDefault(true);
        var list = authorsController();
        assertEquals(1, columns(list.get()));
        // The qualifier is set before recreate so that the new activity instance starts in
        // landscape.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(1, columns(list.recreate().get()));

        app.getSL().setUseListViewAsDefault(false);
        app.getSharedPreferences().edit().putBoolean("author_list_single_item", true).commit();
        assertEquals(1, columns(authorsController().get()));
    }

    /**
     * Checks the general tab's text, image and web content, then toggles My Event membership. The
     * test treats id 1 as Anna Berg.
     */
    @Test
    public void generalPageShowsPersonAndAddsToAndRemovesFromMyEvent() {
        AuthorSlideView page = page("Anna Berg");
        assertEquals("Anna Berg", str(page, R.id.slide_author_general_author_text));
        assertEquals("Stockholm, Nordic Data Council", str(page, R.id.slide_author_general_author_extra));
        assertNotNull(((ImageView) page.findViewById(R.id.slide_author_general_author_image)).getDrawable());
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.slide_author_general_web_view))
                .getLastLoadDataWithBaseURL().data.contains("Chair of the programme committee."));

        View add = page.findViewById(R.id.slide_author_add_to_event_layout);
        // Three passes cover add, remove and add again. Before each click, authorIsInAuthorList(1)
        // must be true exactly when the label offers REMOVE.
        for (String label : asList("ADD TO MY EVENT", "REMOVE FROM MY EVENT", "ADD TO MY EVENT")) {
            assertEquals(label, str(page, R.id.slide_author_add_to_event_text));
            assertEquals(label.startsWith("REMOVE"), app.authorIsInAuthorList(1));
            add.performClick();
        }

        // An author without a picture gets a GONE image view, not an empty one.
        assertEquals(View.GONE, vis(page("Mia Virtanen"), R.id.slide_author_general_author_image));
    }

    /**
     * Sessions on the Sessions tab are ordered alphabetically by title. Which screen opens depends
     * on the session: the panel opens AbstractSlideView and "Research session 1" opens OralMain.
     * pdf() checks the class and returns the id carried in the intent.
     */
    @Test
    public void eventsPageListsSessionsByTitleAndOpensThem() {
        ViewGroup events = eventsOf(page("Anna Berg"));
        assertEquals(asList("Closing remarks", "Opening and keynote: Open data in the Nordic region",
                "Panel: Who owns public data?"),
                texts(events, R.id.schedule_cell_title));
        withText(events, "Panel: Who owns public data?").performClick();
        assertEquals(201, pdf(AbstractSlideView.class));
        withText(eventsOf(page("Eva Lind")), "Research session 1").performClick();
        assertEquals(103, pdf(OralMain.class));
    }

    /**
     * Clicking the star puts the session's PdfObject, held in the tag under program_cell_title,
     * into favourites and sets the R.string.selected tag to 1. The row is looked up again after
     * the click to read that tag. The map button opens MapMain with the "room" extra and a visible
     * room marker.
     */
    @Test
    public void eventsPageStarsASessionAndShowsItsRoomOnTheMap() {
        ViewGroup events = eventsOf(page("Jonas Dahl"));
        View star = view(withText(events, "Poster session"), R.id.schedule_cell_star);
        star.performClick();
        AppHost.idle(100);
        assertTrue(app.pdfIsInFavorites((PdfObject) star.getTag(R.id.program_cell_title)));
        assertEquals(1, view(withText(events, "Poster session"), R.id.schedule_cell_star).getTag(R.string.selected));

        view(withText(events, "Poster session"), R.id.schedule_cell_map).performClick();
        MapMain map = (MapMain) next();
        assertEquals("room_c", map.getIntent().getStringExtra("room"));
        assertEquals(View.VISIBLE, vis(map, R.id.map_main_room_marker));
    }

    /**
     * Tab 2 is the Note tab, and its field starts empty. callActivityOnPause is the step expected
     * to store the note. The map in Global's privateFiles field is then replaced with an empty
     * one, so the text shown after reopening cannot come from that map.
     */
    @Test
    public void noteIsKeptAndShownAgainAfterARestart() {
        AuthorSlideView page = tab(page("Lars Holm"), 2);
        assertEquals("Lars Holm", str(page, R.id.author_note_title));
        assertEquals("", str(page, R.id.author_note_edit));
        ((EditText) page.findViewById(R.id.author_note_edit)).setText("Ask about the survey");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        ReflectionHelpers.setField(app, "privateFiles", new HashMap<String, Object>());
        assertEquals("Ask about the survey", str(tab(page("Lars Holm"), 2), R.id.author_note_edit));
    }

    /**
     * Tab titles sit in custom views. Selecting tab 1 moves the pager, and moving the pager to 2
     * selects tab 2 and recolours the titles: the selected tab gets the selected foreground colour
     * and the others the normal one.
     */
    @Test
    public void tabsAndSwipingStayInStep() {
        AuthorSlideView page = page("Anna Berg");
        ActionBar bar = page.getSupportActionBar();
        android.support.v4.view.ViewPager pager = page.findViewById(R.id.pager);
        assertEquals("[General, Sessions, Note]", asList(tab(bar, 0).getText(), tab(bar, 1).getText(),
                tab(bar, 2).getText()).toString());
        tab(page, 1);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        AppHost.idle(100);
        assertEquals(2, bar.getSelectedNavigationIndex());
        assertEquals(app.getSL().colorTabbedViewSegmentForegroundSelected, tab(bar, 2).getCurrentTextColor());
        assertEquals(app.getSL().colorTabbedViewSegmentForegroundNormal, tab(bar, 1).getCurrentTextColor());
    }

    /**
     * Two authors are starred from their own pages, and "My authors" lists them in first-name
     * order. The eva view belongs to an earlier page activity that is still alive. The favourites
     * list shows the removal only after callActivityOnResume.
     */
    @Test
    public void favouriteAuthorsListShowsExactlyTheStarred() {
        view(page("Lars Holm"), R.id.slide_author_add_to_event_layout).performClick();
        View eva = view(page("Eva Lind"), R.id.slide_author_add_to_event_layout);
        eva.performClick();
        AuthorTableView favourites = (AuthorTableView) myEventRow("My authors");
        assertEquals(asList("Eva Lind", "Lars Holm"), names(favourites));

        eva.performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(favourites);
        AppHost.idle(100);
        assertEquals(asList("Lars Holm"), names(favourites));
    }

    /**
     * A NameObject added under "exhibitor_scans" appears in "Scanned persons", and clicking it
     * opens ExhibitorScanEditPerson. The attendee list is then set from name object 7, which the
     * test expects to be Olafur Jonsson.
     */
    @Test
    public void scanAndAttendeeListsShowTheirPeople() {
        NameObject scanned = new NameObject();
        scanned.setFirstName("Tove");
        scanned.setLastName("Ahl");
        app.addNameObjectToAttenders(scanned, "exhibitor_scans");
        AuthorTableView scans = (AuthorTableView) myEventRow("Scanned persons");
        assertEquals(asList("Tove Ahl"), names(scans));
        withText(scans.gridView, "Tove Ahl").performClick();
        assertEquals(ExhibitorScanEditPerson.class, AppHost.next(2000).getClass());

        // Copying into an ArrayList gives a resizable list rather than asList's fixed-size view.
        app.setAttendersList("people.plist", new ArrayList<>(asList(app.getNameObjectsMap().get(7))));
        assertEquals(asList("Olafur Jonsson"), names(nameList(ListType.ATTENDERS, "people.plist")));
    }

    /**
     * In the programme list, a session row's author button opens AuthorMain listing that session's
     * people. Clicking one of them opens that person's slide page.
     */
    @Test
    public void sessionPeopleOpenFromTheProgrammeListsAuthorButton() {
        ViewGroup programme = open("listScheduleButtonOnClick", ScheduleListView.class).findViewById(R.id.schedule_list_view);
        view(withText(programme, "Panel: Who owns public data?"), R.id.schedule_cell_author).performClick();
        ViewGroup people = ((AuthorMain) next()).findViewById(R.id.author_main_list);
        assertEquals(asList("Anna Berg", "Lars Holm", "Mia Virtanen", "Olafur Jonsson"), texts(people, R.id.title));
        withText(people, "Lars Holm").performClick();
        assertEquals("Lars Holm", str((AuthorSlideView) next(), R.id.slide_author_general_author_text));
    }

    /**
     * There are two updated scheme ids and one updated exhibitor id, so the first two rows show
     * badges "2" and "1". All other badges are INVISIBLE, not GONE.
     */
    @Test
    public void myEventRowsShowLabelsAndBadgesAndOpenTheirLists() {
        app.getSL().setUseUpdatedNotification(true);
        app.getUpdatedSchemeIDs().addAll(asList(101, 102));
        app.getUpdatedExhibitorIDs().add("e1");
        ViewGroup rows = myEvent();
        assertEquals(asList("My programme", "My exhibitors", "My abstracts", "My authors", "My notes", "Scanned persons"),
                texts(rows, R.id.text));
        // str only rejects GONE, so invisible badges can still be read; the list is cut to the two
        // visible ones.
        assertEquals(asList("2", "1"), texts(rows, R.id.my_event_cell_badge).subList(0, 2));
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(i < 2 ? View.VISIBLE : View.INVISIBLE, vis(rows.getChildAt(i), R.id.my_event_cell_badge));
        }

        // "My programme" and "My abstracts" both open ScheduleListView with SCHEDULE_FAVORITES.
        for (String label : asList("My programme", "My abstracts")) {
            Activity list = myEventRow(label);
            assertEquals(ListType.SCHEDULE_FAVORITES, ((ScheduleListView) list).getIntent().getSerializableExtra("listType"));
        }
        Activity exhibitors = myEventRow("My exhibitors");
        assertTrue(exhibitors instanceof ExhibitorListView && exhibitors.getIntent().getBooleanExtra("favorites", false));
        assertEquals(ListType.EXHIBITOR_SCANS, ((AuthorTableView) myEventRow("Scanned persons")).listType);
        // The notes row opens a dialog instead of a screen: a message when there are no notes,
        // otherwise a list of "Name: note" items. Name object 2 is Lars Holm here.
        View notes = withText(rows, "My notes");
        notes.performClick();
        assertEquals("No notes yet", str(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        app.saveNote(app.getNameObjectsMap().get(2), "Ask about the survey");
        notes.performClick();
        assertEquals("Lars Holm: Ask about the survey",
                ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
    }

    /**
     * In the default grid, the first two cells have different left edges, and only the entries
     * with a picture show one. A click opens ExhibitorInner with "fromAbout" true and the entry in
     * "exh".
     */
    @Test
    public void infoEntriesAsGridAndListOpenInExhibitorInner() {
        ViewGroup cells = open("infoButtonOnClick", MyEventTableView.class).findViewById(R.id.my_event_grid_view);
        assertEquals(asList("About NFOG 2016", "Venue and travel", "Wifi"), texts(cells, R.id.my_event_waterfall_text));
        assertNotEquals(cells.getChildAt(0).getLeft(), cells.getChildAt(1).getLeft());
        assertEquals(View.VISIBLE, vis(withText(cells, "Venue and travel"), R.id.my_event_waterfall_cell_picture));
        assertEquals(View.GONE, vis(withText(cells, "Wifi"), R.id.my_event_waterfall_cell_picture));
        withText(cells, "Venue and travel").performClick();
        Intent entry = AppHost.next(2000).getIntent();
        assertEquals(ExhibitorInner.class.getName(), entry.getComponent().getClassName());
        assertTrue(entry.getBooleanExtra("fromAbout", false));
        assertEquals("Venue and travel", ((ExhibitorObject) entry.getSerializableExtra("exh")).getTitle());

        app.getSL().setUseListViewAsDefault(true);
        ViewGroup rows = open("infoButtonOnClick", MyEventTableView.class).findViewById(R.id.my_event_grid_view);
        assertEquals(asList("About NFOG 2016", "Venue and travel", "Wifi"), texts(rows, R.id.text));
        View wifi = withText(rows, "Wifi");
        assertEquals(View.GONE, vis(wifi, R.id.my_event_cell_picture));
        // Passing the Wifi row as convertView for position 0 checks that a recycled row has its
        // picture made visible again.
        assertEquals(View.VISIBLE, vis(((AdapterView<?>) rows).getAdapter().getView(0, wifi, rows), R.id.my_event_cell_picture));
    }

    /**
     * The home grid's children follow the order of the configured buttons, so index i of the
     * button list is child i. The loop has no bound: a method name missing from the config ends in
     * IndexOutOfBoundsException from get, failing the test.
     */
    private View tile(String method) {
        List<HomeButton> buttons = app.getHomeConfig(app.getProjectName()).getButtons();
        for (int i = 0; ; i++) {
            if (buttons.get(i).getMethod().equals(method)) {
                return ((GridLayout) home.findViewById(R.id.win8_gridlayout)).getChildAt(i);
            }
        }
    }

    /**
     * Takes the next started activity, asserts its class and returns the id of the PdfObject in
     * its "pdf" extra.
     */
    private static int pdf(Class<? extends Activity> type) {
        Activity session = AppHost.next(2000);
        assertEquals(type, session.getClass());
        return ((PdfObject) session.getIntent().getSerializableExtra("pdf")).getId();
    }

    /**
     * Takes the next started activity from AppHost.next and calls AppHost.idle(200) before handing
     * it back.
     */
    private static Activity next() {
        Activity shown = AppHost.next(2000);
        AppHost.idle(200);
        return shown;
    }

    /**
     * Clicks the tile whose configured button uses method, then casts the next activity to type; a
     * wrong type throws ClassCastException.
     */
    private <T extends Activity> T open(String method, Class<T> type) {
        tile(method).performClick();
        return type.cast(next());
    }

    private AuthorTableView authors() {
        return open("authorsButtonOnClick", AuthorTableView.class);
    }

    /**
     * Takes the Intent recorded by the shadow application and builds the activity through a
     * controller, so that tests can call recreate(). setup() drives it through create, start and
     * resume.
     */
    private ActivityController<AuthorTableView> authorsController() {
        tile("authorsButtonOnClick").performClick();
        var c = Robolectric.buildActivity(AuthorTableView.class, shadowOf(app).getNextStartedActivity());
        c.setup();
        AppHost.idle(200);
        return c;
    }

    /**
     * Starts AuthorTableView directly with the "listType" and "Object" extras, without going
     * through the home screen.
     */
    private AuthorTableView nameList(ListType type, String file) {
        Activity list = AppHost.start(new Intent(app, AuthorTableView.class).putExtra("listType", type).putExtra("Object", file));
        AppHost.idle(200);
        return (AuthorTableView) list;
    }

    private ViewGroup myEvent() {
        return open("personalButtonOnClick", MyEventTableView.class).findViewById(R.id.my_event_grid_view);
    }

    /**
     * Reopens My Event on every call, so each row click starts from a fresh menu.
     */
    private Activity myEventRow(String label) {
        withText(myEvent(), label).performClick();
        return next();
    }

    /**
     * Opens the author list anew and clicks the named author to reach that author's slide page.
     */
    private AuthorSlideView page(String name) {
        withText(authors().gridView, name).performClick();
        return (AuthorSlideView) next();
    }

    /**
     * Selects the action bar tab and returns the same page, so calls can be chained.
     */
    private static AuthorSlideView tab(AuthorSlideView page, int index) {
        page.getSupportActionBar().getTabAt(index).select();
        AppHost.idle(100);
        return page;
    }

    /**
     * Reads the title TextView from the tab's custom view.
     */
    private static TextView tab(ActionBar bar, int index) {
        return bar.getTabAt(index).getCustomView().findViewById(R.id.actionbar_tab_title);
    }

    private static ViewGroup eventsOf(AuthorSlideView page) {
        return tab(page, 1).findViewById(R.id.slide_abstract_list);
    }

    /**
     * onSearchRequested opens the search dialog. Its SearchView is found in the dialog's decor
     * view and the query is submitted, which starts a new AuthorTableView.
     */
    private static AuthorTableView search(AuthorTableView list, String query) {
        list.onSearchRequested();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SearchView.class, null).setQuery(query, true);
        return (AuthorTableView) next();
    }

    /** Drags the list up by about three rows. */
    private static String topAfterScroll(AuthorTableView list) {
        AbsListView grid = list.gridView;
        // The drag starts 5 pixels above the bottom, at the horizontal centre, and travels three
        // row heights plus 10 pixels.
        float x = grid.getWidth() / 2f, y = grid.getHeight() - 5, dy = grid.getChildAt(0).getHeight() * 3 + 10;
        long t = SystemClock.uptimeMillis();
        // Sends 22 events 50 ms apart: DOWN at i 0, twenty MOVEs each adding a twentieth of dy,
        // then UP at i 21. min(i, 20) keeps UP at the final point.
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y - dy * Math.min(i, 20) / 20, 0));
        }
        AppHost.idle(200);
        // After the drag the list must have moved, and the section header must show the first
        // letter of the top row's title.
        assertTrue(grid.getFirstVisiblePosition() > 0);
        String top = str(grid.getChildAt(0), R.id.title);
        assertEquals(top.substring(0, 1), str(list, R.id.section_header));
        return top;
    }

    /**
     * Counts the distinct left edges of the cells on screen: 1 for a single column, 2 for a
     * two-column grid.
     */
    private static int columns(AuthorTableView list) {
        AppHost.idle(200);
        HashSet<Integer> lefts = new HashSet<>();
        for (int i = 0; i < list.gridView.getChildCount(); i++) {
            lefts.add(list.gridView.getChildAt(i).getLeft());
        }
        return lefts.size();
    }

    private static List<String> names(AuthorTableView list) {
        return texts(list.gridView, R.id.title);
    }

    /**
     * Asks the adapter for every position with a null convertView, so rows off screen are
     * included.
     */
    private static List<String> all(AuthorTableView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            names.add(str(list.adapter.getView(i, null, list.gridView), R.id.title));
        }
        return names;
    }

    private static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(str(group.getChildAt(i), id));
        }
        return texts;
    }

    /**
     * Fails if the view is GONE but accepts INVISIBLE, then returns its text.
     */
    private static String str(Object holder, int id) {
        assertNotEquals(View.GONE, vis(holder, id));
        return ((TextView) view(holder, id)).getText().toString();
    }

    private static int vis(Object holder, int id) {
        return view(holder, id).getVisibility();
    }

    /**
     * The holder must be an Activity or a View; any other type fails the cast.
     */
    private static View view(Object holder, int id) {
        return holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((View) holder).findViewById(id);
    }
}
