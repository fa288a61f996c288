// Stand-in for the PON optical power meter module on its serial line (text commands MODE / WL / READ / STOP, readings "PWR nm dBm").
package com.ralvivan.stubs.pon;

import com.ralvivan.stubs.platform.Pty;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acknowledges each command line with OK or ERR and, once READ, measures the light at the set
 * wavelength about three times a second until STOP: "PWR nm dBm", or "PWR nm LO" below -50 dBm.
 * The light on the fibre is what the test puts there.
 */
public final class PonPowerMeter implements AutoCloseable {

	private static final int[] WAVELENGTHS = { 1310, 1490, 1550 };

	private final Pty line;
	private final StringBuilder pending = new StringBuilder();
	private final Map<Integer, Double> light = new ConcurrentHashMap<Integer, Double>();
	private volatile boolean ponMode;
	private volatile int waveLength;
	private volatile Thread reading;

	/** The meter on the serial line at devicePath of the FakeDevice. */
	public PonPowerMeter(String devicePath) throws IOException {
		line = Pty.open(devicePath);
		Thread listener = new Thread(() -> {
			byte[] buffer = new byte[256];
			try {
				for (int n; (n = line.in.read(buffer)) > 0; )
					received(Arrays.copyOf(buffer, n));
			} catch (IOException e) {
				// line closed
			}
		}, "PonPowerMeter-line");
		listener.setDaemon(true);
		listener.start();
	}

	/** Puts light of dBm at nm on the fibre. */
	public void setLight(int nm, double dBm) {
		light.put(nm, dBm);
	}

	private synchronized void received(byte[] bytes) {
		for (byte b : bytes) {
			if (b != '\r' && b != '\n') {
				pending.append((char) b);
				continue;
			}
			String command = pending.toString().trim();
			pending.setLength(0);
			if (!command.isEmpty())
				send(execute(command));
		}
	}

	private String execute(String command) {
		if (command.equals("MODE PON")) {
			ponMode = true;
			return "OK";
		}
		if (command.startsWith("WL ")) {
			int nm = Integer.parseInt(command.substring(3).trim());
			for (int w : WAVELENGTHS)
				if (w == nm) {
					waveLength = nm;
					return "OK";
				}
			return "ERR";
		}
		if (command.equals("READ")) {
			if (!ponMode || waveLength == 0)
				return "ERR";
			if (reading == null) {
				reading = new Thread(this::measure, "PonPowerMeter");
				reading.setDaemon(true);
				reading.start();
			}
			return "OK";
		}
		if (command.equals("STOP")) {
			stopReading();
			return "OK";
		}
		return "ERR";
	}

	private void measure() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				Thread.sleep(300);
				int nm = waveLength;
				Double dBm = light.get(nm);
				send(dBm == null || dBm < -50 ? "PWR " + nm + " LO" : String.format(Locale.ROOT, "PWR %d %.3f", nm, dBm));
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	private void stopReading() {
		Thread t = reading;
		reading = null;
		if (t != null)
			t.interrupt();
	}

	private void send(String text) {
		try {
			synchronized (line) {
				line.out.write((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
				line.out.flush();
			}
		} catch (IOException e) {
			stopReading();
		}
	}

	@Override
	public void close() throws IOException {
		stopReading();
		line.close();
	}
}
