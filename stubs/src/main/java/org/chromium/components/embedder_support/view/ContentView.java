// Stand-in for Chromium's ContentView: the Android view that shows one WebContents.
package org.chromium.components.embedder_support.view;

import android.content.Context;
import android.widget.FrameLayout;

import org.chromium.content_public.browser.WebContents;

public class ContentView extends FrameLayout {
    private ContentView(Context context, WebContents webContents) {
        super(context);
    }

    public static ContentView createContentView(Context context, WebContents webContents) {
        return new ContentView(context, webContents);
    }
}
