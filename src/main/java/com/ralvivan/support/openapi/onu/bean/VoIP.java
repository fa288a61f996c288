/*
 * A mutable bean of the ONU's voice settings: one SIP protocol choice, string fields for the SIP
 * registrar, proxies, account and domain and for the H.248 gateway, and two boolean switches. Each
 * field has a getter and setter that store and return the value as given, with no validation.
 * Addresses and their ports are separate strings, so no port is parsed here. Strings and the
 * protocol start null and the booleans false until set, and toString lists every field.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * The ONU's voice settings: the SIP protocol in use, its registrar and proxies, the line's account,
 * the IMS domain and the H.248 gateway settings.
 */
public class VoIP {

    /**
     * Null until set. The SIP and H.248 groups below are kept whichever protocol is chosen, since
     * no code here branches on it.
     */
    private VoIPCommon.SIPProtocol voIPSIPProtocol;
    /**
     * The registrar host; its port is kept as text in the next field.
     */
    private String voIPBasicRegistServer;
    private String voIPBasicRegistServerPort;
    /**
     * The SIP proxy and the outbound proxy each pair an address with a separate port string.
     */
    private String voIPBasicSIPProxyAddr;
    private String voIPBasicSIPProxyAddrPort;
    private String voIPBasicSIPOutboundProxyAddr;
    private String voIPBasicSIPOutboundProxyAddrPort;
    private String voIPBasicSIPPreprxServer;
    /**
     * The line's SIP account comes next: authentication name and password, then the display name
     * and display number.
     */
    private String voIPBasicSIPAuthenticationName;
    private String voIPBasicSIPPassword;
    private String voIPBasicSIPDisplayName;
    private String voIPBasicSIPDisplayNumber;
    /**
     * False by default until setVoIPBasicPortEnable runs.
     */
    private boolean voIPBasicPortEnable;
    private String voIPAdvancedSIPDomain;
    /**
     * The H.248 group holds the device id and the MG port, then the MG controller and the SB
     * controller, each with its own port string.
     */
    private String voIPH248DeviceID;
    private String voIPH248MGPort;
    private String voIPH248MGControler;
    private String voIPH248MGControlerPort;
    private String voIPH248SBMGControler;
    private String voIPH248SBMGControlerPort;
    /**
     * False by default. The term id count and the physical term id follow as plain strings.
     */
    private boolean voIPH248EphemeralTermIDUniform;
    private String voIPH248EphemeralTermIDNum;
    private String voIPH248PhysicalTermID;

    public VoIPCommon.SIPProtocol getVoIPSIPProtocol() {
        return voIPSIPProtocol;
    }

    /**
     * Every setter in this class stores its argument directly, so passing null clears a value.
     */
    public void setVoIPSIPProtocol(VoIPCommon.SIPProtocol voIPSIPProtocol) {
        this.voIPSIPProtocol = voIPSIPProtocol;
    }

    public String getVoIPBasicRegistServer() {
        return voIPBasicRegistServer;
    }

    public void setVoIPBasicRegistServer(String voIPBasicRegistServer) {
        this.voIPBasicRegistServer = voIPBasicRegistServer;
    }

    public String getVoIPBasicRegistServerPort() {
        return voIPBasicRegistServerPort;
    }

    /**
     * The port is kept as text, so any string, including an empty one, is stored without a range
     * check.
     */
    public void setVoIPBasicRegistServerPort(String voIPBasicRegistServerPort) {
        this.voIPBasicRegistServerPort = voIPBasicRegistServerPort;
    }

    public String getVoIPBasicSIPProxyAddr() {
        return voIPBasicSIPProxyAddr;
    }

    public void setVoIPBasicSIPProxyAddr(String voIPBasicSIPProxyAddr) {
        this.voIPBasicSIPProxyAddr = voIPBasicSIPProxyAddr;
    }

    public String getVoIPBasicSIPProxyAddrPort() {
        return voIPBasicSIPProxyAddrPort;
    }

    public void setVoIPBasicSIPProxyAddrPort(String voIPBasicSIPProxyAddrPort) {
        this.voIPBasicSIPProxyAddrPort = voIPBasicSIPProxyAddrPort;
    }

