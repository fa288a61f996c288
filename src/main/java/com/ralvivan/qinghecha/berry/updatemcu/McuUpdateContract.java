/*
 * Defines the two-way contract between the MCU update screen and its presenter, built on the
 * shared Bluetooth view and presenter interfaces.
 */
package com.ralvivan.qinghecha.berry.updatemcu;

import com.ralvivan.qinghecha.berry.bluetooth.IBaseBlueToothPresenter;
import com.ralvivan.qinghecha.berry.bluetooth.IBaseBlueToothView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.annotations.NonNull;

public class McuUpdateContract {

    /**
     * The state code reportState treats as ready; the presenter sends it when the front function
     * is 16.
     */
    public static int GET_FRONT_FUNCTION_SUCCESS = 161;

    interface View extends IBaseBlueToothView<Presenter, ActivityEvent> {
        @Override
        <V> LifecycleTransformer<V> bindUntilEvent(@NonNull ActivityEvent event);

        void reportState(int state, String msg);

    }

    interface Presenter extends IBaseBlueToothPresenter {

        /**
         * McuUpdatePresenter returns 0 at once, and the real answer arrives later through
         * View.reportState.
         */
        int getFrontFunction();

        void s120McuUpdate(byte version);
    }

}
