package com.aldadex.general.exhibitorTableView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;

import java.util.ArrayList;

/**
 * Rows of ExhibitorTableView: exhibitor_list_cell in one column, exhibitor_grid_cell in more.
 * Each row has the logo, the title, the star (tag = the ExhibitorObject), the map button (tag =
 * position, only for a known map room) and the quiz walk button (tag = position, only for quiz
 * companies); the row's view id is its position. Their onClick handlers are named in the layouts.
 */
public class ExhibitorTableAdapter extends ArrayAdapter<ExhibitorObject> {

	private LayoutInflater mInflater;
	private Global appState;
	private int columnCount;
	
	/**
	 * The list is used as is (not copied), so the host's changes to it show after
	 * notifyDataSetChanged.
	 */
	public ExhibitorTableAdapter(Context context, ArrayList<ExhibitorObject> exhibitors, int columnCount) {
		super(context, R.layout.exhibitor_list_cell, exhibitors);
		this.columnCount = columnCount;
		// The activity's inflater, so the layouts' onClick handlers are found on the activity.
		mInflater = LayoutInflater.from(context);
		appState = (Global)context.getApplicationContext();
	}
	
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layout = columnCount > 1 ? R.layout.exhibitor_grid_cell : R.layout.exhibitor_list_cell;
		
		View row = convertView;
		ViewHolder holder = row == null ? null : (ViewHolder)row.getTag();
		// A recycled row from the other mode is not reused.
		if (holder == null || holder.layout != layout) {
			row = mInflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.layout = layout;
			holder.logo = (ImageView)row.findViewById(R.id.exhibitor_cell_logo);
			holder.title = (TextView)row.findViewById(R.id.exhibitor_cell_title);
			holder.star = (ImageView)row.findViewById(R.id.exhibitor_cell_star);
			holder.map = (ImageView)row.findViewById(R.id.exhibitor_cell_map);
			holder.quiz = (ImageView)row.findViewById(R.id.exhibitor_cell_quiz);
			row.setTag(holder);
		}
		
		ExhibitorObject exh = getItem(position);
		
		holder.title.setText(exh.getTitle());
		
		int size = appState.getDip(columnCount > 1 ? 120 : 48);
		ImageHelper.setImageToViewWithHideIfNotFound(exh.getMiniLogo(), exh.getLogo(), holder.logo, size, size, appState);
		
		holder.star.setTag(exh);
		if (appState.exhibitorIsInFavorites(exh)) {
			holder.star.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
		} else holder.star.setImageDrawable(appState.getStar().getConstantState().newDrawable());
		
		holder.map.setTag(position);
		if (appState.getMapRoomIds().contains(exh.getRoomId())) {
			holder.map.setVisibility(View.VISIBLE);
		} else holder.map.setVisibility(View.GONE);
		
		holder.quiz.setTag(position);
		if (appState.getExhibitorQuizCompanyIds().contains(exh.getId())) {
			holder.quiz.setVisibility(View.VISIBLE);
		} else holder.quiz.setVisibility(View.GONE);
		
		// cellOnClick reads the position from the view id.
		row.setId(position);
		
		return row;
	}
	
	static class ViewHolder {
		int layout;
		ImageView logo;
		TextView title;
		ImageView star;
		ImageView map;
		ImageView quiz;
	}
}
