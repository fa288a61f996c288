/*
 * Controls the eth0 network card and reads its settings. It powers the card on and off with
 * product-specific waiting, and reads the IP, netmask and MAC from ifconfig output and default
 * gateways from route output. DNS servers live in system properties, and on ST327 they are also
 * pushed to the resolver through ndc commands and recorded in Eth0Recorder. The static entry
 * points all take the NCardManager class lock, so enabling, disabling, static IP, PPPoE, DHCP and
 * DNS changes never overlap. Static IP, PPPoE and DHCP work is handed to LogicStaticIP, LogicPPPoE
 * and LogicDHCP.
 */
package com.ralvivan.support.netmanage;

import android.os.SystemClock;

import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.porting.SystemOper.EthernetCardBuiltMode;
import com.ralvivan.support.porting.SystemOper.Product;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommonExecutorService;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.InetAddressUtils;
import com.ralvivan.support.util.MyRegular;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropOper;

import java.util.ArrayList;
import java.util.List;

public class NCardManager {

	private static final String TAG = "NCardManager";

	/**
	 * Shared single instances: PPPoE, Dhcp and Eth0 have private constructors, so only
	 * NCardManager can create them.
	 */
	static final PPPoE PPPoE = new PPPoE();
	static final Dhcp Dhcp = new Dhcp();
	static final Eth0 eth0 = new Eth0();

	public static synchronized StaticIpResult staticIp(String eth0Ip, String eth0NetMask, String eth0Gateway,
			String eth0Dns1, String eth0Dns2) throws NICCannotOpen {
		// Runs under the class lock, so the static IP change cannot interleave with NCardEnable,
		// NCardDisable, pppoe, dhcp or setSystemDNS.
		return LogicStaticIP.staticIp(eth0Ip, eth0NetMask, eth0Gateway, eth0Dns1, eth0Dns2);
	}

	/**
	 * @param Gateway
	 * @return true if succeed
	 */
	public static synchronized boolean Eth0GateWay(String Gateway) {
		return LogicStaticIP.Eth0GateWay(Gateway);
	}
	
	/**
	 * @param Dns1
	 * @param Dns2
	 * @return true if succeed
	 */
	public static synchronized boolean Eth0DNS(String Dns1, String Dns2) {
		return LogicStaticIP.Eth0DNS(Dns1, Dns2);
	}

	public static synchronized String Eth0DNS1() {
		// Throws IllegalStateException on products other than ST307, ST306B, ST317 and ST327,
		// through Eth0.dns1.
		return eth0.dns1();
	}

	public static synchronized String Eth0DNS2() {
		return eth0.dns2();
	}

	public static synchronized String Eth0GateWay() {
		return eth0.gateway();
	}

	
	/**
	 * Each constant carries the interface name as it appears in the last column of route output
	 * and as passed to the route commands.
	 */
	private static enum NetworkInterface {
		Eth0("eth0"),Wlan0("wlan0"),Ppp0("ppp0"),;
		private final String name;
		private NetworkInterface(String name){this.name=name;}
		private String nameOfNetworkInterface(){return this.name;}
	}
	
	/**
	 * Returns the gateway of the last "default" route whose interface column matches, or "" when
	 * there is none, because the loop does not stop at the first match.
	 */
	private static String getDefaultGatewayOf(NetworkInterface networkInterface){
		final String ifaceName = networkInterface.nameOfNetworkInterface();
		String defaultGateway="";
		final List<String> route=BusyBox.route();
		final int length=route.size();
		// Reused for every route line and cleared before each one, so fields never carry over
		// between lines.
		final List<String> segmentsInRouteItem=new ArrayList<String>();
		if(length>0){
			for (int i=0;i<length;++i) {
				final String[] segments=route.get(i).split(" ");
				segmentsInRouteItem.clear();
				if(segments.length>0){
					// drop the empty pieces produced by repeated spaces
					for (String segment : segments) {
						if(!"".equals(segment)){
							segmentsInRouteItem.add(segment.trim());
						}
					}
					if("default".equals(segmentsInRouteItem.get(0))&&segmentsInRouteItem.get(7).equals(ifaceName)){
						defaultGateway=segmentsInRouteItem.get(1);
					}
				}
			}
		}
		
		return defaultGateway.trim();
	}
	
