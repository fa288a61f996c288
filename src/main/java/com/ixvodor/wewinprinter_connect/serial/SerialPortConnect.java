/*
 * Binds to the printer service named by IPrinterService and reports the bind result to a listener.
 * doBindService resolves the action to the first matching service and binds to it. Success is
 * reported later from onServiceConnected, while a failed bind is reported at once. After
 * connection, getService returns the AIDL proxy that other code uses for printer calls. The
 * service field is volatile because the binder callbacks and the callers can run on different
 * threads.
 */
package com.ixvodor.wewinprinter_connect.serial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.ixvodor.wewinprinter2015_interface.IPrinterService;

import java.util.Arrays;
import java.util.List;

/**
 * The built-in printer, reached through the platform's IPrinterService bound by its action name.
 */
public class SerialPortConnect {
    private static final byte[] WORKING = {0x2A, 0x2A, 0x2A, 0x2A};

    public interface ISerialPortConnectionInterface {
        void OnSerialPortConnectStart();

        void OnSerialPortConnectOver(boolean isAllow);
    }

    private Context context;
    private volatile IPrinterService service;
    private ISerialPortConnectionInterface listener;
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Turns the binder into the IPrinterService proxy; the listener learns of success only
            // here, after the service is up.
            service = IPrinterService.Stub.asInterface(binder);
            if (listener != null) listener.OnSerialPortConnectOver(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A crashed or stopped service only clears the proxy; the listener is not told, so
            // callers must check getService for null.
            service = null;
        }
    };

    public SerialPortConnect(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void doBindService(ISerialPortConnectionInterface listener) {
        this.listener = listener;
        listener.OnSerialPortConnectStart();
        // The AIDL interface's full class name serves as the intent action.
        Intent intent = new Intent(IPrinterService.class.getName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        // An explicit component is set because current Android versions refuse implicit service
        // intents; with no match, the intent stays implicit and the bind is expected to fail.
        if (!services.isEmpty())
            intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
        try {
            // bindService may throw (for example a SecurityException for the implicit intent), and
            // that counts as an unbound result.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            bound = false;
        }
        // Only failure is reported here; success comes from the connection callback.
        if (!bound) listener.OnSerialPortConnectOver(false);
    }

    public IPrinterService getService() {
        return service;
    }

    /** The built-in printer has no name of its own: it is driven with the common protocol. */
    public String getPrinterName() {
        return "";
    }

    public void unBindService() {
        // Unbinds only after a successful bind, since unbinding a connection that was never bound
        // throws.
        if (bound) context.unbindService(connection);
        bound = false;
        service = null;
    }

    /** True while the printer answers four 0x2A to four zero bytes: it is busy with a job. */
    public boolean isSerialPortWorking() {
        try {
            return service != null && Arrays.equals(service.callIxvodorPrinterService(new byte[4]), WORKING);
        } catch (Exception e) {
            return false;
        }
    }
}
