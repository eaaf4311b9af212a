package org.chromium.chrome.browser.sync.synced_set_up;

/** Bridge to the browser's native synced set-up utilities. */
public class SyncedSetUpUtilsBridge {
    private SyncedSetUpUtilsBridge() {}

    /** The native methods, implemented by {@link SyncedSetUpUtilsBridgeJni}. */
    public interface Natives {
        String getBestMatchDeviceGuid(long profile, long crossDevicePrefTracker);

        void getCrossDevicePrefsFromRemoteDevice(
                long profile, long crossDevicePrefTracker, long mapBridge);
    }
}
