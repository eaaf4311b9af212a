// Stand-in for Chromium's WebauthnModeProvider: the WebAuthn mode, global and per WebContents.
package org.chromium.components.webauthn;

import java.util.Map;
import java.util.WeakHashMap;

import org.chromium.content_public.browser.WebContents;

public class WebauthnModeProvider {
    private static final WebauthnModeProvider sInstance = new WebauthnModeProvider();
    private final Map<WebContents, Integer> mModes = new WeakHashMap<>();
    private int mGlobalMode;

    public static WebauthnModeProvider getInstance() {
        return sInstance;
    }

    public void setGlobalWebauthnMode(int mode) {
        mGlobalMode = mode;
    }

    public int getGlobalWebauthnMode() {
        return mGlobalMode;
    }

    public void setWebauthnModeForWebContents(WebContents webContents, int mode) {
        mModes.put(webContents, mode);
    }

    /** The mode set for {@code webContents}, else the global one. */
    public int getWebauthnMode(WebContents webContents) {
        return mModes.getOrDefault(webContents, mGlobalMode);
    }
}
