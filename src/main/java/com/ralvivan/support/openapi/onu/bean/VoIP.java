package com.ralvivan.support.openapi.onu.bean;

/** The ONU's VoIP settings. */
public class VoIP {
}
