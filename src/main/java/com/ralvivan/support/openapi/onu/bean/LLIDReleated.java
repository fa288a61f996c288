package com.ralvivan.support.openapi.onu.bean;

/** The PON channel figures: GEM port, T-CONT count and LLID. */
public class LLIDReleated {
    public String GEMPORT;
    public String TCONTS;
    public String LLID;
}
