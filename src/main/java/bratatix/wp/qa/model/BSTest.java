/*
 * Base for QA tests run as a Runnable. Subclasses set doRun while running and fill testResult,
 * which starts as a failure reading "Not run" until a run replaces it. stop clears doRun so a
 * subclass loop can end early.
 */
package bratatix.wp.qa.model;

import java.util.concurrent.atomic.AtomicBoolean;

import bratatix.utils.communication.ProgressDelegate;
import bratatix.wp.ami.controller.UUTestResult;
import bratatix.wp.model.messages.PSUplink;

public abstract class BSTest implements Runnable{
    protected AtomicBoolean doRun = new AtomicBoolean(false);

    protected UUTestResult testResult;

    protected ProgressDelegate progressDelegate;

    public BSTest(ProgressDelegate progressDelegate) {
        testResult = new UUTestResult(false, "Not run");
        this.progressDelegate = progressDelegate;
    }

    @Override
    public abstract void run();

    public UUTestResult getResult() {
        return testResult;
    }

    public void stop() {
        doRun.set(false);
    }

    public boolean running() {
        return doRun.get();
    }

    public void processUplink(PSUplink uplink){
        //default implementation is to do nothing
    };

}
