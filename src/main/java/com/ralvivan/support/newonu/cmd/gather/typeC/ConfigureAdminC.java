/*
 * Configures one family of optical network units through a CommandManager. Each operation looks up
 * a registered Cmd by its Cmd1Enum ordinal, executes it with optional arguments, and casts the
 * untyped result to the expected bean, Boolean or String. init must run before anything else,
 * because it stores the manager and registers every command that the other methods look up. Many
 * overrides call the matching base method first, then send one or more commands and merge their
 * replies. A cached WAN list is shared by the WAN and simulation-mode methods, and the OnuState
 * singleton carries the PON type and the IPTV flag from one call to the next.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.RawWan;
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
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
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
 * Device-specific subclass of BaseConfigureAdmin; a usable instance needs both the constructor and
 * init, since the constructor alone leaves the command manager unset.
 */
public final class ConfigureAdminC extends BaseConfigureAdmin {

    private final String TAG = ConfigureAdminC.class.getName();

    /**
     * Starts true so the first getWans call always queries the device. The WAN-changing methods
     * set it back to true, and getWans clears it after a reload. It is volatile so a change made
     * on one thread is seen by getWans on another.
     */
    private volatile boolean needReloadWans = true;
    /**
     * Wall-clock milliseconds of the last device load in getWans, compared against
     * WAN_EXPIRATION_TIME to decide when the cache has gone stale.
     */
    private volatile long lastRefreshTime;
    /**
     * Assigned only by init with a non-null manager; until then it is null and every command
     * method fails with a NullPointerException.
     */
    CommandManager manager;

    /**
     * Last list loaded from the device. getWans returns this same instance, so callers share it
     * rather than receiving copies.
     */
    private volatile ArrayList<Wan> latestWans;

    /**
     * Leaves manager unset; init(CommandManager) has to follow before any device call.
     */
    public ConfigureAdminC(Context context, Power.IPower power) {
        super(context, power);
    }

    /**
     * Passes the PON type cached in OnuState as the command argument, so getPonType or
     * getDeviceInfo should have run first. If the device reports "ev####" as the password, that is
     * the placeholder setLoidAuthInfo writes for an empty password, so it is turned back into an
     * empty string. An empty password therefore round-trips as empty.
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_XPON_LOID_AUTH_INFO.ordinal());
        LoidAuthInfo info = (LoidAuthInfo) manager.execute(cmd, OnuState.getInstance().getPonType());

        String password = info.getPassword();
        if ("ev####".equals(password)) {
            info.setPassword("");
        }
        return info;
    }

    /**
     * Writes the LOID only when it is non-empty. Otherwise setLoidSuccess stays false and the
     * method returns false, even though the password command is still sent. Example: loid "" with
     * password "abc" writes "abc" and returns false.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo info) throws IOException, InterruptedException {
        super.setLoidAuthInfo(info);
        String loid = info.getLoid();
        String password = info.getPassword();
        boolean setLoidSuccess = false;
        if (!TextUtils.isEmpty(loid)) {
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal());
            setLoidSuccess = (boolean) manager.execute(cmd, loid);
        }

        // An empty password is stored as the placeholder that getLoidAuthInfo recognises and
        // blanks on read.
        if (TextUtils.isEmpty(password)) {
            password = "ev####";
        }
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal());
        boolean setPwdSuccess = (boolean) manager.execute(cmd, password);

        // Both writes must report success; failure of either yields false, but the other write is
        // not undone.
        if (!setLoidSuccess || !setPwdSuccess) {
            return false;
        }
        return true;
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_XPON_LOID_AUTH_STATUS.ordinal());
        return (LoidAuthStatus) manager.execute(cmd);
    }

    /**
     * Cache lifetime in milliseconds. A getWans call made more than 3000 ms after the last load
     * reloads the list even when nothing has changed.
     */
    private final long WAN_EXPIRATION_TIME = 3000;


