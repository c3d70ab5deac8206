/*
 * Shows the inner events of one parent event as a time-sorted ListView, with tap to open and a
 * star to favourite. onCreateView reads the parent PdfObject and the inner-event list from the
 * fragment arguments, loads favourite state in Global, then calls sortList. sortList sorts pdfList
 * in place and builds a TableAdapterAuthorInner over that same list with two listeners. The open
 * listener shows an event in AbstractSlideView, and the star listener goes through
 * favoritesOnClick. That method updates Global's favourites and unconference counts, the star
 * drawable and the row's counter.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class EventsFragment extends Fragment implements Serializable {

    public static final String TAG = "EventsFragment";

    /**
     * Application-wide state, assigned in onCreateView and used by every handler for favourites,
     * schedule marks, maps and analytics.
     */
    private Global appState;

    /**
     * Parent event from the "pdf" argument; emailOnClick takes its address and title from here.
     */
    private PdfObject pdf;
    /**
     * Inner events from the "inner_events" argument, sorted in place by sortList; row tags hold
     * indexes into this list, so its order is the adapter's order.
     */
    private ArrayList<PdfObject> pdfList;

    private ListView listView;
    private TableAdapterAuthorInner adapter;
    private RelativeLayout eventsHolder;

    public static final String IN_GENERAL_TAB = "in_general_tab";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        LogHelper.debug(TAG, "EventsFragment - onCreate()");
        View view = inflater.inflate(R.layout.slide_abstract_events,container, false);
        Helper.setBackgroundColorToView(view.findViewById(R.id.slide_abstract_events_holder));
        // Cast relies on the application object being a Global.
        appState = (Global) getActivity().getApplicationContext();

        Bundle bundle = getArguments();
        pdf = (PdfObject) bundle.get("pdf");

        if(bundle.containsKey("inner_events") && bundle.get("inner_events")!=null){
            pdfList = (ArrayList) bundle.get("inner_events");
        }
        // Runs before sortList creates the adapter, so favourite data is loaded before any row is
        // drawn.
        appState.loadFavoriteStarsAndDisclosure();

        eventsHolder = (RelativeLayout) view.findViewById(R.id.slide_abstract_events_holder);
        listView = (ListView)view.findViewById(R.id.slide_abstract_list);


        appState.getSchemeList(appState.getProjectName());
        // The argument is not used inside sortList, which works on the listView field set just
        // above.
        sortList(listView);

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogHelper.debug(getClass().toString(), "onCreateOptionsMenu()");
        // Clearing first drops items added by the activity before the empty menu and image filter
        // are applied.
        menu.clear();
        inflater.inflate(R.menu.menu_empty, menu);
        ActionBarHelper.setImageFilter(menu, getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button closes the whole host activity rather than popping the
        // fragment.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void sortList(View rowView){

            TimeComparator timeComparator = new TimeComparator();
            // The sort happens before the adapter is built on the same list, so the positions
            // stored in row tags index the sorted order.
            Collections.sort(pdfList, timeComparator);

        LogHelper.debug(TAG, "Adapter: " + adapter);
        // Each row stores its PdfObject under the program_cell_title tag; the click clears the
        // event's updated mark, opens its detail view and records an analytics event with its
        // title.
        View.OnClickListener openListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.debug(TAG, "Cell on click");
                PdfObject pdf = (PdfObject)v.getTag(R.id.program_cell_title);
                appState.removeUpdatedFromSchedule(pdf.getId());
                Intent intent = new Intent(getActivity(), AbstractSlideView.class);

                intent.putExtra("pdf", pdf);
                startActivity(intent);
                appState.addEvent(Global.GAClickName.PROGRAM,"cellOnClick", pdf.getTitle());

            }
        };

        View.OnClickListener favoriteListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.debug(TAG, "Cell on click");
                favoritesOnClick(v);
                // Redraws the rows so the adapter picks up the toggled favourite state.
                adapter.notifyDataSetChanged();
            }
        };
        adapter = new TableAdapterAuthorInner(getActivity(),R.layout.custom_row_view, R.id.title, pdfList,favoriteListener, openListener);

        listView.setAdapter(adapter);
    }


    public void favoritesOnClick(View v){
        appState.checkIfFirstTimeFavourising(getActivity(),appState.getProjectName());
        // The plain tag holds the row's index into pdfList, not the event id.
        int index = (Integer)v.getTag();
        PdfObject pdf = pdfList.get(index);
        appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
        Object tag = v.getTag(R.string.selected);
        RelativeLayout p = (RelativeLayout)v.getParent();
        TextView counterText = (TextView)p.findViewById(R.id.abstract_cell_star_text);

        HashMap<String,Integer> unconferences = appState.getUnconferenceMap(appState.getProjectName());
        int favorised;
        // A selected tag of 0 means the row was not a favourite, so this click adds it; any other
        // value removes it.
        if((Integer)tag==0){
            // Add
            favorised = 1;
            v.setTag(R.string.selected, 1);
            v.setBackgroundDrawable(appState.getStarSelected());
            counterText.setTextColor(getResources().getColor(R.color.starCounterSelected));
            (new UploadUnconferenceThread(""+pdf.getId(), appState, true)).uploadUnconference();
            // Counts are keyed by the id as a string. For id 42 holding 3, adding stores 4; a
            // first add stores 1, and a removal changes only an existing key.
            if(unconferences.containsKey(""+pdf.getId())){
                unconferences.put(""+pdf.getId(),(unconferences.get(""+pdf.getId())).intValue()+1);
            } else {
                unconferences.put(""+pdf.getId(),1);
            }
        } else {
            // Delete
            favorised = 0;
            v.setTag(R.string.selected,0);
            v.setBackgroundDrawable(appState.getStar());
            counterText.setTextColor(getResources().getColor(R.color.starCounterNormal));
            (new UploadUnconferenceThread(""+pdf.getId(), appState, false)).uploadUnconference();
            if(unconferences.containsKey(""+pdf.getId())){
                unconferences.put(""+pdf.getId(),(unconferences.get(""+pdf.getId())).intValue()-1);
            }
        }
        // Only events with counting enabled update the visible counter. A text that fails to parse
        // counts as 0, so "" becomes 1 on add, "5" becomes 6, and removing at "0" stays 0 because
        // the decrement stops at zero.
        if(pdf.getUseCount()){
            int count=0;
            try {
                count = Integer.parseInt(counterText.getText().toString());
            } catch (Exception e){}

            if(favorised!=0){
                count++;
            } else if(count>0){
                count--;
            }

            counterText.setText(count+"");
            final Animation scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
            // Resetting and clearing any running animation lets the scale effect restart on quick
            // repeated taps.
            scaleAnimation.reset();
            counterText.clearAnimation();
            counterText.startAnimation(scaleAnimation);
        }
    }




    public void seeMapOnClick(View v){
        int index = (Integer)v.getTag();
        PdfObject pdf = pdfList.get(index);

        Intent intent = new Intent(getActivity(), MapMain.class);
        // The room id is resolved to a map room object, then to the MapObject passed to MapMain
        // together with the raw room id.
        MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId(),appState.getProjectName()),appState.getProjectName());
        intent.putExtra("map_object", mo);
        intent.putExtra("room",pdf.getRoomId());
        LogHelper.debug(TAG, "seeMapOnClick() - OralMain. MO: " + mo + ", roomId: "+ pdf.getRoomId());

        startActivity(intent);

    }

    public void cellOnClick(View v){
        // Unlike the other handlers, this reads the index from the view's id rather than from its
        // tag.
        PdfObject pdf = pdfList.get(v.getId());

        appState.removeUpdatedFromSchedule(pdf.getId());

        Intent intent = new Intent(getActivity(), AbstractSlideView.class);
        intent.putExtra("pdf", pdf);
        startActivity(intent);
    }

    public void emailOnClick(){
        // A mailto URI addressed to the parent event's email. The subject is its title, and the
        // body is the project's default text, a blank line, then the sent_through string.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", pdf.getEmail(), null));

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, pdf.getTitle());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, appState.getSL(appState.getProjectName()).getDefaultEmailText() + "\n\n" + getString(R.string.sent_through));

        try {
            // The chooser lets the user pick a mail app; if no activity can handle it, a short
            // toast is shown instead.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
        }

    }



    @Override
    public void onResume() {
        // Refreshing on resume redraws the rows from Global state that may have changed while
        // another screen was on top; the null check covers a resume before sortList has built the
        // adapter.
        if(adapter!=null) adapter.notifyDataSetChanged();
        super.onResume();
    }
}
