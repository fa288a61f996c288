/*
 * Drives the device's 5in1 measurement hardware by writing 1 or 0 to sysfs pin nodes. It also
 * opens and closes GPS through broadcasts, and asks a local-socket service to bring Ethernet, DHCP
 * and PPPoE up or down. Each power function is a FunctionPowerStatement constant that holds one
 * state per pin and a named mutex; the public on/off methods only forward to those constants.
 * Powering on first obtains the mutex, which fails while any function that FunMutexTable marks as
 * exclusive is held. Lock checks and pin changes run under the static CheckLocker, which pairs an
 * in-process fair ReentrantLock with a file lock so that separate processes share the same
 * exclusion.
 */
package com.ralvivan.support.porting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.DeviceRoot;
import com.ralvivan.support.util.SenterLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

class SystemCtlMSM8953 extends ISystemControlAbstract {

    /**
     * Log tag for the power-statement and locker messages; the network helpers below log under
     * their own literal tag instead.
     */
    private final static String TAG = SystemCtlMSM8953.class.getName();
    /**
     * Directory prefix that Pin8953 prepends to each node name, so ADSL_EN resolves to
     * /sys/senter_ctrl/adsl_en.
     */
    private final static String PROFIX_LSC_8953 = "/sys/senter_ctrl/";
    /**
     * Single locker shared by every constant; it is built during class initialization, and its
     * constructor may run shell commands to create the lock file.
     */
    private final static CheckLocker checkLocker = new CheckLocker();

    @Override
    public Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(
            SystemOper.Function functionWaittingForOpen) {
        // Finds each constant that declares the requested function and unions their collisions,
        // translated back to Function values. The set is empty when this process already holds the
        // function, when nothing exclusive with it is held, or when no constant declares it.
        Set<SystemOper.Function> f = new HashSet<SystemOper.Function>();
        for (FunctionPowerStatement functionPowerStatement : FunctionPowerStatement
                .values()) {
            if (functionPowerStatement.statementedFunction == functionWaittingForOpen)
                for (FunctionPowerStatement functionPowerStatementCollision : FunctionPowerStatement
                        .checkCollisionWith(functionPowerStatement)) {
                    f.add(functionPowerStatementCollision.statementedFunction);
                }
        }
        return Collections.unmodifiableSet(f);
    }

    @Override
    public void dmmPowerOn() {
        // takeEffectOn throws IllegalStateException when the mutex cannot be obtained, for example
        // while an exclusive function is held; every on method here that calls it inherits that
        // behaviour.
        FunctionPowerStatement.Dmm.takeEffectOn();
    }

    @Override
    public void dmmPowerOff() {
        // takeEffectOff lowers only the pins that no other running function still lists as l, and
        // releases the mutex only if this process holds it.
        FunctionPowerStatement.Dmm.takeEffectOff();
    }

    @Override
    public boolean isONUPowered() {
        // Answers from mutex state, not from the pins: true if either ONU variant's mutex reports
        // itself locked.
        return FunctionPowerStatement.Onu2Pin.isObtained() || FunctionPowerStatement.Onu.isObtained();
    }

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

