package com.ralvivan.speedtestsdk.bean.netConfigTypeBean;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.util.InetAddressUtils;

/**
 * A static address: IP, subnet mask, gateway and DNS server, each a dotted IPv4 address.
 */
public class StaticIpBean extends SuperModuleNetSetOpenApi.BaseNetconfigurate
        implements SpeedTestOpenApi.Netconfigurate {
    public String IP;
    public String SubnetMask;
    public String Gateway;
    public String DNS;

    /** @throws IllegalStateException when one of them is not a dotted IPv4 address */
    public StaticIpBean(String ip, String subnetMask, String gateway, String dns) throws IllegalStateException {
        for (String address : new String[]{ip, subnetMask, gateway, dns}) {
            if (!InetAddressUtils.isIPv4Address(address)) {
                throw new IllegalStateException("not an IPv4 address: " + address);
            }
        }
        IP = ip;
        SubnetMask = subnetMask;
        Gateway = gateway;
        DNS = dns;
    }
}
