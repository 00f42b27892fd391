/*
 * Holds one uplink sample's timestamp and sequence number, and SNComparator sorts samples by
 * sequence number in ascending order.
 */
package bratatix.wp.qa.model;

import java.util.Comparator;

public class ULSample {

    public static class SNComparator implements Comparator<ULSample> {

        @Override
        public int compare(ULSample o1, ULSample o2) {
            // Long.compare unboxes both values, so snSample must be non-null on every sample that
            // is compared.
            return Long.compare(o1.snSample, o2.snSample);
        }
    }

    public static final short APP_ID_SEQUENCE_SAMPLE = 20;

    public Long timeSample;
    public Long snSample;

    public ULSample(Long timeLastSample, Long snLastSample) {

        this.timeSample = timeLastSample;
        this.snSample = snLastSample;
    }
}
