/*
 * Checks how AMI messages are built from JSON text or raw hex, how they are turned back into
 * bytes, and how an expected message is compared with a received one. The helpers `json`,
 * `fromJson` and `fromHex` feed every test through the same two factory entry points, so each test
 * only states bytes and field values. Every payload starts with a two-byte header: 14, then a
 * message id that differs by direction, for example 31 outgoing and A4 incoming for the fan
 * parameters. Multi-byte numbers are little-endian throughout.
 */
package bratatix.wp.ami.model;

import static org.junit.Assert.*;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

import bratatix.utils.DatatypeConverter;

/** The AMI encode/decode and comparison rules the AMI tests rest on. */
public class AmiMessageRulesTest {

	/**
	 * Lets tests write JSON with single quotes inside Java strings; each quote becomes a double
	 * quote before parsing, so a value can never hold a literal single quote.
	 */
	static JSONObject json(String text) throws Exception {
		return (JSONObject) new JSONParser().parse(text.replace('\'', '"'));
	}

	/**
	 * Builds a message the way an expected message is described in JSON, by its 'type' and 'dir'
	 * keys plus fields.
	 */
	static AMIMessage fromJson(String text) throws Exception {
		return AmiMessageFactory.createAmiMessage(json(text));
	}

	/**
	 * Builds a message from raw bytes as if received; the factory returns null for bytes it does
	 * not accept.
	 */
	static AMIMessage fromHex(String hex) {
		return AmiMessageFactory.createAmiMessage(DatatypeConverter.parseHexBinary(hex));
	}

	@Test
	public void fanParametersEncodeFifteenLittleEndianBytesAndDecodeBack() throws Exception {
		// Only the seven given fields are set, so the expected bytes below are fully fixed by
		// them.
		AMIMessage set = fromJson("{'type':'setFanParameters','dir':'out','opt':3,'pollPeriodSec':60,'connectPeriodSec':120,"
				+ "'setTimePeriod':7200,'timeTolerance':9,'initialDelay':4}");
		// After the header 14 31 come opt 3 in four bytes, 60 as 3C00, 120 as 7800, 7200 (0x1C20)
		// as 201C0000, 9 as 0900 and 4 in one byte, fifteen bytes in all.
		assertEquals("1431" + "03000000" + "3C00" + "7800" + "201C0000" + "0900" + "04", DatatypeConverter.printHexBinary(set.getPayload()));
		// The same field bytes behind the incoming id A4 decode to a fan parameters object.
		AmiFanParameters read = (AmiFanParameters) fromHex("14A4" + "03000000" + "3C00" + "7800" + "201C0000" + "0900" + "04");
		assertEquals(Integer.valueOf(9), read.getTimeTolerance());
		// An outgoing message built from JSON compares equal to the decoded incoming one, so
		// comparison ignores direction and looks at field values.
		assertTrue(set.amiCompare(read).equal);
		try {
			// Fifteen bytes in total leaves thirteen after the header, two short of the fifteen
			// the fields need, so the constructor must reject it.
			new AmiFanParameters(DatatypeConverter.parseHexBinary("14A4030000003C0078000000000009"));
			fail("a short FAN parameters message was read");
		} catch (IllegalArgumentException e) {
			assertEquals("Data is too small for AmiFanParameters", e.getMessage());
		}
	}

	@Test
	public void requestsEncodeTheirFieldsAfterTheHeader() throws Exception {
		AMIMessage get = fromJson("{'type':'get','dir':'out','requestId':7,'classId':8,'obisCode':'0000010000FF','attributeId':2,'selectType':0,'reqBlock':1}");
		// requestId 7 takes one byte, classId 8 two bytes (0800), the OBIS code its six bytes as
		// given, attributeId and selectType one byte each, and reqBlock 1 four bytes.
		assertEquals("1402" + "07" + "0800" + "0000010000FF" + "02" + "00" + "01000000", DatatypeConverter.printHexBinary(get.getPayload()));
		// The log request carries only the one-byte xanId after its header.
		assertEquals("1421" + "01", DatatypeConverter.printHexBinary(fromJson("{'type':'getXanLog','dir':'out','xanId':1}").getPayload()));
		// Setting the meter time sends the header alone, with no field bytes.
		assertEquals("1441", DatatypeConverter.printHexBinary(new AmiSetMeterTime(AMIMessage.Direction.out).getPayload()));
		// An incoming event carries time 100000000 as 0x05F5E100, written little-endian as
		// 00E1F505, then value 5 in two bytes.
		assertEquals("1483" + "00E1F505" + "0500", DatatypeConverter.printHexBinary(fromJson("{'type':'event','dir':'in','time':100000000,'value':5}").getPayload()));
	}

