package com.aldadex.general.splashScreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.threads.BackgroundThread;

/**
 * Shows the splash image while BackgroundThread loads the current project's data and the home
 * and side menu configs are parsed; with useImprovedDownload it also asks the app server for
 * newer data. Started with the extra "projectName" (from the launcher, the login or the project
 * list) it then opens the home screen, passing its extras on; started by a screen returning after
 * a long pause it just finishes.
 */
public class SplashScreen extends AppCompatActivity {

    private static final String TAG = "SplashScreen";
    public static final String EXTRA_PROJECT_NAME = "projectName";

    private Global appState;
    private boolean openHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        appState = (Global) getApplicationContext();
        // Only the presence of the extra counts: the launcher passes a name of its own
        openHome = getIntent().hasExtra(EXTRA_PROJECT_NAME);
        LogHelper.debug(TAG, "onCreate, project: " + appState.getProjectName() + ", openHome: " + openHome);

        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                BackgroundThread backgroundThread = new BackgroundThread(getBaseContext(), appState);
                backgroundThread.start();
                try {
                    backgroundThread.join();
                } catch (InterruptedException e) {
                    LogHelper.debug(TAG, "interrupted while loading");
                }
                String project = appState.getProjectName();
                if (appState.getSL(project).isUseImprovedDownload()) {
                    // The server's list of data files; each listed file that is newer is then fetched
                    appState.addDownloadJob("/downloadable_files.plist", project, null);
                }
                PlistHelper.parseFile("home_config.plist", "home_config.plist", project, appState);
                PlistHelper.parseFile("sliding_menu.plist", "sliding_menu.plist", project, appState);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDone();
                    }
                });
            }
        }.start();
    }

    private void loadingDone() {
        LogHelper.debug(TAG, "loadingDone, finishing: " + isFinishing());
        if (isFinishing()) {
            return;
        }
        // The screen that started the splash measures its pause from here
        appState.setLatestPause(System.currentTimeMillis());

        if (openHome) {
            Intent intent = new Intent(this, ConferenceHomeActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        finish();
    }
}
