// Stand-in for Chromium's org.chromium.ui.base.WindowAndroid: the window a browser draws in.
package org.chromium.ui.base;

import android.content.Context;

import java.lang.ref.WeakReference;

public class WindowAndroid {
    private WeakReference<Context> mContextRef;

    public WindowAndroid(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    public WeakReference<Context> getContext() {
        return mContextRef;
    }

    /** Releases the context: getContext() then holds none. */
    public void destroy() {
        mContextRef = new WeakReference<>(null);
    }
}
