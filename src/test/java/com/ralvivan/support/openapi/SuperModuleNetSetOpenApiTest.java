/*
 * Tests SuperModuleNetSetOpenApi against a simulated speed box, following BoxEvents text for
 * network settings sent to the box, its remote link state and scan, and its own access point and
 * 5G radio. The handset side uses Robolectric's WifiManager to join, check and drop the box's AP.
 * Tests that start a box wait for its property event first. buildersCheckTheirParameters starts
 * none, so tearDown only stops a box that exists.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralvivan.stubs.speedbox.SpeedBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SuperModuleNetSetOpenApiTest {
    private final BoxEvents events = new BoxEvents();
    private SpeedBox box;

    @After
    public void tearDown() throws Exception {
        // box stays null in buildersCheckTheirParameters.
        if (box != null) {
            BoxEvents.stopBox(box);
        }
    }

    @Test
    public void boxJoinsRemoteApAndHandsetJoinsBoxAp() throws Exception {
        box = events.startBox(false);
        events.await("property");
        // The AP setting is built with the box's own MAC as its last argument.
        assertTrue(SuperModuleNetSetOpenApi.setNetWork(SuperModuleNetSetOpenApi.getParamToAp(
                "Office", "office-pw", "WPA", "86", "1", box.mac), events.net));
        events.await("net 114 null");
        SuperModuleNetSetOpenApi.getRemoteApConnectState(events.net);
        events.await("net 179 ApConnected");
        SuperModuleNetSetOpenApi.scanRemoteApInfo(events.net);
        // The scan result is a JSON array holding the one remote SSID.
        events.await("net 177 [\"Office\"]");

        assertTrue(SuperModuleNetSetOpenApi.closeModuleAp());
        assertFalse(box.apOpen);
        assertTrue(SuperModuleNetSetOpenApi.openModuleAp());
        assertTrue(box.apOpen);
        SuperModuleNetSetOpenApi.closeModule5G();
        // The test uses no result from closeModule5G and polls the box until its 5G radio is off.
        while (box.radio5G) {
            Thread.sleep(50);
        }

        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Joining adds a configured network whose key is stored in quotes, as WifiConfiguration
        // uses for a text passphrase.
        assertTrue(SuperModuleNetSetOpenApi.connectSuperModuleAp(context));
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"box12345\"", joined.preSharedKey);
        assertTrue(shadowOf(wifi).isNetworkEnabled(joined.networkId));
        // This is false until the shadow's connection info names box.apSsid.
        assertFalse(SuperModuleNetSetOpenApi.isConnectedAssignAp(context));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(box.apSsid);
        shadowOf(wifi).setConnectionInfo(info);
        assertTrue(SuperModuleNetSetOpenApi.isConnectedAssignAp(context));
        // Destroying removes the configured network again.
        assertTrue(SuperModuleNetSetOpenApi.distroySuperModuleAp(context));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void boxRefusesSettingsWithTheirReason() throws Exception {
        box = events.startBox(false);
        events.await("property");
        // With the box's DHCP server off, each kind of setting is refused, and the event carries
        // the box's reason text.
        box.dhcpServer = false;
        SuperModuleNetSetOpenApi.setNetWork(SuperModuleNetSetOpenApi.getParamToDHCP(), events.net);
        events.await("net 115 网络不通");
        SuperModuleNetSetOpenApi.setNetWork(SuperModuleNetSetOpenApi.getParamToPPPoe("user01", "wrong"), events.net);
        events.await("net 115 用户名密码错误");
        SuperModuleNetSetOpenApi.setNetWork(SuperModuleNetSetOpenApi.getParamToStaticIP(
                "10.1.2.3", "255.255.255.0", "10.1.9.1", "10.1.2.1"), events.net);
        events.await("net 115 参数配置有误");
        SuperModuleNetSetOpenApi.getRemoteApConnectState(events.net);
        // No AP was joined in this test, so the state is ApDisConnected.
        events.await("net 179 ApDisConnected");
    }

    @Test
    public void buildersCheckTheirParameters() {
        // The builders throw on an empty PPPoE user and on an address octet of 256.
        assertThrows(IllegalStateException.class, () -> SuperModuleNetSetOpenApi.getParamToPPPoe("", "pw"));
        assertThrows(IllegalStateException.class, () -> SuperModuleNetSetOpenApi.getParamToStaticIP(
                "10.1.2.256", "255.255.255.0", "10.1.2.1", "10.1.2.1"));
    }
}
