package com.ralvivan.support.openapi;

import com.ralvivan.support.porting.SystemOper;

/** What the device this API runs on is built with. */
public final class ApiInfo {

	private ApiInfo() {
	}

	/** Whether the device may carry a built-in scanner engine: its platform has a handle for one. */
	public static boolean mayUhfExits() {
		SystemOper systemOper = SystemOper.getInstance();
		try {
			return systemOper != null && systemOper.getBarcodeScannerHandle() != null;
		} catch (IllegalStateException e) {
			// the platform has no scanner
			return false;
		}
	}
}
