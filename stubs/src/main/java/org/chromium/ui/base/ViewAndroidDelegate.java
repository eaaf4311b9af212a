// Stand-in for Chromium's org.chromium.ui.base.ViewAndroidDelegate: the view a WebContents lives
// in, and the autofill hooks an embedder overrides.
package org.chromium.ui.base;

import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewStructure;
import android.view.autofill.AutofillValue;

public class ViewAndroidDelegate {
    public ViewAndroidDelegate(ViewGroup containerView) {}

    public boolean providesAutofillStructure() {
        return false;
    }

    public void onProvideAutofillVirtualStructure(ViewStructure structure, int flags) {}

    public void autofill(SparseArray<AutofillValue> values) {}
}
