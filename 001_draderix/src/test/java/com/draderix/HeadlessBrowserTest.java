/*
 * Drives a DraderixBrowser that has no surface and checks what reaches its listeners, its render
 * handler and its engine. The engine's received calls come back from calls(b) as strings, in
 * order. Each test builds its own browser and compares recorded events in the order they happened,
 * so the assertions depend on exact event order. The tests cover navigation and history, closing,
 * frames and capture, touch and mouse input, scripts and settings, renderer counts, and state
 * carried to a new browser.
 */
package com.draderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubs.engine.ShadowDraderixBrowser.calls;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.engine.ShadowDraderixBrowser;

/** A headless browser on the engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HeadlessBrowserTest {
    /**
     * Filled by listened(). For each event the callback's line ("cb ...") comes right before the
     * listener's line, so one engine event yields two adjacent entries.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before any browser is built. The first test checks isInitialized() right after
        // building one.
        Draderix.setupProcess(RuntimeEnvironment.getApplication());
    }

    /**
     * Registers the Callback and all three single-event listeners on the same browser and returns
     * it. This lets a test see whether an event reaches both paths and in which order.
     */
    private DraderixBrowser listened(DraderixBrowser b) {
        b.setCallback(new DraderixBrowser.Callback() {
            @Override public void onUrlChanged(String url) { mEvents.add("cb url " + url); }
            @Override public void onTitleChanged(String title) { mEvents.add("cb title " + title); }
            @Override public void onLoadingStateChanged(boolean l, boolean back, boolean fwd) {
                mEvents.add("cb loading " + l + " " + back + " " + fwd);
            }
        });
        b.setOnUrlChangedListener(url -> mEvents.add("url " + url));
        b.setOnTitleChangedListener(title -> mEvents.add("title " + title));
        b.setOnLoadingStateChangedListener((l, back, fwd) -> mEvents.add("loading " + l + " " + back + " " + fwd));
        return b;
    }

    @Test
    public void navigationFiresEventsThroughCallbackAndListeners() {
        DraderixBrowser b = listened(new DraderixBrowser());
        assertTrue(Draderix.isInitialized());
        // A page with no title reports its URL as the title. The sequence is loading start, URL,
        // title, then loading stop, each with back and forward false because there is no history
        // yet.
        b.loadUrl("https://a.test/");
        assertEquals(Arrays.asList("cb loading true false false", "loading true false false",
                "cb url https://a.test/", "url https://a.test/", "cb title https://a.test/",
                "title https://a.test/", "cb loading false false false", "loading false false false"), mEvents);

        // The HTML is sent as a base64 data URL, and the title is taken from the page's own title
        // element.
        b.loadHtml("<html><title>Hello</title></html>");
        assertTrue(b.getUrl().startsWith("data:text/html;charset=utf-8;base64,"));
        assertTrue(mEvents.contains("title Hello"));
        assertTrue(b.canGoBack());
        b.goBack();
        assertEquals("https://a.test/", b.getUrl());
        // After going back, only forward is possible, so the last event reads loading false false
        // true.
        assertEquals("loading false false true", mEvents.get(mEvents.size() - 1));
        assertFalse(b.canGoBack());
        b.goForward();
        assertTrue(b.getUrl().startsWith("data:"));

        // With a base URL, getUrl reports the base URL rather than a data URL.
        b.loadHtmlWithBaseUrl("<title>Based</title>", "https://base.test/");
        assertEquals("https://base.test/", b.getUrl());
        assertTrue(mEvents.contains("title Based"));
        b.postUrl("https://post.test/form", "q=1".getBytes());
        b.reload();
        b.stopLoading();
        // The full ordered list of engine calls. Its last three entries show that post, reload and
        // stop reach the engine unchanged, with the POST body rendered as text.
        List<String> calls = calls(b);
        assertTrue(calls.contains("nativeLoadDataWithBaseUrl https://base.test/ text/html utf-8 https://base.test/"));
        assertEquals(Arrays.asList("nativePostUrl https://post.test/form q=1", "nativeReload", "nativeStopLoading"),
                calls.subList(calls.size() - 3, calls.size()));
        // The posted URL stays current through reload and stopLoading.
        assertEquals("https://post.test/form", b.getUrl());
    }

    @Test
    public void closeIsSafeTwiceAndLaterCallsReachNoEngine() {
        DraderixBrowser b = listened(new DraderixBrowser(320, 240));
        // The count is static on DraderixBrowser. The test expects this browser to be the only
        // live one.
        assertEquals(1, DraderixBrowser.liveBrowserCount());
        b.close();
        // A second close is a no-op, so closedBrowserCount stays at 1 rather than 2.
        b.close();
        // Once closed, the browser has no engine attached.
        assertNull(ShadowDraderixBrowser.of(b));
        assertEquals(0, DraderixBrowser.liveBrowserCount());
        assertEquals(1, DraderixBrowser.closedBrowserCount());
        // A call after close reaches no engine and fires no event. It only logs a line under the
        // "DraderixBrowser" tag naming the method.
        b.loadUrl("https://a.test/");
        assertTrue(mEvents.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("DraderixBrowser").get(0).msg.contains("loadUrl(): browser already closed"));
    }

    @Test
    public void framesReachTheRenderHandlerAndCaptureOnce() {
        // The third argument doesn't change the frame size. The handler still gets 320x240.
        DraderixBrowser b = new DraderixBrowser(320, 240, 2f);
        List<String> frames = new ArrayList<>();
        // Records width, height and the bytes left in the buffer. 320 × 240 × 4 = 307200, so each
        // pixel takes four bytes.
        b.setRenderHandler((w, h, buf) -> frames.add(w + "x" + h + " " + buf.remaining()));
        // One invalidate delivers exactly one frame before it returns.
        b.invalidate();
        assertEquals(Arrays.asList("320x240 307200"), frames);
        List<Bitmap> captured = new ArrayList<>();
        // The capture is one-shot: after a later invalidate, captured still holds one bitmap. Two
        // invalidate calls plus the capture account for the three frames.
        b.captureBitmap(captured::add);
        b.invalidate();
        assertEquals(1, captured.size());
        assertEquals(320, captured.get(0).getWidth());
        assertEquals(240, captured.get(0).getHeight());
        assertEquals(3, frames.size());
    }

    @Test
    public void touchAndMouseReachTheEngine() {
        DraderixBrowser b = new DraderixBrowser();
        // A 4-step swipe from x 0 to 100 gives one down (type 0), four moves (type 2) at 25, 50,
        // 75 and 100, then an up (type 1) at the end point. A tap is a down and an up at the same
        // point.
        b.sendSwipe(0, 0, 100, 0, 4);
        b.sendTap(5, 6);
        assertEquals(Arrays.asList("nativeSendTouchEvent 0 0.0 0.0 0", "nativeSendTouchEvent 2 25.0 0.0 0",
                "nativeSendTouchEvent 2 50.0 0.0 0", "nativeSendTouchEvent 2 75.0 0.0 0",
                "nativeSendTouchEvent 2 100.0 0.0 0", "nativeSendTouchEvent 1 100.0 0.0 0",
                "nativeSendTouchEvent 0 5.0 6.0 0", "nativeSendTouchEvent 1 5.0 6.0 0"), calls(b));
        calls(b).clear();
        // In the expected strings, shift shows as modifier 2 and ctrl as 4, the middle button as 1
        // and the right button as 2. A leave is flagged true on the move call.
        b.sendMouseMove(1, 2, DraderixBrowser.MOUSE_MODIFIER_SHIFT);
        b.sendMouseLeave(3, 4);
        // A double click sends a down and an up, each with click count 2. The modifier given to
        // sendMouseUp is passed through, 0 here rather than the ctrl used on the down.
        b.sendDoubleClick(5, 6);
        b.sendRightClick(7, 8);
        b.sendMouseDown(1, 1, DraderixBrowser.MOUSE_BUTTON_MIDDLE, DraderixBrowser.MOUSE_MODIFIER_CTRL);
        b.sendMouseUp(1, 1, DraderixBrowser.MOUSE_BUTTON_MIDDLE, 0);
        b.sendMouseWheel(9, 9, 0, -120);
        assertEquals(Arrays.asList("nativeSendMouseMoveEvent 1 2 2 false", "nativeSendMouseMoveEvent 3 4 0 true",
                "nativeSendMouseClickEvent 5 6 0 0 false 2", "nativeSendMouseClickEvent 5 6 0 0 true 2",
                "nativeSendMouseClickEvent 7 8 0 2 false 1", "nativeSendMouseClickEvent 7 8 0 2 true 1",
                "nativeSendMouseClickEvent 1 1 4 1 false 1", "nativeSendMouseClickEvent 1 1 0 1 true 1",
                "nativeSendMouseWheelEvent 9 9 0 0 -120"), calls(b));
    }

    @Test
    public void scriptsAndSettingsReachTheEngineAndPinchLockFollowsEachPage() {
        DraderixBrowser b = listened(new DraderixBrowser());
        // Each setter forwards exactly one engine call carrying its argument.
        b.evaluateJavaScript("1+1");
        b.setDarkMode(true);
        b.setJavaScriptEnabled(false);
        b.setZoomLevel(1.5);
        b.setUserAgentOverride("UA/1");
        assertEquals(Arrays.asList("nativeEvaluateJavaScript 1+1", "nativeSetDarkMode true",
                "nativeSetJavaScriptEnabled false", "nativeSetZoomLevel 1.5", "nativeSetUserAgentOverride UA/1"), calls(b));
        calls(b).clear();
        // Disabling pinch zoom runs a script guarded on window.__draderixVp being undefined.
        // Running it again on the same page therefore leaves what it first stored.
        b.setPinchToZoomEnabled(false);
        String disable = calls(b).get(0);
        assertTrue(disable.contains("if(window.__draderixVp===undefined){window.__draderixVp="));
        // While pinch zoom is disabled, the same script is issued again after each load, so the
        // lock follows every page.
        b.loadUrl("https://a.test/");
        assertEquals(disable, calls(b).get(calls(b).size() - 1));
        // Enabling runs the restoring script. After that, a load ends with the plain load call and
        // no script.
        b.setPinchToZoomEnabled(true);
        assertTrue(calls(b).get(calls(b).size() - 1).contains("window.__draderixVp!==undefined"));
        b.loadUrl("https://b.test/");
        assertEquals("nativeLoadUrl https://b.test/", calls(b).get(calls(b).size() - 1));
    }

    @Test
    public void rendererCountsFollowTheBrowsers() {
        DraderixBrowser idle = new DraderixBrowser();
        DraderixBrowser busy = new DraderixBrowser();
        busy.loadUrl("https://a.test/");
        assertEquals(2, DraderixBrowser.liveBrowserCount());
        // Both browsers have a renderer process, but only the one that loaded a page has a frame
        // host. So one process has zero frames and the frame host total is 1.
        assertEquals(2, DraderixBrowser.activeRenderProcessCount());
        assertEquals(1, DraderixBrowser.zeroFrameRenderProcessCount());
        assertEquals(1, DraderixBrowser.totalRenderFrameHostCount());
        // Reaping drops the idle browser's frameless process and keeps the busy one.
        DraderixBrowser.reapUnusedRenderers();
        assertEquals(1, DraderixBrowser.activeRenderProcessCount());
        assertEquals(0, DraderixBrowser.zeroFrameRenderProcessCount());
        // A null callback is accepted before closing.
        idle.setCallback(null);
        idle.close();
        assertEquals(1, DraderixBrowser.liveBrowserCount());
        assertEquals(1, DraderixBrowser.closedBrowserCount());
    }

    @Test
    public void stateAndHistoryCarryToANewBrowser() {
        DraderixBrowser b = listened(new DraderixBrowser());
        // Restoring from an empty Bundle before any navigation is allowed and doesn't disturb the
        // later loads.
        b.restoreState(new Bundle());
        b.loadUrl("https://a.test/");
        b.loadUrl("https://b.test/");
        Bundle state = b.saveState();
        // The history is also exported as bytes, separate from the Bundle.
        byte[] history = b.serializeNavigationState();

        DraderixBrowser fresh = listened(new DraderixBrowser());
        // The Bundle restores only to the current page, b.test.
        fresh.restoreState(state);
        assertEquals("https://b.test/", fresh.getUrl());

        DraderixBrowser restored = listened(new DraderixBrowser());
        // An empty byte array is ignored without any engine call.
        restored.restoreNavigationState(new byte[0]);
        assertTrue(calls(restored).isEmpty());
        // The byte form brings back the whole history, so going back leads to a.test.
        restored.restoreNavigationState(history);
        assertEquals("https://b.test/", restored.getUrl());
        assertTrue(restored.canGoBack());
        restored.goBack();
        assertEquals("https://a.test/", restored.getUrl());
    }
}
