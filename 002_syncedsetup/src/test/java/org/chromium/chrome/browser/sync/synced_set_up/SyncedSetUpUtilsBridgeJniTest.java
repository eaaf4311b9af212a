/*
 * Checks both bridge calls made through SyncedSetUpUtilsBridgeJni.get() against devices registered
 * with SyncedSetUpNative.addDevice. It also checks that setInstanceForTesting replaces the
 * instance get() returns until null is passed. Each of the first two tests uses its own tracker
 * and map ids, so devices added in one test don't affect the other's asserts.
 */
package org.chromium.chrome.browser.sync.synced_set_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** The bridge hands both calls across GEN_JNI to the native sync side. */
public class SyncedSetUpUtilsBridgeJniTest {
    @Test
    public void theMostRecentlyActiveDeviceAnswersAndItsPrefsAreCopied() {
        SyncedSetUpNative.addDevice(10L, "phone", 1_000L, Map.of("theme", "dark"));
        SyncedSetUpNative.addDevice(10L, "tablet", 2_000L, Map.of("theme", "light", "lang", "fr"));
        SyncedSetUpUtilsBridge.Natives natives = SyncedSetUpUtilsBridgeJni.get();
        // Tablet's activity time of 2000 is later than phone's 1000, so tablet's GUID is the
        // answer.
        assertEquals("tablet", natives.getBestMatchDeviceGuid(1L, 10L));
        natives.getCrossDevicePrefsFromRemoteDevice(1L, 10L, 20L);
        // Map 20 holds exactly tablet's two prefs. Phone's theme value is not merged in.
        assertEquals(Map.of("theme", "light", "lang", "fr"), SyncedSetUpNative.getMap(20L));
    }

    @Test
    public void aTrackerWithoutDevicesGivesNullAndWritesNothing() {
        SyncedSetUpUtilsBridge.Natives natives = SyncedSetUpUtilsBridgeJni.get();
        // No device was added for tracker 11, so there is no match and nothing to copy from.
        assertNull(natives.getBestMatchDeviceGuid(1L, 11L));
        natives.getCrossDevicePrefsFromRemoteDevice(1L, 11L, 21L);
        assertTrue(SyncedSetUpNative.getMap(21L).isEmpty());
    }

    @Test
    public void aTestInstanceOverridesUntilCleared() {
        SyncedSetUpUtilsBridge.Natives fake = new SyncedSetUpUtilsBridge.Natives() {
            @Override public String getBestMatchDeviceGuid(long profile, long tracker) { return "fake"; }
            @Override public void getCrossDevicePrefsFromRemoteDevice(long profile, long tracker, long map) {}
        };
        SyncedSetUpUtilsBridgeJni.setInstanceForTesting(fake);
        assertSame(fake, SyncedSetUpUtilsBridgeJni.get());
        // Passing null clears the override, so get() builds a real instance again and the fake
        // does not reach later tests.
        SyncedSetUpUtilsBridgeJni.setInstanceForTesting(null);
        assertTrue(SyncedSetUpUtilsBridgeJni.get() instanceof SyncedSetUpUtilsBridgeJni);
    }
}
