/*
 * Drives NCardManager and SystemOper on a fake device set to a given platform and model. A
 * NetDaemon stub answers DHCP and PPPoE. Each test checks both the return codes and what landed on
 * the device: the interface address, system properties, GPIO files and started commands. The last
 * test marks the card as external in the hardware configuration file, which makes the code leave
 * its power alone.
 */
package com.ralvivan.support.netmanage;

import com.ralvivan.stubs.platform.FakeDevice;
import com.ralvivan.stubs.platform.FakeDevice.Platform;
import com.ralvivan.stubs.platform.NetDaemon;
import com.ralvivan.support.netmanage.NCardManager.DhcpResult;
import com.ralvivan.support.netmanage.NCardManager.PppoeResult;
import com.ralvivan.support.netmanage.NCardManager.StaticIpResult;
import com.ralvivan.support.porting.SystemOper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NCardManagerTest {

    /**
     * Starts the daemon, sets Build.MODEL, switches the fake device to the platform, and returns
     * the device for inspection.
     */
    private static FakeDevice on(Platform platform, String model) throws Exception {
        NetDaemon.start();
        ShadowBuild.setModel(model);
        return FakeDevice.get().platform(platform);
    }

    @Test
    public void st327StaticAddressGatewayAndDnsGoToEth0() throws Exception {
        final FakeDevice device = on(Platform.MSM8953v6, "ST327");
        // The arguments are address, mask, gateway and two DNS servers.
        assertEquals(StaticIpResult.Success, NCardManager.staticIp("192.0.2.50", "255.255.255.0", "192.0.2.1", "192.0.2.53", "198.51.100.53"));
        assertEquals("192.0.2.50", device.eth0.ip);
        assertEquals("192.0.2.1", NCardManager.Eth0GateWay());
        assertEquals("192.0.2.53", NCardManager.Eth0DNS1());
        // The second DNS server is kept only as a system property.
        assertEquals("198.51.100.53", device.prop("resolver.eth0.dns2"));
        // The octet 256 is out of range, so the call fails the parameter check.
        assertEquals(StaticIpResult.Error_ParameterCheck_InvalidIp, NCardManager.staticIp("192.0.2.256", "255.255.255.0", "", null, null));
        assertEquals(StaticIpResult.Error_Process_GatewayCannotSet, NCardManager.staticIp("192.0.2.50", "255.255.255.0", "198.51.100.1", null, null));
        assertFalse(NCardManager.Eth0GateWay("198.51.100.1"));
        NCardManager.NCardDisable();
        // Disabling the card removes eth0 from the device.
        assertFalse(device.present(device.eth0));
    }

    @Test
    public void st327DhcpAndPppoeGoThroughTheNetDaemon() throws Exception {
        final FakeDevice device = on(Platform.MSM8916, "ST327");
        // Registers the account the PPPoE stub accepts.
        NetDaemon.start().account("alice", "s3cret");
        final SystemOper systemOper = SystemOper.getInstance();
        assertEquals(DhcpResult.Success, NCardManager.dhcp());
        assertEquals(NetDaemon.LEASE_IP, NCardManager.eth0.ip());
        assertEquals(NetDaemon.LEASE_GATEWAY, NCardManager.Eth0GateWay());
        // A wrong password fails authentication, and checkPPPoEState reads 1 while no session is
        // up; it reads 0 once dialing succeeds.
        assertEquals(PppoeResult.EXIT_AUTH_TOPEER_FAILED, NCardManager.pppoe("alice", "wrong"));
        assertEquals(1, systemOper.checkPPPoEState());
        assertEquals(PppoeResult.EXIT_OK, NCardManager.pppoe("alice", "s3cret"));
        assertEquals(0, systemOper.checkPPPoEState());
        assertEquals(NetDaemon.PPP_LOCAL_IP, NCardManager.PPPoE.localIp());
        systemOper.stopPPPoEDial();
        assertEquals(1, systemOper.checkPPPoEState());
        // Dropping the lease leaves eth0 with an empty address.
        systemOper.dropDHCP();
        assertEquals("", NCardManager.eth0.ip());
        // Runs of spaces between the fields still parse into the user name and password pair.
        device.write("/data/aimInfo", "user  alice password s3cret");
        assertArrayEquals(new String[]{"alice", "s3cret"}, systemOper.getPppoeUserNameAndPassword());
        NCardManager.NCardDisable();
        assertFalse(systemOper.checkEth0Powered());
    }

    @Test
    public void st317CardComesUpWithItsLeaseAndSetsDnsAsProperties() throws Exception {
        final FakeDevice device = on(Platform.MSM8625, "ST317");
        assertEquals(DhcpResult.Success, NCardManager.dhcp());
        // On this model, DHCP starts the "openlan" service and switches the GPIO control file on;
        // disabling switches it back off.
        assertTrue(device.commands().contains("start openlan"));
        assertEquals("on", device.read("/proc/gpio129_ctl"));
        assertEquals(NetDaemon.LEASE_DNS1, NCardManager.Eth0DNS1());
        assertTrue(NCardManager.Eth0DNS("192.0.2.54", "192.0.2.55"));
        // DNS for this model is written to the net.dns1 property.
        assertEquals("192.0.2.54", device.prop("net.dns1"));
        NCardManager.NCardDisable();
        assertFalse(device.present(device.eth0));
        assertEquals("off", device.read("/proc/gpio129_ctl"));
    }

    @Test
    public void anExternalCardIsNeitherPoweredNorCut() throws Exception {
        final FakeDevice device = on(Platform.MSM8953, "ST327");
        final String configuration = "/data2/senter/private/sdk/platform/manufacture/hardware_configuration/atest.txt";
        // Key 1 set to External marks the card as external, so enabling throws NICCannotOpen
        // without powering it.
        device.write(configuration, "1=External");
        try {
            assertThrows(NICCannotOpen.class, NCardManager::NCardEnable);
            assertFalse(device.present(device.eth0));
            // Powered by hand, the external card stays present after disable.
            device.power(device.eth0, true);
            NCardManager.NCardDisable();
            assertTrue(device.present(device.eth0));
        } finally {
            // Deleted in finally so the External setting goes away even when an assertion fails.
            device.file(configuration).delete();
        }
    }
}
