package com.ralvivan.support.newonu.beans;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * A WAN as the ONU's LAN-mode table lists it: its configuration node and its service.
 */
public class RawWan {

    public String node;
    public Wan.ServiceModel serviceModel;

    public RawWan(String node, Wan.ServiceModel serviceModel) {
        this.node = node;
        this.serviceModel = serviceModel;
    }

    public String getNode() {
        return node;
    }
}
