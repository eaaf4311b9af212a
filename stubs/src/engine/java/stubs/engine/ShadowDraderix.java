// Stand-in for the browser engine's native library, SDK-wide part: a Robolectric shadow of the
// native methods of com.draderix.Draderix. It keeps the folders it was started with and the
// loaded ad-block rules. Each test starts as a new process: reset() clears this state and the
// process-wide state of the SDK and of Chromium's Java stand-ins.
package stubs.engine;

import com.draderix.Draderix;
import com.draderix.payments.CefPaymentInterfaceRegistrar;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.chromium.base.ApplicationStatus;
import org.chromium.base.CommandLine;
import org.chromium.base.ContextUtils;
import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.content_public.browser.InterfaceRegistry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(Draderix.class)
public class ShadowDraderix {
    /** What nativeInitialize answers; a test sets non-zero to play a failing native start. */
    public static int initResult;
    public static String cacheDir;
    public static String dataDir;
    static final List<String> sRules = new ArrayList<>();

    @Implementation
    protected static int nativeInitialize(String cache, String data) {
        if (initResult != 0) return initResult;
        cacheDir = cache;
        dataDir = data;
        return 0;
    }

    @Implementation
    protected static void nativeShutdown() {
        cacheDir = null;
        dataDir = null;
        sRules.clear();
    }

    /** Loads the rules of a filter list: blank, "!" comment and "[Adblock ...]" lines are none. */
    @Implementation
    protected static int nativeLoadAdBlockList(String filePath) {
        List<String> rules = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(filePath))) {
                String rule = line.trim();
                if (!rule.isEmpty() && !rule.startsWith("!") && !rule.startsWith("[")) rules.add(rule);
            }
        } catch (IOException e) {
            return 0;
        }
        sRules.clear();
        sRules.addAll(rules);
        return rules.size();
    }

    /** The first loaded rule that {@code url} matches, or null. */
    static String matchingRule(String url) {
        for (String rule : sRules) {
            String text = rule.replace("||", "").replace("^", "");
            if (!text.isEmpty() && url.contains(text)) return rule;
        }
        return null;
    }

    /** Called after each test by {@link EngineProcess}. */
    public static void reset() {
        initResult = 0;
        nativeShutdown();
        ShadowDraderixBrowser.reset();
        ReflectionHelpers.setStaticField(Draderix.class, "sInitialized", false);
        ReflectionHelpers.setStaticField(Draderix.class, "sProcessSetUp", false);
        ReflectionHelpers.setStaticField(ContextUtils.class, "sApplicationContext", null);
        ReflectionHelpers.setStaticField(CommandLine.class, "sInstance", null);
        ReflectionHelpers.setField(LibraryLoader.getInstance(), "mInitialized", false);
        ReflectionHelpers.setField(LibraryLoader.getInstance(), "mLibraryProcessType", 0);
        LibraryLoader.getInstance().setLoadFailureForTesting(null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(ApplicationStatus.class, "sActivities").clear();
        ReflectionHelpers.setStaticField(CefPaymentInterfaceRegistrar.class, "sRegistered", false);
        ReflectionHelpers.<Map<?, ?>>getStaticField(InterfaceRegistry.class, "sRegistrations").clear();
    }
}
