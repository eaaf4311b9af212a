// Stand-in for Chromium's org.chromium.ui.OverscrollRefreshHandler: takes a page's overscroll.
package org.chromium.ui;

public interface OverscrollRefreshHandler {
    boolean start(int type, int metaState);

    void pull(float xDelta, float yDelta);

    void release(int status);

    void reset();

    void setEnabled(boolean enabled);
}
