package com.drarerio.nfog2016;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.aldadex.general.global.Global;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.google.android.gcm.GCMRegistrar;

public class ConferenceNFOG2016 extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        Global global = (Global)this.getApplicationContext();
        global.setInnerProject(null); // Tell global that we came as the main app
        global.addBecameActive();

        /////////////////////////////////////////////////////////////////////////////////////
        // Additionally GCMregistrar to support google's Push notifications
        /////////////////////////////////////////////////////////////////////////////////////
        System.out.println("Device: " + Build.PRODUCT);

        // We can register only on a real device
        if (!Build.PRODUCT.equals("sdk_x86") && !Build.PRODUCT.equals("sdk") && !Build.PRODUCT.equals("full_x86") && !Build.PRODUCT.equals("sdk_phone_x86")) {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            final String regId = GCMRegistrar.getRegistrationId(this); //Here we try to get regId
            // We take the stored id earlier in database
            SharedPreferences sp = global.getSharedPreferences("Push", Context.MODE_PRIVATE);
            // if we already have the Id in database BUT we don't get it right now(maybe was switched off networking)
            if (!sp.getString("push_id", "").equals("")&&regId.equals("")) {
                GCMRegistrar.unregister(this);
                // Wait 10 sec and do registration again
                Thread registration = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(10000);
                            GCMRegistrar.register(ConferenceNFOG2016.this.getBaseContext(), "YOUR_GCM_SENDER_ID");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                registration.start();
            } else {
                // If regID empty(not registered in google yet)
                if (regId.equals("")) {
                    GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID"); // Register for pushes
                } else {
                    System.out.println("---------Already registered");
                }
            }
        }
        // even in simulator we set the time
        global.setLatestPause(System.currentTimeMillis());
        global.getSharedPreferences();

        if (global.getSL(global.getProjectName()).isClient()){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            Intent intent = new Intent(this, SplashScreen.class);
            intent.putExtra("projectName", "handcenter");
            startActivity(intent);
            finish();
        }
	}
}
