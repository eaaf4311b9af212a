package com.draderix;

import android.app.Activity;

import org.chromium.ui.base.IntentRequestTracker;
import org.chromium.ui.base.WindowAndroid;

/**
 * The window an Activity-mode browser is created with: its context is the Activity, and
 * {@link #destroy()} releases it.
 */
class CefWindowAndroid extends WindowAndroid {
    /**
     * @param activity The Activity that hosts the browser.
     * @param listenToActivityState Whether the window follows the Activity's lifecycle.
     * @param intentRequestTracker Takes the Activity results this window asks for.
     * @param insetObserver Reports the window's insets; null when not observed.
     * @param trackOcclusion Whether occlusion by other windows is tracked.
     */
    CefWindowAndroid(Activity activity, boolean listenToActivityState,
            IntentRequestTracker intentRequestTracker, Object insetObserver,
            boolean trackOcclusion) {
        super(activity);
    }
}
