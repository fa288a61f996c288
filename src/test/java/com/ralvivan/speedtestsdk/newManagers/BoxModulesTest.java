/*
 * Drives each module API of the box (barcode, flash light, red light and fibre check) over the
 * connected link. Each test checks both what the call returns and the state flags the simulated
 * box keeps. Asynchronous reports from the barcode and fibre-check callbacks land in one
 * thread-safe list. After each test, the receive thread is stopped, the link dropped, the box
 * powered off, and QingCheckManager.resultTimeoutMs restored, because one test shortens that
 * static value.
 */
package com.ralvivan.speedtestsdk.newManagers;

import static com.ralvivan.stubs.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.stubs.AppStart;
import com.ralvivan.stubs.box.MeasuringBox;
import com.ralvivan.support.openapi.BarCodeScanApi;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.QingCheckApi;
import com.ralvivan.support.openapi.RedLightApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The box's modules, each from its public call over the connected link. */
@RunWith(RobolectricTestRunner.class)
public class BoxModulesTest {
    /**
     * Read during class initialisation, before any test lowers the static, so the After method can
     * put the original value back.
     */
    private static final long RESULT_TIMEOUT_MS = QingCheckManager.resultTimeoutMs;
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private MeasuringBox box;

    @Before
    public void connect() throws Exception {
        box = AppStart.connectBox();
    }

    @After
    public void disconnect() {
        BTChannel.stopRveThread();
        BlueToothOperApi.disconnectBlueTooth();
        box.powerOff();
        QingCheckManager.resultTimeoutMs = RESULT_TIMEOUT_MS;
    }

    @Test
    public void barcodeScansAsynchronously() throws Exception {
        // Power-on returns true at once, while the power state arrives later through the callback
        // as "power 1 true".
        assertTrue(BarCodeScanApi.barCodePowerOn(new BarCodeScanApi.BarCodeVarlueCallback() {
            @Override
            public void onRevBarCodePowerState(int state, boolean on) {
                reports.add("power " + state + " " + on);
            }

            @Override
            public void onRevBarCodeValue(String value) {
                reports.add(value);
            }
        }));
        assertTrue(box.barcodeOn);
        assertTrue(idleUntil(() -> reports.size() == 1, 2000));
        // The code is set on the box before the trigger and comes back through onRevBarCodeValue.
        box.barcode = "6901234567892";
        BarCodeScanApi.triggerBarCode();
        assertTrue(idleUntil(() -> reports.size() == 2, 2000));
        assertEquals(List.of("power 1 true", "6901234567892"), reports);
        assertTrue(BarCodeScanApi.barCodePowerOff());
        assertFalse(box.barcodeOn);
    }

    @Test
    public void barcodeScansSynchronously() throws Exception {
        assertTrue(BarCodeScanApi.synBarCodePowerOn());
        box.barcode = "条码 A-17";
        assertEquals("条码 A-17", BarCodeScanApi.synTriggerBarCode());
        // When the box has no code, the synchronous trigger returns an empty string rather than
        // null.
        box.barcode = null;
        assertEquals("", BarCodeScanApi.synTriggerBarCode());
    }

    @Test
    public void flashLightAndRedLightSwitch() throws Exception {
        IFlashLightManager flashLight = new FlashLightManager();
        flashLight.setCommunicationHub();
        assertTrue(flashLight.startFlashLight());
        assertTrue(box.flashLightOn);
        assertTrue(flashLight.stopFlashLight());
        assertFalse(box.flashLightOn);
        assertTrue(RedLightApi.startRedLight());
        assertTrue(box.redLightOn);
        assertTrue(RedLightApi.closRedLight());
        assertFalse(box.redLightOn);
        // Once the box stops answering, startRedLight returns false.
        box.silent = true;
        assertFalse(RedLightApi.startRedLight());
    }

    /**
     * Check results are logged as "result n" and state messages as "state n", into the same list
     * as the barcode reports.
     */
    private final QingCheckApi.QingCheckResultCallback qingCallback = new QingCheckApi.QingCheckResultCallback() {
        @Override
        public void onRevQingChececkState(int state) {
            reports.add("result " + state);
        }

        @Override
        public void onRevState(int state, String message) {
            reports.add("state " + state);
        }
    };

    @Test
    public void qingCheckReportsTheFibreLater() throws Exception {
        // With this fibre state, power-on and start log states 161 and 165, and the result arrives
        // later as 5.
        box.fibreState = QingCheckApi.STATE_ONU_CONNABNM;
        assertTrue(QingCheckApi.qingCheckPowerOn(qingCallback));
        assertTrue(QingCheckApi.startQingCheck());
        // Waits for the first three reports; power-off then adds "state 163" as the fourth.
        assertTrue(idleUntil(() -> reports.size() == 3, 3000));
        assertTrue(QingCheckApi.qingCheckPowerOff());
        assertFalse(box.qingCheckOn);
        assertEquals(List.of("state 161", "state 165", "result 5", "state 163"), reports);
    }

    @Test
    public void qingCheckWithNoResultTimesOut() throws Exception {
        // Shortened so the missing result is reported after 300 ms instead of the usual wait.
        QingCheckManager.resultTimeoutMs = 300;
        // With a fibre state of -1 the box sends no result, so "state 225" follows in place of a
        // result.
        box.fibreState = -1;
        assertTrue(QingCheckApi.qingCheckPowerOn(qingCallback));
        assertTrue(QingCheckApi.startQingCheck());
        assertTrue(idleUntil(() -> reports.size() == 3, 3000));
        assertEquals(List.of("state 161", "state 165", "state 225"), reports);
    }
}