	/**
	 * A null interface is a no-op that reports success. An empty gateway only deletes the current
	 * default route. A non-empty gateway must be IPv4 and replaces the default route.
	 * newDefaultGatewayInSubnet must not be null, since isEmpty is called on it.
	 */
	private static boolean setSubnetDefaultGatewayWith(NetworkInterface networkInterface,String newDefaultGatewayInSubnet){
		if(networkInterface==null){
			return true;
		}

		final String ifaceName=networkInterface.nameOfNetworkInterface();
		
		// Validation comes before del_default, so a malformed address throws
		// IllegalArgumentException and leaves the existing route untouched.
		if(!newDefaultGatewayInSubnet.isEmpty()&&!InetAddressUtils.isIPv4Address(newDefaultGatewayInSubnet)){
			throw new IllegalArgumentException();
		}
		// The old default is deleted before the new one is added, so when add_default_gw returns
		// false the interface is left with no default route.
		BusyBox.Route.del_default(ifaceName);
		if (newDefaultGatewayInSubnet.isEmpty()) {
			return true;
		} else {
			return BusyBox.Route.add_default_gw(newDefaultGatewayInSubnet, ifaceName);
		}
	}
	
	/**
	 * 开启所有与pppoe拨号有关的功能
	 * 
	 * @throws NICCannotOpen
	 */
	public static void NCardEnable() throws NICCannotOpen {
		// Locking on NCardManager.class is the same lock the synchronized static methods use.
		synchronized (NCardManager.class) {
			
			
			final SystemOper systemOper=SystemOper.getInstance();
			// These four products get the slow path with sleeps and retries; any other product
			// falls to the single unchecked attempt after the switch.
			switch (systemOper.getProduct()) {
			case ST307:
			case ST306B:
			case ST317:
			case ST327:
				// An already powered card returns at once and keeps its Eth0Recorder records.
				if (systemOper.checkEth0Powered()) {
					return;
				}
				// Records are cleared before the External check, so they are cleared even when
				// NICCannotOpen is thrown for an external card.
				Eth0Recorder.clearAllRecordsAndSettings();	// 清除已记录的参数
				if (systemOper.getEthernetCardBuiltMode() == EthernetCardBuiltMode.External) {
					throw new NICCannotOpen();
				}
				
				//try only once
				systemOper.startNetcard();
				// Fixed 5 s settle time after one power-on attempt; the loop below adds up to 3 ×
				// 1 s, so the power check can wait about 8 s in all.
				SystemClock.sleep(1000*5);
				
				// wait to make sure eth0 is powered
				for (int i = 0; i <= 2; ++i) {
					if (systemOper.checkEth0Powered()) {
						break;
					}
					SystemClock.sleep(1000);
				}
				
				if (!systemOper.checkEth0Powered()) {
					throw new NICCannotOpen();
				}
				// Up to four eth0.up attempts, 500 ms apart, stopping once the card reports
				// powered; each attempt turns the DNS-restore flag on, which setSystemDNS
				// otherwise sets only while eth0 is powered.
				for (int i=0;i<=3;++i) {
					eth0.up();
					SystemClock.sleep(500);
					Eth0Recorder.setForWirlessRestoreDnsEnabled(true);
					if (systemOper.checkEth0Powered()) {
						break;
					}
				}
				if (!systemOper.checkEth0Powered()) {
					throw new NICCannotOpen();
				}
				
				return;
			default:
			}
			
			
			// Generic path: one startNetcard call, checked immediately with no wait.
			if (systemOper.checkEth0Powered()) {
				return;
			}
			if (systemOper.getEthernetCardBuiltMode() == EthernetCardBuiltMode.External) {
				throw new NICCannotOpen();
			}
			systemOper.startNetcard();
			if (!systemOper.checkEth0Powered()) {
				throw new NICCannotOpen();
			}
		}
	}
	
