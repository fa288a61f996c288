/*
 * Robolectric tests of WwPrintUtils against a Wi-Fi printer found on the loopback address, whose
 * protocol records the frames and label rasters it receives. setUp builds an activity, grants fine
 * location, gets the utils on that activity and starts a fresh printer named C18-TEST. tearDown
 * lets the last progress dialog close, then closes the utils' connection and the printer. Tests
 * that print first store the printer's address through useWifiPrinter, then wait for each callback
 * on the shared events queue through PrintEvents.next, which runs the main looper meanwhile. The
 * last test calls the progress helper directly, with a context that has no window service.
 */
package cn.com.ixvodor.extapi.universal;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static cn.com.ixvodor.extapi.universal.PrintEvents.connectionCallback;
import static cn.com.ixvodor.extapi.universal.PrintEvents.next;
import static cn.com.ixvodor.extapi.universal.PrintEvents.printCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvodor.stubs.LabelPrinterProtocol;
import com.ixvodor.stubs.WifiPrinterStub;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.com.ixvodor.extapi.model.Block;
import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.model.QrcodeBlock;
import cn.com.ixvodor.extapi.model.TextBlock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WwPrintUtilsTest {
    private Activity activity;
    private WwPrintUtils utils;
    private WifiPrinterStub printer;
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        utils = WwPrintUtils.getInstance(activity);
        // A new printer for each test, so the frame and label counts checked later start from
        // zero.
        printer = new WifiPrinterStub(new LabelPrinterProtocol("C18-TEST"));
    }

    @After
    public void tearDown() throws InterruptedException {
        // The last job's progress dialog closes (and its poller ends) once the main looper runs.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            // Up to 100 rounds of 20 ms, about 2 s, idling the looper while the latest dialog
            // still shows; only then are the connection and the printer closed.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        utils.closeConnection();
        printer.close();
    }

    /**
     * Two 38 by 25 labels, each with a two-line text that may be resized to fit 35 by 10 and a
     * 12-wide QR code, their contents numbered by the label's index.
     */
    private static ArrayList<Object> labels() {
        ArrayList<Object> labels = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Label label = new Label();
            label.labelWidth = 38;
            label.labelHeight = 25;
            TextBlock text = new TextBlock();
            text.x = 1;
            text.y = 1;
            text.content = "Label " + i + "\nline two";
            text.fontSize = 3;
            text.maxW = 35;
            text.maxH = 10;
            text.needResize = true;
            QrcodeBlock qr = new QrcodeBlock();
            qr.x = 13;
            qr.y = 12;
            qr.width = 12;
            qr.content = "QR-" + i;
            label.blocks = new Block[]{text, qr};
            labels.add(label);
        }
        return labels;
    }

    /**
     * Stores the printer's address under the wifi_device preference, which the print tests rely on
     * to reach this printer.
     */
    private void useWifiPrinter() {
        activity.getSharedPreferences(WwBoundDeviceUtils.PREFS, Context.MODE_PRIVATE).edit()
                .putString("wifi_device", printer.getAddress()).commit();
    }

    @Test
    public void startFindConnectAndKeepTheLinkUntilThePrinterDrops() throws Exception {
        assertEquals("0.1.8", utils.getVersion());
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F; // 127.0.0.1, as Android orders it
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        utils.searchDevice(new WifiSearchHelper.SearchWifiListener() {
            @Override
            public void onWifiDeviceFound(String printerName, String address) {
                events.add(printerName + "@" + address);
            }

            @Override
            public void onSearchFinished() {
            }
        });
        assertEquals("C18-TEST@" + printer.getAddress(), next(events));

        WifiPrinterStub.State[] states = {WifiPrinterStub.State.off, WifiPrinterStub.State.occupied, WifiPrinterStub.State.silent};
        // The disconnect reasons are taken in declaration order, so the i-th of them must match
        // the i-th state: off, occupied, then silent.
        ixvodorPrinterOperateAPI.PrinterDisconnectReason[] reasons = ixvodorPrinterOperateAPI.PrinterDisconnectReason.values();
        for (int i = 0; i < states.length; i++) {
            // Each round turns the printer on and reconnects, so every state change starts from a
            // live link that reports true.
            printer.setState(WifiPrinterStub.State.on);
            utils.connectDevice(ixvodorPrinterOperateAPI.ixvodorPrinterOperatePrinterType.wifi, printer.getAddress(),
                    connectionCallback(events));
            assertEquals(true, next(events));
            if (i == 0) { // the heartbeat asks the status once a second
                int frames = printer.getProtocol().getFrames().size();
                Thread.sleep(2500);
                assertTrue(printer.getProtocol().getFrames().size() >= frames + 2);
            }
            // Changing the state must first report the matching reason, then false for the lost
            // connection.
            printer.setState(states[i]);
            assertEquals(reasons[i], next(events));
            assertEquals(false, next(events));
        }
    }

    @Test
    public void printsLabelsAsyncBitmapsSyncAndLabelsAfterPreview() throws Exception {
        useWifiPrinter();
        utils.asyncPrint(labels(), printCallback(events));
        assertEquals("printed", next(events));
        assertEquals(2, printer.getProtocol().getLabels().size());
        for (LabelPrinterProtocol.Raster raster : printer.getProtocol().getLabels())
            assertTrue(raster.dotCount() > 1000);

        // A fully black 200 by 100 bitmap, sent twice so that the sync job prints two pages.
        Bitmap page = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.BLACK);
        final ArrayList<Object> pages = new ArrayList<Object>(Arrays.asList(page, page));
        // syncPrint runs on its own thread while this one idles the main looper, up to 1000 rounds
        // of 20 ms, so that what the job posts there, such as its progress dialog, can run.
        FutureTask<WwCommon.PrintResult> sync = new FutureTask<>(() -> utils.syncPrint(pages));
        new Thread(sync).start();
        for (int i = 0; i < 1000 && !sync.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The sync call returns null here, and its two pages raise the label count from 2 to 4.
        assertNull(sync.get(1, TimeUnit.SECONDS));
        assertEquals(4, printer.getProtocol().getLabels().size());
        // All 100 rows are black and only 16 × 8 = 128 dots of each fit the head, so 12800 dots,
        // with the rest of the 200-dot width cut off.
        assertEquals(16 * 8 * 100, printer.getProtocol().getLabels().get(3).dotCount()); // C18's head: 16 bytes

        utils.previewPrint(labels(), printCallback(events));
        // Idling the looper shows the preview dialog; clicking its 打印 button prints both labels,
        // raising the count from 4 to 6.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog preview = ShadowDialog.getLatestDialog();
        findButton(preview.getWindow().getDecorView(), "打印").performClick();
        assertEquals("printed", next(events));
        assertEquals(6, printer.getProtocol().getLabels().size());
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals text; null when
     * none matches.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void anEmptyListOrAZeroSizeLabelIsNotPrinted() throws Exception {
        useWifiPrinter();
        // An empty list and a single label of height 0 each give createLabelError, and no frame
        // reaches the printer for either.
        utils.asyncPrint(new ArrayList<>(), printCallback(events));
        assertEquals(WwCommon.PrintResult.createLabelError, next(events));
        ArrayList<Object> zero = labels();
        ((Label) zero.get(0)).labelHeight = 0;
        zero.remove(1);
        utils.asyncPrint(zero, printCallback(events));
        assertEquals(WwCommon.PrintResult.createLabelError, next(events));
        assertEquals(0, printer.getProtocol().getFrames().size());
    }

    @Test
    public void theTaskRunsWhenTheProgressDialogCannotBeShown() throws Exception {
        // The window service of this context is null, so the progress dialog cannot be shown; the
        // task passed in must still run, counting down the latch within 5 s.
        Context noWindow = new ContextWrapper(activity.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return Context.WINDOW_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
        CountDownLatch ran = new CountDownLatch(1);
        ixvodorPrinterAsyncProgress.progressRingNotButton(noWindow, new Handler(Looper.getMainLooper()), "", "", "",
                ran::countDown, null, null, null, null, null, false);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