    @Override
    public void onuPowerOn(SystemOper.ONUPinType onuPinType) {
        // ONU3Pin selects Onu and ONU2Pin selects Onu2Pin; any other value does nothing.
        // FunMutexTable makes the two exclusive, so turning one on while the other is held throws.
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
        // Mirrors onuPowerOn; an unmatched pin type is ignored.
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
    public String cableTesterSerialPortPath() {
        // The cable tester uses the same serial device as PON.
        return ponSerialPortPath();
    }

    @Override
    public void telePhoneOn0() {
        // Obtains the function and writes its full row first; startPhone0 then rewrites only the
        // ADSL_EN entry.
        FunctionPowerStatement.TelePhone.takeEffectOn();
        FunctionPowerStatement.TelePhone.startPhone0();
    }

    @Override
    public void telePhoneOn1() {
        // Writes every entry except ADSL_EN. It calls neither obtain, the constant's monitor nor
        // checkLocker.
        FunctionPowerStatement.TelePhone.startPhone1();
    }

    @Override
    public void telePhoneOff() {
        FunctionPowerStatement.TelePhone.takeEffectOff();
    }

    @Override
    public void startNetcard() {
        // The boolean result of enableEthernet is discarded here.
        enableEthernet();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean openGPS(Context context) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(0x20);
        context.sendBroadcast(intent);
        // sendBroadcast does not wait for receivers, so the answer waits for the provider to
        // change.
        return awaitGPS(context, true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean closeGPS(Context context) {
        Intent intent = new Intent("senter.system.action.CLOSE_GPS"); // 定义Intent对象
        intent.addFlags(0x20);
        context.sendBroadcast(intent);
        return !awaitGPS(context, false);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean isGPSOpened(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void startDHCP() {
        SenterLog.v("SystemCtlST327V5", "startDHCP in");
        // The stop result is ignored, so each call performs a stop followed by a start.
        stopAllDhcpProcess();
        startDhcpProcess();
    }

    @Override
    public void dropDHCP() {
        stopAllDhcpProcess();
    }

    @Override
    public void startPPPoEDial() {

    }

    @Override
    public String[] getPppoeUserNameAndPassword () {
        String[] usernameAndPassword;
        List<String> results;
        // Leading lines that contain the command text are dropped, so only output lines remain for
        // parsing.
        results = CommunicateShell.postShellComm("cat /data/aimInfo");
        for (; results.size() > 0 && results.get(0).toString().contains("cat /data/aimInfo"); )
            results.remove(0);
        // Only the first remaining line is parsed; empty output gives null.
        if (results.size() != 0) {
            usernameAndPassword = new String[]{"",""};
            if (results.get(0) != null) {
                String temp = results.get(0);
                if (!temp.toUpperCase().contains("user".toUpperCase()))
                    return null;
                // Whitespace runs collapse to one space before splitting, so "user  name1
                // password pw1" yields exactly four tokens. A line with leading whitespace gives
                // an empty first token and five tokens, which returns null.
                String resultsSplitSub = temp.replaceAll("\\s+", " ");
                String[] resultsSplit = resultsSplitSub.split(" ");
                if (resultsSplit.length != 4)
                    return null;
                // Keywords compare case-insensitively. For example, "User name1 Password pw1"
                // returns {name1, pw1}; any other token order or keyword returns null.
                if (resultsSplit[0].toLowerCase().equals("user".toLowerCase()))
                    usernameAndPassword[0] = resultsSplit[1];
                else
                    return null;
                if (resultsSplit[2].toLowerCase().equals("password".toLowerCase()))
                    usernameAndPassword[1] = resultsSplit[3];
                else
                    return null;
                return usernameAndPassword;
            } else
                return null;
        } else
            return null;
    }

    @Override
    public void stopPPPoEDial() {
        stopPPPoE();
    }

    @Override
    public int checkPPPoEState() {
        return super.checkPPPoEState();
    }

    @Override
    public String ponSerialPortPath() {
        return "/dev/ttyMSM0";
    }

    @Override
    public String telePhoneSerialPortPath() {
        return "/dev/ttyHSL1";
    }

    /**
     * Each request builds a fresh OperateBean and sends it with a number as the third argument:
     * 20000 here, against 10000 for most other requests. An IOException is printed and reported as
     * false.
     */
    private boolean enableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.enableEthernet);
            OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class,
                    20000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean disableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.disableEthernet);
            OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class,
                    10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean startDhcpProcess() {
        SenterLog.v("SystemCtlST327V5", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.startDHCP);
            OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class,
                    10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean stopAllDhcpProcess() {
        SenterLog.v("SystemCtlST327V5", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.stopDHCP);
            OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class,
                    10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int startPPPoEDial(String acoount, String password) {
        // Sends the account inside the request and returns the service's message code unchanged,
        // using 100000 as the third argument, the largest in this class. The value -239 is
        // returned only when the request throws IOException.
        SenterLog.v("SystemCtlST327V5", "startPPPoE in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.startPPPoE);
            operateBean.setInnerPpPoEAccount(new InnerPPPoEAccount(acoount, password));
            OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class,
                    100000);
            return operateResultBean.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -239;
    }


    /**
     * Same request pattern as the DHCP helpers, with a stopPPPoE operation; the result is
     * discarded by stopPPPoEDial.
     */
    private boolean stopPPPoE() {
        SenterLog.v("SystemCtlST327V5", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.stopPPPoE);
            OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class,
                    10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 对5in1相关的8953管脚的实体集合进行封装，以方便独占控制这些管脚。
     */
    private static enum FunctionPowerStatement {
        /**
         * Each row lists the function, then one state per pin in Pin8953 declaration order, then
         * the mutex name suffix. When a row is applied, entries equal to l are written 1, entries
         * equal to o are written 0, and entries equal to x are left untouched. For example, Pon
         * writes 1 to OPT_EN, UART_IC_PWR_EN and UART_SEL1 and writes 0 to UART_SEL2; the other 20
         * pins keep their values.
         */
        Pon(SystemOper.Function.Pon, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.l, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.l, IPin.Ps.l, IPin.Ps.o, IPin.Ps.x, //
                IPin.Ps.x, //
                "Pon"),

        /**
         * Includes all of Pon's settings. It also writes 1 to ADSL_5V_EN, ADSL_EN and TRACKER_EN
         * and 0 to ADSL_CL_EN.
         */
        CableTester(SystemOper.Function.CableTester, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.l, IPin.Ps.o, IPin.Ps.l, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.l, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, //
                IPin.Ps.l, IPin.Ps.l, IPin.Ps.o, IPin.Ps.x, //
                IPin.Ps.x, //
                "CableTester"),

        /**
         * Writes only GPIO_REDLIGHT.
         */
        RedLight(SystemOper.Function.RedLight, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, //
                "RedLight"),

        /**
         * Writes 1 to ADSL_5V_EN, ADSL_EN and TRACKER_PWR_EN, and 0 to TRACKER_EN.
         */
        Lookfor(SystemOper.Function.Lookfor, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.l, IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.o, IPin.Ps.l, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, //
                "Lookfor"),

        /**
         * Every entry is x, so applying Xdsl writes no pin and only obtains the mutex. The table
         * makes that mutex exclusive with itself, Lookfor, Dmm, TelePhone and Onu.
         */
        Xdsl(SystemOper.Function.Xdsl, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, //
                "Xdsl"),

        /**
         * Writes 1 to ADSL_5V_EN, DSL_VBAT_EN and ONU_BAT_EN. Its mutex suffix is "Onu3Pin", not
         * the constant name.
         */
        Onu(SystemOper.Function.Onu, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.l, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.l, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, //
                "Onu3Pin"),

        /**
         * Writes 1 to ONU_BAT_EN like Onu but 0 to DSL_VBAT_EN, which Onu drives to 1; the table
         * makes the two exclusive.
         */
        Onu2Pin(SystemOper.Function.Onu2Pin, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.o, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.l, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, //
                "Onu2Pin"),

        /**
         * All entries are x, so the pin writes in startPhone0 and startPhone1 depend entirely on
         * this row. Its mutex is built from "TelephoneLineTester", not from the constant name.
         */
        TelePhone(SystemOper.Function.TelephoneLineTester, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, //
                "TelephoneLineTester"),

        /**
         * All entries are x; Dmm's effect here is only its mutex and its exclusions in
         * FunMutexTable.
         */
        Dmm(SystemOper.Function.Dmm, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, IPin.Ps.x, //
                IPin.Ps.x, //
                "Dmm"),

        ;

        /**
         * The loop skips every index except ADSL_EN's ordinal, applies that one entry with the
         * same l/o rule, and then breaks.
         */
        private void startPhone0() {
            for (int i = 0, length = Pin8953.values().length; i < length; i++) {
                if (i != Pin8953.ADSL_EN.ordinal()) {
                    continue;
                }
                Pin8953 pin = Pin8953.values()[i];
                IPin.Ps ps = pinsStates.get(pin);
                if (//
                        (ps == IPin.Ps.l)//
                        ) {
                    pin.enable(true);
                } else if (//
                        (ps == IPin.Ps.o)//
                        ) {
                    pin.enable(false);
                }
                break;
            }
        }

        /**
         * Complement of startPhone0: applies each entry except ADSL_EN, in Pin8953 order.
         */
        private void startPhone1() {
            for (int i = 0, length = Pin8953.values().length; i < length; i++) {
                if (i != Pin8953.ADSL_EN.ordinal()) {
                    Pin8953 pin = Pin8953.values()[i];
                    IPin.Ps ps = pinsStates.get(pin);
                    if (//
                            (ps == IPin.Ps.l)//
                            ) {
                        pin.enable(true);
                    } else if (//
                            (ps == IPin.Ps.o)//
                            ) {
                        pin.enable(false);
                    }
                }
            }
        }

        /**
         * Filled by the constructor with one entry per pin and not changed afterwards. Writes
         * iterate Pin8953.values(), not this map, so pins change in declaration order.
         * takeEffectOffTemporary also reads other constants' maps.
         */
        private final Map<Pin8953, IPin.Ps> pinsStates = new HashMap<Pin8953, IPin.Ps>();
        private final SystemOper.Function statementedFunction;

        /**
         * Named mutex whose locked state defines whether the function is obtained; the isObtained
         * methods and the collision test read it.
         */
        private final MockMutexByLsc protectionMutex;

        private FunctionPowerStatement(SystemOper.Function functionPowerStatemented, //
                                       IPin.Ps c_5in1_en, //
                                       IPin.Ps c_5in1_gpio, //
                                       IPin.Ps c_5in_bat_en, //
                                       IPin.Ps n_adsl_5v_en, //
                                       IPin.Ps n_adsl_cl_en, //
                                       IPin.Ps n_adsl_en, //
                                       IPin.Ps n_back_5v_en, //
                                       IPin.Ps n_back_gpio1, //
                                       IPin.Ps n_back_gpio2, //
                                       IPin.Ps n_bat_back_en, //
                                       IPin.Ps n_dsl_vbat_en, //
                                       IPin.Ps n_gpio_redlight, //
                                       IPin.Ps n_lan1_3v3_en, //
                                       IPin.Ps n_onu_bat_en, //
                                       IPin.Ps n_opt_en, //
                                       IPin.Ps s_senter_adsl_audio_sel, //
                                       IPin.Ps s_senter_gps_en, //
                                       IPin.Ps s_tracker_en, //
                                       IPin.Ps s_tracker_pwr_en, //
                                       IPin.Ps s_uart_ic_pwr_en, //
                                       IPin.Ps s_uart_sel1, //
                                       IPin.Ps s_uart_sel2, //
                                       IPin.Ps s_usb_sel, //
                                       IPin.Ps s_usb_ss_en, //
                                       String takeEffectMethodSuffix) {
            this.statementedFunction = functionPowerStatemented;
            this.pinsStates.put(Pin8953._5IN1_EN, c_5in1_en);
            this.pinsStates.put(Pin8953._5IN1_GPIO, c_5in1_gpio);
            this.pinsStates.put(Pin8953._5IN_BAT_EN, c_5in_bat_en);
            this.pinsStates.put(Pin8953.ADSL_5V_EN, n_adsl_5v_en);
            this.pinsStates.put(Pin8953.ADSL_CL_EN, n_adsl_cl_en);
            this.pinsStates.put(Pin8953.ADSL_EN, n_adsl_en);
            this.pinsStates.put(Pin8953.BACK_5V_EN, n_back_5v_en);
            this.pinsStates.put(Pin8953.BACK_GPIO1, n_back_gpio1);
            this.pinsStates.put(Pin8953.BACK_GPIO2, n_back_gpio2);
            this.pinsStates.put(Pin8953.BAT_BACK_EN, n_bat_back_en);
            this.pinsStates.put(Pin8953.DSL_VBAT_EN, n_dsl_vbat_en);
            this.pinsStates.put(Pin8953.GPIO_REDLIGHT, n_gpio_redlight);
            this.pinsStates.put(Pin8953.LAN1_3V3_EN, n_lan1_3v3_en);
            this.pinsStates.put(Pin8953.ONU_BAT_EN, n_onu_bat_en);
            this.pinsStates.put(Pin8953.OPT_EN, n_opt_en);
            this.pinsStates.put(Pin8953.SENTER_ADSL_AUDIO_SEL, s_senter_adsl_audio_sel);
            this.pinsStates.put(Pin8953.SENTER_GPS_EN, s_senter_gps_en);
            this.pinsStates.put(Pin8953.TRACKER_EN, s_tracker_en);
            this.pinsStates.put(Pin8953.TRACKER_PWR_EN, s_tracker_pwr_en);
            this.pinsStates.put(Pin8953.UART_IC_PWR_EN, s_uart_ic_pwr_en);
            this.pinsStates.put(Pin8953.UART_SEL1, s_uart_sel1);
            this.pinsStates.put(Pin8953.UART_SEL2, s_uart_sel2);
            this.pinsStates.put(Pin8953.USB_SEL, s_usb_sel);
            this.pinsStates.put(Pin8953.USB_SS_EN, s_usb_ss_en);
            // The mutex name is the fixed prefix plus the last constructor argument, so Onu uses
            // "FunctionPowerStatementFlag.Onu3Pin".
            this.protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag." + takeEffectMethodSuffix);

            // Guards the row: if a put line repeated or missed a pin, the map would hold fewer
            // than 24 keys and enum initialization would fail.
            if (//
                    this.pinsStates.size() != Pin8953.values().length//
                    ) {
                throw new IllegalArgumentException();
            }
        }

        public void takeEffectOn() {
            // obtain runs while both this monitor and checkLocker are already held. Both are
            // reentrant, so the calls nest instead of blocking, and the file lock is taken only
            // once, at the outer level.
            synchronized (this) {
                try {
                    checkLocker.lock();
                    SenterLog.d(TAG, "takeEffectOn:" + this.statementedFunction.name());
                    if (//
                            (!this.isObtainedHere()) //
                            ) {
                        if (!this.obtain())
                            throw new IllegalStateException();
                    }
                    // A pin whose entry is neither l nor o keeps its current value.
                    for (Pin8953 pin : Pin8953.values()) {
                        IPin.Ps ps = this.pinsStates.get(pin);
                        if (//
                                (ps == IPin.Ps.l)//
                                ) {
                            pin.enable(true);
                        } else if (//
                                (ps == IPin.Ps.o)//
                                ) {
                            pin.enable(false);
                        }
                    }
                } finally {
                    checkLocker.release();
                }
            }
        }

        public synchronized void takeEffectOff() {
            try {
                checkLocker.lock();
                SenterLog.d(TAG, "takeEffectOff:" + this.statementedFunction.name());
                // Must run before relinquish, because takeEffectOffTemporary changes nothing
                // unless this process still holds the mutex.
                this.takeEffectOffTemporary();
                this.relinquish();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 关闭本功能打开的管脚，其它运行中的功能仍需要的管脚保持打开。
         */
        public void takeEffectOffTemporary() {
            synchronized (this) {
                try {
                    checkLocker.lock();
                    if (this.isObtainedHere()) {
                        // The running set counts every constant whose mutex reports itself locked,
                        // minus this one.
                        Set<FunctionPowerStatement> powerStatments4KeepOn = new HashSet<FunctionPowerStatement>(FunctionPowerStatement.getPowerStatementRunning());
                        powerStatments4KeepOn.remove(this);
                        for (final Pin8953 pin : Pin8953.values()) {
                            // Only pins this function drove to 1 are candidates; pins it drove to
                            // 0 are not restored. For example, turning Onu off while Lookfor runs
                            // keeps ADSL_5V_EN at 1, since Lookfor also lists it as l. DSL_VBAT_EN
                            // and ONU_BAT_EN are written 0.
                            if (this.pinsStates.get(pin) != IPin.Ps.l)
                                continue;
                            boolean isNeedKeepOn = false;
                            for (FunctionPowerStatement runningPower : powerStatments4KeepOn) {
                                if (runningPower.pinsStates.get(pin) == IPin.Ps.l) {
                                    isNeedKeepOn = true;
                                    break;
                                }
                            }
                            if (isNeedKeepOn)
                                continue;
                            pin.enable(false);
                        }
                    } else {
                        // Not holding the mutex is reported by printing a stack trace, not by
                        // throwing, and no pin is changed.
                        new IllegalStateException("function is not obtained here").printStackTrace();
                    }
                } finally {
                    checkLocker.release();
                }
            }
        }

        public boolean obtain() {
            synchronized (this) {
                try {
                    checkLocker.lock();
                    // The collision check and relock both run under checkLocker. Any other
                    // checkLocker user, in this or another process, therefore cannot obtain a
                    // conflicting function between the check and the lock.
                    Set<FunctionPowerStatement> functionPowerStatements4Collision = checkCollisionWith(this);
                    if (functionPowerStatements4Collision.size() <= 0) {
                        /**
                         * 若锁已属本地，直接返回true。
                         */
                        if (this.protectionMutex.isLockedHere()) {
                            SenterLog.d(TAG, "obtain:" + this.statementedFunction.name() + " is locked here");
                        } else {
                            SenterLog.v(TAG, "obtain:" + this.statementedFunction.name() + " is not locked here");
                            // The relock result becomes the answer; false leaves state unchanged
                            // and makes takeEffectOn throw.
                            boolean isRelockSuccess = this.protectionMutex.relock();
                            SenterLog.d(TAG, "obtain:" + this.statementedFunction.name() + " reLock success? " + isRelockSuccess);
                            return isRelockSuccess;
                        }
                        return true;
                    } else {
                        StringBuilder sf = new StringBuilder();
                        for (FunctionPowerStatement f : functionPowerStatements4Collision) {
                            sf.append(" ").append(f.name());
                        }
                        SenterLog.d(TAG, "obtain:" + this.statementedFunction.name() + " failed with collision :" + sf);
                    }
                } finally {
                    checkLocker.release();
                }
                // Reached only on a collision; the already-held and relock paths return earlier.
                return false;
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
         * 释放本功能的锁。仅当锁由本处持有时才释放，否则此方法没有效果。
         */
        public synchronized void relinquish() {
            try {
                checkLocker.lock();
                if (this.protectionMutex.isLockedHere()) {
                    this.protectionMutex.unLock();
                }
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 此函数返回本功能启动后，能与其它已启动的功能互斥的功能。
         *
         * @return 返回集合不为空时，调用方应避免直接调用此对象相关的上电动作方法。
         */
        public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement functionPowerStatement) {
            Set<FunctionPowerStatement> functionPowerStatement4Collisions = new HashSet<FunctionPowerStatement>();
            try {
                checkLocker.lock();
                // A function already held here reports no collisions, so calling obtain or
                // takeEffectOn again on a running function succeeds.
                if (functionPowerStatement.isObtainedHere()) {
                    return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
                }
                // The row is copied before iterating. Lock order in this class is: this constant's
                // monitor, then checkLocker. isObtained and isObtainedHere take only checkLocker,
                // never a constant's monitor.
                HashMap<FunctionPowerStatement, Boolean> statementCrossedStates = new HashMap<FunctionPowerStatement, Boolean>(FunMutexTable.getMutexInfo().get(functionPowerStatement));
                for (final FunctionPowerStatement powerStatement : statementCrossedStates.keySet()) {
                    Boolean isCross = statementCrossedStates.get(powerStatement);
                    // Only pairs mapped to false count; true, meaning the pair may coexist, and
                    // absent pairs are skipped. A function's own entry can be false, as with Xdsl,
                    // so another holder of the same function is reported as a collision.
                    if ((//
                            (isCross == null) //
                                    || isCross)//
                            ) {
                        continue;
                    }
                    if (//
                            (powerStatement == functionPowerStatement)//
                                    && powerStatement.isObtainedHere()//
                            ) {
                        continue;
                    }
                    // The test uses isObtained, so a holder in any process counts.
                    if (//
                            powerStatement.isObtained()//
                            ) {
                        functionPowerStatement4Collisions.add(powerStatement);
                    }
                }
            } finally {
                checkLocker.release();
            }
            return Collections.unmodifiableSet(functionPowerStatement4Collisions);
        }

        /**
         * Used to decide which pins must stay at 1; the result includes the caller's own constant,
         * which takeEffectOffTemporary removes.
         */
        private static Set<FunctionPowerStatement> getPowerStatementRunning() {
            Set<FunctionPowerStatement> runningItems = new HashSet<FunctionPowerStatement>();
            for (FunctionPowerStatement functionPowerStatement : values()) {
                if (functionPowerStatement.isObtained()) {
                    runningItems.add(functionPowerStatement);
                }
            }
            return Collections.unmodifiableSet(runningItems);
        }

        /**
         * 功能间的互斥表。列依次对应 Onu, Onu2Pin, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl；
         * 0 表示互斥，1 表示可共存，8 表示不考虑。
         */
        private static enum FunMutexTable {
            /**
             * Each row holds 8 values that line up with the last 8 entries of s, from Onu2Pin to
             * Xdsl, so each row's own function falls on its own column. A pair has an entry only
             * if some row gives it 0 or 1. Onu2Pin has no row of its own, so it gets entries only
             * from other rows' columns. Example: P1's last value 0 sits at s[8], so Xdsl excludes
             * itself.
             */
            P1(FunctionPowerStatement.Xdsl, 8, 8, 8, 8, 8, 8, 8, 0), //
            P2(FunctionPowerStatement.Lookfor, 8, 8, 8, 8, 8, 8, 0, 0), //
            P3(FunctionPowerStatement.Dmm, 8, 8, 8, 8, 8, 0, 0, 0), //
            P4(FunctionPowerStatement.TelePhone, 8, 8, 8, 8, 0, 0, 0, 0), //
            /**
             * RedLight excludes itself but may coexist with TelePhone, Dmm, Lookfor and Xdsl.
             */
            P5(FunctionPowerStatement.RedLight, 8, 8, 8, 0, 1, 1, 1, 1), //
            P6(FunctionPowerStatement.Pon, 8, 8, 0, 1, 1, 1, 1, 1), //
            P7(FunctionPowerStatement.CableTester, 8, 0, 0, 1, 1, 1, 1, 1), //
            /**
             * Onu's values start at Onu2Pin because s[0] is Onu itself and no column reaches it.
             * So Onu does not exclude itself, excludes Onu2Pin and Xdsl, and may coexist with the
             * other six.
             */
            P8(FunctionPowerStatement.Onu, 0, 1, 1, 1, 1, 1, 1, 0), //
            ;

            /**
             * Built once during class initialization; the outer map and every inner map are
             * unmodifiable, so callers cannot change the relation.
             */
            public final static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> info = Collections.unmodifiableMap(extractMutexInfo());

            private static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> extractMutexInfo() {
                HashMap<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> mutexInfo = new HashMap<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>>();
                FunctionPowerStatement[] s = new FunctionPowerStatement[]{//
                        FunctionPowerStatement.Onu, //
                        FunctionPowerStatement.Onu2Pin, //
                        FunctionPowerStatement.CableTester, //
                        FunctionPowerStatement.Pon, //
                        FunctionPowerStatement.RedLight, //
                        FunctionPowerStatement.TelePhone, //
                        FunctionPowerStatement.Dmm, //
                        FunctionPowerStatement.Lookfor, //
                        FunctionPowerStatement.Xdsl,//
                };
                // Every constant gets a map first, so a lookup returns a map, never null, even for
                // a constant that no row or column mentions.
                for (FunctionPowerStatement f : FunctionPowerStatement.values()) {
                    mutexInfo.put(f, new HashMap<FunctionPowerStatement, Boolean>());
                }
                for (FunMutexTable item : values()) {
                    FunctionPowerStatement powerStatement = item.functionPowerStatement;
                    int[] fs = item.fs;
                    for (int i = 0; i < fs.length; i++) {
                        Boolean isCrossed;
                        // 0 and 1 become false and true, and 8 is skipped; any other value aborts
                        // class initialization with IllegalArgumentException.
                        if (fs[i] == 0)
                            isCrossed = false;
                        else if (fs[i] == 1)
                            isCrossed = true;
                        else if (fs[i] == 8) {// 不需要考虑互斥关系时
                            continue;
                        } else
                            throw new IllegalArgumentException();
                        // The offset s.length - fs.length, here 9 - 8 = 1, maps column i to s[i +
                        // 1]. For example, P5's fs[3] = 0 lands on s[4], RedLight itself. Both
                        // directions are stored, so the relation is symmetric. Each row's non-8
                        // values start at or after its own column, so no pair is written twice.
                        mutexInfo.get(powerStatement).put(s[i + s.length - fs.length], isCrossed);
                        mutexInfo.get(s[i + s.length - fs.length]).put(powerStatement, isCrossed);
                    }
                }
                for (FunctionPowerStatement f : FunctionPowerStatement.values()) {
                    mutexInfo.put(f, Collections.unmodifiableMap(mutexInfo.get(f)));
                }
                return mutexInfo;
            }

            private final FunctionPowerStatement functionPowerStatement;
            private final int[] fs;

            FunMutexTable(FunctionPowerStatement functionPowerStatement, int... fs) {
                this.functionPowerStatement = functionPowerStatement;
                this.fs = fs;
            }

            /**
             * Returns the same prebuilt map on every call; the synchronization only serializes the
             * read.
             */
            public synchronized static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getMutexInfo() {
                return info;
            }
        }
    }

    /**
     * 管脚名称与sysfs节点的对应表。
     */
    private enum Pin8953 implements IPin {
        _5IN1_EN(PROFIX_LSC_8953, "5in1_en"),
        _5IN1_GPIO(PROFIX_LSC_8953, "5in1_gpio"),
        _5IN_BAT_EN(PROFIX_LSC_8953, "5in_bat_en"),
        ADSL_5V_EN(PROFIX_LSC_8953, "adsl_5v_en"),
        ADSL_CL_EN(PROFIX_LSC_8953, "adsl_cl_en"),
        ADSL_EN(PROFIX_LSC_8953, "adsl_en"),
        BACK_5V_EN(PROFIX_LSC_8953, "back_5v_en"),
        BACK_GPIO1(PROFIX_LSC_8953, "back_gpio1"),
        BACK_GPIO2(PROFIX_LSC_8953, "back_gpio2"),
        BAT_BACK_EN(PROFIX_LSC_8953, "bat_back_en"),
        DSL_VBAT_EN(PROFIX_LSC_8953, "dsl_vbat_en"),
        GPIO_REDLIGHT(PROFIX_LSC_8953, "gpio_redlight"),
        LAN1_3V3_EN(PROFIX_LSC_8953, "lan1_3v3_en"),
        ONU_BAT_EN(PROFIX_LSC_8953, "onu_bat_en"),
        OPT_EN(PROFIX_LSC_8953, "opt_en"),
        SENTER_ADSL_AUDIO_SEL(PROFIX_LSC_8953, "senter_adsl_audio_sel"),
        SENTER_GPS_EN(PROFIX_LSC_8953, "senter_gps_en"),
        TRACKER_EN(PROFIX_LSC_8953, "tracker_en"),
        TRACKER_PWR_EN(PROFIX_LSC_8953, "tracker_pwr_en"),
        UART_IC_PWR_EN(PROFIX_LSC_8953, "uart_ic_pwr_en"),
        UART_SEL1(PROFIX_LSC_8953, "uart_sel1"),
        UART_SEL2(PROFIX_LSC_8953, "uart_sel2"),
        USB_SEL(PROFIX_LSC_8953, "usb_sel"),
        USB_SS_EN(PROFIX_LSC_8953, "usb_ss_en"),
        ;

        private final String identificationByName;
        private final String gpioNodeName;

        Pin8953(String profix, String gpioNodeName) {
            // The full path used for every read and write, for example /sys/senter_ctrl/usb_sel.
            this.identificationByName = profix + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        @Override
        public synchronized String getFullPathName() {
            return this.identificationByName;
        }

        @Override
        public synchronized Boolean isEnabled() {
            // True only when the node's content equals "1", ignoring case; "0", any other text, or
            // null gives false.
            return "1".equalsIgnoreCase(//
                    BusyBox.cat(//
                            this.getFullPathName()//
                    )//
            );
        }

        @Override
        public synchronized void enable(boolean enable) {
            // The monitor on the constant serializes writes to the same pin, but only among
            // threads of this process.
            BusyBox.echo(//
                    enable ? "1" : "0", //
                    this.getFullPathName()//
            );
        }
    }

    private final static class CheckLocker {

        /**
         * The file and the ReentrantLock are static, while the lock, channel and stream fields
         * belong to the single checkLocker instance.
         */
        private final static File file = new File(DeviceRoot.path("/data2/sdk/FunctionPowerStatementCheck"));
        /**
         * Fair, so waiting threads in this process acquire it in arrival order. Its hold count
         * decides when the file lock is taken and dropped.
         */
        private final static ReentrantLock lock = new ReentrantLock(true);

        /**
         * Non-null only while the outermost holder in this process owns the file lock; lock()
         * throws if it is unexpectedly set.
         */
        private FileLock fileLock;

        private FileChannel fileChannel;
        private FileOutputStream fileOutputStream;

        CheckLocker() {
            checkFile();
        }

        /**
         * Creates the file through shell commands when it is missing, and loosens ownership and
         * modes when it is not writable. lock() calls this again after each failed attempt.
         */
        private static void checkFile() {
            if (//
                    (!file.exists())//
            ) {
                CommunicateShell.postShellComm("mkdir /data2/sdk/");
                CommunicateShell.postShellComm("touch /data2/sdk/FunctionPowerStatementCheck");
            }
            if (//
                    (!file.canWrite())//
                    ) {
                CommunicateShell.postShellComm("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                CommunicateShell.postShellComm("chmod 755 /data2/sdk");
                CommunicateShell.postShellComm("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        /**
         * 可重入的(依靠ReentrantLock)、跨进程互斥的(依靠FileLock)锁。
         */
        public void lock() {
            SenterLog.v(TAG, "CheckLocker lock:");
            lock.lock();
            // Only the outermost acquisition touches the file; nested calls just raise the hold
            // count, which release mirrors.
            if (lock.getHoldCount() == 1) {
                if (fileLock != null)
                    throw new IllegalStateException("fileLock!=null");
                // The interrupt flag is cleared first because FileChannel is interruptible: an
                // interrupted thread's lock() would fail with ClosedByInterruptException and close
                // the channel. The flag is restored once the lock is held.
                boolean isInterrupted = Thread.interrupted();
                // 反复尝试，直到取得文件锁
                while (true) {
                    try {
                        if (fileOutputStream == null)
                            fileOutputStream = new FileOutputStream(file);
                        if ((fileChannel == null) || !fileChannel.isOpen())
                            fileChannel = fileOutputStream.getChannel();
                        // Blocks until no other process holds the file lock; within this process
                        // the ReentrantLock already keeps a second thread from reaching this call.
                        fileLock = fileChannel.lock();
                        if (isInterrupted)
                            Thread.currentThread().interrupt();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // After a failed attempt everything is rebuilt: the file is checked again,
                        // the channel and stream are closed and nulled, and any interrupt seen
                        // meanwhile is remembered. The next pass of the loop therefore reopens
                        // from scratch; after success fileLock is set and this block is skipped.
                        if (fileLock == null) {
                            checkFile();
                            if (Thread.interrupted())
                                isInterrupted = true;
                            try {
                                if (fileChannel != null)
                                    fileChannel.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fileChannel = null;
                            try {
                                if (fileOutputStream != null)
                                    fileOutputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fileOutputStream = null;
                        }
                    }
                }
            }
        }

        public void release() {
            SenterLog.v(TAG, "CheckLocker release:");
            // These checks run before anything is released, so calling release without holding the
            // lock throws and leaves the file lock untouched.
            if (!lock.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            } else if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            } else if ((lock.getHoldCount() == 1) && (fileLock != null)) {
                // Repeats release until the lock reports invalid; each exception is printed and
                // the release is retried.
                while (fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileLock = null;
            }
            // The ReentrantLock is released last, so another thread of this process cannot reach
            // fileChannel.lock() while the file lock is still held.
            lock.unlock();
        }
    }
}
