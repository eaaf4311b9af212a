// Stand-in for the browser engine's native library, per-browser part: a Robolectric shadow of the
// native methods of com.draderix.DraderixBrowser. Per browser pointer it keeps the size, the
// history, the WebContents, the Java browser once handed over, and every call it received, in
// order ("nativeLoadUrl https://a"). It calls the browser back by name, as JNI does, only after
// the browser handed itself over. What a page does on its own, a test or example plays through
// play(...). It renders nothing: a frame is one plain colour, a PDF one empty page.
package stubs.engine;

import android.net.Uri;
import android.util.Base64;
import android.view.Surface;

import com.draderix.DraderixBrowser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.chromium.content_public.browser.WebContents;
import org.chromium.ui.base.WindowAndroid;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Everything here runs synchronously inside the native call that triggers it: a load fires its
 * loading, URL, title and finished callbacks before the native method returns, and nothing is
 * fetched from the network, so a test sees the finished page at once.
 */
@Implements(DraderixBrowser.class)
public class ShadowDraderixBrowser {
    private static final List<String> PROXY_MODES =
            Arrays.asList("direct", "system", "auto_detect", "fixed_servers", "pac_script");
    private static final Pattern TITLE = Pattern.compile("(?is)<title>(.*?)</title>");

    /** The engine's state for one browser. */
    public static final class Engine {
        public final int width;
        public final int height;
        public final float scale;
        public final boolean incognito;
        public final WindowAndroid window;
        public final WebContents webContents = new WebContents();
        public final List<String> calls = new ArrayList<>();
        /** History entries as {url, title}; index is the current one, -1 before any page. */
        public final List<String[]> history = new ArrayList<>();
        public int index = -1;
        public DraderixBrowser browser;
        public int blockedCount;
        public String proxyMode = "system";
        public String proxyRules;
        boolean hasRenderProcess = true;
        boolean restoredPending;

        Engine(int width, int height, float scale, WindowAndroid window, boolean incognito) {
            this.width = width;
            this.height = height;
            this.scale = scale;
            this.window = window;
            this.incognito = incognito;
        }
    }

    private static final Map<Long, Engine> sEngines = new HashMap<>();
    // Cookies by host, then by name.
    private static final Map<String, Map<String, DraderixBrowser.Cookie>> sCookies = new HashMap<>();
    private static long sNextPtr = 0x1000;
    private static int sClosed;

    static void reset() {
        sEngines.clear();
        sCookies.clear();
        sClosed = 0;
    }

    /** The engine behind {@code browser}, or null when it has none (never created, or closed). */
    public static Engine of(DraderixBrowser browser) {
        long ptr = ReflectionHelpers.getField(browser, "mNativePtr");
        return sEngines.get(ptr);
    }

    /** The calls the engine of {@code browser} received, in order. */
    public static List<String> calls(DraderixBrowser browser) {
        return of(browser).calls;
    }

    /**
     * Plays the page: calls the browser's own callback {@code callback} (onJsQuery, onJsDialog,
     * onPermissionRequest, onSslError, onWebShare...) with {@code args}, as the engine does when
     * a page acts, and returns what it returns.
     */
    public static Object play(DraderixBrowser browser, String callback, Object... args) {
        Engine e = of(browser);
        if (e == null || e.browser != browser) {
            throw new IllegalStateException("the browser has not handed itself to the engine");
        }
        return call(e, callback, args);
    }

