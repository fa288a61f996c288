/*
 * Barcode scanner front end that forwards every operation to a model-specific interface obtained
 * from StBarcodeScannerBase. On its first use that interface is cached, and all later requests
 * must match it. init installs a proxy listener that hands each scanned barcode either to a
 * one-shot listener owned by scan() or, when none is set, to the user's listener. scan() runs a
 * full cycle: init, register the one-shot listener, trigger, wait up to 3 seconds, strip one line
 * terminator, then stop and uninit. Instances come only from the synchronized getInstance methods,
 * which return null when ApiInfo.mayUhfExits() is false.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.support.barcode.StBarcodeScannerBase;
import com.ralvivan.support.gather.GatherReporter;
import com.ralvivan.support.util.SimpleCommander.BytesTools;
import com.ralvivan.support.util.SenterLog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 条码扫描
 * <br>
 * <br>
 * 不同型号的条码扫描模块接口不尽相同,可通过{@link #getBarcodeScannerInterfaceAs(Class)}
 * 得到相应型号的接口类<br>
 */
public final class StBarcodeScanner {
	private static final String TAG = "StBarcodeScanner";

	/**
	 * 获取当前StBarcodeScanner对应的设备型号标签<br>
	 * 
	 * @return 本StBarcodeScanner设备的型号标签
	 */
	public BarcodeScannerModel getBarcodeScannerModel() {
		return mBase.getBarcodeScannerModel();
	}

	/**
	 * 获取本设备所支持的指定型号接口<br>
	 * <br>
	 * parameter是用于定义所请求的设备或者设备接口<br>
	 * 
	 * @throws IllegalArgumentException
	 *             若parameter为null或不满足本对象的型号<br>
	 */
	public final <BarcodeScannerModelX> BarcodeScannerModelX getBarcodeScannerInterfaceAs(
			Class<BarcodeScannerModelX> parameter) {
		if (parameter == null)
			throw new IllegalArgumentException();
		if (this.moduleApi == null) {
			// The first request stores whatever the base returns for this class. Every later call
			// is checked against that cached object with isInstance.
			return (BarcodeScannerModelX) (this.moduleApi = mBase
					.getBarcodeScannerInterfaceAs(parameter));
		} else {
			if (!parameter.isInstance(this.moduleApi))
				throw new IllegalArgumentException();
			return parameter.cast(this.moduleApi);
		}
	}

	/**
	 * 与条码扫描设备模块建立连接,并进行条码扫描模块的初始化动作<br>
	 */
	public synchronized boolean init() throws InterruptedException {
		// init clears the user listener, so setOnBarcodeScannedLisener must be called after init,
		// or no user callbacks arrive.
		BsmUnknownOnNewBarcodeScannedListener = null;
		// Every barcode from the device passes through the proxy, which picks between the one-shot
		// listener and the user listener.
		barcodeScannerModelUnknown()
				.setBsmUnknownOnNewBarcodeScannedListener(
						BsmUnknownOnNewBarcodeScannedListenerProxy);

		return barcodeScannerModelUnknown().init();
	}

	/**
	 * 触发枪体激光头停止工作
	 * 
	 * @throws IllegalStateException
	 *             若超前使用(超前是指,先要使用本类的{@link #init()}函数后方可停止激光头工作)
	 */
	public synchronized void stopScan() throws IllegalStateException {
		barcodeScannerModelUnknown().stopScan();
		return;
	}

	/**
	 * 与条码扫描设备模块断开连接<br>
	 */
	public synchronized void uninit() {
		barcodeScannerModelUnknown().uninit();
	}

	public synchronized void setOnBarcodeScannedLisener(
			BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener lisener) {
		BsmUnknownOnNewBarcodeScannedListener = lisener;
	}

	/**
	 * 获取条码枪是否已初始化
	 * 
	 * @return 是否已初始化 true:已初始化 false:未初始化
	 */
	public synchronized boolean isInited() {
		return barcodeScannerModelUnknown().isInited();
	}

	/** 触发扫描 */
	public synchronized void trigScan() {
		barcodeScannerModelUnknown().trigScan();
	}

