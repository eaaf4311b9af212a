// Stand-in for Chromium's RedirectHandler: the state one tab keeps across a navigation's
// redirects, carried in each ExternalNavigationParams.
package org.chromium.components.external_intents;

public class RedirectHandler {
    private RedirectHandler() {}

    public static RedirectHandler create() {
        return new RedirectHandler();
    }
}
