// Stand-in for Chromium's ExternalNavigationHelper: what a delegate may be handed to finish an
// external navigation later.
package org.chromium.components.external_intents;

public interface ExternalNavigationHelper {}
