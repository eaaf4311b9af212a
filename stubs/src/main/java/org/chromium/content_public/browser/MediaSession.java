// Stand-in for Chromium's org.chromium.content_public.browser.MediaSession: the media session of
// one page. The page (played by the engine's stand-in) starts and pauses its audio through
// setPlaying; the embedder suspends, resumes and stops it; observers hear each change.
package org.chromium.content_public.browser;

import java.util.ArrayList;
import java.util.List;

public class MediaSession {
    /** Who asked for a suspend or resume: 1 the system, 2 the user, 3 the content. */
    public static final int SUSPEND_SYSTEM = 1;

    /** Hears whether the page is playing. */
    public interface Observer {
        void onPlayingChanged(boolean playing);
    }

    private final List<Observer> mObservers = new ArrayList<>();
    private boolean mPlaying;
    private boolean mSuspended;

    public static MediaSession fromWebContents(WebContents webContents) {
        return webContents.getMediaSession();
    }

    public void addObserver(Observer observer) { mObservers.add(observer); }

    public void removeObserver(Observer observer) { mObservers.remove(observer); }

    public boolean isPlaying() { return mPlaying; }

    /** The page starts ({@code true}) or pauses its own audio. */
    public void setPlaying(boolean playing) {
        mSuspended = false;
        changed(playing);
    }

    public void suspend(int type) {
        if (!mPlaying) return;
        mSuspended = true;
        changed(false);
    }

    public void resume(int type) {
        if (!mSuspended) return;
        mSuspended = false;
        changed(true);
    }

    /** Ends the session: the page's media stops and a resume does nothing. */
    public void stop() {
        mSuspended = false;
        changed(false);
    }

    private void changed(boolean playing) {
        if (mPlaying == playing) return;
        mPlaying = playing;
        for (Observer o : new ArrayList<>(mObservers)) o.onPlayingChanged(playing);
    }
}
