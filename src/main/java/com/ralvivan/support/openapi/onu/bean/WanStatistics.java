package com.ralvivan.support.openapi.onu.bean;

/** Traffic counters of the ONU's PON side. */
public class WanStatistics {
    public String rxBytes;
    public String txBytes;
    public String rxPackets;
    public String txPackets;
    public String rxErrors;
    public String txErrors;
}
