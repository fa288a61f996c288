/*
 * Keeps one shared connection to a modem and drives it as a line-based text session: each command
 * is typed one character at a time and ended with CR and LF, and the reply is read back as a list
 * of lines. communicationEstablish makes up to five attempts. Each attempt first tries to reuse
 * the current socket by logging in again. Otherwise it builds a new socket on the next local port,
 * applies its options and logs in. interactive and destroy then work on that same static socket,
 * so a caller must connect before exchanging commands. The four string constants hold canned modem
 * output of the kind recvStringList splits into lines.
 */
package com.ralvivan.support.xDSL;

import com.ralvivan.support.util.DeviceRoot;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reached only through getInstance, because the constructor is private and does nothing; all
 * connection state lives in static fields.
 */
class ModemSocketNormal extends ModemSocket {

	/**
	 * Null until the first getInstance call, which stores the instance that every later call
	 * returns.
	 */
	private static ModemSocketNormal mSingleton = null;
	
	/**
	 * Tag passed to every LogXdslBase call in this class.
	 */
	private static final String TAG = "ModemSocket";

	/**
	 * The single connection, shared through a static field. It is null before the first
	 * construction, after a successful destroy, and while a new socket is being built. Each
	 * rebuild replaces it.
	 */
	private static MySocket socket = null;

	/**
	 * Upper bound on attempts in communicationEstablish. When every attempt reaches a login, a
	 * fully failing run lasts at least 5 × 4140 = 20700 ms.
	 */
	private final int mConst_Socket_Establish_ReTry_Times = 5;
	
	/**
	 * Local port handed to the next new socket, then incremented, so successive constructions get
	 * 60000, 60001 and so on. Because it is static, the count keeps rising across reconnects for
	 * as long as the class is loaded.
	 */
	static int localPort = 60000;
	
	private ModemSocketNormal() {

	}

	/**
	 * Returns the one instance, creating it on first use.
	 */
	public static ModemSocketNormal getInstance() {
		if (null == mSingleton)
			mSingleton = new ModemSocketNormal();
		return mSingleton;
	}

	/**
	 * Applies the receive buffer size, the traffic class and a 5000 ms timeout in that order. If
	 * one setter throws SocketException, the later ones are skipped, the failure is logged and
	 * false is returned. Needs a non-null socket, which its only caller has just built.
	 */
	private boolean scktSetParams() {
		try {
			socket.setReceiveBufferSize(1024 * 1024);
			socket.setTrafficClass(0x14);
			socket.setSoTimeout(5000);
			return true;
		} catch (SocketException e) {
			e.printStackTrace();
			LogXdslBase.e(TAG, "scktSetParams:socket set timeout error");
		}

		return false;
	}

	/***
	 * 
	 * 向猫发送两次默认的登录信息（用户名与密码），每次之后等待两秒
	 * */
	protected synchronized boolean communicationLogin()
			throws InterruptedException, IOException {
		// Two rounds of 7 sends plus two 2000 ms sleeps hold the lock for at least 4140 ms. The
		// modem's reply is then read: a connection that the modem has closed gives false, and one
		// that has dropped throws.
		send("admin");
		// Nothing is read between the two sends; the only read happens after the second pause.
		Thread.sleep(2000);
		send("admin");
		Thread.sleep(2000);
		// Success means only that recvString returned non-null; the text is not inspected. An
		// empty or error reply therefore still counts as logged in, because an empty string still
		// splits into a one-element list.
		return null != recvStringList();
	}

