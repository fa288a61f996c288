package com.ralvivan.support.porting;

import android.content.Context;

import com.ralvivan.support.util.DeviceRoot;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

/**
 * What one platform does for {@link SystemOper}: power its function modules through its pins, name
 * their serial lines, hand out the scanner and IoT handles, and drive the Ethernet card. A call
 * that a platform has no module for throws {@link IllegalStateException}.
 */
abstract class ISystemControlAbstract {

    /** One power pin of the platform: a GPIO node. */
    interface IPin {
        String getFullPathName();

        Boolean isEnabled();

        void enable(boolean enable);

        /** A pin's state in a function's pattern: l drives it high, o low, x leaves it. */
        enum Ps {
            l, o, x;

            /** Whether a pin read as {@code actual} fits this state. */
            public boolean match(boolean actual) {
                return this == x || (this == l) == actual;
            }
        }
    }

    /** Whether the GPIO node at {@code path} reads "on" (or "1"). */
    static boolean isGpioEnabled(String path) {
        try {
            final String value = new String(Files.readAllBytes(Paths.get(DeviceRoot.path(path))), StandardCharsets.US_ASCII).trim();
            return "on".equalsIgnoreCase(value) || "1".equals(value);
        } catch (IOException e) {
            return false;
        }
    }

    public abstract Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(SystemOper.Function function);

    public abstract void dmmPowerOn();

    public abstract void dmmPowerOff();

    public abstract boolean isONUPowered();

    public abstract boolean isModemPowered();

    public abstract void lookforOn();

    public abstract void lookforOff();

    public abstract void modemPowerOn();

    public abstract void modemPowerOff();

    public abstract void onuPowerOn(SystemOper.ONUPinType onuPinType);

    public abstract void onuPowerOff(SystemOper.ONUPinType onuPinType);

    public abstract void ponPowerOn();

    public abstract void ponPowerOff();

    public abstract void redLightOn();

    public abstract void redLightOff();

    public abstract String ponSerialPortPath();

    public abstract void startNetcard();

    public abstract void stopNetcard();

    public void fsmPowerOn() {
        throw new IllegalStateException("no FSM module on this platform");
    }

    public void fsmPowerOff() {
        throw new IllegalStateException("no FSM module on this platform");
    }

    public SystemOper.BarcodeScannerHandle getBarcodeScannerHandle() {
        throw new IllegalStateException("no barcode scanner on this platform");
    }

    public void onSystemBootCompleted(Context context) {
    }

    public SystemOper.IotHandles getIotHandles() {
        throw new IllegalStateException("no IoT modules on this platform");
    }

    public void gpioCpu2_On() {
        throw new IllegalStateException("no CPU2 GPIO on this platform");
    }

    public void gpioCpu2_Off() {
        throw new IllegalStateException("no CPU2 GPIO on this platform");
    }

    public void routerPowerOn() {
        throw new IllegalStateException("no router module on this platform");
    }

    public void routerPowerOff() {
        throw new IllegalStateException("no router module on this platform");
    }

    public void cableTesterOn() {
        throw new IllegalStateException("no cable tester on this platform");
    }

    public void cableTesterOff() {
        throw new IllegalStateException("no cable tester on this platform");
    }

    public String cableTesterSerialPortPath() {
        throw new IllegalStateException("no cable tester on this platform");
    }

    public void telePhoneOn0() {
        throw new IllegalStateException("no telephone line tester on this platform");
    }

    public void telePhoneOn1() {
        throw new IllegalStateException("no telephone line tester on this platform");
    }

    public void telePhoneOff() {
        throw new IllegalStateException("no telephone line tester on this platform");
    }

    public String telePhoneSerialPortPath() {
        throw new IllegalStateException("no telephone line tester on this platform");
    }

    public boolean openGPS(Context context) {
        throw new IllegalStateException("no GPS switch on this platform");
    }

    public boolean closeGPS(Context context) {
        throw new IllegalStateException("no GPS switch on this platform");
    }

    public boolean isGPSOpened(Context context) {
        throw new IllegalStateException("no GPS switch on this platform");
    }

    /** How long the system's GPS switch may take to turn the provider after the broadcast. */
    private static final int GPS_SWITCH_MS = 3000;

    /**
     * The system's GPS switch handles the broadcast on its own time, so the provider is read every
     * 100 ms until it is {@code opened} or GPS_SWITCH_MS have passed. Answers its last state.
     */
    protected boolean awaitGPS(Context context, boolean opened) {
        try {
            for (int waited = 0; waited < GPS_SWITCH_MS && isGPSOpened(context) != opened; waited += 100)
                Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return isGPSOpened(context);
    }

    public void startDHCP() {
        throw new IllegalStateException("no net daemon on this platform");
    }

    public void dropDHCP() {
        throw new IllegalStateException("no net daemon on this platform");
    }

    public String[] getPppoeUserNameAndPassword() {
        throw new IllegalStateException("no net daemon on this platform");
    }

    public void startPPPoEDial() {
        throw new IllegalStateException("no net daemon on this platform");
    }

    public int startPPPoEDial(String userName, String password) {
        throw new IllegalStateException("no net daemon on this platform");
    }

    public void stopPPPoEDial() {
        throw new IllegalStateException("no net daemon on this platform");
    }

    /** 0 while the PPPoE link (ppp0) is up, else 1. */
    public int checkPPPoEState() {
        return new File(DeviceRoot.path("/sys/class/net/ppp0")).exists() ? 0 : 1;
    }
}
