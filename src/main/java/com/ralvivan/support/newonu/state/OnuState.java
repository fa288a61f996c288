/*
 * Holds one process-wide instance that records the attached ONU's PON type and whether it carries
 * IPTV. Admins read and write both through getInstance.
 */
package com.ralvivan.support.newonu.state;

import com.ralvivan.support.openapi.onu.OnuConst;

/** What is known about the attached ONU, shared by the configure admins. */
public final class OnuState {
    private static final OnuState INSTANCE = new OnuState();

    /**
     * Volatile, so a value set on one thread is seen on others. It stays null until setPonType
     * runs.
     */
    private volatile OnuConst.PonType ponType;
    /**
     * Stays false until it is set.
     */
    private volatile boolean hasIptv;

    private OnuState() {
    }

    public static OnuState getInstance() {
        return INSTANCE;
    }

    public OnuConst.PonType getPonType() {
        return ponType;
    }

    public void setPonType(OnuConst.PonType ponType) {
        this.ponType = ponType;
    }

    public boolean isHasIptv() {
        return hasIptv;
    }

    public void setHasIptv(boolean hasIptv) {
        this.hasIptv = hasIptv;
    }
}
