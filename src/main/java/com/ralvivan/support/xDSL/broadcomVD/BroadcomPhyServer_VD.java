/*
 * Polls a Broadcom-based DSL modem over a text command socket, parses each reply into maps and
 * posts them as Bundle lists to a manager Handler, and also applies configuration changes (PVC,
 * PTM, modulation mode, factory reset). startPhyServer runs run() on a short-lived thread that
 * resets poller state and calls initSocket, which connects and starts two threads: a one-second
 * clock and a commander that calls every poller's runOnce in a fixed order. Each poll sends a
 * command through handleInteractiveData, which fills a static map list, then copies it into a
 * Bundle list that is both posted and returned by getdata. Configuration requests arrive through
 * changeValue on the caller's thread and share operationSyncObject with the polls. isChangePVCnow
 * makes most pollers skip until a good PVC or mode re-read clears it.
 */
package com.ralvivan.support.xDSL.broadcomVD;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.xDSL.ConstsXdsl;
import com.ralvivan.support.xDSL.LogXdslBase;
import com.ralvivan.support.xDSL.ModemSocket;
import com.ralvivan.support.xDSL.PhyServerInterfaces;
import com.ralvivan.support.xDSL.XdslException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BroadcomPhyServer_VD implements PhyServerInterfaces, Runnable {
	private static boolean b_PVCUpdata;
	public String TAG = BroadcomPhyServer_VD.class.getSimpleName();
	/**
	 * Monitor held by each configuration operation and by the polling bodies that talk to the
	 * modem, so a multi-command change is never interleaved with a poll; handleInteractiveData
	 * also locks this instance around each single exchange, giving a nested lock order of this
	 * monitor first, then the instance.
	 */
	private Object operationSyncObject = new Object();
	private int changPvcWaittime = 0;
	private boolean changOkorNo = false;
	// 保存结果的中间变量
	private static List<Map<String, Object>> mresultModemConditon = new ArrayList<Map<String, Object>>();
	/**
	 * Static map lists like the one above are the parse targets handed to the parsers; a poller
	 * publishes them only after copying into its Bundle list, and clears its map list when a read
	 * fails.
	 */
	private static List<Map<String, Object>> mresultPhyData = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultErrorStatistic = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultChannelbit = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultModemPvc = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultPbParam = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultModemMode = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultDSLAM = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultSNR = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultHLOG = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultQLN = new ArrayList<Map<String, Object>>();
	private static int PvcUpdateTime = 3;

	private static List<String> receivedList = null;
	/**
	 * Bundle lists are posted to the manager by reference and returned by getdata, so a receiver
	 * holds an object that later polls clear and refill in place under the list's own lock.
	 */
	private ArrayList<Bundle> resultPhyData = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultErrorStatistic = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultChannelbit = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultModemConditon = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultModemPvc = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultPbParam = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultModemMode = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultDSLAM = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultSNR = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultHLOG = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultQLN = new ArrayList<Bundle>();
	// 用于与socket对话的接口
	private ModemSocket mModemSocket;
	// 用于解析数据的类
	private BroadcomModemPhy mDeamonModemDslParam = new BroadcomModemPhy();
	private BroadcomModemErr mDeamonModemDslErr = new BroadcomModemErr();
	private BroadcomModemCondition mDeamonModemDslCondition = new BroadcomModemCondition();

	private BroadcomChannelBit mDeamonModemChannelBit = new BroadcomChannelBit();
	private BroadcomPbParam mDeamonModemPbParam = new BroadcomPbParam();
	private BroadcomDSLAM mDeamonModemDSLAM = new BroadcomDSLAM();
	private BroadcomSNR mDeamonModemSNR = new BroadcomSNR();
	private BroadcomHLOG mDeamonModemHLOG = new BroadcomHLOG();
	private BroadcomQLN mDeamonModemQLN = new BroadcomQLN();
	private BroadcomModemMode mDeamonModemMode = new BroadcomModemMode();
	private BroadcomModemCommander mDeamonModemCommander = new BroadcomModemCommander();
	private BroadcomModemPvc mDeamonModemPvc = new BroadcomModemPvc();
	private ThreadModemClock mDeamonModemClock = new ThreadModemClock();
	Thread mThreadStartAsBroadcom = null;
	/**
	 * Set by changeValue before most operations; while true, the condition, PHY, error, bit, PB,
	 * DSLAM, SNR, QLN and HLOG polls return at once. Only a successful PVC re-read or a successful
	 * mode re-read sets it back to false.
	 */
	private boolean isChangePVCnow = false;
	// 返回接收参数
	private Handler MngrHandler;
	/**
	 * Incremented by the commander on each change from not-showtime to showtime, zeroed in run(),
	 * and added to the first condition bundle before it is posted.
	 */
	private int mTimesTheModemBeenActived = 0;// 累计激活次数
	/**
	 * Consecutive failed wan show reads counted by the PVC poller; reaching five makes the next
	 * failure reconnect the socket.
	 */
	private int wanshowtime = 0;
	static int runBit = 0;

	// 命令接收是否正确
	static boolean rveCurrect_b = true;

	public static final long Const_Modem_Init_Time_Max = 1000 * 60 * 5;// 初始化最长时间5min

	public final int Type_Interface = 1;
	public final int Type_Service = 2;
	public final static int Const_ServerMode_ModemPhyErrorChannelbit = 0x02;
	public final static int Const_ServerMode_Exit = 0x04;
	public static final int Const_id4Handler_NewData = android.R.attr.cacheColorHint;


	/**
	 * Stores the handler used for every report and empties the static parse lists cleared below,
	 * so a new instance does not publish maps left by an earlier one.
	 */
	public BroadcomPhyServer_VD(Handler handler) {
		LogXdslBase.i(TAG, "BroadcomPhyServer初始化");
		// 清空List

		MngrHandler = handler;

		if (mresultModemConditon != null) {

			mresultModemConditon.clear();
		}

		if (mresultPhyData != null) {
			mresultPhyData.clear();
		}
		if (mresultErrorStatistic != null) {
			mresultErrorStatistic.clear();
		}
		if (mresultChannelbit != null) {
			mresultChannelbit.clear();
		}
		if (mresultModemPvc != null) {
			mresultModemPvc.clear();
		}

		if (mresultDSLAM != null) {
			mresultDSLAM.clear();
		}

		if (mresultPbParam != null) {
			mresultPbParam.clear();
		}
		if (mresultSNR != null) {
			mresultSNR.clear();
		}

		if (mresultModemMode != null) {
			mresultModemMode.clear();
		}
	}

	/**
	 * Sends one command, waits for the reply and judges it according to commandCode; returns true
	 * only for a reply judged usable. Locks this instance for the whole exchange, so two threads
	 * never interleave a command and its reply through this method. dataBboughttoHandledList is
	 * the list the parser fills; it is null for changepvc calls, which only scan the reply text.
	 */
	private boolean handleInteractiveData(String commandtosend, String commandCode, List<Map<String, Object>> dataBboughttoHandledList, int delayTime) throws java.lang.InterruptedException, java.io.IOException {

		int count = 0;
		synchronized (this) {
			// Delays under 100 ms, including the 0 many callers pass, become 100 ms.
			if (delayTime < 100)
				delayTime = 100;
			if (null != mModemSocket) {

				// Thread.interrupted() clears the flag, so it is set again before returning false;
				// the caller's next sleep or loop check then sees the interrupt.
				if (Thread.interrupted()) {
					Thread.currentThread().interrupt();

					return false;
				}
			}

			else {
				return false;
			}

			// A null reply counts as an incomplete read and gives false without touching the
			// target list or rveCurrect_b.
			List<String> receivedStringList = mModemSocket.interactive(commandtosend, delayTime);
			if (receivedStringList == null) {
				LogXdslBase.e("打", "收到的数不完整");
				return false;
			} else {
				count = receivedStringList.size();
				LogXdslBase.e("打", "收到的数据大小" + count);
			}
			LogXdslBase.v(TAG, "handleInteractiveData:receivedStringList.size() = " + receivedStringList.size());
			// An empty reply, or one whose first line is blank after trimming, also gives false.
			if (count > 0) {
				if (receivedStringList != null && !"".equals(receivedStringList.get(0).trim())) {
					// The three stats-style command strings get a size cap: a reply over 300 lines
					// sets the shared rveCurrect_b false and is not parsed; otherwise the flag
					// becomes true and the parser chosen by commandCode fills the list. The
					// condition, PHY and error pollers all send "adsl info --stats", so each of
					// their polls rewrites the flag the others read.
					if (commandtosend.equals("BROADCOM_COMM_DSL_MODEM_CONDITION") || commandtosend.equals("BROADCOM_COMM_DSL_ERR") || commandtosend.equals("adsl info --stats")) {
						{
							if (count > 300) {
								rveCurrect_b = false;
								return false;
							} else {
								rveCurrect_b = true;
								boolean isGetData = VDBroadcomLogicFactory.createLogic(commandCode, dataBboughttoHandledList).parseData(commandCode, receivedStringList);

								return isGetData;

							}
						}
					} else if (commandCode.equals("changepvc")) {
						String Res = "was configured successfully";
						boolean flagpvc = false;
						for (int i = 0; i < count; i++) {
							
							if (receivedStringList.get(i).contains(Res)) {
								flagpvc = true;
								break;
							}
						}

						return flagpvc;
					} else {
						// Any other command is parsed by the logic VDBroadcomLogicFactory returns
						// for commandCode, and its verdict is returned unchanged.
						boolean isGetData = VDBroadcomLogicFactory.createLogic(commandCode, dataBboughttoHandledList).parseData(commandCode, receivedStringList);
						
						return isGetData;
					}
				}
			}

			return false;
		}

	}

	/**
	 * Rebuilds ListBundle in place, one Bundle per map with each entry stored as a string, holding
	 * the list's lock so a reader never sees half a rebuild. A null ListMap leaves the list empty
	 * and a null ListBundle is ignored. A value that is not a String throws ClassCastException
	 * inside the loop, which is caught, so only that key is dropped.
	 */
	private void transListMap2ListBundle(List<Map<String, Object>> ListMap, List<Bundle> ListBundle) {

		if (ListBundle == null)
			return;
		synchronized (ListBundle) {
			ListBundle.clear();
			if (ListMap != null) {
				for (Map<String, Object> map : ListMap) {
					Bundle zhBundle = new Bundle();
					Set<Map.Entry<String, Object>> entrySet = map.entrySet();
					for (Map.Entry<String, Object> entry : entrySet) {
						try {
							zhBundle.putString(entry.getKey(), (String) entry.getValue());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					ListBundle.add(zhBundle);
				}
			}
		}

	}

	/* 设置PTM业务 */
	private Boolean doOperationChangePTM(String name, String oldVpi, String vlan) throws java.lang.InterruptedException {

		// Replaces the PTM bridge service: deletes the old service (ptm0 when oldVpi is "-",
		// otherwise ptm0.0) and the ptm 0 interface, re-adds the interface with VLAN muxing unless
		// vlan is "-", and adds a bridge service tagged with vlan. Example vlan "100": "wan add
		// interface ptm 0 --priority normal --vlanMux   enable", then "wan add service ptm0/
		// --protocol bridge  --vlan 100". name only has to be non-empty.
		synchronized (operationSyncObject) {

			Log.e(TAG, "adsl info --    获取到与斥变量　　　　----change PTM");
			boolean flag = false;
			if ((null != name) && (vlan != null) && (name.length() != 0) && (vlan.length() != 0)) {

				String cmdSend2Modem_AddInterface = "";
				String cmdSend2Modem_AddService = "";

				if ("-".equals(oldVpi)) {

					cmdSend2Modem_AddInterface = "wan delete service ptm0";

				} else {

					cmdSend2Modem_AddInterface = "wan delete service ptm0.0";
				}
				LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_AddInterface);
				int replyDelayAddMax = 1000;
				try {
					// Replies to the delete and interface steps are not checked; only the final
					// add service reply, or failing that a wan show reply containing the success
					// phrase, sets the result.
					handleInteractiveData(cmdSend2Modem_AddInterface, "changepvc", null, 0);
					cmdSend2Modem_AddInterface = "wan delete interface ptm 0 --priority both";
					LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + "wan delete interface ptm 0 --priority both");

					handleInteractiveData("wan delete interface ptm 0 --priority both", "changepvc", null, 0);
					if ("-".equals(vlan)) {

						cmdSend2Modem_AddInterface = "wan add interface ptm 0 --priority normal";
					} else {
						cmdSend2Modem_AddInterface = "wan add interface ptm 0 --priority normal --vlanMux   enable";
					}
					LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_AddInterface);
					handleInteractiveData(cmdSend2Modem_AddInterface, "changepvc", null, 0);

					if ("-".equals(vlan)) {
						cmdSend2Modem_AddService = "wan add service ptm0/ --protocol bridge";
					} else {

						cmdSend2Modem_AddService = "wan add service ptm0/ --protocol bridge  --vlan " + vlan;

					}

					LogXdslBase.v("doOperationChangePTM$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_AddService);

					flag = handleInteractiveData(cmdSend2Modem_AddService, "changepvc", null, 0);

					if (flag) {
						LogXdslBase.v("doOperationChangePTM$$$$$$$$$", "PTM设置结果" + "PTM设置成功");
					} else {
						flag = handleInteractiveData("wan show", "changepvc", null, 0);
						if (flag) {
							LogXdslBase.v("doOperationChangePTM$$$$$$$$$", "PTM设置结果" + "PTM设置成功");
						} else {
							LogXdslBase.v("doOperationChangePTM$$$$$$$$$", "PTM设置结果" + "pTM设置失　败");
						}
					}

				} catch (IOException e) {

					e.printStackTrace();
				}

				// The pause also follows an IOException; updatePvc only flags the PVC poller, so
				// the fresh wan show happens on the commander's next cycle.
				Thread.sleep(replyDelayAddMax);
				mDeamonModemPvc.updatePvc();

				LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_AddService);
				Log.e(TAG, "adsl info --    发送消息更新数据　　　　----change pvc");

			} else {
				return false;

			}
			return flag;
		}
	}

	/**
	 * Builds a command removing an ATM interface (type 1) or service (type 2). The service number
	 * is the part of name after "-" minus one: "aal5-1" with 8/35 gives "wan delete interface atm
	 * 0.8.35" or "wan delete service atm0", and "pppoa-1" gives "wan delete service pppoa0". The
	 * number is parsed before the switch, so even type 1 throws for a name without "-" or without
	 * a numeric suffix; a name with neither "aal" nor "pppoa", or another type, gives null.
	 */
	private String genDeleteCmdFunction(int genProtocolType, String name, String Vpi, String Vci) {

		String interface_info_headDeleteCommand = "wan delete interface atm 0.";
		String service_info_headDeleteCommand = "wan delete service atm";

		String pppoa_info_headDeleteCommand = "wan delete service pppoa";

		String servicenumLine = name.split("-")[1];
		int servicenum0 = Integer.parseInt(servicenumLine) - 1;
		switch (genProtocolType) {
		// wan delete interface atm 0.8.35
		case 1:
			if (name.contains("aal")) {

				return interface_info_headDeleteCommand + Vpi + "." + Vci;
			} else if (name.contains("pppoa")) {

				return "wan delete interface atm 0." + Vpi + "." + Vci;
			}
			break;
		case 2:

			if (name.contains("aal")) {

				return service_info_headDeleteCommand + servicenum0;
			} else if (name.contains("pppoa")) {

				return pppoa_info_headDeleteCommand + servicenum0;// wan delete service pppoa1
			}
		}
		return null;
	}

	/**
	 * Same name rule as the delete builder. Example: "aal5-1", 8, 35 gives "wan add interface atm
	 * 0.8.35 --linktype eoa" and "wan add service atm0/0_8_35 --protocol bridge". The pppoa
	 * service command carries user and password as plain text, which is why callers log a copy built
	 * with "***".
	 */
	private String genAddCmdFunction(int genProtocolType, String name, String Vpi, String Vci, String user, String password) {

		String interface_info_headAddCommand = "wan add interface atm 0.";
		String interface_info_headRearCommand_bridge = " --linktype eoa";
		String interface_info_headRearCommand_pppoa = " --linktype PPPoA  --encap llc";
		String service_info_headAddCommand = "wan add service atm";
		// Both service suffixes name the PVC as 0_<vpi>_<vci>, matching the interface address
		// 0.<vpi>.<vci> that type 1 builds for the same pair.
		String service_info_RearCommand_bridge = "/0_" + Vpi + "_" + Vci + " --protocol bridge";// 0_8_35
		String pppoa_info_headAddCommand = "wan add service atm";
		// wan add service atm0/0_8_35 --protocol pppoa
		String service_info_RearCommand_pppoa = "/0_" + Vpi + "_" + Vci + " --protocol pppoa --username " + user + " --password " + password + " --firewall enable --nat enable --connid 0";
		String servicenumLine = name.split("-")[1];
		int servicenum0 = Integer.parseInt(servicenumLine) - 1;
		// Type 2 with "pppoa-1", 0/35, user u and password p gives "wan add service atm0/0_0_35
		// --protocol pppoa --username u --password p --firewall enable --nat enable --connid 0".
		switch (genProtocolType) {
		case 1:// interface
			if (name.contains("aal")) {

				return interface_info_headAddCommand + Vpi + "." + Vci + interface_info_headRearCommand_bridge;
			} else if (name.contains("pppoa")) {

				return interface_info_headAddCommand + Vpi + "." + Vci + interface_info_headRearCommand_pppoa;
			}
			break;
		case 2:// service

			if (name.contains("aal")) {

				return service_info_headAddCommand + servicenum0 + service_info_RearCommand_bridge;
			} else if (name.contains("pppoa")) {

				return pppoa_info_headAddCommand + servicenum0 + service_info_RearCommand_pppoa;
			}
		}
		return null;
	}

	/* 设置PVC业务 */
	// 加用户名，密码
	private Boolean doOperationChangePvc(String oldName, String oldVpi, String oldVci, String name, String Vpi, String Vci, String userName, String password) throws java.lang.InterruptedException {
		// Replaces the single routed or bridged PVC: when both old values differ from "-", deletes
		// the service and interface built from oldName and the old pair, then adds the interface
		// and service built from name, so the "aal" or "pppoa" in name picks bridge or PPPoA.
		// Deletes wait 1000 ms for replies and adds 1500 ms. Missing or empty new values still
		// flag a PVC re-read before returning false.
		synchronized (operationSyncObject) {
			synchronized (operationSyncObject) {
				Log.e(TAG, "adsl info --    获取到与斥变量带路由切换　　　　----change pvc");
				Log.e(TAG, "oldname="+oldName+"Oldvpi="+oldVpi+"Oldvci="+oldVci+"Name="+name+"NewVpi="+Vpi+"NewVci="+Vci+"user="+userName+"Pass=***");
				boolean flag = false;
				if ((null != name) && (Vpi != null) && (Vci != null) && (name.length() != 0) && (Vpi.length() != 0) && (Vci.length() != 0)) {

					String cmdSend2Modem_DelService = "";
					String cmdSend2Modem_DelInterface = "";
					String cmdSend2Modem_AddInterface = "";
					String cmdSend2Modem_AddService = "";

					try {
						if (!"-".equals(oldVpi) && !"-".equals(oldVci)) {
							cmdSend2Modem_DelService = genDeleteCmdFunction(2, oldName, oldVpi, oldVci);// 删除服务
							LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_DelService);
							handleInteractiveData(cmdSend2Modem_DelService, "changepvc", null, 1000);
							cmdSend2Modem_DelInterface = genDeleteCmdFunction(1, oldName, oldVpi, oldVci);// 删除接口
							LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_DelInterface);
							handleInteractiveData(cmdSend2Modem_DelInterface, "changepvc", null, 1000);

						}
						cmdSend2Modem_AddInterface = genAddCmdFunction(1, name, Vpi, Vci, userName, password);// 添加接口

						LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_AddInterface);
						handleInteractiveData(cmdSend2Modem_AddInterface, "changepvc", null, 1500);

						cmdSend2Modem_AddService = genAddCmdFunction(2, name, Vpi, Vci, userName, password);

						// 日志中不输出密码
						LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + genAddCmdFunction(2, name, Vpi, Vci, userName, "***"));

						// Only this reply, or a later wan show reply containing the success
						// phrase, decides the result; the delete and interface replies are not
						// checked.
						flag = handleInteractiveData(cmdSend2Modem_AddService, "changepvc", null, 1500);
						if (flag) {
							LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + "PVC设置成功");
						} else {

							flag = handleInteractiveData("wan show", "changepvc", null, 1000);
							if (flag) {

								LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + "PVC设置成功");
							} else {

								LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + "PVC设置失　败");
							}
						}

					} catch (IOException e) {

						e.printStackTrace();
					}

					Thread.sleep(1000);
					mDeamonModemPvc.updatePvc();

					Log.e(TAG, "adsl info --    发送消息更新数据　　　　----change pvc");

				} else {
					mDeamonModemPvc.updatePvc();
					return false;

				}
				return flag;
			}
		}
	}

	// 重载
	private Boolean doOperationChangePvc(String oldName, String oldVpi, String oldVci, String Vpi, String Vci) throws java.lang.InterruptedException {
		// Moves the bridged PVC named oldName to the new VPI/VCI while keeping its service number.
		// Example oldName "aal5-2", old 0/33, new 8/35: "wan delete service atm1", "wan delete
		// interface atm 0.0.33", "wan add interface atm 0.8.35 --linktype eoa", then "wan add
		// service atm1/0_8_35 --protocol bridge". When oldVpi is "-" only the two adds are sent.
		// Missing or empty values flag a PVC re-read and return false.
		synchronized (operationSyncObject) {
			synchronized (operationSyncObject) {
				Log.e(TAG, "adsl info --    获取到与斥变量　　　　----change pvc");
				boolean flag = false;
				if ((null == oldName || Vpi == null || Vci == null) || (oldName.length() == 0) || (Vpi.length() == 0) || (Vci.length() == 0)) {
					mDeamonModemPvc.updatePvc();
					return false;
				}

				String cmdSend2Modem_Add = "";
				String servicenumLine = oldName.split("-")[1];
				// An oldName without "-" or a numeric suffix throws here; changeValue's catch
				// turns that into false.
				int servicenum = Integer.parseInt(servicenumLine) - 1;
				if (!"-".equals(oldVpi) && !"-".equals(oldVpi)) {
					cmdSend2Modem_Add = "wan delete service atm" + servicenum;
				} else {// 旧的为空
					cmdSend2Modem_Add = "wan add interface atm 0." + Vpi + "." + Vci + " --linktype eoa";
				}
				try {

					if (!"-".equals(oldVpi) && !"-".equals(oldVpi)) {
						LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_Add);

						handleInteractiveData(cmdSend2Modem_Add, "changepvc", null, 0);
						cmdSend2Modem_Add = "wan delete interface atm 0." + oldVpi + "." + oldVci;
						LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_Add);
						handleInteractiveData(cmdSend2Modem_Add, "changepvc", null, 0);
						cmdSend2Modem_Add = "wan add interface atm 0." + Vpi + "." + Vci + " --linktype eoa";
					}
					LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_Add);
					handleInteractiveData(cmdSend2Modem_Add, "changepvc", null, 0);

					cmdSend2Modem_Add = "wan add service atm" + servicenum + "/0_" + Vpi + "_" + Vci + " --protocol bridge";
					LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_Add);

					flag = handleInteractiveData(cmdSend2Modem_Add, "changepvc", null, 0);
					if (flag) {
						LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + "PVC设置成功");
					} else {

						flag = handleInteractiveData("wan show", "changepvc", null, 0);
						if (flag) {
							LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + "PVC设置成功");
						} else {

							LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + "PVC设置失　败");
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				// After the pause the PVC poller is re-armed; because that poller is what clears
				// isChangePVCnow after a good read, the other pollers stay idle until the new wan
				// show succeeds.
				Thread.sleep(1000);
				mDeamonModemPvc.updatePvc();

				LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_Add);
				Log.e(TAG, "adsl info --    发送消息更新数据　　　　----change pvc");
				return flag;
			}
		}
	}

	/* 删除第六组PVC业务 */
	public boolean doDelete6Pvc() throws java.lang.InterruptedException {
		// Deletes extra ATM PVCs, keeping entries whose name contains "pppo", "ptm0" or "aal5-1",
		// and does nothing (false) unless the parsed PVC list holds more than two entries. Example
		// "aal5-3" at 1/32: "wan delete service atm2", then "wan delete interface atm 0.1.32".
		// Replies are not checked: true is returned once the loop ends, while an IOException
		// returns false at once without flagging a PVC re-read.
		synchronized (operationSyncObject) {

			boolean flag = false;

			if (mresultModemPvc != null && mresultModemPvc.size() > 2) {

				Log.v(TAG, "PVC值有多组需要删除");
			} else {
				return flag;
			}

			for (int m = 0; m < mresultModemPvc.size(); m++) {
				String name = (String) mresultModemPvc.get(m).get("name");
				String Vpi = (String) mresultModemPvc.get(m).get("VPI");
				String Vci = (String) mresultModemPvc.get(m).get("VCI");

				Log.e(TAG, "adsl info --    获取到与斥变量　　　　----doDelete6Pvc  pvc");

				if (name.contains("pppo") || name.contains("ptm0") || name.contains("aal5-1")) {
					continue;
				}

				String cmdSend2Modem_Delete = "";
				String servicenumLine = name.split("-")[1];
				int servicenum0 = Integer.parseInt(servicenumLine) - 1;

				try {
					// An entry with "-" for VPI or VCI sends nothing but still waits the 500 ms
					// below.
					if (!"-".equals(Vpi) && !"-".equals(Vci)) {
						cmdSend2Modem_Delete = "wan delete service atm" + servicenum0;

						LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_Delete);

						handleInteractiveData(cmdSend2Modem_Delete, "changepvc", null, 1000);

						cmdSend2Modem_Delete = "wan delete interface atm 0." + Vpi + "." + Vci;
						LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem_Delete);
						handleInteractiveData(cmdSend2Modem_Delete, "changepvc", null, 1000);

					}

				} catch (IOException e) {

					e.printStackTrace();
					return false;
				}

				Thread.sleep(500);
			}
			mDeamonModemPvc.updatePvc();
			Log.e(TAG, "adsl info --   删除6组后 重新发送消息更新数据　　　　----change pvc");
			flag = true;

			return flag;
		}
	}

	/* 设置Modem模式业务 */
	private Boolean doOperationChangeModemMode(int order) throws java.lang.InterruptedException {
		// Turns a bit-coded order into "adsl configure --mod" followed by one letter per set bit
		// from 15 down to 9, and for bit 8 "v --profile" plus "0x" and the hex text without its
		// first two digits. order must be non-zero with at least three hex digits (0x100 or more).
		// Example 0xC1AB: hex "c1ab", bits 15, 14 and 8 set, so "adsl configure --mod dlv
		// --profile 0xab".
		synchronized (operationSyncObject) {

			Log.e(TAG, "adsl info --    获取到与斥变量　　　　----change mode");
			boolean flag = false;

			String orderHex = null;
			if (order == 0) {
				return false;
			}
			orderHex = Integer.toHexString(order);
			int minPrifixLen = "0X".length();// 最小前缀长度
			int minHexLen = minPrifixLen + 1;// 最短十六进制字符长度

			if (orderHex.length() < minHexLen) {

				return false;
			}

			String profile = "0x" + orderHex.substring(minPrifixLen);// 去掉十六进制前两位

			String cmdSend2Modem = "adsl configure --mod ";

			final int posOfBitD = 15;
			final int posOfBitL = 14;
			final int posOfBitT = 13;
			final int posOfBitMSecond = 12;
			final int posOfBitMPm = 11;
			final int posOfBitTestMode = 10;
			final int posOfBitM3M5 = 9;
			final int posOfBitProfile = 8;
			// 按位判断各模式是否设定

			if ((order & 0x01 << posOfBitD) != 0) {// 设定 d

				cmdSend2Modem += "d";
			}
			if ((order & 0x01 << posOfBitL) != 0) {// 设定 L

				cmdSend2Modem += "l";
			}
			if ((order & 0x01 << posOfBitT) != 0) {// 设定 t

				cmdSend2Modem += "t";
			}

			if ((order & 0x01 << posOfBitMSecond) != 0) {// 设定 2

				cmdSend2Modem += "2";
			}

			if ((order & 0x01 << posOfBitMPm) != 0) {// 设定 p

				cmdSend2Modem += "p";
			}

			if ((order & 0x01 << posOfBitTestMode) != 0) {// 设定 e

				cmdSend2Modem += "e";
			}

			if ((order & 0x01 << posOfBitM3M5) != 0) {// 设定 mM3M5

				cmdSend2Modem += "mM3M5";
			}
			if ((order & 0x01 << posOfBitProfile) != 0) {// Profile加 --profile

				cmdSend2Modem += "v --profile " + profile;
			}

			try {

				// The socket is called directly, so the configure reply is not parsed; success
				// means only that "adsl profile --save" returned a non-null reply. With no socket
				// the NullPointerException reaches changeValue, which returns false.
				mModemSocket.interactive(cmdSend2Modem, 1000);
				String cmdSend2Modem_Profile = "adsl profile --save";

				List<String> result = mModemSocket.interactive(cmdSend2Modem_Profile, 1000);

				if (result != null) {
					flag = true;
				}

			} catch (IOException e) {

				e.printStackTrace();
			}

			// After the pause the mode poller is re-armed; its next good read also clears
			// isChangePVCnow.
			Thread.sleep(1000);
			mDeamonModemMode.updateMode();

			Log.e(TAG, "adsl info --    发送消息更新数据　　　　----change mode");

			return flag;
		}
	}

	/* 恢复为初始值的业务 */

	private Boolean doOperationRestored() throws java.lang.InterruptedException {
		// The result is true once restoredefault returns without IOException. The monitor stays
		// held through the 60 s wait, so every poll that needs it blocks for that minute. The
		// socket is then reconnected and PVC and mode re-reads are flagged. An IOException from
		// the command skips the wait and the reconnect and returns false.
		synchronized (operationSyncObject) {

			boolean flag = false;

			try {

				mModemSocket.interactive("restoredefault", 10000);
				flag = true;

				Thread.sleep(60000);// 等待猫恢复出厂设置
				initSocket();// 重新建立Socket连接
				mDeamonModemPvc.updatePvc();
				mDeamonModemMode.updateMode();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return flag;
		}
	}

	/**
	 * Connects and starts the background threads, reporting InitJustStart and then InitError or
	 * InitSuccess to the manager. On a connect failure the socket is destroyed again and false is
	 * returned. An interrupt during connection restores the interrupt flag and returns false with
	 * no error report. The clock and commander are started only when not already alive, so a
	 * reconnect from the PVC poller keeps the running commander.
	 */
	public boolean initSocket() {

		report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(), ConstsXdsl.EnumReportKinds.InitJustStart.getIdentify(), null);
		
		mModemSocket = ModemSocket.getInstance("Broadcom_VD");

		// Any earlier link on this socket object is torn down before a new one is established.
		mModemSocket.destroy();
		try {
			if (!mModemSocket.communicationEstablish()) {

				report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(), ConstsXdsl.EnumReportKinds.InitError.getIdentify(), new XdslException("Login fault", "").getListBundle());

				mModemSocket.destroy();
				return false;

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			LogXdslBase.i(TAG, "initSocket:PhyServer初始化线程检测到Interrupt，退出");
			return false;

		} catch (Exception e) {
			e.printStackTrace();
			report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(), ConstsXdsl.EnumReportKinds.InitError.getIdentify(), new XdslException("Xdsl init fault", "").getListBundle());
			mModemSocket.destroy();
			return false;
		}
		if (null == mModemSocket) {
			report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(), ConstsXdsl.EnumReportKinds.InitError.getIdentify(), new XdslException("Xdsl init fault,reason unknown", "").getListBundle());

			return false;
		} else {

			report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(), ConstsXdsl.EnumReportKinds.InitSuccess.getIdentify(), null);
		}

		if (!mDeamonModemClock.isRunning()) {
			mDeamonModemClock.runAsThread();
		}
		if (!mDeamonModemCommander.isRunning()) {
			mDeamonModemCommander.runAsThread();
		}

		return true;
	}

	// ==============================run begin==============================
	public void run() {

		// Resets the logic factory and poller state (showtime memory, PVC, DSLAM and mode re-read
		// flags, activation count, parsed lists), then connects; this thread ends when initSocket
		// returns, while polling goes on in the commander and clock threads.
		VDBroadcomLogicFactory.reset();
		mDeamonModemCommander.isPreModeShowtime = false;
		mDeamonModemPvc.isPvcNeedUpdate = true;
		mDeamonModemDSLAM.isDslNeedUpdate = true;
		mTimesTheModemBeenActived = 0;
		mDeamonModemMode.isModeNeedUpdate = true;
		mDeamonModemPvc.clear();
		mDeamonModemDslCondition.clear();
		mDeamonModemChannelBit.clear();
		mDeamonModemDslParam.clear();
		initSocket();// 初始化MODEM
		
		
	}

	// ==============================run end================================

	public void setHandlerLisener(Handler handler) {

		// getInstance returns the existing singleton; the handler is set on this instance.
		MngrHandler = handler;
		getInstance(handler, mModemSocket);
	}

	private static BroadcomPhyServer_VD mSingleton = null;

	/**
	 * Builds the instance on the first call, the only time the handler is used; later calls return
	 * the existing instance, and the socket argument is never used. Each call resets
	 * VDBroadcomLogicFactory.
	 */
	public static BroadcomPhyServer_VD getInstance(Handler handler, ModemSocket mModemSocket) {

		if (mSingleton == null) {
			mSingleton = new BroadcomPhyServer_VD(handler);
		}
		VDBroadcomLogicFactory.reset();
		return mSingleton;
	}

	/**
	 * A second call while the starter thread is still connecting does nothing.
	 */
	public void startPhyServer() {

		if (mThreadStartAsBroadcom == null || !mThreadStartAsBroadcom.isAlive()) {

			mThreadStartAsBroadcom = new Thread(this, "BroadcomPhyServer.initSocket");

			mThreadStartAsBroadcom.start();
		}
	}

	/**
	 * Runs the configuration operation named in param under the simple name of EnumXdslOperations,
	 * on the caller's thread. Each listed operation except Delete6Pvc sets isChangePVCnow first,
	 * and the PVC and PTM ones also zero ConstsXdsl.wanshowTime. Any exception, such as a missing
	 * key, an unknown operation name or a malformed PVC name, gives false.
	 */
	public Boolean changeValue(Bundle param) {

		changOkorNo = false;
		try {
			ConstsXdsl.EnumXdslOperations enumXdslOperations = ConstsXdsl.EnumXdslOperations.valueOf(param.getString(ConstsXdsl.EnumXdslOperations.class.getSimpleName()));
			String name = null, Vpi = null, Vci = null;
			int Order;
			switch (enumXdslOperations) {
			case ChangeModemPvc:
				
				isChangePVCnow = true;
				ConstsXdsl.wanshowTime = 0;
				name = param.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Name.name()).trim();

				Vpi = param.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vpi.name());

				Vci = param.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vci.name());
				String oldVPI = "-";
				String oldVCI = "-";
				// The old VPI/VCI come from the last published PVC bundles matched on exact name;
				// the last match wins, and "-" (no match) makes doOperationChangePvc send only the
				// two adds.
				synchronized (resultModemPvc) {
					for (int i = 0; i < resultModemPvc.size(); i++) {
						if (name.equals((String) resultModemPvc.get(i).get("name"))) {
							oldVCI = (String) resultModemPvc.get(i).get("VCI");
							oldVPI = (String) resultModemPvc.get(i).get("VPI");
						}

					}
				}

				LogXdslBase.v("changeValue～～～～～～～～", "PVC设置" + oldVPI + "  /" + oldVCI + "改为：" + Vpi + "/" + Vci);

				changOkorNo = doOperationChangePvc(name, oldVPI, oldVCI, Vpi, Vci);
				return changOkorNo;

			case ChangeModemPvcHaveRouteModeSwitch:

				isChangePVCnow = true;
				ConstsXdsl.wanshowTime = 0;
				name = param.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Name.name()).trim();
				String userName = "";
				String password = "";
				Vpi = param.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vpi.name());
				Vci = param.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vci.name());
				userName = param.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Username.name());
				password = param.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Password.name());
				String oldName = "-";
				String oldServiceVPI = "-";
				String oldServiceVCI = "-";
				synchronized (resultModemPvc) {
					for (int i = 0; i < resultModemPvc.size(); i++) {
						String pvcName = (String) resultModemPvc.get(i).get("name");

						// The existing entry is whichever of "aal5-1" or "pppoa-1" appears last in
						// the list; it is deleted before the one named by name is added.
						if ("aal5-1".equals(pvcName) || "pppoa-1".equals(pvcName)) {
							oldServiceVCI = (String) resultModemPvc.get(i).get("VCI");
							oldServiceVPI = (String) resultModemPvc.get(i).get("VPI");
							oldName = pvcName;
						}

					}
				}
				LogXdslBase.v("changeValue～～～～～～～～", "PVC设置" + oldServiceVPI + "  /" + oldServiceVCI + "改为：" + Vpi + "/" + Vci);

				changOkorNo = doOperationChangePvc(oldName, oldServiceVPI, oldServiceVCI, name, Vpi, Vci, userName, password);
				return changOkorNo;
			case ChangeModemMode:
				isChangePVCnow = true;
				// A missing "order" key gives 0 from getInt, which doOperationChangeModemMode
				// rejects with false.
				Order = param.getInt("order");
				return doOperationChangeModemMode(Order);

			case Restorede:
				isChangePVCnow = true;
				return doOperationRestored();
			case Delete6Pvc:
				return doDelete6Pvc();
			case ChangeModemPtm:

				isChangePVCnow = true;
				ConstsXdsl.wanshowTime = 0;
				name = param.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Name.name()).trim();
				// The Vpi parameter is passed on as the VLAN; ServiceVPI stays null when no entry
				// is named name, which selects deleting ptm0.0 rather than ptm0.
				Vpi = param.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vpi.name());
				String ServiceVPI = null;
				synchronized (resultModemPvc) {
					for (int i = 0; i < resultModemPvc.size(); i++) {
						if (name.equals((String) resultModemPvc.get(i).get("name"))) {

							ServiceVPI = (String) resultModemPvc.get(i).get("VPI");
						}

					}
				}

				LogXdslBase.v("changeValue～～～～～～～～", "Ptm设置" + name + "~" + Vpi);
				changOkorNo = doOperationChangePTM(name, ServiceVPI, Vpi);
				return changOkorNo;
			default:
				return false;

			}

		} catch (Exception e) {
			return false;
		}

	}

	// ==============================get data==============================

	public ArrayList<Bundle> getdata(ConstsXdsl.EnumDataKinds enumDataKinds) {
		// Returns the live Bundle list for the kind, or null when it is empty; Pvc and ModemMode
		// return their list even when empty, and a null kind gives null.
		if (enumDataKinds == null) {
			return null;
		}
		switch (enumDataKinds) {
		case Condtion:
			if (resultModemConditon.isEmpty()) {
				
				return null;
			} else {

				return resultModemConditon;
			}

		case Params:
			if (resultPhyData.isEmpty()) {
				return null;
			} else {

				return resultPhyData;
			}

		case ErrorStatistics:
			if (resultErrorStatistic.isEmpty()) {
				
				return null;
			} else {

				return resultErrorStatistic;
			}

		case ChannelBits:
			if (resultChannelbit.isEmpty()) {
				return null;
			} else {

				return resultChannelbit;
			}

		case Pvc:

			return resultModemPvc;

		case PbParam:
			if (resultPbParam.isEmpty()) {
				return null;
			} else {

				return resultPbParam;
			}

		case ModemMode:

			return resultModemMode;

		case DsLAN:
			if (resultDSLAM.isEmpty()) {
				return null;
			} else {
				return resultDSLAM;
			}

		case SNRinfo:
			if (resultSNR.isEmpty()) {
				return null;
			} else {
				return resultSNR;
			}

		case QLNinfo:
			return resultQLN.isEmpty() ? null : resultQLN;

		case HLOGinfo:
			return resultHLOG.isEmpty() ? null : resultHLOG;

		default:
			return null;

		}

	}

	// ==============================report to manager
	private void report2Mnger(long what, long arg1, long arg2, Object obj) {

		// Posts after a 500 ms delay, narrowing the long arguments to int; nothing is sent without
		// a handler. The clock uses arg2 for elapsed milliseconds, the polls for the data kind.
		if (null != MngrHandler) {

			Message msgFromPhyServerInterface = MngrHandler.obtainMessage((int) what, (int) arg1, (int) arg2, obj);

			MngrHandler.sendMessageDelayed(msgFromPhyServerInterface, 500);
		}
	}

	/**
	 * Interrupts the starter thread, asks the clock and commander to stop (interrupt only, with no
	 * wait for them to end), sends "quit" with a 500 ms wait and destroys the socket.
	 */
	public void closeServer() {
		LogXdslBase.w(TAG, "closeServer");
		if (mThreadStartAsBroadcom != null) {
			if (!mThreadStartAsBroadcom.isInterrupted()) {
				mThreadStartAsBroadcom.interrupt();
				mThreadStartAsBroadcom = null;

			}
		}

		if (mDeamonModemClock != null) {

			mDeamonModemClock.StopThisThread();
		}

		if (mDeamonModemCommander != null) {

			mDeamonModemCommander.StopThisThread();
		}
		if (null != mModemSocket) {
			try {
				mModemSocket.interactive("quit", 500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			mModemSocket.destroy();
		}
	}

	/**
	 * Same copy as transListMap2ListBundle, then adds the activation count as a string to the
	 * first bundle under the key ConstsXdsl holds for idActivedTimes; an empty result gets no
	 * count.
	 */
	private void transListMap2ListBundle4Condtion(List<Map<String, Object>> ListMap, List<Bundle> ListBundle) {

		if (ListBundle == null) {
			return;
		}
		transListMap2ListBundle(ListMap, ListBundle);
		if (ListBundle.size() == 0) {
			Log.v(TAG, "LB.SIZE  =   0((((((((((((((((");
			return;
		}
		String keyName = ConstsXdsl.ModemParams.Condition.RefinedKeysArrayAdditional[ConstsXdsl.ModemParams.Condition.RefinedKeysEnumAdditional.idActivedTimes.ordinal()];
		if (ListBundle.get(0) != null) {
			ListBundle.get(0).putString(keyName, String.valueOf(mTimesTheModemBeenActived));
		}

	}

	// =======================abstract Thread====================================================
	abstract class BroadcomModemAbstrace implements Runnable {
		protected String TAG = "BroadcomModemAbstrace";
		/**
		 * Minimum spacing in milliseconds between periodStep returns: 2000 by default, 4000 for
		 * the commander and 1000 for the clock.
		 */
		protected long mPeriod = 2000;
		/**
		 * Time of the previous periodStep; starting at 0 makes the first call return without
		 * sleeping.
		 */
		long mpretime = 0;
		public Thread mThread = null;
		ArrayList<Map<String, Object>> resultArrayList = new ArrayList<Map<String, Object>>();
		ArrayList<Bundle> resultArrayBundle = new ArrayList<Bundle>();

		/**
		 * Calls runOnce until the thread is interrupted. An IOException is logged and the loop
		 * continues; an InterruptedException or the interrupt flag ends it after clear(). Here
		 * only the clock and commander run this loop; the other pollers' runOnce is called from
		 * the commander's thread.
		 */
		public void run() {

			LogXdslBase.w(TAG, TAG + "is Startings now");
			while (!Thread.currentThread().isInterrupted()) {
				try {
					if (Thread.currentThread().isInterrupted()) {
						LogXdslBase.d(TAG, TAG + "::run isInterrupted，退出");
						clear();
						return;
					}

					LogXdslBase.d(TAG, TAG + "::runOnce");
					runOnce();
				} catch (InterruptedException e) {
					e.printStackTrace();
					LogXdslBase.d(TAG, TAG + "::run 收到中止线程的信号，退出");

					clear();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					LogXdslBase.d(TAG, TAG + "::run 异常 " + e.getMessage());
					continue;
				}

			}
			clear();
			LogXdslBase.d(TAG, TAG + "::run 执行完毕，退出");

		}

		abstract public void runOnce() throws InterruptedException, IOException;

		/**
		 * Sleeps for what remains of mPeriod since the previous call, then records the time.
		 * Example: mPeriod 2000, previous step at t, now t+500, so it sleeps 1500 ms. The flag
		 * checks before and after turn an interrupt set while polling into InterruptedException
		 * for the caller.
		 */
		protected void periodStep() throws InterruptedException {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}

			long currentTime = new Date().getTime();
			long interval = currentTime - mpretime;

			if (interval < mPeriod) {
				Thread.sleep(mPeriod - interval);
			}

			mpretime = new Date().getTime();
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
		}

		/**
		 * Returns the live thread when one is running, so repeated calls never start a second loop
		 * for the same poller.
		 */
		public Thread runAsThread() {
			LogXdslBase.d(TAG, TAG + "::runAsThread");
			new Exception().printStackTrace();
			if (isRunning()) {
				return mThread;
			}
			mThread = new Thread(this, TAG);
			mThread.start();

			return mThread;

		}

		public boolean isRunning() {
			if (null != mThread) {
				return mThread.isAlive();
			} else {
				return false;
			}
		}

		/**
		 * Interrupts a live thread and returns true in every case; it does not wait for the loop
		 * to finish.
		 */
		public boolean StopThisThread() {
			LogXdslBase.d(TAG, TAG + "::StopThisThread as below");
			if (null != mThread) {
				if (mThread.isAlive()) {
					mThread.interrupt();
					return true;
				} else {
					return true;
				}
			} else {
				return true;
			}

		}

		/**
		 * Hook for subclasses to drop their data when the loop ends or the commander resets them.
		 */
		protected void clear() {
		}

		/**
		 * Unlike report2Mnger, these overloads post immediately.
		 */
		protected void report2MngrHandler(int what) {
			if (null != MngrHandler) {
				Message msg = MngrHandler.obtainMessage(what);
				MngrHandler.sendMessage(msg);
			}
		}

		protected void report2MngrHandler(int what, Object obj) {
			if (null != MngrHandler) {
				Message msg = MngrHandler.obtainMessage(what, obj);
				MngrHandler.sendMessage(msg);
			}
		}

		protected void report2MngrHandler(int what, int arg1, int arg2, Object obj) {
			if (null != MngrHandler) {
				Message msg = MngrHandler.obtainMessage(what, obj);
				MngrHandler.sendMessage(msg);
			}
		}

		public ArrayList<Bundle> getData() {
			return resultArrayBundle;
		}

	}

	// =========================BroadcomModem Condition================
	public class BroadcomModemCondition extends BroadcomModemAbstrace {

		public BroadcomModemCondition() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			// Reads "adsl info --stats" into the condition list with a 500 ms wait, with no
			// periodStep of its own, so it is paced by the commander. When both the read and
			// rveCurrect_b are good it publishes with the activation count; a failed or capped
			// read empties the parse list but leaves the last published bundles.
			synchronized (operationSyncObject) {
				if (isChangePVCnow) {
					return;
				}
				Log.e(TAG, "adsl info --stats    获取到与斥变量　　　　----CONDITION");
				boolean isPrepareDataTobParsed = handleInteractiveData("adsl info --stats", "BROADCOM_COMM_DSL_MODEM_CONDITION", mresultModemConditon, 500);

				if (isPrepareDataTobParsed) {

					LogXdslBase.v("打", "mresultModemConditon" + mresultModemConditon.size());
				} else {
					// The commander's showtime check that follows reads this list, so after a
					// failure it works on an empty list.
					mresultModemConditon.clear();
					SenterLog.e(TAG, "adsl info --stats    命令没有收到猫的返回数据！");
				}
				if (rveCurrect_b && isPrepareDataTobParsed) {
					transListMap2ListBundle4Condtion(mresultModemConditon, resultModemConditon);

					ReportMngr2Update();
				}

			}
		}

		/**
		 * Posts the condition bundles with arg2 0.
		 */
		public void ReportMngr2Update() {
			report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Condtion.getIdentify(), 0, resultModemConditon);
		}

		@Override
		protected void clear() {
			mresultModemConditon.clear();
			resultModemConditon.clear();

		}
	}

	// BroadcomModem PHY==================
	public class BroadcomModemPhy extends BroadcomModemAbstrace {

		public BroadcomModemPhy() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (operationSyncObject) {
				if (isChangePVCnow) {
					return;
				}
				Log.e(TAG, "adsl info --stats    获取到与斥变量　　　　----PHY");
				// periodStep runs inside the monitor, so a configuration call can wait up to
				// mPeriod here.
				periodStep();
				// Same stats command as the condition poll, parsed with the PHY parser chosen by
				// the code "adsl info --stats".
				boolean isPrepareDataTobParsed = handleInteractiveData("adsl info --stats", "adsl info --stats", mresultPhyData, 500);

				if (isPrepareDataTobParsed == false) {
					SenterLog.e(TAG, "adsl info --stats    命令没有收到猫的返回数据！----PHY");
					mresultPhyData.clear();
				}
				if (rveCurrect_b && isPrepareDataTobParsed) {

					transListMap2ListBundle(mresultPhyData, resultPhyData);
					report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Params.getIdentify(), 0, resultPhyData);
					SenterLog.e(TAG, "adsl info --stats    发送消息更新数据　　　　----PHY");
				}

			}
		}

		@Override
		protected void clear() {
			mresultPhyData.clear();
			resultPhyData.clear();

		}
	}

	// Broadcom ModemERR
	public class BroadcomModemErr extends BroadcomModemAbstrace {

		public BroadcomModemErr() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (operationSyncObject) {
				if (isChangePVCnow) {
					return;
				}
				periodStep();
				Log.e(TAG, "adsl info --stats    获取到与斥变量　　　　----ERR");
				// The code BROADCOM_COMM_DSL_ERR selects the error-statistics parser for the same
				// stats reply.
				boolean isPrepareDataTobParsed = handleInteractiveData("adsl info --stats", "BROADCOM_COMM_DSL_ERR", mresultErrorStatistic, 500);

				if (isPrepareDataTobParsed == false) {
					SenterLog.e(TAG, "adsl info --stats    命令没有收到猫的返回数据！----误码");
					mresultErrorStatistic.clear();
				}
				if (rveCurrect_b && isPrepareDataTobParsed) {
					transListMap2ListBundle(mresultErrorStatistic, resultErrorStatistic);
					report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.ErrorStatistics.getIdentify(), 0, resultErrorStatistic);

				}

			}
		}

		@Override
		protected void clear() {
			mresultErrorStatistic.clear();
			resultErrorStatistic.clear();

		}
	}

	// =======================
	private class BroadcomModemCommander extends BroadcomModemAbstrace {
		/**
		 * Showtime state seen on the previous commander cycle; run() sets it false, so the first
		 * showtime after a start counts as an activation.
		 */
		boolean isPreModeShowtime = false;

		public BroadcomModemCommander() {
			super();
			// A 4 s cycle; the clock keeps its own 1 s period on a separate thread.
			mPeriod = 4000;
			TAG = "ModemCommander";
		}

		@Override
		public void runOnce() throws InterruptedException {
			runOnceAll();
		}

		/**
		 * One commander cycle: PVC and mode re-reads (each only when flagged), then the 4 s period
		 * wait, then the condition poll, the showtime edge check, and the PHY, error, DSLAM, PB,
		 * bit, SNR, HLOG and QLN polls in that order. Every call runs on this thread, so a slow
		 * reply to one poll delays all that follow it.
		 */
		public void runOnceAll() throws java.lang.InterruptedException {

			try {

				mDeamonModemPvc.runOnce();
			
				LogXdslBase.d(TAG, "Modem Dsl Pvc runonceall");
				mDeamonModemMode.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl mode runonceall");
				periodStep();
				mDeamonModemDslCondition.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl Config");

				{
					// A condition logic is built over the freshly parsed condition list to read
					// showtime; a change from false to true counts one activation and flags the
					// DSLAM vendor data for re-reading.
					VDBroadcomModeCondition brMC = (VDBroadcomModeCondition) VDBroadcomLogicFactory.createLogic("BROADCOM_COMM_DSL_MODEM_CONDITION", mresultModemConditon);
					boolean isModemDslDeamon_Showtime = brMC.isModeShowingtime();

					LogXdslBase.d("打印一下猫当前的连接状态", (String) brMC.getCurrentState());

					if (isModemDslDeamon_Showtime != isPreModeShowtime) {
						if (isModemDslDeamon_Showtime == true) {
							mTimesTheModemBeenActived++;

							LogXdslBase.d(TAG, "激活次数加1");
							mDeamonModemDSLAM.isDslNeedUpdate = true;
						}
						isPreModeShowtime = isModemDslDeamon_Showtime;
					}

				}

				mDeamonModemDslParam.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl Param");
				mDeamonModemDslErr.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl ErrorCode");

				mDeamonModemDSLAM.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl DSLAM");
				mDeamonModemPbParam.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl PbParam");
				mDeamonModemChannelBit.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl ChannelBit");
				mDeamonModemSNR.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl SNR");
				mDeamonModemHLOG.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl Hlog");
				
				mDeamonModemQLN.runOnce();
			

			} catch (IOException e) {
				// An IOException from any poll ends the cycle: the PVC and mode parse lists are
				// emptied, RunningError is reported unless already interrupted, and the thread
				// interrupts itself so run() exits through clear(). A later initSocket starts a
				// new commander.
				e.printStackTrace();
				mresultModemPvc.clear();
				mresultModemMode.clear();
				if (!Thread.currentThread().isInterrupted()) {
					report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(), ConstsXdsl.EnumReportKinds.RunningError.getIdentify(), new XdslException("Running Error detected", e).getListBundle());
				}
				Thread.currentThread().interrupt();
			}

		}

		@Override
		protected void clear() {
			// Runs when the commander loop ends; the PVC, DSLAM and mode clear() calls also re-arm
			// their re-reads for the next start.
			mDeamonModemDslParam.clear();
			mDeamonModemDslErr.clear();
			mDeamonModemChannelBit.clear();
			mDeamonModemPvc.clear();
			mDeamonModemChannelBit.clear();
			mDeamonModemDSLAM.clear();
			mDeamonModemMode.clear();
			mDeamonModemPbParam.clear();
		}
	};

	// Broadcom ChannelBit
	public class BroadcomChannelBit extends BroadcomModemAbstrace {
		/**
		 * True once the emptied bit data has been posted after showtime ended, so that empty post
		 * happens once per drop rather than every cycle.
		 */
		boolean isEmpty = false;
		int listSize = 1;

		public BroadcomChannelBit() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (operationSyncObject) {
				if (isChangePVCnow) {
					return;
				}
				Log.e(TAG, "adsl info --    获取到与斥变量　　　　----BIT");
				periodStep();

				// Bits are read only when the condition logic the factory holds under idDslConfig
				// reports showtime; while the factory has none, nothing is read or posted.
				VDBroadcomModeCondition brMC = (VDBroadcomModeCondition) VDBroadcomLogicFactory.getSubInstance(VDBroadcomLogicFactory.idInstance.idDslConfig);
				LogXdslBase.v(TAG, "===============mresultChannelbit() = " + mresultChannelbit.size());
				if (null != brMC) {
					if (brMC.isModeShowingtime()) {
						boolean isPrepareDataTobParsed = handleInteractiveData("adsl info --Bits", "adsl info --Bits", mresultChannelbit, 500);
						if (true == isPrepareDataTobParsed) {
							LogXdslBase.d(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^发送过要BIT图的命令……………………………………");
						} else {
							LogXdslBase.d(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^要BIT图的命令没有发送成功……………………………………");
							mresultChannelbit.clear();
						}
						listSize = mresultChannelbit.size();

						// Only parsed sizes in this set are posted; any other size keeps the
						// previously posted bundles. A failed read empties the list, so size 0
						// posts an empty list.
						if (listSize == 256 || listSize == 512 || listSize == 4096 || listSize == 8192 || listSize == 0 || listSize == 0x1009 || listSize == 0x2009) {
							transListMap2ListBundle(mresultChannelbit, resultChannelbit);
							report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.ChannelBits.getIdentify(), 0, resultChannelbit);
						}

						isEmpty = false;
						Log.e(TAG, "adsl info --    发送消息更新数据　　　　----Bit");
					} else if (!isEmpty) {
						LogXdslBase.d(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^要BIT图信息清空……………………………………");
						mresultChannelbit.clear();
						transListMap2ListBundle(mresultChannelbit, resultChannelbit);
						isEmpty = true;
						report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.ChannelBits.getIdentify(), 0, resultChannelbit);
						Log.e(TAG, "adsl info --    发送消息更新数据　　　　----Bit");

					}

				}

			}

		}

		@Override
		protected void clear() {
			mresultChannelbit.clear();
			resultChannelbit.clear();

		}

	}

	// PbParam
	public class BroadcomPbParam extends BroadcomModemAbstrace {

		public BroadcomPbParam() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			// Reads "adsl info --pbParams" every cycle regardless of showtime, with the 100 ms
			// minimum wait; only a good read is posted, otherwise the parse list is emptied and
			// the last bundles stay.
			synchronized (operationSyncObject) {
				if (isChangePVCnow) {
					return;
				}
				Log.e(TAG, "adsl info --   获取到与斥变量　　　　----PBPARAM");
				boolean isPrepareDataTobParsed = handleInteractiveData("adsl info --pbParams", "adsl info --pbParams", mresultPbParam, 0);
				if (isPrepareDataTobParsed == false) {
					mresultPbParam.clear();
				}
				if (isPrepareDataTobParsed) {

					transListMap2ListBundle(mresultPbParam, resultPbParam);
					report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.PbParam.getIdentify(), 0, resultPbParam);
					Log.e(TAG, "adsl info --    发送消息更新数据　　　　----PBPARAM");
				}

			}
		}

		@Override
		protected void clear() {
			mresultPbParam.clear();
			resultPbParam.clear();

		}
	}

	// 模式
	public class BroadcomModemMode extends BroadcomModemAbstrace {
		/**
		 * Set by updateMode and clear(); runOnce reads the mode only while it is true.
		 */
		boolean isModeNeedUpdate = true;

		public BroadcomModemMode() {
			super();
		}

		/**
		 * Reads "adsl profile --show" and posts the mode list; a parse that succeeds but yields no
		 * entries counts as failure so runOnce retries.
		 */
		public boolean ReadMode() throws java.lang.InterruptedException, IOException {
			synchronized (operationSyncObject) {

				Log.e(TAG, "adsl info --    获取到与斥变量　　　　----mode");
				boolean isPrepareDataTobParsed = handleInteractiveData("adsl profile --show", "adsl profile --show", mresultModemMode, 0);

				if (isPrepareDataTobParsed == false) {

					mresultModemMode.clear();
				} else {

					if (mresultModemMode.size() != 0) {
						transListMap2ListBundle(mresultModemMode, resultModemMode);

						report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.ModemMode.getIdentify(), 0, resultModemMode);
					} else {
						isPrepareDataTobParsed = false;
					}
				}
				Log.e(TAG, "adsl info --    发送消息更新数据　　　　----mode");
				return isPrepareDataTobParsed;

			}
		}

		public void updateMode() {

			isModeNeedUpdate = true;

		}

		/**
		 * Not gated by isChangePVCnow, so it runs during a pending change; a failure re-arms the
		 * flag for the next cycle and a success ends the pause changeValue started. An interrupt
		 * from ReadMode sets the flag again so the commander loop exits.
		 */
		@Override
		public void runOnce() {

			if (isModeNeedUpdate == false) {

				return;
			}
			isModeNeedUpdate = false;
			boolean isSucceed = false;
			LogXdslBase.d(TAG, "************************开始show  ");
			try {
				isSucceed = ReadMode();
			} catch (InterruptedException e) {
				isSucceed = false;
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (IOException e) {
				isSucceed = false;
				e.printStackTrace();
			}

			if (isSucceed == false) {

				isModeNeedUpdate = true;

			} else {

				isChangePVCnow = false;
			}
			LogXdslBase.d(TAG, "************************完成 show");

		}

		@Override
		protected void clear() {
			mresultModemMode.clear();
			resultModemMode.clear();
			isModeNeedUpdate = true;

		}
	}

	// DSLAM
	public class BroadcomDSLAM extends BroadcomModemAbstrace {
		/**
		 * Set by the commander on each new showtime and by clear(); a successful read leaves it
		 * false.
		 */
		boolean isDslNeedUpdate = true;

		public BroadcomDSLAM() {
			super();
		}

		/**
		 * Reads "adsl info --vendor". Any field whose value is "-" marks the data as not yet
		 * available, so nothing is posted and false makes runOnce retry next cycle. A good read
		 * with no entries returns true without posting. An IOException empties the bundles without
		 * a post and returns false.
		 */
		public boolean ReadDslam() throws InterruptedException {
			synchronized (operationSyncObject) {
				boolean isPrepareDataTobParsed = false;
				try {
					isPrepareDataTobParsed = handleInteractiveData("adsl info --vendor", "adsl info --vendor", mresultDSLAM, 500);
				} catch (IOException e1) {

					e1.printStackTrace();
					mresultDSLAM.clear();
					transListMap2ListBundle(mresultDSLAM, resultDSLAM);
				}

				if (isPrepareDataTobParsed == false) {

					mresultDSLAM.clear();
				} else {

					if (mresultDSLAM.size() != 0) {
						for (Map<String, Object> map : mresultDSLAM) {
							Set<String> key = map.keySet();
							for (Iterator<String> it = key.iterator(); it.hasNext();) {
								String s = it.next();

								if ("-".equals(map.get(s))) {
									isPrepareDataTobParsed = false;

								}

							}
						}
						if (isPrepareDataTobParsed) {
							transListMap2ListBundle(mresultDSLAM, resultDSLAM);

							report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.DsLAN.getIdentify(), 0, resultDSLAM);
						} else {
							return false;
						}

					}

				}
				return isPrepareDataTobParsed;
			}
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			// Unlike the PVC and mode reads, the DSLAM read waits for isChangePVCnow to clear.
			if (isChangePVCnow) {
				return;
			}
			if (isDslNeedUpdate == false) {

				return;
			}
			isDslNeedUpdate = false;
			if (ReadDslam() == false) {

				isDslNeedUpdate = true;
			}

		}

		@Override
		protected void clear() {
			mresultDSLAM.clear();
			resultDSLAM.clear();
			isDslNeedUpdate = true;
		}
	}

	// PVC
	private class BroadcomModemPvc extends BroadcomModemAbstrace {
		/**
		 * Set by updatePvc, clear() and retries; runOnce reads wan show only while it is true.
		 */
		boolean isPvcNeedUpdate = true;

		private BroadcomModemPvc() {
			super();

		}

		/**
		 * Runs "wan show" through the PVC parser; a good read rebuilds and posts the bundles, a
		 * failed one empties the parse list but leaves the last bundles, and an IOException also
		 * empties the bundles without posting.
		 */
		public boolean Read() throws java.lang.InterruptedException {
			synchronized (operationSyncObject) {
				Log.e(TAG, "adsl info --    获取到与斥变量　　　　----PVC");

				boolean isPrepareDataTobParsed = false;
				try {
					isPrepareDataTobParsed = handleInteractiveData("wan show", "wan show", mresultModemPvc, 0);
				
					LogXdslBase.d(TAG, "mresultModemPvc.size()==" + mresultModemPvc.size() + "retB=" + isPrepareDataTobParsed);
					if (false == isPrepareDataTobParsed) {
						mresultModemPvc.clear();

					} else {

						transListMap2ListBundle(mresultModemPvc, resultModemPvc);

						LogXdslBase.v("PVC--------", "mresultModemPvc" + String.valueOf(mresultModemPvc));
						report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Pvc.getIdentify(), 0, resultModemPvc);
						isPrepareDataTobParsed = true;

					}
				} catch (IOException e1) {

					e1.printStackTrace();
					mresultModemPvc.clear();
					transListMap2ListBundle(mresultModemPvc, resultModemPvc);

				}

				Log.e(TAG, "adsl info --    发送消息更新数据　　　　----PVC");
				return isPrepareDataTobParsed;

			}
		}

		public void updatePvc() {

			isPvcNeedUpdate = true;

		}

		@Override
		protected void clear() {
			mresultModemPvc.clear();
			resultModemPvc.clear();
			isPvcNeedUpdate = true;
			PvcUpdateTime = 3;
		}

		/**
		 * A failed wan show keeps the flag set so the next cycle retries, and bumps
		 * ConstsXdsl.wanshowTime; after five failures in a row the socket is set up again and the
		 * PVCs are read anew. Success resumes the paused pollers.
		 */
		@Override
		public void runOnce() throws java.lang.InterruptedException {

			if (isPvcNeedUpdate == false) {

				return;
			}
			isPvcNeedUpdate = false;

			boolean isSucceed = false;

			LogXdslBase.d(TAG, "************************开始wan show");

			isSucceed = Read();

			// Five failures in a row raise wanshowtime to 5; the sixth resets it to 0 and calls
			// initSocket, keeping the flag set so the next cycle reads again.
			// ConstsXdsl.wanshowTime counts only the first five and is zeroed by changeValue.
			if (isSucceed == false && wanshowtime < 5) {
				isPvcNeedUpdate = true;
				ConstsXdsl.wanshowTime++;
				wanshowtime++;

			} else if (wanshowtime >= 5 && isSucceed == false) {
				wanshowtime = 0;
				isPvcNeedUpdate = true;
				initSocket();
				LogXdslBase.d(TAG, "************************出现猫不向上返数重新初始化Socket%%%%%%%%%%%%%%%%");

			} else if (isSucceed) {
				wanshowtime = 0;
				isChangePVCnow = false;

			}

			LogXdslBase.d(TAG, "********isChangePVCnow***********完成wan show" + isChangePVCnow);

		}
	}

	// SNR
	public class BroadcomSNR extends BroadcomModemAbstrace {
		boolean isEmpty = false;

		public BroadcomSNR() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (operationSyncObject) {
				if (isChangePVCnow) {
					return;
				}
				periodStep();

				// Same showtime gate as the bit poll, with an empty list posted once when showtime
				// ends.
				VDBroadcomModeCondition brMC = (VDBroadcomModeCondition) VDBroadcomLogicFactory.getSubInstance(VDBroadcomLogicFactory.idInstance.idDslConfig);
				if (null != brMC) {
					if (brMC.isModeShowingtime()) {
						Log.e(TAG, "adsl info --    获取到与斥变量　　　　----SNR");
						boolean isPrepareDataTobParsed = handleInteractiveData("adsl info --SNR", "adsl info --SNR", mresultSNR, 0);

						if (true == isPrepareDataTobParsed) {

						} else {

							mresultSNR.clear();
						}

						int listSize = mresultSNR.size();

						// This set lacks 0x2009, so a reply of that size is parsed but not posted.
						if (listSize == 256 || listSize == 512 || listSize == 4096 || listSize == 8192 || listSize == 0 || listSize == 0x1009) {
							transListMap2ListBundle(mresultSNR, resultSNR);
							report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.SNRinfo.getIdentify(), 0, resultSNR);
						}

						isEmpty = false;
						Log.e(TAG, "adsl info --    发送消息更新数据　　　　----SNR");
					} else if (!isEmpty) {
						LogXdslBase.d(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^要SNR图信息清空……………………………………");
						mresultSNR.clear();
						transListMap2ListBundle(mresultSNR, resultSNR);
						isEmpty = true;
						report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.SNRinfo.getIdentify(), 0, resultSNR);
						Log.e(TAG, "adsl info --    发送消息更新数据　　　　----SNR");

					}

				}

			}

		}

		@Override
		protected void clear() {
			mresultSNR.clear();
			resultSNR.clear();

		}

	}

	// QLN
	public class BroadcomQLN extends BroadcomModemAbstrace {
		boolean isEmpty = false;

		public BroadcomQLN() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (operationSyncObject) {
				if (isChangePVCnow) {
					return;
				}
				periodStep();

				// Same gate and once-only empty post as SNR, with a 500 ms reply wait.
				VDBroadcomModeCondition brMC = (VDBroadcomModeCondition) VDBroadcomLogicFactory.getSubInstance(VDBroadcomLogicFactory.idInstance.idDslConfig);
				if (null != brMC) {
					if (brMC.isModeShowingtime()) {
						Log.e(TAG, "adsl info --    获取到与斥变量　　　　----QLN");
						boolean isPrepareDataTobParsed = handleInteractiveData("adsl info --QLN", "adsl info --QLN", mresultQLN, 500);

						if (true == isPrepareDataTobParsed) {

						} else {

							mresultQLN.clear();
						}

						int listSize = mresultQLN.size();

						// Accepted sizes match the SNR set.
						if (listSize == 256 || listSize == 512 || listSize == 4096 || listSize == 8192 || listSize == 0 || listSize == 0x1009) {
							transListMap2ListBundle(mresultQLN, resultQLN);
							report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.QLNinfo.getIdentify(), 0, resultQLN);
						}

						isEmpty = false;
						Log.e(TAG, "adsl info --    发送消息更新数据　　　　----QLN");
					} else if (!isEmpty) {
						LogXdslBase.d(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^要QLN图信息清空……………………………………");
						mresultQLN.clear();
						transListMap2ListBundle(mresultQLN, resultQLN);
						isEmpty = true;
						report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.QLNinfo.getIdentify(), 0, resultQLN);
						Log.e(TAG, "adsl info --    发送消息更新数据　　　　----QLN");

					}

				}

			}

		}

		@Override
		protected void clear() {
			mresultQLN.clear();
			resultQLN.clear();

		}

	}

	// HLOG
	public class BroadcomHLOG extends BroadcomModemAbstrace {
		boolean isEmpty = false;

		public BroadcomHLOG() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (operationSyncObject) {
				if (isChangePVCnow) {
					return;
				}
				periodStep();

				// Same gate as SNR and QLN with a 500 ms reply wait.
				VDBroadcomModeCondition brMC = (VDBroadcomModeCondition) VDBroadcomLogicFactory.getSubInstance(VDBroadcomLogicFactory.idInstance.idDslConfig);
				if (null != brMC) {
					if (brMC.isModeShowingtime()) {
						Log.e(TAG, "adsl info --    获取到与斥变量　　　　----HLOG");
						boolean isPrepareDataTobParsed = handleInteractiveData("adsl info --Hlog", "adsl info --Hlog", mresultHLOG, 500);

						if (true == isPrepareDataTobParsed) {

						} else {

							mresultHLOG.clear();
						}

						int listSize = mresultHLOG.size();

						// Accepted sizes match the bit poll's, including 0x2009.
						if (listSize == 256 || listSize == 512 || listSize == 4096 || listSize == 8192 || listSize == 0 || listSize == 0x1009 || listSize == 0x2009) {
							transListMap2ListBundle(mresultHLOG, resultHLOG);
							report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.HLOGinfo.getIdentify(), 0, resultHLOG);
						}

						isEmpty = false;
						Log.e(TAG, "adsl info --    发送消息更新数据　　　　----HLOG");
					} else if (!isEmpty) {
						LogXdslBase.d(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^要HLOG图信息清空……………………………………");
						mresultHLOG.clear();
						transListMap2ListBundle(mresultHLOG, resultHLOG);
						isEmpty = true;
						report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.HLOGinfo.getIdentify(), 0, resultHLOG);
						Log.e(TAG, "adsl info --    发送消息更新数据　　　　----HLOG");

					}

				}

			}

		}

		@Override
		protected void clear() {
			mresultHLOG.clear();
			resultHLOG.clear();

		}

	}

	// =========================Monitors Thread================
	private class ThreadModemClock extends BroadcomModemAbstrace {
		/**
		 * Milliseconds since mtimeBegain, sent as arg2 of each Time report after narrowing to int.
		 */
		long mTimeEclipsed = new Long(0);
		/**
		 * elapsedRealtime at the first tick after runAsThread; 0 means not yet set.
		 */
		long mtimeBegain;

		public ThreadModemClock() {
			super();
			mPeriod = 1000;
			TAG = "ThreadModemClock";
		}

		@Override
		public void runOnce() throws InterruptedException {
			// Ticks once per second with the elapsed time since start; elapsedRealtime keeps
			// counting through device sleep and ignores wall-clock changes.
			if (mtimeBegain == 0) {

				mtimeBegain = SystemClock.elapsedRealtime();
			}

			periodStep(); 
			mTimeEclipsed = SystemClock.elapsedRealtime() - mtimeBegain;

			report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Time.getIdentify(), mTimeEclipsed, null);

		};

		@Override
		public boolean StopThisThread() {
			return super.StopThisThread();
		}

		@Override
		public Thread runAsThread() {
			// Restarting interrupts any previous clock thread and zeroes the start, so elapsed
			// time counts from this start.
			StopThisThread();

			mtimeBegain = 0;

			return super.runAsThread();
		}

	}

}
