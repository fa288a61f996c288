// Stand-in for the xDSL modem: its Broadcom telnet console (login, wan / adsl commands) over a copper line it models.
package com.ralvivan.stubs.xdsl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on host:port, takes the login admin/admin, then answers each command line with the echo,
 * the output and a "> " prompt, in one write. The line trains for TRAIN_MS after power-up or a new
 * configuration and then reaches showtime at rates that follow the enabled modulations and the
 * loop's attenuation; with no line plugged in it stays idle.
 */
public final class BroadcomModem implements AutoCloseable {

	static final long TRAIN_MS = 1500;
	private static final String[] MODULATIONS = { "G.Dmt", "G.lite", "T1.413", "ADSL2", "AnnexL", "ADSL2+", "AnnexM", "VDSL2" };
	private static final String MOD_LETTERS = "dlt2epmv";
	private static final String[] PROFILES = { "8a", "8b", "8c", "8d", "12a", "12b", "17a", "30a" };

	private final ServerSocket server;
	private final List<Socket> clients = new ArrayList<Socket>();

	private volatile boolean linePlugged = true;
	private volatile double attenuation = 12.0;
	private String enabledModes;
	private int vdslProfiles;
	private long trainStart;
	private final Map<String, String[]> services = new LinkedHashMap<String, String[]>();
	private final List<String> atmInterfaces = new ArrayList<String>();
	private boolean ptmInterface;

	public BroadcomModem(String host, int port) throws IOException {
		server = new ServerSocket(port, 4, InetAddress.getByName(host));
		restoreDefaults();
		Thread t = new Thread(this::acceptLoop, "BroadcomModem");
		t.setDaemon(true);
		t.start();
	}

	public void setLinePlugged(boolean plugged) {
		linePlugged = plugged;
		retrain();
	}

	public synchronized String negotiatedStandard() {
		return showtime() ? standard() : null;
	}

	public synchronized Map<String, String[]> services() {
		return new LinkedHashMap<String, String[]>(services);
	}

	private synchronized void restoreDefaults() {
		enabledModes = "dlt2epv";
		vdslProfiles = 0x7f;
		services.clear();
		atmInterfaces.clear();
		ptmInterface = false;
		atmInterfaces.add("0.8.35");
		services.put("atm0", new String[] { "0.8.35", "Bridge", "-" });
		retrain();
	}

	private synchronized void retrain() {
		trainStart = System.currentTimeMillis();
	}

	private boolean showtime() {
		return linePlugged && System.currentTimeMillis() - trainStart >= TRAIN_MS;
	}

	private String standard() {
		if (enabledModes.indexOf('v') >= 0 && vdslProfiles != 0)
			return "VDSL2 Profile " + PROFILES[31 - Integer.numberOfLeadingZeros(vdslProfiles)];
		if (enabledModes.indexOf('p') >= 0)
			return "ADSL2+ Annex A";
		if (enabledModes.indexOf('2') >= 0)
			return "ADSL2 Annex A";
		if (enabledModes.indexOf('d') >= 0 || enabledModes.indexOf('t') >= 0)
			return "G.DMT Annex A";
		return enabledModes.indexOf('l') >= 0 ? "G.lite" : "-";
	}

	/** {max down, max up} in kbps of the negotiated standard over this loop. */
	private int[] maxRates() {
		String s = standard();
		int[] base = s.startsWith("VDSL2") ? (s.endsWith("30a") ? new int[] { 150000, 100000 } : s.endsWith("17a") ? new int[] { 100000, 40000 } : s.contains("12") ? new int[] { 68000, 20000 } : new int[] { 50000, 12000 })
				: s.startsWith("ADSL2+") ? new int[] { 24000, 1200 } : s.startsWith("ADSL2") ? new int[] { 12000, 1200 } : s.startsWith("G.DMT") ? new int[] { 8000, 1000 } : new int[] { 1500, 512 };
		double f = Math.max(0.05, 1 - attenuation / 70);
		return new int[] { (int) (base[0] * f), (int) (base[1] * f) };
	}

