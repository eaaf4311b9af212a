// Stand-in for Chromium's ContactsPickerDelegate: the embedder's contacts picker UI.
package org.chromium.content_public.browser;

public interface ContactsPickerDelegate {
    /** Shows a picker for the page in {@code webContents}; the answer goes to {@code listener}. */
    void showContactsPicker(WebContents webContents, ContactsPickerListener listener,
            boolean allowMultiple, boolean includeNames, boolean includeEmails, boolean includeTel,
            String formattedOrigin);
}
