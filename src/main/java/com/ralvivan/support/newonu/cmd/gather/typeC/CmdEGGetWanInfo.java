/*
 * Sends "wan show", splits the reply into one record per WAN with records(), and maps each
 * record's attributes onto a new Wan; the list keeps the reply's order.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the WAN table, "wan show": one record per WAN, starting at its "index:" line.
 */
class CmdEGGetWanInfo extends BaseCmd {

    CmdEGGetWanInfo() {
        // A 30000 wait, the same as for "wan lanmode".
        super(Cmd1Enum.EG_GET_WAN_INFO, 30000);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        ArrayList<Wan> list = new ArrayList<>();
        for (Map<String, String> record : records(str, "index")) {
            Wan wan = new Wan();
            wan.setIndex(record.get("index"));
            // The name, e.g. "2_INTERNET_R_VID_41", carries the service, which is what the
            // simulation mode looks for in the interface name.
            wan.setName(record.get("name"));
            wan.setInterfaceName(record.get("name"));
            // valueOf matches names case-insensitively; an unknown or absent mode leaves null.
            wan.setServiceModel(valueOf(Wan.ServiceModel.class, record.get("servicemode")));
            wan.setNetModel(valueOf(Wan.NetModel.class, record.get("netmode")));
            // A missing or non-numeric vid makes parseInt throw NumberFormatException rather than
            // ParseException; the same holds for mvid.
            int vid = Integer.parseInt(record.get("vid"));
            // vid -1 marks an untagged WAN, e.g. "vid: -1" gives UNTAG and "vid: 41" gives TAG;
            // the id itself is kept either way.
            wan.setVlanModel(vid == -1 ? Wan.VlanModel.UNTAG : Wan.VlanModel.TAG);
            wan.setVlanID(vid);
            wan.setMulticastVlanID(Integer.parseInt(record.get("mvid")));
            wan.pppoe.setUser(record.get("username"));
            wan.pppoe.setPassword(record.get("password"));
            wan.netInfo.setIp(record.get("ipaddr"));
            wan.netInfo.setMask(record.get("netmask"));
            wan.netInfo.setGateway(record.get("gateway"));
            wan.netInfo.setDns1(record.get("dns1"));
            wan.netInfo.setDns2(record.get("dns2"));
            wan.setWanState(valueOf(Wan.WanState.class, record.get("status")));
            // Only "1" binds; "0" or a missing lanbind gives false.
            wan.bind = isOn(record.get("lanbind"));
            list.add(wan);
        }
        return (V) list;
    }

    @Override
    public String genCmd(Object... obj) {
        return "wan show";
    }
}
