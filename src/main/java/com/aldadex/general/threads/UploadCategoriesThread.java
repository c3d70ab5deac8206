/*
 * Sends the categories the user selected for the current project, together with the push id stored
 * in shared preferences, to the server. The class starts no thread of its own: SyncHttpClient
 * blocks the calling thread until the response handler has run. The handler only logs the result.
 */
package com.aldadex.general.threads;

import android.content.SharedPreferences;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.HashSet;

public class UploadCategoriesThread {

    private static final String TAG = "UploadCategoriesThread";
    private Global appState;
    private String pushId;

    public UploadCategoriesThread(Global appState) {
        this.appState = appState;

        SharedPreferences sp = appState.getSharedPreferencesRoot();
        // An empty string is sent when no push id has been saved.
        pushId = sp.getString("push_id", "");
    }

    public void uploadCategories() {
        final String server = "http://www.appserver.example/kas/UploadCategoriesApp";

        HashSet<Integer> selectedIds = appState.getSelectedCategoriesIdNew(appState.getProjectName());

        // Integer ids are turned into strings, so Gson writes a JSON array of strings; e.g. {3,
        // 17} becomes ["3","17"] in the set's iteration order.
        HashSet<String> idsString = new HashSet<String>();
        for(int id : selectedIds) {
            idsString.add(id + "");
        }


        SyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("project", appState.getProjectName());
        params.put("categories", new Gson().toJson(idsString));
        params.put("phone_id", pushId);

        AsyncHttpResponseHandler catHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogHelper.debug(TAG, "UploadCategoriesThread - fetch succesfull");
                LogHelper.debug(TAG, "UploadCategoriesThread - Response, status code: " + statusCode + ", resp: " + new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogHelper.debug(TAG, "UploadCategoriesThread - OnFail: "+ statusCode + ", Throw: " + error);
            }
        };

        client.post(server, params, catHandler);
    }
}
