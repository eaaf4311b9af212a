// Stand-in for Chromium's ExternalNavigationDelegate: what the embedder tells the
// ExternalNavigationHandler about its tab, window and app.
package org.chromium.components.external_intents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.function.Supplier;

import org.chromium.base.Callback;
import org.chromium.content_public.browser.WebContents;
import org.chromium.ui.base.WindowAndroid;
import org.chromium.url.GURL;

public interface ExternalNavigationDelegate {
    Context getContext();
    boolean willAppHandleIntent(Intent intent);
    boolean shouldDisableExternalIntentRequestsForUrl(ExternalNavigationParams params, Intent intent);
    void maybeSetWindowId(Intent intent);
    void maybeSetPendingReferrer(Intent intent, GURL referrerUrl);
    void maybeSetRequestMetadata(Intent intent, boolean hasUserGesture, boolean isRendererInitiated);
    void maybeSetPendingIncognitoUrl(Intent intent);
    boolean isApplicationInForeground();
    WindowAndroid getWindowAndroid();
    WebContents getWebContents();
    boolean hasValidTab();
    boolean canCloseTabOnIntentLaunch();
    void closeTab();
    boolean isIncognito();
    boolean hasCustomLeavingIncognitoDialog();
    void presentLeavingIncognitoModalDialog(Callback<Boolean> onUserDecision);
    boolean isForTrustedCallingApp(Supplier<List<ResolveInfo>> resolveInfoSupplier);
    boolean shouldLaunchWebApksOnInitialIntent();
    void setPackageForTrustedCallingApp(Intent intent);
    boolean shouldAvoidDisambiguationDialog(GURL intentDataUrl);
    String getSelfScheme();
    boolean shouldDisableAllExternalIntents();
    boolean shouldReturnAsActivityResult(GURL url);
    void returnAsActivityResult(GURL url);
    void notifyCctPasswordSavingRecorderOfExternalNavigation();
    void reportIntentToSafeBrowsing(Intent intent);
    Intent createIntentToPreventIncognitoAccess(GURL url);
    boolean wasTabLaunchedFromLinkCreatingNewForegroundTab();
    boolean wasTabLaunchedFromLinkCreatingNewWindow();
    boolean shouldLaunchNewWindow(ExternalNavigationParams params);
    boolean shouldSelfNavigationLaunchAsMultipleTask(ExternalNavigationParams params);
    void setExternalNavigationHelper(ExternalNavigationHelper helper);
    boolean allowExternalNavigationForHttpProtocols(GURL url);
}
