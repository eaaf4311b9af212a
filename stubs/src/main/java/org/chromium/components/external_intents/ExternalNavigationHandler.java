// Stand-in for Chromium's ExternalNavigationHandler: decides whether a navigation leaves the
// browser for another app, and starts that app.
package org.chromium.components.external_intents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

import org.chromium.url.GURL;

public class ExternalNavigationHandler {
    private final ExternalNavigationDelegate mDelegate;

    public ExternalNavigationHandler(ExternalNavigationDelegate delegate) {
        mDelegate = delegate;
    }

    /** True when the navigation was handed to another app; false keeps it in the browser. */
    public boolean shouldOverrideUrlLoading(ExternalNavigationParams params) {
        // Returns a boolean where Chromium's handler returns an OverrideUrlLoadingResult, and this
        // method itself reads neither the incognito flag nor the redirect handler, which
        // Chromium's uses for its leave-incognito prompt and redirect chains.
        GURL url = params.getUrl();
        String scheme = url.getScheme();
        if ((scheme.equals("http") || scheme.equals("https"))
                && !mDelegate.allowExternalNavigationForHttpProtocols(url)) {
            return false;
        }
        if (mDelegate.shouldDisableAllExternalIntents() || !mDelegate.isApplicationInForeground()) {
            return false;
        }
        Intent intent;
        try {
            intent = scheme.equals("intent")
                    ? Intent.parseUri(url.getSpec(), Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url.getSpec()));
        } catch (URISyntaxException e) {
            return false;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setSelector(null);
        if (mDelegate.shouldDisableExternalIntentRequestsForUrl(params, intent)
                || mDelegate.willAppHandleIntent(intent)) {
            return false;
        }
        Context context = mDelegate.getContext();
        if (context == null) return false;
        mDelegate.maybeSetRequestMetadata(intent, params.hasUserGesture(), true);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
