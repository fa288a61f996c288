/*
 * Bidirectional optical power test over the shared OpticalPowerHelper. start maps a wavelength to
 * a WaveLengthBase and initializes the helper if needed. It then subscribes a callback that queues
 * readings matching the ordered wavelength and waits up to 2 seconds for a first reading to
 * confirm. getPower then takes readings from that queue, waiting up to 20 seconds each, and stop
 * uninitializes the helper. One shared instance is handed out by getInstance.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.support.gather.GatherReporter;
import com.ralvivan.support.pontest.OpticalPowerHelper;
import com.ralvivan.support.pontest.OpticalPowerInfo;
import com.ralvivan.support.pontest.WaveLengthBase;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 双向光测试模块
 * <br>
 * <br>
 * 此类设计成单例件为核心，如果需要共享它，请调用{@link #getInstance()}方法<br>
 */
public final class StPonTest {

	private final OpticalPowerHelper mOpticalPowerHelper = OpticalPowerHelper
			.getInstance();
	/**
	 * Holds at most 1000 readings. Once full, the callback's add throws, and the reading is lost.
	 */
	private final ArrayBlockingQueue<OpticalPower> rslts = new ArrayBlockingQueue<OpticalPower>(
			1000);
	/**
	 * Turns true once reading has started. stop does not reset it, but a later start re-enters the
	 * init branch because the helper is no longer inited.
	 */
	private boolean orderedReporting = false;
	/**
	 * Volatile because the callback thread reads it to filter readings.
	 */
	private volatile WaveLengthBase orderedWaveLengthBase = null;
	static StPonTest mSinglton;

	private StPonTest() {
	}

	public synchronized boolean start(WaveLength waveLength)
			throws InterruptedException {
		WaveLengthBase waveLengthBase;
		try {

			// A wavelength with no WaveLengthBase match throws IllegalArgumentException, which the
			// outer catch turns into false.
			waveLengthBase = WaveLengthBase.ValueOfWaveLengthByNm(waveLength
					.getWaveLenthByNm());
			if (waveLengthBase == null)
				throw new IllegalArgumentException();
			{
				// 切换波长后等待结果期间被中断时，不释放已初始化的模块
				boolean two = false;
				boolean one = false;
				try {
					if (!mOpticalPowerHelper.isInited()) {
						mOpticalPowerHelper.init();
						mOpticalPowerHelper.setPonMode();
						mOpticalPowerHelper.setWaveLength(waveLengthBase);
						orderedWaveLengthBase = waveLengthBase;
						rslts.clear();
						mOpticalPowerHelper.setReadState();
						mOpticalPowerHelper
								.startReading(onNewPowerReceived);
						orderedReporting = true;
						// A first reading confirms that the module works. With no reading within 2
						// seconds, start returns false and the finally block uninitializes the
						// module.
						final OpticalPower opticalPower = rslts.poll(2000,
								TimeUnit.MILLISECONDS);

						if (opticalPower == null)
							return  one = false;
					} else {
						// Covers a helper that was initialized without this object's callback
						// having been subscribed yet.
						if (!orderedReporting) {
							mOpticalPowerHelper.startReading(onNewPowerReceived);
							orderedReporting = true;
						}
						// Compared by reference. The ordered wavelength is updated before
						// setReadState, so the callback discards readings of the old wavelength,
						// and those already queued are dropped.
						if (orderedWaveLengthBase != waveLengthBase) {
							mOpticalPowerHelper.setWaveLength(waveLengthBase);
							orderedWaveLengthBase = waveLengthBase;
							rslts.clear();
							mOpticalPowerHelper.setReadState();
							two = true;
							final OpticalPower ret = rslts.poll(2000,
									TimeUnit.MILLISECONDS);
							two = false;

							if (ret == null)
								return one = false;
							else
								return one = true;
						}
						// Same wavelength as before: start returns true at once, without waiting
						// for a fresh reading.
						return  one = true;
					}
					return  one = true;
				} catch (TimeoutException e) {
					e.printStackTrace();
					return one = false;
				} catch (IOException e) {
					e.printStackTrace();
					return one = false;
				} finally {
					// In the fresh-init branch an interruption leaves both flags false, so the
					// module is released there.
					if(!one && !two){
						mOpticalPowerHelper.uninit();
					}
					if(one){
						// Reported on every successful start, including repeated starts on the
						// same wavelength.
						GatherReporter.getInstance().reportPonInit();
					}
				}

			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw e;
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Locks the helper as well as this object, so uninit does not overlap with other code that
	 * locks the helper.
	 */
	public synchronized void stop() {
		synchronized (mOpticalPowerHelper) {
			mOpticalPowerHelper.uninit();
		}
	}

	public OpticalPower getPower() throws IllegalStateException {
		synchronized (this) {
			// Requires a successful start. Both the helper's init and the callback subscription
			// must be in place.
			if (!(mOpticalPowerHelper.isInited() && orderedReporting))
				throw new IllegalStateException(
						"please invoke start(WaveLength)first");
			if (mOpticalPowerHelper == null || !mOpticalPowerHelper.isInited())
				return null;
		}
		OpticalPower rslt;
		try {
			// Runs outside the object lock, so start and stop are not blocked during this wait of
			// up to 20 seconds.
			rslt = rslts.poll(20000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Interruption restores the thread's interrupt flag and returns null instead of
			// throwing.
			Thread.currentThread().interrupt();
			rslt = null;
		}
		return rslt;
	}

	public static synchronized StPonTest getInstance() {
		if (mSinglton == null)
			mSinglton = new StPonTest();
		return mSinglton;
	}

	/**
	 * Values in nanometres. start returns false for any value that WaveLengthBase cannot map.
	 */
	public enum WaveLength {
		WL850nm(850), WL1300nm(1300), WL1310nm(1310), WL1490nm(1490), WL1550nm(
				1550), WL1577nm(1577), WL1625nm(1625);
		private int mWaveLenthByNm;

		private WaveLength(int waveLenthByNm) {
			mWaveLenthByNm = waveLenthByNm;
		}

		public int getWaveLenthByNm() {
			return mWaveLenthByNm;
		}
	}

	public static final class OpticalPower {
		private WaveLength wavelength;
		private double dbm;

		public WaveLength getWaveLenth() {
			return wavelength;
		}

		public double getPowerByDbm() {
			return dbm;
		}

		private OpticalPower(WaveLength wavelenth, double powerByDbm) {
			super();
			this.wavelength = wavelenth;
			this.dbm = powerByDbm;
		}

	}

	/**
	 * Called by the helper for each reading. Readings whose wavelength is not the same object as
	 * orderedWaveLengthBase are dropped.
	 */
	OpticalPowerHelper.OnNewPowerReceived onNewPowerReceived = new OpticalPowerHelper.OnNewPowerReceived() {

		@Override
		public void onNewPowerReceived(OpticalPowerInfo powerReceived) {
			if (powerReceived == null)
				return;
			if (powerReceived.waveLength() == null)
				return;
			if (powerReceived.waveLength() == orderedWaveLengthBase)
				try {
					// add rather than offer, so a full queue throws. That exception is caught
					// below and the reading is discarded.
					rslts.add(new OpticalPower(powerReceived.waveLength()
							.getAsWaveLength(), powerReceived.dBm()));
				} catch (Exception e) {
					e.printStackTrace();
				}

		}
	};

}
