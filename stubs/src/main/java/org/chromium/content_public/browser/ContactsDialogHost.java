// Stand-in for Chromium's ContactsDialogHost: where a page's navigator.contacts.select() arrives.
// It asks the permission provider first and then the ContactsPicker.
package org.chromium.content_public.browser;

import java.util.Collections;

public class ContactsDialogHost {
    /** Tells whether the app may read the device's contacts. */
    public interface PermissionProvider {
        boolean hasContactsPermission();
    }

    private static PermissionProvider sPermissionProvider;

    public static void setPermissionProvider(PermissionProvider provider) {
        sPermissionProvider = provider;
    }

    /** A page asks for contacts; without permission or picker it gets none at once. */
    public static void showContactsPicker(WebContents webContents, ContactsPickerListener listener,
            boolean allowMultiple, boolean includeNames, boolean includeEmails, boolean includeTel,
            String formattedOrigin) {
        if (sPermissionProvider == null || !sPermissionProvider.hasContactsPermission()
                || !ContactsPicker.showContactsPicker(webContents, listener, allowMultiple,
                        includeNames, includeEmails, includeTel, formattedOrigin)) {
            listener.onContactsPickerUserAction(
                    ContactsPickerListener.ACTION_CANCEL, Collections.emptyList());
        }
    }
}