	/**
	 * 执行一次扫描，并获得扫描结果,该方法内部会先执行{@link #init()},然后执行{@link #trigScan()}, 结束后会执行{@link #uninit}<br>
	 * 
	 * @return 成功扫描到的条码
	 * @throws InterruptedException
	 *             若本次执行被外部线程中断
	 * @throws IllegalStateException
	 *             若调用时设备已初始化
	 */
	public synchronized String scan() throws InterruptedException,
			IllegalStateException {
		// scan owns the whole init and uninit cycle, so it refuses to run on a device that is
		// already initialized rather than uninit someone else's session.
		if (barcodeScannerModelUnknown().isInited())
			throw new IllegalStateException(
					"this method must be called when the device is not inited");

		// A failed init returns null before the try block, so the finally cleanup does not run in
		// that case.
		if (!init())
			return null;

		// The reference holds the barcode and also serves as the monitor that the waiting thread
		// and the listener thread synchronize on.
		final AtomicReference<byte[]> result = new AtomicReference<byte[]>();

		// Set before trigScan, so the proxy routes the first barcode here instead of to the user
		// listener.
		BsmUnknownOnNewBarcodeScannedListenerScanOnce = new BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener() {
			@Override
			public void onNewBarcodeScanned(BarcodeScannerModelUnknown.BsmUnknownBarcode barcode) {
				if (SenterLog.allow()) {
					SenterLog.v(TAG,
							"BsmUnknownOnNewBarcodeScannedListenerScanOnce "
									+ barcode);
				}
				// Later barcodes in the same cycle are ignored once a result is stored.
				if (result.get() != null)
					return;
				synchronized (result) {
					result.set(barcode.getBarcodeBytes());
					result.notifyAll();
				}
				// After the first result the listener removes itself, so any further barcodes go
				// to the user listener.
				BsmUnknownOnNewBarcodeScannedListenerScanOnce = null;
			}
		};

		trigScan();

		try {
			byte[] resultData;
			// Checking and waiting under the same lock means a barcode that arrives before wait()
			// is not missed. The wait happens at most once, so a timeout or a spurious wakeup
			// leaves resultData null.
			synchronized (result) {
				resultData = result.get();
				if (resultData == null) {
					result.wait(3000);
					resultData = result.get();
				}
			}

			if (SenterLog.allow()) {
				SenterLog.v(TAG, "scan out " + BytesTools.hexStringOf(resultData));
			}
			// A null or empty result turns into null here, so nothing is reported.
			String ret = pure(resultData);
			if (ret!= null) {
				// 扫描成功,上报
				GatherReporter.getInstance().reportBarcodeScan();
			}
			if (SenterLog.allow())
				SenterLog.v(TAG, "scan :ret: " + ret);

			return ret;
		} catch (InterruptedException e) {
			throw new InterruptedException();
		} finally {
			// Runs on success, timeout and interruption alike, leaving the device stopped and
			// uninitialized and the one-shot listener cleared.
			stopScan();
			uninit();
			BsmUnknownOnNewBarcodeScannedListenerScanOnce = null;
		}
	}

	/**
	 * Only one trailing terminator is removed. For example, "ABC\r\n" becomes "ABC", but "AB\n\n"
	 * becomes "AB\n". The bytes are decoded with the platform default charset.
	 */
	private static final String pure(final byte[] data) {
		if (data == null)
			return null;
		if (data.length == 0)
			return null;
		String src = new String(data);
		String ret;
		if (src.endsWith("\r\n")) {
			ret = src.substring(0, src.lastIndexOf("\r\n"));
		} else if (src.endsWith("\r")) {
			ret = src.substring(0, src.lastIndexOf("\r"));
		} else if (src.endsWith("\n")) {
			ret = src.substring(0, src.lastIndexOf("\n"));
		} else {
			ret = src;
		}

		return ret;
	}

	

