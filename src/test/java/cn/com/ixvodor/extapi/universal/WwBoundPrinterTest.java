/*
 * Robolectric tests, run with native graphics so that bitmaps decode and hold real pixels, that
 * drive WwPrintUtils against whatever printer the settings bind. Each test binds a connect type
 * through PrintEvents.bind, calls the utils, and waits on the shared events queue for the
 * callback's result. It then checks what the driver or the printer received. The W10 and H50 paths
 * are checked through page PNGs read back from temp directories, and the Bluetooth path through
 * the darkness and cut option its protocol records.
 */
package cn.com.ixvodor.extapi.universal;

import static cn.com.ixvodor.extapi.universal.PrintEvents.bind;
import static cn.com.ixvodor.extapi.universal.PrintEvents.next;
import static cn.com.ixvodor.extapi.universal.PrintEvents.printCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixvodor.stubs.BluetoothPrinterStub;
import com.ixvodor.stubs.LabelPrinterProtocol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import cn.com.ixvodor.extapi.imp.IPrintLabelCallback;
import cn.com.ixvodor.extapi.imp.IPrintSetCallback;
import cn.com.ixvodor.extapi.model.Block;
import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.model.QrcodeBlock;

/** The bound printer: W10 and H50 through their drivers, and the settings calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WwBoundPrinterTest {
    /**
     * One utils instance per test object, built on the application; tearDown closes its connection
     * so that no link outlives a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WwPrintUtils utils = WwPrintUtils.getInstance(app);
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        utils.closeConnection();
    }

    /**
     * Deletes the files in the named temp directory so that the page PNGs read later come from
     * this run; the directory itself is not created, and listFiles gives null when it is missing.
     */
    private static File emptied(String name) {
        File dir = new File(System.getProperty("java.io.tmpdir"), name);
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
        return dir;
    }

    @Test
    public void w10AndH50PrintTheLabelsAsPages() throws Exception {
        ArrayList<Object> labels = new ArrayList<>();
        // Two labels of 20 by 10 and 20 by 15, each with one 8-wide QR code at (2, 1), so the
        // pages differ only in height.
        for (int i = 0; i < 2; i++) {
            Label label = new Label();
            label.labelWidth = 20;
            label.labelHeight = 10 + i * 5;
            QrcodeBlock qr = new QrcodeBlock();
            qr.x = 2;
            qr.y = 1;
            qr.width = 8;
            qr.content = "page " + i;
            label.blocks = new Block[]{qr};
            labels.add(label);
        }
        IPrintLabelCallback callback = printCallback(events);
        File w10 = emptied("PrinterW10");
        File h50 = emptied("PrinterH50");
        // W10 and then H50 are bound with no address; each print must report "printed" before the
        // next binding replaces it.
        bind(app, WwCommon.ConnectType.w10, null);
        utils.asyncPrint(labels, callback);
        assertEquals("printed", next(events));
        bind(app, WwCommon.ConnectType.h50_old, null);
        utils.asyncPrint(labels, callback);
        assertEquals("printed", next(events));

        Bitmap w10Page = page(w10, 1);
        assertEquals(160, w10Page.getWidth()); // 20 mm at 8 dots/mm
        assertEquals(80, w10Page.getHeight());
        // Row 40 crosses the QR code, which starts at 2 × 8 = 16 dots, is 8 × 8 = 64 dots wide (x
        // from 16 to 79) and covers rows 8 to 71.
        int dark = 0;
        for (int x = 16; x < 80; x++) if (Color.red(w10Page.getPixel(x, 40)) < 128) dark++;
        assertTrue(dark > 10); // the QR code's modules
        // H50's driver is handed the last page's size for every page.
        assertEquals(120, page(h50, 1).getHeight());
        assertEquals(120, page(h50, 2).getHeight());
    }

    /**
     * Reads pageN.png, numbered from 1, from a driver's directory and decodes it.
     */
    private static Bitmap page(File dir, int number) throws Exception {
        byte[] png = Files.readAllBytes(new File(dir, "page" + number + ".png").toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void darknessAndCutterAreSetOnTheBoundBluetoothPrinter() throws Exception {
        IPrintSetCallback callback = events::add;
        bind(app, WwCommon.ConnectType.bluetooth, null);
        utils.singleSetDarkness(9, callback);
        assertEquals(WwCommon.SetResult.darknessSetfailed, next(events)); // no printer bound

        // The printer's protocol records the darkness and cut option it receives, so each setting
        // is checked on the printer side as well as through the callback.
        BluetoothPrinterStub printer = new BluetoothPrinterStub(new LabelPrinterProtocol("C18-SET"), "00:11:22:33:66:01");
        bind(app, WwCommon.ConnectType.bluetooth, printer.getDevice().getAddress());
        utils.singleSetDarkness(9, callback);
        assertEquals(WwCommon.SetResult.darknessSetSuccess, next(events));
        utils.singleSetCutOption(WwCommon.CutOption.Option1, callback);
        assertEquals(WwCommon.SetResult.cutOptionSetSuccess, next(events));
        assertEquals(9, printer.getProtocol().getDarkness());
        assertEquals(1, printer.getProtocol().getCutOption());
        utils.singleSetCutOption(WwCommon.CutOption.Option0, callback);
        assertEquals(WwCommon.SetResult.cutOptionSetSuccess, next(events));
        assertEquals(0, printer.getProtocol().getCutOption());
    }
}
