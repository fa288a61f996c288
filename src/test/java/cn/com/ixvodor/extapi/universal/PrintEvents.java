package cn.com.ixvodor.extapi.universal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.com.ixvodor.extapi.imp.IPrintLabelCallback;

/** What the printer tests share: print and connection callbacks that queue what they are told, waiting for it while the main looper runs, and binding a printer. */
public final class PrintEvents {
    private PrintEvents() {
    }

    /** A print callback that queues "printed" or the print result of the error. */
    public static IPrintLabelCallback printCallback(final BlockingQueue<Object> events) {
        return new IPrintLabelCallback() {
            @Override
            public void OnPrintSuccessEvent() {
                events.add("printed");
            }

            @Override
            public void OnPrintErrorEvent(WwCommon.PrintResult printResult) {
                events.add(printResult);
            }
        };
    }

    /** A connection callback that queues whether the printer is connected, and the reason of a disconnection. */
    public static ixvodorPrinterOperateAPI.IPrinterConnectionInterface connectionCallback(final BlockingQueue<Object> events) {
        return new ixvodorPrinterOperateAPI.IPrinterConnectionInterface() {
            @Override
            public void OnPrinterConnectionChangeListener(boolean isConnected, Object object) {
                events.add(isConnected);
            }

            @Override
            public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {
                events.add(reason);
            }
        };
    }

    /** The next event of the queue, running what is posted to the main looper meanwhile; "timeout" after 20 s. */
    public static Object next(BlockingQueue<Object> events) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null) return event;
        }
        return "timeout";
    }

    /** Binds the printer in the settings, as the system settings screen would. */
    public static void bind(Context context, WwCommon.ConnectType type, String address) {
        context.getSharedPreferences(WwBoundDeviceUtils.PREFS, Context.MODE_PRIVATE).edit()
                .putString("bound_connect_type", type.name()).putString("bound_device", address).commit();
    }
}
