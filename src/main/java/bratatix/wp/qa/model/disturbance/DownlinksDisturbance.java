/*
 * Sends random downlinks to a fixed set of devices while running. Each time millisInterval passes,
 * it builds new random application data of payloadSize for every UUID in the list, prints it as
 * hex and sends it as a PSDownlink addressed to that UUID. Timing is polled every 100 ms, and the
 * loop stops when doRun is cleared or the thread is interrupted; no progress callback is made.
 */
package bratatix.wp.qa.model.disturbance;

import java.util.Calendar;
import java.util.List;

import bratatix.utils.DatatypeConverter;
import bratatix.utils.communication.ProgressDelegate;
import bratatix.utils.model.ByteArrayUtils;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.messages.PSDownlink;
import bratatix.wp.qa.model.BSTest;

public class DownlinksDisturbance extends BSTest {

    private static final byte NO_APP_TYPE = 0x44;

    private long millisInterval;
    private int payloadSize;

    private MessageController messageController;
    /**
     * Each entry must be a hex string, because it is parsed with DatatypeConverter.parseHexBinary
     * into the address bytes.
     */
    private List<String> uuids;

    public DownlinksDisturbance(ProgressDelegate progressDelegate, MessageController messageController, long millisInterval, int payloadSize, List<String> uuids) {

        super(progressDelegate);

        this.messageController = messageController;
        this.millisInterval = millisInterval;
        this.uuids = uuids;

        this.payloadSize = payloadSize;
    }

    @Override
    public void run() {

        doRun.set(true);

        long start = Calendar.getInstance().getTime().getTime();
        long timeRunning = 0;

        while(doRun.get()) {

            timeRunning = Calendar.getInstance().getTime().getTime() - start;

            // The first batch goes out only after a full interval has passed, not at start; with
            // 500 ms and 100 ms sleeps, batches come about every 500 to 600 ms.
            if (timeRunning > millisInterval) {

                // The timer restarts before sending, so the time spent sending counts toward the
                // next interval.
                start = Calendar.getInstance().getTime().getTime();

                for (String uuid : uuids) {

                    // New random data is drawn for each UUID, so each device gets a different
                    // payload in the same batch.
                    byte[] randData = ByteArrayUtils.getRandomApplicationData(payloadSize, NO_APP_TYPE);

                    System.out.println("Send Downlink: " + DatatypeConverter.printHexBinary(randData));

                    messageController.sendMessage(new PSDownlink(randData, DatatypeConverter.parseHexBinary(uuid)));
                }
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                doRun.set(false);
                e.printStackTrace();
            }
        }
    }
}
