// Stand-in for Meta Audience Network's BuildConfig: the class this SDK probes by name to see that the network is present.
package com.facebook.ads;

public final class BuildConfig {
}
