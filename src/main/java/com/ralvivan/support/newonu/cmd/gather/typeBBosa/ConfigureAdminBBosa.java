/*
 * Adapts the generic ONU configuration operations of BaseConfigureAdmin to one device family. Each
 * operation becomes one or more commands, looked up in a CommandManager by Cmd1Enum ordinal and
 * run through execute. init must run first with a non-null manager, because it stores the manager
 * and registers the command objects. Most setters call the base method, send their commands, then
 * call checkSave, which writes to the device database only when the firmware timestamp read from
 * device info is before a fixed cutoff. getDeviceInfo and getPonType refresh the PON type held in
 * OnuState, which the GPON, EPON and LOID status methods read, and getRegisterStatus tracks its
 * progress in two flags that register clears.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.BaseConfigureAdmin;
import com.ralvivan.support.newonu.cmd.gather.Cmd;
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

public final class ConfigureAdminBBosa extends BaseConfigureAdmin {
    /**
     * Log tag from the full class name; getRegisterStatus logs under its own tag instead.
     */
    private final String TAG = ConfigureAdminBBosa.class.getName();
    /**
     * Set only by init. Every device method dereferences it, so calling one before init has stored
     * a non-null manager throws NullPointerException.
     */
    private CommandManager manager;
    /**
     * Latched true once getRegisterStatus sees a successful LOID authentication, so later polls
     * skip the OLT stage; register clears it.
     */
    private boolean isLoidOk = false;
    /**
     * Latched true once getRegisterStatus finds the TR069 WAN connected, so later polls skip the
     * channel check and its 5 second wait; register clears it.
     */
    private boolean isTr69WanOk = false;

    /**
     * The power controller goes to the base class and is what reset uses as mPower to cut and
     * restore supply on matching hardware.
     */
    public ConfigureAdminBBosa(Context context, Power.IPower power) {
        super(context, power);
    }

    /**
     * Reads LOID and password with one combined command. A password made of exactly two
     * double-quote characters is replaced by an empty string, so callers compare against "" rather
     * than a quoted pair; any other value is returned unchanged.
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_LOID_INFO.ordinal());
        LoidAuthInfo authInfo = (LoidAuthInfo) manager.execute(cmd);
        String loidPwd = authInfo.getPassword();
        SenterLog.e(TAG, "getLoidAuthInfo: password read");
        if ("\"\"".equals(loidPwd)) {
            authInfo.setPassword("");
        }
        return authInfo;
    }

    /**
     * Writes LOID and password with one command, then saves. Because of the && short-circuit,
     * checkSave and its device-info query run only when the write succeeded; a failed write
     * returns false without saving.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo authInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(authInfo);
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_LOID_PWD.ordinal());
        boolean result = (boolean) manager.execute(cmd, authInfo);
        result = result && checkSave();
        return result;
    }

    /**
     * Picks the status command by PON mode. On a fused-PON device the combined command is used; so
     * it is also when the fused-PON query fails, since isFusePon then reports true. Otherwise the
     * choice follows the PON type cached in OnuState, which getDeviceInfo or getPonType refresh.
     */
    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException,
            InterruptedException {
        super.getLoidAuthStatus();
        Cmd cmd = null;
        if (isFusePon()) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_GET_LOID_AUTH.ordinal());
        } else {
            switch (OnuState.getInstance().getPonType()) {
                case EPON:
                    cmd = manager.getCmdByID(Cmd1Enum.E_GET_LOID_AUTH.ordinal());
                    break;
                case GPON:
                    cmd = manager.getCmdByID(Cmd1Enum.G_GET_LOID_AUTH.ordinal());
                    break;
                default:
                    break;
            }
        }
        return (LoidAuthStatus) manager.execute(cmd);
    }

    /**
     * Rejects the request when a WAN with the same service model already exists, so this method
     * never adds a second WAN for one model. On success the WAN list is read back, and the first
     * device entry with the requested model goes to super.createWan instead of the caller's
     * object. An empty read-back returns FAIL before any save.
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        // getWans queries the device each time, so the duplicate check sees the current device
        // state rather than a cached list.
        List<Wan> lstWan = getWans();
        if (hasWanServiceModel(lstWan, wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_CREATE_WAN.ordinal());
        Wan.ErrorNO err = (Wan.ErrorNO) manager.execute(cmd, wan);
        // A missing reply counts as failure, which also keeps the later SUCCESS checks from
        // reading back or saving.
        if (err == null) {
            err = Wan.ErrorNO.FAIL;
        }
        if (err == Wan.ErrorNO.SUCCESS) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_GET_WAN_INFO.ordinal());
            ArrayList<Wan> arrWans = (ArrayList<Wan>) manager.execute(cmd);
            if (arrWans == null || arrWans.size() == 0) {
                return Wan.ErrorNO.FAIL;
            }
            for (Wan netWan : arrWans) {
                if (netWan.getServiceModel() == wan.getServiceModel()) {
                    super.createWan(netWan);
                    break;
                }
            }
        }
        // A save failure turns a create that the device accepted into FAIL.
        if (err == Wan.ErrorNO.SUCCESS && !checkSave()) {
            return Wan.ErrorNO.FAIL;
        }
        return err;
    }

    /**
     * Deletion is keyed by service model: FAIL_WAN_NO_EXIST is returned unless getWans lists a WAN
     * with the same model. The base record is removed only after the device reports SUCCESS, and a
     * failed save then turns the result into FAIL.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        List<Wan> lstWan = getWans();
        if (!hasWanServiceModel(lstWan, wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_DEL_WAN.ordinal());
        Wan.ErrorNO err = (Wan.ErrorNO) manager.execute(cmd, wan);
        if (err == Wan.ErrorNO.SUCCESS) {
            super.deleteWan(wan);
        }
        if (err == Wan.ErrorNO.SUCCESS && !checkSave()) {
            return Wan.ErrorNO.FAIL;
        }

        return err;
    }

    /**
     * Delete followed by create, with no rollback. FAIL_WAN_NO_EXIST from the delete is tolerated,
     * so modifying a missing WAN just creates it; any other delete failure returns before
     * creating. If the create then fails, the old WAN is already gone. Each step saves on its own,
     * and checkSave runs once more after a successful create.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        Wan.ErrorNO err = deleteWan(wan);
        if (err != Wan.ErrorNO.SUCCESS && err != Wan.ErrorNO.FAIL_WAN_NO_EXIST) {
            return err;
        }
        err = createWan(wan);
        if (err == Wan.ErrorNO.SUCCESS && !checkSave()) {
            return Wan.ErrorNO.FAIL;
        }
        return err;
    }

    /**
     * Builds the result from two reads: WAN details, then name entries whose names are copied onto
     * the matching detail objects. The returned list is a fresh ArrayList holding the Wan objects
     * the command returned. It is empty, never null, when the detail read yields nothing, and then
     * the name command is not sent. A null name reply leaves every name as read.
     */
    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        ArrayList<Wan> lstWan = new ArrayList<>();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_WAN_INFO.ordinal());
        ArrayList<Wan> arrWans = (ArrayList<Wan>) manager.execute(cmd);
        if (arrWans == null || arrWans.size() == 0) {
            return lstWan;
        }
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_WAN_NAME.ordinal());
        ArrayList<Wan> arrWanNames = (ArrayList<Wan>) manager.execute(cmd);
        if (arrWanNames != null) {
            for (Wan namePair : arrWanNames) {
                Wan bestWan = null;
                for (Wan wan : arrWans) {
                    // Matching is by substring: a name entry for interface "abc1" also matches a
                    // WAN with interface "abc". Each name goes to the WAN with the longest matching
                    // interface name. WANs with no matching entry keep their existing name.
                    if (namePair.getInterfaceName().contains(wan.getInterfaceName())
                            && (bestWan == null || wan.getInterfaceName().length()
                            > bestWan.getInterfaceName().length())) {
                        bestWan = wan;
                    }
                }
                // A name entry that contains no WAN's interface name is dropped; when several
                // entries pick the same WAN, the last one in reply order sets its name.
                if (bestWan != null) {
                    bestWan.setName(namePair.getName());
                }
            }
        }
        lstWan.addAll(arrWans);
        return lstWan;
    }

    /**
     * Switches PON mode in a fixed order: activate the partition, set the WAN type, rewrite the
     * stored ITMS identity through setItmsAuthInfo, then wait and call reset. The results of the
     * two mode commands and of reset are ANDed. The ITMS rewrite's result is ignored, and a
     * database error there is only printed, so the switch and reset still go ahead.
     */
    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException,
            InterruptedException {
        super.setPonType(ponType);
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_ACTIVE_PARTITION.ordinal());
        boolean result = (boolean) manager.execute(cmd, ponType);
        cmd = manager.getCmdByID(Cmd1Enum.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
        result &= (boolean) manager.execute(cmd, ponType);

        // ITMS serial 改为 53454 + OUI + 原序列号后6位
        try {
            // Only the first stored ITMS record is rewritten; a null or empty query result just
            // logs a warning.
            List<ItmsAuthInfo> lstItmsAuthInfo = mItmsAuthInfoDao.queryAll();
            if (lstItmsAuthInfo != null && lstItmsAuthInfo.size() != 0) {
                ItmsAuthInfo itmsAuthInfo = lstItmsAuthInfo.get(0);
                String manufacturer = itmsAuthInfo.manufacturerOUI;
                String sn = itmsAuthInfo.serialNumber;
                // The OUI is replaced only for EPON and GPON; for any other type the stored OUI is
                // kept and only the serial is rebuilt around it.
                switch (ponType) {
                    case EPON:
                        manufacturer = "001A07";
                        break;
                    case GPON:
                        manufacturer = "001A06";
                        break;
                    default:
                        break;
                }
                // The stored serial must have at least six characters, or substring throws
                // StringIndexOutOfBoundsException, which is not caught here. Example: a stored
                // serial ending in "123456" keeps "123456" as the tail after the fixed prefix and
                // the chosen OUI.
                String oldSN = sn.substring(sn.length() - 6);
                sn = "53454" + manufacturer + oldSN;
                itmsAuthInfo.manufacturerOUI = manufacturer;
                itmsAuthInfo.serialNumber = sn;
                // Goes through this class's setItmsAuthInfo, so the new OUI and serial reach the
                // device only under its factory-config or firmware-cutoff condition; otherwise
                // only super.setItmsAuthInfo receives them.
                setItmsAuthInfo(itmsAuthInfo);
            } else {
                SenterLog.w(TAG, "没有找到相关的ITMS配置");
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This pause comes before reset, which itself then waits 5 more seconds or power-cycles
        // the unit.
        Thread.sleep(5000);
        result &= reset();
        return result;
    }

    /**
     * Besides returning the info, stores its PON type in OnuState. Every caller refreshes the
     * cached type, including getTimestamp and so checkSave.
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_DEV_INFO.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) manager.execute(cmd);
        OnuState.getInstance().setPonType(deviceInfo.ponType);
        return deviceInfo;
    }

    /**
     * Sends the same device-info command as getDeviceInfo and caches the type the same way,
     * returning only the type.
     */
    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_DEV_INFO.ordinal());
        DeviceInfo info = (DeviceInfo) manager.execute(cmd);
        OnuState.getInstance().setPonType(info.ponType);
        return info.ponType;
    }

    /**
     * Assembles the ITMS identity from five separate reads; each field is whatever its command
     * returns, and an exception from one read skips the rest.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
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

    /**
     * Sends both the GPON T-CONT count and the EPON LLID commands whatever the cached PON type is.
     * GEMPORT is always "0" instead of being read, and the base method is not called.
     */
    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        SenterLog.e(TAG, "getLLIDReleated: ");
        Cmd cmd;
        LLIDReleated llidReleated = new LLIDReleated();
        cmd = manager.getCmdByID(Cmd1Enum.G_GET_PON_TCONT_COUNT.ordinal());
        String tcont = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.E_GET_PON_INFO_LLID.ordinal());
        String llid = (String) manager.execute(cmd);
        llidReleated.GEMPORT = "0";
        llidReleated.TCONTS = tcont;
        llidReleated.LLID = llid;
        return llidReleated;
    }

    /**
     * The base method always runs, but OUI and serial are written to the device only when the
     * record is marked as factory configuration or the firmware timestamp is earlier than the
     * fixed cutoff; otherwise true is returned with nothing written. The two write results are
     * ANDed, so both commands run even if the first fails, and the save follows only if both
     * succeeded.
     */
    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo)
            throws IOException, InterruptedException {
        super.setItmsAuthInfo(itmsAuthInfo);
        // 新版本的 ONU 只允许出厂配置时才能配置INFORM信息
        boolean result = true;
        // compareTo(...) > 0 means the cutoff lies after the firmware timestamp. When
        // isFactoryConfig is true, the short-circuit skips the timestamp query.
        if (itmsAuthInfo.isFactoryConfig() || parseDate("160709_2200").compareTo(getTimestamp()) > 0) {
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_CPE_MANUFACTUREROUI
                    .ordinal());
            result &= (boolean) manager.execute(cmd,
                    itmsAuthInfo.manufacturerOUI);
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_CPE_SN.ordinal());
            result &= (boolean) manager.execute(cmd,
                    itmsAuthInfo.serialNumber);
            result = result && checkSave();
        }
        return result;
    }

    /**
     * Returns the PON statistics command's reply as is, including null.
     */
    @Override
    public WanStatistics getWanStatistics() throws IOException,
            InterruptedException {
        super.getWanStatistics();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_PON_STAT.ordinal());
        return (WanStatistics) manager.execute(cmd);
    }

    /**
     * Reads serial and password with two commands; unlike the setter and getGponAuthStatus, there
     * is no check of the cached PON type.
     */
    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException,
            InterruptedException {
        super.getGPONAuthInfo();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_SN.ordinal());
        String sn = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_PASSWORD.ordinal());
        String pass = (String) manager.execute(cmd);
        return new GponAuthInfo(sn, pass);
    }

    /**
     * Returns false unless OnuState holds GPON, before even the base method runs. Both values are
     * written even if the serial write fails, and the save runs only when both succeeded.
     */
    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException,
            InterruptedException {
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(gponAuthInfo);
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_SET_GPON_SN.ordinal());
        boolean result = (boolean) manager.execute(cmd, gponAuthInfo.getSn());
        cmd = manager.getCmdByID(Cmd1Enum.G_SET_GPON_PASSWORD.ordinal());
        result &= (boolean) manager.execute(cmd, gponAuthInfo.getPassword());
        result = result && checkSave();
        return result;
    }

    /**
     * The base method runs first; null is then returned for any cached type other than GPON,
     * including when no type is cached yet.
     */
    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException,
            InterruptedException {
        super.getGponAuthStatus();
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_REG.ordinal());
        return (GponAuthStatus) manager.execute(cmd);
    }

    /**
     * Writes only the fields whose new value differs from what the device now reports, as judged
     * by isStringEqual, so unchanged values are not resent. Each changed field is attempted even
     * after an earlier failure. checkSave runs only when every attempted write succeeded; with
     * nothing changed it still runs and its result is returned.
     */
    @Override
    public boolean setItmsConfig(Tr069Config tr069Config)
            throws IOException, InterruptedException {
        super.setItmsConfig(tr069Config);
        // Fresh device values are read first, costing five read commands before any write.
        Tr069Config originalTr069Config = getItmsConfig();
        boolean result = true;
        Cmd cmd;
        if (!isStringEqual(originalTr069Config.getUrl(), tr069Config.getUrl())) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_URL.ordinal());
            result &= (boolean) manager.execute(cmd, tr069Config.getUrl());
        }
        if (!isStringEqual(originalTr069Config.getAcsUser(), tr069Config.getAcsUser())) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_USERNAME.ordinal());
            result &= (boolean) manager.execute(cmd, tr069Config.getAcsUser());
        }
        if (!isStringEqual(originalTr069Config.getAcsPassword(), tr069Config.getAcsPassword())) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_PASSWORD.ordinal());
            result &= (boolean) manager.execute(cmd, tr069Config.getAcsPassword());
        }
        if (!isStringEqual(originalTr069Config.getRequestUser(), tr069Config.getRequestUser())) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            result &= (boolean) manager.execute(cmd, tr069Config.getRequestUser());
        }
        if (!isStringEqual(originalTr069Config.getRequestPassword(), tr069Config.getRequestPassword())) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            result &= (boolean) manager.execute(cmd, tr069Config.getRequestPassword());
        }
        result = result && checkSave();
        return result;
    }

    /**
     * One read per field, passed to the Tr069Config constructor in URL, ACS user, ACS password,
     * request user, request password order; setItmsConfig compares against this result field by
     * field.
     */
    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        Tr069Config tr069Config;
        Cmd cmd;
        String url, acsUser, acsPass, requestUser, requestPass;
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_URL.ordinal());
        url = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_USERNAME.ordinal());
        acsUser = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_PASSWORD.ordinal());
        acsPass = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        requestUser = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        requestPass = (String) manager.execute(cmd);
        tr069Config = new Tr069Config(url, acsUser, acsPass, requestUser, requestPass);
        return tr069Config;
    }

    /**
     * Three independent reads. The constructor takes inform state, issue result, then
     * connection-request state, which is not the order the commands are sent, so keep the argument
     * order when editing.
     */
    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        Cmd cmd;
        ItmsStatus.InformState informState;
        ItmsStatus.ConnReqState connReqState;
        ItmsStatus.IssueResult issueResult;
        cmd = manager
                .getCmdByID(Cmd1Enum.EG_GET_TR069_STATUS_INFORM.ordinal());
        informState = (ItmsStatus.InformState) manager.execute(cmd);
        cmd = manager
                .getCmdByID(Cmd1Enum.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
        connReqState = (ItmsStatus.ConnReqState) manager.execute(cmd);
        cmd = manager
                .getCmdByID(Cmd1Enum.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
        issueResult = (ItmsStatus.IssueResult) manager.execute(cmd);
        return new ItmsStatus(informState, issueResult, connReqState);
    }

    /**
     * Receive power is read before transmit power; both stay strings exactly as returned, and
     * isOpticalConnected interprets the receive value.
     */
    @Override
    public OpticalPower getOpticalPower() throws IOException,
            InterruptedException {
        super.getOpticalPower();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_LASER_RX.ordinal());
        String rx = (String) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_LASER_TX.ordinal());
        String tx = (String) manager.execute(cmd);
        OpticalPower opticalPower = new OpticalPower();
        opticalPower.setRxPower(rx);
        opticalPower.setTxPower(tx);
        return opticalPower;
    }

    /**
     * Connected means the receive power string is non-empty and not "NA" in any letter case.
     * Example: "-18.5" gives true, while "na" or "" gives false. getOpticalPower always builds a
     * new object, so the result depends only on that string.
     */
    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        OpticalPower power = getOpticalPower();
        if (power != null) {
            String rx = power.getRxPower();
            return !TextUtils.isEmpty(rx) && !"NA".equalsIgnoreCase(rx);
        }
        return false;
    }

    /**
     * The EPON identity is just the device base MAC from one command.
     */
    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_BASE_MAC.ordinal());
        String mac = (String) manager.execute(cmd);
        return new EponAuthInfo(mac);
    }

    /**
     * Returns null unless the cached PON type is EPON, as getGponAuthStatus does for GPON; the
     * base method still runs first.
     */
    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }
        Cmd cmd = manager.getCmdByID(Cmd1Enum.E_GET_EPON_REG.ordinal());
        return (EponAuthStatus) manager.execute(cmd);
    }

    /**
     * Always reports success; only super.setEponAuthInfo receives the value.
     */
    @Override
    public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        super.setEponAuthInfo(eponAuthInfo);
        // EPON 的 MAC 不向设备写入
        return true;
    }

    /**
     * Three reads in temperature, voltage, bias order, kept as the returned strings.
     */
    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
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

    /**
     * Always returns true. Device info is read first to choose the recovery: a hardware version
     * containing "V1.0" makes the method cut power for one second after the reset command,
     * otherwise it waits five seconds. Example: "V1.0.2" and "V1.01" match, "V2.0" does not. Only
     * the reset command's own exceptions are swallowed, so a failing getDeviceInfo throws before
     * any reset is sent.
     */
    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        boolean needPoweroff = false;
        DeviceInfo deviceInfo = getDeviceInfo();
        if (deviceInfo != null) {
            String hardVersion = deviceInfo.hardwareVersion;
            if (!TextUtils.isEmpty(hardVersion) && hardVersion.contains("V1.0")) {
                needPoweroff = true;
            }
        }

        // 忽略 reset 命令的异常
        try {
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_RESET.ordinal());
            manager.execute(cmd);
        } catch (Exception ignore) {
        }
        if (needPoweroff) {
            // 断电1秒后恢复供电
            mPower.powerOff();
            Thread.sleep(1000);
            mPower.powerOn();
        } else {
            // 等待5秒使得 ONU 恢复
            Thread.sleep(5000);
        }
        return true;
    }

    /**
     * Clears both progress flags before sending the registration command, so the next
     * getRegisterStatus starts again from the OLT stage; they are cleared even if the command then
     * fails or throws.
     */
    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.register(loidAuthInfo);
        isLoidOk = false;
        isTr69WanOk = false;
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_ACS_REGISTER.ordinal());
        boolean result = (boolean) manager.execute(cmd, loidAuthInfo);
        return result;
    }

    /**
     * Returns the command's boolean directly, with no save afterwards, unlike the other setters.
     */
    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException {
        super.setSimulationMode(simulationMode);
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_SIMULATION_MODE.ordinal());
        return (boolean) manager.execute(cmd, simulationMode);
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_SIMULATION_MODE.ordinal());
        return (OnuConst.SimulationMode) manager.execute(cmd);
    }

    /**
     * The heartbeat result is the command's own boolean; nothing is cached.
     */
    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_HEARTBEAT.ordinal());
        return (boolean) manager.execute(cmd);
    }

    /**
     * Reports registration in three stages, each checked only until it first passes: LOID
     * authentication with the OLT, then a connected TR069 WAN as management channel, then the
     * device's own registration result. A failing stage returns a locally built RegisterProcess
     * for its failure state, and later commands are not sent. Once both flags are set, each poll
     * costs only the final command.
     */
    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException,
            InterruptedException {
        super.getRegisterStatus();
        SenterLog.e("mine", "getRegisterStatus: 获取零配置状态");
        AcsRegStatus.RegisterProcess registerProcess;
        /*******************************************OLT注册信息********************************************************/
        if (!isLoidOk) {
            // The status command depends on the fused-PON check or cached PON type, as described
            // for getLoidAuthStatus.
            LoidAuthStatus loidAuthStatus = getLoidAuthStatus();
            LoidAuthStatus.AuthStatus authStatus = loidAuthStatus.getAuthStatus();
            // Only SUCCESS latches the flag; any other status is queried and reported again on
            // every poll.
            isLoidOk = authStatus == LoidAuthStatus.AuthStatus.SUCCESS;
            if (!isLoidOk) {
                AcsRegStatus.REGISTER_STATE registerState;
                // Each specific LOID failure maps to its matching OLT failure state; any other
                // non-success status maps to REGISTER_OLT_FAIL.
                switch (authStatus) {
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
                SenterLog.e("mine", "getRegisterStatus: OLT注册失败-->" + authStatus.toString());
                registerProcess = getRegisterProcess(registerState);
                return registerProcess;
            } else {
                SenterLog.e("mine", "getRegisterStatus: OLT注册成功");
            }
        }
        /*******************************************管理通道********************************************************/
        if (!isTr69WanOk) {
            // Only the first WAN with service model TR069 is examined. If it is not Connected, or
            // no such WAN exists, this stage returns REGISTER_CHANNEL_FAIL, and the log shows null
            // for a missing WAN.
            Wan targetWan = null;
            List<Wan> wans = getWans();
            if (wans != null) {
                for (Wan wan : wans) {
                    if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
                        targetWan = wan;
                        // After this check passes once, the flag stays set even if the WAN later
                        // drops, until register clears it.
                        isTr69WanOk = wan.getWanState() == Wan.WanState.Connected ? true : false;
                        break;
                    }
                }
            }
            if (!isTr69WanOk) {
                AcsRegStatus.REGISTER_STATE registerState = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_FAIL;
                SenterLog.e("mine", "getRegisterStatus: 获取管理通道失败:wan-->" + (targetWan == null ? "null" : targetWan.toString()));
                registerProcess = getRegisterProcess(registerState);
                return registerProcess;
            } else {
                SenterLog.e("mine", "getRegisterStatus: 获取管理通道成功:wan-->" + (targetWan == null ? "null" : targetWan.toString()));
            }
            //网络状态，暂时等待5秒
            Thread.sleep(5000);
        }
        /*******************************************注册结果********************************************************/
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal());
        // The final stage's result comes entirely from the device command.
        return (AcsRegStatus.RegisterProcess) manager.execute(cmd);
    }

    /**
     * Wraps a locally detected state in an anonymous RegisterProcess whose phase comes from the
     * switch. OLT states give REGISTER_OLT, channel states DOWN_MANAGER_CHANNEL, and ACS states
     * REGISTER_ACS. Business-download states give DOWN_BUSINESS, REGISTER_POK gives START and
     * REGISTER_OK gives SUCCESS. A state not listed yields null. From getRegisterStatus only
     * REGISTER_OLT_* states and REGISTER_CHANNEL_FAIL arrive.
     */
    private AcsRegStatus.RegisterProcess getRegisterProcess(final AcsRegStatus.REGISTER_STATE registerState) {
        AcsRegStatus.RegisterProcess registerProcess;
        registerProcess = new AcsRegStatus.RegisterProcess(registerState) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                switch (registerState) {
                    case REGISTER_POK:
                        return AcsRegStatus.REGISTER_PROCESS.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_OK:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_CHANNEL_FAIL:
                    case REGISTER_CHANNEL_OK:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_REGISTED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_DOWN_INIT:
                    case REGISTER_OK_DOWN_BUSINESS:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                }
                return null;
            }
        };
        return registerProcess;
    }

    /**
     * Sends no device command; the answer is the base class's.
     */
    @Override
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        return super.isNeedSetConfig();
    }

    /**
     * Returns the reboot command's result at once with no wait, unlike reset, which waits or
     * power-cycles before returning.
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_REBOOT.ordinal());
        return (boolean) manager.execute(cmd);
    }


    /**
     * Reads which LAN port the optical side maps to, falling back to "lan0" when the reply is null
     * or empty, then sets the mapping to that port. The mapping command's result is ignored; the
     * returned value is the base method's.
     */
    @Override
    public boolean map2LanOn() throws IOException, InterruptedException {
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_MAPPING_LAN.ordinal());
        String lanName = (String) manager.execute(cmd);
        if (TextUtils.isEmpty(lanName)) {
            lanName = "lan0";
        }
        cmd = manager.getCmdByID(Cmd1Enum.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
        manager.execute(cmd, lanName);
        return super.map2LanOn();
    }

    @Override
    public boolean map2LanOff() throws IOException, InterruptedException {
        // Sends no command to undo the mapping; only the base class acts.
        return super.map2LanOff();
    }


    /**
     * The base method alone decides the result; debug builds also switch on the optical-to-LAN
     * mapping afterwards and ignore its outcome.
     */
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        boolean result = super.prepareRegisterConfig(loidAuthInfo, areaCodeInfo);
        if (AppUtil.isDebug()) {
            map2LanOn();
        }
        return result;
    }

    /**
     * Firmware timestamped at or before the cutoff is not sent the area-code command and gets the
     * base value. Any exception, including from the timestamp read, is swallowed, and the base
     * value stays unless the device read completed.
     */
    @Override
    public AreaCodeInfo getAreaCode() {
        AreaCodeInfo areaCodeInfo = super.getAreaCode();

        try {
            // 按固件时间戳判断是否支持此命令
            if (parseDate("170423_0000").compareTo(getTimestamp()) >= 0) {
                return areaCodeInfo;
            }
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_AREA_CODE.ordinal());
            areaCodeInfo = (AreaCodeInfo) manager.execute(cmd);
        } catch (Exception e) {
        }
        return areaCodeInfo;
    }

    /**
     * Same cutoff as getAreaCode: at or before it, true is returned with no command sent. Errors
     * from the command are caught and leave result true, but errors from getTimestamp propagate.
     * No save follows the write.
     */
    @Override
    public boolean setAreaCode(AreaCodeInfo areaCode) throws IOException, InterruptedException {
        super.setAreaCode(areaCode);

        // 按固件时间戳判断是否支持此命令
        if (parseDate("170423_0000").compareTo(getTimestamp()) >= 0) {
            return true;
        }

        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_AREA_CODE.ordinal());
        boolean result = true;
        try {
            result = (boolean) manager.execute(cmd, areaCode);
        } catch (Exception e) {
            // 出错时按成功处理
        }
        return result;
    }

    /**
     * Firmware time comes from the device's extend-version string, trimmed and parsed as
     * yyMMdd_HHmm; an empty value or parse failure falls back to the base timestamp.
     * SimpleDateFormat.parse(String) needs only a matching prefix, so text after the minutes is
     * ignored, and leniency rolls out-of-range fields over. Every call queries device info and so
     * also refreshes the cached PON type.
     */
    @Override
    public Date getTimestamp() throws IOException, InterruptedException {
        Date date;
        DeviceInfo deviceInfo = getDeviceInfo();
        String extendVersion = deviceInfo.extendVersion;
        if (!TextUtils.isEmpty(extendVersion)) {
            extendVersion = extendVersion.trim();
            // 自定义格式 yyMMdd_HHmm
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
            try {
                date = sdf.parse(extendVersion);
                return date;
            } catch (ParseException e) {
                // 解析失败执行父函数
            }
        }
        return super.getTimestamp();
    }

    /**
     * The argument is ignored. Restore is wanted only on a non-fused-PON device, and a failed
     * fused-PON query counts as fused, so such an error suppresses the restore.
     */
    @Override
    protected boolean needRestoreItms(AreaCodeInfo areaCount) {
        return (!isFusePon());
    }

    /**
     * Returns the device's fused-PON flag. On IOException or InterruptedException the trace is
     * printed and true is returned, which makes getLoidAuthStatus use the combined command and
     * needRestoreItms return false.
     */
    private boolean isFusePon() {
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_FUSE_PON.ordinal());
        try {
            return (boolean) manager.execute(cmd);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        // 出错时默认返回 true
        return true;
    }

    /**
     * Sends the GPON password command whatever the cached PON type, unlike setGPONAuthInfo, and
     * does not save afterwards.
     */
    @Override
    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        super.setAuthPassword(password);
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_SET_GPON_PASSWORD.ordinal());
        return (boolean) manager.execute(cmd, password);
    }

    /**
     * Reads the GPON password command directly without calling the base getter.
     */
    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_PASSWORD.ordinal());
        return (String) manager.execute(cmd);
    }

    @Override
    public boolean setGponPassword(String password) throws IOException, InterruptedException {
        // Delegates, so both method names send the same command.
        return setAuthPassword(password);
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        return getAuthPassword();
    }

    /**
     * Returns the device rate as an int, or -1 when the command fails with an IO error or
     * interruption, so -1 marks a failed read.
     */
    @Override
    public int getRate() {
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
    public boolean update(String version, String ip) throws IOException, InterruptedException {
        // Without a PON type the upgrade is sent as GPON.
        return update(version, ip, OnuConst.PonType.GPON);
    }

    @Override
    public boolean update(String version, OnuConst.PonType ponType) throws IOException, InterruptedException {
        // Without an address the default host from DeviceRoot.host is used.
        return update(version, DeviceRoot.host("192.168.2.2"), ponType);
    }

    /**
     * The base method receives only version and address, while the device command also gets the
     * PON type. The 15 second wait happens whether or not the command succeeded.
     */
    @Override
    public boolean update(String version, String ip, OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.update(version, ip);
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean result = (boolean) manager.execute(cmd, ponType, version, ip);
        // 升级后等待15秒
        Thread.sleep(1000 * 15);
        return result;
    }

    /**
     * Stores the manager and registers one new command object of each listed type with it; the
     * getCmdByID lookups elsewhere in this class rely on these registrations. A null manager
     * returns at once, leaving any earlier manager in place.
     */
    @Override
    public void init(CommandManager mgr) {
        if (mgr == null)
            return;
        manager = mgr;
        // G
        new CmdGGetGponReg().register(manager);
        // E
        new CmdEGetEponReg().register(manager);
        // TR069
        new CmdEGGetWanState().register(manager);
        new CmdEClrPonState().register(manager);
        new CmdEGGetDevInfo().register(manager);
        new CmdGSetGPONSN().register(manager);
        new CmdGGetGPONSN().register(manager);
        new CmdGSetGPONPassword().register(manager);
        new CmdGGetGPONPassword().register(manager);
        new CmdEGGetBaseMac().register(manager);
        new CmdEGSetBaseMac().register(manager);
        new CmdEGSetLoidInfo().register(manager);
        new CmdEGGetLoidInfo().register(manager);
        new CmdEGGetLoidAuth().register(manager);
        new CmdEGetLoidAuth().register(manager);
        new CmdGGetLoidAuth().register(manager);
        new CmdEGSetCPEManufacturer().register(manager);
        new CmdEGSetCPEManufacturerOUI().register(manager);
        new CmdEGSetCPEModelName().register(manager);
        new CmdEGSetCPEProductClass().register(manager);
        new CmdEGSetCPESN().register(manager);
        new CmdEGGetCPEManufacturer().register(manager);
        new CmdEGGetCPEManufacturerOUI().register(manager);
        new CmdEGGetCPEModelName().register(manager);
        new CmdEGGetCPEProductClass().register(manager);
        new CmdEGGetCPESN().register(manager);
        new CmdEGGetCPEHardwareVersion().register(manager);
        new CmdEGGetCPESoftwareVersion().register(manager);
        new CmdEGGetTR069StatusInformState().register(manager);
        new CmdEGGetTR069StatusConnReqState().register(manager);
        new CmdEGGetTR069StatusIssuedResult().register(manager);
        new CmdEGGetAcsRegisterStatusResult().register(manager);
        new CmdEGGetWanInfo().register(manager);
        new CmdEGGetWanServiceName().register(manager);
        new CmdEGCreateWan().register(manager);
        new CmdEGDelWanInstance().register(manager);
        new CmdEGReset().register(manager);
        new CmdEGReboot().register(manager);
        new CmdEGetLLID().register(manager);
        new CmdGGetPonTContNum().register(manager);
        new CmdGGetPonTContAllocId().register(manager);
        new CmdEGSaveDB().register(manager);
        // 远程干预
        new CmdEGGetTR069ACSURL().register(manager);
        new CmdEGGetTR069ACSUsername().register(manager);
        new CmdEGGetTR069ACSPassword().register(manager);
        new CmdEGGetTR069ACSConnectionRequestUsername().register(manager);
        new CmdEGGetTR069ACSConnectionRequestPassword().register(manager);
        new CmdEGSetTR069ACSURL().register(manager);
        new CmdEGSetTR069ACSUsername().register(manager);
        new CmdEGSetTR069ACSPassword().register(manager);
        new CmdEGSetTR069ACSConnectionRequestUsername().register(manager);
        new CmdEGSetTR069ACSConnectionRequestPassword().register(manager);
        new CmdEGGetTAccessType().register(manager);
        new CmdEGSetAcsRegiste().register(manager);
        // 光功率
        new CmdEGGetTemperature().register(manager);
        new CmdEGGetLaserRx().register(manager);
        new CmdEGGetLaserTx().register(manager);
        new CmdEGGetVoltage().register(manager);
        new CmdEGGetBias().register(manager);

        new CmdEGHeartbeat().register(manager);
        new CmdEGActivePartition().register(manager);
        new CmdEGActiveShow().register(manager);
        new CmdEGActiveShowReal().register(manager);
        new CmdEGGetAreaCode().register(manager);
        new CmdEGSetAreaCode().register(manager);

        new CmdEGGetIsResetBoot().register(manager);

        new CmdEGTFTPUpdateSoftVersion().register(manager);
        new CmdEGPspSetRdpaWanType().register(manager);
        new CmdEGSetSimulationMode().register(manager);
        new CmdEGGetSimulationMode().register(manager);
        new CmdEGCheckFusePon().register(manager);

        new CmdEGSetOpticalMapping2Lan().register(manager);
        new CmdEGGetMappingLan().register(manager);

        new CmdGSetCatchOMCI().register(manager);
        new CmdGPullOMCI().register(manager);

        new CmdEGGetRate().register(manager);
    }


    /**
     * Parses the fixed cutoff strings in the same yyMMdd_HHmm form as getTimestamp. On a parse
     * error it returns the largest possible Date, putting the cutoff after any firmware time:
     * checkSave would then always save, setItmsAuthInfo would always write and the area-code
     * methods would never contact the device.
     */
    private static Date parseDate(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            return new Date(Long.MAX_VALUE);
        }
    }

    // 即时保存
    private boolean checkSave() throws IOException, InterruptedException {
        // Firmware timestamped at or after the cutoff skips the save and reports success; earlier
        // firmware gets the save command and its result. Each call reads device info through
        // getTimestamp, so every saving setter costs at least one extra device query.
        if (parseDate("170423_0000").compareTo(getTimestamp()) <= 0) {
            // 新版本不执行保存, 直接返回成功
            return true;
        } else {
            // 老版本执行保存
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_SAVE_DB.ordinal());
            return (boolean) manager.execute(cmd);
        }
    }

    /**
     * Always false, with no device query; getRegisterStatus makes its own TR069 WAN check instead
     * of calling this.
     */
    @Override
    public boolean isTR069WanConnect() throws IOException, InterruptedException {
        return false;
    }
}
