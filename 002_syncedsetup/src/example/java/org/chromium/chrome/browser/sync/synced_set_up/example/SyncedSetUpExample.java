/*
 * Registers two devices on tracker 7 with different activity times, asks the bridge which device
 * matches best, then has the bridge copy that device's prefs into map 9 and prints both results.
 */
package org.chromium.chrome.browser.sync.synced_set_up.example;

import java.util.Map;

import org.chromium.chrome.browser.sync.synced_set_up.SyncedSetUpNative;
import org.chromium.chrome.browser.sync.synced_set_up.SyncedSetUpUtilsBridgeJni;
import org.junit.Test;

/** The browser's use of the bridge, on the stand-in of its native sync side in stubs/. */
public class SyncedSetUpExample {
    @Test
    public void run() {
        long profile = 1, tracker = 7, mapBridge = 9;
        SyncedSetUpNative.addDevice(tracker, "pixel-guid", 1_700_000_000_000L, Map.of("dark_mode", "on"));
        // This device has the later activity time, so by the rule the bridge test checks it should
        // be the answer, and map 9 should get its two prefs, dark_mode off and font large.
        SyncedSetUpNative.addDevice(tracker, "tablet-guid", 1_700_000_500_000L, Map.of("dark_mode", "off", "font", "large"));
        System.out.println("best match device: "
                + SyncedSetUpUtilsBridgeJni.get().getBestMatchDeviceGuid(profile, tracker));
        SyncedSetUpUtilsBridgeJni.get().getCrossDevicePrefsFromRemoteDevice(profile, tracker, mapBridge);
        System.out.println("prefs copied into the map: " + SyncedSetUpNative.getMap(mapBridge));
    }
}
