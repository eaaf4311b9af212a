// Stand-in for Chromium's AndroidContactsPermissionProviderImpl: asks Android for READ_CONTACTS.
package org.chromium.components.browser_ui.contacts_picker;

import android.Manifest;
import android.content.pm.PackageManager;

import org.chromium.base.ContextUtils;
import org.chromium.content_public.browser.ContactsDialogHost;

public class AndroidContactsPermissionProviderImpl implements ContactsDialogHost.PermissionProvider {
    @Override
    public boolean hasContactsPermission() {
        return ContextUtils.getApplicationContext().checkSelfPermission(
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
}
