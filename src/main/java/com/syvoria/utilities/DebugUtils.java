/*
 * Caches whether the app is debuggable; isDebuggable returns false until setIsDebuggable reads the
 * FLAG_DEBUGGABLE bit.
 */
package com.syvoria.utilities;

import android.content.pm.ApplicationInfo;

public class DebugUtils {

    private static boolean isDebuggable;

    public static void setIsDebuggable(ApplicationInfo applicationInfo) {
        isDebuggable = (0 != ( applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static boolean isDebuggable(){
        return isDebuggable;
    }


}
