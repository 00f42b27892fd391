/*
 * Maps dates to pixel positions on a JavaFX chart axis using millisecond times. invalidateRange
 * records the earliest and latest times in the data, autoRange turns them into a long[] {min, max}
 * range, and setRange stores that range in lower and upper. The position, tick and label methods
 * all read those two fields. Tick values and labels share getStep, so the label pattern always
 * matches the tick spacing.
 */
package bratatix.utils.view;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.scene.chart.Axis;

/**
 * Auto-ranging chart axis of dates (e.g. uplink timestamps).
 */
public class DateAxis extends Axis<Date> {

    /** tick steps in ms, from one second to one day */
    private static final long[] STEPS = {1000, 2000, 5000, 10000, 15000, 30000, 60000, 120000, 300000, 600000,
            900000, 1800000, 3600000, 7200000, 10800000, 21600000, 43200000, 86400000};
    private static final int MAX_TICKS = 10;

    private long lower;
    /**
     * Starts with a one-second range, so the divisions by upper - lower in the position methods
     * have a nonzero span before any range is set.
     */
    private long upper = 1000;
    private long dataMin;
    private long dataMax;

    @Override
    public void invalidateRange(List<Date> data) {
        // An empty list keeps the previous minimum and maximum, so the axis holds its last range.
        if (!data.isEmpty()) {
            dataMin = Long.MAX_VALUE;
            dataMax = Long.MIN_VALUE;
            for (Date date : data) {
                dataMin = Math.min(dataMin, date.getTime());
                dataMax = Math.max(dataMax, date.getTime());
            }
        }
        super.invalidateRange(data);
    }

    @Override
    protected Object autoRange(double length) {
        long min = dataMin;
        long max = dataMax;
        // A single time, or no data yet, gives a zero span; widening it to one second keeps the
        // later divisions by upper - lower away from zero.
        if (max <= min) {
            max = min + 1000;
        }
        return new long[]{min, max};
    }

    @Override
    protected void setRange(Object range, boolean animate) {
        long[] r = (long[]) range;
        lower = r[0];
        upper = r[1];
    }

    @Override
    protected Object getRange() {
        return new long[]{lower, upper};
    }

    @Override
    public double getZeroPosition() {
        return 0;
    }

    @Override
    public double getDisplayPosition(Date date) {
        double length = getSide().isHorizontal() ? getWidth() : getHeight();
        // Linear mapping: with lower 0, upper 1000 and a length of 200, a time of 250 lands at 50.
        // A vertical axis flips this to 150, so later times sit higher.
        double position = (date.getTime() - lower) * length / (upper - lower);
        return getSide().isHorizontal() ? position : length - position;
    }

    @Override
    public Date getValueForDisplay(double displayPosition) {
        double length = getSide().isHorizontal() ? getWidth() : getHeight();
        double position = getSide().isHorizontal() ? displayPosition : length - displayPosition;
        return new Date(lower + (long) (position * (upper - lower) / length));
    }

    @Override
    public boolean isValueOnAxis(Date date) {
        return date.getTime() >= lower && date.getTime() <= upper;
    }

    @Override
    public double toNumericValue(Date date) {
        return date.getTime();
    }

    @Override
    public Date toRealValue(double v) {
        return new Date((long) v);
    }

    @Override
    protected List<Date> calculateTickValues(double length, Object range) {
        long[] r = (long[]) range;
        long step = getStep(r[0], r[1]);
        List<Date> ticks = new ArrayList<>();
        // The first tick is the first multiple of step strictly above the range start: a start of
        // 12300 with a step of 5000 gives 15000, then 20000, and so on up to the end.
        for (long t = (r[0] / step + 1) * step; t <= r[1]; t += step) {
            ticks.add(new Date(t));
        }
        return ticks;
    }

    @Override
    protected String getTickMarkLabel(Date date) {
        long step = getStep(lower, upper);
        // Steps of one day or more show dates, steps of one minute or more show hours and minutes,
        // and shorter steps add seconds.
        String pattern = step >= STEPS[STEPS.length - 1] ? "yyyy-MM-dd" : step >= 60000 ? "HH:mm" : "HH:mm:ss";
        return new SimpleDateFormat(pattern).format(date);
    }

    private static long getStep(long min, long max) {
        for (long step : STEPS) {
            // Takes the smallest listed step that gives fewer than ten intervals: a 45 s span
            // fails 1 s (45) and 2 s (22), then takes 5 s (9).
            if ((max - min) / step < MAX_TICKS) {
                return step;
            }
        }
        // Spans of ten days or more fall back to a computed step; the +1 keeps the span divided by
        // the step below ten.
        return (max - min) / MAX_TICKS + 1;
    }
}
