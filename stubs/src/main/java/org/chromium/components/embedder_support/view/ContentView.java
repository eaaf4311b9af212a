// Stand-in for Chromium's ContentView: the Android view that shows one WebContents and hands
// Android's autofill calls on to that WebContents' ViewAndroidDelegate.
package org.chromium.components.embedder_support.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewStructure;
import android.view.autofill.AutofillValue;
import android.widget.FrameLayout;

import org.chromium.content_public.browser.WebContents;
import org.chromium.ui.base.ViewAndroidDelegate;

/**
 * Input such as touch events gets FrameLayout's own handling in this stub, whereas Chromium's
 * ContentView hands it on to the WebContents' EventForwarder.
 */
public class ContentView extends FrameLayout {
    private final WebContents mWebContents;

    private ContentView(Context context, WebContents webContents) {
        super(context);
        mWebContents = webContents;
    }

    public static ContentView createContentView(Context context, WebContents webContents) {
        return new ContentView(context, webContents);
    }

    @Override
    public void onProvideAutofillVirtualStructure(ViewStructure structure, int flags) {
        ViewAndroidDelegate delegate = mWebContents.getViewAndroidDelegate();
        if (delegate != null && delegate.providesAutofillStructure()) {
            delegate.onProvideAutofillVirtualStructure(structure, flags);
        }
    }

    @Override
    public void autofill(SparseArray<AutofillValue> values) {
        ViewAndroidDelegate delegate = mWebContents.getViewAndroidDelegate();
        if (delegate != null) delegate.autofill(values);
    }
}
