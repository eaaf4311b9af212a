// Stand-in for Chromium's org.chromium.base.Callback.
package org.chromium.base;

public interface Callback<T> {
    void onResult(T result);
}
