/*
 * Exercises the printer links from end to end under Robolectric. Each test builds a printer stub
 * and reaches it through the instances returned by getInstance, then reads the results from one
 * blocking queue that the listeners and callbacks fill. setUp grants fine location before it
 * fetches WwPrintUtils, the connection helper and the operate API, and tearDown closes any
 * connection a test left open. printTwoLabels is the shared print path: it hands two text labels
 * to asyncPrint and waits for the outcome. The tests cover radio toggling with both search kinds,
 * SPP and BLE printing with a drop on a silent printer, and the built-in service.
 */
package com.ixvodor.wewinprinter_api;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static cn.com.ixvodor.extapi.universal.PrintEvents.bind;
import static cn.com.ixvodor.extapi.universal.PrintEvents.connectionCallback;
import static cn.com.ixvodor.extapi.universal.PrintEvents.next;
import static cn.com.ixvodor.extapi.universal.PrintEvents.printCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.ixvodor.stubs.BluetoothPrinterStub;
import com.ixvodor.stubs.BuiltInPrinterService;
import com.ixvodor.stubs.LabelPrinterProtocol;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothBLESearchHelper;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import cn.com.ixvodor.extapi.model.Block;
import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.model.TextBlock;
import cn.com.ixvodor.extapi.universal.WwCommon;
import cn.com.ixvodor.extapi.universal.WwPrintUtils;

