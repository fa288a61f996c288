package com.ralvivan.speedtestsdk.bean.netConfigTypeBean;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

/**
 * DHCP: the module takes its address from the network.
 */
public class DHCPBean extends SuperModuleNetSetOpenApi.BaseNetconfigurate
        implements SpeedTestOpenApi.Netconfigurate {
}
