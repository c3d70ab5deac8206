/*
 * Builds and shows a list or grid of names for the list type given in the intent extras. For
 * authors it collects names from every PdfObject in the scheme list, drops empty names, removes
 * duplicates by last-first key and, when searching, filters them by the query; favorites, scans
 * and attenders come from Global. onCreate reads the extras (or the search app data), settles the
 * column count from settings, saved state and preferences, then calls sortListWithKey, which
 * creates the adapter on first use and sorts nameList in place. startActivity and
 * onSearchRequested forward the list type, file and title so that a search reopens this screen
 * with the same context. onPause and onResume share the last pause time in Global to decide
 * whether to show the splash screen or start a BackgroundThread.
 */
package com.aldadex.general.authorView;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.NameObjectFirstComparator;
import com.aldadex.general.Comparators.NameObjectLastComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/** 
 * A AuthorTableView displays a list or grid of names (authors, author favorites, attenders or scans),
 * depending on the list type passed in the intent extras.
 */
public class AuthorTableView extends SlidingMenuActivity implements AbsListView.OnScrollListener, Filterable {

	@SuppressWarnings("unused")
	private boolean FLAG_THUMB_PLUS = true;
	public static final String TAG = "AuthorTableView";
	/**
	 * Intent extra key; when true, the AUTHORS list keeps only names whose isGuestSpeaker() is
	 * true. startActivity forwards the flag to searches.
	 */
	public static final String GUEST_SPEAKERS = "guest_speakers";
	/**
	 * Intent extra key; when true, authors are read with getNameObjectsJustAuthAndMod() instead of
	 * getNameObjects().
	 */
	public static final String JUST_AUTH_AND_MOD = "just_authors_and_moderators";
	/**
	 * Intent extra key forcing a single column; when it is absent or false, onCreate still forces
	 * one column if the settings report isClinic() or isUseRKDesign().
	 */
	public static final String USE_ONLY_LIST = "use_only_list";
	/**
	 * Names handed to the adapter; sortListWithKey sorts this list in place before each setData.
	 */
	protected ArrayList<NameObject> nameList;
	protected StaggeredGridView gridView;
	protected AuthorSort currentSort;	
	protected RelativeLayout sectionHeaderLayout;
	protected LinearLayout sectionHeaderDivider;
	protected TextView sectionHeader, titleTextView;
	protected Global appState;
	protected int currentDay=0;
	protected ListType listType;
	protected Button sortButton;
	protected AuthorTableAdapter adapter;
	protected ArrayList<String> filterCategories;
	protected HashSet<String> filtersSelected;
	protected String title, filename;
	protected boolean mIsGuestSpeakers, mIsJustAuthAndMod, useOnlyList, shouldShowSplash;
	/**
	 * Portrait column count; landscape gets one more when it is above 1. A value of 1 means list
	 * mode, the only mode in which onScroll updates the section header.
	 */
	protected int mColumns;
	
	/**
	 * Query from an ACTION_SEARCH intent; it is set only when the intent action is ACTION_SEARCH.
	 */
	private String searchStr;
	
	protected boolean isSearching = false;
	

