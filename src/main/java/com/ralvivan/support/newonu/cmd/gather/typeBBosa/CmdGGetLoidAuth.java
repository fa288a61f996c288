/*
 * Reuses CmdEGGetLoidAuth's handling for GPON, with its own constant and text.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/** GPON 的 LOID 认证状态 */
public class CmdGGetLoidAuth extends CmdEGGetLoidAuth {
    public CmdGGetLoidAuth() {
        super(Cmd1Enum.G_GET_LOID_AUTH, "gpon loidauth");
    }
}