    public String getVoIPBasicSIPOutboundProxyAddr() {
        return voIPBasicSIPOutboundProxyAddr;
    }

    public void setVoIPBasicSIPOutboundProxyAddr(String voIPBasicSIPOutboundProxyAddr) {
        this.voIPBasicSIPOutboundProxyAddr = voIPBasicSIPOutboundProxyAddr;
    }

    public String getVoIPBasicSIPOutboundProxyAddrPort() {
        return voIPBasicSIPOutboundProxyAddrPort;
    }

    public void setVoIPBasicSIPOutboundProxyAddrPort(String voIPBasicSIPOutboundProxyAddrPort) {
        this.voIPBasicSIPOutboundProxyAddrPort = voIPBasicSIPOutboundProxyAddrPort;
    }

    public String getVoIPBasicSIPPreprxServer() {
        return voIPBasicSIPPreprxServer;
    }

    public void setVoIPBasicSIPPreprxServer(String voIPBasicSIPPreprxServer) {
        this.voIPBasicSIPPreprxServer = voIPBasicSIPPreprxServer;
    }

    public String getVoIPBasicSIPAuthenticationName() {
        return voIPBasicSIPAuthenticationName;
    }

    public void setVoIPBasicSIPAuthenticationName(String voIPBasicSIPAuthenticationName) {
        this.voIPBasicSIPAuthenticationName = voIPBasicSIPAuthenticationName;
    }

    public String getVoIPBasicSIPPassword() {
        return voIPBasicSIPPassword;
    }

    /**
     * The password is held as plain text and the getter returns it unchanged.
     */
    public void setVoIPBasicSIPPassword(String voIPBasicSIPPassword) {
        this.voIPBasicSIPPassword = voIPBasicSIPPassword;
    }

    public String getVoIPBasicSIPDisplayName() {
        return voIPBasicSIPDisplayName;
    }

    public void setVoIPBasicSIPDisplayName(String voIPBasicSIPDisplayName) {
        this.voIPBasicSIPDisplayName = voIPBasicSIPDisplayName;
    }

    public String getVoIPBasicSIPDisplayNumber() {
        return voIPBasicSIPDisplayNumber;
    }

    public void setVoIPBasicSIPDisplayNumber(String voIPBasicSIPDisplayNumber) {
        this.voIPBasicSIPDisplayNumber = voIPBasicSIPDisplayNumber;
    }

    public boolean isVoIPBasicPortEnable() {
        return voIPBasicPortEnable;
    }

    public void setVoIPBasicPortEnable(boolean voIPBasicPortEnable) {
        this.voIPBasicPortEnable = voIPBasicPortEnable;
    }

    public String getVoIPAdvancedSIPDomain() {
        return voIPAdvancedSIPDomain;
    }

    public void setVoIPAdvancedSIPDomain(String voIPAdvancedSIPDomain) {
        this.voIPAdvancedSIPDomain = voIPAdvancedSIPDomain;
    }

    public String getVoIPH248DeviceID() {
        return voIPH248DeviceID;
    }

    public void setVoIPH248DeviceID(String voIPH248DeviceID) {
        this.voIPH248DeviceID = voIPH248DeviceID;
    }

    public String getVoIPH248MGPort() {
        return voIPH248MGPort;
    }

    public void setVoIPH248MGPort(String voIPH248MGPort) {
        this.voIPH248MGPort = voIPH248MGPort;
    }

    public String getVoIPH248MGControler() {
        return voIPH248MGControler;
    }

    public void setVoIPH248MGControler(String voIPH248MGControler) {
        this.voIPH248MGControler = voIPH248MGControler;
    }

    public String getVoIPH248MGControlerPort() {
        return voIPH248MGControlerPort;
    }

    public void setVoIPH248MGControlerPort(String voIPH248MGControlerPort) {
        this.voIPH248MGControlerPort = voIPH248MGControlerPort;
    }

    /**
     * The SB controller and its port are stored like the main controller's, with no check that the
     * two differ.
     */
    public String getVoIPH248SBMGControler() {
        return voIPH248SBMGControler;
    }

