/*
 * Sets the GPON password, whose value fills the format's %s.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置 GPON 密码
 */
public class CmdGSetGPONPassword extends BroadcomCmd.CliSet {
    public CmdGSetGPONPassword() {
        super(Cmd1Enum.G_SET_GPON_PASSWORD, "gpon password %s", 1);
    }
}
