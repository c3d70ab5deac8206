/*
 * Lists exhibitors on top of ExhibitorTableView, which supplies the grid, adapter, pdfList, column
 * count and splash flag used here. onCreate sets the shared search type and a title from the
 * optional "title" extra. The menu adds a search view and a switch between a one-column list and a
 * multi-column grid. The cell click handlers find the exhibitor from the view tag or view id and
 * open its detail screen, its author, the map, a favourite toggle or a quiz-walk answer dialog.
 */
package com.aldadex.general.exhibitorView;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AuthorMain;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorTableView.ExhibitorTableView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.quizwalk.QuizAnswer;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class ExhibitorListView extends ExhibitorTableView {
	
	
	public final static String TAG = "ExhibitorListView";
	
	
	private Global appState;
	private AlertDialog dialog;
	private EditText dialogText;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		
		appState = (Global)getApplicationContext();
		
		Intent intent = getIntent();
		
		Bundle bundle = intent.getExtras();  
		
		// setSearchType tells the shared app object that searches started here target exhibitors.
		appState.loadFavoriteStarsAndDisclosure();
		appState.setSearchType(ListType.EXHIBITORS);
		
		String pageTitle = "";
		// The title defaults to empty when the extra is missing; the extras bundle itself must
		// still be present.
		if (bundle.containsKey("title")) {
			pageTitle = bundle.getString("title");
		}
		
		setActionBarTitle(pageTitle);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshes the cells on return so changes made on the detail screen, such as favourite
		// stars, show up.
		if (adapter != null) adapter.notifyDataSetChanged();
		// Same splash-or-background rule as the detail screen, gated by the inherited
		// shouldShowSplash flag.
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else new BackgroundThread(getBaseContext(), appState).start();
		}
		
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.exhibitors_list_menu, menu);
		
		ActionBarHelper.setImageFilter(menu, this);
		
		// Binds the action-bar SearchView to this activity's searchable configuration and keeps it
		// expanded rather than iconified.
		MenuItem searchItem = menu.findItem(R.id.action_search);
	    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        	
	    SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem); 
	    searchView.setSearchableInfo(
	            searchManager.getSearchableInfo(getComponentName()));
	    searchView.setIconifiedByDefault(false);
	    
	    ActionBarHelper.setImageFilterToSearchView(searchView, this);
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.action_list_change) {
			// Switches between 1 column and the portrait column count from resources; with
			// cols_portrait of 3, the grid shows 3 columns in portrait and 4 in landscape. Section
			// headers appear only in single-column mode.
			if (mColumns == 1) {
				mColumns = getResources().getInteger(R.integer.cols_portrait);
			} else mColumns = 1;
			
			if (mColumns == 1) {
				gridView.setColumnCountPortrait(1);
				gridView.setColumnCountLandscape(1);
				sectionHeaderLayout.setVisibility(View.VISIBLE);
			} else {
				gridView.setColumnCountPortrait(mColumns);
				gridView.setColumnCountLandscape(mColumns+1);
				sectionHeaderLayout.setVisibility(View.GONE);
			}
			
			adapter.setColumnCount(mColumns);
			
			adapter.notifyDataSetChanged();
			
			// The item's title names the mode that the next tap switches to.
			if (mColumns == 1) {
				item.setTitle(R.string.grid_view);
			} else {
				item.setTitle(R.string.list_view);
			}
		} 
			
		// Also reached after the column switch; only the home case returns earlier.
		return super.onOptionsItemSelected(item);
		
	    
	}
	
	public void authorOnClick(View view) {
    	// The tag holds the row index into pdfList.
    	int position = (Integer)view.getTag();
    	Intent intent = new Intent(this, AuthorMain.class);
    	intent.putExtra("pdf", pdfList.get(position));
    	startActivity(intent);
    }
    
    
    public void seeMapOnClick(View view) {
    	int position = (Integer)view.getTag();
    	ExhibitorObject exh = pdfList.get(position);
    	
    	// The map opens only when the exhibitor's room id is a known map room; otherwise the tap
    	// does nothing. The map object is found from the room id through its room object.
    	if (appState.getMapRoomIds().contains(exh.getRoomId())) {
    		Intent intent = new Intent(this, MapMain.class);
        	intent.putExtra("map_object", appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(exh.getRoomId(), appState.getProjectName()), appState.getProjectName()));
        	intent.putExtra("exhibitor", exh);
        	startActivity(intent);
    	}
    	
    	
    }
    
   
    public void quizWalkOnClick(View view) {
    	LogHelper.debug(TAG, "quizWalkOnClick()");
    	
    	int position = (Integer)view.getTag();
    	ExhibitorObject exh = pdfList.get(position);
    	
        showQuizModal(exh);
    }
	
	public void favoriteOnClick(View view) {
    	ImageView iv = (ImageView)view;
    	// Here the tag is the ExhibitorObject itself, not an index, and the star is set from a
    	// fresh favourites query after the toggle.
    	ExhibitorObject exh = (ExhibitorObject)view.getTag();
    	
    	appState.addOrDeleteExhibitorToExhibitorFavorites(exh);
		
		if (appState.exhibitorIsInFavorites(exh)) {
			iv.setImageDrawable(appState.getStarSelected());
		} else {
			iv.setImageDrawable(appState.getStar());
		}
		
		adapter.notifyDataSetChanged();
    }
	
    public void cellOnClick(View view) {
    	// The cell's view id is used as the pdfList index, so each cell must carry its position as
    	// its id. Its updated marker is cleared before the detail screen opens.
    	int id = view.getId();
    	
    	ExhibitorObject exh = pdfList.get(id);
    	appState.removeUpdatedFromExhibitors(exh.getId());
    	Intent intent = new Intent(this, ExhibitorInner.class);
    	intent.putExtra("exh", exh);
    	startActivity(intent);
    	appState.addEvent(Global.GAClickName.EXHIBITOR, "cellOnClick", exh.getTitle());
    }
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current column count under "cols" before the base class saves its own state.
        outState.putInt("cols", mColumns);
        super.onSaveInstanceState(outState);
    }
	
	
    /**
     * The dialog and dialogText fields are reassigned on each call, and the save and cancel
     * listeners read them, so they act on the latest dialog. An earlier answer for the exhibitor's
     * id fills the text in advance; saving stores the typed text with that id and title.
     */
    private void showQuizModal(final ExhibitorObject eo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
	    
	    View view = getLayoutInflater().inflate(R.layout.dialog_quiz, null);

	    // The minimum width is in pixels.
	    view.setMinimumWidth(400);
	    
	    Button save = (Button) view.findViewById(R.id.dialog_quiz_save);
	    save.setOnClickListener(new View.OnClickListener() {
	        @Override public void onClick(View v) {
	        	QuizAnswer qa = new QuizAnswer();
	        	qa.setAnswer(dialogText.getText().toString());
	        	qa.setId(eo.getId());
	        	qa.setTitle(eo.getTitle());
	        	
	        	appState.addQuizWalkAnswer(qa);
	            
	           dialog.dismiss();
	        }
	    });
	    
	    Button cancel = (Button) view.findViewById(R.id.dialog_quiz_cancel);
	    cancel.setOnClickListener(new View.OnClickListener() {
	        @Override public void onClick(View v) {
	            dialog.dismiss();
	        }
	    });
	    
	    TextView tv_title = (TextView) view.findViewById(R.id.dialog_quiz_title);
	    tv_title.setText(this.getString(R.string.quiz_walk));
	    
	    TextView tv_title_under = (TextView) view.findViewById(R.id.dialog_quiz_title_under);
	    tv_title_under.setText(eo.getTitle());
	    
	    dialogText = (EditText) view.findViewById(R.id.dialog_quiz_edit_text);
	    
	    QuizAnswer qa = appState.getQuizWalkAnswer(eo.getId());
	    if (qa != null) {
	    	dialogText.setText(qa.getAnswer());
	    }
	    
	    dialog = builder.create();
	    // setView with zero spacing removes the dialog's default padding around the custom layout.
	    dialog.setView(view, 0, 0, 0, 0);
	    dialog.show();
	}
    
	
}
