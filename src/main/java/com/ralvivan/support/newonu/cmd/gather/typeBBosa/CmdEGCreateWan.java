package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.Locale;

/**
 * 创建 WAN 连接: "ctwan add" with the labels "ctwan showstatus" prints, e.g. "ctwan add
 * servicemode INTERNET mode route waniptype pppoe vid 100 ctmulticastvlan 1 username u password
 * p". The ONU answers "index: N", or an error that tells why not.
 */
public class CmdEGCreateWan extends BroadcomCmd {
    public CmdEGCreateWan() {
        super(Cmd1Enum.EG_CREATE_WAN, SET_WAIT);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return (V) errorNo(str, Wan.ErrorNO.FAIL);
    }

    /** SUCCESS for a reply without an error; else what the error names, or otherError. */
    static Wan.ErrorNO errorNo(String str, Wan.ErrorNO otherError) {
        if ((Boolean) BroadcomTool.retStandardParse(str)) {
            return Wan.ErrorNO.SUCCESS;
        } else if (str.contains("exist")) {
            return str.contains("no such") ? Wan.ErrorNO.FAIL_WAN_NO_EXIST : Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        } else if (str.contains("maximum")) {
            return Wan.ErrorNO.FAIL_MORE_THAN_THE_MAXIMUM_LIMIT;
        }
        return otherError;
    }

    /** The ONU's name of the service: it has no IPTV of its own, an IPTV WAN is an "Other" one. */
    static String serviceMode(Wan wan) {
        switch (wan.getServiceModel()) {
            case OTHER:
            case IPTV:
                return "Other";
            default:
                return wan.getServiceModel().name();
        }
    }

    @Override
    public String genCmd(Object... obj) {
        Wan wan = (Wan) BaseOnuTool.checkParams(1, obj)[0];
        StringBuilder cmd = new StringBuilder("ctwan add servicemode ").append(serviceMode(wan));
        if (wan.getNetModel() == Wan.NetModel.BRIDGE) {
            cmd.append(" mode bridge");
        } else {
            cmd.append(" mode route waniptype ").append(wan.getNetModel().name().toLowerCase(Locale.ENGLISH));
        }
        cmd.append(" vid ").append(wan.getVlanModel() == Wan.VlanModel.TAG ? wan.getVlanID() : -1);
        cmd.append(" ctmulticastvlan ").append(wan.getMulticastVlanID());
        if (wan.getNetModel() == Wan.NetModel.PPPOE) {
            cmd.append(" username ").append(BaseOnuTool.cliArg(wan.pppoe.getUser())).append(" password ").append(BaseOnuTool.cliArg(wan.pppoe.getPassword()));
        } else if (wan.getNetModel() == Wan.NetModel.STATIC) {
            Wan.NetInfo net = wan.netInfo;
            cmd.append(" ipaddr ").append(net.getIp()).append(" netmask ").append(net.getMask())
                    .append(" gateway ").append(net.getGateway()).append(" primarydns ").append(net.getDns1());
            if (net.getDns2() != null) {
                cmd.append(" secondarydns ").append(net.getDns2());
            }
        }
        return cmd.toString();
    }
}
