/*
 * Base screen that pushes each lifecycle step into a BehaviorSubject so Rx streams can be cut off
 * at a chosen event, and offers two one-button prompts. Subclasses must call super in every
 * overridden lifecycle method, or the subject misses that event and streams bound to it never end.
 */
package com.ralvivan.qinghecha.berry.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralvivan.qinghecha.berry.R;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.subjects.BehaviorSubject;

/**
 * The app's screens: they bind Rx work to their lifecycle and show prompts.
 */
public class BaseActivity extends Activity {

    /**
     * A BehaviorSubject replays its latest event to new subscribers, so a stream bound late still
     * sees the current lifecycle state.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    /** Ends the stream it is composed into when this screen reaches the event. */
    public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start-up events are emitted after super, once the Activity has actually reached that
        // state.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Tear-down events are emitted before super, so bound streams end before the Activity's
        // own pause, stop or destroy work runs.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    /** A message the user closes. */
    public void showPromptDialog(String msg) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.idOk, null).show();
    }

    /** A message whose OK leaves this screen. */
    public void showPromptExitDialog(String msg) {
        // Not cancelable, so back or an outside tap can't dismiss it; OK is the only way out and
        // always finishes the screen.
        new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }
}
