package com.ralvivan.support.openapi;

import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newManagers.BarCodeScanManager;
import com.ralvivan.speedtestsdk.newManagers.IBarCodeScanManager;

/**
 * The box's barcode module. Asynchronous use: barCodePowerOn, then triggerBarCode, each code
 * arriving at the callback. Synchronous use: synBarCodePowerOn, then synTriggerBarCode.
 */
public class BarCodeScanApi {

    public interface BarCodeVarlueCallback {
        /** The module's power state as the box reports it (1: the module is on). */
        void onRevBarCodePowerState(int state, boolean on);

        void onRevBarCodeValue(String value);
    }

    private static IBarCodeScanManager manager;

    /** Powers the module on; the box's reports and scans go to callback. */
    public static boolean barCodePowerOn(BarCodeVarlueCallback callback) throws InterruptedException {
        manager = new BarCodeScanManager(callback);
        return manager.startBarCode();
    }

    /** Powers the module on for synchronous scans. */
    public static boolean synBarCodePowerOn() throws InterruptedException {
        manager = new BarCodeScanManager(null);
        return manager.startBarCodeInterior();
    }

    public static boolean barCodePowerOff() throws InterruptedException {
        return manager.closeBarCode();
    }

    /** Scans once; the code goes to the callback given at barCodePowerOn. */
    public static void triggerBarCode() {
        BTChannel.startRveThread(-1);
        manager.triggerBarCode();
    }

    /** Scans once and returns the code, or "" when none came within 3 s. */
    public static String synTriggerBarCode() throws InterruptedException {
        return manager.synTriggerBarCode();
    }
}
