/*
 * Keeps in-memory counts of PON power meter starts and barcode scans in one lazily created
 * instance, logging the running total on each report.
 */
package com.ralvivan.support.gather;

import com.ralvivan.support.util.SenterLog;

/** Counts how often the modules are used, for the usage report. */
public final class GatherReporter {

	private static final String TAG = "GatherReporter";
	private static GatherReporter mSingleton;

	private int ponInits;
	private int barcodeScans;

	private GatherReporter() {
	}

	public static synchronized GatherReporter getInstance() {
		if (mSingleton == null)
			mSingleton = new GatherReporter();
		return mSingleton;
	}

	/**
	 * Synchronized so two threads reporting at once each add one.
	 */
	public synchronized void reportPonInit() {
		ponInits++;
		SenterLog.i(TAG, "PON power meter started " + ponInits + " times");
	}

	public synchronized void reportBarcodeScan() {
		barcodeScans++;
		SenterLog.i(TAG, "barcodes scanned: " + barcodeScans);
	}
}
