// Stand-in for Chromium's org.chromium.ui.base.IntentRequestTracker: the Activity results a
// window asked for.
package org.chromium.ui.base;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IntentRequestTracker {
    private final Activity mActivity;
    private final Set<Integer> mPending = new HashSet<>();

    private IntentRequestTracker(Activity activity) {
        mActivity = activity;
    }

    public static IntentRequestTracker createFromActivity(Activity activity) {
        return new IntentRequestTracker(activity);
    }

    /** Starts {@code intent} for a result that this tracker then takes. */
    public void startActivityForResult(Intent intent, int requestCode) {
        mPending.add(requestCode);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /** True only for the result of a request this tracker started. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mPending.remove(requestCode);
    }
}
