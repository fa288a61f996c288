/*
 * Tests SuperModuleOpenApi's module life cycle against a simulated speed box. After start, the
 * module reports the box's property. While alive, it sends the box messages and a clock. Firmware
 * updates end in result events, and release powers the box off. Further tests cover a box that
 * never answers and a start with no box present. Events are awaited as text through BoxEvents, and
 * the box's fields and received list show what reached it.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.speedtestsdk.oldmanagers.M2pBoxSpeedTestManager;
import com.ralvivan.stubs.speedbox.SpeedBox;
import com.ralvivan.support.util.WifiConnectUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class SuperModuleOpenApiTest {
    private final BoxEvents events = new BoxEvents();
    private SpeedBox box;

    @After
    public void tearDown() throws Exception {
        BoxEvents.stopBox(box);
    }

    @Test
    public void moduleReportsItsPropertyIsKeptAliveUpdatedAndReleased() throws Exception {
        box = events.startBox(false);
        events.await("property " + box.mac);
        assertEquals(box.apSsid, events.property.getModuleApSSid());
        assertEquals(WifiConnectUtil.WifiCipherType.WIFICIPHER_WPA, events.property.getApSecurityPolicy());
        assertEquals(String.valueOf(box.region), events.property.getRegion());
        // Waits until the box's received list contains 0xA5 and its clock field has been set.
        while (!box.received.contains(0xA5) || box.clock == null) {
            Thread.sleep(50);
        }
        // The clock is parsed at whole seconds in the default zone, so it must be 0 to 59999 ms
        // behind now.
        long skew = System.currentTimeMillis() - new SimpleDateFormat("yyyyMMddHHmmss").parse(box.clock).getTime();
        assertTrue(skew >= 0 && skew < 60000);

        File firmware = File.createTempFile("firmware", ".txt");
        // The file holds only the version text 1.1, which the box must then report.
        Files.write(firmware.toPath(), "1.1".getBytes(StandardCharsets.UTF_8));
        assertTrue(SuperModuleOpenApi.notifyFirmwareUpdate(firmware.getPath()));
        events.await("state 17 升级成功");
        assertEquals("1.1", box.firmwareVersion);
        // A missing path is still accepted here, and the failure arrives later as a state event.
        assertTrue(SuperModuleOpenApi.notifyFirmwareUpdate(firmware.getPath() + ".missing"));
        events.await("state 17 下载文件异常");

        SuperModuleOpenApi.destroySuperModlue(events.module);
        events.await("powerOff");
        while (!box.received.contains(0xAF)) {
            Thread.sleep(50);
        }
    }

    @Test
    public void silentBoxEndsInTimeout() throws Exception {
        // The static timeout is cut to 1500 ms so the silent box reaches the timeout event
        // quickly.
        M2pBoxSpeedTestManager.TimeOut_configNet = 1500;
        box = events.startBox(true);
        events.await("state 225 timeout");
    }

    @Test
    public void missingBoxAndOtherProcessAreReported() throws Exception {
        box = new SpeedBox();
        // The box is closed before use, so the first start ends in state 115. A start for another
        // process ends in state 226.
        box.close();
        System.setProperty("ralvivan.host", "127.0.0.1");
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.SpeedTestAPBox, events.module);
        events.await("state 115");
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.OnuSpeedProcess, events.module);
        events.await("state 226");
    }
}
