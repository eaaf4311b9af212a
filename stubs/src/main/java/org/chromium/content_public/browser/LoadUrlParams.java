// Stand-in for Chromium's org.chromium.content_public.browser.LoadUrlParams: what to load.
package org.chromium.content_public.browser;

public class LoadUrlParams {
    private final String mUrl;

    public LoadUrlParams(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
