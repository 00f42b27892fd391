/*
 * Checks that each listed device delivers an unbroken run of sequence-numbered uplinks. While run
 * waits, processUplink records a sample for each uplink whose application data begins with the
 * sequence-sample app ID and whose target is in the list. When the count target or run time is
 * reached, or stop is called, each device's samples are sorted by sequence number and checked for
 * gaps or repeats. The findings are then written to the result.
 */
package bratatix.wp.qa.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import bratatix.utils.communication.ProgressDelegate;
import bratatix.wp.model.messages.PSUplink;

public class CompletenessBSTest extends BSTest{
    private Integer totalMessages;
    private int  receivedMessages;
    private Long runTime;
    private Long timeRunning;
    private List<String> uuids;

    private Map<String, List<ULSample>> uplinks;

    public CompletenessBSTest(Integer totalMessages, Long runTime, List<String> uuids, ProgressDelegate progressDelegate) {
        super(progressDelegate);
        // At least one limit must be set. With only totalMessages, the test waits for that many
        // samples summed over all devices; with only runTime, it waits for the time to pass.
        if(totalMessages == null && runTime == null){
            throw new IllegalArgumentException("One of totalMessages or runTime must be not null");
        }
        this.totalMessages = totalMessages;
        this.runTime = runTime;
        uplinks = new HashMap<>();
        receivedMessages = 0;
        timeRunning = 0L;
        this.uuids = uuids;
        if(uuids != null){
            for (String uuid : uuids) {
                uplinks.put(uuid, new LinkedList<>());
            }
        }else{
            this.uuids = new LinkedList<>();
        }
    }

    @Override
    public void run() {
        doRun.set(true);
        receivedMessages = 0;
        timeRunning = 0L;
        long now = Calendar.getInstance().getTime().getTime();
        // Lists are replaced with fresh ones, so samples from an earlier run are dropped.
        for (String uuid : uuids) {
            uplinks.put(uuid, new LinkedList<>());
        }
        while((totalMessages == null || receivedMessages < totalMessages) && (runTime == null  || timeRunning < runTime) && doRun.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                doRun.set(false);
                e.printStackTrace();
            }
            if(runTime != null) {
                timeRunning = Calendar.getInstance().getTime().getTime() - now;
            }
        }
        doRun.set(false);
        testResult.setSuccess(true);
        testResult.setMessage("");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<ULSample>> entry: uplinks.entrySet()) {
            List<ULSample> samples = entry.getValue();
            samples.sort(new ULSample.SNComparator());
            long first = 0;
            long last = 0;
            long total = 0;
            if(samples.size() > 0) {
                first = samples.get(0).snSample;
                last = samples.get(samples.size() - 1).snSample;
                // Example: sequence numbers 5, 6, 8 give first 5, last 8 and total 4, which
                // differs from the 3 samples received, so the test fails.
                total = 1 + last - first;
            }
            sb.append(entry.getKey()).append(": ").append(samples.size()).append(" messages received. Expected: ").append(totalMessages).append("\n");
            boolean valid = true;
            for(int i = 1; i < samples.size(); i++){
                boolean seqValid = samples.get(i).snSample - samples.get(i - 1).snSample == 1;
                if(!seqValid){
                    sb.append("Missing or repeated samples between ").append(samples.get(i - 1).snSample).append(" and ").append(samples.get(i).snSample).append("\n");
                }
                valid &= seqValid;
            }

            // A device with no samples fails the test. When totalMessages is set, the count summed
            // over devices must also reach it.
            testResult.setSuccess(testResult.isSuccess() && total == samples.size() && samples.size() > 0 && valid
                    && (totalMessages == null || receivedMessages >= totalMessages));
        }
        testResult.setMessage(sb.toString());
        progressDelegate.progressFinished(null);
    }

    @Override
    public void processUplink(PSUplink uplink) {
        if(doRun.get()) {
            //we're running, process uplink
            ByteBuffer buf = ByteBuffer.wrap(uplink.getApplicationData()).order(ByteOrder.LITTLE_ENDIAN);
            if (buf.getShort() == ULSample.APP_ID_SEQUENCE_SAMPLE) {
                // The byte after the two-byte app ID is read unsigned, so sequence numbers range
                // from 0 to 255.
                ULSample sample = new ULSample(uplink.getTimestamp().getTime(), 0xFFL & buf.get());
                // Uplinks from devices not in the list are ignored and not counted.
                if (uplinks.containsKey(uplink.getTargetString())) {
                    uplinks.get(uplink.getTargetString()).add(sample);
                    receivedMessages++;
                }
            }
        }
    }

    public List<String> getUuids() {
        return uuids;
    }

    public Map<String, List<ULSample>> getUplinks() {
        return uplinks;
    }

    public Integer getTotalMessages() {
        return totalMessages;
    }

    public int getReceivedMessages() {
        return receivedMessages;
    }

    public Long getRunTime() {
        return runTime;
    }

    public Long getTimeRunning() {
        return timeRunning;
    }
}
