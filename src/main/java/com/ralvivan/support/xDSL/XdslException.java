package com.ralvivan.support.xDSL;

import android.os.Bundle;

import java.util.ArrayList;

/** A failure of the xDSL engine, handed to the manager as a bundle list in a report message. */
public class XdslException extends Exception {

	public static final String KEY_MESSAGE = "xdsl_error";
	public static final String KEY_REASON = "xdsl_reason";

	private final String reason;

	public XdslException(String message, String reason) {
		super(message);
		this.reason = reason;
	}

	public XdslException(String message, Throwable cause) {
		super(message, cause);
		this.reason = String.valueOf(cause);
	}

	public ArrayList<Bundle> getListBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_MESSAGE, getMessage());
		bundle.putString(KEY_REASON, reason);
		ArrayList<Bundle> list = new ArrayList<Bundle>();
		list.add(bundle);
		return list;
	}
}