/** The Bluetooth (SPP, BLE) and built-in service links: radios, search, connect, print, close. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterLinksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every listener and callback in the class writes here, and next(events) takes items in
     * arrival order, so the assertions check both what happened and in what order; JUnit creates a
     * fresh test object per test, so leftovers never reach another test.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private ixvodorPrinterConnectionHelper helper;
    private ixvodorPrinterOperateAPI api;
    private WwPrintUtils utils;

    @Before
    public void setUp() {
        // Granted before the helpers are fetched, because Bluetooth discovery on Android requires
        // the fine location permission.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        utils = WwPrintUtils.getInstance(app);
        helper = ixvodorPrinterConnectionHelper.getInstance(app);
        api = ixvodorPrinterOperateAPI.getInstance(app);
    }

    @After
    public void tearDown() {
        // The utils instance comes from getInstance, so closing here keeps a link bound in one
        // test from carrying into the next.
        utils.closeConnection();
    }

    /** Prints two labels on the bound printer and returns the outcome. */
    private Object printTwoLabels() throws InterruptedException {
        ArrayList<Object> labels = new ArrayList<>();
        // Two labels make the job span more than one page, and the callers check that the stub
        // received exactly 2.
        for (int i = 0; i < 2; i++) {
            Label label = new Label();
            label.labelWidth = 30;
            label.labelHeight = 15;
            TextBlock text = new TextBlock();
            // Each label gets one text block bounded 28 x 12 inside the 30 x 15 label, with
            // content that differs per index.
            text.content = "Port " + i;
            text.fontSize = 4;
            text.maxW = 28;
            text.maxH = 12;
            label.blocks = new Block[]{text};
            labels.add(label);
        }
        utils.asyncPrint(labels, printCallback(events));
        // next blocks until printCallback queues the job's outcome; callers expect the string
        // "printed".
        return next(events);
    }

    @Test
    public void radiosAndBothBluetoothSearchesFindThePrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Both radios go off first, so the later isEnabled checks prove that the open calls worked
        // and not that the radios were already on.
        helper.closeBluetooth();
        helper.closeWifi();
        assertFalse(adapter.isEnabled() || wifi.isWifiEnabled());
        helper.openBluetooth();
        helper.openWifi();
        assertTrue(adapter.isEnabled() && wifi.isWifiEnabled());

        BluetoothPrinterStub printer = new BluetoothPrinterStub(new LabelPrinterProtocol("C18-SEARCH"), "00:11:22:33:44:01");
        utils.searchDevice(new BluetoothSearchHelper.SearchBluetoothListener() {
            @Override
            public void onBluetoothDeviceFound(BluetoothDevice device) {
                events.add("classic " + device.getName());
            }

            @Override
            public void onSearchFinished() {
                events.add("classic over");
            }
        });
        // Advertising starts only after the classic listener is registered, so the search sees the
        // device appear and reports it by name.
        printer.advertise(app);
        assertEquals("classic C18-SEARCH", next(events));
        // Stopping the search produces onSearchFinished, which is why "classic over" is the next
        // event.
        helper.doStopSearch();
        assertEquals("classic over", next(events));
        helper.doSearchBluetoothBLE(new BluetoothBLESearchHelper.SearchBluetoothBLEListener() {
            @Override
            public void onBluetoothBLEDeviceFound(BluetoothDevice device) {
                events.add("ble " + device.getName());
            }

            @Override
            public void onSearchFinished() {
                events.add("ble over");
            }
        });
        // No second advertise is needed: the BLE scan finds the printer that is already
        // advertising.
        assertTrue(helper.isScanning());
        assertEquals("ble C18-SEARCH", next(events));
        helper.doStopSearch();
        assertEquals("ble over", next(events));
    }

    @Test
    public void printsOverSppAndOverBleThenBleDropsASilentPrinter() throws Exception {
        BluetoothPrinterStub spp = new BluetoothPrinterStub(new LabelPrinterProtocol("C18-SPP"), "00:11:22:33:44:02");
        bind(app, WwCommon.ConnectType.bluetooth, spp.getDevice().getAddress());
        assertEquals("printed", printTwoLabels());
        assertEquals(2, spp.getProtocol().getLabels().size());
        assertEquals("C18-SPP", api.getPrinterName());
        // The callback is registered only after the SPP print, so the queue holds just the reports
        // caused by the close below.
        api.setIPrinterConnectionInterface(connectionCallback(events));
        // Closing queues two events in order: the disconnect reason others, then the connection
        // state false.
        utils.closeConnection();
        assertFalse(api.isConnected());
        assertEquals(ixvodorPrinterOperateAPI.PrinterDisconnectReason.others, next(events)); // the heartbeat's last report
        assertEquals(false, next(events));

        BluetoothPrinterStub ble = new BluetoothPrinterStub(new LabelPrinterProtocol("P20-BLE"), "00:11:22:33:44:03");
        // Set before the BLE connection opens; the stub's MTU is then checked for 185.
        helper.setBluetoothBleMtu(185);
        // The connection callback is still registered, so a successful open queues true.
        api.doOpenConnection(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.bluetooth_ble, ble.getDevice(), 3000);
        assertEquals(true, next(events));
        assertEquals(185, ble.getMtu());
        // Binding to the same address lets WwPrintUtils print over the BLE link that is already
        // open, using the bluetooth connect type.
        bind(app, WwCommon.ConnectType.bluetooth, ble.getDevice().getAddress());
        assertEquals("printed", printTwoLabels());
        assertEquals(2, ble.getProtocol().getLabels().size());

        ble.setSilent(true);
        long start = System.currentTimeMillis();
        // With the stub silent, the send gets no reply and returns null. Elapsed time under 1500
        // ms shows the wait is bounded by the 300 ms timeout, after which the link reports others
        // and then false.
        assertNull(helper.SendByteData(new byte[]{0x66, 0x06, 0x00, 0x10, 0x00, (byte) 0x84}, 0, 300));
        assertTrue(System.currentTimeMillis() - start < 1500);
        assertEquals(ixvodorPrinterOperateAPI.PrinterDisconnectReason.others, next(events));
        assertEquals(false, next(events));
    }

    @Test
    public void printsOnTheBuiltInPrinterThroughItsService() throws Exception {
        // install registers the built-in service stub; bind then uses the serialport type, which
        // takes no address.
        BuiltInPrinterService service = BuiltInPrinterService.install(app);
        bind(app, WwCommon.ConnectType.serialport, null);
        assertEquals("printed", printTwoLabels());
        assertEquals(2, service.getProtocol().getLabels().size());
        // More than 100 dots on the second label shows that real content was rasterised, not a
        // blank page.
        assertTrue(service.getProtocol().getLabels().get(1).dotCount() > 100);
        // After the job completes the serial link is no longer reported as working.
        assertFalse(api.isSerialWorking());
    }
}
