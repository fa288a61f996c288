/*
 * Static entry points for the QingCheck instrument: power it on, start its white-light scan, and
 * power it off. Each call is passed to a QingCheckManager kept in one shared static field.
 * Power-on and power-off each replace that field with a new manager. startQingCheck reuses
 * whichever manager the last power call stored, so one of those calls must come first.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.speedtestsdk.newManagers.IQingCheckManager;
import com.ralvivan.speedtestsdk.newManagers.QingCheckManager;

public class QingCheckApi {
	public static final int STATE_DETECTFAIL = 0;
	public static final int STATE_OLT_BROKEN = 1;

	public static final int STATE_ONU_NORMAL = 2;
	public static final int STATE_ONU_TXABNM = 3;
	public static final int STATE_ONU_POWERDOWN = 4;
	public static final int STATE_ONU_CONNABNM = 5;
	public static final int STATE_ONU_BROKEN = 6;
	public static final int STATE_OLTBROKEN_ONUCONNABNM = 7;
	
	/**
	 * Timeout codes, outside the 0 to 7 range of the detection states above.
	 */
	public static final int STATE_QINGCHECK_TIMEOUT = 226;
	public static final int STATE_QINGCHECK_TIMEOUT_EXIT = 225;
	
	/**
	 * Power and scan result codes in the 161 to 166 range. They sit apart from the detection and
	 * timeout codes, so one callback can tell them apart.
	 */
	public static final int STATE_QINGCHECK_POWERON_SUCCESS = 161;
	public static final int STATE_QINGCHECK_POWEROFF_FAULT = 162;
	
	public static final int STATE_QINGCHECK_POWEROFF_SUCCESS = 163;
	public static final int STATE_QINGCHECK_POWERON_FAIL = 164;
	
	//启动扫描白光
	public static final int STATE_QINGCHECK_START_SUCCESS = 165;
	public static final int STATE_QINGCHECK_START_FAIL = 166;
	
	//晴天仪表 接口 类对象
	public static IQingCheckManager qingCheckOpenApiHelper;

	
	//数据相应回调类
	public static abstract class QingCheckResultCallback{
		/**
		 * Implemented by the caller and passed to qingCheckPowerOn. States arrive here
		 * asynchronously, not through the boolean return value.
		 */
		public abstract void onRevQingChececkState(int state);
		public abstract void onRevState(int state,String message);
	}

	/**晴天仪表上电 （只上电，不扫描白光）
	 * @param callback 异步回调函数接口
	 * @return 是否发送成功
	 * @throws InterruptedException
	 */
	public static boolean qingCheckPowerOn(QingCheckResultCallback callback)
			throws InterruptedException {
		
		// A fresh manager is created on every power-on, and any earlier manager is dropped from
		// the field.
		qingCheckOpenApiHelper = new QingCheckManager();
		
		return qingCheckOpenApiHelper.qingCheckPowerOn(callback);
	}
	
		
	/** 启动扫描白光
	 * @return 是否发送成功
	 * @throws InterruptedException
	 */
	public static boolean startQingCheck() throws InterruptedException {
	
		// No new manager here: it uses the field left by the last power call and fails with a
		// NullPointerException if neither has run.
		return qingCheckOpenApiHelper.startQingCheck();
	}
	
	/** 晴天仪表下电
	 * @throws InterruptedException
	 */
	public static boolean qingCheckPowerOff() throws InterruptedException {
		// Power-off also swaps in a new manager, so a later startQingCheck talks to this one, not
		// to the manager that powered on.
		qingCheckOpenApiHelper = new QingCheckManager();
	
		return qingCheckOpenApiHelper.qingCheckPowerOff();
	}


}