	@Test
	public void onlyAmiUplinksOfAKnownIdWithAPayloadAreRead() {
		assertNull(fromHex("138A0700"));   // not the AMI application
		assertNull(fromHex("148A"));       // header only
		assertNull(fromHex("148D00"));     // pong: no class
		// After the header, 07 is the request id and 00 the status, so only the bytes behind the
		// status, 090131, are kept as the AXDR body.
		AmiResponse resp = (AmiResponse) fromHex("148A0700090131");
		assertEquals(Integer.valueOf(7), resp.getRequestId());
		assertEquals("090131", DatatypeConverter.printHexBinary(resp.getAxdr()));
		// For message 81 the byte after the header is read as the sub type, here 3.
		assertEquals(Byte.valueOf((byte) 3), fromHex("14810301").getMessageSubType());
	}

	@Test
	public void meterKeysUplinksAreReadWithTheKeySizeOfTheirId() {
		String guk = "000102030405060708090A0B0C0D0E0F", ak = "101112131415161718191A1B1C1D1E1F";
		// Id 00 carries two 16-byte keys back to back, GUK first.
		AmiMeterKeys keys = (AmiMeterKeys) fromHex("1400" + guk + ak);
		assertEquals(guk, DatatypeConverter.printHexBinary(keys.getGUK()));
		assertEquals(ak, DatatypeConverter.printHexBinary(keys.getAK()));
		// Id 01 carries two 24-byte keys, so each key reads 8 bytes further than under id 00.
		AmiMeterKeys wrapped = (AmiMeterKeys) fromHex("1401" + guk + "2021222324252627" + ak + "3031323334353637");
		assertEquals(ak + "3031323334353637", DatatypeConverter.printHexBinary(wrapped.getAK()));
	}

	@Test
	public void anExpectedMessageComparesOnlyTheFieldsItGives() throws Exception {
		// Request id 7 with status 4 and no body.
		AMIMessage received = fromHex("148A0704");
		// The expected message leaves out status, so only requestId is checked and the received
		// status 4 does not matter.
		assertTrue(fromJson("{'type':'getResponse','dir':'in','requestId':7}").amiCompare(received).equal);
		AmiComparisonResult status = fromJson("{'type':'getResponse','dir':'in','requestId':7,'status':0}").amiCompare(received);
		assertFalse(status.equal);
		// The message names the differing field, then the expected and received values, each line
		// ending with a newline.
		assertEquals("status didn't match\nExpected 0 but received 4\n", status.message);
		// Different message types fail before any field is looked at.
		AmiComparisonResult other = fromJson("{'type':'amiError','dir':'in','errorCode':1}").amiCompare(received);
		assertFalse(other.equal);
		assertEquals("Message types don't match", other.message);
	}

	@Test
	public void aXanLogPassesOnlyIfTheBytesBothWaysGrew() {
		// Header, then two four-byte fields that are 1 in every sample; the next two four-byte
		// counts are what the comparison checks.
		String head = "14A3" + "01000000" + "01000000";
		// Counts of 10 and 20 bytes.
		AMIMessage before = fromHex(head + "0A000000" + "14000000" + "0000000000000000" + "00");
		AMIMessage grown = fromHex(head + "0B000000" + "15000000" + "0000000000000000" + "00");
		AMIMessage toOnly = fromHex(head + "0B000000" + "14000000" + "0000000000000000" + "00");
		// The receiver of `amiCompare` is the newer log and the argument the older one: 11 > 10
		// and 21 > 20, so it passes.
		assertTrue(grown.amiCompare(before).equal);
		// With the order swapped the counts shrink, so it fails.
		assertFalse(before.amiCompare(grown).equal);
		// Only the first count grew (11 > 10); the second stays at 20.
		AmiComparisonResult r = toOnly.amiCompare(before);
		assertFalse(r.equal);
		// The check is strict: 20 against 20 fails, and only the FROM count is reported because
		// the other one grew.
		assertEquals("FROM: Expected more than 20 bytes but received 20\n", r.message);
	}
}
