// Stand-in for Chromium's InterceptNavigationDelegateImpl: attached to its client's WebContents,
// it is asked about each navigation before the engine loads it, and hands the navigation to an
// ExternalNavigationHandler of the client.
package org.chromium.components.external_intents;

import org.chromium.url.GURL;

public class InterceptNavigationDelegateImpl {
    private final InterceptNavigationDelegateClient mClient;

    public InterceptNavigationDelegateImpl(InterceptNavigationDelegateClient client) {
        mClient = client;
        client.getWebContents().setNavigationInterceptor(this::shouldIgnoreNavigation);
    }

    /** True when another app took the navigation, so the browser must not load it. */
    public boolean shouldIgnoreNavigation(String url, boolean hasUserGesture) {
        ExternalNavigationParams params = new ExternalNavigationParams(new GURL(url),
                mClient.isIncognito(), mClient.getOrCreateRedirectHandler(), hasUserGesture);
        return mClient.createExternalNavigationHandler().shouldOverrideUrlLoading(params);
    }
}
