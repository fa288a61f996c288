/*
 * Static logging helpers for the xDSL package; each of v, d, i, w and e passes its tag and message
 * unchanged to the SenterLog method of the same level.
 */
package com.ralvivan.support.xDSL;

import com.ralvivan.support.util.SenterLog;

/** The xDSL part's log, handed on to the platform log. */
public final class LogXdslBase {

	private LogXdslBase() {
	}

	public static void v(String tag, String msg) {
		SenterLog.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		SenterLog.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		SenterLog.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		SenterLog.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		SenterLog.e(tag, msg);
	}
}
