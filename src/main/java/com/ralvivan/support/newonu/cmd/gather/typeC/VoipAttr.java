/*
 * Each constant ties one voice setting to the ONU node that holds it, and its name is the
 * attribute's name on the ONU, because VoipSet and VoipGet both use name(). VoipSet calls a
 * constant's getter to turn the VoIP argument into the text for "cfg set". VoipGet walks all
 * constants after "cfg show NODE" and calls the setter of each one whose node matches and whose
 * attribute appears in the output. Most constants pass the VoIP bean's String accessors straight
 * through, and the few others convert.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Where each VoIP setting lives on the ONU (node and attribute), and the VoIP member it fills.
 */
enum VoipAttr {
    /**
     * A null protocol is written as empty text. Reading looks up the SIPProtocol constant with
     * exactly that name through BaseCmd.valueOf.
     */
    SIPProtocol(Node.BASIC, v -> v.getVoIPSIPProtocol() == null ? "" : v.getVoIPSIPProtocol().name(),
            (v, s) -> v.setVoIPSIPProtocol(BaseCmd.valueOf(VoIPCommon.SIPProtocol.class, s))),
    RegistrarServer(Node.BASIC, VoIP::getVoIPBasicRegistServer, VoIP::setVoIPBasicRegistServer),
    RegistrarServerPort(Node.BASIC, VoIP::getVoIPBasicRegistServerPort, VoIP::setVoIPBasicRegistServerPort),
    ProxyServer(Node.BASIC, VoIP::getVoIPBasicSIPProxyAddr, VoIP::setVoIPBasicSIPProxyAddr),
    ProxyServerPort(Node.BASIC, VoIP::getVoIPBasicSIPProxyAddrPort, VoIP::setVoIPBasicSIPProxyAddrPort),
    OutboundProxy(Node.BASIC, VoIP::getVoIPBasicSIPOutboundProxyAddr, VoIP::setVoIPBasicSIPOutboundProxyAddr),
    OutboundProxyPort(Node.BASIC, VoIP::getVoIPBasicSIPOutboundProxyAddrPort, VoIP::setVoIPBasicSIPOutboundProxyAddrPort),
    PreproxyServer(Node.BASIC, VoIP::getVoIPBasicSIPPreprxServer, VoIP::setVoIPBasicSIPPreprxServer),
    SIPAuthName(Node.ENTRY, VoIP::getVoIPBasicSIPAuthenticationName, VoIP::setVoIPBasicSIPAuthenticationName),
    SIPPassword(Node.ENTRY, VoIP::getVoIPBasicSIPPassword, VoIP::setVoIPBasicSIPPassword),
    SIPDisplayName(Node.ENTRY, VoIP::getVoIPBasicSIPDisplayName, VoIP::setVoIPBasicSIPDisplayName),
    SIPDisplayNumber(Node.ENTRY, VoIP::getVoIPBasicSIPDisplayNumber, VoIP::setVoIPBasicSIPDisplayNumber),
    /**
     * On/off settings are written with BaseCmd.flag and read with BaseCmd.isOn, so the ONU's text
     * becomes the bean's boolean.
     */
    Enable(Node.ENTRY, v -> BaseCmd.flag(v.isVoIPBasicPortEnable()),
            (v, s) -> v.setVoIPBasicPortEnable(BaseCmd.isOn(s))),
    SIPDomain(Node.ADVANCED, VoIP::getVoIPAdvancedSIPDomain, VoIP::setVoIPAdvancedSIPDomain),
    DeviceID(Node.H248, VoIP::getVoIPH248DeviceID, VoIP::setVoIPH248DeviceID),
    MGPort(Node.H248, VoIP::getVoIPH248MGPort, VoIP::setVoIPH248MGPort),
    MGControler(Node.H248, VoIP::getVoIPH248MGControler, VoIP::setVoIPH248MGControler),
    MGControlerPort(Node.H248, VoIP::getVoIPH248MGControlerPort, VoIP::setVoIPH248MGControlerPort),
    SBMGControler(Node.H248, VoIP::getVoIPH248SBMGControler, VoIP::setVoIPH248SBMGControler),
    SBMGControlerPort(Node.H248, VoIP::getVoIPH248SBMGControlerPort, VoIP::setVoIPH248SBMGControlerPort),
    EphemeralTermIDUniform(Node.H248, v -> BaseCmd.flag(v.isVoIPH248EphemeralTermIDUniform()),
            (v, s) -> v.setVoIPH248EphemeralTermIDUniform(BaseCmd.isOn(s))),
    EphemeralTermIDNum(Node.H248, VoIP::getVoIPH248EphemeralTermIDNum, VoIP::setVoIPH248EphemeralTermIDNum),
    PhysicalTermID(Node.H248_ENTRY, VoIP::getVoIPH248PhysicalTermID, VoIP::setVoIPH248PhysicalTermID);

    /** The ONU's voice nodes. */
    static final class Node {
        static final String BASIC = "VoIPBasic_Common";
        static final String ENTRY = "VoIPBasic_Entry0";
        static final String ADVANCED = "VoIPAdvanced_Common";
        static final String H248 = "VoIPH248_Common";
        static final String H248_ENTRY = "VoIPH248_Entry0";
    }

    /**
     * This node name is used both in the "cfg set" command and to filter "cfg show" output.
     */
    final String node;
    /**
     * This getter gives the setting as text. VoipSet sends an empty string when it returns null.
     */
    final Function<VoIP, String> getter;
    /**
     * This setter stores the text read from the ONU. VoipGet calls it only for attributes present
     * in the output.
     */
    final BiConsumer<VoIP, String> setter;

    VoipAttr(String node, Function<VoIP, String> getter, BiConsumer<VoIP, String> setter) {
        this.node = node;
        this.getter = getter;
        this.setter = setter;
    }
}
