package com.ralvivan.speedtestsdk.Protocols.impl;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.CommandGeneratorM2PBox;
import com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P.CommandGeneratorM2p;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the speed box's frames: [7] the command byte, [9] a key, [10] a second value, from [11]
 * a text; it tells its manager onNotify(command, key, value, info), info being the module's
 * property (0xA9), a SpeedTestResultBean (0x0C, 0xA8) or else the text.
 */
public class ProtocolSpeedTest implements IMyProtocol {
    private static final String TAG = "ProtocolSpeedTest";
    private final ProToManagerCallback mProToManagerCallback;

    public ProtocolSpeedTest(ProToManagerCallback callback) {
        mProToManagerCallback = callback;
    }

    @Override
    public void onNotify(int cmd, int len, int extra, Object info) {
        byte[] frame = (byte[]) info;
        int dataLen = frame.length - NewCommandGenerator.HEAD_LEN - 2 - NewCommandGenerator.TAIL_LEN;
        try {
            mProToManagerCallback.onNotify(frame[7] & 0xFF, dataLen > 0 ? frame[9] & 0xFF : 0,
                    dataLen > 1 ? frame[10] & 0xFF : 0, analysisAndReturn(frame));
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "帧内容无法解析: " + e.getMessage());
        }
    }

    /**
     * @throws IllegalArgumentException when a property or result frame holds no JSON object
     */
    @Override
    public Object analysisAndReturn(byte[] frame) {
        int textLen = frame.length - 11 - NewCommandGenerator.TAIL_LEN;
        String text = textLen > 0 ? new String(frame, 11, textLen, StandardCharsets.UTF_8) : "";
        try {
            switch (frame[7] & 0xFF) {
                case CommandGeneratorM2PBox.CMD_PROPERTY:
                    return new SuperMRveResultCeil.MySpeedModuleProperty(new JSONObject(text));
                case CommandGeneratorM2p.CMD_SPEED_TEST:
                case CommandGeneratorM2PBox.CMD_STOP_TEST:
                    return new SpeedTestResultBean(new JSONObject(text));
                default:
                    return text;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
