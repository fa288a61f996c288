/*
 * Tests SystemOper, the per-platform hardware control, on FakeDevice, which keeps proc and sys
 * nodes as files under its root. Each test picks a platform and Build model through on(), then
 * powers functions and checks pin files, serial line names and the collision checks. A function's
 * lock held by another process is simulated with a MockMutexByLsc named FunctionPowerStatementFlag
 * plus the function. Such a lock shows up as a collision, and the matching power-on then throws
 * IllegalStateException. The raised helpers count high pins by walking the fake /proc and /sys
 * trees.
 */
package com.ralvivan.support.porting;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralvivan.stubs.platform.FakeDevice;
import com.ralvivan.stubs.platform.FakeDevice.Platform;
import com.ralvivan.stubs.platform.GpsSwitch;
import com.ralvivan.stubs.platform.Se955Scanner;
import com.ralvivan.support.util.SerialPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemOperTest {

    /**
     * getInstance is called after platform and model are set. With an unknown model it returns
     * null.
     */
    private static SystemOper on(Platform platform, String model) {
        FakeDevice.get().platform(platform);
        ShadowBuild.setModel(model);
        return SystemOper.getInstance();
    }

    /** GPIO nodes that read high. */
    private static int raised() {
        return raised(FakeDevice.get().file("/proc")) + raised(FakeDevice.get().file("/sys"));
    }

    /**
     * Recurses into folders. A file counts when its text is exactly 1 or on, and a folder that
     * listFiles returns null for counts as empty.
     */
    private static int raised(File folder) {
        int n = 0;
        final File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            // read takes a device path, so the root's path is cut off the front, e.g.
            // <root>/proc/gpio77_ctl becomes /proc/gpio77_ctl.
            final String v = f.isDirectory() ? null : FakeDevice.get().read(f.getPath().substring(FakeDevice.get().root.getPath().length()));
            n += f.isDirectory() ? raised(f) : ("1".equals(v) || "on".equals(v) ? 1 : 0);
        }
        return n;
    }

    @Test
    public void eachPlatformPowersPonThroughItsPinsAndNamesItsLine() {
        // Each row holds the platform, the model and the expected PON serial path.
        final Object[][] platforms = {
                {Platform.MSM8625, "ST317", "/dev/ttyMSM2"}, {Platform.MSM8916, "ST327", "/dev/ttyHSL0"},
                {Platform.MSM8917, "ST327", "/dev/ttyHSL0"}, {Platform.MSM8929, "ST327", "/dev/ttyHSL0"},
                {Platform.MSM8953, "ST327", "/dev/ttyMSM0"}, {Platform.MSM8953v6, "ST327", "/dev/ttyMSM0"}};
        for (Object[] p : platforms) {
            final SystemOper systemOper = on((Platform) p[0], (String) p[1]);
            assertEquals(p[0] + "", p[2], systemOper.ponSerialPortPath());
            // No pin may be high before power on. Power on must raise at least one, and power off
            // must lower the count.
            assertEquals(p[0] + "", 0, raised());
            systemOper.ponPowerOn();
            final int on = raised();
            assertTrue(p[0] + " raised " + on, on > 0);
            systemOper.ponPowerOff();
            assertTrue(p[0] + "", raised() < on);
        }
        FakeDevice.get().platform(Platform.MSM8625);
        ShadowBuild.setModel("unknown");
        assertNull(SystemOper.getInstance());
    }

    @Test
    public void aFunctionHeldInAnotherProcessBlocksTheOnesItCollidesWith() {
        final SystemOper systemOper = on(Platform.MSM8916, "ST327");
        final MockMutexByLsc dmmElsewhere = new MockMutexByLsc("FunctionPowerStatementFlag.Dmm");
        assertTrue(dmmElsewhere.relock());
        try {
            // The Dmm lock makes Xdsl collide, so modem power on throws and the modem stays off.
            // After the unlock it powers normally.
            assertEquals(Collections.singleton(SystemOper.Function.Dmm),
                    systemOper.checkCurrentFunctionsCollisionWith(SystemOper.Function.Xdsl));
            assertThrows(IllegalStateException.class, systemOper::modemPowerOn);
            assertFalse(systemOper.isModemPowered());
        } finally {
            dmmElsewhere.unLock();
        }
        systemOper.modemPowerOn();
        assertTrue(systemOper.isModemPowered());
        systemOper.modemPowerOff();
        assertFalse(systemOper.isModemPowered());
    }

    @Test
    public void on8953EachRowOfTheCollisionTableFallsOnItsOwnColumns() {
        final SystemOper systemOper = on(Platform.MSM8953, "ST327");
        final MockMutexByLsc xdslElsewhere = new MockMutexByLsc("FunctionPowerStatementFlag.Xdsl");
        assertTrue(xdslElsewhere.relock());
        try {
            // On MSM8953 a held Xdsl lock collides with both Xdsl and Dmm.
            assertEquals(Collections.singleton(SystemOper.Function.Xdsl),
                    systemOper.checkCurrentFunctionsCollisionWith(SystemOper.Function.Xdsl));
            assertEquals(Collections.singleton(SystemOper.Function.Xdsl),
                    systemOper.checkCurrentFunctionsCollisionWith(SystemOper.Function.Dmm));
            assertThrows(IllegalStateException.class, systemOper::modemPowerOn);
        } finally {
            xdslElsewhere.unLock();
        }
        // A function powered in this process, the cable tester, blocks Pon as well.
        systemOper.cableTesterOn();
        try {
            assertEquals(Collections.singleton(SystemOper.Function.CableTester),
                    systemOper.checkCurrentFunctionsCollisionWith(SystemOper.Function.Pon));
            assertThrows(IllegalStateException.class, systemOper::ponPowerOn);
        } finally {
            systemOper.cableTesterOff();
        }
    }

    @Test
    public void on8625CollisionsComeFromThePinsAsTheyStandAndIotHandlesPowerTheirModules() {
        final SystemOper systemOper = on(Platform.MSM8625, "ST306B");
        // On MSM8625 Dmm powered on collides with Pon, and powering it off clears the collision.
        systemOper.dmmPowerOn();
        assertEquals(Collections.singleton(SystemOper.Function.Dmm),
                systemOper.checkCurrentFunctionsCollisionWith(SystemOper.Function.Pon));
        systemOper.dmmPowerOff();
        assertTrue(systemOper.checkCurrentFunctionsCollisionWith(SystemOper.Function.Pon).isEmpty());
        final SystemOper.IotHandles.LfHandle lf = systemOper.getIotHandles().lfHandle();
        // The LF handle drives modem power, and after its powerOff /proc/vbat_en reads off.
        lf.powerOn(null);
        assertTrue(systemOper.isModemPowered());
        lf.powerOff();
        assertFalse(systemOper.isModemPowered());
        assertEquals("off", FakeDevice.get().read("/proc/vbat_en"));
        systemOper.onuPowerOn(SystemOper.ONUPinType.ONU3Pin);
        assertTrue(systemOper.isONUPowered());

        final SystemOper.IotHandles.FingerPrintHandle fingerPrint = systemOper.getIotHandles().fingerPrintHandle();
        // The fingerprint module uses /dev/ttyMSM0 at 115200 and is switched through
        // /proc/gpio77_ctl.
        assertEquals("/dev/ttyMSM0", fingerPrint.serialportAttribution().path());
        assertEquals(115200, fingerPrint.serialportAttribution().bandrate());
        fingerPrint.powerOn();
        assertEquals("on", FakeDevice.get().read("/proc/gpio77_ctl"));
        fingerPrint.powerOff();
        assertEquals("off", FakeDevice.get().read("/proc/gpio77_ctl"));
        assertEquals("/dev/ttyMSM2", systemOper.getIotHandles().uhfHandle().serialportName());
    }

    @Test
    public void theScannerHeldElsewhereIsReportedAsACollision() {
        for (Platform platform : new Platform[]{Platform.MSM8916, Platform.MSM8917, Platform.MSM8929}) {
            final SystemOper.BarcodeScannerHandle scanner = on(platform, "ST327").getBarcodeScannerHandle();
            final MockMutexByLsc elsewhere = new MockMutexByLsc("FunctionPowerStatementFlag.Barcode");
            assertTrue(elsewhere.relock());
            try {
                // On each of these platforms the held Barcode lock is the only collision, and the
                // handle is then not obtained here.
                assertEquals(platform + "", Collections.singleton(SystemOper.Function.Barcode), scanner.obtainOrCollision());
                assertFalse(scanner.isObtainedHere());
            } finally {
                elsewhere.unLock();
            }
        }
    }

    @Test
    public void theBarcodeScannerHandleScansOverItsSerialLine() throws Exception {
        final SystemOper.BarcodeScannerHandle scanner = on(Platform.MSM8917, "ST327").getBarcodeScannerHandle();
        // On MSM8917 the scanner line runs at 9600 baud.
        assertEquals(9600, scanner.serialportBandrate());
        try (Se955Scanner engine = new Se955Scanner("/sys/devices/soc/soc:scan_se955", scanner.serialportName())) {
            engine.show("6901234567892");
            assertTrue(scanner.obtainOrCollision().isEmpty());
            assertTrue(scanner.isObtainedHere());
            scanner.powerOn();
            final FileDescriptor line = SerialPort.open(scanner.serialportName(), scanner.serialportBandrate(), 386, null, null, null);
            try {
                scanner.trigOn();
                assertTrue(SerialPort.selectForReading(line, 3000));
                // 15 bytes hold the 13-digit code plus CR LF.
                final byte[] code = new byte[15];
                int n = 0;
                final FileInputStream in = new FileInputStream(line);
                // Reads until 15 bytes have arrived or a second passes with nothing to read, since
                // the code may come in pieces.
                while (n < code.length && SerialPort.selectForReading(line, 1000)) {
                    n += in.read(code, n, code.length - n);
                }
                assertEquals("6901234567892\r\n", new String(code, 0, n));
                scanner.trigOff();
                scanner.powerOff();
                scanner.trigOn();
                // With the scanner powered off, a trigger must produce nothing within 300 ms.
                assertFalse(SerialPort.selectForReading(line, 300));
            } finally {
                // Closing the line and relinquishing in finally frees both even when an assertion
                // fails, and the handle is then no longer obtained here.
                SerialPort.close(line);
                scanner.relinquish();
            }
        }
        assertFalse(scanner.isObtainedHere());
    }

    @Test
    public void gpsIsSwitchedByTheSystemReceiver() {
        final Context context = RuntimeEnvironment.getApplication();
        // Installed once and shared by every platform in the loop.
        GpsSwitch.install(context);
        for (Platform platform : new Platform[] {Platform.MSM8916, Platform.MSM8917, Platform.MSM8929, Platform.MSM8953, Platform.MSM8953v6}) {
            final SystemOper systemOper = on(platform, "ST327");
            // the switch turns the provider after the broadcast has gone out; the answers wait for it
            assertTrue(platform + "", systemOper.openGPS(context));
            assertTrue(platform + "", systemOper.isGPSOpened(context));
            assertTrue(platform + "", systemOper.closeGPS(context));
            assertFalse(platform + "", systemOper.isGPSOpened(context));
        }
    }
}
