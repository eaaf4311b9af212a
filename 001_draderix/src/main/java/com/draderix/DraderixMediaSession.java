/*
 * Connects a page's media session to an Android MediaSession and a media-style notification. The
 * page session's observer records whether the page is playing and updates the platform playback
 * state. Once the page has played, it keeps the session active and the notification shown. Play
 * and pause come back through the platform session callback or through a broadcast from the
 * notification's action, and both resume or suspend the page session. The constructor registers a
 * receiver and an observer, which destroy unregisters before releasing the session.
 */
package com.draderix;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.media.session.PlaybackState;
import android.os.Build;

import org.chromium.content_public.browser.MediaSession;
import org.chromium.content_public.browser.WebContents;

/**
 * Follows the media session of a browser's page and, while the page has played audio, shows a
 * media notification with play/pause whose tap opens the PendingIntent given to
 * {@link #setActivity(PendingIntent)}.
 */
class DraderixMediaSession {
    private static final String CHANNEL_ID = "draderix_media";
    /**
     * A fixed id, so each show replaces the same notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 0x44524d53;
    /**
     * Action of the notification's play/pause broadcast; the receiver below listens for it while
     * registered.
     */
    private static final String ACTION_TOGGLE = "com.draderix.media.TOGGLE";
    // Suspend/resume type for a request from the user, through the notification.
    private static final int USER_REQUEST = 2;

    private final Activity mActivity;
    private final MediaSession mPageSession;
    private final android.media.session.MediaSession mSession;
    private final NotificationManager mNotificationManager;
    /**
     * A single instance, so the observer added in the constructor is the same one removed in
     * destroy.
     */
    private final MediaSession.Observer mObserver = this::onPlayingChanged;
    private final BroadcastReceiver mToggleReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) { togglePlayback(); }
    };
    /**
     * Null until setActivity is called; until then the notification has no tap action.
     */
    private PendingIntent mContentIntent;
    /**
     * Last state reported by the page; it picks the notification's icon, button label and ongoing
     * flag.
     */
    private boolean mPlaying;

    DraderixMediaSession(Activity activity, WebContents webContents) {
        mActivity = activity;
        mPageSession = MediaSession.fromWebContents(webContents);
        mNotificationManager = activity.getSystemService(NotificationManager.class);
        mNotificationManager.createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, "Media", NotificationManager.IMPORTANCE_LOW));
        mSession = new android.media.session.MediaSession(activity, "Draderix");
        mSession.setCallback(new android.media.session.MediaSession.Callback() {
            // Transport controls from the system reach the page as user-requested resume or
            // suspend.
            @Override public void onPlay() { mPageSession.resume(USER_REQUEST); }
            @Override public void onPause() { mPageSession.suspend(USER_REQUEST); }
        });
        IntentFilter filter = new IntentFilter(ACTION_TOGGLE);
        // Android 13 and later take an export flag; the receiver is not exported, and the toggle
        // intent names this app's package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mToggleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mToggleReceiver, filter);
        }
        mPageSession.addObserver(mObserver);
        // A page that is already playing gets its session and notification at once, instead of
        // waiting for the next change.
        if (mPageSession.isPlaying()) onPlayingChanged(true);
    }

    /** The activity the notification opens when tapped. */
    void setActivity(PendingIntent activity) {
        mContentIntent = activity;
        // Only refreshes a notification that is already showing; before the page plays, the intent
        // is just stored.
        if (mSession.isActive()) showNotification();
    }

    boolean isPlayingAudio() {
        return mPlaying;
    }

    private void togglePlayback() {
        // Acts on the last reported state: while mPlaying is true the page is suspended, otherwise
        // it is resumed.
        if (mPlaying) mPageSession.suspend(USER_REQUEST); else mPageSession.resume(USER_REQUEST);
    }

    private void onPlayingChanged(boolean playing) {
        mPlaying = playing;
        mSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
        // A page that played keeps its notification while paused, so it can be resumed from there.
        if (playing || mSession.isActive()) {
            // The first play activates the session; later pauses keep it active, so the
            // notification switches to Play instead of disappearing.
            mSession.setActive(true);
            showNotification();
        }
    }

    private void showNotification() {
        // The same context, request code 0 and intent give the same PendingIntent on each show;
        // the package limits the broadcast to this app.
        PendingIntent toggle = PendingIntent.getBroadcast(mActivity, 0,
                new Intent(ACTION_TOGGLE).setPackage(mActivity.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE);
        int icon = mPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        Notification notification = new Notification.Builder(mActivity, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(mActivity.getTitle())
                .setContentIntent(mContentIntent)
                .setOngoing(mPlaying)
                .addAction(new Notification.Action.Builder(Icon.createWithResource(mActivity, icon),
                        mPlaying ? "Pause" : "Play", toggle).build())
                .setStyle(new Notification.MediaStyle()
                        .setMediaSession(mSession.getSessionToken())
                        .setShowActionsInCompactView(0))
                .build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /** Removes the notification; it shows again when the page plays again. */
    void hideNotification() {
        // Once the session is inactive, a pause leaves the notification hidden; only a new play
        // brings it back.
        mSession.setActive(false);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /** Hides the notification and releases the session and the page observer. */
    void destroy() {
        hideNotification();
        mPageSession.removeObserver(mObserver);
        // Undoes the receiver registration made on the Activity in the constructor.
        mActivity.unregisterReceiver(mToggleReceiver);
        mSession.release();
    }
}
