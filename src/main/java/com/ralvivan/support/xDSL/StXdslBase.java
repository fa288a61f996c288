package com.ralvivan.support.xDSL;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.xDSL.broadcomVD.BroadcomPhyServer_VD;

import java.util.ArrayList;
import java.util.List;

/**
 * The xDSL session: powers the modem and the Ethernet card, runs the PHY server and follows its
 * reports, and hands out the figures it has read.
 */
public final class StXdslBase {

	private static final String TAG = "StXdslBase";
	/** How long start() waits for the first line figures after the modem was powered. */
	private static final long START_WAIT_MS = 30 * 1000;
	private static final long POLL_MS = 200;

	public enum InnerXdslStatus {
		Stoped, Starting, Running
	}

	private static StXdslBase mSingleton;

	private volatile InnerXdslStatus mStatus = InnerXdslStatus.Stoped;
	private PhyServerInterfaces mPhyServer;
	private Handler mHandler;

	private StXdslBase() {
	}

	public static synchronized StXdslBase getInstance() {
		if (mSingleton == null)
			mSingleton = new StXdslBase();
		return mSingleton;
	}

	/**
	 * Returns true at once when running. Otherwise powers the modem (false while a function that
	 * shares its power is on), starts the PHY server and waits until it has read the line's
	 * parameters (true), reports a failure, or the wait ends.
	 */
	public synchronized boolean start() throws InterruptedException {
		if (mStatus == InnerXdslStatus.Running)
			return true;
		SystemOper systemOper = SystemOper.getInstance();
		if (systemOper != null) {
			try {
				systemOper.modemPowerOn();
			} catch (IllegalStateException e) {
				LogXdslBase.e(TAG, "start: the modem can't be powered while " + systemOper.checkCurrentFunctionsCollisionWith(SystemOper.Function.Xdsl) + " is on");
				return false;
			}
			systemOper.startNetcard();
		}
		if (mHandler == null) {
			HandlerThread thread = new HandlerThread(TAG);
			thread.start();
			mHandler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					onReport(msg);
				}
			};
		}
		mStatus = InnerXdslStatus.Starting;
		mPhyServer = BroadcomPhyServer_VD.getInstance(mHandler, null);
		mPhyServer.startPhyServer();
		long deadline = System.currentTimeMillis() + START_WAIT_MS;
		while (mStatus == InnerXdslStatus.Starting && System.currentTimeMillis() < deadline) {
			if (getInfo(ConstsXdsl.EnumDataKinds.Params) != null)
				mStatus = InnerXdslStatus.Running;
			else
				wait(POLL_MS);
		}
		if (mStatus != InnerXdslStatus.Running) {
			LogXdslBase.e(TAG, "start: no line figures from the modem");
			stop();
			return false;
		}
		return true;
	}

	public void stop() {
		PhyServerInterfaces phyServer = mPhyServer;
		if (phyServer != null)
			phyServer.closeServer();
		SystemOper systemOper = SystemOper.getInstance();
		if (systemOper != null)
			systemOper.modemPowerOff();
		mStatus = InnerXdslStatus.Stoped;
	}

	public InnerXdslStatus getStatus() {
		return mStatus;
	}

	/** A copy of the last figures of this kind, or null while there are none. */
	public List<Bundle> getInfo(ConstsXdsl.EnumDataKinds kind) {
		PhyServerInterfaces phyServer = mPhyServer;
		List<Bundle> list = phyServer == null ? null : phyServer.getdata(kind);
		if (list == null)
			return null;
		synchronized (list) {
			return list.isEmpty() ? null : new ArrayList<Bundle>(list);
		}
	}

	/** A failed login or a broken connection ends the session. */
	private void onReport(Message msg) {
		if (msg.what != BroadcomPhyServer_VD.Const_id4Handler_NewData || msg.arg1 != ConstsXdsl.EnumDataKinds.Report.getIdentify())
			return;
		if (msg.arg2 == ConstsXdsl.EnumReportKinds.InitError.getIdentify() || msg.arg2 == ConstsXdsl.EnumReportKinds.RunningError.getIdentify()) {
			LogXdslBase.w(TAG, "PHY server reports " + msg.obj);
			synchronized (this) {
				mStatus = InnerXdslStatus.Stoped;
				notifyAll();
			}
		}
	}
}
