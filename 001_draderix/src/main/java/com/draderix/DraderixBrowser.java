package com.draderix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewStructure;
import android.view.autofill.AutofillValue;
import android.widget.FrameLayout;

import androidx.annotation.RestrictTo;

import com.draderix.payments.CefPaymentInterfaceRegistrar;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.chromium.components.autofill.AutofillProvider;
import org.chromium.components.embedder_support.view.ContentView;
import org.chromium.components.embedder_support.view.ContentViewRenderView;
import org.chromium.components.external_intents.InterceptNavigationDelegateImpl;
import org.chromium.components.webauthn.WebauthnModeProvider;
import org.chromium.content_public.browser.MediaSession;
import org.chromium.content_public.browser.WebContents;
import org.chromium.ui.base.EventForwarder;
import org.chromium.ui.base.IntentRequestTracker;
import org.chromium.ui.base.ViewAndroidDelegate;
import org.chromium.ui.base.WindowAndroid;

/**
 * Chromium browser that runs headless (frames delivered through a {@link DraderixRenderHandler})
 * or attached to an Activity via {@link #createWithSurface(Activity)}.
 * 
 * Usage:
 * <pre>
 * DraderixBrowser browser = new DraderixBrowser(800, 600);
 * browser.setRenderHandler(new DraderixRenderHandler() {
 *     public void onPaint(int width, int height, ByteBuffer buffer) {
 *         // Process RGBA pixel data
 *     }
 * });
 * browser.loadUrl("https://example.com");
 * // After page loads, capture frames as needed
 * browser.close();
 * </pre>
 */
public class DraderixBrowser {
    private long mNativePtr;
    private DraderixRenderHandler mRenderHandler;
    private String mCurrentUrl;
    private OnUrlChangedListener mAddressListener;
    private OnTitleChangedListener mTitleListener;
    private OnFullscreenChangedListener mFullscreenListener;
    private boolean mPinchToZoomEnabled = true;
    private Activity mActivity;
    private WindowAndroid mWindowAndroid;
    private IntentRequestTracker mIntentTracker;
    private ContentViewRenderView mContentViewRenderView;
    private AutofillProvider mAutofillProvider;
    private DraderixSurfaceContainer mSurfaceContainer;
    private long mTouchDownTime;
    private DraderixMediaSession mMediaSession;
    private boolean mMediaSessionEnabled;
    private PendingIntent mMediaSessionActivity;
    private boolean mWebContentsConnected;
    private InterceptNavigationDelegateImpl mNavDelegate;
    private boolean mIncognito;
    private boolean mPendingRestoreLoad;

    /** Termination reason: the renderer exited abnormally. */
    public static final int TERMINATION_ABNORMAL  = 0;
    /** Termination reason: the renderer was killed. */
    public static final int TERMINATION_KILLED    = 1;
    /** Termination reason: the renderer crashed. */
    public static final int TERMINATION_CRASHED   = 2;
    /** Termination reason: the renderer ran out of memory. */
    public static final int TERMINATION_OOM       = 3;
    
    /**
     * Sets a callback for display events.
     * @param callback The callback to set, or null to clear
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
        // The field is read when the event fires. The native call only registers this object as
        // receiver, so it is skipped while no browser exists.
        if (mNativePtr != 0) {
            nativeSetDisplayCallback(mNativePtr, this);
        }
    }
    
    /**
     * Sets a listener for URL address changes. Fires when the current page URL changes.
     * @param listener The listener to set, or null to clear
     */
    public void setOnUrlChangedListener(OnUrlChangedListener listener) {
        mAddressListener = listener;
        if (mNativePtr != 0) {
            nativeSetDisplayCallback(mNativePtr, this);
        }
    }
    
    /**
     * Sets a listener for page title changes. Fires when the page title changes.
     * @param listener The listener to set, or null to clear
     */
    public void setOnTitleChangedListener(OnTitleChangedListener listener) {
        mTitleListener = listener;
        if (mNativePtr != 0) {
            nativeSetDisplayCallback(mNativePtr, this);
        }
    }
    
    public void setOnFullscreenChangedListener(OnFullscreenChangedListener listener) {
        mFullscreenListener = listener;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }
    
    private OnRequestInterceptedListener mRequestInterceptedListener;
    
    public void setOnRequestInterceptedListener(OnRequestInterceptedListener listener) {
        mRequestInterceptedListener = listener;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }
    
    /**
     * Both the Callback and the listener receive every event, Callback first.
     */
    private void onRequestIntercepted(String url, String method, boolean blocked) {
        // Always notify Callback pattern
        if (mCallback != null) mCallback.onRequestIntercepted(url, method, blocked);
        // Also notify listener if set
        if (mRequestInterceptedListener != null) mRequestInterceptedListener.onRequestIntercepted(url, method, blocked);
    }
    
    /** Called from native code when the URL changes */
    private void onUrlChanged(String url) {
        // Attempted on every URL change. Any Throwable is logged and ignored so URL listeners
        // still fire.
        try {
            CefPaymentInterfaceRegistrar.register();
        } catch (Throwable t) {
            Log.w("Draderix", "PaymentRequest registrar skipped: " + t);
        }
        mCurrentUrl = url;
        // Always notify Callback pattern
        if (mCallback != null) mCallback.onUrlChanged(url);
        // Also notify listener if set
        if (mAddressListener != null) mAddressListener.onUrlChanged(url);
    }
    
    /** Get the current page URL */
    public String getUrl() { return mCurrentUrl; }
    
    // Activity state persistence
    private static final String STATE_URL = "com.draderix.browser.url";
    
    /** Save browser state for Activity persistence. Call in Activity.onSaveInstanceState() */
    public Bundle saveState() {
        Bundle state = new Bundle();
        // Only the URL is saved, not the history; restoreState() loads it as a fresh navigation.
        if (mCurrentUrl != null) state.putString(STATE_URL, mCurrentUrl);
        return state;
    }
    
    /** Restore lightweight browser state. Call in Activity.onCreate() after creating new browser */
    public void restoreState(Bundle state) {
        if (state == null) return;
        String url = state.getString(STATE_URL);
        // Null or empty URLs are ignored.
        if (url != null && !url.isEmpty()) loadUrl(url);
    }
    
    /** Serialize the full navigation history for session persistence (tab switching). */
    public byte[] serializeNavigationState() {
        if (!checkNative("serializeNavigationState")) return null;
        return nativeSerializeNavigationState(mNativePtr);
    }
    
    /** Restore full navigation history from saved state (tab switching). */
    public void restoreNavigationState(byte[] state) {
        // Null or empty state is ignored and native is not called.
        if (state == null || state.length == 0 || !checkNative("restoreNavigationState")) return;
        nativeRestoreNavigationState(mNativePtr, state);
        // Headless, or with the WebContents already attached, the restored load is performed now.
        // Otherwise connectWebContentsInternal() performs it once the WebContents is attached.
        if (mSurfaceContainer == null || mWebContentsConnected) {
            nativeLoadRestoredIfNecessary(mNativePtr);
        } else {
            mPendingRestoreLoad = true;
        }
        // Trigger WebContents connection so the restore actually loads
        if (mSurfaceContainer != null && !mWebContentsConnected) {
            // The delayed connection is guarded by mWebContentsConnected, so several posts still
            // attach only once. If the WebContents is still null when the post runs, it returns
            // without retrying.
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(this::connectWebContentsInternal, 2000);
        }
    }
    
    // Listener instance
    private OnLoadingStateChangedListener mLoadingListener;
    
    private Callback mCallback;
    
    /**
     * Registers the {@link OnLoadingStateChangedListener} for loading-state events.
     *
     * @param listener the loading-state listener, or {@code null} to unregister
     * @see #setOnRenderProcessTerminatedListener(OnRenderProcessTerminatedListener) Render-process events
     */
    public void setOnLoadingStateChangedListener(OnLoadingStateChangedListener listener) {
        mLoadingListener = listener;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }
    
    private OnRenderProcessTerminatedListener mRenderProcessTerminatedListener;
    
    /**
     * Registers a lambda-friendly {@link OnRenderProcessTerminatedListener} for render-process
     * crash / kill events.
     *
     * @param listener the render-process-terminated listener, or {@code null} to unregister
     * @see #setOnLoadingStateChangedListener(OnLoadingStateChangedListener) Similar pattern for loading-state events
     */
    public void setOnRenderProcessTerminatedListener(OnRenderProcessTerminatedListener listener) {
        mRenderProcessTerminatedListener = listener;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }
    
    /** Called from native code when page title changes */
    private void onTitleChanged(String title) {
        // Callback first, then listener.
        if (mCallback != null) mCallback.onTitleChanged(title);
        if (mTitleListener != null) mTitleListener.onTitleChanged(title);
    }

    /** Called from native code when fullscreen state changes (e.g. HTML5 video) */
    private void onFullscreenChanged(boolean isFullscreen) {
        if (mCallback != null) mCallback.onFullscreenChanged(isFullscreen);
        if (mFullscreenListener != null) mFullscreenListener.onFullscreenChanged(isFullscreen);
    }
    
    /** Called from native code when page load state changes */
    private void onLoadingStateChanged(boolean isLoading, boolean canGoBack, boolean canGoForward) {
        if (mCallback != null) mCallback.onLoadingStateChanged(isLoading, canGoBack, canGoForward);
        // Also notify the single listener if set
        if (mLoadingListener != null) mLoadingListener.onLoadingStateChanged(isLoading, canGoBack, canGoForward);
        
        // For pinch-disabled mode: re-inject viewport when page finishes loading.
        // Each new page has a fresh document without the viewport lock from the previous page.
        if (!isLoading && !mPinchToZoomEnabled) {
            evaluateJavaScript(PINCH_ZOOM_DISABLE_JS);
        }
    }
    