    /**
     * Refuses a WAN whose service model already exists in the current list, using the base class
     * check. A TR069 WAN is never created as a new instance; its settings are written with the
     * TR069 modify command. Every other model uses the create command. Both paths mark the cache
     * stale.
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        if (hasWanServiceModel(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            // The TR069 WAN is always written to index "1", the same index deleteWan refuses to
            // remove.
            wan.setIndex("1");
            needReloadWans = true;
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_MODIFY_TR069_WAN.ordinal());
            return (Wan.ErrorNO) manager.execute(cmd
                                                , wan);
        } else {
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_CREATE_WAN.ordinal());
            Wan.ErrorNO errorNO = (Wan.ErrorNO) manager.execute(cmd
                                                                   , wan);
            needReloadWans = true;
            // a new IPTV wan gets DHCP relay switched on
            if (errorNO == Wan.ErrorNO.SUCCESS) {
                if (wan.getServiceModel() == Wan.ServiceModel.IPTV) {
                    // The raw list from the LAN-mode query supplies the node identifier used by
                    // the relay command. Only the first IPTV entry found gets relay switched on,
                    // and the relay command's own result does not change the returned code.
                    List<RawWan> rawWans = getRawWans();
                    for (RawWan raw : rawWans) {
                        if (raw.serviceModel == Wan.ServiceModel.IPTV) {
                            setWanDhcpRealyState(raw.getNode(), true);
                            errorNO = Wan.ErrorNO.SUCCESS;
                            break;
                        }
                    }
                }

            }
            return errorNO;
        }
    }

    /**
     * Returns FAIL_WAN_NO_EXIST when no WAN with this service model is listed. A WAN at index "1",
     * where createWan writes the TR069 WAN, is reported as SUCCESS without any command being sent
     * and without marking the cache stale.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        if (!hasWanServiceModel(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }
        if("1".equals(wan.getIndex())){
            return Wan.ErrorNO.SUCCESS;
        }
        // Only a real delete marks the cache stale, so the next getWans reloads the list from the
        // device.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_DEL_WAN_INSTANCE.ordinal());
        needReloadWans = true;
        return (Wan.ErrorNO) manager.execute(cmd
                                                , wan);
    }

    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        //修改wan则刷新最新wan列表
        needReloadWans = true;
        // TR069 WANs use the same modify command as createWan. For other WANs a PPPoE or static
        // net model first sends its own modify command, whose result is discarded. Any other net
        // model skips that step. The VLAN command always runs and its error code is what the
        // caller gets.
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_MODIFY_TR069_WAN.ordinal());
            return (Wan.ErrorNO) manager.execute(cmd, wan);
        } else {
            switch (wan.getNetModel()) {
                case PPPOE:
                    Cmd cmdPPPOE = manager.getCmdByID(Cmd1Enum.EG_MODIFY_PPPOE_WAN.ordinal());
                    manager.execute(cmdPPPOE, wan);
                    break;
                case STATIC:
                    Cmd cmdNET = manager.getCmdByID(Cmd1Enum.EG_MODIFY_NET_INFO_WAN.ordinal());
                    manager.execute(cmdNET, wan);
                    break;
                default:
                    break;
            }
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_MODIFY_VLAN_WAN.ordinal());
            return (Wan.ErrorNO) manager.execute(cmd, wan);
        }
    }

    // wan list is cached and reloaded after changes or when expired
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        // The base call comes before the cache decision, so it runs on every call, cached or not.
        super.getWans();
        ArrayList<Wan> wanArrayList = new ArrayList<>();
        // Reloads when a change flagged the cache, when nothing has been loaded yet, or when the
        // data is older than 3000 ms. Example: loaded at t=10000, a call at 12500 gives 2500,
        // which is not over 3000, so the cached list is used; a call at 13001 reloads.
        if (needReloadWans || latestWans == null || System.currentTimeMillis() - lastRefreshTime > WAN_EXPIRATION_TIME) {
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_WAN_INFO.ordinal());
            ArrayList<Wan> wans = (ArrayList<Wan>) manager.execute(cmd);
            latestWans = wans;
            lastRefreshTime = System.currentTimeMillis();
            needReloadWans = false;
            // When the device returns null, latestWans stays null and the caller gets a new empty
            // list; the null keeps the reload condition true, so the next call queries the device
            // again. A non-null empty list is cached like any other until it expires.
            if (wans == null || wans.size() == 0) {
                return wanArrayList;
            } else {
                wanArrayList.addAll(wans);
            }
        }
        // Guarantees a non-null return on the cached path.
        if (latestWans == null) {
            latestWans = new ArrayList<>();
        }
        return latestWans;
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode mode) throws IOException, InterruptedException {
        // Reads the WAN list before choosing the key, so a stale cache is refreshed first.
        super.setSimulationMode(mode);
        ArrayList<Wan> wans = getWans();
        Wan.ErrorNO errorNO = Wan.ErrorNO.FAIL;
        // Matching compares WAN interface names against the service-model name as text. INTERNET
        // is the default key when the switch does not change it.
        String key = Wan.ServiceModel.INTERNET.toString();
        switch (mode) {
            case INTERNET:
                key = Wan.ServiceModel.INTERNET.toString();
                break;
            case IPTV:
                // The IPTV key is used only when OnuState says the firmware supports IPTV, a flag
                // set by getDeviceInfo; otherwise the OTHER service model's WAN is bound instead.
                key = OnuState.getInstance().isHasIptv() ? Wan.ServiceModel.IPTV.toString() : Wan.ServiceModel.OTHER.toString();
                break;
        }
        // Every WAN whose interface name contains the key gets the LAN-mode command. The result is
        // the error code of the last command sent, so with no match the initial FAIL gives false.
        // Example: two matches where the first fails and the second succeeds returns true.
        for (Wan wan : wans) {
            if (wan.getInterfaceName().contains(key)) {
                Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_LANMODE.ordinal());
                // The LAN binding is part of the WAN list, so the cache is dropped as for any
                // other WAN change.
                needReloadWans = true;
                errorNO = (Wan.ErrorNO) manager.execute(cmd, wan);
            }
        }
        return errorNO == Wan.ErrorNO.SUCCESS;
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        // The base result is ignored; the mode is derived from the cached WAN list.
        super.getSimulationMode();
        ArrayList<Wan> wans = getWans();

        // IPTV is reported as soon as any bound WAN has the IPTV or OTHER service model.
        // Otherwise, including an empty list, the mode is INTERNET. This is the inverse of the
        // binding setSimulationMode performs.
        for (Wan wan : wans) {
            if (wan.bind) {
                if (wan.serviceModel == Wan.ServiceModel.IPTV || wan.serviceModel == Wan.ServiceModel.OTHER) {
                    return OnuConst.SimulationMode.IPTV;
                }
            }
        }
        return OnuConst.SimulationMode.INTERNET;
    }

    @Override
    public boolean setPonType(OnuConst.PonType type) throws IOException, InterruptedException {
        super.setPonType(type);
        //激活分区
        Cmd cmdPon = manager.getCmdByID(Cmd1Enum.EG_ACTIVE_PARTITION.ordinal());
        // Partition activation runs first; the ITMS identity rewrite below and the final reset
        // both depend on its success flag.
        boolean isActivePartitionSuccess = (boolean) manager.execute(cmdPon, type);
        // rewrite the stored ITMS OUI and serial number to match the pon type
        try {
            // Only the first stored ITMS record is rewritten. A SQLException is printed and leaves
            // the success flag as it was, so a database failure does not by itself fail the call.
            List<ItmsAuthInfo> itmsAuthInfos = mItmsAuthInfoDao.queryAll();
            if (itmsAuthInfos != null && itmsAuthInfos.size() != 0) {
                ItmsAuthInfo info = itmsAuthInfos.get(0);
                String oui = info.manufacturerOUI;
                String oldSn = info.serialNumber;
                // GPON and EPON each get a fixed OUI. Any other type keeps the OUI already stored
                // in the record.
                switch (type) {
                    case GPON:
                        oui = "534547";
                        break;
                    case EPON:
                        oui = "534545";
                        break;
                    default:
                        break;
                }
                // The new serial is a fixed prefix, the OUI, then the last six characters of the
                // old serial. Example: OUI "534547" and old serial "ABCDEF123456" give
                // "53656534547123456". An old serial shorter than six characters makes substring
                // throw StringIndexOutOfBoundsException, which the SQLException handler does not
                // catch.
                String newSN = "53656" + oui + oldSn.substring(oldSn.length() - 6);
                info.manufacturerOUI = oui;
                info.serialNumber = newSN;
                // When an ITMS record exists, the flag reflects both the partition result and the
                // ITMS write.
                isActivePartitionSuccess = setItmsAuthInfo(info) && isActivePartitionSuccess;
            } else {
                SenterLog.w(TAG, "没有找到相关的ITMS配置");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The short-circuit means reset is attempted only when the success flag is still true.
        // reset itself always returns true after a ten-second wait, so a successful path takes at
        // least that long.
        if (!isActivePartitionSuccess||!reset()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        // The base result is ignored in favour of the device's answer.
        super.getPonType();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_CHECK_PON_TYPE.ordinal());
        OnuConst.PonType ponType = (OnuConst.PonType) manager.execute(cmd);
        // Caches the type for later calls to setGPONAuthInfo, getEponAuthStatus, getGponAuthStatus
        // and getLoidAuthInfo, which read it from OnuState instead of querying the device.
        OnuState.getInstance().setPonType(ponType);
        return ponType;
    }


    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        // Only the extended version, the operator and the PON type are copied into this new
        // object; any other fields of the device reply are not returned.
        DeviceInfo tempInfo = new DeviceInfo();

        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_CHECK_PON_TYPE.ordinal());
        OnuConst.PonType ponType = (OnuConst.PonType) manager.execute(cmd);


        String extendVersion = deviceInfo.extendVersion;
        // The latest possible date is the fallback when no timestamp can be read, which makes the
        // IPTV date check below pass.
        Date timestamp = new Date(Long.MAX_VALUE);
        if (!TextUtils.isEmpty(extendVersion)) {
            String tsStr;
            // The trimmed version must split on "_" into exactly three parts, and the third must
            // parse as yyyyMMddHHmm. Example: "X_Y_201805011200" gives 1 May 2018 12:00. Two or
            // four parts, or a third part that does not parse, keep the fallback date.
            String[] split = extendVersion.trim().split("_");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            try {
                if (split.length == 3) {
                    tsStr = split[2];
                    timestamp = sdf.parse(tsStr);
                }
            } catch (ParseException e) {

            }
        }

        tempInfo.extendVersion = deviceInfo.extendVersion;
        tempInfo.operator = deviceInfo.operator;
        tempInfo.ponType = ponType;

        // This getter also notes the PON type and updates the shared IPTV flag that
        // setSimulationMode reads. IPTV needs both a new enough build and the operator "cmcc",
        // ignoring case. A version with no timestamp counts as new enough, because the default
        // date is the latest possible one.
        OnuState.getInstance().setPonType(ponType);
        OnuState.getInstance().setHasIptv(checkIptv(timestamp) && deviceInfo.operator.equalsIgnoreCase("cmcc"));

        return tempInfo;
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo info) throws IOException, InterruptedException {
        // If any of the three version fields is empty, all three are replaced with the device's
        // current values, including fields the caller did set.
        if (TextUtils.isEmpty(info.hardwareVersion) || TextUtils.isEmpty(info.softwareVersion) || TextUtils.isEmpty(info.modelName)) {
            // Triggers three device queries through getItmsAuthInfo before anything is written.
            ItmsAuthInfo tempInfo = getItmsAuthInfo();
            info.hardwareVersion = tempInfo.hardwareVersion;
            info.softwareVersion = tempInfo.softwareVersion;
            info.modelName = tempInfo.modelName;
        }

        super.setItmsAuthInfo(info);

        String oui = info.manufacturerOUI;
        String sn = info.serialNumber;
        // Returns false before sending any command when either the OUI or the serial is empty.
        if (TextUtils.isEmpty(oui) || TextUtils.isEmpty(sn)) {
            return false;
        }

        // The OUI is written first; the serial number command is sent only if that write
        // succeeded, and its result becomes the return value.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_CPE_MANUFACTUREROUI.ordinal());
        boolean isSetOUISuccess = (boolean) manager.execute(cmd, oui);
        if (!isSetOUISuccess) {
            return false;
        }

        cmd = manager.getCmdByID(Cmd1Enum.EG_SET_CPE_MANUFACTURERSN.ordinal());
        return (boolean) manager.execute(cmd, sn);
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        // Builds a new object from three queries: the version fields and model name from one
        // reply, and the serial number and OUI from separate commands.
        ItmsAuthInfo info = new ItmsAuthInfo();

        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal());
        ItmsAuthInfo tempInfo = (ItmsAuthInfo) manager.execute(cmd);


        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_DEVICE_INFO_SERIALNM.ordinal());
        String serialNumber = (String) manager.execute(cmd);

        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String oui = (String) manager.execute(cmd);

        info.hardwareVersion = tempInfo.hardwareVersion;
        info.softwareVersion = tempInfo.softwareVersion;
        info.modelName = tempInfo.modelName;
        info.serialNumber = serialNumber;
        info.manufacturerOUI = oui;
        return info;
    }

    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        // Does not call the base method; it reads the GEM port, T-CONT and LLID values as three
        // separate string queries and only packs them into one object.
        SenterLog.e(TAG, "getLLIDReleated: ");
        LLIDReleated llidReleated = new LLIDReleated();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_GEMPORT.ordinal());
        String GEMPORT = (String) manager.execute(cmd);

        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_TCONTS.ordinal());
        String TCONTS = (String) manager.execute(cmd);

        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_LLID.ordinal());
        String LLID = (String) manager.execute(cmd);
        llidReleated.GEMPORT=GEMPORT;
        llidReleated.TCONTS=TCONTS;
        llidReleated.LLID=LLID;
        return llidReleated;
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();

        // The firmware build date drives the choice of statistics command. When the version string
        // has no parsable date, getTimestamp returns whatever the base class supplies.
        Date timestamp = getTimestamp();

        String timeStr = "201706300000";
        Date date = parseDate(timeStr);

        Cmd cmd;
        // firmware built from this date on uses the second statistics command
        if (date.compareTo(timestamp) <= 0) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_GET_PON_RTX_STATIC2.ordinal());
        } else {
            cmd = manager.getCmdByID(Cmd1Enum.EG_GET_PON_RTX_STATIC.ordinal());
        }
        return (WanStatistics) manager.execute(cmd);
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        // Reads the serial number and password with two commands, with no PON type check, unlike
        // the setter below.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_SN.ordinal());
        String sn = (String) manager.execute(cmd);

        cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_PASSWORD.ordinal());
        String pwd = (String) manager.execute(cmd);
        return new GponAuthInfo(sn, pwd);
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo info) throws IOException, InterruptedException {
        // Relies on the PON type cached in OnuState; if getPonType or getDeviceInfo has not stored
        // GPON, the call returns false before any command or base call.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(info);
        String sn = info.getSn();
        String pwd = info.getPassword();

        // Both commands are always sent, even if the serial write fails, and both must succeed for
        // a true result.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_SET_GPON_SN.ordinal());
        boolean isSnSuccess = (boolean) manager.execute(cmd, sn);
        cmd = manager.getCmdByID(Cmd1Enum.G_SET_GPON_PASSWORD.ordinal());
        boolean isPwdSuccess = (boolean) manager.execute(cmd, pwd);
        if (isSnSuccess && isPwdSuccess) {
            return true;
        }
        return false;
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        // EPON authentication here consists only of the base MAC address reported by the device.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.E_GET_BASE_MAC.ordinal());
        String mac = (String) manager.execute(cmd);
        return new EponAuthInfo(mac);
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        // Returns null when the cached type is not EPON, so callers must handle a null status.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }
        Cmd cmd = manager.getCmdByID(Cmd1Enum.E_GET_AUTHSTATUS.ordinal());
        return (EponAuthStatus) manager.execute(cmd);
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo info) throws IOException, InterruptedException {
        super.setEponAuthInfo(info);
        // Writes the base MAC without checking the cached PON type.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_BASE_MAC.ordinal());
        return (boolean) manager.execute(cmd, info.getMac());
    }

    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        boolean result = super.prepareRegisterConfig(loidAuthInfo, areaCodeInfo);
        // Only debug builds map the optical port to LAN during preparation, and the mapping result
        // does not affect the returned base result.
        if (AppUtil.isDebug()) {
            map2LanOn();
        }
        return result;
    }

    public boolean map2LanOn() throws IOException, InterruptedException {
        // Sends the device command before the base bookkeeping; the device command's result is
        // what is returned.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal());
        boolean result = (boolean) manager.execute(cmd);
        super.map2LanOn();
        return result;
    }

    public boolean map2LanOff() throws IOException, InterruptedException {
        // Mirrors map2LanOn: device command first, then the base call, returning the device
        // result.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal());
        boolean result = (boolean) manager.execute(cmd);
        super.map2LanOff();
        return result;
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        // Returns null unless the cached type is GPON.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }
        GponAuthStatus status = new GponAuthStatus();

        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_GET_AUTHSTATUS.ordinal());
        GponAuthStatus tempStatus1 = (GponAuthStatus) manager.execute(cmd);

        cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_REG.ordinal());
        GponAuthStatus tempStatus2 = (GponAuthStatus) manager.execute(cmd);

        // Merges two replies: the PON id and registration status come from the registration query,
        // and the authentication state comes from the auth-status query.
        status.setPonId(tempStatus2.getPonId());
        status.setRegStatus(tempStatus2.getRegStatus());
        status.setRegisterAuthState(tempStatus1.getRegisterAuthState());

        return status;

    }

    @Override
    public boolean setItmsConfig(Tr069Config config) throws IOException, InterruptedException {
        super.setItmsConfig(config);
        // Reads the current device configuration so that only fields that differ are written; a
        // field that already matches counts as a successful write.
        Tr069Config tr069Config = getItmsConfig();

        boolean isNeedCommit = false;

        boolean isSetURLSuccess = true;
        boolean isSetUserSuccess = true;
        boolean isSetPwdSuccess = true;
        boolean isSetReqUserSuccess = true;
        boolean isSetReqPwdSuccess = true;
        boolean isCommitSuccess = true;
        boolean isSaveSuccess = true;

        Cmd cmd;
        // String comparison uses the base class helper, so its handling of null and empty values
        // decides whether a write is sent.
        if (!isStringEqual(tr069Config.getUrl(), config.getUrl())) {
            isNeedCommit = true;
            //同时需要返回结果
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_URL.ordinal());
            isSetURLSuccess = (boolean) manager.execute(cmd, config.getUrl());
        }

        if (!isStringEqual(tr069Config.getAcsUser(), config.getAcsUser())) {
            isNeedCommit = true;
            //同时需要返回结果
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_USERNAME.ordinal());
            isSetUserSuccess = (boolean) manager.execute(cmd, config.getAcsUser());
        }

        if (!isStringEqual(tr069Config.getAcsPassword(), config.getAcsPassword())) {
            isNeedCommit = true;
            //同时需要返回结果
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_PASSWORD.ordinal());
            isSetPwdSuccess = (boolean) manager.execute(cmd, config.getAcsPassword());
        }

        if (!isStringEqual(tr069Config.getRequestUser(), config.getRequestUser())) {
            isNeedCommit = true;
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            isSetReqUserSuccess = (boolean) manager.execute(cmd, config.getRequestUser());
        }

        if (!isStringEqual(tr069Config.getRequestPassword(), config.getRequestPassword())) {
            isNeedCommit = true;
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            isSetReqPwdSuccess = (boolean) manager.execute(cmd, config.getRequestPassword());
        }

        // Commit and save run only after at least one field was written. Example: only the URL
        // differs, so three commands are sent: URL, commit, save. An identical configuration sends
        // nothing and returns true.
        if (isNeedCommit) {
            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_ITMSCONFIG_COMMIT.ordinal());
            isCommitSuccess = (boolean) manager.execute(cmd);

            cmd = manager.getCmdByID(Cmd1Enum.EG_SET_SAVE_DB.ordinal());
            isSaveSuccess = (boolean) manager.execute(cmd);
        }

        // The writes are not stopped early; every differing field is attempted before any failure
        // is reported.
        if (!isSetURLSuccess || !isSetUserSuccess || !isSetPwdSuccess || !isSetReqUserSuccess || !isSetReqPwdSuccess || !isCommitSuccess || !isSaveSuccess) {
            return false;
        }
        return true;

    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        // Returns the device's TR069 settings as parsed by the registered command; setItmsConfig
        // uses this as its baseline.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_ITMSCONFIG.ordinal());
        return (Tr069Config) manager.execute(cmd);
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        // The optical power reading comes from the first of the two DDMI commands;
        // getOtherStatistics uses the second.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_DDMI1.ordinal());
        return (OpticalPower) manager.execute(cmd);
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        // Asks the device for its optical link state and returns the command's Boolean result.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_OPTICAL_STATE.ordinal());
        return (boolean) manager.execute(cmd);
    }

    @Override
    public boolean setAuthPassword(String pwd) throws IOException, InterruptedException {
        super.setAuthPassword(pwd);

        // Password write, commit and save are each sent regardless of earlier failures, and all
        // three must succeed for a true result.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_CMCC_GPON_ONU_PASSWORD.ordinal());
        boolean isSetPwdSuccess = (boolean) manager.execute(cmd, pwd);

        cmd = manager.getCmdByID(Cmd1Enum.EG_SET_COMMIT_GPON_ONU.ordinal());
        boolean isCommitSuccess = (boolean) manager.execute(cmd);
        cmd = manager.getCmdByID(Cmd1Enum.EG_SET_SAVE_DB.ordinal());
        boolean isSaveSuccess = (boolean) manager.execute(cmd);
        return isSetPwdSuccess && isCommitSuccess && isSaveSuccess;
    }

    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        super.getAuthPassword();
        // Reads back the password that setAuthPassword writes.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal());
        return (String) manager.execute(cmd);
    }

    @Override
    public boolean setGponPassword(String pwd) throws IOException, InterruptedException {
        super.setGponPassword(pwd);

        // Sends the same password command as setGPONAuthInfo, but without the cached PON type
        // check and without a commit or save.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_SET_GPON_PASSWORD.ordinal());
        return (boolean) manager.execute(cmd, pwd);
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        super.getGponPassword();

        // Uses the same read command as getGPONAuthInfo's password half.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.G_GET_GPON_PASSWORD.ordinal());
        return (String) manager.execute(cmd);
    }

    @Override
    public AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException {
        // Goes through getDeviceInfo, so it also refreshes the PON type and IPTV flag in OnuState.
        String extendVersion = getDeviceInfo().extendVersion;
        if (!TextUtils.isEmpty(extendVersion)) {
            // Markers are matched case-sensitively in a fixed order and the first match wins. An
            // empty version or no marker falls back to the base result.
            if (extendVersion.contains("CMCC")) {
                return AreaCodeInfo.Operator.CMCC;
            } else if (extendVersion.contains("CTCC")) {
                return AreaCodeInfo.Operator.CTCC;
            } else if (extendVersion.contains("CUCC")) {
                return AreaCodeInfo.Operator.CUCC;
            }
        }
        return super.getOperator();
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        // Reads the second DDMI command and returns its reply cast to OtherStatistics.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_DDMI2.ordinal());
        return (OtherStatistics) manager.execute(cmd);
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_ENTRY_CWMP.ordinal());
        // Combines two replies: the inform and request states come from the CWMP entry, and the
        // issue result comes from the device-account entry.
        ItmsStatus tempItmsStatus1 = (ItmsStatus) manager.execute(cmd);

        cmd = manager.getCmdByID(Cmd1Enum.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal());
        ItmsStatus tempItmsStatus2 = (ItmsStatus) manager.execute(cmd);
        return new ItmsStatus(tempItmsStatus1.getInformState(), tempItmsStatus2.getIssueResult(), tempItmsStatus1.getReqState());
    }

    public boolean clear() throws IOException, InterruptedException {
        super.clear();
        // Calls the base method first, then sends the device clear command and returns its result.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_CLEAR.ordinal());
        return (boolean) manager.execute(cmd);
    }

    /**
     * Only the IP is sent to the device; fileServer goes to the base method alone. The call always
     * sleeps 15 seconds after the command, whatever its result, and an interrupt during that wait
     * propagates as InterruptedException.
     */
    public boolean update(String fileServer, String iP) throws IOException, InterruptedException {
        super.update(fileServer, iP);
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean result = (boolean) manager.execute(cmd, iP);
        Thread.sleep(15000);
        return result;
    }

