package cn.com.ixvodor.extapi.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsChecker {
    private static final PermissionsChecker instance = new PermissionsChecker();
    private Context context;

    public static PermissionsChecker getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** True when any of the permissions is not granted. */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }
}
