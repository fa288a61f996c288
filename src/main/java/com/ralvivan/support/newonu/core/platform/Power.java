package com.ralvivan.support.newonu.core.platform;

import com.ralvivan.support.porting.SystemOper;

/** Power of the ONU that hangs on the tester. */
public final class Power {

    /** Switches the ONU's supply; the configure admins power-cycle some ONUs through it. */
    public interface IPower {
        void powerOn();

        void powerOff();
    }

    private Power() {
    }

    /** The supply of an ONU on the tester's ONU port with the given pins, through the platform. */
    public static IPower onu(final SystemOper.ONUPinType pinType) {
        return new IPower() {
            @Override
            public void powerOn() {
                SystemOper.getInstance().onuPowerOn(pinType);
            }

            @Override
            public void powerOff() {
                SystemOper.getInstance().onuPowerOff(pinType);
            }
        };
    }
}
