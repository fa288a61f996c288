/*
 * Prints every message to the console and, once init has supplied an Application, also shows it as
 * a toast.
 */
package cn.com.ixvodor.extapi.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread: the toast is posted to the main looper.
 */
public class ToastUtils {
    private static Application application;
    /**
     * Bound to the main looper when the class loads, so show can be called from worker threads.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Application app) {
        application = app;
    }

    public static void show(final CharSequence text) {
        System.out.println(text);
        // Before init only the console line is written.
        if (application == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
