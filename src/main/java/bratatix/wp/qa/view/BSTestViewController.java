/*
 * Runs a queue of base-station tests one at a time from a JavaFX view, with optional disturbance
 * tasks alongside. runTest takes the head of bsTests and starts it on its own thread, plus one
 * thread per disturbance. The test's progressFinished callback runs on the FX thread: it prints
 * pass or fail and the message, stops and joins the disturbances, then calls runTest again for the
 * next test. Uplinks from the parent view are forwarded to the current test. The constructor
 * queues one WARFCN test, and the disturbance list starts empty.
 */
package bratatix.wp.qa.view;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import bratatix.utils.communication.ProgressDelegate;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.messages.PSUplink;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandGetBaseChannel;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponse;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponseGetBaseChannel;
import bratatix.wp.psconnection.PSConnectionManager;
import bratatix.wp.psconnection.WSConnectionManager;
import bratatix.wp.qa.model.BSTest;
import bratatix.wp.qa.model.CommandTest;
import bratatix.wp.qa.model.WARFCNTest;
import bratatix.wp.view.UplinkSamplesViewController;

public class BSTestViewController  extends UplinkSamplesViewController implements ProgressDelegate {

    /**
     * This stays set after the test finishes, so progressFinished can read its result and uplinks
     * keep being forwarded to it.
     */
    private BSTest currentBsTest;
    private List<BSTest> bsTests;
    private Stage mainStage;


    private Thread testThread;
    /**
     * These are restarted with each test and stopped when it ends; threadDisturbances holds their
     * threads so they can be joined.
     */
    private List<BSTest> disturbances;
    private List<Thread> threadDisturbances;

    @FXML
    protected TextArea textArea;
    @FXML
    protected CheckBox cbAck;
    @FXML
    protected Button btnStart;
    @FXML
    protected Button btnStop;


    public BSTestViewController(MessageController messageController, DevicesController devicesController, Stage mainStage) {
        super(messageController, devicesController);
        this.mainStage = mainStage;

        List<String> uuids = new ArrayList<>();

        bsTests = new LinkedList<>();

        uuids.add("02B0D8A0F3D8C4E910677040747946BC");

        List<PSCommand> commands = new LinkedList<>();
        List<PSCommandResponse> expectedResponses = new LinkedList<>();

       // The command and response lists are filled after construction, because the command needs
       // the test itself as its delegate.
       CommandTest cmdTest = new CommandTest(this, this.messageController, commands, expectedResponses, 30000L);

       commands.add(new PSCommandGetBaseChannel(cmdTest));
       expectedResponses.add(new PSCommandResponseGetBaseChannel(0, 0, 8406));

        List<Integer> warfcns = new LinkedList<>();

        // 10001 passes add two entries each, giving 20002 channels that alternate between 8410 and
        // 8405.
        for (int i = 0; i <= 10000; i++) {
            warfcns.add(8410);
            warfcns.add(8405);
        }

        // Each channel gets 30000 ms for all devices to rejoin.
        WARFCNTest warfcnTest = new WARFCNTest(this, this.messageController, this.devicesController, 30000L, warfcns);
        bsTests.add(warfcnTest);

        currentBsTest = null;
        testThread = null;

        disturbances = new LinkedList<>();
        threadDisturbances = new LinkedList<>();
    }

    @Override
    public PSConnectionManager getNewPSConnectionManager(String host, int port) {

        return new WSConnectionManager(host, port, this.messageController, new LinkedBlockingQueue<>());
    }

    @Override
    protected void processUplink(PSUplink uplink) {

        if (currentBsTest != null) {
            currentBsTest.processUplink(uplink);
        }
    }

    public void setStateRunning(boolean running) {

        btnStart.setDisable(running);
        btnStop.setDisable(!running);
    }

    public void runTest() {

        // A test starts only when none is running and the queue is not empty; otherwise the
        // buttons return to idle, which is how the chain of tests ends.
        if ((currentBsTest == null || (currentBsTest != null && !currentBsTest.running())) && bsTests.size() > 0) {

            setStateRunning(true);

            currentBsTest = bsTests.get(0);
            // Removing the test from the queue means each queued test runs at most once.
            bsTests.remove(0);

            testThread = new Thread(currentBsTest);
            testThread.start();

            for (BSTest disturbance : disturbances) {

                Thread t = new Thread(disturbance);
                t.start();
                threadDisturbances.add(t);
            }

        } else {
            setStateRunning(false);
        }
    }

    public void btnStopPressed() {

        if (currentBsTest != null && currentBsTest.running()) {

            currentBsTest.stop();

            try {
                // This blocks until the test thread ends. It does not wait on the FX thread,
                // because progressFinished only queues its work with Platform.runLater.
                testThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            testThread = null;
        }
    }

    public void btnClearTerminalPressed() {
        textArea.clear();
    }


    public synchronized void btnLoadTestsPressed() {

    }

    public synchronized void btnStartPressed() {

        runTest();
    }

    @Override
    public void updateProgress(int progress, int total) {

    }

    @Override
    public void progressFinished(Exception error) {
        // The test thread calls this method, so the work is posted to the FX thread before it
        // touches the buttons and text area.
        Platform.runLater(() -> {
        setStateRunning(false);

        if (error != null) {
            this.textArea.appendText(error.toString());
            this.textArea.appendText(error.getMessage());
        }

        // currentBsTest is still the finished test here, because runTest, which replaces it, is
        // only called at the end of this block.
        this.textArea.appendText(currentBsTest.getResult().isSuccess() ? "Test Passed:\n" : "Test Failed:\n");
        this.textArea.appendText(currentBsTest.getResult().getMessage() + "\n\n");

        // Disturbances are stopped and joined before the next test starts. Each join blocks the FX
        // thread until that loop sees doRun cleared, which can take up to one 100 ms sleep.
        for (BSTest disturbance : disturbances) {
            disturbance.stop();
        }

        for (Thread t : threadDisturbances) {
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Clearing the list means the next runTest joins only the threads it starts.
        threadDisturbances.clear();

        // This starts the next queued test, or only resets the buttons when the queue is empty.
        runTest();
        });
    }

    @Override
    public boolean getBSInfo() {
        return false;
    }
}
