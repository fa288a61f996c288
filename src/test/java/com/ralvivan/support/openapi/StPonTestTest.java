/*
 * Tests StPonTest's optical power reading against a simulated power meter on /dev/ttyHSL0, with
 * MSM8916 and model ST327 set before each test. start selects a wavelength and getPower reads the
 * level there. After stop, or after a start that failed, getPower throws IllegalStateException.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.stubs.platform.FakeDevice;
import com.ralvivan.stubs.pon.PonPowerMeter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StPonTestTest {

	@Before
	public void onSt327() {
		FakeDevice.get().platform(FakeDevice.Platform.MSM8916);
		ShadowBuild.setModel("ST327");
	}

	@Test
	public void measuresAtTheOrderedWavelengthAndSwitches() throws Exception {
		try (PonPowerMeter meter = new PonPowerMeter("/dev/ttyHSL0")) {
			// Each wavelength gets its own distinct level, so a reading shows which wavelength was
			// measured.
			meter.setLight(1490, -18.456);
			meter.setLight(1310, -3.5);
			StPonTest pon = StPonTest.getInstance();
			try {
				assertTrue(pon.start(StPonTest.WaveLength.WL1490nm));
				StPonTest.OpticalPower power = pon.getPower();
				assertEquals(StPonTest.WaveLength.WL1490nm, power.getWaveLenth());
				assertEquals(-18.456, power.getPowerByDbm(), 1e-9);
				Thread.sleep(1000);
				// A second start on a running session switches the wavelength without a stop in
				// between.
				assertTrue(pon.start(StPonTest.WaveLength.WL1310nm));
				power = pon.getPower();
				assertEquals(StPonTest.WaveLength.WL1310nm, power.getWaveLenth());
				assertEquals(-3.5, power.getPowerByDbm(), 1e-9);
			} finally {
				pon.stop();
			}
			assertThrows(IllegalStateException.class, pon::getPower);
		}
	}

	@Test
	public void noLightOrAWavelengthTheModuleLacksFailsTheStart() throws Exception {
		// No light is set on this meter: 850 nm fails on its own, and 1490 nm fails for lack of
		// light.
		try (PonPowerMeter meter = new PonPowerMeter("/dev/ttyHSL0")) {
			StPonTest pon = StPonTest.getInstance();
			assertFalse(pon.start(StPonTest.WaveLength.WL850nm));
			assertFalse(pon.start(StPonTest.WaveLength.WL1490nm));
			assertThrows(IllegalStateException.class, pon::getPower);
		}
	}
}
