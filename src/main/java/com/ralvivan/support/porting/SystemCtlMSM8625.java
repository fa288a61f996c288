/*
 * Drives the peripheral power rails and serial ports of one board type by writing "on" or "off"
 * into /proc and /sys control files through shell commands. Each test function (Fsm, Dmm, Pon,
 * Lookfor, RedLight, Xdsl, Onu) is a Statement row that fixes which GPIO pins it raises, lowers or
 * leaves alone. The public power methods apply or release those rows, and most of them first
 * switch on the shared VBAT_EN subcard supply. Collision checks read the live pin levels back,
 * work out which rows could be active, and look up pairwise compatibility in the Parallell table.
 * The IoT and barcode handles return fixed serial settings and keep a per-handle obtained flag
 * without arbitrating against other functions.
 */
package com.ralvivan.support.porting;

import android.content.Context;
import android.os.SystemClock;

import com.ralvivan.support.porting.ISystemControlAbstract.IPin.Ps;
import com.ralvivan.support.porting.SystemOper.BarcodeScannerHandle;
import com.ralvivan.support.porting.SystemOper.Function;
import com.ralvivan.support.porting.SystemOper.IotHandles;
import com.ralvivan.support.porting.SystemOper.ONUPinType;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SerialPortImpl;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SystemCtlMSM8625 extends ISystemControlAbstract {
	private static final String TAG = "SystemCtlMSM8625";
	// 关闭网卡后再次打开网卡前需等待的时间(ms)
	private static final long WAIT_FOR_OPEN_LAN_MAX_TIME = 2000L;
	/**
	 * Static, so every instance shares it. It stays 0 until the first stopNetcard, and with 0 the
	 * elapsed time in startNetcard is far above the wait, so the first start never sleeps.
	 */
	private static long lastCloseLanTime = 0;

	protected SystemCtlMSM8625() {
	}

	/**
	 * Serial device nodes used by this board: ttyMSM2 is shared by UHF, LF, far IR and PON, and
	 * ttyMSM0 is used only by the fingerprint reader.
	 */
	private static enum Tty {
		ttyMSM0("/dev/ttyMSM0"), ttyMSM2("/dev/ttyMSM2");
		private final String path;

		private Tty(String path) {
			this.path = path;
		}

		public String path() {
			return path;
		}
	}

	/**
	 * Board GPIO control files. The order of values() matters, because takeEffectOn and
	 * takeEffectOff walk the pins in this order.
	 */
	private static enum Pin8625 implements IPin {
		Pin7("/proc/gpio7_ctl"), //
		Pin76("/proc/gpio76_ctl"), //
		Pin77("/proc/gpio77_ctl"), //
		Pin127("/proc/gpio127_ctl"), //
		Pin129("/proc/gpio129_ctl"), //
		Pin130("/proc/gpio130_ctl"), //
		PinUsbDcEn("/proc/usb_dc_en"),//
		;
		private final String identificationByName;

		private Pin8625(String identificationByName) {
			this.identificationByName = identificationByName;
		}

		@Override
		public String getFullPathName() {
			return identificationByName;
		}

		@Override
		public Boolean isEnabled() {
			return isGpioEnabled(getFullPathName());
		}

		/**
		 * Writing happens through a posted shell command, so a caller that reads isEnabled right
		 * after this gets no guarantee that the level has already changed.
		 */
		@Override
		public void enable(boolean enable) {
			if (enable) {
				CommunicateShell.postShellComm("echo on > " + this.getFullPathName());
			} else {
				CommunicateShell.postShellComm("echo off > " + this.getFullPathName());
			}
		}

	}

	/**
	 * 其它一些IO口，如：/proc/vbat_en(3V7输入),/proc/uart3_3v3_en(3V3输入),/proc/gpio80_ctl
	 * 
	 */
	private static enum PinOther implements IPin {
		/**
		 * These rails are outside the Statement tables. They are switched directly by the handles
		 * and power methods, so collision checks never see them.
		 */
		VBAT_EN("/proc/vbat_en"), //
		UART3_3V3_EN("/proc/uart3_3v3_en"), //
		GPIO80_CTL("/proc/gpio80_ctl")//
		;

		private final String identificationByName;

		private PinOther(String identificationByName) {
			this.identificationByName = identificationByName;
		}

		@Override
		public String getFullPathName() {
			return identificationByName;
		}

		@Override
		public Boolean isEnabled() {
			return isGpioEnabled(getFullPathName());
		}

		@Override
		public void enable(boolean enable) {
			if (enable) {
				CommunicateShell.postShellComm("echo on > " + this.getFullPathName());
			} else {
				CommunicateShell.postShellComm("echo off > " + this.getFullPathName());
			}
		}
	}

	/**
	 * One row per function: the pin state each function needs. The constructor takes pins in the
	 * order Pin7, Pin127, Pin130, Pin76, PinUsbDcEn, Pin129, Pin77, not in enum order. For
	 * example, Xdsl lowers Pin127 and Pin76, raises PinUsbDcEn, and leaves the rest alone.
	 */
	private static enum Statement {
		Fsm(Function.Fsm, Ps.l, Ps.o, Ps.o, Ps.x, Ps.l, Ps.x, Ps.x),

		Dmm(Function.Dmm, Ps.o, Ps.l, Ps.o, Ps.l, Ps.o, Ps.x, Ps.x),

		Pon(Function.Pon, Ps.o, Ps.o, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x),

		Lookfor(Function.Lookfor, Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x),

		RedLight(Function.RedLight, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l),

		Xdsl(Function.Xdsl, Ps.x, Ps.o, Ps.x, Ps.o, Ps.l, Ps.x, Ps.x),

		Onu(Function.Onu, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x);
		private final Map<Pin8625, Ps> pinsStates = new HashMap<Pin8625, Ps>();

		private final Function powerType;

		/**
		 * Parameter order differs from the Pin8625 declaration order, so a new row must follow
		 * this signature and not the order of the pins in the enum.
		 */
		private Statement(Function powerType, Ps Pin7, Ps Pin127, Ps Pin130, Ps Pin76, Ps PinUsbDcEn, Ps Pin129, Ps Pin77) {
			this.powerType = powerType;

			pinsStates.put(Pin8625.Pin7, Pin7);
			pinsStates.put(Pin8625.Pin76, Pin76);
			pinsStates.put(Pin8625.Pin77, Pin77);
			pinsStates.put(Pin8625.Pin127, Pin127);
			pinsStates.put(Pin8625.Pin129, Pin129);
			pinsStates.put(Pin8625.Pin130, Pin130);
			pinsStates.put(Pin8625.PinUsbDcEn, PinUsbDcEn);
			// Every Pin8625 constant must receive a state. If a pin is added to the enum without a
			// matching put, the enum fails to initialise.
			if (pinsStates.size() != Pin8625.values().length) {
				throw new IllegalArgumentException();
			}
		}

		/**
		 * Arguments follow enum order (Pin7, Pin76, Pin77, Pin127, Pin129, Pin130, PinUsbDcEn).
		 * The row matches only when all seven Ps.match results are true, which is checked by
		 * comparing the joined string.
		 */
		private boolean match(boolean i1, boolean i2, boolean i3, boolean i4, boolean i5, boolean i6, boolean i7) {
			return new StringBuilder() //
					.append(pinsStates.get(Pin8625.Pin7).match(i1)).append(",") //
					.append(pinsStates.get(Pin8625.Pin76).match(i2)).append(",") //
					.append(pinsStates.get(Pin8625.Pin77).match(i3)).append(",") //
					.append(pinsStates.get(Pin8625.Pin127).match(i4)).append(",") //
					.append(pinsStates.get(Pin8625.Pin129).match(i5)).append(",") //
					.append(pinsStates.get(Pin8625.Pin130).match(i6)).append(",") //
					.append(pinsStates.get(Pin8625.PinUsbDcEn).match(i7)).append(",") //
					.toString().equals("true,true,true,true,true,true,true,");
		}

		/**
		 * Only an explicit false in the Parallell table counts as a conflict. A pair the table
		 * leaves unset (null) or marks true is treated as compatible.
		 */
		private boolean collisionWith(Statement statement) {
			Boolean boo = Parallell.getParallellInfo().get(powerType).get(statement.powerType);
			if (boo == null)
				return false;
			else
				return boo == false;
		}

		/**
		 * 返回当前可能正在运行且与指定功能冲突的功能
		 */

		public Set<Function> checkCollisionWith(Function powerType) {
			// Ignores the receiver's own state: it gathers every row whose function equals the
			// requested one, then tests each row inferred from live pin levels against them.
			// Example: if Lookfor is running and Xdsl is requested, the Xdsl row holds Lookfor as
			// 0, so the Lookfor–Xdsl entry is false and Lookfor is returned.
			HashSet<Statement> powerTypes = new HashSet<Statement>();
			for (Statement statement : Statement.values()) {
				if (statement.powerType == powerType) {
					powerTypes.add(statement);
				}
			}

			Set<Function> bresult = new HashSet<Function>();
			// Reads all seven pins once per call, so the result reflects the hardware state at
			// this moment.
			for (Statement a : new HashSet<Statement>(getFunctionsMayBeRunning())) {
				for (Statement b : powerTypes) {
					if (a.collisionWith(b)) {
						bresult.add(a.powerType);
					}
				}
			}

			// Dmm's pin pattern can also satisfy Lookfor's row, so when both are reported only Dmm
			// is kept.
			if (bresult.contains(Function.Dmm) && bresult.contains(Function.Lookfor)) {
				bresult.remove(Function.Lookfor);
			}
			return Collections.unmodifiableSet(bresult);
		}

		/** 寻码器与测量版共同使用 */
		private final Set<Statement> getFunctionsMayBeRunning(boolean pin7, boolean pin76, boolean pin77, boolean pin127, boolean pin129, boolean pin130, boolean pin131) {
			// Every row whose pin pattern matches the given levels. Several rows can match at
			// once, because a row that leaves a pin alone matches any level on that pin.
			Set<Statement> result = new HashSet<Statement>();
			for (Statement i : Statement.values()) {
				if (i.match(pin7, pin76, pin77, pin127, pin129, pin130, pin131)) {
					result.add(i);
				}
			}
			if (result.contains(Statement.Dmm) && result.contains(Statement.Lookfor)) {
				result.remove(Statement.Lookfor);
			}
			return Collections.unmodifiableSet(result);
		}

		private final Set<Statement> getFunctionsMayBeRunning() {
			return Collections.unmodifiableSet(getFunctionsMayBeRunning(//
					Pin8625.Pin7.isEnabled(), //
					Pin8625.Pin76.isEnabled(), //
					Pin8625.Pin77.isEnabled(), //
					Pin8625.Pin127.isEnabled(), //
					Pin8625.Pin129.isEnabled(), //
					Pin8625.Pin130.isEnabled(), //
					Pin8625.PinUsbDcEn.isEnabled()));
		}

		/**
		 * Ps.l pins are raised and Ps.o pins are lowered. Pins with any other state are not
		 * written, so they keep whatever another function set.
		 */
		public void takeEffectOn() {
			for (Pin8625 Pin : Pin8625.values()) {
				if (pinsStates.get(Pin) == Ps.l) {
					Pin.enable(true);
				} else if (pinsStates.get(Pin) == Ps.o) {
					Pin.enable(false);
				}
			}
		}

		/**
		 * Only lowers the pins this function raised. Pins it had forced low are not restored, and
		 * shared pins such as PinUsbDcEn are dropped even if another active row also needs them.
		 */
		public void takeEffectOff() {
			for (Pin8625 Pin : Pin8625.values()) {
				if (pinsStates.get(Pin) == Ps.l) {
					Pin.enable(false);
				}
			}
		}

		/**
		 * Compatibility matrix. Each row's seven codes are indexed in the order Onu, Xdsl,
		 * RedLight, Lookfor, Pon, Dmm, Fsm (the functions array below). 1 means the two may run
		 * together, 0 means they conflict, and 8 or -1 records nothing.
		 */
		static private enum Parallell {
			P1(Function.Fsm, 8, 8, 8, 8, 8, 8, -1), //
			P2(Function.Dmm, 8, 8, 8, 8, 8, -1, 1), //
			P3(Function.Pon, 8, 8, 8, 8, -1, 0, 1), //
			P4(Function.Lookfor, 8, 8, 8, -1, 1, 0, 1), //
			P5(Function.RedLight, 8, 8, -1, 1, 1, 1, 1), //
			P6(Function.Xdsl, 8, -1, 1, 0, 1, 0, 0), //
			P7(Function.Onu, -1, -1, 1, 1, 1, 1, 0), //
			;
			/**
			 * Filled lazily under the class lock, and always in both directions. A later row can
			 * overwrite a pair an earlier row set, as P7 does for Onu–Lookfor after P4 left it as
			 * 8.
			 */
			public static final HashMap<Function, HashMap<Function, Boolean>> info = new HashMap<Function, HashMap<Function, Boolean>>();

			private final Function function;

			private final int[] fs;

			private Parallell(Function function, int... fs) {
				this.function = function;
				this.fs = fs;
			}

			public static final HashMap<Function, HashMap<Function, Boolean>> getParallellInfo() {
				synchronized (Parallell.class) {
					// The Onu entry acts as the built-once marker, because the first step of
					// building fills an entry for every Function.
					if (Parallell.info.get(Function.Onu) == null) {
						// Must list the columns in the same order as the Parallell constructor
						// codes and have at least as many entries as the longest row, which holds
						// seven here.
						Function[] functions = new Function[] { Function.Onu, Function.Xdsl, Function.RedLight, Function.Lookfor, Function.Pon, Function.Dmm, Function.Fsm, };
						for (Function f : Function.values()) {
							info.put(f, new HashMap<Function, Boolean>());
						}
						for (Parallell p : Parallell.values()) {
							Function function = p.function;
							int[] fs = p.fs;
							for (int i = 0; i < fs.length; i++) {
								Boolean boo;
								if (fs[i] == 0) {
									boo = false;
								} else if (fs[i] == 1) {
									boo = true;
								} else {
									continue;
								}
								if (boo != null) {
									// Example: P6 (Xdsl) at index 3 holds 0, so both
									// info[Xdsl][Lookfor] and info[Lookfor][Xdsl] become false.
									info.get(function).put(functions[i], boo);
									info.get(functions[i]).put(function, boo);
								}
							}
						}
					}
					return Parallell.info;
				}
			}
		}
	}

	/**
	 * obtainOrCollision in every handle here marks the handle as held and always returns an empty
	 * set, so no handle ever reports a collision.
	 */
	private IotHandles iotHandles = new IotHandles() {

		// UHF power is the modem path: powerOn applies the Xdsl pin row with subcard power, and
		// powerOff releases it.
		private final UhfHandle uhfHandle = new UhfHandle() {
			private boolean isObtainedHere;

			@Override
			public synchronized void powerOn() {
				modemPowerOn();
			}

			@Override
			public synchronized void powerOff() {
				if (SenterLog.allow()) {
					SenterLog.d(TAG, "UHF powerOff");
				}
				modemPowerOff();
			}

			@Override
			public String serialportName() {
				return Tty.ttyMSM2.path();
			}

			@Override
			public synchronized Set<Function> obtainOrCollision() {
				if (!isObtainedHere) {
					isObtainedHere = true;
				}
				return new HashSet<Function>();
			}

			@Override
			public synchronized void relinquish() {
				if (isObtainedHere) {
					isObtainedHere = false;
				}
			}

			@Override
			public synchronized boolean isObtainedHere() {
				return isObtainedHere;
			}

			@Override
			public UhfBuildConfiguration uhfBuildConfiguration() {
				return uhfBuildConfiguration;
			}

			private final UhfBuildConfiguration uhfBuildConfiguration = new UhfBuildConfiguration() {

				@Override
				public boolean uhfBuildModeRevisable() {
					return false;
				}

				@Override
				public UhfBuildMode uhfBuildMode() {
					return UhfBuildMode.DefaultAsBuildOut;
				}

				@Override
				public void uhfBuildMode(UhfBuildMode mode) throws IOException {
					throw new UnsupportedOperationException();
				}
			};
		};

		// LF reuses the UHF power path and adds the VBAT_EN rail.
		private final LfHandle lfHandle = new LfHandle() {

			private boolean isObtainedHere;

			@Override
			public String serialportName() {
				return Tty.ttyMSM2.path();
			}

			@Override
			public synchronized void powerOn(LfTransceiverModel model) {
				uhfHandle.powerOn();
				PinOther.VBAT_EN.enable(true);
			}

			// Lowers VBAT_EN, which is the same subcard rail that subcardPowerOn raises for
			// redLight, lookfor, pon, modem and onu.
			@Override
			public synchronized void powerOff() {
				uhfHandle.powerOff();
				// 关闭3v7输入
				PinOther.VBAT_EN.enable(false);
			}

			@Override
			public synchronized Set<Function> obtainOrCollision() {
				if (!isObtainedHere) {
					isObtainedHere = true;
				}
				return new HashSet<Function>();
			}

			@Override
			public synchronized void relinquish() {
				if (isObtainedHere) {
					isObtainedHere = false;
				}
			}

			@Override
			public synchronized boolean isObtainedHere() {
				return isObtainedHere;
			}

			@Override
			public LfBuildConfiguration lfBuildConfiguration() {
				return lfBuildConfiguration;
			}

			private final LfBuildConfiguration lfBuildConfiguration = new LfBuildConfiguration() {

				@Override
				public boolean lfBuildModeRevisable() {
					return false;
				}

				@Override
				public LfBuildMode lfBuildMode() {
					return LfBuildMode.BuildOut;
				}

				@Override
				public void lfBuildMode(LfBuildMode mode) throws IOException {
					throw new UnsupportedOperationException();
				}

			};

		};

		private final FarIrHandle farIrHandle = new FarIrHandle() {

			private boolean isObtainedHere;

			// A new Attribution on each call: ttyMSM2 at 1200 baud, 8 data bits, Parity.Event and
			// one stop bit.
			@Override
			public SerialPort.Attribution serialportAttribution() {
				return SerialPort.Attribution.newInstanceOf(Tty.ttyMSM2.path(), 1200, 386,
						SerialPortImpl.TermiosHelper.CSize.CSize8, SerialPortImpl.TermiosHelper.Parity.Event, //
						SerialPortImpl.TermiosHelper.StopBits.StopBits1);
			}

			// Order: the 3V7 input first, then the 3V3 output, then the peripheral power pin.
			@Override
			public synchronized void powerOn() {
				// 打开3v7输入电源引教位转换输出
				PinOther.VBAT_EN.enable(true);
				// 打开3v输出
				PinOther.UART3_3V3_EN.enable(true);
				// 打开外设电源
				Pin8625.Pin130.enable(true);
			}

			// Leaves VBAT_EN on, unlike powerOn, so the 3V7 input stays up after far IR is
			// switched off.
			@Override
			public synchronized void powerOff() {
				// 关闭3v输出
				PinOther.UART3_3V3_EN.enable(false);
				// 关闭外设电源
				Pin8625.Pin130.enable(false);
			}

			@Override
			public synchronized Set<Function> obtainOrCollision() {
				if (!isObtainedHere) {
					isObtainedHere = true;
				}
				return new HashSet<Function>();
			}

			@Override
			public synchronized void relinquish() {
				if (isObtainedHere) {
					isObtainedHere = false;
				}
			}

			@Override
			public synchronized boolean isObtainedHere() {
				return isObtainedHere;
			}

			@Override
			public FarIrBuildConfiguration farIrBuildConfiguration() {
				return farIrBuildConfiguration;
			}

			private final FarIrBuildConfiguration farIrBuildConfiguration = new FarIrBuildConfiguration() {

				@Override
				public boolean farIrBuildModeRevisable() {
					return false;
				}

				@Override
				public FarIrBuildMode farIrBuildMode() {
					return FarIrBuildMode.DefaultAsBuildOut;
				}

				@Override
				public void farIrBuildMode(FarIrBuildMode mode) throws IOException {
					throw new UnsupportedOperationException();
				}

			};
		};

		private final FingerPrintHandle fingerPrintHandle = new FingerPrintHandle() {

			private boolean isObtainedHere;

			@Override
			public SerialPort.Attribution serialportAttribution() {
				// 115200 baud, 8 data bits, one stop bit. The null parity argument is passed
				// through to Attribution as it stands.
				return SerialPort.Attribution.newInstanceOf(Tty.ttyMSM0.path(), 115200, 258, SerialPortImpl.TermiosHelper.CSize.CSize8,
						null, SerialPortImpl.TermiosHelper.StopBits.StopBits1);
			}

			@Override
			public synchronized void powerOn() {
				Pin8625.Pin77.enable(true);
			}

			@Override
			public synchronized void powerOff() {
				Pin8625.Pin77.enable(false);
			}

			@Override
			public synchronized Set<Function> obtainOrCollision() {
				if (!isObtainedHere) {
					isObtainedHere = true;
				}
				return new HashSet<Function>();
			}

			@Override
			public synchronized void relinquish() {
				if (isObtainedHere) {
					isObtainedHere = false;
				}
			}

			@Override
			public synchronized boolean isObtainedHere() {
				return isObtainedHere;
			}

		};

		@Override
		public UhfHandle uhfHandle() {
			return uhfHandle;
		}

		@Override
		public LfHandle lfHandle() {
			return lfHandle;
		}

		// Throws on every call, so the farIrHandle field above cannot be reached through this
		// accessor.
		@Override
		public FarIrHandle farIrHandle() {
			throw new IllegalStateException();
		}

		@Override
		public FingerPrintHandle fingerPrintHandle() {
			return fingerPrintHandle;
		}

	};

	/**
	 * Power and trigger go through the scanner's sysfs files. The held flag is a plain field with
	 * no synchronisation, unlike the IoT handles.
	 */
	SystemOper.BarcodeScannerHandle barcodeScannerHandle = new SystemOper.BarcodeScannerHandle() {

		private boolean isHolding = false;

		@Override
		public void powerOn() {
			CommunicateShell.postShellComm("echo on > /sys/devices/platform/scan_se955/power_status");
		}

		@Override
		public void powerOff() {
			CommunicateShell.postShellComm("echo off > /sys/devices/platform/scan_se955/power_status");
		}

		@Override
		public void trigOn() {
			CommunicateShell.postShellComm("echo on > /sys/devices/platform/scan_se955/start_scan");
		}

		@Override
		public void trigOff() {
			CommunicateShell.postShellComm("echo off >/sys/devices/platform/scan_se955/start_scan");
		}

		@Override
		public Set<Function> obtainOrCollision() {
			isHolding = true;
			return new HashSet<Function>();
		}

		@Override
		public boolean isObtainedHere() {
			return isHolding;
		}

		@Override
		public void relinquish() {
			isHolding = false;
		}

		@Override
		public BarcodeBuildConfiguration barcodeBuildConfiguration() {
			return barcodeBuildConfiguration;
		}

		@Override
		public String serialportName() {
			return "/dev/ttyHS1";
		}

		@Override
		public int serialportBandrate() {
			return 9600;
		}

		BarcodeBuildConfiguration barcodeBuildConfiguration = new BarcodeBuildConfiguration() {

			@Override
			public void refresh() {
			}

			@Override
			public boolean barcodeModelRevisable() {
				return false;
			}

			@Override
			public BarcodeModel barcodeModel() {
				return BarcodeModel.TriggedByPin;
			}

			@Override
			public void barcodeModel(BarcodeModel model) throws IOException {
				throw new UnsupportedOperationException();
			}
		};

	};

	/**
	 * Example: if the card was closed 500 ms ago, i becomes 500, which is under 2000, so the
	 * thread sleeps 1500 ms before powering it.
	 */
	@Override
	public void startNetcard() {
		// 距上次关闭网卡不足等待时间时，先休眠补足
		long i = System.currentTimeMillis();
		i -= lastCloseLanTime;
		if (i < WAIT_FOR_OPEN_LAN_MAX_TIME) {
			i = WAIT_FOR_OPEN_LAN_MAX_TIME - i;
			if (SenterLog.allow())
				SenterLog.i(TAG, "现在打开网卡需要休眠ms-->" + i);
			SystemClock.sleep(i);
		}

		// Raises Pin129 and the subcard supply before the openlan service starts.
		Pin8625.Pin129.enable(true);
		subcardPowerOn();
		CommunicateShell.postShellComm("start openlan");
	}

	@Override
	public void stopNetcard() {
		Pin8625.Pin129.enable(false);
		CommunicateShell.postShellComm("start closelan");

		// Stored after the closelan command is posted, so the two-second wait is measured from
		// this point.
		lastCloseLanTime = System.currentTimeMillis();
		if (SenterLog.allow())
			SenterLog.i(TAG, "当前关闭网卡关闭时间ms--》" + lastCloseLanTime);
	}

	@Override
	public void modemPowerOn() {
		// USB_DC_EN(modem电源EN)
		this.subcardPowerOn();
		// Applying the Xdsl row raises PinUsbDcEn and lowers Pin127 and Pin76.
		Statement.Xdsl.takeEffectOn();
	}

	@Override
	public void modemPowerOff() {
		// USB_DC_EN(modem电源EN)
		Statement.Xdsl.takeEffectOff();
	}

	@Override
	public boolean isONUPowered() {
		return isModemPowered();
	}

	/**
	 * Reads only the USB_DC_EN pin. Fsm and Onu also raise it, so this returns true while either
	 * of those is on.
	 */
	@Override
	public boolean isModemPowered() {
		return Pin8625.PinUsbDcEn.isEnabled();
	}

	@Override
	public final void redLightOn() {
		this.subcardPowerOn();
		Statement.RedLight.takeEffectOn();
	}

	@Override
	public final void redLightOff() {
		Statement.RedLight.takeEffectOff();
	}

	@Override
	public final void lookforOn() {
		this.subcardPowerOn();
		Statement.Lookfor.takeEffectOn();
	}

	@Override
	public final void lookforOff() {
		Statement.Lookfor.takeEffectOff();
	}

	@Override
	public void ponPowerOn() {
		this.subcardPowerOn();
		Statement.Pon.takeEffectOn();
	}

	@Override
	public void ponPowerOff() {
		Statement.Pon.takeEffectOff();
	}

	/**
	 * 子卡电源：打开VBAT_EN
	 */
	protected void subcardPowerOn() {
		PinOther.VBAT_EN.enable(true);
	}

	@Override
	public void onSystemBootCompleted(Context context) {
		this.subcardPowerOn();
	}

	/**
	 * Unlike most power-on methods, this does not raise VBAT_EN first.
	 */
	@Override
	public final void dmmPowerOn() {
		Statement.Dmm.takeEffectOn();
	}

	@Override
	public final void dmmPowerOff() {
		Statement.Dmm.takeEffectOff();
	}

	/**
	 * Switches GPIO80 before the Fsm row on both power-up and power-down.
	 */
	@Override
	public void fsmPowerOn() {
		PinOther.GPIO80_CTL.enable(true);
		Statement.Fsm.takeEffectOn();
	}

	@Override
	public void fsmPowerOff() {
		PinOther.GPIO80_CTL.enable(false);
		Statement.Fsm.takeEffectOff();
	}

	@Override
	public void onuPowerOn(ONUPinType onuPinType) {
		this.subcardPowerOn();
		Statement.Onu.takeEffectOn();
	}

	@Override
	public void onuPowerOff(ONUPinType onuPinType) {
		Statement.Onu.takeEffectOff();
	}

	@Override
	public Set<Function> checkCurrentFunctionsCollisionWith(Function needToStart) {
		// checkCollisionWith does not use its receiver's state, so the first constant only serves
		// as a way to call it.
		return Statement.values()[0].checkCollisionWith(needToStart);
	}

	@Override
	public String ponSerialPortPath() {
		return Tty.ttyMSM2.path();
	}

	@Override
	public IotHandles getIotHandles() {
		return iotHandles;
	}

	@Override
	public BarcodeScannerHandle getBarcodeScannerHandle() {
		// Only the three listed product types have this scanner. Any other product throws
		// IllegalStateException.
		switch (SystemOper.getInstance().getProduct()) {
		case ST306B:
		case ST307:
		case ST317:
			return this.barcodeScannerHandle;
		default:
			throw new IllegalStateException();
		}
	}
}
