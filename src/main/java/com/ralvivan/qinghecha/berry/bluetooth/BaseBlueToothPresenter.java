/*
 * Registers one state callback with BlueToothOperApi and forwards each link change to the view on
 * the monitored Activity's UI thread, keeping mtMatchSuccess true only while the state is
 * STATE_CONNECTED. setBlueToothStateMonitorView must run before blueToothStateCheck or any
 * callback, since both use monitorActivity and monitorView. When that Activity is destroyed, the
 * lifecycle callback removes both registrations and reporting stops.
 */
package com.ralvivan.qinghecha.berry.bluetooth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ralvivan.support.openapi.BlueToothOperApi;

/**
 * Follows the box's Bluetooth link for a screen: mtMatchSuccess holds whether the box is
 * connected, and the view hears of each change on its UI thread.
 */
public class BaseBlueToothPresenter implements IBaseBlueToothPresenter {
    /**
     * Set in report on the UI thread and in blueToothStateCheck; subclasses read it to know
     * whether the box is connected.
     */
    protected boolean mtMatchSuccess;
    private Activity monitorActivity;
    private IBaseBlueToothView<?, ?> monitorView;

    /**
     * Only onActivityDestroyed acts, and only for the monitored Activity; other screens' events
     * pass through untouched.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == monitorActivity) {
                BlueToothOperApi.unregisterStateCallback(stateCallback);
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };

    private final BlueToothOperApi.BlueToothStateChangeCallback stateCallback = new BlueToothOperApi.BlueToothStateChangeCallback() {
        @Override
        public void onBlueToothConnecting() {
            report(BlueToothOperApi.STATE_CONNECTING);
        }

        @Override
        public void onBlueToothConnected() {
            report(BlueToothOperApi.STATE_CONNECTED);
        }

        @Override
        public void onBlueToothDisconnected() {
            report(BlueToothOperApi.STATE_DISCONNECTED);
        }
    };

    public void setBlueToothStateMonitorView(Context context, Activity activity, IBaseBlueToothView<?, ?> view) {
        this.monitorActivity = activity;
        this.monitorView = view;
        BlueToothOperApi.registerStateCallback(stateCallback);
        // Unregistering first keeps a repeated call from adding the lifecycle callback to the
        // application twice.
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /** Reads the link's state now; with no link, the view is told it is disconnected. */
    public void blueToothStateCheck() {
        int state = BlueToothOperApi.getState();
        mtMatchSuccess = state == BlueToothOperApi.STATE_CONNECTED;
        monitorView.setBlueToothConnectStates(state, BlueToothOperApi.getAddress());
        // Only the disconnected state triggers a handler here; a connected state just updates the
        // display, unlike report, which also calls doBlueToothConnected.
        if (state == BlueToothOperApi.STATE_DISCONNECTED) {
            monitorView.doBlueToothDisconnected();
        }
    }

    private void report(final int state) {
        monitorActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A state change can still arrive after the screen is gone; the callback then
                // unregisters itself instead of touching the destroyed view.
                if (monitorActivity.isDestroyed()) {
                    BlueToothOperApi.unregisterStateCallback(stateCallback);
                    return;
                }
                mtMatchSuccess = state == BlueToothOperApi.STATE_CONNECTED;
                monitorView.setBlueToothConnectStates(state, BlueToothOperApi.getAddress());
                // STATE_CONNECTING only updates the displayed state and calls neither handler.
                if (state == BlueToothOperApi.STATE_CONNECTED) {
                    monitorView.doBlueToothConnected();
                } else if (state == BlueToothOperApi.STATE_DISCONNECTED) {
                    monitorView.doBlueToothDisconnected();
                }
            }
        });
    }
}
