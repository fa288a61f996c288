package com.ralvivan.qinghecha.berry.printtemplate;

import java.util.List;

/**
 * One Print element of a print template: its Type (1001 to 1005), its Code and its Text entries in
 * document order.
 */
public class PrintInfo {
    private String type;
    private String code;
    private List<String> textlist;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getTextlist() {
        return textlist;
    }

    public void setTextlist(List<String> textlist) {
        this.textlist = textlist;
    }
}
