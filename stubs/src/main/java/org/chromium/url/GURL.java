// Stand-in for Chromium's org.chromium.url.GURL: a parsed URL.
package org.chromium.url;

import android.net.Uri;

public class GURL {
    private final String mSpec;

    public GURL(String spec) {
        // Keeps the spec exactly as given, unlike Chromium's GURL, which canonicalizes it when
        // constructed.
        mSpec = spec;
    }

    public String getSpec() {
        return mSpec;
    }

    public String getScheme() {
        String scheme = Uri.parse(mSpec).getScheme();
        return scheme == null ? "" : scheme.toLowerCase(java.util.Locale.ROOT);
    }
}
