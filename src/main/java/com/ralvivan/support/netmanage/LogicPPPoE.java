package com.ralvivan.support.netmanage;

import com.ralvivan.support.netmanage.NCardManager.PppoeResult;
import com.ralvivan.support.porting.SystemOper;

/** Dials PPPoE over eth0; the dialler's exit code is the result. */
final class LogicPPPoE {

    private LogicPPPoE() {
    }

    static PppoeResult pppoe(String user, String password) throws InterruptedException, NICCannotOpen {
        NCardManager.NCardEnable();
        final int code = SystemOper.getInstance().startPPPoEDial(user, password);
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        // -239: the daemon could not be reached
        return code >= 0 && code < PppoeResult.values().length ? PppoeResult.values()[code] : PppoeResult.EXIT_FATAL_ERROR;
    }
}