	public abstract static class BarcodeScannerModelK {
		/**
		 * 识别并尝试进行与条码扫描设备模块建立连接<br>
		 * <br>
		 * <b>注</b>:<br>
		 * <ul>
		 * <li>对于不同的型号,子类有可能在此函数中对不同用户设置项设置默认值 <br>
		 * </ul>
		 */
		public abstract boolean init() throws InterruptedException;

		public abstract void uninit();

		/**
		 * 对条码枪是否初始化进行查询<br>
		 */
		public abstract Boolean isInited();

		public abstract boolean startScan();

		public abstract boolean stopScan();

		/**
		 * 设置一个扫描结果事件处理器,事件处理器代表"当扫描事件发生时"所需要做的事情的代表对象
		 */
		public abstract void setOnNewBsmUnknownOnNewBarcodeScannedListener(
				final OnNewBsmkOnNewBarcodeScannedListener lisener);

		@Deprecated
		public abstract boolean setParameter(int para, int value);

		/**
		 * 表示扫描结果"事件发生时"事件处理器<br>
		 * <br>
		 */
		public abstract static class OnNewBsmkOnNewBarcodeScannedListener {
			/**
			 * 当扫描结果事件发生时会调用此函数,该函数代表扫描事件发生时内部处理过程<br>
			 */

			public abstract void onNewBarcodeScanned(BsmkBarcode barcode);
		}

		/**
		 * 表示扫描出的结果
		 */
		public static abstract class BsmkBarcode {
			public abstract byte[] getBarcodeBytes();

			public abstract boolean isDecodedImageAttached();

			public abstract byte[] getDecodedImage();
		}
	}

	/**
	 * 表示条码扫描器, 该类不建议直接使用,当无法甄别某设备是某个StBarcodeScanner的时 可采用该StBarcodeScanner来描述该设备
	 * 
	 * @see {@link StBarcodeScanner}
	 */
	public static abstract class BarcodeScannerModelUnknown {

		/**
		 * 识别并尝试进行与条码扫描设备模块建立连接<br>
		 * <br>
		 * <b>注</b>:<br>
		 * <ul>
		 * <li>对于不同的型号,子类有可能在此函数中对不同用户设置项设置默认值 <br>
		 * </ul>
		 */
		public abstract boolean init() throws InterruptedException;

		public abstract boolean stopScan();

		public abstract void uninit();

		public abstract boolean trigScan();

		/**
		 * 对条码枪是否初始化进行查询<br>
		 */
		public abstract boolean isInited();

		/**
		 * 设置一个扫描结果事件处理器,事件处理器代表"当扫描事件发生时"所需要做的事情的代表对象
		 */
		public abstract void setBsmUnknownOnNewBarcodeScannedListener(
				final BsmUnknownOnNewBarcodeScannedListener lisener);

		/**
		 * 表示扫描结果"事件发生时"事件处理器<br>
		 * <br>
		 */
		public abstract static class BsmUnknownOnNewBarcodeScannedListener {

			public abstract void onNewBarcodeScanned(BsmUnknownBarcode barcode);
		}

		/**
		 * 表示扫描出的结果
		 */
		public abstract static class BsmUnknownBarcode {
			/**
			 * 获取解码出来的结果，没有解码返回Null
			 */
			public abstract byte[] getBarcodeBytes();

			/**
			 * Prints the barcode bytes in hex. scan() and the proxy use this when logging.
			 */
			public String toString() {
				return "BsmUnknownBarcode:  barcodeBytes:"
						+ BytesTools.hexStringOfBySimple(getBarcodeBytes());
			}
		}

		/**
		 * The returned barcode hands back the same array it was given, not a copy.
		 */
		protected static final BsmUnknownBarcode newInstanceOfBsmUnknownBarcode(
				final byte[] bs) {
			return new BsmUnknownBarcode() {
				@Override
				public byte[] getBarcodeBytes() {
					return bs;
				}
			};
		}

	}

