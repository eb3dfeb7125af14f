package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;

/**
 * Also told whether a full-screen ad was analyzed.
 */
public interface AHAnalyze extends AHListener {
    /**
     * result tells whether the ad was analyzed at load, will be analyzed on display, or not at
     * all.
     */
    void onAdAnalyzed(Object ad, AdFormat adFormat, String adUnit, AHAdAnalyzedResult result);
}
