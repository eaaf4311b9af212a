// Stand-in for jni_zero's generated GEN_JNI: on a device its native methods enter the browser's
// C++; here each hands on to the stand-in of that native side.
package org.jni_zero;

import org.chromium.chrome.browser.sync.synced_set_up.SyncedSetUpNative;

public class GEN_JNI {
    public static Object org_chromium_chrome_browser_sync_synced_1set_1up_SyncedSetUpUtilsBridge_getBestMatchDeviceGuid(
            long profile, long crossDevicePrefTracker) {
        return SyncedSetUpNative.getBestMatchDeviceGuid(profile, crossDevicePrefTracker);
    }

    public static void org_chromium_chrome_browser_sync_synced_1set_1up_SyncedSetUpUtilsBridge_getCrossDevicePrefsFromRemoteDevice(
            long profile, long crossDevicePrefTracker, long mapBridge) {
        SyncedSetUpNative.getCrossDevicePrefsFromRemoteDevice(profile, crossDevicePrefTracker, mapBridge);
    }
}
