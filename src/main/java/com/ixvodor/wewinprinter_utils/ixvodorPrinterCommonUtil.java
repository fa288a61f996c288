/*
 * Resolves any Context to its application-level Context, returning null for null input or when the
 * lookup throws.
 */
package com.ixvodor.wewinprinter_utils;

import android.app.Application;
import android.content.Context;

public class ixvodorPrinterCommonUtil {

    public static Context getApplicationContext(Context context){
        if(context != null){
            // An Application is returned as is; any other Context is asked for its application
            // context.
            if(context instanceof Application){
                return context;
            }else{
                try {
                    return context.getApplicationContext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
