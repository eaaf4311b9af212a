// Stand-in for Chromium's org.chromium.base.ContextUtils: holds the application context.
package org.chromium.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtils {
    private static Context sApplicationContext;

    public static void initApplicationContext(Context appContext) {
        sApplicationContext = appContext;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static Context getApplicationContextUnsafe() {
        return sApplicationContext;
    }

    /** The name of the running process, e.g. "app" or "app:child". */
    public static String getProcessName() {
        return Application.getProcessName();
    }

    /** Unwraps context wrappers down to the Activity, or null. */
    public static Activity activityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
