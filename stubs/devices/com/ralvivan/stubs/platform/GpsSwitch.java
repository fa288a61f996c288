// Stand-in for the system's GPS switch: the receiver of senter.system.action.OPEN_GPS and CLOSE_GPS, turning the GPS provider on and off.
package com.ralvivan.stubs.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import static org.robolectric.Shadows.shadowOf;

public final class GpsSwitch extends BroadcastReceiver {

    static final String OPEN = "senter.system.action.OPEN_GPS";
    static final String CLOSE = "senter.system.action.CLOSE_GPS";

    /** How long the switch takes to turn the provider after it gets the broadcast. */
    static final long SWITCH_MS = 300;

    /** The system's switch runs in its own process, so it gets the broadcast on a thread of its own. */
    public static void install(Context context) {
        final IntentFilter filter = new IntentFilter(OPEN);
        filter.addAction(CLOSE);
        final HandlerThread thread = new HandlerThread("GpsSwitch");
        thread.start();
        context.registerReceiver(new GpsSwitch(), filter, null, new Handler(thread.getLooper()), Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Thread.sleep(SWITCH_MS);
        } catch (InterruptedException e) {
            return;
        }
        final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, OPEN.equals(intent.getAction()));
    }
}
