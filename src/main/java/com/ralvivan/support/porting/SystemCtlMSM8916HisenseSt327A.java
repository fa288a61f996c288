/*
 * Drives the power and signal pins of one handheld tester board and its network and barcode
 * services. Each test function (PON, xDSL, ONU, multimeter and others) is a FunctionPowerStatement
 * that pairs a per-pin target state with a cross-process mutex, and a static compatibility table
 * decides which functions may hold power together. Every obtain, switch-on and switch-off runs
 * under CheckLocker, which combines an in-process lock with a file lock, so threads and processes
 * see one consistent set of held functions. Ethernet, DHCP and PPPoE requests are sent as
 * OperateBean messages through LocalSocketClient, GPS is toggled by broadcast, and the barcode
 * scanner is driven through sysfs nodes.
 */
package com.ralvivan.support.porting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType;
import com.ralvivan.support.porting.ISystemControlAbstract.IPin.Ps;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.DeviceRoot;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropOper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

class SystemCtlMSM8916HisenseSt327A extends ISystemControlAbstract {
	private final static String TAG = SystemCtlMSM8916HisenseSt327A.class.getName();
	/**
	 * The single CheckLocker instance that every FunctionPowerStatement method locks, so collision
	 * checks, pin writes and mutex changes happen as one step relative to other threads and
	 * processes.
	 */
	private static final CheckLocker checkLocker = new CheckLocker();

	
	
	/**
	 * Maps each controllable pin to a sysfs node under one device directory: getFullPathName is
	 * the directory plus the node name, enable writes "1" or "0" there, and isEnabled reads the
	 * level from a parsed /d/gpio snapshot.
	 */
	private enum Pin8916 implements IPin {
		XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_out_5v_en"),
		XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio2"),
		XT_ADSL_EN("/sys/devices/soc.0/xt_dev.68/", "xt_adsl_en"),
		XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_en"),
		XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vbat_out_en"),
		XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu2"),
		XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_redlight"),
		XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu1"),
		XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_dsl_vbat_en"),
		XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_switch"),
		XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_power_en"),
		XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_id_5v_en"),
		XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio1");

		private final String identificationByName;
		private final String gpioNodeName;

		Pin8916(String gpioPath, String nodeName) {
			this.identificationByName = gpioPath + nodeName;
			this.gpioNodeName = nodeName;
		}

		@Override
		public synchronized String getFullPathName() {
			return identificationByName;
		}

		/**
		 * Snapshot shared by all pins: update refills the list and stamps the time with
		 * elapsedRealtime, and isGpioEnabled reads it.
		 */
		static long gpioStatusInfoUpdateTime;
		static final List<String> gpioStatusInfo = new ArrayList<String>();

		/**
		 * Throws IllegalStateException when the snapshot is more than 3000 ms old, so callers must
		 * run update first; otherwise it returns true for the first stored line that contains the
		 * name and ends in "hi", and false when no such line exists.
		 */
		static boolean isGpioEnabled(String gpioName) {
			if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3000) {
				throw new IllegalStateException("please update gpio status info first");
			}
			for (int i = 0; i < gpioStatusInfo.size(); i++) {
				final String gpioInfoLine = gpioStatusInfo.get(i);
				if (TextUtils.isEmpty(gpioInfoLine)) {
					continue;
				}
				// Substring match, so a line for this name that ends in anything other than "hi"
				// is skipped and the search goes on through later lines.
				if (gpioInfoLine.contains(gpioName)) {
					if (gpioInfoLine.endsWith("hi")) {
						SenterLog.w("SDK GPIO" + "GPIO [" + gpioName, "] is hi");
						return true;
					}
				}
			}
			SenterLog.w("SDK GPIO", "GPIO [" + gpioName + "] is lo");
			return false;
		}

		/**
		 * Rebuilds the snapshot under the Pin8916 class lock: it keeps only trimmed lines that
		 * mention "(xt_" or "scan" and also contain "lo" or "hi", then records the time.
		 */
		@TargetApi(19)
		private static void update() {
			synchronized (Pin8916.class) {
				gpioStatusInfo.clear();
				String gpioStatusInfoLines = BusyBox.cat("/d/gpio");
				// Splits on the platform line separator, falling back to "\r\n" when the property
				// is unset; blank lines are dropped.
				for (String gpioStatusInfoLine : gpioStatusInfoLines.split(System.getProperty("line.separator", "\r\n"))) {
					if (TextUtils.isEmpty(gpioStatusInfoLine)) {
						continue;
					}
					if (gpioStatusInfoLine.contains("(xt_") || gpioStatusInfoLine.contains("scan")) {
						if (gpioStatusInfoLine.contains("lo") || gpioStatusInfoLine.contains("hi")) {
							gpioStatusInfo.add(gpioStatusInfoLine.trim());
						}
					}
				}
				gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
			}
		}

