/*
 * Tests a browser created with a surface inside an Activity under Robolectric. The areas covered
 * are view attachment and sizing, visibility and muting across pause and resume, touch forwarding,
 * capture, pull-to-refresh, autofill, activity results, default JavaScript dialogs, share and
 * clipboard, restored history, and teardown. Most tests start from attached(), which
 * ExternalNavigationTest also uses. Results are read from calls(b), the browser's native calls
 * with the newest last, after play(b, ...) has invoked a browser callback as the engine would,
 * along with Robolectric shadows and reflection on private fields.
 */
package com.draderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.engine.ShadowDraderixBrowser.calls;
import static stubs.engine.ShadowDraderixBrowser.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.autofill.AutofillValue;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.chromium.components.autofill.AutofillProvider;
import org.chromium.components.embedder_support.view.ContentView;
import org.chromium.components.embedder_support.view.ContentViewRenderView;
import org.chromium.components.webauthn.WebauthnModeProvider;
import org.chromium.content_public.browser.WebContents;
import org.chromium.ui.base.IntentRequestTracker;
import org.chromium.ui.base.WindowAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A browser inside an Activity. */
@RunWith(RobolectricTestRunner.class)
public class ActivityModeTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        Draderix.setupProcess(RuntimeEnvironment.getApplication());
        // setup() drives the Activity through create, start and resume, so it can host a visible
        // layout.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** An Activity's browser, in its layout, with a page loaded and 2 s gone by. */
    static DraderixBrowser attached(Activity activity, boolean pullToRefresh) {
        // The container is put in the layout before loading so it gets a size. The 2 s idle lets
        // posted load work run, after which the page's two views are in the container.
        DraderixBrowser b = DraderixBrowser.createWithSurface(activity);
        activity.setContentView(b.getSurfaceContainer());
        b.setPullToRefreshEnabled(pullToRefresh);
        b.setCallback(new DraderixBrowser.Callback());
        b.loadUrl("https://a.test/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return b;
    }

    /**
     * Idling after the click runs what the button posted, so its native result is recorded before
     * the test reads it.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLoadedPageIsAttachedOnceSizedAndVisible() {
        // The two-argument form with true gives an incognito browser; the one-argument form used
        // by attached() does not.
        assertTrue(DraderixBrowser.createWithSurface(mActivity, true).isIncognito());
        DraderixBrowser b = attached(mActivity, false);
        assertFalse(b.isIncognito());
        FrameLayout container = b.getSurfaceContainer();
        assertNotNull(container.getParent());
        // The render view is child 0 and the content view is child 1; a second load must not add
        // more children.
        assertEquals(2, container.getChildCount());
        b.loadUrl("https://b.test/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, container.getChildCount());
        WebContents wc = b.getWebContents();
        ContentViewRenderView render = (ContentViewRenderView) container.getChildAt(0);
        assertTrue(render.getWidth() > 0);
        // The WebContents takes the render view's exact size, compared as a "WxH" string.
        assertEquals(render.getWidth() + "x" + render.getHeight(), wc.getWidth() + "x" + wc.getHeight());
        // Visibility goes from 2 to 0 on pause and back to 2 on resume, and audio is muted only
        // while paused.
        assertEquals(2, wc.getVisibility());
        assertEquals(4, WebauthnModeProvider.getInstance().getWebauthnMode(wc));
        b.onPause();
        assertEquals(0, wc.getVisibility());
        assertTrue(b.isAudioMuted());
        b.onResume();
        assertEquals(2, wc.getVisibility());
        assertFalse(b.isAudioMuted());
    }

    @Test
    public void touchGoesThroughTheEventForwarderWithOneDownTimePerGesture() {
        DraderixBrowser b = attached(mActivity, false);
        // A swipe from (10,10) to (30,10) in 2 steps gives down, two moves and up, 4 events; the
        // first move is halfway, x = 10 + 20 / 2 = 20.
        b.sendSwipe(10, 10, 30, 10, 2);
        List<MotionEvent> events = b.getWebContents().getEventForwarder().getTouchEvents();
        assertEquals(4, events.size());
        assertEquals(MotionEvent.ACTION_DOWN, events.get(0).getAction());
        assertEquals(MotionEvent.ACTION_UP, events.get(3).getAction());
        assertEquals(20f, events.get(1).getX(), 0f);
        // Every event of the gesture shares the down event's down time.
        for (MotionEvent e : events) assertEquals(events.get(0).getDownTime(), e.getDownTime());
        // The touch goes through the event forwarder, not through the native touch call.
        assertFalse(calls(b).contains("nativeSendTouchEvent 0 10.0 10.0 0"));
    }

    @Test
    public void captureCopiesTheSurfaceOrGivesNullBeforeLayout() {
        List<Bitmap> captured = new ArrayList<>();
        DraderixBrowser early = DraderixBrowser.createWithSurface(mActivity);
        // Before layout the callback gets null at once, with no idling.
        early.captureBitmap(captured::add);
        assertNull(captured.get(0));
        DraderixBrowser b = attached(mActivity, false);
        b.captureBitmap(captured::add);
        // A laid-out surface's capture arrives after idling and has the render view's width.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, captured.size());
        ContentViewRenderView render = (ContentViewRenderView) b.getSurfaceContainer().getChildAt(0);
        assertEquals(render.getWidth(), captured.get(1).getWidth());
    }

    @Test
    public void pullToRefreshReloadsOnReleaseOneOrTwo() {
        // With pull-to-refresh off, no overscroll handler is installed.
        assertNull(attached(mActivity, false).getWebContents().getOverscrollRefreshHandler());
        DraderixBrowser b = attached(Robolectric.buildActivity(Activity.class).setup().get(), true);
        // release(0) must not reload, while release(2) makes nativeReload the newest native call.
        b.getWebContents().getOverscrollRefreshHandler().release(0);
        assertFalse(calls(b).contains("nativeReload"));
        b.getWebContents().getOverscrollRefreshHandler().release(2);
        assertEquals("nativeReload", calls(b).get(calls(b).size() - 1));
    }

    @Test
    public void autofillRequestsReachTheProvider() {
        DraderixBrowser b = attached(mActivity, false);
        SparseArray<AutofillValue> values = new SparseArray<>();
        values.put(1, AutofillValue.forText("bob"));
        ContentView view = (ContentView) b.getSurfaceContainer().getChildAt(1);
        // Asking for the virtual structure and then autofilling gives the provider two received
        // items; the second is the very values array passed in.
        view.onProvideAutofillVirtualStructure(null, 0);
        view.autofill(values);
        AutofillProvider provider = ReflectionHelpers.getField(b, "mAutofillProvider");
        assertEquals(2, provider.getReceived().size());
        assertSame(values, provider.getReceived().get(1));
    }

    @Test
    public void activityResultsGoToTheTracker() {
        DraderixBrowser b = DraderixBrowser.createWithSurface(mActivity);
        IntentRequestTracker tracker = ReflectionHelpers.getField(b, "mIntentTracker");
        // Request 7 is tracked: result 8 is refused, 7 is taken once and then refused, and a
        // browser made without an Activity refuses it too.
        tracker.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
        assertFalse(b.onActivityResult(8, Activity.RESULT_OK, null));
        assertTrue(b.onActivityResult(7, Activity.RESULT_OK, null));
        assertFalse(b.onActivityResult(7, Activity.RESULT_OK, null));
        assertFalse(new DraderixBrowser().onActivityResult(7, Activity.RESULT_OK, null));
    }

    @Test
    public void defaultJsDialogsAnswerWithTheButtonPressed() {
        DraderixBrowser b = attached(mActivity, false);
        // A replayed confirm with id 1: pressing Cancel answers id 1 with false and empty text.
        play(b, "onJsDialog", DraderixBrowser.JS_DIALOG_CONFIRM, 1L, "Sure?", null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sure?", shadowOf(confirm).getMessage().toString());
        click(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("nativeJsDialogResult 1 false ", calls(b).get(calls(b).size() - 1));

        // A prompt shows its default text in an EditText; OK answers id 2 with true and the edited
        // text.
        play(b, "onJsDialog", DraderixBrowser.JS_DIALOG_PROMPT, 2L, "Name?", "bob");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(prompt).getView();
        assertEquals("bob", input.getText().toString());
        input.setText("alice");
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals("nativeJsDialogResult 2 true alice", calls(b).get(calls(b).size() - 1));

        // An alert shows no Cancel button, and OK answers true with empty text.
        play(b, "onJsDialog", DraderixBrowser.JS_DIALOG_ALERT, 3L, "Hi", null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(alert.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        click(alert, AlertDialog.BUTTON_POSITIVE);
        assertEquals("nativeJsDialogResult 3 true ", calls(b).get(calls(b).size() - 1));
    }

    @Test
    public void shareOpensTheChooserAndCopyReachesTheClipboard() {
        DraderixBrowser b = attached(mActivity, false);
        // With a Callback, share starts a chooser around a send intent whose text is the text and
        // URL on two lines, and returns true; a browser without an Activity and with a null
        // Callback returns false.
        assertEquals(true, play(b, "onWebShare", "Subject", "Look", "https://a.test/"));
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look\nhttps://a.test/", send.getStringExtra(Intent.EXTRA_TEXT));
        DraderixBrowser headless = new DraderixBrowser();
        headless.setCallback(null);
        assertEquals(false, play(headless, "onWebShare", "Subject", "Look", "https://a.test/"));

        play(b, "copyToClipboard", "copied text");
        ClipboardManager clipboard = mActivity.getSystemService(ClipboardManager.class);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aRestoredHistoryLoadsOnceAttached() {
        // A browser without an Activity builds a two-entry history whose serialized state is
        // restored below.
        DraderixBrowser first = new DraderixBrowser();
        first.loadUrl("https://a.test/");
        first.loadUrl("https://b.test/");
        DraderixBrowser b = DraderixBrowser.createWithSurface(mActivity);
        mActivity.setContentView(b.getSurfaceContainer());
        b.setCallback(new DraderixBrowser.Callback());
        // Restoring before the page is attached leaves the URL null; after the 2 s idle the last
        // entry is current and back is possible.
        b.restoreNavigationState(first.serializeNavigationState());
        assertNull(b.getUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("https://b.test/", b.getUrl());
        assertTrue(b.canGoBack());
        first.goBack();
        // Once attached, a restore applies at once: after first goes back, the current entry of
        // its state is a.test.
        b.restoreNavigationState(first.serializeNavigationState());
        assertEquals("https://a.test/", b.getUrl());
    }

    @Test
    public void closeTearsDownTheRenderViewAndWindow() {
        DraderixBrowser b = attached(mActivity, false);
        ContentViewRenderView render = (ContentViewRenderView) b.getSurfaceContainer().getChildAt(0);
        WindowAndroid window = ReflectionHelpers.getField(b, "mWindowAndroid");
        // close empties the render view, clears the window's context and drops the WebContents.
        b.close();
        assertEquals(0, render.getChildCount());
        assertNull(window.getContext().get());
        assertNull(b.getWebContents());
    }
}
