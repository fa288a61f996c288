/*
 * Drives a speed-test module over a TCP link on port 15566. Public calls build a {"param":{...}}
 * JSON body, turn it into a command frame with a generator class and write it, and many of them
 * arm a one-second watchdog that reports a timeout once too long has passed since the last send.
 * Incoming data goes from TcpSocketClient to TCPServerCallbackImpl, then to the current instance's
 * ProtocolSpeedTest, which calls MProToMangerCallback.onNotify to route each decoded notice to the
 * net-setting callback or the UI data callback. After a -87 notice, a 7-second heartbeat and a
 * silence watcher start; the watcher closes and reconnects the link when no notice arrives within
 * ycinterval. The singleton, both UI callbacks, the timestamps and the watchdog timer are static
 * and shared, and most reports reach mUiDataCallback without a null check, so initSpeedModule
 * should run first.
 */
package com.ralvivan.speedtestsdk.oldmanagers;

import android.os.Handler;
import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketClient;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.CommandGeneratorM2PBox;
import com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P.CommandGeneratorM2p;
import com.ralvivan.speedtestsdk.Protocols.impl.ProtocolSpeedTest;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.ApConnectBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.DHCPBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.PPPoeBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.StaticIpBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns its own TcpSocketClient and protocol object, but most methods reach the link
 * through the static sMM2PBoxSpeedTestManager rather than this. They therefore act on whichever
 * instance getInstance created last, and they throw NullPointerException once destroySpeedManager
 * has cleared it.
 */
public class M2pBoxSpeedTestManager extends BaseManager {
    public static String TAG = M2pBoxSpeedTestManager.class.getSimpleName();

    private IMyProtocol mIProtocol = null;
    private static M2pBoxSpeedTestManager sMM2PBoxSpeedTestManager = null;
    /**
     * Holds the key of the last -87 or -88 notice that found a UI data callback; stays -1 until
     * then.
     */
    public static int quyuhao = -1;

    /**
     * Static, so it survives getInstance replacing the instance; set only by initSpeedModule.
     */
    private static SpeedTestOpenApi.UICallback mUiDataCallback;

    /**
     * Set by the three callback-taking network methods and cleared by most other command methods,
     * so -90 and -31 results go to it only when one of those three sent the latest command.
     */
    private static SuperModuleNetSetOpenApi.NetResultInfoUiCallback mUiNetSetCallback = null;
    public static int TimeOut_communication = 10 * 1000;

    /**
     * Three minutes, 180000 ms; every startTimer call in this class passes it as maxtime.
     */
    public static int TimeOut_configNet = 3 * 60 * 1000;

    private static final int PORT = 15566;


    private static final int INIT_0_STAGES = 0;
    private static final String IP_ADDR = "192.168.2.2";
    private static final String IP_MASK = "255.255.255.0";
    public static int INIT_1_STAGES = 1;

    /**
     * Set to INIT_0_STAGES, then INIT_1_STAGES, by the initSpeedModule thread just before it
     * connects.
     */
    public static int i_InitSeedModleStages = INIT_0_STAGES;
    private static TimerTask heartBeatTask;
    /**
     * Created by HeartBeatThread and cancelled by closeXT; static, so only the most recently
     * started heartbeat timer is reachable.
     */
    private static Timer heartBeatTimer;

    /**
     * Non-null means a heartbeat was started; startXT checks it so it starts at most one, and
     * closeXT clears it.
     */
    private HeartBeatThread heartBeatThread;
    private HeartBeatThreadJC heartBeatThreadJC;
    /**
     * Loop condition of the silence watcher; closeXT sets it false only when a heartbeat timer
     * exists, and otherwise only its interrupt stops the loop.
     */
    boolean isRunJC = false;
    boolean isRunReader = false;
    boolean isRunHart = false;
    /**
     * Silence limit of the watcher: more than 10000 ms without any protocol notice triggers a
     * reconnect.
     */
    long ycinterval = 10000L;


    /**
     * Created in the constructor with no Looper argument, so it posts to the constructing thread's
     * Looper, and that thread must have one. The watcher uses it to run connectToServer there.
     */
    Handler handler ;

    /**
     * Time of the last protocol notice, set in onNotify and compared with ycinterval by the
     * watcher.
     */
    private static long currentTimelong;

