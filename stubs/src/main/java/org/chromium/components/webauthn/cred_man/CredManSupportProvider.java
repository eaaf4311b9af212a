// Stand-in for Chromium's CredManSupportProvider: how far Android's Credential Manager is used.
package org.chromium.components.webauthn.cred_man;

import android.os.Build;

public class CredManSupportProvider {
    /** Support levels: none below Android 14, else parallel with FIDO, or CredMan alone when forced. */
    public static final int DISABLED = 1;
    public static final int PARALLEL_WITH_FIDO_2 = 2;
    public static final int FULL_UNLESS_INAPPLICABLE = 3;

    private static boolean sForceCredManOnly;

    public static void setForceCredManOnly(boolean force) {
        sForceCredManOnly = force;
    }

    public static int getCredManSupport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return DISABLED;
        return sForceCredManOnly ? FULL_UNLESS_INAPPLICABLE : PARALLEL_WITH_FIDO_2;
    }
}
