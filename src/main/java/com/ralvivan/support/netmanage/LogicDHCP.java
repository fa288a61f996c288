package com.ralvivan.support.netmanage;

import android.os.SystemClock;

import com.ralvivan.support.netmanage.NCardManager.DhcpResult;
import com.ralvivan.support.porting.SystemOper;

/** Takes eth0's address from the LAN's DHCP server. */
final class LogicDHCP {

    private static final int WAIT_SECONDS = 30;

    private LogicDHCP() {
    }

    static DhcpResult dhcp() throws InterruptedException, NICCannotOpen {
        NCardManager.NCardEnable();
        final SystemOper systemOper = SystemOper.getInstance();
        // The ST327 asks its net daemon; the older products take a lease as openlan brings the card up.
        if (systemOper.getProduct() == SystemOper.Product.ST327) {
            systemOper.startDHCP();
        }
        for (int i = 0; i < WAIT_SECONDS; i++) {
            if (!NCardManager.eth0.ip().isEmpty()) {
                return DhcpResult.Success;
            }
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            SystemClock.sleep(1000);
        }
        return DhcpResult.Error_Timeout;
    }
}
