/*
 * Lists the events of the author passed to the host activity under "no". It keeps those entries of
 * the project's scheme list whose name objects include that author's id, sorts them with
 * TitleComparator, and binds them to a ListView through TableAdapterAuthorInner. Row clicks call
 * back into the favorite and open handlers here, which read the PdfObject stored on the clicked
 * view under R.id.program_cell_title. Opening a row starts OralMain or AbstractSlideView, and
 * seeMapOnClick resolves the entry's room to a map pin for MapMain.
 */
package com.aldadex.general.authorView.slideFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.oralPresentation.OralMain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class AuthorEventsFragment extends Fragment implements Serializable {

	public static final String TAG = "AuthorEventsFragment";

	private Global appState;
	private NameObject no;
	private TableAdapterAuthorInner adapter;
	private ListView listView;
	private ArrayList<PdfObject> pdfList;

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		LogHelper.debug(TAG,"AuthorEventsFragment - onCreate()");

		View view = inflater.inflate(R.layout.author_author_list, container, false);
		Helper.setBackgroundColorToView(view.findViewById(R.id.slide_abstract_events_holder));

		appState = (Global) getActivity().getApplicationContext();
		no = (NameObject)getActivity().getIntent().getExtras().get("no");
		// Favorite state is loaded into Global before any rows are bound.
		appState.loadFavoriteStarsAndDisclosure();

		listView = (ListView) view.findViewById(R.id.slide_abstract_list);

		ArrayList<PdfObject> list = appState.getSchemeList(appState.getProjectName());
		pdfList = new ArrayList<PdfObject>();
		// An entry is added once even if the author appears in it twice, because the check returns
		// on the first match.
		for(PdfObject po: list){
			if(isAuthorEqual(no,po)){
				pdfList.add(po);
			}
		}

		LogHelper.debug(TAG,"pdfList: "+pdfList.size());

		// Sort list
		sortList(listView);

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled by the host activity just closes it.
		case android.R.id.home:
			getActivity().finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Matches on id against the no field; an entry with no name objects never matches.
	 */
	private boolean isAuthorEqual(NameObject author, PdfObject pdf)
	{
		for (NameObject no: pdf.getNameObjects())
		{
			if (no.getId() == this.no.getId())
				return true;
		}
		return false;
	}


	protected void sortList(View view)
	{
		TitleComparator comparator = new TitleComparator();

		// Sorts in place, so pdfList keeps the title order the adapter shows.
		Collections.sort(pdfList,comparator);

		LogHelper.debug(TAG,"Adapter: "+adapter);

		View.OnClickListener favoriteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthorEventsFragment.this.favoritesOnClick(v);
			}
		};

		View.OnClickListener openListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthorEventsFragment.this.cellOnClick(v);
			}
		};

		// Rebuilt on every call, with listeners routing row clicks back to this fragment.
		adapter =  new TableAdapterAuthorInner(getActivity(),R.layout.custom_row_view, R.id.title, pdfList,favoriteListener,openListener);

		listView.setAdapter(adapter);

		// Adapter
		adapter.setData(pdfList);
		adapter.notifyDataSetChanged();
	}

	public void favoritesOnClick(View v) {
		// The clicked view must carry its PdfObject under this tag key.
		PdfObject po = (PdfObject)v.getTag(R.id.program_cell_title);
		appState.addOrDeletePdfToFavorites(po, appState.getProjectName());
		// Redraws the rows so the toggled favorite shows.
		adapter.notifyDataSetChanged();
	}

	public void seeMapOnClick(View v) {

		PdfObject po = (PdfObject)v.getTag(R.id.program_cell_title);

		Intent i = new Intent(getActivity(),MapMain.class);
		// Get pin
		MapObject mo = appState.getMapObjectFromMapRoomObject(
				appState.getMapRoomObjectFromId(po.getRoomId(), appState.getProjectName()), appState.getProjectName());
		i.putExtra("map_object", mo);
		i.putExtra("room",po.getRoomId());

		LogHelper.debug(TAG,"seeMapOnClick() - AuthorMain. MO: "+mo+", roomId: "+po.getRoomId());
		startActivity(i);
	}

	public void cellOnClick(View v) {
		PdfObject po = (PdfObject)v.getTag(R.id.program_cell_title);
		// Entries typed "BLOCK" open in OralMain, and any other type opens AbstractSlideView; both
		// receive the entry as "pdf".
		if (po.getType().equals("BLOCK"))
		{
			Intent i = new Intent(getActivity(),OralMain.class);
			i.putExtra("pdf", po);
			startActivity(i);
		}
		else 
		{
			Intent i2 = new Intent(getActivity(),AbstractSlideView.class);
			i2.putExtra("pdf", po);
			startActivity(i2);		
		}

	}

	@Override
	public void onResume() {

		// The adapter is null until onCreateView has bound the list; otherwise the rows are
		// redrawn so changes made elsewhere, such as favorites, show on return.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} 

		super.onResume();
	}

}
