/*
 * Runs the SDK end to end inside a Robolectric test. It sets up the process, builds an Activity
 * whose content is a browser's surface container, and hooks listeners that print URL, title and
 * loading changes. It then loads two pages, goes back, sets and reads a cookie, captures a bitmap
 * and closes the browser. Idling the main looper lets work posted there run before results are
 * printed or the browser is closed.
 */
package com.draderix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.draderix.Draderix;
import com.draderix.DraderixBrowser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's use of the SDK, with Robolectric as the Android host and the engine's stand-in in
 * stubs/ beneath it. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserExample {
    /** The app's Activity: the browser's container is its content. */
    public static class BrowserActivity extends Activity {
        DraderixBrowser mBrowser;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The browser is created in onCreate because createWithSurface takes the Activity; the
            // test reads it back from mBrowser.
            mBrowser = DraderixBrowser.createWithSurface(this);
            setContentView(mBrowser.getSurfaceContainer());
        }
    }

    @Test
    public void run() {
        // Runs before the Activity is built, because building it runs onCreate, which already
        // creates a browser.
        Draderix.setupProcess(RuntimeEnvironment.getApplication());
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        DraderixBrowser browser = activity.mBrowser;
        System.out.println("SDK " + Draderix.getVersion() + " initialized: " + Draderix.isInitialized());
        // Listeners are set before any load so that the changes from the first load are printed
        // too.
        browser.setOnUrlChangedListener(url -> System.out.println("URL: " + url));
        browser.setOnTitleChangedListener(title -> System.out.println("title: " + title));
        browser.setOnLoadingStateChangedListener((loading, back, forward) ->
                System.out.println("loading: " + loading + " canGoBack: " + back + " canGoForward: " + forward));

        browser.loadUrl("https://example.com/");
        // The second load gives the history an earlier entry, which canGoBack and goBack below act
        // on.
        browser.loadHtml("<html><head><title>Hello from Draderix</title></head><body>Hi</body></html>");
        // Lets work posted to the main looper within 2 s run, so both loads are handled before
        // history is queried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("canGoBack: " + browser.canGoBack());
        browser.goBack();
        System.out.println("after goBack: " + browser.getUrl());

        browser.setCookie("https://example.com/", "session", "42");
        browser.getCookies("https://example.com/", cookies -> {
            for (DraderixBrowser.Cookie c : cookies) {
                System.out.println("cookie: " + c.name + "=" + c.value + " domain " + c.domain);
            }
        });
        browser.captureBitmap(bitmap -> System.out.println(
                "captured: " + bitmap.getWidth() + "x" + bitmap.getHeight()));
        // Runs any cookie or capture callback posted to the main looper before the browser is
        // closed.
        shadowOf(Looper.getMainLooper()).idle();
        browser.close();
        System.out.println("closed; live browsers: " + DraderixBrowser.liveBrowserCount());
    }
}
