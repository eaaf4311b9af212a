/*
 * Routes the SyncedSetUpUtilsBridge native calls to generated JNI entry points, and lets tests
 * substitute another Natives implementation that get() returns instead.
 */
package org.chromium.chrome.browser.sync.synced_set_up;

import org.jni_zero.CheckDiscard;
import org.jni_zero.GEN_JNI;
import org.jni_zero.JniTestInstanceHolder;
import org.jni_zero.internal.NullUnmarked;
import org.jni_zero.internal.Nullable;

@CheckDiscard(
        "crbug.com/993421")
@NullUnmarked
public class SyncedSetUpUtilsBridgeJni implements SyncedSetUpUtilsBridge.Natives {

    /**
     * Stays null until setInstanceForTesting first runs, after which the same holder is reused.
     */
    private static @Nullable JniTestInstanceHolder sOverride;

    @Override
    public String getBestMatchDeviceGuid(long profile, long crossDevicePrefTracker) {
        // The generated entry point is cast to String for the caller.
        return (String)
                GEN_JNI
                        .org_chromium_chrome_browser_sync_synced_1set_1up_SyncedSetUpUtilsBridge_getBestMatchDeviceGuid(
                                profile, crossDevicePrefTracker);
    }

    @Override
    public void getCrossDevicePrefsFromRemoteDevice(
            long profile,
            long crossDevicePrefTracker,
            long mapBridge) {
        GEN_JNI
                .org_chromium_chrome_browser_sync_synced_1set_1up_SyncedSetUpUtilsBridge_getCrossDevicePrefsFromRemoteDevice(
                        profile, crossDevicePrefTracker, mapBridge);
    }

    public static SyncedSetUpUtilsBridge.Natives get() {
        // Read once into a local so the null checks and the returned value come from the same
        // holder.
        JniTestInstanceHolder holder = sOverride;
        if (holder != null && holder.value != null) {
            return (SyncedSetUpUtilsBridge.Natives) holder.value;
        }
        // With no override, each call builds a new instance; it has no instance fields, so
        // instances are interchangeable.
        return new SyncedSetUpUtilsBridgeJni();
    }

    public static void setInstanceForTesting(SyncedSetUpUtilsBridge.Natives instance) {
        if (sOverride == null) {
            sOverride = JniTestInstanceHolder.create();
        }
        // Passing null clears the override, so get() falls back to the JNI-backed instance.
        sOverride.value = instance;
    }
}
