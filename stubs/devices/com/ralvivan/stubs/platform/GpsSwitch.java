// Stand-in for the system's GPS switch: the receiver of senter.system.action.OPEN_GPS and CLOSE_GPS, turning the GPS provider on and off.
package com.ralvivan.stubs.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import static org.robolectric.Shadows.shadowOf;

public final class GpsSwitch extends BroadcastReceiver {

    static final String OPEN = "senter.system.action.OPEN_GPS";
    static final String CLOSE = "senter.system.action.CLOSE_GPS";

    public static void install(Context context) {
        final IntentFilter filter = new IntentFilter(OPEN);
        filter.addAction(CLOSE);
        context.registerReceiver(new GpsSwitch(), filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, OPEN.equals(intent.getAction()));
    }
}
