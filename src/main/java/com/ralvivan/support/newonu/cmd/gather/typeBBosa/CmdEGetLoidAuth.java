/*
 * Sends "epon loidauth" but parses as CmdEGGetLoidAuth, unknown codes becoming FAIL.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/** EPON 的 LOID 认证状态 */
public class CmdEGetLoidAuth extends CmdEGGetLoidAuth {
    public CmdEGetLoidAuth() {
        super(Cmd1Enum.E_GET_LOID_AUTH, "epon loidauth");
    }
}