    private void onRenderProcessTerminated(int status, int errorCode) {
        if (mRenderProcessTerminatedListener != null) mRenderProcessTerminatedListener.onRenderProcessTerminated(status, errorCode);
    }
    
    /** Reload the current page */
    public void reload() { if (checkNative("reload")) nativeReload(mNativePtr); }
    
    /**
     * Executes JavaScript in the current page and discards any result.
     * <p>This is a <em>fire-and-forget</em> call &mdash; no return value, error message, or
     * completion notification is delivered back to the caller. If the native browser does not
     * exist, the call logs an error and does nothing.</p>
     * <p><strong>Warning:</strong> This method executes code that can mutate page state &mdash;
     * only pass scripts sourced from trusted, hard-coded strings. Never interpolate untrusted
     * user input into {@code script}.</p>
     *
     * @param script the JavaScript source to execute; {@code null} is ignored
     */
    public void evaluateJavaScript(String script) {
        if (script == null || !checkNative("evaluateJavaScript")) return;
        nativeEvaluateJavaScript(mNativePtr, script);
    }
    
    // ===================== JavaScript -> Java bridge =====================
    
    /**
     * Receives a query request from JavaScript.
     * Reply via the {@link QueryCallback}, asynchronously and from any thread. Return
     * true if the request was handled; returning false fails the query with
     * {@code -1 "Query not handled"}.
     */
    public interface QueryHandler {
        boolean onQuery(long queryId, String request, String origin, QueryCallback callback);
    }
    /** Replies to a {@link QueryHandler}; must be called exactly once. */
    public interface QueryCallback {
        void success(String response);
        void failure(int errorCode, String errorMessage);
    }
    
    private QueryHandler mQueryHandler;

    // ===================== Print to PDF =====================
    /** Fires when asynchronous PrintToPDF() completes. */
    public interface PdfCallback { void onPdfPrinted(String filePath, boolean ok); }
    
    // ===================== Permission requests =====================
    
    /** Sets a handler for page permission requests (geolocation, camera, etc.). */
    public void setPermissionHandler(PermissionHandler handler) {
        mPermissionHandler = handler;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }
    
    /**
     * Registers a handler for query requests from JavaScript. The handler
     * receives a {@link QueryCallback} whose {@code success}/{@code failure} methods may
     * be called asynchronously and from any thread.
     *
     * @param h the query handler, or {@code null} to unregister
     */
    public void setQueryHandler(QueryHandler h) { mQueryHandler = h; }
    
    // Called from native: a query arrived across the bridge.
    private void onJsQuery(final long queryId, String request, String origin) {
        QueryHandler h = mQueryHandler;
        // With no handler the query fails at once with -1.
        if (h == null) { nativeQueryResult(mNativePtr, queryId, false, null, -1, "No query handler registered"); return; }
        QueryCallback cb = new QueryCallback() {
            // Replies after the browser is closed are dropped because the pointer is then 0.
            public void success(String r) { if (mNativePtr != 0) nativeQueryResult(mNativePtr, queryId, true, r, 0, null); }
            public void failure(int c, String m) { if (mNativePtr != 0) nativeQueryResult(mNativePtr, queryId, false, null, c, m); }
        };
        // Returning false sends a failure here, so a handler that returns false must not also
        // reply through cb.
        if (!h.onQuery(queryId, request, origin, cb)) {
            nativeQueryResult(mNativePtr, queryId, false, null, -1, "Query not handled");
        }
    }
    
    // ===================== Cookies & cache =====================
    
    /** A single HTTP cookie snapshot. Immutable; passed to CookieCallback. */
    public static final class Cookie {
        /** Cookie name. */
        public final String name;
        /** Cookie value. */
        public final String value;
        /** Domain the cookie is bound to. */
        public final String domain;
        /** Path the cookie is bound to. */
        public final String path;
        /** True if the cookie is Secure (HTTPS-only). */
        public final boolean secure;
        /** True if the cookie is HttpOnly (not script-accessible). */
        public final boolean httpOnly;
        public Cookie(String n, String v, String d, String pa, boolean s, boolean h) {
            name=n; value=v; domain=d; path=pa; secure=s; httpOnly=h;
        }
    }
    
    /** Receives cookies asynchronously from getCookies(). */
    public interface CookieCallback { void onCookies(List<Cookie> cookies); }
    
    // getCookies() request id -> callback
    private final ConcurrentHashMap<Long, CookieCallback> mCookieCallbacks = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and are unique per browser; the atomic counter keeps them unique across
     * threads.
     */
    private final AtomicLong mCookieReqId = new AtomicLong(1);
    
    // SameSite values for setCookie().
    public static final int SAME_SITE_UNSPECIFIED = 0;
    public static final int SAME_SITE_NONE = 1;
    public static final int SAME_SITE_LAX = 2;
    public static final int SAME_SITE_STRICT = 3;
    
    // printToPdf() request id -> callback
    private final ConcurrentHashMap<Long, PdfCallback> mPdfCallbacks = new ConcurrentHashMap<>();
    private final AtomicLong mPdfReqId = new AtomicLong(1);
    
    /** Sets a cookie for {@code url}. {@code sameSite}: 0 unspecified, 1 NONE, 2 LAX, 3 STRICT. */
    public void setCookie(String url, String name, String value, boolean secure, boolean httpOnly, int sameSite) {
        if (mNativePtr != 0) nativeSetCookie(mNativePtr, url, name, value, secure, httpOnly, sameSite);
    }
    /** Sets a plain cookie (no Secure/HttpOnly, unspecified SameSite) for {@code url}. */
    public void setCookie(String url, String name, String value) { setCookie(url, name, value, false, false, SAME_SITE_UNSPECIFIED); }
    
    /** Fetches cookies for {@code url} asynchronously; the result is delivered to {@code cb}. */
    public void getCookies(String url, CookieCallback cb) {
        if (mNativePtr == 0 || cb == null) return;
        long id = mCookieReqId.getAndIncrement();
        // The callback is registered before the native call so a reply arriving immediately still
        // finds it.
        mCookieCallbacks.put(id, cb);
        nativeGetCookies(mNativePtr, this, url, id);
    }
    
    /** Deletes matching cookies for {@code url} ({@code name} null/empty = all). */
    public void deleteCookies(String url, String name) {
        // An empty name is what selects all cookies, so null is mapped to it.
        if (mNativePtr != 0) nativeDeleteCookies(mNativePtr, url, name == null ? "" : name);
    }
    
    /** Flushes the cookie store to disk. */
    public void flushCookies() {
        if (mNativePtr != 0) nativeFlushCookies(mNativePtr);
    }
    
    /** Clears the HTTP cache. */
    public void clearCache() {
        if (mNativePtr != 0) nativeClearCache(mNativePtr);
    }
    
    // Called from native when PrintToPDF() completes.
    private void onPdfPrinted(long requestId, String filePath, boolean ok) {
        // Removing the entry makes each request id deliver once; unknown ids are ignored.
        PdfCallback cb = mPdfCallbacks.remove(requestId);
        if (cb != null) cb.onPdfPrinted(filePath, ok);
    }
    
    /** Asynchronously prints the current page to a PDF at {@code filePath}. */
    public void printToPdf(String filePath, PdfCallback cb) {
        if (mNativePtr == 0 || cb == null) return;
        long id = mPdfReqId.getAndIncrement();
        // Same registration order as getCookies(): map entry first, then the native call.
        mPdfCallbacks.put(id, cb);
        nativePrintToPdf(mNativePtr, this, filePath, id);
    }
        
    // ===================== View controls =====================
    /** Overrides the User-Agent for this browser. */
    public void setUserAgentOverride(String userAgent) {
        if (mNativePtr != 0) nativeSetUserAgentOverride(mNativePtr, userAgent);
    }
    
    /** Enables or disables JavaScript in this browser. */
    public void setJavaScriptEnabled(boolean enabled) {
        if (mNativePtr != 0) nativeSetJavaScriptEnabled(mNativePtr, enabled);
    }
    
    /** Sets the page zoom level. */
    public void setZoomLevel(double zoomLevel) {
        if (mNativePtr != 0) nativeSetZoomLevel(mNativePtr, zoomLevel);
    }
    
    /**
     * Enables or disables pinch-to-zoom by locking the page viewport in-document.
     * <p>A {@code <meta name="viewport">} is injected directly. Each new page has a fresh
     * document, so the lock is re-applied automatically in
     * {@link #onLoadingStateChanged(boolean, boolean, boolean)} whenever a page finishes
     * loading.</p>
     *
     * @param enabled {@code true} to allow pinch-to-zoom (default), {@code false} to lock
     *                the viewport via the injected viewport meta tag and
     *                {@code touchmove}/{@code gesturestart} capture-phase handlers
     */
    public void setPinchToZoomEnabled(boolean enabled) {
        mPinchToZoomEnabled = enabled;
        if (mNativePtr != 0) {
            // This affects only the current document; later documents are re-locked from
            // onLoadingStateChanged().
            evaluateJavaScript(enabled ? PINCH_ZOOM_ENABLE_JS : PINCH_ZOOM_DISABLE_JS);
        }
    }

