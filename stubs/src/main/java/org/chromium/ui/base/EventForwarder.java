// Stand-in for Chromium's org.chromium.ui.base.EventForwarder: hands a WebContents' input on.
// It keeps a copy of each touch event it was given, in order.
package org.chromium.ui.base;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class EventForwarder {
    private final List<MotionEvent> mTouchEvents = new ArrayList<>();

    public boolean onTouchEvent(MotionEvent event) {
        mTouchEvents.add(MotionEvent.obtain(event));
        return true;
    }

    public List<MotionEvent> getTouchEvents() {
        return mTouchEvents;
    }
}
