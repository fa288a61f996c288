package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the C family's commands share: registration under one Cmd1Enum constant, and the forms of
 * the ONU's replies. The ONU's configuration is a database of nodes and attributes:
 * "cfg get NODE ATTR" and "cfg show NODE" answer "ATTR: value" lines, "cfg set NODE ATTR value",
 * "cfg commit NODE", "cfg save" and the other actions answer "OK" or "ERROR: reason".
 */
abstract class BaseCmd implements ICommand {

    /** Writes wait as long as the B family's. */
    static final int WRITE_WAIT = 17000;

    private final Cmd1Enum cmdEnum;
    private final int waitTime;

    BaseCmd(Cmd1Enum cmdEnum, int waitTime) {
        this.cmdEnum = cmdEnum;
        this.waitTime = waitTime;
    }

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd tempCmd = new Cmd2Impl();
            tempCmd.id = cmdEnum.ordinal();
            tempCmd.name = cmdEnum.toString();
            tempCmd.attribute = 196608;
            if (waitTime > 0) {
                tempCmd.waitTime = waitTime;
            }
            tempCmd.command = this;
            commandManager.register(tempCmd);
        }
    }

    /**
     * The "ATTR: value" lines of a reply, in order; lines without a colon (the echo, the prompt)
     * are left out. An empty reply, or one that carries "ERROR", throws.
     */
    static Map<String, String> fields(String str) throws ParseException {
        notEmpty(str);
        Map<String, String> map = new LinkedHashMap<>();
        for (String s : str.split("\r\n")) {
            if (s.startsWith("ERROR"))
                throw new ParseException(s, 0);
            int i = s.indexOf(':');
            if (i > 0) {
                map.put(s.substring(0, i).trim(), BaseOnuTool.getValue(s, ":"));
            }
        }
        return map;
    }

    static void notEmpty(String str) throws ParseException {
        if (TextUtils.isEmpty(str))
            throw new ParseException("命令没有返回", 0);
    }

    /**
     * The reply's records: a record starts at each line whose attribute is firstAttr and takes the
     * "ATTR: value" lines up to the next one.
     */
    static List<Map<String, String>> records(String str, String firstAttr) throws ParseException {
        fields(str);
        List<Map<String, String>> list = new ArrayList<>();
        for (String s : str.split("\r\n")) {
            int i = s.indexOf(':');
            if (i <= 0)
                continue;
            String attr = s.substring(0, i).trim();
            if (attr.equals(firstAttr))
                list.add(new LinkedHashMap<String, String>());
            if (!list.isEmpty())
                list.get(list.size() - 1).put(attr, BaseOnuTool.getValue(s, ":"));
        }
        return list;
    }

    /** One attribute of the reply; a reply without it throws. */
    static String field(String str, String attr) throws ParseException {
        String value = fields(str).get(attr);
        if (value == null)
            throw new ParseException("没有找到 " + attr, 0);
        return value;
    }

    /** True when a line of the reply is "OK"; an "ERROR" line or no OK gives false. */
    static Boolean ok(String str) {
        if (str != null) {
            for (String s : str.split("\r\n")) {
                if (s.trim().equals("OK"))
                    return true;
            }
        }
        return false;
    }

    /** The constant of that name; null for an unknown or missing name. */
    static <E extends Enum<E>> E valueOf(Class<E> type, String name) {
        for (E e : type.getEnumConstants()) {
            if (e.name().equalsIgnoreCase(name))
                return e;
        }
        return null;
    }

    /** The constant whose ordinal is the code the ONU reports; null for another code. */
    static <E extends Enum<E>> E byCode(Class<E> type, String code) {
        E[] values = type.getEnumConstants();
        if (BaseOnuTool.isNumber(code) && Integer.parseInt(code) >= 0 && Integer.parseInt(code) < values.length)
            return values[Integer.parseInt(code)];
        return null;
    }

    /** The device writes flags as 1 and 0. */
    static String flag(boolean on) {
        return on ? "1" : "0";
    }

    static boolean isOn(String value) {
        return "1".equals(value);
    }
}
