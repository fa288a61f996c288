/*
 * Tests ConfigureAdminC under Robolectric against an OnuC on loopback, with a fresh ONU,
 * CommandManager and admin for each test. The ONU keeps its settings as sections and keys that
 * onu.get reads. onu.handle feeds it lines of the ONU's own CLI, so a test can change the ONU
 * without the admin's knowledge and check what the admin then serves from cache, rereads or
 * rewrites. The admin is given no tester power, so nothing here power-cycles the ONU. Tests cover
 * device info, LOID, GPON and EPON accounts, registration, TR-069, WANs, simulation mode, ITMS
 * identity, optics, VoIP, DHCP switches and maintenance.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.stubs.onu.OnuC;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigureAdminCTest {

    private OnuC onu;
    private CommandManager manager;
    private ConfigureAdminC admin;

    @Before
    public void setUp() throws Exception {
        onu = new OnuC();
        manager = new CommandManager("127.0.0.1", onu.port());
        // No power handle is passed, so this admin gets null where the B family gets the tester's
        // power.
        admin = new ConfigureAdminC(RuntimeEnvironment.getApplication(), null);
        admin.init(manager);
        // An initial read of the device info, so each test starts from the GPON firmware the ONU
        // reports.
        admin.getDeviceInfo();
    }

    @After
    public void tearDown() throws IOException {
        // The manager is closed before the ONU it is connected to.
        manager.close();
        onu.close();
    }


    /** Switches the ONU to EPON through its own CLI, as if on its panel. */
    private void switchToEpon() {
        // The reset lets the partition change take effect; the admin sends neither line, so it
        // goes on assuming GPON until it reads the PON type again.
        onu.handle("partition EPON");
        onu.handle("reset");
    }

    /** A tagged WAN of the service and net model; ConfigureAdminBFamilyTest adds its PPPoE account. */
    public static Wan wan(Wan.ServiceModel service, Wan.NetModel net, int vid) {
        Wan wan = new Wan();
        wan.setServiceModel(service);
        wan.setNetModel(net);
        wan.setVlanModel(Wan.VlanModel.TAG);
        wan.setVlanID(vid);
        return wan;
    }

    @Test
    public void deviceInfoOperatorAndIptvFollowTheFirmware() throws Exception {
        DeviceInfo info = admin.getDeviceInfo();
        // The extended version carries the hardware version, the operator and the build time, and
        // the operator field reads the same operator.
        assertEquals("V2.0_CMCC_201805021200", info.extendVersion);
        assertEquals("CMCC", info.operator);
        assertEquals(OnuConst.PonType.GPON, info.ponType);
        // The IPTV flag is kept in the OnuState instance from getInstance, not in the admin, and
        // the device info read sets it.
        assertTrue(OnuState.getInstance().isHasIptv());
        assertEquals(AreaCodeInfo.Operator.CMCC, admin.getOperator());

        // The firmware is changed on the ONU alone; getOperator and the IPTV flag both follow it
        // without another getDeviceInfo from the test.
        onu.firmware("V2.0_CTCC_201701010000", "CTCC");
        assertEquals(AreaCodeInfo.Operator.CTCC, admin.getOperator());
        assertFalse(OnuState.getInstance().isHasIptv());
    }

    @Test
    public void loidIsWrittenWithThePlaceholderPasswordAndReadForTheRunningPonType() throws Exception {
        assertTrue(admin.setLoidAuthInfo(new LoidAuthInfo("loid0001", "")));
        // An empty password is stored on the ONU as the "ev####" placeholder.
        assertEquals("ev####", onu.get("XPON_LOIDAuth", "Password"));
        LoidAuthInfo info = admin.getLoidAuthInfo();
        assertEquals("loid0001", info.getLoid());
        // The placeholder reads back as an empty password.
        assertEquals("", info.getPassword());
        // An empty LOID is refused with false, whatever the password.
        assertFalse(admin.setLoidAuthInfo(new LoidAuthInfo("", "pw")));

        // switched behind the tester: the account is asked for under the PON type last read
        switchToEpon();
        try {
            // The admin still asks with the GPON query it last used, which the EPON ONU refuses
            // with an IOException.
            admin.getLoidAuthInfo();
            fail("the ONU runs EPON");
        } catch (IOException expected) {
        }
        // Reading the PON type again updates the admin, and the next LOID read succeeds.
        assertEquals(OnuConst.PonType.EPON, admin.getPonType());
        assertEquals("loid0001", admin.getLoidAuthInfo().getLoid());
    }

    @Test
    public void registrationRunsThroughOltChannelAndItms() throws Exception {
        admin.setLoidAuthInfo(new LoidAuthInfo("loid0001", ""));
        assertTrue(admin.setItmsConfig(new Tr069Config("http://127.0.0.1:7547/acs", "cpe", "cpepw", "acs", "acspw")));
        // No LOID is passed; registration relies on the LOID already written to the ONU.
        assertTrue(admin.register(null));
        AcsRegStatus.RegisterProcess status = admin.getRegisterStatus();
        assertEquals(AcsRegStatus.REGISTER_STATE.REGISTER_OK, status.registerState);
        assertEquals(AcsRegStatus.REGISTER_PROCESS.SUCCESS, status.getRegisterProcess());
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, admin.getLoidAuthStatus().getAuthStatus());
        ItmsStatus itms = admin.getItmsStatus();
        assertEquals(ItmsStatus.InformState.INFORM_REPORT_SUCCESS, itms.getInformState());
        assertEquals(ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS, itms.getIssueResult());

        admin.setLoidAuthInfo(new LoidAuthInfo("other", ""));
        // The result of this run is not checked; only the status read afterwards shows why the OLT
        // refused it.
        admin.register(null);
        assertEquals(AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST, admin.getRegisterStatus().registerState);
        assertEquals(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST, admin.getLoidAuthStatus().getAuthStatus());
    }

    @Test
    public void tr069ConfigIsCommittedAndSaved() throws Exception {
        Tr069Config config = new Tr069Config("http://127.0.0.1:7547/acs", "cpe", "cpepw", "acs", "acspw");
        assertTrue(admin.setItmsConfig(config));
        Tr069Config read = admin.getItmsConfig();
        assertEquals("http://127.0.0.1:7547/acs", read.getUrl());
        assertEquals("acspw", read.getRequestPassword());
        // saved: a reboot keeps it
        assertTrue(admin.reboot());
        assertEquals("cpe", admin.getItmsConfig().getAcsUser());
    }

    @Test
    public void gponAccountAndStatusOnlyOnGpon() throws Exception {
        assertTrue(admin.setGPONAuthInfo(new GponAuthInfo("SEMC00000999", "pw999")));
        GponAuthInfo info = admin.getGPONAuthInfo();
        assertEquals("SEMC00000999", info.getSn());
        // The GPON password is the one given together with the serial.
        assertEquals("pw999", admin.getGponPassword());
        // The auth password is set and read separately from that GPON password.
        assertTrue(admin.setAuthPassword("auth1"));
        assertEquals("auth1", admin.getAuthPassword());
        GponAuthStatus status = admin.getGponAuthStatus();
        assertEquals("3", status.getPonId());
        assertEquals("O5", status.getRegStatus());

        switchToEpon();
        assertEquals(OnuConst.PonType.EPON, admin.getPonType());
        // On EPON the GPON write returns false instead of throwing.
        assertFalse(admin.setGPONAuthInfo(new GponAuthInfo("x", "y")));
        // The GPON status is null once the ONU runs EPON.
        assertNull(admin.getGponAuthStatus());
    }

    @Test
    public void eponMacStatusAndLinkIds() throws Exception {
        // The EPON MAC can be written while the ONU still runs GPON.
        assertTrue(admin.setEponAuthInfo(new EponAuthInfo("00:11:22:33:44:55")));
        assertEquals("00:11:22:33:44:55", admin.getEponAuthInfo().getMac());
        // The EPON status is null until the ONU runs EPON.
        assertNull(admin.getEponAuthStatus());
        switchToEpon();
        assertEquals(OnuConst.PonType.EPON, admin.getPonType());
        assertEquals("1", admin.getEponAuthStatus().getLlid());
        LLIDReleated ids = admin.getLLIDReleated();
        assertEquals("1024", ids.GEMPORT);
        assertEquals("2", ids.TCONTS);
        assertEquals("1", ids.LLID);
    }

    @Test
    public void wansAreCachedCreatedModifiedAndDeleted() throws Exception {
        List<Wan> wans = admin.getWans();
        // The ONU starts with two WANs.
        assertEquals(2, wans.size());
        assertEquals("2_INTERNET_R_VID_41", wans.get(1).getInterfaceName());
        // changed behind the admin's back: the cached list is still served
        onu.handle("wan del 2");
        onu.handle("wan set 1 servicemode=OTHER");
        // Both changes made on the ONU are missed, because the admin answers from its earlier
        // list.
        assertEquals(2, admin.getWans().size());

        Wan iptv = wan(Wan.ServiceModel.IPTV, Wan.NetModel.BRIDGE, 45);
        assertEquals(Wan.ErrorNO.SUCCESS, admin.createWan(iptv));
        // The new bridged IPTV WAN goes into entry 2, left empty by the delete above, and has DHCP
        // relay switched on.
        assertEquals("1", onu.get("Wan_Entry2", "DhcpRelay"));
        List<RawWan> raw = admin.getRawWans();
        assertEquals(Wan.ServiceModel.IPTV, raw.get(1).serviceModel);
        // Creating the same IPTV WAN again is refused because the service already exists.
        assertEquals(Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED, admin.createWan(iptv));

        // WAN 1 no longer serves TR-069: creating a TR-069 WAN rewrites it

        Wan tr069 = wan(Wan.ServiceModel.TR069, Wan.NetModel.PPPOE, 46);
        tr069.pppoe.setUser("tr");
        tr069.pppoe.setPassword("trpw");
        // The WAN is written into entry 1, whose service was changed to OTHER on the ONU, instead
        // of taking a new entry.
        assertEquals(Wan.ErrorNO.SUCCESS, admin.createWan(tr069));
        assertEquals("PPPOE", onu.get("Wan_Entry1", "netmode"));
        assertEquals("TR069", onu.get("Wan_Entry1", "servicemode"));

        // Index 1 is the IPTV WAN in entry 2, and only its VLAN is changed before the object is
        // passed back.
        Wan stored = admin.getWans().get(1);
        stored.setVlanID(50);
        assertEquals(Wan.ErrorNO.SUCCESS, admin.modifyWan(stored));
        assertEquals(50, admin.getWans().get(1).getVlanID());

        assertEquals(Wan.ErrorNO.SUCCESS, admin.deleteWan(stored));
        // Deleting the same WAN twice is reported as FAIL_WAN_NO_EXIST the second time.
        assertEquals(Wan.ErrorNO.FAIL_WAN_NO_EXIST, admin.deleteWan(stored));
        assertEquals(Wan.ErrorNO.SUCCESS, admin.deleteWan(admin.getWans().get(0)));
        // One of the two WANs present before the deletes is left.
        assertEquals(1, admin.getWans().size());
    }

    @Test
    public void simulationModeBindsTheLanToTheMatchingWan() throws Exception {
        assertEquals(OnuConst.SimulationMode.INTERNET, admin.getSimulationMode());
        admin.getDeviceInfo();
        // IPTV simulation is refused while no IPTV WAN exists to bind the LAN to.
        assertFalse(admin.setSimulationMode(OnuConst.SimulationMode.IPTV));
        admin.createWan(wan(Wan.ServiceModel.IPTV, Wan.NetModel.BRIDGE, 45));
        // The same mode succeeds once a bridged IPTV WAN has been created.
        assertTrue(admin.setSimulationMode(OnuConst.SimulationMode.IPTV));
        assertEquals(OnuConst.SimulationMode.IPTV, admin.getSimulationMode());
    }

    @Test
    public void itmsIdentityAndPonTypeSwitch() throws Exception {
        ItmsAuthInfo info = admin.getItmsAuthInfo();
        assertEquals("HG-C10", info.modelName);
        assertEquals("53656534547000123", info.serialNumber);
        // Writing back the identity just read is accepted.
        assertTrue(admin.setItmsAuthInfo(info));

        assertTrue(admin.setPonType(OnuConst.PonType.EPON));
        assertEquals(OnuConst.PonType.EPON, admin.getPonType());
        // The switch to EPON rewrites the ONU's OUI.
        assertEquals("534545", onu.get("DeviceInfo", "ManufacturerOUI"));
        // The serial changes with it; it differs from the GPON serial above in a single digit.
        assertEquals("53656534545000123", admin.getItmsAuthInfo().serialNumber);
    }

    @Test
    public void opticsAndPonStatisticsByFirmwareDate() throws Exception {
        assertEquals("-18.52", admin.getOpticalPower().getRxPower());
        assertTrue(admin.isOpticalConnected());
        onu.linkUp = false;
        // The link state is read again on every call, so the change made on the ONU is seen at
        // once.
        assertFalse(admin.isOpticalConnected());
        assertEquals("41.5", admin.getOtherStatistics().getTemperature());
        assertTrue(Long.parseLong(admin.getWanStatistics().rxBytes) > 0);
        // The test name says statistics are read by firmware date, so a 2016 build must still give
        // positive packet counts.
        onu.firmware("V2.0_CMCC_201601010000", "CMCC");
        assertTrue(Long.parseLong(admin.getWanStatistics().txPackets) > 0);
    }

    @Test
    public void voipIsWrittenPerProtocolAndRegistersOnceCommitted() throws Exception {
        // Before any VoIP is set, the status reads initializing.
        assertEquals(VoIPCommon.VoipStatus.initializing, admin.getVoipStatus());
        VoIP sip = new VoIP();
        sip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.SIP);
        sip.setVoIPBasicRegistServer("127.0.0.1");
        sip.setVoIPBasicSIPAuthenticationName("8001");
        sip.setVoIPBasicPortEnable(true);
        assertTrue(admin.setVoIP(sip));
        VoIP read = admin.getVoIP();
        assertEquals("127.0.0.1", read.getVoIPBasicRegistServer());
        assertEquals("8001", read.getVoIPBasicSIPAuthenticationName());
        // Once the SIP settings are written, the line reports up.
        assertEquals(VoIPCommon.VoipStatus.up, admin.getVoipStatus());

        // The same object is reused with IMS SIP and a domain, and the domain is read back.
        sip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.IMSSIP);
        sip.setVoIPAdvancedSIPDomain("ims.example");
        assertTrue(admin.setVoIP(sip));
        assertEquals("ims.example", admin.getVoIP().getVoIPAdvancedSIPDomain());

        VoIP h248 = new VoIP();
        h248.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.H248);
        h248.setVoIPH248MGControler("127.0.0.1");
        h248.setVoIPH248PhysicalTermID("A1");
        h248.setVoIPH248EphemeralTermIDUniform(true);
        assertTrue(admin.setVoIP(h248));
        read = admin.getVoIP();
        assertEquals("A1", read.getVoIPH248PhysicalTermID());
        assertTrue(read.isVoIPH248EphemeralTermIDUniform());
        // The protocol read back is H248, the one last written.
        assertEquals(VoIPCommon.SIPProtocol.H248, read.getVoIPSIPProtocol());
    }

    @Test
    public void mappingAndDhcpSwitches() throws Exception {
        assertTrue(admin.map2LanOn());
        // Mapping to LAN is stored as 1 when on and 0 when off in the common PON section.
        assertEquals("1", onu.get("XPON_Common", "MapToLan"));
        assertTrue(admin.map2LanOff());
        assertEquals("0", onu.get("XPON_Common", "MapToLan"));
        assertTrue(admin.setDhcpServerState(false));
        assertFalse(admin.getDhcpServerState());
        // The WAN is named by its entry number as a string; entry 2 then holds DHCP server 1.
        assertTrue(admin.setWanDhcpServerState("2", true));
        assertEquals("1", onu.get("Wan_Entry2", "DhcpServer"));
        // There is no WAN 9, so the relay switch returns false.
        assertFalse(admin.setWanDhcpRealyState("9", true));
    }

    @Test
    public void maintenance() throws Exception {
        assertTrue(admin.sendHeartbeat());
        admin.setDhcpServerState(false);
        // After the clear, the DHCP server is back on, although it was switched off just before.
        assertTrue(admin.clear());
        assertTrue(admin.getDhcpServerState());
        // the TFTP host the code names is pointed at this machine
        System.setProperty("ralvivan.host", "127.0.0.1");
        try {
            assertTrue(admin.update("image.bin", OnuConst.PonType.GPON));
        } finally {
            System.clearProperty("ralvivan.host");
        }
        // The ONU records loopback as the host it fetched the image from.
        assertEquals("127.0.0.1", onu.upgradeHost);

        // With the ONU and the manager both closed, the heartbeat must fail with an IOException
        // and not return false.
        onu.close();
        manager.close();
        try {
            admin.sendHeartbeat();
            fail("the ONU is gone");
        } catch (IOException expected) {
        }
    }
}
