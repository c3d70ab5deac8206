package com.aldadex.general.abstractView.slide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slideFragments.EventsFragment;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.threads.AskModeratorThread;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page of one session (extra "pdf", a PdfObject): title, time, room, people, the favourite
 * star with its vote counter, the room on the map, mail to the session's contact, its inner
 * presentations (an EventsFragment), the abstract and a question to the moderator. The XML click
 * handlers of the presentation rows are passed on to the EventsFragment.
 */
public class AbstractSlideView extends SlidingMenuActivity {

	private static final String TAG = "AbstractSlideView";
	private static final String EVENTS_FRAGMENT = "events_fragment";

	protected PdfObject pdf;

	private Global appState;
	private EventsFragment eventsFragment;
	private View star;
	private TextView starCounter;
	private EditText questionEdit;
	private Button sendButton;
	private TextView questionStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_page);
		Helper.setBackgroundColorToView(findViewById(R.id.session_page_background));

		appState = (Global) getApplicationContext();
		appState.loadFavoriteStarsAndDisclosure();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");

		pdf = (PdfObject) getIntent().getExtras().getSerializable("pdf");
		LogHelper.debug(TAG, "onCreate: " + pdf);

		((TextView) findViewById(R.id.session_page_title)).setText(pdf.getTitle());

		String time = pdf.getTime();
		if (pdf.getDate().length() > 0) {
			time = time.length() > 0 ? pdf.getDate() + " " + time : pdf.getDate();
		}
		showLine(R.id.session_page_time_layout, R.id.session_page_time, time);
		showLine(R.id.session_page_room_layout, R.id.session_page_room, pdf.getRoomName());
		showLine(R.id.session_page_people_layout, R.id.session_page_people, pdf.getPeopleToShowInCell());

		star = findViewById(R.id.session_page_star);
		starCounter = (TextView) findViewById(R.id.session_page_star_text);
		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starOnClick();
			}
		});
		showStar();

		Button mapButton = (Button) findViewById(R.id.session_page_map);
		boolean onMap = pdf.getRoomId().length() > 0
				&& appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()) != null;
		mapButton.setVisibility(onMap ? View.VISIBLE : View.GONE);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapOnClick();
			}
		});

		Button mailButton = (Button) findViewById(R.id.session_page_mail);
		mailButton.setVisibility(pdf.getEmail().length() > 0 ? View.VISIBLE : View.GONE);
		mailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventsFragment.emailOnClick();
			}
		});

		// The fragment is always there (it also sends the mail); its list shows only for a
		// session with inner presentations.
		ArrayList<PdfObject> innerEvents = pdf.getInnerEvents();
		FragmentManager fm = getSupportFragmentManager();
		eventsFragment = (EventsFragment) fm.findFragmentByTag(EVENTS_FRAGMENT);
		if (eventsFragment == null) {
			eventsFragment = new EventsFragment();
			Bundle args = new Bundle();
			args.putSerializable("pdf", pdf);
			// A copy: the fragment sorts its list in place.
			args.putSerializable("inner_events", new ArrayList<PdfObject>(innerEvents));
			eventsFragment.setArguments(args);
			fm.beginTransaction().add(R.id.session_page_events, eventsFragment, EVENTS_FRAGMENT).commit();
		}
		int eventsVisibility = innerEvents.isEmpty() ? View.GONE : View.VISIBLE;
		findViewById(R.id.session_page_events_title).setVisibility(eventsVisibility);
		findViewById(R.id.session_page_events).setVisibility(eventsVisibility);

		WebView abstractView = (WebView) findViewById(R.id.session_page_abstract);
		if (pdf.getAbstract().length() > 0) {
			// Relative links (e.g. images unpacked from images.zip) point into the storage folder.
			abstractView.loadDataWithBaseURL("file://" + appState.getStoragePath() + "/", pdf.getAbstract(), "text/html", "utf-8", null);
		} else {
			abstractView.setVisibility(View.GONE);
		}

		questionEdit = (EditText) findViewById(R.id.session_page_question);
		questionStatus = (TextView) findViewById(R.id.session_page_question_status);
		sendButton = (Button) findViewById(R.id.session_page_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendQuestionOnClick();
			}
		});
	}

	/**
	 * Shows text in the line layoutId, or hides the line when text is empty.
	 */
	private void showLine(int layoutId, int textId, String text) {
		((TextView) findViewById(textId)).setText(text);
		findViewById(layoutId).setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The star as the favourites say, and the vote count when the session shows one.
	 */
	@SuppressWarnings("deprecation")
	private void showStar() {
		boolean favorite = appState.pdfIsInFavorites(pdf);
		star.setBackgroundDrawable((favorite ? appState.getStarSelected() : appState.getStar())
				.getConstantState().newDrawable(getResources()));
		if (pdf.getUseCount()) {
			Integer count = appState.getUnconferenceMap(appState.getProjectName()).get("" + pdf.getId());
			starCounter.setText("" + (count == null ? 0 : count));
			starCounter.setTextColor(getResources().getColor(favorite ? R.color.starCounterSelected : R.color.starCounterNormal));
			starCounter.setVisibility(View.VISIBLE);
		} else {
			starCounter.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the session to the favourites or removes it, and votes for it (or takes the vote back)
	 * as the programme list does.
	 */
	private void starOnClick() {
		String project = appState.getProjectName();
		appState.checkIfFirstTimeFavourising(this, project);

		boolean add = !appState.pdfIsInFavorites(pdf);
		appState.addOrDeletePdfToFavorites(pdf, project);
		new UploadUnconferenceThread("" + pdf.getId(), appState, add).uploadUnconference();

		HashMap<String, Integer> votes = appState.getUnconferenceMap(project);
		Integer count = votes.get("" + pdf.getId());
		if (add) {
			votes.put("" + pdf.getId(), count == null ? 1 : count + 1);
		} else if (count != null) {
			votes.put("" + pdf.getId(), count - 1);
		}
		showStar();
	}

	private void mapOnClick() {
		String project = appState.getProjectName();
		MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(pdf.getRoomId(), project), project);

		Intent intent = new Intent(this, MapMain.class);
		intent.putExtra("map_object", mo);
		intent.putExtra("room", pdf.getRoomId());
		startActivity(intent);
	}

	/**
	 * Sends the question to the moderator of the session, signed with the logged-in app user's
	 * name when there is one, and shows whether it arrived.
	 */
	private void sendQuestionOnClick() {
		String question = questionEdit.getText().toString().trim();
		if (question.length() == 0) {
			return;
		}
		AppUser user = Global.getLoggedInAppUser();
		String username = user == null ? "" : user.getUsername();

		sendButton.setEnabled(false);
		new AskModeratorThread(username, question, "" + pdf.getId(), new Callback() {
			@Override
			public void onUpdate(boolean success) {
				LogHelper.debug(TAG, "Question sent: " + success);
				sendButton.setEnabled(true);
				if (success) {
					questionEdit.setText("");
				}
				questionStatus.setText(success ? R.string.session_question_sent : R.string.session_question_not_sent);
				questionStatus.setVisibility(View.VISIBLE);
			}
		}, appState).sendQuestion();
	}

	/**
	 * XML click of a presentation row's star.
	 */
	public void favoritesOnClick(View v) {
		eventsFragment.favoritesOnClick(v);
	}

	/**
	 * XML click of a presentation row's map button.
	 */
	public void seeMapOnClick(View v) {
		eventsFragment.seeMapOnClick(v);
	}

	/**
	 * XML click of a presentation row.
	 */
	public void cellOnClick(View v) {
		eventsFragment.cellOnClick(v);
	}
}
