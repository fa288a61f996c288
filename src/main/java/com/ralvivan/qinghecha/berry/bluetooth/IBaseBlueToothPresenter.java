package com.ralvivan.qinghecha.berry.bluetooth;

/**
 * The presenter of a screen that works over the box's Bluetooth link.
 */
public interface IBaseBlueToothPresenter {
}
