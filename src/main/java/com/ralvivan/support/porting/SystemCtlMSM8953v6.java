/*
 * Drives one board's system functions. Network operations (PPPoE, DHCP, Ethernet) go out as typed
 * requests over a local socket, and their result codes come back. The PPPoE account is parsed from
 * shell output, GPS is toggled by broadcast, and each test function's power is switched by writing
 * sysfs GPIO nodes. The public on/off methods pass power requests to FunctionPowerStatement
 * constants. Each constant first registers through its own mutex, refusing if the mutex table
 * marks a currently registered function as exclusive, and then writes the pins its row marks.
 * Every check, registration and pin change runs under the shared CheckLocker, so the collision
 * check and the registration act as one step.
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
import com.ralvivan.support.porting.ISystemControlAbstract.IPin.Ps;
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

import static com.ralvivan.support.porting.ISystemControlAbstract.IPin.Ps.l;
import static com.ralvivan.support.porting.ISystemControlAbstract.IPin.Ps.o;
import static com.ralvivan.support.porting.ISystemControlAbstract.IPin.Ps.x;

/**
 * 这是基于每个型号主板的系统模块控制类，<br>
 * 所有模块的代码实现均藏在包内，只提供统一接口给外界使用
 */
class SystemCtlMSM8953v6 extends ISystemControlAbstract {
    private final static String TAG = SystemCtlMSM8953v6.class.getName();

    /**
     * Single shared instance, built when the class initialises. Its constructor runs checkFile
     * once, so the lock file is prepared before the first lock() call.
     */
    private final static CheckLocker checkLocker = new CheckLocker();


