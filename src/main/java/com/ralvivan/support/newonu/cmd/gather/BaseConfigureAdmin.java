/*
 * Gives the ONU families' configure admins a common base in which most operations answer null or
 * false, or true for the LAN mapping, until a family overrides them. The members with real
 * behaviour keep the wanted settings locally. WANs, with their PPPoE and network details, and the
 * ITMS identity go to database tables through BaseDao, and the area code goes to shared
 * preferences. isNeedSetConfig compares those stored settings with what the overridable getters
 * report. prepareRegisterConfig writes the area code, in some cases the stored ITMS identity, and
 * then the LOID. Database SQLExceptions are rethrown as IOException so callers see one failure
 * type.
 */
package com.ralvivan.support.newonu.cmd.gather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.newonu.dao.BaseDao;
import com.ralvivan.support.newonu.dao.OnuDbHelper;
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

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What every ONU family's configure admin shares: the ONU's power, the database of the WAN and
 * ITMS settings written through it, the area code, and the registration preparation. The
 * families override the operations their ONU has and call these first; an operation a family
 * lacks answers null or false here.
 */
public abstract class BaseConfigureAdmin {
    /**
     * Preferences file that holds the area code as two enum names, written by setAreaCode and read
     * by getAreaCode.
     */
    private static final String PREFS = "onu_config";
    private static final String KEY_OPERATOR = "operator";
    private static final String KEY_AREA_CODE = "area_code";

    protected final Context mContext;
    protected final Power.IPower mPower;
    /**
     * setItmsAuthInfo deletes every row before saving, so it leaves one identity; readers take the
     * first row.
     */
    protected final BaseDao<ItmsAuthInfo> mItmsAuthInfoDao;
    /**
     * createWan keeps at most one stored WAN per service model.
     */
    protected final BaseDao<Wan> mWanDao;
    /**
     * These two DAOs save only complete PPPoE and network details; see createWan.
     */
    private final BaseDao<Wan.PPPoE> mPppoeDao;
    private final BaseDao<Wan.NetInfo> mNetInfoDao;

    public BaseConfigureAdmin(Context context, Power.IPower power) {
        mContext = context;
        mPower = power;
        // All four DAOs share this one helper.
        OnuDbHelper helper = new OnuDbHelper(context);
        mItmsAuthInfoDao = new BaseDao<>(helper, ItmsAuthInfo.class);
        mWanDao = new BaseDao<>(helper, Wan.class);
        mPppoeDao = new BaseDao<>(helper, Wan.PPPoE.class);
        mNetInfoDao = new BaseDao<>(helper, Wan.NetInfo.class);
    }

    /** Registers the family's commands on the manager that reaches the ONU. */
    public abstract void init(CommandManager commandManager);

