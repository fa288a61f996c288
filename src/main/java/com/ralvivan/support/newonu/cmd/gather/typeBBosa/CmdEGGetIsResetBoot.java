package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/** 上次启动是否由 reset 或 reboot 引起: "Reset Boot: 1" or "Reset Boot: 0". */
public class CmdEGGetIsResetBoot extends BroadcomCmd.FlagGet {
    public CmdEGGetIsResetBoot() {
        super(Cmd1Enum.EG_GET_IS_RESET_BOOT, "bootinfo", "Reset Boot");
    }
}