    /** Called when the activity is first created. 
     * Reads the data passed from the previous screen, builds the name list
     * for the list type and sets up the grid and the section header
     * with the layout "authors_list".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	shouldShowSplash = true;
    	
        Bundle bundle = getIntent().getExtras();
        // listType may be replaced below when the intent comes from a search.
        listType = (ListType) bundle.get("listType");
        filename = bundle.getString("Object");
        
        appState = (Global)getApplicationContext();
        SettingsList sl = appState.getSL(appState.getProjectName());
        
		LogHelper.debug(TAG, "Tablet size: " + appState.tabletSize());
		if(sl.isUseListViewAsDefault())
			mColumns = 1;
		else
			mColumns = getResources().getInteger(R.integer.cols_portrait);
				
		mIsGuestSpeakers = bundle.getBoolean(GUEST_SPEAKERS, false);
		mIsJustAuthAndMod = bundle.getBoolean(JUST_AUTH_AND_MOD, false);
        LogHelper.debug(TAG, "Filename: " + filename);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);
    
    	// A true extra wins; otherwise the settings decide.
    	useOnlyList = bundle.getBoolean(USE_ONLY_LIST, false);
    	if(!useOnlyList)
    	{
    		useOnlyList = sl.isClinic() || sl.isUseRKDesign();
    	}
    	LogHelper.debug(TAG, "useOnlyList: " + useOnlyList);
        
        int gray = appState.getResources().getColor(R.color.disclosure);
        // LightingColorFilter(0, gray) multiplies each colour channel by zero and adds gray, so
        // every pixel of the disclosure indicator takes the disclosure colour while keeping its
        // alpha.
        LightingColorFilter blackToGray = new LightingColorFilter(0, gray);
        Drawable layer = appState.getResources().getDrawable(R.drawable.disclosure_indicator);
        layer.setColorFilter(blackToGray);

        title = bundle.getString("title");
        // A search started from this screen arrives with the "search" extra added in
        // startActivity. listType and title then come from the app data built in
        // onSearchRequested, or listType falls back to Global's search type.
        if(bundle.containsKey("search")) {
			Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
			if(appData != null && appData.containsKey("listType")) {
				listType = (ListType) appData.getSerializable("listType");
				title = appData.getString("title");
			}
			else
				listType = appState.getSearchType();
			
			isSearching = true;
            // reads the search query and the file to search in
            Intent intent = getIntent();
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            	searchStr = intent.getStringExtra(SearchManager.QUERY);
            	filename = intent.getStringExtra("Object");
            }
		}
        
        LogHelper.debug(TAG, "listType: " + listType + ", isSearching: " + isSearching);

    	setContentView(R.layout.authors_list);

    	Helper.setBackgroundColorToView(findViewById(R.id.main_background));
    	
    	titleTextView=(TextView)findViewById(R.id.titleTextView);
    	sectionHeader=(TextView)findViewById(R.id.section_header);
    	sectionHeaderLayout=(RelativeLayout)findViewById(R.id.section_header_layout);		
		sectionHeaderDivider = (LinearLayout)findViewById(R.id.section_header_divider);
		
		sectionHeaderLayout.setBackgroundColor(sl.colorTableHeaderBack);
		sectionHeader.setBackgroundColor(sl.colorTableHeaderBack);
		sectionHeader.setTextColor(sl.colorTableHeaderFront);
		
		if(!sl.isUseRKDesign())
			sectionHeaderDivider.setVisibility(View.GONE);
		else {
			sectionHeader.setPadding(appState.getDip(8), appState.getDip(15), 0, 0);
		}
		
		setActionBarTitle(title);
        titleTextView.setText(title);
        currentSort = AuthorSort.FIRST;
        nameList = new ArrayList<NameObject>();

	    // Authors are gathered into namesByKey first; favorites replace nameList with Global's
	    // list.
	    if(listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES)    
        {
        	HashMap<String, NameObject> namesByKey = new HashMap<String, NameObject>();
        	
	        switch(listType){
				case AUTHORS:
	   				ArrayList<PdfObject> schemeList = appState.getSchemeList(appState.getProjectName());
	   				ArrayList<NameObject> nameObjectList = new ArrayList<NameObject>();
					for(PdfObject so: schemeList){
						ArrayList<NameObject> soNameObjects;

						if(mIsJustAuthAndMod)
							soNameObjects = so.getNameObjectsJustAuthAndMod();
						else
							soNameObjects = so.getNameObjects();
						
						for(NameObject no: soNameObjects)
						{
							// Entries with both first and last name empty are skipped.
							if(no.getFirstName().length()==0 && no.getLastName().length()==0)
								continue;
							
							// With mIsGuestSpeakers set, only guest speakers are kept; otherwise
							// every remaining name is.
							if(mIsGuestSpeakers && no.isGuestSpeaker())
								nameObjectList.add(no);								
							else if(!mIsGuestSpeakers)
								nameObjectList.add(no);
						}
					}
        			
					// Eliminate duplicates before adding the names
					for(NameObject no: nameObjectList)
					{
							// Keying by getLastFirstName() keeps one entry per person listed in
							// several PdfObjects, and the last one put wins. HashMap iteration
							// order is arbitrary, so order comes only from the sort at the end of
							// onCreate.
							namesByKey.put(no.getLastFirstName(), no);
					}
			        Iterator<String> iter = namesByKey.keySet().iterator();
			        while(iter.hasNext())
			        {
			        	String key = iter.next();
			        	NameObject no = namesByKey.get(key);
			        	if(isSearching)
			        	{
			        		// Case-insensitive substring match on getFirstLastCityInstitution();
			        		// for example, the query "ANNA" matches text containing "anna".
			        		if(no.getFirstLastCityInstitution().toLowerCase().contains(searchStr.toLowerCase()))
			        			nameList.add(no);
			        	}
			        	else
			        	{
				        	// Outside a search, names whose first-last text is empty or exactly
				        	// "#" are left out.
				        	if(no.getFirstLastName().length()==0 || no.getFirstLastName().equals("#"))
				        		continue;
				        	
							nameList.add(no);
			        	}
			        }
					break;
	
				case AUTHORS_FAVORITES:
					nameList = appState.getAuthorFavoritesList();
					break;
	
				default:
					break;
	        }
        }
        else if(listType == ListType.QR_SCANS || listType == ListType.EXHIBITOR_SCANS)
        {
        	nameList = appState.getAttenderFavoritesList(filename);
        }
        else
        {
        	if(isSearching)
        	{
        		ArrayList<NameObject> attenders = appState.getAttendersList(filename, appState.getProjectName());
        		for(NameObject no: attenders)
				{
        			if(no.getFirstLastCityInstitution().toLowerCase().contains(searchStr.toLowerCase()))
	        			nameList.add(no);
				}
        	}
        	else
        		nameList = (ArrayList<NameObject>) appState.getAttendersList(filename, appState.getProjectName()).clone();
        }


		sectionHeader.setText(sectionHeader.getText());

		if(isSearching) {
			setActionBarTitle(searchStr);
			// An empty search result keeps the screen open and only shows a toast.
			if(nameList.size()==0)
				Toast.makeText(this, R.string.no_hits, Toast.LENGTH_LONG).show();
		}
	     // Button for sorting names.
        sortButton = (Button)findViewById(R.id.authors_list_sort_button);
    	sortButton.setVisibility(View.VISIBLE);
    	// The button names the sort it switches to, so under FIRST it reads "last name".
    	if (currentSort==AuthorSort.FIRST) {
			sortButton.setText(getString(R.string.last_name));
		} else if (currentSort==AuthorSort.LAST) {
			sortButton.setText(getString(R.string.first_name));
		}
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click toggles between FIRST and LAST, resorts the list and relabels the
				// button.
				sortListWithKey(currentSort == AuthorSort.FIRST ? AuthorSort.LAST : AuthorSort.FIRST);
				sortButton.setText(getString(currentSort == AuthorSort.FIRST ? R.string.last_name : R.string.first_name));
			}
		});

        gridView = (StaggeredGridView)findViewById(R.id.author_list_grid_view);
    	if(useOnlyList)
    		mColumns = 1;
    	if(sl.isUseRKDesign())
    	{
    		gridView.setGridPadding(0, 0, 0, 0);
    	}
    	
        // On restore, the saved column count overrides the settings default, but useOnlyList still
        // forces one column.
        if(savedInstanceState != null)
        {
        	mColumns = savedInstanceState.getInt("cols", getResources().getInteger(R.integer.cols_portrait));
        	if(useOnlyList)
        		mColumns = 1;
			if(mColumns>1)
			{
				// The grid places its columns from its width when the count changes, so the counts
				// are set once it has a width (set before, the columns would all start at the left edge).
				final int cols = mColumns;
				gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						if (right - left > 0) {
							gridView.removeOnLayoutChangeListener(this);
							gridView.setColumnCountPortrait(cols);
							// For example, 2 saved columns give 2 columns in portrait and 3 in
							// landscape.
							gridView.setColumnCountLandscape(cols+1);
						}
					}
				});
			} else {
				gridView.setColumnCountPortrait(1);
				gridView.setColumnCountLandscape(1);
			}
			if(adapter !=null)
				adapter.setColumnCount(mColumns);
        } else if(appState.getSharedPreferences().getBoolean("author_list_single_item", false) || mColumns == 1) {
			mColumns = 1;
			gridView.setColumnCountPortrait(1);
			gridView.setColumnCountLandscape(1);
			if(adapter !=null)
				adapter.setColumnCount(mColumns);
		}
        
        gridView.setOnScrollListener(this);

        // The section header shows only in list mode with more than 10 names; for example, 8 names
        // hide the header, its divider and its layout.
        if(listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES || listType == ListType.ATTENDERS|| listType == ListType.QR_SCANS || listType == ListType.EXHIBITOR_SCANS) 
        {
        	sectionHeader.setText("");        
			if(mColumns>1) 
			{
				sectionHeaderLayout.setVisibility(View.GONE);
			}
			else	
			{
				if(nameList.size()>10) {
					sectionHeader.setVisibility(View.VISIBLE);
					sectionHeaderDivider.setVisibility(View.VISIBLE);
					sectionHeaderLayout.setVisibility(View.VISIBLE);
				} else {
					sectionHeader.setVisibility(View.GONE);
					sectionHeaderDivider.setVisibility(View.GONE);
					sectionHeaderLayout.setVisibility(View.GONE);					
				}
			}
        }
        // This first call creates the adapter, so mColumns and useOnlyList must already be final
        // here, because the adapter takes them at construction.
        sortListWithKey(currentSort);
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	// The pause time is kept in Global and read back in onResume.
    	appState.setLatestPause(System.currentTimeMillis());
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	LogHelper.debug(TAG, "onResume() - AuthorTableAdapter: " + shouldShowSplash);
    	if(adapter != null)
    		adapter.notifyDataSetChanged();
    	
    	// The time since the pause stored in Global is compared in milliseconds with
    	// getSplashTime(). When it exceeds that value, either the splash screen or a
    	// BackgroundThread starts, and neither ever starts for QR scans, attenders or exhibitor
    	// scans.
    	if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash &&
				listType != ListType.QR_SCANS && listType != ListType.ATTENDERS && listType != ListType.EXHIBITOR_SCANS)
    	{
    		if(appState.getSL(appState.getProjectName()).isUseSplash())
    		{
		    	Intent i = new Intent(this, SplashScreen.class);
		        i. putExtra("", "");
		        startActivity(i);
    		}
    		else
    		{
    			BackgroundThread bt = new BackgroundThread(getBaseContext(), appState);
    			bt.start();
    		}
    	}
    	shouldShowSplash = true;
    }
    
	@Override
	public Filter getFilter() {
		return null;
	}


    
    
    
    /*********** SORT METHODS **************/
	   
		
	/**
	 * Call this method to sort the list by last name or first name.
	 * <P>Based on the chosen sort order the comparator is set. The adapter then updates
	 * its section list, so that it can display itself correctly for the chosen sort order.
	 */
	protected void sortListWithKey(AuthorSort newSortType) {
		LogHelper.debug(TAG, "sortListWithKey()");
		currentSort = newSortType;
		Comparator<NameObject> comparator = null;
		switch (currentSort) {
			case LAST:
				comparator = new NameObjectLastComparator();
				break;
			case FIRST:
				comparator = new NameObjectFirstComparator();
				break;
			default:
				break;
	    }
		
		// The adapter is created lazily on the first call, with the current list, sort, list type,
		// file and column settings.
		if(adapter==null)	
		{
			adapter = new AuthorTableAdapter(this, R.layout.custom_row_view, R.id.title, nameList, newSortType, listType, filename, mColumns, useOnlyList);
	        gridView.setAdapter(adapter);
		}

        // The sort runs before setData and updateSectionList because the adapter's section list
        // follows the order of the list it receives.
        Collections.sort(nameList, comparator);
        adapter.setData(nameList);
		adapter.updateSectionList(newSortType);
		adapter.notifyDataSetChanged();
		// The grid takes a new first position only while the data change is still to be laid out,
		// and its columns start again from the top only when reset
		gridView.resetToTop();
		
		// scroll back to the top
		gridView.post(new Runnable() {
			@Override
			public void run() {
				gridView.setSelection(0);
			}	        	    		
		});
		
	}

	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// The header only follows scrolling in list mode, and the early return on an empty list
		// keeps nameList.get from running out of range.
		if(nameList.size() == 0 || mColumns > 1) 
			return;
				