    /**
     * The default for families without this operation; the same null or false answer marks each
     * unsupported operation below.
     */
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        return null;
    }

    public boolean setLoidAuthInfo(LoidAuthInfo authInfo) throws IOException, InterruptedException {
        return false;
    }

    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        return null;
    }

    /** Keeps the WAN as the stored one of its service model. */
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        // Deleting first makes a second createWan for the same service model replace the stored
        // WAN rather than add another.
        try {
            deleteStoredWans(wan);
            // Credentials are saved only when both user and password are non-null; otherwise
            // nothing goes through mPppoeDao, but the WAN itself is still saved.
            if (wan.pppoe != null && wan.pppoe.getUser() != null && wan.pppoe.getPassword() != null) {
                mPppoeDao.save(wan.pppoe);
            }
            Wan.NetInfo net = wan.netInfo;
            // ip, mask, gateway and dns1 are required; dns2 may be null.
            if (net != null && net.getIp() != null && net.getMask() != null && net.getGateway() != null
                    && net.getDns1() != null) {
                mNetInfoDao.save(net);
            }
            mWanDao.save(wan);
            // The result is SUCCESS unless the database throws.
            return Wan.ErrorNO.SUCCESS;
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /** Drops the stored WAN of the WAN's service model. */
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        try {
            // Having no stored WAN of this service model is not an error.
            deleteStoredWans(wan);
            return Wan.ErrorNO.SUCCESS;
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    private void deleteStoredWans(Wan wan) throws SQLException {
        // Matches on the serviceModel column alone, so the passed WAN's other fields play no part.
        for (Wan stored : mWanDao.queryForEq("serviceModel", wan.getServiceModel())) {
            mWanDao.delete(stored);
        }
    }

    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        return null;
    }

    /**
     * isNeedSetConfig treats this null as the ONU having no WANs.
     */
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        return null;
    }

    /** Notes the PON type the ONU is switched to. */
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        // Records the type in the OnuState singleton and reports success; this base version sends
        // nothing to the ONU.
        OnuState.getInstance().setPonType(ponType);
        return true;
    }

    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        return null;
    }

    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        return null;
    }

    /**
     * With this null answer, isNeedSetConfig reports a set as needed whenever an identity is
     * stored.
     */
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        return null;
    }

    /** Keeps the ITMS identity as the stored one, which setPonType and prepareRegisterConfig use. */
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        try {
            // Clears every stored row so the table holds only the new identity.
            for (ItmsAuthInfo stored : mItmsAuthInfoDao.queryAll()) {
                mItmsAuthInfoDao.delete(stored);
            }
            mItmsAuthInfoDao.save(itmsAuthInfo);
            return true;
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        return null;
    }

    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        return null;
    }

    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        return null;
    }

    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        return false;
    }

    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        return null;
    }

    public boolean setItmsConfig(Tr069Config tr069Config) throws IOException, InterruptedException {
        return false;
    }

    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        return null;
    }

    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        return null;
    }

    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        return null;
    }

    public boolean isOpticalConnected() throws IOException, InterruptedException {
        return false;
    }

    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        return null;
    }

    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        return null;
    }

    public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        return false;
    }

    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        return null;
    }

    public boolean reset() throws IOException, InterruptedException {
        return false;
    }

    public boolean reboot() throws IOException, InterruptedException {
        return false;
    }

    public boolean clear() throws IOException, InterruptedException {
        return false;
    }

    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        return false;
    }

    public boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException {
        return false;
    }

    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        return null;
    }

    public boolean sendHeartbeat() throws IOException, InterruptedException {
        return false;
    }

    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        return null;
    }

    /**
     * True when the ONU lacks the settings stored here: a stored WAN whose service model it has
     * no WAN for, or a stored ITMS identity other than the one it reports.
     */
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        try {
            // getWans is the family's reading of the ONU; the base null makes every stored WAN
            // count as missing.
            List<Wan> wans = getWans();
            for (Wan stored : mWanDao.queryAll()) {
                // One stored WAN missing on the ONU is enough, and the ITMS check is then skipped.
                if (!hasWanServiceModel(wans, stored)) {
                    return true;
                }
            }
            List<ItmsAuthInfo> itms = mItmsAuthInfoDao.queryAll();
            // With no stored identity the answer rests on the WANs alone.
            if (!itms.isEmpty()) {
                ItmsAuthInfo device = getItmsAuthInfo();
                // Only serial number and OUI are compared, with null equal to empty. Example: a
                // stored serial "" and a device serial null count as equal.
                return device == null || !isStringEqual(device.serialNumber, itms.get(0).serialNumber)
                        || !isStringEqual(device.manufacturerOUI, itms.get(0).manufacturerOUI);
            }
            return false;
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    public boolean map2LanOn() throws IOException, InterruptedException {
        // This default reports success without doing anything.
        return true;
    }

    public boolean map2LanOff() throws IOException, InterruptedException {
        return true;
    }

    /**
     * Readies the ONU for registration: the area code, the stored ITMS identity where the family
     * needs it restored for that area, then the LOID. True when every write succeeded.
     */
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo)
            throws IOException, InterruptedException {
        // A null area code is skipped and counts as success; otherwise the preference commit's
        // result starts the tally.
        boolean result = areaCodeInfo == null || setAreaCode(areaCodeInfo);
        // needRestoreItms is false in the base, so only families that override it write the
        // identity back.
        if (needRestoreItms(areaCodeInfo)) {
            try {
                List<ItmsAuthInfo> itms = mItmsAuthInfoDao.queryAll();
                if (!itms.isEmpty()) {
                    // Dispatches to the family's setItmsAuthInfo if it overrides it; in the base
                    // this deletes the stored row and saves it again.
                    result &= setItmsAuthInfo(itms.get(0));
                }
            } catch (SQLException e) {
                throw new IOException(e);
            }
        }
        // setLoidAuthInfo is evaluated first, so it runs even after earlier failures. The base
        // returns false, so the call fails unless a family overrides it.
        return setLoidAuthInfo(loidAuthInfo) && result;
    }

    /** The area code last set, or null. */
    public AreaCodeInfo getAreaCode() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String operator = sp.getString(KEY_OPERATOR, null);
        String areaCode = sp.getString(KEY_AREA_CODE, null);
        // setAreaCode writes both keys together; if either is absent, no area code counts as set.
        if (operator == null || areaCode == null) {
            return null;
        }
        // valueOf throws IllegalArgumentException when a stored name matches no enum constant.
        return new AreaCodeInfo(AreaCodeInfo.Operator.valueOf(operator), AreaCodeInfo.AreaCode.valueOf(areaCode));
    }

    /**
     * A null area code, operator or code throws NullPointerException; the result is commit's
     * synchronous success flag.
     */
    public boolean setAreaCode(AreaCodeInfo areaCode) throws IOException, InterruptedException {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_OPERATOR, areaCode.getOperator().name())
                .putString(KEY_AREA_CODE, areaCode.getAreaCode().name())
                .commit();
    }

    /** The firmware's build time when the ONU does not tell it: the oldest possible. */
    public Date getTimestamp() throws IOException, InterruptedException {
        // Epoch zero, so any real build time compares as newer.
        return new Date(0);
    }

    /** Whether prepareRegisterConfig writes the stored ITMS identity back for this area. */
    protected boolean needRestoreItms(AreaCodeInfo areaCodeInfo) {
        return false;
    }

    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        return false;
    }

    public String getAuthPassword() throws IOException, InterruptedException {
        return null;
    }

    public boolean setGponPassword(String password) throws IOException, InterruptedException {
        return false;
    }

    public String getGponPassword() throws IOException, InterruptedException {
        return null;
    }

    /** The PON line rate; -1 when unknown. */
    public int getRate() {
        return -1;
    }

    public boolean update(String version, String ip) throws IOException, InterruptedException {
        return false;
    }

    public boolean update(String version, OnuConst.PonType ponType) throws IOException, InterruptedException {
        return false;
    }

    public boolean update(String version, String ip, OnuConst.PonType ponType) throws IOException, InterruptedException {
        return false;
    }

    public boolean isTR069WanConnect() throws IOException, InterruptedException {
        return false;
    }

    /** The operator of the area code. */
    public AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException {
        AreaCodeInfo areaCodeInfo = getAreaCode();
        return areaCodeInfo == null ? null : areaCodeInfo.getOperator();
    }

    public VoIP getVoIP() throws IOException, InterruptedException {
        return null;
    }

    public boolean setVoIP(VoIP voIP) throws IOException, InterruptedException {
        return false;
    }

    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        return null;
    }

    public boolean setDhcpServerState(boolean isOpen) throws IOException, InterruptedException {
        return false;
    }

    public boolean getDhcpServerState() throws IOException, InterruptedException {
        return false;
    }

    public boolean setWanDhcpServerState(String index, boolean isOpen) throws IOException, InterruptedException {
        return false;
    }

    public boolean setWanDhcpRealyState(String index, boolean isOpen) throws IOException, InterruptedException {
        return false;
    }

    /** True when the list holds a WAN of the same service model. */
    protected boolean hasWanServiceModel(List<Wan> wans, Wan wan) {
        // Matches with Wan.equals through List.contains; a null list matches nothing.
        return wans != null && wans.contains(wan);
    }

    /** Null and "" count as the same value. */
    protected boolean isStringEqual(String a, String b) {
        // Example: (null, "") gives true, and ("a", null) gives false.
        return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
    }
}
