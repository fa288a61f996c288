/*
 * Drives power and signal pins through sysfs nodes, and decides which hardware functions may be
 * powered at the same time. Each public power method hands off to a FunctionPowerStatement
 * constant. That constant obtains its named mutex only after checking the symmetric Parallell
 * table against functions already obtained, then writes its declared pin levels through Pin8929.
 * Switching off clears only the pins that no other obtained function still marks, then gives the
 * mutex back. All of this runs under the shared CheckLocker, a fair reentrant lock paired with an
 * exclusive file lock. Ethernet, DHCP and PPPoE are sent as requests through LocalSocketClient,
 * and GPS is switched by broadcast.
 */
package com.ralvivan.support.porting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType;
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
 * Implements ISystemControlAbstract. All state shared between instances lives in the static
 * CheckLocker and the enum constants, so separate instances coordinate through them.
 */
class SystemCtlMSM8929 extends ISystemControlAbstract {
    private static final String TAG = SystemCtlMSM8929.class.getName();
    /**
     * The single CheckLocker that every FunctionPowerStatement method locks and releases. It is
     * created during class initialization, so checkFile may create or re-permission the lock file
     * at that point.
     */
    private static final CheckLocker checkLocker = new CheckLocker();
    /**
     * Barcode scanner control. Power and trigger are written straight to the scanner's sysfs
     * nodes, while ownership goes through FunctionPowerStatement.Barcode, whose pin row is all x,
     * so obtaining it changes no pins.
     */
    private SystemOper.BarcodeScannerHandle barcodeScannerHandle = new SystemOper.BarcodeScannerHandle() {

        // True when the trigger may still be on: set by trigOn and powerOff, cleared by trigOff.
        // trigOn reads it to decide whether to drop the trigger before raising it.
        private boolean isUntriggNeed = true;
        // Fixed configuration: the model is always TriggedByPin and cannot be changed, and refresh
        // does nothing.
        BarcodeBuildConfiguration barcodeBuildConfiguration = new BarcodeBuildConfiguration() {

            @Override
            public void refresh() {

            }

            // Changing the model always throws UnsupportedOperationException, consistent with
            // barcodeModelRevisable returning false.
            @Override
            public void barcodeModel(BarcodeModel barcodeModel) throws IOException {
                throw new UnsupportedOperationException();
            }

            @Override
            public BarcodeModel barcodeModel() {
                return BarcodeModel.TriggedByPin;
            }

            @Override
            public boolean barcodeModelRevisable() {
                return false;
            }

        };

        // Writing the trigger off first also clears isUntriggNeed, so the scanner powers up with
        // its trigger released.
        @Override
        public void powerOn() {
            trigOff();
            BusyBox.echo("on", "/sys/devices/soc.0/scan_se955.71/power_status");
        }

        // After power is cut the trigger state is treated as unknown, so the next trigOn releases
        // it first.
        @Override
        public void powerOff() {
            BusyBox.echo("off", "/sys/devices/soc.0/scan_se955.71/power_status");
            isUntriggNeed = true;
        }

        // When the flag is set, the trigger is written off and held off for 20 ms before being
        // written on. Example: two trigOn calls after powerOn write on, then off, wait 20 ms, on.
        @Override
        public void trigOn() {
            if (isUntriggNeed) {
                trigOff();
                SystemClock.sleep(20);
            }
            BusyBox.echo("on", "/sys/devices/soc.0/scan_se955.71/start_scan");
            isUntriggNeed = true;
        }

        @Override
        public void trigOff() {
            BusyBox.echo("off", "/sys/devices/soc.0/scan_se955.71/start_scan");
            isUntriggNeed = false;
        }


        // Tries to take the Barcode function. An empty set means it is now held here, either
        // freshly or already. Otherwise the set lists the colliding functions, or holds Barcode
        // itself when obtain failed with no collision, for example when the mutex relock returned
        // false.
        @Override
        public Set<SystemOper.Function> obtainOrCollision() {
            if (FunctionPowerStatement.Barcode.obtain()) {
                return new HashSet<>();
            }
            // Copied into a HashSet because checkCurrentFunctionsCollisionWith returns an
            // unmodifiable set, and Barcode may need to be added below.
            Set<SystemOper.Function> collision = new HashSet<>(checkCurrentFunctionsCollisionWith(SystemOper.Function.Barcode));
            if (collision.isEmpty()) {
                collision.add(SystemOper.Function.Barcode);
            }
            return collision;
        }

        @Override
        public boolean isObtainedHere() {
            return FunctionPowerStatement.Barcode.isObtainedHere();
        }

        @Override
        public void relinquish() {
            FunctionPowerStatement.Barcode.relinquish();
        }

        @Override
        public BarcodeBuildConfiguration barcodeBuildConfiguration() {
            return barcodeBuildConfiguration;
        }

        @Override
        public String serialportName() {
            return "/dev/ttyHSL1";
        }

        @Override
        public int serialportBandrate() {
            return 9600;
        }
    };

    /**
     * Finds the FunctionPowerStatement constants backing the function and gathers the functions
     * whose obtained statements collide with it. A function that no constant maps to yields an
     * empty set. Example: asking about Barcode while Pon is obtained and Barcode is not held here
     * returns {Pon}, since the table marks that pair as colliding.
     */
    @Override
    public Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(SystemOper.Function function) {
        Set<SystemOper.Function> result = new HashSet<>();
        for (FunctionPowerStatement statement : FunctionPowerStatement.values()) {
            if (statement.statementedFunction == function) {
                for (FunctionPowerStatement collision : FunctionPowerStatement.checkCollisionWith(statement)) {
                    result.add(collision.statementedFunction);
                }
            }
        }
        return Collections.unmodifiableSet(result);
    }
    @Override
    public SystemOper.BarcodeScannerHandle getBarcodeScannerHandle() {
        return barcodeScannerHandle;
    }

