// Stand-in for Chromium's LibraryLoader. The engine's native library is the Robolectric stand-in
// in stubs/src/engine/java, so loading here records the load and lets a test make it fail.
package org.chromium.base.library_loader;

public class LibraryLoader {
    private static final LibraryLoader sInstance = new LibraryLoader();
    private int mLibraryProcessType;
    private boolean mInitialized;
    private RuntimeException mLoadFailure;

    public static LibraryLoader getInstance() {
        return sInstance;
    }

    public void setLibraryProcessType(int type) {
        mLibraryProcessType = type;
    }

    public int getLibraryProcessType() {
        return mLibraryProcessType;
    }

    public void ensureInitialized() {
        if (mInitialized) return;
        if (mLoadFailure != null) throw mLoadFailure;
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /** Makes the next loads fail with {@code failure}; null lets them succeed again. */
    public void setLoadFailureForTesting(RuntimeException failure) {
        mLoadFailure = failure;
    }
}
