package com.draderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.chromium.base.ContextUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Navigations that other apps handle leave the browser. */
@RunWith(RobolectricTestRunner.class)
public class ExternalNavigationTest {
    private Application mApp;
    private Activity mActivity;
    private DraderixBrowser mBrowser;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Draderix.setupProcess(mApp);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mBrowser = ActivityModeTest.attached(mActivity, false);
    }

    @Test
    public void otherAppsTakeMailtoAndIntentUrls() {
        // A mailto URL becomes a VIEW intent with the same data, and the browser stays at a.test.
        mBrowser.loadUrl("mailto:someone@example.com");
        Intent mail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:someone@example.com"), mail.getData());
        assertEquals("https://a.test/", mBrowser.getUrl());

        mBrowser.loadUrl("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        Intent scan = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.example.scanner", scan.getPackage());
        assertEquals("zxing://scan/", scan.getDataString());
        assertEquals("https://a.test/", mBrowser.getUrl());

        mBrowser.loadUrl("https://b.test/");
        // An https URL starts no Activity and navigates.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals("https://b.test/", mBrowser.getUrl());
    }

    @Test
    public void anIntentThisAppResolvesStaysInTheBrowser() throws Exception {
        // Registers an Activity of this app with a VIEW/BROWSABLE filter for the draderix-own
        // scheme, so the URL resolves to this app and is loaded in the browser.
        ComponentName own = new ComponentName(mApp.getPackageName(), "com.draderix.OwnActivity");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(own);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("draderix-own");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(own, filter);
        mBrowser.loadUrl("draderix-own://page");
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals("draderix-own://page", mBrowser.getUrl());
    }

    @Test
    public void aPackageManagerFailureMeansNotThisApp() {
        // A PackageManager that throws makes willAppHandleIntent return false instead of passing
        // the exception on.
        ContextUtils.initApplicationContext(new ContextWrapper(mApp) {
            @Override public PackageManager getPackageManager() { throw new IllegalStateException("gone"); }
            @Override public Context getApplicationContext() { return this; }
        });
        assertFalse(new CefExternalNavigationDelegate(null, null, false)
                .willAppHandleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://a.test/"))));
    }
}