	private int tones() {
		String s = standard();
		return s.startsWith("VDSL2") ? (s.endsWith("30a") ? 8192 : 4096) : s.startsWith("ADSL2+") ? 512 : 256;
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				synchronized (clients) {
					clients.add(s);
				}
				Thread t = new Thread(() -> session(s), "BroadcomModem-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void session(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			out.write("Login: ".getBytes(StandardCharsets.US_ASCII));
			String user = null;
			boolean loggedIn = false;
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				if (b != '\r' && b != '\n') {
					line.write(b);
					continue;
				}
				String text = line.toString("US-ASCII").trim();
				line.reset();
				if (text.isEmpty())
					continue;
				String reply;
				if (!loggedIn && user == null) {
					user = text;
					reply = text + "\r\nPassword: ";
				} else if (!loggedIn) {
					loggedIn = "admin".equals(user) && "admin".equals(text);
					reply = loggedIn ? "\r\n > " : "\r\nLogin incorrect\r\nLogin: ";
					user = null;
				} else {
					synchronized (this) {
						reply = text + "\r\n" + execute(text) + "\r\n > ";
					}
				}
				out.write(reply.getBytes(StandardCharsets.US_ASCII));
				out.flush();
				if (loggedIn && (text.equals("quit") || text.equals("restoredefault")))
					return;
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static final Pattern ADD_ATM_IF = Pattern.compile("wan add interface atm (\\d+\\.\\d+\\.\\d+) --linktype (\\S+).*");
	private static final Pattern DEL_ATM_IF = Pattern.compile("wan delete interface atm (\\d+\\.\\d+\\.\\d+)");
	private static final Pattern ADD_ATM_SV = Pattern.compile("wan add service atm(\\d+)/(\\d+)_(\\d+)_(\\d+) --protocol (bridge|pppoa)(.*)");
	private static final Pattern ADD_PTM_SV = Pattern.compile("wan add service ptm0/ --protocol bridge(?:\\s+--vlan (\\d+))?");
	private static final Pattern CONFIGURE = Pattern.compile("adsl configure --mod (\\S+)(?: --profile 0x([0-9a-fA-F]+))?");

	private String execute(String cmd) {
		Matcher m;
		if (cmd.equals("wan show"))
			return wanShow();
		if (cmd.equals("adsl profile --show"))
			return profileShow();
		if (cmd.equals("adsl profile --save"))
			return "Profile saved";
		if (cmd.equals("adsl info --stats"))
			return stats();
		if (cmd.equals("adsl info --vendor"))
			return header() + "ChipSet Vendor Id:\t" + (showtime() ? "BDCM:0xa2b0" : "") + "\r\nChipSet VersionNumber:\t" + (showtime() ? "0xa2b0" : "") + "\r\nChipSet SerialNumber:\t" + (showtime() ? "0000" : "");
		if (cmd.equals("adsl info --pbParams"))
			return bandPlan();
		if (cmd.startsWith("adsl info --"))
			return toneTable(cmd.substring("adsl info --".length()));
		if ((m = CONFIGURE.matcher(cmd)).matches()) {
			enabledModes = m.group(1);
			if (m.group(2) != null)
				vdslProfiles = Integer.parseInt(m.group(2), 16) & 0xff;
			retrain();
			return "adsl configure: modulations changed, line retraining";
		}
		if (cmd.equals("restoredefault")) {
			// Here restoredefault only resets the settings in memory and restarts the training
			// clock, so the line reaches showtime again after TRAIN_MS while the server keeps
			// taking new logins. A real modem reboots on this command and cannot be reached until
			// it is back up.
			restoreDefaults();
			return "Restoring default settings, rebooting...";
		}
		if (cmd.equals("quit"))
			return "Bye bye. Have a nice day!!!";
		if ((m = ADD_ATM_IF.matcher(cmd)).matches()) {
			if (atmInterfaces.contains(m.group(1)))
				return "interface atm " + m.group(1) + " already exists";
			atmInterfaces.add(m.group(1));
			return "";
		}
		if ((m = DEL_ATM_IF.matcher(cmd)).matches()) {
			for (String[] sv : services.values())
				if (sv[0].equals(m.group(1)))
					return "interface atm " + m.group(1) + " is in use";
			return atmInterfaces.remove(m.group(1)) ? "" : "interface atm " + m.group(1) + " not found";
		}
		if ((m = ADD_ATM_SV.matcher(cmd)).matches()) {
			String vcc = m.group(2) + "." + m.group(3) + "." + m.group(4);
			String name = (m.group(5).equals("bridge") ? "atm" : "pppoa") + m.group(1);
			if (!atmInterfaces.contains(vcc))
				return "interface atm " + vcc + " not found";
			if (services.containsKey(name))
				return "service " + name + " already exists";
			if (m.group(5).equals("pppoa") && !m.group(6).contains("--username "))
				return "pppoa needs --username and --password";
			services.put(name, new String[] { vcc, m.group(5).equals("bridge") ? "Bridge" : "PPPoA", "-" });
			return "Service " + name + " was configured successfully.";
		}
		if (cmd.startsWith("wan add interface ptm 0")) {
			ptmInterface = true;
			return "";
		}
		if (cmd.startsWith("wan delete interface ptm 0")) {
			if (services.containsKey("ptm0"))
				return "interface ptm0 is in use";
			ptmInterface = false;
			return "";
		}
		if ((m = ADD_PTM_SV.matcher(cmd)).matches()) {
			if (!ptmInterface)
				return "interface ptm0 not found";
			services.put("ptm0", new String[] { "N/A", "Bridge", m.group(1) == null ? "-" : m.group(1) });
			return "Service ptm0 was configured successfully.";
		}
		if (cmd.startsWith("wan delete service ")) {
			String name = cmd.substring("wan delete service ".length()).trim();
			if (name.startsWith("ptm0"))
				name = "ptm0";
			return services.remove(name) != null ? "" : "service " + name + " not found";
		}
		return "Invalid command: " + cmd;
	}

	private String header() {
		return "adsl: ADSL driver and PHY status\r\nStatus: " + (showtime() ? "Showtime" : linePlugged ? "Training" : "Idle") + "\r\n";
	}

	private String wanShow() {
		StringBuilder sb = new StringBuilder("VCC\tCon.\tService\t\tInterface\tProto.\tIGMP\tStatus\t\tIP\r\n\tID\tName\t\tName\t\t\t\t\t\taddress\r\n");
		int id = 1;
		for (Map.Entry<String, String[]> e : services.entrySet()) {
			String[] sv = e.getValue();
			String vcc = sv[0];
			sb.append(vcc).append('\t').append(id++).append('\t').append(sv[1].equals("PPPoA") ? "pppoa_" : "br_").append(vcc.replace('.', '_'))
					.append('\t').append(e.getKey()).append("\t\t").append(sv[1]).append("\tDisable\t").append(showtime() ? "Connected" : "Unconfigured").append("\t0.0.0.0\r\n");
		}
		return sb.toString();
	}

	private String profileShow() {
		StringBuilder sb = new StringBuilder("Modulations:\r\n");
		for (int i = 0; i < MODULATIONS.length; i++)
			sb.append('\t').append(MODULATIONS[i]).append('\t').append(enabledModes.indexOf(MOD_LETTERS.charAt(i)) >= 0 ? "Enabled" : "Disabled").append("\r\n");
		sb.append("VDSL2 profiles:\r\n");
		for (int i = 0; i < PROFILES.length; i++)
			sb.append('\t').append(PROFILES[i]).append('\t').append((vdslProfiles & (1 << i)) != 0 ? "Enabled" : "Disabled").append("\r\n");
		return sb.append("Capability:\r\n\tbitswap\tOn\r\n\tsra\tOff").toString();
	}

	private String stats() {
		boolean up = showtime();
		int[] max = up ? maxRates() : new int[2];
		String vdsl = standard().startsWith("VDSL2") ? "VDSL2" : "ADSL";
		double snr = up ? 6 + (70 - attenuation) / 10 : 0;
		double pwrDown = up ? (vdsl.equals("VDSL2") ? 14.5 : 19.9) : 0, pwrUp = up ? (vdsl.equals("VDSL2") ? 7.8 : 12.6) : 0;
		long frames = up ? (System.currentTimeMillis() - trainStart - TRAIN_MS) / 17 : 0;
		return header() + String.format(Locale.ROOT, "Last Retrain Reason:\t0\r\nMax:\tUpstream rate = %d Kbps, Downstream rate = %d Kbps\r\n"
				+ "Channel:\tINTR, Upstream rate = %d Kbps, Downstream rate = %d Kbps\r\n\r\nLink Power State:\tL0\r\nMode:\t\t\t%s\r\n"
				+ "Training Status:\t%s\r\n\t\t\tDown\t\tUp\r\nSNR (dB):\t %.1f\t\t %.1f\r\nAttn(dB):\t %.1f\t\t %.1f\r\nPwr(dBm):\t %.1f\t\t %.1f\r\n"
				+ "\t\t\t%s framing\r\n\t\t\tCounters\r\nSF:\t\t%d\t\t%d\r\nSFErr:\t\t0\t\t0\r\nRS:\t\t%d\t\t%d\r\nRSCorr:\t\t0\t\t0\r\nRSUnCorr:\t0\t\t0\r\n"
				+ "HEC:\t\t0\t\t0\r\nOCD:\t\t0\t\t0\r\nNCD:\t\t0\t\t0\r\nCRC:\t\t0\t\t0",
				max[1], max[0], max[1] * 9 / 10, max[0] * 9 / 10, up ? standard() : "-", up ? "Showtime" : linePlugged ? "Training" : "Idle",
				snr, snr + 0.5, attenuation, attenuation / 2, pwrDown, pwrUp, vdsl, frames, frames, frames * 68, frames * 4);
	}

	private String bandPlan() {
		if (!showtime())
			return header();
		int n = tones();
		String plan = n <= 512 ? "US: (6,31)\r\nDS: (33," + (n - 1) + ")" : "US: (6,31) (870,1205) (1972,2782)\r\nDS: (33,859) (1216,1961) (2793," + (n - 1) + ")";
		return header() + "Discovery Phase (Initial) Band Plan\r\n" + plan + "\r\nMedley Phase (Final) Band Plan\r\n" + plan;
	}

	private String toneTable(String what) {
		if (!showtime())
			return header();
		String title = what.equals("Bits") ? "Bit Allocation" : what.equals("SNR") ? "SNR" : what.equals("QLN") ? "QLN" : what.equals("Hlog") ? "Hlog" : null;
		if (title == null)
			return "Invalid command: adsl info --" + what;
		int n = tones();
		StringBuilder sb = new StringBuilder(header()).append("Tone number      ").append(title).append("\r\n");
		for (int t = 0; t < n; t++) {
			double hlog = -attenuation * Math.sqrt((t + 1.0) / n) * 2;
			double toneSnr = t < 6 ? 0 : Math.max(0, 55 + hlog);
			String v = what.equals("Bits") ? String.valueOf((int) Math.min(15, toneSnr / 3)) : what.equals("SNR") ? String.format(Locale.ROOT, "%.4f", toneSnr)
					: what.equals("QLN") ? String.format(Locale.ROOT, "%.4f", -140 + 2 * Math.sin(t)) : String.format(Locale.ROOT, "%.4f", hlog);
			sb.append("   ").append(t).append("\t\t").append(v).append("\r\n");
		}
		return sb.toString();
	}

	@Override
	public void close() throws IOException {
		server.close();
		synchronized (clients) {
			for (Socket s : clients)
				s.close();
		}
	}
}
