/*
 * Delivers engine events to a headless browser with play(browser, method, args...), as if the page
 * had raised them. It checks what reaches the handlers, listeners and Callback, and what the
 * browser sends back to the engine, read with lastCall(). Each handler-driven event tested here
 * gets a default answer when no handler is set: an error, false, a cancel or null. Further tests
 * check that a second answer, or an answer after close, does not reach the engine.
 */
package com.draderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.engine.ShadowDraderixBrowser.calls;
import static stubs.engine.ShadowDraderixBrowser.play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a page does, played on a headless browser. */
@RunWith(RobolectricTestRunner.class)
public class PageEventsTest {
    /**
     * Ordered record of handler, listener and Callback activity. Callback entries start with "cb".
     */
    private final List<String> mSeen = new ArrayList<>();
    private DraderixBrowser mBrowser;

    @Before
    public void setUp() {
        Draderix.setupProcess(RuntimeEnvironment.getApplication());
        mBrowser = new DraderixBrowser();
        // Only four Callback methods are overridden; the other Callback events go to its default
        // methods.
        mBrowser.setCallback(new DraderixBrowser.Callback() {
            @Override public void onFindResult(int active, int total) { mSeen.add("cb find " + active + "/" + total); }
            @Override public void onDownloadUpdated(String n, String p, int pc, boolean done, boolean cancel) {
                mSeen.add("cb download " + n + " " + pc);
            }
            @Override public void onContextMenu(String items, String url) { mSeen.add("cb menu " + url); }
            @Override public void onFullscreenChanged(boolean fs) { mSeen.add("cb fullscreen " + fs); }
        });
    }

    /**
     * Most recent engine call. On an empty list get(-1) throws IndexOutOfBoundsException.
     */
    private String lastCall() {
        List<String> calls = calls(mBrowser);
        return calls.get(calls.size() - 1);
    }

    @Test
    public void queriesReachTheHandlerAndItsRepliesReachTheEngine() {
        // With no query handler, the query fails at once with code -1.
        play(mBrowser, "onJsQuery", 1L, "ping", "https://a.test");
        assertEquals("nativeQueryResult 1 false null -1 No query handler registered", lastCall());

        List<DraderixBrowser.QueryCallback> replies = new ArrayList<>();
        // Keeps every QueryCallback so the test can answer later. Returning false means not
        // handled.
        mBrowser.setQueryHandler((id, request, origin, cb) -> {
            mSeen.add(id + " " + request + " " + origin);
            replies.add(cb);
            return !request.equals("unknown");
        });
        play(mBrowser, "onJsQuery", 2L, "ping", "https://a.test");
        replies.get(0).success("pong");
        // Success is sent as true, the response, code 0 and a null message.
        assertEquals("nativeQueryResult 2 true pong 0 null", lastCall());
        play(mBrowser, "onJsQuery", 3L, "fail", "https://a.test");
        replies.get(1).failure(7, "bad");
        assertEquals("nativeQueryResult 3 false null 7 bad", lastCall());
        // Returning false makes the browser reply "Query not handled" at once. The callback is
        // still stored, as replies index 2, so query 5's callback is index 3.
        play(mBrowser, "onJsQuery", 4L, "unknown", "https://a.test");
        assertEquals("nativeQueryResult 4 false null -1 Query not handled", lastCall());
        assertEquals("2 ping https://a.test", mSeen.get(0));

        play(mBrowser, "onJsQuery", 5L, "late", "https://a.test");
        // Taken before close, since the browser has no engine afterwards. An answer given after
        // close adds no result.
        List<String> engineCalls = calls(mBrowser);
        mBrowser.close();
        replies.get(3).success("too late");
        assertFalse(engineCalls.contains("nativeQueryResult 5 true too late 0 null"));
    }

