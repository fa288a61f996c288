/*
 * Runs one timed Bluetooth LE scan and passes each newly seen device to a listener. scanLeDevice
 * clears the seen-address set, starts the platform scanner and posts the stop runnable on the main
 * looper. The scan ends after SCAN_TIME ms, or earlier through stopScanLeDevice. Either way,
 * stopScanLeDevice stops the scanner and calls onSearchFinished once. The isScanning flag makes a
 * second start, or a second stop, do nothing.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * A Bluetooth LE scan of SCAN_TIME ms; each device is reported once.
 */
public class BluetoothBLESearchHelper {
    private static final long SCAN_TIME = 10000;

    public interface SearchBluetoothBLEListener {
        void onBluetoothBLEDeviceFound(BluetoothDevice device);

        void onSearchFinished();
    }

    private SearchBluetoothBLEListener listener;
    private volatile boolean isScanning = false;
    /**
     * Addresses already reported in this scan; add returns false for a repeat, which keeps each
     * device to one callback per scan.
     */
    private final Set<String> found = new HashSet<>();
    /**
     * Bound to the main looper, so the timed stop, and the onSearchFinished it triggers, run on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Devices with no object are skipped, and a device still counts as seen when no
            // listener is set.
            if (device != null && found.add(device.getAddress()) && listener != null)
                listener.onBluetoothBLEDeviceFound(device);
        }
    };

    private final Runnable stop = new Runnable() {
        @Override
        public void run() {
            stopScanLeDevice();
        }
    };

    public boolean isScanning() {
        return isScanning;
    }

    public void scanLeDevice(Context context, SearchBluetoothBLEListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // Returns quietly when there is no adapter, when LE scanning is unavailable (for example
        // with Bluetooth off), or when a scan is already running; no callback fires in these
        // cases.
        if (isScanning || scanner == null) return;
        this.listener = listener;
        found.clear();
        isScanning = true;
        scanner.startScan(callback);
        // The automatic stop is due 10000 ms after the scan starts.
        handler.postDelayed(stop, SCAN_TIME);
    }

    public void stopScanLeDevice() {
        if (!isScanning) return;
        isScanning = false;
        // Drops any pending timed stop, so an early manual stop followed by a new scan is not cut
        // short by the old timer.
        handler.removeCallbacks(stop);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(callback);
        // The listener kept from the last start is told once, whether the stop came from the timer
        // or from a caller.
        if (listener != null) listener.onSearchFinished();
    }
}