	/**
	 * 关闭所有与pppoe拨号有关的功能
	 * 
	 */
	public static synchronized void NCardDisable() {
		// Only a built-in card is stopped; for an external card this does nothing.
		final SystemOper systemOper=SystemOper.getInstance();
		if (EthernetCardBuiltMode.BuiltIn == systemOper.getEthernetCardBuiltMode()) {
			systemOper.stopNetcard();
			final Product product =systemOper.getProduct();
			switch (product) {
			case ST317:
			case ST327:
				Eth0Recorder.clearAllRecordsAndSettings();
				// The 2 s pause runs while holding the class lock, so other synchronized calls
				// wait it out.
				SystemClock.sleep(1000*2);
				break;
			default:
			}
		}
	}

	public static final synchronized PppoeResult pppoe(String username, String password) throws InterruptedException, NICCannotOpen {
		return LogicPPPoE.pppoe(username, password);
	}

	/**
	 * Eth网卡的DHCP
	 * 
	 * @throws InterruptedException
	 * @throws NICCannotOpen
	 */
	public static final synchronized DhcpResult dhcp() throws InterruptedException, NICCannotOpen {
		return LogicDHCP.dhcp();
	}

	/** 设置系统DNS,参数为null时不修改对应的DNS */
	static synchronized void setSystemDNS(String dns1, String dns2) {
		// Both null returns before the product switch, so even unsupported products do not throw.
		if (dns1 == null && dns2 == null) {
			return ;
		}
		if (dns1 != null&&!dns1.isEmpty()&&!InetAddressUtils.isIPv4Address(dns1)) {
			throw new IllegalArgumentException();
		}
		if (dns2 != null&&!dns2.isEmpty()&&!InetAddressUtils.isIPv4Address(dns2)) {
			throw new IllegalArgumentException();
		}
		
		
		// Products outside the listed ones reach the default branch and throw
		// IllegalStateException, after validation.
		switch (SystemOper.getInstance().getProduct()) {
		case ST306B:
		case ST307:
		case ST317:
			if (dns1 != null) {
				SystemPropOper.net.dns1(dns1);
			}
			if (dns2 != null) {
				SystemPropOper.net.dns2(dns2);
			}
			return;
		case ST327:
			if (dns1 == null) {
				dns1 = getDns1OfSystem();
			}
			if (dns2 == null) {
				dns2 = getDns2OfSystem();
			}
			// The eth0 servers are set first, then the eth0 cache is flushed, eth0 is made the
			// default resolver interface, and the default cache is flushed.
			CommunicateShell.postShellComm("ndc resolver setifdns eth0 \"\" " + dns1 + " " + dns2);
			CommunicateShell.postShellComm("ndc resolver flushif eth0");
			CommunicateShell.postShellComm("ndc resolver setdefaultif eth0");
			CommunicateShell.postShellComm("ndc resolver flushdefaultif");
			// Anonymous Runnables can only capture final locals, and dns1 and dns2 may have been
			// reassigned above, so final copies are needed.
			final String strDns1f = dns1;
			final String strDns2f = dns2;
			
			// The five tasks copy the same pair into the system properties and into Eth0Recorder's
			// restore values, and may turn on the restore flag.
			CommonExecutorService.executeSyncUninterruptable(
					new Runnable(){@Override public void run(){SystemPropOper.net.dns1(strDns1f);}}
					,new Runnable(){@Override public void run(){SystemPropOper.net.dns2(strDns2f);}}
					,new Runnable(){@Override public void run(){
						// The flag is only ever turned on here, never off, and only while eth0 is
						// powered.
						if(!Eth0Recorder.getForWirlessRestoreDnsEnabled()){
							//只有当以太网已上电才启用，否则虽然记录了，但是，上电时用不了
							if(SystemOper.getInstance().checkEth0Powered()){
								Eth0Recorder.setForWirlessRestoreDnsEnabled(true);
							}
						}
					}}
					,new Runnable(){@Override public void run(){Eth0Recorder.setForWirlessRestoreDns1(strDns1f);}}
					,new Runnable(){@Override public void run(){Eth0Recorder.setForWirlessRestoreDns2(strDns2f);}}
				);
			return ;
		default:
			throw new IllegalStateException();
		}
	}
	
	/**
	 * Reads the system-wide DNS property; Eth0.dns1 on ST327 and setSystemDNS both rely on it.
	 */
	static String getDns1OfSystem(){
		return SystemPropOper.net.dns1();
	}
	
