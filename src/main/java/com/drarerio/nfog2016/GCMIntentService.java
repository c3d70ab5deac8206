/*
 * Handles Google Cloud Messaging callbacks from GCMBaseIntentService: incoming messages become
 * local notifications, and registration changes are reported to the app server. onRegistered saves
 * the new id under "push_id" in shared preferences and then POSTs it with register=true.
 * onUnregistered POSTs the same form with register=false. Both print the server's reply, and the
 * sender list handed to the library holds only SENDER_ID.
 */
package com.drarerio.nfog2016;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.aldadex.general.global.Global;
import com.aldadex.general.notifyer.Notifyer;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class GCMIntentService extends GCMBaseIntentService {
   /**
    * The single sender id returned by getSenderIds; the launcher activity's register calls pass
    * the same literal.
    */
   private final String SENDER_ID = "YOUR_GCM_SENDER_ID";

   @Override
   protected void onError(Context context, String errorId) {
       System.out.println("onError(): "+errorId);
   }

   @Override
   protected void onMessage(Context context, Intent intent) {
       System.out.println("Handcenter: onMessage()");
       String title, message, projectName;
       try{
           // Each extra is URL-decoded as UTF-8, and a missing one becomes an empty string, so
           // Notifyer never gets null text. For example, "Hello%20world+again" arrives as "Hello
           // world again".
           title = intent.getStringExtra("title")!=null?URLDecoder.decode(intent.getStringExtra("title"), "UTF-8"):"";
           message = intent.getStringExtra("message")!=null?URLDecoder.decode(intent.getStringExtra("message"), "UTF-8"):"";
           projectName = intent.getStringExtra("project")!=null?URLDecoder.decode(intent.getStringExtra("project"), "UTF-8"):"";
           Notifyer.showNotification(title, message, projectName, context);
       } catch (UnsupportedEncodingException e){
           e.printStackTrace();
       }   }

   @Override
   protected void onRegistered(Context context, String registrationId) {
       System.out.println("Reg-id: "+registrationId);
       Global global = (Global)this.getApplicationContext();
       SharedPreferences sp = global.getSharedPreferencesRoot();
       SharedPreferences.Editor spe = sp.edit();
       // The id is committed before contacting the server, so it is kept even when the POST below
       // fails. The launcher activity checks a "push_id" value to decide whether to register
       // again.
       spe.putString("push_id", registrationId);
       spe.commit();
       // Register push id in App Server
       URL url = null;
       HttpURLConnection connection = null;
       // The body is a form such as project=<name>&id=<registration
       // id>&register=true&operating=android, and the id is inserted as received, without further
       // encoding.
       try {
           ////////////////////////////////////////////////////////////////////////////////
           String params = "project=" + getString(R.string.project_name)
                   + "&id=" + registrationId + "&register=true" + "&operating=android";
           ////////////////////////////////////////////////////////////////////////////////
           url = new URL("http://www.push-server.example/kas/PushDatabase");
           connection = (HttpURLConnection) url.openConnection();
           connection.setRequestMethod("POST");
           connection.setRequestProperty("Content-Type",
                   "application/x-www-form-urlencoded");
           // Content-Length counts params.getBytes() in the default charset, while writeBytes
           // sends one byte per char, so the two agree as long as params is ASCII.
           connection.setRequestProperty("Content-Length", ""
                   + Integer.toString(params.getBytes().length));
           connection.setRequestProperty("Content-Language", "en-US");
           connection.setUseCaches(false);
           connection.setDoInput(true);
           connection.setDoOutput(true);
           DataOutputStream wr = new DataOutputStream(
                   connection.getOutputStream());
           wr.writeBytes(params);
           wr.flush();
           wr.close();
           // Reading the response completes the exchange. An HTTP error status makes
           // getInputStream throw, which lands in the catch below.
           InputStream is = connection.getInputStream();
           BufferedReader rd = new BufferedReader(new InputStreamReader(is));
           String line;
           StringBuffer response = new StringBuffer();
           while ((line = rd.readLine()) != null) {
               response.append(line);
               // The reply lines are joined with carriage returns only for the log line after the
               // loop.
               response.append('\r');
           }
           rd.close();
           System.out.println(response.toString());
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           // connection is still null if the URL or openConnection threw, hence the check before
           // disconnecting.
           if (connection != null) {
               connection.disconnect();
           }
       }
   }

   /**
    * Sends the same request as onRegistered but with register=false, and it leaves the stored
    * push_id untouched.
    */
   @Override
   protected void onUnregistered(Context context, String registrationId) {
       System.out.println("onUnregistered()");
       // Get rid of Push registration from the server
       URL url = null;
       HttpURLConnection connection = null;
       try {
           ///////////////////////////////////////////////////////////////////////////////
           String params = "project=" + getString(R.string.project_name)
                   + "&id=" + registrationId + "&register=false" + "&operating=android";
           ///////////////////////////////////////////////////////////////////////////////
           url = new URL("http://www.push-server.example/kas/PushDatabase");

           connection = (HttpURLConnection) url.openConnection();
           connection.setRequestMethod("POST");
           connection.setRequestProperty("Content-Type",
                   "application/x-www-form-urlencoded");
           connection.setRequestProperty("Content-Length", ""
                   + Integer.toString(params.getBytes().length));
           connection.setRequestProperty("Content-Language", "en-US");

           connection.setUseCaches(false);
           connection.setDoInput(true);
           connection.setDoOutput(true);

           DataOutputStream wr = new DataOutputStream(
                   connection.getOutputStream());
           wr.writeBytes(params);
           wr.flush();
           wr.close();

           InputStream is = connection.getInputStream();
           BufferedReader rd = new BufferedReader(new InputStreamReader(is));
           String line;
           StringBuffer response = new StringBuffer();
           while ((line = rd.readLine()) != null) {
               response.append(line);
               response.append('\r');
           }
           rd.close();
           System.out.println(response.toString());

       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           if (connection != null) {
               connection.disconnect();
           }
       }
   }

   @Override
   protected boolean onRecoverableError(Context context, String errorId) {
       // Defers to the library's default decision on whether to retry.
       return super.onRecoverableError(context, errorId);
   }

   @Override
   protected String[] getSenderIds(Context context) {
       return new String[] { SENDER_ID };
   }
}
