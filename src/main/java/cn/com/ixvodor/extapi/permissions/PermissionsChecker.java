/*
 * Checks runtime permissions through one shared instance. It prefers the Application that
 * ApplicationUtil finds and falls back to the application context stored by init.
 */
package cn.com.ixvodor.extapi.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.com.ixvodor.extapi.toast.ApplicationUtil;

public class PermissionsChecker {
    private static final PermissionsChecker instance = new PermissionsChecker();
    private Context context;

    public static PermissionsChecker getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** True when any of the permissions is not granted to the running application. */
    public boolean lacksPermissions(String... permissions) {
        Context context = ApplicationUtil.application();
        // If ApplicationUtil finds no Application, init must have run; otherwise context is null
        // here.
        if (context == null) context = this.context;
        for (String permission : permissions) {
            // Returns at the first permission not granted; an empty argument list returns false.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }
}
