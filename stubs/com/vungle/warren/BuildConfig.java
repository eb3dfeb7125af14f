// Stand-in for Vungle's BuildConfig: the class this SDK probes by name to see that Vungle is present.
package com.vungle.warren;

public final class BuildConfig {
}