	/**
	 * One connection attempt. An existing socket is tested by logging in again and kept if that
	 * succeeds. If the login returns false, the socket is closed. If it throws IOException, the
	 * exception is logged and the reference is simply dropped below. Either way a new socket
	 * replaces it, and a final login decides the result. Lookup and construction errors propagate
	 * to communicationEstablish. An interrupt during either login propagates too.
	 */
	protected synchronized boolean communicationEstablishTryOnce()
			throws InterruptedException, UnknownHostException, IOException {
		LogXdslBase.w(TAG, "communicationEstablishTryOnce: 准备与猫建立连接");
		if (null != socket)
			try {
				// Reusing the socket skips construction, so localPort is left unchanged.
				if (communicationLogin()) {
					LogXdslBase.e(TAG, "若当前的SOCKET已经被初始化过，则清理之111111111");
					return true;
				}
				// Reached only when the login returned false, that is, when recvString gave null.
				socket.close();
				LogXdslBase.e(TAG, "若当前的SOCKET已经被初始化过，则清理之22222222222222");
			} catch (IOException e) {
				LogXdslBase
						.e(TAG,
								"communicationEstablishTryOnce: 清理猫先前的连接时 出现异常");
				e.printStackTrace();
			}
		// Drops the old reference before building the new one. If the lookup or the constructor
		// then throws, socket stays null and the next attempt goes straight to building a socket.
		socket = null;
		// The local address is resolved through DeviceRoot.host before every new socket. An
		// UnknownHostException here leaves socket null and ends the attempt.
		InetAddress localAddress = InetAddress.getByName(DeviceRoot.host("192.168.1.28"));
		LogXdslBase.e(TAG, "communicationEstablishTryOnce: 猫SOCKET 尝试连接准备");
		// Post-increment passes the current port and then advances it, so the port is used up even
		// if the constructor throws. The next attempt gets the following value.
		socket = new MySocket(DeviceRoot.host("192.168.1.1"), 23, localAddress, localPort++);
		LogXdslBase.e(TAG, "若当前的SOCKET已经被初始化过，则清理之3333333333333333");
		
		if (null == socket) {
			LogXdslBase
					.e(TAG,
							"communicationEstablishTryOnce: 猫SOCKET 重建连接失败:socket is null");
			return false;
		}
		// The result is ignored. If setting an option fails, the login still runs with whichever
		// options took effect.
		scktSetParams();

		// The new socket stays in place even when this login returns false. The next attempt then
		// tests it again before closing and replacing it.
		return communicationLogin();
	}

