// Part of the engine's stand-in: ends the "process" after each test, as Robolectric resets its
// own shadows, so the next test starts the SDK in a new one.
package stubs.engine;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class EngineProcess implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowDraderix.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
