/*
 * Shows the project's categories as a checklist and returns the chosen category ids. onCreate
 * builds the shown list and a working copy of the chosen ids; taps and the all/none button change
 * only that copy, and the adapter redraws each checkbox from it. Global and the caller see the
 * copy only after OK.
 */
package com.aldadex.general.scheduleView.filterView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Category;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lets the user pick the programme categories to show. The categories are those of the settings
 * (without "not specified"); extra "list" (category names) keeps only the named ones, extra
 * "selected" (category ids) gives the starting choice, else the choice stored in Global. OK
 * stores the choice in Global and answers result 100 with "selected"; an empty choice is
 * refused. Back leaves everything as it was.
 */
public class FilterListView extends AppCompatActivity {

	private static final String TAG = "FilterListView";
	/**
	 * Result code sent with the choice instead of RESULT_OK, so a caller must compare against this
	 * value.
	 */
	public static final int RESULT_FILTER = 100;

	private Global appState;
	private ArrayList<Category> categories;
	/**
	 * Ids of chosen categories; it can also hold ids of categories not shown in the list, since
	 * its start value is not filtered.
	 */
	private HashSet<Integer> selected;
	private FilterAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_list);
		Helper.setBackgroundColorToView(findViewById(R.id.filter_list_background));

		appState = (Global) getApplicationContext();
		String project = appState.getProjectName();
		SettingsList sl = appState.getSL(project);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setTitle(R.string.filter);

		Bundle extras = getIntent().getExtras();
		ArrayList<String> names = null;
		HashSet<Integer> given = null;
		if (extras != null) {
			// A missing extra gives null, which keeps every category; both casts are unchecked,
			// hence the suppression above.
			names = (ArrayList<String>) extras.get("list");
			given = (HashSet<Integer>) extras.get("selected");
		}

		categories = new ArrayList<Category>();
		for (Category cat : sl.getCategoriesWithoutNotSpec()) {
			// Kept by name, not id: with list ["Talks"], only a category named Talks is shown.
			if (names == null || names.contains(cat.getName())) {
				categories.add(cat);
			}
		}
		// Copied so that toggling does not change the passed extra or the set held by Global
		// before OK.
		selected = new HashSet<Integer>(given != null ? given : appState.getSelectedCategoriesIdNew(project));
		LogHelper.debug(TAG, "categories: " + categories.size() + ", selected: " + selected);

		ListView listView = (ListView) findViewById(R.id.filter_list_view);
		adapter = new FilterAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int categoryId = categories.get(position).getId();
				// remove returns false when the id was absent, so one call both unchecks and,
				// failing that, checks the row.
				if (!selected.remove(categoryId)) {
					selected.add(categoryId);
				}
				adapter.notifyDataSetChanged();
			}
		});

		Button allNone = (Button) findViewById(R.id.filter_list_all_none);
		allNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allNoneOnClick();
			}
		});

		Button ok = (Button) findViewById(R.id.filter_list_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okOnClick();
			}
		});
	}

	/**
	 * With any category chosen, clears the choice; with none, chooses all.
	 */
	private void allNoneOnClick() {
		// Example: shown ids {1,2,3} with {2} chosen clears all three; a second press then chooses
		// all three. Ids not shown are left alone.
		boolean anyChecked = false;
		for (Category cat : categories) {
			anyChecked |= selected.contains(cat.getId());
		}
		for (Category cat : categories) {
			if (anyChecked) {
				selected.remove(cat.getId());
			} else {
				selected.add(cat.getId());
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void okOnClick() {
		if (selected.isEmpty()) {
			Toast.makeText(this, getString(R.string.choose_category_info_choose_at_least_one), Toast.LENGTH_SHORT).show();
			return;
		}
		// Fresh copies go to Global and to the result so neither shares this activity's set.
		appState.setSelectedCategoriesId(new HashSet<Integer>(selected));

		Intent data = new Intent();
		data.putExtra("selected", new HashSet<Integer>(selected));
		setResult(RESULT_FILTER, data);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Finishing without setResult gives the caller RESULT_CANCELED and leaves Global
			// unchanged.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class FilterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused, so every view in it is set again below.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.filter_list_cell, parent, false);
			}
			Category cat = categories.get(position);
			SettingsList sl = appState.getSL(appState.getProjectName());

			// Colour 0 is fully transparent, hiding the strip when category colours are off.
			row.findViewById(R.id.filter_cell_color).setBackgroundColor(sl.isUseCategoryColors() ? sl.getCategoryColor(cat.getId()) : 0);
			((CheckBox) row.findViewById(R.id.filter_cell_check)).setChecked(selected.contains(cat.getId()));
			((TextView) row.findViewById(R.id.filter_cell_title)).setText(cat.getName());
			return row;
		}
	}
}
