package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

/**
 * The PON side's traffic counters, read from the given attributes of the reply in the order
 * received bytes, sent bytes, received packets, sent packets, receive errors, send errors.
 */
abstract class PonStatGet extends BaseCmd {

    private final String text;
    private final String[] attrs;

    PonStatGet(Cmd1Enum cmdEnum, String text, String... attrs) {
        super(cmdEnum, 0);
        this.text = text;
        this.attrs = attrs;
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        WanStatistics statistics = new WanStatistics();
        statistics.rxBytes = field(str, attrs[0]);
        statistics.txBytes = field(str, attrs[1]);
        statistics.rxPackets = field(str, attrs[2]);
        statistics.txPackets = field(str, attrs[3]);
        statistics.rxErrors = field(str, attrs[4]);
        statistics.txErrors = field(str, attrs[5]);
        return (V) statistics;
    }

    @Override
    public String genCmd(Object... obj) {
        return text;
    }
}
