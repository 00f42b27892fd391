/*
 * Steps the base station through a list of WARFCN channel values and checks that every end device
 * present at the start rejoins on each one. run snapshots the devices and sends a set-channel
 * command for the first entry. It then polls once a second: when all snapshot devices are
 * connected again, or the timeout passes, it logs a line, moves to the next entry and restarts the
 * timer. The loop ends when the list runs out or stop clears doRun, and the log becomes the result
 * message.
 */
package bratatix.wp.qa.model;

import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import bratatix.utils.communication.ProgressDelegate;
import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.devices.UUEndDevice;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.PSCommandSetBaseChannel;

public class WARFCNTest extends BSTest implements PSCommandDelegate {

    private long timeRunning;
    private long timeout;
    private List<Integer> warfcns;
    private MessageController messageController;
    private DevicesController devicesController;

    public WARFCNTest(ProgressDelegate progressDelegate, MessageController messageController, DevicesController devicesController, long timeout, List<Integer> warfcns) {
        super(progressDelegate);
        this.timeout = timeout;
        this.warfcns = warfcns;
        this.messageController = messageController;
        this.devicesController = devicesController;
    }

    @Override
    public void run() {

        doRun.set(true);

        // This is read before the first setWarfcn call clears the controller's devices, and it is
        // the set that every channel is checked against.
        Collection<UUEndDevice> initialDevices = devicesController.getDevices();

        timeRunning = 0;
        long timeStart = Calendar.getInstance().getTime().getTime();
        boolean finished = false;

        int warfcnIdx = 0;
        boolean allReConnected = false;

        setWarfcn(warfcnIdx);

        StringBuilder sb = new StringBuilder();

        while (doRun.get() && !finished) {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            timeRunning = Calendar.getInstance().getTime().getTime() - timeStart;

            int reConnected = 0;
            List<UUEndDevice> currentEds = new LinkedList<>(devicesController.getDevices());

            for (UUEndDevice ed : initialDevices) {
                // Matching depends on UUEndDevice.equals, so a device that reappears as a new
                // object must compare equal to its snapshot entry.
                int idx = currentEds.indexOf(ed);
                if (idx >= 0 && currentEds.get(idx).getStatus() == UUEndDevice.STATUS_CONNECTED) {
                    reConnected++;
                }
            }
            // With no devices in the snapshot, 0 equals 0, so every channel counts as rejoined on
            // its first poll.
            allReConnected = reConnected == initialDevices.size();

            if (allReConnected) {

                // Only the first channel's rejoin sets success. Any timeout sets it false and
                // nothing later sets it back, so one failed channel fails the whole test.
                if (warfcnIdx == 0) testResult.setSuccess(true);
                sb.append("All devices rejoined the network for WARFCN: " + warfcns.get(warfcnIdx) +  " after " + timeRunning + "ms\n");

                warfcnIdx++;

                // setWarfcn returns false once the index is past the last entry, which ends the
                // loop.
                finished = !setWarfcn(warfcnIdx);

                timeRunning = 0;
                timeStart = Calendar.getInstance().getTime().getTime();

            } else if (timeRunning > timeout) {

                // Reached only when some snapshot devices are still missing after the timeout; the
                // test records the shortfall and moves on to the next channel instead of stopping.
                testResult.setSuccess(false);

                sb.append("Only " + reConnected + " of " + initialDevices.size() + " rejoined the network for WARFCN: " + warfcns.get(warfcnIdx) +  " after " + timeRunning + "ms\n");

                timeRunning = 0;
                timeStart = Calendar.getInstance().getTime().getTime();

                warfcnIdx++;

                finished = !(setWarfcn(warfcnIdx));

            }
        }

        testResult.setMessage(sb.toString());
        doRun.set(false);

        progressDelegate.progressFinished(null);
    }

    public boolean setWarfcn(int idx) {

        if (idx < warfcns.size()) {

            // The device list is cleared before the command goes out, so devices counted on later
            // polls are ones that reported again after the switch.
            devicesController.clearDevices();
            messageController.sendMessage(new PSCommandSetBaseChannel(warfcns.get(idx).shortValue(), this));
            return true;
        }

        return false;
    }

    /**
     * Command responses are ignored; progress is judged only by device status.
     */
    @Override
    public void commandReceivedResponse(PSCommand command) {

    }
}