		if (nameList != null) {
			String sectionLetter = "";
			
			// firstVisibleItem is used directly as an index into nameList.
			NameObject no = nameList.get(firstVisibleItem);
			
			// A favorited name shows a star instead of a letter.
			if(no.isFavorited())
				sectionLetter = "\u2605";
			else
			{
				switch(currentSort) {
				case FIRST:
					// The sort key's initial is used, falling back to the other name; for example,
					// under FIRST an empty first name with last name "smith" gives "S", and two
					// empty names leave the header empty.
					if(no.getFirstName().length() > 0)
						sectionLetter = no.getFirstName().substring(0,1).toUpperCase();
					else if(no.getLastName().length() > 0)
						sectionLetter = no.getLastName().substring(0,1).toUpperCase();
					break;

				case LAST:
					if(no.getLastName().length() > 0)
						sectionLetter = no.getLastName().substring(0,1).toUpperCase();
					else if(no.getFirstName().length() > 0)
						sectionLetter = no.getFirstName().substring(0,1).toUpperCase();
					break;
				default:

					break;
			}
			}
			
			sectionLetter = sectionLetter.toUpperCase();
			LogHelper.debug(TAG, "onScroll() - 3: " + sectionLetter);
			sectionHeader.setText(sectionLetter);									
		}
		
	}
	
	@Override
	public void startActivity(Intent intent) {
	    // Search intents leaving this screen carry the "search" marker together with the list
	    // type, title, guest-speaker flag and file, which onCreate of the new instance reads.
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        intent.putExtra("search", "search");
        	intent.putExtra("listType", listType);
        	intent.putExtra("title", titleTextView.getText().toString());
        	intent.putExtra(GUEST_SPEAKERS, mIsGuestSpeakers);
			intent.putExtra("Object", filename);
	    }
	    super.startActivity(intent);
	}
	
    @Override
    public boolean onSearchRequested() {
        // This bundle reaches the search result's onCreate under SearchManager.APP_DATA, where
        // listType and title are restored from it.
        Bundle appDataBundle = new Bundle();
        appDataBundle.putSerializable("listType", listType);
        appDataBundle.putString("Object", filename);
        appDataBundle.putString("title", title);

        // The search opens with no initial query, does not select it, and is not a global search.
        startSearch(null, false, appDataBundle, false);
        return true;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "cols", which onCreate reads back when it is given saved state.
        outState.putInt("cols", mColumns);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

}