    /**
     * The script is idempotent. The page's original viewport content is saved only on the first
     * run (while __draderixVp is undefined), so repeated disables keep that first value. A viewport
     * meta is created if the page has none. The listeners are installed once, guarded by
     * __draderixNoPinchTM. passive:false is required for preventDefault() to take effect, and only
     * multi-touch moves are blocked, so one-finger scrolling still works.
     */
    private static final String PINCH_ZOOM_DISABLE_JS =
            "(function(){" +
            "var m=document.querySelector('meta[name=\"viewport\"]');" +
            "if(!m){m=document.createElement('meta');m.setAttribute('name','viewport');" +
            "(document.head||document.documentElement).appendChild(m);}" +
            "if(window.__draderixVp===undefined){window.__draderixVp=m.getAttribute('content')||'';}" +
            "m.setAttribute('content','width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no');" +
            "if(!window.__draderixNoPinchTM){" +
            "window.__draderixNoPinchTM=function(e){if(e.touches&&e.touches.length>1)e.preventDefault();};" +
            "window.__draderixNoPinchGS=function(e){e.preventDefault();};" +
            "document.addEventListener('touchmove',window.__draderixNoPinchTM,{passive:false,capture:true});" +
            "document.addEventListener('gesturestart',window.__draderixNoPinchGS,{passive:false,capture:true});" +
            "}})();";

    /**
     * The saved viewport content is restored, or a default if none was saved or it was empty.
     * Listeners are removed with capture:true to match how they were added. Nulling the handlers
     * lets a later disable install them again. __draderixVp is kept, so a later disable does not
     * overwrite the original value.
     */
    private static final String PINCH_ZOOM_ENABLE_JS =
            "(function(){" +
            "var m=document.querySelector('meta[name=\"viewport\"]');" +
            "if(m){m.setAttribute('content',(window.__draderixVp!==undefined&&window.__draderixVp)?window.__draderixVp:'width=device-width, initial-scale=1');}" +
            "if(window.__draderixNoPinchTM){" +
            "document.removeEventListener('touchmove',window.__draderixNoPinchTM,{capture:true});" +
            "document.removeEventListener('gesturestart',window.__draderixNoPinchGS,{capture:true});" +
            "window.__draderixNoPinchTM=null;window.__draderixNoPinchGS=null;" +
            "}})();";

    /** Returns whether pinch-to-zoom is currently enabled (default: true). */
    public boolean isPinchToZoomEnabled() { return mPinchToZoomEnabled; }

    
    /** Load custom HTML content */
    public void loadHtml(String html) {
        if (mNativePtr == 0 || html == null) return;
        // Encode as data: URL
        String encoded = android.util.Base64.encodeToString(
            html.getBytes(java.nio.charset.StandardCharsets.UTF_8),
            android.util.Base64.NO_WRAP);
        // Base64 spares the HTML from URL escaping of characters such as '#' and '%'. NO_WRAP
        // keeps line breaks out of the URL. For example, "<b>" encodes to "PGI+".
        nativeLoadUrl(mNativePtr, "data:text/html;charset=utf-8;base64," + encoded);
    }
    
    /** Load pre-rendered HTML with an explicit base URL */
    public void loadDataWithBaseUrl(String baseUrl, String html, String mimeType, String encoding, String historyUrl) {
        if (mNativePtr == 0 || baseUrl == null || html == null) return;
        nativeLoadDataWithBaseUrl(mNativePtr, baseUrl, html, mimeType, encoding, historyUrl);
    }

    /** Convenience alias for loadDataWithBaseUrl() */
    public void loadHtmlWithBaseUrl(String html, String baseUrl) {
        // The base URL also serves as the history URL.
        loadDataWithBaseUrl(baseUrl, html, "text/html", "utf-8", baseUrl);
    }
    
    public void postUrl(String url, byte[] postData) {
        if (mNativePtr != 0) nativePostUrl(mNativePtr, url, postData);
    }
    
    /** Stop loading the current page */
    public void stopLoading() {
        if (mNativePtr != 0) nativeStopLoading(mNativePtr);
    }
    
    // ===================== Request interception =====================
    
    private volatile RequestInterceptor mRequestInterceptor;
    
    /** Decides whether a request should be blocked. Return true to block. */
    public interface RequestInterceptor {
        boolean shouldBlockRequest(String url, String method, boolean isMainFrame);
    }
    /**
     * Install a request interceptor. Pass null to remove.
     *
     * @param interceptor the interceptor, or {@code null} to unregister
     */
    public void setRequestInterceptor(RequestInterceptor interceptor) {
        mRequestInterceptor = interceptor;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }
    
    // Called from native for a request; true blocks it.
    private boolean onShouldBlockRequest(String url, String method, boolean isMainFrame) {
        RequestInterceptor i = mRequestInterceptor;
        return i != null && i.shouldBlockRequest(url, method, isMainFrame);
    }
    
    // ===================== Dialogs, permissions, network policy =====================
    /** Continues/cancels a JS dialog; call exactly once from the handler. */
    public interface JsDialogCallback { void continueDialog(boolean success, String userInput); }
    
    /** Handles a JavaScript alert/confirm/prompt; return true if handled, then call {@code cb} exactly once. */
    public interface JsDialogHandler { boolean onJsDialog(int dialogType, String message, String defaultPrompt, JsDialogCallback cb); }
    
    public static final int JS_DIALOG_ALERT = 0;
    public static final int JS_DIALOG_CONFIRM = 1;
    public static final int JS_DIALOG_PROMPT = 2;
    
    private JsDialogHandler mJsDialogHandler;
    
    /** Installs a handler for JavaScript alert/confirm/prompt dialogs. */
    public void setJsDialogHandler(JsDialogHandler h) {
        mJsDialogHandler = h;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }
    
    // Called from native to run a JS dialog.
    private void onJsDialog(int dialogType, final long token, String message, String defaultPrompt) {
        // Null user input is sent as "".
        JsDialogCallback cb = (success, userInput) -> {
            if (mNativePtr != 0) nativeJsDialogResult(mNativePtr, token, success, userInput == null ? "" : userInput);
        };
        JsDialogHandler h = mJsDialogHandler;
        // A handler returning true takes over cb and must call it exactly once.
        if (h != null && h.onJsDialog(dialogType, message, defaultPrompt, cb)) return;
        // Default: native AlertDialog on the Activity UI thread.
        if (mActivity == null) { cb.continueDialog(false, ""); return; }
        mActivity.runOnUiThread(() -> showDefaultJsDialog(dialogType, message, defaultPrompt, cb));
    }
    
    /** Grants or denies a pending page permission request; call exactly once from the handler. */
    public interface PermissionCallback { void respond(boolean grant); }

    /** Handles a page permission request (geolocation/camera/...); call {@code cb} exactly once. */
    public interface PermissionHandler { void onPermissionRequest(String origin, int requestedPermissions, PermissionCallback cb); }

    private PermissionHandler mPermissionHandler;
    
    // Bits of the requested-permissions mask passed to PermissionHandler.
    public static final int PERMISSION_GEOLOCATION   = 1 << 8;
    public static final int PERMISSION_CAMERA = 1 << 2;
    public static final int PERMISSION_MICROPHONE = 1 << 12;
    public static final int PERMISSION_NOTIFICATIONS = 1 << 15;
    public static final int PERMISSION_CLIPBOARD  = 1 << 4;
    public static final int PERMISSION_NFC = 1 << 29;
    
    // Called from native: a page requested permissions (origin = requesting origin, mask = above).
    private void onPermissionRequest(long promptId, String origin, int requestedPermissions) {
        PermissionHandler h = mPermissionHandler;
        // With no handler the request is denied.
        if (h == null) { if (mNativePtr != 0) nativeRespondPermission(mNativePtr, promptId, false); return; }  // default deny
        // A one-element array lets the lambda record that it has answered. Only the first response
        // reaches native, and later calls are ignored.
        final boolean[] answered = {false};
        PermissionCallback cb = grant -> {
            if (answered[0]) return; answered[0] = true;
            if (mNativePtr != 0) nativeRespondPermission(mNativePtr, promptId, grant);
        };
        h.onPermissionRequest(origin, requestedPermissions, cb);
    }
    