		@Override
		public synchronized Boolean isEnabled() {
			update();
			return isGpioEnabled(this.gpioNodeName);
		}

		@Override
		public synchronized void enable(boolean isEnabled) {
			// A request to drive XT_VBAT_OUT_EN to 0 returns without writing, so switching
			// functions off never lowers this pin through this method.
			if (this == XT_VBAT_OUT_EN) {
				if (!isEnabled) {
					return;
				}
			}
			BusyBox.echo(isEnabled ? "1" : "0", this.getFullPathName());
		}
	}


	/**
	 * One constant per test function; in takeEffectOn a Ps.l entry writes 1 to its pin, Ps.o
	 * writes 0, and Ps.x leaves the pin untouched. protectionMutex marks which functions currently
	 * hold power.
	 */
	private enum FunctionPowerStatement {

		/**
		 * Columns follow the constructor's parameter order, not Pin8916's declaration order: in
		 * Pon the two Ps.l entries are XT_GPIO_CPU1 and XT_VBAT_OUT_EN.
		 */
		Pon(SystemOper.Function.Pon, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x),
		CableTester(SystemOper.Function.CableTester, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x),
		RedLight(SystemOper.Function.RedLight, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x),
		Lookfor(SystemOper.Function.Lookfor, Ps.o, Ps.l, Ps.l, Ps.o, Ps.o, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x),
		Xdsl(SystemOper.Function.Xdsl, Ps.l, Ps.o, Ps.l, Ps.o, Ps.o, Ps.x, Ps.x, Ps.l, Ps.o, Ps.x, Ps.o, Ps.x, Ps.x),
		Onu(SystemOper.Function.Onu, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x),
		Onu2Pin(SystemOper.Function.Onu2Pin, Ps.x, Ps.x, Ps.o, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x),
		/**
		 * Every pin is Ps.x, so switching Barcode on or off writes no pins; the barcode handle
		 * uses this constant only for its mutex and its collision entries.
		 */
		Barcode(SystemOper.Function.Barcode, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x),
		TelePhone(SystemOper.Function.TelephoneLineTester, Ps.o, Ps.l, Ps.l, Ps.l, Ps.l, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.o, Ps.x, Ps.x),
		Dmm(SystemOper.Function.Dmm, Ps.o, Ps.l, Ps.l, Ps.l, Ps.l, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.o, Ps.x, Ps.x),
		Fsm(SystemOper.Function.Fsm, Ps.l, Ps.x, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x),
		Route(SystemOper.Function.Route, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x),

		;


		/**
		 * Returns the functions whose current lock blocks the given one: an empty set when the
		 * caller already holds it here, otherwise every function marked as colliding (false) in
		 * the table whose mutex is locked anywhere.
		 */
		public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement functionPowerStatement) {
			HashSet<FunctionPowerStatement> hs = new HashSet<FunctionPowerStatement>();
			try {
				checkLocker.lock();
				if (functionPowerStatement.protectionMutex.isLockedHere()) {
					return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
				}
				Map<FunctionPowerStatement, Boolean> hm = new HashMap<FunctionPowerStatement, Boolean>();
				// The static table holds a map for every constant, so this never copies null;
				// Onu2Pin has no table row or column, so its map is empty and it never reports a
				// collision.
				hm.putAll(Parallell.getParallellInfo().get(functionPowerStatement));
				for (FunctionPowerStatement e : hm.keySet()) {
					// Pairs with no relation (absent or null) and pairs that may run together
					// (true) never block.
					if (hm.get(e) == null) {
						continue;
					}
					if (hm.get(e)) {
						continue;
					}
					// A function can be listed as colliding with itself (Xdsl, Lookfor, Dmm and
					// others); that self entry is ignored when the lock is held here.
					if (e == functionPowerStatement) {
						if (e.protectionMutex.isLockedHere()) {
							continue;
						}
					}
					// isLocked, not isLockedHere, so a lock held by another process also counts as
					// a collision.
					if (e.protectionMutex.isLocked()) {
						hs.add(e);
					}
				}
			} finally {
				checkLocker.release();
			}
			return Collections.unmodifiableSet(hs);
		}

		/**
		 * Collects every statement whose mutex is locked by anyone; takeEffectOffTemporary uses it
		 * to decide which pins other functions still need.
		 */
		private static Set<FunctionPowerStatement> getPowerStatementRunning() {
			HashSet<FunctionPowerStatement> hs = new HashSet<FunctionPowerStatement>();
			for (FunctionPowerStatement e : FunctionPowerStatement.values()) {
				if (e.protectionMutex.isLocked()) {
					hs.add(e);
				}
			}
			return Collections.unmodifiableSet(hs);
		}

		/**
		 * Records the target state of all 13 pins and creates a mutex named after the function, so
		 * each function has its own cross-process flag.
		 */
		private FunctionPowerStatement(SystemOper.Function statementedFunction, Ps xtIdGpio2Ps, Ps xtAdslEnPs, Ps xtOut5vEn, Ps xtTrackerEn, Ps xtGpioCpu2Ps, Ps xtGpioRedLightPs, Ps xtGpioCpu1Ps, Ps xtVbatOutEnPs, Ps xtDslVbatEnPs, Ps xtGpioSwitchPs, Ps xtTrackerPowerEn, Ps xtId5vEn, Ps xtIdGpio1En) {

			this.statementedFunction = statementedFunction;
			pinsStates.put(Pin8916.XT_ID_GPIO2, xtIdGpio2Ps);
			pinsStates.put(Pin8916.XT_ADSL_EN, xtAdslEnPs);
			pinsStates.put(Pin8916.XT_OUT_5V_EN, xtOut5vEn);
			pinsStates.put(Pin8916.XT_TRACKER_EN, xtTrackerEn);
			pinsStates.put(Pin8916.XT_GPIO_CPU2, xtGpioCpu2Ps);
			pinsStates.put(Pin8916.XT_GPIO_REDLIGHT, xtGpioRedLightPs);
			pinsStates.put(Pin8916.XT_GPIO_CPU1, xtGpioCpu1Ps);
			pinsStates.put(Pin8916.XT_VBAT_OUT_EN, xtVbatOutEnPs);
			pinsStates.put(Pin8916.XT_DSL_VBAT_EN, xtDslVbatEnPs);
			pinsStates.put(Pin8916.XT_GPIO_SWITCH, xtGpioSwitchPs);
			pinsStates.put(Pin8916.XT_TRACKER_POWER_EN, xtTrackerPowerEn);
			pinsStates.put(Pin8916.XT_ID_5V_EN, xtId5vEn);
			pinsStates.put(Pin8916.XT_ID_GPIO1, xtIdGpio1En);

			this.protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag." + this.statementedFunction.name());

			// Guards against a pin being added to Pin8916 without a matching column here, which
			// would leave it out of pinsStates.
			if (pinsStates.size() != Pin8916.values().length) {
				throw new IllegalArgumentException();
			}
		}

		/**
		 * Obtains the mutex if it is not already held here and throws IllegalStateException when
		 * obtain fails, so pins are written only by the holder. Pins are written in Pin8916
		 * declaration order.
		 */
		public void takeEffectOn() {
			synchronized (this) {
				try {
					checkLocker.lock();

					SenterLog.d(TAG, "takeEffectOn:" + statementedFunction.name());

					if (!isObtainedHere()) {
						if (!obtain()) {
							throw new IllegalStateException();
						}
					}

					// The telephone tester writes no pins here; telePhoneOn0 and telePhoneOn1 set
					// them through startPhone0 and startPhone1.
					if (SystemOper.Function.TelephoneLineTester == statementedFunction) {
						// nothing
					} else {

						for (Pin8916 pin8916 : Pin8916.values()) {
							Ps ps = pinsStates.get(pin8916);
							if (ps == Ps.l) {
								pin8916.enable(true);
							} else if (ps == Ps.o) {
								pin8916.enable(false);
							}
						}
					}
				} finally {
					checkLocker.release();
				}
			}
		}

		/**
		 * Pins are released before the mutex because takeEffectOffTemporary acts only while
		 * isObtainedHere is true; relinquishing first would leave every pin as it was.
		 */
		public synchronized void takeEffectOff() {
			try {
				checkLocker.lock();

				SenterLog.d(TAG, "takeEffectOff:" + statementedFunction.name());

				takeEffectOffTemporary();
				relinquish();
			} finally {
				checkLocker.release();
			}
		}

		/**
		 * Lowers each pin this function marks Ps.l unless another running function also marks it
		 * Ps.l, and keeps the mutex. For example, switching Dmm off while RedLight runs writes 0
		 * to XT_ADSL_EN (Ps.x in RedLight) but skips XT_VBAT_OUT_EN, which both mark Ps.l.
		 */
		public void takeEffectOffTemporary() {
			synchronized (this) {
				try {
					checkLocker.lock();
					if (this.isObtainedHere()) {
						// Copied into a mutable set because getPowerStatementRunning returns an
						// unmodifiable one.
						Set<FunctionPowerStatement> hs = new HashSet<FunctionPowerStatement>(FunctionPowerStatement.getPowerStatementRunning());
						hs.remove(this);
						for (Pin8916 pin8916 : Pin8916.values()) {
							// Pins marked Ps.o are not restored to any earlier level when the
							// function switches off.
							if (pinsStates.get(pin8916) == Ps.l) {
								boolean tag = false;
								for (FunctionPowerStatement e : hs) {
									if (e.pinsStates.get(pin8916) == Ps.l) {
										tag = true;
										break;
									}
								}
								if (!tag) {
									pin8916.enable(false);
								}
							}
						}
						return;
					} else {
						// When the mutex is not held here, only a stack trace is printed; no pin
						// changes and no exception reaches the caller.
						new IllegalStateException("function is not obtained here").printStackTrace();
					}
				} finally {
					checkLocker.release();
				}
			}
		}

		/**
		 * Fails with false and logs the blocking names when checkCollisionWith finds any;
		 * otherwise returns true if the mutex is already held here, or the result of relock.
		 */
		public boolean obtain() {
			synchronized (this) {
				try {
					checkLocker.lock();
					Set<FunctionPowerStatement> functions = checkCollisionWith(this);
					if (functions.size() > 0) {

						StringBuilder fs = new StringBuilder();
						for (FunctionPowerStatement e : functions) {
							fs.append(" ");
							fs.append(e.name());
						}
						SenterLog.d(TAG, "obtain:" + this.statementedFunction.name() + " failed with collision :" + fs);
						return false;
					} else {
						if (protectionMutex.isLockedHere()) {
							SenterLog.d(TAG, "obtain:" + this.statementedFunction.name() + " is locked here");
							return true;
						} else {
							SenterLog.v(TAG, "obtain:" + this.statementedFunction.name() + " is not locked here");
							boolean success = protectionMutex.relock();
							SenterLog.d(TAG, "obtain:" + this.statementedFunction.name() + " reLock success? " + success);
							return success;
						}
					}
				} finally {
					checkLocker.release();
				}
			}

		}

		/**
		 * These three queries take CheckLocker only so they cannot read the mutex halfway through
		 * another thread's obtain or release.
		 */
		public synchronized boolean isObtainedByOther() {
			try {
				checkLocker.lock();
				return this.protectionMutex.isLockedByOther();
			} finally {
				checkLocker.release();
			}
		}

		public synchronized boolean isObtained() {
			try {
				checkLocker.lock();
				return this.protectionMutex.isLocked();
			} finally {
				checkLocker.release();
			}
		}

		public synchronized boolean isObtainedHere() {
			try {
				checkLocker.lock();
				return this.protectionMutex.isLockedHere();
			} finally {
				checkLocker.release();
			}
		}

		/**
		 * Unlocks only when held here, so calling it twice, or without holding the mutex, does
		 * nothing.
		 */
		public synchronized void relinquish() {
			try {
				checkLocker.lock();
				if (protectionMutex.isLockedHere()) {
					protectionMutex.unLock();
				}
			} finally {
				checkLocker.release();
			}
		}

		// o: no relation given, t: may run together, f: collides
		private static final int o = 8, t = 1, f = 0;

		private final Map<Pin8916, Ps> pinsStates = new HashMap<Pin8916, Ps>();
		private final SystemOper.Function statementedFunction;
		private final MockMutexByLsc protectionMutex;

		/**
		 * Applies only index 5 of Pin8916.values(), which is XT_GPIO_CPU2; for TelePhone that pin
		 * is Ps.l, so it is driven to 1. It does not take the mutex or CheckLocker.
		 */
		private void startPhone0() {

			for (int i = 0; i < Pin8916.values().length; i++) {
				if (i == 5) {
					Pin8916 pin8916 = Pin8916.values()[i];
					Ps ps = pinsStates.get(pin8916);
					if (ps == Ps.l) {
						pin8916.enable(true);
					} else if (ps == Ps.o) {
						pin8916.enable(false);
					}
					break;
				}
			}
		}

		/**
		 * Applies every pin except index 5 (XT_GPIO_CPU2) with the same l/o rule, completing the
		 * telephone power-up that startPhone0 began.
		 */
		private void startPhone1() {

			for (int i = 0; i < Pin8916.values().length; i++) {
				if (i == 5) {
					continue;
				}
				Pin8916 pin8916 = Pin8916.values()[i];
				Ps ps = pinsStates.get(pin8916);
				if (ps == Ps.l) {
					pin8916.enable(true);
				} else if (ps == Ps.o) {
					pin8916.enable(false);
				}
			}
		}

		/**
		 * Lower-triangular compatibility table: each row names a function, and its values line up
		 * with the column order in the static block.
		 */
		private static enum Parallell {
			P1   (Xdsl, o, o, o, o, o, o, o, o, o, o, f),
			P2   (Lookfor, o, o, o, o, o, o, o, o, o, f, f),
			P3   (Dmm, o, o, o, o, o, o, o, o, f, f, f),
			P4   (TelePhone, o, o, o, o, o, o, o, f, f, f, f),
			P5   (RedLight, o, o, o, o, o, o, f, t, t, t, t),
			P6   (Pon, o, o, o, o, o, f, t, t, t, t, t),
			P7   (CableTester, o, o, o, o, f, f, t, t, t, t, t),
			P8   (Onu, o, o, o, f, t, t, t, t, t, t, f),
			P9   (Barcode, o, o, o, t, f, f, t, f, f, t, t),
			P10  (Fsm, o, o, f, f, t, t, t, f, f, t, f),
			P11  (Route, o, f, f, f, t, t, t, f, f, t, f),

			;

			public static final Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> info;

			static {
				Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> hm = new HashMap<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>>();
				// Column order for every row: fs[i] is the function that the row's i-th value
				// refers to.
				FunctionPowerStatement[] fs = new FunctionPowerStatement[] { Route, Fsm, Barcode, Onu, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl };
				for (FunctionPowerStatement e : FunctionPowerStatement.values()) {
					hm.put(e, new HashMap<FunctionPowerStatement, Boolean>());
				}

				for (Parallell p : Parallell.values()) {
					FunctionPowerStatement tFps = p.functionPowerStatement;
					int[] tVs = p.fs;
					// Each non-o cell is stored in both directions. For example, P5's RedLight row
					// has f at index 6 (RedLight itself) and t at indexes 7 to 10, so RedLight may
					// run together with TelePhone, Dmm, Lookfor and Xdsl.
					for (int i = 0; i < tVs.length; i++) {
						Boolean tV;
						if (tVs[i] == t) {
							tV = true;
						} else if (tVs[i] == f) {
							tV = false;
						} else if (tVs[i] == o) {
							continue;
						} else {
							throw new IllegalArgumentException();
						}

						hm.get(tFps).put(fs[i], tV);
						hm.get(fs[i]).put(tFps, tV);
					}
				}

				// Inner maps and the outer map are wrapped as unmodifiable, so the table cannot
				// change after class initialization.
				for (FunctionPowerStatement e : FunctionPowerStatement.values()) {
					hm.put(e, Collections.unmodifiableMap(hm.get(e)));
				}

				info = Collections.unmodifiableMap(hm);
			}

			private Parallell(FunctionPowerStatement functionPowerStatement, int... a) {
				this.functionPowerStatement = functionPowerStatement;
				this.fs = a;
			}

			public synchronized static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getParallellInfo() {
				return info;
			}

			private final FunctionPowerStatement functionPowerStatement;
			private final int[] fs;
		}

	}


	/**
	 * Two-level lock: a static fair ReentrantLock serializes threads in this process, and an
	 * exclusive FileLock on a shared file serializes processes. Only the outermost lock of a
	 * thread touches the file lock.
	 */
	private static final class CheckLocker {
		private static final ReentrantLock lock = new ReentrantLock(true);
		private static final File file = new File(DeviceRoot.path("/data2/sdk/FunctionPowerStatementCheck"));
		private FileOutputStream fileOutputStream = null;
		private FileChannel fileChannel = null;
		private FileLock fileLock = null;

		/**
		 * Creates the directory and file through shell commands when the file is missing, and
		 * hands both to the system user with open permissions when it cannot be written, so every
		 * process can open and lock it.
		 */
		private static void checkFile() {
			if (!file.exists()) {
				CommunicateShell.postShellComm("mkdir /data2/sdk/");
				CommunicateShell.postShellComm("touch /data2/sdk/FunctionPowerStatementCheck");
			}

			if (!file.canWrite()) {
				CommunicateShell.postShellComm("chown system:" + Process.SYSTEM_UID + " /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
				CommunicateShell.postShellComm("chmod 755 /data2/sdk");
				CommunicateShell.postShellComm("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
			}
		}

		CheckLocker() {
			checkFile();
		}

		/**
		 * Blocks until both locks are held; a nested lock by a thread that already holds the lock
		 * only raises the hold count.
		 */
		public void lock() {

			SenterLog.v(TAG, "CheckLocker lock:");
			lock.lock();

			if (lock.getHoldCount() == 1) {

				if (fileLock != null) {
					throw new IllegalStateException("fileLock!=null");
				}

				// Clears the interrupt flag before blocking in FileChannel.lock, because an
				// interrupt there closes the channel; the flag is restored once the lock is taken.
				boolean interrupted = Thread.interrupted();

				// retry until the file lock is acquired
				while (true) {
					boolean tagAcquire = true;

					try {
						try {
							if (fileOutputStream == null) {
								fileOutputStream = new FileOutputStream(file);
							}

							if (fileChannel == null || !fileChannel.isOpen()) {
								fileChannel = fileOutputStream.getChannel();
							}

							fileLock = fileChannel.lock();
							if (interrupted) {
								Thread.currentThread().interrupt();
							}
						} catch (IOException e) {
							tagAcquire = false;
							e.printStackTrace();
						}
					} finally {
						// On failure the file is checked again, a new interrupt is recorded, and
						// the channel and stream are closed and set to null so the next pass
						// reopens them.
						if (this.fileLock == null) {
							checkFile();
							if (Thread.interrupted()) {
								interrupted = true;
							}

							try {
								if (fileChannel != null) {
									fileChannel.close();
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							fileChannel = null;

							try {
								if (fileOutputStream != null) {
									fileOutputStream.close();
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							fileOutputStream = null;
						}
					}

					// There is no retry limit: the loop repeats until FileChannel.lock succeeds.
					if (tagAcquire) {
						return;
					}
				}
			}
		}

		/**
		 * Throws IllegalStateException when the lock is not held or is held by another thread; at
		 * hold count 1 it releases the file lock before unlocking the ReentrantLock, so the next
		 * thread in this process starts with fileLock null.
		 */
		public void release() {

			SenterLog.v(TAG, "CheckLocker release:");

			if (!lock.isLocked()) {
				throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
			} else {
				if (!lock.isHeldByCurrentThread()) {
					throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
				} else if (lock.getHoldCount() == 1) {
					if (fileLock != null) {
						// Release is attempted until the lock reports invalid; exceptions are
						// printed and the loop tries again.
						while (fileLock.isValid()) {
							try {
								fileLock.release();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						fileLock = null;
					}
				}
				lock.unlock();
			}
		}

	}

	@Override
	public Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(SystemOper.Function theFunction){
		HashSet<SystemOper.Function> functions = new HashSet<SystemOper.Function>();
		for (FunctionPowerStatement e: FunctionPowerStatement.values()){
			if(e.statementedFunction == theFunction){
				for (FunctionPowerStatement theStatementsContradict:FunctionPowerStatement.checkCollisionWith(e)){
					functions.add(theStatementsContradict.statementedFunction);
				}
			}
		}
		return Collections.unmodifiableSet(functions);
	}

	@Override
	public void dmmPowerOn() {
		FunctionPowerStatement.Dmm.takeEffectOn();
	}

	@Override
	public void dmmPowerOff() {
		FunctionPowerStatement.Dmm.takeEffectOff();
	}

	@Override
	public void fsmPowerOn() {
		FunctionPowerStatement.Fsm.takeEffectOn();
	}

	@Override
	public void fsmPowerOff() {
		FunctionPowerStatement.Fsm.takeEffectOff();
	}

	@Override
	public boolean isONUPowered() {
		// Counts either ONU variant, held by any process, as powered.
		return FunctionPowerStatement.Onu2Pin.isObtained() || FunctionPowerStatement.Onu.isObtained();
	}

	@Override
	public boolean isModemPowered() {
		return FunctionPowerStatement.Xdsl.isObtained();
	}

	@Override
	public void lookforOn() {
		FunctionPowerStatement.Lookfor.takeEffectOn();
	}

	@Override
	public void lookforOff() {
		FunctionPowerStatement.Lookfor.takeEffectOff();
	}

	@Override
	public void modemPowerOn() {
		FunctionPowerStatement.Xdsl.takeEffectOn();
	}

	@Override
	public void modemPowerOff() {
		FunctionPowerStatement.Xdsl.takeEffectOff();
	}

	@Override
	public void onuPowerOn(SystemOper.ONUPinType onUPinType) {
		// ONU2Pin uses the Onu2Pin statement and ONU3Pin the Onu statement; any other pin type
		// does nothing.
		switch (onUPinType) {
		case ONU2Pin:
			FunctionPowerStatement.Onu2Pin.takeEffectOn();
			break;
		case ONU3Pin:
			FunctionPowerStatement.Onu.takeEffectOn();
			break;
		}
	}

	@Override
	public void onuPowerOff(SystemOper.ONUPinType onUPinType) {
		switch (onUPinType) {
		case ONU2Pin:
			FunctionPowerStatement.Onu2Pin.takeEffectOff();
			break;
		case ONU3Pin:
			FunctionPowerStatement.Onu.takeEffectOff();
			break;
		}
	}

	@Override
	public void routerPowerOn() {
		FunctionPowerStatement.Route.takeEffectOn();
	}

	@Override
	public void routerPowerOff() {
		FunctionPowerStatement.Route.takeEffectOff();
	}

	@Override
	public void gpioCpu2_On() {
		// Writes the sysfs node directly, without the function mutex or CheckLocker, so the Pin
		// table does not see this change.
		BusyBox.echo("1", "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
	}

	@Override
	public void gpioCpu2_Off() {
		BusyBox.echo("0", "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
	}

	@Override
	public void ponPowerOn() {
		FunctionPowerStatement.Pon.takeEffectOn();
	}

	@Override
	public void ponPowerOff() {
		FunctionPowerStatement.Pon.takeEffectOff();
	}

	@Override
	public void redLightOn() {
		FunctionPowerStatement.RedLight.takeEffectOn();
	}

	@Override
	public void redLightOff() {
		FunctionPowerStatement.RedLight.takeEffectOff();
	}

	@Override
	public void cableTesterOn() {
		FunctionPowerStatement.CableTester.takeEffectOn();
	}

	@Override
	public void cableTesterOff() {
		FunctionPowerStatement.CableTester.takeEffectOff();
	}

	@Override
	public String cableTesterSerialPortPath() {
		// The cable tester and PON share the serial port /dev/ttyHSL0.
		return ponSerialPortPath();
	}

	@Override
	public void telePhoneOn0() {
		// Takes the TelePhone mutex (no pins are written for it) and then raises only
		// XT_GPIO_CPU2; telePhoneOn1 later sets the remaining pins.
		FunctionPowerStatement.TelePhone.takeEffectOn();
		FunctionPowerStatement.TelePhone.startPhone0();
	}

	@Override
	public void telePhoneOn1() {
		// Writes the remaining telephone pins without obtaining the mutex, so it depends on an
		// earlier telePhoneOn0 for collision protection.
		FunctionPowerStatement.TelePhone.startPhone1();
	}

	@Override
	public void telePhoneOff() {
		FunctionPowerStatement.TelePhone.takeEffectOff();
	}

	@Override
	public void startNetcard() {
		enableEthernet();
	}

	@Override
	public void stopNetcard() {
		disableEthernet();
	}

	@Override
	public void onSystemBootCompleted(Context ctx) {
		// Sets persist.ethdhcp.enabled to 0 at boot unless its trimmed value is already "0".
		if (!"0".equals(SystemPropOper.getValueFromSysProp("persist.ethdhcp.enabled").trim())) {
			CommunicateShell.postShellComm("setprop persist.ethdhcp.enabled  0");
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public boolean openGPS(Context context) {
		Intent intent = new Intent("senter.system.action.OPEN_GPS");
		// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in the
		// stopped state; the return value comes from awaitGPS.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
		return awaitGPS(context, true);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public boolean closeGPS(Context context) {
		Intent intent = new Intent("senter.system.action.CLOSE_GPS");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
		// Reports success as the negation of awaitGPS(context, false).
		return !awaitGPS(context, false);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public boolean isGPSOpened(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void startDHCP() {
		SenterLog.v("SystemCtlMSM8916HisenseSt327A", "startDHCP in");
		stopAllDhcpProcess();
		startDhcpProcess();
	}

	@Override
	public void dropDHCP() {
		stopAllDhcpProcess();
	}

	@Override
	public String[] getPppoeUserNameAndPassword() {
		// Expects one line of the form "user <name> password <pw>" with any whitespace between
		// tokens, e.g. "user  acc01   password pw9" gives {"acc01", "pw9"}; any other shape
		// returns null, never a partly filled array.
		String[] aimAccount = new String[] { "", "" };
		List<String> res = CommunicateShell.postShellComm("cat /data/aimInfo");

		// Drops leading output lines that echo the command itself, so the first remaining line is
		// the file content.
		while (true) {
			if (res.size() > 0) {
				if (res.get(0).contains("cat /data/aimInfo")) {
					res.remove(0);
				} else {
					break;
				}
			} else {
				break;
			}
		}
		if (res.size() == 0) {
			return null;
		} else if (res.get(0) == null) {
			return null;
		} else {
			String userString = res.get(0);
			if (userString.toUpperCase().contains("user".toUpperCase())) {
				userString = userString.replaceAll("\\s+", " ");
				String[] userValues = userString.split(" ");
				// Exactly four tokens are needed; a line with leading whitespace splits into an
				// empty first token and five parts, so it returns null.
				if (userValues.length != 4) {
					return null;
				}

				if (userValues[0].toLowerCase().equals("user".toLowerCase())) {
					aimAccount[0] = userValues[1];
				} else {
					return null;
				}
				if (userValues[2].toLowerCase().equals("password".toLowerCase())) {
					aimAccount[1] = userValues[3];
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		return aimAccount;
	}

	@Override
	public void startPPPoEDial() {

	}

	@Override
	public void stopPPPoEDial() {
		stopPPPoE();
	}

	@Override
	public int checkPPPoEState() {
		return super.checkPPPoEState();
	}

	private boolean enableEthernet() {
		try {
			OperateBean operateBean = new OperateBean();
			operateBean.setType(OperationType.enableEthernet);
			// Waits up to 20000 ms for the local socket reply; an IOException is reported as
			// false.
			OperateResultBean resultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 20 * 1000);
			boolean isOk = resultBean.isOk();
			return isOk;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean disableEthernet() {
		try {
			OperateBean operateBean = new OperateBean();
			operateBean.setType(OperationType.disableEthernet);
			OperateResultBean resultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10 * 1000);
			boolean isOk = resultBean.isOk();
			return isOk;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean startDhcpProcess() {
		SenterLog.v("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");

		try {
			OperateBean operateBean = new OperateBean();
			operateBean.setType(OperationType.startDHCP);
			OperateResultBean resultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10 * 1000);
			boolean isOk = resultBean.isOk();
			return isOk;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean stopAllDhcpProcess() {
		SenterLog.v("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");

		try {
			OperateBean operateBean = new OperateBean();
			operateBean.setType(OperationType.stopDHCP);
			OperateResultBean resultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10 * 1000);
			boolean isOk = resultBean.isOk();
			return isOk;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public int startPPPoEDial(String userName, String password) {
		SenterLog.v("SystemCtlMSM8916HisenseSt327A", "startPPPoE in");

		try {
			OperateBean operateBean = new OperateBean();
			operateBean.setType(OperationType.startPPPoE);
			operateBean.setInnerPpPoEAccount(new InnerPPPoEAccount(userName, password));
			// The timeout is 10 * 10000, i.e. 100000 ms; on IOException the method returns -239 in
			// place of a server message code.
			OperateResultBean resultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10 * 10000);
			int msgCode = resultBean.getMsgCode();
			return msgCode;
		} catch (IOException e) {
			e.printStackTrace();
			return -239;
		}
	}

	private boolean stopPPPoE() {
		SenterLog.v("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");

		try {
			OperateBean operateBean = new OperateBean();
			operateBean.setType(OperationType.stopPPPoE);
			OperateResultBean resultBean = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10 * 1000);
			boolean isOk = resultBean.isOk();
			return isOk;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public String ponSerialPortPath() {
		return "/dev/ttyHSL0";
	}

	@Override
	public String telePhoneSerialPortPath() {
		// The telephone tester and the barcode scanner share the serial port /dev/ttyHSL1.
		return "/dev/ttyHSL1";
	}

	/**
	 * Drives the scanner through its sysfs power and trigger nodes and uses the Barcode statement
	 * only as a cross-process mutex.
	 */
	private SystemOper.BarcodeScannerHandle barcodeScannerHandle = new SystemOper.BarcodeScannerHandle() {



		@Override
		public void powerOn() {
			// The trigger is set off before power-on, so the scanner does not start scanning as
			// soon as it powers up.
			trigOff();
			BusyBox.echo("on", "/sys/devices/soc.0/scan_se955.71/power_status");
		}

		@Override
		public void powerOff() {
			BusyBox.echo("off", "/sys/devices/soc.0/scan_se955.71/power_status");
			isUntriggNeed = true;
		}

		// True when the trigger node may still be on; trigOn then writes off and waits 20 ms
		// before writing on, so every trigger starts from off. trigOff clears it; trigOn and
		// powerOff set it.
		private boolean isUntriggNeed = true;
		@Override
		public void trigOn() {
			if (isUntriggNeed) {
				trigOff();
				SystemClock.sleep(20);
			}
			BusyBox.echo("on", "/sys/devices/soc.0/scan_se955.71/start_scan");
			isUntriggNeed = true;
		}

		@Override
		public void trigOff() {
			BusyBox.echo("off", "/sys/devices/soc.0/scan_se955.71/start_scan");
			isUntriggNeed = false;
		}

		@Override
		public Set<SystemOper.Function> obtainOrCollision() {
			// If obtain fails, the colliding functions found are returned, or Barcode itself when
			// another process holds it. isObtainedHere tells whether the mutex was actually taken.
			boolean obtained = FunctionPowerStatement.Barcode.obtain();
			HashSet<SystemOper.Function> functions = new HashSet<SystemOper.Function>();
			if (!obtained) {
				for (FunctionPowerStatement e : FunctionPowerStatement.checkCollisionWith(FunctionPowerStatement.Barcode)) {
					functions.add(e.statementedFunction);
				}
				if (functions.isEmpty()) {
					functions.add(SystemOper.Function.Barcode);
				}
			}
			return functions;
		}

		@Override
		public boolean isObtainedHere() {
			return FunctionPowerStatement.Barcode.isObtainedHere();
		}

		@Override
		public void relinquish() {
			FunctionPowerStatement.Barcode.relinquish();
		}

		@Override
		public String serialportName() {
			return "/dev/ttyHSL1";
		}

		@Override
		public int serialportBandrate() {
			// The scanner serial port runs at 9600 baud.
			return 9600;
		}

		// Fixed configuration: the model is always TriggedByPin, barcodeModelRevisable reports
		// false, setting a model throws UnsupportedOperationException, and refresh does nothing.
		SystemOper.BarcodeScannerHandle.BarcodeBuildConfiguration barcodeBuildConfiguration = new SystemOper.BarcodeScannerHandle.BarcodeBuildConfiguration(){
			@Override
			public SystemOper.BarcodeScannerHandle.BarcodeModel barcodeModel() {
				return SystemOper.BarcodeScannerHandle.BarcodeModel.TriggedByPin;
			}

			@Override
			public void barcodeModel(SystemOper.BarcodeScannerHandle.BarcodeModel barcodeModel) throws IOException {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean barcodeModelRevisable() {
				return false;
			}

			@Override
			public void refresh() {

			}
		};

		@Override
		public SystemOper.BarcodeScannerHandle.BarcodeBuildConfiguration barcodeBuildConfiguration() {
			return barcodeBuildConfiguration;
		}

	};

	@Override
	public SystemOper.BarcodeScannerHandle getBarcodeScannerHandle() {

		return barcodeScannerHandle;
	}

}
