package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * A change to the ONU's WAN table, "wan VERB [index] key=value...", sending the parts of the Wan
 * argument that the command changes. The ONU answers OK, or ERROR with the reason, read into a
 * Wan.ErrorNO.
 */
abstract class WanCmd extends BaseCmd {

    static final int SERVICE = 1;
    static final int NET = 2;
    static final int VLAN = 4;
    static final int MULTICAST_VLAN = 8;
    static final int PPPOE = 16;
    static final int ADDRESS = 32;
    /** The PPPoE account or the static address, whichever the Wan's net model needs. */
    static final int CREDENTIALS = 64;

    private final String verb;
    private final int parts;

    WanCmd(Cmd1Enum cmdEnum, String verb, int parts) {
        super(cmdEnum, WRITE_WAIT);
        this.verb = verb;
        this.parts = parts;
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        notEmpty(str);
        Wan.ErrorNO errorNO = Wan.ErrorNO.FAIL;
        if (ok(str)) {
            errorNO = Wan.ErrorNO.SUCCESS;
        } else if (str.contains("no such wan")) {
            errorNO = Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        } else if (str.contains("service exists")) {
            errorNO = Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        } else if (str.contains("too many wans")) {
            errorNO = Wan.ErrorNO.FAIL_MORE_THAN_THE_MAXIMUM_LIMIT;
        }
        return (V) errorNO;
    }

    @Override
    public String genCmd(Object... obj) {
        Wan wan = (Wan) BaseOnuTool.checkParams(1, obj)[0];
        StringBuilder cmd = new StringBuilder("wan ").append(verb);
        // Only a new WAN has no index yet; the ONU gives it one.
        if (!"add".equals(verb)) {
            cmd.append(' ').append(wan.getIndex());
        }
        if (has(SERVICE)) {
            cmd.append(" servicemode=").append(wan.getServiceModel());
        }
        if (has(NET)) {
            cmd.append(" netmode=").append(wan.getNetModel());
        }
        if (has(VLAN)) {
            // An untagged WAN has no VLAN id: -1.
            int vid = wan.getVlanModel() == Wan.VlanModel.UNTAG ? -1 : wan.getVlanID();
            cmd.append(" vid=").append(vid);
        }
        if (has(MULTICAST_VLAN)) {
            cmd.append(" mvid=").append(wan.getMulticastVlanID());
        }
        if (has(PPPOE) || (has(CREDENTIALS) && wan.getNetModel() == Wan.NetModel.PPPOE)) {
            Wan.PPPoE pppoe = wan.getPppoe();
            cmd.append(" username=").append(BaseOnuTool.cliArg(text(pppoe == null ? null : pppoe.getUser())));
            cmd.append(" password=").append(BaseOnuTool.cliArg(text(pppoe == null ? null : pppoe.getPassword())));
        }
        if (has(ADDRESS) || (has(CREDENTIALS) && wan.getNetModel() == Wan.NetModel.STATIC)) {
            Wan.NetInfo net = wan.getNetInfo() == null ? new Wan.NetInfo() : wan.getNetInfo();
            cmd.append(" ipaddr=").append(text(net.getIp()));
            cmd.append(" netmask=").append(text(net.getMask()));
            cmd.append(" gateway=").append(text(net.getGateway()));
            cmd.append(" dns1=").append(text(net.getDns1()));
            cmd.append(" dns2=").append(text(net.getDns2()));
        }
        return cmd.toString();
    }

    private boolean has(int part) {
        return (parts & part) != 0;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
