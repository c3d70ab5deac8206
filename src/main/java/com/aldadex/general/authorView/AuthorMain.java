package com.aldadex.general.authorView;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.util.ArrayList;

/**
 * Lists the people of the item passed in the extra "pdf": the authors of a session
 * (PdfObject, from the programme list) or, for an exhibitor (ExhibitorObject, from the exhibitor
 * list), nobody, since an exhibitor carries no people. A tap opens the person in AuthorSlideView.
 */
public class AuthorMain extends SlidingMenuActivity {

	public static final String TAG = "AuthorMain";

	private Global appState;
	private AuthorTableAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.author_main);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		appState = (Global) getApplicationContext();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);

		Object item = getIntent().getExtras().get("pdf");
		ArrayList<NameObject> people = new ArrayList<NameObject>();
		String title = "";
		if (item instanceof PdfObject) {
			PdfObject pdf = (PdfObject) item;
			people.addAll(pdf.getNameObjects());
			title = pdf.getTitle();
		} else if (item instanceof ExhibitorObject) {
			title = ((ExhibitorObject) item).getTitle();
		}
		LogHelper.debug(TAG, "item: " + item + ", people: " + people.size());
		setActionBarTitle(title);

		ListView listView = (ListView) findViewById(R.id.author_main_list);
		listView.setEmptyView(findViewById(R.id.author_main_empty));
		adapter = new AuthorTableAdapter(this, R.layout.custom_row_view, R.id.title, people, AuthorSort.FIRST, ListType.AUTHORS, null, 1, true);
		listView.setAdapter(adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}
}
