package com.ralvivan.support.netmanage;

/** The Ethernet card can't be brought up: it is an external one, or it stays unpowered. */
public class NICCannotOpen extends Exception {
    private static final long serialVersionUID = 1L;
}
