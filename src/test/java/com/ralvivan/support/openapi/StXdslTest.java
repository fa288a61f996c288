/*
 * Tests StXdsl and the Broadcom VD path on an emulated ST327 against a simulated Broadcom modem
 * with a console on port 23. Each test picks a random loopback host, gives it to the simulated
 * modem and also sets it as the ralvivan.host system property. The main test starts the session,
 * reads line, tone and error data gathered by the pollers, and then sends operation Bundles to
 * BroadcomPhyServer_VD.changeValue and checks the modem's side. The other tests cover a start with
 * no modem present and a console that the modem closed.
 */
package com.ralvivan.support.openapi;

import android.os.Bundle;

import com.ralvivan.stubs.platform.FakeDevice;
import com.ralvivan.stubs.platform.NetDaemon;
import com.ralvivan.stubs.xdsl.BroadcomModem;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.xDSL.ConstsXdsl;
import com.ralvivan.support.xDSL.ModemSocket;
import com.ralvivan.support.xDSL.StXdslBase;
import com.ralvivan.support.xDSL.broadcomVD.BroadcomPhyServer_VD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StXdslTest {

	/** A loopback address of its own, so runs close together don't meet in the modem's ports. */
	public static String modemHost() {
		String host = "127.0." + (1 + (int) (Math.random() * 250)) + "." + (2 + (int) (Math.random() * 250));
		System.setProperty("ralvivan.host", host);
		return host;
	}

	@Before
	public void onSt327() throws Exception {
		FakeDevice.get().platform(FakeDevice.Platform.MSM8916);
		ShadowBuild.setModel("ST327");
		NetDaemon.start();
	}

	/**
	 * The key is the enum class's simple name, EnumXdslOperations, and the value is the constant's
	 * name, e.g. ChangeModemPvc. Callers add the parameters.
	 */
	private static Bundle operation(ConstsXdsl.EnumXdslOperations operation) {
		Bundle b = new Bundle();
		b.putString(ConstsXdsl.EnumXdslOperations.class.getSimpleName(), operation.name());
		return b;
	}

	@Test
	public void linkTestReadsTheLineAndAppliesModeAndPvcChanges() throws Exception {
		try (BroadcomModem modem = new BroadcomModem(modemHost(), 23)) {
			StXdsl xdsl = StXdsl.getInstance();
			try {
				// A successful start leaves the modem powered and eth0 present, which the next
				// asserts check before reading the link.
				assertTrue(xdsl.start());
				assertSame(StXdsl.State.Running, xdsl.getState());
				assertTrue(SystemOper.getInstance().isModemPowered());
				assertTrue(FakeDevice.get().present(FakeDevice.get().eth0));
				assertTrue(xdsl.isActived());
				assertEquals(modem.negotiatedStandard(), xdsl.getConfig().getData(StXdsl.Config.ConfigType.ConnStandard));
				// Kept so the downstream rate after the ADSL2+ retrain can be compared against it.
				String vdslDown = xdsl.getPhyParams().getData(StXdsl.PhyParams.PhyParamsType.MaxSpeedDw);
				assertEquals("12.0", xdsl.getPhyParams().getData(StXdsl.PhyParams.PhyParamsType.LineAttnDw));
				// the tone tables come at the end of a poll cycle, after the error counters; read
				// as the session reads them, under the list's lock while the poller refills it
				StXdslBase base = StXdslBase.getInstance();
				// Waits up to 200 × 100 ms, i.e. 20 s, for the first QLN table.
				for (int i = 0; i < 200 && base.getInfo(ConstsXdsl.EnumDataKinds.QLNinfo) == null; i++)
					Thread.sleep(100);
				// Both tone tables from the simulated modem hold 4096 entries.
				assertEquals(4096, base.getInfo(ConstsXdsl.EnumDataKinds.QLNinfo).size());
				assertEquals(4096, base.getInfo(ConstsXdsl.EnumDataKinds.HLOGinfo).size());
				assertEquals("0", xdsl.getErrorStats().getData(StXdsl.ErrorStats.ErrorStatsType.CrcDw));

				// a PVC change without a VCI is refused, and the pollers go on: the unplugged line is seen
				Bundle noVci = operation(ConstsXdsl.EnumXdslOperations.ChangeModemPvc);
				noVci.putString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Name.name(), "aal5-1");
				noVci.putString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vpi.name(), "0");
				noVci.putString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vci.name(), "");
				BroadcomPhyServer_VD phy = BroadcomPhyServer_VD.getInstance(null, null);
				// The empty Vci makes changeValue return false.
				assertFalse(phy.changeValue(noVci));
				// The unplug is only noticed if the pollers still run after the refused change.
				// Each wait gives up after 20 s, and the following assert reports the failure.
				modem.setLinePlugged(false);
				for (int i = 0; i < 200 && xdsl.isActived(); i++)
					Thread.sleep(100);
				assertFalse(xdsl.isActived());
				modem.setLinePlugged(true);
				for (int i = 0; i < 200 && !xdsl.isActived(); i++)
					Thread.sleep(100);

				// ADSL2+ only: the line retrains at ADSL2+ rates
				Bundle mode = operation(ConstsXdsl.EnumXdslOperations.ChangeModemMode);
				// Sets bits 11 and 12 of the order mask: 2048 | 4096 = 6144.
				mode.putInt("order", 1 << 11 | 1 << 12);
				assertTrue(phy.changeValue(mode));
				assertEquals("ADSL2+ Annex A", modem.negotiatedStandard());
				String adslDown = vdslDown;
				// Waits up to 15 s for the rate to leave the VDSL value. The parsed rate must then
				// be under 24000, and the failure message shows it.
				for (int i = 0; i < 150 && adslDown.equals(vdslDown); i++) {
					Thread.sleep(100);
					adslDown = xdsl.getPhyParams().getData(StXdsl.PhyParams.PhyParamsType.MaxSpeedDw);
				}
				assertTrue(adslDown, Integer.parseInt(adslDown) < 24000);

				Bundle pvc = operation(ConstsXdsl.EnumXdslOperations.ChangeModemPvc);
				pvc.putString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Name.name(), "aal5-1");
				pvc.putString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vpi.name(), "0");
				pvc.putString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vci.name(), "33");
				assertTrue(phy.changeValue(pvc));
				// The first field of the atm0 service must read 0.0.33 after the change.
				assertEquals("0.0.33", modem.services().get("atm0")[0]);

				// PTM: the bundle's Vpi is the VLAN the bridge is tagged with
				Bundle ptm = operation(ConstsXdsl.EnumXdslOperations.ChangeModemPtm);
				ptm.putString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Name.name(), "ptm0");
				ptm.putString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vpi.name(), "7");
				assertTrue(phy.changeValue(ptm));
				// The third field of the ptm0 service holds the VLAN, 7.
				assertEquals("7", modem.services().get("ptm0")[2]);
			} finally {
				// stop runs even on failure, so the modem is left unpowered and the session
				// stopped, which the checks after it rely on.
				xdsl.stop();
			}
			assertSame(StXdsl.State.Stoped, xdsl.getState());
			assertFalse(xdsl.isActived());
			assertFalse(SystemOper.getInstance().isModemPowered());
		}
	}

	@Test
	public void noModemOnTheLineEndsTheStartStopped() throws Exception {
		modemHost();
		StXdsl xdsl = StXdsl.getInstance();
		// start blocks, so it runs on its own thread while this thread moves Robolectric's clock.
		FutureTask<Boolean> start = new FutureTask<>(xdsl::start);
		new Thread(start).start();
		// the failure is reported through the Handler, 500 ms later on the clock
		while (!start.isDone()) {
			// Each turn moves the clock 100 ms and yields 20 ms, so the 500 ms delay passes after
			// about five turns.
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertFalse(start.get());
		assertSame(StXdsl.State.Stoped, xdsl.getState());
	}

	@Test
	public void aConsoleThatTheModemHasClosedIsBuiltAgain() throws Exception {
		try (BroadcomModem modem = new BroadcomModem(modemHost(), 23)) {
			ModemSocket console = ModemSocket.getInstance("Broadcom_VD");
			// Destroyed first so the test begins without a console left over from an earlier test.
			console.destroy();
			try {
				assertTrue(console.communicationEstablish());
				// The next establish must connect again after quit, and an answer to wan show
				// proves it.
				console.interactive("quit", 500);
				assertTrue(console.communicationEstablish());
				assertNotNull(console.interactive("wan show", 500));
			} finally {
				console.destroy();
			}
		}
	}
}
