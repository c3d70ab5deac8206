package com.aldadex.general.authorView.slide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.aldadex.general.R;
import com.aldadex.general.authorView.slideFragments.AuthorEventsFragment;
import com.aldadex.general.authorView.slideFragments.AuthorGeneralFragment;
import com.aldadex.general.authorView.slideFragments.AuthorNoteFragment;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;

import java.util.ArrayList;

/**
 * The pages of AuthorSlideView, one per entry of pages: PAGE_GENERAL, PAGE_EVENTS and PAGE_NOTE.
 * The general and events pages read the person from the activity's extra "no"; the note page
 * gets it as an argument. Item ids are the positions (FragmentPagerAdapter's default), so the
 * activity finds a page by the tag "android:switcher:<pager id>:<position>", and position -1 (no
 * such page) finds nothing.
 */
public class AuthorSectionsPagerAdapter extends FragmentPagerAdapter {

	public static final String TAG = "AuthorSectionsPagerAdapter";

	private NameObject no;
	private ArrayList<Integer> pages;
	private Context context;

	/**
	 * The activity is the host of the pages; the adapter needs no more of it than the fragment
	 * manager it was given.
	 */
	public AuthorSectionsPagerAdapter(FragmentManager fm, NameObject no, ArrayList<Integer> pages, Context context, AuthorSlideView activity) {
		super(fm);
		this.no = no;
		this.pages = pages;
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		LogHelper.debug(TAG, "getItem(" + position + "): " + pages.get(position));
		switch (pages.get(position)) {
			case AuthorSlideView.PAGE_EVENTS:
				return new AuthorEventsFragment();
			case AuthorSlideView.PAGE_NOTE:
				return AuthorNoteFragment.newInstance(no);
			case AuthorSlideView.PAGE_GENERAL:
			default:
				return new AuthorGeneralFragment();
		}
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (pages.get(position)) {
			case AuthorSlideView.PAGE_EVENTS:
				return context.getString(R.string.author_page_events);
			case AuthorSlideView.PAGE_NOTE:
				return context.getString(R.string.author_page_note);
			case AuthorSlideView.PAGE_GENERAL:
			default:
				return context.getString(R.string.author_page_general);
		}
	}
}
