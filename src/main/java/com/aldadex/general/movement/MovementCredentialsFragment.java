/*
 * Stores and reads a username and password for the movement project in the shared preferences that
 * Global provides. getCenturiCredentials checks the stored values without showing any view and
 * reports through the callback whether both are present. onCreateDialog marks the view as shown,
 * fills the fields from the stored values, and writes both fields back only when the positive
 * button is pressed; cancelling leaves the stored values as they were.
 */
package com.aldadex.general.movement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.aldadex.general.R;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

/**
 * Dialog where the user enters the credentials of the partner service of the movement project.
 * They are kept in the project preferences; the view is shown once (pref
 * movement_credentials_showed_view) until the user logs out.
 */
public class MovementCredentialsFragment extends DialogFragment {

    private static final String TAG = "MovementCredentials";
    /**
     * Set to true as soon as the dialog is built, whether the user then saves or cancels.
     */
    public static final String PREF_SHOWED_VIEW = "movement_credentials_showed_view";
    public static final String PREF_USERNAME = "movement_username";
    public static final String PREF_PASSWORD = "movement_password";

    public static MovementCredentialsFragment newInstance() {
        MovementCredentialsFragment f = new MovementCredentialsFragment();
        f.setArguments(new Bundle());
        return f;
    }

    /**
     * Reads the stored credentials; the callback (may be null) hears whether there are any.
     */
    public static void getCenturiCredentials(Global appState, Callback callback) {
        SharedPreferences prefs = appState.getSharedPreferences();
        String username = prefs.getString(PREF_USERNAME, "");
        // Both values must be non-empty, so a stored username with an empty password counts as not
        // found: "user1" and "" gives false.
        boolean found = username.length() > 0 && prefs.getString(PREF_PASSWORD, "").length() > 0;
        LogHelper.debug(TAG, "getCenturiCredentials, user: " + username + ", found: " + found);
        if (callback != null) {
            callback.onUpdate(found);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Global appState = (Global) getActivity().getApplicationContext();
        final SharedPreferences prefs = appState.getSharedPreferences();
        // commit writes synchronously, so the flag is already stored if the user cancels or
        // dismisses the dialog right away.
        prefs.edit().putBoolean(PREF_SHOWED_VIEW, true).commit();

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_movement_credentials, null);
        final EditText usernameText = (EditText) view.findViewById(R.id.movement_username);
        final EditText passwordText = (EditText) view.findViewById(R.id.movement_password);
        usernameText.setText(prefs.getString(PREF_USERNAME, ""));
        // With nothing stored the fields start empty; otherwise the user edits the current values.
        passwordText.setText(prefs.getString(PREF_PASSWORD, ""));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.movement_credentials_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogHelper.debug(TAG, "save credentials");
                        // Both strings are saved as typed, empty ones included, so clearing a
                        // field and pressing OK makes getCenturiCredentials report false
                        // afterwards.
                        prefs.edit()
                                .putString(PREF_USERNAME, usernameText.getText().toString())
                                .putString(PREF_PASSWORD, passwordText.getText().toString())
                                .commit();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
