package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * A command of the Broadcom-based ONU that registers like its siblings; the nested kinds build
 * the text and read the reply the way most of them do.
 */
abstract class BroadcomCmd implements ICommand {
    /** The wait of a command that writes. */
    static final int SET_WAIT = 17000;

    private final Cmd1Enum id;
    private final int waitTime;

    BroadcomCmd(Cmd1Enum id, int waitTime) {
        this.id = id;
        this.waitTime = waitTime;
    }

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd tempCmd = new Cmd2Impl();
            tempCmd.id = id.ordinal();
            tempCmd.name = id.toString();
            tempCmd.attribute = 196608;
            tempCmd.waitTime = waitTime;
            tempCmd.command = this;
            commandManager.register(tempCmd);
        }
    }

    /** Reads a TR-098 parameter: "mdm getpv PATH" prints its value alone. */
    abstract static class MdmGet extends BroadcomCmd {
        private final String path;

        MdmGet(Cmd1Enum id, String path) {
            super(id, 0);
            this.path = path;
        }

        @Override
        public <V> V parse(String str) throws ParseException {
            // an unset parameter prints an empty line
            return (V) (str == null || str.trim().isEmpty() ? "" : BroadcomTool.checkReply(str));
        }

        @Override
        public String genCmd(Object... obj) {
            return "mdm getpv " + path;
        }
    }

    /** Writes a TR-098 parameter: "mdm setpv PATH VALUE" prints nothing when it takes it. */
    abstract static class MdmSet extends BroadcomCmd {
        private final String path;

        MdmSet(Cmd1Enum id, String path) {
            super(id, SET_WAIT);
            this.path = path;
        }

        @Override
        public <V> V parse(String str) throws ParseException {
            return BroadcomTool.retEmptyParse(str);
        }

        @Override
        public String genCmd(Object... obj) {
            Object[] objs = BaseOnuTool.checkParams(1, obj);
            return String.format("mdm setpv %s %s", path, objs[0]);
        }
    }

    /** Runs a CLI command and reads the value of one "label: value" line of its reply. */
    abstract static class LabelGet extends BroadcomCmd {
        private final String text;
        private final String label;

        LabelGet(Cmd1Enum id, String text, String label) {
            super(id, 0);
            this.text = text;
            this.label = label;
        }

        @Override
        public <V> V parse(String str) throws ParseException {
            return (V) BroadcomTool.labelValue(str, label);
        }

        @Override
        public String genCmd(Object... obj) {
            return text;
        }
    }

    /** Runs a CLI command made of a format and the parameters; the standard reply tells success. */
    abstract static class CliSet extends BroadcomCmd {
        private final String format;
        private final int count;

        CliSet(Cmd1Enum id, String format, int count) {
            super(id, SET_WAIT);
            this.format = format;
            this.count = count;
        }

        @Override
        public <V> V parse(String str) throws ParseException {
            return BroadcomTool.retStandardParse(str);
        }

        @Override
        public String genCmd(Object... obj) {
            return String.format(format, BaseOnuTool.checkParams(count, obj));
        }
    }

    /** A "label: 1" or "label: 0" flag of a CLI command's reply. */
    abstract static class FlagGet extends LabelGet {
        FlagGet(Cmd1Enum id, String text, String label) {
            super(id, text, label);
        }

        @Override
        public <V> V parse(String str) throws ParseException {
            return (V) Boolean.valueOf("1".equals(super.parse(str)));
        }
    }

    /** A TR-098 parameter that holds the code (the ordinal) of a state; fallback for another code. */
    abstract static class MdmCode<E extends Enum<E>> extends MdmGet {
        private final E[] values;
        private final E fallback;

        MdmCode(Cmd1Enum id, String path, E[] values, E fallback) {
            super(id, path);
            this.values = values;
            this.fallback = fallback;
        }

        @Override
        public <V> V parse(String str) throws ParseException {
            return (V) BroadcomTool.code((String) super.parse(str), values, fallback);
        }
    }
}
