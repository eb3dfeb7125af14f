// Stand-in for Prebid's BuildConfig: only what this SDK calls (its presence, checked by name).
package org.prebid.mobile.core;

public final class BuildConfig {
}
