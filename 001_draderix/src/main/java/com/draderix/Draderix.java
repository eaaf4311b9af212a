package com.draderix;

import android.app.Application;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.chromium.base.ApplicationStatus;
import org.chromium.base.CommandLine;
import org.chromium.base.ContextUtils;
import org.chromium.base.PathUtils;
import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.components.browser_ui.contacts_picker.AndroidContactsPermissionProviderImpl;
import org.chromium.components.webauthn.WebauthnModeProvider;
import org.chromium.components.webauthn.cred_man.CredManSupportProvider;
import org.chromium.content_public.browser.ContactsDialogHost;
import org.chromium.content_public.browser.ContactsPicker;
import org.chromium.ui.base.ResourceBundle;

/**
 * Draderix SDK entry point.
 *
 * <p>Initialize the SDK by calling {@link #initialize()} on the main (browser) process. This
 * loads the native library and initializes the native side.
 */
public final class Draderix {

    /**
     * sInitialized becomes true only after every step of initialize succeeds, and shutdown clears
     * it again. sProcessSetUp is never cleared.
     */
    private static boolean sInitialized = false;
    private static boolean sProcessSetUp = false;
    public static final String VERSION = "0.8.9";
    public static final String CHROMIUM_VERSION = "152.0.7977.82";

    private Draderix() {}

    /**
     * Perform the minimum required setup for the browser process.
     *
     * <p>Sets {@link ContextUtils} application context and available Chrome pak locales.
     * Must be called before any Chromium infrastructure usage.
     *
     * <p>Process type detection uses {@link ContextUtils#getProcessName()}: a process name
     * without ':' (or no name at all) is treated as the browser process.
     *
     * <p>Skips setup in non-browser processes.
     *
     * @param context The application context.
     */
    public static synchronized void setupProcess(Context context) {
        // After the first call, later calls do nothing, even if they pass a different context.
        if (sProcessSetUp) return;

        // Detect process type using just the process name string (no libraries needed).
        // The browser process name equals the package name without any ':' suffix.
        // Each child process has a suffix after ':'.
        String processName = ContextUtils.getProcessName();
        // For example, "app" or a null name counts as the browser process, while "app:child"
        // counts as a child process.
        boolean isBrowserProcess = (processName == null || !processName.contains(":"));

        if (!isBrowserProcess) {
            // Non-browser process — skip library setup.
            sProcessSetUp = true;
            return;
        }

        // Guard: if the application context is already set, skip the init calls below.
        if (ContextUtils.getApplicationContextUnsafe() != null) {
            sProcessSetUp = true;
            return;
        }

        // Only the application context is kept globally, so an Activity passed in is not retained.
        Context appContext = context.getApplicationContext();

        // Set application context
        ContextUtils.initApplicationContext(appContext);

        // Set available pak locales before any ResourceBundle usage
        ResourceBundle.setAvailablePakLocales(new String[] {"en-US"});

        // Set the library process type (1 = browser process)
        LibraryLoader.getInstance().setLibraryProcessType(1);

        // Set private data directory suffix
        PathUtils.setPrivateDataDirectorySuffix("draderix");

        // Initialize ApplicationStatus for Activity lifecycle tracking
        if (appContext instanceof Application) {
            ApplicationStatus.initialize((Application) appContext);
        }

        sProcessSetUp = true;
    }

    /**
     * Initialize Draderix SDK using the application context.
     *
     * @return true if initialization succeeded
     */
    public static synchronized boolean initialize() {
        // The application context must already be set, for example by setupProcess, before this
        // overload is called.
        return initialize(ContextUtils.getApplicationContext());
    }

    /**
     * Initialize Draderix SDK using the given context.
     *
     * <p>This method:
     * 1. In a non-browser process, returns false immediately.
     * 2. Calls {@link #setupProcess(Context)}.
     * 3. Sets command line switches and loads the native library.
     * 4. Initializes the native side, then WebAuthn and the contacts picker.
     *
     * @param context Application context (only the browser process initializes fully)
     * @return true if initialization succeeded
     */
    public static synchronized boolean initialize(Context context) {
        // Repeat calls return true without checking the process again.
        if (sInitialized) return true;

        // Detect non-browser process.
        String processName = ContextUtils.getProcessName();
        // Child processes return false here, before any setup or switches are applied.
        boolean isBrowserProcess = (processName == null || !processName.contains(":"));
        if (!isBrowserProcess) {
            return false;
        }

        Context appContext = context.getApplicationContext();

        // Set up basic infrastructure
        setupProcess(appContext);

        // Initialize CommandLine
        if (!CommandLine.isInitialized()) {
            CommandLine.init(null);
        }

        // Command line switches needed by Chromium
        CommandLine.getInstance().appendSwitch("in-process-gpu");
        CommandLine.getInstance().appendSwitch("disable-chrome-login-prompt");
        // Set device scale factor to the display density.
        float density = appContext.getResources().getDisplayMetrics().density;
        // For example, a display density of 2.625 produces the switch value "2.625".
        CommandLine.getInstance().appendSwitchWithValue(
                "force-device-scale-factor", String.valueOf(density));

        // Load Chromium native library.
        try {
            // Any failure here returns false with sInitialized still false, so a later call starts
            // over.
            LibraryLoader.getInstance().ensureInitialized();
        } catch (Exception e) {
            return false;
        }

        // Initialize native side
        String cacheDir = appContext.getCacheDir().getAbsolutePath();
        String dataDir = appContext.getFilesDir().getAbsolutePath();
        // Any nonzero result counts as failure. Both paths are app-private directories.
        int result = nativeInitialize(cacheDir, dataDir);
        if (result != 0) {
            return false;
        }

        // Post-init WebAuthn config.
        configureWebAuthn();

        // Contacts Picker — wire up permission provider and picker delegate.
        configureContactsPicker();

        sInitialized = true;

        return true;
    }

