/*
 * Builds the device-information query for the ONU and turns its reply into a DeviceInfo. register
 * adds this object to the CommandManager under the EG_GET_DEV_INFO id. genCmd always yields
 * "swversion", and parse reads the reply line by line to fill in the PON type, the build timestamp
 * and the hardware version.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

/**
 * 获取设备信息
 */
public class CmdEGGetDevInfo implements ICommand {

    private static final String TAG = CmdEGGetDevInfo.class.getSimpleName();

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd tempCmd = new Cmd2Impl();
            // The id is the enum constant's ordinal, so it shifts if constants are reordered or
            // inserted before EG_GET_DEV_INFO.
            tempCmd.id = Cmd1Enum.EG_GET_DEV_INFO.ordinal();
            tempCmd.name = Cmd1Enum.EG_GET_DEV_INFO.toString();
            tempCmd.attribute = 196608;
            tempCmd.command = this;
            commandManager.register(tempCmd);
        }
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        if (TextUtils.isEmpty(str))
            throw new ParseException("命令没有返回", 0);

        // GPON is the fallback and stays when no Customer Version line carries "-11G-" or "-11E-".
        OnuConst.PonType type = OnuConst.PonType.GPON;
        String[] strs = str.split("\r\n");
        String build_timestamp = null;
        String hardwareversion = null;
        // Each matching line overwrites the previous value, so the last Customer Version, Build
        // Timestamp or Hardware Version line wins; a field with no matching line stays null.
        for (String s : strs) {
            if (s.contains("Customer Version")) {
                if (s.contains("-11G-")) {
                    type = OnuConst.PonType.GPON;
                } else if (s.contains("-11E-")) {
                    type = OnuConst.PonType.EPON;
                }
            } else if (s.contains("Build Timestamp")) {
                build_timestamp = BaseOnuTool.getValue(s, ":");
            } else if (s.contains("Hardware Version")) {
                hardwareversion = BroadcomTool.getValue(s, ":");
            }
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.ponType = type;
        deviceInfo.extendVersion = build_timestamp;
        deviceInfo.hardwareVersion = hardwareversion;

        return (V) deviceInfo;
    }

    @Override
    public String genCmd(Object... obj) {
        return "swversion";
    }

}
