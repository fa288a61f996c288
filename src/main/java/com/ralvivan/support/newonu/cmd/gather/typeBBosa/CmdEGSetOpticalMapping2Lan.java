/*
 * Maps wan0 to a LAN port by running one "bs" command inside "sh", then exiting.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 把光口映射到 LAN 口 (lanN)
 */
public class CmdEGSetOpticalMapping2Lan extends BroadcomCmd.CliSet {
    public CmdEGSetOpticalMapping2Lan() {
        super(Cmd1Enum.EG_SET_OPTICAL_MAPPING_TO_LAN, "sh\r\nbs /b/c port/index=wan0 mapping=%s\r\nexit\r\n", 1);
    }
}