    private TCPServerCallbackImpl mTcpSerCallback = new TCPServerCallbackImpl();
    /**
     * Field initialisers run before the constructor body, so the connection is built, with PORT
     * and the static-routing callback, before handler and the protocol exist.
     */
    private TcpSocketClient mIConnection = new TcpSocketClient(mTcpSerCallback, PORT);
    private MProToMangerCallback mMProToMangCallback;

    public M2pBoxSpeedTestManager() {
        Log.i(TAG, "mIConnection == " + mIConnection);
        Log.i(TAG, "TCP服务起");
        handler = new Handler();
        mMProToMangCallback = new MProToMangerCallback();
        // The protocol calls back into mMProToMangCallback, so that callback is created on the
        // line above first.
        mIProtocol = new ProtocolSpeedTest(mMProToMangCallback);

    }

    /**
     * Always builds a fresh instance and replaces the static singleton. The old instance's link
     * and heartbeat are not closed here, and notices from any link are then routed to the new
     * instance's protocol.
     */
    public static BaseManager getInstance() {
        Log.i(TAG, "sMM2PBoxSpeedTestManager == " + sMM2PBoxSpeedTestManager);
        if (sMM2PBoxSpeedTestManager != null) {
            sMM2PBoxSpeedTestManager = null;
        }
        sMM2PBoxSpeedTestManager = new M2pBoxSpeedTestManager();
        Log.e("", "重新生成BananaM2plusSpeedTestManager");
        return sMM2PBoxSpeedTestManager;
    }

    // 打开通道
    @Override
    public boolean initSpeedModule(SpeedTestOpenApi.UICallback mUiCallBack) {
        // Stored statically so the watchdog and the static TCP callback can report to it.
        M2pBoxSpeedTestManager.mUiDataCallback = mUiCallBack;
        // Connecting runs on a new thread and the method returns false at once, so the outcome is
        // not known here. A failed connect arrives later as STATE_CONNECT_FAILED through
        // TCPServerCallbackImpl.
        new Thread() {
            public void run() {
                i_InitSeedModleStages = INIT_0_STAGES;
                Log.i(TAG, "通道打开");

                i_InitSeedModleStages = INIT_1_STAGES;

                // Uses the singleton's connection, not necessarily this instance's.
                sMM2PBoxSpeedTestManager.mIConnection.connectRemoteDevice(null);
                Log.i(TAG, "界面回调赋值，界面可接收数据");

                // 发送时间与接收时间都设为当前时间
                m_timeRveInfoTime = m_timeOrderSendTime = System.currentTimeMillis();

                // 开始计时
                startTimer(TimeOut_configNet,169);
            }
            ;
        }.start();
        return false;
    }


    /**
     * Returns true whenever write returns without throwing, whatever write itself reports. No
     * watchdog is armed for this command.
     */
    @Override
    public boolean destroySpeedModule(int moduleID) {
        mUiNetSetCallback = null;
        boolean bRet = false;
        try {
            byte[] bytes = CommandGeneratorM2PBox.stopConnectSpeetTest();
            sMM2PBoxSpeedTestManager.mIConnection.write(bytes);
            bRet = true;
        } catch (Exception e) {
        }
        return bRet;
    }

    @Override
    public void upLoadSpeedTestResult() {
        super.upLoadSpeedTestResult();
    }

