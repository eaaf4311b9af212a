// Stand-in for Chromium's ContactsPickerListener: where the picked contacts go back to the page.
package org.chromium.content_public.browser;

import java.util.List;

public interface ContactsPickerListener {
    /** What the user did: the dialog was cancelled or contacts were selected. */
    int ACTION_CANCEL = 0;
    int ACTION_CONTACTS_SELECTED = 1;

    /** One picked contact, with only the fields the page asked for (others are null). */
    class Contact {
        public final List<String> names;
        public final List<String> emails;
        public final List<String> tel;

        public Contact(List<String> names, List<String> emails, List<String> tel) {
            this.names = names;
            this.emails = emails;
            this.tel = tel;
        }
    }

    void onContactsPickerUserAction(int action, List<Contact> contacts);
}
