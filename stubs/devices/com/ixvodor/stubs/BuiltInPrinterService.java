// Stand-in for the handheld's built-in label printer: its platform service (IPrinterService), bound by the service's action name.
package com.ixvodor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.ixvodor.wewinprinter2015_interface.IPrinterService;

/**
 * Each call hands the request to the printer's protocol and returns its reply. The built-in
 * printer has no name, so it speaks the old protocol.
 */
public class BuiltInPrinterService extends IPrinterService.Stub {
    private final LabelPrinterProtocol protocol = new LabelPrinterProtocol("");

    /** Installs the service in the application's package manager and binder table. */
    public static BuiltInPrinterService install(Application app) {
        BuiltInPrinterService service = new BuiltInPrinterService();
        ComponentName name = new ComponentName(app.getPackageName(), "com.ixvodor.printerservice.PrinterService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(IPrinterService.class.getName()));
        shadowOf(app).setComponentNameAndServiceForBindService(name, service);
        return service;
    }

    public LabelPrinterProtocol getProtocol() {
        return protocol;
    }

    @Override
    public byte[] callIxvodorPrinterService(byte[] request) {
        return protocol.receive(request, 0, request.length);
    }
}
