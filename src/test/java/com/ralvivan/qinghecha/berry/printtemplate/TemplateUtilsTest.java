/*
 * Turns label XML into label objects and prints them. The first test fills a database record by
 * reflection and builds the fifth template's XML from it with XmlDataUtil. It parses that XML into
 * PrintInfo, then builds labels from all five XML samples with TemplateUtils.initLabels, once for
 * each bound device type. The labels from the last device type are printed through WwPrintUtils to
 * a Wi-Fi printer stub that records what it receives. The second test feeds broken input and
 * expects null or no labels.
 */
package com.ralvivan.qinghecha.berry.printtemplate;

import static cn.com.ixvodor.extapi.universal.PrintEvents.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixvodor.stubs.LabelPrinterProtocol;
import com.ixvodor.stubs.WifiPrinterStub;
import com.ralvivan.qinghecha.berry.database.HeCheckInfoCurDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import cn.com.ixvodor.extapi.imp.IPrintLabelCallback;
import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.model.QrcodeBlock;
import cn.com.ixvodor.extapi.model.TextBlock;
import cn.com.ixvodor.extapi.universal.WwBoundDeviceUtils;
import cn.com.ixvodor.extapi.universal.WwCommon;
import cn.com.ixvodor.extapi.universal.WwPrintUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores the device type and printer address in the shared preferences named by
     * WwBoundDeviceUtils.PREFS; commit writes synchronously, so the next initLabels call already
     * sees the binding.
     */
    private void bind(WwCommon.DeviceType type, String wifiPrinter) {
        app.getSharedPreferences(WwBoundDeviceUtils.PREFS, Context.MODE_PRIVATE).edit()
                .putString("bound_device_type", type.name()).putString("wifi_device", wifiPrinter).commit();
    }

    @Test
    public void samplesAndAnOnuRecordBecomeLabelsThatPrint() throws Exception {
        // A record as ORMLite loads it: straight into the entity's fields.
        HeCheckInfoCurDB record = new HeCheckInfoCurDB();
        // Each pair is a field name of HeCheckInfoCurDB and the string it gets.
        String[][] columns = {{"ponType", "GPON"}, {"onuId", "50"}, {"serialNumberOnu", "YHGP12345678"}, {"opmUp", "-25.33dBm"}};
        for (String[] column : columns) {
            Field field = HeCheckInfoCurDB.class.getDeclaredField(column[0]);
            // setAccessible lets the reflective set reach fields that are not public.
            field.setAccessible(true);
            field.set(record, column[1]);
        }
        // The first argument holds < and &, which XML must escape; the assertion on the "FR:" text
        // shows they come back unchanged after parsing.
        String xml5 = XmlDataUtil.getXml5_1(record, "OLT<1>&2", "cab-3");
        List<PrintInfo> infos = XmlUtil.getPrintInfos(xml5);
        assertEquals("1005", infos.get(0).getType());
        // The QR code text is the PON type followed by ONU_ID, SN and OPM_UP lines, each ending in
        // a newline.
        assertEquals("GPON\nONU_ID=50\nSN=YHGP12345678\nOPM_UP=-25.33dBm\n", infos.get(0).getCode());
        assertEquals("FR:OLT<1>&2", infos.get(0).getTextlist().get(0));

        XmlDataUtil samples = new XmlDataUtil();
        // Each of the five XML documents yields one label, so every device type gives five.
        String[] xmls = {samples.xml1, samples.xml2, samples.xml3, samples.xml4, xml5};
        try (WifiPrinterStub printer = new WifiPrinterStub(new LabelPrinterProtocol("C18-T1"))) {
            WwPrintUtils utils = WwPrintUtils.getInstance(app);
            ArrayList<Object> labels = new ArrayList<>();
            // Labels are rebuilt for every device type; after the loop, labels holds the last
            // type's five labels, and those are what get printed.
            for (WwCommon.DeviceType type : WwCommon.DeviceType.values()) {
                bind(type, printer.getAddress());
                // Cleared per device type so the count stays five instead of growing by five each
                // pass.
                labels.clear();
                for (String xml : xmls) labels.addAll(TemplateUtils.initLabels(app, xml));
                assertEquals(5, labels.size());
                Label first = (Label) labels.get(0);
                assertEquals(38f, first.labelWidth, 0);
                // Only the p50 type lays labels out at Oritention0; every other type uses
                // Oritention90.
                assertEquals(type == WwCommon.DeviceType.p50 ? WwCommon.Oritention.Oritention0 : WwCommon.Oritention.Oritention90, first.oritention);
                assertEquals("FR:大马新村小区/POS001-IN01\nTO:平阳汇聚机房_MA5680T-01-04", ((TextBlock) first.blocks[0]).content);
                assertEquals("DEV-240-03-01-001-00201", ((QrcodeBlock) ((Label) labels.get(2)).blocks[1]).content);
                // The fifth label's QR block carries exactly the code parsed from the generated
                // XML.
                assertEquals(infos.get(0).getCode(), ((QrcodeBlock) ((Label) labels.get(4)).blocks[1]).content);
            }

            // The print callback reports into this queue; next(result) takes the first report,
            // either the "printed" marker or the PrintResult of an error.
            final BlockingQueue<Object> result = new LinkedBlockingQueue<>();
            utils.asyncPrint(labels, new IPrintLabelCallback() {
                @Override
                public void OnPrintSuccessEvent() {
                    result.add("printed");
                }

                @Override
                public void OnPrintErrorEvent(WwCommon.PrintResult printResult) {
                    result.add(printResult);
                }
            });
            assertEquals("printed", next(result));
            // The stub decoded one label for each of the five sent.
            assertEquals(5, printer.getProtocol().getLabels().size());
            // More than 1000 dots in the fifth label shows it printed real content, not a blank.
            assertTrue(printer.getProtocol().getLabels().get(4).dotCount() > 1000);
            // Closed before the try block shuts the printer stub.
            utils.closeConnection();
        }
    }

    @Test
    public void badXmlGivesNullAndNoLabels() {
        // The Print element is never closed, so the XML is malformed and parsing gives null.
        assertNull(XmlUtil.getPrintInfos("<Data><Print><Type>1001</Type></Data>"));
        // Well-formed XML without a Print element also gives null.
        assertNull(XmlUtil.getPrintInfos("<Data><Code>x</Code></Data>"));
        // Input that is not XML gives an empty list rather than an exception.
        assertTrue(TemplateUtils.initLabels(app, "not xml").isEmpty());
    }
}
