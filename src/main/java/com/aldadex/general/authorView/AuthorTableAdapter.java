package com.aldadex.general.authorView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ExhibitorScanEditPerson;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;

import java.util.ArrayList;

/**
 * Name cells of a name list: the given row layout (custom_row_view) in one column or list mode,
 * author_grid_cell in more columns. A cell shows the name in the order of the sort ("Lee, Ann"
 * for LAST, "Ann Lee" for FIRST) and the company, city or institution below it. A tap opens the
 * person in AuthorSlideView (extra "no"); in a list of exhibitor scans it opens
 * ExhibitorScanEditPerson instead. The sections are the first letters of the names in the sort
 * order.
 */
public class AuthorTableAdapter extends ArrayAdapter<NameObject> implements SectionIndexer {

	public static final String TAG = "AuthorTableAdapter";

	private LayoutInflater mInflater;
	private ArrayList<NameObject> data;
	private AuthorSort sort;
	private ListType listType;
	private String fileName;
	private int resource, textViewResourceId, columnCount;
	private boolean useOnlyList;

	// section letters in list order, and the section of every position
	private ArrayList<String> sections = new ArrayList<String>();
	private ArrayList<Integer> sectionStarts = new ArrayList<Integer>();
	private int[] sectionOfPosition = new int[0];

	/**
	 * The list is used as is (not copied), so the host's changes to it show after
	 * notifyDataSetChanged. fileName is the attender list the names come from (null for authors).
	 */
	public AuthorTableAdapter(Context context, int resource, int textViewResourceId, ArrayList<NameObject> data,
			AuthorSort sort, ListType listType, String fileName, int columnCount, boolean useOnlyList) {
		super(context, resource, textViewResourceId, data);
		this.resource = resource;
		this.textViewResourceId = textViewResourceId;
		this.data = data;
		this.sort = sort;
		this.listType = listType;
		this.fileName = fileName;
		this.columnCount = columnCount;
		this.useOnlyList = useOnlyList;
		// The activity's inflater and context, so the cells start activities from it.
		mInflater = LayoutInflater.from(context);
		updateSectionList(sort);
		LogHelper.debug(TAG, "listType: " + listType + ", file: " + fileName + ", names: " + getCount());
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	/**
	 * Shows another list (or the same one after a change); call updateSectionList after it.
	 */
	public void setData(ArrayList<NameObject> data) {
		this.data = data;
	}

	/**
	 * Takes the sort order for the names shown and rebuilds the section letters from the
	 * current list, which must already be sorted that way.
	 */
	public void updateSectionList(AuthorSort sort) {
		this.sort = sort;
		sections = new ArrayList<String>();
		sectionStarts = new ArrayList<Integer>();
		sectionOfPosition = new int[getCount()];
		for (int i = 0; i < getCount(); i++) {
			String letter = sectionLetter(data.get(i));
			if (sections.size() == 0 || !sections.get(sections.size() - 1).equals(letter)) {
				sections.add(letter);
				sectionStarts.add(i);
			}
			sectionOfPosition[i] = sections.size() - 1;
		}
	}

	/**
	 * The first letter of the name that the sort goes by, falling back to the other name.
	 */
	private String sectionLetter(NameObject no) {
		String first = sort == AuthorSort.LAST ? no.getLastName() : no.getFirstName();
		String second = sort == AuthorSort.LAST ? no.getFirstName() : no.getLastName();
		String name = first.trim().length() > 0 ? first.trim() : second.trim();
		return name.length() > 0 ? name.substring(0, 1).toUpperCase() : "";
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public NameObject getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionStarts.size() == 0)
			return 0;
		return sectionStarts.get(Math.max(0, Math.min(section, sectionStarts.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= sectionOfPosition.length)
			return 0;
		return sectionOfPosition[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layout = (useOnlyList || columnCount <= 1) ? resource : R.layout.author_grid_cell;

		View row = convertView;
		ViewHolder holder = row == null ? null : (ViewHolder) row.getTag();
		// A recycled cell from the other mode is not reused.
		if (holder == null || holder.layout != layout) {
			row = mInflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.layout = layout;
			holder.name = (TextView) row.findViewById(textViewResourceId);
			holder.subtitle = (TextView) row.findViewById(R.id.author_cell_subtitle);
			row.setTag(holder);
			row.setOnClickListener(cellListener);
		}

		NameObject no = data.get(position);
		holder.name.setText(sort == AuthorSort.LAST ? no.getLastFirstName() : no.getFirstLastName());
		String subtitle = no.getSubtitle();
		holder.subtitle.setText(subtitle);
		holder.subtitle.setVisibility(subtitle.length() > 0 ? View.VISIBLE : View.GONE);

		// The person is read back from the cell on a tap.
		row.setTag(R.id.author_cell_subtitle, no);
		return row;
	}

	private final View.OnClickListener cellListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NameObject no = (NameObject) v.getTag(R.id.author_cell_subtitle);
			LogHelper.debug(TAG, "cell tap: " + no);
			Intent intent;
			if (listType == ListType.EXHIBITOR_SCANS) {
				intent = new Intent(getContext(), ExhibitorScanEditPerson.class);
				intent.putExtra(ExhibitorScanEditPerson.NAME_OBJECT, no);
			} else {
				intent = new Intent(getContext(), AuthorSlideView.class);
				intent.putExtra("no", no);
			}
			getContext().startActivity(intent);
		}
	};

	static class ViewHolder {
		int layout;
		TextView name;
		TextView subtitle;
	}
}
