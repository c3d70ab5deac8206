/*
 * Activity that lists the conference schedule one day at a time and lets the user sort it, filter
 * it, search it and open sessions, maps, authors and the programme PDF. It extends TableView and
 * reads or writes the inherited listType, isSearching, pdfList, currentDay, currentSort,
 * filterCategories and filtersSelected, while project settings and favourites come from the Global
 * application object. onCreate wires the sort tabs, the navigation buttons and the day gallery,
 * and hides controls according to the project settings, the list type and search mode. It then
 * picks a starting day from the project start date and applies the time sort. Choosing a day goes
 * through daySpinnerOnClick, which reloads the data and then sorts it again. Choosing a tab goes
 * through sortOnClick, which sets the highlight, and then sortListWithKey. Per-row handlers find
 * their PdfObject by using a view's tag or id as an index into pdfList.
 */
package com.aldadex.general.scheduleView;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.TableView.TableView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AuthorMain;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Shows the contents of the scientific programme and lets the user sort
 * and filter the list.
 */
public class ScheduleListView extends TableView implements View.OnTouchListener {
	
	private static final String TAG = "ScheduleListView";
	private Global appState;
	/**
	 * Index of the day last applied; daySpinnerOnClick does nothing when the gallery reports this
	 * same index again, and it starts at 0 before any selection.
	 */
	private int daySelected;
	/**
	 * Selected and normal colour pairs for the sort tabs, loaded once in onCreate and applied by
	 * sortOnClick.
	 */
	private int colorImageSelected;
	private int colorButtonSelected;
	private int colorTextSelected;
	private int colorImageNormal;
	private int colorButtonNormal;
	private int colorTextNormal;
	/**
	 * Tabs 1 to 4 sort by TIME, ROOM, AUTHOR_SCHEME and CATEGORY; tab 4 opens the filter screen
	 * instead when the project uses filters.
	 */
	private ImageView sortButton1;
	private ImageView sortButton2;
	private ImageView sortButton3;
	private ImageView sortButton4;
	private TextView sortButton1Text;
	private TextView sortButton2Text;
	private TextView sortButton3Text;
	private TextView sortButton4Text;
	private ImageButton searchButton;
	private ImageButton graphicalScheduleButton;
	private ImageButton pdfOverviewButton;
	/**
	 * Multiplies each colour channel by 0 and adds white, so every drawn pixel of a navigation
	 * icon becomes white while its alpha is kept; onTouch puts this same filter back on ACTION_UP.
	 */
	private LightingColorFilter lightingColorFilter;
	private Gallery gallery;
	private ImageAdapter imageAdapter;
	/**
	 * Programme PDF in the app storage path; onCreateOptionsMenu creates it again so that the menu
	 * follows whether the file exists.
	 */
	private File overviewFile;

	/**
	 * Container of each tab; a click on the container is handled the same way as a click on its
	 * image.
	 */
	private LinearLayout sortLayout1;
	private LinearLayout sortLayout2;
	private LinearLayout sortLayout3;
	private LinearLayout sortLayout4;
	
	/**
	 * Prefix of the per-project SharedPreferences key; the project_name string is appended, so
	 * each project keeps its own first-start flag.
	 */
	public static String FIRST_START = "first_start_schedule";
	public static String FIRST_SCHEDULE_FAVORITE = "schedule_first_favorite";
	/**
	 * Intent extra; when it is true, onCreate opens the graphical schedule right away and closes
	 * this list.
	 */
	public static String GRAPHICAL_FIRST = "graphical_first";

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// The cast only holds if the application class declared for the app is Global.
		appState = ((Global) getApplicationContext());

		// Favourite stars are loaded before any rows are built, so the first render already shows
		// them.
		appState.loadFavoriteStarsAndDisclosure();
		
        colorImageSelected = getResources().getColor(R.color.tabImageSelected);
        colorImageNormal = getResources().getColor(R.color.tabImageNormal);
        colorButtonSelected = getResources().getColor(R.color.tabButtonSelected);
        colorButtonNormal = getResources().getColor(R.color.tabButtonNormal);
        colorTextSelected = getResources().getColor(R.color.tabTextSelected);
        colorTextNormal = getResources().getColor(R.color.tabTextNormal);
		daySelected = 0;
		