	/**
	 * 获取一个条码扫描的单例件，<br>
	 * <br>
	 * <b>注:</b> 依然不建议使用该函数来获取单例件
	 * 
	 * @see {@link #getInstance(BarcodeScannerModel)}
	 * @see StBarcodeScanner
	 */
	public synchronized static StBarcodeScanner getInstance() {
		// Creates the singleton with a null model. Whatever interface the base supplies for that
		// decides what later calls see.
		if (!ApiInfo.mayUhfExits())
			return null;
		if (mSinglton == null) {
			mSinglton = new StBarcodeScanner(null);
		}
		return mSinglton;
	}

	/**
	 * 获取一个条码扫描实例件，<br>
	 * <br>
	 * <b>注:</b>已存在的单例件仅在型号相同时可以被重用<br>
	 * 
	 * @param model
	 *            条码扫描器类型
	 * @return 该型号的条码扫描实例件
	 * @throws IllegalArgumentException
	 *             若model为null或与已存在单例件的型号不同
	 */
	public synchronized static StBarcodeScanner getInstance(
			BarcodeScannerModel model) {
		if (!ApiInfo.mayUhfExits())
			return null;

		if (model == null)
			throw new IllegalArgumentException("pamrameter is null");
		if (mSinglton == null) {
			mSinglton = new StBarcodeScanner(model);
		}
		// If a singleton already exists for another model, this throws instead of replacing it, so
		// getInstance() and getInstance(model) share one object.
		if (model != mSinglton.getBarcodeScannerModel())
			throw new IllegalArgumentException();
		return mSinglton;
	}

	/**
	 * 枚举了当前该API以支持的型号
	 * 
	 */
	public enum BarcodeScannerModel {
		BarcodeScannerModelUnknown,
	}

	/**
	 * Set on the first call to getBarcodeScannerInterfaceAs and never reset.
	 */
	private Object moduleApi;
	private final StBarcodeScannerBase mBase;
	private static StBarcodeScanner mSinglton;
	/**
	 * The user listener. init sets it to null and setOnBarcodeScannedLisener sets it; only the
	 * proxy reads it.
	 */
	private BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListener;
	/**
	 * Non-null only while scan() is waiting for its first barcode.
	 */
	private BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerScanOnce;

	/**
	 * Private, so the getInstance methods are the only way to build one.
	 */
	private StBarcodeScanner(BarcodeScannerModel model) {
		mBase = StBarcodeScannerBase.getInstance(model);

	}

	// 单次扫描的监听优先于用户设置的监听
	private final BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerProxy = new BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener() {

		// Not synchronized, because it runs on the device's callback thread. Each listener field
		// is read once into a local, so a concurrent clear cannot null it between the check and
		// the call.
		public void onNewBarcodeScanned(BarcodeScannerModelUnknown.BsmUnknownBarcode barcode) {
			if (SenterLog.allow()) {
				SenterLog.v(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:"
						+ barcode);
			}
			final BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener bsmUnknownOnNewBarcodeScannedListener;
			if ((bsmUnknownOnNewBarcodeScannedListener = BsmUnknownOnNewBarcodeScannedListenerScanOnce) != null) {
				if (SenterLog.allow()) {
					SenterLog
							.v(TAG,
									"BsmUnknownOnNewBarcodeScannedListenerProxy:ScanOnce"
											+ barcode);
				}
				bsmUnknownOnNewBarcodeScannedListener
						.onNewBarcodeScanned(barcode);
			} else {
				final BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener userListener;
				if ((userListener = BsmUnknownOnNewBarcodeScannedListener) != null) {
					if (SenterLog.allow()) {
						SenterLog.v(TAG,
								"BsmUnknownOnNewBarcodeScannedListenerProxy:Lisener"
										+ barcode);
					}
					userListener
							.onNewBarcodeScanned(barcode);

				}
			}

		}
	};

	/**
	 * Every public operation goes through here, so the cached interface is fixed to
	 * BarcodeScannerModelUnknown. A later getBarcodeScannerInterfaceAs call with an unrelated
	 * class then throws.
	 */
	private BarcodeScannerModelUnknown barcodeScannerModelUnknown() {
		return getBarcodeScannerInterfaceAs(BarcodeScannerModelUnknown.class);
	}
}
