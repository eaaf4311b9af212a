// Stand-in for Chromium's org.chromium.base.ApplicationStatus: tracks the application's Activities.
package org.chromium.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

public class ApplicationStatus {
    /** Application states: 1 running (an Activity is resumed), 2 paused, 3 stopped, 4 none left. */
    public static final int HAS_RUNNING_ACTIVITIES = 1;
    public static final int HAS_PAUSED_ACTIVITIES = 2;
    public static final int HAS_STOPPED_ACTIVITIES = 3;
    public static final int HAS_DESTROYED_ACTIVITIES = 4;

    private static final Map<Activity, Integer> sActivities = new WeakHashMap<>();

    public static void initialize(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Created counts as stopped and started as paused here, while Chromium's
            // ApplicationStatus counts an Activity that is only created or started as running.
            @Override public void onActivityCreated(Activity a, Bundle b) { sActivities.put(a, HAS_STOPPED_ACTIVITIES); }
            @Override public void onActivityStarted(Activity a) { sActivities.put(a, HAS_PAUSED_ACTIVITIES); }
            @Override public void onActivityResumed(Activity a) { sActivities.put(a, HAS_RUNNING_ACTIVITIES); }
            @Override public void onActivityPaused(Activity a) { sActivities.put(a, HAS_PAUSED_ACTIVITIES); }
            @Override public void onActivityStopped(Activity a) { sActivities.put(a, HAS_STOPPED_ACTIVITIES); }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) { sActivities.remove(a); }
        });
    }

    public static int getStateForApplication() {
        int state = HAS_DESTROYED_ACTIVITIES;
        for (int s : sActivities.values()) state = Math.min(state, s);
        return state;
    }
}
