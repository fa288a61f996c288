package com.ralvivan.support.newonu.core.platform;

/** Power of the ONU that hangs on the tester. */
public final class Power {

    /** Switches the ONU's supply; the configure admins power-cycle some ONUs through it. */
    public interface IPower {
        void powerOn();

        void powerOff();
    }

    private Power() {
    }
}
