package com.aldadex.general.exhibitorScan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The exhibitor scanner: lists the persons the logged-in exhibitor has scanned (newest first,
 * stored as exhibitor_scans) and adds one by badge code. The camera is a device, so the scanned
 * code is typed into a text field; the code is looked up on the scan server and the person it
 * gives is stored with the scan time and sent back to the server. A tap on a person opens
 * ExhibitorScanEditPerson.
 */
public class ExhibitorScanScanView extends SlidingMenuActivity {

    private final String TAG = "ESScanView";

    public static final String FROM_LOGIN_VIEW = "FROM_LOGIN_VIEW";

    private Global appState;
    private boolean shouldShowSplash; // false on the first resume after the login screen, which already checked
    private EditText codeEdit;
    private Button addButton;
    private ListView listView;
    private ScanAdapter adapter;
    private ArrayList<NameObject> persons = new ArrayList<NameObject>();

    // dates
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitor_scan_scan_view);

        appState = ((Global) getApplicationContext());
        shouldShowSplash = !getIntent().getBooleanExtra(FROM_LOGIN_VIEW, false);

        // Action bar, setup everything needed to show the sliding Menu
        ActionBar mActionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(mActionBar, this);
        setActionBarTitle(getString(R.string.scanned_persons));

        // the logged in exhibitor as subtitle
        ExhibitorUser user = ExhibitorScanServerHelper.getInstance().getUser(appState);
        if (user != null)
            mActionBar.setSubtitle(user.getCompany().length() > 0 ? user.getCompany() : user.getUsername());

        codeEdit = (EditText) findViewById(R.id.exhibitor_scan_code);
        addButton = (Button) findViewById(R.id.exhibitor_scan_code_button);
        listView = (ListView) findViewById(R.id.exhibitor_scan_list);
        listView.setEmptyView(findViewById(R.id.exhibitor_scan_empty));

        // the scanned code is taken on enter or with the add button
        codeEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            scanCode();
                            return true;
                    }
                }
                return false;
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanCode();
            }
        });

        adapter = new ScanAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NameObject no = persons.get(position);
                LogHelper.debug(TAG, "onItemClick: " + no);
                Intent i = new Intent(ExhibitorScanScanView.this, ExhibitorScanEditPerson.class);
                i.putExtra(ExhibitorScanEditPerson.NAME_OBJECT, no);
                startActivity(i);
            }
        });
    }

    /**
     * Reads the stored scanned persons of the current project, newest scan first.
     */
    private void loadPersons() {
        persons.clear();
        persons.addAll(appState.getAttendersList(ExhibitorScanServerHelper.LIST_NAME, appState.getProjectName()));
        Collections.reverse(persons);
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the code in the text field on the scan server and adds the person it gives.
     */
    private void scanCode() {
        final String code = codeEdit.getText().toString().trim();
        LogHelper.debug(TAG, "scanCode: " + code);
        if (code.length() == 0)
            return;

        addButton.setEnabled(false);
        ExhibitorScanServerHelper.getInstance().lookupPerson(code, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                addButton.setEnabled(true);
                LogHelper.debug(TAG, "lookup, onSuccess: " + statusCode);
                try {
                    addPerson(new JSONObject(new String(response)));
                    codeEdit.setText("");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appState, getString(R.string.scan_unknown_code, code), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                addButton.setEnabled(true);
                LogHelper.debug(TAG, "lookup, onFailure: " + statusCode + ", Throw: " + e);
                if (statusCode == 404) {
                    Toast.makeText(appState, getString(R.string.scan_unknown_code, code), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(appState, getString(R.string.scan_no_server_answer), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores the person of the server's answer with the scan time (now, unless the answer has
     * one) and sends it to the server; a person already in the list is not added again.
     */
    private void addPerson(JSONObject json) {
        NameObject no = new NameObject();
        no.setAttributesFromExhibitorScan(json);
        if (no.getScanDate() == null || no.getScanDate().getMillis() == 0)
            no.setScanDate(new DateTime());

        if (persons.contains(no)) {
            Toast.makeText(appState, getString(R.string.scan_already_scanned, no.getFirstLastName()), Toast.LENGTH_SHORT).show();
            return;
        }

        appState.addNameObjectToAttenders(no, ExhibitorScanServerHelper.LIST_NAME);
        loadPersons();
        Toast.makeText(appState, getString(R.string.scan_person_added, no.getFirstLastName()), Toast.LENGTH_SHORT).show();

        ExhibitorScanServerHelper.getInstance().editPersonOnServer(no, null, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // home button
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        appState.setBadgeListener(null);
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if splash screen should be shown and start if necessary
        if ((System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) && shouldShowSplash) {
            appState.addBecameActive();
            if (appState.getSL(appState.getProjectName()).isUseSplash())
                // splash screen on
                startActivity(new Intent(this, SplashScreen.class).putExtra("", ""));
            else
                // no splash, only start the background thread
                new BackgroundThread(getBaseContext(), appState).start();
        }
        shouldShowSplash = true;

        // edits made in ExhibitorScanEditPerson
        loadPersons();
    }

    /**
     * One row per scanned person: name, company (or city, institution) and scan time.
     */
    private class ScanAdapter extends ArrayAdapter<NameObject> {

        ScanAdapter() {
            super(ExhibitorScanScanView.this, R.layout.exhibitor_scan_cell, R.id.exhibitor_scan_cell_name, persons);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            if (cell == null)
                cell = LayoutInflater.from(getContext()).inflate(R.layout.exhibitor_scan_cell, parent, false);

            NameObject no = persons.get(position);
            ((TextView) cell.findViewById(R.id.exhibitor_scan_cell_name)).setText(no.getFirstLastName());
            ((TextView) cell.findViewById(R.id.exhibitor_scan_cell_subtitle)).setText(no.getSubtitle());
            TextView timeText = (TextView) cell.findViewById(R.id.exhibitor_scan_cell_time);
            timeText.setText(no.getScanDate() != null ? sdf.format(no.getScanDate().toDate()) : "");
            return cell;
        }
    }
}
