package com.ralvivan.support.xDSL.broadcomVD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsers of the Broadcom console's replies, one per command code. Each parser fills the list it
 * was created for with one map per row; the factory keeps one parser per code until reset().
 */
public final class VDBroadcomLogicFactory {

	public enum idInstance {
		idDslConfig(VDBroadcomModeCondition.CODE);

		private final String code;

		idInstance(String code) {
			this.code = code;
		}
	}

	private static final Map<String, Logic> logics = new HashMap<String, Logic>();

	private VDBroadcomLogicFactory() {
	}

	public static synchronized void reset() {
		logics.clear();
	}

	/** The parser of the code, bound to out; a parser made for another list is replaced. */
	public static synchronized Logic createLogic(String code, List<Map<String, Object>> out) {
		Logic logic = logics.get(code);
		if (logic == null || logic.out != out) {
			logic = newLogic(code);
			logic.out = out;
			logics.put(code, logic);
		}
		return logic;
	}

	public static synchronized Logic getSubInstance(idInstance id) {
		return logics.get(id.code);
	}

	private static Logic newLogic(String code) {
		if (VDBroadcomModeCondition.CODE.equals(code))
			return new VDBroadcomModeCondition();
		if ("adsl info --stats".equals(code))
			return new Phy();
		if ("BROADCOM_COMM_DSL_ERR".equals(code))
			return new Errors();
		if ("adsl info --Bits".equals(code) || "adsl info --SNR".equals(code) || "adsl info --QLN".equals(code) || "adsl info --Hlog".equals(code))
			return new Tones();
		if ("adsl info --pbParams".equals(code))
			return new BandPlan();
		if ("adsl profile --show".equals(code))
			return new Profile();
		if ("adsl info --vendor".equals(code))
			return new Vendor();
		if ("wan show".equals(code))
			return new WanShow();
		throw new IllegalArgumentException("no parser for " + code);
	}

	/** Base of the parsers: out is cleared and refilled by every parse. */
	public abstract static class Logic {
		List<Map<String, Object>> out;

		/** @return false when the reply holds none of what the command reports */
		public final boolean parseData(String code, List<String> lines) {
			if (out == null)
				return false;
			synchronized (out) {
				out.clear();
				return parse(lines);
			}
		}

		abstract boolean parse(List<String> lines);

