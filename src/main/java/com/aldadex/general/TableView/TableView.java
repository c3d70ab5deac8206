package com.aldadex.general.TableView;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.Comparators.RoomComparator;
import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

/**
 * Base screen of the programme list (ScheduleListView). Sets the schedule list layout and shows
 * one day of the programme (extra "listType": SCHEDULE, or SCHEDULE_FAVORITES for the personal
 * programme) in a ListView of session rows, sorted by a Sort key. Started with ACTION_SEARCH it
 * shows the sessions whose titles hold every word of the query instead (app data "listType",
 * and "daySearch" to keep to one day). The rows' XML click handlers (favoritesOnClick,
 * seeMapOnClick, authorOnClick, cellOnClick) belong to the subclass.
 */
public class TableView extends SlidingMenuActivity {

	private static final String TAG = "TableView";

	protected ListType listType;
	protected boolean isSearching = false;
	protected int currentDay = 0;
	protected ArrayList<PdfObject> pdfList;
	protected ArrayList<String> filterCategories;
	protected HashSet<Integer> filtersSelected;
	protected Sort currentSort = Sort.TIME;
	protected boolean shouldShowSplash = false;

	private Global appState;
	private ListView listView;
	private SessionAdapter adapter;
	private String searchStr = "";
	/** The only day searched, -1 for all days. */
	private int searchDay = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list);
		Helper.setBackgroundColorToView(findViewById(R.id.schedule_list_background));

		appState = (Global) getApplicationContext();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			listType = (ListType) extras.get("listType");
			if (extras.getString("title") != null) {
				setActionBarTitle(extras.getString("title"));
			}
		}

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			isSearching = true;
			if (intent.getStringExtra(SearchManager.QUERY) != null) {
				searchStr = intent.getStringExtra(SearchManager.QUERY);
			}
			Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
			if (appData != null && appData.containsKey("listType")) {
				listType = (ListType) appData.getSerializable("listType");
			} else {
				listType = appState.getSearchType();
			}
			if (appData != null && appData.containsKey("daySearch")) {
				searchDay = appData.getInt("daySearch");
			}
			setActionBarTitle(searchStr);
			// A search shows no day picker and no buttons, so their bar goes too.
			findViewById(R.id.schedule_list_day_bar).setVisibility(View.GONE);
		}
		if (listType == null) {
			listType = ListType.SCHEDULE;
		}
		LogHelper.debug(TAG, "listType: " + listType + ", isSearching: " + isSearching + ", query: " + searchStr + ", day: " + searchDay);

		// The category names of the programme (first seen first) and the selected category ids,
		// handed to the filter screen.
		filterCategories = new ArrayList<String>();
		HashSet<String> added = new HashSet<String>();
		for (PdfObject pdf : appState.getSchemeList(appState.getProjectName())) {
			for (Category cat : pdf.getCategories()) {
				if (cat.getName().length() > 0 && added.add(cat.getName())) {
					filterCategories.add(cat.getName());
				}
			}
		}
		filtersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());

		// Today's day of the conference (the first or last day outside it), so a grid opened
		// straight away shows it too.
		SettingsList sl = appState.getSL(appState.getProjectName());
		try {
			int today = Days.daysBetween(LocalDate.parse(sl.getStartDate()), LocalDate.now()).getDays();
			currentDay = Math.max(0, Math.min(today, getNbrOfDays(sl) - 1));
		} catch (IllegalArgumentException e) {
			currentDay = 0;
		}

		pdfList = new ArrayList<PdfObject>();
		listView = (ListView) findViewById(R.id.schedule_list_view);
		listView.setEmptyView(findViewById(R.id.schedule_list_empty));
		adapter = new SessionAdapter(this, pdfList);
		listView.setAdapter(adapter);

		changedDataForSchedule(currentDay);
	}

	/**
	 * Loads the sessions of day (0-based) into pdfList: the approved sessions of the programme,
	 * less those the category filter hides (unless the filter only highlights), or all favourites
	 * of that day. A search ignores day and loads the hits instead.
	 */
	public void changedDataForSchedule(int day) {
		String project = appState.getProjectName();
		SettingsList sl = appState.getSL(project);
		boolean favorites = listType == ListType.SCHEDULE_FAVORITES;
		boolean hideFiltered = !favorites && !isSearching && sl.isUseFilter() && !sl.isUseFilterAsHighlight();

		ArrayList<PdfObject> source = favorites ? appState.getFavoritesList() : appState.getSchemeList(project);

		pdfList.clear();
		for (PdfObject pdf : source) {
			if (isSearching) {
				if ((searchDay >= 0 && pdf.getSchemeDetail() != searchDay) || !matchesSearch(pdf)) {
					continue;
				}
			} else if (pdf.getSchemeDetail() != day) {
				continue;
			}
			if (!favorites && !pdf.isSchemeApproved()) {
				continue;
			}
			if (hideFiltered && !appState.isInFilter(pdf)) {
				continue;
			}
			pdfList.add(pdf);
		}
		LogHelper.debug(TAG, "changedDataForSchedule(" + day + "): " + pdfList.size() + " sessions");
		adapter.notifyDataSetChanged();
	}

	/**
	 * True when the title holds every word of the query, ignoring case.
	 */
	private boolean matchesSearch(PdfObject pdf) {
		String title = pdf.getTitle().toLowerCase();
		for (String word : searchStr.toLowerCase().trim().split("\\s+")) {
			if (!title.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sorts pdfList by key (ties by time) and shows it from the top.
	 */
	public void sortListWithKey(Sort key, View v) {
		currentSort = key;
		final TimeComparator byTime = new TimeComparator();
		Comparator<? super PdfObject> comparator;
		switch (key) {
		case ROOM:
			comparator = new RoomComparator();
			break;
		case AUTHOR_SCHEME:
			comparator = new Comparator<PdfObject>() {
				@Override
				public int compare(PdfObject p1, PdfObject p2) {
					int c = p1.getPeopleToShowInCell().compareToIgnoreCase(p2.getPeopleToShowInCell());
					return c != 0 ? c : byTime.compare(p1, p2);
				}
			};
			break;
		case CATEGORY:
			comparator = new Comparator<PdfObject>() {
				@Override
				public int compare(PdfObject p1, PdfObject p2) {
					int c = firstCategoryName(p1).compareToIgnoreCase(firstCategoryName(p2));
					return c != 0 ? c : byTime.compare(p1, p2);
				}
			};
			break;
		default:
			comparator = byTime;
			break;
		}
		Collections.sort(pdfList, comparator);
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
	}

	/**
	 * Days from the settings' start date to its end date, both included; 1 when they cannot be
	 * read.
	 */
	static int getNbrOfDays(SettingsList sl) {
		try {
			return Math.max(1, Days.daysBetween(LocalDate.parse(sl.getStartDate()), LocalDate.parse(sl.getEndDate())).getDays() + 1);
		} catch (IllegalArgumentException e) {
			LogHelper.debug(TAG, "Unreadable start or end date: " + e);
			return 1;
		}
	}

	private static String firstCategoryName(PdfObject pdf) {
		return pdf.getCategories().isEmpty() ? "" : pdf.getCategories().get(0).getName();
	}

	/**
	 * A new category choice (result 100 from the filter screen) reloads the day shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			filtersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
			changedDataForSchedule(currentDay);
			sortListWithKey(currentSort, null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws the rows, so stars changed on a session page show.
		adapter.notifyDataSetChanged();

		// Shows the splash or starts a background refresh after a pause longer than the splash
		// time. shouldShowSplash is false until the first resume and after opening the programme
		// PDF, so those returns skip it.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent i = new Intent(this, SplashScreen.class);
				i.putExtra("", "");
				startActivity(i);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
		shouldShowSplash = true;
	}

	/**
	 * The session rows of the list; unlike the inner-event rows they show the author button.
	 */
	private class SessionAdapter extends TableAdapterAuthorInner {

		SessionAdapter(Context context, ArrayList<PdfObject> data) {
			super(context, R.layout.schedule_list_cell, R.id.schedule_cell_title, data, null, null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			boolean hasPeople = !getItem(position).getNameObjects().isEmpty();
			row.findViewById(R.id.schedule_cell_author).setVisibility(hasPeople ? View.VISIBLE : View.GONE);
			return row;
		}
	}

	/**
	 * The day picker of the list: one cell per conference day, from the settings' start date to
	 * its end date, with the weekday and the date. views holds the cells, textViews their two
	 * texts (day i at i*2 and i*2+1).
	 */
	public static class ImageAdapter extends BaseAdapter {

		public View[] views;
		public TextView[] textViews;
		private int currentSelected = 0;
		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
			Global appState = (Global) context.getApplicationContext();
			SettingsList sl = appState.getSL(appState.getProjectName());

			int days = TableView.getNbrOfDays(sl);
			LocalDate start = null;
			try {
				start = LocalDate.parse(sl.getStartDate());
			} catch (IllegalArgumentException e) {
				LogHelper.debug(TAG, "Unreadable start date: " + e);
			}

			views = new View[days];
			textViews = new TextView[days * 2];
			SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.getDefault());
			SimpleDateFormat date = new SimpleDateFormat("d MMM", Locale.getDefault());
			int width = appState.getDip(90);

			for (int i = 0; i < days; i++) {
				LinearLayout cell = new LinearLayout(context);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setGravity(Gravity.CENTER);
				cell.setLayoutParams(new Gallery.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

				String first = "" + (i + 1);
				String second = "";
				if (start != null) {
					first = weekday.format(start.plusDays(i).toDate());
					if (first.length() > 0) {
						first = Character.toUpperCase(first.charAt(0)) + first.substring(1);
					}
					second = date.format(start.plusDays(i).toDate());
				}
				textViews[i * 2] = newText(first);
				textViews[i * 2 + 1] = newText(second);
				cell.addView(textViews[i * 2]);
				cell.addView(textViews[i * 2 + 1]);
				views[i] = cell;
			}
			styleDays();
		}

		private TextView newText(String text) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setText(text);
			return tv;
		}

		/**
		 * The selected day in the selected style, the others in the normal one.
		 */
		@SuppressWarnings("deprecation")
		private void styleDays() {
			for (int i = 0; i < views.length; i++) {
				boolean selected = i == currentSelected;
				int style = selected ? R.style.spinner_text_style : R.style.spinner_text_style_unselected;
				int text = context.getResources().getColor(selected ? R.color.scheduleDayTextSelected : R.color.scheduleDayTextNormal);
				textViews[i * 2].setTextAppearance(context, style);
				textViews[i * 2 + 1].setTextAppearance(context, style);
				textViews[i * 2].setTextColor(text);
				textViews[i * 2 + 1].setTextColor(text);
				views[i].setBackgroundColor(context.getResources().getColor(selected ? R.color.scheduleDayBackSelected : R.color.scheduleDayBackNormal));
			}
		}

		public int getNbrOfDays() {
			return views.length;
		}

		public void setCurrentSelected(int position) {
			currentSelected = position;
			styleDays();
		}

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public Object getItem(int position) {
			return views[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return views[position];
		}
	}
}