    /**
     * Sends a startPPPoE request carrying the account and returns the message code from the reply.
     * The third argument, 100000, is ten times the 10000 given to the stop and DHCP requests. A
     * socket IOException is turned into the fixed code -239 instead of being thrown.
     */
    @Override
    public int startPPPoEDial(String userName, String password) {
            SenterLog.v("SystemCtlST327V6", "startPPPoE in");
             try {
                 OperateBean operateBean = new OperateBean();
                 operateBean.setType(OperationType.startPPPoE);
                 operateBean.setInnerPpPoEAccount(new InnerPPPoEAccount(userName, password));
                 OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 100000);
                 return operateResultBean.getMsgCode();
             } catch (IOException e) {
                 e.printStackTrace();
                 return -239;
             }
    }

    @Override
    public void startPPPoEDial() {

    }

    /**
     * Returns the reply's isOk flag, or false when the request fails with an IOException.
     * stopPPPoEDial ignores this result.
     */
    private boolean stopPPPoE() {
            SenterLog.v("SystemCtlST327V6", "stopAllDhcpProcess in");
            try {
                OperateBean operateBean = new OperateBean();
                operateBean.setType(OperationType.stopPPPoE);
                OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10000);
                return  operateResultBean.isOk();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
    }

    @Override
    public void stopPPPoEDial() {
        stopPPPoE();
    }

    @Override
    public int checkPPPoEState() {
        return super.checkPPPoEState();
    }

    /**
     * Stopping comes before starting, so a restart never adds a DHCP process beside one already
     * running. Neither step's success flag is checked, so a failed stop still leads to a start.
     */
    @Override
    public void startDHCP() {
        SenterLog.v("SystemCtlST327V6", "startDHCP in");
        stopAllDhcpProcess();
        startDhcpProcess();
    }

    @Override
    public void dropDHCP() {
        stopAllDhcpProcess();
    }

    /**
     * 从 /data/aimInfo 读取 "user 用户名 password 密码" 格式的账号，格式不符时返回 null
     */
    @Override
    public String[] getPppoeUserNameAndPassword() {
        // Example: a file line "user  alice   password  pw" has its whitespace runs collapsed to
        // single spaces, giving the four fields user, alice, password, pw, and the result {alice,
        // pw}.
        String[] userNameAndPassword = {"", ""};
        List<String> lines = CommunicateShell.postShellComm("cat /data/aimInfo");
        // 去掉回显的命令行
        while (lines.size() > 0 && lines.get(0).contains("cat /data/aimInfo")) {
            lines.remove(0);
        }
        if (lines.size() == 0 || lines.get(0) == null) {
            return null;
        }
        String line = lines.get(0);
        // Quick case-insensitive filter: a line without "user" anywhere is rejected before it is
        // split.
        if (!line.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        // A line with leading whitespace splits into an empty first field. Example: " user a
        // password b" gives five fields, so the length check returns null.
        String[] fields = line.replaceAll("\\s+", " ").split(" ");
        if (fields.length != 4) {
            return null;
        }
        // The keyword tests are exact and case-insensitive. "USER a Password b" passes, but
        // "username a password b" returns null.
        if (!fields[0].toLowerCase().equals("user".toLowerCase())) {
            return null;
        }
        userNameAndPassword[0] = fields[1];
        if (!fields[2].toLowerCase().equals("password".toLowerCase())) {
            return null;
        }
        userNameAndPassword[1] = fields[3];
        return userNameAndPassword;
    }


    /**
     * Uses a 20000 timeout, twice the 10000 used by disableEthernet, and returns false on
     * IOException. startNetcard ignores the result.
     */
    private boolean enableEthernet() {
            try {
                OperateBean operateBean = new OperateBean();
                operateBean.setType(OperationType.enableEthernet);
                OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 20000);
                return operateResultBean.isOk();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
    }

    private boolean disableEthernet() {
            try {
                OperateBean operateBean = new OperateBean();
                operateBean.setType(OperationType.disableEthernet);
                OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10000);
                return  operateResultBean.isOk();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
    }

    /**
     * Returns the reply's isOk flag, or false on IOException. startDHCP runs this only after
     * stopAllDhcpProcess.
     */
    private boolean startDhcpProcess() {
            SenterLog.v("SystemCtlST327V6", "stopAllDhcpProcess in");
            try {
                OperateBean operateBean = new OperateBean();
                operateBean.setType(OperationType.startDHCP);
                OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10000);
                return  operateResultBean.isOk();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
    }

    /**
     * Also serves as dropDHCP. Returns false on IOException instead of throwing.
     */
    private boolean stopAllDhcpProcess() {
            SenterLog.v("SystemCtlST327V6", "stopAllDhcpProcess in");
            try {
                OperateBean operateBean = new OperateBean();
                operateBean.setType(OperationType.stopDHCP);
                OperateResultBean operateResultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10000);
                return  operateResultBean.isOk();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
    }

    @Override
    public String ponSerialPortPath() {
        return "/dev/ttyMSM0";
    }

    @Override
    public String telePhoneSerialPortPath() {
        return "/dev/ttyHSL1";
    }

    @Override
    public Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(SystemOper.Function function) {
        Set<FunctionPowerStatement> temporaryOuts = new HashSet<FunctionPowerStatement>();
        for (FunctionPowerStatement fps : FunctionPowerStatement.values()) {
            if (fps.statementedFunction == function) {
                for (FunctionPowerStatement fpsRunning : FunctionPowerStatement.checkCollisionWith(fps)) {
                    temporaryOuts.add(fpsRunning);
                }
            }
        }
        Set<SystemOper.Function> runningFunctionSet = new HashSet<SystemOper.Function>();
        for (FunctionPowerStatement fp : temporaryOuts) {
            runningFunctionSet.add(fp.statementedFunction);
        }
        return Collections.unmodifiableSet(runningFunctionSet);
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
    public boolean isONUPowered() {
        // True when either ONU variant's statement reports its mutex as locked. This reflects
        // registration, not the value read back from any pin.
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
        switch (onuPinType) {
            case ONU3Pin:
                FunctionPowerStatement.Onu.takeEffectOn();
                break;
            case ONU2Pin:
                FunctionPowerStatement.Onu2Pin.takeEffectOn();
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
        // The cable tester and the PON module share the same serial node, /dev/ttyMSM0.
        return ponSerialPortPath();
    }

    @Override
    public void telePhoneOn0() {
        FunctionPowerStatement.TelePhone.takeEffectOn();
        FunctionPowerStatement.TelePhone.startPhone0();
    }

    @Override
    public void telePhoneOn1() {
        FunctionPowerStatement.TelePhone.startPhone1();
    }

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
     * FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped packages get the broadcast. Delivery
     * is asynchronous, so the answer waits for the provider to change.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean openGPS(Context context) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return awaitGPS(context, true);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean closeGPS(Context context) {
        // Uses the same broadcast pattern as openGPS, with the close action. The awaited result is
        // negated, so this returns true only when awaitGPS(context, false) returns false.
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return !awaitGPS(context, false);
    }

    /**
     * Asks LocationManager whether the GPS provider is on.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isGPSOpened(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reads the current provider setting at call time. It does not wait for the open or close
        // broadcasts to take effect.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Serialises power-state work in two layers. A static fair ReentrantLock orders threads in
     * this process first-come, first-served, and a FileLock on a shared file covers other
     * processes that use the same file. The file lock is taken only on the outermost lock() and
     * dropped only on the outermost release(). Nested calls, such as takeEffectOn calling obtain
     * calling checkCollisionWith, just raise the hold count. Taking a second FileLock on the same
     * region from this JVM would throw OverlappingFileLockException.
     */
    private static final  class CheckLocker {
        private final static File file = new File(DeviceRoot.path("/data2/sdk/FunctionPowerStatementCheck"));
        private final static ReentrantLock lock = new ReentrantLock(true);
        private FileLock fileLock;
        private FileChannel fileChannel;
        private FileOutputStream fileOutputStream;

        CheckLocker() {
            checkFile();
        }

        /**
         * Creates the directory and lock file through the shell when missing. It then opens up
         * ownership and permissions when the file is not writable. lock() runs this again after
         * every failed attempt.
         */
        private final static void checkFile() {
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
            lock.lock();
            // Only the first acquisition by this thread touches the file lock. A nested call with
            // hold count 2 or more returns at once with the ReentrantLock held again.
            if (lock.getHoldCount() == 1) {
                if (fileLock != null) {
                    throw new IllegalStateException("fileLock!=null");
                }
                // 先清除中断标记，否则文件锁会因中断而失败；拿到锁后再恢复
                boolean needSetInterrupt = Thread.interrupted();
                // Retries at once, with no delay, until a lock is obtained; it never gives up or
                // throws an IOException. An open failure, a lock failure or an interrupt all lead
                // to another pass.
                do {
                    try {
                        if (fileOutputStream == null) {
                            // Opening a FileOutputStream truncates the file. Its content is never
                            // read; only the lock on it matters.
                            fileOutputStream = new FileOutputStream(file);
                        }
                        if (fileChannel == null || !fileChannel.isOpen()) {
                            fileChannel = fileOutputStream.getChannel();
                        }
                        fileLock = fileChannel.lock();
                        if (needSetInterrupt) {
                            Thread.currentThread().interrupt();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // On failure the file is checked again, any new interrupt is recorded for
                        // later restoration, and the channel and stream are closed and cleared.
                        // The next pass then reopens them from scratch, not from a channel that
                        // may be closed.
                        if (null == fileLock) {
                            checkFile();
                            if (Thread.interrupted()) {
                                needSetInterrupt = true;
                            }
                            try {
                                if (null != fileChannel) {
                                    fileChannel.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                fileChannel = null;
                            }
                            try {
                                if (null != fileOutputStream) {
                                    fileOutputStream.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                fileOutputStream = null;
                            }
                        }
                    }
                } while (null == fileLock);
            }
        }

        /**
         * Must be called by the thread that holds the lock, once for each lock() call. Otherwise
         * it throws IllegalStateException before unlocking anything.
         */
        public void release() {
            SenterLog.v(TAG, "CheckLocker release:");
            if (!lock.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            }
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }
            // The file lock is dropped only when this is the last hold, which mirrors lock(). The
            // channel and stream stay open, and the next outermost lock() reuses them if the
            // channel is still open.
            if (lock.getHoldCount() == 1 && null != fileLock) {
                // Keeps calling release until the lock reports itself invalid, logging each
                // failure. The ReentrantLock is unlocked only afterwards, so no other thread in
                // this process enters while the file lock is still held.
                while (fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileLock = null;
            }
            lock.unlock();
        }

    }

    /**
     * Each constant ties one system function to a required state for every Pin8953 and to a named
     * mutex that records its registration. Calls run in the order obtain, then pin writes, then
     * takeEffectOffTemporary, then relinquish. Every method that reads or changes registration
     * takes checkLocker, and most also synchronise on the constant. The only rows with an l entry
     * are Pon (Optlink and Uart4PwrEn) and RedLight (GpioRedlight); every other entry is x.
     */
    private static enum FunctionPowerStatement {
        //				                     5in1_G   5inBatEn Back5vEn BackGpio1 BackGpio2 BackBatEn DemoOtgEn GpioRedlight lan1_3PwrEn lan1sw Optlink Uart4PwrEn USB_Sel UsbSsEn usw_pd  usw_sel Wifi_Pw_rEn    //FunctionDesc
        Pon(SystemOper.Function.Pon,             x,       x,      x,       x,        x,        x,       x,        x,         x,        x,       l,       l,       x,      x,       x,       x,       x,   "Pon"),

        /**
         * Every pin is x, so power on and off only register and release the mutex. The same holds
         * for every row below except RedLight.
         */
        CableTester(SystemOper.Function.CableTester, x,   x,      x,       x,        x,        x,       x,        x,         x,        x,       x,       x,       x,      x,       x,       x,       x,   "CableTester"),

        RedLight(SystemOper.Function.RedLight,   x,       x,      x,       x,        x,        x,       x,        l,         x,        x,       x,       x,       x,      x,       x,       x,       x,   "RedLight"),

        Lookfor(SystemOper.Function.Lookfor,     x,       x,      x,       x,        x,        x,       x,        x,         x,        x,       x,       x,       x,      x,       x,       x,       x,   "Lookfor"),

        Xdsl(SystemOper.Function.Xdsl,           x,       x,      x,       x,        x,        x,       x,        x,         x,        x,       x,       x,       x,      x,       x,       x,       x,   "Xdsl"),

        Onu(SystemOper.Function.Onu,             x,       x,      x,       x,        x,        x,       x,        x,         x,        x,       x,       x,       x,      x,       x,       x,       x,   "Onu3Pin"),

        Onu2Pin(SystemOper.Function.Onu2Pin,     x,       x,      x,       x,        x,        x,       x,        x,         x,        x,       x,       x,       x,      x,       x,       x,       x,   "Onu2Pin"),

        TelePhone(SystemOper.Function.TelephoneLineTester, x, x,  x,       x,        x,        x,       x,        x,         x,        x,       x,       x,       x,      x,       x,       x,       x,   "TelephoneLineTester"),

        Dmm(SystemOper.Function.Dmm,             x,       x,      x,       x,        x,        x,       x,        x,         x,        x,       x,       x,       x,      x,       x,       x,       x,   "Dmm");
        /**
         * The eight values in a row are read against the last eight entries of s by
         * position: Onu2Pin, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl.
         */
        private static enum FunMutexTable {
            /**
             * 各功能间的互斥表：0 排他，1 共存，8 不设定<br>
             * 列依次对应 O2-CB-PN-RD-TL-DM-LF-XD
             */
            P1(Xdsl, 8, 8, 8, 8, 8, 8, 8, 0),

            P2(Lookfor, 8, 8, 8, 8, 8, 8, 0, 0),

            P3(Dmm, 8, 8, 8, 8, 8, 0, 0, 0),

            P4(TelePhone, 8, 8, 8, 8, 0, 0, 0, 0),

            P5(RedLight, 8, 8, 8, 0, 1, 1, 1, 1),

            P6(Pon, 8, 8, 0, 1, 1, 1, 1, 1),

            P7(CableTester, 8, 0, 0, 1, 1, 1, 1, 1),

            /**
             * Worked example: for P8 the offset is s.length - fs.length = 9 - 8 = 1. i=0 gives
             * s[1]=Onu2Pin with 0 (exclusive), i=1..6 gives CableTester through Lookfor with 1,
             * and i=7 gives s[8]=Xdsl with 0. Onu itself is never a column, so no Onu-to-Onu entry
             * exists.
             */
            P8(Onu, 0, 1, 1, 1, 1, 1, 1, 0),;
            public final static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> info;

            private final FunctionPowerStatement functionPowerStatement;
            private final int[] fs;


            static {
                // Result shape: statement to (other statement to TRUE for coexist, FALSE for
                // exclusive). A pair marked 8, or never listed, has no entry at all, and
                // checkCollisionWith then never treats it as a collision.
                Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> mutexInfo = new HashMap<SystemCtlMSM8953v6.FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>>();
                final FunctionPowerStatement[] s = new FunctionPowerStatement[]{
                        Onu, Onu2Pin, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl};
                // Every statement gets an inner map, even one that appears only as a column, such
                // as Onu2Pin. So info.get never returns null for a valid constant.
                for (FunctionPowerStatement f : FunctionPowerStatement.values()) {
                    mutexInfo.put(f, new HashMap<FunctionPowerStatement, Boolean>());
                }
                // Each pair is stored both ways, so a later row overwrites an earlier one for the
                // same pair.
                for (FunMutexTable item : values()) {
                    FunctionPowerStatement powerStatement = item.functionPowerStatement;
                    int[] fs = item.fs;
                    for (int i = 0; i < fs.length; i++) {
                        Boolean isCrossed;
                        if (fs[i] == 0) {
                            isCrossed = Boolean.FALSE;
                        } else if (fs[i] == 1) {
                            isCrossed = Boolean.TRUE;
                        } else if (fs[i] == 8) {
                            continue;
                        } else {
                            // Any cell other than 0, 1 or 8 fails this static initialiser. The
                            // class then cannot load, and the first getMutexInfo call throws.
                            throw new IllegalArgumentException();
                        }
                        // A row whose own column is 0, such as Xdsl in P1 or Pon in P6, stores a
                        // FALSE entry from the statement to itself. That makes the function
                        // exclusive with its own mutex.
                        mutexInfo.get(powerStatement).put(s[i + s.length - fs.length], isCrossed);
                        mutexInfo.get(s[i + s.length - fs.length]).put(powerStatement, isCrossed);
                    }
                }

                // Inner maps are wrapped only after all rows are written, because the loop above
                // must still modify them.
                for (FunctionPowerStatement f : FunctionPowerStatement.values()) {
                    mutexInfo.put(f, Collections.unmodifiableMap(mutexInfo.get(f)));
                }


                info = Collections.unmodifiableMap(mutexInfo);
            }

            private FunMutexTable(FunctionPowerStatement functionPowerStatement, int... fs) {
                this.functionPowerStatement = functionPowerStatement;
                this.fs = fs;
            }

            public static synchronized Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getMutexInfo() {
                return info;
            }

        }

        final private Map<Pin8953, IPin.Ps> pinsStates = new HashMap<SystemCtlMSM8953v6.Pin8953, SystemCtlMSM8953v6.IPin.Ps>();
        final private SystemOper.Function statementedFunction;
        final private MockMutexByLsc __protectionMutex;


        /**
         * The arguments follow the column order of the table header. The tag names the mutex,
         * "FunctionPowerStatementFlag." plus tag, so Onu and Onu2Pin get separate mutexes
         * "...Onu3Pin" and "...Onu2Pin".
         */
        FunctionPowerStatement(SystemOper.Function statementedFunction, Ps _5in1_G, Ps _5inBatEn,
                               Ps Back5vEn, Ps BackGpio1, Ps BackGpio2, Ps BackBatEn, Ps DemoOtgEn,
                               Ps GpioRedlight, Ps lan1_3PwrEn, Ps lan1sw, Ps Optlink, Ps Uart4PwrEn,
                               Ps USB_Sel, Ps UsbSsEn, Ps usw_pd, Ps usw_sel, Ps Wifi_Pw_rEn,
                               String tag) {
            this.statementedFunction = statementedFunction;
            pinsStates.put(Pin8953._5IN1_GPIO, _5in1_G);
            pinsStates.put(Pin8953._5IN_BAT_EN, _5inBatEn);
            pinsStates.put(Pin8953.BACK_5V_EN, Back5vEn);
            pinsStates.put(Pin8953.BACK_GPIO1, BackGpio1);
            pinsStates.put(Pin8953.BACK_GPIO2, BackGpio2);
            pinsStates.put(Pin8953.BAT_BACK_EN, BackBatEn);
            pinsStates.put(Pin8953.DEMO_OTG_EN, DemoOtgEn);
            pinsStates.put(Pin8953.GPIO_REDLIGHT, GpioRedlight);
            pinsStates.put(Pin8953.LAN1_3V3_EN, lan1_3PwrEn);
            pinsStates.put(Pin8953.LAN1_SW, lan1sw);
            pinsStates.put(Pin8953.OPT_EN, Optlink);
            pinsStates.put(Pin8953.UART4_3V3_EN, Uart4PwrEn);
            pinsStates.put(Pin8953.USB_SEL, USB_Sel);
            pinsStates.put(Pin8953.USB_SS_EN, UsbSsEn);
            pinsStates.put(Pin8953.USW_PD, usw_pd);
            pinsStates.put(Pin8953.USW_SEL, usw_sel);
            pinsStates.put(Pin8953.WIFI_PWR_EN, Wifi_Pw_rEn);
            __protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag." + tag);
            // There are 17 puts and 17 Pin8953 constants. Adding a pin without a matching put here
            // makes the size check fail and the whole enum fail to load.
            if (pinsStates.size() != Pin8953.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Example: checking Xdsl reads the entries Xdsl, Lookfor, Dmm, TelePhone and Onu as FALSE,
         * and RedLight, Pon and CableTester as TRUE. The result then holds whichever of the FALSE
         * group report their mutex as locked. Onu2Pin has no entry for Xdsl and is never reported.
         */
        public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement checkIf) {
            Set<FunctionPowerStatement> collisionPowerStatements = new HashSet<FunctionPowerStatement>();
            try {
                checkLocker.lock();
                // If this statement's own mutex already reports locked here, there is nothing to
                // report and the map is not consulted. A later obtain then just confirms the
                // existing hold.
                if (checkIf.__protectionMutex.isLockedHere()) {
                    // 自己是否被自己所挡住不归本品管
                    return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
                }
                HashMap<FunctionPowerStatement, Boolean> hm = new HashMap<FunctionPowerStatement, Boolean>(FunMutexTable
                        .getMutexInfo().get(checkIf));
                for (FunctionPowerStatement fps : hm.keySet()) {
                    Boolean q = hm.get(fps);
                    if (q != null && !q) {
                        if (fps == checkIf) {
                            if (checkIf.__protectionMutex.isLockedHere()) {
                                // 这种情况一般处理掉，上面已经单独处理了
                                continue;
                            }
                        }
                        // A FALSE entry counts only when that statement's mutex reports isLocked.
                        // For a self entry, reaching this line means isLockedHere was false, so a
                        // lock reported elsewhere blocks this function.
                        if (fps.__protectionMutex.isLocked()) {
                            collisionPowerStatements.add(fps);
                        }
                    }
                }
            } finally {
                checkLocker.release();
            }

            return Collections.unmodifiableSet(collisionPowerStatements);
        }

        /**
         * Collects every statement whose mutex reports isLocked, not just those locked here. It
         * runs without checkLocker of its own and relies on the caller holding it.
         */
        private static Set<FunctionPowerStatement> getPowerStatementRunning() {
            Set<FunctionPowerStatement> fses = new HashSet<SystemCtlMSM8953v6.FunctionPowerStatement>();
            for (FunctionPowerStatement fps : values()) {
                if (fps.__protectionMutex.isLocked()) {
                    fses.add(fps);
                }
            }
            return Collections.unmodifiableSet(fses);
        }

        /**
         * 上电<br>
         * 尚未注册时先注册，注册失败则抛出异常
         */
        public void takeEffectOn() {
            // The monitor on the constant is taken before checkLocker, the same order used by
            // every method here. This keeps two threads from nesting the two locks in opposite
            // orders.
            synchronized (this) {
                try {
                    checkLocker.lock();
                    SenterLog.d(TAG, "takeEffectOn:" + statementedFunction.name());
                    if (!isObtainedHere()) {
                        // Registration fails either on a collision or when relock returns false.
                        // Both cases throw IllegalStateException with no pins written.
                        if (!obtain()) {
                            throw new IllegalStateException();
                        }
                    }
                    // Only l and o entries are written, l as "1" and o as "0". Example: Pon writes
                    // "1" to /sys/senter_ctrl/opt_en and uart4_3v3_en and leaves every other node
                    // as it is.
                    for (Pin8953 pin : Pin8953.values()) {
                        Ps ps = pinsStates.get(pin);
                        if (ps == l) {
                            pin.enable(true);
                        } else if (ps == o) {
                            pin.enable(false);
                        }
                    }
                } finally {
                    checkLocker.release();
                }
            }
        }

        /**
         * 下电且解注册
         */
        public synchronized void takeEffectOff() {
            try {
                checkLocker.lock();
                SenterLog.d(TAG, "takeEffectOff:" + statementedFunction.name());
                // takeEffectOffTemporary returns early unless the mutex is held here, so it must
                // run before relinquish. In the reverse order no pin would ever be switched off.
                takeEffectOffTemporary();
                relinquish();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 临时下电
         */
        public void takeEffectOffTemporary() {
            synchronized (this) {
                try {
                    checkLocker.lock();
                    if (!isObtainedHere()) {
                        // Calling this without a registration is not an error for the caller. A
                        // stack trace is printed and the method returns without throwing or
                        // writing any pin.
                        new IllegalStateException("function is not obtained here").printStackTrace();
                        return;
                    }
                    Set<FunctionPowerStatement> other = new HashSet<SystemCtlMSM8953v6.FunctionPowerStatement>
                            (getPowerStatementRunning());
                    other.remove(this);

                    // Only pins this statement drives with l are candidates. Pins it drives with
                    // o, and pins marked x, keep whatever value they now have.
                    for (Pin8953 pin : Pin8953.values()) {
                        //先判断自已
                        if (pinsStates
                                .get(pin)
                                != l) {
                            continue;
                        }

                        boolean otherOccupy = false;//其他在运行的fsn是否有同脚占位。如果到最终都没有，就可以下此脚
                        for (FunctionPowerStatement fps : other) {
                            if (fps
                                    .pinsStates
                                    .get(pin) == IPin.Ps.l) {
                                otherOccupy = true;
                                break;
                            }
                        }

                        //能到这里就说明于此脚而言，自己只能被关而其他在运行中的fsn无一占位，此时只能考虑自己下电
                        if (!otherOccupy) {
                            // Example: if two running statements both had l on the same pin,
                            // turning one off would leave that pin at "1". The pin goes to "0"
                            // only when the last statement with l on it turns off.
                            pin.enable(false);
                        }
                    }
                } finally {
                    checkLocker.release();
                }
            }
        }

        /**
         * 注册
         */
        public boolean obtain() {
            synchronized (this) {
                try {
                    checkLocker.lock();
                    // 查找当前正在被占用的冲突的信息
                    Set<FunctionPowerStatement> collisionPowerStatements = checkCollisionWith(this);
                    if (collisionPowerStatements.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (FunctionPowerStatement fps : collisionPowerStatements) {
                            sb.append(" ");
                            sb.append(fps.name());
                        }
                        SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + sb);
                        return false;
                    }
                    if (__protectionMutex.isLockedHere()) {//已被持有
                        SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " is locked here");
                        return true;
                    } else {
                        SenterLog.v(TAG, "obtain:" + statementedFunction.name() + " is not locked here");
                        // The caller gets relock's result directly. A false result also makes
                        // takeEffectOn throw.
                        boolean lockSuccess = __protectionMutex.relock();
                        SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + lockSuccess);
                        return lockSuccess;
                    }
                } finally {
                    checkLocker.release();
                }
            }
        }

        /**
         * Every query takes checkLocker, so it never sees a registration that is half done by
         * obtain or relinquish in another thread.
         */
        public synchronized boolean isObtainedByOther() {
            try {
                checkLocker.lock();
                return __protectionMutex.isLockedByOther();
            } finally {
                checkLocker.release();
            }
        }

        public synchronized boolean isObtained() {
            try {
                checkLocker.lock();
                return __protectionMutex.isLocked();
            } finally {
                checkLocker.release();
            }
        }

        public synchronized boolean isObtainedHere() {
            try {
                checkLocker.lock();
                return __protectionMutex.isLockedHere();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 解注册
         */
        public synchronized void relinquish() {
            try {
                checkLocker.lock();
                // Unlocking only a hold taken here makes repeat calls, and calls from a caller
                // that never registered, no-ops.
                if (__protectionMutex.isLockedHere()) {
                    __protectionMutex.unLock();
                }
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 专门给于电话一号使用
         */
        private void startPhone0() {
            // Applies just the pin at index 5 of Pin8953's declaration order, which is
            // BAT_BACK_EN. l or o writes it, and x leaves it alone.
            int len = Pin8953.values().length;
            for (int c = 0; c < len; c++) {
                if (c == 5) {
                    Pin8953 pin = Pin8953.values()[c];
                    Ps ps = pinsStates.get(pin);
                    if (ps == l) {
                        pin.enable(true);
                    } else if (ps == o) {
                        pin.enable(false);
                    }
                    break;
                }
            }
        }

        /**
         * 专门给于电话二号使用
         */
        private void startPhone1() {
            // Applies the remaining 16 pins in declaration order, skipping index 5, with the same
            // l/o rule as takeEffectOn.
            int len = Pin8953.values().length;
            for (int c = 0; c < len; c++) {
                if (c == 5) {
                    continue;
                }
                Pin8953 pin = Pin8953.values()[c];
                Ps ps = pinsStates.get(pin);
                if (ps == l) {
                    pin.enable(true);
                } else if (ps == o) {
                    pin.enable(false);
                }
            }
        }

    }

    /**
     * Each constant is one sysfs node under /sys/senter_ctrl/. Writes go through BusyBox.echo and
     * reads through BusyBox.cat. Each accessor is synchronised on its own constant, not across
     * pins.
     */
    private enum Pin8953 implements IPin {
        _5IN1_GPIO("/sys/senter_ctrl/", "5in1_gpio"), _5IN_BAT_EN("/sys/senter_ctrl/", "5in_bat_en"), BACK_5V_EN(
                "/sys/senter_ctrl/", "back_5v_en"), BACK_GPIO1("/sys/senter_ctrl/", "back_gpio1"), BACK_GPIO2(
                "/sys/senter_ctrl/", "back_gpio2"), BAT_BACK_EN("/sys/senter_ctrl/", "bat_back_en"), DEMO_OTG_EN(
                "/sys/senter_ctrl/", "demo_otg_en"), GPIO_REDLIGHT("/sys/senter_ctrl/", "gpio_redlight"),
        LAN1_3V3_EN("/sys/senter_ctrl/", "lan1_3v3_en"), LAN1_SW("/sys/senter_ctrl/", "lan1_sw"), OPT_EN(
                "/sys/senter_ctrl/", "opt_en"), UART4_3V3_EN("/sys/senter_ctrl/", "uart4_3v3_en"), USB_SEL(
                "/sys/senter_ctrl/", "usb_sel"), USB_SS_EN("/sys/senter_ctrl/", "usb_ss_en"), USW_PD(
                "/sys/senter_ctrl/", "usw_pd"), USW_SEL("/sys/senter_ctrl/", "usw_sel"), WIFI_PWR_EN(
                "/sys/senter_ctrl/", "wifi_pwr_en"),
        ;
        private final String identificationByName;
        private final String gpioNodeName;

        private Pin8953(String head, String tail) {
            // The full path is the head and tail joined with no separator, so the head must end
            // with "/".
            this.identificationByName = head + tail;
            this.gpioNodeName = tail;
        }

        @Override
        public synchronized String getFullPathName() {
            return identificationByName;
        }

        @Override
        public synchronized Boolean isEnabled() {
            // Only content equal to "1", ignoring case, counts as enabled. "0", any other text or
            // a null read gives false, never null.
            return "1".equalsIgnoreCase(BusyBox.cat(getFullPathName()));
        }

        @Override
        public synchronized void enable(boolean enable) {
            // true writes "1" and false writes "0". No value is read back, so a failed write is
            // not detected here.
            BusyBox.echo(enable ? "1" : "0", getFullPathName());
        }
    }
}
