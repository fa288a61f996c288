/*
 * Checks firmware updates over a BLE link for each model. The update helper connects, starts the
 * manager's firmware operation, and collects queued events until the first one that is not
 * progress, then closes the connection so the same API instance can open the next printer.
 * Progress arrives as Integers and outcomes as Strings, and that type split is what ends the
 * collect loop. C18, CS18 and P20 models must report 33, 66 and 100, then "updated", and hold
 * exactly the image sent; a P31 model must report only "failed" and keep no image.
 */
package com.ixvodor.wewinprinter_api.printer;

import static cn.com.ixvodor.extapi.universal.PrintEvents.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixvodor.stubs.BluetoothPrinterStub;
import com.ixvodor.stubs.LabelPrinterProtocol;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Firmware images sent to the models that take them, over a BLE link, and refused by the others. */
@RunWith(RobolectricTestRunner.class)
public class PrinterFirmwareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    /** Connects to the printer and updates its firmware; returns the progress and the outcome. */
    private List<Object> update(ixvodorPrinterOperateAPI api, BluetoothPrinterStub printer, byte[] image) throws Exception {
        // Only successful connects are queued and disconnect reports are ignored, so the queue
        // holds nothing but "connected" and the update events.
        api.setIPrinterConnectionInterface(new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
            @Override
            public void OnPrinterConnectionChangeListener(boolean isConnected, Object object) {
                if (isConnected) events.add("connected");
            }

            @Override
            public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {
            }
        });
        api.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble, printer.getDevice(), 3000);
        // Waiting for "connected" makes the firmware transfer start on an open link.
        assertEquals("connected", next(events));
        ixvodorPrinterManager.getInstance().OperatePrinterFirmware(new ixvodorPrinterOperateHelper(api), image,
                new ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface() {
                    @Override
                    public void OnPrinterUpdateFirmwareFailedEvent() {
                        events.add("failed");
                    }

                    @Override
                    public void OnPrinterUpdateFirmwareProgressEvent(int percent) {
                        events.add(percent);
                    }

                    @Override
                    public void OnPrinterUpdateFirmwareSuccessEvent() {
                        events.add("updated");
                    }
                });
        List<Object> seen = new ArrayList<>();
        // Items are taken while the last one is an Integer, so the first String ends the loop: 33,
        // 66, 100, "updated" gives four items, and a refusal gives ["failed"].
        do seen.add(next(events)); while (seen.get(seen.size() - 1) instanceof Integer);
        // Closing frees the shared API to open the next printer.
        api.doCloseConnection();
        return seen;
    }

    @Test
    public void c18Cs18AndP20TakeTheImageAndOtherModelsRefuseIt() throws Exception {
        ixvodorPrinterOperateAPI api = ixvodorPrinterOperateAPI.getInstance(app);
        // Each byte is i * 7 cut to a byte, so index 37 gives 259, which becomes 3; a varying
        // pattern lets assertArrayEquals catch chunks that are misplaced or dropped.
        byte[] image = new byte[2500];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        String[] models = {"C18-FW", "CS18-FW", "P20-FW"};
        for (int i = 0; i < models.length; i++) {
            // The index suffix gives each model its own address.
            BluetoothPrinterStub printer = new BluetoothPrinterStub(new LabelPrinterProtocol(models[i]), "00:11:22:33:55:0" + i);
            assertEquals(models[i], Arrays.asList(33, 66, 100, "updated"), update(api, printer, image));
            assertArrayEquals(image, printer.getProtocol().getFirmwareImage());
        }
        BluetoothPrinterStub p31 = new BluetoothPrinterStub(new LabelPrinterProtocol("P31-FW"), "00:11:22:33:55:09");
        // The refused model still connects, but the update reports only "failed".
        assertEquals(Arrays.asList("failed"), update(api, p31, image));
        assertNull(p31.getProtocol().getFirmwareImage());
    }
}
