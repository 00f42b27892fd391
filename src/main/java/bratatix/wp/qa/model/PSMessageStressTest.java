/*
 * Runs a stress test as a loop of iterations on its own thread. run resets the counters, marks the
 * result successful and calls the subclass's runIteration until one of four things happens: it
 * returns true, the iteration cap is reached, the elapsed time passes the runtime limit, or doRun
 * is cleared. Iterations append to one shared StringBuilder. After the loop, setTestResult turns
 * that text into the result, and only then does progressFinished notify the delegate.
 */
package bratatix.wp.qa.model;

import java.util.Calendar;

import bratatix.utils.communication.ProgressDelegate;
import bratatix.wp.ami.controller.UUTestResult;
import bratatix.wp.controller.MessageController;

public abstract class PSMessageStressTest extends BSTest {

    protected long millisInterval;
    /**
     * A null totalIterations or millisRuntime turns that limit off; if both are null, only
     * runIteration or stop can end the loop.
     */
    protected Integer totalIterations;
    protected Long millisRuntime;

    protected int totalIts;
    protected long timeRunning;
    protected MessageController messageController;

    public PSMessageStressTest(ProgressDelegate progressDelegate, long millisInterval, Integer totalIterations, Long millisRuntime, MessageController messageController) {
        super(progressDelegate);
        this.millisInterval = millisInterval;
        this.totalIterations = totalIterations;
        this.millisRuntime = millisRuntime;
        this.messageController = messageController;
    }

    protected abstract boolean runIteration(UUTestResult testResult, StringBuilder sb, long timeStart, Long millisRuntime, long millisInterval);

    protected abstract void setTestResult(StringBuilder sb);


    @Override
    public void run() {

        doRun.set(true);
        StringBuilder sb = new StringBuilder();
        boolean finished = false;

        totalIts = 0;
        timeRunning = 0;
        long timeStart = Calendar.getInstance().getTime().getTime();
        testResult.setSuccess(true);

        while (doRun.get() && !finished) {

            finished = runIteration(testResult, sb, timeStart, millisRuntime, millisInterval);

            totalIts++;

            if (totalIterations != null) {

                // The count is checked after each call, so with totalIterations 3 the loop ends
                // right after the third runIteration.
                if (totalIts >= totalIterations) {

                    finished = true;
                }
            }

            timeRunning = Calendar.getInstance().getTime().getTime() - timeStart;

            if (millisRuntime != null) {

                // The comparison is strict, so with millisRuntime 1000 an iteration that ends at
                // exactly 1000 ms still lets one more run.
                if (timeRunning > millisRuntime) {
                    finished = true;
                }
            }
        }

        doRun.set(false);
        setTestResult(sb);
        progressDelegate.progressFinished(null);
    }
}