    @Override
    public boolean update(String fileServer, OnuConst.PonType type) throws IOException, InterruptedException {
        // Ignores the PON type and uses the fixed default host, resolved through DeviceRoot.host.
        return update(fileServer, DeviceRoot.host("192.168.2.2"));
    }

    @Override
    public boolean update(String fileServer, String ip, OnuConst.PonType type) throws IOException, InterruptedException {
        // The PON type plays no part in this family's upgrade.
        return update(fileServer, ip);
    }

    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_RESET.ordinal());
        // The command result is discarded. The method always returns true after a ten-second wait,
        // which is what setPonType relies on after switching partitions.
        manager.execute(cmd);
        Thread.sleep(10000);
        return true;
    }

    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        // Unlike reset, reboot returns the command's own result and does not wait.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_REBOOT.ordinal());
        return (boolean) manager.execute(cmd);
    }

    @Override
    public boolean register(LoidAuthInfo info) throws IOException, InterruptedException {
        super.register(info);
        // The LOID details go only to the base method; the registration command itself takes no
        // arguments.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_ACS_REGISTE.ordinal());
        return (boolean) manager.execute(cmd);
    }


    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        // Sends one heartbeat command after the base call and returns the command's Boolean
        // result.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_HEARTBEAT.ordinal());
        return (boolean) manager.execute(cmd);
    }

    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();
        SenterLog.e(TAG, "getRegisterStatus: acs reg olt");
        // Registration is checked in stages: OLT registration, then the TR069 connection, then
        // completion. Each later stage is queried only when the previous one reports its OK state,
        // and the result of the last stage reached is returned. Example: OLT OK but the channel is
        // not OK, so the connection-stage result is returned.
        Cmd cmdReg = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_REGISTER_OLT.ordinal());
        AcsRegStatus.RegisterProcess registerProcess = (AcsRegStatus.RegisterProcess) manager.execute(cmdReg);
        if (registerProcess.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK) {
            SenterLog.e(TAG, "getRegisterStatus: acs reg acsconn");
            cmdReg = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_REGISTER_CONN.ordinal());
            registerProcess = (AcsRegStatus.RegisterProcess) manager.execute(cmdReg);
            if (registerProcess.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK) {
                SenterLog.e(TAG, "getRegisterStatus: acs reg complete");
                cmdReg = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal());
                registerProcess = (AcsRegStatus.RegisterProcess) manager.execute(cmdReg);
                SenterLog.e(TAG, "getRegisterStatus: acs reg return completereg");
            }else
            SenterLog.e(TAG, "getRegisterStatus: acs reg return tr069");
        }else{
            SenterLog.e(TAG, "getRegisterStatus: acs reg return loidauth");
        }

        return registerProcess;
    }

    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        // Does not call the base method. The basic common reply is the object returned; fields
        // from the basic entry, advanced common, H.248 common and H.248 entry replies are copied
        // onto it.
        Cmd cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_GET_VOIPBASICCOMMON.ordinal());
        VoIP tempVoip = (VoIP) manager.execute(cmdVoIP);

        cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_GET_VOIPBASICENTRY0.ordinal());
        VoIP tempvoipBasicEntry0 = (VoIP) manager.execute(cmdVoIP);

        cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_GET_VOIPADVANCEDCOMMON.ordinal());
        VoIP advanceCommon = (VoIP) manager.execute(cmdVoIP);

        // Only the SIP domain is taken from the advanced settings; the display number,
        // credentials, display name and port-enable flag come from entry 0.
        tempVoip.setVoIPAdvancedSIPDomain(advanceCommon.getVoIPAdvancedSIPDomain());
        tempVoip.setVoIPBasicSIPDisplayNumber(tempvoipBasicEntry0.getVoIPBasicSIPDisplayNumber());
        tempVoip.setVoIPBasicSIPAuthenticationName(tempvoipBasicEntry0.getVoIPBasicSIPAuthenticationName());
        tempVoip.setVoIPBasicSIPPassword(tempvoipBasicEntry0.getVoIPBasicSIPPassword());
        tempVoip.setVoIPBasicSIPDisplayName(tempvoipBasicEntry0.getVoIPBasicSIPDisplayName());
        tempVoip.setVoIPBasicPortEnable(tempvoipBasicEntry0.isVoIPBasicPortEnable());

        cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_GET_VOIPH248_COMMON.ordinal());
        VoIP tempVoipH248Common = (VoIP) manager.execute(cmdVoIP);

        cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_GET_VOIPH248_ENTRY0.ordinal());
        VoIP voIPH248Entry0 = (VoIP) manager.execute(cmdVoIP);
        // Most H.248 fields come from the common reply; only the physical termination id comes
        // from entry 0.
        tempVoip.setVoIPH248DeviceID(tempVoipH248Common.getVoIPH248DeviceID());
        tempVoip.setVoIPH248MGPort(tempVoipH248Common.getVoIPH248MGPort());
        tempVoip.setVoIPH248MGControler(tempVoipH248Common.getVoIPH248MGControler());
        tempVoip.setVoIPH248MGControlerPort(tempVoipH248Common.getVoIPH248MGControlerPort());
        tempVoip.setVoIPH248SBMGControler(tempVoipH248Common.getVoIPH248SBMGControler());
        tempVoip.setVoIPH248SBMGControlerPort(tempVoipH248Common.getVoIPH248SBMGControlerPort());
        tempVoip.setVoIPH248EphemeralTermIDNum(tempVoipH248Common.getVoIPH248EphemeralTermIDNum());
        tempVoip.setVoIPH248EphemeralTermIDUniform(tempVoipH248Common.isVoIPH248EphemeralTermIDUniform());
        tempVoip.setVoIPH248PhysicalTermID(voIPH248Entry0.getVoIPH248PhysicalTermID());


        SenterLog.e(TAG, "getVoIP: " + tempVoip.toString());
        return tempVoip;
    }

    /*
        if (SIP)
        eg_set_voipbasic_SIPProtocol
        eg_set_voipbasic_RegistServer
        eg_set_voipbasic_RegistServer_Port
        eg_set_voipbasic_SIPProxyAddr
        eg_set_voipbasic_SIPProxyAddr_Port
        eg_set_voipbasic_SIPOutboundProxyAddr
        eg_set_voipbasic_SIPOutboundProxyAddr_Port
        eg_set_voipbasic_SIPPreprxServer
        eg_set_voipbasic_SIPAuthName
        eg_set_voipbasic_SIPPassword
        eg_set_voipbasic_SIPDisplayName
        eg_set_voipbasic_Portenable
        eg_set_voipbasic_commit
        eg_set_save_db

        if (H248)
        eg_set_voipbasic_SIPProtocol
        eg_set_voiph248_deviceid
        eg_set_voiph248_mgport
        eg_set_voiph248_mgcontroler
        eg_set_voiph248_mgcontroler_port
        eg_set_voiph248_sbmgcontroler
        eg_set_voiph248_sbmgcontroler_port
        eg_set_voidh248_ephemeralTermIDUniform
        eg_set_voidh248_ephemeralTermIDNum
        eg_set_voidh248_physicaltermid
        eg_set_voipbasic_commit
        eg_set_voiph248_commit
        eg_set_save_db
         */
    @Override
    public boolean setVoIP(VoIP voIP) throws IOException, InterruptedException {
        // Each step receives the whole VoIP object and the first failed step returns false at
        // once; settings written before that point stay on the device. A protocol other than SIP,
        // IMS SIP or H.248 returns false without sending anything.
        Cmd cmdVoIP = null;
        switch (voIP.getVoIPSIPProtocol()) {
            case SIP:
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_SAVE_DB.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP)) {
                    return false;
                }
                break;
            case IMSSIP:
                // The IMS SIP sequence adds the SIP domain and display number to the plain SIP
                // steps, and commits the advanced settings as well as the basic ones before
                // saving.
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPADVANCED_COMMIT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_SAVE_DB.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP)) {
                    return false;
                }
                break;
            case H248:
                // The protocol is set through the basic SIP protocol command even for H.248, then
                // the H.248 parameters are written, then basic and H.248 commits run before the
                // save.
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPH248_DEVICEID.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPH248_MGPORT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPH248_MGCONTROLER.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPH248_SBMGCONTROLER.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIDH248_PHYSICALTERMID.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_VOIDH248_COMMIT.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_SET_SAVE_DB.ordinal());
                if (!(Boolean) manager.execute(cmdVoIP, voIP)) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        super.getVoipStatus();

        Cmd cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_GET_VOIP_ENABLE.ordinal());
        // When VoIP is disabled, no status query is sent and initializing is returned, so callers
        // cannot tell a disabled service from one still starting.
        boolean isEnable = (boolean) manager.execute(cmdVoIP);
        if (isEnable) {
            //voip is enable
            cmdVoIP = manager.getCmdByID(Cmd1Enum.EG_GET_VOIP_STATUS.ordinal());
            VoIPCommon.VoipStatus voipStatus = (VoIPCommon.VoipStatus) manager.execute(cmdVoIP);
            return voipStatus;
        } else {
            //voip is disable
            return VoIPCommon.VoipStatus.initializing;
        }
    }

    @Override
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        // Defers entirely to the base class decision.
        return super.isNeedSetConfig();
    }

    @Override
    public Date getTimestamp() throws IOException, InterruptedException {

        // Uses the same extended-version parsing as getDeviceInfo, but falls back to the base
        // class value instead of the latest possible date when the version is empty, has a part
        // count other than three, or does not parse.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) manager.execute(cmd);
        String extendVersion = deviceInfo.extendVersion;
        Date timestamp = new Date(Long.MAX_VALUE);
        if (!TextUtils.isEmpty(extendVersion)) {
            String tsStr;
            String[] split = extendVersion.trim().split("_");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);

            try {
                if (split.length == 3) {
                    tsStr = split[2];
                    timestamp = sdf.parse(tsStr);
                    return timestamp;
                }
            } catch (ParseException e) {

            }
        }

        return super.getTimestamp();
    }

    @Override
    protected boolean needRestoreItms(AreaCodeInfo areaCodeInfo) {
        // ITMS settings need restoring only when area information is given and its code is
        // something other than Common; null area information gives false.
        if ((areaCodeInfo != null) && (areaCodeInfo.getAreaCode() != AreaCodeInfo.AreaCode.Common)) {
            return true;
        }
        return false;
    }

    public List<RawWan> getRawWans() throws IOException, InterruptedException {
        // Queries the LAN-mode command each time with no caching; createWan uses the returned
        // nodes to locate the IPTV WAN.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_LANMODE.ordinal());
        List<RawWan> result = (List<RawWan>) manager.execute(cmd);
        return result;
    }

    @Override
    public boolean setDhcpServerState(boolean isOpen) throws IOException, InterruptedException {
        // Sends the requested state to the device and returns the command's Boolean result.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_DHCP_STATE.ordinal());
        boolean result = (boolean) manager.execute(cmd, isOpen);
        return result;
    }

    @Override
    public boolean getDhcpServerState() throws IOException, InterruptedException {
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_DHCP_STATE.ordinal());
        boolean result = (boolean) manager.execute(cmd);
        return result;
    }

    @Override
    public boolean setWanDhcpServerState(String index, boolean isOpen) throws IOException, InterruptedException {
        // The WAN index and the desired state are passed together as the command arguments.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_WAN_DHCP_STATE.ordinal());
        boolean result = (boolean) manager.execute(cmd, index, isOpen);
        return result;
    }

    @Override
    public boolean setWanDhcpRealyState(String index, boolean isOpen) throws IOException, InterruptedException {
        // createWan calls this with a node from getRawWans as the index when a new IPTV WAN is
        // created.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_WAN_DHCP_REALY_STATE.ordinal());
        boolean result = (boolean) manager.execute(cmd, index, isOpen);
        return result;
    }

    // IPTV is supported by firmware built from this date on
    private boolean checkIptv(Date timestamp) {

        // Example: a timestamp of 201804020000 compares equal and passes, 201804011159 fails, and
        // the latest-possible fallback date always passes.
        String timeStr = "201804020000";
        Date date = parseDate(timeStr);

        return date.compareTo(timestamp) <= 0;
    }

    /**
     * Parses yyyyMMddHHmm text and returns the latest possible date when parsing fails, the same
     * fallback getDeviceInfo uses.
     */
    private static Date parseDate(String timeStr) {
        Date date;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        try {
            date = sdf.parse(timeStr);
            return date;
        } catch (ParseException e) {
            date = new Date(Long.MAX_VALUE);
        }
        return date;

    }

    /**
     * A null manager is ignored and leaves any earlier manager in place. Otherwise the manager is
     * stored and every command the methods above look up is registered on it. Some lines pass
     * manager and others commandManager, but after the assignment both name the same object.
     */
    public void init(CommandManager commandManager) {
        if (commandManager == null) {
            return;
        }
        manager = commandManager;
        new CmdEGHeartbeat().register(commandManager);
        new CmdEGCheckPonType().register(commandManager);
        new CmdEGGetOpticalPower().register(commandManager);
        new CmdEGGetOtherState().register(commandManager);
        new CmdEGGetCMCCPonPassword().register(commandManager);
        new CmdEGSetCMCCPonPassword().register(manager);
        new CmdEGSetCMCCCommitGponONU().register(manager);
        new CmdEGGetItmsAuthInfo().register(commandManager);
        new CmdEGGetExtendVer().register(commandManager);
        new CmdEGGetOperator().register(commandManager);
        new CmdEGGetSerialNM().register(commandManager);
        new CmdEGReboot().register(commandManager);
        new CmdEGReset().register(commandManager);
        new CmdEGClear().register(commandManager);
        new CmdEGSaveDB().register(commandManager);
        new CmdEGActivePartition().register(commandManager);
        new CmdEGTFTPUpdateSoftVersion().register(commandManager);
        new CmdEGGetPonState().register(commandManager);
        new CmdEGGetPonRTXStatic().register(commandManager);
        new CmdEGGetPonRTXStatic2().register(commandManager);
        new CmdGSetGPONSN().register(commandManager);
        new CmdGGetGPONSN().register(commandManager);
        new CmdGSetGPONPassword().register(commandManager);
        new CmdGGetGPONPassword().register(commandManager);
        new CmdEGGetBaseMac().register(manager);
        new CmdEGGetXPONLoidAuthInfo().register(manager);
        new CmdEGGetEntryCwmp().register(commandManager);
        new CmdEGGetEntryDeviceAccount().register(commandManager);
        new CmdEGCreateWan().register(commandManager);
        new CmdEGDelWanInstance().register(commandManager);
        new CmdEGGetWanInfo().register(commandManager);
        new CmdEGSetLanMode().register(commandManager);
        new CmdEGGetLanMode().register(commandManager);
        new CmdEGSetTR069WanIpTypePPPoE().register(commandManager);
        new CmdEGModiWanStaticIP().register(commandManager);
        new CmdEGModiWanVlan().register(commandManager);
        new CmdEGModiWanPPPoE().register(commandManager);
        new CmdEGetEponAuthStatus().register(manager);
        new CmdEGGetItmsConfig().register(manager);
        new CmdEGGetManufacturerOUI().register(manager);
        new CmdEGSetAcsRegiste().register(manager);
        new CmdEGSetItmsConfigCommit().register(manager);
        new CmdEGSetItmsConfigPwd().register(manager);
        new CmdEGSetItmsConfigReqPwd().register(manager);
        new CmdEGSetItmsConfigReqUser().register(manager);
        new CmdEGSetItmsConfigURL().register(manager);
        new CmdEGSetItmsConfigUser().register(manager);
        new CmdEGSetManufacturerOUI().register(manager);
        new CmdEGSetManufacturerSN().register(manager);
        new CmdEGSetXPONLOIDAuthInfoLoid().register(manager);
        new CmdEGSetXPONLOIDAuthInfoPwd().register(manager);
        new CmdGGetGPONAuthStatus().register(commandManager);
        new CmdGGetGPONRegStatus().register(commandManager);
        new CmdEGGetXPONLoidAuthStatus().register(commandManager);
        new CmdEGGetACSRegisterStatusOLTReg().register(commandManager);
        new CmdEGGetACSRegisterStatusTR069Conn().register(commandManager);
        new CmdEGGetACSRegisterStatusComplete().register(commandManager);
        new CmdEGSetVoIPBasicCommit().register(commandManager);
        new CmdEGSetVoIPBasicPortEnable().register(commandManager);
        new CmdEGSetVoIPBasicPreprxServer().register(commandManager);
        new CmdEGSetVoIPBasicRegistPort().register(commandManager);
        new CmdEGSetVoIPBasicRegistServer().register(commandManager);
        new CmdEGSetVoIPBasicSIPAuthName().register(commandManager);
        new CmdEGSetVoIPBasicSIPDisplayName().register(commandManager);
        new CmdEGSetVoIPBasicSIPOutProxyAddr().register(commandManager);
        new CmdEGSetVoIPBasicSIPOutProxyPort().register(commandManager);
        new CmdEGSetVoIPBasicSIPProtocol().register(commandManager);
        new CmdEGSetVoIPBasicSIPProxyAddr().register(commandManager);
        new CmdEGSetVoIPBasicSIPProxyPort().register(commandManager);
        new CmdEGSetVoIPBasicSIPPwd().register(commandManager);
        new CmdEGSetVoipAdvancedSave().register(commandManager);
        new CmdEGSetVoIPAdvancedSIPDomain().register(commandManager);
        new CmdEGSetVoIPBasicSIPDisplayNumber().register(commandManager);
        new CmdEGGetVoIPBasicCommon().register(commandManager);
        new CmdEGGetVoIPBasicEntry0().register(commandManager);
        new CmdEGGetVoIPAdvancedCommon().register(commandManager);
        new CmdEGGetVoIPH248Common().register(commandManager);
        new CmdEGGetVoIPH248Entry0().register(commandManager);
        new CmdEGSetVoIPH248DeviceID().register(commandManager);
        new CmdEGSetVoipH248EpheTermIDNum().register(commandManager);
        new CmdEGSetVoIPH248EpheTermIDUniform().register(commandManager);
        new CmdEGSetVoIPH248MGControler().register(commandManager);
        new CmdEGSetVoIPH248MGControlerPort().register(commandManager);
        new CmdEGSetVoIPH248MGPort().register(commandManager);
        new CmdEGSetVoIPH248PhysTermID().register(commandManager);
        new CmdEGSetVoIPH248SBMGControl().register(commandManager);
        new CmdEGSetVoIPh248SBMGControlPort().register(commandManager);

        new CmdEGGetVoipEnable().register(commandManager);
        new CmdEGGetVoipStatus().register(commandManager);

        new CmdEGSetVoIPH248Commit().register(commandManager);
        new CmdEGGetGEMPORT().register(commandManager);
        new CmdEGGetTCONTS().register(commandManager);
        new CmdEGGetLLID().register(commandManager);
        new CmdEGSetMapping2LanOn().register(commandManager);
        new CmdEGSetMapping2LanOff().register(commandManager);
        new CmdEGModifyWanPPPoE().register(commandManager);
        new CmdEGModifyWanVlan().register(commandManager);
        new CmdEGModifyWanNetInfo().register(commandManager);
        new CmdEGSetBaseMac().register(commandManager);
        new CmdEGSetDhcpServerState().register(commandManager);
        new CmdEGGetDhcpServerState().register(commandManager);
        new CmdEGSetWanDhcpServerState().register(commandManager);
        new CmdEGGetWanDhcpServerState().register(commandManager);
        new CmdEGSetWanDhcpRealyState().register(commandManager);
        new CmdEGGetWanDhcpRealyState().register(commandManager);
        new CmdEGGetSfpMode().register(commandManager);

    }

    @Override
    public int getRate() {
        // Returns a fixed value without querying the device.
        return 1000;
    }


    @Override
    public boolean isTR069WanConnect() throws IOException, InterruptedException {
        // Always reports false without querying the device.
        return false;
    }
}