    /**
     * Picks the mode from the config type, so a DHCPBean gives {"param":{"networkMode":"0xC2"}}. A
     * config of none of the four types sends an empty param object. JSON errors propagate to the
     * caller, and clearing mUiNetSetCallback sends the -90 reply to mUiDataCallback.
     */
    @Override
    public boolean setNetWork(SpeedTestOpenApi.Netconfigurate mNetConfig) throws Exception {
        mUiNetSetCallback = null;

        JSONObject modeparamsobjsub = new JSONObject();
        JSONObject modeparamsobj = new JSONObject();
        String string = null;
        if (mNetConfig instanceof DHCPBean) {
            modeparamsobjsub.put("networkMode", "0xC2");
        } else if (mNetConfig instanceof PPPoeBean) {
            modeparamsobjsub.put("networkMode", "0xC3");
            modeparamsobjsub.put("pppoeName", ((PPPoeBean) mNetConfig).userName);
            modeparamsobjsub.put("pppoePassword", ((PPPoeBean) mNetConfig).passWord);
        } else if (mNetConfig instanceof StaticIpBean) {
            modeparamsobjsub.put("networkMode", "0xC1");
            modeparamsobjsub.put("staticIp", ((StaticIpBean) mNetConfig).IP);
            modeparamsobjsub.put("staticMask", ((StaticIpBean) mNetConfig).SubnetMask);
            modeparamsobjsub.put("staticGateway", ((StaticIpBean) mNetConfig).Gateway);
            modeparamsobjsub.put("staticDns", ((StaticIpBean) mNetConfig).DNS);
        } else if (mNetConfig instanceof ApConnectBean) {
            modeparamsobjsub.put("networkMode", "0xC4");
            modeparamsobjsub.put("apEssid", ((ApConnectBean) mNetConfig).getApEssid());
            modeparamsobjsub.put("apPassword", ((ApConnectBean) mNetConfig).getApPassword());
            modeparamsobjsub.put("apSecurityPolicy", ((ApConnectBean) mNetConfig).getApSecurityPolicy());
            modeparamsobjsub.put("apFrequency", ((ApConnectBean) mNetConfig).getApFrequency());
            modeparamsobjsub.put("apMac", ((ApConnectBean) mNetConfig).getApMac());
            modeparamsobjsub.put("apChannel", ((ApConnectBean) mNetConfig).getApChannel());

        }

        modeparamsobj.put("param", modeparamsobjsub);
        string = modeparamsobj.toString();
        boolean bRet = false;
        bRet = this.writeToRemote(CommandGeneratorM2PBox.GenSetNetworkParamOrder(string));
        // Armed after the write, so it measures from the timestamps writeToRemote just set.
        startTimer(TimeOut_configNet,166);
        return bRet;
    }