	static String getDns2OfSystem(){
		return SystemPropOper.net.dns2();
	}
	
	/**
	 * @return 如
	 *         <p>
	 *         Destination Gateway Genmask Flags Metric Ref Use Iface
	 *         </p>
	 *         <p>
	 *         default 192.168.1.1 0.0.0.0 UG 3 0 0 eth0 _
	 *         <p>
	 *         _________192.168.1.0 0.0.0.0 255.255.255.0 U 2 0 0 eth0
	 */
	private static final Routes route() {
		// Each non-null line is split on runs of whitespace. Only lines with exactly eight fields
		// become RouteItems, and the header line starting with "Destination" (any case) is
		// skipped. Lines with any other field count are silently dropped.
		final List<String> rawInfo = BusyBox.route();
		final Routes routes = new Routes();
		for (int i = 0; i < rawInfo.size(); ++i) {
			String line;
			if((line=rawInfo.get(i))==null){continue;}
			final String[] routeInfo = line.trim().split("\\s+");
			if (routeInfo.length == 8 && !routeInfo[0].toUpperCase().equals("Destination".toUpperCase())) {
				final String destination = routeInfo[0];
				final String gateway = routeInfo[1];
				final String genmask = routeInfo[2];
				final String flags = routeInfo[3];
				final String metric = routeInfo[4];
				final String ref = routeInfo[5];
				final String use = routeInfo[6];
				final String iface = routeInfo[7];
				final Routes.RouteItem routeItem = new Routes.RouteItem(destination, gateway, genmask, flags, metric, ref, use, iface);
				routes.add(routeItem);
			}
		}
		return routes;
	}

	private static void printList(List<String> list) {
		// A null list logs nothing; each entry is logged at verbose level under TAG.
		if (list != null) {
			for (String each : list) {
				SenterLog.v(TAG, each);
			}
		}
	}

	private final static class Routes {
		private final ArrayList<RouteItem> routeItems = new ArrayList<RouteItem>();

		private void add(RouteItem e) {
			routeItems.add(e);
		}

		public ArrayList<RouteItem> getRouteItems() {
			// Returns a copy, so callers cannot add to or remove from the parsed routes.
			return new ArrayList<RouteItem>(routeItems);
		}

		/**获取wlan0默认网关
		 */
		public String getWlan0DefaultGateway() {
			// Returns the gateway of the first default route on wlan0 whose gateway passes the
			// four-octet check, or null when none does; the interface name is compared
			// case-insensitively.
			for (int i = 0; i < routeItems.size(); ++i) {
				final RouteItem routeItem = routeItems.get(i);
				if (routeItem.isDefault() && "wlan0".equalsIgnoreCase(routeItem.iface)&&MyRegular.is0to255_0to255_0to255_0to255Ip(routeItem.gateway)) {
					return routeItem.gateway;
				}
			}
			return null;
		}
		
