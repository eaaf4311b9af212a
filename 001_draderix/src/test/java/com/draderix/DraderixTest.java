/*
 * Tests the SDK's process lifecycle under Robolectric. initialize sets the application context,
 * command-line switches, library loader state and the native cache and data directories. shutdown
 * clears them so that initialize can run again. A sandboxed child process is left untouched, and a
 * failed library load or native init returns false without marking the SDK initialized, so a later
 * call can start over.
 */
package com.draderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import stubs.engine.ShadowDraderix;

import org.chromium.base.CommandLine;
import org.chromium.base.ContextUtils;
import org.chromium.base.library_loader.LibraryLoader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** The SDK's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class DraderixTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initializeSetsUpTheProcessAndShutdownLetsItStartAgain() {
        // A display density of 2.625 must reach the command line as the scale-factor value
        // "2.625".
        mApp.getResources().getDisplayMetrics().density = 2.625f;
        Draderix.setupProcess(mApp);
        assertTrue(Draderix.initialize());
        assertTrue(Draderix.isInitialized());
        assertEquals(mApp, ContextUtils.getApplicationContext());
        CommandLine cl = CommandLine.getInstance();
        assertTrue(cl.hasSwitch("in-process-gpu"));
        assertTrue(cl.hasSwitch("disable-chrome-login-prompt"));
        assertEquals("2.625", cl.getSwitchValue("force-device-scale-factor"));
        assertEquals(1, LibraryLoader.getInstance().getLibraryProcessType());
        assertTrue(LibraryLoader.getInstance().isInitialized());
        assertEquals(mApp.getCacheDir().getAbsolutePath(), ShadowDraderix.cacheDir);
        assertEquals(mApp.getFilesDir().getAbsolutePath(), ShadowDraderix.dataDir);

        // After shutdown the recorded cache directory is null, and initialize(Context) sets the
        // directories again.
        Draderix.shutdown();
        assertFalse(Draderix.isInitialized());
        assertNull(ShadowDraderix.cacheDir);
        assertTrue(Draderix.initialize(mApp));
        assertEquals(mApp.getFilesDir().getAbsolutePath(), ShadowDraderix.dataDir);
    }

    @Test
    public void childProcessIsNotSetUp() {
        // A process name with a suffix after the package is a child process: initialize returns
        // false and sets up no context or command line.
        ShadowApplication.setProcessName(mApp.getPackageName() + ":sandboxed_process0");
        assertFalse(Draderix.initialize(mApp));
        assertFalse(Draderix.isInitialized());
        assertNull(ContextUtils.getApplicationContext());
        assertFalse(CommandLine.isInitialized());
        assertNull(ShadowDraderix.cacheDir);
    }

    @Test
    public void failedLibraryLoadOrNativeInitGivesFalseAndALaterCallStartsOver() {
        // A library load failure, and then a native init result of 3, each make initialize return
        // false; with the failure removed and the result reset to 0, the next call succeeds.
        LibraryLoader.getInstance().setLoadFailureForTesting(new RuntimeException("no library"));
        assertFalse(Draderix.initialize(mApp));
        assertFalse(Draderix.isInitialized());
        LibraryLoader.getInstance().setLoadFailureForTesting(null);
        ShadowDraderix.initResult = 3;
        assertFalse(Draderix.initialize(mApp));
        assertFalse(Draderix.isInitialized());
        ShadowDraderix.initResult = 0;
        assertTrue(Draderix.initialize(mApp));
    }
}
