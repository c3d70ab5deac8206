/*
 * Shows one day of an event schedule as a scrollable grid: one row per room, each event placed
 * horizontally by its start time, hour labels along the top, room labels on the left and hour
 * lines behind the events. onCreate reads the list type and the day from the intent, sets up the
 * navigation icons and listeners, then calls fillEvents. fillEvents first has
 * calculateStartEndTimesAndFilter rebuild the per-day event lists and hour ranges, then lays out
 * the event views and calls fillRooms, fillHours and fillTitle. The grid body sits in a
 * TwoDScrollView: onScrollChanged moves the room and time headers by negative margins so they stay
 * aligned with it, and onSizeChanged from the schedule layout redraws the hour lines. schemeList,
 * startHours, endHours and filtersSelected are shared state that must be rebuilt for the shown day
 * before the drawing methods index them with currentDay. Going back returns currentDay as the
 * activity result unless noAnimationOnBack is set.
 */
package com.aldadex.general.scheduleView;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.linearLayout.MyLinearLayout;
import com.aldadex.general.linearLayout.MyLinearLayoutOnSizeChangedListener;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.aldadex.general.scrollView.OnScrollListener;
import com.aldadex.general.scrollView.TwoDScrollView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.joda.time.Days;

/**
 * The activity is its own listener for several callbacks, wired in onCreate: scrolling of
 * twoDScrollView, size changes of scheduleLayout, and touches on the three navigation image
 * buttons.
 */
public class GraphicalSchedule extends SlidingMenuActivity implements OnScrollListener, MyLinearLayoutOnSizeChangedListener, View.OnTouchListener, Filterable {

    private final String TAG = "GraphicalSchedule";

    /**
     * One event list per day index, where the index is an event's schemeDetail. It is rebuilt on
     * every fillEvents call and padded with empty lists up to days, so every day from 0 to days−1
     * can be indexed.
     */
    private ArrayList<ArrayList<PdfObject>> schemeList;
    /**
     * Kept parallel to schemeList. A day found through events is seeded with 23, so its first
     * event always lowers it to that event's start hour.
     */
    private ArrayList<Integer> startHours;
    /**
     * Parallel to schemeList and holds one more than the latest end hour of the day. It is seeded
     * with 0, so the first event always raises it.
     */
    private ArrayList<Integer> endHours;
    /**
     * Distinct non-empty category names in the order they are first met. The list is rebuilt with
     * the schedule and handed to FilterListView.
     */
    protected ArrayList<String> filterCategories;

    /**
     * Selected category ids, reloaded from appState on every rebuild. They choose the highlight
     * colour of each event and are passed to the filter screen.
     */
    protected HashSet<Integer> filtersSelected;

    /**
     * Built from the drawable's constant state, so these two instances can be set as star
     * backgrounds here without sharing the Drawable objects held by appState.
     */
    private Drawable starSelected;
    private Drawable starUnselected;

    private Global appState;

    /**
     * Result code passed to setResult in flip, together with currentDay.
     */
    public static final int GRAPHICAL_SCHEDULE_RESULT = 101;

    /**
     * Row height in dp. Every room row, room label and separator is positioned in multiples of it
     * after getDip converts it to pixels.
     */
    private int eventHeight = 100;

    /**
     * Scale of the time axis. One hour column is 60 × 2.5 = 150 dp wide in fillHours and
     * onSizeChanged, and event widths use the same factor on getDuration.
     */
    private double eventZoom = 2.5;
    /**
     * Events are widened by this amount and moved left by the same amount, so the right edge stays
     * where the duration ends while room is made on the left.
     */
    private int starOffset = 10;
    private int starSize = 20;
    private int barHeight = 50;
    private int timeHeight = 30;
    private int timeOffset = 20;
    private int roomWidth = 50;
    private int hourLineWidth = 4;

    private ImageButton searchButton, graphicalScheduleButton, pdfOverviewButton;
    private ImageView prevDayButton, nextDayButton;
    private Button categoryButton;
    private TextView titleTextView;

    private LinearLayout roomLayoutHead, timeLayoutHead;
    private LinearLayout timeLayout;
    private RelativeLayout scheduleHeadLayout, roomLayout;

    private MyLinearLayout scheduleLayout;
    private RelativeLayout scheduleLinesLayout;
    private FrameLayout nothingToShowLayout;

    private TwoDScrollView twoDScrollView;

    private PdfObject pdfClicked;

    private int days;
    private int currentDay;

    /**
     * Last scroll position reported by onScrollChanged. The headers are offset by these values,
     * and onSaveInstanceState stores them.
     */
    private int xOffset = 0;
    private int yOffset = 0;

    private static final String X_OFFSET = "xOffset";
    private static final String Y_OFFSET = "yOffset";

    public static final String CURRENT_DAY = "currentDay";

    /**
     * Starts false, so the first onResume never shows the splash. After that onResume sets it to
     * true. pdfOverviewButtonOnClick clears it so that coming back from the PDF viewer skips the
     * splash check once.
     */
    protected boolean shouldShowSplash;

    protected ListType listType;
    protected String workshopType;

    /**
     * Read from the intent extras. When true, back simply finishes; otherwise flip returns
     * currentDay with an animation.
     */
    private boolean noAnimationOnBack;

    /**
     * The automatic scroll to the current hour in onCreate runs only while this is true.
     */
    private boolean useScrollToCorrectTime = false;

