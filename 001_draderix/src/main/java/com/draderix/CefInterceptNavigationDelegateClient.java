/*
 * Connects Chromium's navigation interception to a DraderixBrowser and its WebContents, window and
 * incognito flag. Each createExternalNavigationHandler call builds a new
 * CefExternalNavigationDelegate from those same three values. One RedirectHandler is created on
 * first request and then shared across calls. URL loads requested by the interceptor are passed to
 * the browser as plain URLs. Tab-shape queries report a normal, attached in-browser tab, and close
 * and reparent requests do nothing.
 */
package com.draderix;

import android.app.Activity;
import android.content.Context;

import org.chromium.base.ContextUtils;
import org.chromium.components.external_intents.ExternalNavigationHandler;
import org.chromium.components.external_intents.InterceptNavigationDelegateClient;
import org.chromium.components.external_intents.RedirectHandler;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.content_public.browser.WebContents;
import org.chromium.ui.base.WindowAndroid;

class CefInterceptNavigationDelegateClient implements InterceptNavigationDelegateClient {
    private final DraderixBrowser mBrowser;
    private final WebContents mWebContents;
    private final WindowAndroid mWindowAndroid;
    private final boolean mIncognito;
    /**
     * Null until the first getOrCreateRedirectHandler call, then the same instance for the
     * client's lifetime.
     */
    private RedirectHandler mRedirectHandler;

    CefInterceptNavigationDelegateClient(
            DraderixBrowser browser,
            WebContents webContents,
            WindowAndroid windowAndroid,
            boolean incognito) {
        mBrowser = browser;
        mWebContents = webContents;
        mWindowAndroid = windowAndroid;
        mIncognito = incognito;
    }

    @Override
    public WebContents getWebContents() {
        return mWebContents;
    }

    @Override
    public ExternalNavigationHandler createExternalNavigationHandler() {
        // A fresh handler and delegate per call; nothing is kept between them apart from the
        // shared constructor values.
        return new ExternalNavigationHandler(
                new CefExternalNavigationDelegate(mWebContents, mWindowAndroid, mIncognito));
    }

    @Override
    public RedirectHandler getOrCreateRedirectHandler() {
        // The lazy check has no synchronization, so it relies on calls arriving on one thread.
        if (mRedirectHandler == null) {
            mRedirectHandler = RedirectHandler.create();
        }
        return mRedirectHandler;
    }

    @Override
    public Activity getActivity() {
        // Without a window there is no context to derive an Activity from, so null is returned.
        if (mWindowAndroid == null) return null;
        return ContextUtils.activityFromContext(mWindowAndroid.getContext().get());
    }

    @Override
    public boolean isIncognito() {
        return mIncognito;
    }

    @Override
    public boolean wasTabLaunchedFromExternalApp() {
        return false;
    }

    @Override
    public boolean wasTabLaunchedFromLongPressInBackground() {
        return false;
    }

    @Override
    public void closeTab() {
        // No-op
    }

    @Override
    public void handleShouldCloseTab() {}

    @Override
    public void loadUrlIfPossible(LoadUrlParams loadUrlParams) {
        // Null params or a null URL are dropped silently. Only the URL string is forwarded, so
        // other LoadUrlParams fields are not passed to the browser.
        if (loadUrlParams != null && loadUrlParams.getUrl() != null) {
            mBrowser.loadUrl(loadUrlParams.getUrl());
        }
    }

    @Override
    public boolean isTabInPWA() {
        return false;
    }

    @Override
    public boolean isTabInBrowser() {
        return true;
    }

    @Override
    public boolean isTabDetached() {
        return false;
    }

    @Override
    public boolean isInDesktopWindowingMode() {
        return false;
    }

    @Override
    public void startReparentingTask() {}

    @Override
    public void startReparentingTaskToNewWindow() {}
}
