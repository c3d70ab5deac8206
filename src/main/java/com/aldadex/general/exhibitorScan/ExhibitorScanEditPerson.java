/*
 * Shows one scanned person from a NameObject passed in the launching Intent, and lets the user
 * edit mail, phone, city, company, institution and note. The save button and the contact, mail and
 * call menu items all copy the six edit fields back into the same NameObject and mark it as not
 * synced. Only the save button then stores it in the local exhibitor_scans list, sends it to the
 * server and closes the screen. The shouldShowSplash flag links onOptionsItemSelected to onResume,
 * so coming back from the mail, call or contacts app does not start the splash screen again.
 */
package com.aldadex.general.exhibitorScan;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.loopj.android.http.AsyncHttpClient;

import java.text.SimpleDateFormat;

public class ExhibitorScanEditPerson extends SlidingMenuActivity {


    private final String TAG = "ESEditPerson";

    public static final String NAME_OBJECT = "name_object";
    private Global appState;
    /**
     * Menu actions set this to false, and every onResume sets it back to true, so it skips exactly
     * one splash check.
     */
    private boolean shouldShowSplash; // used to not show splash when leaving for mail, call or contacts
    private TextToSpeech t1;
    private TextView nameText, scannedText;
    private EditText mailEdit, phoneEdit, cityEdit, companyEdit, institutionEdit, noteEdit;
    private Button saveButton;

    /**
     * The person being edited. onCreate reads it from the Intent extras, and both save paths
     * change it in place.
     */
    private NameObject no;

    // dates
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private AsyncHttpClient mClient = new AsyncHttpClient();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitor_scan_person);

        appState = ((Global) getApplicationContext());
        shouldShowSplash = true;

        // Assumes the Intent carries extras with a NameObject under NAME_OBJECT, because the menu
        // and save code both use no.
        no = (NameObject) getIntent().getExtras().get(NAME_OBJECT);

        // Action bar, setup everything needed to show the sliding Menu
        ActionBar mActionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(mActionBar, this);
        setActionBarTitle("");


        // texts
        nameText = (TextView) findViewById(R.id.exhibitor_scan_name);
        scannedText = (TextView) findViewById(R.id.exhibitor_scan_scanned);

        // edit texts
        mailEdit = (EditText) findViewById(R.id.exhibitor_scan_mail);
        phoneEdit = (EditText) findViewById(R.id.exhibitor_scan_phone);
        cityEdit = (EditText) findViewById(R.id.exhibitor_scan_city);
        companyEdit = (EditText) findViewById(R.id.exhibitor_scan_company);
        institutionEdit = (EditText) findViewById(R.id.exhibitor_scan_institution);
        noteEdit = (EditText) findViewById(R.id.exhibitor_scan_note);

        saveButton = (Button) findViewById(R.id.exhibitor_scan_save_button);


        // Example: a screen 1080 pixels wide gives 0.65 * 1080 = 702, and the int cast drops any
        // fraction.
        int width = (int) (0.65 * appState.getScreenPixelsX());

        LogHelper.debug(TAG, "onCreate, width: " + width);

        // set the size of them all equal
        for (View v : new View[]{mailEdit, phoneEdit, cityEdit, companyEdit, institutionEdit}) {
            // Only the five contact fields get this width; the note field keeps the width from its
            // layout.
            v.getLayoutParams().width = width;
        }

        // set values to the views from the data object
        nameText.setText(no.getFirstLastName());
        mailEdit.setText(no.getEmail());
        phoneEdit.setText(no.getPhone());
        cityEdit.setText(no.getCity());
        companyEdit.setText(no.getCompany());
        institutionEdit.setText(no.getInstitution());
        noteEdit.setText(no.getNote());

        // the time when this was scanned
        if (no.getScanDate() != null) {
            // When there is no scan date the view keeps its layout text; otherwise sdf prints
            // year-month-day followed by 24-hour hours and minutes.
            scannedText.setText(sdf.format(no.getScanDate().toDate()));
        }


        // set an on click listener to the save button
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.debug(TAG, "onClick, save()");
                // save all text
                no.setEmail(mailEdit.getText() + "");
                no.setPhone(phoneEdit.getText() + "");
                no.setCity(cityEdit.getText() + "");
                no.setCompany(companyEdit.getText() + "");
                no.setInstitution(institutionEdit.getText() + "");
                no.setNote(noteEdit.getText() + "");
                // The flag is cleared before the local write so that the stored copy is marked as
                // still needing upload.
                no.setModificationSyncedToServer(false);
                // The person is stored locally before the server edit starts, and the screen
                // closes right away without waiting for the server.
                appState.editNameObjectToAttenderFavorites(no, "exhibitor_scans");
                ExhibitorScanServerHelper.getInstance().editPersonOnServer(no, null, true);
                Toast.makeText(ExhibitorScanEditPerson.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        // Drops the badge listener and records the pause time that onResume compares with the
        // splash time.
        appState.setBadgeListener(null);
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if splash screen should be shown and start if necessary
        if ((System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) && shouldShowSplash) {
            // Reached only when the time since the last pause is longer than the splash time and
            // no menu action cleared shouldShowSplash. Example: paused at 10000 ms, resumed at
            // 70000 ms, splash time 30000 ms gives 60000 > 30000.
            appState.addBecameActive();
            if (appState.getSL(appState.getProjectName()).isUseSplash())
                // splash screen on
                startActivity(new Intent(this, SplashScreen.class).putExtra("", ""));
            else
                // no splash, only start the background thread
                new BackgroundThread(getBaseContext(), appState).start();
        }

        // reset value, only otherwise true
        shouldShowSplash = true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.menu_exhibitor_scan_edit_person, menu);

        // apply the image filter to the menu icons
        ActionBarHelper.setImageFilter(menu, ExhibitorScanEditPerson.this);

        // if one of these is missing, hide option
        if (no.getPhone().length() == 0 || !appState.deviceCanMakeCalls()) {
            // The call item is hidden when the phone number is empty or the device cannot place
            // calls, and the mail item when the email is empty. Both checks use the values already
            // in no, not edits that have not been saved.
            menu.findItem(R.id.action_call).setVisible(false);
        }
        if (no.getEmail().length() == 0) {
            menu.findItem(R.id.action_mail).setVisible(false);
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        LogHelper.debug(TAG, "onOptionsItemSelected(): " + menuItem.getItemId());

        // The home button closes the screen before the fields are copied, so unsaved edits are
        // lost and shouldShowSplash stays true.
        if (menuItem.getItemId() == android.R.id.home) {
            // home button
            this.finish();
            return true;
        }


        // don't show splash
        shouldShowSplash = false;

        // save all text
        no.setEmail(mailEdit.getText() + "");
        no.setPhone(phoneEdit.getText() + "");
        no.setCity(cityEdit.getText() + "");
        no.setCompany(companyEdit.getText() + "");
        no.setInstitution(institutionEdit.getText() + "");
        no.setNote(noteEdit.getText() + "");
        // The edited values are copied so that the contact, mail or call app gets them, but
        // nothing is stored locally or sent to the server on this path.
        no.setModificationSyncedToServer(false);


        if (menuItem.getItemId() == R.id.action_add_contact) {
            appState.addPersonToContacts(no, this);
            return true;
        }else if(menuItem.getItemId() == R.id.action_mail){
            appState.sendMail(no.getEmail(), this);
            return true;
        }else if(menuItem.getItemId() == R.id.action_call){
            appState.makeCall(no.getPhone(), this);
            return true;
        }


        // Any other item has still copied the fields and cleared shouldShowSplash before it
        // reaches the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

}
