/*
 * Shows one exhibitor's detail screen from the ExhibitorObject passed in the launching intent
 * under "exh", with the "fromAbout", "fromAboutHideImageAndSlogan" and optional "fromMap" flags
 * deciding which parts are hidden. onCreate fills the title, room, an HTML description in a
 * WebView, the favourite star, the map button, the contact list and the logo in one pass. Links
 * tapped in the description or the contact list are routed by their form to the Global application
 * object for mail, calls, the browser or a full-screen image. The shouldShowSplash field links
 * outbound actions to onResume: leaving for a browser clears it, so the return skips the splash or
 * background refresh that otherwise runs after a long enough pause.
 */
package com.aldadex.general.exhibitorView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.GeneralFragment;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.contactAdapter.ExhibitorContactAdapter;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class ExhibitorInner extends SlidingMenuActivity {
	

	public final static String TAG = "ExhibitorInner";
	
	/**
	 * The exhibitor shown; read once from the intent extras and later handed to the map screen,
	 * the favourites store and analytics events.
	 */
	private ExhibitorObject exh;
	protected ExhibitorContactAdapter adapter;
	private boolean fromAbout;
	private boolean fromAboutHideImageAndSlogan;
	private boolean fromMap;
	private Button seeMapButton;
	private Global appState;
	private Button starButton;
	private GeneralFragment.ChoiceListAdapter choiceAdapter;
	private ListView listView;
	private ScrollView scrollview;
	private Activity act;
	private ImageView toggleArrow;
	/**
	 * True means the next onResume may show the splash or start a background refresh; it is set
	 * false just before leaving for a browser or mail client.
	 */
	private boolean shouldShowSplash;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitor_inner);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));
		
		appState = (Global)getApplicationContext();
		shouldShowSplash = true;
		act = this;
		Intent intent = getIntent();
		
		Bundle bundle = intent.getExtras();
		// Requires the launching intent to carry extras holding an ExhibitorObject under "exh";
		// boolean keys that are absent read as false.
		exh = (ExhibitorObject)bundle.get("exh");
		fromAbout = bundle.getBoolean("fromAbout");
		fromAboutHideImageAndSlogan = bundle.getBoolean("fromAboutHideImageAndSlogan");
		
		// fromMap stays false when the key is absent.
		if (bundle.containsKey("fromMap")) {
			fromMap = bundle.getBoolean("fromMap");
		}
		
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		ActionBarHelper.setup(actionBar, this);
		
		setActionBarTitle(exh.getTitle());

		appState.getSL();
		
		TextView titleText = (TextView)findViewById(R.id.titleText2);
		// An empty title hides the heading rather than showing a blank line.
		if (exh.getTitle().length() != 0) {
			titleText.setText(exh.getTitle());
			titleText.setVisibility(View.VISIBLE);
		} else titleText.setVisibility(View.GONE);
		
		TextView slogan = (TextView)findViewById(R.id.company_slogan);
		
		slogan.setVisibility(View.GONE);
		
		TextView room = (TextView)findViewById(R.id.company_place);
		
		LinearLayout ll_room_layout = (LinearLayout)findViewById(R.id.info_layout_institution);
		
			// The row's visibility depends on the room id, while the text shown comes from
			// getRoom(), so an exhibitor with an id but an empty room name shows an empty row.
			if (exh.getRoomId().length() != 0) {
				room.setVisibility(View.VISIBLE);
				ll_room_layout.setVisibility(View.VISIBLE);
					room.setText(exh.getRoom());
				
			} else { 
				ll_room_layout.setVisibility(View.GONE);
				room.setVisibility(View.GONE);
			}
			
		

		
		WebView webview = (WebView)findViewById(R.id.company_description_web_view);
		webview.setWebViewClient(new WebViewClient()
        {
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogHelper.debug(TAG, "shouldOverrideUrlLoading - Url: " + url);
				
				
				if(url.startsWith("http") || url.contains("www")) {
					appState.openBrowser(url, url, ExhibitorInner.this);
					return true;
				} else {
					if (url.startsWith("mailto:")) {
						// substring(7) drops the seven-character "mailto:" prefix, so "mailto:x@y"
						// sends to "x@y".
						appState.sendMail(url.substring(7), ExhibitorInner.this);
						return true;
					} else if (url.contains("@")) {
						appState.sendMail(url, ExhibitorInner.this);
						return true;
					} else if (url.startsWith("tel:")) {
						// A phone link is shown as an attender card with only the phone set and
						// the other fields blank, rather than dialled directly.
						NameObject no = new NameObject();
						no.setFirstName("");
						no.setLastName("");
						no.setInstitution("");
						no.setEmail("");
						no.setCity("");
						no.setPhone(url.substring("tel:".length()));
						appState.showAttender(no, ExhibitorInner.this);
						return true;
					} else if (url.startsWith("image:")) {
						// The branch already checked startsWith, so start is 0 and imagePath is
						// everything after the six-character prefix: "image:maps/a.png" gives
						// "maps/a.png".
						int start = url.indexOf("image:");
						String imagePath = url.substring(start+6);
						LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading, image: " + imagePath);
						Intent intent = new Intent(ExhibitorInner.this, FullScreenImage.class);
						intent.putExtra("image_path", imagePath);
						view.getContext().startActivity(intent);
						return true;
					} else return false;
					
				}
            }
        });
		
		
		LogHelper.debug(TAG, "exh.getExtraInfo().length(): " + exh.getExtraInfo().length());
		
		// Only non-empty extra info is rendered; otherwise the WebView is hidden so it takes no
		// space.
		if (exh.getExtraInfo().length() > 0) {
			
			// Point uploaded files to the local storage copy
			String html = "<body style='margin:0;padding:0;'>" + exh.getExtraInfo().replace("http://www.content-host.example/servers/"+appState.getProjectName()+"/uploads", "file://" + appState.getStoragePath()) + "</body>"; 
			
			// The zero-margin body wrapper lets the description sit flush with the surrounding
			// layout.
			String mimeType = "text/html";
			String encoding = "utf-8";
			
				webview.loadDataWithBaseURL(null, html, mimeType, encoding, "about:blank");
			
		} else {
			webview.setVisibility(View.GONE);
		}
		
		
		
		//BUTTENS
		seeMapButton = (Button)findViewById(R.id.see_map_button);
		starButton = (Button)findViewById(R.id.star_button);
		
		// The star's state is kept in the view tag under R.string.selected (1 selected, 0 not);
		// starButtonOnClick toggles that tag, and the drawable set here matches it.
		if (appState.exhibitorIsInFavorites(exh)) {
			starButton.setBackgroundDrawable(appState.getStarSelected());
			starButton.setTag(R.string.selected, new Integer(1));
		} else {
			starButton.setBackgroundDrawable(appState.getStar());
			starButton.setTag(R.string.selected, new Integer(0));
		}
		
		// From the about screen the place, map, star and action controls are hidden; with the RK
		// design the inner layout also gets 10dp side and bottom margins and no top margin.
		if (fromAbout) {
			((TextView)findViewById(R.id.self_test_q2_a1)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.company_place)).setVisibility(View.GONE);
			seeMapButton.setVisibility(View.GONE);
			starButton.setVisibility(View.GONE);
			findViewById(R.id.action_holder).setVisibility(View.GONE);
			if (appState.getSL(appState.getProjectName()).isUseRKDesign()) {
				LinearLayout ll = (LinearLayout)findViewById(R.id.layout_inner_holder);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)ll.getLayoutParams();
				lp.bottomMargin = appState.getDip(10);
				lp.leftMargin = appState.getDip(10);
				lp.rightMargin = appState.getDip(10);
				lp.topMargin = 0;
				
				ll.setLayoutParams(lp);
			}
		} else if (fromMap) {
			seeMapButton.setVisibility(View.GONE);
		}
		
		
		// Runs after the fromAbout and fromMap checks and can only hide the button, never show it
		// again, when no map object matches the exhibitor.
		if (appState.getMapObjectFromExhibitor(exh, appState.getProjectName()) == null) seeMapButton.setVisibility(View.GONE);
		
		
		seeMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
	           seeMapButtonOnClick(v);
	        }
	    });
		
		starButton.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
	           starButtonOnClick(v);
	        }
	    });
		
		
		
		// The contact list is built only when contacts exist; otherwise its whole holder is
		// hidden.
		if (exh.getContactArray().size() > 0) {
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
		        public void onClick(View v) {
		        	// 8 is the id of the contact option cells
		        	if (v.getId() == GeneralFragment.ChoiceListAdapter.CONTACT) {
			        	LongShortCombo lsc = (LongShortCombo)v.getTag(R.string.my_event);
			        	LogHelper.debug(TAG, "URL onClick: " + lsc.getShortStr()+ ", " + lsc.getLongStr());
			        	
			        	String longStr = lsc.getLongStr();
			        	// Order matters: an @ anywhere chooses mail before the tel: test, and
			        	// everything else is treated as a web link; only the browser path clears
			        	// shouldShowSplash.
			        	if (longStr.contains("@")) {
			        		appState.sendMail(longStr, act);
			        	} else if (longStr.contains("tel:")) {
			        		appState.makeCall(longStr, act);
			        	} else {
			        		shouldShowSplash = false;
			        		appState.openBrowser(longStr, "", act);
			        	}
			        	
		        	}
		           
		        }
		    };
		    
			scrollview = (ScrollView)findViewById(R.id.scroll_view);
			listView = (ListView)findViewById(R.id.slide_general_options_list);
			choiceAdapter = new GeneralFragment.ChoiceListAdapter(this, R.layout.slide_option_cell, null, exh, onClickListener);
			
			listView.setAdapter(choiceAdapter);
			Utility.setListViewHeightBasedOnChildren(listView);
		} else {
			((RelativeLayout)findViewById(R.id.slide_general_options_list_holder_all)).setVisibility(View.GONE);
		}
		
		
		ImageView company_logo = (ImageView)findViewById(R.id.company_logo);
		String logo = exh.getLogo();
		// The logo is skipped when it is empty or the caller asked to hide it. A leading "/" marks
		// a stored file loaded through the app object; any other value is looked up as a bundled
		// resource. Both paths scale with the same 0.8f and 0.35f arguments.
		if (logo.length() != 0 && !fromAboutHideImageAndSlogan) {
			if (logo.startsWith("/")) {
				company_logo.setVisibility(View.VISIBLE);
				Bitmap bm = appState.getExhibitorInnerBitmapFromExhibitor(exh, appState.getProjectName());
				company_logo.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(bm, 0.8f, 0.35f));
			} else {
				company_logo.setVisibility(View.VISIBLE);
				int id = appState.getResourceIDFromFile(logo);
				// A resource id of 0 means no matching resource, so the logo view is hidden.
				if (id != 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inPurgeable lets the system reclaim the decoded pixel memory when it needs
					// to.
					options.inPurgeable = true;
	           	    
					Bitmap bm = BitmapFactory.decodeResource(getResources(), id, options);
					
					company_logo.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(bm, 0.8f, 0.35f));
				} else company_logo.setVisibility(View.GONE);
			}
		} else company_logo.setVisibility(View.GONE);
		
	}
	
	/**
	 * Routes a contact the same way as the contact list listener, but the value comes from a plain
	 * String tag; a tag that isn't a String makes the cast fail.
	 */
	public void contactOnClick(View v) {
		String value = (String)v.getTag();
    	
    	if (value.contains("@")) {
    		appState.sendMail(value, this);
    	} else if (value.contains("tel:")) {
    		appState.makeCall(value, this);
    	} else {
    		shouldShowSplash = false;
    		appState.openBrowser(value, "", this);
    	}
	}
	

	
	@Override
	public void onPause() {
		super.onPause();
		// The pause time is stored on the shared app object, so the gap measured in onResume runs
		// from whichever screen paused last.
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Example: with a splash time of 5000 ms, returning after 6000 ms triggers. The splash
		// screen is shown if the project uses one; otherwise a background thread is started
		// instead.
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else new BackgroundThread(getBaseContext(), appState).start();
		}
		// The flag is set again on every resume, so clearing it skips at most one return.
		shouldShowSplash = true;
	}
	
	
	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		
       // The up arrow closes this screen rather than opening a parent screen.
       if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else return super.onOptionsItemSelected(item);
		
	    
	}
	
	/**
	 * Only the exhibitor is passed; no map_object extra is added here.
	 */
	public void seeMapButtonOnClick(View v) {
		Intent intent = new Intent(this, MapMain.class);
		intent.putExtra("exhibitor", exh);
		startActivity(intent);
	}
	
	public void starButtonOnClick(View v) {
		// The favourites store is toggled first, then the tagged state flips, so the star image
		// follows the tag rather than a fresh favourites query.
		appState.addOrDeleteExhibitorToExhibitorFavorites(exh);
		int selected = (Integer)v.getTag(R.string.selected);
		if (selected == 0) {
			v.setTag(R.string.selected, new Integer(1));
			v.setBackgroundDrawable(appState.getStarSelected());
		} else {
			v.setTag(R.string.selected, new Integer(0));
			v.setBackgroundDrawable(appState.getStar());
		}
	}

	public void openBrowser(String url) {
		shouldShowSplash = false;
			 Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			 url = (url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url;
			 browserIntent.setData(Uri.parse(url));
		   
			 startActivity(browserIntent);
		// Logged after the browser starts, with the exhibitor title and the URL joined by "_".
		appState.addEvent(Global.GAClickName.EXHIBITOR, "openBrowser", "" + exh.getTitle() + "_" + url);
	}
	
	public void sendMail(String to) {
		
		shouldShowSplash = false;
		
		// Uri.fromParts builds a mailto URI for the address, and the chooser lets the user pick a
		// client; without any client, ActivityNotFoundException shows a toast instead of crashing.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",to, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, exh.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\nSkickat via Confera's kongressapplikation");
        try {
			startActivity(Intent.createChooser(intent, "Skicka mail..."));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();
		}
        appState.addEvent(Global.GAClickName.EXHIBITOR, "sendMail", "" + exh.getTitle() + "_" + to);
    }
	
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in but places no call; phone is parsed
	 * as given, so it must already be a tel: URI.
	 */
	public void makeCall(String phone) {
		Intent callintent = new Intent(Intent.ACTION_DIAL);
		callintent.setData(Uri.parse(phone));
		
		startActivity(callintent);
	}
	
}