    @Test
    public void jsDialogsGoToTheHandlerOrAreCancelledWithoutActivity() {
        // With no dialog handler, the alert is answered false with empty text.
        play(mBrowser, "onJsDialog", DraderixBrowser.JS_DIALOG_ALERT, 1L, "hi", null);
        assertEquals("nativeJsDialogResult 1 false ", lastCall());
        mBrowser.setJsDialogHandler((type, message, prompt, cb) -> {
            mSeen.add(type + " " + message + " " + prompt);
            // Answers synchronously. The null text goes out as an empty string.
            cb.continueDialog(true, null);
            return true;
        });
        // The prompt's default text, "bob", reaches the handler as its third argument.
        play(mBrowser, "onJsDialog", DraderixBrowser.JS_DIALOG_PROMPT, 2L, "name?", "bob");
        assertEquals(Arrays.asList("2 name? bob"), mSeen);
        assertEquals("nativeJsDialogResult 2 true ", lastCall());
    }

    @Test
    public void permissionsTakeTheFirstAnswerAndDenyWithoutHandler() {
        // With no permission handler, the request is denied.
        play(mBrowser, "onPermissionRequest", 1L, "https://a.test", DraderixBrowser.PERMISSION_CAMERA);
        assertEquals("nativeRespondPermission 1 false", lastCall());
        mBrowser.setPermissionHandler((origin, mask, cb) -> {
            mSeen.add(origin + " " + mask);
            // Answers twice; only the first answer, true, reaches the engine.
            cb.respond(true);
            cb.respond(false);
        });
        play(mBrowser, "onPermissionRequest", 2L, "https://a.test",
                DraderixBrowser.PERMISSION_CAMERA | DraderixBrowser.PERMISSION_MICROPHONE);
        // The combined permission mask arrives as a single int, 4100 here.
        assertEquals(Arrays.asList("https://a.test 4100"), mSeen);
        assertEquals("nativeRespondPermission 2 true", lastCall());
        assertFalse(calls(mBrowser).contains("nativeRespondPermission 2 false"));
        // Origin, permission and setting are forwarded as ints, 256 and 2 here.
        mBrowser.setContentSetting("https://a.test", DraderixBrowser.PERMISSION_GEOLOCATION, DraderixBrowser.SETTING_BLOCK);
        assertEquals("nativeSetContentSetting https://a.test 256 2", lastCall());
    }

    @Test
    public void deviceChooserSessionsRunUntilClosed() {
        // With no chooser handler, the session is cancelled at once.
        play(mBrowser, "onDeviceChooserShow", 1L, DraderixBrowser.DEVICE_USB, "https://a.test");
        assertEquals("nativeDeviceChooserCancel 1", lastCall());
        List<DraderixBrowser.DeviceChooserSession> sessions = new ArrayList<>();
        // Setting the handler tells the engine with true; clearing it to null sends false.
        mBrowser.setDeviceChooserHandler(new DraderixBrowser.DeviceChooserHandler() {
            @Override public void onShowDeviceChooser(DraderixBrowser.DeviceChooserSession s) {
                sessions.add(s);
                mSeen.add("show " + s.getType() + " " + s.getOrigin());
            }
            @Override public void onDeviceAdded(DraderixBrowser.DeviceChooserSession s, DraderixBrowser.ChooserDevice d) {
                mSeen.add("added " + d.id + " " + d.name);
            }
            @Override public void onDeviceRemoved(DraderixBrowser.DeviceChooserSession s, String id) { mSeen.add("removed " + id); }
            @Override public void onDeviceChooserClosed(DraderixBrowser.DeviceChooserSession s) { mSeen.add("closed"); }
        });
        assertEquals("nativeSetDeviceChooserHandler true", lastCall());
        // The Bluetooth chooser reports its type as 0 through getType().
        play(mBrowser, "onDeviceChooserShow", 2L, DraderixBrowser.DEVICE_BLUETOOTH, "https://a.test");
        play(mBrowser, "onDeviceChooserDeviceAdded", 2L, "k1", "Keyboard");
        play(mBrowser, "onDeviceChooserDeviceRemoved", 2L, "k1");
        sessions.get(0).select("k2");
        // The cancel after a select adds no call, so the select stays last.
        sessions.get(0).cancel();
        assertEquals("nativeDeviceChooserSelect 2 k2", lastCall());
        play(mBrowser, "onDeviceChooserClosed", 2L);
        // Once the chooser is closed, a late device no longer reaches the handler.
        play(mBrowser, "onDeviceChooserDeviceAdded", 2L, "k3", "Late");
        assertEquals(Arrays.asList("show 0 https://a.test", "added k1 Keyboard", "removed k1", "closed"), mSeen);
        mBrowser.setDeviceChooserHandler(null);
        assertEquals("nativeSetDeviceChooserHandler false", lastCall());
    }

