package com.ralvivan.support.xDSL.broadcomVD;

import com.ralvivan.support.xDSL.ConstsXdsl;

import java.util.List;
import java.util.Map;

/** The line's condition from the stats reply: its status (Showtime or not) and its standard. */
public final class VDBroadcomModeCondition extends VDBroadcomLogicFactory.Logic {

	static final String CODE = "BROADCOM_COMM_DSL_MODEM_CONDITION";

	private static final String KEY_STANDARD = ConstsXdsl.ModemParams.Condition.RefinedKeysArray[ConstsXdsl.ModemParams.Condition.RefinedKeysEnum.idConnStandard.ordinal()];
	private static final String KEY_STATUS = ConstsXdsl.ModemParams.Condition.RefinedKeysArray[ConstsXdsl.ModemParams.Condition.RefinedKeysEnum.idOperStatus.ordinal()];

	@Override
	boolean parse(List<String> lines) {
		String status = valueOf(lines, "Status");
		if (status == null)
			return false;
		String mode = valueOf(lines, "Mode");
		add(KEY_STATUS, status, KEY_STANDARD, mode == null ? "-" : mode);
		return true;
	}

	/** The status of the last good read, "-" when there is none. */
	public Object getCurrentState() {
		if (out != null)
			synchronized (out) {
				if (!out.isEmpty()) {
					Map<String, Object> map = out.get(0);
					return map.get(KEY_STATUS);
				}
			}
		return "-";
	}

	public boolean isModeShowingtime() {
		return String.valueOf(getCurrentState()).contains("Showtime");
	}
}