    /**
     * Configures WebAuthn / Credential Manager related state: forces CredMan only, sets the
     * global WebAuthn mode and logs the CredMan support level.
     */
    private static void configureWebAuthn() {
        try {
            CredManSupportProvider.setForceCredManOnly(true);
            WebauthnModeProvider.getInstance().setGlobalWebauthnMode(2);
            // Look up the credential system service, only to report whether it is present.
            Object credSvc = null;
            try { credSvc = ContextUtils.getApplicationContext().getSystemService("credential"); }
            catch (Throwable ignored) {}
            int support = CredManSupportProvider.getCredManSupport();
            Log.i("Draderix", "WebAuthn configured: getCredManSupport=" + support
                    + " credentialService=" + (credSvc != null ? "present" : "null"));
        } catch (Throwable t) {
            Log.w("Draderix", "WebAuthn CredMan setup skipped: " + t);
        }
    }

    /**
     * Wires up Android Contacts Picker support so navigator.contacts.select() works.
     *
     * <p>Sets a {@link ContactsDialogHost} permission provider and a
     * {@link CefContactsPickerDelegate} as the contacts picker delegate.
     */
    private static void configureContactsPicker() {
        try {
            ContactsDialogHost.setPermissionProvider(new AndroidContactsPermissionProviderImpl());
            ContactsPicker.setContactsPickerDelegate(new CefContactsPickerDelegate());
        } catch (Throwable t) {
            Log.w("Draderix", "Contacts picker setup skipped: " + t);
        }
    }

    /**
     * Shutdown the Draderix SDK.
     */
    public static synchronized void shutdown() {
        // This does nothing if the SDK was never initialized. A later initialize runs again, but
        // setupProcess stays skipped.
        if (sInitialized) {
            nativeShutdown();
            sInitialized = false;
        }
    }

    /**
     * Check if Draderix SDK is initialized.
     *
     * @return true if initialized
     */
    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Get the Draderix SDK version.
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Get the Chromium version.
     */
    public static String getChromiumVersion() {
        return CHROMIUM_VERSION;
    }

    /**
     * Load ad block rules from file.
     *
     * @param path file path to filter rules
     * @return number of rules loaded
     */
    public static int loadAdBlockList(String path) {
        // This runs on the caller's thread and returns whatever count the native side reports.
        return nativeLoadAdBlockList(path);
    }

    /**
     * Download EasyList and load it.
     *
     * @param context application context
     */
    public static void downloadAndLoadEasyList(final Context context) {
        // The work runs on a new thread each call. There is no result callback, and failures only
        // reach the log.
        new Thread(() -> {
            try {
                File dir = context.getFilesDir();
                File target = new File(dir, "easylist.txt");

                // Check if already cached (re-download if older than 24h)
                if (!target.exists() || (System.currentTimeMillis() - target.lastModified()) > DateUtils.DAY_IN_MILLIS) {
                    URL url = new URL("https://easylist.to/easylist/easylist.txt");
                    // The list is written beside the cache and moved in only when complete, so a
                    // download that fails midway leaves no partial list with a fresh timestamp.
                    File part = new File(dir, "easylist.txt.part");
                    try (InputStream in = url.openStream(); FileOutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((bytesRead = in.read(buffer)) > 0) {
                            out.write(buffer, 0, bytesRead);
                        }
                    }
                    part.renameTo(target);
                }

                // Load into native code
                int count = nativeLoadAdBlockList(target.getAbsolutePath());
                Log.i("Draderix", "EasyList loaded: " + count + " rules");
            } catch (Exception e) {
                Log.e("Draderix", "EasyList download failed: " + e.getMessage());
            }
        }).start();
    }

    // Lifecycle
    private static native int nativeInitialize(String cacheDir, String dataDir);
    private static native void nativeShutdown();

    // AdBlock
    private static native int nativeLoadAdBlockList(String filePath);
}
