package com.aldadex.general.bonesupport.monitor;

import com.aldadex.general.helper.LogHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Step timer of the bone support project: counts the seconds of the running step and tells one
 * listener about each second and about state changes (the home screen's timer tile).
 */
public class Monitor {

    private static final String TAG = "Monitor";

    public enum STEP {
        stepRunning, stepDone
    }

    /**
     * Called from the counting thread, not the UI thread.
     */
    public interface Listener {
        void onCountUpReceived(long seconds);

        void onStateChanged(STEP step);
    }

    private Listener listener;
    private Timer timer;
    private long currentStepSeconds = 0;

    public Monitor() {
    }

    /**
     * Keeps only the latest listener: the home screen registers a new one on every resume.
     */
    public synchronized void registerListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized boolean counterIsRunning() {
        return timer != null;
    }

    public synchronized long getCurrentStepSeconds() {
        return currentStepSeconds;
    }

    /**
     * Starts a new step at 0 seconds and counts up once a second until stop().
     */
    public synchronized void start() {
        if (timer != null) {
            timer.cancel();
        }
        currentStepSeconds = 0;
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long seconds;
                Listener l;
                synchronized (Monitor.this) {
                    currentStepSeconds++;
                    seconds = currentStepSeconds;
                    l = listener;
                }
                if (l != null) {
                    l.onCountUpReceived(seconds);
                }
            }
        }, 1000, 1000);
        LogHelper.debug(TAG, "start");
        notifyState(STEP.stepRunning);
    }

    /**
     * Ends the running step; the seconds go back to 0.
     */
    public void stop() {
        synchronized (this) {
            if (timer == null) {
                return;
            }
            timer.cancel();
            timer = null;
            currentStepSeconds = 0;
        }
        LogHelper.debug(TAG, "stop");
        notifyState(STEP.stepDone);
    }

    private void notifyState(STEP step) {
        Listener l;
        synchronized (this) {
            l = listener;
        }
        if (l != null) {
            l.onStateChanged(step);
        }
    }
}
