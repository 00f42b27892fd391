/*
 * Base class for views that refresh periodically. `reloadView` queues `doReloadView` onto the
 * JavaFX thread, so at most one reload is pending per view. `onShow` starts a timer chain that
 * reloads and reschedules itself, and `onHide` cancels it. The refresh delay and the enable flag
 * are static, so every view shares them.
 */
package bratatix.wp.view;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

/**
 * Main abstract class that all controller of views which display data must extend
 */
public abstract class RefreshableViewController {
    
    /**
     * Delay between timer-driven reloads, in milliseconds as `Timer.schedule` takes it.
     */
    public final static int DEFAULT_REFRESH_FREQUENCY = 200;
    
    private Timer timeOutTimer;
    
    private static int refreshFrequency = DEFAULT_REFRESH_FREQUENCY;
    private static Object refreshFrequencyLock = new Object();
    private static AtomicBoolean refreshEnabled = new AtomicBoolean(true);
    
    private AtomicBoolean isRefreshing = new AtomicBoolean(false);
    
    /**
     * Method that needs to be implemented to reload data displayed
     */
    public abstract void doReloadView();
    
    /**
     * Reload data 
     */
    public final void reloadView() {
        // While a queued reload has not yet run, further calls are dropped, so rapid calls
        // collapse into a single `doReloadView`.
        if (!isRefreshing.get()) {
            isRefreshing.set(true);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    RefreshableViewController.this.doReloadView();
                    isRefreshing.set(false);
                }
            });
        }
    }
    
    /**
     * Each pass reloads when refreshing is enabled, then schedules the next pass on a fresh daemon
     * timer after `refreshFrequency` ms. The old timer is cancelled first, so each view runs a
     * single chain.
     */
    private void reloadAndSetTimer() {
        if (refreshEnabled.get()) {
            reloadView();
        }
        
        TimerTask reloadTask = new TimerTask() {
            @Override
            public void run() {
                reloadAndSetTimer();
            }
        };
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
        }
        // A daemon timer does not keep the JVM alive after the application exits.
        timeOutTimer = new Timer(true);
        synchronized(refreshFrequencyLock) {
            timeOutTimer.schedule(reloadTask, refreshFrequency);
        }
    }
    
    public void onShow() {
        reloadAndSetTimer();
    }
    
    public void onHide() {
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
        }
    }
    
    public static int getRefreshFrequency() {
        return refreshFrequency;
    }

    /**
     * Takes effect the next time any view schedules its timer.
     */
    public static void setRefreshFrequency(int freq) {
        synchronized(refreshFrequencyLock) {
            refreshFrequency = freq;
        }
    }
    
    public static void setRefreshEnabled(boolean enable) {
        refreshEnabled.set(enable);
    }
}
