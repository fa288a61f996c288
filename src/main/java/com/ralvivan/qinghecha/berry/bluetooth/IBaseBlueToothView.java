package com.ralvivan.qinghecha.berry.bluetooth;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * A screen that works over the box's Bluetooth link and is told of its changes.
 */
public interface IBaseBlueToothView<P, E> {
    void setPresenter(P presenter);

    <T> LifecycleTransformer<T> bindUntilEvent(E event);

    void doBlueToothDisconnected();

    void doBlueToothConnected();

    /** The link's state, a BlueToothOperApi.STATE_* value, with the box's address. */
    void setBlueToothConnectStates(int state, String msg);
}
