package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

/** PON 口统计: "Rx Bytes: n", "Tx Bytes: n", "Rx Packets: n", "Tx Packets: n", "Rx Errors: n", "Tx Errors: n". */
public class CmdEGGetWanState extends BroadcomCmd.LabelGet {
    public CmdEGGetWanState() {
        super(Cmd1Enum.EG_GET_PON_STAT, "pon stat", "Rx Bytes");
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        WanStatistics statistics = new WanStatistics();
        statistics.rxBytes = super.parse(str);
        statistics.txBytes = BroadcomTool.labelValue(str, "Tx Bytes");
        statistics.rxPackets = BroadcomTool.labelValue(str, "Rx Packets");
        statistics.txPackets = BroadcomTool.labelValue(str, "Tx Packets");
        statistics.rxErrors = BroadcomTool.labelValue(str, "Rx Errors");
        statistics.txErrors = BroadcomTool.labelValue(str, "Tx Errors");
        return (V) statistics;
    }
}
