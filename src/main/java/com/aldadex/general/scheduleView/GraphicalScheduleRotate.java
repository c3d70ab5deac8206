/*
 * Shows one day of a conference schedule as a grid that scrolls in two directions, with one column
 * per room and hour rows, plus a room header and an hour column that follow the scroll. onCreate
 * picks the day and calls fillEvents. fillEvents first rebuilds the per-day event lists and hour
 * ranges in calculateStartEndTimesAndFilter, then lays out event cells, room headers and hour
 * labels. onSizeChanged redraws the hour lines whenever the grid changes size. The day arrows and
 * the filter dialog's OK button redraw through fillEvents. Back returns the current day to the
 * caller.
 */
package com.aldadex.general.scheduleView;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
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

import org.joda.time.DateTime;

public class GraphicalScheduleRotate extends SlidingMenuActivity implements
		OnScrollListener, MyLinearLayoutOnSizeChangedListener, OnTouchListener,
		Filterable {

	private final String TAG = GraphicalScheduleRotate.class.getSimpleName();

	/**
	 * Result code set by flip, with the shown day under CURRENT_DAY, so the calling screen can
	 * show the same day.
	 */
	public static final int GRAPHICAL_SCHEDULE_RESULT = 101;
	public static final String CURRENT_DAY = "currentDay";

	private TwoDScrollView twoDScrollView;

	private Button categoryButton;

	private SettingsList sl;
	private Global appState;

	private TextView titleTextView;

	private PdfObject pdfClicked;
	/**
	 * Three parallel lists indexed by day, which is a PdfObject's scheme detail.
	 * calculateStartEndTimesAndFilter replaces all three together, and it pads them so that every
	 * index below days is present.
	 */
	private ArrayList<ArrayList<PdfObject>> schemeList;
	private ArrayList<Integer> startHours;
	private ArrayList<Integer> endHours;
	private int currentDay;
	/**
	 * Number of days in the event from getNbrOfDays; currentDay is kept within 0..days-1 by the
	 * day buttons.
	 */
	private int days;

	protected ListType listType;
	protected String workshopType;
	/**
	 * When true, back just finishes; otherwise flip returns the current day and an animation runs.
	 */
	private boolean noAnimationOnBack;

	private ImageButton pdfOverviewButton;
	private ImageButton graphicalScheduleButton;
	private ImageButton searchButton;
	private ImageView nextDayButton;
	private ImageView prevDayButton;
	private File overviewFile;

	private ArrayList<Category> mCategories;
	/**
	 * Ids of the selected categories. calculateStartEndTimesAndFilter and showFilterDialog reload
	 * it from appState before use.
	 */
	private HashSet<Integer> mSelected;

	private MyLinearLayout scheduleLayout;
	private RelativeLayout scheduleHeadLayout;
	private RelativeLayout scheduleLinesLayout;
	private FrameLayout nothingToShowLayout;

	private RelativeLayout roomLayout;
	private LinearLayout roomLayoutHead;
	private LinearLayout timeLayout;
	private LinearLayout timeLayoutHead;

	/**
	 * Sizes in dip, turned into pixels by getDip. eventHeight is used as the width of a room
	 * column. eventZoom scales minutes to dip, so one hour row is 60 × 2.5 = 150 dip.
	 */
	private int eventHeight = 130;
	private double eventZoom = 2.5;
	private int starOffset = 0;
	private int starSize = 20;
	private int barHeight = 50;
	private int timeHeight = 30;
	private int timeOffset = 20;
	private int roomWidth = 50;
	private int hourLineWidth = 4;

	private Drawable starUnselected;
	private Drawable starSelected;

	private LightingColorFilter lc;

	/**
	 * Last scroll position seen by onScrollChanged; saved and restored with the instance state.
	 */
	private int xOffset = 0, yOffset = 0;

	private static final String X_OFFSET = "xOffset";
	private static final String Y_OFFSET = "yOffset";

	/**
	 * Left false until the first onResume ends, so that resume never opens the splash;
	 * pdfOverviewButtonOnClick clears it again before opening the PDF.
	 */
	protected boolean shouldShowSplash;

	/**
	 * Gates the initial animated scroll in onCreate together with the day checks.
	 */
	private boolean useScrollToCorrectTime = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphical_schedule_rotate);

		Helper.setBackgroundColorToView(this
				.findViewById(R.id.slide_abstract_events_holder));

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		ActionBarHelper.setup(ab, this);

		setActionBarTitle("");

		appState = (Global) this.getApplicationContext();
		// Colors and feature switches below come from these settings objects; most of the code
		// asks appState for the current project's settings each time.
		sl = appState.getSL();

		mSelected = appState
				.getSelectedCategoriesIdNew(appState.getProjectName());
		mCategories = appState.getSL(appState.getProjectName())
				.getCategoriesWithoutNotSpec();

		Bundle bundle = getIntent().getExtras();

		listType = (ListType) bundle.get("listType");
		noAnimationOnBack = bundle.getBoolean("noAnimationOnBack", false);

		scheduleLayout = (MyLinearLayout) findViewById(R.id.graphical_schedule_schedule_layout);
		scheduleHeadLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_schedule_head_layout);
		scheduleLinesLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_schedule_lines);
		nothingToShowLayout = (FrameLayout) findViewById(R.id.graphical_schedule_nothing_to_show);

		twoDScrollView = (TwoDScrollView) findViewById(R.id.graphical_schedule_two_d_scroll_view);
		roomLayout = (RelativeLayout) findViewById(R.id.graphical_schedule_room_layout);
		timeLayout = (LinearLayout) findViewById(R.id.graphical_schedule_time_layout);
		roomLayoutHead = (LinearLayout) findViewById(R.id.graphical_schedule_room_layout_head);
		timeLayoutHead = (LinearLayout) findViewById(R.id.graphical_schedule_time_layout_head);

		nextDayButton = (ImageView) findViewById(R.id.graphical_schedule_next_day);
		prevDayButton = (ImageView) findViewById(R.id.graphical_schedule_previous_day);

		nextDayButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				nextDayOnClick(v);
			}

		});
		prevDayButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				previousDayOnClick(v);
			}
		});

		int lcColor = sl.colorNavigationBarFront;
		// A LightingColorFilter with multiplier 0 drops each pixel's color and adds lcColor, so
		// the arrow icons are drawn in the navigation bar's front color with their own alpha.
		lc = new LightingColorFilter(0x00000000, lcColor);

		nextDayButton.setColorFilter(lc);
		prevDayButton.setColorFilter(lc);

		if (listType == ListType.BREAKOUT_SESSIONS)
			workshopType = bundle.getString("workshopType");

		titleTextView = (TextView) findViewById(R.id.graphical_schedule_title_text);
		titleTextView.setTextColor(sl.colorNavigationBarFront);


		twoDScrollView.setOnScrollListener(this);

		schemeList = new ArrayList<ArrayList<PdfObject>>();
		startHours = new ArrayList<Integer>();
		endHours = new ArrayList<Integer>();

		scheduleLayout.setOnSizeChangedListener(this);

		// Fresh Drawable instances are built from the shared stars' constant state for the cells
		// of this screen.
		starUnselected = appState.getStar().getConstantState()
				.newDrawable(getResources());
		starSelected = appState.getStarSelected().getConstantState()
				.newDrawable(getResources());

		// Must come before the day is resolved, because the search for today's index loops over
		// days.
		days = getNbrOfDays();

		// Day priority: saved instance state first, then an intent extra, then the index of today
		// within the event. If none applies, currentDay keeps its default 0.
		if (savedInstanceState != null) {
			currentDay = savedInstanceState.getInt(CURRENT_DAY);
		} else if (bundle != null && bundle.containsKey(CURRENT_DAY)) {
			currentDay = bundle.getInt(CURRENT_DAY);
		} else {
			try {
				Date nowDate = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date startDate;

				startDate = dateFormat
						.parse(appState.getSL(appState.getProjectName())
								.getStartDate());

				DateTime now = new DateTime(nowDate.getTime());
				DateTime start = new DateTime(startDate.getTime());

				// Compares year and day of year rather than timestamps, so any time on the
				// matching calendar day counts. Example: start plus 2 days falling on today sets
				// currentDay to 2.
				for (int i = 0; i < days; i++) {
					LogHelper.debug(TAG, "today.getYear(): " + now.getYear()
							+ ", start.getYear(): " + start.getYear()
							+ ", today.getDayOfYear(): " + now.getDayOfYear()
							+ ", start.plusDays("+ i +").getDayOfYear(): " + (start.plusDays(i).getDayOfYear()));
					
					if ((now.getYear() == start.plusDays(i).getYear())
							&& (now.getDayOfYear() == start.plusDays(i)
									.getDayOfYear())) {
						currentDay = i;
						break;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// fillEvents is the only place the grid gets built, and the scroll check below reads
		// startHours, which fillEvents fills.
		fillEvents(currentDay);
		// -10 is never a valid day index, so a parse failure keeps the scroll check below false.
		int daysPassed = -10;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date startDate;
			startDate = dateFormat.parse(appState.getSL(
					appState.getProjectName()).getStartDate());
			Date today = Calendar.getInstance().getTime();
			// Whole days since the start date, cut down by integer division. Example: 36 hours
			// after the start gives 1.
			daysPassed = (int) ((today.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if ((savedInstanceState == null) && daysPassed == currentDay && useScrollToCorrectTime) {
			scrollToCorrectTime(currentDay);
		}

		String first_start = ScheduleListView.FIRST_START + getString(R.string.project_name);
		appState.getSharedPreferences().getBoolean(first_start, true);
	}

	/**
	 * Rebuilds the whole grid for one day. It clears the columns, headers and hour labels,
	 * refilters all events, sorts the day's events by room, creates a column each time the room
	 * changes, places each event cell by time, then fills hour labels, the title and the arrows.
	 */
	private void fillEvents(int day) {

		int version = android.os.Build.VERSION.SDK_INT;
		scheduleLayout.removeAllViews();
		roomLayout.removeAllViews();
		timeLayout.removeAllViews();

		// Must run before schemeList.get(day) below: it replaces schemeList and the hour lists
		// with freshly filtered ones.
		calculateStartEndTimesAndFilter();

		final ArrayList<String> rooms = appState.getSL(
				appState.getProjectName()).getRooms();

		RelativeLayout room = null;
		int nbrRooms = 0;
		// Placeholder room name, so that the first non-spanning event whose room differs from it
		// opens the first column.
		String lastRoom = "k29acas9490a";

		ArrayList<PdfObject> scheme = schemeList.get(day);
		if (rooms.size() > 0) {
			// Orders events by each room's position in the settings' room list. Events of one room
			// then sit next to each other, and each room change below opens one column. Unknown
			// rooms get 10000000 so they come last, and the subtraction stays far from overflow.
			Collections.sort(scheme, new Comparator<PdfObject>(){

				@Override
				public int compare(PdfObject lhs, PdfObject rhs) {
					int roomIndex1 = rooms.indexOf(lhs.getRoom());
					int roomIndex2 = rooms.indexOf(rhs.getRoom());

					// rooms not in the list are sorted last
					roomIndex1 = roomIndex1 < 0 ? 10000000 : roomIndex1;
					roomIndex2 = roomIndex2 < 0 ? 10000000 : roomIndex2;

					return (roomIndex1 - roomIndex2);
				}

			});

		} else {
			Collections.sort(scheme, new RoomComparator());
		}

		for (PdfObject pdf : scheme) {

			// Spanning events never open a column; they are added directly to scheduleLayout below
			// with no fixed width.
			if (!lastRoom.equals(pdf.getRoomName()) && !pdf.isSpanning()) {
				lastRoom = pdf.getRoomName();
				room = newRoomLayout();
				RelativeLayout.LayoutParams roomParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// Columns sit side by side at eventHeight dip each. Example: the third room, index
				// 2, starts at 2 × 130 = 260 dip.
				roomParams.leftMargin = getDip(eventHeight) * nbrRooms;
				room.setLayoutParams(roomParams);
				scheduleLayout.addView(room);
				// The header label gets the same index, so it lines up with its column's
				// leftMargin.
				fillRooms(pdf.getRoomName(), nbrRooms);
				nbrRooms++;
			}

			View pdfCell;
			pdfCell = getLayoutInflater().inflate(
					R.layout.graphical_schedule_event, null);
			RelativeLayout main_layout = (RelativeLayout)pdfCell.findViewById(R.id.graphical_schedule_event_main_layout_inner);
			TextView title = (TextView) pdfCell
					.findViewById(R.id.graphical_schedule_event_title);
			TextView author = (TextView) pdfCell
					.findViewById(R.id.graphical_schedule_event_author);
			LinearLayout box = (LinearLayout) pdfCell
					.findViewById(R.id.graphical_schedule_event_box);
			LinearLayout categoryIndicatorLayout = (LinearLayout) pdfCell
					 .findViewById(R.id.graphical_schedule_event_category_bar);

			if (appState.getSL(appState.getProjectName()).isUseCategoryColors()) {
				// In highlight mode the bar takes the color of the first selected category of the
				// event. If that color is 0, the first category's color is used at full opacity. A
				// nonzero selected color is drawn at 0.7 alpha, and so is the bar when no color is
				// found.
				if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
					
					
					int bg_color = 0;
					
					if (pdf.getCategories().size() > 0) {
						 bg_color = 
								 appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstIdWithSelected(mSelected));
					}
					// no selected category color, fall back to the first category
					if (bg_color == 0) {

						 bg_color =
						 appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstId());
						
						if (bg_color != 0) {
							categoryIndicatorLayout.setBackgroundColor(bg_color);
						} else {
							// View.setAlpha exists only from API 11 (Honeycomb), hence the version
							// check.
							if(version >= Build.VERSION_CODES.HONEYCOMB){
								categoryIndicatorLayout.setAlpha((float) 0.7);
							}
						}

					} else {
						categoryIndicatorLayout.setBackgroundColor(bg_color);
						if (version >= Build.VERSION_CODES.HONEYCOMB) {
							categoryIndicatorLayout.setAlpha((float) 0.7);
						}

					}
					

				} else {
					
					// Without highlight mode the bar always takes the first selected category's
					// color, whatever it is.
					categoryIndicatorLayout
							.setBackgroundColor(appState
									.getSL(appState.getProjectName())
									.getCategoryColor(
											pdf.getCategoryFirstIdWithSelected(mSelected)));

				}
			}

			title.setText(pdf.getTitle());
			
			author.setText(pdf.getPeopleToShowInCell());
			
			if(pdf.isSpanning()){
				main_layout.setBackgroundColor(sl.colorSpanningSchedule);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			// Height scales the duration by eventZoom. Example: a duration of 90 gives 225 dip
			// plus starOffset.
			params.height = getDip((int) (pdf.getDuration() * eventZoom + starOffset));
			// The top offset subtracts 150 dip for each hour before the day's first shown hour, so
			// an event in that first hour sits near timeOffset. Example: startHours 8 removes 1200
			// dip. The day comes from the event's own scheme detail.
			params.topMargin = getDip(pdf.getStartOffset(eventZoom)
					+ timeOffset
					- (startHours.get(pdf.getSchemeDetail()) * ((int)(60*eventZoom))) - starOffset);

			if(!pdf.isSpanning()){
				params.width = getDip(eventHeight);
			}

			pdfCell.setLayoutParams(params);

			// The tag carries the event to eventOnClick, and it lets onResume find this cell again
			// with findViewWithTag.
			pdfCell.setTag(pdf);
			pdfCell.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					eventOnClick(v);
				}
			});

			View star = pdfCell.findViewById(R.id.graphical_schedule_event_star);
			star.setTag(pdf);
			star.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					favoriteOnClick(v);
				}
			});
			View starInner = star.findViewById(R.id.graphical_schedule_event_star_inner);
			if (appState.pdfIsInFavorites(pdf)) {
				starInner.setBackgroundDrawable(starSelected);
				// The R.string.selected tag holds 1 or 0 for the star's state; favoriteOnClick and
				// onResume read or rewrite it.
				star.setTag(R.string.selected, 1);
			} else {
				starInner.setBackgroundDrawable(starUnselected);
				star.setTag(R.string.selected, 0);
			}

			star.setVisibility(View.VISIBLE);

			// Measures title and author against the cell width less 7 dip, so the author line
			// count can be chosen before layout.
			int width_m = MeasureSpec.makeMeasureSpec(params.width-appState.getDip(7),
					MeasureSpec.AT_MOST);
			title.measure(width_m, 0);
			author.measure(width_m, 0);
			
			// Room left for the author lines: the cell height less 30 dip and the title height.
			int max_m = params.height - appState.getDip(30) - title.getMeasuredHeight();
			
			// The author text is hidden when its measured height is over twice the free room, cut
			// to one line when it only exceeds the room, and given two lines otherwise. Example:
			// 40 px of room and an 100 px author text gives 0 lines.
			if(author.getMeasuredHeight() > max_m * 2){
				author.setMaxLines(0);
			}else if(max_m < author.getMeasuredHeight()){
				author.setMaxLines(1);
			}else{
				author.setMaxLines(2);
			}

			if(pdf.isSpanning()){
				// Index 0 places spanning cells before the room columns in drawing order.
				scheduleLayout.addView(pdfCell, 0);
			}else{
				room.addView(pdfCell);
			}

		}

		// fillHours and onSizeChanged read startHours and endHours, which were set by the refilter
		// above.
		fillHours(day);

		fillTitle(day);
		updateDayArrows();

		// A day with only spanning events, or none, opens no column and shows the empty-state
		// layout.
		if (nbrRooms == 0) {
			nothingToShowLayout.setVisibility(View.VISIBLE);
		} else {
			nothingToShowLayout.setVisibility(View.GONE);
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
	 * Adds one room header label at the same left offset and width as the room's column.
	 */
	private void fillRooms(String room, int nbr) {
		TextView roomText = new TextView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		params.width = getDip(eventHeight);

		params.leftMargin = getDip(eventHeight) * nbr;

		roomText.setLayoutParams(params);
		roomText.setText(room);
		roomText.setTextColor(getResources().getColor(R.color.white));
		roomText.setGravity(Gravity.CENTER);
		roomText.setMaxLines(1);
		roomLayout.addView(roomText);

	}

	/**
	 * Adds one hour label per hour, from the day's first hour through ten hours past its end hour.
	 * i % 24 wraps past midnight. Example: start 9 and end 17 give labels 09.00 to 23.00, then
	 * 00.00 to 03.00.
	 */
	private void fillHours(int day) {

		int startTemp = startHours.get(day);
		int endTemp = endHours.get(day); 
		int hour;

		// Every label is exactly one hour row tall, 150 dip at zoom 2.5, so the labels follow the
		// event offsets.
		int hourHeight = getDip((int)(60*eventZoom));
		
		for (int i = startTemp; i <= endTemp + 10; i++) {
			hour = i % 24;

			String hourText = hour < 10 ? "0" + hour : "" + hour;
			hourText += ".00";
			final TextView hourTextView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			params.height = hourHeight;
			if(i == startTemp){
				// An extra 5 dip on the first label only shifts the whole column.
				params.topMargin = getDip(5);
			}
			
			hourTextView.setLayoutParams(params);

			hourTextView.setText(hourText);
			hourTextView.setTextColor(getResources().getColor(R.color.white));
			hourTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			timeLayout.addView(hourTextView);
		}
	}

	/**
	 * Builds the title from the start date plus day days, as the full weekday name with a capital
	 * first letter and then day and short month in the default locale. If the start date does not
	 * parse, the raw start date string is shown instead.
	 */
	private void fillTitle(int day) {
		String weekday = "";
		String month = "";
		String startDate = appState.getSL(appState.getProjectName()).getStartDate();
		Date inp;

		try {
			inp = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
			Calendar newDate = Calendar.getInstance();
			newDate.setTime(inp);
			newDate.add(Calendar.DATE, day);
			inp = newDate.getTime();
			weekday = new SimpleDateFormat("EEEE", Locale.getDefault())
					.format(inp);
			weekday = Character.toUpperCase(weekday.charAt(0))
					+ (weekday.length() > 1 ? weekday.substring(1) : "");
			month = new SimpleDateFormat("d MMM", Locale.getDefault())
					.format(inp);
		} catch (ParseException e) {
			e.printStackTrace();
			weekday = startDate;
		}

		titleTextView.setText(weekday + " " + month);
	}

	/**
	 * Splits the chosen source list into per-day lists and tracks each day's earliest start hour
	 * and latest end hour plus one. Favorites take every event with a day index; the schedule
	 * takes approved events; breakout sessions take events whose short type equals workshopType.
	 */
	private void calculateStartEndTimesAndFilter() {
		ArrayList<PdfObject> pdfList = null;

		mSelected = appState
				.getSelectedCategoriesIdNew(appState.getProjectName());

		schemeList = new ArrayList<ArrayList<PdfObject>>();
		
		startHours = new ArrayList<Integer>();
		endHours = new ArrayList<Integer>();
		
		// SCHEDULE and BREAKOUT_SESSIONS read the project's full schedule; any other list type
		// reads the favorites.
		if (listType == ListType.SCHEDULE || listType == ListType.BREAKOUT_SESSIONS) {
			pdfList = appState.getSchemeList(appState.getProjectName());
		} else {
			pdfList = appState.getFavoritesList();
		}

		for (PdfObject pdf : pdfList) {

			int schemedetail = pdf.getSchemeDetail();

			if (schemedetail >= 0
					&& (listType == ListType.SCHEDULE_FAVORITES
							|| (listType == ListType.SCHEDULE && pdf
									.isSchemeApproved()) || (listType == ListType.BREAKOUT_SESSIONS && pdf
									.getTypeShort().equals(workshopType)))) {

				// Grows all three lists up to this day index. New days start at start 23 and end
				// 0, so the first event's hours replace both values.
				if (schemeList.size() <= schemedetail) {
					for (int i = 0; i <= schemedetail; i++) {
						if (schemeList.size() <= i) {
							schemeList.add(i, new ArrayList<PdfObject>());
							startHours.add(i, 23);
							endHours.add(i, 0);

						}
					}
				}

				// Events outside the filter are dropped only when the filter is on and not used as
				// a highlight. In highlight mode every event stays, and fillEvents marks them
				// through the category bar.
				if (appState.getSL(appState.getProjectName()).isUseFilter()
						&& !appState.getSL(appState.getProjectName())
								.isUseFilterAsHighlight()) {

					if (appState.isInFilter(pdf)) {
						schemeList.get(schemedetail).add(pdf);
						if (pdf.getStartHour() < startHours.get(schemedetail)) {
							startHours.set(schemedetail, pdf.getStartHour());
						}
						// Stores end hour plus one, so the last partial hour still gets a row.
						// Example: an event ending in hour 16 makes endHours at least 17.
						if ((pdf.getEndHour() + 1) > endHours.get(schemedetail)) {
							endHours.set(schemedetail, (pdf.getEndHour() + 1));
						}
					}

				} else {
					schemeList.get(schemedetail).add(pdf);
					if (pdf.getStartHour() < startHours.get(schemedetail)) {
						startHours.set(schemedetail, pdf.getStartHour());
					}
					if ((pdf.getEndHour() + 1) > endHours.get(schemedetail)) {
						endHours.set(schemedetail, (pdf.getEndHour() + 1));
					}
				}

			}

		}

		
		// Days with no events up to days get empty lists and an 8 to 18 range, so index lookups by
		// currentDay still work.
		for (int i = schemeList.size(); i < days; i++) {
			schemeList.add(new ArrayList<PdfObject>());
			startHours.add(8);
			endHours.add(18);
		}
	}

	/**
	 * Creates an empty column container one eventHeight wide; fillEvents then replaces its layout
	 * params with its own.
	 */
	private RelativeLayout newRoomLayout() {
		RelativeLayout room = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		room.setLayoutParams(params);
		params.width = getDip(eventHeight);
		return room;
	}

	/**
	 * When the current hour is past the day's first hour, it works out a pixel offset from the
	 * hour and, after a 500 ms pause posted to the scroll view, moves the horizontal scroll there
	 * step by step through a one-second CountDownTimer that ticks every 50 ms. Example: halfway
	 * through, the scroll is at half of scrollX.
	 */
	private void scrollToCorrectTime(final int day) {
		 Calendar calendar = Calendar.getInstance();
		 final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		 
		 int startTemp = startHours.get(day); 
		 
		 int endTemp = endHours.get(day);
		 
		 if(hour > startTemp){ 
			 final int scrollX = getDip((int)(hour
			 * 60*eventZoom + timeOffset - (startHours.get(day) * 60*eventZoom) - starOffset));
			 final CountDownTimer c = new CountDownTimer(1000, 50) {
	
			 @Override
			 public void onTick(long millisUntilFinished) { 
				 // Linear progress: 1000 minus the remaining millis, divided by 1000, rises from
				 // about 0 to 1 over the timer.
				 int newX =(int) (scrollX * ((1000.0-millisUntilFinished)/1000))
						 ;

				 twoDScrollView.scrollTo(newX, 0);
			 }
	
			 @Override
			 public void onFinish() {
	
			 }
			 };
	
			 twoDScrollView.post(new Runnable() {
			 public void run() {
				 
				 try { 
					 // short pause before the animated scroll starts
				 Thread.sleep(500);
				 } catch(InterruptedException e) { 
				 
				 } 

				 c.start();
			 }
			 });
		 }
	}

	/**
	 * Remembers the clicked event so onResume can redraw its star, clears the event's updated
	 * mark, opens the detail screen with the event and logs the click under PROGRAM.
	 */
	private void eventOnClick(View v) {
		PdfObject pdf = (PdfObject) v.getTag();
		pdfClicked = pdf;

		appState.removeUpdatedFromSchedule(pdf.getId());

		Intent intent = new Intent(GraphicalScheduleRotate.this,
				AbstractSlideView.class);

		intent.putExtra("pdf", pdf);
		startActivity(intent);

		appState.addEvent(Global.GAClickName.PROGRAM,
				"graphCellOnClick", pdf.getTitle());
	}

	/**
	 * Clamped to 0..days-1. The scroll resets to the origin because the new day's grid differs;
	 * onScrollChanged then resets the offsets and the headers.
	 */
	public void previousDayOnClick(View v) {
		// Clamped to 0..days-1. The scroll resets to the origin because the new day's grid
		// differs; onScrollChanged then resets the offsets and the headers.
		currentDay--;
		if (currentDay < 0)
			currentDay = 0;

		fillEvents(currentDay);

		twoDScrollView.scrollTo(0, 0);
	}

	/**
	 * Same as previousDayOnClick, clamped at days - 1.
	 */
	public void nextDayOnClick(View v) {
		currentDay++;
		if (currentDay >= days)
			currentDay = days - 1;
		fillEvents(currentDay);
		twoDScrollView.scrollTo(0, 0);
	}

	/**
	 * Hides the arrow pointing past either end of the event; with a single day both are hidden.
	 */
	private void updateDayArrows() {
		if (currentDay == 0 && currentDay == days - 1) {
			prevDayButton.setVisibility(View.INVISIBLE);
			nextDayButton.setVisibility(View.INVISIBLE);
		} else if (currentDay == 0) {
			prevDayButton.setVisibility(View.INVISIBLE);
			nextDayButton.setVisibility(View.VISIBLE);
		} else if (currentDay == days - 1) {
			nextDayButton.setVisibility(View.INVISIBLE);
			prevDayButton.setVisibility(View.VISIBLE);
		} else {
			nextDayButton.setVisibility(View.VISIBLE);
			prevDayButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles the stored favorite first, then flips the tag and icon from the tag's old value. The
	 * tag must have been set in fillEvents or onResume, or the unboxing below fails.
	 */
	private void favoriteOnClick(View v) {
		PdfObject p = (PdfObject) v.getTag();
		appState.addOrDeletePdfToFavorites(p, appState.getProjectName());

		Integer selected = (Integer) v.getTag(R.string.selected);
		View starInner = v.findViewById(R.id.graphical_schedule_event_star_inner);

		if (selected == 0) {
			v.setTag(R.string.selected, 1);
			starInner.setBackgroundDrawable(starSelected);
		} else {
			v.setTag(R.string.selected, 0);
			starInner.setBackgroundDrawable(starUnselected);
		}

		// Sets the star's minimum size to starSize dip after swapping the background.
		int size = getDip(starSize);
		starInner.setMinimumHeight(size);
		starInner.setMinimumWidth(size);
	}

	@Override
	public void onPause() {
		// The pause time feeds the splash timeout check in onResume.
		super.onPause();
		((Global) this.getApplicationContext())
				.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the splash screen, or starts a BackgroundThread when splash is off, only after the
		// app was away longer than the splash time and shouldShowSplash is set.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState
				.getSplashTime() && shouldShowSplash) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intentSplash = new Intent(GraphicalScheduleRotate.this,
						SplashScreen.class);

				intentSplash.putExtra("", "");
				startActivity(intentSplash);
			} else {
				BackgroundThread backgroundThread = new BackgroundThread(
						getBaseContext(), appState);
				backgroundThread.start();
			}
		}

		shouldShowSplash = true;

		// The detail screen may have changed the clicked event's favorite state, so its star is
		// redrawn from the stored favorites. findViewWithTag matches the tag with equals.
		if (pdfClicked != null) {
			View pdfView = scheduleLayout.findViewWithTag(pdfClicked);
			if (pdfView != null) {
				View star = pdfView
						.findViewById(R.id.graphical_schedule_event_star);
				View starInner = star
						.findViewById(R.id.graphical_schedule_event_star_inner);
				if (appState.pdfIsInFavorites(pdfClicked)) {

					starInner.setBackgroundDrawable(starSelected);

					star.setTag(R.string.selected, 1);
				} else {
					starInner.setBackgroundDrawable(starUnselected);
					star.setTag(R.string.selected, 0);
				}

			}
		}
	}

	/**
	 * The search item is hidden in every case. The graphical schedule, filter and programme items
	 * follow the project settings; programme also needs programme.pdf in storage. Favorites mode
	 * hides the filter and programme items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_graphical_schedule, menu);
		
		ActionBarHelper.setImageFilter(menu, this);

		// Associate searchable configuration with the SearchView
		MenuItem item = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		
		item.setVisible(false);

		MenuItem graphicalScheduleMenuItem = menu
				.findItem(R.id.action_graphical_schedule);
		MenuItem programmeMenuItem = menu
				.findItem(R.id.action_programme);
		MenuItem filterMenuItem = menu
				.findItem(R.id.action_category);

		if (!appState.getSL(appState.getProjectName())
				.isUseGraphicalSchedule()) {
			graphicalScheduleMenuItem.setVisible(false);
		}
		
		if (!appState.getSL(appState.getProjectName())
				.isUseFilter()) {
			filterMenuItem.setVisible(false);
		}

		// overviewFile is kept for pdfOverviewButtonOnClick, which opens it from the programme
		// item.
		overviewFile = new File(appState.getStoragePath(), "programme.pdf");
		if (appState.getSL(appState.getProjectName()).isUseProgramme()
				&& overviewFile.exists()) {
			programmeMenuItem.setVisible(true);
		} else {
			programmeMenuItem.setVisible(false);
		}

		if (listType == ListType.SCHEDULE_FAVORITES) {
			filterMenuItem.setVisible(false);
			item.setVisible(false);
			programmeMenuItem.setVisible(false);
		}

		if (listType == ListType.BREAKOUT_SESSIONS) {
			item.setVisible(false);
		}

		updateDayArrows();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and the graphical schedule item both go through onBackPressed, so the day is handed
		// back the same way.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (item.getItemId() == R.id.action_graphical_schedule) {
			graphicalScheduleButtonOnClick();
		} else if (item.getItemId() == R.id.action_category) {
			showFilterDialog();
		} else if (item.getItemId() == R.id.action_programme) {
			pdfOverviewButtonOnClick();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll offsets and day, for onCreate and onRestoreInstanceState to read back.
	 */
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

		final TwoDScrollView scrollView = (TwoDScrollView) findViewById(R.id.graphical_schedule_two_d_scroll_view);

		// scroll once the view has been laid out
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.scrollTo(xOff, yOff);
			}
		});
	}

	// ***** Utility Functions ****

	public int getDip(int dip_value) {
		// Converts dip to pixels and rounds to the nearest pixel. Example: 130 dip at density 1.5
		// gives 195 + 0.5, cut to 195.
		float scale = getBaseContext().getResources().getDisplayMetrics().density;
		int pix = (int) (dip_value * scale + 0.5f);
		return pix;

	}

	@Override
	public void onScrollChanged(int x, int y) {
		if (xOffset == x && yOffset == y)
			return;
		xOffset = x;
		yOffset = y;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) (roomLayout
				.getLayoutParams());

		params.setMargins(-x, 0, 0, 0);

		roomLayout.setLayoutParams(params);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) (timeLayout
				.getLayoutParams());

		params2.setMargins(0, -y, 0, 0);

		timeLayout.setLayoutParams(params2);

		roomLayoutHead.requestLayout();
		timeLayoutHead.requestLayout();

		roomLayout.requestLayout();
		timeLayout.requestLayout();
	}

	@Override
	public void onSizeChanged(int w, int h) {

		scheduleLinesLayout.removeAllViews();

		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The top of the window's visible frame is the status bar height.
		int statusBarHeight = rectangle.top;

		int max = appState.getScreenPixelsY() - getDip(barHeight + timeHeight)
				- statusBarHeight;

		int width = appState.getScreenPixelsX() - getDip(roomWidth);
		int lineWidth = w;
		int startTemp = startHours.get(currentDay);
		int endTemp = endHours.get(currentDay) ;
		int hourHeight = getDip((int) (60*eventZoom));
		
		// When the screen is wider than the grid, the lines are stretched to the screen width, and
		// endTemp is raised so that the covered range reaches at least width / hourHeight + 1
		// rows.
		if (width > lineWidth) {
			if ((endTemp - startTemp)*hourHeight < width) {
				endTemp = width/hourHeight+1+startTemp;
			}
			lineWidth = width;
		}
		
		// Solid lines start at timeOffset, which is the same base the event topMargin uses. Half
		// lines start 30 minutes × zoom lower: 20 + 75 = 95 dip.
		int heightP = getDip(timeOffset);
		
		int heightHalf = getDip((int)(timeOffset + 30*eventZoom));

		// One strip of hourLineWidth pixel rows, each drawn with 10 on / 10 off dashes, is shared
		// by every half-hour line.
		Bitmap bitmap = Bitmap.createBitmap(lineWidth, hourLineWidth,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.gsHourLine));
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));

		for (int i = 0; i < hourLineWidth; i++) {
			canvas.drawLine(0, i, lineWidth, i, paint);
		}
		
		for (int i = startTemp; i <= endTemp ; i++) {

			final ImageView hourline = new ImageView(this);
			
			hourline.setBackgroundColor(getResources().getColor(
					R.color.gsHourLine));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			params.height = hourLineWidth;
			params.width = lineWidth;

			params.topMargin = heightP;
			

			hourline.setLayoutParams(params);
			
			// Index 0 places each new line before the ones already added.
			scheduleLinesLayout.addView(hourline,0);

			heightP += hourHeight;

			if (i != endTemp-1) {
				
				final ImageView hourlineHalf = new ImageView(this);

				hourlineHalf.setImageBitmap(bitmap);
				
				
				RelativeLayout.LayoutParams paramsHalf = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				paramsHalf.height = hourLineWidth;
				paramsHalf.width = lineWidth;

				paramsHalf.topMargin = heightHalf;

				hourlineHalf.setLayoutParams(paramsHalf);
				
				scheduleLinesLayout.addView(hourlineHalf,0);
				
				heightHalf += hourHeight;
			}

		}
		
		
		// Posted so the refresh runs after the current layout pass has handled the added lines.
		scheduleLinesLayout.post(new Runnable() {

			@Override
			public void run() {
				scheduleLinesLayout.invalidate();
				scheduleLinesLayout.requestLayout();
			}
			
		});

	}

	/**
	 * Counts the event's days inclusively from the settings' start and end dates. On a parse
	 * failure the result stays 1.
	 */
	private int getNbrOfDays() {

		int days = 1;

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date startDate;
			startDate = dateFormat.parse(appState.getSL(
					appState.getProjectName()).getStartDate());
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
			Date endDate = dateFormat2.parse(appState.getSL(
					appState.getProjectName()).getEndDate());

			long dayDiffInMillis = endDate.getTime() - startDate.getTime();

			// Rounded: across a daylight saving change the dates are an hour off whole days
			days += (int) ((dayDiffInMillis + 1000 * 60 * 60 * 12) / (1000 * 60 * 60 * 24));

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return days;
	}

	private void searchButtonOnClick(View v) {
		onSearchRequested();
	}

	private void graphicalScheduleButtonOnClick() {
		onBackPressed();
	}

	private void pdfOverviewButtonOnClick() {
		shouldShowSplash = false;
		appState.openPDFInternal(overviewFile, "", this);
	}

	public void filterButtonOnClick() {
		Intent intent = new Intent(GraphicalScheduleRotate.this,
				FilterListView.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onBackPressed() {
		// With animation, flip sets the result with the current day, and the override sets the
		// closing animation.
		if (noAnimationOnBack) {
			finish();
		} else {
			flip();
			overridePendingTransition(R.anim.groove_to_middle,
					R.anim.shrink_to_middle);
		}
	}

	private void flip() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(CURRENT_DAY, currentDay);
		setResult(GRAPHICAL_SCHEDULE_RESULT, returnIntent);
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.getDrawable().setColorFilter(getResources().getColor(R.color.starSelected),PorterDuff.Mode.SRC_ATOP);
		    view.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			view.getDrawable().setColorFilter(lc);
		    view.invalidate();
		    break;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == FilterListView.RESULT_FILTER) {
			HashSet<Integer> result = (HashSet<Integer>) data.getExtras().get(
					"selected");
		}
	}

	/**
	 * Passes the list type with the search so the search screen can tell which list it came from.
	 */
	public boolean onSearchRequested() {
		Bundle appSearchData = new Bundle();
		appSearchData.putSerializable("listType", listType);
		startSearch(null, false, appSearchData, false);
		return true;
	}

	/**
	 * Shows a multi-choice dialog of the categories. Ticks edit mSelected directly. OK saves and
	 * redraws only when at least one category is selected, and shows a toast otherwise. With
	 * category colors on, each row gets a prerendered colored background.
	 */
	public void showFilterDialog() {

		mSelected = appState
				.getSelectedCategoriesIdNew(appState.getProjectName());

		final CharSequence[] categoryNames = new CharSequence[mCategories
				.size()];

		// The builder writes tick changes into this array, so it stays in step with the rows that
		// the neutral button reads.
		final boolean[] checked = new boolean[categoryNames.length];

		for (int i = 0; i < mCategories.size(); i++) {
			Category category = mCategories.get(i);
			categoryNames[i] = category.getName();
			if (mSelected.contains(category.getId())) {
				checked[i] = true;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.filter)
				.setMultiChoiceItems(categoryNames, checked,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								int id = mCategories.get(which).getId();

								if (isChecked) {
									mSelected.add(id);
								} else if (mSelected.contains(id)) {

									mSelected.remove(id);
								}
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mSelected.size() > 0) {
									appState.setSelectedCategoriesId(mSelected);
									fillEvents(currentDay);
								} else {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.choose_category_info_choose_at_least_one),
											Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNeutralButton(R.string.mark_all_none, null)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		final Drawable[] drawables = new Drawable[mCategories.size()];

		LayoutInflater inflater = LayoutInflater.from(appState);
		if (appState.getSL().isUseCategoryColors()) {
			// Renders one filter cell per category off screen, at screen width by 75 dip, with the
			// category color on its left bar. The result is kept as a bitmap drawable for the
			// rows.
			for (int i = 0; i < mCategories.size(); i++) {

				View mainBar = inflater.inflate(
						R.layout.filter_cell_background, null, false);
				View leftBar = mainBar
						.findViewById(R.id.filter_cell_left_bar_layout);

				int bgColor = appState.getSL(appState.getProjectName())
						.getCategoryColor(mCategories.get(i).getId());
				LogHelper.debug(TAG, "onClick, color: " + bgColor);
				leftBar.setBackgroundColor(bgColor);

				mainBar.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				mainBar.measure(
						MeasureSpec.makeMeasureSpec(
								appState.getScreenPixelsX(),
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(appState.getDip(75),
								MeasureSpec.EXACTLY));
				mainBar.layout(0, 0, appState.getScreenPixelsX(),
						appState.getDip(75));
				mainBar.setDrawingCacheEnabled(true);
				mainBar.buildDrawingCache();

				Bitmap cache = mainBar.getDrawingCache();
				Drawable drawable = new BitmapDrawable(getResources(), cache);

				drawables[i] = drawable;

			}
		}

		final AlertDialog dia = builder.create();
		dia.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {

				final ListView list = ((AlertDialog) dialog).getListView();

				if (appState.getSL().isUseCategoryColors()) {
					list.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

							// Child views exist only for visible rows, so each adapter index is
							// turned into a child index by subtracting the first visible position.
							// Rows without a child are skipped.
							for (int i = 0; i < list.getCount(); i++) {
								if (i >= list.getFirstVisiblePosition()
										&& i < list.getCount()) {
									int position = i
											- list.getFirstVisiblePosition();

									View v = list.getChildAt(position);

									if (v != null) {
										// setBackground exists only from API 16, hence the older
										// setBackgroundDrawable below that level.
										if (Helper.getSDKVersion() <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
											v.setBackgroundDrawable(drawables[i]);
										} else {
											v.setBackground(drawables[i]);
										}
									}
								}
							}

						}
					});
				}

				// toggles between selecting all and no categories
				dia.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// If any category is checked, everything is cleared; otherwise
								// everything is selected. Example: 1 of 5 checked leads to none
								// checked, and 0 of 5 leads to all 5 checked.
								boolean anyChecked = false;
								ListView l = ((AlertDialog) dialog)
										.getListView();

								for (int i = 0; i < checked.length; i++) {
									anyChecked |= checked[i];
								}
								for (int i = 0; i < l.getCount(); i++) {
									checked[i] = !anyChecked;
									l.setItemChecked(i, !anyChecked);

									int id = mCategories.get(i).getId();

									if (!anyChecked) {
										mSelected.add(id);
									} else if (mSelected.contains(id)) {

										mSelected.remove(id);
									}
								}
							}
						});
			}
		});
		dia.show();
	}

	@Override
	public Filter getFilter() {
		return null;
	}

}
