/*
 * Shows one author, passed in the launching intent under "no", as swipeable pages with one
 * action-bar tab per page. onCreate builds the page list and hands it to
 * AuthorSectionsPagerAdapter, then adds one tab per adapter page. The pager's page listener and
 * onTabSelected keep the tab and the page in step, and tabs are recolored from the SettingsList
 * colors. onPause and onResume share a pause timestamp in Global to decide whether to relaunch the
 * splash or a background thread. The view click methods are forwarded to the events page's
 * fragment, which is found through the pager's fragment tag.
 */
package com.aldadex.general.authorView.slide;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slideFragments.AuthorEventsFragment;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;

public class AuthorSlideView extends SlidingMenuActivity implements ActionBar.TabListener {

	private Global appState;
	private NameObject no;
	private SettingsList sl;
	public static final String TAG = "AuthorSlideView";

	/**
	 * Page ids stored in pages; a page's position is its index in that list, not the id itself.
	 */
	public static final int PAGE_GENERAL = 100;
	public static final int PAGE_NOTE = 101;
	public static final int PAGE_EVENTS = 102;

	private CustomViewPager mViewPager;
	private ArrayList<Integer> pages;
	private AuthorSectionsPagerAdapter mAppSectionsPagerAdapter;

	private boolean shouldShowSplash = true;

	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.abstract_slide);

		appState = (Global) getApplicationContext();
		sl = appState.getSL();

		// Requires the intent extras to hold a NameObject under "no"; the events fragment reads
		// the same extra.
		no = (NameObject)this.getIntent().getExtras().get("no");

		// Pages
		pages = new ArrayList<Integer>(); 
		// Order is general, optional events, then note: when events are shown in general the list
		// is [100, 101], otherwise [100, 102, 101] with events at position 1.
		pages.add(PAGE_GENERAL);
		if (!appState.getSL(appState.getProjectName()).isEventsInGeneral())
		{
			pages.add(PAGE_EVENTS);
		}

		pages.add(PAGE_NOTE);


		// The adapter gets this same list, so its count and titles decide the tabs built below.
		mAppSectionsPagerAdapter = new AuthorSectionsPagerAdapter(getSupportFragmentManager(),no,pages,getBaseContext(),this);

		//*****************************************************************************************
		//*************	 /* ActionBar Sectionen */
		//*****************************************************************************************

		final ActionBar  actionBar = getSupportActionBar();
		getIntent().setAction(Intent.ACTION_VIEW);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(""); 
		actionBar.setBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));

		// Setup tab
		// Setup Swipe
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// On each swipe this selects the matching tab and repaints every tab, because the tab
		// views hold their colors directly.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {


				// When swiping between different app sections, select the corresponding tab.
				// We can also use ActionBar.Tab#select() to do this if we have a reference to the
				// Tab.
				supportInvalidateOptionsMenu();
				actionBar.setSelectedNavigationItem(position);
				// Try and get color for cell

				for (int i = 0; i < actionBar.getTabCount(); i++)
				{
					Tab tab = actionBar.getTabAt(i);
					TextView title = (TextView)tab.getCustomView().findViewById(R.id.actionbar_tab_title);
					RelativeLayout layout = (RelativeLayout)tab.getCustomView().findViewById(R.id.actionbar_tab_background);
					RelativeLayout holder = (RelativeLayout)tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);

					holder.setBackgroundColor(sl.colorBackgroundTop);

					// Only the outer tabs get a 20 dip inset; with a single tab only the left
					// inset is applied, because of the else-if.
					if (i == 0)
						holder.setPadding(appState.getDip(20), 0, 0, 0);
					else if (i == actionBar.getTabCount()-1)
						holder.setPadding(0, 0, appState.getDip(20), 0);

					// The selected tab uses the selected colors; the others get the normal text
					// color on a transparent background.
					if (i == position)
					{
						title.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);
						layout.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);
					}
					else 
					{
						title.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);
						layout.setBackgroundColor(Color.TRANSPARENT);
					}
				}

			}

		});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.

			Tab tab =  actionBar.newTab();
			// This activity is the listener, so tapping a tab lands in onTabSelected and moves the
			// pager.
			tab.setTabListener(this);
			tab.setCustomView(R.layout.actionbar_tab);

			TextView title = (TextView)tab.getCustomView().findViewById(R.id.actionbar_tab_title);
			title.setText(
					mAppSectionsPagerAdapter.getPageTitle(i));

			RelativeLayout layout = (RelativeLayout)tab.getCustomView().findViewById(R.id.actionbar_tab_background);
			RelativeLayout holder = (RelativeLayout)tab.getCustomView().findViewById(R.id.actionbar_tab_background_holder);

			holder.setBackgroundColor(sl.colorBackgroundTop);

			// Select first tab
			if (i == 0)
			{
				// The first tab is painted as selected here because the pager starts at position 0
				// and onPageSelected has not fired yet.
				title.setTextColor(sl.colorTabbedViewSegmentForegroundSelected);
				layout.setBackgroundColor(sl.colorTabbedViewSegmentBackgroundSelected);

			}
			else 
			{
				title.setTextColor(sl.colorTabbedViewSegmentForegroundNormal);
				layout.setBackgroundColor(Color.TRANSPARENT);
			}


			actionBar.addTab(tab);



		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Recorded in Global so onResume can measure how long the app was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();


		// The splash or a background thread starts only after a pause longer than the splash time:
		// paused at 1000 ms and resumed later than 1000 plus the splash time triggers it, and a
		// shorter pause does nothing.
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime()) {
			if (shouldShowSplash) {
				shouldShowSplash = true;
				// The project's settings choose between showing SplashScreen and starting a
				// BackgroundThread directly.
				if (appState.getSL(appState.getProjectName()).isUseSplash()) {
					Intent intent = new Intent(this, SplashScreen.class);
					intent.putExtra("", "");
					startActivity(intent);
				} else {
					BackgroundThread backgroundThread = new BackgroundThread(getBaseContext(), appState);
					backgroundThread.start();
				}
			}
		}
	}


	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		supportInvalidateOptionsMenu();
		LogHelper.debug(TAG,"onTabSelected(): "+tab.getPosition());
		// Tab positions equal page positions because the tabs were added in adapter order.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public ArrayList<Integer> getPages() {
		return pages;
	}

	/**
	 * Only this field changes; the tabs built in onCreate stay as they are, while the click
	 * forwarders below look up positions in the new list.
	 */
	public void setPages(ArrayList<Integer> pages) {
		this.pages = pages;
	}

	public void cellOnClick(View v) {
		// indexOf gives -1 when the events page was left out; instanceof is false for null, so
		// nothing is forwarded unless an events fragment is found by that tag.
		Fragment fragment = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (fragment instanceof AuthorEventsFragment)
		{
			AuthorEventsFragment f = (AuthorEventsFragment) fragment;
			f.cellOnClick(v);
		}

	}

	public void seeMapOnClick(View v) {
		Fragment fragment = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (fragment instanceof AuthorEventsFragment)
		{
			AuthorEventsFragment f = (AuthorEventsFragment) fragment;
			f.seeMapOnClick(v);
		}
	}

	public void favoritesOnClick(View v) {
		Fragment fragment = findFragmentByPosition(pages.indexOf(PAGE_EVENTS));
		if (fragment instanceof AuthorEventsFragment)
		{
			AuthorEventsFragment f = (AuthorEventsFragment) fragment;
			f.favoritesOnClick(v);
		}
	}

	/**
	 * Looks up an already created page fragment by the "android:switcher:<pager id>:<item id>" tag
	 * form that the support library's FragmentPagerAdapter assigns; findFragmentByTag returns null
	 * if that page has not been created.
	 */
	public Fragment findFragmentByPosition(int position)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mAppSectionsPagerAdapter.getItemId(position));
		return fragment;
	}

}
