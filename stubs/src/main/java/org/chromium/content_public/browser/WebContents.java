// Stand-in for Chromium's org.chromium.content_public.browser.WebContents: one page's contents,
// created by the engine's stand-in. It keeps what the embedder gives it.
package org.chromium.content_public.browser;

import android.view.ViewGroup;

import org.chromium.ui.OverscrollRefreshHandler;
import org.chromium.ui.base.EventForwarder;
import org.chromium.ui.base.ViewAndroidDelegate;
import org.chromium.ui.base.WindowAndroid;

/**
 * A class here, while Chromium's WebContents is an interface that its content layer implements;
 * this stub keeps plain fields and makes no calls into native code.
 */
public class WebContents {
    /** Decides, before a navigation, whether the page leaves it to something else. */
    public interface NavigationInterceptor {
        boolean shouldIgnoreNavigation(String url, boolean hasUserGesture);
    }

    /** Opaque holder of the native contents' internals. */
    public interface InternalsHolder {}

    private final EventForwarder mEventForwarder = new EventForwarder();
    private final MediaSession mMediaSession = new MediaSession();
    private ViewAndroidDelegate mViewAndroidDelegate;
    private WindowAndroid mWindowAndroid;
    private OverscrollRefreshHandler mOverscrollRefreshHandler;
    private NavigationInterceptor mNavigationInterceptor;
    private int mWidth;
    private int mHeight;
    private int mVisibility;
    private boolean mAudioMuted;
    private boolean mDestroyed;

    public static InternalsHolder createDefaultInternalsHolder() {
        return new InternalsHolder() {};
    }

    /**
     * Stores only the view delegate and window and ignores the product version, container view and
     * internals holder, while Chromium's contents hand the holder their internals.
     */
    public void setDelegates(String productVersion, ViewAndroidDelegate viewDelegate,
            ViewGroup containerView, WindowAndroid windowAndroid, InternalsHolder internalsHolder) {
        mViewAndroidDelegate = viewDelegate;
        mWindowAndroid = windowAndroid;
    }

    public ViewAndroidDelegate getViewAndroidDelegate() { return mViewAndroidDelegate; }

    public WindowAndroid getTopLevelNativeWindow() { return mWindowAndroid; }

    public EventForwarder getEventForwarder() { return mEventForwarder; }

    MediaSession getMediaSession() { return mMediaSession; }

    public void setSize(int width, int height) { mWidth = width; mHeight = height; }

    public int getWidth() { return mWidth; }

    public int getHeight() { return mHeight; }

    /** 2 visible, 1 occluded, 0 hidden. */
    public void updateWebContentsVisibility(int visibility) { mVisibility = visibility; }

    public int getVisibility() { return mVisibility; }

    public void setAudioMuted(boolean muted) { mAudioMuted = muted; }

    public boolean isAudioMuted() { return mAudioMuted; }

    /** Pauses every player of the page. */
    public void suspendAllMediaPlayers() { mMediaSession.suspend(MediaSession.SUSPEND_SYSTEM); }

    public void setOverscrollRefreshHandler(OverscrollRefreshHandler handler) { mOverscrollRefreshHandler = handler; }

    public OverscrollRefreshHandler getOverscrollRefreshHandler() { return mOverscrollRefreshHandler; }

    public void setNavigationInterceptor(NavigationInterceptor interceptor) { mNavigationInterceptor = interceptor; }

    public NavigationInterceptor getNavigationInterceptor() { return mNavigationInterceptor; }

    public boolean isDestroyed() { return mDestroyed; }

    public void destroy() { mDestroyed = true; }
}
