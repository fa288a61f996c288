/*
 * Controls this board's hardware. It drives a barcode scanner through sysfs nodes and powers test
 * functions by writing 1 or 0 to shared GPIO nodes. It also reports serial port paths, sends GPS
 * broadcasts, and issues Ethernet, DHCP and PPPoE requests over a local socket. The public power
 * methods delegate to FunctionPowerStatement, which pairs each function with a per-pin table and a
 * named mutex; a function must be obtained before its pins are driven, and obtaining fails while a
 * function marked incompatible in FunMutexTable is held. Every check and pin change runs under the
 * single static CheckLocker, which serializes threads with a fair ReentrantLock and processes with
 * a lock on a shared file. Powering off lowers only the pins no other held function still needs,
 * then releases the mutex.
 */
package com.ralvivan.support.porting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType;
import com.ralvivan.support.porting.ISystemControlAbstract.IPin.Ps;
import com.ralvivan.support.porting.SystemOper.BarcodeScannerHandle;
import com.ralvivan.support.porting.SystemOper.Function;
import com.ralvivan.support.porting.SystemOper.ONUPinType;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.DeviceRoot;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropOper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Apart from the scanner's trigger flag, instances hold no state: power bookkeeping is static in
 * FunctionPowerStatement and CheckLocker.
 */
class SystemCtlMSM8917 extends ISystemControlAbstract {
    private static final String TAG = SystemCtlMSM8917.class.getName();

    /**
     * The one CheckLocker every FunctionPowerStatement method takes; constructing it at class load
     * runs checkFile, so the lock file is prepared before the first lock call.
     */
    private static final CheckLocker checkLocker = new CheckLocker();

    // 扫描引擎
    private BarcodeScannerHandle barcodeScannerHandle = new BarcodeScannerHandle() {
        // True while start_scan may still be on (initially, after a trigger and after power-off),
        // so the next trigOn first writes off and waits, giving the engine a fresh off-to-on edge.
        private boolean isUntriggNeed = true;

        // Fixed configuration: the scanner is always triggered by pin, the model cannot be
        // revised, the setter throws UnsupportedOperationException and refresh has nothing to
        // reload.
        private BarcodeBuildConfiguration barcodeBuildConfiguration = new BarcodeBuildConfiguration() {

            @Override
            public BarcodeModel barcodeModel() {
                return BarcodeModel.TriggedByPin;
            }

            @Override
            public void barcodeModel(BarcodeModel barcodeModel) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean barcodeModelRevisable() {
                return false;
            }

            @Override
            public void refresh() {
            }
        };

        @Override
        public String serialportName() {
            // Same device node as telePhoneSerialPortPath, so the scanner and the telephone tester
            // share one serial port.
            return "/dev/ttyHSL1";
        }

        @Override
        public int serialportBandrate() {
            return 9600;
        }

        @Override
        public void powerOn() {
            // The trigger is driven low before power is applied so the engine does not start
            // scanning on power-up; this also clears isUntriggNeed.
            trigOff();
            BusyBox.echo("on", "/sys/devices/soc/soc:scan_se955/power_status");
        }

        @Override
        public void powerOff() {
            BusyBox.echo("off", "/sys/devices/soc/soc:scan_se955/power_status");
            // After power-off the trigger node is treated as unknown, so the next trigOn writes
            // off first.
            isUntriggNeed = true;
        }

        @Override
        public void trigOn() {
            // Example: two trigOn calls in a row write on, then off, a 20 ms sleep and on again;
            // after a trigOff the next trigOn writes only on.
            if (isUntriggNeed) {
                trigOff();
                SystemClock.sleep(20);
            }
            BusyBox.echo("on", "/sys/devices/soc/soc:scan_se955/start_scan");
            isUntriggNeed = true;
        }

        @Override
        public void trigOff() {
            BusyBox.echo("off", "/sys/devices/soc/soc:scan_se955/start_scan");
            isUntriggNeed = false;
        }

        @Override
        public BarcodeBuildConfiguration barcodeBuildConfiguration() {
            return barcodeBuildConfiguration;
        }

        // 申请占用条码功能，不关闭任何其他功能
        @Override
        public Set<Function> obtainOrCollision() {
            // The Barcode row marks every pin x, so obtaining touches no pins. When obtain() fails,
            // the conflicting held functions are returned, or Barcode itself when another process
            // holds it.
            if (!FunctionPowerStatement.Barcode.obtain()) {
                Set<Function> collision = new HashSet<Function>(SystemCtlMSM8917.this.checkCurrentFunctionsCollisionWith(Function.Barcode));
                if (collision.isEmpty()) {
                    collision.add(Function.Barcode);
                }
                return collision;
            }
            return new HashSet<Function>();
        }

        // 检查是否由本方占用
        @Override
        public boolean isObtainedHere() {
            // True only when this caller holds the Barcode mutex, not when another holder does.
            return FunctionPowerStatement.Barcode.isObtainedHere();
        }

        @Override
        public void relinquish() {
            // Only the mutex is released; no sysfs node is written, so power and trigger state
            // stay as they were.
            FunctionPowerStatement.Barcode.relinquish();
        }

    };

    @Override
    public BarcodeScannerHandle getBarcodeScannerHandle() {
        return barcodeScannerHandle;
    }

