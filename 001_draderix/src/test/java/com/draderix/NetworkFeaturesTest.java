/*
 * Exercises a headless browser's network features: cookies, PDF printing, proxy modes, a request
 * interceptor, ad-block lists, and loading EasyList from cache or download. setUp registers an
 * interception listener that writes each request's URL, method and blocked flag into mSeen, in
 * order. The EasyList tests read their result from the "Draderix" log tag through easyListLog().
 */
package com.draderix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.engine.ShadowDraderixBrowser.calls;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

/** Ad blocking, cookies, PDF, proxy and the request interceptor. */
@RunWith(RobolectricTestRunner.class)
public class NetworkFeaturesTest {
    /**
     * A filter list with a header, a comment line, a blank line and two rules. Loading it is
     * expected to count 2, so the header, comment and blank lines are not counted as rules.
     */
    private static final String RULES = "[Adblock Plus 2.0]\n! a comment\n\n||ads.test^\n/banner/\n";
    private final List<String> mSeen = new ArrayList<>();
    private Application mApp;
    private DraderixBrowser mBrowser;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Draderix.setupProcess(mApp);
        mBrowser = new DraderixBrowser();
        mBrowser.setOnRequestInterceptedListener((url, method, blocked) -> mSeen.add(url + " " + method + " " + blocked));
    }

    /**
     * Flattens cookies to "name=value domainpath[ secure][ httponly];" so one string compares a
     * whole answer. An empty list gives "".
     */
    private static String describe(List<DraderixBrowser.Cookie> cookies) {
        StringBuilder sb = new StringBuilder();
        for (DraderixBrowser.Cookie c : cookies) {
            sb.append(c.name).append('=').append(c.value).append(' ').append(c.domain).append(c.path)
                    .append(c.secure ? " secure" : "").append(c.httpOnly ? " httponly" : "").append(';');
        }
        return sb.toString();
    }

    @Test
    public void cookiesAreSetReadAndDeleted() {
        List<String> answers = new ArrayList<>();
        // The cookie comes back with path "/" even though the URL's path is /x.
        mBrowser.setCookie("https://a.test/x", "sid", "1", true, true, DraderixBrowser.SAME_SITE_STRICT);
        mBrowser.setCookie("https://a.test/", "lang", "en");
        mBrowser.setCookie("https://b.test/", "other", "2");
        // A page on a.test gets both a.test cookies, in the order they were set, and none from
        // b.test.
        mBrowser.getCookies("https://a.test/page", c -> answers.add(describe(c)));
        mBrowser.deleteCookies("https://a.test/", "sid");
        mBrowser.getCookies("https://a.test/", c -> answers.add(describe(c)));
        // A null name deletes every cookie for the URL, so the next read is "".
        mBrowser.deleteCookies("https://a.test/", null);
        mBrowser.getCookies("https://a.test/", c -> answers.add(describe(c)));
        mBrowser.getCookies("https://b.test/", c -> answers.add(describe(c)));
        mBrowser.flushCookies();
        // Both are checked as the last two engine calls.
        mBrowser.clearCache();
        assertEquals(Arrays.asList("sid=1 a.test/ secure httponly;lang=en a.test/;", "lang=en a.test/;", "",
                "other=2 b.test/;"), answers);
        List<String> calls = calls(mBrowser);
        assertEquals(Arrays.asList("nativeFlushCookies", "nativeClearCache"), calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void printToPdfWritesTheFileOrReportsFailure() throws Exception {
        List<String> answers = new ArrayList<>();
        File pdf = new File(mApp.getCacheDir(), "page.pdf");
        // The callback gets the path and a success flag. A directory that doesn't exist gives
        // false rather than an exception.
        mBrowser.printToPdf(pdf.getPath(), (path, ok) -> answers.add(path + " " + ok));
        String missing = new File(mApp.getCacheDir(), "no/such/dir/page.pdf").getPath();
        mBrowser.printToPdf(missing, (path, ok) -> answers.add(path + " " + ok));
        assertEquals(Arrays.asList(pdf.getPath() + " true", missing + " false"), answers);
        byte[] head = Arrays.copyOf(Files.readAllBytes(pdf.toPath()), 5);
        assertArrayEquals("%PDF-".getBytes(StandardCharsets.US_ASCII), head);
    }

    @Test
    public void proxyModesStickAndUnknownOnesAreRefused() {
        // Each named mode is accepted with null rules.
        for (String mode : new String[] {DraderixBrowser.PROXY_SYSTEM, DraderixBrowser.PROXY_AUTO_DETECT,
                DraderixBrowser.PROXY_PAC, DraderixBrowser.PROXY_DIRECT}) {
            assertTrue(mBrowser.setProxy(mode, null));
        }
        // A bare host:port sets the fixed_servers mode with those rules.
        assertTrue(mBrowser.setProxy("proxy.test:8080"));
        ShadowDraderixBrowser.Engine engine = ShadowDraderixBrowser.of(mBrowser);
        assertEquals("fixed_servers proxy.test:8080", engine.proxyMode + " " + engine.proxyRules);
        // An unknown mode returns false.
        assertFalse(mBrowser.setProxy("socks-everything", "x"));
        // Clearing sets the direct mode with null rules.
        assertTrue(mBrowser.clearProxy());
        assertEquals("direct null", engine.proxyMode + " " + engine.proxyRules);
        mBrowser.close();
        // After close, even a known mode returns false.
        assertFalse(mBrowser.setProxy(DraderixBrowser.PROXY_DIRECT, null));
    }

    @Test
    public void anInterceptorBlocksRequestsAndCountsThem() {
        // The interceptor returns true to block. Here it blocks by URL alone.
        mBrowser.setRequestInterceptor((url, method, mainFrame) -> url.contains("evil"));
        mBrowser.loadUrl("https://good.test/");
        mBrowser.loadUrl("https://evil.test/");
        // A blocked load leaves the previous page current. The listener still reports both
        // requests as GET, with their blocked flags.
        assertEquals("https://good.test/", mBrowser.getUrl());
        assertEquals(1, mBrowser.getBlockedCount());
        assertEquals(Arrays.asList("https://good.test/ GET false", "https://evil.test/ GET true"), mSeen);
    }

    @Test
    public void adBlockListsCountRulesAndBlockMatchingRequests() throws Exception {
        File list = new File(mApp.getCacheDir(), "rules.txt");
        Files.write(list.toPath(), RULES.getBytes(StandardCharsets.UTF_8));
        // The domain rule blocks ads.test and the /banner/ rule blocks the image path. That makes
        // the blocked count 2, while site.test loads.
        assertEquals(2, Draderix.loadAdBlockList(list.getPath()));
        mBrowser.loadUrl("https://ads.test/track.js");
        mBrowser.loadUrl("https://site.test/banner/1.png");
        mBrowser.loadUrl("https://site.test/");
        assertEquals("https://site.test/", mBrowser.getUrl());
        assertEquals(2, mBrowser.getBlockedCount());
        assertEquals("https://ads.test/track.js GET true", mSeen.get(0));
    }

    @Test
    public void aFreshCachedEasyListIsLoadedWithoutDownloading() throws Exception {
        // With easylist.txt already in the files dir, the log shows a load of 2 rules rather than
        // a download message.
        Files.write(new File(mApp.getFilesDir(), "easylist.txt").toPath(), RULES.getBytes(StandardCharsets.UTF_8));
        assertEquals("EasyList loaded: 2 rules", easyListLog());
    }

    @Test
    public void aDownloadThatFailsMidwayLeavesNoCachedList() throws Exception {
        // Sets a process-wide https handler whose stream throws IOException("reset") on the first
        // read. Other protocols return null and fall back to the default handlers. URL accepts
        // this factory only once per JVM.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    @Override public void connect() {}
                    @Override public InputStream getInputStream() {
                        return new InputStream() {
                            @Override public int read() throws IOException { throw new IOException("reset"); }
                        };
                    }
                };
            }
        });
        assertEquals("EasyList download failed: reset", easyListLog());
        // A download that fails partway leaves no easylist.txt behind.
        assertFalse(new File(mApp.getFilesDir(), "easylist.txt").exists());
    }

    /**
     * Starts the load, then polls the "Draderix" tag every 10 ms up to 200 times, about 2 s. It
     * returns the last EasyList message found in the first pass that has one, or null if none
     * appears in time.
     */
    private String easyListLog() throws InterruptedException {
        Draderix.downloadAndLoadEasyList(mApp);
        String loaded = null;
        for (int i = 0; i < 200 && loaded == null; i++) {
            Thread.sleep(10);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Draderix")) {
                if (item.msg.startsWith("EasyList")) loaded = item.msg;
            }
        }
        return loaded;
    }
}
