/*
 * Signs a client-app user in and hands over to the splash screen. onCreate wires the button and
 * the keyboard's done action to login, then jumps straight to openProject when a user is already
 * stored. login posts the form, keeps the button disabled while the request runs, and stores the
 * raw answer only once it parses as an AppUser. Both the remembered path and a successful login
 * end in openProject, which finishes this activity; any failed attempt re-enables the form and
 * shows a message.
 */
package com.aldadex.general.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.splashScreen.SplashScreen;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login of a client-app user. The server's answer (JSON {username, project}) is kept under
 * ACTIVE_APP_USER in the root preferences, where Global.getLoggedInAppUser() reads it; the user's
 * project then opens as the inner project through the splash (data load) and the home screen.
 * A remembered user skips the form.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    public static final String LOGIN_URL = "https://app.example/kas/AppUserLogin";

    private Global appState;
    private EditText usernameText, passwordText;
    private TextView errorText;
    private ProgressBar loginProgress;
    private Button loginButton;
    private AsyncHttpClient mClient = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_user_login);

        appState = (Global) getApplicationContext();

        usernameText = (EditText) findViewById(R.id.app_login_username);
        passwordText = (EditText) findViewById(R.id.app_login_password);
        errorText = (TextView) findViewById(R.id.app_login_error);
        loginProgress = (ProgressBar) findViewById(R.id.app_login_progress);
        loginButton = (Button) findViewById(R.id.app_login_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key of a hardware keyboard; returning true consumes
                // the event so no default editor action also runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    login();
                    return true;
                }
                return false;
            }
        });

        // This check runs after the listeners are set up, so the form is complete even though a
        // remembered user leaves at once.
        AppUser user = Global.getLoggedInAppUser();
        LogHelper.debug(TAG, "onCreate, remembered user: " + user);
        if (user != null) {
            openProject(user);
        }
    }

    private void login() {
        String username = usernameText.getText().toString();
        // The plain password is never sent: its SHA-1 digest, 20 bytes, goes out as 40 lower-case
        // hex characters.
        String passHex = new String(Hex.encodeHex(DigestUtils.sha1(passwordText.getText().toString())));

        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", passHex);
        // The login is scoped to the project currently active in Global.
        params.put("project", appState.getProjectName());

        errorText.setVisibility(View.GONE);
        loginProgress.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);
        LogHelper.debug(TAG, "login, username: " + username);

        mClient.post(LOGIN_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body becomes "", which fails JSON parsing below and shows
                // could_not_login.
                String response = responseBody == null ? "" : new String(responseBody);
                LogHelper.debug(TAG, "login, status: " + statusCode + ", response: " + response);
                loginProgress.setVisibility(View.INVISIBLE);
                // The form is re-enabled before parsing, so the error branch also leaves it
                // usable.
                loginButton.setEnabled(true);

                AppUser user;
                try {
                    // A missing username key throws JSONException; the project is built only when
                    // the project key is non-empty.
                    user = new AppUser(new JSONObject(response));
                } catch (JSONException e) {
                    showError(R.string.could_not_login);
                    return;
                }

                SharedPreferences.Editor editor = appState.getSharedPreferencesRoot().edit();
                // The raw response is stored, not the parsed user, and only after it has parsed;
                // commit writes synchronously, so Global.getLoggedInAppUser can read it once the
                // splash starts.
                editor.putString("ACTIVE_APP_USER", response);
                editor.commit();

                openProject(user);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogHelper.debug(TAG, "login failed, status: " + statusCode + ", error: " + error);
                loginProgress.setVisibility(View.INVISIBLE);
                loginButton.setEnabled(true);
                // Only status 400 is treated as wrong credentials; any other failure gets the
                // generic message.
                showError(statusCode == 400 ? R.string.wrong_credentials : R.string.could_not_login);
            }
        });
    }

    private void showError(int textRes) {
        errorText.setText(textRes);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the user's project (if the login gave one) as the inner project; the splash loads
     * its data and opens the home screen.
     */
    private void openProject(AppUser user) {
        if (user.getProject() != null) {
            // With no project in the login answer, nothing is reset and the current project is the
            // one the splash opens.
            appState.resetAllFields();
            appState.setInnerProject(user.getProject());
        }
        Intent intent = new Intent(this, SplashScreen.class);
        // The name is read after setInnerProject, so it names the user's project when the login
        // gave one.
        intent.putExtra(SplashScreen.EXTRA_PROJECT_NAME, appState.getProjectName());
        startActivity(intent);
        // Finishing removes the login screen from the back stack.
        finish();
    }
}
