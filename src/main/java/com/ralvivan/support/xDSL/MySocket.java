package com.ralvivan.support.xDSL;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

/** A TCP socket to the modem's console that writes single characters and reads text. */
public class MySocket extends Socket {

	private static final String TAG = "MySocket";

	public MySocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
		super(host, port, localAddr, localPort);
	}

	/** A failed write is logged; the next read then reports the broken connection. */
	public void send(char ch) {
		try {
			getOutputStream().write((byte) ch);
			getOutputStream().flush();
		} catch (IOException e) {
			LogXdslBase.e(TAG, "send: " + e.getMessage());
		}
	}

	/**
	 * Waits up to the socket timeout for data, then takes all that has arrived, at most max bytes.
	 * Returns null when the modem has closed the connection.
	 */
	public String recvString(int max) throws IOException {
		InputStream in = getInputStream();
		byte[] buffer = new byte[max];
		int n = in.read(buffer, 0, max);
		if (n < 0)
			return null;
		int available;
		while (n < max && (available = in.available()) > 0) {
			int r = in.read(buffer, n, Math.min(available, max - n));
			if (r < 0)
				break;
			n += r;
		}
		return new String(buffer, 0, n, "ISO-8859-1");
	}
}
