/*
 * Drives the PON power meter over its serial line through one shared instance. init powers the
 * module and opens the line. Each set* call sends a command and waits for the module's OK.
 * startReading sets the listener that PWR lines are handed to, and uninit stops the module and
 * powers it down. Bytes arrive on the line's own thread through onBytes, which splits them into
 * lines: answers go to the queue that command waits on, and readings go to the listener.
 */
package com.ralvivan.support.pontest;

import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SimpleCommander;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The PON power meter module on its serial line. It takes text commands, one a line, and answers
 * each with OK or ERR: "MODE PON", "WL nm", "READ" (then it sends "PWR nm dBm" about once a
 * second, or "PWR nm LO" below its range) and "STOP".
 */
public final class OpticalPowerHelper {

	private static final String TAG = "OpticalPowerHelper";
	private static final int BANDRATE = 115200;
	/**
	 * How long command waits for OK or ERR before it throws TimeoutException.
	 */
	private static final long ACK_TIMEOUT_MS = 1000;

	public interface OnNewPowerReceived {
		void onNewPowerReceived(OpticalPowerInfo info);
	}

	private static OpticalPowerHelper mSingleton;

	private SimpleCommander.Transceiver mLine;
	/**
	 * Filled from the line's thread with every non-empty line other than PWR; command takes one
	 * answer from here per call.
	 */
	private final BlockingQueue<String> mAcks = new LinkedBlockingQueue<String>();
	/**
	 * Bytes of the current line that no CR or LF has ended yet.
	 */
	private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();
	private volatile OnNewPowerReceived mCallback;

	private OpticalPowerHelper() {
	}

	public static synchronized OpticalPowerHelper getInstance() {
		if (mSingleton == null)
			mSingleton = new OpticalPowerHelper();
		return mSingleton;
	}

	public synchronized boolean isInited() {
		return mLine != null;
	}

	/** Powers the module and opens its line. */
	public synchronized void init() throws IOException {
		SystemOper systemOper = SystemOper.getInstance();
		if (systemOper == null)
			throw new IOException("unknown platform");
		systemOper.ponPowerOn();
		SimpleCommander.Transceiver line = SimpleCommander.Transceiver.newInstance(systemOper.ponSerialPortPath(), BANDRATE);
		line.setReceivedDataLisener(new SimpleCommander.Transceiver.ReceivedDataLisener() {
			@Override
			public void onNewDataReceived(byte[] datas) {
				onBytes(datas);
			}
		});
		try {
			line.startWork();
		} catch (IOException e) {
			// A line that fails to start is stopped and the module is powered off again, so a
			// failed init leaves the module off and isInited false.
			line.stopWork();
			systemOper.ponPowerOff();
			throw e;
		}
		// Leftover answers and partial lines from an earlier session are dropped before mLine is
		// set, and setting mLine is what makes isInited true.
		mAcks.clear();
		mPending.reset();
		mLine = line;
	}

	public void setPonMode() throws IOException, TimeoutException {
		command("MODE PON");
	}

	public void setWaveLength(WaveLengthBase waveLength) throws IOException, TimeoutException {
		command("WL " + waveLength.getNm());
	}

	public void setReadState() throws IOException, TimeoutException {
		command("READ");
	}

	/**
	 * Only stores the listener; readings arrive once setReadState has put the module in READ.
	 */
	public void startReading(OnNewPowerReceived callback) {
		mCallback = callback;
	}

	/** Stops the readings, closes the line and powers the module off. */
	public synchronized void uninit() {
		// Cleared first so that no reading reaches the listener while the module is being stopped,
		// even when the line was never opened.
		mCallback = null;
		if (mLine == null)
			return;
		try {
			// A STOP that times out or gets ERR is only logged, so the line is still closed and
			// the module still powered off.
			command("STOP");
		} catch (Exception e) {
			SenterLog.w(TAG, "uninit: " + e);
		}
		mLine.stopWork();
		mLine = null;
		SystemOper systemOper = SystemOper.getInstance();
		if (systemOper != null)
			systemOper.ponPowerOff();
	}

	private synchronized void command(String command) throws IOException, TimeoutException {
		if (mLine == null)
			throw new IllegalStateException("not inited");
		// Clearing before sending keeps an answer left from an earlier command from being taken as
		// this command's answer.
		mAcks.clear();
		mLine.transmite((command + "\r\n").getBytes(StandardCharsets.US_ASCII));
		String ack;
		try {
			ack = mAcks.poll(ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted", e);
		}
		if (ack == null)
			throw new TimeoutException("no answer to " + command);
		if (!ack.equals("OK"))
			throw new IOException(command + ": " + ack);
	}

	/**
	 * CR and LF both end a line. For "OK\r\n", the CR ends "OK", which is queued as an answer, and
	 * the LF ends an empty line, which is dropped.
	 */
	private void onBytes(byte[] bytes) {
		for (byte b : bytes) {
			if (b != '\n' && b != '\r') {
				mPending.write(b);
				continue;
			}
			String line = new String(mPending.toByteArray(), StandardCharsets.US_ASCII).trim();
			mPending.reset();
			if (line.startsWith("PWR "))
				onPower(line.split("\\s+"));
			else if (!line.isEmpty())
				mAcks.offer(line);
		}
	}

	private void onPower(String[] fields) {
		OnNewPowerReceived callback = mCallback;
		// A reading needs exactly three fields, and "PWR 1490 LO" (below range) is skipped; for
		// "PWR 1490 -18.25" the listener gets WL1490nm at -18.25 dBm.
		if (callback == null || fields.length != 3 || fields[2].equals("LO"))
			return;
		try {
			WaveLengthBase waveLength = WaveLengthBase.ValueOfWaveLengthByNm(Integer.parseInt(fields[1]));
			callback.onNewPowerReceived(new OpticalPowerInfo(waveLength, Double.parseDouble(fields[2])));
		} catch (NumberFormatException e) {
			SenterLog.w(TAG, "bad reading " + fields[1] + " " + fields[2]);
		}
	}
}
