// Stand-in for Chromium's org.chromium.base.PathUtils: the private data folder's suffix.
package org.chromium.base;

public class PathUtils {
    private static String sSuffix;

    public static void setPrivateDataDirectorySuffix(String suffix) {
        sSuffix = suffix;
    }
}