    public void setVoIPH248SBMGControler(String voIPH248SBMGControler) {
        this.voIPH248SBMGControler = voIPH248SBMGControler;
    }

    public String getVoIPH248SBMGControlerPort() {
        return voIPH248SBMGControlerPort;
    }

    public void setVoIPH248SBMGControlerPort(String voIPH248SBMGControlerPort) {
        this.voIPH248SBMGControlerPort = voIPH248SBMGControlerPort;
    }

    /**
     * Returns only the flag. The count in voIPH248EphemeralTermIDNum is kept and returned
     * whichever value this has.
     */
    public boolean isVoIPH248EphemeralTermIDUniform() {
        return voIPH248EphemeralTermIDUniform;
    }

    public void setVoIPH248EphemeralTermIDUniform(boolean voIPH248EphemeralTermIDUniform) {
        this.voIPH248EphemeralTermIDUniform = voIPH248EphemeralTermIDUniform;
    }

    public String getVoIPH248EphemeralTermIDNum() {
        return voIPH248EphemeralTermIDNum;
    }

    /**
     * The count is kept as text, so a non-numeric value is accepted as is.
     */
    public void setVoIPH248EphemeralTermIDNum(String voIPH248EphemeralTermIDNum) {
        this.voIPH248EphemeralTermIDNum = voIPH248EphemeralTermIDNum;
    }

    public String getVoIPH248PhysicalTermID() {
        return voIPH248PhysicalTermID;
    }

    public void setVoIPH248PhysicalTermID(String voIPH248PhysicalTermID) {
        this.voIPH248PhysicalTermID = voIPH248PhysicalTermID;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, the SIP password included. String values are
        // wrapped in single quotes, so a null string prints as 'null'; the protocol and booleans
        // print without quotes.
        return "VoIP{"
                + "voIPSIPProtocol=" + voIPSIPProtocol
                + ", voIPBasicRegistServer='" + voIPBasicRegistServer + '\''
                + ", voIPBasicRegistServerPort='" + voIPBasicRegistServerPort + '\''
                + ", voIPBasicSIPProxyAddr='" + voIPBasicSIPProxyAddr + '\''
                + ", voIPBasicSIPProxyAddrPort='" + voIPBasicSIPProxyAddrPort + '\''
                + ", voIPBasicSIPOutboundProxyAddr='" + voIPBasicSIPOutboundProxyAddr + '\''
                + ", voIPBasicSIPOutboundProxyAddrPort='" + voIPBasicSIPOutboundProxyAddrPort + '\''
                + ", voIPBasicSIPPreprxServer='" + voIPBasicSIPPreprxServer + '\''
                + ", voIPBasicSIPAuthenticationName='" + voIPBasicSIPAuthenticationName + '\''
                + ", voIPBasicSIPPassword='" + voIPBasicSIPPassword + '\''
                + ", voIPBasicSIPDisplayName='" + voIPBasicSIPDisplayName + '\''
                + ", voIPBasicSIPDisplayNumber='" + voIPBasicSIPDisplayNumber + '\''
                + ", voIPBasicPortEnable=" + voIPBasicPortEnable
                + ", voIPAdvancedSIPDomain='" + voIPAdvancedSIPDomain + '\''
                + ", voIPH248DeviceID='" + voIPH248DeviceID + '\''
                + ", voIPH248MGPort='" + voIPH248MGPort + '\''
                + ", voIPH248MGControler='" + voIPH248MGControler + '\''
                + ", voIPH248MGControlerPort='" + voIPH248MGControlerPort + '\''
                + ", voIPH248SBMGControler='" + voIPH248SBMGControler + '\''
                + ", voIPH248SBMGControlerPort='" + voIPH248SBMGControlerPort + '\''
                + ", voIPH248EphemeralTermIDUniform=" + voIPH248EphemeralTermIDUniform
                + ", voIPH248EphemeralTermIDNum='" + voIPH248EphemeralTermIDNum + '\''
                + ", voIPH248PhysicalTermID='" + voIPH248PhysicalTermID + '\''
                + '}';
    }
}
