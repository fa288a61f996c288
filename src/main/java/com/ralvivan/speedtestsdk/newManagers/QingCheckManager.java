package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolMatchCable;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.QingCheckApi;

import java.io.IOException;

/**
 * The box's white-light PON check. The box answers power and start with a QingCheckApi state at
 * [9], and reports a started check's result (0..7) later in a QingCheckResult frame.
 */
public class QingCheckManager implements IQingCheckManager {
    private static final String TAG = "QingCheckManager";
    /** How long the box may take to report a started check's result. */
    public static long resultTimeoutMs = 10000;
    /** Set at power-on; the states of every later call go there. */
    private static QingCheckApi.QingCheckResultCallback callback;

    private final IMyProtocol protocol = new ProtocolMatchCable(new ProToManagerCallback() {
        @Override
        public void onNotify(int cmd, int len, int extra, Object state) {
            if ((byte) cmd == NewCommandGenerator.QingCheckResult.cmd) {
                BTChannel.stopRveThread();
                callback.onRevQingChececkState((Integer) state);
            } else if ((byte) cmd == (byte) QingCheckApi.STATE_QINGCHECK_TIMEOUT_EXIT) {
                callback.onRevState(QingCheckApi.STATE_QINGCHECK_TIMEOUT_EXIT, "no check result");
            }
        }
    });

    @Override
    public boolean qingCheckPowerOn(QingCheckApi.QingCheckResultCallback resultCallback) throws InterruptedException {
        callback = resultCallback;
        return send(NewCommandGenerator.QingCheckPowerOn, QingCheckApi.STATE_QINGCHECK_POWERON_SUCCESS);
    }

    @Override
    public boolean startQingCheck() throws InterruptedException {
        BTChannel.setFromChannelRevCallBack(protocol::onNotify);
        boolean started = send(NewCommandGenerator.QingCheckStart, QingCheckApi.STATE_QINGCHECK_START_SUCCESS);
        if (started) {
            BTChannel.startRveThread(resultTimeoutMs);
        }
        return started;
    }

    @Override
    public boolean qingCheckPowerOff() throws InterruptedException {
        BTChannel.stopRveThread();
        return send(NewCommandGenerator.QingCheckPowerOff, QingCheckApi.STATE_QINGCHECK_POWEROFF_SUCCESS);
    }

    /** Sends the command and reports the box's answer (226 when none came). */
    private boolean send(NewCommandGenerator cmd, int success) throws InterruptedException {
        int state;
        try {
            state = BTChannel.writeSync(cmd.genCmd(), 1000)[9] & 0xFF;
        } catch (IOException e) {
            LogUtil.e(TAG, cmd + ": " + e);
            state = QingCheckApi.STATE_QINGCHECK_TIMEOUT;
        }
        if (callback != null) {
            callback.onRevState(state, cmd.name());
        }
        return state == success;
    }
}
