/*
 * Presenter behind the MCU update screen. Its constructor registers it with the view and starts
 * the inherited Bluetooth state monitoring. getFrontFunction asks the device which function is in
 * front on an io thread. It maps the reply on the main thread to reportState: either
 * GET_FRONT_FUNCTION_SUCCESS, or 225 with a message to show. s120McuUpdate sends the update
 * command only when the inherited mtMatchSuccess flag is set.
 */
package com.ralvivan.qinghecha.berry.updatemcu;

import android.app.Activity;
import android.content.Context;

import com.ralvivan.qinghecha.berry.R;
import com.ralvivan.qinghecha.berry.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.HeCheckApi;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class McuUpdatePresenter extends BaseBlueToothPresenter implements McuUpdateContract.Presenter {
    private static final String TAG = "QingCheckPresenter";
    private Activity activity;
    private Context context;
    private McuUpdateContract.View view;


    public McuUpdatePresenter(Context context, Activity activity, McuUpdateContract.View view) {
        this.context = context;
        this.activity = activity;
        this.view = view;
        // The view gets its presenter here, so the view's mPresent is set before this constructor
        // returns.
        view.setPresenter(this);
        this.setBlueToothStateMonitorView(context, activity, view);
        this.blueToothStateCheck();

    }


    @Override
    public int getFrontFunction() {

        // The blocking query runs on an io thread and its result is handled on the main thread;
        // bindUntilEvent(DESTROY) ends the stream when the activity is destroyed. Only the onNext
        // value matters, since this method always returns 0.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(FunctionRegisterApi.askFrontDeskFuction());

            }
        }).compose(view.bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            Disposable myDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                myDisposable = d;

            }

            @Override
            public void onNext(Integer val) {
                // any front function other than MCU update asks the user to leave this screen
                if (val == 16) {

                    McuUpdatePresenter.this.view.reportState(McuUpdateContract.GET_FRONT_FUNCTION_SUCCESS, "");
                } else if (val == 17) {

                    McuUpdatePresenter.this.view.reportState(225, context.getString(R.string.key_exit_pontest_activity));
                } else if (val == 19) {

                    McuUpdatePresenter.this.view.reportState(225, context.getString(R.string.key_exit_pairtest_activity));
                } else if (val == 21) {

                    McuUpdatePresenter.this.view.reportState(225, context.getString(R.string.key_exit_qingcheck_activity));
                } else if (val == 22) {

                    McuUpdatePresenter.this.view.reportState(225, context.getString(R.string.key_exit_hecheck_activity));
                } else if (val == 32) {

                    McuUpdatePresenter.this.view.reportState(225, context.getString(R.string.key_exit_identitycard_activity));
                }


            }

            @Override
            public void onError(Throwable e) {

                // A failed query also reports 225, so the view offers to leave instead of waiting
                // with a disabled button.
                McuUpdatePresenter.this.view.reportState(225, context.getString(R.string.key_outtim_testagain));
            }

            @Override
            public void onComplete() {
                myDisposable.dispose();
            }
        });


        return 0;
    }

    @Override
    public void s120McuUpdate(final byte version) {
        // Without a matched Bluetooth connection nothing is sent, and the view shows the
        // connection error as an exit prompt.
        if (!mtMatchSuccess) {
            view.reportState(225, context.getString(R.string.key_blue_conn_error_msg));
           return;
        }

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) {
                // An interrupted send is only logged. onNext(true) is still emitted and the
                // subscriber ignores it, so the view gets no result either way.
                try {
                    HeCheckApi.sendMcuUpdate(version);
                } catch (InterruptedException exc) {
                    exc.printStackTrace();
                    LogUtil.i(TAG, "flashLightApi flashLightPowerOn被人为终止");
                }
                e.onNext(true);

            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean val) {

            }
        });
    }


}
