/*
 * Checks all five arguments before touching eth0, so a bad field returns its parameter-check code
 * with the card unchanged. It then enables the card and sets address and mask, then gateway, then
 * system DNS in that order. After each write it reads the value back, returning that step's
 * process error when the value read differs. Eth0GateWay and Eth0DNS run the gateway and DNS steps
 * alone, with the same checks.
 */
package com.ralvivan.support.netmanage;

import com.ralvivan.support.netmanage.NCardManager.StaticIpResult;
import com.ralvivan.support.util.InetAddressUtils;

/** Gives eth0 a fixed address: checks every field, then sets address, gateway and DNS, checking each took. */
final class LogicStaticIP {

    private LogicStaticIP() {
    }

    /** An empty gateway or DNS clears the old one; a null DNS keeps it. */
    private static boolean valid(String address) {
        // A null gateway fails here, while "" passes and clears the gateway.
        return address != null && (address.isEmpty() || InetAddressUtils.isIPv4Address(address));
    }

    private static boolean validDns(String address) {
        // A null DNS passes, and took later counts it as kept whatever the system reports.
        return address == null || valid(address);
    }

    private static boolean took(String wanted, String now) {
        return wanted == null || wanted.equals(now);
    }

    static StaticIpResult staticIp(String ip, String mask, String gateway, String dns1, String dns2) throws NICCannotOpen {
        if (!InetAddressUtils.isIPv4Address(ip)) {
            return StaticIpResult.Error_ParameterCheck_InvalidIp;
        }
        if (!InetAddressUtils.isIPv4Address(mask)) {
            return StaticIpResult.Error_ParameterCheck_InvalidNetmask;
        }
        if (!valid(gateway)) {
            return StaticIpResult.Error_ParameterCheck_InvalidGateway;
        }
        if (!validDns(dns1)) {
            return StaticIpResult.Error_ParameterCheck_InvalidDns1;
        }
        if (!validDns(dns2)) {
            return StaticIpResult.Error_ParameterCheck_InvalidDns2;
        }
        // NICCannotOpen from enabling the card passes to the caller; invalid input returns before
        // this point, so it never enables the card.
        NCardManager.NCardEnable();
        // The setter's success is not enough: ip and netmask must also read back equal to the
        // requested strings.
        if (!NCardManager.eth0.setIpAndNetmaskOfEth0(ip, mask)
                || !ip.equals(NCardManager.eth0.ip()) || !mask.equals(NCardManager.eth0.netmask())) {
            return StaticIpResult.Error_Process_Eth0IPAndOrNetmaskCannotSet;
        }
        if (!Eth0GateWay(gateway)) {
            return StaticIpResult.Error_Process_GatewayCannotSet;
        }
        NCardManager.setSystemDNS(dns1, dns2);
        if (!took(dns1, NCardManager.getDns1OfSystem())) {
            return StaticIpResult.Error_Process_Dns1CannotSet;
        }
        if (!took(dns2, NCardManager.getDns2OfSystem())) {
            return StaticIpResult.Error_Process_Dns2CannotSet;
        }
        return StaticIpResult.Success;
    }

    static boolean Eth0GateWay(String gateway) {
        if (!valid(gateway)) {
            return false;
        }
        // An empty gateway must also read back as empty to count as success.
        return NCardManager.eth0.gateway(gateway) && gateway.equals(NCardManager.eth0.gateway());
    }

    static boolean Eth0DNS(String dns1, String dns2) {
        if (!validDns(dns1) || !validDns(dns2)) {
            return false;
        }
        NCardManager.setSystemDNS(dns1, dns2);
        return took(dns1, NCardManager.getDns1OfSystem()) && took(dns2, NCardManager.getDns2OfSystem());
    }
}
