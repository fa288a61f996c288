package com.ralvivan.support.xDSL;

import java.io.IOException;
import java.util.List;

/** The text console of a modem: log in, send a command line, read the reply lines. */
public abstract class ModemSocket {

	protected ModemSocket() {
	}

	/** The console of the given chip; every chip known here talks over the telnet console. */
	public static ModemSocket getInstance(String chip) {
		return ModemSocketNormal.getInstance();
	}

	public abstract boolean communicationEstablish() throws InterruptedException;

	public abstract List<String> interactive(String cmdLine, int recieveOutTimeDelay) throws InterruptedException, IOException;

	public abstract void destroy();
}
