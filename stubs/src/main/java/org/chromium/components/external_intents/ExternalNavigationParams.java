// Stand-in for Chromium's ExternalNavigationParams: one navigation that may leave the browser.
package org.chromium.components.external_intents;

import org.chromium.url.GURL;

public class ExternalNavigationParams {
    private final GURL mUrl;
    private final boolean mIsIncognito;
    private final RedirectHandler mRedirectHandler;
    private final boolean mHasUserGesture;

    /**
     * Chromium builds these through ExternalNavigationParams.Builder, while this stub takes four
     * values directly.
     */
    public ExternalNavigationParams(GURL url, boolean isIncognito, RedirectHandler redirectHandler,
            boolean hasUserGesture) {
        mUrl = url;
        mIsIncognito = isIncognito;
        mRedirectHandler = redirectHandler;
        mHasUserGesture = hasUserGesture;
    }

    public GURL getUrl() { return mUrl; }

    public boolean isIncognito() { return mIsIncognito; }

    public RedirectHandler getRedirectHandler() { return mRedirectHandler; }

    public boolean hasUserGesture() { return mHasUserGesture; }
}
