/*
 * Checks FunctionRegisterApi against the register number and the front function reported by the
 * simulated box. A module whose bit is set reads 0 and one whose bit is clear reads 1. While the
 * box reports function 32, BARCODE reads -1.
 */
package com.ralvivan.speedtestsdk.newManagers;

import static org.junit.Assert.assertEquals;

import com.ralvivan.stubs.AppStart;
import com.ralvivan.stubs.box.MeasuringBox;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.FunctionRegisterApi.IStModuleManager.STModuleType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionRegisterTest {
    private MeasuringBox box;

    @After
    public void disconnect() {
        BlueToothOperApi.disconnectBlueTooth();
        box.powerOff();
    }

    @Test
    public void registerTellsWhichModulesTheBoxHas() throws Exception {
        box = AppStart.connectBox();
        // Shift binds looser than minus, so this sets the top bit and bit ordinal-1; the expected
        // 0x80000010 means BARCODE's ordinal is 5, giving bit 4.
        box.registerNo = 0x80000000L | 1L << STModuleType.BARCODE.ordinal() - 1;
        assertEquals(0x80000010L, FunctionRegisterApi.getRegisterNo());
        assertEquals(0, FunctionRegisterApi.checkCurrentFunctionIsUsable(STModuleType.BARCODE));
        assertEquals(1, FunctionRegisterApi.checkCurrentFunctionIsUsable(STModuleType.REDLIGHT));
        box.frontFunction = 32;
        assertEquals(-1, FunctionRegisterApi.checkCurrentFunctionIsUsable(STModuleType.BARCODE));
        // Module type N still reads 0 while function 32 is in front.
        assertEquals(0, FunctionRegisterApi.checkCurrentFunctionIsUsable(STModuleType.N));
    }
}
