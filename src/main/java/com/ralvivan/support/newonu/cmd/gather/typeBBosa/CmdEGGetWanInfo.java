/*
 * Reads every WAN connection from "ctwan showstatus" output and returns them as a List of Wan.
 * parse walks the reply line by line as a small state machine: an "index:" line opens a new Wan
 * and appends it to the list. Every following key line writes into that current Wan until the next
 * "index:". A route/bridge flag carried across lines decides whether a later "waniptype:" line is
 * applied. register gives it a waitTime of 30000 alongside the shared id, name and attribute.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CmdEGGetWanInfo implements ICommand {

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd tempCmd = new Cmd2Impl();
            tempCmd.id = Cmd1Enum.EG_GET_WAN_INFO.ordinal();
            tempCmd.name = Cmd1Enum.EG_GET_WAN_INFO.toString();
            tempCmd.attribute = 196608;
            tempCmd.waitTime = 30000;
            tempCmd.command = this;
            commandManager.register(tempCmd);
        }
    }

    @Override
    public synchronized <V> V parse(String str) throws ParseException {
        List<Wan> list = new ArrayList<>();

        if (TextUtils.isEmpty(str))
            throw new ParseException("命令没有返回", 0);

        String[] strs = str.split("\r\n");

        Wan wan = null;
        // A "mode:" line sets this flag and a "waniptype:" line reads it. It is not reset when a
        // new "index:" begins, so a Wan with no mode line inherits the previous connection's
        // setting.
        boolean isRoute = false;

        for (String s : strs) {
            if (TextUtils.isEmpty(s))
                continue;

            if (s.contains("index:")) { //index : 1
                wan = new Wan();
                wan.setIndex(BaseOnuTool.getValue(s, ":"));
                list.add(wan);
            } else if (s.contains("username:")) {
                wan.pppoe.setUser(BaseOnuTool.getValue(s, ":"));
            } else if (s.contains("name:")) { //  name : epon0_1_ppp
                wan.setName(BaseOnuTool.getValue(s, ":"));
                wan.setInterfaceName(BaseOnuTool.getValue(s, ":"));
            } else if (s.contains("servicemode:")) {  //servicemode : INTERNET
                String serviceMode = BaseOnuTool.getValue(s, ":");
                if (serviceMode.contains("INTERNET")) {
                    wan.setServiceModel(Wan.ServiceModel.INTERNET);
                } else if (serviceMode.contains("TR069")) {
                    wan.setServiceModel(Wan.ServiceModel.TR069);
                } else if (serviceMode.contains("VOIP")) {
                    wan.setServiceModel(Wan.ServiceModel.VOIP);
                } else if (serviceMode.contains("Other")) {
                    wan.setServiceModel(Wan.ServiceModel.OTHER);
                }
            } else if (s.contains("mode:")) { //mode : route
                String routeMode = BaseOnuTool.getValue(s, ":");
                // Bridge sets the net model at once. Route only raises isRoute and leaves the net
                // model to the waniptype line, so "mode : route" followed by "waniptype : pppoe"
                // gives PPPOE.
                if (routeMode.contains("bridge")) {
                    wan.setNetModel(Wan.NetModel.BRIDGE);
                    isRoute = false;
                } else if (routeMode.contains("route")) {
                    isRoute = true;
                }
            } else if (s.contains("waniptype:") && isRoute) {   //waniptype: dhcp
                String waniptype = BaseOnuTool.getValue(s, ":");
                if (waniptype.contains("pppoe")) {
                    wan.setNetModel(Wan.NetModel.PPPOE);
                } else if (waniptype.contains("dhcp")) {
                    wan.setNetModel(Wan.NetModel.DHCP);
                } else if (waniptype.contains("static")) {
                    wan.setNetModel(Wan.NetModel.STATIC);
                }
            } else if (s.contains("vid:")) { //vid : -1  vid : 100
                String vid = BaseOnuTool.getValue(s, ":");
                // Any value containing "-1" counts as untagged with VLAN id -1. Otherwise the
                // value must parse as an int, so "vid : 100" gives TAG with id 100.
                if (vid.contains("-1")) {
                    wan.setVlanModel(Wan.VlanModel.UNTAG);
                    wan.setVlanID(-1);
                } else {
                    wan.setVlanModel(Wan.VlanModel.TAG);
                    wan.setVlanID(Integer.parseInt(vid));
                }
            } else if (s.contains("ctmulticastvlan:")) { // ctmulticastvlan : 300
                String ctmulticastvlan = BaseOnuTool.getValue(s, ":");
                wan.setMulticastVlanID(Integer.parseInt(ctmulticastvlan));
            } else if (s.contains("password:")) {
                if (wan.pppoe == null)
                    wan.pppoe = new Wan.PPPoE();
                wan.pppoe.setPassword(BaseOnuTool.getValue(s, ":"));
            } else if (s.contains("ipaddr:")) { //ipaddr : 203.0.113.10
                // The netmask, gateway and DNS branches write into the netInfo built here, so they
                // rely on the ipaddr line coming first within each connection block.
                if (wan.netInfo == null)
                    wan.netInfo = new Wan.NetInfo();
                wan.netInfo.setIp(BaseOnuTool.getValue(s, ":"));
            } else if (s.contains("netmask:")) { //netmask : 255.255.255.255
                wan.netInfo.setMask(BaseOnuTool.getValue(s, ":"));
            } else if (s.contains("gateway:")) { //gateway : 203.0.113.1
                wan.netInfo.setGateway(BaseOnuTool.getValue(s, ":"));
            } else if (s.contains("primarydns")) { //primarydns : 203.0.113.53
                wan.netInfo.setDns1(BaseOnuTool.getValue(s, ":"));
            } else if (s.contains("secondarydns")) { //secondarydns :
                wan.netInfo.setDns2(BaseOnuTool.getValue(s, ":"));
            } else if (s.contains("status:")) { //status : Connected
                String status = BaseOnuTool.getValue(s, ":");
                // The disconnected states are tested first because "Disconnected" contains
                // "Connected"; testing "Connected" earlier would report a dropped link as
                // Connected.
                if ((status.contains("Unconfigured") || status.contains("PendingDisconnect")
                        || status.contains("Disconnected"))) {
                    wan.setWanState(Wan.WanState.DisConnected);
                } else if (status.contains("Connecting")) {
                    wan.setWanState(Wan.WanState.Connecting);
                } else if (status.contains("Connected")) {
                    wan.setWanState(Wan.WanState.Connected);
                } else if (status.contains("Disconneting")) {
                    wan.setWanState(Wan.WanState.Disconneting);
                }
            }
        }

        return (V) list;
    }

    @Override
    public String genCmd(Object... obj) {
        return "ctwan showstatus";
    }
}
