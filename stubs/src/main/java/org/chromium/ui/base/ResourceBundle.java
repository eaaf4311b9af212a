// Stand-in for Chromium's org.chromium.ui.base.ResourceBundle: the pak locales on offer.
package org.chromium.ui.base;

public class ResourceBundle {
    private static String[] sAvailableLocales;

    public static void setAvailablePakLocales(String[] locales) {
        sAvailableLocales = locales;
    }
}
