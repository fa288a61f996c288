/*
 * Runs classic Bluetooth discovery through a broadcast receiver and passes each device to a
 * listener. search registers the receiver on the application context, sets isScanning and starts
 * discovery. Found-device broadcasts are forwarded as they come, and the discovery-finished
 * broadcast calls stopSearch. stopSearch cancels discovery, unregisters the receiver and reports
 * the end once. Unlike the LE helper, a device can be reported more than once.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Classic Bluetooth discovery: each device found is reported until discovery ends.
 */
public class BluetoothSearchHelper {
    public enum SearchType {SearchByThread}

    public interface SearchBluetoothListener {
        void onBluetoothDeviceFound(BluetoothDevice device);

        void onSearchFinished();
    }

    private Context context;
    private SearchBluetoothListener listener;
    private volatile boolean isScanning = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && listener != null) listener.onBluetoothDeviceFound(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                stopSearch();
            }
        }
    };

    public boolean isScanning() {
        return isScanning;
    }

    public void search(Context context, SearchBluetoothListener listener, SearchType searchType) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (isScanning || adapter == null) return;
        // The application context is kept so that the receiver is registered and later
        // unregistered on the same long-lived context.
        this.context = context.getApplicationContext();
        this.listener = listener;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before discovery starts, so no early found broadcast is missed.
        this.context.registerReceiver(receiver, filter);
        isScanning = true;
        // When discovery cannot start, the search ends at once: the receiver is unregistered and
        // onSearchFinished is called.
        if (!adapter.startDiscovery()) stopSearch();
    }

    public void stopSearch() {
        // The flag makes a second stop, such as a finished broadcast after a manual stop, do
        // nothing; unregistering twice would throw.
        if (!isScanning) return;
        isScanning = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.cancelDiscovery();
        // Unregistering here also stops any found broadcasts that arrive after the cancel.
        context.unregisterReceiver(receiver);
        if (listener != null) listener.onSearchFinished();
    }
}
