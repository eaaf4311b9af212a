/*
 * Checks how DraderixBrowser's media methods change the page's MediaSession, the audio mute and
 * the WebContents visibility. It also checks when the media session's notification is posted to
 * NotificationManager or removed. setUp builds the process and an Activity whose
 * NotificationManager the second test counts.
 */
package com.draderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.chromium.content_public.browser.MediaSession;
import org.chromium.content_public.browser.WebContents;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Media control and the media session's notification. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private Activity mActivity;
    private NotificationManager mNotifications;

    @Before
    public void setUp() {
        Draderix.setupProcess(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second test inspects this manager to count posted notifications.
        mNotifications = mActivity.getSystemService(NotificationManager.class);
    }

    @Test
    public void mediaCallsReachThePagesSession() {
        DraderixBrowser b = new DraderixBrowser();
        WebContents wc = b.getWebContents();
        MediaSession page = MediaSession.fromWebContents(wc);
        page.setPlaying(true);
        // Suspend and resume toggle the page's playing state directly.
        b.suspendMedia();
        assertFalse(page.isPlaying());
        b.resumeMedia();
        assertTrue(page.isPlaying());
        b.setAudioMuted(true);
        assertTrue(b.isAudioMuted());
        b.setPageVisible(true);
        // Making the page visible sets the WebContents visibility to 2. onPause later brings it to
        // 0.
        assertEquals(2, wc.getVisibility());
        // Stopping all media both pauses and mutes. onResume then restores playback and unmutes.
        b.stopAllMedia();
        assertFalse(page.isPlaying());
        assertTrue(b.isAudioMuted());
        b.onResume();
        assertTrue(page.isPlaying());
        assertFalse(b.isAudioMuted());
        b.onPause();
        assertFalse(page.isPlaying());
        assertEquals(0, wc.getVisibility());
        // After the session is stopped, resumeMedia no longer restarts playback.
        b.stopMediaSession();
        b.resumeMedia();
        assertFalse(page.isPlaying());
        assertFalse(b.isPlayingAudio());
    }

    @Test
    public void aPlayingPageShowsTheNotificationUntilStopped() {
        // This intent is expected back as the notification's contentIntent.
        PendingIntent open = PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, Activity.class),
                PendingIntent.FLAG_IMMUTABLE);
        // Another attached browser is already playing, yet no notification is expected from it.
        MediaSession.fromWebContents(ActivityModeTest.attached(mActivity, false).getWebContents()).setPlaying(true);
        assertEquals(0, shadowOf(mNotifications).size());
        DraderixBrowser b = DraderixBrowser.createWithSurface(mActivity);
        b.setMediaSessionEnabled(true);
        b.setMediaSessionActivity(open);
        b.setCallback(new DraderixBrowser.Callback());
        b.loadUrl("https://media.test/");
        // Lets main-looper work posted after the load run before the page starts playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MediaSession page = MediaSession.fromWebContents(b.getWebContents());
        page.setPlaying(true);
        assertTrue(b.isPlayingAudio());
        assertSame(open, shadowOf(mNotifications).getAllNotifications().get(0).contentIntent);
        // Pausing keeps the notification posted; only stopping the session removes it.
        page.setPlaying(false);
        assertFalse(b.isPlayingAudio());
        assertEquals(1, shadowOf(mNotifications).size());
        b.stopMediaSession();
        assertEquals(0, shadowOf(mNotifications).size());
        // Playing again after stopMediaSession posts the notification again.
        page.setPlaying(true);
        assertEquals(1, shadowOf(mNotifications).size());
        // Disabling the media session removes the notification. Closing the browser removes it as
        // well.
        b.setMediaSessionEnabled(false);
        assertEquals(0, shadowOf(mNotifications).size());
        b.setMediaSessionEnabled(true);
        page.setPlaying(true);
        assertEquals(1, shadowOf(mNotifications).size());
        b.close();
        assertEquals(0, shadowOf(mNotifications).size());
    }
}