	@Override
	public synchronized boolean communicationEstablish()
			throws InterruptedException {

		// Stops at the first attempt that returns true. An attempt that returns false, or throws
		// UnknownHostException or IOException, is logged and followed by the next.
		// InterruptedException is not caught, so an interrupt ends the loop at once and reaches
		// the caller.
		for (int i = 0; i < mConst_Socket_Establish_ReTry_Times; i++) {
			try {
				if (communicationEstablishTryOnce())
					return true;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				LogXdslBase.e(TAG, "猫SOCKET:"
						+ "连接失败" + e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				LogXdslBase.e(TAG, "猫SOCKET:"
						+ "连接失败" + e.getMessage());
			}
		}
		// All five attempts failed. socket may still hold the last constructed socket, which the
		// next call will test first.
		return false;
	}

	/**
	 * Sends one command line and returns its reply lines, or null when recvString returns null.
	 * The delay in milliseconds is waited between the send and the read; zero or a negative value
	 * reads right after the send's own pauses. For example, a 10-character command with a delay of
	 * 500 reaches the read after at least 120 + 500 = 620 ms.
	 */
	@Override
	public synchronized List<String> interactive(String cmdLine,
			int recieveOutTimeDelay) throws InterruptedException, IOException {
		// After a failed connect or destroy() there is no socket: that is a failed exchange.
		if (null == socket)
			throw new IOException("not connected");
		send(cmdLine);
		if (recieveOutTimeDelay > 0)
			Thread.sleep(recieveOutTimeDelay);
		return recvStringList();
	}

	/**
	 * Each character is sent on its own with a 10 ms pause, then CR and LF with the same pause. A
	 * command of n characters takes at least (n + 2) * 10 ms, so "admin" takes at least 70 ms.
	 * Needs a connected socket, because socket is null before the first connect and after
	 * destroy().
	 */
	private synchronized void send(String cmdLine) throws InterruptedException {
		// Captured for the log line, so each send can be matched to the thread that made it.
		long threadId = Thread.currentThread().getId();
		for (int i = 0; i < cmdLine.length(); i++) {
			char ch = cmdLine.charAt(i);
			// Callers provide the socket: interactive checks for null, and
			// communicationEstablishTryOnce calls login only with a socket in place.
			socket.send(ch);
			Thread.sleep(10);
		}
		socket.send('\r');
		Thread.sleep(10);
		socket.send('\n');
		Thread.sleep(10);
		// Logged only after the whole line is out, so a send interrupted midway leaves no log
		// entry.
		LogXdslBase.i(TAG, "send:"
				+ threadId + "  " + cmdLine);

	}

	/**
	 * Reads one reply and splits it into lines, or returns null when recvString returns null. Any
	 * run of CR and LF characters counts as a single separator, so blank lines vanish.
	 * mTest4String_Config, for example, splits into 24 lines from "$get dsl config" to "$", with
	 * its two empty lines gone.
	 */
	private synchronized List<String> recvStringList()
			throws InterruptedException, IOException {
		String strReceive = socket.recvString(1024 * 1024);
		if (null != strReceive) {
			List<String> strList = new ArrayList<String>();

			// String.split drops trailing empty strings but keeps a leading one. A reply that
			// starts with CR LF therefore yields an empty first element, and an empty reply yields
			// a list holding one empty string.
			String s[] = strReceive.split("[\r\n]+");
			// Copies the pieces into a resizable ArrayList, so callers may add or remove lines.
			for (int i = 0; i < s.length; i++) {
				strList.add(s[i]);
			}

			return strList;
		}
		return null;
	}

	/**
	 * Closes and forgets the shared socket; calling it again, or before any connect, does nothing.
	 * If close throws IOException, the failure is logged and socket keeps its reference. The next
	 * communicationEstablish then tests that old socket first.
	 */
	@Override
	public synchronized void destroy() {
		try {
			if (null != socket) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogXdslBase.e(TAG, "destroy"
					+ "：" + " close socket failed");
		} catch (Exception e) {
			// Any other exception from close is only printed, and again the reference is kept.
			e.printStackTrace();
		}
	}

/**
 * Canned output of a DSL config query, laid out as a full exchange. It has the echoed command
 * after "$", a blank line, two-column "name : value" rows, one continuation row with an empty
 * name, and a closing "$".
 */
final static String mTest4String_Config = "$get dsl config\r\n" + 
		"\r\n" + 
		"Whip              : Disable               Annex Type         : ADSL2/2+\r\n" + 
		"Standard          : Adsl2PlusAuto         Trellis coding     : Enable\r\n" + 
		"Conn Standard     : ADSL2/2+              Max Down Rate      : 0x1ff\r\n" + 
		"ExpExchSeq        : Expanded              Framing structure  : Framing-3ET\r\n" + 
		"TxAttenuation(dB) : 0                     Coding Gain        : Auto\r\n" + 
		"TxBinAdjust       : Enable                RxBinAdjust        : Disable\r\n" + 
		"TxStartBin        : 6                     TxEndBin           : 31\r\n" + 
		"RxStartBin        : 6                     RxEndBin           : 511\r\n" + 
		"Fast Retrain      : Enable                Esc Fast Retrain   : Disable\r\n" + 
		"MaxBits/bin On Rx : 15                    Bit Swap           : Enable\r\n" + 
		"Dual Latency      : Disable               Pmode              : Enable\r\n" + 
		"Pilot Request     : Enable                Last Failed Status : 0x0\r\n" + 
		"Oper Status       : Showtime/Data         Startup Progress   : 0x0\r\n" + 
		"AC Mode item      : dbm                   AC Ttr R Offset    : 42\r\n" + 
		"AC Pilot Request  : Enable                EC Fdm Mode        : EC\r\n" + 
		"Auto SRA          : Disable               AutoSRA Sec/CRC    : 1800\r\n" + 
		"AutoSRA Sec/FEC   : 60                    AutoSRA UpShftPerd : 3600\r\n" + 
		"SRA Pwr Mgmt Mode : L2L3BothAllwd         AutoSRA DnShftPerd : 600\r\n" + 
		"Profile           : Mii\r\n" + 
		"Adv Capability    : Annex A T1.413 ADSL2\r\n" + 
		"                  : ADSL2/2+\r\n" + 
		"UpstreamBitswap   : Enable                Memory Mode       : Disabled\r\n" + 
		"\r\n" + 
		"$";

/**
 * Canned output of two queries in one string, each starting with its "$"-prefixed command: counter
 * rows, many with "-" as their value, and then failure counts. recvStringList would return both
 * sections in one list with no marker between them apart from the second command line.
 */
final static String mTest4String_ErrorStatistic = "$get dsl stats cntrs\r\n" + 
		"\r\n" + 
		"Near SEF            : -              Near LOS      : -\r\n" + 
		"Far SEF             : -              Far LOS       : -\r\n" + 
		"Near FEC Interleave : -              Near FEC Fast : -\r\n" + 
		"Far FEC Interleave  : -              Far FEC Fast  : -\r\n" + 
		"Near CRC Interleave : -              Near CRC Fast : -\r\n" + 
		"Far CRC Interleave  : -              Far CRC Fast  : -\r\n" + 
		"Near NCD Interleave : -              Near NCD Fast : -\r\n" + 
		"Far NCD Interleave  : -              Far NCD Fast  : -\r\n" + 
		"Near HEC Interleave : -              Near HEC Fast : -\r\n" + 
		"Far HEC Interleave  : -              Far HEC Fast  : -\r\n" + 
		"Near OCD Interleave : -              Near OCD Fast : -\r\n" + 
		"Local HEC0          : 0              Rmt HEC0      : 0\r\n" + 
		"Local UAV Intvls    : 0              Rmt UAV Intvls: 7751\r\n" + 
		"Local LOS Intvls    : 0              Rmt LOS Intvls: 0\r\n" + 
		"Local FEC Intvls    : 0              Rmt FEC Intvls: 0\r\n" + 
		"Local FEC0          : 0              Rmt FEC0      : 0\r\n" + 
		"Local SES           : 0              Rmt SES       : 0\r\n" + 
		"Local ES            : 0              Rmt ES        : 0\r\n" + 
		"Local CRC0          : 0              Rmt CRC0      : 0\r\n" + 
		"Local Bit Error     : 0              Rmt Bit Error : 0\r\n" + 
		"Local CP HEC0       : 1330367        Rmt CP HEC0   : 38935\r\n" + 
		"Local CP UpLayer    : 0              Rmt CP UpLayer: 8826\r\n" + 
		"$get dsl stats flrs\r\n" + 
		"\r\n" + 
		"Local LOS Fail : 0          Remote LOS Fail : 0\r\n" + 
		"Local SEF Fail : 0          Remote SEF Fail : 0\r\n" + 
		"Local NCD Fail : 0          Remote NCD Fail : 0\r\n" + 
		"Local LCD Fail : 0          Remote LCD Fail : 0\r\n" + 
		"$";

/**
 * Canned DSL parameter output; unlike the other constants, its first line has no leading "$".
 * Per-bin values come in rows of 16 labelled with the first bin index. Upstream rows stop at 48,
 * while downstream bits and SNR margin rows run to 496.
 */
final static String mTest4String_Params = "get dsl params\r\n" + 
		"\r\n" + 
		"Vendor ID            : 0039\r\n" + 
		"Revision Number      : E.37.5.22\r\n" + 
		"Serial number        : 123456789abcdx\r\n" + 
		"Self Test            : Passed              Framing Structure     : Unknown\r\n" + 
		"Standard             : ADSL2/2+            Trellis Coding        : -\r\n" + 
		"Local Tx. Power(dB)  : 12.4                Remote Tx.Power(dB)   : 20.5\r\n" + 
		"Local Line Atten(dB) : 25.5                Remote Line Atten(dB) : 13.5\r\n" + 
		"Local SNR Margin(dB) : 34.5                Remote SNR Margin(dB) : 25.5\r\n" + 
		"Tx Line Rate(kbps)   : 509                 Rx Line Rate(kbps)    : 4091\r\n" + 
		"Up SValue            : -                   Down SValue           : -\r\n" + 
		"Up DValue            : 2                   Down DValue           : 6\r\n" + 
		"Data Boost           : Enabled             Max Att. DnS LR(kbps) : 20059\r\n" + 
		"\r\n" + 
		"           UpIntrlvd UpFast DownIntrlvd DownFast\r\n" + 
		"AS0(kbps): -         -      -           -\r\n" + 
		"AS1(kbps): -         -      -           -\r\n" + 
		"LS0(kbps): -         -      -           -\r\n" + 
		"LS1(kbps): -         -      -           -\r\n" + 
		"RValue   : -         -      -           -\r\n" + 
		"\r\n" + 
		"Upstream Bits Per Bin:\r\n" + 
		"Bin   0 =  0  1  2  3  4  5  6  7  8  9  a  b  c  d  e  f\r\n" + 
		"Bin  16 =  A  B  C  D  E  F  8  8  7  7  6  5  5  4  3  2\r\n" + 
		"Bin  32 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" + 
		"Bin  48 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" + 
		"Downstream Bits Per Bin:\r\n" + 
		"Bin   0 =  f  f  F  F  0  0  0  0  0  0  0  0  0  0  0  0\r\n" + 
		"Bin  16 =  0  0  0  1  1  2  1  1  2  2  2  3  3  3  4  4\r\n" + 
		"Bin  32 =  4  4  5  4  5  5  5  5  5  5  5  5  5  5  5  5\r\n" + 
		"Bin  48 =  5  5  5  5  5  5  5  5  5  5  5  5  5  5  5  5\r\n" + 
		"Bin  64 =  5  5  5  5  5  5  5  5  5  5  5  5  2  5  2  5\r\n" + 
		"Bin  80 =  5  5  5  5  6  2  5  5  6  5  5  6  5  5  6  5\r\n" + 
		"Bin  96 =  5  5  5  5  6  5  5  5  5  5  5  5  5  5  5  5\r\n" + 
		"Bin 112 =  5  5  5  5  5  5  5  5  5  5  5  5  5  4  5  5\r\n" + 
		"Bin 128 =  5  5  5  5  5  5  5  5  5  4  3  4  5  5  4  5\r\n" + 
		"Bin 144 =  5  4  4  4  4  4  3  3  0  1  3  4  4  4  5  5\r\n" + 
		"Bin 160 =  4  5  5  4  5  5  4  5  4  4  4  4  4  4  4  4\r\n" + 
		"Bin 176 =  4  4  4  4  4  4  4  4  3  2  0  2  3  3  3  4\r\n" + 
		"Bin 192 =  4  4  4  4  3  4  4  4  3  4  4  4  4  4  4  4\r\n" + 
		"Bin 208 =  4  4  4  4  4  3  4  4  4  4  4  4  4  4  4  4\r\n" + 
		"Bin 224 =  4  3  3  2  1  1  2  3  3  4  4  4  4  4  4  4\r\n" + 
		"Bin 240 =  0  4  4  4  3  4  4  4  4  4  3  4  3  3  3  4\r\n" + 
		"Bin 256 =  3  4  3  4  3  4  3  4  4  0  3  4  4  3  4  4\r\n" + 
		"Bin 272 =  3  4  3  4  3  3  3  4  3  3  3  3  3  3  3  3\r\n" + 
		"Bin 288 =  3  3  3  3  3  3  3  3  3  4  3  3  3  3  3  3\r\n" + 
		"Bin 304 =  2  1  3  3  3  3  3  3  3  3  3  3  3  3  3  2\r\n" + 
		"Bin 320 =  3  3  3  2  3  2  2  2  2  2  2  2  2  1  2  1\r\n" + 
		"Bin 336 =  1  2  1  1  1  0  0  0  0  1  0  1  1  1  1  1\r\n" + 
		"Bin 352 =  1  1  1  1  0  1  1  1  1  1  1  0  1  1  1  1\r\n" + 
		"Bin 368 =  1  0  1  0  1  1  1  1  0  0  0  0  0  0  0  0\r\n" + 
		"Bin 384 =  0  0  0  0  1  0  1  1  1  0  0  1  1  0  1  1\r\n" + 
		"Bin 400 =  0  0  0  1  0  1  1  0  0  0  1  1  1  1  0  0\r\n" + 
		"Bin 416 =  0  0  0  0  0  0  1  0  0  1  1  1  1  1  1  0\r\n" + 
		"Bin 432 =  0  0  1  0  0  1  0  0  1  1  0  0  0  0  0  0\r\n" + 
		"Bin 448 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" + 
		"Bin 464 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" + 
		"Bin 480 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" + 
		"Bin 496 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" + 
		"Rx Line Capability :  20059 kbps        Tx Line Capability :   1280 kbps\r\n" + 
		"SNR Margin Per Bin:\r\n" + 
		"Bin   0 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\n" + 
		"Bin  16 =    0    0    0   c2   b7   cd   ac   b7   b7   a3   9a   ac   b7   ac   d9   a3\r\n" + 
		"Bin  32 =   cd   cd   f4   b7  133  112   e6   d9  112   f4   f4   d9  112   cd   cd   cd\r\n" + 
		"Bin  48 =  102   e6   b7   c2   cd   cd   c2   e6   cd   f4   d9   d9   c2   c2   c2   c2\r\n" + 
		"Bin  64 =   c2   c2   e6   cd   cd   cd   d9   d9   cd   c2   c2   e6   d9   c2   d9   cd\r\n" + 
		"Bin  80 =   c2   c2   c2   cd   e6    0   cd   b7   b7   cd   c2   cd   c2   c2   cd   cd\r\n" + 
		"Bin  96 =   c2   cd   c2   c2   cd   b7   c2   cd   c2   c2   c2   cd   cd   d9   cd   c2\r\n" + 
		"Bin 112 =   c2   cd   c2   c2   c2   cd   cd   cd   d9   cd   d9   cd   cd   d9   cd   d9\r\n" + 
		"Bin 128 =   e6   cd   cd   c2   cd   cd   e6   c2   c2   d9   b7   cd   cd   cd   cd   cd\r\n" + 
		"Bin 144 =   cd   cd   cd   cd   cd   cd   cd   ac    0   ac   ac   c2   d9   d9   cd   cd\r\n" + 
		"Bin 160 =   cd   cd   c2   c2   c2   c2   cd   cd   d9   cd   cd   d9   d9   cd   d9   cd\r\n" + 
		"Bin 176 =   d9   d9   cd   cd   d9   cd   cd   cd   ac   cd    0   cd   ac   ac   a3   cd\r\n" + 
		"Bin 192 =   c2   cd   cd   cd   ac   b7   c2   cd   a3   cd   d9   cd   cd   cd   cd   cd\r\n" + 
		"Bin 208 =   c2   cd   c2   cd   cd   b7   b7   cd   d9   cd   c2   b7   c2   cd   c2   c2\r\n" + 
		"Bin 224 =   cd   c2   d9   d9  102   b7   cd   c2   ac   cd   cd   c2   c2   cd   cd   c2\r\n" + 
		"Bin 240 =    0   cd   cd   d9   ac   cd   cd   cd   e6   cd   ac   d9   a3   ac   b7   b7\r\n" + 
		"Bin 256 =   91   cd   ac   cd   b7   c2   a3   c2   cd    0   ac   c2   cd   ac   cd   c2\r\n" + 
		"Bin 272 =   a3   c2   a3   cd   ac   a3   ac   cd   b7   ac   ac   b7   ac   b7   b7   b7\r\n" + 
		"Bin 288 =   ac   b7   ac   ac   b7   b7   ac   a3   a3   cd   ac   9a   a3   c2   b7   b7\r\n" + 
		"Bin 304 =  102   b7   b7   b7   c2   c2   ac   ac   b7   ac   ac   a3   cd   a3   b7   c2\r\n" + 
		"Bin 320 =   ac   ac   b7   b7   cd   c2   c2   cd   ac   b7   b7   c2   c2   c2   cd   d9\r\n" + 
		"Bin 336 =   cd   b7   cd   d9   d9    0    0    0    0   cd    0   f4   d9   cd   d9   cd\r\n" + 
		"Bin 352 =   d9   e6   cd   d9    0   cd   c2   cd   d9   f4   d9    0   c2   cd   d9   cd\r\n" + 
		"Bin 368 =   d9    0   e6    0   cd   cd   e6   f4    0    0    0    0    0    0    0    0\r\n" + 
		"Bin 384 =    0    0    0    0   c2    0   c2   cd   cd    0    0   cd   d9    0   f4   d9\r\n" + 
		"Bin 400 =    0    0    0   c2    0   cd   cd    0    0    0   cd   c2   cd   c2    0    0\r\n" + 
		"Bin 416 =    0    0    0    0    0    0   e6    0    0   e6   d9   d9   cd   d9   cd    0\r\n" + 
		"Bin 432 =    0    0   d9    0    0   cd    0    0   d9   cd    0    0    0    0    0    0\r\n" + 
		"Bin 448 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\n" + 
		"Bin 464 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\n" + 
		"Bin 480 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\n" + 
		"Bin 496 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\n" + 
		"$";

/**
 * Canned circuit listing made of eight blocks of seven rows, each block opening with its VPI and
 * VCI pair, with blank lines between blocks. The command echo shares a line with the first block's
 * opening row, so recvStringList would give 8 × 7 + 1 = 57 lines, counting the final "$".
 */
final static String mTest4String_PvcString = "$get atm vc intfLowIf           : atm-0       VPI      : 0           VCI      : 16\r\n" + 
		"VC IfName       : aal5-0      VC Type         : PVC\r\n" + 
		"Admin Status    : Up          Oper Status     : Up\r\n" + 
		"Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" + 
		"AAL Type        : AAL5        AAL5 Encap      : None\r\n" + 
		"Max Aal5 Proto  : 0           Trf Descr Index : 1\r\n" + 
		"VC Weight       : 10          Creator         : ilmi\r\n" + 
		"\r\n" + 
		"LowIf           : atm-0       VPI      : 0           VCI      : 32\r\n" + 
		"VC IfName       : aal5-4      VC Type         : PVC\r\n" + 
		"Admin Status    : Up          Oper Status     : Up\r\n" + 
		"Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" + 
		"AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" + 
		"Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" + 
		"VC Weight       : 10          Creator         : nonilmi\r\n" + 
		"\r\n" + 
		"LowIf           : atm-0       VPI      : 0           VCI      : 35\r\n" + 
		"VC IfName       : aal5-2      VC Type         : PVC\r\n" + 
		"Admin Status    : Up          Oper Status     : Up\r\n" + 
		"Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" + 
		"AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" + 
		"Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" + 
		"VC Weight       : 10          Creator         : nonilmi\r\n" + 
		"\r\n" + 
		"LowIf           : atm-0       VPI      : 0           VCI      : 100\r\n" + 
		"VC IfName       : aal5-3      VC Type         : PVC\r\n" + 
		"Admin Status    : Up          Oper Status     : Up\r\n" + 
		"Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" + 
		"AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" + 
		"Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" + 
		"VC Weight       : 10          Creator         : nonilmi\r\n" + 
		"\r\n" + 
		"LowIf           : atm-0       VPI      : 8           VCI      : 32\r\n" + 
		"VC IfName       : aal5-6      VC Type         : PVC\r\n" + 
		"Admin Status    : Up          Oper Status     : Up\r\n" + 
		"Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" + 
		"AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" + 
		"Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" + 
		"VC Weight       : 10          Creator         : nonilmi\r\n" + 
		"\r\n" + 
		"LowIf           : atm-0       VPI      : 8           VCI      : 35\r\n" + 
		"VC IfName       : aal5-1      VC Type         : PVC\r\n" + 
		"Admin Status    : Up          Oper Status     : Up\r\n" + 
		"Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" + 
		"AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" + 
		"Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" + 
		"VC Weight       : 10          Creator         : nonilmi\r\n" + 
		"\r\n" + 
		"LowIf           : atm-0       VPI      : 8           VCI      : 81\r\n" + 
		"VC IfName       : aal5-5      VC Type         : PVC\r\n" + 
		"Admin Status    : Up          Oper Status     : Up\r\n" + 
		"Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" + 
		"AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" + 
		"Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" + 
		"VC Weight       : 10          Creator         : nonilmi\r\n" + 
		"\r\n" + 
		"LowIf           : atm-0       VPI      : 14          VCI      : 24\r\n" + 
		"VC IfName       : aal5-7      VC Type         : PVC\r\n" + 
		"Admin Status    : Up          Oper Status     : Up\r\n" + 
		"Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" + 
		"AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" + 
		"Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" + 
		"VC Weight       : 10          Creator         : nonilmi\r\n" + 
		"$";

}