    private static Object call(Engine e, String name, Object... args) {
        for (Method m : DraderixBrowser.class.getDeclaredMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            m.setAccessible(true);
            try {
                return m.invoke(e.browser, args);
            } catch (InvocationTargetException ex) {
                throw new RuntimeException(ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException("DraderixBrowser has no callback " + name);
    }

    private static Engine rec(long ptr, String name, Object... args) {
        Engine e = sEngines.get(ptr);
        if (e == null) return null;
        StringBuilder sb = new StringBuilder(name);
        for (Object a : args) {
            sb.append(' ').append(a instanceof byte[] ? new String((byte[]) a, StandardCharsets.UTF_8) : a);
        }
        e.calls.add(sb.toString());
        return e;
    }

    private static long create(Engine e) {
        long ptr = sNextPtr++;
        sEngines.put(ptr, e);
        return ptr;
    }

    @Implementation
    protected static long nativeCreate(int width, int height, float scale) {
        return create(new Engine(width, height, scale, null, false));
    }

    @Implementation
    protected static long nativeCreateWithSurface(WindowAndroid window, Surface surface, int width,
            int height, float density, boolean incognito) {
        return create(new Engine(width, height, density, window, incognito));
    }

    @Implementation
    protected static void nativeSetDisplayCallback(long ptr, DraderixBrowser browser) {
        Engine e = sEngines.get(ptr);
        if (e != null) e.browser = browser;
    }

    @Implementation
    protected static void nativeSetRenderHandler(long ptr, DraderixBrowser browser) {
        nativeSetDisplayCallback(ptr, browser);
    }

    @Implementation
    protected static WebContents nativeGetWebContents(long ptr) {
        Engine e = sEngines.get(ptr);
        return e == null ? null : e.webContents;
    }

    // ---- Navigation ----

    private static void navigate(Engine e, String url, String method, String html) {
        if (e == null) return;
        WebContents.NavigationInterceptor ni = e.webContents.getNavigationInterceptor();
        if (ni != null && ni.shouldIgnoreNavigation(url, true)) return;
        // Ad-block matching is a plain substring test on the rule with its || and ^ removed, not
        // full filter-list syntax, so a rule such as ||ads.example^ blocks any URL that contains
        // ads.example.
        boolean blocked = ShadowDraderix.matchingRule(url) != null
                || (e.browser != null && (Boolean) call(e, "onShouldBlockRequest", url, method, true));
        if (e.browser != null) call(e, "onRequestIntercepted", url, method, blocked);
        if (blocked) {
            e.blockedCount++;
            return;
        }
        Matcher m = TITLE.matcher(html == null ? "" : html);
        while (e.history.size() > e.index + 1) e.history.remove(e.history.size() - 1);
        // With no HTML to read, as for any plain http or https URL, the entry's title is the URL
        // itself.
        e.history.add(new String[] {url, m.find() ? m.group(1).trim() : url});
        e.index++;
        show(e);
    }

    /** Loads the current history entry: loading started, URL, title, loading finished. */
    private static void show(Engine e) {
        e.hasRenderProcess = true;
        e.restoredPending = false;
        if (e.browser == null || e.index < 0) return;
        boolean back = e.index > 0;
        boolean forward = e.index < e.history.size() - 1;
        call(e, "onLoadingStateChanged", true, back, forward);
        call(e, "onUrlChanged", e.history.get(e.index)[0]);
        call(e, "onTitleChanged", e.history.get(e.index)[1]);
        call(e, "onLoadingStateChanged", false, back, forward);
    }

    @Implementation
    protected static void nativeLoadUrl(long ptr, String url) {
        String html = null;
        int comma = url.indexOf(',');
        if (url.startsWith("data:text/html") && comma > 0) {
            String data = url.substring(comma + 1);
            html = url.substring(0, comma).endsWith(";base64")
                    ? new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8)
                    : Uri.decode(data);
        }
        navigate(rec(ptr, "nativeLoadUrl", url), url, "GET", html);
    }

    @Implementation
    protected static void nativeLoadDataWithBaseUrl(long ptr, String baseUrl, String data,
            String mimeType, String encoding, String historyUrl) {
        navigate(rec(ptr, "nativeLoadDataWithBaseUrl", baseUrl, mimeType, encoding, historyUrl),
                baseUrl, "GET", data);
    }

    @Implementation
    protected static void nativePostUrl(long ptr, String url, byte[] postData) {
        navigate(rec(ptr, "nativePostUrl", url, postData), url, "POST", null);
    }

    @Implementation
    protected static void nativeReload(long ptr) {
        Engine e = rec(ptr, "nativeReload");
        if (e != null) show(e);
    }

    @Implementation
    protected static void nativeGoBack(long ptr) {
        Engine e = rec(ptr, "nativeGoBack");
        if (e != null && e.index > 0) {
            e.index--;
            show(e);
        }
    }

    @Implementation
    protected static void nativeGoForward(long ptr) {
        Engine e = rec(ptr, "nativeGoForward");
        if (e != null && e.index < e.history.size() - 1) {
            e.index++;
            show(e);
        }
    }

    @Implementation
    protected static boolean nativeCanGoBack(long ptr) {
        Engine e = sEngines.get(ptr);
        return e != null && e.index > 0;
    }

    @Implementation
    protected static void nativeStopLoading(long ptr) {
        // Only recorded: every load has already finished by the time this can be called.
        rec(ptr, "nativeStopLoading");
    }

    /** The history as lines: the current index, then one "url\ttitle" line an entry. */
    @Implementation
    protected static byte[] nativeSerializeNavigationState(long ptr) {
        Engine e = sEngines.get(ptr);
        if (e == null) return null;
        StringBuilder sb = new StringBuilder().append(e.index);
        for (String[] entry : e.history) sb.append('\n').append(entry[0]).append('\t').append(entry[1]);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected static void nativeRestoreNavigationState(long ptr, byte[] state) {
        Engine e = rec(ptr, "nativeRestoreNavigationState");
        if (e == null) return;
        String[] lines = new String(state, StandardCharsets.UTF_8).split("\n");
        e.history.clear();
        for (int i = 1; i < lines.length; i++) e.history.add(lines[i].split("\t", 2));
        e.index = Integer.parseInt(lines[0]);
        e.restoredPending = true;
    }

    @Implementation
    protected static void nativeLoadRestoredIfNecessary(long ptr) {
        Engine e = rec(ptr, "nativeLoadRestoredIfNecessary");
        if (e != null && e.restoredPending) show(e);
    }

    @Implementation
    protected static void nativeClose(long ptr) {
        Engine e = sEngines.remove(ptr);
        if (e == null) return;
        sClosed++;
        e.webContents.destroy();
        if (e.browser != null) call(e, "onNativeBrowserClosed");
    }

    // ---- Frames and input ----

    /** Paints one frame of the browser's size in one plain colour (opaque white). */
    @Implementation
    protected static void nativeInvalidate(long ptr) {
        Engine e = rec(ptr, "nativeInvalidate");
        if (e == null || e.browser == null) return;
        byte[] pixels = new byte[e.width * e.height * 4];
        Arrays.fill(pixels, (byte) 0xFF);
        ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length).put(pixels);
        buffer.rewind();
        // One frame per call, sent before nativeInvalidate returns, in a direct buffer rewound to
        // position 0.
        call(e, "onPaint", e.width, e.height, buffer);
    }

    @Implementation
    protected static void nativeSendTouchEvent(long ptr, int action, float x, float y, int pointerId) {
        rec(ptr, "nativeSendTouchEvent", action, x, y, pointerId);
    }

    @Implementation
    protected static void nativeSendMouseMoveEvent(long ptr, int x, int y, int modifiers, boolean mouseLeave) {
        rec(ptr, "nativeSendMouseMoveEvent", x, y, modifiers, mouseLeave);
    }

    @Implementation
    protected static void nativeSendMouseClickEvent(long ptr, int x, int y, int modifiers, int button,
            boolean mouseUp, int clickCount) {
        rec(ptr, "nativeSendMouseClickEvent", x, y, modifiers, button, mouseUp, clickCount);
    }

    @Implementation
    protected static void nativeSendMouseWheelEvent(long ptr, int x, int y, int modifiers, int deltaX, int deltaY) {
        rec(ptr, "nativeSendMouseWheelEvent", x, y, modifiers, deltaX, deltaY);
    }

    // ---- Scripts and settings ----

    @Implementation
    protected static void nativeEvaluateJavaScript(long ptr, String script) {
        rec(ptr, "nativeEvaluateJavaScript", script);
    }

    @Implementation
    protected static void nativeSetUserAgentOverride(long ptr, String userAgent) {
        rec(ptr, "nativeSetUserAgentOverride", userAgent);
    }

    @Implementation
    protected static void nativeSetJavaScriptEnabled(long ptr, boolean enabled) {
        rec(ptr, "nativeSetJavaScriptEnabled", enabled);
    }

    @Implementation
    protected static void nativeSetZoomLevel(long ptr, double zoomLevel) {
        rec(ptr, "nativeSetZoomLevel", zoomLevel);
    }

    @Implementation
    protected static void nativeSetDarkMode(long ptr, boolean dark) {
        rec(ptr, "nativeSetDarkMode", dark);
    }

    // ---- The browser's answers to page events ----

    @Implementation
    protected static void nativeQueryResult(long ptr, long queryId, boolean success, String response,
            int errorCode, String errorMessage) {
        rec(ptr, "nativeQueryResult", queryId, success, response, errorCode, errorMessage);
    }

    @Implementation
    protected static void nativeJsDialogResult(long ptr, long token, boolean success, String userInput) {
        rec(ptr, "nativeJsDialogResult", token, success, userInput);
    }

    @Implementation
    protected static void nativeRespondPermission(long ptr, long promptId, boolean grant) {
        rec(ptr, "nativeRespondPermission", promptId, grant);
    }

    @Implementation
    protected static void nativeSetContentSetting(long ptr, String requestingUrl, int permission, int value) {
        rec(ptr, "nativeSetContentSetting", requestingUrl, permission, value);
    }

    @Implementation
    protected static void nativeSetDeviceChooserHandler(long ptr, boolean enabled) {
        rec(ptr, "nativeSetDeviceChooserHandler", enabled);
    }

    @Implementation
    protected static void nativeDeviceChooserSelect(long ptr, long sessionId, String deviceId) {
        rec(ptr, "nativeDeviceChooserSelect", sessionId, deviceId);
    }

    @Implementation
    protected static void nativeDeviceChooserCancel(long ptr, long sessionId) {
        rec(ptr, "nativeDeviceChooserCancel", sessionId);
    }

    @Implementation
    protected static void nativeRespondSslError(long ptr, long requestId, boolean proceed) {
        rec(ptr, "nativeRespondSslError", requestId, proceed);
    }

    @Implementation
    protected static void nativeRespondHttpAuth(long ptr, long requestId, String username, String password) {
        rec(ptr, "nativeRespondHttpAuth", requestId, username, password);
    }

    @Implementation
    protected static void nativeFind(long ptr, String text, boolean forward, boolean matchCase, boolean findNext) {
        rec(ptr, "nativeFind", text, forward, matchCase, findNext);
    }

    @Implementation
    protected static void nativeStopFinding(long ptr, boolean clearSelection) {
        rec(ptr, "nativeStopFinding", clearSelection);
    }

    @Implementation
    protected static void nativeContextMenuCommand(long ptr, int commandId) {
        rec(ptr, "nativeContextMenuCommand", commandId);
    }

    // ---- Cookies, cache, PDF, proxy, blocking ----

    private static String host(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    @Implementation
    protected static void nativeSetCookie(long ptr, String url, String name, String value,
            boolean secure, boolean httpOnly, int sameSite) {
        if (rec(ptr, "nativeSetCookie", url, name, value, secure, httpOnly, sameSite) == null) return;
        // Cookies are kept by host and name only: the path is always "/", sameSite is dropped, and
        // the jar is shared by every browser, incognito or not, and outlives nativeClose until
        // reset().
        sCookies.computeIfAbsent(host(url), h -> new LinkedHashMap<>())
                .put(name, new DraderixBrowser.Cookie(name, value, host(url), "/", secure, httpOnly));
    }

    @Implementation
    protected static void nativeGetCookies(long ptr, DraderixBrowser browser, String url, long requestId) {
        Engine e = rec(ptr, "nativeGetCookies", url, requestId);
        if (e == null) return;
        e.browser = browser;
        List<DraderixBrowser.Cookie> list = new ArrayList<>(sCookies.getOrDefault(host(url), Map.of()).values());
        int n = list.size();
        String[] names = new String[n], values = new String[n], domains = new String[n], paths = new String[n];
        boolean[] secures = new boolean[n], httpOnlys = new boolean[n];
        for (int i = 0; i < n; i++) {
            DraderixBrowser.Cookie c = list.get(i);
            names[i] = c.name;
            values[i] = c.value;
            domains[i] = c.domain;
            paths[i] = c.path;
            secures[i] = c.secure;
            httpOnlys[i] = c.httpOnly;
        }
        call(e, "onCookiesVisited", requestId, names, values, domains, paths, secures, httpOnlys);
    }

    /** An empty name deletes every cookie of the URL's host. */
    @Implementation
    protected static void nativeDeleteCookies(long ptr, String url, String name) {
        if (rec(ptr, "nativeDeleteCookies", url, name) == null) return;
        if (name.isEmpty()) sCookies.remove(host(url));
        else sCookies.getOrDefault(host(url), new HashMap<>()).remove(name);
    }

    @Implementation
    protected static void nativeFlushCookies(long ptr) {
        rec(ptr, "nativeFlushCookies");
    }

    @Implementation
    protected static void nativeClearCache(long ptr) {
        rec(ptr, "nativeClearCache");
    }

    /** Writes a one-page PDF (the engine renders nothing) and reports whether it was written. */
    @Implementation
    protected static void nativePrintToPdf(long ptr, DraderixBrowser browser, String filePath, long requestId) {
        Engine e = rec(ptr, "nativePrintToPdf", filePath, requestId);
        if (e == null) return;
        e.browser = browser;
        // The same fixed one-page document is written whatever the browser shows.
        String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
                + "trailer<</Size 4/Root 1 0 R>>\n%%EOF\n";
        boolean ok;
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(pdf.getBytes(StandardCharsets.US_ASCII));
            ok = true;
        } catch (IOException ex) {
            ok = false;
        }
        call(e, "onPdfPrinted", requestId, filePath, ok);
    }

    @Implementation
    protected static boolean nativeSetProxy(long ptr, String mode, String server) {
        Engine e = rec(ptr, "nativeSetProxy", mode, server);
        // Only the mode name is checked; server is stored as given, even null or malformed, and no
        // request is routed through it.
        if (e == null || !PROXY_MODES.contains(mode)) return false;
        e.proxyMode = mode;
        e.proxyRules = server;
        return true;
    }

    @Implementation
    protected static int nativeGetBlockedCount(long ptr) {
        Engine e = sEngines.get(ptr);
        return e == null ? 0 : e.blockedCount;
    }

    // ---- Renderer counts: each live browser has a render process, with one frame once it shows a page ----

    @Implementation
    protected static void nativeReapUnusedRenderers() {
        // Here a browser loses its render process only if it has never shown a page, and showing
        // one later gives it back.
        for (Engine e : sEngines.values()) if (e.index < 0) e.hasRenderProcess = false;
    }

    @Implementation
    protected static int nativeActiveRenderProcessCount() {
        int n = 0;
        for (Engine e : sEngines.values()) if (e.hasRenderProcess) n++;
        return n;
    }

    @Implementation
    protected static int nativeZeroFrameRenderProcessCount() {
        int n = 0;
        for (Engine e : sEngines.values()) if (e.hasRenderProcess && e.index < 0) n++;
        return n;
    }

    @Implementation
    protected static int nativeTotalRenderFrameHostCount() {
        int n = 0;
        for (Engine e : sEngines.values()) if (e.hasRenderProcess && e.index >= 0) n++;
        return n;
    }

    @Implementation
    protected static int nativeClosedBrowserCount() {
        return sClosed;
    }

    @Implementation
    protected static int nativeLiveBrowserCount() {
        return sEngines.size();
    }
}
