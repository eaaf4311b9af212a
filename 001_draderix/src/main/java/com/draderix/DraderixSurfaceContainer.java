package com.draderix;

import android.content.Context;
import android.widget.FrameLayout;

import org.chromium.content_public.browser.WebContents;

/**
 * The view an app adds to its layout in Activity mode. Once it holds a WebContents, that
 * WebContents follows the container's size.
 */
public class DraderixSurfaceContainer extends FrameLayout {
    private WebContents mWebContents;

    public DraderixSurfaceContainer(Context context) {
        super(context);
    }

    /** Keeps {@code webContents} sized to this view from now on. */
    void setWebContents(WebContents webContents) {
        mWebContents = webContents;
        if (getWidth() > 0 && getHeight() > 0) webContents.setSize(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mWebContents != null && w > 0 && h > 0) mWebContents.setSize(w, h);
    }
}
