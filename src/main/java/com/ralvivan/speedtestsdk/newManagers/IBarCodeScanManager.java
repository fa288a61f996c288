/*
 * Contract for a barcode scanner manager: start it, trigger a scan with or without waiting for the
 * code's text, and close it.
 */
package com.ralvivan.speedtestsdk.newManagers;

public interface IBarCodeScanManager {
    void setCommunicationHub();

    boolean startBarCode() throws InterruptedException;

    boolean startBarCodeInterior() throws InterruptedException;

    boolean closeBarCode() throws InterruptedException;

    void triggerBarCode();

    String synTriggerBarCode() throws InterruptedException;
}
