/*
 * Posts a user's question for an event to the app server and reports through the Callback whether
 * the server accepted it. A caller builds the object with the user name, question text and event
 * id, and optionally a servlet name that replaces the default endpoint path, then calls
 * sendQuestion(). The HTTP client sends the request asynchronously, and the response handler turns
 * the outcome into one onUpdate(boolean) call.
 */
package com.aldadex.general.threads;

import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class AskModeratorThread {	
	private static final String TAG = "AskModeratorThread";
	private boolean DEBUG = false;
	private String eventId;
	private String username;
	private String question;
	private Callback callback;
	private Global appState;
	private String servlet;
	
	public AskModeratorThread(String username, String question, String eventId, Callback callback, Global appState) {
		this.eventId = eventId;
		this.username = username;
		this.question = question;
		this.callback = callback;
		this.appState = appState;
	}
	
	public AskModeratorThread(String username, String question, String eventId, Callback callback, String servlet, Global appState) {
		this.eventId = eventId;
		this.username = username;
		this.question = question;
		this.callback = callback;
		this.appState = appState;
		this.servlet = servlet;
	}
	
	public void sendQuestion() {
		LogHelper.debug(TAG, "Starting to send AskModerator()... Id: " + eventId + ", username: " + username + ", " + question);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.appserver.example/kas/askmoderatorupload";

		// A null or empty servlet, as the five-argument constructor leaves it, keeps the default
		// endpoint; any other name is appended to the same server path.
		if(servlet != null && servlet.length() > 0) {
			url = "http://www.appserver.example/kas/" + servlet;
		}
		
		RequestParams params = new RequestParams();
		params.put("project", appState.getProjectName());
		params.put("id", eventId);
		params.put("username", username);
		params.put("mail", username);
		params.put("question", question);
		params.put("message", question);
		
		
		LogHelper.debug(TAG, "sendQuestion, url: " + url);
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogHelper.debug(TAG, "fetch succesfull");
				LogHelper.debug(TAG, "Response, status code: " + statusCode + ", resp: " + new String(responseBody));

				// Only exactly 200 counts as success; any other code that reaches onSuccess, such
				// as 201 or 204, is reported as false.
				if(statusCode == 200) {
					callback.onUpdate(true);
				}
				
				else {
					callback.onUpdate(false);
				}
			}
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				LogHelper.debug(TAG, "OnFail: "+ statusCode + ", Throw: " + error);
				// Network errors and non-2xx replies end here and are reported the same way as a
				// non-200 success.
				callback.onUpdate(false);
			}
				
		});
	}

}
