package cn.com.ixvodor.extapi.toast;

import android.app.Application;

public class ApplicationUtil {
    /** The running Application, found without a context through the framework's ActivityThread. */
    public static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