		final void add(Object... keysAndValues) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i + 1 < keysAndValues.length; i += 2)
				map.put((String) keysAndValues[i], keysAndValues[i + 1]);
			out.add(map);
		}

		/** The text after "label:" on the first line starting with label, or null. */
		static String valueOf(List<String> lines, String label) {
			for (String line : lines) {
				String t = line.trim();
				if (t.startsWith(label + ":"))
					return t.substring(label.length() + 1).trim();
			}
			return null;
		}

		/** The down and up columns of a "label: down up" row, or null. */
		static String[] columnsOf(List<String> lines, String label) {
			String v = valueOf(lines, label);
			if (v == null)
				return null;
			String[] cols = v.split("\\s+");
			return cols.length < 2 ? null : cols;
		}
	}

	private static final Pattern RATES = Pattern.compile("Upstream rate = (\\d+) Kbps, Downstream rate = (\\d+) Kbps");

	/** Rates, SNR margin, attenuation and power, as phy_name / phy_up / phy_down bundles. */
	static final class Phy extends Logic {
		@Override
		boolean parse(List<String> lines) {
			String max = valueOf(lines, "Max");
			Matcher m = max == null ? null : RATES.matcher(max);
			if (m == null || !m.find())
				return false;
			add("phy_name", "NameVl_MaxSpeed", "phy_up", m.group(1), "phy_down", m.group(2));
			String channel = valueOf(lines, "Channel");
			Matcher c = channel == null ? null : RATES.matcher(channel);
			String up = "0", down = "0";
			if (c != null && c.find()) {
				up = c.group(1);
				down = c.group(2);
			}
			boolean fast = channel != null && channel.startsWith("FAST");
			add("phy_name", "NameVl_FastChannelRate", "phy_up", fast ? up : "0", "phy_down", fast ? down : "0");
			add("phy_name", "NameVl_InterleavedRate", "phy_up", fast ? "0" : up, "phy_down", fast ? "0" : down);
			addRow(lines, "SNR (dB)", "NameVl_SnrMargin");
			addRow(lines, "Attn(dB)", "NameVl_LineAttn");
			addRow(lines, "Pwr(dBm)", "NameVl_TxPower");
			return true;
		}

		void addRow(List<String> lines, String label, String name) {
			String[] cols = columnsOf(lines, label);
			if (cols != null)
				add("phy_name", name, "phy_up", cols[1], "phy_down", cols[0]);
		}
	}

	/** Error counters of the stats reply. */
	static final class Errors extends Logic {
		private static final String[][] COUNTERS = { { "CRC", "NameVl_CRC" }, { "HEC", "NameVl_HEC" }, { "RSCorr", "NameVl_FEC" }, { "NCD", "NameVl_NCD" }, { "OCD", "NameVl_OCD" }, { "SFErr", "NameVl_SFERR" } };

		@Override
		boolean parse(List<String> lines) {
			for (String[] counter : COUNTERS) {
				String[] cols = columnsOf(lines, counter[0]);
				if (cols != null)
					add("phy_name", counter[1], "phy_up", cols[1], "phy_down", cols[0]);
			}
			return !out.isEmpty();
		}
	}

	/** Per-tone tables (bits, SNR, QLN, Hlog): one map {tone, value} per tone. */
	static final class Tones extends Logic {
		@Override
		boolean parse(List<String> lines) {
			boolean table = false;
			for (String line : lines) {
				String t = line.trim();
				if (t.startsWith("Tone number")) {
					table = true;
					continue;
				}
				String[] cols = t.split("\\s+");
				if (table && cols.length == 2 && cols[0].matches("\\d+"))
					add("tone", cols[0], "value", cols[1]);
			}
			return table;
		}
	}

	/** The final band plan: one map {band, start, stop} per band. */
	static final class BandPlan extends Logic {
		private static final Pattern BAND = Pattern.compile("\\((\\d+),(\\d+)\\)");

		@Override
		boolean parse(List<String> lines) {
			for (String line : lines) {
				String t = line.trim();
				if (t.startsWith("Medley Phase"))
					out.clear();
				if (t.startsWith("US:") || t.startsWith("DS:")) {
					Matcher m = BAND.matcher(t);
					while (m.find())
						add("band", t.substring(0, 2), "start", m.group(1), "stop", m.group(2));
				}
			}
			return !out.isEmpty();
		}
	}

	/** The saved profile: one map {section, item, state} per row. */
	static final class Profile extends Logic {
		@Override
		boolean parse(List<String> lines) {
			String section = null;
			for (String line : lines) {
				String t = line.trim();
				if (t.endsWith(":") && !line.startsWith("\t")) {
					section = t.substring(0, t.length() - 1);
					continue;
				}
				String[] cols = t.split("\\s+");
				if (section != null && line.startsWith("\t") && cols.length == 2)
					add("section", section, "item", cols[0], "state", cols[1]);
			}
			return !out.isEmpty();
		}
	}

	/** The DSLAM's chipset: one map, "-" for a value the modem has not learned yet. */
	static final class Vendor extends Logic {
		@Override
		boolean parse(List<String> lines) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (String line : lines) {
				String t = line.trim();
				int colon = t.indexOf(':');
				if (t.startsWith("ChipSet ") && colon > 0) {
					String value = t.substring(colon + 1).trim();
					map.put(t.substring(0, colon), value.length() == 0 ? "-" : value);
				}
			}
			if (!map.isEmpty())
				out.add(map);
			return !map.isEmpty();
		}
	}

	/**
	 * The WAN services: one map {name, VPI, VCI, Protocol, Status} per row. A bridge on atmN is
	 * named aal5-(N+1), a PPPoA service pppoaN is pppoa-(N+1), a PTM service ptm0.
	 */
	static final class WanShow extends Logic {
		private static final Pattern VCC = Pattern.compile("\\d+\\.(\\d+)\\.(\\d+)");
		private static final Pattern IFACE = Pattern.compile("(atm|pppoa|ptm)(\\d+)(\\.\\d+)?");

		@Override
		boolean parse(List<String> lines) {
			boolean header = false;
			for (String line : lines) {
				String[] cols = line.trim().split("\\s+");
				if (cols[0].equals("VCC")) {
					header = true;
					continue;
				}
				if (!header || cols.length < 7)
					continue;
				Matcher i = IFACE.matcher(cols[3]);
				if (!i.matches())
					continue;
				Matcher v = VCC.matcher(cols[0]);
				boolean atm = v.matches();
				String name = i.group(1).equals("ptm") ? "ptm0" : (i.group(1).equals("atm") ? "aal5-" : "pppoa-") + (Integer.parseInt(i.group(2)) + 1);
				add("name", name, "VPI", atm ? v.group(1) : "-", "VCI", atm ? v.group(2) : "-", "Protocol", cols[4], "Status", cols[6]);
			}
			return header;
		}
	}
}
