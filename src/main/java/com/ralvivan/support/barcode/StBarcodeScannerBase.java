/*
 * Drives the device's built-in barcode engine through one shared instance: init obtains the
 * platform's scanner handle, powers it and opens its serial line; trigScan and stopScan press and
 * release the trigger; received bytes are cut into barcodes at each LF and passed to the listener;
 * uninit closes the line and releases the handle.
 */
package com.ralvivan.support.barcode;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SimpleCommander;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The built-in scanner engine: powered and triggered through the platform's scanner handle, its
 * barcodes read from its serial line, each ending in CR LF.
 */
public final class StBarcodeScannerBase {

	private static final String TAG = "StBarcodeScannerBase";
	private static StBarcodeScannerBase mSingleton;

	private final StBarcodeScanner.BarcodeScannerModel mModel;
	private final SerialScanner mScanner = new SerialScanner();

	private StBarcodeScannerBase(StBarcodeScanner.BarcodeScannerModel model) {
		mModel = model;
	}

	/** The engine of the device; a null model asks for whatever engine the device has. */
	public static synchronized StBarcodeScannerBase getInstance(StBarcodeScanner.BarcodeScannerModel model) {
		// Later calls return the instance built by the first call, whose model is
		// BarcodeScannerModelUnknown whatever model is passed.
		if (mSingleton == null)
			mSingleton = new StBarcodeScannerBase(StBarcodeScanner.BarcodeScannerModel.BarcodeScannerModelUnknown);
		return mSingleton;
	}

	public StBarcodeScanner.BarcodeScannerModel getBarcodeScannerModel() {
		return mModel;
	}

	/** @throws IllegalArgumentException when the engine has no interface of that type */
	public <T> T getBarcodeScannerInterfaceAs(Class<T> type) {
		// The serial scanner is the only interface object, so asking for any type it does not
		// implement throws instead of returning null.
		if (!type.isInstance(mScanner))
			throw new IllegalArgumentException(type.getName());
		return type.cast(mScanner);
	}

	private static final class SerialScanner extends StBarcodeScanner.BarcodeScannerModelUnknown {
		/**
		 * mHandle and mLine are set together in init and cleared together in uninit, both under
		 * the object's lock; a non-null mLine marks the scanner inited.
		 */
		private SystemOper.BarcodeScannerHandle mHandle;
		private SimpleCommander.Transceiver mLine;
		private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();
		/**
		 * Volatile so the receive callback sees a listener set from another thread without taking
		 * the lock.
		 */
		private volatile BsmUnknownOnNewBarcodeScannedListener mListener;

		@Override
		public synchronized boolean init() throws InterruptedException {
			if (mLine != null)
				return true;
			SystemOper systemOper = SystemOper.getInstance();
			SystemOper.BarcodeScannerHandle handle = systemOper == null ? null : systemOper.getBarcodeScannerHandle();
			if (handle == null)
				return false;
			handle.obtainOrCollision();
			// When the handle was not obtained here, init returns false before powering anything.
			if (!handle.isObtainedHere())
				return false;
			handle.powerOn();
			SimpleCommander.Transceiver line = SimpleCommander.Transceiver.newInstance(handle.serialportName(), handle.serialportBandrate());
			line.setReceivedDataLisener(new SimpleCommander.Transceiver.ReceivedDataLisener() {
				@Override
				public void onNewDataReceived(byte[] datas) {
					onBytes(datas);
				}
			});
			// A failed start undoes the earlier steps in reverse order: stop the line, power off,
			// relinquish the handle.
			try {
				line.startWork();
			} catch (IOException e) {
				SenterLog.e(TAG, "init: " + e);
				line.stopWork();
				handle.powerOff();
				handle.relinquish();
				return false;
			}
			mPending.reset();
			mHandle = handle;
			mLine = line;
			return true;
		}

		@Override
		public synchronized boolean trigScan() {
			// Triggering before init throws IllegalStateException rather than returning false.
			if (mHandle == null)
				throw new IllegalStateException("not inited");
			mHandle.trigOn();
			return true;
		}

		@Override
		public synchronized boolean stopScan() {
			if (mHandle == null)
				throw new IllegalStateException("not inited");
			mHandle.trigOff();
			return true;
		}

		@Override
		public synchronized void uninit() {
			if (mLine == null)
				return;
			mLine.stopWork();
			mLine = null;
			mHandle.powerOff();
			mHandle.relinquish();
			mHandle = null;
		}

		@Override
		public synchronized boolean isInited() {
			return mLine != null;
		}

		@Override
		public void setBsmUnknownOnNewBarcodeScannedListener(BsmUnknownOnNewBarcodeScannedListener lisener) {
			mListener = lisener;
		}

		/** Hands on each barcode with its line end, once its LF has come. */
		private void onBytes(byte[] bytes) {
			// Example: chunks "12" then "3\r\n" build one five-byte barcode "123\r\n", passed on
			// when the LF arrives; a chunk holding two codes gives two calls, and bytes without a
			// final LF stay pending.
			for (byte b : bytes) {
				mPending.write(b);
				if (b != '\n')
					continue;
				byte[] barcode = mPending.toByteArray();
				mPending.reset();
				BsmUnknownOnNewBarcodeScannedListener listener = mListener;
				if (listener != null)
					listener.onNewBarcodeScanned(newInstanceOfBsmUnknownBarcode(barcode));
			}
		}
	}
}