    // 返回与指定功能存在电路冲突的已占用功能集合，本方已占用的不视为冲突
    @Override
    public Set<Function> checkCurrentFunctionsCollisionWith(Function applicantFunction) {
        HashSet<Function> result = new HashSet<>();
        // A Function with no matching constant yields an empty set. Example: with Pon held and
        // Barcode not held here, asking for Barcode returns {Pon}, because the Barcode row has 0
        // in the Pon column.
        for (FunctionPowerStatement functionPowerStatement : FunctionPowerStatement.values()) {
            if (functionPowerStatement.statementedFunction == applicantFunction) {
                for (FunctionPowerStatement f : FunctionPowerStatement.checkCollisionWith(functionPowerStatement)) {
                    result.add(f.statementedFunction);
                }
            }
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    public void dmmPowerOn() {
        // Obtains Dmm and drives its pins; like the other power-on methods below, it throws
        // IllegalStateException from takeEffectOn when a conflicting function is held.
        FunctionPowerStatement.Dmm.takeEffectOn();
    }

    @Override
    public void dmmPowerOff() {
        // Lowers only the pins no other held function needs, then releases the mutex; if Dmm is
        // not held here, nothing is written or released.
        FunctionPowerStatement.Dmm.takeEffectOff();
    }

    @Override
    public void fsmPowerOn() {
        FunctionPowerStatement.Fsm.takeEffectOn();
    }

    @Override
    public void fsmPowerOff() {
        FunctionPowerStatement.Fsm.takeEffectOff();
    }

    @Override
    public boolean isONUPowered() {
        // Uses isObtained, not isObtainedHere, so a hold outside this caller also counts as
        // powered.
        return FunctionPowerStatement.Onu2Pin.isObtained() || FunctionPowerStatement.Onu.isObtained();
    }

    @Override
    public boolean isModemPowered() {
        // Like isONUPowered, this reports a hold by any holder, not only this caller.
        return FunctionPowerStatement.Xdsl.isObtained();
    }

    @Override
    public void lookforOn() {
        FunctionPowerStatement.Lookfor.takeEffectOn();
    }

    @Override
    public void lookforOff() {
        FunctionPowerStatement.Lookfor.takeEffectOff();
    }

    @Override
    public void modemPowerOn() {
        FunctionPowerStatement.Xdsl.takeEffectOn();
    }

    @Override
    public void modemPowerOff() {
        FunctionPowerStatement.Xdsl.takeEffectOff();
    }


    @Override
    public void onuPowerOn(ONUPinType onuPinType) {
        // A pin type other than ONU3Pin or ONU2Pin is ignored, here and in onuPowerOff.
        switch (onuPinType) {
            case ONU3Pin:
                FunctionPowerStatement.Onu.takeEffectOn();
                break;
            case ONU2Pin:
                FunctionPowerStatement.Onu2Pin.takeEffectOn();
                break;
            default:
                break;
        }
    }

    @Override
    public void onuPowerOff(ONUPinType onuPinType) {
        switch (onuPinType) {
            case ONU3Pin:
                FunctionPowerStatement.Onu.takeEffectOff();
                break;
            case ONU2Pin:
                FunctionPowerStatement.Onu2Pin.takeEffectOff();
                break;
            default:
                break;
        }
    }

    @Override
    public void routerPowerOn() {
        FunctionPowerStatement.Route.takeEffectOn();
    }

    @Override
    public void routerPowerOff() {
        FunctionPowerStatement.Route.takeEffectOff();
    }

    @Override
    public void gpioCpu2_On() {
        // Writes the pin directly without obtaining a function or taking checkLocker, so a later
        // takeEffectOff of a function that marks XT_GPIO_CPU2 as l can lower it again.
        Pin8917.XT_GPIO_CPU2.enable(true);
    }

    @Override
    public void gpioCpu2_Off() {
        Pin8917.XT_GPIO_CPU2.enable(false);
    }


    @Override
    public void ponPowerOn() {
        FunctionPowerStatement.Pon.takeEffectOn();
    }

    @Override
    public void ponPowerOff() {
        FunctionPowerStatement.Pon.takeEffectOff();
    }

    @Override
    public void redLightOn() {
        FunctionPowerStatement.RedLight.takeEffectOn();
    }

    @Override
    public void redLightOff() {
        FunctionPowerStatement.RedLight.takeEffectOff();
    }

    @Override
    public void cableTesterOn() {
        FunctionPowerStatement.CableTester.takeEffectOn();
    }

    @Override
    public void cableTesterOff() {
        FunctionPowerStatement.CableTester.takeEffectOff();
    }

    @Override
    public String ponSerialPortPath() {
        // Shared with the cable tester; the mutex table marks Pon and CableTester as unable to
        // coexist, so the two are not held at once.
        return "/dev/ttyHSL0";
    }

    @Override
    public String cableTesterSerialPortPath() {
        return ponSerialPortPath();
    }

    @Override
    public String telePhoneSerialPortPath() {
        // Same node as the scanner's serialportName.
        return "/dev/ttyHSL1";
    }

    @Override
    public void telePhoneOn0() {
        // The first call obtains the telephone tester but sets no pin, because takeEffectOn skips
        // TelephoneLineTester; startPhone0 then raises only XT_GPIO_CPU2.
        FunctionPowerStatement.TelePhone.takeEffectOn();
        FunctionPowerStatement.TelePhone.startPhone0();

    }

    @Override
    public void telePhoneOn1() {
        // Sets the remaining pins without obtaining the function or taking checkLocker, so it
        // expects telePhoneOn0 to have obtained TelephoneLineTester first.
        FunctionPowerStatement.TelePhone.startPhone1();
    }

    @Override
    public void telePhoneOff() {
        // Lowers each pin the TelePhone row marks l that no other held function needs; pins
        // startPhone1 set to 0 stay at 0.
        FunctionPowerStatement.TelePhone.takeEffectOff();

    }

    @Override
    public void startNetcard() {
        // The socket request's result is dropped; stopNetcard does the same.
        enableEthernet();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }

    @Override
    public void onSystemBootCompleted(Context context) {
        // Forces the Ethernet DHCP property to 0 at boot, leaving it alone when it already reads 0
        // after trimming.
        String result = SystemPropOper.getValueFromSysProp("persist.ethdhcp.enabled");
        if (!"0".equals(result.trim())) {
            CommunicateShell.postShellComm("setprop persist.ethdhcp.enabled  0");
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean openGPS(Context context) {
        Intent it = new Intent("senter.system.action.OPEN_GPS");
        it.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // sendBroadcast returns before receivers run, so the answer waits for the provider to
        // change. FLAG_INCLUDE_STOPPED_PACKAGES lets a receiver in a stopped app still get it.
        context.sendBroadcast(it);
        return awaitGPS(context, true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean closeGPS(Context context) {
        // Same broadcast scheme as openGPS, with the close action.
        Intent it = new Intent("senter.system.action.CLOSE_GPS");
        it.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(it);
        return !awaitGPS(context, false);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean isGPSOpened(Context context) {
        // Reads the provider state directly and sends no broadcast.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void startDHCP() {
        SenterLog.v("SystemCtlMSM8917HisenseSt327V3", "startDHCP in");
        // Every DHCP client is stopped before a new one is requested; neither request's result is
        // checked.
        stopAllDhcpProcess();

        startDhcpProcess();
    }

    @Override
    public void stopPPPoEDial() {
        stopPPPoE();
    }

    /**
     * Empty: only the overload that takes a user name and password sends a request.
     */
    @Override
    public void startPPPoEDial() {
    }

    @Override
    public int startPPPoEDial(String userName, String password) {

        SenterLog.v("SystemCtlMSM8917HisenseSt327V3", "startPPPoE in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.startPPPoE);
            operateBean.setInnerPpPoEAccount(new InnerPPPoEAccount(userName, password));
            // Waits up to 100000 ms, ten times the DHCP timeouts, and returns the server's message
            // code unchanged.
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 100000).getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so the caller gets -239 instead of a server code.
        return -239;
    }


    @Override
    public void dropDHCP() {
        stopAllDhcpProcess();
    }

    @Override
    public String[] getPppoeUserNameAndPassword() {
        // Placeholders; every path either fills both slots or returns null.
        String[] strs = new String[]{"", ""};

        // Shell output may echo the command itself first, so those leading lines are dropped
        // before parsing.
        List<String> lstResult = CommunicateShell.postShellComm("cat /data/aimInfo");
        while (lstResult.size() > 0 && lstResult.get(0).contains("cat /data/aimInfo")) {
            lstResult.remove(0);
        }

        if (lstResult.size() == 0 || lstResult.get(0) == null) {
            return null;
        }

        String tmp = lstResult.get(0);
        if (!tmp.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        // Expects exactly four tokens: "User  name1   password pw1" collapses and splits to four,
        // and returns {"name1","pw1"}. A leading space leaves an empty first token, making five,
        // so such a line is rejected.
        tmp = tmp.replaceAll("\\s+", " ");
        String[] strsTmp = tmp.split(" ");
        if (strsTmp.length != 4) {
            return null;
        }
        if (!strsTmp[0].toLowerCase().equals("user".toLowerCase())) {
            return null;
        }
        strs[0] = strsTmp[1];
        if (!strsTmp[2].toLowerCase().equals("password".toLowerCase())) {
            return null;
        }
        strs[1] = strsTmp[3];
        return strs;
    }

    @Override
    public int checkPPPoEState() {
        return super.checkPPPoEState();
    }

    /**
     * Each constant is one GPIO exposed as a file under the xt_dev sysfs directory; writes go to
     * that file, while reads go either to it or to the kernel's GPIO debug listing.
     */
    private enum Pin8917 implements IPin {
        XT_OUT_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc/soc:xt_dev/", "xt_adsl_en"),        // xdsl  电源使能
        XT_TRACKER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_en"),
        XT_VBAT_OUT_EN("/sys/devices/soc/soc:xt_dev/", "xt_vbat_out_en"),
        XT_GPIO_CPU2("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("/sys/devices/soc/soc:xt_dev/", "xt_gpio_redlight"),
        XT_GPIO_CPU1("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu1"),
        XT_DSL_VBAT_EN("/sys/devices/soc/soc:xt_dev/", "xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("/sys/devices/soc/soc:xt_dev/", "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_power_en"),
        XT_ID_GPIO1("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio1"),
        XT_ID_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_id_5v_en"),
        ;

        /**
         * Full node path, for example the directory plus "xt_adsl_en"; enable writes to this file.
         */
        private final String identificationByName;

        @Override
        public synchronized String getFullPathName() {
            return identificationByName;
        }

        /**
         * Bare node name, matched as a substring against the lines of /d/gpio.
         */
        private final String gpioNodeName;
        /**
         * Snapshot shared by all constants, filled by update and read by isGpioEnabled.
         */
        static final List<String> gpioStatusInfo = new ArrayList<String>();
        /**
         * elapsedRealtime of the last update; isGpioEnabled rejects a snapshot older than 3000 ms.
         */
        static long gpioStatusInfoUpdateTime;

        private Pin8917(String path, String nodeName) {
            identificationByName = path + nodeName;
            gpioNodeName = nodeName;
        }

        boolean isGpioEnabled(String strGpio) {
            // Throws IllegalStateException unless update ran within the last 3 seconds.
            if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3000) {
                throw new IllegalStateException("please update gpio status info first");
            }
            // These three pins are read from their own sysfs node instead of the snapshot, and
            // count as on only when the node reads "1", ignoring case.
            if (this == XT_DSL_VBAT_EN || this == XT_TRACKER_POWER_EN || this == XT_TRACKER_EN) {
                return isEnabled2("1");
            }
            for (int i = 0; i < gpioStatusInfo.size(); i++) {
                String strTmp = gpioStatusInfo.get(i);

                // True if any matching line ends with "hi"; a pin with no matching line, or with
                // only lines ending otherwise, counts as off.
                if (!TextUtils.isEmpty(strTmp) && strTmp.contains(strGpio)) {
                    if (strTmp.endsWith("hi")) {
                        SenterLog.w("SDK GPIO" + "GPIO [" + strGpio, "] is hi");
                        return true;
                    }
                }
            }
            SenterLog.w("SDK GPIO", "GPIO [" + strGpio + "] is lo");
            return false;
        }

        private synchronized boolean isEnabled2(String aim) {
            if (TextUtils.isEmpty(aim)) {
                throw new IllegalArgumentException("aim can't be null or blank");
            }
            String status = BusyBox.cat(getFullPathName());
            return aim.equalsIgnoreCase(status);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private static void update() {
            synchronized (Pin8917.class) {
                // Rebuilt from scratch each time. Only lines that name an xt_ or scan GPIO and
                // also contain lo or hi are kept.
                gpioStatusInfo.clear();
                String allGpioStatusInfo = BusyBox.cat("/d/gpio");
                // Split on the platform line separator, falling back to "\r\n" only when that
                // property is absent.
                for (String line : allGpioStatusInfo.split(System.getProperty("line.separator", "\r\n"))) {
                    if (!TextUtils.isEmpty(line)) {
                        if ((line.contains("(xt_") || line.contains("scan"))
                                && (line.contains("lo") || line.contains("hi"))) {
                            gpioStatusInfo.add(line.trim());
                        }
                    }
                }
                gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
            }

        }

        @Override
        public synchronized Boolean isEnabled() {
            // The shared snapshot is refreshed right before it is checked, which keeps
            // isGpioEnabled within its 3 second limit on this path.
            update();
            return isGpioEnabled(gpioNodeName);
        }

        @Override
        public synchronized void enable(boolean isEnable) {
            // XT_VBAT_OUT_EN 只置 1，不置 0
            if (this == XT_VBAT_OUT_EN) {
                if (!isEnable) {
                    return;
                }
            }
            // Writes "1" or "0" on every call, even when the node already holds that value.
            BusyBox.echo(isEnable ? "1" : "0", getFullPathName());
        }
    }

    /**
     * Each constant couples one Function with a desired state for every Pin8917 and a named mutex
     * marking who holds it. Methods take the constant's monitor and then checkLocker, and nested
     * calls rely on both being reentrant.
     */
    private enum FunctionPowerStatement {

        /**
         * Constructor slots run idGpio2, adslEn, out5v, trackerEn, gpioCpu2, redlight, cpu1,
         * vbatOut, dslVbat, switch, trackerPowerEn, id5v, idGpio1, which differs from Pin8917's
         * declaration order; the trailing comments name each slot.
         */
        Pon(Function.Pon,
                Ps.x,// idGpio2State
                Ps.x,// adslEnState
                Ps.x,// out5vEnState
                Ps.x,// trackerEnState
                Ps.x,// gpioCpu2State
                Ps.x,// gpioRedlightState
                Ps.l,// gpioCpu1State
                Ps.l,// vbatOutEnState
                Ps.x,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.x,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "Pon"),
        /**
         * CableTester和Pon相同（共用串口）
         */
        CableTester(Function.CableTester,
                Ps.x,// idGpio2State
                Ps.x,// adslEnState
                Ps.x,// out5vEnState
                Ps.x,// trackerEnState
                Ps.x,// gpioCpu2State
                Ps.x,// gpioRedlightState
                Ps.l,// gpioCpu1State
                Ps.l,// vbatOutEnState
                Ps.x,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.x,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "CableTester"),
        /**
         * RedLight raises only the redlight GPIO and vbatOut, and its mutex row lets it be held
         * alongside Pon and CableTester.
         */
        RedLight(Function.RedLight,
                Ps.x,// idGpio2State
                Ps.x,// adslEnState
                Ps.x,// out5vEnState
                Ps.x,// trackerEnState
                Ps.x,// gpioCpu2State
                Ps.l,// gpioRedlightState
                Ps.x,// gpioCpu1State
                Ps.l,// vbatOutEnState
                Ps.x,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.x,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "RedLight"),
        /**
         * Lookfor raises adslEn, out5v, vbatOut and trackerPowerEn, and lowers idGpio2, trackerEn
         * and gpioCpu2.
         */
        Lookfor(Function.Lookfor,
                Ps.o,// idGpio2State
                Ps.l,// adslEnState
                Ps.l,// out5vEnState
                Ps.o,// trackerEnState
                Ps.o,// gpioCpu2State
                Ps.x,// gpioRedlightState
                Ps.x,// gpioCpu1State
                Ps.l,// vbatOutEnState
                Ps.x,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.l,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "Lookfor"),
        /**
         * Xdsl is the only row that drives dslVbatEn to 0, while Onu and Fsm set it to 1; the
         * mutex table marks Xdsl against both of them as 0.
         */
        Xdsl(Function.Xdsl,
                Ps.l,// idGpio2State
                Ps.o,// adslEnState
                Ps.l,// out5vEnState
                Ps.o,// trackerEnState
                Ps.o,// gpioCpu2State
                Ps.x,// gpioRedlightState
                Ps.x,// gpioCpu1State
                Ps.l,// vbatOutEnState
                Ps.o,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.o,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "Xdsl"),
        /**
         * ONU的3Pin
         */
        Onu(Function.Onu,
                Ps.l,// idGpio2State
                Ps.x,// adslEnState
                Ps.l,// out5vEnState
                Ps.x,// trackerEnState
                Ps.x,// gpioCpu2State
                Ps.x,// gpioRedlightState
                Ps.x,// gpioCpu1State
                Ps.l,// vbatOutEnState
                Ps.l,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.x,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "Onu"),
        /**
         * ONU2Pin
         */
        Onu2Pin(Function.Onu2Pin,
                Ps.x,// idGpio2State
                Ps.x,// adslEnState
                Ps.o,// out5vEnState
                Ps.x,// trackerEnState
                Ps.x,// gpioCpu2State
                Ps.x,// gpioRedlightState
                Ps.x,// gpioCpu1State
                Ps.l,// vbatOutEnState
                Ps.l,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.x,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "Onu2Pin"),
        /**
         * Touches no pin, so takeEffectOn and takeEffectOff for Barcode would only take and
         * release the mutex; scanner power goes through the sysfs nodes in barcodeScannerHandle.
         */
        Barcode(Function.Barcode,
                Ps.x,// idGpio2State
                Ps.x,// adslEnState
                Ps.x,// out5vEnState
                Ps.x,// trackerEnState
                Ps.x,// gpioCpu2State
                Ps.x,// gpioRedlightState
                Ps.x,// gpioCpu1State
                Ps.x,// vbatOutEnState
                Ps.x,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.x,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "Barcode"),

        /**
         * Its flag name is "TelephoneLineTester", not the constant name, and its pins are applied
         * by startPhone0 and startPhone1 rather than by takeEffectOn.
         */
        TelePhone(Function.TelephoneLineTester,
                Ps.o,// idGpio2State
                Ps.l,// adslEnState
                Ps.l,// out5vEnState
                Ps.l,// trackerEnState
                Ps.l,// gpioCpu2State
                Ps.x,// gpioRedlightState
                Ps.x,// gpioCpu1State
                Ps.l,// vbatOutEnState
                Ps.x,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.o,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "TelephoneLineTester"),
        /**
         * Same pin row as TelePhone, and the mutex table marks the two as unable to coexist.
         */
        Dmm(Function.Dmm,
                Ps.o,// idGpio2State
                Ps.l,// adslEnState
                Ps.l,// out5vEnState
                Ps.l,// trackerEnState
                Ps.l,// gpioCpu2State
                Ps.x,// gpioRedlightState
                Ps.x,// gpioCpu1State
                Ps.l,// vbatOutEnState
                Ps.x,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.o,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "Dmm"),
        Fsm(Function.Fsm,
                Ps.l,// idGpio2State
                Ps.x,// adslEnState
                Ps.l,// out5vEnState
                Ps.x,// trackerEnState
                Ps.l,// gpioCpu2State
                Ps.x,// gpioRedlightState
                Ps.x,// gpioCpu1State
                Ps.l,// vbatOutEnState
                Ps.l,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.x,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "Fsm"),
        /**
         * Route raises only out5v and vbatOut.
         */
        Route(Function.Route,
                Ps.x,// idGpio2State
                Ps.x,// adslEnState
                Ps.l,// out5vEnState
                Ps.x,// trackerEnState
                Ps.x,// gpioCpu2State
                Ps.x,// gpioRedlightState
                Ps.x,// gpioCpu1State
                Ps.l,// vbatOutEnState
                Ps.x,// dslVbatEnState
                Ps.x,// gpioSwitchState
                Ps.x,// trackerPowerEnState
                Ps.x,// id5vEnState
                Ps.x,// idGpio1State
                "Route"),;

        /**
         * Filled once by the constructor with one entry per Pin8917 and not changed afterwards.
         */
        private final Map<Pin8917, Ps> pinsStates = new HashMap<Pin8917, Ps>();

        /**
         * The Function this constant stands for; checkCurrentFunctionsCollisionWith finds
         * constants by comparing it.
         */
        private final SystemOper.Function statementedFunction;

        // 跨进程互斥锁，不直接对应管脚电平，只用于标记功能的占用
        private final MockMutexByLsc __protectionMutex;

        /**
         * 功能电路关联表。
         * 管脚值：'l'=上电时置1;'o'=上电时置0;'x'=不操作
         */
        private FunctionPowerStatement(Function function, Ps gate, Ps adslEnState, Ps out5vEnState, Ps trackerEnState, Ps gpioCpu2, Ps gpioRedlight, Ps gpioCpu1, Ps vbatOutEnState, Ps dslVbatEnState, Ps gpioSwitchState, Ps trackerPowerEnState, Ps permission5vState, Ps id_gpio1, String flagName) {
            // Example: the Xdsl row maps XT_ADSL_EN to o and XT_OUT_5V_EN to l, so its
            // takeEffectOn writes 0 and 1 to those two nodes.
            statementedFunction = function;
            pinsStates.put(Pin8917.XT_ID_GPIO2, gate);

            pinsStates.put(Pin8917.XT_ADSL_EN, adslEnState);
            pinsStates.put(Pin8917.XT_OUT_5V_EN, out5vEnState);
            pinsStates.put(Pin8917.XT_TRACKER_EN, trackerEnState);

            pinsStates.put(Pin8917.XT_GPIO_CPU2, gpioCpu2);

            pinsStates.put(Pin8917.XT_GPIO_REDLIGHT, gpioRedlight);

            pinsStates.put(Pin8917.XT_GPIO_CPU1, gpioCpu1);
            pinsStates.put(Pin8917.XT_VBAT_OUT_EN, vbatOutEnState);
            pinsStates.put(Pin8917.XT_DSL_VBAT_EN, dslVbatEnState);
            pinsStates.put(Pin8917.XT_GPIO_SWITCH, gpioSwitchState);
            pinsStates.put(Pin8917.XT_TRACKER_POWER_EN, trackerPowerEnState);
            pinsStates.put(Pin8917.XT_ID_5V_EN, permission5vState);
            pinsStates.put(Pin8917.XT_ID_GPIO1, id_gpio1);
            // 以功能名作为互斥标志名
            __protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag." + flagName);
            // A Pin8917 constant without a put here would make the sizes differ and fail
            // construction.
            if (pinsStates.size() != Pin8917.values().length) {
                throw new IllegalArgumentException();
            }
        }


        /**
         * 返回与此电源实体互斥且已被占用的其他电源实体；此实体已在本方占用时返回空集
         *
         * @param willBeRunFunctionPowerStatement
         * @return 有电源模块冲突的已占用功能电源实体集合
         */
        public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement willBeRunFunctionPowerStatement) {
            final Set<FunctionPowerStatement> result = new HashSet<FunctionPowerStatement>();
            // Holding checkLocker keeps these reads consistent with obtain and relinquish calls
            // that also take it, including those made in other processes.
            try {
                checkLocker.lock();
                if (willBeRunFunctionPowerStatement.__protectionMutex.isLockedHere()) {
                    return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
                }
                // Copies this function's row. Entries are symmetric: Barcode's row gets Pon=false
                // from P9, and Route=false and Fsm=false from P11 and P10.
                final Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> mxT = FunMutexTable.getMutexInfo();
                final Map<FunctionPowerStatement, Boolean> mxR = new HashMap<FunctionPowerStatement, Boolean>(mxT.get(willBeRunFunctionPowerStatement));
                final Set<FunctionPowerStatement> set = mxR.keySet();
                for (final FunctionPowerStatement e : set) {
                    if (mxR.get(e) == null) {
                        continue;
                    }
                    // false 表示不能共存
                    if (!mxR.get(e)) {
                        // The function's own entry, present when its row marks itself 0 as Xdsl's
                        // does, is reported when it is held elsewhere; a hold here has already
                        // returned above.
                        if (e != willBeRunFunctionPowerStatement || !e.__protectionMutex.isLockedHere()) {
                            // 未锁定视为不存在冲突
                            if (!e.__protectionMutex.isLocked()) {
                                continue;
                            }
                            result.add(e);
                        }
                    }
                }
            } finally {
                checkLocker.release();
            }
            return Collections.unmodifiableSet(result);
        }

        /**
         * 查询并返回当前已被占用的功能集
         *
         * @return 已被占用的功能集
         */
        private static Set<FunctionPowerStatement> getPowerStatementRunning() {
            // Includes every holder, this caller among them; it takes no checkLocker itself
            // because its caller already holds it.
            final Set<FunctionPowerStatement> result = new HashSet<FunctionPowerStatement>();
            for (FunctionPowerStatement functionPowerStatement : values()) {
                if (functionPowerStatement.__protectionMutex.isLocked()) {
                    result.add(functionPowerStatement);
                }
            }
            return Collections.unmodifiableSet(result);
        }

        /**
         * 占用本功能并按管脚表设置相关管脚
         */
        public void takeEffectOn() {
            // The constant's monitor is taken first and checkLocker second, as in the other
            // methods here, so the obtain and the pin writes happen under a single hold.
            synchronized (this) {
                try {
                    checkLocker.lock();
                    SenterLog.d(TAG, "takeEffectOn:" + statementedFunction.name());
                    // An existing hold here skips obtain; otherwise a collision or failed relock
                    // throws IllegalStateException before any pin is written.
                    if (!isObtainedHere()) {
                        if (!obtain())
                            throw new IllegalStateException();
                    }
                    // 电话线测试的管脚由 startPhone0/startPhone1 设置
                    if (Function.TelephoneLineTester != statementedFunction) {
                        // Pins marked x are not written, so they keep whatever level was last set
                        // on them.
                        for (Pin8917 pin : Pin8917.values()) {
                            Ps desiredPs = pinsStates.get(pin);
                            // 需要上电的
                            if (desiredPs == Ps.l) {
                                pin.enable(true);
                            }
                            // 需要下电的
                            else if (desiredPs == Ps.o) {
                                pin.enable(false);
                            }
                        }
                    }
                } finally {
                    checkLocker.release();
                }
            }
        }


        /**
         * 下电此本管脚功能实体并释放占用
         */
        public synchronized void takeEffectOff() {
            try {
                checkLocker.lock();
                SenterLog.d(TAG, "takeEffectOff:" + statementedFunction.name());
                // Pins are lowered while the mutex is still held and checkLocker is taken, so a
                // conflicting obtain cannot run in between.
                takeEffectOffTemporary();
                relinquish();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 下电此本管脚功能实体，不释放占用。
         * <p>
         * 仍被其他已占用功能要求置1的管脚保持不变
         */
        public void takeEffectOffTemporary() {
            synchronized (this) {
                try {
                    checkLocker.lock();
                    // When not held here, this logs a stack trace and writes nothing, and
                    // takeEffectOff's relinquish then has nothing to release.
                    if (!isObtainedHere()) {
                        new IllegalStateException("function is not obtained here").printStackTrace();
                        return;
                    }

                    // Functions held by any holder, excluding this one.
                    Set<FunctionPowerStatement> others = new HashSet<FunctionPowerStatement>(getPowerStatementRunning());
                    others.remove(this);

                    for (Pin8917 pin : Pin8917.values()) {
                        // Only l pins are lowered; pins this row drives to 0 with o are not raised
                        // back.
                        if (pinsStates.get(pin) != Ps.l) {
                            continue;
                        }

                        // 如果其他已占用功能也要求此管脚为 1，则不下电
                        boolean pinIsHi = false;
                        for (FunctionPowerStatement fps2 : others) {
                            if (fps2.pinsStates.get(pin) == Ps.l) {
                                pinIsHi = true;
                                break;
                            }
                        }
                        if (!pinIsHi) {
                            // Example: with Onu held, turning Dmm off lowers XT_ADSL_EN,
                            // XT_TRACKER_EN and XT_GPIO_CPU2 but keeps XT_OUT_5V_EN, which Onu
                            // marks l. XT_VBAT_OUT_EN stays high either way because enable ignores
                            // false for it.
                            pin.enable(false);
                        }
                    }
                } finally {
                    checkLocker.release();
                }
            }
        }

        /**
         * 尝试获取此功能的独占权
         *
         * @return 是否成功获取
         */
        public boolean obtain() {
            synchronized (this) {
                try {
                    checkLocker.lock();
                    Set<FunctionPowerStatement> collisionStatements = checkCollisionWith(this);                                // 与已占用功能冲突的功能集合
                    // The collision check runs before the hold check, so a conflicting holder
                    // fails this call even before the mutex is looked at.
                    if (collisionStatements.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (FunctionPowerStatement f2 : collisionStatements) {
                            sb.append(" ");
                            sb.append(f2.name());
                        }
                        SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + sb);
                        return false;
                    }
                    // Reached only when no collision was found; holding the mutex here returns
                    // true without calling relock.
                    if (__protectionMutex.isLockedHere() == true) {
                        SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " is locked here");
                        return true;
                    }
                    SenterLog.v(TAG, "obtain:" + statementedFunction.name() + " is not locked here");
                    // relock decides the result; a false here with no collision reported is what
                    // obtainOrCollision returns as Barcode itself.
                    boolean success = __protectionMutex.relock();
                    SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + success);
                    return success;
                } finally {
                    checkLocker.release();
                }
            }
        }

        /**
         * 这个功能是否被其他方占有
         *
         * @return
         */
        public synchronized boolean isObtainedByOther() {
            try {
                checkLocker.lock();
                // The mutex is read under checkLocker, so the answer matches the state that obtain
                // and relinquish see.
                return __protectionMutex.isLockedByOther();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 此功能是否已经被获取使用
         *
         * @return
         */
        public synchronized boolean isObtained() {
            try {
                checkLocker.lock();
                return __protectionMutex.isLocked();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 本功能是否被调用者获取使用
         *
         * @return
         */
        public synchronized boolean isObtainedHere() {
            try {
                checkLocker.lock();
                return __protectionMutex.isLockedHere();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 如果调用方持有此功能的占用，则释放
         */
        public synchronized void relinquish() {
            try {
                checkLocker.lock();
                // Unlocking is skipped when the mutex is held elsewhere or not at all, so calling
                // this twice does nothing extra.
                if (__protectionMutex.isLockedHere()) {
                    __protectionMutex.unLock();
                }
            } finally {
                checkLocker.release();
            }
        }

        // 只设置序号为 5 的管脚
        private void startPhone0() {

            // Index 5 is XT_GPIO_CPU2 in Pin8917's declaration order, and the TelePhone row marks
            // it l, so this writes 1 to that node; reordering Pin8917 would change the pin
            // touched.
            int number = Pin8917.values().length;
            for (int i = 0; i < number; i++) {
                if (i != 5) {
                    continue;
                }
                Pin8917 pin = Pin8917.values()[i];
                Ps desiredPs = pinsStates.get(pin);
                // 需要上电的
                if (desiredPs == Ps.l) {
                    pin.enable(true);
                }
                // 需要下电的
                else if (desiredPs == Ps.o) {
                    pin.enable(false);
                }
                // Stops after index 5, the only pin this method sets.
                break;
            }
        }

        // 设置除序号 5 以外的管脚
        private void startPhone1() {

            // For TelePhone this writes 0 to XT_ID_GPIO2 and XT_TRACKER_POWER_EN and 1 to
            // XT_ADSL_EN, XT_OUT_5V_EN, XT_TRACKER_EN and XT_VBAT_OUT_EN; x pins are skipped and
            // no lock is taken.
            int number = Pin8917.values().length;
            for (int i = 0; i < number; i++) {
                if (i == 5) {
                    continue;
                }
                Pin8917 pin = Pin8917.values()[i];
                Ps desiredPs = pinsStates.get(pin);
                // 需要上电的
                if (desiredPs == Ps.l) {
                    pin.enable(true);
                }
                // 需要下电的
                else if (desiredPs == Ps.o) {
                    pin.enable(false);
                }
            }
        }

        /**
         * Lower-triangular compatibility table. Each row gives one function's relation to the
         * functions in the column order listed in the static block, and 8 marks a pair set by
         * another row or left unset.
         */
        private enum FunMutexTable {
            /**
             * The last value pairs Xdsl with itself as 0, so a hold of Xdsl elsewhere shows up as
             * a collision when Xdsl is obtained.
             */
            P1(FunctionPowerStatement.Xdsl, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
            P2(FunctionPowerStatement.Lookfor, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
            P3(FunctionPowerStatement.Dmm, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
            P4(FunctionPowerStatement.TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
            P5(FunctionPowerStatement.RedLight, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
            P6(FunctionPowerStatement.Pon, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
            P7(FunctionPowerStatement.CableTester, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
            P8(FunctionPowerStatement.Onu, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
            /**
             * P9 has 8 in its own Barcode column, so Barcode gets no self entry; its conflicts
             * with Fsm and Route come from the third column of P10 and P11.
             */
            P9(FunctionPowerStatement.Barcode, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
            P10(FunctionPowerStatement.Fsm, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),
            P11(FunctionPowerStatement.Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);

            private final FunctionPowerStatement functionPowerStatement;
            private final int[] fs;

            // fs 依次对应 Route, Fsm, Barcode, Onu, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl：
            // 0=不能共存，1=可以共存，8=在另一行给出
            FunMutexTable(FunctionPowerStatement functionPowerStatement, int... isClosedBefore) {
                this.functionPowerStatement = functionPowerStatement;
                this.fs = isClosedBefore;
            }

            /**
             * 各功能与其他功能能否共存的对称表
             */
            public static final Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> info;

            static {
                // Every constant gets a map, even one with no row, so the row lookup in
                // checkCollisionWith finds a map.
                HashMap<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> mx = new HashMap<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>>();
                // Column order of the fs arrays: index i of a row refers to element i here.
                final FunctionPowerStatement[] functionPowerStatementRefrence = new FunctionPowerStatement[]{
                        FunctionPowerStatement.Route,
                        FunctionPowerStatement.Fsm,
                        FunctionPowerStatement.Barcode,
                        FunctionPowerStatement.Onu,
                        FunctionPowerStatement.CableTester,
                        FunctionPowerStatement.Pon,
                        FunctionPowerStatement.RedLight,
                        FunctionPowerStatement.TelePhone,
                        FunctionPowerStatement.Dmm,
                        FunctionPowerStatement.Lookfor,
                        FunctionPowerStatement.Xdsl,
                };
                for (FunctionPowerStatement fps : FunctionPowerStatement.values()) {
                    mx.put(fps, new HashMap<FunctionPowerStatement, Boolean>());
                }
                for (FunMutexTable mx_item : FunMutexTable.values()) {
                    FunctionPowerStatement functionPowerStatement = mx_item.functionPowerStatement;
                    int[] is = mx_item.fs;
                    for (int i = 0; i < is.length; i++) {
                        Boolean b = false;
                        if (is[i] == 0) {
                            b = false;
                        } else if (is[i] == 1) {
                            b = true;
                        } else if ((is[i] == 8)) {
                            continue;
                        } else {
                            // Any value other than 0, 1 or 8 fails class initialization.
                            throw new IllegalArgumentException();
                        }
                        // Each pair is stored both ways, so a later row that sets the same pair
                        // overwrites both entries.
                        mx.get(functionPowerStatement).put(functionPowerStatementRefrence[i], b);
                        mx.get(functionPowerStatementRefrence[i]).put(functionPowerStatement, b);
                    }
                }
                // Inner maps are made read-only after filling, then the outer map as well.
                for (FunctionPowerStatement fps : FunctionPowerStatement.values()) {
                    mx.put(fps, Collections.unmodifiableMap(mx.get(fps)));
                }
                info = Collections.unmodifiableMap(mx);
            }

            /**
             * Returns the same read-only map on every call; checkCollisionWith copies a row before
             * iterating it.
             */
            public synchronized static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getMutexInfo() {
                return info;
            }
        }
    }


    /**
     * 阻塞合作锁。
     * 需要调用 lock方法确保允许在阻塞的情况下进行操作,阻塞方式的调用，并通过 release释放锁定.
     */
    private static final class CheckLocker {
        /**
         * Every process using this class locks this same file, which is what makes checks
         * exclusive across processes.
         */
        private static final File file = new File(DeviceRoot.path("/data2/sdk/FunctionPowerStatementCheck"));
        /**
         * The stream and channel stay open between lock calls and are reopened only after a failed
         * attempt.
         */
        private FileOutputStream fileOutputStream;
        private FileChannel fileChannel;
        private FileLock fileLock;
        /**
         * Static and fair, so waiting threads get the lock in arrival order; its hold count
         * decides when the file lock is taken and released.
         */
        private final static ReentrantLock lock = new ReentrantLock(true);

        CheckLocker() {
            checkFile();
        }

        private static void checkFile() {
            // Creates the directory and file through the shell when the file is absent, and
            // changes ownership and permissions when it is not writable.
            if (!file.exists()) {
                CommunicateShell.postShellComm("mkdir /data2/sdk/");
                CommunicateShell.postShellComm("touch /data2/sdk/FunctionPowerStatementCheck");
            }
            if (!file.canWrite()) {
                CommunicateShell.postShellComm("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                CommunicateShell.postShellComm("chmod 755 /data2/sdk");
                CommunicateShell.postShellComm("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        public void lock() {
            SenterLog.v(TAG, "CheckLocker lock:");
            // Threads block here first. Only a thread's outermost lock goes on to the file, so
            // nested calls from takeEffectOn into obtain and isObtainedHere add no file locking.
            lock.lock();
            if (lock.getHoldCount() != 1) {
                return;
            }
            // At the outermost level release has cleared fileLock, so a non-null value means lock
            // and release calls got out of step.
            if (fileLock != null) {
                throw new IllegalStateException("fileLock!=null");
            }
            // The interrupt flag is cleared so the blocking FileChannel.lock is not aborted by a
            // pending interrupt, and it is set again once the lock is held.
            boolean isInterrupted = Thread.interrupted();
            // 获取文件锁失败时重试，直到成功
            while (true) {
                try {

                    if (fileOutputStream == null) {
                        // FileOutputStream throws FileNotFoundException when the file cannot be
                        // opened, which leads into the retry path below.
                        fileOutputStream = new FileOutputStream(file);
                    }
                    if (fileChannel == null || !fileChannel.isOpen()) {
                        fileChannel = fileOutputStream.getChannel();
                    }
                    // Blocks until no other process holds a lock on the file.
                    fileLock = fileChannel.lock();
                    if (isInterrupted) {
                        Thread.currentThread().interrupt();
                    }
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // After any failed attempt the file is recreated if needed, a new interrupt is
                    // remembered for later, and the stream and channel are closed and cleared so
                    // the next pass reopens them.
                    if (fileLock == null) {
                        checkFile();
                        if (Thread.interrupted()) {
                            isInterrupted = true;
                        }
                        try {
                            if (fileChannel != null) {
                                fileChannel.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fileChannel = null;
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fileOutputStream = null;
                    }
                }
            }
        }

        public void release() {
            SenterLog.v(TAG, "CheckLocker release:");
            // Releasing from a thread that does not hold the lock throws instead of unlocking.
            if (!lock.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            }
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }
            // Only the outermost release frees the file; the loop repeats release until the lock
            // reports invalid, retrying after any exception.
            if (lock.getHoldCount() == 1 && fileLock != null) {
                while (fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileLock = null;
            }

            // Unlocked last, so another thread cannot start its file lock attempt while this
            // thread's lock is still valid.
            lock.unlock();
        }
    }


    /**
     * Sends an enableEthernet request over the local socket and waits up to 20 seconds; true only
     * when the reply reports ok, false after an IOException.
     */
    private boolean enableEthernet() {
        try {
            final OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.enableEthernet);
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 20 * 1000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same as enableEthernet but with a 10 second wait.
     */
    private boolean disableEthernet() {
        try {
            final OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.disableEthernet);
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10 * 1000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests a DHCP client through the local socket, waiting up to 10 seconds; startDHCP calls
     * it after stopAllDhcpProcess.
     */
    private boolean startDhcpProcess() {
        SenterLog.v("SystemCtlMSM8917HisenseSt327V3", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.startDHCP);
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10 * 1000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the socket server to stop every DHCP process; startDHCP and dropDHCP both use it.
     */
    private boolean stopAllDhcpProcess() {
        SenterLog.v("SystemCtlMSM8917HisenseSt327V3", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.stopDHCP);
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10 * 1000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends stopPPPoE with a 10 second wait; stopPPPoEDial drops the result.
     */
    private boolean stopPPPoE() {
        SenterLog.v("SystemCtlMSM8917HisenseSt327V3", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.stopPPPoE);
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10 * 1000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
