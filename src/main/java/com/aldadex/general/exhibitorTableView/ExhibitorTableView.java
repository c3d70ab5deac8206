package com.aldadex.general.exhibitorTableView;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Base screen of the exhibitor list. Shows all exhibitors, only the favourite ones (extra
 * "favorites" = true) or the hits of a search (ACTION_SEARCH) in a StaggeredGridView, sorted by
 * title: one column with a letter header, or mColumns columns (one more in landscape). The rows'
 * XML click handlers belong to the subclass, which also runs the splash check on resume with
 * shouldShowSplash.
 */
public class ExhibitorTableView extends SlidingMenuActivity implements AbsListView.OnScrollListener {

	public final static String TAG = "ExhibitorTableView";
	public final static String FAVORITES = "favorites";
	
	protected ArrayList<ExhibitorObject> pdfList;
	protected StaggeredGridView gridView;
	protected RelativeLayout sectionHeaderLayout;
	protected TextView sectionHeader;
	protected ExhibitorTableAdapter adapter;
	protected int mColumns;
	protected boolean shouldShowSplash;
	protected boolean favorites;
	protected String searchStr;
	
	private Global appState;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitors_list);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));
		
		appState = (Global)getApplicationContext();
		shouldShowSplash = true;
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		
		Intent intent = getIntent();
		favorites = intent.getBooleanExtra(FAVORITES, false);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchStr = intent.getStringExtra(SearchManager.QUERY);
		}
		
		pdfList = new ArrayList<ExhibitorObject>();
		fillList();
		LogHelper.debug(TAG, "favorites: " + favorites + ", search: " + searchStr + ", exhibitors: " + pdfList.size());
		
		// A saved count wins over the default, which is one column when the settings ask for a list.
		if (appState.getSL(appState.getProjectName()).isUseListViewAsDefault()) {
			mColumns = 1;
		} else mColumns = getResources().getInteger(R.integer.cols_portrait);
		if (savedInstanceState != null) {
			mColumns = savedInstanceState.getInt("cols", mColumns);
		}
		
		sectionHeaderLayout = (RelativeLayout)findViewById(R.id.section_header_layout);
		sectionHeader = (TextView)findViewById(R.id.section_header);
		gridView = (StaggeredGridView)findViewById(R.id.exhibitor_list_grid_view);
		
		// The layout gives the grid cols_portrait columns (one more in landscape), the only other
		// count being 1.
		if (mColumns == 1) {
			gridView.setColumnCountPortrait(1);
			gridView.setColumnCountLandscape(1);
			sectionHeaderLayout.setVisibility(View.VISIBLE);
		} else sectionHeaderLayout.setVisibility(View.GONE);
		showSectionLetter(0);
		
		adapter = new ExhibitorTableAdapter(this, pdfList, mColumns);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the rows in place, so exhibitors removed from the favourites on a detail page
		// leave that list; the subclass redraws the rows.
		fillList();
	}
	
	/**
	 * Fills pdfList (the adapter's list) from Global and sorts it by title.
	 */
	protected void fillList() {
		ArrayList<ExhibitorObject> source;
		if (favorites) {
			source = appState.getExhibitorFavoritesList();
		} else source = appState.getExhibitorList();
		
		pdfList.clear();
		for (ExhibitorObject exh : source) {
			if (searchStr == null || exh.getTitle().toLowerCase().contains(searchStr.toLowerCase())) {
				pdfList.add(exh);
			}
		}
		Collections.sort(pdfList, new Comparator<ExhibitorObject>() {
			@Override
			public int compare(ExhibitorObject e1, ExhibitorObject e2) {
				return e1.getTitle().compareToIgnoreCase(e2.getTitle());
			}
		});
	}
	
	/**
	 * The letter header shows the first letter of the row at position.
	 */
	private void showSectionLetter(int position) {
		if (position < pdfList.size() && pdfList.get(position).getTitle().length() > 0) {
			sectionHeader.setText(pdfList.get(position).getTitle().substring(0, 1).toUpperCase());
		} else sectionHeader.setText("");
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header is shown only in list mode.
		if (mColumns == 1) showSectionLetter(firstVisibleItem);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The list change item is inflated by the subclass; its title names the mode a tap
		// switches to.
		MenuItem item = menu.findItem(R.id.action_list_change);
		if (item != null) {
			if (mColumns == 1) {
				item.setTitle(R.string.grid_view);
			} else item.setTitle(R.string.list_view);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * A search started here is titled with its query and stays in the favourites when this list
	 * shows them.
	 */
	@Override
	public void startActivity(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			intent.putExtra("title", intent.getStringExtra(SearchManager.QUERY));
			intent.putExtra(FAVORITES, favorites);
		}
		super.startActivity(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("cols", mColumns);
		super.onSaveInstanceState(outState);
	}
}
