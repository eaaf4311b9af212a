// Stand-in for Chromium's ContactsPicker: holds the embedder's picker delegate.
package org.chromium.content_public.browser;

public class ContactsPicker {
    private static ContactsPickerDelegate sDelegate;

    public static void setContactsPickerDelegate(ContactsPickerDelegate delegate) {
        sDelegate = delegate;
    }

    /** Shows the delegate's picker; false when there is no delegate. */
    public static boolean showContactsPicker(WebContents webContents, ContactsPickerListener listener,
            boolean allowMultiple, boolean includeNames, boolean includeEmails, boolean includeTel,
            String formattedOrigin) {
        if (sDelegate == null) return false;
        sDelegate.showContactsPicker(webContents, listener, allowMultiple, includeNames,
                includeEmails, includeTel, formattedOrigin);
        return true;
    }
}