    @Override
    public void dmmPowerOn() {
        FunctionPowerStatement.Dmm.takeEffectOn();
    }

    @Override
    public void dmmPowerOff() {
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

    /**
     * Uses isObtained, so it is true when either ONU variant is obtained by any holder, not only
     * when obtained here.
     */
    @Override
    public boolean isONUPowered() {
        return FunctionPowerStatement.Onu2Pin.isObtained() || FunctionPowerStatement.Onu.isObtained();
    }

    /**
     * Likewise true for an Xdsl hold anywhere, as read through isObtained.
     */
    @Override
    public boolean isModemPowered() {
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

    /**
     * Only ONU3Pin and ONU2Pin map to a power statement; any other pin type does nothing.
     * onuPowerOff mirrors this.
     */
    @Override
    public void onuPowerOn(SystemOper.ONUPinType onuPinType) {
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
    public void onuPowerOff(SystemOper.ONUPinType onuPinType) {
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

    /**
     * Writes the XT_GPIO_CPU2 node directly, outside FunctionPowerStatement. No function is
     * obtained, and the sharing check in takeEffectOffTemporary does not see this level.
     */
    @Override
    public void gpioCpu2_On() {
        BusyBox.echo("1", "/sys/devices/soc.0/xt_dev.72/xt_gpio_cpu2");
    }

    @Override
    public void gpioCpu2_Off() {
        BusyBox.echo("0", "/sys/devices/soc.0/xt_dev.72/xt_gpio_cpu2");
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
    public String ponSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    @Override
    public void cableTesterOn() {
        FunctionPowerStatement.CableTester.takeEffectOn();
    }

    @Override
    public void cableTesterOff() {
        FunctionPowerStatement.CableTester.takeEffectOff();
    }

    /**
     * The cable tester uses the PON serial port, so both methods return the same path.
     */
    @Override
    public String cableTesterSerialPortPath() {
        return ponSerialPortPath();
    }

    @Override
    public String telePhoneSerialPortPath() {
        return "/dev/ttyHSL1";
    }

    /**
     * For TelephoneLineTester, takeEffectOn only obtains the function and returns before writing
     * pins. startPhone0 then drives XT_GPIO_CPU2 alone, which TelePhone marks l, so it writes 1.
     */
    @Override
    public void telePhoneOn0() {
        FunctionPowerStatement.TelePhone.takeEffectOn();
        FunctionPowerStatement.TelePhone.startPhone0();
    }

    /**
     * Writes the rest of TelePhone's row: 1 to XT_ADSL_EN, XT_OUT_5V_EN, XT_TRACKER_EN and
     * XT_VBAT_OUT_EN, and 0 to XT_ID_GPIO2 and XT_TRACKER_POWER_EN. It does not obtain anything
     * itself, so it relies on telePhoneOn0 having obtained the function first.
     */
    @Override
    public void telePhoneOn1() {
        FunctionPowerStatement.TelePhone.startPhone1();
    }

    /**
     * Turns off every pin TelePhone marks l, including the XT_GPIO_CPU2 set by telePhoneOn0,
     * unless another obtained function also marks that pin l. Pins written to 0 are left at 0.
     */
    @Override
    public void telePhoneOff() {
        FunctionPowerStatement.TelePhone.takeEffectOff();
    }

    @Override
    public void startNetcard() {
        enableEthernet();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }

    /**
     * Forces the persist.ethdhcp.enabled property to 0 at boot. setprop is issued only when the
     * trimmed current value is not already "0", for example "1" or an empty value.
     */
    @Override
    public void onSystemBootCompleted(Context context) {
        if (!"0".equals(SystemPropOper.getValueFromSysProp("persist.ethdhcp.enabled").trim())) {
            CommunicateShell.postShellComm("setprop persist.ethdhcp.enabled  0");
        }
    }

    @TargetApi(12)
    @Override
    public boolean openGPS(Context context) {
        // GPS is switched on by broadcast. The returned value is whatever awaitGPS reports for the
        // wanted state true.
        Intent gpsIntent = new Intent("senter.system.action.OPEN_GPS");
        gpsIntent.addFlags(0x00000020);
        context.sendBroadcast(gpsIntent);
        return this.awaitGPS(context, true);
    }

    @TargetApi(12)
    @Override
    public boolean closeGPS(Context context) {
        Intent gpsIntent = new Intent("senter.system.action.CLOSE_GPS");
        gpsIntent.addFlags(0x00000020);
        context.sendBroadcast(gpsIntent);
        // awaitGPS is asked about the off state, and its result is inverted before being returned.
        return !this.awaitGPS(context, false);
    }

    /**
     * Reads the live provider state from LocationManager rather than anything cached here.
     */
    @TargetApi(19)
    @Override
    public boolean isGPSOpened(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Existing DHCP processes are stopped before a new one is started. Neither request's result is
     * checked, so this method reports nothing about a failure.
     */
    @Override
    public void startDHCP() {
        SenterLog.v(TAG, "startDHCP in");
        this.stopAllDhcpProcess();
        this.startDhcpProcess();
    }

    @Override
    public void dropDHCP() {
        this.stopAllDhcpProcess();
    }

    /**
     * Reads /data/aimInfo through the shell and expects its first content line to hold four
     * tokens: user, name, password, secret, with the keywords matched ignoring case. Any other
     * shape returns null. Example: "User  abc   PASSWORD xyz" gives {"abc", "xyz"}.
     */
    @Override
    public String[] getPppoeUserNameAndPassword() {
        String[] aim = {"", ""};
        List<String> resultList = CommunicateShell.postShellComm("cat /data/aimInfo");
        // Leading lines that echo the command are dropped so that index 0 holds file content. If
        // nothing remains, the method returns null.
        while (resultList.size() > 0 && resultList.get(0).contains("cat /data/aimInfo")) {
            resultList.remove(0);
        }
        if (resultList.size() == 0 || null == resultList.get(0)) {
            return null;
        }
        String tempStr = resultList.get(0);
        if (!tempStr.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        // Runs of whitespace collapse to single spaces before splitting, so tabs or double spaces
        // still give four tokens. A leading space adds an empty first token, making five, and a
        // secret containing a space gives more than four; both cases return null.
        String[] tmpStrs = tempStr.replaceAll("\\s+", " ").split(" ");
        if (tmpStrs.length != 4) {
            return null;
        }
        if (!tmpStrs[0].toLowerCase().equals("user".toLowerCase())) {
            return null;
        }
        aim[0] = tmpStrs[1];
        if (!tmpStrs[2].toLowerCase().equals("password".toLowerCase())) {
            return null;
        }
        aim[1] = tmpStrs[3];
        return aim;
    }

    @Override
    public void stopPPPoEDial() {
        this.stopPPPoE();
    }

    @Override
    public void startPPPoEDial() {

    }

    @Override
    public int checkPPPoEState() {
        return super.checkPPPoEState();
    }

    /**
     * Asks the local socket service to enable Ethernet and returns its isOk flag. An IOException
     * is printed and reported as false. The other private requests below follow the same pattern,
     * each with its own operation type and timeout argument.
     */
    private boolean enableEthernet() {
        try {
            OperateBean ob = new OperateBean();
            ob.setType(OperationType.enableEthernet);
            OperateResultBean result = LocalSocketClient.sendRequest(ob,
                    OperateResultBean.class, 20000);
            return result.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean disableEthernet() {
        try {
            OperateBean ob = new OperateBean();
            ob.setType(OperationType.disableEthernet);
            OperateResultBean result = LocalSocketClient.sendRequest(ob,
                    OperateResultBean.class, 10000);
            return result.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean startDhcpProcess() {
        SenterLog.v(TAG, "stopAllDhcpProcess in");
        try {
            OperateBean ob = new OperateBean();
            ob.setType(OperationType.startDHCP);
            OperateResultBean result = LocalSocketClient.sendRequest(ob,
                    OperateResultBean.class, 10000);
            return result.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean stopAllDhcpProcess() {
        SenterLog.v(TAG, "stopAllDhcpProcess in");
        try {
            OperateBean ob = new OperateBean();
            ob.setType(OperationType.stopDHCP);
            OperateResultBean result = LocalSocketClient.sendRequest(ob,
                    OperateResultBean.class, 10000);
            return result.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Sends the account inside the request and returns the service's message code unchanged. It
     * passes the largest timeout argument in this class, 100000. On IOException it returns -239
     * instead of a service code.
     */
    @Override
    public int startPPPoEDial(String userName, String password) {
        SenterLog.v(TAG, "startPPPoE in");
        try {
            OperateBean ob = new OperateBean();
            ob.setType(OperationType.startPPPoE);
            ob.setInnerPpPoEAccount(new InnerPPPoEAccount(userName, password));
            OperateResultBean result = LocalSocketClient.sendRequest(ob,
                    OperateResultBean.class, 100000);
            return result.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -239;
    }

    private boolean stopPPPoE() {
        SenterLog.v(TAG, "stopAllDhcpProcess in");
        try {
            OperateBean ob = new OperateBean();
            ob.setType(OperationType.stopPPPoE);
            OperateResultBean result = LocalSocketClient.sendRequest(ob,
                    OperateResultBean.class, 10000);
            return result.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * GPIO lines exposed as sysfs nodes under one device directory. Levels are written as "1" or
     * "0" with BusyBox.echo. They are read either from the node itself or from a cached copy of
     * the kernel's /d/gpio listing.
     */
    private enum Pin8929 implements IPin {

        XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.72/",

                "xt_out_5v_en"), XT_ID_GPIO2(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_id_gpio2"), XT_ADSL_EN(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_adsl_en"), XT_TRACKER_EN(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_tracker_en"), XT_VBAT_OUT_EN(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_vbat_out_en"), XT_GPIO_CPU2(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_gpio_cpu2"), XT_GPIO_REDLIGHT(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_gpio_redlight"), XT_GPIO_CPU1(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_gpio_cpu1"), XT_DSL_VBAT_EN(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_dsl_vbat_en"), XT_GPIO_SWITCH(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_gpio_switch"), XT_TRACKER_POWER_EN(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_tracker_power_en"), XT_ID_5V_EN(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_id_5v_en"), XT_ID_GPIO1(

                "/sys/devices/soc.0/xt_dev.72/",

                "xt_id_gpio1");

        /**
         * The full path is the directory plus the node name. The bare name is kept so it can be
         * matched against /d/gpio lines.
         */
        private Pin8929(String nodeDirName, String NodeName) {

            this.identificationByName = nodeDirName + NodeName;

            this.gpioNodeName = NodeName;

        }

        private final String identificationByName;

        private final String gpioNodeName;

        @Override
        public synchronized String getFullPathName() {

            return this.identificationByName;

        }

        /**
         * Reports whether the line is high. XT_DSL_VBAT_EN, XT_TRACKER_POWER_EN and XT_TRACKER_EN
         * are read directly from their nodes and compared with "1". Every other pin is looked up
         * in the cached lines, which must have been refreshed by update within the last 3000 ms,
         * or IllegalStateException is thrown.
         */
        boolean isGpioEnabled(String gpioName) {

            if (this.gpioNodeName.equalsIgnoreCase(XT_DSL_VBAT_EN.gpioNodeName)

                    || this.gpioNodeName.equalsIgnoreCase(XT_TRACKER_POWER_EN.gpioNodeName)

                    || this.gpioNodeName.equalsIgnoreCase(XT_TRACKER_EN.gpioNodeName)

                    ) {

                return this.isEnabled2("1");

            } else {

                // elapsedRealtime is monotonic, so wall-clock changes do not affect the age test.
                // Example: an update at 10,000 ms allows reads up to and including 13,000 ms.
                long gpioUpdateTime = SystemClock.elapsedRealtime()

                        - Pin8929.gpioStatusInfoUpdateTime;

                if (gpioUpdateTime > 3000) {

                    throw new IllegalStateException(

                            "please update gpio status info first");

                }

                // The first line that contains the name and ends in "hi" means high. Lines ending
                // in "lo" are passed over, and no match at all means low.
                for (int i = 0; i < Pin8929.gpioStatusInfo.size(); i++) {

                    String tempGlineStatus = Pin8929.gpioStatusInfo.get(i);

                    if (!TextUtils.isEmpty(tempGlineStatus)

                            && tempGlineStatus.contains(gpioName)

                            && tempGlineStatus.endsWith("hi")) {

                        SenterLog.w("SDK GPIO", "GPIO [" + gpioName

                                + "] is hi");

                        return true;

                    }

                }

                SenterLog.w("SDK GPIO", "GPIO [" + gpioName + "] is lo");

                return false;

            }

        }

        /**
         * Reads the node fresh on every call, so unlike the cached path in isGpioEnabled it needs
         * no prior update.
         */
        public synchronized boolean isEnabled2(String aim) {

            if (TextUtils.isEmpty(aim))
                throw new IllegalArgumentException("aim can't be null or blank");

            return aim.equalsIgnoreCase(BusyBox.cat(this.getFullPathName()));

        }

        /**
         * Rebuilds the shared cache under the class lock, keeping trimmed lines that name an xt_
         * line or the scanner and contain lo or hi anywhere in them. It then stamps the time that
         * isGpioEnabled checks.
         */
        @TargetApi(19)

        private static void update() {// refresh the cached xt_/scan lines of /d/gpio

            synchronized (Pin8929.class) {

                Pin8929.gpioStatusInfo.clear();

                // Splits on the system line separator, falling back to \r\n when that property is
                // unset.
                String[] gpioName = BusyBox.cat("/d/gpio").split(

                        System.getProperty("line.separator", "\r\n"));

                for (String gpioLineStatus : gpioName) {

                    if (!TextUtils.isEmpty(gpioLineStatus)

                            && (gpioLineStatus.contains("(xt_") || gpioLineStatus.contains("scan"))

                            && (gpioLineStatus.contains("lo") || gpioLineStatus.contains("hi"))

                            )

                        Pin8929.gpioStatusInfo.add(gpioLineStatus.trim());

                }

                Pin8929.gpioStatusInfoUpdateTime = SystemClock

                        .elapsedRealtime();

            }

        }

        /**
         * Zero until the first update, so a cached read before any update fails the age check once
         * uptime passes 3000 ms.
         */
        static long gpioStatusInfoUpdateTime;

        /**
         * Shared by every constant. update clears and refills it, and isGpioEnabled scans it.
         */
        static final List<String> gpioStatusInfo = new ArrayList<>();

        /**
         * Refreshes the cache before each read so the 3000 ms rule in isGpioEnabled always holds.
         * Each call therefore costs a full read of /d/gpio.
         */
        @Override
        public synchronized Boolean isEnabled() {
            update();
            return this.isGpioEnabled(this.gpioNodeName);

        }

        /**
         * Requests to write 0 to XT_VBAT_OUT_EN are dropped. Once written 1, it stays 1 as far as
         * this class goes, whatever an o entry or takeEffectOff asks.
         */
        @Override
        public synchronized void enable(boolean aim) {

            if (this == Pin8929.XT_VBAT_OUT_EN && !aim)
                return;

            BusyBox.echo(aim ? "1" : "0", this.getFullPathName());

        }

    }

    /**
     * One constant per powerable function. Each records how its function needs every Pin8929 line
     * driven: l writes 1, o writes 0, and x leaves the pin alone. Each also holds a named mutex
     * that marks the function as obtained, and consults Parallell to refuse obtaining while a
     * colliding function is obtained.
     */
    private enum FunctionPowerStatement {
        // pin order: ID_GPIO2, ADSL_EN, OUT_5V_EN, TRACKER_EN, GPIO_CPU2, GPIO_REDLIGHT, GPIO_CPU1,
        // VBAT_OUT_EN, DSL_VBAT_EN, GPIO_SWITCH, TRACKER_POWER_EN, ID_5V_EN, ID_GPIO1
        Pon(SystemOper.Function.Pon, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x,
                IPin.Ps.l, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, "Pon"),
        CableTester(SystemOper.Function.CableTester, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x,
                IPin.Ps.l, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, "CableTester"),
        RedLight(SystemOper.Function.RedLight, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.l,
                IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, "RedLight"),
        Lookfor(SystemOper.Function.Lookfor, IPin.Ps.o, IPin.Ps.l, IPin.Ps.l, IPin.Ps.o, IPin.Ps.o, IPin.Ps.x,
                IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, "Lookfor"),
        Xdsl(SystemOper.Function.Xdsl, IPin.Ps.l, IPin.Ps.o, IPin.Ps.l, IPin.Ps.o, IPin.Ps.o, IPin.Ps.x,
                IPin.Ps.x, IPin.Ps.l, IPin.Ps.o, IPin.Ps.x, IPin.Ps.o, IPin.Ps.x, IPin.Ps.x, "Xdsl"),
        Onu(SystemOper.Function.Onu, IPin.Ps.l, IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x,
                IPin.Ps.x, IPin.Ps.l, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, "Onu"),
        Onu2Pin(SystemOper.Function.Onu2Pin, IPin.Ps.x, IPin.Ps.x, IPin.Ps.o, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x,
                IPin.Ps.x, IPin.Ps.l, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, "Onu2Pin"),
        Barcode(SystemOper.Function.Barcode, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x,
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, "Barcode"),
        TelePhone(SystemOper.Function.TelephoneLineTester, IPin.Ps.o, IPin.Ps.l, IPin.Ps.l, IPin.Ps.l, IPin.Ps.l, IPin.Ps.x,
                IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.o, IPin.Ps.x, IPin.Ps.x, "TelephoneLineTester"),
        Dmm(SystemOper.Function.Dmm, IPin.Ps.o, IPin.Ps.l, IPin.Ps.l, IPin.Ps.l, IPin.Ps.l, IPin.Ps.x,
                IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.o, IPin.Ps.x, IPin.Ps.x, "Dmm"),
        Fsm(SystemOper.Function.Fsm, IPin.Ps.l, IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, IPin.Ps.l, IPin.Ps.x,
                IPin.Ps.x, IPin.Ps.l, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, "Fsm"),
        Route(SystemOper.Function.Route, IPin.Ps.x, IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x,
                IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, "Route");

        private final SystemOper.Function statementedFunction;
        /**
         * Holds exactly one Ps per Pin8929 constant, which the end of the constructor enforces.
         */
        private final Map<Pin8929, IPin.Ps> pinsStates = new HashMap<>();
        /**
         * The mutex named FunctionPowerStatementFlag.<name>. Its lock state is what obtain,
         * relinquish and the isObtained checks read and change.
         */
        private final MockMutexByLsc protectionMutex;

        FunctionPowerStatement(SystemOper.Function function, IPin.Ps idGpio2, IPin.Ps adslEn, IPin.Ps out5vEn,
                IPin.Ps trackerEn, IPin.Ps gpioCpu2, IPin.Ps gpioRedlight, IPin.Ps gpioCpu1, IPin.Ps vbatOutEn,
                IPin.Ps dslVbatEn, IPin.Ps gpioSwitch, IPin.Ps trackerPowerEn, IPin.Ps id5vEn, IPin.Ps idGpio1,
                String mutexName) {
            this.statementedFunction = function;
            this.pinsStates.put(Pin8929.XT_ID_GPIO2, idGpio2);
            this.pinsStates.put(Pin8929.XT_ADSL_EN, adslEn);
            this.pinsStates.put(Pin8929.XT_OUT_5V_EN, out5vEn);
            this.pinsStates.put(Pin8929.XT_TRACKER_EN, trackerEn);
            this.pinsStates.put(Pin8929.XT_GPIO_CPU2, gpioCpu2);
            this.pinsStates.put(Pin8929.XT_GPIO_REDLIGHT, gpioRedlight);
            this.pinsStates.put(Pin8929.XT_GPIO_CPU1, gpioCpu1);
            this.pinsStates.put(Pin8929.XT_VBAT_OUT_EN, vbatOutEn);
            this.pinsStates.put(Pin8929.XT_DSL_VBAT_EN, dslVbatEn);
            this.pinsStates.put(Pin8929.XT_GPIO_SWITCH, gpioSwitch);
            this.pinsStates.put(Pin8929.XT_TRACKER_POWER_EN, trackerPowerEn);
            this.pinsStates.put(Pin8929.XT_ID_5V_EN, id5vEn);
            this.pinsStates.put(Pin8929.XT_ID_GPIO1, idGpio1);
            protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag." + mutexName);
            // Catches a pin left out. A failure here aborts initialization of the enum.
            if (this.pinsStates.size() != Pin8929.values().length)
                throw new IllegalArgumentException();

        }

        /**
         * Returns the obtained functions that the table marks as colliding with kind, or an empty
         * set when kind is already held here. Entries that are missing or true never collide.
         */
        public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement kind) {
            final HashSet<FunctionPowerStatement> collisionSet = new HashSet<>();
            try {
                checkLocker.lock();
                if (kind.isObtainedHere()) {
                    return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
                }
                final Map<FunctionPowerStatement, Boolean> compatibleInfo = new HashMap<>();
                // Every constant has a row, possibly empty, because the table's static block
                // creates one for each.
                compatibleInfo.putAll(Parallell.getParallellInfo().get(kind));
                for (FunctionPowerStatement k : compatibleInfo.keySet()) {
                    if (compatibleInfo.get(k) == null || compatibleInfo.get(k)) {
                        continue;
                    }
                    // A self entry counts only when kind is obtained elsewhere. Example: Onu's row
                    // marks Onu as colliding, so Onu cannot be obtained while another holder has
                    // it.
                    if (k == kind && k.isObtainedHere()) {
                        continue;
                    }
                    if (k.isObtained()) {
                        collisionSet.add(k);
                    }
                }
            } finally {
                checkLocker.release();
            }
            return Collections.unmodifiableSet(collisionSet);
        }

        /**
         * Every function obtained by any holder, read through isObtained. takeEffectOffTemporary
         * uses it to see who else still needs a pin.
         */
        private static Set<FunctionPowerStatement> getPowerStatementRunning() {

            Set<FunctionPowerStatement> result = new HashSet<>();

            for (FunctionPowerStatement k : values()) {

                if (k.isObtained()) {

                    result.add(k);

                }

            }

            return Collections.unmodifiableSet(result);

        }

        /**
         * Obtains the function unless it is already held here, then writes its row in Pin8929
         * declaration order. A failed obtain throws IllegalStateException before any pin changes.
         * Example for Xdsl: XT_OUT_5V_EN, XT_ID_GPIO2 and XT_VBAT_OUT_EN get 1. XT_ADSL_EN,
         * XT_TRACKER_EN, XT_GPIO_CPU2, XT_DSL_VBAT_EN and XT_TRACKER_POWER_EN get 0.
         */
        public void takeEffectOn() {

            synchronized (this) {

                try {

                    checkLocker.lock();

                    SenterLog.d(TAG, "takeEffectOn:" + this.statementedFunction.name());

                    if (!this.isObtainedHere() && !this.obtain())

                        throw new IllegalStateException();

                    // TelephoneLineTester pins are written by startPhone0 and startPhone1 instead,
                    // so only the obtain happens here.
                    if (SystemOper.Function.TelephoneLineTester == this.statementedFunction) {

                        return;

                    }
                    for (Pin8929 pin : Pin8929.values()) {

                        IPin.Ps ps = this.pinsStates.get(pin);

                        if (ps == IPin.Ps.l)
                            pin.enable(true);

                        else if (ps == IPin.Ps.o)
                            pin.enable(false);

                    }

                } finally {

                    checkLocker.release();

                }

            }

        }


        /**
         * Clears the pins, then relinquishes. The order matters: takeEffectOffTemporary does
         * nothing unless the function is still held here, so relinquishing first would leave every
         * pin as it was.
         */
        public synchronized void takeEffectOff() {

            try {

                checkLocker.lock();

                SenterLog.d(TAG, "takeEffectOff:" + this.statementedFunction.name());

                this.takeEffectOffTemporary();

                this.relinquish();

            } finally {

                checkLocker.release();

            }

        }

        /**
         * Writes 0 to each pin this function marks l, unless another obtained function also marks
         * it l. Pins marked o are not restored and the mutex is kept. If the function is not held
         * here, a stack trace is printed and nothing changes. Example: with Onu and RedLight
         * obtained, turning Onu off clears XT_ID_GPIO2, XT_OUT_5V_EN and XT_DSL_VBAT_EN but keeps
         * XT_VBAT_OUT_EN.
         */
        public void takeEffectOffTemporary() {

            synchronized (this) {

                try {

                    checkLocker.lock();

                    if (!this.isObtainedHere()) {

                        new IllegalStateException(

                                "function is not obtained here")

                                .printStackTrace();

                        return;

                    }

                    Set<FunctionPowerStatement> activedFunctionPowerStatements = new HashSet<>(getPowerStatementRunning());

                    // This function is itself obtained and marks its own pins l. Without this
                    // removal, every one of its pins would count as still needed.
                    activedFunctionPowerStatements.remove(this);

                    for (Pin8929 index : Pin8929.values()) {

                        if (this.pinsStates.get(index) == IPin.Ps.l) {

                            boolean isObtainedCurrentPinByOtherStatements = false;

                            for (FunctionPowerStatement s : activedFunctionPowerStatements) {

                                if (s.pinsStates.get(index) == IPin.Ps.l) {

                                    isObtainedCurrentPinByOtherStatements = true;

                                    break;

                                }

                            }

                            if (!isObtainedCurrentPinByOtherStatements) {

                                index.enable(false);

                            }

                        }

                    }

                } finally {

                    checkLocker.release();

                }

            }

        }

        /**
         * Succeeds only when no colliding function is obtained. If the mutex is already held here
         * it returns true without relocking; otherwise the relock result decides. The collision
         * check and the relock share one checkLocker hold, so no other call through these methods
         * can obtain a colliding function in between.
         */
        public boolean obtain() {

            synchronized (this) {

                try {

                    checkLocker.lock();

                    Set<FunctionPowerStatement> collision = checkCollisionWith(this);

                    if (collision.size() > 0) {

                        StringBuilder stringBuilder = new StringBuilder();

                        for (FunctionPowerStatement s : collision) {

                            stringBuilder.append(" ").append(s.name());

                        }

                        SenterLog.d(TAG,

                                "obtain:" + this.statementedFunction.name() + " failed with collision :" + stringBuilder);

                        return false;

                    }

                    if (this.protectionMutex.isLockedHere()) {

                        SenterLog.d(TAG,

                                "obtain:" + this.statementedFunction.name() + " is locked here");

                        return true;

                    } else {

                        SenterLog.v(TAG,

                                "obtain:" + this.statementedFunction.name() + " is not locked here");

                        boolean relockResult = this.protectionMutex.relock();

                        SenterLog.d(TAG,

                                "obtain:" + this.statementedFunction.name() + " reLock success? " + relockResult);

                        return relockResult;

                    }

                } finally {

                    checkLocker.release();

                }

            }

        }

        public synchronized boolean isObtainedByOther() {

            try {

                checkLocker.lock();

                return this.protectionMutex.isLockedByOther();

            } finally {

                checkLocker.release();

            }

        }

        /**
         * isObtained is true for a hold by anyone, and isObtainedHere only for a hold here.
         * Collision checks use the first and ownership checks the second.
         */
        public boolean isObtained() {

            try {

                checkLocker.lock();

                return this.protectionMutex.isLocked();

            } finally {

                checkLocker.release();

            }

        }

        public boolean isObtainedHere() {

            try {

                checkLocker.lock();

                return this.protectionMutex.isLockedHere();

            } finally {

                checkLocker.release();

            }

        }

        /**
         * Unlocks only a mutex held here, so calling it when the function is not obtained, or
         * calling it twice, does nothing.
         */
        public synchronized void relinquish() {

            try {

                checkLocker.lock();

                if (this.protectionMutex.isLockedHere())

                    this.protectionMutex.unLock();

            } finally {

                checkLocker.release();

            }

        }

        // applies only the pin at ordinal 5 (XT_GPIO_CPU2)
        private void startPhone0() {

            Pin8929 index;

            // TelePhone marks XT_GPIO_CPU2 l, so for it this writes 1, and the loop stops right
            // after that pin.
            for (int int_cursor = 0, length = Pin8929.values().length; int_cursor < length; int_cursor++) {

                if (int_cursor != 5)
                    continue;

                index = Pin8929.values()[int_cursor];

                IPin.Ps ps = this.pinsStates.get(index);

                if (ps == IPin.Ps.l)

                    index.enable(true);

                else if (ps == IPin.Ps.o)

                    index.enable(false);

                break;

            }

        }

        // applies every pin except the one at ordinal 5 (XT_GPIO_CPU2)
        private void startPhone1() {

            Pin8929 index;

            // Pins are applied in declaration order. For TelePhone this makes six writes and
            // leaves its six x pins untouched.
            for (int int_cursor = 0, length = Pin8929.values().length; int_cursor < length; int_cursor++) {

                if (int_cursor == 5)
                    continue;

                index = Pin8929.values()[int_cursor];

                IPin.Ps ps = this.pinsStates.get(index);

                if (ps == IPin.Ps.l)

                    index.enable(true);

                else if (ps == IPin.Ps.o)

                    index.enable(false);

            }

        }

        // columns follow kArray in the static block: 0 = collides, 1 = compatible, 8 = not specified
        private enum Parallell {

            /**
             * Rows are laid out so each pair of different functions appears once. Rows P1 to P8
             * also mark their own function as colliding with itself, while Barcode, Fsm and Route
             * have no self entry. Example: Barcode's row marks Onu, RedLight, Lookfor and Xdsl
             * compatible and CableTester, Pon, TelePhone and Dmm colliding; the Fsm and Route rows
             * add collisions with Barcode.
             */
            P1(Xdsl, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),

            P2(Lookfor, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),

            P3(Dmm, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),

            P4(TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),

            P5(RedLight, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),

            P6(Pon, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),

            P7(CableTester, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),

            P8(Onu, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),

            P9(Barcode, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),

            P10(Fsm, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),

            P11(Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0),

            ;

            private final FunctionPowerStatement functionPowerStatement;

            private final int[] fs;

            Parallell(FunctionPowerStatement functionPowerStatement, int... oneDArr) {

                this.functionPowerStatement = functionPowerStatement;

                this.fs = oneDArr;

            }

            /**
             * Returns the table built once in the static block. Both the outer map and each row
             * are unmodifiable.
             */
            public synchronized static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getParallellInfo() {
                return info;
            }

            public static final Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> info;

            static {

                Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> parallellInfo = new HashMap<>();

                // A row's i-th number refers to kArray[i]. A row longer than this array throws
                // ArrayIndexOutOfBoundsException during class initialization.
                FunctionPowerStatement[] kArray = new FunctionPowerStatement[]{Route, Fsm, Barcode, Onu, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl};

                // Every constant gets a map first, so the mirrored puts below and later row
                // lookups never meet null.
                for (FunctionPowerStatement k : FunctionPowerStatement.values())

                    parallellInfo.put(k, new HashMap<FunctionPowerStatement, Boolean>());

                for (Parallell p : Parallell.values()) {

                    FunctionPowerStatement k = p.functionPowerStatement;

                    int[] pfs = p.fs;

                    for (int kf_i = 0; kf_i < pfs.length; kf_i++) {

                        int kf = pfs[kf_i];

                        Boolean compatible;

                        // Any number other than 0, 1 or 8 aborts initialization with
                        // IllegalArgumentException.
                        if (kf == 0)

                            compatible = false;

                        else if (kf == 1)

                            compatible = true;

                        else if (kf == 8)

                            continue;

                        else

                            throw new IllegalArgumentException();

                        parallellInfo.get(k).put(kArray[kf_i], compatible);

                        // Mirroring makes the table symmetric. Example: Fsm's 0 under Barcode also
                        // lands in Barcode's map as Fsm -> false.
                        parallellInfo.get(kArray[kf_i]).put(k, compatible);

                    }

                }

                // Rows are wrapped as unmodifiable, which is why checkCollisionWith copies a row
                // before using it.
                for (FunctionPowerStatement k : FunctionPowerStatement.values()) {

                    parallellInfo.put(k,

                            Collections.unmodifiableMap(parallellInfo.get(k)));

                }

                info = Collections.unmodifiableMap(parallellInfo);

            }

        }

    }

    /**
     * Guards the power bookkeeping across threads and against other holders of the same file. A
     * fair ReentrantLock orders threads, and an exclusive FileChannel lock is taken only by a
     * thread's outermost hold. Nested lock calls from one thread only raise the hold count.
     */
    private static final class CheckLocker {

        /**
         * Static, so every CheckLocker shares one file. Opening the stream truncates it; only the
         * lock on it is used.
         */
        private static final File file = new File(DeviceRoot.path("/data2/sdk/FunctionPowerStatementCheck"));
        /**
         * Fair, so waiting threads take the lock in arrival order.
         */
        private static final ReentrantLock lock = new ReentrantLock(true);
        /**
         * Non-null exactly while the outermost hold owns the file lock. lock checks that it is
         * null before acquiring.
         */
        private FileLock fileLock;
        private FileChannel fileChannel;
        private FileOutputStream fileOutputStream;

        /**
         * Creates the directory and file through the shell when the file is missing, and changes
         * ownership and mode when it is not writable. The shell results are not checked, so a
         * failure shows up as the next open or lock failing.
         */
        private static void checkFile() {
            if (!file.exists()) {
                CommunicateShell.postShellComm("mkdir /data2/sdk/");
                CommunicateShell.postShellComm("touch /data2/sdk/FunctionPowerStatementCheck");
            }
            if (!file.canWrite()) {
                CommunicateShell
                        .postShellComm("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                CommunicateShell.postShellComm("chmod 755 /data2/sdk");
                CommunicateShell.postShellComm("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        CheckLocker() {
            checkFile();
        }

        /**
         * Blocks until both locks are held. Only a thread's first hold takes the file lock; nested
         * holds return at once. There is no timeout: an IOException is printed and the
         * open-and-lock is retried forever.
         */
        public void lock() {
            SenterLog.v(TAG, "CheckLocker lock:");
            lock.lock();
            if (lock.getHoldCount() == 1) {
                if (this.fileLock != null)
                    throw new IllegalStateException("fileLock!=null");
                // FileChannel is interruptible, so a pending interrupt status would make lock
                // fail. The status is cleared here and restored once the lock is held.
                boolean interrupted = Thread.interrupted();
                // retry until the file lock is acquired
                while (true) {
                    try {
                        try {
                            if (null == fileOutputStream)
                                this.fileOutputStream = new FileOutputStream(file);
                            if (null == fileChannel || !fileChannel.isOpen())
                                this.fileChannel = this.fileOutputStream.getChannel();
                            // Blocking, exclusive lock on the whole file.
                            this.fileLock = this.fileChannel.lock();
                            if (interrupted)
                                Thread.currentThread().interrupt();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        // Reached with no lock only after a failed attempt. The file is checked
                        // again, and the stream and channel are closed and nulled so the next pass
                        // reopens them. An interrupt seen meanwhile is remembered for restoring
                        // later.
                        if (this.fileLock == null) {
                            checkFile();
                            if (Thread.interrupted())
                                interrupted = true;
                            try {
                                if (null != this.fileChannel)
                                    this.fileChannel.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            this.fileChannel = null;
                            try {
                                if (null != this.fileOutputStream)
                                    this.fileOutputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            this.fileOutputStream = null;
                        }
                    }
                }
            }
        }

        /**
         * Must be called by the thread holding the lock, once per lock call; otherwise
         * IllegalStateException is thrown.
         */
        public void release() {
            SenterLog.v(TAG, "CheckLocker release:");
            if (!lock.isLocked())
                throw new IllegalStateException("\u6b64\u9501\u5b9a\u5bf9\u8c61\u672a\u88ab\u9501\u5b9a\uff0c\u5374\u6709\u7ebf\u7a0b\u8981\u5bf9\u5176\u8fdb\u884c\u91ca\u653e");
            if (!lock.isHeldByCurrentThread())
                throw new IllegalStateException("\u5f53\u524d\u7ebf\u7a0b\u672a\u83b7\u53d6\u5230\u6b64\u9501\u5b9a\u5bf9\u8c61\uff0c\u5374\u8981\u5bf9\u5176\u8fdb\u884c\u91ca\u653e");
            // The file lock is dropped only when the last nested hold ends, and before the
            // ReentrantLock is unlocked, so no other thread in this process can reach these fields
            // meanwhile.
            if (lock.getHoldCount() == 1 && this.fileLock != null) {
                // Repeats release until the lock reports itself invalid, printing any exception
                // between tries.
                for (; this.fileLock.isValid(); ) {
                    try {
                        this.fileLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.fileLock = null;
            }
            lock.unlock();
        }

    }

}
