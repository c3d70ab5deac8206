package com.aldadex.general.myEventView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AuthorTableView;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.exhibitorTableView.ExhibitorTableView;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Note;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;

/**
 * The host of MyEventTableAdapter, for the list type in the extra "listType" (optional "title"):
 * MY_EVENT shows the rows of my_event_config.plist, each opening its favourites list; INFO shows
 * the info entries of about.plist as a list or, with more than one column, a grid, each opening
 * in ExhibitorInner. The cells call cellOnClick (XML onClick) with their position as view id.
 */
public class MyEventTableView extends SlidingMenuActivity {

	public static final String TAG = "MyEventTableView";

	private Global appState;
	private ListType listType;
	private ArrayList<MyEventObject> myEventList;
	private ArrayList<ExhibitorObject> aboutInfoList;
	private MyEventTableAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_event_list);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		appState = (Global) getApplicationContext();
		SettingsList sl = appState.getSL(appState.getProjectName());

		Bundle extras = getIntent().getExtras();
		listType = ListType.MY_EVENT;
		String title = null;
		if (extras != null) {
			if (extras.get("listType") != null)
				listType = (ListType) extras.get("listType");
			title = extras.getString("title");
		}
		if (title == null)
			title = getString(listType == ListType.INFO ? R.string.info_home_text : R.string.my_event);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(title);

		// My event is always a list; info entries follow the list/grid setting.
		int columns = 1;
		if (listType == ListType.INFO) {
			aboutInfoList = appState.getAboutInfoList();
			if (!sl.isUseListViewAsDefault())
				columns = getResources().getInteger(R.integer.cols_portrait);
		} else {
			myEventList = appState.getMyEventList();
		}
		LogHelper.debug(TAG, "listType: " + listType + ", columns: " + columns);

		final StaggeredGridView gridView = (StaggeredGridView) findViewById(R.id.my_event_grid_view);
		final int portrait = columns;
		final int landscape = columns > 1 ? columns + 1 : 1;
		// The grid places its columns from its width when the count changes, so the counts are set
		// once it has a width (set before, the columns would all start at the left edge).
		gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (right - left > 0) {
					gridView.removeOnLayoutChangeListener(this);
					gridView.setColumnCountPortrait(portrait);
					gridView.setColumnCountLandscape(landscape);
				}
			}
		});
		adapter = new MyEventTableAdapter(this, R.layout.my_event_cell, listType, aboutInfoList, myEventList, columns);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Titles and badges may have changed on the screens opened from here.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	/**
	 * A cell tap; the view id is the position.
	 */
	public void cellOnClick(View v) {
		int position = v.getId();
		LogHelper.debug(TAG, "cellOnClick: " + position);
		if (listType == ListType.INFO) {
			Intent intent = new Intent(this, ExhibitorInner.class);
			intent.putExtra("exh", aboutInfoList.get(position));
			intent.putExtra("fromAbout", true);
			startActivity(intent);
		} else {
			openController(myEventList.get(position));
		}
	}

	/**
	 * Opens the favourites list that the row's controller names.
	 */
	private void openController(MyEventObject object) {
		String controller = object.getController();
		Intent intent = null;
		if (controller.equals("myschedule") || controller.equals("favorized_abstracts")) {
			intent = new Intent(this, ScheduleListView.class);
			intent.putExtra("listType", ListType.SCHEDULE_FAVORITES);
		} else if (controller.equals("favorized_exhibitors")) {
			intent = new Intent(this, ExhibitorListView.class);
			intent.putExtra(ExhibitorTableView.FAVORITES, true);
		} else if (controller.equals("favorized_authors")) {
			intent = new Intent(this, AuthorTableView.class);
			intent.putExtra("listType", ListType.AUTHORS_FAVORITES);
		} else if (controller.equals("myscanned")) {
			intent = new Intent(this, AuthorTableView.class);
			intent.putExtra("listType", ListType.EXHIBITOR_SCANS);
			intent.putExtra("Object", ExhibitorScanServerHelper.LIST_NAME);
		} else if (controller.equals("mynotes")) {
			showNotes(object.getTitle());
		}
		if (intent != null) {
			intent.putExtra("title", object.getTitle());
			startActivity(intent);
		}
	}

	/**
	 * Shows the stored notes, each as "name: text".
	 */
	private void showNotes(String title) {
		ArrayList<Note> notes = appState.getNoteList();
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(title)
				.setPositiveButton(R.string.ok, null);
		if (notes.size() == 0) {
			builder.setMessage(R.string.no_notes);
		} else {
			String[] items = new String[notes.size()];
			for (int i = 0; i < notes.size(); i++)
				items[i] = notes.get(i).getTitle() + ": " + notes.get(i).getText();
			builder.setItems(items, null);
		}
		builder.show();
	}
}
