// Stand-in for Pangle's BuildConfig: only what this SDK calls (its presence, checked by name).
package com.bytedance.sdk.openadsdk;

public final class BuildConfig {
}