    // Called from native (window.navigator.share). Open the platform share sheet; true == handled.
    private boolean onWebShare(String title, String text, String url) {
        // Returning false reports the share as not handled when there is no Activity.
        if (mActivity == null) return false;
        StringBuilder body = new StringBuilder();
        if (text != null && !text.isEmpty()) body.append(text);
        if (url != null && !url.isEmpty()) { if (body.length() > 0) body.append('\n'); body.append(url); }
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null && !title.isEmpty()) send.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        send.putExtra(android.content.Intent.EXTRA_TEXT, body.toString());
        try {
            // Any exception from launching the chooser reports the share as not handled.
            mActivity.startActivity(android.content.Intent.createChooser(send, (title != null && !title.isEmpty()) ? title : null));
            return true;
        } catch (Exception e) { return false; }
    }
    
    // Content setting values: 0 DEFAULT, 1 ALLOW, 2 BLOCK, 3 ASK.
    public static final int SETTING_DEFAULT = 0;
    public static final int SETTING_ALLOW   = 1;
    public static final int SETTING_BLOCK   = 2;
    public static final int SETTING_ASK     = 3;
    
    /** Sets a content setting for {@code permission} on requestingUrl. */
    public void setContentSetting(String requestingUrl, int permission, int value) {
        if (mNativePtr != 0) nativeSetContentSetting(mNativePtr, requestingUrl, permission, value);
    }
    
    // Proxy modes for setProxy().
    public static final String PROXY_DIRECT       = "direct";
    public static final String PROXY_SYSTEM       = "system";
    public static final String PROXY_AUTO_DETECT  = "auto_detect";
    public static final String PROXY_FIXED        = "fixed_servers";
    public static final String PROXY_PAC          = "pac_script";
    
    /** Sets the proxy mode + rules. */
    public boolean setProxy(String mode, String rules) {
        // Returns false without a native browser.
        return mNativePtr != 0 && nativeSetProxy(mNativePtr, mode, rules);
    }
    /** Sets a fixed proxy server. */
    public boolean setProxy(String server) { return setProxy(PROXY_FIXED, server); }
    
    /** Clears an explicit proxy server, reverting to direct (no proxy). */
    public boolean clearProxy() { return setProxy(PROXY_DIRECT, null); }
    
    // ===================== Device chooser =====================
    /** Device chooser types. */
    public static final int DEVICE_BLUETOOTH = 0;
    public static final int DEVICE_USB = 1;
    public static final int DEVICE_SERIAL = 2;
    
    /** A candidate device. */
    public static final class ChooserDevice { public final String id, name; ChooserDevice(String i, String n){id=i; name=n;} }
    
    /** A pending chooser. MUST call select() or cancel() exactly once. */
    public interface DeviceChooserSession {
        int getType();
        String getOrigin();
        /** Selects the device with the given id. */
        void select(String deviceId);
        void cancel();
    }
    /** Receives device-chooser events. */
    public interface DeviceChooserHandler {
        void onShowDeviceChooser(DeviceChooserSession session);              // open your picker UI
        void onDeviceAdded(DeviceChooserSession session, ChooserDevice device);
        default void onDeviceRemoved(DeviceChooserSession session, String deviceId) {}
        void onDeviceChooserClosed(DeviceChooserSession session);
    }
    
    private DeviceChooserHandler mDeviceChooserHandler;
    private final java.util.concurrent.ConcurrentHashMap<Long, DeviceChooserSessionImpl> mDeviceChooserSessions =
            new java.util.concurrent.ConcurrentHashMap<>();
    
    /** Installs the device chooser handler; without one, device requests are cancelled. */
    public void setDeviceChooserHandler(DeviceChooserHandler h) {
        mDeviceChooserHandler = h;
        if (mNativePtr != 0) {
            nativeSetDisplayCallback(mNativePtr, this);
            // Native is told whether a handler exists, separately from registering this object as
            // callback receiver.
            nativeSetDeviceChooserHandler(mNativePtr, h != null);
        }
    }
    
    private final class DeviceChooserSessionImpl implements DeviceChooserSession {
        private final long mId;
        private final int  mType;
        private final String mOrigin;
        private boolean mResolved;
        DeviceChooserSessionImpl(long id, int type, String origin) { mId = id; mType = type; mOrigin = origin; }
        @Override public int getType() { return mType; }
        @Override public String getOrigin() { return mOrigin; }
        @Override public void select(String deviceId) {
            // mResolved makes select and cancel mutually exclusive and single-shot. The session
            // stays in the map until native reports it closed.
            if (mResolved) return; mResolved = true;
            if (mNativePtr != 0) nativeDeviceChooserSelect(mNativePtr, mId, deviceId);
        }
        @Override public void cancel() {
            if (mResolved) return; mResolved = true;
            if (mNativePtr != 0) nativeDeviceChooserCancel(mNativePtr, mId);
        }
    }
    
    // Called from native when a page opens a device chooser.
    private void onDeviceChooserShow(long sessionId, int type, String origin) {
        DeviceChooserHandler h = mDeviceChooserHandler;
        // Without a handler the chooser is cancelled at once and never tracked, so later device
        // events for this id are ignored.
        if (h == null) { if (mNativePtr != 0) nativeDeviceChooserCancel(mNativePtr, sessionId); return; }
        DeviceChooserSessionImpl s = new DeviceChooserSessionImpl(sessionId, type, origin);
        // Stored before the handler is called so devices added during onShowDeviceChooser() find
        // the session.
        mDeviceChooserSessions.put(sessionId, s);
        h.onShowDeviceChooser(s);
    }
    private void onDeviceChooserDeviceAdded(long sessionId, String id, String name) {
        DeviceChooserHandler h = mDeviceChooserHandler;
        DeviceChooserSessionImpl s = mDeviceChooserSessions.get(sessionId);
        if (h != null && s != null) h.onDeviceAdded(s, new ChooserDevice(id, name));
    }
    private void onDeviceChooserDeviceRemoved(long sessionId, String id) {
        DeviceChooserHandler h = mDeviceChooserHandler;
        DeviceChooserSessionImpl s = mDeviceChooserSessions.get(sessionId);
        if (h != null && s != null) h.onDeviceRemoved(s, id);
    }
    private void onDeviceChooserClosed(long sessionId) {
        DeviceChooserHandler h = mDeviceChooserHandler;
        // Removed on close, so any later events for this id are dropped.
        DeviceChooserSessionImpl s = mDeviceChooserSessions.remove(sessionId);
        if (h != null && s != null) h.onDeviceChooserClosed(s);
    }
    
    // ===================== SSL / HTTP auth handlers =====================
    /** Proceeds past an SSL error or cancels; call exactly once from onSslError(). */
    public interface SslErrorCallback         { void proceed(); void cancel(); }
    
    /** Handles SSL certificate errors. */
    public interface SslErrorHandler          { void onSslError(String url, int error, SslErrorCallback cb); }
    
    private SslErrorHandler mSslErrorHandler;
    
    /** HTTP auth callback: proceed(u,p) or cancel(). */
    public interface HttpAuthCallback         { void proceed(String username, String password); void cancel(); }
    
    /** Handles HTTP auth challenges. */
    public interface HttpAuthHandler          { void onHttpAuthRequest(String host, String realm, int port, boolean isProxy, HttpAuthCallback cb); }
    
    private HttpAuthHandler mHttpAuthHandler;
    
    private PopupHandler mPopupHandler;
    /** Allow handling of pop-up windows */
    public interface PopupHandler {
        boolean onOpenPopup(String targetUrl, boolean userGesture);
    }
    
    /** Installs an SSL-error handler; by default certificate errors are rejected. */
    public void setSslErrorHandler(SslErrorHandler h) {
        mSslErrorHandler = h;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }
    
    // Called from native: an SSL certificate error occurred for url.
    private void onSslError(final long requestId, String url, int error) {
        SslErrorHandler h = mSslErrorHandler;
        // With no handler the certificate error is cancelled.
        if (h == null) { if (mNativePtr != 0) nativeRespondSslError(mNativePtr, requestId, false); return; } // default: cancel
        final boolean[] answered = {false};
        SslErrorCallback cb = new SslErrorCallback() {
            public void proceed() { respond(true); }
            public void cancel()  { respond(false); }
            // Only the first proceed or cancel is forwarded.
            private void respond(boolean p) { if (answered[0]) return; answered[0] = true; if (mNativePtr != 0) nativeRespondSslError(mNativePtr, requestId, p); }
        };
        h.onSslError(url, error, cb);
    }
    
    /** Installs an HTTP-auth handler; by default auth challenges are cancelled. */
    public void setHttpAuthHandler(HttpAuthHandler h) {
        mHttpAuthHandler = h;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }
    
    // Called from native: an HTTP auth challenge for host:port.
    private void onHttpAuthRequest(final long requestId, String host, String realm, int port, boolean isProxy) {
        HttpAuthHandler h = mHttpAuthHandler;
        // Null credentials are how a cancel is signalled, both here and from cancel().
        if (h == null) { if (mNativePtr != 0) nativeRespondHttpAuth(mNativePtr, requestId, null, null); return; } // default: cancel
        final boolean[] answered = {false};
        HttpAuthCallback cb = new HttpAuthCallback() {
            public void proceed(String u, String p) { respond(u, p); }
            public void cancel() { respond(null, null); }
            // Only the first answer is forwarded.
            private void respond(String u, String p) { if (answered[0]) return; answered[0] = true; if (mNativePtr != 0) nativeRespondHttpAuth(mNativePtr, requestId, u, p); }
        };
        h.onHttpAuthRequest(host, realm, port, isProxy, cb);
    }
    
    // Default JS dialog: a native AlertDialog on the Activity UI thread; invoked by
    // onJsDialog(...) above when no JsDialogHandler handled the dialog.
    private void showDefaultJsDialog(int type, String message, String defaultPrompt, JsDialogCallback cb) {
        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        b.setMessage(message);
        // Not cancelable, so the dialog can close only through a button, and each button answers
        // cb.
        b.setCancelable(false);
        android.widget.EditText input = null;
        if (type == JS_DIALOG_PROMPT) {
            input = new android.widget.EditText(mActivity);
            input.setText(defaultPrompt == null ? "" : defaultPrompt);
            b.setView(input);
        }
        final android.widget.EditText fInput = input;
        // OK returns the typed text for a prompt and "" for other types.
        b.setPositiveButton(android.R.string.ok, (d, w) -> cb.continueDialog(true, fInput != null ? fInput.getText().toString() : ""));
        // Alerts get only OK; confirm and prompt also get Cancel, which answers false.
        if (type == JS_DIALOG_CONFIRM || type == JS_DIALOG_PROMPT) {
            b.setNegativeButton(android.R.string.cancel, (d, w) -> cb.continueDialog(false, ""));
        }
        b.show();
    }
    
    /** Installs a popup (window.open) handler. */
    public void setPopupHandler(PopupHandler h) {
        mPopupHandler = h;
        if (mNativePtr != 0) {
            nativeSetDisplayCallback(mNativePtr, this);
        }
    }
    
    // Called from native when a page tries to open a popup (i.e. window.open()/etc.).
    // Return true to allow it or false to deny it. Default is deny.
    private boolean onOpenPopup(String targetUrl, boolean userGesture) {
        PopupHandler h = mPopupHandler;
        // With no handler, popups are denied.
        return h != null && h.onOpenPopup(targetUrl, userGesture);
    }
    
    
    private void onCookiesVisited(long requestId, String[] names, String[] values, String[] domains,
            String[] paths, boolean[] secures, boolean[] httpOnlys) {
        // Removed so a request is answered once. The arrays are parallel and indexed by the length
        // of names.
        CookieCallback cb = mCookieCallbacks.remove(requestId);
        if (cb == null) return;
        ArrayList<Cookie> out = new ArrayList<>(names.length);
        for (int i = 0; i < names.length; i++)
            out.add(new Cookie(names[i], values[i], domains[i], paths[i], secures[i], httpOnlys[i]));
        cb.onCookies(out);
    }
    
    /** True if there is a history entry to go back to. */
    public boolean canGoBack() { return mNativePtr != 0 && nativeCanGoBack(mNativePtr); }
    
    // ---- Audio / media control + lifecycle ----
    /** The live WebContents, or null before one is connected. */
    private WebContents webContents() { return mNativePtr != 0 ? nativeGetWebContents(mNativePtr) : null; }
    /** Pause active media (<video>/<audio>, Web Audio). Reversible via resumeMedia(). */
    public void suspendMedia() {
        WebContents wc = webContents();
        if (wc != null) { MediaSession ms = MediaSession.fromWebContents(wc); if (ms != null) ms.suspend(MediaSession.SUSPEND_SYSTEM); }
    }
    /** Resume media after suspendMedia(). */
    public void resumeMedia() {
        WebContents wc = webContents();
        if (wc != null) { MediaSession ms = MediaSession.fromWebContents(wc); if (ms != null) ms.resume(MediaSession.SUSPEND_SYSTEM); }
    }
    /** Mute/unmute ALL audio output from this browser. */
    public void setAudioMuted(boolean muted) {
        WebContents wc = webContents();
        if (wc != null) wc.setAudioMuted(muted);
    }
    /** True if audio output is currently muted. */
    public boolean isAudioMuted() { WebContents wc = webContents(); return wc != null && wc.isAudioMuted(); }
    /** True if this page is currently playing audio (from its MediaSession). */
    public boolean isPlayingAudio() {
        return mMediaSession != null && mMediaSession.isPlayingAudio();
    }
    /**
     * Marks the page visible or hidden. This does not stop media playback &mdash; that is
     * {@link #stopAllMedia()} / {@link #suspendMedia()}.
     */
    public void setPageVisible(boolean visible) {
        WebContents wc = webContents();
        if (wc != null) wc.updateWebContentsVisibility(visible ? 2 : 0); // 2 = visible, 0 = hidden
    }
  
    /** Stop ALL media within this browser: suspend media players and mute audio. */
    public void stopAllMedia() {
        WebContents wc = webContents();
        // Audio stays muted afterwards; only setAudioMuted(false) or onResume() unmutes it.
        if (wc != null) { wc.suspendAllMediaPlayers(); wc.setAudioMuted(true); }
    }
    /** Stops the page's media session and hides its notification. */
    public void stopMediaSession() {
        WebContents wc = webContents();
        if (wc != null) { MediaSession ms = MediaSession.fromWebContents(wc); if (ms != null) ms.stop(); }
        if (mMediaSession != null) { mMediaSession.hideNotification(); }
    }
    /** Host-Activity lifecycle: pause a backgrounded browser (hide page, suspend + mute media). Call from onPause(). */
    public void onPause() {
        // Order: hide the page, suspend media, then mute. onResume() applies the opposite steps.
        setPageVisible(false);
        suspendMedia();
        setAudioMuted(true);
    }
    /** Host-Activity lifecycle: resume a foregrounded browser. Call from onResume(). */
    public void onResume() {
        setAudioMuted(false);
        setPageVisible(true);
        resumeMedia();
    }
  
    /** Asks native to reap renderer processes that are no longer in use. */
    public static void reapUnusedRenderers() { nativeReapUnusedRenderers(); }
    
    /** Gets the live RenderProcessHost count. */
    public static int activeRenderProcessCount() { return nativeActiveRenderProcessCount(); }

    /** Gets the number of render processes with zero live render frames. */
    public static int zeroFrameRenderProcessCount() { return nativeZeroFrameRenderProcessCount(); }

    /** Gets the total number of render frame hosts. */
    public static int totalRenderFrameHostCount() { return nativeTotalRenderFrameHostCount(); }

    /** Gets the number of closed browsers. */
    public static int closedBrowserCount() { return nativeClosedBrowserCount(); }

    /** Gets the number of live (not-yet-closed) browsers. */
    public static int liveBrowserCount() { return nativeLiveBrowserCount(); }

    private volatile boolean mClosed;
    
    /** Close the browser and release resources. Safe to call multiple times. */
    public void close() {
        // Idempotent: only the first call proceeds. The flag is volatile so a close() on another
        // thread is seen here.
        if (mClosed) return;
        mClosed = true;
        // The media session is released here, at close() time, rather than waiting for the native
        // callback.
        if (mMediaSession != null) { mMediaSession.destroy(); mMediaSession = null; }
        if (mNativePtr != 0) {
            // Native close completes asynchronously. Until onNativeBrowserClosed() runs,
            // mNativePtr stays non-zero, so calls made between close() and that callback still
            // reach native.
            nativeClose(mNativePtr);
            // mNativePtr is cleared in onNativeBrowserClosed()
        }
    }
    
    private void onNativeBrowserClosed() {
        // Clear the pointer before anything else. Every reply closure (query, dialog, permission,
        // SSL, auth, device chooser) checks mNativePtr at call time, so late answers after this
        // point are dropped instead of reaching a destroyed browser. checkNative() also starts
        // reporting "already closed" from here, because close() set mClosed first.
        mNativePtr = 0; // native browser is gone
        // The render view is torn down before the WindowAndroid because it was initialised with
        // that window in createWithSurface(); this is the reverse of creation order.
        if (mContentViewRenderView != null) { mContentViewRenderView.destroy(); mContentViewRenderView = null; }
        if (mWindowAndroid != null) {
            mWindowAndroid.destroy(); mWindowAndroid = null;
        }
    }
    
    /**
     * Called from native code when a new frame is painted.
     * @param width Frame width in pixels
     * @param height Frame height in pixels
     * @param pixels RGBA pixel data (4 bytes per pixel)
     */
    private void onPaint(int width, int height, ByteBuffer pixels) {
        // The render handler sees every frame first; a pending capture is served from the same
        // buffer afterwards.
        if (mRenderHandler != null) mRenderHandler.onPaint(width, height, pixels);
        // Fulfill a pending captureBitmap() (headless mode, where there is no SurfaceView)
        BitmapCallback cb = mPendingCapture;
        if (cb != null) {
            // Cleared before delivery so a capture is fulfilled exactly once. A captureBitmap()
            // made from inside the callback registers a fresh pending capture for the next frame.
            mPendingCapture = null;
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer reads from the buffer's current position, and the render
            // handler may have advanced it. Rewinding makes the copy start at pixel 0. The buffer
            // must hold width * height * 4 bytes; an 800x600 frame is 1,920,000 bytes.
            pixels.rewind();
            bmp.copyPixelsFromBuffer(pixels);
            cb.onBitmap(bmp);
        }
    }
    
    /** Callback receiving a bitmap capture. */
    public interface BitmapCallback { void onBitmap(android.graphics.Bitmap bitmap); }
    
    private BitmapCallback mPendingCapture;
    
    /**
     * Activity mode (createWithSurface): captures the live GL surface via PixelCopy. Calls {@code cb.onBitmap(bitmap)}
     * asynchronously on the main thread (null if the source isn't ready; requires API 24+ for the SurfaceView path).
     * In headless mode, it requests one frame via invalidate() and delivers it through onPaint().
     */
    public void captureBitmap(final BitmapCallback cb) {
        if (cb == null) return;
        if (mContentViewRenderView != null) {
            android.view.SurfaceView sv = findSurfaceView(mContentViewRenderView);
            // PixelCopy needs API 24. A zero-sized view would make createBitmap throw, so both
            // sizes must be positive.
            if (sv != null && sv.getWidth() > 0 && sv.getHeight() > 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                final android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(sv.getWidth(), sv.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
                try {
                    android.view.PixelCopy.request(sv, bmp,
                        result -> cb.onBitmap(result == android.view.PixelCopy.SUCCESS ? bmp : null),
                        new android.os.Handler(android.os.Looper.getMainLooper()));
                } catch (IllegalArgumentException e) { cb.onBitmap(null); }
                return;
            }
            // Activity mode with no usable SurfaceView: null is delivered synchronously on the
            // caller's thread, not posted to the main thread.
            cb.onBitmap(null); return;
        }
        // Headless mode: no SurfaceView to PixelCopy. Request a frame and deliver it via onPaint().
        mPendingCapture = cb;
        // Without a native browser this is a no-op, so the capture stays pending until some later
        // frame arrives.
        invalidate();
    }
    
    /**
     * Depth-first search; the first SurfaceView found wins.
     */
    private static android.view.SurfaceView findSurfaceView(android.view.View v) {
        if (v instanceof android.view.SurfaceView) return (android.view.SurfaceView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { android.view.SurfaceView r = findSurfaceView(g.getChildAt(i)); if (r != null) return r; }
        }
        return null;
    }
    
    /**
     * Request a repaint of the viewport; the frame is delivered via onPaint().
     * No-op until the native browser exists.
     */
    public void invalidate() {
        if (mNativePtr != 0) nativeInvalidate(mNativePtr);
    }
    
    /**
     * Send a touch event.
     * @param action 0=DOWN, 1=UP, 2=MOVE
     * @param x X coordinate
     * @param y Y coordinate  
     * @param pointerId Pointer ID for multi-touch
     */
    public void sendTouchEvent(int action, float x, float y, int pointerId) {
        if (mNativePtr != 0) nativeSendTouchEvent(mNativePtr, action, x, y, pointerId);
    }
    
    // Touch convenience API. In Activity mode these route through the real EventForwarder;
    // in headless mode they go through native touch injection.
    
    /** Fired on finger down. */
    public void sendTouchDown(float x, float y) { injectTouch(0, x, y); }
    /** Fired on finger move. */
    public void sendTouchMove(float x, float y) { injectTouch(2, x, y); }
    /** Fired on finger up. */
    public void sendTouchUp  (float x, float y) { injectTouch(1, x, y); }
    /** Tap: down + up. */
    public void sendTap      (float x, float y) { sendTouchDown(x, y); sendTouchUp(x, y); }
    /** Swipe {@code steps} evenly spaced moves x1,y1 -> x2,y2. */
    public void sendSwipe(float x1, float y1, float x2, float y2, int steps) {
        // Clamping to at least one step keeps the division below from dividing by zero.
        if (steps < 1) steps = 1;
        sendTouchDown(x1, y1);
        for (int i = 1; i <= steps; i++) {
            // The fraction runs from 1/steps up to exactly 1, so the last move lands on the end
            // point. For example, steps = 4 from (0,0) to (100,0) gives moves at x = 25, 50, 75
            // and 100.
            float t = (float) i / steps;
            sendTouchMove(x1 + (x2 - x1) * t, y1 + (y2 - y1) * t);
        }
        sendTouchUp(x2, y2);
    }
    
    // action: 0=DOWN, 1=UP, 2=MOVE (same encoding as sendTouchEvent).
    private void injectTouch(int action, float x, float y) {
        // The mode is chosen by whether a surface container exists, not by the native pointer. In
        // Activity mode, events are dropped while no WebContents or EventForwarder is available.
        if (mSurfaceContainer != null) {
            // ACTIVITY mode
            WebContents wc = webContents();
            if (wc == null) return;
            EventForwarder ef = wc.getEventForwarder();
            if (ef == null) return;
            long now = SystemClock.uptimeMillis();
            // The down time is stamped only on DOWN. MOVE and UP reuse it so the whole gesture
            // shares one down time; a MOVE or UP with no prior DOWN carries whatever was stamped
            // last, initially 0.
            if (action == 0) mTouchDownTime = now; // stamp the gesture start
            int a = (action == 0) ? MotionEvent.ACTION_DOWN
                  : (action == 1) ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // A single-pointer event. In Activity mode the pointer id of sendTouchEvent is not
            // used.
            MotionEvent ev = MotionEvent.obtain(mTouchDownTime, now, a, x, y, 0 /*metaState*/);
            ev.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
            // MotionEvents come from a pool and must be recycled, even if the forwarder throws.
            try { ef.onTouchEvent(ev); } finally { ev.recycle(); }
        } else if (mNativePtr != 0) {
            // HEADLESS mode: raw native injection.
            nativeSendTouchEvent(mNativePtr, action, x, y, /*pointerId*/ 0);
        }
    }
    
    // Mouse. button: MOUSE_BUTTON_LEFT(0)/MIDDLE(1)/RIGHT(2); modifiers: MOUSE_MODIFIER_SHIFT(2) | MOUSE_MODIFIER_CTRL(4) | MOUSE_MODIFIER_ALT(8).
    
    /** Sends a mouse move. */
    public void sendMouseMove    (int x, int y)                   { sendMouseMove(x, y, 0); }
    /** Sends a mouse move with modifiers. */
    public void sendMouseMove    (int x, int y, int modifiers)    { if (mNativePtr != 0) nativeSendMouseMoveEvent(mNativePtr, x, y, modifiers, false /*mouseLeave*/); }
    /** Fired when the pointer leaves the view. */
    public void sendMouseLeave   (int x, int y)                   { if (mNativePtr != 0) nativeSendMouseMoveEvent(mNativePtr, x, y, 0, true /*mouseLeave*/); }
    /** Single click with the given button, no modifiers. */
    public void sendMouseClick   (int x, int y, int button)       { sendMouseClick(x, y, button, 1, 0); }
    /** Fully-specified clicks (press + release). clickCount >= 2 for double-click. */
    public void sendMouseClick   (int x, int y, int button, int clickCount, int modifiers) {
        if (mNativePtr == 0) return;
        // Press, then release, both with the same clickCount. clickCount 2 on both is what
        // produces a double-click.
        nativeSendMouseClickEvent(mNativePtr, x, y, modifiers, button, false, clickCount);
        nativeSendMouseClickEvent(mNativePtr, x, y, modifiers, button, true,  clickCount);
    }
    public void sendLeftClick    (int x, int y)                   { sendMouseClick(x, y, MOUSE_BUTTON_LEFT, 1, 0); }
    
    /** Fires a right-click (context menu). */

    public void sendRightClick   (int x, int y)                   { sendMouseClick(x, y, MOUSE_BUTTON_RIGHT, 1, 0); }
    /** Fires a double-click. */
    public void sendDoubleClick  (int x, int y)                   { sendMouseClick(x, y, MOUSE_BUTTON_LEFT, 2, 0); }
    /** Single button-press / release for custom sequences (e.g. press, move, release = drag). */
    public void sendMouseDown    (int x, int y, int button, int modifiers) { if (mNativePtr != 0) nativeSendMouseClickEvent(mNativePtr, x, y, modifiers, button, false, 1); }
    /** Dispatches a button release (see sendMouseDown). */
    public void sendMouseUp      (int x, int y, int button, int modifiers) { if (mNativePtr != 0) nativeSendMouseClickEvent(mNativePtr, x, y, modifiers, button, true, 1); }
    
    /** Scrolls by (deltaX, deltaY) at (x,y). */
    public void sendMouseWheel   (int x, int y, int deltaX, int deltaY)                 { sendMouseWheel(x, y, deltaX, deltaY, 0); }
    /** Scrolls with modifiers. */
    public void sendMouseWheel   (int x, int y, int deltaX, int deltaY, int modifiers)  { if (mNativePtr != 0) nativeSendMouseWheelEvent(mNativePtr, x, y, modifiers, deltaX, deltaY); }
    
    public static final int MOUSE_BUTTON_LEFT   = 0;
    public static final int MOUSE_BUTTON_MIDDLE = 1;
    public static final int MOUSE_BUTTON_RIGHT  = 2;
    /**
     * Modifier bits start at bit 1, so 0 means no modifier. For example, SHIFT | CTRL = 2 | 4 = 6.
     */
    public static final int MOUSE_MODIFIER_SHIFT = 1 << 1;
    public static final int MOUSE_MODIFIER_CTRL  = 1 << 2;
    public static final int MOUSE_MODIFIER_ALT   = 1 << 3;
    
    /**
     * Get number of blocked requests
     * @return Count of blocked requests, 0 without a native browser
     */
    public int getBlockedCount() {
        // Returns 0 without a native browser.
        return mNativePtr != 0 ? nativeGetBlockedCount(mNativePtr) : 0;
    }
    
    // Used by createWithSurface(); the native browser is created there.
    private DraderixBrowser(boolean marker) {
        // The boolean only selects this signature. createWithSurface() initialises before calling,
        // so this throws only if initialisation did not take effect.
        if (!Draderix.isInitialized()) {
            throw new IllegalStateException("Draderix.initialize() must be called before creating browsers");
        }
    }
    
    /**
     * Create a headless browser with default dimensions
     */
    public DraderixBrowser() { 
        this(800, 600, 1.0f); 
    }
    
    /**
     * Create a headless browser with specified dimensions
     */
    public DraderixBrowser(int width, int height) { 
        this(width, height, 1.0f); 
    }
    
    /**
     * Create a headless browser with full configuration
     */
    public DraderixBrowser(int width, int height, float scaleFactor) {
        if (!Draderix.isInitialized()) {
            Draderix.initialize();
        }
        // If native creation yields 0, every native-backed call is a no-op and checkNative() logs
        // "not yet created".
        mNativePtr = nativeCreate(width, height, scaleFactor);
    }
    
    private static final String TAG = "DraderixBrowser";
    
    /**
     * mClosed distinguishes "closed" from "never created", since both leave the pointer at 0.
     */
    private boolean checkNative(String method) {
        if (mNativePtr == 0) {
            if (mClosed) {
                Log.e(TAG, method + "(): browser already closed. Do not call methods after close().");
            } else {
                Log.e(TAG, method + "(): native browser not yet created. Wait for createWithSurface() callback or constructor to complete.");
            }
            return false;
        }
        return true;
    }
    
    /**
     * Set the render handler to receive frames
     * @param handler The render handler implementation
     */
    public void setRenderHandler(DraderixRenderHandler handler) {
        mRenderHandler = handler;
        // The handler is stored even without native, but registration happens only here. onPaint()
        // reads the field, so later replacements take effect.
        if (checkNative("setRenderHandler")) {
            nativeSetRenderHandler(mNativePtr, this);
        }
    }
    
    /**
     * Load a URL. In Activity mode, the WebContents is connected to the view shortly afterwards.
     * @param url The URL to load
     */
    public void loadUrl(String url) {
        if (!checkNative("loadUrl")) return;
        nativeLoadUrl(mNativePtr, url);
        if (mSurfaceContainer != null && !mWebContentsConnected) {
            // Content may be navigating asynchronously, so use a delayed connection callback.
            android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper());
            // The delay gives the asynchronous navigation time to create the WebContents. Each
            // loadUrl() before connection posts another attempt, and only the first successful one
            // attaches.
            h.postDelayed(this::connectWebContentsInternal, 2000);
        }
    }
    
    /**
     * Navigate back in history
     */
    public void goBack() { if (checkNative("goBack")) nativeGoBack(mNativePtr); }
    
    /**
     * Navigate forward in history
     */
    public void goForward() { if (checkNative("goForward")) nativeGoForward(mNativePtr); }
    
    private boolean mPullToRefresh;
    private void applyPullToRefresh(WebContents wc) {
        wc.setOverscrollRefreshHandler(new org.chromium.ui.OverscrollRefreshHandler() {
            // Only overscroll type 1 is taken; release status 1 or 2 triggers the reload.
            @Override public boolean start(int type, int metaState) { return type == 1; }
            @Override public void pull(float xDelta, float yDelta) {}
            @Override public void release(int status) {
                // Only release statuses 1 and 2 reload; other statuses do nothing.
                if (status == 1 || status == 2) reload();
            }
            @Override public void reset() {}
            @Override public void setEnabled(boolean enabled) {}
        });
    }

    /** Swipe-down refresh (Activity mode). Call before the WebContents is connected. Default: disabled. */
    public void setPullToRefreshEnabled(boolean enabled) { mPullToRefresh = enabled; }

    /** Force the page into dark mode. */
    public void setDarkMode(boolean darkMode) {
        if (mNativePtr != 0) nativeSetDarkMode(mNativePtr, darkMode);
    }

    public static class Callback {
        /** Called when the page URL changes. */
        public void onUrlChanged(String url) {}
        /** Called when the page title changes. */
        public void onTitleChanged(String title) {}
        /** Called when the page starts loading, stops, or its back/forward state changes. */
        public void onLoadingStateChanged(boolean isLoading, boolean canGoBack, boolean canGoForward) {}
        /** Called when fullscreen is entered ({@code true}) or exited ({@code false}) (e.g. HTML5 video). */
        public void onFullscreenChanged(boolean isFullscreen) {}
        /** Called for each intercepted request. */
        public void onRequestIntercepted(String url, String method, boolean blocked) {}
        /** Called with find-in-page progress. */
        public void onFindResult(int activeMatch, int totalMatches) {}
        /**
         * Called for a download lifecycle event.
         *
         * @param name            the download name
         * @param filePath        the destination file path
         * @param percentComplete the percentage complete
         * @param isComplete      {@code true} if the download finished
         * @param isCanceled      {@code true} if the download was canceled
         */
        public void onDownloadUpdated(String name, String filePath, int percentComplete, boolean isComplete, boolean isCanceled) {}
        /**
         * Called when a context menu is requested. Echo a chosen command id back via
         * {@link #contextMenuCommand(int)}.
         */
        public void onContextMenu(String menuItems, String url) {}
    }

    /**
     * Listener for URL address changes. Fires when the current page URL changes.
     */
    public interface OnUrlChangedListener {
        void onUrlChanged(String url);
    }

    /**
     * Listener for page title changes. Fires when the page title changes.
     */
    public interface OnTitleChangedListener {
        void onTitleChanged(String title);
    }

    /**
     * Listener for intercepted requests.
     */
    public interface OnRequestInterceptedListener {
        /**
         * Called when a request is intercepted.
         *
         * @param url     the intercepted request URL
         * @param method  the request method
         * @param blocked {@code true} if the request was blocked
         */
        void onRequestIntercepted(String url, String method, boolean blocked);
    }

    /**
     * Listener for fullscreen state changes. Fires when fullscreen is entered or
     * exited (e.g. HTML5 video fullscreen).
     */
    public interface OnFullscreenChangedListener {
        /** Called with {@code true} when fullscreen is entered, {@code false} when exited. */
        void onFullscreenChanged(boolean fullscreen);
    }

    /**
     * Listener for page load state changes. Fires when page loading starts/stops
     * or back/forward navigation state changes.
     */
    public interface OnLoadingStateChangedListener {
        /**
         * Called when the page load state changes.
         *
         * @param isLoading  {@code true} while the page is still loading
         * @param canGoBack  {@code true} if back-navigation is possible
         * @param canGoForward {@code true} if forward-navigation is possible
         */
        void onLoadingStateChanged(boolean isLoading, boolean canGoBack, boolean canGoForward);
    }

    /**
     * Listener for render process termination. Fires when the renderer process
     * crashes or is killed.
     */
    public interface OnRenderProcessTerminatedListener {
        /**
         * Called when the render process terminates.
         *
         * @param status    one of {@link #TERMINATION_ABNORMAL}, {@link #TERMINATION_KILLED},
         *                  {@link #TERMINATION_CRASHED}, or {@link #TERMINATION_OOM}
         * @param errorCode the error code reported for the termination
         */
        void onRenderProcessTerminated(int status, int errorCode);
    }

    /** Receives find-in-page results. */
    public interface OnFindResultListener {
        void onFindResult(int activeMatch, int totalMatches);
    }

    /** Receives download progress updates. */
    public interface OnDownloadListener {
        void onDownloadUpdated(String name, String path, int percent, boolean complete, boolean canceled);
    }

    /** Receives context menu requests. */
    public interface OnContextMenuListener {
        void onContextMenu(String menuItems, String url);
    }

    private OnFindResultListener mFindListener;
    private OnDownloadListener mDownloadListener;
    private OnContextMenuListener mContextMenuListener;

    // ===================== Activity mode =====================

    /** Creates a browser that renders into a view hierarchy hosted by {@code activity}. */
    public static DraderixBrowser createWithSurface(Activity activity) {
        return createWithSurface(activity, false);
    }

    /** Creates a browser that renders into a view hierarchy hosted by {@code activity}. */
    public static DraderixBrowser createWithSurface(Activity activity, boolean incognito) {
        if (!Draderix.isInitialized()) {
            Draderix.initialize(activity);
        }
        // The marker constructor creates no native browser; the pointer is assigned below, once
        // the window and render view exist.
        DraderixBrowser browser = new DraderixBrowser(true);
        browser.mIntentTracker = IntentRequestTracker.createFromActivity(activity);
        browser.mWindowAndroid = new CefWindowAndroid(activity, true, browser.mIntentTracker, null, false);
        browser.mContentViewRenderView = new ContentViewRenderView(activity);
        // The render view must receive the window before it is added to the container.
        browser.mContentViewRenderView.onNativeLibraryLoaded(browser.mWindowAndroid);
        browser.mSurfaceContainer = new DraderixSurfaceContainer(activity);
        browser.mSurfaceContainer.addView(browser.mContentViewRenderView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        float density = activity.getResources().getDisplayMetrics().density;
        browser.mIncognito = incognito;
        // Width and height are the display size in physical pixels, with density passed
        // separately.
        browser.mNativePtr = nativeCreateWithSurface(browser.mWindowAndroid, null,
                activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels, density, incognito);
        // The Activity is stored after native creation. Callbacks arriving during creation see no
        // Activity: dialogs are cancelled and share returns false.
        browser.mActivity = activity;
        return browser;
    }

    public boolean isIncognito() { return mIncognito; }

    /** Forward the host Activity's onActivityResult(); returns true if it was consumed. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false in headless mode, where no tracker exists.
        if (mIntentTracker != null) return mIntentTracker.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    /** The view to add to the Activity layout (Activity mode only; null when headless). */
    public FrameLayout getSurfaceContainer() { return mSurfaceContainer; }

    /** Enables or disables the media session (notification/media controls). */
    public void setMediaSessionEnabled(boolean enabled) {
        mMediaSessionEnabled = enabled;
        if (enabled) {
            maybeCreateMediaSession();
        } else if (mMediaSession != null) {
            mMediaSession.destroy();
            mMediaSession = null;
        }
    }

    /** Sets the activity launched from the media session. */
    public void setMediaSessionActivity(PendingIntent activity) {
        mMediaSessionActivity = activity;
        // Stored so a session created later also receives it.
        if (mMediaSession != null) mMediaSession.setActivity(activity);
    }

    private void maybeCreateMediaSession() {
        // Creation needs the flag, an Activity and a WebContents. When enabled before connection
        // it is retried from connectWebContentsInternal().
        if (!mMediaSessionEnabled || mMediaSession != null || mNativePtr == 0 || mActivity == null) return;
        WebContents wc = nativeGetWebContents(mNativePtr);
        if (wc != null) {
            mMediaSession = new DraderixMediaSession(mActivity, wc);
            mMediaSession.setActivity(mMediaSessionActivity);
        }
    }

    // Attaches the native WebContents to the Activity view hierarchy (once).
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    void connectWebContentsInternal() {
        // mActivity is assigned last in createWithSurface(), so this also rejects calls on a
        // browser that is not fully set up.
        if (mClosed || mNativePtr == 0 || mActivity == null) return;
        WebContents wc = nativeGetWebContents(mNativePtr);
        if (wc == null) return;
        // The flag is set before any wiring so a re-entrant or second posted call cannot add a
        // second ContentView.
        if (mWebContentsConnected) return;
        mWebContentsConnected = true;
        // Pull-to-refresh is read only here. Changing setPullToRefreshEnabled() after connection
        // has no effect on this WebContents.
        if (mPullToRefresh) applyPullToRefresh(wc);
        ContentView cv = ContentView.createContentView(mActivity, wc);
        ViewAndroidDelegate delegate = new ViewAndroidDelegate(cv) {
            // The provider is read lazily from the field because it is created only
            // after setDelegates() below. Until then these overrides report no autofill structure.
            @Override public boolean providesAutofillStructure() { return mAutofillProvider != null; }
            @Override public void onProvideAutofillVirtualStructure(ViewStructure structure, int flags) {
                if (mAutofillProvider != null) mAutofillProvider.onProvideAutoFillVirtualStructure(structure, flags);
            }
            @Override public void autofill(SparseArray<AutofillValue> values) {
                if (mAutofillProvider != null) mAutofillProvider.autofill(values);
            }
        };
        wc.setDelegates("", delegate, cv, mWindowAndroid, WebContents.createDefaultInternalsHolder());
        // The navigation delegate is created once and kept for the browser's lifetime.
        if (mNavDelegate == null) {
            mNavDelegate = new InterceptNavigationDelegateImpl(
                    new CefInterceptNavigationDelegateClient(this, wc, mWindowAndroid, mIncognito));
        }
        mSurfaceContainer.addView(cv,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mSurfaceContainer.setWebContents(wc);
        // The size is copied only when the render view has already been laid out; otherwise it is
        // left unchanged here.
        int w = mContentViewRenderView.getWidth();
        int h = mContentViewRenderView.getHeight();
        if (w > 0 && h > 0) wc.setSize(w, h);
        mContentViewRenderView.setCurrentWebContents(wc);
        wc.updateWebContentsVisibility(2); // visible
        maybeCreateMediaSession();
        // Any failure here is swallowed. If the AutofillProvider constructor throws, the provider
        // stays null and autofill stays off, while page display continues.
        try {
            mAutofillProvider = new AutofillProvider(new WeakReference<>(mActivity), cv, wc, "Draderix");
            cv.setImportantForAutofill(android.view.View.IMPORTANT_FOR_AUTOFILL_YES);
            WebauthnModeProvider.getInstance().setWebauthnModeForWebContents(wc, 4);
        } catch (Throwable e) {
            // Autofill and WebAuthn setup are optional.
        }
        // A restore requested before connection is loaded only now, after the WebContents is
        // attached to the view.
        if (mPendingRestoreLoad) {
            mPendingRestoreLoad = false;
            nativeLoadRestoredIfNecessary(mNativePtr);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    WebContents getWebContents() {
        if (mNativePtr == 0) return null;
        return nativeGetWebContents(mNativePtr);
    }

    // ===================== Find in page =====================

    public void setOnFindResultListener(OnFindResultListener listener) {
        mFindListener = listener;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }

    /** Searches the page for {@code text}. */
    public void find(String text, boolean forward, boolean matchCase, boolean findNext) {
        if (checkNative("find")) nativeFind(mNativePtr, text, forward, matchCase, findNext);
    }

    /** Ends the find session. */
    public void stopFinding(boolean clearSelection) {
        if (checkNative("stopFinding")) nativeStopFinding(mNativePtr, clearSelection);
    }

    // Called from native with find-in-page progress.
    private void onFindResult(int activeMatch, int totalMatches) {
        // Here the listener is notified before the Callback, unlike the URL and title events.
        if (mFindListener != null) mFindListener.onFindResult(activeMatch, totalMatches);
        if (mCallback != null) mCallback.onFindResult(activeMatch, totalMatches);
    }

    // ===================== Downloads =====================

    public void setOnDownloadListener(OnDownloadListener listener) {
        mDownloadListener = listener;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }

    // Called from native when a download starts or progresses.
    private void onDownloadUpdated(String name, String path, int percent, boolean complete, boolean canceled) {
        // Listener first, then Callback.
        if (mDownloadListener != null) mDownloadListener.onDownloadUpdated(name, path, percent, complete, canceled);
        if (mCallback != null) mCallback.onDownloadUpdated(name, path, percent, complete, canceled);
    }

    // ===================== Context menu =====================

    public void setOnContextMenuListener(OnContextMenuListener listener) {
        mContextMenuListener = listener;
        if (mNativePtr != 0) nativeSetDisplayCallback(mNativePtr, this);
    }

    /** Executes the chosen context menu command. */
    public void contextMenuCommand(int commandId) {
        if (mNativePtr != 0) nativeContextMenuCommand(mNativePtr, commandId);
    }

    // Called from native to copy text to the clipboard.
    private void copyToClipboard(String text) {
        if (mActivity == null) return;
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("Draderix", text));
    }

    // Called from native when a context menu is requested.
    private void onContextMenu(String menuItems, String url) {
        if (mCallback != null) mCallback.onContextMenu(menuItems, url);
        if (mContextMenuListener != null) mContextMenuListener.onContextMenu(menuItems, url);
    }

    // ===================== Native methods =====================

    private static native long nativeCreate(int width, int height, float scale);
    private static native long nativeCreateWithSurface(WindowAndroid window, Surface surface, int width, int height,
            float density, boolean incognito);
    private static native void nativeSetRenderHandler(long ptr, DraderixBrowser browser);
    private static native void nativeLoadUrl(long ptr, String url);
    private static native void nativeLoadDataWithBaseUrl(long ptr, String baseUrl, String data, String mimeType,
            String encoding, String historyUrl);
    private static native void nativeInvalidate(long ptr);
    private static native void nativeSendTouchEvent(long ptr, int action, float x, float y, int pointerId);
    private static native void nativeSendMouseMoveEvent(long ptr, int x, int y, int modifiers, boolean mouseLeave);
    private static native void nativeSendMouseClickEvent(long ptr, int x, int y, int modifiers, int button,
            boolean mouseUp, int clickCount);
    private static native void nativeSendMouseWheelEvent(long ptr, int x, int y, int modifiers, int deltaX, int deltaY);
    private static native void nativeSetAdBlockEnabled(long ptr, boolean enabled);
    private static native int nativeGetBlockedCount(long ptr);
    private static native void nativeUpdateSurface(long ptr, Surface surface, int width, int height);
    private static native void nativeDetachSurface(long ptr);
    private static native WebContents nativeGetWebContents(long ptr);
    private static native void nativeGoBack(long ptr);
    private static native void nativeGoForward(long ptr);
    private static native void nativeReload(long ptr);
    private static native byte[] nativeSerializeNavigationState(long ptr);
    private static native void nativeRestoreNavigationState(long ptr, byte[] state);
    private static native void nativeLoadRestoredIfNecessary(long ptr);
    private static native void nativeEvaluateJavaScript(long ptr, String script);
    private static native void nativeQueryResult(long ptr, long queryId, boolean success, String response,
            int errorCode, String errorMessage);
    private static native void nativeSetCookie(long ptr, String url, String name, String value, boolean secure,
            boolean httpOnly, int sameSite);
    private static native void nativeReapUnusedRenderers();
    private static native int nativeActiveRenderProcessCount();
    private static native int nativeZeroFrameRenderProcessCount();
    private static native int nativeTotalRenderFrameHostCount();
    private static native int nativeClosedBrowserCount();
    private static native int nativeLiveBrowserCount();
    private static native void nativeGetCookies(long ptr, DraderixBrowser browser, String url, long requestId);
    private static native void nativeDeleteCookies(long ptr, String url, String name);
    private static native void nativeFlushCookies(long ptr);
    private static native void nativeClearCache(long ptr);
    private static native void nativePrintToPdf(long ptr, DraderixBrowser browser, String filePath, long requestId);
    private static native void nativeSetUserAgentOverride(long ptr, String userAgent);
    private static native void nativeSetJavaScriptEnabled(long ptr, boolean enabled);
    private static native void nativeSetZoomLevel(long ptr, double zoomLevel);
    private static native void nativePostUrl(long ptr, String url, byte[] postData);
    private static native void nativeStopLoading(long ptr);
    private static native void nativeJsDialogResult(long ptr, long token, boolean success, String userInput);
    private static native void nativeRespondPermission(long ptr, long promptId, boolean grant);
    private static native void nativeSetContentSetting(long ptr, String requestingUrl, int permission, int value);
    private static native boolean nativeSetProxy(long ptr, String mode, String server);
    private static native void nativeSetDeviceChooserHandler(long ptr, boolean enabled);
    private static native void nativeDeviceChooserSelect(long ptr, long sessionId, String deviceId);
    private static native void nativeDeviceChooserCancel(long ptr, long sessionId);
    private static native void nativeRespondSslError(long ptr, long requestId, boolean proceed);
    private static native void nativeRespondHttpAuth(long ptr, long requestId, String username, String password);
    private static native boolean nativeCanGoBack(long ptr);
    private static native void nativeSetDisplayCallback(long ptr, DraderixBrowser browser);
    private static native void nativeClose(long ptr);
    private static native void nativeSetDarkMode(long ptr, boolean dark);
    private static native void nativeFind(long ptr, String text, boolean forward, boolean matchCase, boolean findNext);
    private static native void nativeStopFinding(long ptr, boolean clearSelection);
    private static native void nativeContextMenuCommand(long ptr, int commandId);
    private static native void nativeInitAutofill(long ptr);
}
