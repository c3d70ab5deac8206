package com.aldadex.general.TableView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of sessions (the schedule_list_cell layout): time and room, title, people, category
 * colour, favourite star with its vote counter and a map button.
 *
 * Every row carries its PdfObject under the tag key R.id.program_cell_title on the row, the star
 * and the map button. For the host's XML handlers the row's id is its index, and the star and
 * map button carry the index as plain tag; the star also carries R.string.selected = 1 when the
 * session is a favourite, else 0. The given listeners replace the XML handlers of the star
 * (favourite) and of the row (open); a null listener leaves the XML handler in place. The
 * author button is hidden here.
 */
public class TableAdapterAuthorInner extends ArrayAdapter<PdfObject> {

	private ArrayList<PdfObject> data;
	private View.OnClickListener favoriteListener;
	private View.OnClickListener openListener;
	private Global appState;
	private LayoutInflater inflater;

	/**
	 * @param resource and textViewResourceId are kept for ArrayAdapter; the rows are always
	 *        schedule_list_cell
	 */
	public TableAdapterAuthorInner(Context context, int resource, int textViewResourceId, ArrayList<PdfObject> data,
			View.OnClickListener favoriteListener, View.OnClickListener openListener) {
		super(context, resource, textViewResourceId, data);
		this.data = data;
		this.favoriteListener = favoriteListener;
		this.openListener = openListener;
		this.appState = (Global) context.getApplicationContext();
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Shows another list (or the same one after a change).
	 */
	public void setData(ArrayList<PdfObject> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public PdfObject getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.schedule_list_cell, parent, false);
		}
		PdfObject pdf = data.get(position);
		String project = appState.getProjectName();
		SettingsList sl = appState.getSL(project);

		row.setId(position);
		row.setTag(R.id.program_cell_title, pdf);
		if (openListener != null) {
			row.setOnClickListener(openListener);
		}

		TextView time = (TextView) row.findViewById(R.id.schedule_cell_time);
		TextView title = (TextView) row.findViewById(R.id.schedule_cell_title);
		TextView people = (TextView) row.findViewById(R.id.schedule_cell_people);

		String timeText = pdf.getTime();
		if (pdf.getRoomName().length() > 0) {
			timeText = timeText.length() > 0 ? timeText + ", " + pdf.getRoomName() : pdf.getRoomName();
		}
		time.setText(timeText);
		title.setText(pdf.getTitle());
		String peopleText = pdf.getPeopleToShowInCell();
		people.setText(peopleText);
		people.setVisibility(peopleText.length() > 0 ? View.VISIBLE : View.GONE);

		// The colour of the first selected category (of the first category without a selection).
		View colorBar = row.findViewById(R.id.schedule_cell_category_color);
		int color = 0;
		if (sl.isUseCategoryColors()) {
			color = sl.getCategoryColor(pdf.getCategoryFirstIdWithSelected(appState.getSelectedCategoriesIdNew(project)));
		}
		colorBar.setBackgroundColor(color);

		boolean favorite = appState.pdfIsInFavorites(pdf);
		View star = row.findViewById(R.id.schedule_cell_star);
		star.setTag(Integer.valueOf(position));
		star.setTag(R.string.selected, favorite ? 1 : 0);
		star.setTag(R.id.program_cell_title, pdf);
		// Each star gets its own drawable instance, so the rows do not share bounds.
		Drawable starDrawable = favorite ? appState.getStarSelected() : appState.getStar();
		star.setBackgroundDrawable(starDrawable.getConstantState().newDrawable(getContext().getResources()));
		if (favoriteListener != null) {
			star.setOnClickListener(favoriteListener);
		}

		TextView counter = (TextView) row.findViewById(R.id.abstract_cell_star_text);
		if (pdf.getUseCount()) {
			HashMap<String, Integer> votes = appState.getUnconferenceMap(project);
			Integer count = votes.get("" + pdf.getId());
			counter.setText("" + (count == null ? 0 : count));
			counter.setTextColor(getContext().getResources().getColor(favorite ? R.color.starCounterSelected : R.color.starCounterNormal));
			counter.setVisibility(View.VISIBLE);
		} else {
			counter.setText("");
			counter.setVisibility(View.GONE);
		}

		// The map button shows only for a room that is on a map.
		View map = row.findViewById(R.id.schedule_cell_map);
		map.setTag(Integer.valueOf(position));
		map.setTag(R.id.program_cell_title, pdf);
		boolean onMap = pdf.getRoomId().length() > 0 && appState.getMapRoomObjectFromId(pdf.getRoomId(), project) != null;
		map.setVisibility(onMap ? View.VISIBLE : View.GONE);

		View author = row.findViewById(R.id.schedule_cell_author);
		author.setTag(Integer.valueOf(position));
		author.setTag(R.id.program_cell_title, pdf);
		author.setVisibility(View.GONE);

		return row;
	}
}
