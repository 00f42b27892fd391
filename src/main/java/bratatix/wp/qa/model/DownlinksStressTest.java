/*
 * Sends random downlinks as a stress test, one iteration at a time, driven by PSMessageStressTest.
 * Each iteration sends one downlink of payloadSize random bytes to every device in the list, or to
 * one freshly generated random device ID. It sleeps millisInterval between sends and checks the
 * connection after each one. Lost connections are logged and mark the result failed, and
 * setTestResult adds a summary with the counts.
 */
package bratatix.wp.qa.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bratatix.utils.DatatypeConverter;
import bratatix.utils.communication.ProgressDelegate;
import bratatix.utils.model.ByteArrayUtils;
import bratatix.wp.ami.controller.UUTestResult;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.model.messages.PSLink;
import bratatix.wp.psconnection.PSConstants;

public class DownlinksStressTest extends PSMessageStressTest {

    private List<String> uuids;
    private boolean useRandomDevice;
    private int payloadSize;
    private int endpoint;
    private long dlCount;

    public DownlinksStressTest(ProgressDelegate progressDelegate, long millisInterval, Integer totalIterations, Long millisRuntime, MessageController messageController, List<String> uuids, int payloadSize, int endpoint) {
        super(progressDelegate, millisInterval, totalIterations, millisRuntime, messageController);
        // A null list selects random-device mode, where the list holds only the ID for the current
        // iteration.
        useRandomDevice = uuids == null;
        this.uuids = new ArrayList<>();
        if(!useRandomDevice)
            this.uuids.addAll(uuids);
        this.payloadSize = payloadSize;
        this.endpoint = endpoint;
        dlCount = 0;
    }

    public DownlinksStressTest(ProgressDelegate progressDelegate, long millisInterval, Integer totalIterations, Long millisRuntime, MessageController messageController, List<String> uuids, int payloadSize) {
        // Without an endpoint argument, downlinks go to PSLink.ENDPOINT_ACKNOWLEDGED.
        this(progressDelegate, millisInterval, totalIterations, millisRuntime, messageController, uuids, payloadSize, PSLink.ENDPOINT_ACKNOWLEDGED);
    }

    @Override
    protected boolean runIteration(UUTestResult testResult, StringBuilder sb, long timeStart, Long millisRuntime, long millisInterval) {
        boolean success = true;
        boolean finished = false;
        if(useRandomDevice)
            uuids.add(DatatypeConverter.printHexBinary(ByteArrayUtils.getRandomApplicationData(PSConstants.BYTES_FOR_UUID, null)));
        for(int i = 0; i < uuids.size() && !finished && doRun.get(); i++){
            PSDownlink dl = new PSDownlink(ByteArrayUtils.getRandomApplicationData(payloadSize, null), DatatypeConverter.parseHexBinary(uuids.get(i)), endpoint);
            messageController.sendMessage(dl);
            dlCount++;
            timeRunning = Calendar.getInstance().getTime().getTime() - timeStart;
            boolean connected = messageController.isConnected().get();
            success = success && connected;
            if(!connected)
                sb.append("Lost connection in iteration ").append(totalIts)
                        .append(" i: ").append(i)
                        .append(" Downlink ").append(dl)
                        .append(" After ").append(timeRunning)
                        .append("ms\n");
            // The run-time limit is checked after each send, so an iteration stops part-way once
            // millisRuntime is exceeded and then returns true.
            if (this.millisRuntime != null && timeRunning > this.millisRuntime)
                finished = true;
            try {
                Thread.sleep(this.millisInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(useRandomDevice){
            // Removing the ID keeps random mode at one device per iteration.
            uuids.remove(0);
        }
        // Failures accumulate: once the shared result is false, it stays false for later
        // iterations.
        this.testResult.setSuccess(this.testResult.isSuccess() && success);
        return finished;
    }

    @Override
    protected void setTestResult(StringBuilder sb) {
        testResult.setMessage(sb + "Ran " + totalIts + " iterations in " + timeRunning +"ms. Sent " + dlCount +" downlinks. Payload size: " + payloadSize + " interval: " + millisInterval + " ms");
    }
}
