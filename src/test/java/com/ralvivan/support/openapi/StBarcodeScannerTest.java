/*
 * Drives StBarcodeScanner on an emulated MSM8916 ST327 with a simulated SE955 engine behind a
 * sysfs path and serial line. Before init, the one-shot scan returns the code without its line
 * end, or null when the engine shows nothing. After init, that call throws, and codes go to a
 * listener fired by trigScan. The engine is closed by try-with-resources after uninit.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.stubs.platform.FakeDevice;
import com.ralvivan.stubs.platform.Se955Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StBarcodeScannerTest {

	@Test
	public void scanReturnsTheCodeWithoutItsLineEndOrNullWhenNothingIsRead() throws Exception {
		FakeDevice.get().platform(FakeDevice.Platform.MSM8916);
		ShadowBuild.setModel("ST327");
		try (Se955Scanner engine = new Se955Scanner("/sys/devices/soc.0/scan_se955.71", "/dev/ttyHSL1")) {
			StBarcodeScanner scanner = StBarcodeScanner.getInstance();
			engine.show("6901234567892");
			assertEquals("6901234567892", scanner.scan());
			// A one-shot scan does not leave the scanner inited.
			assertFalse(scanner.isInited());
			engine.show(null);
			assertNull(scanner.scan());
			assertTrue(scanner.init());
			// Once init has run, the direct scan is refused.
			assertThrows(IllegalStateException.class, scanner::scan);
			// the scan that read nothing leaves the next code to the user's listener
			final BlockingQueue<String> codes = new ArrayBlockingQueue<>(4);
			scanner.setOnBarcodeScannedLisener(new StBarcodeScanner.BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener() {
				@Override
				public void onNewBarcodeScanned(StBarcodeScanner.BarcodeScannerModelUnknown.BsmUnknownBarcode barcode) {
					codes.add(new String(barcode.getBarcodeBytes()));
				}
			});
			engine.show("6901234567892");
			scanner.trigScan();
			try {
				// The listener gets the raw bytes, so here the CR LF stays on the code. The poll
				// waits up to three seconds.
				assertEquals("6901234567892\r\n", codes.poll(3, TimeUnit.SECONDS));
			} finally {
				// stopScan runs even when the assertion fails, so the trigger is not left running.
				scanner.stopScan();
			}
			scanner.uninit();
		}
	}
}