    /**
     * Builds {"param":{"meid":extra}} with the PDA-side generator rather than the box one. If a
     * JSON put fails, whatever was built is still sent. The reply arrives as state 46.
     */
    @Override
    public void updateAgency(String extra) {
        mUiNetSetCallback = null;
        closeTimer();
        JSONObject reqParamSub = new JSONObject();
        JSONObject reqParamMain = new JSONObject();
        try {
            reqParamSub.put("meid", extra);
            reqParamMain.put("param", reqParamSub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = CommandGeneratorM2p.GenUpdateOrder(reqParamMain.toString());
        writeToRemote(bytes);
        startTimer(TimeOut_configNet,12);// 升级走12
    }

    /**
     * Sends {"param":{"time":time}} only when the generator returns a non-empty frame. No watchdog
     * is armed; the device answers with state 43. Any exception is only logged.
     */
    @Override
    public void setSleepTime(int time) {
        try {
            JSONObject reqParamSub = new JSONObject();
            JSONObject reqParamSubSub = new JSONObject();
            reqParamSubSub.put("time", time);
            reqParamSub.put("param", reqParamSubSub);
            byte[] bytes = CommandGeneratorM2PBox.GenSetSleepTimeOrder(reqParamSub.toString());
            if(bytes != null && bytes.length > 0){
                writeToRemote(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * speedTestOrder is used as the param object when it parses as JSON. Otherwise the raw text is
     * wrapped, so "abc" is sent as {"param":{"zjparam":"abc"}}. Results come back as state 12.
     */
    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean mNetSpeedTestConfigBean) {
        mUiNetSetCallback = null;
        closeTimer();
        JSONObject param_con_sub = new JSONObject();

        JSONObject param_con = new JSONObject();
        try {
            try {
                param_con_sub = new JSONObject(mNetSpeedTestConfigBean.speedTestOrder);
            } catch (JSONException e) {
                e.printStackTrace();
                // Parsing failed, so param_con_sub is still the empty object created above.
                param_con_sub.put("zjparam", mNetSpeedTestConfigBean.speedTestOrder);
            }
            param_con.put("param", param_con_sub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean bRet = this.writeToRemote(CommandGeneratorM2p.GenStartTestOrder(param_con.toString()));
        // State-12 reports with key 0 leave this watchdog running; any other key closes it.
        startTimer(TimeOut_configNet,12);// 测速走12
        return bRet;
    }

    /**
     * Writes straight to the connection and bypasses writeToRemote, so the timestamps stay
     * unchanged and any running watchdog keeps its deadline.
     */
    @Override
    public boolean stopSpeedTest() {
        mUiNetSetCallback = null;
        byte[] bytes = CommandGeneratorM2PBox.GenStopSpeetTestOrder();
        return sMM2PBoxSpeedTestManager.mIConnection.write(bytes);
    }

    /**
     * closeXT dereferences the singleton, so it must still be set when this runs. Once it is
     * cleared below, TCPServerCallbackImpl logs and drops every notice except connect failures.
     */
    @Override
    public boolean destroySpeedManager(SuperModuleConst.ProcessEnum mProcessEnum) {
        mUiNetSetCallback = null;
        closeXT();
        closeTimer();
        Log.e(TAG, "mBananaM2plusSpeedTestManager销毁了");
        sMM2PBoxSpeedTestManager = null;
        mBaseManager = null;
        Log.i(TAG, "sMM2PBoxSpeedTestManager == " + sMM2PBoxSpeedTestManager);
        return true;
    }

    /**
     * Answers a -63 request with local time as yyyyMMddHHmmss, a 14-digit string running from the
     * four-digit year down to seconds. Sending through writeToRemote moves the send time, which
     * pushes back the deadline of any running watchdog.
     */
    private void sendCurrentTime() {
        JSONObject modeparamsobjsub = new JSONObject();
        Date mDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String format = simpleDateFormat.format(mDate);
        JSONObject modeparamsobj = new JSONObject();
        try {
            modeparamsobjsub.put("time", format);
            modeparamsobj.put("param", modeparamsobjsub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.writeToRemote(CommandGeneratorM2PBox.GenCurrentTimeOrder(modeparamsobj.toString()));
    }

    /**
     * The callback receives the AP list from the -79 notice as a String. The log reads byte 7 of
     * the frame, so genCmd must return at least 8 bytes.
     */
    @Override
    public void scanRemoteApSignal(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        mUiNetSetCallback = callback;
        byte[] scanRemoteAp = NewCommandGenerator.ScanRemoteAp.genCmd(new byte[]{0x00});
        writeToRemote(scanRemoteAp);
        LogUtil.i(TAG, "当前命令字--->" + scanRemoteAp[7]);
        startTimer(TimeOut_configNet,166);
    }

    /**
     * The answer arrives as -77: key 1 is reported as ApConnected and any other key as
     * ApDisConnected.
     */
    @Override
    public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        mUiNetSetCallback = callback;
        byte[] scanRemoteAp = NewCommandGenerator.GetRemoteApConnectState.genCmd(new byte[]{0x00});
        writeToRemote(scanRemoteAp);
        LogUtil.i(TAG, "当前命令字--->" + scanRemoteAp[7]);
        startTimer(TimeOut_configNet,166);
    }

    @Override
    public boolean setNetWork(SuperModuleNetSetOpenApi.BaseNetconfigurate mNetConfig,
            SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        // Only this method, scanRemoteApSignal and getRemoteApConnectState set mUiNetSetCallback.
        // The -79 and -77 results are sent to it without a null check, so they expect one of
        // these to have run last.
        mUiNetSetCallback = callback;
        // The true set in each branch is replaced by the write result below; a config of none of
        // the four types still sends an empty param object.
        boolean bRet = false;
        JSONObject modeparamsobjsub = new JSONObject();
        JSONObject modeparamsobj = new JSONObject();
        String string = null;
        try {
            if (mNetConfig instanceof DHCPBean) {
                modeparamsobjsub.put("networkMode", "0xC2");
                bRet = true;
            } else if (mNetConfig instanceof PPPoeBean) {
                modeparamsobjsub.put("networkMode", "0xC3");
                modeparamsobjsub.put("pppoeName", ((PPPoeBean) mNetConfig).userName);
                modeparamsobjsub.put("pppoePassword", ((PPPoeBean) mNetConfig).passWord);
                bRet = true;
            } else if (mNetConfig instanceof StaticIpBean) {
                modeparamsobjsub.put("networkMode", "0xC1");
                modeparamsobjsub.put("staticIp", ((StaticIpBean) mNetConfig).IP);
                modeparamsobjsub.put("staticMask", ((StaticIpBean) mNetConfig).SubnetMask);
                modeparamsobjsub.put("staticGateway", ((StaticIpBean) mNetConfig).Gateway);
                modeparamsobjsub.put("staticDns", ((StaticIpBean) mNetConfig).DNS);
                bRet = true;
            } else if (mNetConfig instanceof ApConnectBean) {
                modeparamsobjsub.put("networkMode", "0xC4");
                modeparamsobjsub.put("apEssid", ((ApConnectBean) mNetConfig).getApEssid());
                modeparamsobjsub.put("apPassword", ((ApConnectBean) mNetConfig).getApPassword());
                modeparamsobjsub.put("apSecurityPolicy", ((ApConnectBean) mNetConfig).getApSecurityPolicy());
                modeparamsobjsub.put("apFrequency", ((ApConnectBean) mNetConfig).getApFrequency());
                modeparamsobjsub.put("apMac", ((ApConnectBean) mNetConfig).getApMac());
                modeparamsobjsub.put("apChannel", ((ApConnectBean) mNetConfig).getApChannel());
            }

            modeparamsobj.put("param", modeparamsobjsub);
            string = modeparamsobj.toString();
            bRet = this.writeToRemote(CommandGeneratorM2PBox.GenSetNetworkParamOrder(string));
            startTimer(TimeOut_configNet,166);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bRet;
    }



    /**
     * Timed commands go through here. Setting both timestamps to the same instant marks "sent, no
     * reply yet" for the watchdog, and its deadline counts from this moment.
     */
    private boolean writeToRemote(byte[] order) {
        boolean bRet;
        bRet = sMM2PBoxSpeedTestManager.mIConnection.write(order);
        m_timeRveInfoTime = m_timeOrderSendTime = System.currentTimeMillis();
        return bRet;
    }

    /**
     * Shared watchdog clock: send time, receive time and their difference, in epoch milliseconds.
     */
    private static long m_timeOrderSendTime,
            m_timeRveInfoTime,
            m_timeChaCommunicateEx;
    /**
     * Single watchdog; startTimer and closeTimer are static synchronized, so they never interleave
     * on it.
     */
    private static Timer timer;

    /**
     * 每秒检查一次，超过 maxtime 未收到回复则上报超时
     */
    public static synchronized void startTimer(final int maxtime, final int key) {
        // Replaces any running watchdog, so only the latest command's deadline is checked.
        closeTimer();
        timer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.v(TAG, "计时器计时");
                /** 更新最新接受消息的时间 */
                if (m_timeRveInfoTime == m_timeOrderSendTime)
                    m_timeRveInfoTime = System.currentTimeMillis();
                // Once the two times differ, the receive time stops moving. onNotify then sets it
                // back to the send time, so the next tick moves it to now, and both tests measure
                // time since the last send. With maxtime 180000 and no new send or closeTimer, the
                // report fires on the first tick more than 180000 ms after the send, about 181
                // seconds in.
                m_timeChaCommunicateEx = m_timeRveInfoTime - m_timeOrderSendTime;

                /** 时间差超过了 maxtime 即判定为超时 */
                if (m_timeChaCommunicateEx >= maxtime
                        || (System.currentTimeMillis()
                        - m_timeOrderSendTime) > maxtime) {
                    Log.e(TAG, "通讯超时");
                    closeTimer();
                    // Reports to the static UI data callback even when a net-setting call sent the
                    // command.
                    mUiDataCallback.ReportTest(SuperModuleConst.Report_Sort_ModuleTimeOut, "timeout");
                }

            }
        };
        // First check runs at once, then every 1000 ms on the Timer's own thread.
        timer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Does nothing when no watchdog is running; the reference is dropped so the next startTimer
     * makes a new Timer.
     */
    public static synchronized void closeTimer() {
        if (timer != null) {
            Log.v(TAG, "计时器关闭");
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 心跳包线程
     */
    private class HeartBeatThread extends Thread {

        /**
         * Only schedules the timer and then ends. Heartbeats keep going on the Timer's thread
         * every 7000 ms, starting at once, until closeXT cancels heartBeatTimer, so interrupting
         * this thread does not stop them.
         */
        public void run() {
            heartBeatTimer = new Timer();
            heartBeatTask = new TimerTask() {
                @Override
                public void run() {
                    sendOrder();
                }
            };
            heartBeatTimer.schedule(heartBeatTask, 0, 7000);
        }
    }

    /**
     * Acts only on the current singleton and only when no heartbeat thread exists. isRunJC is set
     * before the watcher starts so that its loop does not exit at once.
     */
    public void startXT() {
        if (sMM2PBoxSpeedTestManager == this && sMM2PBoxSpeedTestManager.heartBeatThread == null) {
            sMM2PBoxSpeedTestManager.heartBeatThread = new HeartBeatThread();

            sMM2PBoxSpeedTestManager.heartBeatThreadJC = new HeartBeatThreadJC();
            isRunJC = true;
            sMM2PBoxSpeedTestManager.heartBeatThreadJC.start();

            sMM2PBoxSpeedTestManager.heartBeatThread.start();
        }
    }

    /**
     * Receives every notice the protocol decodes for this instance. The state is cast to byte
     * before matching, so an int state of 166 becomes -90, 169 becomes -87, and 268 matches case
     * 12.
     */
    public class MProToMangerCallback extends ProToManagerCallback {
        @Override
        public void onNotify(int state, int key, int p2, Object info) {
            Log.e(TAG, "arg1 " + " == " + key + "arg2 " + " == " + p2);

            // Makes the timestamps equal so the watchdog's next tick measures from the last send
            // again; a notice does not reset the deadline by itself.
            m_timeRveInfoTime = m_timeOrderSendTime;
            // Feeds the silence watcher for every state, including those the switch ignores.
            currentTimelong = System.currentTimeMillis();
            switch ((byte) state) {
                // 网络配置结果
                case -90:
                    // -90 is the net-setting result. Key 1 means success, keys 19, 17 and 18 carry
                    // fixed failure texts, and any other key gets a generic one. It goes to
                    // mUiNetSetCallback when set, otherwise to mUiDataCallback.
                    closeTimer();
                    if (mUiNetSetCallback != null) {
                        if (key == 1) {
                            mUiNetSetCallback.reportState(SuperModuleConst.Report_NetSet_Result_Success, null);
                        } else if (key == 19) {
                            mUiNetSetCallback.reportState(SuperModuleConst.Report_NetSet_Result_Fail, "参数配置有误");
                        } else if (key == 17) {
                            mUiNetSetCallback.reportState(SuperModuleConst.Report_NetSet_Result_Fail, "用户名密码错误");
                        } else if (key == 18) {
                            mUiNetSetCallback.reportState(SuperModuleConst.Report_NetSet_Result_Fail, "网络不通");
                        } else {
                            mUiNetSetCallback.reportState(SuperModuleConst.Report_NetSet_Result_Fail, "网络配置失败");
                        }
                    } else {
                        if (key == 1) {
                            mUiDataCallback.ReportTest(SuperModuleConst.Report_NetSet_Result_Success, null);
                        } else if (key == 19) {
                            mUiDataCallback.ReportTest(SuperModuleConst.Report_NetSet_Result_Fail, "参数配置有误");
                        } else if (key == 17) {
                            mUiDataCallback.ReportTest(SuperModuleConst.Report_NetSet_Result_Fail, "用户名密码错误");
                        } else if (key == 18) {
                            mUiDataCallback.ReportTest(SuperModuleConst.Report_NetSet_Result_Fail, "网络不通");
                        } else {
                            mUiDataCallback.ReportTest(SuperModuleConst.Report_NetSet_Result_Fail, "网络配置失败");
                        }
                    }
                    break;

                // -79 carries the remote AP list in info as a String.
                case -79:
                    mUiNetSetCallback.reportState(SuperModuleConst.Report_Net_Romote_Apinfo_Receive, (String) info);
                    LogUtil.v(TAG, "收到的wifi :-------->" + info);
                    break;

                case -77:
                    LogUtil.v(TAG, "收到AP的状态为" + key);
                    String apstate = key == 1 ? "ApConnected" : "ApDisConnected";
                    mUiNetSetCallback.reportState(SuperModuleConst.Report_Ap_Connect_State,
                            apstate);
                    break;


                // State 0 tells the UI a mandatory upgrade exists and stops the watchdog.
                case 0:
                    mUiDataCallback.ReportTest(
                            SuperModuleConst.SoftWare_Must_UPGRADE,
                            "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    Log.e(TAG, "告诉界面升级");
                    closeTimer();
                    break;

                // 接收到区域号,速率列表内部传过来
                case -87:

                    // The region key and property object are stored and reported only when a UI
                    // data callback exists, but the heartbeat below starts either way.
                    if (mUiDataCallback != null) {
                        quyuhao = key;
                        SuperMRveResultCeil.MySpeedModuleProperty mMySpeedModuleProperty = (SuperMRveResultCeil.MySpeedModuleProperty) info;
                        mUiDataCallback.speedModulePropertyReport(mMySpeedModuleProperty);
                        LogUtil.v(TAG, "收到区域号：" + quyuhao);
                    }

                    // Blocks the calling thread for 600 ms before the heartbeat and watchdog
                    // start. startXT does nothing while a heartbeat thread exists, so repeated -87
                    // notices start no duplicates. Nor does it start any for an instance destroyed
                    // or replaced during the sleep: their watchdog would close the new link.
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    startXT();
                    // 开启 校验线程

                    break;

                // -88 reports the result under the fixed SpeedTestState_SORT_SOTP_TEST_0x0C state
                // rather than key, and key goes into quyuhao.
                case -88:
                    closeTimer();
                    if (mUiDataCallback != null) {
                        quyuhao = key;
                        SpeedTestResultBean mSpeedTestResultBean = (SpeedTestResultBean) info;

                        SpeedTestOpenApi.SpeedTestResult mMySpeedTestResult = mSpeedTestResultBean.translateToApiSpeedTestResult(mSpeedTestResultBean);
                        mUiDataCallback.speedTestResultReport(
                                SuperModuleConst.SpeedTestState_SORT_SOTP_TEST_0x0C, mMySpeedTestResult);
                        LogUtil.v(TAG, "收到区域号：" + quyuhao);
                    }

                    break;


                // 测速结果上报
                case 12:

                    // Case 12 passes key through as the result state; info must be a
                    // SpeedTestResultBean or the cast throws.
                    SpeedTestResultBean mSpeedTestResultBean = (SpeedTestResultBean) info;
                    SpeedTestOpenApi.SpeedTestResult mMySpeedTestResult = mSpeedTestResultBean.translateToApiSpeedTestResult(mSpeedTestResultBean);
                    mUiDataCallback.speedTestResultReport(key, mMySpeedTestResult);
                    // key 不为 0 时关闭计时器
                    if (key != 0) {
                        closeTimer();
                    }
                    break;


                // Reports code 227 with key and p2 joined; for example, key 3 and p2 5 give "3-5".
                case 62:
                    closeTimer();
                    mUiDataCallback.ReportTest(227, "" + key + "-" + p2);
                    break;
                // Reply to updateAgency: keys 0 to 5 map to fixed texts, and anything else maps to
                // an unknown-error text.
                case 46:
                    closeTimer();
                    String erroStr = "";
                    switch (key) {
                        case 0:
                            erroStr = "无须升级";
                            break;

                        case 1:
                            erroStr = "升级成功";
                            break;

                        case 2:
                            erroStr = "连不上服务器";
                            break;

                        case 3:
                            erroStr = "服务器无响应";
                            break;
                        case 4:
                            erroStr = "下载文件异常";
                            break;
                        case 5:
                            // 服务器响应异常
                            erroStr = "服务端响应异常";
                            break;
                        default:
                            erroStr = "未知异常";
                            break;
                    }
                    mUiDataCallback.ReportTest(SuperModuleConst.Message_UpdateAgency, erroStr);
                    break;
                // Reply to setSleepTime; key is passed on as a decimal string.
                case 43:
                    closeTimer();
                    mUiDataCallback.ReportTest(SuperModuleConst.Report_SetSleepTime_Set, key + "");
                    break;
                // The device asks for the time, and the answer is sent at once.
                case -63://时间获取
                    sendCurrentTime();
                    break;
                // Routed like -90: to the net-setting callback when one is set, otherwise to the
                // UI data callback.
                case -31:// 模块未响应
                    if (mUiNetSetCallback != null) {
                        mUiNetSetCallback.reportState(SuperModuleConst.Report_Sort_ModuleTimeOut,
                                "模块超时未响应");
                    } else {
                        mUiDataCallback.ReportTest(SuperModuleConst.Report_Sort_ModuleTimeOut, "模块超时未响应");
                    }
                    break;
                // Unmatched states are ignored, though the timestamps above were already updated.
                default:
                    break;
            }

        }

    }

    ;


    /**
     * Static, so it holds no instance. Every notice goes to whichever instance is the singleton at
     * that moment, not necessarily the one whose connection produced it.
     */
    public static class TCPServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int state, int arg1, int arg2, Object info) {
            // A failed connect skips the protocol and is reported straight to the UI with a null
            // result.
            if (state == TcpSocketClient.STATE_CONNECT_FAILED) {
                mUiDataCallback.speedTestResultReport(
                        TcpSocketClient.STATE_CONNECT_FAILED, null);
            } else {
                if (sMM2PBoxSpeedTestManager != null) {
                    Log.e(TAG, "mBananaM2plusSpeedTestManager不为空");
                    if (sMM2PBoxSpeedTestManager.mIProtocol != null) {
                        Log.e(TAG, "sMM2PBoxSpeedTestManager.mIProtocol不是空的");
                    } else {
                        Log.e(TAG, "sMM2PBoxSpeedTestManager.mIProtocol是空的");
                    }
                    sMM2PBoxSpeedTestManager.mIProtocol.onNotify(state, arg1, arg2, info);
                } else {
                    // No live manager, so the notice is dropped.
                    Log.e(TAG, "mBananaM2plusSpeedTestManager是空的");
                }

            }

        }

    }

    ;

    /**
     * 超过 ycinterval 未收到数据时关闭连接并重连
     */
    private class HeartBeatThreadJC extends Thread {

        /**
         * Polls without sleeping. When more than ycinterval ms pass since the last notice, it
         * closes the link, tears down the heartbeat and watcher through closeXT, and posts
         * connectToServer to the handler's thread. closeXT interrupts the singleton's watcher,
         * which ends this loop; the heartbeat restarts only after a new -87 notice.
         */
        public void run() {
            while (isRunJC && !isInterrupted()) {
                try {
                    if (System.currentTimeMillis() - currentTimelong > ycinterval) {
                        if (sMM2PBoxSpeedTestManager.mIConnection != null) {
                            sMM2PBoxSpeedTestManager.mIConnection.close();
                            closeXT();
                            handler.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 sMM2PBoxSpeedTestManager.mIConnection.connectToServer();
                                             }
                                         }
                            );
                        } else {
                            // No connection to watch, so the watcher ends.
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as one from a cleared singleton, also stops the watchdog
                    // timer and ends the watcher.
                    Log.i(TAG, "出现异常，跳出循环->" + e.getMessage());
                    closeTimer();
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Stops the heartbeat timer, interrupts the watcher and heartbeat threads, drops their
     * references so startXT can start them again, and closes the link. It reads the static
     * singleton throughout, so it throws NullPointerException if that is null.
     */
    public void closeXT() {
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer = null;
            isRunJC = false;
        }

        if (sMM2PBoxSpeedTestManager.heartBeatThreadJC != null) {
            sMM2PBoxSpeedTestManager.heartBeatThreadJC.interrupt();
            boolean alive = heartBeatThreadJC.isAlive();
            sMM2PBoxSpeedTestManager.heartBeatThreadJC = null;
        }

        if (sMM2PBoxSpeedTestManager.heartBeatThread != null) {
            sMM2PBoxSpeedTestManager.heartBeatThread.interrupt();
            boolean alive = heartBeatThread.isAlive();
            sMM2PBoxSpeedTestManager.heartBeatThread = null;
        }

        sMM2PBoxSpeedTestManager.mIConnection.close();
        System.gc();
    }

    /**
     * The heartbeat frame is written directly, not through writeToRemote, so it never moves the
     * watchdog's send time; failures are only logged.
     */
    private void sendOrder() {

        try {
            byte[] bytes = CommandGeneratorM2PBox.GenXTSpeetTestOrder();
            sMM2PBoxSpeedTestManager.mIConnection.write(bytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ;

    @Override
    public void handConnect() {
        // Reconnects the singleton's link, the same call the watcher posts after a silence.
        sMM2PBoxSpeedTestManager.mIConnection.connectToServer();
    }
}
