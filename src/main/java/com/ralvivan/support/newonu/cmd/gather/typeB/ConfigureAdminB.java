/*
 * Drives one family of optical network units over a command channel: it registers a fixed set of
 * command objects with a CommandManager, then implements each BaseConfigureAdmin operation by
 * looking up commands by the ordinal of a Cmd1Enum value, executing them and casting the untyped
 * results. Most setters call the base class first, then the device command, then checkSave, which
 * issues a save-to-database command only when the firmware build timestamp from getTimestamp is
 * earlier than a fixed cutoff. getDeviceInfo and getPonType also store the reported PON type in
 * the OnuState singleton, and the GPON/EPON-specific methods read it back, so one of them must run
 * before those checks mean anything. Registration progress is polled in stages by
 * getRegisterStatus, whose two latch fields are cleared by register.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.BaseConfigureAdmin;
import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.typeBBosa.*;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.util.AppUtil;
import com.ralvivan.support.util.DeviceRoot;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every method other than init dereferences manager, so init must have been called with a non-null
 * CommandManager before any other call.
 */
public final class ConfigureAdminB extends BaseConfigureAdmin {
    /**
     * Uses the fully qualified class name as the log tag.
     */
    private final String TAG = ConfigureAdminB.class.getName();
    /**
     * Set only by init; all command lookups and executions go through it.
     */
    private CommandManager manager;
    /**
     * Latch for getRegisterStatus: once LOID authentication has been seen as SUCCESS, later polls
     * skip the OLT stage until register clears it.
     */
    private boolean isLoidOk = false;
    /**
     * Second latch for getRegisterStatus: once the TR069 WAN has been seen Connected, later polls
     * go straight to the device's registration-result command.
     */
    private boolean isTr69WanOk = false;

    public ConfigureAdminB(Context context, Power.IPower power) {
        super(context, power);
    }

