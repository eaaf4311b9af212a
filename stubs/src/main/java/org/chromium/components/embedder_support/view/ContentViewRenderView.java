// Stand-in for Chromium's ContentViewRenderView: the view holding the SurfaceView that the
// compositor draws the current WebContents into.
package org.chromium.components.embedder_support.view;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.chromium.content_public.browser.WebContents;
import org.chromium.ui.base.WindowAndroid;

public class ContentViewRenderView extends FrameLayout {
    private SurfaceView mSurfaceView;
    private WindowAndroid mWindowAndroid;
    private WebContents mWebContents;

    public ContentViewRenderView(Context context) {
        super(context);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onNativeLibraryLoaded(WindowAndroid windowAndroid) {
        mWindowAndroid = windowAndroid;
    }

    /** Shows {@code webContents}; the embedder keeps it sized. */
    public void setCurrentWebContents(WebContents webContents) {
        mWebContents = webContents;
    }

    /** Releases the surface, the window and the contents. */
    public void destroy() {
        removeView(mSurfaceView);
        mSurfaceView = null;
        mWindowAndroid = null;
        mWebContents = null;
    }
}
