/*
 * Reads the GPON password from the "Password" line of "gpon password".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 GPON 密码
 */
public class CmdGGetGPONPassword extends BroadcomCmd.LabelGet {
    public CmdGGetGPONPassword() {
        super(Cmd1Enum.G_GET_GPON_PASSWORD, "gpon password", "Password");
    }
}
