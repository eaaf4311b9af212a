// Stand-in for Chromium's AutofillProvider: answers Android autofill for one WebContents. It keeps
// the structures it was asked to fill and the values Android sent back, in order.
package org.chromium.components.autofill;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.chromium.content_public.browser.WebContents;

public class AutofillProvider {
    private final List<Object> mReceived = new ArrayList<>();

    public AutofillProvider(WeakReference<Activity> activity, View containerView,
            WebContents webContents, String providerName) {}

    public void onProvideAutoFillVirtualStructure(ViewStructure structure, int flags) {
        mReceived.add(structure);
    }

    public void autofill(SparseArray<AutofillValue> values) {
        mReceived.add(values);
    }

    public List<Object> getReceived() {
        return mReceived;
    }
}
