/*
 * Whether an ad was analyzed on load, will be on display, or not at all.
 */
package com.appharbr.sdk.engine.diagnostic;

public enum AHAdAnalyzedResult {
    ANALYZED_SUCCESSFULLY_ON_AD_LOAD,
    WILL_ANALYZE_ON_DISPLAY,
    NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH
}
