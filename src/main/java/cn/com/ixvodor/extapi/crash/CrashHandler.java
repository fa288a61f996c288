/*
 * Installs a process-wide crash logger. init makes the singleton the default uncaught-exception
 * handler and remembers the handler it replaces. uncaughtException logs the throwable with the
 * thread name, then passes it on to that earlier handler.
 */
package cn.com.ixvodor.extapi.crash;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Makes repeated init calls harmless; without this check the singleton would record itself
        // as its own predecessor and call itself endlessly on a crash.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("CrashHandler", "uncaught in " + t.getName(), e);
        // With no earlier handler the exception is only logged here.
        if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
    }
}
