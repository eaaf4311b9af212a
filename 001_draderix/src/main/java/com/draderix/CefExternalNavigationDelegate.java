/*
 * Gives Chromium's external-intent code a fixed policy for one WebContents and window pair, which
 * the constructor stores. Context and window lookups go through the stored WindowAndroid. The
 * app-handles-intent check asks the package manager. Foreground state comes from
 * ApplicationStatus. Nearly every other hook returns false or null, or does nothing. As a result
 * this delegate never closes a tab, never asks for a new window and never returns a result to a
 * calling activity. Leaving incognito is approved at once without any dialog.
 */
package com.draderix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.function.Supplier;

import org.chromium.base.ApplicationStatus;
import org.chromium.base.Callback;
import org.chromium.base.ContextUtils;
import org.chromium.components.external_intents.ExternalNavigationDelegate;
import org.chromium.components.external_intents.ExternalNavigationHelper;
import org.chromium.components.external_intents.ExternalNavigationParams;
import org.chromium.content_public.browser.WebContents;
import org.chromium.ui.base.WindowAndroid;
import org.chromium.url.GURL;

/** ExternalNavigationDelegate for Draderix. */
class CefExternalNavigationDelegate implements ExternalNavigationDelegate {
    /**
     * Reported as is by getWebContents and may be null; hasValidTab treats null the same as a
     * destroyed WebContents.
     */
    private final WebContents mWebContents;
    private final WindowAndroid mWindowAndroid;
    /**
     * Fixed at construction and only read back by isIncognito; it does not change any other answer
     * this delegate gives.
     */
    private final boolean mIncognito;

    CefExternalNavigationDelegate(
            WebContents webContents, WindowAndroid windowAndroid, boolean incognito) {
        mWebContents = webContents;
        mWindowAndroid = windowAndroid;
        mIncognito = incognito;
    }

    @Override
    public Context getContext() {
        // With no window there is no context to offer, so callers receive null rather than an
        // exception.
        if (mWindowAndroid == null) return null;
        return mWindowAndroid.getContext().get();
    }

    // True only when the intent resolves to an activity of this app's own package.
    @Override
    public boolean willAppHandleIntent(Intent intent) {
        // Any RuntimeException from the package manager counts as "not handled", so the check
        // fails closed. When several apps match, Android may resolve to its own chooser activity,
        // whose package differs and so also gives false.
        try {
            Context context = ContextUtils.getApplicationContext();
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            return resolveInfo != null
                    && resolveInfo.activityInfo != null
                    && context.getPackageName().equals(resolveInfo.activityInfo.packageName);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean shouldDisableExternalIntentRequestsForUrl(
            ExternalNavigationParams params, Intent intent) {
        return false;
    }

    @Override
    public void maybeSetWindowId(Intent intent) {
        // No-op
    }

    @Override
    public void maybeSetPendingReferrer(Intent intent, GURL referrerUrl) {
        // No-op
    }

    @Override
    public void maybeSetRequestMetadata(
            Intent intent, boolean hasUserGesture, boolean isRendererInitiated) {
        // No-op
    }

    @Override
    public void maybeSetPendingIncognitoUrl(Intent intent) {
        // No-op
    }

    /**
     * This depends on ApplicationStatus having been initialized, which Draderix.setupProcess does
     * only when the application context is an Application.
     */
    @Override
    public boolean isApplicationInForeground() {
        // Only HAS_RUNNING_ACTIVITIES counts as foreground; paused, stopped or destroyed activity
        // states all give false.
        return ApplicationStatus.getStateForApplication()
                == ApplicationStatus.HAS_RUNNING_ACTIVITIES;
    }

    @Override
    public WindowAndroid getWindowAndroid() {
        return mWindowAndroid;
    }

    @Override
    public WebContents getWebContents() {
        return mWebContents;
    }

    @Override
    public boolean hasValidTab() {
        // A tab is valid only while the WebContents exists and has not been destroyed.
        return mWebContents != null && !mWebContents.isDestroyed();
    }

    @Override
    public boolean canCloseTabOnIntentLaunch() {
        return false;
    }

    @Override
    public void closeTab() {
        // No-op
    }

    @Override
    public boolean isIncognito() {
        return mIncognito;
    }

    @Override
    public boolean hasCustomLeavingIncognitoDialog() {
        // With no custom dialog declared, presentLeavingIncognitoModalDialog below is the path
        // taken for leaving incognito.
        return false;
    }

    @Override
    public void presentLeavingIncognitoModalDialog(Callback<Boolean> onUserDecision) {
        // No incognito exit dialog is shown — allow external navigation
        onUserDecision.onResult(true);
    }

    @Override
    public boolean isForTrustedCallingApp(Supplier<List<ResolveInfo>> resolveInfoSupplier) {
        // The supplied resolve list is never read, so no calling app is treated as trusted.
        return false;
    }

    @Override
    public boolean shouldLaunchWebApksOnInitialIntent() {
        return false;
    }

    @Override
    public void setPackageForTrustedCallingApp(Intent intent) {}

    @Override
    public boolean shouldAvoidDisambiguationDialog(GURL intentDataUrl) {
        return false;
    }

    @Override
    public String getSelfScheme() {
        // Null means no scheme is registered as this app's own.
        return null;
    }

    @Override
    public boolean shouldDisableAllExternalIntents() {
        return false;
    }

    @Override
    public boolean shouldReturnAsActivityResult(GURL url) {
        // Always false, which keeps returnAsActivityResult from being reached through this
        // delegate.
        return false;
    }

    @Override
    public void returnAsActivityResult(GURL url) {
        // Not used for Draderix — shouldReturnAsActivityResult returns false
        throw new UnsupportedOperationException(
                "Returning as activity result is not supported.");
    }

    @Override
    public void notifyCctPasswordSavingRecorderOfExternalNavigation() {
        // No-op
    }

    @Override
    public void reportIntentToSafeBrowsing(Intent intent) {
        // No-op
    }

    @Override
    public Intent createIntentToPreventIncognitoAccess(GURL url) {
        // No-op
        return null;
    }

    @Override
    public boolean wasTabLaunchedFromLinkCreatingNewForegroundTab() {
        return false;
    }

    @Override
    public boolean wasTabLaunchedFromLinkCreatingNewWindow() {
        return false;
    }

    @Override
    public boolean shouldLaunchNewWindow(ExternalNavigationParams params) {
        return false;
    }

    @Override
    public boolean shouldSelfNavigationLaunchAsMultipleTask(ExternalNavigationParams params) {
        return false;
    }

    @Override
    public void setExternalNavigationHelper(ExternalNavigationHelper helper) {
        // No-op
    }

    @Override
    public boolean allowExternalNavigationForHttpProtocols(GURL url) {
        // Returns false for every URL, so this hook never adds permission for http-family URLs to
        // leave the browser.
        return false;
    }
}
