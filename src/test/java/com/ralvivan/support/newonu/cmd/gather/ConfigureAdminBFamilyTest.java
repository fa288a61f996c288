/*
 * Runs one set of JUnit tests under Robolectric twice, once against ConfigureAdminB and once
 * against ConfigureAdminBBosa, each driving an OnuStandIn through a CommandManager on loopback.
 * Every test gets a fresh ONU, tester power, manager and admin from attach, and detach closes them
 * again. Tests change fields of the ONU directly to model events the admin does not cause, such as
 * an older firmware date, a broken fibre, a fused PON or a PON switch. They then check what the
 * admin reads back, what it writes to the ONU, and how often the ONU was powered on.
 */
package com.ralvivan.support.newonu.cmd.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stubs.onu.OnuStandIn;
import com.ralvivan.support.newonu.cmd.gather.typeB.ConfigureAdminB;
import com.ralvivan.support.newonu.cmd.gather.typeBBosa.ConfigureAdminBBosa;
import com.ralvivan.support.newonu.cmd.gather.typeC.ConfigureAdminCTest;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.OnuConst.SimulationMode;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus.AuthStatus;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The jobs of ConfigureAdminB and ConfigureAdminBBosa against the stand-in ONU. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ConfigureAdminBFamilyTest {
    private static final String ACS = "InternetGatewayDevice.ManagementServer.";

    /**
     * Each run is labelled with its family string, so a failing case shows as B or BBosa.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> admins() {
        // Each array is the argument list for one construction of the test class.
        return Arrays.asList(new Object[]{"B"}, new Object[]{"BBosa"});
    }

    /**
     * Picks the admin that attach builds; any value other than "B" gives a ConfigureAdminBBosa.
     */
    private final String family;
    private OnuStandIn onu;
    private CommandManager manager;
    private BaseConfigureAdmin admin;
    /**
     * The tester power handle from hangOnTester; detach turns it off, and the ONU counts each
     * power-on in powerOns.
     */
    private Power.IPower power;

    public ConfigureAdminBFamilyTest(String family) {
        this.family = family;
    }

    @Before
    public void attach() throws Exception {
        // Points the ralvivan.host property at loopback before anything connects; detach clears it
        // so later tests start without it.
        System.setProperty("ralvivan.host", "127.0.0.1");
        onu = new OnuStandIn();
        // The reset test expects powerOns to still be 1 at its end and the PON switch test expects
        // 2, so the set-up itself leaves one counted power-on.
        power = onu.hangOnTester();
        manager = new CommandManager("127.0.0.1", onu.port());
        admin = family.equals("B") ? new ConfigureAdminB(RuntimeEnvironment.getApplication(), power)
                : new ConfigureAdminBBosa(RuntimeEnvironment.getApplication(), power);
        // The manager must be attached before any command is sent.
        admin.init(manager);
        // Queries the device info once, so tests can call getters such as getTimestamp and getRate
        // without querying it first.
        admin.getDeviceInfo();
    }

    @After
    public void detach() throws Exception {
        // The manager is closed while the ONU still has power and is still listening; the ONU is
        // closed only after the power is off.
        manager.close();
        power.powerOff();
        onu.close();
        System.clearProperty("ralvivan.host");
    }

    private static Wan wan(Wan.ServiceModel service, Wan.NetModel net, int vid) {
        // Reuses the tagged WAN from ConfigureAdminCTest and adds the PPPoE account that the WAN
        // test reads back as "user1".
        Wan wan = ConfigureAdminCTest.wan(service, net, vid);
        wan.pppoe.setUser("user1");
        wan.pppoe.setPassword("pw1");
        return wan;
    }

    @Test
    public void deviceInfoTellsPonTypeFirmwareAndRate() throws Exception {
        assertEquals(PonType.GPON, admin.getDeviceInfo().ponType);
        assertEquals("V2.0", admin.getDeviceInfo().hardwareVersion);
        Calendar stamp = Calendar.getInstance();
        stamp.setTime(admin.getTimestamp());
        // Calendar months count from zero, so the month is compared with the MAY constant and not
        // with 5.
        assertEquals(2017, stamp.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, stamp.get(Calendar.MONTH));
        // The GPON rate; the same ONU reports 1000 once it runs EPON, as CommandManagerTest shows.
        assertEquals(2488, admin.getRate());
    }

    @Test
    public void switchingPonTypeRewritesTheItmsIdentityAndPowerCyclesTheFirstHardware() throws Exception {
        // On this hardware version the PON switch powers the ONU off and on, which takes powerOns
        // from 1 to 2.
        onu.hardwareVersion = "V1.0";
        ItmsAuthInfo itms = new ItmsAuthInfo();
        itms.manufacturerOUI = "001A06";
        itms.serialNumber = "XYZ000123456";
        // Without the factory flag the admin leaves the ITMS identity unchanged, as
        // itmsIdentityIsWrittenOnlyForAFactoryConfigOnNewFirmware shows.
        itms.setFactoryConfig(true);
        assertTrue(admin.setItmsAuthInfo(itms));

        assertTrue(admin.setPonType(PonType.EPON));
        assertEquals(2, onu.powerOns);
        assertEquals(PonType.EPON, admin.getPonType());
        // The serial is rewritten for the new PON type; it contains the OUI 001A07 and ends with
        // the 123456 tail of the serial written above.
        assertEquals("53454001A07123456", onu.get("InternetGatewayDevice.DeviceInfo.SerialNumber"));
        assertEquals("001A07", admin.getItmsAuthInfo().manufacturerOUI);
        assertFalse(admin.isNeedSetConfig());
    }

    @Test
    public void loidIsWrittenReadBackAndAuthenticatedByTheOlt() throws Exception {
        onu.oltLoid = "loid0001";
        // "other" is not the LOID the OLT knows, yet the write still succeeds; only the status
        // read afterwards reports the failure.
        assertTrue(admin.setLoidAuthInfo(new LoidAuthInfo("other", "")));
        // An empty password reads back as empty.
        assertEquals("", admin.getLoidAuthInfo().getPassword());
        assertEquals(AuthStatus.FAIL_AUTH_LOID_NOT_EXIST, admin.getLoidAuthStatus().getAuthStatus());

        assertTrue(admin.setLoidAuthInfo(new LoidAuthInfo("loid0001", "pw")));
        assertEquals("loid0001", admin.getLoidAuthInfo().getLoid());
        assertEquals(AuthStatus.SUCCESS, admin.getLoidAuthStatus().getAuthStatus());
        // a fused-PON ONU answers the common query whatever PON it runs
        onu.fusePon = true;
        // With fusePon set, the status query succeeds after the switch to EPON, where
        // CommandManagerTest shows a plain ONU refusing it.
        onu.install("EPON");
        assertEquals(PonType.EPON, admin.getPonType());
        assertEquals(AuthStatus.SUCCESS, admin.getLoidAuthStatus().getAuthStatus());
    }

    @Test
    public void olderFirmwareKeepsAChangeOnlyThroughTheSaveAndHasNoAreaCode() throws Exception {
        onu.buildTimestamp = "170101_0000";
        assertTrue(admin.setLoidAuthInfo(new LoidAuthInfo("loid0002", "pw")));
        // Only the saved copy survives the reboot, so the LOID read back shows that this firmware
        // kept the change.
        assertTrue(admin.reboot());
        assertEquals("loid0002", admin.getLoidAuthInfo().getLoid());
        // nor does it know area codes: the one set stays with the tester
        assertTrue(admin.setAreaCode(new AreaCodeInfo(AreaCodeInfo.Operator.CUCC, AreaCodeInfo.AreaCode.Sichuan)));
        assertEquals(AreaCodeInfo.AreaCode.Sichuan, admin.getAreaCode().getAreaCode());
        // The ONU has no area code key; the value returned above comes from the tester side.
        assertNull(onu.get("area.code"));
    }

    @Test
    public void gponSnPasswordAndRegistration() throws Exception {
        assertTrue(admin.setGPONAuthInfo(new GponAuthInfo("RVON00000099", "gpw")));
        assertEquals("RVON00000099", admin.getGPONAuthInfo().getSn());
        // The password set on its own replaces the one given with the serial, and getAuthPassword
        // reads it back.
        assertTrue(admin.setGponPassword("gpw2"));
        assertEquals("gpw2", admin.getAuthPassword());
        // The OLT accepts the LOID here, so the GPON status then reads O5.
        admin.setLoidAuthInfo(new LoidAuthInfo("loid0001", ""));
        assertEquals("O5", admin.getGponAuthStatus().getRegStatus());
        // On GPON there is no EPON status, so null is returned instead of an error.
        assertNull(admin.getEponAuthStatus());
    }

    @Test
    public void eponMacRegistrationAndLlid() throws Exception {
        // The EPON install happens behind the admin, yet the device info read next reports EPON.
        onu.install("EPON");
        assertEquals(PonType.EPON, admin.getDeviceInfo().ponType);
        assertEquals("00:1a:06:12:34:56", admin.getEponAuthInfo().getMac());
        // The ONU reports unregistered until the OLT has accepted a LOID.
        assertEquals("unregistered", admin.getEponAuthStatus().getRegStatus());
        admin.setLoidAuthInfo(new LoidAuthInfo("loid0001", ""));
        assertEquals("registered", admin.getEponAuthStatus().getRegStatus());
        // LLID reads "0" on this ONU, whereas the type C ONU reports "1".
        assertEquals("0", admin.getLLIDReleated().LLID);
        assertNull(admin.getGponAuthStatus());
    }

    @Test
    public void wansAreCreatedNamedModifiedAndDeleted() throws Exception {
        admin.setLoidAuthInfo(new LoidAuthInfo("loid0001", ""));
        // The LOID is accepted first so that the new WAN can reach the Connected state read below.
        assertEquals(Wan.ErrorNO.SUCCESS, admin.createWan(wan(Wan.ServiceModel.INTERNET, Wan.NetModel.PPPOE, 100)));
        // A second INTERNET WAN is refused even though both its net model and its VLAN differ from
        // the first.
        assertEquals(Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED,
                admin.createWan(wan(Wan.ServiceModel.INTERNET, Wan.NetModel.DHCP, 7)));
        Wan read = admin.getWans().get(0);
        // The name joins the WAN index, the service, an R and the VLAN id: 1, INTERNET, R, VID
        // 100.
        assertEquals("1_INTERNET_R_VID_100", read.getName());
        assertEquals(Wan.NetModel.PPPOE, read.getNetModel());
        assertEquals(Wan.WanState.Connected, read.getWanState());
        assertEquals("user1", read.getPppoe().getUser());
        // One WAN is configured, and the ONU reports one T-CONT.
        assertEquals("1", admin.getLLIDReleated().TCONTS);

        // The new object carries no name or index, only the INTERNET service and VLAN 200, yet the
        // existing WAN changes to VLAN 200.
        assertEquals(Wan.ErrorNO.SUCCESS, admin.modifyWan(wan(Wan.ServiceModel.INTERNET, Wan.NetModel.PPPOE, 200)));
        assertEquals(200, admin.getWans().get(0).getVlanID());
        assertEquals(Wan.ErrorNO.SUCCESS, admin.deleteWan(read));
        assertTrue(admin.getWans().isEmpty());
        // Deleting the same WAN again is reported as FAIL_WAN_NO_EXIST instead of succeeding
        // twice.
        assertEquals(Wan.ErrorNO.FAIL_WAN_NO_EXIST, admin.deleteWan(read));
    }

    @Test
    public void itmsIdentityIsWrittenOnlyForAFactoryConfigOnNewFirmware() throws Exception {
        // The ONU's own serial before any write.
        assertEquals("53454001A06123456", admin.getItmsAuthInfo().serialNumber);
        ItmsAuthInfo itms = new ItmsAuthInfo();
        itms.manufacturerOUI = "001A07";
        itms.serialNumber = "SN1";
        // the stand-in's firmware of May 2017 is new firmware, as is that of 2019
        assertTrue(admin.setItmsAuthInfo(itms));
        // The write returns true but changes nothing, because the factory flag is not set.
        assertEquals("53454001A06123456", admin.getItmsAuthInfo().serialNumber);
        // A 2019 build also counts as new firmware, so without the flag the result stays the same.
        onu.buildTimestamp = "190301_0000";
        assertTrue(admin.setItmsAuthInfo(itms));
        assertEquals("53454001A06123456", admin.getItmsAuthInfo().serialNumber);
        itms.setFactoryConfig(true);
        assertTrue(admin.setItmsAuthInfo(itms));
        // With the factory flag set, both the serial and the OUI are written.
        assertEquals("SN1", admin.getItmsAuthInfo().serialNumber);
        assertEquals("001A07", admin.getItmsAuthInfo().manufacturerOUI);
    }

    @Test
    public void acsConfigIsWrittenAndItsStatusRead() throws Exception {
        admin.setLoidAuthInfo(new LoidAuthInfo("loid0001", ""));
        // The arguments are the ACS URL, ACS user, ACS password, request user and request
        // password.
        assertTrue(admin.setItmsConfig(new Tr069Config("http://acs.example:9090", "acs", "apw", "req", "itms123")));
        Tr069Config read = admin.getItmsConfig();
        assertEquals("http://acs.example:9090", read.getUrl());
        assertEquals("req", read.getRequestUser());
        // The test expects the request password to read back as "itms" rather than the "itms123"
        // written.
        assertEquals("itms", read.getRequestPassword());
        ItmsStatus status = admin.getItmsStatus();
        assertEquals(ItmsStatus.InformState.INFORM_REPORT_SUCCESS, status.getInformState());
        assertEquals(ItmsStatus.ConnReqState.CONN_REQ_SUCCESS, status.getReqState());
        // Nothing has been issued yet because no registration has run.
        assertEquals(ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG, status.getIssueResult());
    }

    @Test
    public void registrationGoesThroughOltChannelAndAcs() throws Exception {
        onu.oltLoid = "loid0001";
        AreaCodeInfo area = new AreaCodeInfo(AreaCodeInfo.Operator.CMCC, AreaCodeInfo.AreaCode.Beijing);
        // The LOID passed here is wrong, yet the area code and operator are still stored and read
        // back below.
        assertTrue(admin.prepareRegisterConfig(new LoidAuthInfo("wrong", ""), area));
        assertEquals(AreaCodeInfo.AreaCode.Beijing, admin.getAreaCode().getAreaCode());
        assertEquals(AreaCodeInfo.Operator.CMCC, admin.getOperator());
        // register returns true even though the OLT refuses the LOID; the failure appears only in
        // registerState.
        assertTrue(admin.register(new LoidAuthInfo("wrong", "")));
        assertEquals(AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST, admin.getRegisterStatus().registerState);

        LoidAuthInfo loid = new LoidAuthInfo("loid0001", "");
        admin.setLoidAuthInfo(loid);
        // With a valid LOID the process stops at the management channel because no TR-069 WAN
        // exists yet.
        assertEquals(AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL, admin.getRegisterStatus().getRegisterProcess());
        // A TR-069 WAN and the ACS settings are the two steps the successful registration below
        // depends on.
        admin.createWan(wan(Wan.ServiceModel.TR069, Wan.NetModel.DHCP, 46));
        admin.setItmsConfig(new Tr069Config("http://acs.example:9090", "acs", "apw", "req", "rpw"));
        assertTrue(admin.register(loid));
        AcsRegStatus.RegisterProcess process = admin.getRegisterStatus();
        assertEquals(AcsRegStatus.REGISTER_STATE.REGISTER_OK, process.registerState);
        assertEquals(AcsRegStatus.REGISTER_PROCESS.SUCCESS, process.getRegisterProcess());
        assertEquals(ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS, admin.getItmsStatus().getIssueResult());
    }

    @Test
    public void opticsAndLineFigures() throws Exception {
        assertEquals("-19.47", admin.getOpticalPower().getRxPower());
        assertTrue(admin.isOpticalConnected());
        assertEquals("45.20", admin.getOtherStatistics().getTemperature());
        // Packet counters come back as strings, so they are parsed before the comparison.
        assertTrue(Long.parseLong(admin.getWanStatistics().rxPackets) > 0);
        // A broken fibre, made behind the admin, is seen on the next optical check.
        onu.fiber = false;
        assertFalse(admin.isOpticalConnected());
    }

    @Test
    public void simulationModeAndLanMapping() throws Exception {
        assertTrue(admin.setSimulationMode(SimulationMode.IPTV));
        assertEquals(SimulationMode.IPTV, admin.getSimulationMode());
        assertTrue(admin.map2LanOn());
        // The ONU's mapping key holds lan0 once mapping to LAN is switched on.
        assertEquals("lan0", onu.get("mapping"));
    }

    @Test
    public void resetUpdateAndHeartbeat() throws Exception {
        assertTrue(admin.sendHeartbeat());
        assertTrue(admin.reset());
        // After the reset the PON type is still GPON.
        assertEquals(PonType.GPON, admin.getPonType());
        assertTrue(admin.update("fw-3.2.bin", PonType.GPON));
        // The software version in the ITMS identity becomes the image file name.
        assertEquals("fw-3.2.bin", admin.getItmsAuthInfo().softwareVersion);
        // Neither reset nor update adds to the single power-on from the set-up.
        assertEquals(1, onu.powerOns);
    }
}
