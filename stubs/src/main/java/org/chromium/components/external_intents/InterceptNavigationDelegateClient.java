// Stand-in for Chromium's InterceptNavigationDelegateClient: the tab that an
// InterceptNavigationDelegateImpl watches.
package org.chromium.components.external_intents;

import android.app.Activity;

import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.content_public.browser.WebContents;

public interface InterceptNavigationDelegateClient {
    WebContents getWebContents();
    ExternalNavigationHandler createExternalNavigationHandler();
    RedirectHandler getOrCreateRedirectHandler();
    Activity getActivity();
    boolean isIncognito();
    boolean wasTabLaunchedFromExternalApp();
    boolean wasTabLaunchedFromLongPressInBackground();
    void closeTab();
    void handleShouldCloseTab();
    void loadUrlIfPossible(LoadUrlParams loadUrlParams);
    boolean isTabInPWA();
    boolean isTabInBrowser();
    boolean isTabDetached();
    boolean isInDesktopWindowingMode();
    void startReparentingTask();
    void startReparentingTaskToNewWindow();
}
