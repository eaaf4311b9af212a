// Stand-in for Chromium's org.chromium.base.CommandLine: the browser's switches.
package org.chromium.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandLine {
    private static CommandLine sInstance;
    private final Map<String, String> mSwitches = new LinkedHashMap<>();

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static void init(String[] args) {
        sInstance = new CommandLine();
        if (args == null) return;
        for (String arg : args) {
            // Turns every argument into a switch, dashed or not and the first one included, while
            // Chromium's CommandLine takes the first argument as the program and only dashed ones
            // as switches.
            String s = arg.replaceFirst("^--", "");
            int eq = s.indexOf('=');
            if (eq < 0) sInstance.appendSwitch(s);
            else sInstance.appendSwitchWithValue(s.substring(0, eq), s.substring(eq + 1));
        }
    }

    public static CommandLine getInstance() {
        return sInstance;
    }

    public void appendSwitch(String name) {
        mSwitches.put(name, "");
    }

    public void appendSwitchWithValue(String name, String value) {
        mSwitches.put(name, value);
    }

    public boolean hasSwitch(String name) {
        return mSwitches.containsKey(name);
    }

    public String getSwitchValue(String name) {
        return mSwitches.get(name);
    }
}
