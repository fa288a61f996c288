package com.ralvivan.support.xDSL;

/**
 * Names shared by the xDSL engine and its callers: the kinds of data and reports sent to the
 * manager's Handler (as arg1 / arg2), the operations of changeValue and the keys of the condition
 * bundles.
 */
public final class ConstsXdsl {

	private ConstsXdsl() {
	}

	/** Failed "wan show" reads since the last PVC change. */
	public static int wanshowTime = 0;

	public enum EnumDataKinds {
		Condtion, Params, ErrorStatistics, ChannelBits, Pvc, PbParam, ModemMode, DsLAN, SNRinfo, QLNinfo, HLOGinfo, Report, Time;

		public int getIdentify() {
			return ordinal() + 1;
		}
	}

	public enum EnumReportKinds {
		InitJustStart, InitError, InitSuccess, RunningError;

		public int getIdentify() {
			return ordinal() + 1;
		}
	}

	public enum EnumXdslOperations {
		ChangeModemPvc, ChangeModemPvcHaveRouteModeSwitch, ChangeModemMode, Restorede, Delete6Pvc, ChangeModemPtm
	}

	public enum EnumOperationParamsChangeModemPvc {
		Name, Vpi, Vci, Username, Password
	}

	public static final class ModemParams {
		private ModemParams() {
		}

		/** Keys of the condition bundle; the arrays are indexed by the ordinals of the enums. */
		public static final class Condition {
			private Condition() {
			}

			public enum RefinedKeysEnum {
				idConnStandard, idOperStatus
			}

			public static final String[] RefinedKeysArray = { "ConnStandard", "OperStatus" };

			public enum RefinedKeysEnumAdditional {
				idActivedTimes
			}

			public static final String[] RefinedKeysArrayAdditional = { "ActivedTimes" };
		}
	}
}
