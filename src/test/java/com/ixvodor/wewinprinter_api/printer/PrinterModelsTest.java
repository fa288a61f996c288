package com.ixvodor.wewinprinter_api.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.ixvodor.stubs.LabelPrinterProtocol;
import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A label of 96 x 64 dots with a black 32 x 16 box at (8, 8), printed on each model: built by
 * the model's builder, sent by its runnable, and put back together by the stand-in printer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterModelsTest {

    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private ixvodorPrinterOperateAPI api;

    /** The SDK's helper, its frames going to the stand-in as the connection would carry them. */
    private static class PrinterLink extends ixvodorPrinterOperateHelper {
        final LabelPrinterProtocol printer;
        volatile boolean isPrinting;

        PrinterLink(ixvodorPrinterOperateAPI api, String name) {
            super(api);
            printer = new LabelPrinterProtocol(name);
        }

        @Override
        public String getPrinterName() {
            return printer.getName();
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean isPrinting() {
            return isPrinting;
        }

        @Override
        public byte[] sendMessage(byte[] buffer, int receiveBytes, boolean isResend, int timeout) {
            byte[] reply = printer.receive(buffer, 0, buffer.length);
            return reply.length == 0 ? null : reply;
        }
    }

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        api = ixvodorPrinterOperateAPI.getInstance(RuntimeEnvironment.getApplication());
        api.setPrintListCount(2);
        api.setPrintCounts(1);
        api.setIPrinterOperationInterface(codes::add);
        api.setIPrinterSetLabelParamInterface(index -> label(64));
    }

    /** A page as the builders take it: one image block the size of the label. */
    private static ixvodorPrinterLabelParamHelper label(int height) {
        Bitmap page = Bitmap.createBitmap(96, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        new Canvas(page).drawRect(8, 8, 40, 24, new Paint());
        ixvodorPrinterLabelParamHelper label = new ixvodorPrinterLabelParamHelper();
        label.setLabelWidth(96);
        label.setLabelHeight(height);
        ixvodorPrinterBlockParamHelper block = new ixvodorPrinterBlockParamHelper();
        block.setViewType(ixvodorPrinterBlockParamHelper.ViewTypeEnum.image);
        block.setWidth(96);
        block.setHeight(height);
        block.setBitmap(page);
        label.getBlockParamList().add(block);
        return label;
    }

    /** Runs the model's job as the API does, on a worker thread, until it ends. */
    private PrinterLink print(PrinterLink link) throws InterruptedException {
        codes.clear();
        link.isPrinting = true;
        link.startPrintJob();
        Thread job = new Thread(ixvodorPrinterManager.getInstance().OperatePrinterRunnable(link));
        job.start();
        job.join(60000);
        link.isPrinting = false;
        return link;
    }

    /** Each printed label holds the 32 x 16 block, 8 dots down, on a head of the model's width. */
    private static void assertLabels(String name, LabelPrinterProtocol printer, int headBytes, int rows, int left) {
        List<LabelPrinterProtocol.Raster> labels = printer.getLabels();
        assertEquals(name, 2, labels.size());
        for (LabelPrinterProtocol.Raster raster : labels) {
            assertEquals(name, headBytes, raster.widthBytes);
            assertEquals(name, rows, raster.rows.size());
            assertEquals(name, 32 * 16, raster.dotCount());
            assertTrue(name, raster.isDot(left, 8) && raster.isDot(left + 31, 23));
            assertTrue(name, !raster.isDot(left - 1, 8) && !raster.isDot(left, 7) && !raster.isDot(left + 32, 23));
        }
    }

    @Test
    public void newProtocolModelsPrintEachLabelAndReportEachSheet() throws Exception {
        // name, head bytes, rows (label length in dots), left edge of the block in dots
        Object[][] models = {
                {"C18-1", 16, 64, 24}, {"CS18-1", 16, 64, 24}, {"P20-1", 16, 64, 24},
                {"P31-1", 36, 64, 8}, {"P51-1", 72, 64, 8}, {"H51-1", 72, 64, 8},
                {"CP50-1", 84, 64, 296}, {"TP60-1", 80, 64, 280}, {"WD-1", 56, 64, 184}};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ixvodorPrinterManager.getInstance().setSaveDebugImage(true);
        for (Object[] model : models) {
            String name = (String) model[0];
            PrinterLink link = print(new PrinterLink(api, name));
            assertEquals(name, Arrays.asList(999, 999, 0), codes);
            assertLabels(name, link.printer, (Integer) model[1], (Integer) model[2], (Integer) model[3]);
            ixvodorPrinterManager.getInstance().setSaveDebugImage(false);
        }
        // The debug dump holds the C18 labels as built: the 128-dot head, 64 rows.
        File[] dumps = new File(Environment.getExternalStorageDirectory(), "ixvodorPrinterDebug").listFiles();
        assertTrue(dumps != null && dumps.length >= 1);
        byte[] png = java.nio.file.Files.readAllBytes(dumps[0].toPath());
        Bitmap dump = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(128, dump.getWidth());
        assertEquals(64, dump.getHeight());
        assertEquals("Printing 2 of 2", ixvodorPrinterAsyncProgress.showMessage);
    }

    @Test
    public void oldProtocolModelsPrintEachLabelAfterTheBusyPolls() throws Exception {
        // 640 rows: P70 and P70S send them in two strips of up to 600.
        api.setIPrinterSetLabelParamInterface(index -> label(640));
        Object[][] models = {{"P50-1", 12, 640, 8}, {"P70-1", 108, 640, 392}, {"P70S-1", 108, 640, 392}};
        for (Object[] model : models) {
            String name = (String) model[0];
            PrinterLink link = new PrinterLink(api, name);
            link.printer.setOldStatus(0, 3);
            print(link);
            assertEquals(name, Arrays.asList(999, 999, 0), codes);
            assertLabels(name, link.printer, (Integer) model[1], (Integer) model[2], (Integer) model[3]);
        }
        // A long job starts once 5 labels are built ahead.
        api.setPrintListCount(7);
        PrinterLink link = print(new PrinterLink(api, "P50-1"));
        assertEquals(Arrays.asList(999, 999, 999, 999, 999, 999, 999, 0), codes);
        assertEquals(7, link.printer.getLabels().size());
    }

    @Test
    public void printerFaultsAreReportedAndTheJobEndsAsThePrinterSays() throws Exception {
        // A chunk the printer asks again is sent again; a busy printer is polled; a fault is
        // reported once and the job goes on when it clears.
        PrinterLink link = new PrinterLink(api, "C18-1");
        link.printer.queueStatus(0, 0);
        link.printer.queueStatus(0x40, 0);
        link.printer.queueStatus(0x80, 0);
        link.printer.queueStatus(0, 0);
        link.printer.queueStatus(0x01, 0);
        print(link);
        assertEquals(Arrays.asList(999, 17, 999, 0), codes);
        assertLabels("C18", link.printer, 16, 64, 24);

        // The printer ends the job: -1 after the sheet it took.
        link = new PrinterLink(api, "WD-1");
        link.printer.queueStatus(0, 0);
        link.printer.queueStatus(0, 0);
        link.printer.queueStatus(0x10, 0);
        print(link);
        assertEquals(Arrays.asList(999, -1), codes);

        // Old protocol: paper other than the template's ends the job with 16.
        link = new PrinterLink(api, "P50-1") {
            @Override
            public String getLabelName() {
                return "vd12-40";
            }
        };
        link.printer.setPaper("tz12", 5);
        print(link);
        assertEquals(Arrays.asList(16), codes);
        assertEquals(0, link.printer.getLabels().size());

        // No link to the printer after about a second: 23.
        link = new PrinterLink(api, "TP60-1") {
            @Override
            public boolean isConnected() {
                return false;
            }
        };
        print(link);
        assertEquals(Arrays.asList(23), codes);
    }

    @Test
    public void anImmutableBackgroundOfTheLabelsSizeIsPrinted() throws Exception {
        // The page as the label's background (decoded or copied bitmaps are immutable), no blocks.
        api.setIPrinterSetLabelParamInterface(index -> {
            ixvodorPrinterLabelParamHelper label = label(64);
            label.setBackground(label.getBlockParamList().remove(0).getBitmap().copy(Bitmap.Config.ARGB_8888, false));
            return label;
        });
        Object[][] models = {
                {"P50-1", 12, 8}, {"C18-1", 16, 24}, {"CS18-1", 16, 24}, {"P20-1", 16, 24}, {"P31-1", 36, 8},
                {"P51-1", 72, 8}, {"H51-1", 72, 8}, {"CP50-1", 84, 296}, {"TP60-1", 80, 280}, {"WD-1", 56, 184}};
        for (Object[] model : models) {
            String name = (String) model[0];
            PrinterLink link = new PrinterLink(api, name);
            if (name.startsWith("P50")) link.printer.setOldStatus(0, 3);
            print(link);
            assertEquals(name, Arrays.asList(999, 999, 0), codes);
            assertLabels(name, link.printer, (Integer) model[1], 64, (Integer) model[2]);
        }
    }

    @Test
    public void aLineOnALabelOfAnotherDpiIsAsLongAsAnImageOfItsSize() throws Exception {
        // A 96 x 1 block on a 300 DPI label goes onto the 203 DPI head about 65 dots long.
        api.setPrintListCount(1);
        String[] names = {"C18-1", "P20-1", "TP60-1", "P50-1", "CS18-1", "P31-1", "P51-1", "H51-1", "CP50-1", "WD-1", "P70S-1"};
        for (String name : names) {
            int[] dots = new int[2];
            for (int pass = 0; pass < 2; pass++) {
                final boolean isLine = pass == 1;
                api.setIPrinterSetLabelParamInterface(index -> {
                    ixvodorPrinterLabelParamHelper label = label(64);
                    label.setHorizontalDPI(ixvodorPrinterOperateAPI.PrinterDPI.DPI_300);
                    label.setVerticalDPI(ixvodorPrinterOperateAPI.PrinterDPI.DPI_300);
                    ixvodorPrinterBlockParamHelper block = label.getBlockParamList().get(0);
                    block.setHeight(1);
                    Bitmap bar = Bitmap.createBitmap(96, 1, Bitmap.Config.ARGB_8888);
                    bar.eraseColor(Color.BLACK);
                    block.setBitmap(bar);
                    if (isLine) block.setViewType(ixvodorPrinterBlockParamHelper.ViewTypeEnum.line);
                    return label;
                });
                PrinterLink link = new PrinterLink(api, name);
                if (name.startsWith("P50") || name.startsWith("P70")) link.printer.setOldStatus(0, 3);
                print(link);
                dots[pass] = link.printer.getLabels().get(0).dotCount();
            }
            assertTrue(name + " " + dots[0], dots[0] > 50);
            assertEquals(name, dots[0], dots[1]);
        }
    }

    @Test
    public void aLastingFaultIsReportedOnceAndThePrinterIsStillToldToRestore() throws Exception {
        for (String name : new String[]{"C18-1", "CS18-1", "P20-1", "P31-1", "P51-1", "H51-1", "CP50-1", "TP60-1", "WD-1"}) {
            PrinterLink link = new PrinterLink(api, name);
            link.printer.queueStatus(0, 0);
            for (int k = 0; k < 6; k++) link.printer.queueStatus(0x04, 0); // out of paper, six replies
            print(link);
            assertEquals(name, Arrays.asList(19, 999, 999, 0), codes);
            assertEquals(name, 2, link.printer.getLabels().size());
            int restores = 0;
            for (byte[] frame : link.printer.getFrames()) if (frame[3] == 0x10 && frame[4] == 2) restores++;
            assertTrue(name + " " + restores, restores >= 3);
        }
    }

    @Test
    public void aCancelEndsABlockThePrinterKeepsAskingFor() throws Exception {
        for (String name : new String[]{"C18-1", "CS18-1", "P20-1", "P31-1", "P51-1", "H51-1", "CP50-1", "TP60-1", "WD-1"}) {
            // Every block is answered resend and the user cancels at the 20th; past 1000 the
            // printer falls silent, so a loop that misses the cancel still ends.
            int[] resends = {0};
            PrinterLink link = new PrinterLink(api, name) {
                @Override
                public byte[] sendMessage(byte[] buffer, int receiveBytes, boolean isResend, int timeout) {
                    if (resends[0] > 1000) return null;
                    if (buffer[3] == 0x1B) {
                        if (++resends[0] == 20) setStopPrintThread(true);
                        printer.queueStatus(0x40, 0);
                    }
                    return super.sendMessage(buffer, receiveBytes, isResend, timeout);
                }
            };
            print(link);
            assertEquals(name, Arrays.asList(777), codes);
            assertEquals(name, 20, resends[0]);
        }
    }
}