    /**
     * A multiply of 0 plus an add of white turns every colour channel white, so the navigation
     * icons draw as white shapes. onTouch swaps this filter out while an icon is pressed.
     */
    private LightingColorFilter lc;

    /**
     * Location of the programme PDF. Whether the file exists decides whether the programme button
     * and menu item are shown.
     */
    private File overviewFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.graphical_schedule);

        Helper.setBackgroundColorToView(findViewById(R.id.slide_abstract_events_holder));

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        ActionBarHelper.setup(actionBar, this);

        setActionBarTitle("");

        // The launching intent must carry extras that include listType. noAnimationOnBack falls
        // back to false when it is absent.
        Bundle b = getIntent().getExtras();
        listType = (ListType)b.get("listType");
        noAnimationOnBack = b.getBoolean("noAnimationOnBack", false);

        appState = (Global) getApplicationContext();

        scheduleLayout = (MyLinearLayout)findViewById(R.id.graphical_schedule_schedule_layout);
        scheduleHeadLayout = (RelativeLayout)findViewById(R.id.graphical_schedule_schedule_head_layout);
        scheduleLinesLayout = (RelativeLayout)findViewById(R.id.graphical_schedule_schedule_lines);
        nothingToShowLayout = (FrameLayout)findViewById(R.id.graphical_schedule_nothing_to_show);

        twoDScrollView = (TwoDScrollView)findViewById(R.id.graphical_schedule_two_d_scroll_view);

        roomLayout = (RelativeLayout)findViewById(R.id.graphical_schedule_time_layout);
        timeLayout = (LinearLayout)findViewById(R.id.graphical_schedule_time_layout_2);

        roomLayoutHead = (LinearLayout)findViewById(R.id.graphical_schedule_room_layout_head);
        timeLayoutHead = (LinearLayout)findViewById(R.id.graphical_schedule_time_2_layout_head);

        searchButton = (ImageButton)findViewById(R.id.searchButton);
        graphicalScheduleButton = (ImageButton)findViewById(R.id.scheduleOverviewButton);
        pdfOverviewButton = (ImageButton)findViewById(R.id.schedulePdfOverviewButton);
        categoryButton = (Button)findViewById(R.id.categoryButton);
        nextDayButton = (ImageView)findViewById(R.id.graphical_schedule_next_day);
        prevDayButton = (ImageView)findViewById(R.id.graphical_schedule_previous_day);

        // All three icons share this white filter. Each drawable gets its own setColorFilter call,
        // and onTouch changes the filter on the drawable of the touched view.
        lc = new LightingColorFilter(0, Color.WHITE);

        Drawable d = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
        d.setColorFilter(lc);
        searchButton.setImageDrawable(d);

        d = appState.setDrawableNavBarResource(R.drawable.schedule_icon_2);
        d.setColorFilter(lc);
        graphicalScheduleButton.setImageDrawable(d);

        d = appState.setDrawableNavBarResource(R.drawable.abstract_icon);
        d.setColorFilter(lc);
        pdfOverviewButton.setImageDrawable(d);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButtonOnClick(v);
            }
        });

        graphicalScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graphicalScheduleButtonOnClick();
            }
        });

        pdfOverviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfOverviewButtonOnClick();
            }
        });

        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterButtonOnClick();
            }
        });

        searchButton.setOnTouchListener(this);
        graphicalScheduleButton.setOnTouchListener(this);
        pdfOverviewButton.setOnTouchListener(this);

        // The project settings hide features. The programme button becomes INVISIBLE, so it keeps
        // its space, when programmes are off or programme.pdf is absent. The other two buttons
        // become GONE.
        if(!appState.getSL(appState.getProjectName()).isUseGraphicalSchedule()) {
            graphicalScheduleButton.setVisibility(View.GONE);
        }
        
        if(!appState.getSL(appState.getProjectName()).isUseFilter()) {
            categoryButton.setVisibility(View.GONE);
        }

        overviewFile = new File(appState.getStoragePath(), "programme.pdf");
        if(!appState.getSL(appState.getProjectName()).isUseProgramme() || !overviewFile.exists()) {
            pdfOverviewButton.setVisibility(View.INVISIBLE);
        } else {
        	pdfOverviewButton.setVisibility(View.VISIBLE);
        }
        
        // Favorites hide filtering, search and the programme. Breakout sessions hide search and
        // read workshopType, which calculateStartEndTimesAndFilter compares with each event's
        // short type.
        if(listType == ListType.SCHEDULE_FAVORITES) {
            categoryButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            pdfOverviewButton.setVisibility(View.GONE);
        }
        
        if(listType == ListType.BREAKOUT_SESSIONS) {
            searchButton.setVisibility(View.GONE);
            workshopType = b.getString("workshopType");
        }

        titleTextView = (TextView)findViewById(R.id.graphical_schedule_title_text);

        twoDScrollView.setOnScrollListener(this);

        schemeList = new ArrayList<ArrayList<PdfObject>>();
        startHours = new ArrayList<Integer>();
        endHours = new ArrayList<Integer>();

        days = Days.daysBetween(appState.getSL(appState.getProjectName()).getStartDateDate(), appState.getSL(appState.getProjectName()).getEndDateDate()).getDays();

        scheduleLayout.setOnSizeChangedListener(this);

        appState = (Global)getApplicationContext();

        starUnselected = appState.getStar().getConstantState().newDrawable(this.getResources());
        starSelected = appState.getStarSelected().getConstantState().newDrawable(this.getResources());

        // getNbrOfDays counts the start date and the end date both, so start and end on the same
        // date give 1. This value sizes the padding of schemeList and decides which day arrows are
        // shown.
        days = getNbrOfDays();


        // currentDay comes from the extras, or is 0 if the key is absent. A saved state from a
        // recreated activity overrides it.
        if(b != null) {
            currentDay = b.getInt(CURRENT_DAY);
        }

        if(savedInstanceState != null) {
            currentDay = savedInstanceState.getInt(CURRENT_DAY);
        }

        fillEvents(currentDay);

        // Whole days elapsed since midnight of the start date, computed from milliseconds and
        // truncated. For example, 36 hours after that midnight gives 1. On a parse failure the
        // value is −10, which never equals a day index, so the auto-scroll is skipped.
        int todayDay;
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            final Date startDate = sdf.parse(appState.getSL(appState.getProjectName()).getStartDate());
            todayDay = (int)((Calendar.getInstance().getTime().getTime() - startDate.getTime()) / (1000*60*60*24));

        } catch (ParseException e) {
            e.printStackTrace();
            todayDay = -10;
        }

        // Scrolling to the current hour happens only on a fresh start, never after recreation, and
        // only when the shown day is today.
        if(savedInstanceState == null) {
            if(todayDay == currentDay && useScrollToCorrectTime) {
                scrollToCorrectTime(currentDay);
            }
        }

        String firstStartKey = ScheduleListView.FIRST_START + getString(R.string.project_name);
        SharedPreferences sp = appState.getSharedPreferences();
        // The preference key is ScheduleListView.FIRST_START plus the project name. On the first
        // opening of the full schedule with filtering enabled, the filter screen opens by itself.
        // Only the editor that writes false is committed, so this happens once per project.
        if(sp.getBoolean(firstStartKey, true) && appState.getSL(appState.getProjectName()).isUseFilter() && listType == ListType.SCHEDULE) {
            boolean isFirst = sp.getBoolean(firstStartKey, true);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(firstStartKey, isFirst);

            filterButtonOnClick();
            editor = sp.edit();
            editor.putBoolean(firstStartKey, false);
            editor.commit();
        }
    }


    /**
     * Rebuilds every view for one day index. day must be below schemeList.size(), which holds for
     * 0 to days−1 because of the padding in calculateStartEndTimesAndFilter.
     */
    private void fillEvents(int day) {
        // The SDK level decides whether setAlpha is applied (Honeycomb and later) and which
        // background setter is used (setBackground from Jelly Bean on).
        int version = Build.VERSION.SDK_INT;

        scheduleLayout.removeAllViews();
        roomLayout.removeAllViews();
        timeLayout.removeAllViews();

        // This must run before the day's list is read: it replaces schemeList, startHours,
        // endHours and filtersSelected with new objects.
        calculateStartEndTimesAndFilter();

        final ArrayList<String> rooms = appState.getSL(appState.getProjectName()).getRooms();

        ArrayList<PdfObject> list = schemeList.get(day);

        // With a configured room list, events sort by each room's position in it. Rooms not in the
        // list get 10000000 and so sort after all listed rooms; for example, index 2 against an
        // unlisted room gives 2 − 10000000 < 0. Collections.sort is stable, so events in the same
        // room keep their list order.
        if(rooms.size() > 0) {
            Collections.sort(list, new Comparator<PdfObject>() {

                @Override
                public int compare(PdfObject lhs, PdfObject rhs) {
                    int index1 = rooms.indexOf(lhs.getRoom());
                    int index2 = rooms.indexOf(rhs.getRoom());

                    if(index1 < 0) {
                        index1 = 10000000;
                    }

                    if(index2 < 0) {
                        index2 = 10000000;
                    }

                    return index1 - index2;
                }
            });

        } else {
            Collections.sort(list, new RoomComparator());
        }

        // Sentinel that never matches a real room name, so the first event opens a new row
        String lastRoom = "k29acas9490a";
        RelativeLayout roomL = null;

        int roomCounter = 0;
        // A new row and label are created whenever the room name differs from the previous
        // event's. A room therefore gets one row only if the sort left its events next to each
        // other. roomCounter is the row index that fillRooms uses.
        for(PdfObject pdf : list) {
            if(!lastRoom.equals(pdf.getRoomName())) {
                roomL = newRoomLayout();
                scheduleLayout.addView(roomL);

                fillRooms(pdf.getRoomName(), roomCounter);
                roomCounter++;

                lastRoom = pdf.getRoomName();
            }

            View v;

            // The view is inflated without a parent, so its layout params are built by hand below,
            // before roomL.addView.
            v = getLayoutInflater().inflate(R.layout.graphical_schedule_event, null);

            TextView title = (TextView)v.findViewById(R.id.graphical_schedule_event_title);
            TextView author = (TextView)v.findViewById(R.id.graphical_schedule_event_author);

            // In highlight mode, an event with a selected category takes that category's colour at
            // alpha 180. Otherwise it falls back to its first category's colour at a faint alpha
            // 50, or, if that colour is 0 too, to the uncoloured background at 180. Outside
            // highlight mode the selected-category colour is always applied at 180. mutate() keeps
            // these changes off other views that use the same resource.
            if(appState.getSL(appState.getProjectName()).isUseCategoryColors()) {
                View view = v.findViewById(R.id.graphical_schedule_event_box);
                Drawable d = this.getResources().getDrawable(R.drawable.gs_event_background_new).mutate();

                if(appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
                    int highlightColor;
                    highlightColor = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(filtersSelected));

                    if(highlightColor == 0) {
                        highlightColor = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstId());

                        if(highlightColor != 0) {
                            d.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);

                            if(version >= Build.VERSION_CODES.HONEYCOMB) 
                                d.setAlpha(50);
                        } else {
                            if(version >= Build.VERSION_CODES.HONEYCOMB) 
                                d.setAlpha(180);
                        }
                    } else {
                        d.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);

                        if(version >= Build.VERSION_CODES.HONEYCOMB) 
                            d.setAlpha(180);
                    }
                } else {
                    d.setColorFilter(appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(filtersSelected)), PorterDuff.Mode.SRC_ATOP);
                    
                    if(version >= Build.VERSION_CODES.HONEYCOMB) 
                        d.setAlpha(180);
                }

                if(version < Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackgroundDrawable(d);
                } else {
                    view.setBackground(d);
                }
            }

            title.setText(pdf.getTitle());
            author.setText(pdf.getPeopleToShowInCell());

            // Each event is placed inside its room row by width and left margin. Width is duration
            // × 2.5 + 10 dp, so a duration of 60 gives 160 dp. Left margin is getStartOffset(2.5)
            // + 20 − startHour × 150 − 10. With a start offset of 1500 and the day starting at
            // hour 9, that is 1500 + 20 − 1350 − 10 = 160 dp.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.height = getDip(eventHeight);
            lp.width =  getDip((int)(pdf.getDuration() * eventZoom + starOffset));
            lp.leftMargin = getDip(pdf.getStartOffset(eventZoom) + timeOffset - startHours.get(pdf.getSchemeDetail()) * (int)(60.0 * eventZoom) - starOffset);
            v.setLayoutParams(lp);
            // The PdfObject tag lets eventOnClick recover the event. It also lets onResume find
            // this view again with findViewWithTag, which matches tags by equals.
            v.setTag(pdf);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventOnClick(v);
                }
            });

            // The star carries the event under its default tag and a 1/0 favourite flag under the
            // R.string.selected key. favoriteOnClick toggles that flag instead of asking appState
            // again.
            View star = v.findViewById(R.id.graphical_schedule_event_star);
            star.setTag(pdf);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favoriteOnClick(v);
                }
            });
            View starInner = star.findViewById(R.id.graphical_schedule_event_star_inner);

            if(appState.pdfIsInFavorites(pdf)) {
                starInner.setBackgroundDrawable(starSelected);
                star.setTag(R.string.selected, 1);
            } else {
                starInner.setBackgroundDrawable(starUnselected);
                star.setTag(R.string.selected, 0);
            }

            star.setVisibility(View.VISIBLE);

            // roomL is never null here, because the first event always differs from the sentinel
            // and so always opens a row.
            roomL.addView(v);
        }

        fillHours(day);
        fillTitle(day);

        updateDayArrows();

        // roomCounter is 0 only when the day has no events, and then the empty-state panel is
        // shown over the grid.
        if(roomCounter != 0) {
            nothingToShowLayout.setVisibility(View.GONE);
        } else {
            nothingToShowLayout.setVisibility(View.VISIBLE);
        }

        roomLayout.invalidate();
        roomLayout.requestLayout();

        timeLayout.invalidate();
        timeLayout.requestLayout();

        scheduleLayout.invalidate();
        scheduleLayout.requestLayout();
        scheduleLayout.refreshDrawableState();
    }

    /**
     * Adds the room label and separators for row count. The label's top is count × eventHeight. A
     * 2 dp separator goes at the bottom of each row, and an extra one above row 0. For example,
     * count 2 with 100 dp rows puts the label at 200 dp and its bottom separator at 300 dp.
     */
    private void fillRooms(String name, int count) {
        TextView text = new TextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.height = getDip(eventHeight);
        lp.topMargin = getDip(eventHeight) * count;
        text.setLayoutParams(lp);
        text.setText(name);
        text.setTextColor(getResources().getColor(R.color.white));
        text.setGravity(Gravity.CENTER);
        roomLayout.addView(text);

        if(count == 0) {
            LinearLayout l = new LinearLayout(this);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.height = getDip(2);
            lp.topMargin = 0;
            l.setLayoutParams(lp);
            l.setGravity(Gravity.CENTER);

            l.setBackgroundResource(R.drawable.gs_room_separator);

            roomLayout.addView(l);
        }

        LinearLayout l = new LinearLayout(this);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.height = getDip(2);
        lp.topMargin = getDip(eventHeight) * (count+1);
        l.setLayoutParams(lp);
        l.setGravity(Gravity.CENTER);

        l.setBackgroundResource(R.drawable.gs_room_separator);

        roomLayout.addView(l);
    }

    /**
     * Adds hour labels from the day's start hour up to ten hours past its end, so the header still
     * covers a grid that onSizeChanged has widened. k % 24 wraps past midnight: 23 gives "23.00",
     * and 24 gives "00.00". Each label is 150 dp wide, the same as one hour on the event scale.
     */
    private void fillHours(int day) {
        int sh = startHours.get(day);
        int eh = endHours.get(day);

        int textWidth = getDip((int)(60.0 * eventZoom));

        for(int k = sh; k <= eh+10; k++) {
            int i = k % 24;

            String t = (i < 10 ? ("0" + i) :  i + "") + ".00";

            TextView text = new TextView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.width = textWidth;

            if(k == sh) {
                lp.leftMargin = getDip(2);
            }

            text.setLayoutParams(lp);
            text.setText(t);
            text.setTextColor(getResources().getColor(R.color.white));
            text.setGravity(Gravity.CENTER_VERTICAL);

            timeLayout.addView(text);
        }
    }

    /**
     * Builds a two-line title for the start date plus day days: the capitalised weekday name, then
     * day and short month. The "iim" project uses an English locale, and every other project uses
     * the device locale. If parsing fails, the raw start date string is the first line and the
     * second line is empty.
     */
    private void fillTitle(int day) {
        String date = appState.getSL(appState.getProjectName()).getStartDate();
        String dateString = date;

        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            final Date startDate = sdf.parse(date);
            final Calendar c = Calendar.getInstance();
            c.setTime(startDate);
            c.add(Calendar.DATE, day);

            final Date currentDate = c.getTime();

            final SimpleDateFormat dateFormat;

            if(appState.getProjectName().equals("iim")) {
                dateFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            } else {
                dateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            }

            dateString = dateFormat.format(currentDate);
            // Capitalises only the first character, because some locales give weekday names in
            // lower case.
            dateString = Character.toUpperCase(dateString.charAt(0)) + (dateString.length() > 1 ? dateString.substring(1) : "");

            final SimpleDateFormat dateFormat2;
            if(appState.getProjectName().equals("iim")) {
                dateFormat2 = new SimpleDateFormat("d MMM", Locale.ENGLISH);
            } else {
                dateFormat2 = new SimpleDateFormat("d MMM", Locale.getDefault());
            }

            date = dateFormat2.format(currentDate);

        } catch (ParseException e) {
            e.printStackTrace();
            date = "";
        }

        titleTextView.setText(dateString + "\n" + date);
    }

    /**
     * Regroups the source list by day index. The source is the whole scheme for the full schedule
     * and for breakout sessions, and the favourites for any other list type. This also reloads
     * filtersSelected and recollects filterCategories, so every caller gets fresh state.
     */
    private void calculateStartEndTimesAndFilter() {
        HashSet<String> filtersAdded = new HashSet<String>();

        filtersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());

        filterCategories = new ArrayList<String>();
        schemeList = new ArrayList<ArrayList<PdfObject>>();
        startHours = new ArrayList<Integer>();
        endHours = new ArrayList<Integer>();

        ArrayList<PdfObject> list;

        if(listType == ListType.SCHEDULE || listType == ListType.BREAKOUT_SESSIONS) {
            list = appState.getSchemeList(appState.getProjectName());
        } else {
            list = appState.getFavoritesList();
        }

        for(PdfObject pdf : list) {
            int schemeDetail = pdf.getSchemeDetail();

            // An event is kept only with a non-negative day index. On top of that, it must be a
            // favourite in favorites mode, approved in schedule mode, or of type workshopType in
            // breakout mode.
            if(schemeDetail >= 0 && (listType == ListType.SCHEDULE_FAVORITES || (listType == ListType.SCHEDULE && pdf.isSchemeApproved()) || (listType == ListType.BREAKOUT_SESSIONS && pdf.getTypeShort().equals(workshopType)))) {
                // The lists grow up to this event's index. Days skipped on the way get the 23/0
                // seed and are fixed only if an event for them follows; otherwise they stay as
                // 23/0.
                if(schemeList.size() <= schemeDetail) {
                    for(int i = 0; i <= schemeDetail; i++) {
                        if(schemeList.size() <= i) {
                            schemeList.add(i, new ArrayList<PdfObject>());
                            startHours.add(i, 23);
                            endHours.add(i, 0);
                        }
                    }
                }

                // When filtering is off or only highlights, every kept event is shown. Otherwise
                // only events that appState.isInFilter accepts are added. The end hour is stored
                // plus one, so an event whose end hour is 15 makes the grid run to 16.
                if(!appState.getSL(appState.getProjectName()).isUseFilter() || appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
                    schemeList.get(schemeDetail).add(pdf);

                    if(pdf.getStartHour() < startHours.get(schemeDetail)) {
                        startHours.set(schemeDetail, pdf.getStartHour());
                    }

                    if(pdf.getEndHour()+1 > endHours.get(schemeDetail)) {
                        endHours.set(schemeDetail, pdf.getEndHour()+1);
                    }

                } else if(appState.isInFilter(pdf)) {
                    schemeList.get(schemeDetail).add(pdf);

                    if(pdf.getStartHour() < startHours.get(schemeDetail)) {
                        startHours.set(schemeDetail, pdf.getStartHour());
                    }

                    if(pdf.getEndHour()+1 > endHours.get(schemeDetail)) {
                        endHours.set(schemeDetail, pdf.getEndHour()+1);
                    }
                } 
            }

            // Category names are gathered from every event in the source list, even ones left out
            // above, so the filter screen can offer categories that are hidden right now.
            if(appState.getSL(appState.getProjectName()).isUseFilter()) {
                for(Category cat : pdf.getCategories()) {
                    if(cat.getName().length() == 0) {
                        continue;
                    } else if(!filtersAdded.contains(cat.getName())){
                        filtersAdded.add(cat.getName());
                        filterCategories.add(cat.getName());
                    }
                }

            }
        }

        // Days with no index from any event are padded with an empty list spanning 8 to 18. That
        // keeps the lookups for day arrows and hour lines in range.
        for(int i = schemeList.size(); i < days; i++) {
            schemeList.add(new ArrayList<PdfObject>());
            startHours.add(8);
            endHours.add(18);
        }
    }

    /**
     * Each room row is a RelativeLayout, so the events inside it are positioned only by their left
     * margins from fillEvents.
     */
    private RelativeLayout newRoomLayout() {
        final RelativeLayout l = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        l.setLayoutParams(lp);

        return l;
    }

    /**
     * Animates the grid to the left edge of the current hour column, at (hour − startHour) × 150 +
     * 20 − 10 dp. Hour 14 with a start of 9 gives 760 dp. This only happens when the current hour
     * is past the day's start hour.
     */
    private void scrollToCorrectTime(final int day) {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int startHour = startHours.get(day);
        final int endHour = endHours.get(day);

        if(hour > startHour) {
            final int scrollX = getDip((int)(hour * 60 * eventZoom + timeOffset - startHours.get(day) * 60 * eventZoom - starOffset));
            twoDScrollView.post(new Runnable() {
                @Override 
                public void run() {
                    try {
                        // This sleep runs on the UI thread inside the posted runnable, so the UI
                        // is held for half a second before the animation starts.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {

                    }
                    // The scroll moves in 50 ms ticks over one second, in proportion to the time
                    // elapsed, from 0 toward scrollX. onFinish does nothing, so the final position
                    // is the one set by the last tick.
                    new CountDownTimer(1000, 50) {
                        public void onTick(long millisUntilFinished) {
                            int scroll = (int)(scrollX * ((1000.0 - millisUntilFinished) / 1000.0));

                            twoDScrollView.scrollTo(scroll, 0);
                        }
                        public void onFinish() {}
                    }.start();
                } 
            });
        }
    }

    /**
     * pdfClicked is kept so onResume can refresh that event's star after the detail screen, where
     * the favourite may have changed. The event's updated marker is cleared, it is opened in
     * AbstractSlideView, and the click is logged.
     */
    private void eventOnClick(View v) {
        final PdfObject pdf = (PdfObject)v.getTag();
        pdfClicked = pdf;

        appState.removeUpdatedFromSchedule(pdf.getId());

        Intent i = new Intent(this, AbstractSlideView.class);

        i.putExtra("pdf", pdf);
        startActivity(i);

        appState.addEvent(Global.GAClickName.PROGRAM, "graphCellOnClick", pdf.getTitle());
    }

    /**
     * fillEvents runs before the scroll reset, whose onScrollChanged also resets the offsets and
     * the headers. updateDayArrows hides this arrow on day 0, which keeps the index in range.
     */
    public void previousDayOnClick(View v) {
        currentDay--;

        fillEvents(currentDay);

        twoDScrollView.scrollTo(0,  0);
    }

    /**
     * The counterpart of previousDayOnClick. updateDayArrows hides this arrow on day days − 1, so
     * currentDay stays in range.
     */
    public void nextDayOnClick(View v) {
        currentDay++;

        fillEvents(currentDay);

        twoDScrollView.scrollTo(0,  0);
    }

    /**
     * Shows or hides the two arrows from currentDay and days. With days 3, day 0 hides only the
     * previous arrow and day 2 hides only the next arrow. A single-day schedule hides both.
     */
    private void updateDayArrows() {
        if(currentDay == 0 && currentDay == days - 1) {
            prevDayButton.setVisibility(View.INVISIBLE);  
            nextDayButton.setVisibility(View.INVISIBLE);
        } else if(currentDay == 0) {
            prevDayButton.setVisibility(View.INVISIBLE);
            nextDayButton.setVisibility(View.VISIBLE);
        } else if(currentDay == days - 1) {
            nextDayButton.setVisibility(View.INVISIBLE);
            prevDayButton.setVisibility(View.VISIBLE);
        } else {
            nextDayButton.setVisibility(View.VISIBLE);
            prevDayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the favourite in appState and flips the star from the stored 1/0 flag. The minimum
     * size is then set again to starSize, which is 20 dp.
     */
    private void favoriteOnClick(View v) {
        final PdfObject pdf = (PdfObject)v.getTag();
        appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());

        final int selected = (Integer)v.getTag(R.string.selected);
        View starInner = v.findViewById(R.id.graphical_schedule_event_star_inner);

        if(selected == 0) {
            v.setTag(R.string.selected, 1);

            starInner.setBackgroundDrawable(starSelected);
        } else {
            v.setTag(R.string.selected, 0);

            starInner.setBackgroundDrawable(starUnselected);
        }

        final int pixelSize = getDip(starSize);

        starInner.setMinimumHeight(pixelSize);
        starInner.setMinimumWidth(pixelSize);
    }

    @Override
    public void onPause() {
        super.onPause();

        ((Global) getApplicationContext()).setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a pause longer than the splash time, the app either shows the splash screen or
        // runs BackgroundThread, depending on the project setting. This is skipped while
        // shouldShowSplash is false.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                final Intent i = new Intent(this, SplashScreen.class);
                i.putExtra("", "");
                startActivity(i);
            } else {
                new BackgroundThread(getBaseContext(), appState).start();
            }
        }


        shouldShowSplash = true;

        // Syncs the star of the last opened event with appState. The view is looked up by its
        // PdfObject tag, and nothing changes if that view is no longer in the current day's
        // layout.
        if(pdfClicked != null) {
            final View pdfView = scheduleLayout.findViewWithTag(pdfClicked);

            if(pdfView != null) {
                View star = pdfView.findViewById(R.id.graphical_schedule_event_star);
                View starInner = star.findViewById(R.id.graphical_schedule_event_star_inner);

                if(appState.pdfIsInFavorites(pdfClicked)) {
                    starInner.setBackgroundDrawable(starSelected);
                    star.setTag(R.string.selected, 1);
                } else {
                    starInner.setBackgroundDrawable(starUnselected);
                    star.setTag(R.string.selected, 0);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_graphical_schedule, menu);

        ActionBarHelper.setImageFilter(menu, this);

        final MenuItem search = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);
        searchView.setSearchableInfo(searchManager .getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
		search.setVisible(false);

        final MenuItem schedule = menu.findItem(R.id.action_graphical_schedule);
        final MenuItem programme = menu.findItem(R.id.action_programme);
        final MenuItem category = menu.findItem(R.id.action_category);

        if(!appState.getSL(appState.getProjectName()).isUseGraphicalSchedule()) {
            schedule.setVisible(false);
        }
        
        if(!appState.getSL(appState.getProjectName()).isUseFilter()) {
            category.setVisible(false);
        }

        overviewFile = new File(appState.getStoragePath(), "programme.pdf");
        if(appState.getSL(appState.getProjectName()).isUseProgramme() && overviewFile.exists()) {
        	programme.setVisible(true);
        } else {
        	programme.setVisible(false);
        }

        

        if(listType == ListType.SCHEDULE_FAVORITES) {
            category.setVisible(false);
            search.setVisible(false);
            programme.setVisible(false);
        }

        if(listType == ListType.BREAKOUT_SESSIONS) {
            search.setVisible(false);
        }

        updateDayArrows();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back. The other handled items fall through to the superclass and
        // return its result.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if(item.getItemId() == R.id.action_graphical_schedule) {
            graphicalScheduleButtonOnClick();
        } else if(item.getItemId() == R.id.action_category) {
            filterButtonOnClick();
        } else if(item.getItemId() == R.id.action_programme) {
            pdfOverviewButtonOnClick();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(X_OFFSET, xOffset);
        outState.putInt(Y_OFFSET, yOffset);
        outState.putInt(CURRENT_DAY, currentDay);
    }


    @Override 
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final int xOff = savedInstanceState.getInt(X_OFFSET);
        final int yOff = savedInstanceState.getInt(Y_OFFSET);
        
        currentDay = savedInstanceState.getInt(CURRENT_DAY);
        
        final TwoDScrollView scrollView = (TwoDScrollView)findViewById(R.id.graphical_schedule_two_d_scroll_view);
        // Posting the scroll queues it behind the work already on the UI thread, after onCreate
        // has rebuilt the grid for the saved day.
        scrollView.post(new Runnable() {
            @Override 
            public void run() {
                scrollView.scrollTo(xOff, yOff);
            }
        });
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel. For example, 100 dp at density 1.5
     * gives 150, and at density 2.625 it gives 262.5 + 0.5, truncated to 263.
     */
    public int getDip(int value) {
        float density = getBaseContext().getResources().getDisplayMetrics().density;
        int dip = (int) ((value * density) + 0.5f);
        return dip;
    }


    @Override
    public void onScrollChanged(int l, int t) {
        LogHelper.debug(TAG, "onScrollChanged(): " + l + "," + t);
        
        int currentXOffset = xOffset;
        int currentYOffset = yOffset;

        if(currentXOffset != l || currentYOffset != t) {
        	this.xOffset = l;
            this.yOffset = t;

            // These casts require the parents of roomLayout and timeLayout to be LinearLayouts.
            final LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)roomLayout.getLayoutParams();
            lp.setMargins(0, -yOffset, 0, 0);
            roomLayout.setLayoutParams(lp);

            final LinearLayout.LayoutParams lp2 = (android.widget.LinearLayout.LayoutParams)timeLayout.getLayoutParams();
            lp2.setMargins(-xOffset, 0, 0, 0);
            timeLayout.setLayoutParams(lp2);

            roomLayoutHead.requestLayout();
            timeLayoutHead.requestLayout();

            roomLayout.requestLayout();
            timeLayout.requestLayout();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        scheduleLinesLayout.removeAllViews();

        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;

        int newHeight = appState.getScreenPixelsY() - getDip(barHeight + timeHeight) - statusBarHeight;
        int screenWidth = appState.getScreenPixelsX() - getDip(roomWidth);

        if(newHeight > height) {
            height = newHeight;
        }

        int startHour = startHours.get(currentDay);
        int endHour = endHours.get(currentDay);

        int hourWidth = getDip((int)(60.0 * eventZoom));

        // When the content is narrower than the screen, lines are added to fill the width. For
        // example, with a screen of 1000 px and hours of 300 px from 9 to 11, 600 px is too short,
        // so endHour becomes 9 + 1000/300 + 1 = 13.
        if(screenWidth > width) {
            int lineWidth = (endHour - startHour) * hourWidth;

            if(lineWidth < screenWidth) {
                endHour = startHour + (screenWidth / hourWidth) + 1;
            }
        }

        int currentStartX = getDip(timeOffset);
        int currentHalfX = getDip((int)(timeOffset + 30.0 * eventZoom));

        // A strip hourLineWidth pixels wide (taken as pixels, not dp), dashed 10 on and 10 off in
        // each pixel column. All half-hour lines reuse it.
        Bitmap bmp = Bitmap.createBitmap(hourLineWidth, height, Bitmap.Config.ARGB_8888);

        Canvas tempCanvas = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(getResources().getColor(R.color.gsHourLine));

        p.setStyle(Paint.Style.STROKE);
        p.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        for(int i = 0; i < hourLineWidth; i++) {
            tempCanvas.drawLine(i, 0, i, height, p);
        }

        // A solid line is drawn at each hour starting at timeOffset. A dashed line is added on
        // each pass except when i is endHour − 1. Inserting at index 0 puts each new line behind
        // the ones already added.
        for(int i = startHour; i <= endHour; i++) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundColor(getResources().getColor(R.color.gsHourLine));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.width = hourLineWidth;
            lp.height = height;
            lp.leftMargin = currentStartX;

            iv.setLayoutParams(lp);

            scheduleLinesLayout.addView(iv, 0);

            currentStartX += hourWidth;

            if(i != endHour-1) {
                ImageView iv2 = new ImageView(this);
                iv2.setImageBitmap(bmp);

                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp2.width = hourLineWidth;
                lp2.height = height;
                lp2.leftMargin = currentHalfX;

                iv2.setLayoutParams(lp2);

                scheduleLinesLayout.addView(iv2, 0);

                currentHalfX += hourWidth;
            }
        }

        // The refresh is posted because this callback runs while a size change is being handled.
        // The layout request then runs afterwards instead of inside it.
        scheduleLinesLayout.post(new Runnable() {

            @Override
            public void run() {
                scheduleLinesLayout.invalidate();
                scheduleLinesLayout.requestLayout();
            }
        });
    }

    /**
     * Returns the number of calendar days from start to end inclusive. If either date fails to
     * parse, it returns 1.
     */
    private int getNbrOfDays() {
        int days = 1;

        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            final Date startDate = sdf.parse(appState.getSL(appState.getProjectName()).getStartDate());
            final Date endDate = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getEndDate());
            // Rounded to whole days (a daylight saving change makes the span an hour off), so two
            // full days between the dates give days = 3.
            days += (int)((endDate.getTime() - startDate.getTime() + 43200000L) / 86400000L);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return days;
    }

    /**
     * Goes through onSearchRequested, so the search carries listType.
     */
    private void searchButtonOnClick(View view) {
        onSearchRequested();
    }



    /**
     * This screen is reached from the list view, so the schedule button returns to it through the
     * normal back handling, which includes the result.
     */
    private void graphicalScheduleButtonOnClick() {
        onBackPressed();
    }

    private void pdfOverviewButtonOnClick() {
    	// The flag stops onResume from showing the splash or refreshing when the user returns from
    	// the PDF viewer.
    	shouldShowSplash = false;
    	
        appState.openPDFInternal(overviewFile, "", this);
    }

    public void filterButtonOnClick() {
        // Request code 1. onActivityResult reacts to the result code FilterListView.RESULT_FILTER
        // rather than to this code.
        final Intent i = new Intent(this, FilterListView.class);
        i.putExtra("list", filterCategories);
        i.putExtra("selected", filtersSelected);
        startActivityForResult(i, 1);
    }


    @Override
    public void onBackPressed() {
        // Without noAnimationOnBack, back returns the current day to the caller with the
        // groove/shrink transition, so the caller can open the same day.
        if(noAnimationOnBack) {
            finish();
        } else {
            flip();
            this.overridePendingTransition(R.anim.groove_to_middle, R.anim.shrink_to_middle); 
        }
    }

    private void flip() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(CURRENT_DAY, currentDay);
        setResult(GRAPHICAL_SCHEDULE_RESULT, resultIntent);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast holds because only the three navigation image buttons register this listener.
        // The press tint lasts from ACTION_DOWN until ACTION_UP, and other actions leave the
        // colour unchanged.
        final ImageView view = (ImageView)v;	

        int action = event.getAction();

        switch (action) { 
        case MotionEvent.ACTION_DOWN: {

            Drawable d = view.getDrawable();
            d.setColorFilter(getResources().getColor(R.color.starSelected), PorterDuff.Mode.SRC_ATOP);
            view.invalidate();
            break; 
        }
        case MotionEvent.ACTION_UP: {
            // Restore the normal color.

            Drawable d = view.getDrawable();
            d.setColorFilter(lc);
            view.invalidate();
            break; 
        }
        default: {}
        } 

        // Returning false lets the view's own click handling run, so the buttons' click listeners
        // still fire.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // Any result from the filter screen rebuilds the shown day. The selection used for drawing
        // is then read again from appState inside calculateStartEndTimesAndFilter.
        if(resultCode == FilterListView.RESULT_FILTER) {
            Bundle extras = i.getExtras();
            final HashSet<String> filters = (HashSet<String>) extras.get("selected");
            setSelectedCategories(filters);
        }
    }

    public void setSelectedCategories(HashSet<String> hs) {
        fillEvents(currentDay);
    }

    @Override
    public boolean onSearchRequested() {

        // listType goes in as search app data, so the search results can tell which list the
        // search started from. The search is not global, and it starts with no initial query.
        Bundle b = new Bundle();
        b.putSerializable("listType", listType);

        startSearch(null, false, b, false);
        return true;
    }

	@Override
	public Filter getFilter() {
		return null;
	}
}
