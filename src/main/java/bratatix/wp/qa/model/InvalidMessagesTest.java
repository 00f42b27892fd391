/*
 * Sends messages with unknown type IDs to see whether the connection survives them. Each iteration
 * walks the byte type values, skips those in VALID_MSG_IDS, and sends an UnsafePSMessage carrying
 * payloadSize random bytes for each other value, waiting millisInterval between sends. After each
 * send it checks the connection; a lost connection is logged and marks the result failed. A
 * run-time limit can end the iteration early.
 */
package bratatix.wp.qa.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import bratatix.utils.communication.ProgressDelegate;
import bratatix.utils.model.ByteArrayUtils;
import bratatix.wp.ami.controller.UUTestResult;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.messages.PSMessage;

public class InvalidMessagesTest extends PSMessageStressTest {
    private int payloadSize;
    private long millisInterval;
    private Integer totalIterations;
    private Long millisRuntime;
    private MessageController messageController;
    /**
     * Type IDs known to PSMessage; runIteration never sends these.
     */
    private static ArrayList<Byte> VALID_MSG_IDS = new ArrayList<>(Arrays.asList(
            PSMessage.PSMESSAGE_TYPE_AUTHENTICATED,
            PSMessage.PSMESSAGE_TYPE_UPLINK,
            PSMessage.PSMESSAGE_TYPE_DOWNLINK,
            PSMessage.PSMESSAGE_TYPE_MULTICAST_DOWNLINK,
            PSMessage.PSMESSAGE_TYPE_COMMAND,
            PSMessage.PSMESSAGE_TYPE_DEVICE_STATUS,
            PSMessage.PSMESSAGE_TYPE_ACK,
            PSMessage.PSMESSAGE_TYPE_LOG,
            PSMessage.PSMESSAGE_TYPE_DOWNLINK_ACK,
            PSMessage.PSMESSAGE_TYPE_JSON,
            PSMessage.PSMESSAGE_TYPE_FULL_UPLINK,
            PSMessage.PSMESSAGE_TYPE_NAK,
            PSMessage.PSMESSAGE_TYPE_MULTICAST_NOTIFICATION,
            PSMessage.PSMESSAGE_TYPE_PONG,
            PSMessage.PSMESSAGE_TYPE_DISCOVERY,
            PSMessage.PSMESSAGE_TYPE_DOWNLINK_RESP,
            PSMessage.PSMESSAGE_TYPE_MULTICAST_DOWNLINK_RESP,
            PSMessage.PSMESSAGE_TYPE_COMMAND_RESP,
            PSMessage.PSMESSAGE_TYPE_HW_INFO,
            PSMessage.PSMESSAGE_TYPE_COMMAND_UNDEFINED
            ));

    public InvalidMessagesTest(ProgressDelegate progressDelegate, int payloadSize, long millisInterval, Integer totalIterations, Long millisRuntime, MessageController messageController) {
        super(progressDelegate, millisInterval, totalIterations, millisRuntime, messageController);
        this.payloadSize = payloadSize;
        this.millisInterval = millisInterval;
        this.totalIterations = totalIterations;
        this.millisRuntime = millisRuntime;
        // Keeps its own copies of the constructor values in fields of the same names.
        this.messageController = messageController;
    }

    @Override
    protected boolean runIteration(UUTestResult testResult, StringBuilder sb, long timeStart, Long millisRuntime, long millisInterval) {
        // The loop below walks type values from -128 up to 126, since it stops when i reaches
        // Byte.MAX_VALUE. Each value is boxed and looked up in VALID_MSG_IDS.
        boolean success = true;
        boolean finished = false;
        //go over all message IDs
        for(byte i = Byte.MIN_VALUE; i != Byte.MAX_VALUE && !finished && doRun.get(); i++){
            //check if valid - do not send
            if(VALID_MSG_IDS.indexOf(i) < 0){
                //invalid, send message
                UnsafePSMessage uf = new UnsafePSMessage(ByteArrayUtils.getRandomApplicationData(payloadSize, null), i);
                messageController.sendMessage(uf);
                timeRunning = Calendar.getInstance().getTime().getTime() - timeStart;
                boolean connected = messageController.isConnected().get();
                success = success && connected;
                if(!connected)
                    sb.append("Lost connection in iteration ").append(totalIts)
                        .append(" message count/type ").append(i)
                        .append(" After ").append(timeRunning)
                        .append("ms\n");
                // Reaching the run-time limit ends this iteration early, and the method then
                // returns true.
                if (this.millisRuntime != null && timeRunning > this.millisRuntime)
                    finished = true;
                try {
                    Thread.sleep(this.millisInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Combining with the existing result keeps one failed iteration from being cleared by
        // later successful ones.
        this.testResult.setSuccess(this.testResult.isSuccess() && success);
        return finished;
    }

    @Override
    protected void setTestResult(StringBuilder sb) {
        // The summary reports iteration count, elapsed time, payload size and interval.
        testResult.setMessage("Ran " + totalIts + " iterations in " + timeRunning +"ms. Payload size: " + payloadSize + " interval: " + millisInterval + " ms");
    }
}
