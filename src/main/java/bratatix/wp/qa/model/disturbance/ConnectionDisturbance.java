/*
 * Toggles the connection through the view controller while running. It stays connected for
 * millisConnectedInterval, disconnects, stays disconnected for millisDisconnectedInterval, then
 * reconnects, restarting the timer at each switch. It polls every 100 ms until doRun is cleared or
 * the thread is interrupted, and it never calls the progress delegate.
 */
package bratatix.wp.qa.model.disturbance;

import java.util.Calendar;

import bratatix.utils.communication.ProgressDelegate;
import bratatix.wp.qa.model.BSTest;
import bratatix.wp.view.ConnectionManagerViewController;

public class ConnectionDisturbance extends BSTest {

    private ConnectionManagerViewController viewController;
    private long millisConnectedInterval;
    private long millisDisconnectedInterval;

    /**
     * This starts true and run does not reset it, so a second run continues from whichever state
     * the last one left.
     */
    private boolean connected;

    public ConnectionDisturbance(ConnectionManagerViewController viewController, ProgressDelegate progressDelegate, long millisConnectedInterval, long millisDisconnectedInterval) {

        super(progressDelegate);
        this.millisConnectedInterval = millisConnectedInterval;
        this.millisDisconnectedInterval = millisDisconnectedInterval;

        connected = true;

        this.viewController = viewController;
    }

    @Override
    public void run() {

        doRun.set(true);

        long timeRunning = 0;
        long start = Calendar.getInstance().getTime().getTime();

        while(doRun.get()) {

            timeRunning = Calendar.getInstance().getTime().getTime() - start;

            if (connected) {
                // Switches happen on the first poll after the interval is exceeded; with a 2000 ms
                // interval and 100 ms sleeps, the disconnect comes roughly 2000 to 2100 ms after
                // the last switch.
                if (millisConnectedInterval < timeRunning) {
                    viewController.disconnect();
                    connected = false;
                    start = Calendar.getInstance().getTime().getTime();
                }
            } else {
                if (millisDisconnectedInterval < timeRunning) {
                    viewController.connect();
                    connected = true;
                    start = Calendar.getInstance().getTime().getTime();
                }
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the loop by clearing doRun instead of continuing to toggle.
                doRun.set(false);
                e.printStackTrace();
            }
        }
    }
}
