/*
 * Answers a page's request for contacts. It reads each contact's name, emails and phone numbers
 * from the device's contacts provider and builds one Contact per person, keeping only the fields
 * the page asked for. It then lists the names in an AlertDialog on the page's Activity. The
 * listener gets ACTION_CONTACTS_SELECTED with the picks, or ACTION_CANCEL with an empty list when
 * the user cancels or no Activity is found.
 */
package com.draderix;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.chromium.base.ContextUtils;
import org.chromium.content_public.browser.ContactsPickerDelegate;
import org.chromium.content_public.browser.ContactsPickerListener;
import org.chromium.content_public.browser.ContactsPickerListener.Contact;
import org.chromium.content_public.browser.WebContents;
import org.chromium.ui.base.WindowAndroid;

/**
 * Answers a page's navigator.contacts.select(): the user picks from the device's contacts in a
 * dialog on the page's Activity, and the picks go back with only the fields the page asked for.
 */
class CefContactsPickerDelegate implements ContactsPickerDelegate {
    @Override
    public void showContactsPicker(WebContents webContents, ContactsPickerListener listener,
            boolean allowMultiple, boolean includeNames, boolean includeEmails, boolean includeTel,
            String formattedOrigin) {
        // The Activity comes from the page's top-level window; a null window, or a context that is
        // not an Activity, leaves it null.
        WindowAndroid window = webContents.getTopLevelNativeWindow();
        Activity activity = window == null ? null : ContextUtils.activityFromContext(window.getContext().get());
        // Without an Activity there is nowhere to show the picker: the page gets no contacts.
        if (activity == null) {
            listener.onContactsPickerUserAction(ContactsPickerListener.ACTION_CANCEL, Collections.emptyList());
            return;
        }
        // Parallel lists filled by readContacts: index i in each list is the same contact, so
        // names.size() is the contact count.
        List<String> names = new ArrayList<>();
        List<List<String>> emails = new ArrayList<>();
        List<List<String>> tels = new ArrayList<>();
        readContacts(activity, names, emails, tels);
        final List<Contact> contacts = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            // A field the page did not request is null, not an empty list; the single name is
            // wrapped because a Contact takes a list for each field.
            contacts.add(new Contact(includeNames ? Collections.singletonList(names.get(i)) : null,
                    includeEmails ? emails.get(i) : null, includeTel ? tels.get(i) : null));
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(formattedOrigin);
        // Rows are in the same order as contacts, so a row index selects the Contact at that
        // index.
        String[] labels = names.toArray(new String[0]);
        if (allowMultiple) {
            // Holds each row's check state, because the click callback reports only one change at
            // a time; every row starts unchecked.
            final boolean[] checked = new boolean[labels.length];
            b.setMultiChoiceItems(labels, checked, (d, which, isChecked) -> checked[which] = isChecked);
            b.setPositiveButton(android.R.string.ok, (d, w) -> {
                List<Contact> picked = new ArrayList<>();
                // Picks keep list order: with rows 0 and 2 of three checked, contacts 0 and 2 are
                // sent.
                for (int i = 0; i < checked.length; i++) if (checked[i]) picked.add(contacts.get(i));
                listener.onContactsPickerUserAction(ContactsPickerListener.ACTION_CONTACTS_SELECTED, picked);
            });
        } else {
            // Single choice answers on the first tap; there is no OK button in this mode.
            b.setItems(labels, (d, which) -> listener.onContactsPickerUserAction(
                    ContactsPickerListener.ACTION_CONTACTS_SELECTED, Collections.singletonList(contacts.get(which))));
        }
        b.setNegativeButton(android.R.string.cancel, (d, w) -> listener.onContactsPickerUserAction(
                ContactsPickerListener.ACTION_CANCEL, Collections.emptyList()));
        // Back or a touch outside the dialog cancels it, and the page gets the same empty cancel
        // as from the button.
        b.setOnCancelListener(d -> listener.onContactsPickerUserAction(
                ContactsPickerListener.ACTION_CANCEL, Collections.emptyList()));
        b.show();
    }

    /** Reads each contact's display name, emails and phone numbers, one list entry a contact. */
    private static void readContacts(Activity activity, List<String> names,
            List<List<String>> emails, List<List<String>> tels) {
        // Maps a contact id to its position in the lists; the first row read for an id creates
        // that contact's entries.
        Map<Long, Integer> index = new LinkedHashMap<>();
        String[] projection = {Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1};
        // One query returns the name, email and phone rows together, ordered by display name, so
        // contacts appear alphabetically.
        try (Cursor c = activity.getContentResolver().query(Data.CONTENT_URI, projection,
                Data.MIMETYPE + " IN (?, ?, ?)",
                new String[] {StructuredName.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE},
                Data.DISPLAY_NAME + " ASC")) {
            // A null cursor from query leaves all three lists empty.
            while (c != null && c.moveToNext()) {
                Integer i = index.get(c.getLong(0));
                if (i == null) {
                    // A new contact takes the next free position; for example, the third distinct
                    // id gets position 2.
                    i = names.size();
                    index.put(c.getLong(0), i);
                    // The name is taken from whichever of the contact's rows is read first.
                    names.add(c.getString(1));
                    emails.add(new ArrayList<>());
                    tels.add(new ArrayList<>());
                }
                // DATA1 is the address on email rows and the number on phone rows; name rows add
                // nothing beyond the name stored above.
                if (Email.CONTENT_ITEM_TYPE.equals(c.getString(2))) emails.get(i).add(c.getString(3));
                if (Phone.CONTENT_ITEM_TYPE.equals(c.getString(2))) tels.get(i).add(c.getString(3));
            }
        }
    }
}
