/*
 * Keeps a single Bluetooth link state for the whole app. connectBlueTooth hands BTChannel the
 * private hub callback, and each report from the channel first updates state, then goes to every
 * registered callback in registration order. Callbacks stay registered until removed, so they also
 * hear later reconnects.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Bluetooth link to the box: connects it through BTChannel, keeps its state and tells every
 * registered callback (the screens' presenters) when it changes.
 */
public class BlueToothOperApi {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public interface BlueToothStateChangeCallback {
        void onBlueToothConnecting();

        void onBlueToothConnected();

        void onBlueToothDisconnected();
    }

    /**
     * Only hub writes this, so it holds the channel's last report. It is volatile for readers on
     * other threads.
     */
    private static volatile int state = STATE_DISCONNECTED;
    /**
     * This is the last address asked for. It is set before the attempt, so it holds even when that
     * attempt fails.
     */
    private static volatile String address;
    /**
     * The list is copy-on-write, so a callback may unregister itself while hub iterates without a
     * ConcurrentModificationException.
     */
    private static final List<BlueToothStateChangeCallback> callbacks = new CopyOnWriteArrayList<>();

    private static final BlueToothStateChangeCallback hub = new BlueToothStateChangeCallback() {
        @Override
        public void onBlueToothConnecting() {
            // State is set before the callbacks run, so a callback that calls getState sees the
            // new value.
            state = STATE_CONNECTING;
            for (BlueToothStateChangeCallback c : callbacks) c.onBlueToothConnecting();
        }

        @Override
        public void onBlueToothConnected() {
            state = STATE_CONNECTED;
            for (BlueToothStateChangeCallback c : callbacks) c.onBlueToothConnected();
        }

        @Override
        public void onBlueToothDisconnected() {
            state = STATE_DISCONNECTED;
            for (BlueToothStateChangeCallback c : callbacks) c.onBlueToothDisconnected();
        }
    };

    /** Connects the box at this Bluetooth address; callback, if not null, hears of the link from now on. */
    public static void connectBlueTooth(String btAddr, BlueToothStateChangeCallback callback) {
        // The callback is registered before the connect call, so it can hear the first connecting
        // report.
        registerStateCallback(callback);
        address = btAddr;
        BTChannel.connectBlueTooth(btAddr, hub);
    }

    public static void disconnectBlueTooth() {
        BTChannel.disconnectBlueTooth();
    }

    public static void registerStateCallback(BlueToothStateChangeCallback callback) {
        // A null callback is ignored and a duplicate is dropped, so each callback hears each
        // change once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void unregisterStateCallback(BlueToothStateChangeCallback callback) {
        callbacks.remove(callback);
    }

    public static int getState() {
        return state;
    }

    public static String getAddress() {
        return address;
    }
}
