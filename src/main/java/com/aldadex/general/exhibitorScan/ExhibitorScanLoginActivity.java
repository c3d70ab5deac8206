/*
 * Logs an exhibitor user in and opens the scan screen. onCreate sizes the logo and the optional
 * background to the screen, connects the Enter key and the login area to login(), and first looks
 * in shared preferences for a stored user, skipping the form when one parses. login() posts the
 * username, a hex SHA-1 digest of the password and the project name. On a 200 response that
 * parses, it sets the user in Global and writes it out before showScanScreen replaces this
 * activity. onPause and onResume share the latest pause time with Global to decide whether to show
 * the splash screen again.
 */
package com.aldadex.general.exhibitorScan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorScanLoginActivity extends SlidingMenuActivity {


    private final String TAG = "ESLoginActivity";

    private Global appState;
    private EditText usernameText, passwordText;
    private ProgressBar loginProgress;
    private LinearLayout passwordLayout;
    private RelativeLayout loginLayout;
    private AlertDialog dialog;


    private AsyncHttpClient mClient = new AsyncHttpClient();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        appState = ((Global) getApplicationContext());

        // Turns off the HTTP library's own logging for this client; the LogHelper calls below
        // still log the username and the response body.
        mClient.setLoggingEnabled(false);


        // Action bar, setup everything needed to show the sliding Menu
        ActionBar mActionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(mActionBar, this);
        setActionBarTitle("");

        // the logo of the login screen
        ImageView logoImage = (ImageView) findViewById(R.id.login_logo);

        // make bigger margins on smaller devices
        if (appState.getScreenInches(this) < 4.5) {
            // On screens under 4.5 inches, all four logo margins are set to appState.getDip(20).
            // The cast assumes the logo sits in a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();

            int px = appState.getDip(20);
            params.setMargins(px, px, px, px);
        }

        // Set the login logo, with the home logo and the local home logo as fallbacks
        ImageHelper.setImageToView("login_logo.png", "home_logo.png", null,
                logoImage, (int) (0.8 * appState.getScreenPixelsX()),
                (int) (0.6 * appState.getScreenPixelsY()), R.drawable.home_logo, true, appState);


        LogHelper.debug(TAG, "onCreate, isUseImageAsBackgroundInLogin: " + appState.getSL().isUseImageAsBackgroundInLogin());
        if (appState.getSL().isUseImageAsBackgroundInLogin()) {
            // set login image as background
            RelativeLayout loginBackgroundLayout = (RelativeLayout) findViewById(R.id.login_background);
            // The image is limited to the full screen width and 90% of the screen height, for
            // example 1080 by 1728 on a 1080 by 1920 screen. If it cannot be loaded, the layout
            // keeps its own background.
            Bitmap loginBackground = ImageHelper.loadImage("login_background.png", "login_background.png", appState.getScreenPixelsX(), (int) (0.9 * appState.getScreenPixelsY()), appState);
            if (loginBackground != null)
                loginBackgroundLayout.setBackground(new BitmapDrawable(loginBackground));
        }


        usernameText = (EditText) findViewById(R.id.login_username);
        passwordText = (EditText) findViewById(R.id.login_password);
        loginProgress = (ProgressBar) findViewById(R.id.login_progress);

        // hide loginProgressBar
        loginProgress.setVisibility(View.INVISIBLE);

        passwordLayout = (LinearLayout) findViewById(R.id.login_password_layout);


        // enter key listener
        View.OnKeyListener enterKeyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only a key-down of Enter or D-pad center is consumed. Every other key
                    // returns false so the field still handles typing, and the matching key-up is
                    // not consumed.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            login();
                            return true;
                    }
                }


                return false;
            }
        };

        // if should only check password, hide the username edittext
        if (appState.getSL().isUseOnlyPasswordInClient()) {
            // With isUseOnlyPasswordInClient on, the whole password row is hidden and Enter in the
            // username field starts login. Otherwise only the password field listens for Enter.
            passwordLayout.setVisibility(View.GONE);
            usernameText.setOnKeyListener(enterKeyListener);
        } else {
            // check both username and password, need password on button click listener
            passwordText.setOnKeyListener(enterKeyListener);
        }

        loginLayout = (RelativeLayout) findViewById(R.id.login_login_layout);
        // Tapping the login area is the other way to call login(), next to the Enter key.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });


        // check if active user, check if storage has active user
        String activeUser = appState.getSharedPreferences().getString("ACTIVE_EXHIBITOR_USER", "");

        LogHelper.debug(TAG, "Active user: " + activeUser + "\nlength: " + activeUser.length());

        // The preference defaults to the empty string, so a length of 0 means there is no stored
        // user and the form stays on screen.
        if (activeUser.length() > 0) {
            JSONObject json;
            try {
                json = new JSONObject(activeUser);
                ExhibitorUser eu = new ExhibitorUser(json);
                Global.setLoggedInExhibitorUser(eu);
                Global.writeLoggedInExhibitorUser(eu);
                // A stored user skips the form, and isFromLogin false leaves out the
                // FROM_LOGIN_VIEW extra. If the stored JSON does not parse, the exception is only
                // printed and the form stays.
                showScanScreen(eu, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Tries to login user
     */
    private void login() {
        // This progress bar is hidden again in both onSuccess and onFailure.
        loginProgress.setVisibility(View.VISIBLE);
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();
        // SHA-1 digest of the password's UTF-8 bytes, written as 40 lowercase hex characters; only
        // this hex string is sent, not the typed password.
        String passHex = new String(Hex.encodeHex(DigestUtils.sha1(password)));
        LogHelper.debug(TAG, "Username: " + username);
        RequestParams rq = new RequestParams();
        rq.put("login", "login");
        rq.put("username", username);
        rq.put("password", passHex);
        rq.put("project", appState.getProjectName());
        // Allows at most one retry. The setting stays on mClient for every later attempt.
        mClient.setMaxRetriesAndTimeout(1, 1);

        mClient.post("https://www.scanservice.example/kas/ExhibitorUserServlet", rq,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {

                        LogHelper.debug(TAG, "Login succesfull");
                        // hide loginProgressBar
                        LogHelper.debug(TAG, "Response: " + new String(response));
                        loginProgress.setVisibility(View.INVISIBLE);

                        // onSuccess can arrive with any 2xx code, so a 201 or 204 reply shows the
                        // wrong-credentials message; only a 200 body is parsed.
                        if (statusCode == 200) {
                            JSONObject json;
                            try {
                                json = new JSONObject(new String(response));

                                ExhibitorUser eu = new ExhibitorUser(json);
                                Global.setLoggedInExhibitorUser(eu);
                                Global.writeLoggedInExhibitorUser(eu);
                                // Same steps as the stored-user path in onCreate, but with
                                // isFromLogin true.
                                showScanScreen(eu, true);
                            } catch (JSONException e) {
                                // If a 200 body is not valid JSON, the error is only printed. The
                                // progress bar is already hidden and the user stays on the form
                                // with no message.
                                e.printStackTrace();
                            }
                        } else {
                            // print user does not exist or wrong password
                            Toast.makeText(appState,
                                    getString(R.string.wrong_credentials),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {

                        LogHelper.debug(TAG, "OnFail: " + statusCode + ", Throw: " + e);

                        // hide loginProgressBar
                        loginProgress.setVisibility(View.INVISIBLE);

                        // A 400 means the server rejected the credentials. Any other status,
                        // including a failed connection, shows the general could-not-login
                        // message.
                        if (statusCode == 400) {
                            // print user does not exist or wrong password
                            Toast.makeText(appState,
                                    getString(R.string.wrong_credentials),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // print could not login
                            Toast.makeText(appState,
                                    getString(R.string.could_not_login),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onUserException(Throwable error) {
                        LogHelper.debug(TAG, "onUserException, error: " + error);
                        // Logs exceptions thrown inside the handler callbacks, such as from
                        // showScanScreen, and then passes them to the default handling.
                        super.onUserException(error);
                    }
                });
    }

    /**
     * Calling finish() after startActivity takes the login screen off the back stack, so Back from
     * the scan screen does not return here.
     */
    private void showScanScreen(ExhibitorUser user, boolean isFromLogin) {
        Intent i = new Intent(this, ExhibitorScanScanView.class);
        // FROM_LOGIN_VIEW is added only after a new server login, not when a stored user was
        // restored.
        if(isFromLogin)
        i.putExtra("FROM_LOGIN_VIEW", true);
        startActivity(i);
        finish();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Drops the badge listener and records the pause time that onResume checks.
        appState.setBadgeListener(null);
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if splash screen should be shown and start if necessary
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
            // There is no skip flag here, so any pause longer than the splash time triggers it.
            // Example: paused at 10000 ms, resumed at 50000 ms, splash time 30000 ms gives 40000 >
            // 30000.
            appState.addBecameActive();
            if (appState.getSL(appState.getProjectName()).isUseSplash())
                // splash screen on
                startActivity(new Intent(this, SplashScreen.class).putExtra("", ""));
            else
                // no splash, only start the background thread
                new BackgroundThread(getBaseContext(), appState).start();
        }

    }
}