    @Override
    public void init(CommandManager commandManager) {
        // A null manager leaves the field unset and registers nothing, and later calls will then
        // fail on the null field.
        if (commandManager == null) {
            return;
        }
        this.manager = commandManager;

        // Each command object adds itself to the manager; later lookups find it by the ordinal of
        // the matching Cmd1Enum constant, so a command used below but left out of this list cannot
        // be found by getCmdByID.
        new CmdGGetGponReg().register(commandManager);
        new CmdEGetEponReg().register(commandManager);
        new CmdEGGetWanState().register(commandManager);
        new CmdEClrPonState().register(commandManager);
        new CmdEGGetDevInfo().register(commandManager);
        new CmdGSetGPONSN().register(commandManager);
        new CmdGGetGPONSN().register(commandManager);
        new CmdGSetGPONPassword().register(commandManager);
        new CmdGGetGPONPassword().register(commandManager);
        new CmdEGGetBaseMac().register(commandManager);
        new CmdEGSetBaseMac().register(commandManager);
        new CmdEGSetLoidInfo().register(commandManager);
        new CmdEGGetLoidInfo().register(commandManager);
        new CmdEGGetLoidAuth().register(commandManager);
        new CmdEGetLoidAuth().register(commandManager);
        new CmdGGetLoidAuth().register(commandManager);
        new CmdEGSetCPEManufacturer().register(commandManager);
        new CmdEGSetCPEManufacturerOUI().register(commandManager);
        new CmdEGSetCPEModelName().register(commandManager);
        new CmdEGSetCPEProductClass().register(commandManager);
        new CmdEGSetCPESN().register(commandManager);
        new CmdEGGetCPEManufacturer().register(commandManager);
        new CmdEGGetCPEManufacturerOUI().register(commandManager);
        new CmdEGGetCPEModelName().register(commandManager);
        new CmdEGGetCPEProductClass().register(commandManager);
        new CmdEGGetCPESN().register(commandManager);
        new CmdEGGetCPEHardwareVersion().register(commandManager);
        new CmdEGGetCPESoftwareVersion().register(commandManager);
        new CmdEGGetTR069StatusInformState().register(commandManager);
        new CmdEGGetTR069StatusConnReqState().register(commandManager);
        new CmdEGGetTR069StatusIssuedResult().register(commandManager);
        new CmdEGGetAcsRegisterStatusResult().register(commandManager);
        new CmdEGGetWanInfo().register(commandManager);
        new CmdEGGetWanServiceName().register(commandManager);
        new CmdEGCreateWan().register(commandManager);
        new CmdEGDelWanInstance().register(commandManager);
        new CmdEGReset().register(commandManager);
        new CmdEGReboot().register(commandManager);
        new CmdEGetLLID().register(commandManager);
        new CmdGGetPonTContNum().register(commandManager);
        new CmdGGetPonTContAllocId().register(commandManager);
        new CmdEGSaveDB().register(commandManager);
        new CmdEGGetTR069ACSURL().register(commandManager);
        new CmdEGGetTR069ACSUsername().register(commandManager);
        new CmdEGGetTR069ACSPassword().register(commandManager);
        new CmdEGGetTR069ACSConnectionRequestUsername().register(commandManager);
        new CmdEGGetTR069ACSConnectionRequestPassword().register(commandManager);
        new CmdEGSetTR069ACSURL().register(commandManager);
        new CmdEGSetTR069ACSUsername().register(commandManager);
        new CmdEGSetTR069ACSPassword().register(commandManager);
        new CmdEGSetTR069ACSConnectionRequestUsername().register(commandManager);
        new CmdEGSetTR069ACSConnectionRequestPassword().register(commandManager);
        new CmdEGGetTAccessType().register(commandManager);
        new CmdEGSetAcsRegiste().register(commandManager);
        new CmdEGGetTemperature().register(commandManager);
        new CmdEGGetLaserRx().register(commandManager);
        new CmdEGGetLaserTx().register(commandManager);
        new CmdEGGetVoltage().register(commandManager);
        new CmdEGGetBias().register(commandManager);
        new CmdEGHeartbeat().register(commandManager);
        new CmdEGActivePartition().register(commandManager);
        new CmdEGActiveShow().register(commandManager);
        new CmdEGActiveShowReal().register(commandManager);
        new CmdEGGetAreaCode().register(commandManager);
        new CmdEGSetAreaCode().register(commandManager);
        new CmdEGGetIsResetBoot().register(commandManager);
        new CmdEGTFTPUpdateSoftVersion().register(commandManager);
        new CmdEGPspSetRdpaWanType().register(commandManager);
        new CmdEGSetSimulationMode().register(commandManager);
        new CmdEGGetSimulationMode().register(commandManager);
        new CmdEGCheckFusePon().register(commandManager);
        new CmdEGSetOpticalMapping2Lan().register(commandManager);
        new CmdEGGetMappingLan().register(commandManager);
        new CmdGSetCatchOMCI().register(commandManager);
        new CmdGPullOMCI().register(commandManager);
        new CmdEGGetRate().register(commandManager);
    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        // The base call runs first so its own handling happens before the device is queried; the
        // device result replaces whatever it would return.
        super.getLoidAuthInfo();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_LOID_INFO.ordinal());
        LoidAuthInfo info = (LoidAuthInfo) manager.execute(cmd);
        String pwd = info.getPassword();
        // The device reports an empty LOID password as a literal pair of double-quote characters;
        // it is turned into a real empty string so callers comparing or displaying it see no
        // quotes.
        if ("\"\"".equals(pwd)) {
            info.setPassword("");
        }
        return info;
    }

    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo info) throws IOException, InterruptedException {
        super.setLoidAuthInfo(info);
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_LOID_PWD.ordinal());
        // The logical and short-circuits, so the save step runs only if the write command
        // succeeded; a failed save still makes the whole call return false.
        return (boolean) manager.execute(cmd, info) && checkSave();
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        Cmd cmd = null;
        // Fused models use the combined LOID query; otherwise the command is chosen by the PON
        // type cached in OnuState, which is only current after getDeviceInfo, getPonType or
        // getTimestamp has run.
        if (isFusePon()) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_GET_LOID_AUTH.ordinal());
        } else {
            switch (OnuState.getInstance().getPonType()){
                case EPON:{
                    cmd = manager.getCmdByID(Cmd1Enum.E_GET_LOID_AUTH.ordinal());
                }break;
                case GPON:{
                    cmd = manager.getCmdByID(Cmd1Enum.G_GET_LOID_AUTH.ordinal());
                }break;
            }
        }

        // The result is whatever the chosen command parses; callers such as getRegisterStatus read
        // getAuthStatus from it directly.
        return (LoidAuthStatus) manager.execute(cmd);
    }

    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        // Only one WAN per service model is allowed: the current list from getWans is checked
        // first, so a second WAN with the same service model is refused without sending any create
        // command.
        if (hasWanServiceModel(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_CREATE_WAN.ordinal());
        Wan.ErrorNO errorNO = (Wan.ErrorNO) manager.execute(cmd, wan);
        // A null reply from the create command counts as a plain FAIL, so callers always get a
        // non-null code.
        if (errorNO == null) {
            errorNO = Wan.ErrorNO.FAIL;
        }
        if (errorNO == Wan.ErrorNO.SUCCESS) {
            // After a successful create the WAN list is read back so the base class records the
            // device's own entry, with its device-assigned fields, rather than the caller's
            // request; the first entry whose service model matches is used.
            cmd = manager.getCmdByID(Cmd1Enum.EG_GET_WAN_INFO.ordinal());
            ArrayList<Wan> wans = (ArrayList<Wan>) manager.execute(cmd);
            // An empty read-back is treated as failure even though the create itself reported
            // success, and no save is attempted in that case.
            if (wans == null || wans.size() == 0) {
                return Wan.ErrorNO.FAIL;
            }
            for (Wan searWan : wans) {
                if (searWan.getServiceModel() == wan.getServiceModel()) {
                    super.createWan(searWan);
                    break;
                }
            }
        }
        if (errorNO == Wan.ErrorNO.SUCCESS) {
            // 保存生效
            if (!checkSave()) {
                return Wan.ErrorNO.FAIL;
            }
        }
        return errorNO;
    }

    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        // Deleting needs an existing WAN with the same service model; the match is by service
        // model, not by interface or name.
        if (!hasWanServiceModel(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_DEL_WAN.ordinal());
        Wan.ErrorNO errorNO = (Wan.ErrorNO) manager.execute(cmd, wan);
        if (errorNO == Wan.ErrorNO.SUCCESS) {
            // The base class is updated only after the device confirms the delete, so its records
            // never drop a WAN the device still has.
            super.deleteWan(wan);
        }
        if (errorNO == Wan.ErrorNO.SUCCESS) {
            // 保存生效
            if (!checkSave()) {
                return Wan.ErrorNO.FAIL;
            }
        }
        return errorNO;
    }

    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        // Modify is delete then create; FAIL_WAN_NO_EXIST is tolerated so that modifying a WAN
        // that does not exist yet simply creates it.
        Wan.ErrorNO errorNO = deleteWan(wan);
        if (errorNO != Wan.ErrorNO.SUCCESS && errorNO != Wan.ErrorNO.FAIL_WAN_NO_EXIST) {
            return errorNO;
        }
        // createWan re-checks the service model against a fresh list, so a delete that did not
        // take effect makes this step return FAIL_SERVICE_MODE_ALREADY_EXISTED.
        errorNO = createWan(wan);
        if (errorNO == Wan.ErrorNO.SUCCESS) {
            // 保存生效
            if (!checkSave()) {
                return Wan.ErrorNO.FAIL;
            }
        }
        return errorNO;
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        // A fresh list is returned on every path, so callers never get null; an empty list means
        // the device reported no WANs.
        ArrayList<Wan> wans = new ArrayList<>();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_WAN_INFO.ordinal());
        ArrayList<Wan> list = (ArrayList<Wan>) manager.execute(cmd);
        if (list == null || list.size() == 0) {
            return wans;
        }
        // 对名称进行操作
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_WAN_NAME.ordinal());
        // Names come from a separate command; a null name list leaves every WAN with whatever name
        // the info command gave it.
        ArrayList<Wan> nameList = (ArrayList<Wan>) manager.execute(cmd);
        if (nameList != null) {
            for (Wan nameWan : nameList) {
                Wan bestWan = null;
                // Example: WANs with interface names eth0 and eth0.1 and a name entry whose
                // interface name is eth0.1_x; both are contained in it, eth0.1 is longer, so only
                // eth0.1 gets the name. A name entry that contains no WAN's interface name is
                // dropped.
                for (Wan wan : list) {
                    // Names are matched by substring: the name entry's interface name must contain
                    // the WAN's interface name. Each name entry goes to the WAN with the longest
                    // matching interface name.
                    if (nameWan.getInterfaceName().contains(wan.getInterfaceName())
                            && (bestWan == null || wan.getInterfaceName().length()
                            > bestWan.getInterfaceName().length())) {
                        bestWan = wan;
                    }
                }
                if (bestWan != null) {
                    bestWan.setName(nameWan.getName());
                }
            }
        }
        wans.addAll(list);
        return wans;
    }

    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.setPonType(ponType);

        // Each step below is combined with a non-short-circuit and-assign, so every step still
        // runs after an earlier one fails and the result is true only if all succeed.
        boolean suc = true;

        /****************************** 切换光模块协议*/
        Cmd partionCmd = manager.getCmdByID(Cmd1Enum.EG_ACTIVE_PARTITION.ordinal());
        // The partition switch and the upstream data-path switch are both sent before the identity
        // change and the reset.
        suc &= (boolean) manager.execute(partionCmd, ponType);

        /****************************** 切换上行业务*/
        Cmd pspcmd = manager.getCmdByID(Cmd1Enum.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
        suc &= (boolean) manager.execute(pspcmd, ponType);

        /************************** 切换 OUI 和 序列号中的 OUI*/
        try {
            // Only the first stored ITMS record is used; with none, the OUI and serial are left
            // unchanged and only a warning is logged.
            List<ItmsAuthInfo> list = mItmsAuthInfoDao.queryAll();
            if (list != null && list.size() != 0) {
                ItmsAuthInfo info = list.get(0);
                String oui = info.manufacturerOUI;
                String serial = info.serialNumber;
                // A PON type other than EPON or GPON keeps the stored OUI, so the serial below is
                // rebuilt from the old OUI.
                switch (ponType) {
                    case EPON: {
                        oui = "001A07";
                        break;
                    }
                    case GPON: {
                        oui = "001A06";
                        break;
                    }
                }
                // The new serial is a fixed five-character prefix, the six-character OUI and the
                // last six characters of the old serial: an old serial of any length of at least
                // six gives a 17-character result. A serial shorter than six characters makes
                // substring throw.
                serial = "53454" + oui + serial.substring(serial.length() - 6);
                info.manufacturerOUI = oui;
                info.serialNumber = serial;
                // setItmsAuthInfo may write nothing to the device: it only sends the values for a
                // factory config or firmware older than its cutoff.
                setItmsAuthInfo(info);
            } else {
                SenterLog.w(TAG, "没有找到相关的ITMS配置");
            }
        } catch (SQLException e) {
            // A database error only skips the OUI and serial update; the reset still follows.
            e.printStackTrace();
        }

        // The five-second pause comes before the reset so the earlier commands have time to take
        // effect; reset always returns true, so it never lowers suc.
        Thread.sleep(5000);
        /****************************** 重启*/
        suc &= reset();

        return suc;
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_DEV_INFO.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) manager.execute(cmd);
        // Caching the reported PON type here is what keeps the OnuState checks in the GPON and
        // EPON methods current; getTimestamp calls this too, so every timestamp check also
        // refreshes it.
        OnuState.getInstance().setPonType(deviceInfo.ponType);
        return deviceInfo;
    }

    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        // Same device-info query as getDeviceInfo, with the same side effect on OnuState.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_DEV_INFO.ordinal());
        DeviceInfo info = (DeviceInfo) manager.execute(cmd);
        OnuState.getInstance().setPonType(info.ponType);
        return info.ponType;
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        // Built from five separate queries; manufacturer and product class are not read, so those
        // fields stay at their defaults.
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_CPE_HARDWAREVERSION.ordinal());
        itmsAuthInfo.hardwareVersion = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_CPE_SOFTWAREVERSION.ordinal());
        itmsAuthInfo.softwareVersion = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        itmsAuthInfo.manufacturerOUI = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_CPE_MODELNAME.ordinal());
        itmsAuthInfo.modelName = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_CPE_SN.ordinal());
        itmsAuthInfo.serialNumber = (String) manager.execute(cmd);
        return itmsAuthInfo;
    }

    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        SenterLog.e(TAG, "getLLIDReleated: ");
        LLIDReleated llidReleated = new LLIDReleated();
        // Both the GPON T-CONT count and the EPON LLID are queried whatever the current PON type,
        // and the GEM port is always reported as 0.
        Cmd cmdTcontNum = manager.getCmdByID(Cmd1Enum.G_GET_PON_TCONT_COUNT.ordinal());
        String tCont = (String) manager.execute(cmdTcontNum);
        Cmd cmdLlid = manager.getCmdByID(Cmd1Enum.E_GET_PON_INFO_LLID.ordinal());
        String llid = (String) manager.execute(cmdLlid);
        llidReleated.GEMPORT = "0";
        llidReleated.TCONTS = tCont;
        llidReleated.LLID = llid;
        return llidReleated;
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        super.setItmsAuthInfo(itmsAuthInfo);
        // The OUI and serial are written only for a factory configuration or when the firmware
        // timestamp is earlier than the fixed cutoff; otherwise the device is left untouched and
        // true is returned. If the cutoff string failed to parse, parseDate's far-future date
        // makes this comparison always positive.
        if (itmsAuthInfo.isFactoryConfig() || parseDate("160709_2200").compareTo(getTimestamp()) > 0) {
            boolean suc = true;

            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_CPE_MANUFACTUREROUI.ordinal());
            // Both setters run even if the first fails, and the save runs only when both
            // succeeded.
            suc &= (boolean) manager.execute(cmd, itmsAuthInfo.manufacturerOUI);
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_CPE_SN.ordinal());
            suc &= (boolean) manager.execute(cmd, itmsAuthInfo.serialNumber);
            return suc && checkSave();
        }
        return true;
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_PON_STAT.ordinal());
        WanStatistics wanStatistics = (WanStatistics) manager.execute(cmd);
        return wanStatistics;
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException,
            InterruptedException {
        super.getGPONAuthInfo();
        // Serial and password are read with two separate commands and combined; nothing here
        // checks the PON type.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_SN.ordinal());
        String gponSN = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_PASSWORD.ordinal());
        String password = (String) manager.execute(cmd);
        GponAuthInfo gponAuthInfo = new GponAuthInfo(gponSN, password);
        return gponAuthInfo;
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo)
            throws IOException, InterruptedException {
        // On a non-GPON unit, per the cached OnuState value, the call returns false before the
        // base class or device is touched.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(gponAuthInfo);
        boolean suc = true;
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_SET_GPON_SN.ordinal());
        suc &= (boolean) manager.execute(cmd, gponAuthInfo.getSn());
        cmd = manager.getCmdByID(Cmd1Enum.G_SET_GPON_PASSWORD.ordinal());
        suc &= (boolean) manager.execute(cmd, gponAuthInfo.getPassword());
        return suc && checkSave();
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();

        // The base call still runs first, but a non-GPON unit gets null rather than a status
        // object, so callers must handle null.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }

        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_REG.ordinal());
        return (GponAuthStatus) manager.execute(cmd);
    }

    @Override
    public boolean setItmsConfig(Tr069Config tr069Config) throws IOException, InterruptedException {
        super.setItmsConfig(tr069Config);
        Cmd cmd = null;
        boolean suc1, suc2, suc3, suc4, suc5;

        // Current values are read first so only fields that differ are written; each unchanged
        // field counts as success without any command.
        Tr069Config itmsConfig = getItmsConfig();

        if (!isStringEqual(itmsConfig.getUrl(), tr069Config.getUrl())) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_URL.ordinal());
            suc1 = (boolean) manager.execute(cmd, tr069Config.getUrl());
        } else {
            suc1 = true;
        }
        if (!isStringEqual(itmsConfig.getAcsUser(), tr069Config.getAcsUser())) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_USERNAME.ordinal());
            suc2 = (boolean) manager.execute(cmd, tr069Config.getAcsUser());
        } else {
            suc2 = true;
        }
        if (!isStringEqual(itmsConfig.getAcsPassword(), tr069Config.getAcsPassword())) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_PASSWORD.ordinal());
            suc3 = (boolean) manager.execute(cmd, tr069Config.getAcsPassword());
        } else {
            suc3 = true;
        }
        if (!isStringEqual(itmsConfig.getRequestUser(), tr069Config.getRequestUser())) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            suc4 = (boolean) manager.execute(cmd, tr069Config.getRequestUser());
        } else {
            suc4 = true;
        }
        if (!isStringEqual(itmsConfig.getRequestPassword(), tr069Config.getRequestPassword())) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            suc5 = (boolean) manager.execute(cmd, tr069Config.getRequestPassword());
        } else {
            suc5 = true;
        }
        // The save runs only when all five writes succeeded, and it runs even when nothing was
        // changed.
        return suc1 && suc2 && suc3 && suc4 && suc5 && checkSave();
    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_URL.ordinal());
        final String itmsUrl = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_USERNAME.ordinal());
        final String acsUser = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_PASSWORD.ordinal());
        final String acsPassword = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        final String requestUser = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        final String requestPassword = (String) manager.execute(cmd);
        return new Tr069Config(itmsUrl, acsUser, acsPassword, requestUser, requestPassword);
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        // The three TR069 status parts are queried one after another and passed to the constructor
        // in inform, issue-result, connection-request order.
        final Cmd cmd1 = manager.getCmdByID(Cmd1Enum.EG_GET_TR069_STATUS_INFORM.ordinal());
        ItmsStatus.InformState informState = (ItmsStatus.InformState) manager.execute(cmd1);
        final Cmd cmd2 = manager.getCmdByID(Cmd1Enum.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
        ItmsStatus.ConnReqState connReqState = (ItmsStatus.ConnReqState) manager.execute(cmd2);
        final Cmd cmd3 = manager.getCmdByID(Cmd1Enum.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
        ItmsStatus.IssueResult issueResult = (ItmsStatus.IssueResult) manager.execute(cmd3);
        return new ItmsStatus(informState, issueResult, connReqState);
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        // Power readings are kept as the device's strings; no numeric parsing happens here.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_LASER_RX.ordinal());
        String rxPower = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_LASER_TX.ordinal());
        String txPower = (String) manager.execute(cmd);
        OpticalPower opticalPower = new OpticalPower();
        opticalPower.setRxPower(rxPower);
        opticalPower.setTxPower(txPower);
        return opticalPower;
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        boolean suc = false;
        // A reading counts as connected when the receive power string is non-empty and not NA in
        // any letter case; the transmit power plays no part.
        OpticalPower opticalPower = getOpticalPower();
        if (opticalPower != null) {
            String rxPower = opticalPower.getRxPower();
            suc = !TextUtils.isEmpty(rxPower) && !"NA".equalsIgnoreCase(rxPower);
        }
        return suc;
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        // EPON authentication info is just the base MAC address read from the device.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_BASE_MAC.ordinal());
        String mac = (String) manager.execute(cmd);
        return new EponAuthInfo(mac);
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();

        // Mirrors getGponAuthStatus: a unit not cached as EPON gets null.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }

        Cmd cmd = manager.getCmdByID(Cmd1Enum.E_GET_EPON_REG.ordinal());
        return (EponAuthStatus) manager.execute(cmd);
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        super.setEponAuthInfo(eponAuthInfo);
        // Only the base class is updated; nothing is sent to the device and the result is always
        // true.
        return true;
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        // Temperature, voltage and bias are read as three separate commands and stored as strings.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TEMPERATURE.ordinal());
        String temperature = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_VOLTAGE.ordinal());
        String voltage = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_BIAS.ordinal());
        String bias = (String) manager.execute(cmd);
        OtherStatistics otherStatistics = new OtherStatistics();
        otherStatistics.setTemperature(temperature);
        otherStatistics.setVoltage(voltage);
        otherStatistics.setBias(bias);
        return otherStatistics;
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        // The hardware version is read before the reset command, since the choice of recovery path
        // depends on it; a version string containing V1.0 selects a power cycle.
        DeviceInfo deviceInfo = getDeviceInfo();
        boolean isV10 = deviceInfo != null && !TextUtils.isEmpty(deviceInfo.hardwareVersion) && deviceInfo.hardwareVersion.contains("V1.0");
        try {
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_RESET.ordinal());
            // Any exception from the reset command is ignored so that the power cycle or the wait
            // below still happens.
            manager.execute(cmd);
        } catch (Exception ignored) {
        }
        if (isV10) {
            // Hardware matching V1.0 is power-cycled through the Power interface with one second
            // off; other hardware just gets five seconds to restart. The method returns true on
            // both paths.
            mPower.powerOff();
            Thread.sleep(1000);
            mPower.powerOn();
        } else {
            Thread.sleep(5000);
        }
        return true;
    }

    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.register(loidAuthInfo);
        // Clearing both latches makes the next getRegisterStatus poll start again from the OLT
        // stage.
        isLoidOk = false;
        isTr69WanOk = false;
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_ACS_REGISTER.ordinal());
        // The LOID info is passed as the command argument; no save follows.
        return (boolean) manager.execute(cmd, loidAuthInfo);
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode onuMode) throws IOException, InterruptedException {
        super.setSimulationMode(onuMode);
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_SIMULATION_MODE.ordinal());
        return (boolean) manager.execute(cmd, onuMode);
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_SIMULATION_MODE.ordinal());
        return (OnuConst.SimulationMode) manager.execute(cmd);
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_HEARTBEAT.ordinal());
        return (boolean) manager.execute(cmd);
    }

    private AcsRegStatus.RegisterProcess getRegisterProcess(final AcsRegStatus.REGISTER_STATE registerState) {
        // Wraps a register state in a RegisterProcess whose stage is derived from that state.
        return new AcsRegStatus.RegisterProcess(registerState) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                // States are grouped by stage: for example REGISTER_OLT_TIMEOUT and
                // REGISTER_OLT_OK both map to REGISTER_OLT, REGISTER_CHANNEL_FAIL maps to
                // DOWN_MANAGER_CHANNEL, and only REGISTER_OK maps to SUCCESS. A state not listed
                // returns null.
                switch (registerState) {
                    case REGISTER_POK: {
                        return AcsRegStatus.REGISTER_PROCESS.START;
                    }

                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_OK:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;

                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;

                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                }
                return null;
            }
        };
    }

    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();

        SenterLog.e("mine", "getRegisterStatus: 获取零配置状态");
        /************************** OLT注册成功*/
        if (!isLoidOk) {
            // Each poll re-queries LOID status until it first succeeds; after that the latch skips
            // this stage.
            LoidAuthStatus.AuthStatus status = getLoidAuthStatus().getAuthStatus();
            isLoidOk = status == LoidAuthStatus.AuthStatus.SUCCESS;
            if (!isLoidOk) {
                AcsRegStatus.REGISTER_STATE registerState;
                // Detailed authentication failures map to their own OLT states; FAIL and any
                // status not listed both map to the generic REGISTER_OLT_FAIL.
                switch (status) {
                    case FAIL:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                        break;
                    case FAIL_AUTH_LOID_CONFLICT:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                        break;
                    case FAIL_AUTH_LOID_NOT_EXIST:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                        break;
                    case FAIL_AUTH_PASSWORD_ERROR:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                        break;
                    case FAIL_AUTH_REGISTER_COMPLETE:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE;
                        break;
                    default:
                        registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                        break;
                }
                SenterLog.e("mine", "getRegisterStatus: OLT注册失败-->" + status.toString());
                // The poll stops here with an OLT-stage result; the WAN and ACS stages are not
                // checked until LOID succeeds.
                return getRegisterProcess(registerState);
            } else {
                SenterLog.e("mine", "getRegisterStatus: OLT注册成功");
            }
        }

        /************************** 获取TR069的wan状态，管理通道*/
        if (!isTr69WanOk) {
            List<Wan> wans = getWans();
            Wan tr069Wan = null;
            if (wans != null) {
                // Only the first WAN whose service model is TR069 is checked; if there is none,
                // the latch stays false and the channel-failure state is returned.
                for (Wan wan : wans) {
                    if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
                        tr069Wan = wan;
                        isTr69WanOk = wan.getWanState() == Wan.WanState.Connected;
                        break;
                    }
                }
            }
            if (!isTr69WanOk) {
                AcsRegStatus.REGISTER_STATE registerState = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_FAIL;
                SenterLog.e("mine", "getRegisterStatus: 获取管理通道失败:wan-->" + (tr069Wan == null ? "null" : tr069Wan.toString()));
                return getRegisterProcess(registerState);
            } else {
                SenterLog.e("mine", "getRegisterStatus: 获取管理通道成功:wan-->" + (tr069Wan == null ? "null" : tr069Wan.toString()));
            }
            // The five-second pause happens only on the poll where the management channel is first
            // seen connected, before the device is asked for the ACS result.
            Thread.sleep(5000);
        }

        /************************** 注册过程信息*/
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal());
        // From here on the device command supplies the RegisterProcess; getRegisterProcess is used
        // only for the two local failure stages above.
        return (AcsRegStatus.RegisterProcess) manager.execute(cmd);
    }

    @Override
    public boolean isTR069WanConnect() throws IOException, InterruptedException {
        // Always false; no device query is made.
        return false;
    }

    @Override
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        return super.isNeedSetConfig();
    }

    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_REBOOT.ordinal());
        return (boolean) manager.execute(cmd);
    }

    @Override
    public boolean map2LanOn() throws IOException, InterruptedException {
        // The mapped LAN port is read from the device; an empty answer falls back to lan0.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_MAPPING_LAN.ordinal());
        String lanName = (String) manager.execute(cmd);
        if (TextUtils.isEmpty(lanName)) {
            lanName = "lan0";
        }
        Cmd cmdOnOff = manager.getCmdByID(Cmd1Enum.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
        // The mapping command's result is ignored; the return value comes only from the base
        // class.
        manager.execute(cmdOnOff, lanName);
        return super.map2LanOn();
    }

    @Override
    public boolean map2LanOff() throws IOException, InterruptedException {
        return super.map2LanOff();
    }

    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        final boolean suc = super.prepareRegisterConfig(loidAuthInfo, areaCodeInfo);
        // The optical-to-LAN mapping is added only in debug builds, and it does not affect the
        // returned result.
        if (AppUtil.isDebug()) {
            map2LanOn();
        }
        return suc;
    }

    private static Date parseDate(String dateStr){
        // Parses the same yyMMdd_HHmm pattern used for firmware build stamps, with a fixed locale
        // so parsing does not depend on the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            // A string that fails to parse becomes the latest possible date, so it compares as
            // later than any firmware timestamp.
            return new Date(Long.MAX_VALUE);
        }
    }

    // 即时保存: older firmware keeps a change only after an explicit save
    private boolean checkSave() throws IOException, InterruptedException {
        // Firmware whose timestamp is at or after the cutoff saves changes itself, so true is
        // returned with no command; each call also re-reads device info through getTimestamp.
        if (parseDate("170423_0000").compareTo(getTimestamp()) <= 0) {
            return true;
        }
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_SAVE_DB.ordinal());
        return (boolean) manager.execute(cmd);
    }

    @Override
    public AreaCodeInfo getAreaCode() {
        // The base value is the fallback for older firmware and for any failure.
        AreaCodeInfo areaCodeInfo = super.getAreaCode();
        try {
            // Firmware stamped at or before the cutoff returns the base value; only newer firmware
            // is asked for its area code. A firmware stamp exactly equal to the cutoff takes this
            // path, and checkSave also skips the save for it.
            if (parseDate("170423_0000").compareTo(getTimestamp()) >= 0) {
                return areaCodeInfo;
            }
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_AREA_CODE.ordinal());
            return (AreaCodeInfo) manager.execute(cmd);
        } catch (Exception ignored) {
        }
        return areaCodeInfo;
    }

    @Override
    public boolean setAreaCode(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        super.setAreaCode(areaCodeInfo);
        // Same cutoff as getAreaCode: for firmware at or before it only the base class is updated,
        // and true is returned.
        if (parseDate("170423_0000").compareTo(getTimestamp()) >= 0) {
            return true;
        }
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_AREA_CODE.ordinal());
        try {
            return (boolean) manager.execute(cmd, areaCodeInfo);
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public Date getTimestamp() throws IOException, InterruptedException {
        final DeviceInfo deviceInfo = getDeviceInfo();
        String version = deviceInfo.extendVersion;
        // The extended version is trimmed and parsed as a yyMMdd_HHmm stamp; an empty or
        // unparsable value falls back to the base class timestamp.
        if (!TextUtils.isEmpty(version)){
            version = version.trim();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
            try {
                return simpleDateFormat.parse(version);
            } catch (ParseException ignored) {
            }
        }
        return super.getTimestamp();
    }

    @Override
    protected boolean needRestoreItms(AreaCodeInfo areaCodeInfo) {
        // 融合机型不需要恢复ITMS配置
        return !isFusePon();
    }

    private boolean isFusePon(){
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_FUSE_PON.ordinal());
        try {
            // Fused-model detection is a device query each time; an I/O error or interruption is
            // logged and the method then returns true, so the fused paths are taken.
            return (boolean) manager.execute(cmd);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        super.setAuthPassword(password);
        // Writes through the GPON password command whatever the cached PON type, unlike
        // setGPONAuthInfo, and no save follows.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_SET_GPON_PASSWORD.ordinal());
        return (boolean) manager.execute(cmd,password);
    }

    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_PASSWORD.ordinal());
        return (String) manager.execute(cmd);
    }

    @Override
    public boolean setGponPassword(String gponPassword) throws IOException, InterruptedException {
        // GPON password calls share the same commands as the auth-password calls.
        return setAuthPassword(gponPassword);
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        return getAuthPassword();
    }

    @Override
    public int getRate() {
        // The rate is the device's integer answer; -1 means the query failed with an I/O error or
        // was interrupted.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_RATE.ordinal());
        try {
            return (int) manager.execute(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public boolean update(String fileName, String tftpServerIp) throws IOException, InterruptedException {
        // Without a PON type the upgrade is sent as GPON.
        return update(fileName, tftpServerIp, OnuConst.PonType.GPON);
    }

    @Override
    public boolean update(String fileName, OnuConst.PonType ponType) throws IOException, InterruptedException {
        // Without a server address, the default host from DeviceRoot is used.
        return update(fileName, DeviceRoot.host("192.168.2.2"), ponType);
    }

    @Override
    public boolean update(String fileName, String tftpServerIp, OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.update(fileName, tftpServerIp);
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_TFTP_UPDATE_VERSION.ordinal());
        // The PON type, file name and server address are all passed to the TFTP upgrade command,
        // and the base class is told only the file name and server.
        boolean suc = (boolean) manager.execute(cmd, ponType, fileName, tftpServerIp);
        // A fixed fifteen-second wait follows the command whether or not it succeeded, before its
        // result is returned.
        Thread.sleep(15000);
        return suc;
    }
}