		sortButton1 = (ImageView) findViewById(R.id.sortButton1);
		sortButton2 = (ImageView) findViewById(R.id.sortButton2);
		sortButton3 = (ImageView) findViewById(R.id.sortButton3);
        sortButton4 = (ImageView) findViewById(R.id.sortButton4);
        sortButton1Text = (TextView) findViewById(R.id.sortButton1_text);
		sortButton2Text = (TextView) findViewById(R.id.sortButton2_text);
		sortButton3Text = (TextView) findViewById(R.id.sortButton3_text);
        sortButton4Text = (TextView) findViewById(R.id.sortButton4_text);
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        graphicalScheduleButton = (ImageButton) findViewById(R.id.scheduleOverviewButton);	
        pdfOverviewButton = (ImageButton) findViewById(R.id.schedulePdfOverviewButton);

        sortLayout1 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_1);
        sortLayout2 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_2);
        sortLayout3 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_3); // third, Author
        sortLayout4 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_4);
        
        // hide sorted by author button
        sortLayout3.setVisibility(View.GONE);
        
        appState.setSearchType(ListType.SCHEDULE);
        sortButton1.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.time_icon));
        sortButton2.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.room_icon));
        sortButton3.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.author_icon));
        sortButton4.setImageDrawable(appState.setDrawableTabBarResource(R.drawable.category_icon));
        
    	lightingColorFilter = new LightingColorFilter(0, Color.WHITE); 
    	Drawable d;
        // All three navigation icons get the one shared white filter, which lets onTouch undo its
        // pressed tint by setting that object again.
        d = appState.setDrawableNavBarResource(R.drawable.magnifier_icon);
        d.setColorFilter(lightingColorFilter);
        searchButton.setImageDrawable(d);
        d = appState.setDrawableNavBarResource(R.drawable.schedule_icon_2);
        d.setColorFilter(lightingColorFilter);
        graphicalScheduleButton.setImageDrawable(d);
        d = appState.setDrawableNavBarResource(R.drawable.abstract_icon);
        d.setColorFilter(lightingColorFilter);
        pdfOverviewButton.setImageDrawable(d);

        // Personal schedule view has no search and no programme
        if (listType == ListType.SCHEDULE_FAVORITES) {
        	searchButton.setVisibility(View.GONE);
        	pdfOverviewButton.setVisibility(View.GONE);
        }
        
        /* Add listener for tabs */
        sortButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortButton1OnClick(v);
			}
		});
        
        sortButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortButton2OnClick(v);
			}
		});
        
        sortButton3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortButton3OnClick(v);
			}
		});
        
        sortButton4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortButton4OnClick(v);
			}
		});
        
        // The container listeners repeat the image listeners, so a tap on the label or the padding
        // also switches the tab.
        sortLayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortButton1OnClick(v);
			}
		});

        sortLayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortButton2OnClick(v);
			}
		});
        
        sortLayout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortButton3OnClick(v);
			}
		});
        
        sortLayout4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortButton4OnClick(v);
			}
		}); 
        
        searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchButtonOnClick();
			}
		});
        
        graphicalScheduleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				graphicalScheduleButtonOnClick();
			}
		});
        
        pdfOverviewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pdfOverviewButtonOnClick();
			}
		});
        
        // onTouch casts to ImageView, which holds because ImageButton is a subclass; it returns
        // false, so the click listeners above still fire.
        searchButton.setOnTouchListener(this);
        graphicalScheduleButton.setOnTouchListener(this);
        pdfOverviewButton.setOnTouchListener(this);
           
        // When the graphical schedule is off, its button is hidden and the programme button is
        // given the schedule_icon_2 drawable.
        if (!appState.getSL(appState.getProjectName()).isUseGraphicalSchedule()) {
	        graphicalScheduleButton.setVisibility(View.GONE);
			d = appState.setDrawableNavBarResource(R.drawable.schedule_icon_2);
	        d.setColorFilter(lightingColorFilter);
	        pdfOverviewButton.setImageDrawable(d);
		}
		
		if (!appState.getSL(appState.getProjectName()).isUseCategoryButton()) {
			sortLayout4.setVisibility(View.GONE);
		}
		
		overviewFile = new File(appState.getStoragePath(), "programme.pdf");
        // The personal schedule and search mode checks below hide the programme button again.
        // INVISIBLE keeps the button's space; GONE would not.
        if (appState.getSL(appState.getProjectName()).isUseProgramme() 
        		&& overviewFile.exists()) {
			pdfOverviewButton.setVisibility(View.VISIBLE);
		} else {
			pdfOverviewButton.setVisibility(View.INVISIBLE);
		}
		
        // Personal schedule view has no category button and no programme
        if (listType == ListType.SCHEDULE_FAVORITES) {
        	sortLayout4.setVisibility(View.GONE);
        	pdfOverviewButton.setVisibility(View.GONE);
        }
        
        /* Add spinner and listener */
        gallery = (Gallery) findViewById(R.id.gallerySpinner);
        // The adapter builds one cell per conference day; daySpinnerOnClick later indexes its
        // views array by day and its textViews array by two entries per day.
        imageAdapter = new ImageAdapter(this);
        gallery.setAdapter(imageAdapter);
        // With callbacks off during a fling, onItemSelected fires only once the gallery settles,
        // so the days scrolled past are not loaded one by one.
        gallery.setCallbackDuringFling(false);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				daySpinnerOnClick(view, pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });
       
        
        // Search results span all days, so the day gallery and the navigation buttons are hidden;
        // the category tab is hidden only when it would open the filter screen.
        if (isSearching == true) {
        	gallery.setVisibility(View.GONE);	
        	
        	searchButton.setVisibility(View.GONE);
    		pdfOverviewButton.setVisibility(View.GONE);
    		graphicalScheduleButton.setVisibility(View.GONE);
        	if (appState.getSL(appState.getProjectName()).isUseFilter()) {
        		sortLayout4.setVisibility(View.GONE);
        	}
        }
        
        /* Select today's day, limited to the days of the conference */
        int nbrOfDays = imageAdapter.getNbrOfDays();
        
        // The start date is parsed as local midnight; if parsing fails, dayDifference stays 0 and
        // the first day is used.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        int dayDifference = 0;
        try {
			startDate = sdf1.parse(appState.getSL(appState.getProjectName()).getStartDate());
			Calendar now = Calendar.getInstance();
			// Integer division drops the fraction: 36 hours after the start gives 1, the second
			// day, and 12 hours before the start gives 0 because the division truncates toward
			// zero.
			dayDifference = (int) ((now.getTime().getTime() - startDate.getTime()) / (1000*60*60*24));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        // The result is clamped to valid gallery positions: with 3 days, a difference of 5 gives 2
        // and a negative difference gives 0.
        int today = 0;
        if (dayDifference < 0)
        	today = 0;
        else if (dayDifference > nbrOfDays-1)
        	today = nbrOfDays-1;
        else
        	today = dayDifference;
        
		gallery.setSelection(today);
        // Sorting by time is the default view, so the time tab is highlighted and applied on every
        // creation.
        sortButton1OnClick(sortButton1);
		
		// Check if first time it starts
		String KEY = FIRST_START + getString(R.string.project_name);
		SharedPreferences settings = appState.getSharedPreferences();
		// A missing key reads as true, which marks this project's first start.
		boolean first = settings.getBoolean(KEY, true);
		if (first == true) {
			first = settings.getBoolean(KEY, true);
			settings.edit().putBoolean(KEY, first);
			
			// For this one project name, the notice about stars is shown once and the key is then
			// stored as false.
			if (appState.getProjectName().equals("iim")) {
				showModalInfo();
		        // Mark this as not first visit
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putBoolean(KEY, false);
		        editor.commit();
			}
		}
		
		// Check if Graphical view should be initiated first
		if (extras != null && extras.getBoolean(GRAPHICAL_FIRST, false) == true) {
			// This starts the graphical schedule and finishes this activity, so the list is not
			// left behind it.
			onlyGraphicalScheduleButtonOnClick();
		} else {
			// On the first start of the plain schedule in a project that uses filters, the filter
			// screen opens once and the key is then stored as false.
			if (first == true 
					&& appState.getSL(appState.getProjectName()).isUseFilter()
					&& listType == ListType.SCHEDULE) {
				
				filterButtonOnClick();

		        // Mark this as not first visit
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putBoolean(KEY, false);
		        editor.commit();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_schedule_list, menu);
	    
	    MenuItem searchItem = menu.findItem(R.id.action_search);
	    SearchManager searchManager =
	           (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    
	    SearchView searchView =
	            (SearchView) MenuItemCompat.getActionView(searchItem);
	    // Links the action bar SearchView to this activity's searchable configuration; turning off
	    // iconified-by-default shows the text field expanded instead of only an icon.
	    searchView.setSearchableInfo( searchManager.getSearchableInfo(getComponentName()));
	    searchView.setIconifiedByDefault(false);
	    
	    
	    if (listType == ListType.SCHEDULE_FAVORITES) {
	    	menu.findItem(R.id.action_search).setVisible(false);
	    	menu.findItem(R.id.action_programme).setVisible(false);
        }
    	
    	if (isSearching == true) {
    		gallery.setVisibility(View.GONE);	
    		
    		menu.findItem(R.id.action_search).setVisible(false);
    		menu.findItem(R.id.action_programme).setVisible(false);
    		menu.findItem(R.id.action_graphical_schedule).setVisible(false);
        }
        
        if (!appState.getSL(appState.getProjectName()).isUseGraphicalSchedule()) {
			menu.findItem(R.id.action_graphical_schedule).setVisible(false);
		}
		
		// Checked again when the menu is built, so the item follows whether the file exists at
		// that moment. It only hides, so the personal schedule and search hides above stay.
		overviewFile = new File(appState.getStoragePath(), "programme.pdf");
        if (!appState.getSL(appState.getProjectName()).isUseProgramme() 
        		|| !overviewFile.exists()) {
			menu.findItem(R.id.action_programme).setVisible(false);
		}
        
	    ActionBarHelper.setImageFilter(menu, this);
		
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the activity at once; the other items are handled here and then also passed
		// to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
	    if (item.getItemId() == R.id.action_programme) {
	    	pdfOverviewButtonOnClick();
	    } else if (item.getItemId() == R.id.action_graphical_schedule) {
	    	graphicalScheduleButtonOnClick();
	    }
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Each handler passes the chosen tab and then the other three in matching order, so index i of
	 * the image, text and layout arrays always names the same tab.
	 */
	private void sortButton1OnClick(View v) {
		sortOnClick(sortButton1, new ImageView[] {sortButton2, sortButton3, sortButton4}, sortButton1Text, new TextView[] {sortButton2Text, sortButton3Text, sortButton4Text}, 
				sortLayout1, new LinearLayout[] {sortLayout2, sortLayout3,sortLayout4});
		sortListWithKey(Sort.TIME, v);
	}
	private void sortButton2OnClick(View v) {
		sortOnClick(sortButton2, new ImageView[] {sortButton1, sortButton3, sortButton4}, sortButton2Text, new TextView[] {sortButton1Text, sortButton3Text, sortButton4Text},
				sortLayout2, new LinearLayout[] {sortLayout1, sortLayout3,sortLayout4});
		sortListWithKey(Sort.ROOM, v);
	}
	private void sortButton3OnClick(View v) {
		sortOnClick(sortButton3, new ImageView[] {sortButton1, sortButton2, sortButton4}, sortButton3Text, new TextView[] {sortButton1Text, sortButton2Text, sortButton4Text},
				sortLayout3, new LinearLayout[] {sortLayout1, sortLayout2,sortLayout4});
		sortListWithKey(Sort.AUTHOR_SCHEME, v);
	}
	/**
	 * With filters on, this tab opens FilterListView and leaves the current highlight and sort as
	 * they were.
	 */
	private void sortButton4OnClick(View v) {
		if (appState.getSL(appState.getProjectName()).isUseFilter()) {
			filterButtonOnClick();
		} else {
			sortOnClick(sortButton4, new ImageView[] {sortButton1, sortButton2, sortButton3}, sortButton4Text, new TextView[] {sortButton1Text, sortButton2Text, sortButton3Text},
					sortLayout4, new LinearLayout[] {sortLayout1, sortLayout2,sortLayout3});
			sortListWithKey(Sort.CATEGORY, v);
		}
	}
	private void sortOnClick(ImageView imageShow, ImageView[] imageHide, TextView textShow, TextView[] textHide,
			LinearLayout buttonShow, LinearLayout[] buttonHide) {
		
		// SRC_ATOP paints the selected colour over only the opaque pixels, so the icon's shape is
		// kept.
		imageShow.getDrawable().setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);
		textShow.setTextColor(colorTextSelected); // SHOW
		textShow.setShadowLayer(0, 0, 0, Color.WHITE);
		buttonShow.setBackgroundColor(colorButtonSelected);
		
		// Multiplying by 0 and adding the normal colour turns the icons of the tabs that are not
		// selected into solid normal-colour shapes.
		LightingColorFilter lcf = new LightingColorFilter(0, colorImageNormal);
		
		// The loop reads all three arrays by imageHide's length, so textHide and buttonHide must
		// be at least as long.
		for (int i = 0; i < imageHide.length; i++) {
			imageHide[i].getDrawable().setColorFilter(lcf);
			textHide[i].setTextColor(colorTextNormal); // HIDE
			textHide[i].setShadowLayer(0, 0, 0, Color.WHITE);
			buttonHide[i].setBackgroundColor(colorButtonNormal);
		}
	}
	
	/**
	 *  Opens search Activity
	 */
	private void searchButtonOnClick() {
		onSearchRequested();
	}
	
	/**
	 * Opens the graphical programme. 
	 */
	private void onlyGraphicalScheduleButtonOnClick() {
		// noAnimationOnBack goes with the launch, and finish() takes this list off the back stack.
		Intent intent = new Intent(this, GraphicalSchedule.class);
		intent.putExtra("listType", listType);
		intent.putExtra("noAnimationOnBack", true);
		intent.putExtra(GraphicalSchedule.CURRENT_DAY, currentDay);
		startActivityForResult(intent, 101);
		finish();
	}
	private void graphicalScheduleButtonOnClick() {
		Intent intent = new Intent(this, GraphicalSchedule.class);
		intent.putExtra("listType", listType);
		intent.putExtra(GraphicalSchedule.CURRENT_DAY, currentDay);
		// Request code 101; onActivityResult checks the result code GRAPHICAL_SCHEDULE_RESULT and
		// moves the gallery to the day that comes back.
		startActivityForResult(intent, 101);
		overridePendingTransition(R.anim.groove_to_middle, R.anim.shrink_to_middle);
	}
	/**
	 * Open the programme pdf file.
	 */
	private void pdfOverviewButtonOnClick() {
		shouldShowSplash = false;
		appState.openPDFInternal(overviewFile, "", this);
	}
	/**
	 * Updates all layouts that displays dynamic data.
	 * Keeps track of data loaded for different date
	 * @param view	View
	 * @param pos	integer specifying position
	 */
	private void daySpinnerOnClick(View view, int pos) {
		// gallery is null until onCreate assigns it; the pos check skips a reload when the same
		// day is reported again.
		if (gallery == null || pos == daySelected)
			return;
		
		daySelected = pos;
		
		if (imageAdapter != null)
			imageAdapter.setCurrentSelected(daySelected);
		
		// currentDay is the inherited field that is also passed to the graphical schedule as its
		// starting day.
		currentDay = daySelected;
		// The data for the day is loaded first, and then the current sort key is applied to it
		// again, so the sort is kept across day changes.
		changedDataForSchedule(daySelected);	
		sortListWithKey(currentSort, view);
		// Day i owns textViews i*2 and i*2+1; for example, day 2 uses entries 4 and 5. The style
		// is set before the colour, because a text appearance style can replace the text colour.
		for (int i = 0; i < imageAdapter.views.length; i++) {
			if (i == pos) {
				imageAdapter.textViews[i*2].setTextAppearance(this, R.style.spinner_text_style);
            	imageAdapter.textViews[i*2+1].setTextAppearance(this, R.style.spinner_text_style);
				imageAdapter.textViews[i*2].setTextColor(getResources().getColor(R.color.scheduleDayTextSelected));
	            imageAdapter.textViews[i*2+1].setTextColor(getResources().getColor(R.color.scheduleDayTextSelected));
	            imageAdapter.views[i].setBackgroundColor(getResources().getColor(R.color.scheduleDayBackSelected));
			} else {
				imageAdapter.textViews[i*2].setTextAppearance(this, R.style.spinner_text_style_unselected);
            	imageAdapter.textViews[i*2+1].setTextAppearance(this, R.style.spinner_text_style_unselected);
				imageAdapter.textViews[i*2].setTextColor(getResources().getColor(R.color.scheduleDayTextNormal));
	            imageAdapter.textViews[i*2+1].setTextColor(getResources().getColor(R.color.scheduleDayTextNormal));
	            imageAdapter.views[i].setBackgroundColor(getResources().getColor(R.color.scheduleDayBackNormal));
			}
		}
	}
	
	/**
	 * Adds the session to favorites or removes it from them
	 * @param v View
	 */
	public void favoritesOnClick(View v) {
		
		appState.checkIfFirstTimeFavourising(this, appState.getProjectName());
		
		// The tag holds the row's index in pdfList, and the R.string.selected tag holds the star
		// state as 0 or 1; both must be Integers or the casts throw.
		int position = (Integer) v.getTag();
		PdfObject pdf = pdfList.get(position);
		appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
		
		Object o = v.getTag(R.string.selected);
		RelativeLayout rl = (RelativeLayout) v.getParent();
		TextView counter = (TextView) rl.findViewById(R.id.abstract_cell_star_text);
		HashMap<String, Integer> unconferences = appState.getUnconferenceMap(appState.getProjectName());
		// A stored 0 means the star was off, so this click turns it on.
		boolean nowSelected = (Integer) o == 0;
		
		if (nowSelected) {
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
			counter.setTextColor(getResources().getColor(R.color.starCounterSelected));
			// The upload runs in both branches, and the local count map is changed to match: it
			// adds 1 or starts at 1, and it subtracts 1 only when the id is already present.
			UploadUnconferenceThread t = new UploadUnconferenceThread(pdf.getId()+"", appState, true);
			t.uploadUnconference();
			
			if (unconferences.containsKey(""+pdf.getId())) {
				int nbr = unconferences.get(""+pdf.getId());
				unconferences.put(""+pdf.getId(), nbr+1);
			} else {
				unconferences.put(""+pdf.getId(), 1);
			}
			
		} else {
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
			counter.setTextColor(getResources().getColor(R.color.starCounterNormal));
			UploadUnconferenceThread t = new UploadUnconferenceThread(pdf.getId()+"", appState, false);
			t.uploadUnconference();
			
			if (unconferences.containsKey(""+pdf.getId())) {
				int nbr = unconferences.get(""+pdf.getId());
				unconferences.put(""+pdf.getId(), nbr-1); // -1 to match data on server
			}
		}
		
		// The shown count follows the star: "4" becomes "5" when the star is set and "3" when it
		// is cleared, "0" stays "0" when cleared, and text that cannot be parsed counts as 0.
		if (pdf.getUseCount()) {
			int count = 0;
			try {
				count = Integer.parseInt(counter.getText().toString());
			} catch (Exception e) {}
			counter.setText(""+ (nowSelected ? count + 1 : (count > 0 ? count -1 : count)));
			Animation aniZoomInN = AnimationUtils.loadAnimation(this, R.anim.scale);
			aniZoomInN.reset();
			// Clearing any running animation first lets a quick second tap start the scale
			// animation again from its beginning.
			counter.clearAnimation();
			counter.startAnimation(aniZoomInN);
		}
	}

	/**
	 * Opens a new MapMain view in a new activity
	 * @param v View
	 */
	public void seeMapOnClick(View v) {
		// The room id leads to a map-room object and then to the MapObject that MapMain receives;
		// the raw room id is passed as well.
		PdfObject pdf = pdfList.get((Integer) v.getTag());
		
		Intent intent = new Intent(this, MapMain.class);
		
		MapObject mo = appState.getMapObjectFromMapRoomObject(
				appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()),
				appState.getProjectName());
		intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());
		LogHelper.debug(TAG, "seeMapOnClick() - Schedule. MO: " + mo + ", roomId: " + pdf.getRoomId());
		
		startActivity(intent);
	}
	
	/**
	 * Opens an Author activity for finding information of the author for the current PdfObject
	 * @param v View
	 */
	public void authorOnClick(View v) {
		
		Intent intent = new Intent(this, AuthorMain.class);
		/* Associate the PdfObject with the intent and put it as an extra */
		PdfObject pdf = pdfList.get((Integer) v.getTag());
		intent.putExtra("pdf", pdf);
		
		/* Start new activity */
		startActivity(intent);
	}

	/**
	 * Shows the session content in a new activity
	 * @param v	View
	 */
	public void cellOnClick(View v) {
	
		// Unlike the other handlers, this one uses the view id, not its tag, as the pdfList index,
		// so cell ids must equal row positions.
		PdfObject pdf = pdfList.get(v.getId());
		// Mark the pdf as seen
		appState.removeUpdatedFromSchedule(pdf.getId());
		
		Intent intent = new Intent(this, AbstractSlideView.class);
		intent.putExtra("pdf", pdf);
		startActivity(intent);
		
		// Logs the click under the PROGRAM event category with the session title.
		appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());
	}
	
	/**
	 *  Receives the results of the started activities
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code. `data` must be non-null whenever
        // RESULT_FILTER or GRAPHICAL_SCHEDULE_RESULT is returned.
        if (resultCode == FilterListView.RESULT_FILTER) {
        	@SuppressWarnings("unused")
			HashSet<Integer> selected = (HashSet<Integer>) data.getExtras().get("selected");
        } else if (resultCode == GraphicalSchedule.GRAPHICAL_SCHEDULE_RESULT) {
        	// This local variable hides the field; only the gallery selection is changed here, and
        	// the selection listener then updates daySelected and currentDay.
        	int currentDay = data.getExtras().getInt(GraphicalSchedule.CURRENT_DAY);
        	gallery.setSelection(currentDay);
        }
        
	}
	
	public void filterButtonOnClick() {
		Intent intent = new Intent(this, FilterListView.class);
		// Request code 1; the filter screen receives the full category list and the current
		// selection.
		intent.putExtra("list", filterCategories);
		intent.putExtra("selected", filtersSelected);
		startActivityForResult(intent, 1);
	}
	
	@Override
	public boolean onSearchRequested() {
		// The search activity receives the list type and, for the main schedule only, the selected
		// day index.
		Bundle appData = new Bundle();
		appData.putSerializable("listType", listType);
		if (listType == ListType.SCHEDULE) {
			appData.putSerializable("daySearch", daySelected);
		}
		// A null initial query and false for global search keep the search inside this app's
		// searchable configuration.
		startSearch(null, false, appData, false);
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView iv = (ImageView) v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// While the button is pressed, the icon is tinted with the starNormal colour over its
			// opaque pixels; on release, the shared white filter comes back.
			int color = getResources().getColor(R.color.starNormal);
			iv.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			iv.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			iv.getDrawable().setColorFilter(lightingColorFilter);
			iv.invalidate();
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs.
		return false;
	}
	
	private void showModalInfo() {
		// An informational notice about stars whose OK button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.notice));
		builder.setMessage(getString(R.string.notice_star));
		/* What to do on OK */
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		/* Show dialog */
		builder.show();
	}
}
