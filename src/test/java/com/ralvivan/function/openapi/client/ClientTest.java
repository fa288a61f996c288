/*
 * Sends request strings that name a CALL_METHOD to Client.executeXML, then uses regexes to pull
 * the result code and named columns out of the reply XML. Before each test the fake device is set
 * to one platform and model and the network daemon is started. Each device stub lives in
 * try-with-resources, so it is closed before the next one is used. The test checks normal replies
 * for ADSL rate, light power and scanner, then the error codes for an unplugged line, weak light,
 * nothing shown, a changed platform, an unknown method, malformed XML and an unknown model.
 */
package com.ralvivan.function.openapi.client;

import com.ralvivan.stubs.platform.FakeDevice;
import com.ralvivan.stubs.platform.NetDaemon;
import com.ralvivan.stubs.platform.Se955Scanner;
import com.ralvivan.stubs.pon.PonPowerMeter;
import com.ralvivan.stubs.xdsl.BroadcomModem;
import com.ralvivan.support.openapi.StXdslTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {

	@Before
	public void onSt327() throws Exception {
		FakeDevice.get().platform(FakeDevice.Platform.MSM8916);
		ShadowBuild.setModel("ST327");
		NetDaemon.start();
	}

	private static String call(String method) {
		// Wraps the method name in the request envelope with a GBK XML declaration.
		return Client.executeXML("<?xml version=\"1.0\" encoding=\"GBK\"?><REQUEST><CALL_METHOD>" + method + "</CALL_METHOD></REQUEST>");
	}

	private static int code(String reply) {
		// The optional minus matters because error codes are negative; if no code is found, the
		// assertion fails and shows the whole reply.
		Matcher m = Pattern.compile("<RESULTCODE>(-?\\d+)</RESULTCODE>").matcher(reply);
		assertTrue(reply, m.find());
		return Integer.parseInt(m.group(1));
	}

	private static String col(String reply, String id) {
		// Matches a column by its PARAM_ID, skips any PARAM_NAME, and captures the text up to the
		// next '<'; the space before '=' must match the reply's layout exactly.
		Matcher m = Pattern.compile("PARAM_ID =\"" + id + "\" PARAM_NAME=\"[^\"]*\">([^<]*)</COL>").matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	@Test
	public void eachRequestIsAnsweredFromItsDevice() throws Exception {
		try (BroadcomModem modem = new BroadcomModem(StXdslTest.modemHost(), 23)) {
			String rate = call("getADSLRate");
			assertEquals(rate, 0, code(rate));
			assertEquals("12.0", col(rate, "DOWNATTN"));
			// The reply carries the same value in these two columns.
			assertEquals(col(rate, "DOWNSTINTV"), col(rate, "DWSPEED"));
			assertTrue(rate, Integer.parseInt(col(rate, "MAXDWSPEED")) > 24000);
			assertEquals(0, code(call("closeADSLRate")));

			modem.setLinePlugged(false);
			assertEquals(-5, code(call("getADSLRate")));
			assertEquals(0, code(call("closeADSLRate")));
		}
		try (PonPowerMeter meter = new PonPowerMeter("/dev/ttyHSL0")) {
			meter.setLight(1490, -18.456);
			// -18.456 is reported rounded to two decimals with a dBm suffix.
			assertEquals("-18.46dBm", col(call("getLightData"), "light_power"));
			meter.setLight(1490, -70);
			// A reading of -70 yields result code -3 instead of a value.
			assertEquals(-3, code(call("getLightData")));
		}
		try (Se955Scanner engine = new Se955Scanner("/sys/devices/soc.0/scan_se955.71", "/dev/ttyHSL1")) {
			engine.show("6901234567892");
			assertEquals("6901234567892", col(call("getScanner"), "scannerno"));
			engine.show(null);
			assertEquals(-2, code(call("getScanner")));
		}
		FakeDevice.get().platform(FakeDevice.Platform.MSM8953);
		assertEquals(-2, code(call("getScanner")));
		assertEquals(-1, code(call("getVersion")));
		// An unclosed CALL_METHOD gets -1, the same code as the unknown method above.
		assertEquals(-1, code(Client.executeXML("<REQUEST><CALL_METHOD>getScanner</REQUEST>")));
		ShadowBuild.setModel("unknown");
		// Once the model is no longer the one set up, an otherwise valid request returns -6.
		assertEquals(-6, code(call("getADSLRate")));
	}
}
