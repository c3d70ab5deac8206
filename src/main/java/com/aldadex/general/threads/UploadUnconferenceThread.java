/*
 * Posts one session vote to the app server with the current project name, the session id and the
 * add flag as form parameters. No thread is started here: the HTTP client runs the request and
 * later calls the handler, which takes the vote out of Global's not-uploaded store on success or
 * puts it there on failure.
 */
package com.aldadex.general.threads;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Sends one vote for a session (add = +1, otherwise -1) to the app server, asynchronously. A vote
 * that does not arrive is kept in Global's not-uploaded map, which BackgroundThread sends again;
 * an arrived one is removed from it.
 */
public class UploadUnconferenceThread {

    private static final String TAG = "UploadUnconferenceThread";
    private static final String SERVER = "http://www.appserver.example/kas/UploadUnconference";

    private String pdfId;
    private Global appState;
    private boolean add;

    /**
     * The values are kept so the response handler reports back exactly the vote that was sent.
     */
    public UploadUnconferenceThread(String pdfId, Global appState, boolean add) {
        this.pdfId = pdfId;
        this.appState = appState;
        this.add = add;
    }

    public void uploadUnconference() {
        LogHelper.debug(TAG, "uploadUnconference, id: " + pdfId + ", add: " + add);

        RequestParams params = new RequestParams();
        params.put("project", appState.getProjectName());
        params.put("id", pdfId);
        // Sent as the text true or false.
        params.put("add", add ? "true" : "false");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(SERVER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogHelper.debug(TAG, "uploaded id: " + pdfId + ", status code: " + statusCode);
                // The vote leaves the not-uploaded store by id and direction, so a resend that
                // arrives clears its own entry.
                appState.removeNotUploadedUnconference(pdfId, add);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogHelper.debug(TAG, "upload failed, id: " + pdfId + ", status code: " + statusCode + ", error: " + error);
                // Covers both failed connections and error answers; the vote is stored for a later
                // resend.
                appState.addNotUploadedUnconference(pdfId, add);
            }
        });
    }
}
