package cn.com.ixvodor.extapi.ui;

import android.app.Activity;
import android.content.Context;

public class UIUtils {
    /** False for a null context and for an Activity that is finishing or gone. */
    public static boolean isContextExisted(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
