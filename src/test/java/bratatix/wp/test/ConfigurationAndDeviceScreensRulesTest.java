/*
 * Plain unit checks of the model rules behind the screens' validation, with no connection or UI.
 */
package bratatix.wp.test;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

import bratatix.utils.DatatypeConverter;
import bratatix.wp.controller.DevicesController;

import bratatix.wp.model.bsparameters.BSParameter;
import bratatix.wp.model.devices.ScheduleTransferConfig;
import bratatix.wp.model.devices.UUBaseStation;
import bratatix.wp.model.devices.UUEndDevice;

/** Rules the Configuration and Device screens rest on: parameter min/max, base-channel ranges, schedule-transfer bounds,
 *  fixed end-device indices from ed_names.csv keys. */
public class ConfigurationAndDeviceScreensRulesTest {

	@Test
	public void parameterValueMustLieWithinMinMax() {
		// Default 20 with a range of 0 to 30 in the third and fourth arguments, as the assertions
		// below bear out.
		BSParameter p = new BSParameter(null, 20L, 0, 30, "BS_TX_PWR", "BS", "TX Power", "", 0);
		assertTrue(p.validateValue("0"));
		assertTrue(p.validateValue("30"));
		assertFalse(p.validateValue("31"));
		assertFalse(p.validateValue("-1"));
		// Non-numeric text is refused without throwing.
		assertFalse(p.validateValue("ten"));
		assertTrue(p.setValue(12L));
		// The refused set leaves the earlier 12 in place.
		assertFalse(p.setValue(31L));
		assertEquals(Long.valueOf(12), p.getValue());
		assertEquals("the copy sent by the screen keeps the default", Long.valueOf(20), new BSParameter(p).getDefaultValue());
	}

	@Test
	public void baseChannelMustLieInOneOfTheTwoRanges() {
		// The bounds of both ranges are inclusive: 4000 to 5100 and 8000 to 10200.
		for (int ok : new int[] {4000, 5100, 8000, 10200}) {
			assertTrue(ok + "", UUBaseStation.validateBaseChannel((short) ok));
		}
		for (int bad : new int[] {3999, 5101, 7999, 10201, -1}) {
			assertFalse(bad + "", UUBaseStation.validateBaseChannel((short) bad));
		}
	}

	@Test
	public void scheduleTransferSetNeedsIntervalAndWindowInBoundsAndReleaseIsStored() {
		ScheduleTransferConfig st = new ScheduleTransferConfig();
		// The window comes before the interval: 2,2 is the smallest pair accepted, and 100,1024
		// pairs a window of 100 with the largest interval.
		assertTrue(st.setStatus(ScheduleTransferConfig.FLAG_ST_SET, 2, 2));
		assertTrue(st.setStatus(ScheduleTransferConfig.FLAG_ST_SET, 100, 1024));
		assertFalse(st.setStatus(ScheduleTransferConfig.FLAG_ST_SET, 1, 10));    // window < 2
		assertFalse(st.setStatus(ScheduleTransferConfig.FLAG_ST_SET, 2, 1025));  // interval > 1024
		assertFalse(st.setStatus(ScheduleTransferConfig.FLAG_ST_SET, 20, 10));   // window > interval
		assertFalse(st.setStatus((byte) 2, 10, 10));                             // unknown flag
		assertTrue(st.setStatus(ScheduleTransferConfig.FLAG_ST_RELEASE, 0, 0));
		// A set that is refused after a release must not overwrite the stored flag.
		assertFalse(st.setStatus(ScheduleTransferConfig.FLAG_ST_SET, 20, 10));
		assertEquals("a refused set keeps the release", ScheduleTransferConfig.FLAG_ST_RELEASE, st.getFlag());

		UUEndDevice ed = new UUEndDevice(new byte[16], 0);
		assertTrue(ed.setScheduleTransferConfig(ScheduleTransferConfig.FLAG_ST_SET, 10, 100));
		assertEquals(100, ed.getScheduleTransferConfig().getInterval());
		// A release with zeros stores an interval of 0, replacing the earlier 100.
		assertTrue(ed.setScheduleTransferConfig(ScheduleTransferConfig.FLAG_ST_RELEASE, 0, 0));
		assertEquals(ScheduleTransferConfig.FLAG_ST_RELEASE, ed.getScheduleTransferConfig().getFlag());
		assertEquals(0, ed.getScheduleTransferConfig().getInterval());
	}

	@Test
	public void endDeviceGetsTheFixedIndexOfItsFullHexKey() {
		DevicesController dc = new DevicesController();
		String key = "00112233445566778899AABBCCDDEEF0";
		try {
			// The key is the full 32-digit hex form, and the device looked up by its 16 parsed
			// bytes must carry index 7.
			dc.setIdxForEds(Map.of(key, 7), 7, true);
			assertEquals(7, dc.getDeviceForId(DatatypeConverter.parseHexBinary(key)).getIdx());
		} finally {
			// Runs even when an assertion fails, resetting the controller.
			dc.restart(false, false);
		}
	}
}
