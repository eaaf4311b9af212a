// Stand-in for the content layer's registry of the Mojo interfaces a page can reach.
package org.chromium.content_public.browser;

import java.util.HashMap;
import java.util.Map;

public class InterfaceRegistry {
    private static final Map<String, Integer> sRegistrations = new HashMap<>();

    /** Makes {@code interfaceName} available to pages. */
    public static void addInterface(String interfaceName) {
        sRegistrations.merge(interfaceName, 1, Integer::sum);
    }

    /** How often {@code interfaceName} was registered; 0 means pages don't have it. */
    public static int getRegistrationCount(String interfaceName) {
        return sRegistrations.getOrDefault(interfaceName, 0);
    }
}
