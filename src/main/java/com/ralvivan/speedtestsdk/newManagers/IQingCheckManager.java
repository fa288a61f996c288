/*
 * Contract for the white-light check: power on with the callback that receives its states, start a
 * check, then power off.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.support.openapi.QingCheckApi;

public interface IQingCheckManager {
    boolean qingCheckPowerOn(QingCheckApi.QingCheckResultCallback callback) throws InterruptedException;

    boolean startQingCheck() throws InterruptedException;

    boolean qingCheckPowerOff() throws InterruptedException;
}