		/**
		 *获取4G默认网关
		 */
		public String getRmnet0DefaultGateway(){
			// Same rule as the wlan0 lookup, applied to rmnet0.
			for(int i=0;i<routeItems.size();++i){
				final RouteItem routeItem = routeItems.get(i);
				if(routeItem.isDefault()&&"rmnet0".equalsIgnoreCase(routeItem.iface)&&MyRegular.is0to255_0to255_0to255_0to255Ip(routeItem.gateway)){
					return routeItem.gateway;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return routeItems.toString();
		}

		public final static class RouteItem {
			/**
			 * Every field is trimmed, so comparisons such as isDefault and the interface checks
			 * are not thrown off by stray spaces.
			 */
			private RouteItem(String destination, String gateway, String genmask, String flags, String metric, String ref, String use, String iface) {
				this.destination = destination.trim();
				this.gateway = gateway.trim();
				this.genmask = genmask.trim();
				this.flags = flags.trim();
				this.metric = metric.trim();
				this.ref = ref.trim();
				this.use = use.trim();
				this.iface = iface.trim();
			}

			public boolean isDefault() {
				return "default".equalsIgnoreCase(destination);
			}

			public String getIface() {
				return iface;
			}

			@Override
			public String toString() {
				return "destination:" + destination + " gateway:" + gateway + " genmask:" + genmask + " flags:" + flags + " metric:" + metric + " ref:" + ref + " use:"
						+ use + " iface:" + iface;
			}

			public final String destination;
			public final String gateway;
			public final String genmask;
			public final String flags;
			public final String metric;
			public final String ref;
			public final String use;
			public final String iface;
		}
	}

	/**
	 * The constants are declared in the order of the codes 0 to 21 noted beside them, so each
	 * ordinal equals its code; inserting or reordering constants breaks that match.
	 */
	public static enum PppoeResult {
		EXIT_OK, /* 0 success */
		EXIT_FATAL_ERROR,/* 1 fatal error */
		EXIT_OPTION_ERROR,/* 2 invalid command line arguments */
		EXIT_NOT_ROOT, /* 3 we are not root */
		EXIT_NO_KERNEL_SUPPORT,/* 4 No kernel support PPPoE support */
		EXIT_USER_REQUEST,/* 5 user's util (= user hang and request) */
		EXIT_LOCK_FAILED,/* 6 Lock return fail */
		EXIT_OPEN_FAILED, /* 7 Serial port open return fail */
		EXIT_CONNECT_FAILED, /* 8 connect return fail,flock_util error */
		EXIT_PTYCMD_FAILED, /* 9 ptycommand return fail */
		EXIT_NEGOTIATION_FAILED, /* 10 no network protocols is running */
		EXIT_PEER_AUTH_FAILED, /* 11 peer authentication failed */
		EXIT_IDLE_TIMEOUT, /* 12 the connection was closed for lack of activity */
		EXIT_CONNECT_TIME, /* 13 */
		EXIT_CALLBACK, /* 14 peer failed to call back */
		EXIT_PEER_DEAD, /* 15 link is down (modem hangup ?) */
		EXIT_HANGUP, /* 16 modem hangup */
		EXIT_LOOPBACK, /* 17 loopback detected */
		EXIT_INIT_FAILED, /* 18 init script failed */
		EXIT_AUTH_TOPEER_FAILED, /* 19 authentication with peer failed */
		EXIT_TRAFFIC_LIMIT, /* 20 traffic limit reached */
		EXIT_CNID_AUTH_FAILED; /* 21 CNID authentication failed */
	}

	/**
	 * <P>
	 * 这个类是执行静态IP设置前，所有检查工作的错误结果类别
	 * </P>
	 * 
	 */
	public static enum StaticIpResult {
		Success, // 成功,一切工作顺利
		Error_ParameterCheck_InvalidIp, // ip非法
		Error_ParameterCheck_InvalidNetmask, // 子网掩码非法
		Error_ParameterCheck_InvalidGateway, // 网关非法
		Error_ParameterCheck_InvalidDns1,// dns1非法
		Error_ParameterCheck_InvalidDns2,// dns2非法

		Error_Process_Eth0IPAndOrNetmaskCannotSet, // eth0的IP地址不能设置
		Error_Process_GatewayCannotSet,// 网关不能设置
		Error_Process_Dns1CannotSet,// dns1不能设置,dns1是属性值设置
		Error_Process_Dns2CannotSet;// dns2不能设置,dns2是属性值设置
	}

	/**
	 * Only two outcomes are modelled: the timeout error and success.
	 */
	public static enum DhcpResult {
		Error_Timeout, // timeout
		Success, // 成功,一切工作顺利
	}




	public final static class PPPoE {
		private PPPoE() {
		}

		/**
		 * PPPoE values come from the ppp0 system properties.
		 */
		public final String localIp() {
			return SystemPropOper.net.ppp0.localIp();
		}

		public final String remoteIp() {
			return SystemPropOper.net.ppp0.remoteIp();
		}
		
		public final String dns1(){
			return SystemPropOper.net.ppp0.dns1();
		}
		
		public final String dns2(){
			return SystemPropOper.net.ppp0.dns2();
		}
		
		public final boolean gateway(String newGateway){
			// Same rules as Eth0.gateway(String), applied to ppp0: "" only deletes the default
			// route, and an invalid address throws IllegalArgumentException.
			return setSubnetDefaultGatewayWith(NetworkInterface.Ppp0, newGateway);
		}
	}

	/**Eth0的DHCP相关系统属性,按设备型号读取 */
	public final static class Dhcp{
		private Dhcp() {
		}
		
		public final String dns1(){
			// ST327 reads the DHCP-lease property, the other three listed products read the
			// net.eth0 property, and any other product throws IllegalStateException.
			switch(SystemOper.getInstance().getProduct()){
			case ST307:
			case ST306B:
			case ST317:return SystemPropOper.net.eth0.dns1();
			case ST327:return SystemPropOper.dhcp.eth0.dns1();
			default:throw new IllegalStateException();
			}
		}
		
		/**@deprecated 已取消
		 */
		@Deprecated public final void st306To317_dns1(String dns1){
			switch(SystemOper.getInstance().getProduct()){
			case ST307:
			case ST306B:
			case ST317:SystemPropOper.net.eth0.dns1(dns1);break;
			default:
			}
		}
		
		public final String dns2(){
			switch(SystemOper.getInstance().getProduct()){
			case ST307:
			case ST306B:
			case ST317:return SystemPropOper.net.eth0.dns2();
			case ST327:return SystemPropOper.dhcp.eth0.dns2();
			default:throw new IllegalStateException();
			}
		}
		
		
		
		/**@deprecated 已取消
		 */
		@Deprecated public final void st306To317_preAnd317(String dns2){
			switch(SystemOper.getInstance().getProduct()){
			case ST307:
			case ST306B:
			case ST317:SystemPropOper.net.eth0.dns2(dns2);break;
			default:
			}
		}
		
		/**
		 * For all four listed products this blanks the net.eth0 DNS properties; other products
		 * throw IllegalStateException.
		 */
		public void clearSettings(){
			switch(SystemOper.getInstance().getProduct()){
			case ST307:
			case ST306B:
			case ST317:
			case ST327:
				SystemPropOper.net.eth0.dns1("");
				SystemPropOper.net.eth0.dns2("");
				return;
			default:throw new IllegalStateException();
			}
		}

		
		/**
		 * 仅ST327支持,其它型号抛出IllegalStateException.
		 */
		public final String ipaddress(){
			final SystemOper systemOper=SystemOper.getInstance();
			switch(systemOper.getProduct()){
			case ST307:
			case ST306B:
			case ST317:{throw new IllegalStateException();}
			case ST327:{return SystemPropOper.dhcp.eth0.ipaddress();}
			default:throw new IllegalStateException();
			}
		}
		
		/**
		 * Same product rule as ipaddress: only ST327 returns a value.
		 */
		public final String mask(){
			final SystemOper systemOper=SystemOper.getInstance();
			switch(systemOper.getProduct()){
			case ST307:
			case ST306B:
			case ST317:{throw new IllegalStateException();}
			case ST327:{return SystemPropOper.dhcp.eth0.mask();}
			default:throw new IllegalStateException();
			}
		}
		
		/**
		 * Same product rule as ipaddress: only ST327 returns a value.
		 */
		public final String gateway(){
			final SystemOper systemOper=SystemOper.getInstance();
			switch(systemOper.getProduct()){
			case ST307:
			case ST306B:
			case ST317:{throw new IllegalStateException();}
			case ST327:{return SystemPropOper.dhcp.eth0.gateway();}
			default:throw new IllegalStateException();
			}
		}
	}
	

	/** Eth0部分 */
	public final static class Eth0 {
		private Eth0() {
		}

		/**@return ip.没有时为""*/
		public String ip(){
			String ip = "";
			final List<String> info = BusyBox.Ifconfig.eth0();
			final int size = info.size();
			if (size > 0) {
				for (int i=0;i<size;++i) {
					final String trimed = info.get(i).trim();
					// 寻找此行
					if (trimed.startsWith("inet addr:")) {
						String s[] = trimed.split(" ");
						for (String each : s) {
							final String trimedEach = each.trim();
							if(trimedEach.startsWith("addr:")){
								ip=trimedEach.substring(each.indexOf(':')+1);
							}
						}
						break;
					}
				}
			}
			return ip;
		}

		/**@return netmask.没有时为""*/
		public String netmask(){
			String netmask = "";
			final List<String> info = BusyBox.Ifconfig.eth0();
			final int size = info.size();
			if (size > 0) {
				for (int i=0;i<size;++i) {
					final String trimed = info.get(i).trim();
					// 寻找此行
					if (trimed.startsWith("inet addr:")) {
						String eth0AddrInfoLine[] = trimed.split(" ");
						for (int y=0;y<eth0AddrInfoLine.length;++y) {
							final String trimedSub = eth0AddrInfoLine[y].trim();
							if (trimedSub.startsWith("Mask:")) {
								netmask = trimedSub.substring(eth0AddrInfoLine[y].indexOf(':')+1);
							}
						}
						break;
					}
				}
			}
			return netmask;
		}

		/**@return 路由表中eth0的默认网关,没有时为""<br>
		 * default         192.168.1.1     0.0.0.0         UG    0      0        0 eth0<br>
		 * 192.168.1.0     0.0.0.0         255.255.255.0   U     0      0        0 eth0*/
		public String gateway(){
			return getDefaultGatewayOf(NetworkInterface.Eth0);
		}
		
		/**
		 * On ST327 this returns the system-wide DNS property rather than an eth0-specific one,
		 * matching what setSystemDNS writes there.
		 */
		public final String dns1(){
			switch(SystemOper.getInstance().getProduct()){
			case ST307:
			case ST306B:
			case ST317:return SystemPropOper.net.eth0.dns1();
			case ST327:return NCardManager.getDns1OfSystem();
			default:throw new IllegalStateException();
			}
		}
		
		public final String dns2(){
			switch(SystemOper.getInstance().getProduct()){
			case ST307:
			case ST306B:
			case ST317:return SystemPropOper.net.eth0.dns2();
			case ST327:return NCardManager.getDns2OfSystem();
			default:throw new IllegalStateException();
			}
		}
		
		
		/**设置eth0的默认网关,新网关为""时只删除原默认网关.
		 * @return true if succeed,false if not*/
		public final boolean gateway(String newGateway){
			return NCardManager.setSubnetDefaultGatewayWith(NetworkInterface.Eth0,newGateway);
		}
		
		/**
		 * @return 有的话,返回格式如46:a5:e6:ee:50:0c,没有时为""
		 */
		public String mac() {
			// Takes the first ifconfig line containing "HWaddr" and returns the trimmed text after
			// it. For example, "eth0 Link encap:Ethernet HWaddr 46:a5:e6:ee:50:0c" yields
			// "46:a5:e6:ee:50:0c".
			String mac = "";
			final List<String> eth0Info = BusyBox.Ifconfig.eth0();
			// 读取mac
			if (eth0Info.size() > 0) {
				for (String each : eth0Info) {
					final String hwaddr[] = each.split("HWaddr");
					if (hwaddr.length > 1) {
						mac = hwaddr[1].trim();
						break;
					}
				}
			}
			return mac;
		}

		/**设置eth0的ip,netmask.<br>
		 * @param newIp若为null且newNetmask也为null,则直接返回true
		 * @param newNetmask若为null,则忽略netmask
		 * @return true if succeed */
		public boolean setIpAndNetmaskOfEth0(String newIp,String newNetmask){
			// A netmask without an IP is rejected with IllegalArgumentException, while both null
			// is a successful no-op.
			if(newIp==null){
				if(newNetmask==null){
					return true;
				}else{
					throw new IllegalArgumentException();
				}
			}
			
			if(!InetAddressUtils.isIPv4Address(newIp)){
				throw new IllegalArgumentException();
			}else if(newNetmask!=null&&!InetAddressUtils.isIPv4Address(newNetmask)){
				throw new IllegalArgumentException();
			}
			
			// Success is judged by ifconfig printing nothing: any output line counts as failure.
			return BusyBox.Ifconfig.eth0(newIp,newNetmask).size()<=0;
		}
		
		/**
		 * Returns no status; callers such as NCardEnable confirm the result with checkEth0Powered.
		 */
		public void up(){
			BusyBox.Ifconfig.Eth0.up();
		}
		
		public void down(){
			BusyBox.Ifconfig.Eth0.down();
		}
	}
}
