package com.ralvivan.support.openapi.onu.bean;

/** The operator and region whose ITMS settings an ONU is prepared for. */
public class AreaCodeInfo {

    public enum Operator {
        CMCC, CTCC, CUCC
    }

    /** Common is the operator's nationwide setting; the others are regions with their own ITMS. */
    public enum AreaCode {
        Common, Beijing, Shanghai, Guangdong, Sichuan
    }

    private final Operator operator;
    private final AreaCode areaCode;

    public AreaCodeInfo(Operator operator, AreaCode areaCode) {
        this.operator = operator;
        this.areaCode = areaCode;
    }

    public Operator getOperator() {
        return operator;
    }

    public AreaCode getAreaCode() {
        return areaCode;
    }
}
