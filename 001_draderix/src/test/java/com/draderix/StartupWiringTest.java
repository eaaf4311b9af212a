/*
 * Checks what startup wires up: the WebAuthn mode after Draderix.initialize, a contacts picker
 * dialog that a page opens through ContactsDialogHost, and PaymentRequest registration when a
 * browser's URL changes. setUp registers the Contacts provider under ContactsContract.AUTHORITY so
 * the picker reads its rows. mPage records each answer the page receives.
 */
package com.draderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.draderix.payments.CefPaymentInterfaceRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.chromium.components.webauthn.WebauthnModeProvider;
import org.chromium.content_public.browser.ContactsDialogHost;
import org.chromium.content_public.browser.ContactsPickerListener;
import org.chromium.content_public.browser.InterfaceRegistry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** WebAuthn, the contacts picker and PaymentRequest, wired up by initialize. */
@RunWith(RobolectricTestRunner.class)
public class StartupWiringTest {
    /** The device's contacts: Ann (ann@a.test) and Bob (bob@b.test). */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and sort order and always returns the same three rows. Each
         * row has four values, so MatrixCursor accepts only a four-column projection. Ann has a
         * name row and an email row and Bob only an email row, giving two contacts.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {1L, "Ann", StructuredName.CONTENT_ITEM_TYPE, "Ann"});
            c.addRow(new Object[] {1L, "Ann", Email.CONTENT_ITEM_TYPE, "ann@a.test"});
            c.addRow(new Object[] {2L, "Bob", Email.CONTENT_ITEM_TYPE, "bob@b.test"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final List<String> mPicked = new ArrayList<>();
    /**
     * Formats each answer as "action:" followed by " names emails tel" per contact. A cancel or
     * refusal gives "0:" with no contacts.
     */
    private final ContactsPickerListener mPage = (action, contacts) -> {
        StringBuilder sb = new StringBuilder(action + ":");
        for (ContactsPickerListener.Contact c : contacts) sb.append(' ').append(c.names).append(c.emails).append(c.tel);
        mPicked.add(sb.toString());
    };

    @Before
    public void setUp() {
        Draderix.setupProcess(RuntimeEnvironment.getApplication());
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    @Test
    public void initializeConfiguresWebAuthn() {
        Draderix.initialize();
        // Expects mode 2, and the first "Draderix" log line records the setup.
        assertEquals(2, WebauthnModeProvider.getInstance().getGlobalWebauthnMode());
        String line = ShadowLog.getLogsForTag("Draderix").get(0).msg;
        assertTrue(line, line.startsWith("WebAuthn configured: getCredManSupport=3 credentialService="));
    }

    @Test
    public void aPageGetsTheContactTheUserPicks() {
        // Without this permission no dialog shows, as the next test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DraderixBrowser b = ActivityModeTest.attached(activity, false);
        ContactsDialogHost.showContactsPicker(b.getWebContents(), mPage, false, true, true, false, "a.test");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(1);
        ContactsDialogHost.showContactsPicker(b.getWebContents(), mPage, true, false, true, false, "a.test");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels. Idling the looper delivers the resulting "0:".
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1: [Bob][bob@b.test]null", "0:"), mPicked);
    }

    @Test
    public void withoutThePermissionNoPickerShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DraderixBrowser b = ActivityModeTest.attached(activity, false);
        ContactsDialogHost.showContactsPicker(b.getWebContents(), mPage, false, true, true, false, "a.test");
        // Without the permission, the page gets an empty "0:" answer at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of("0:"), mPicked);
    }

    @Test
    public void urlChangesRegisterPaymentRequestOnce() {
        DraderixBrowser b = new DraderixBrowser();
        b.setCallback(new DraderixBrowser.Callback());
        // Nothing is registered before navigation, and two loads still make only one registration.
        assertEquals(0, InterfaceRegistry.getRegistrationCount(CefPaymentInterfaceRegistrar.PAYMENT_REQUEST));
        b.loadUrl("https://a.test/");
        b.loadUrl("https://b.test/");
        assertEquals(1, InterfaceRegistry.getRegistrationCount(CefPaymentInterfaceRegistrar.PAYMENT_REQUEST));
    }
}