    @Test
    public void sslErrorsAndHttpAuthAnswerOnceAndCancelByDefault() {
        // The defaults are to refuse the SSL error and to send null credentials for
        // authentication.
        play(mBrowser, "onSslError", 1L, "https://bad.test", -201);
        assertEquals("nativeRespondSslError 1 false", lastCall());
        play(mBrowser, "onHttpAuthRequest", 2L, "a.test", "realm", 443, false);
        assertEquals("nativeRespondHttpAuth 2 null null", lastCall());

        // Each handler answers twice; only the first answer reaches the engine.
        mBrowser.setSslErrorHandler((url, error, cb) -> { cb.proceed(); cb.cancel(); });
        mBrowser.setHttpAuthHandler((host, realm, port, proxy, cb) -> {
            mSeen.add(host + " " + realm + " " + port + " " + proxy);
            cb.proceed("user", "pw");
            cb.cancel();
        });
        play(mBrowser, "onSslError", 3L, "https://bad.test", -201);
        play(mBrowser, "onHttpAuthRequest", 4L, "a.test", "realm", 8080, true);
        List<String> calls = calls(mBrowser);
        assertEquals(Arrays.asList("nativeRespondSslError 3 true", "nativeRespondHttpAuth 4 user pw"),
                calls.subList(calls.size() - 2, calls.size()));
        assertEquals(Arrays.asList("a.test realm 8080 true"), mSeen);
    }

    @Test
    public void popupsAreDeniedUnlessTheHandlerAllows() {
        // play returns the browser's answer to the popup. Without a handler the answer is false.
        assertEquals(false, play(mBrowser, "onOpenPopup", "https://pop.test", true));
        // Allows a popup only when it came with a user gesture.
        mBrowser.setPopupHandler((url, gesture) -> gesture);
        assertEquals(true, play(mBrowser, "onOpenPopup", "https://pop.test", true));
        assertEquals(false, play(mBrowser, "onOpenPopup", "https://pop.test", false));
    }

    @Test
    public void otherPageEventsReachListenersAndCallback() {
        mBrowser.setOnFullscreenChangedListener(fs -> mSeen.add("fullscreen " + fs));
        mBrowser.setOnRenderProcessTerminatedListener((status, code) -> mSeen.add("terminated " + status + " " + code));
        mBrowser.setOnFindResultListener((active, total) -> mSeen.add("find " + active + "/" + total));
        mBrowser.setOnDownloadListener((n, p, pc, done, cancel) -> mSeen.add("download " + n + " " + pc));
        mBrowser.setOnContextMenuListener((items, url) -> mSeen.add("menu " + url));
        // The order differs by event: for fullscreen and the context menu the Callback goes first,
        // while for find and download the listener goes first. Termination has only a listener.
        play(mBrowser, "onFullscreenChanged", true);
        // The OOM status shows as 3 in the listener's entry.
        play(mBrowser, "onRenderProcessTerminated", DraderixBrowser.TERMINATION_OOM, 9);
        mBrowser.find("word", true, false, false);
        play(mBrowser, "onFindResult", 1, 3);
        mBrowser.stopFinding(true);
        play(mBrowser, "onDownloadUpdated", "f.zip", "/tmp/f.zip", 50, false, false);
        play(mBrowser, "onContextMenu", "copy", "https://a.test/img");
        mBrowser.contextMenuCommand(50150);
        // Adds nothing to mSeen or to the engine calls.
        play(mBrowser, "copyToClipboard", "text");
        assertEquals(Arrays.asList("cb fullscreen true", "fullscreen true", "terminated 3 9", "find 1/3", "cb find 1/3",
                "download f.zip 50", "cb download f.zip 50", "cb menu https://a.test/img", "menu https://a.test/img"), mSeen);
        // The only engine calls are the three the test makes itself; played events add none.
        assertEquals(Arrays.asList("nativeFind word true false false", "nativeStopFinding true",
                "nativeContextMenuCommand 50150"), calls(mBrowser));
    }
}
