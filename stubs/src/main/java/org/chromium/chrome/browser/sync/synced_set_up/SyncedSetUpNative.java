// Stand-in for the browser's native (C++) side of SyncedSetUpUtilsBridge. Per cross-device pref
// tracker handle it holds the remote devices it knows; per map-bridge handle, a map of prefs.
package org.chromium.chrome.browser.sync.synced_set_up;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncedSetUpNative {
    private static final class Device {
        final String mGuid;
        final long mLastActiveMillis;
        final Map<String, String> mPrefs;

        Device(String guid, long lastActiveMillis, Map<String, String> prefs) {
            mGuid = guid;
            mLastActiveMillis = lastActiveMillis;
            mPrefs = prefs;
        }
    }

    private static final Map<Long, List<Device>> sDevices = new HashMap<>();
    private static final Map<Long, Map<String, String>> sMaps = new HashMap<>();

    /** A remote device that the tracker behind {@code tracker} knows. */
    public static void addDevice(long tracker, String guid, long lastActiveMillis, Map<String, String> prefs) {
        sDevices.computeIfAbsent(tracker, t -> new ArrayList<>()).add(new Device(guid, lastActiveMillis, prefs));
    }

    /** The map behind the map-bridge handle {@code mapBridge}. */
    public static Map<String, String> getMap(long mapBridge) {
        return sMaps.computeIfAbsent(mapBridge, m -> new HashMap<>());
    }

    private static Device bestMatch(long tracker) {
        Device best = null;
        for (Device d : sDevices.getOrDefault(tracker, List.of())) {
            if (best == null || d.mLastActiveMillis > best.mLastActiveMillis) best = d;
        }
        return best;
    }

    public static String getBestMatchDeviceGuid(long profile, long tracker) {
        Device best = bestMatch(tracker);
        return best == null ? null : best.mGuid;
    }

    public static void getCrossDevicePrefsFromRemoteDevice(long profile, long tracker, long mapBridge) {
        Device best = bestMatch(tracker);
        if (best != null) getMap(mapBridge).putAll(best.mPrefs);
    }
}
