package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * The app's listener for blocked ads; called on the main thread.
 */
public interface AHListener {
    /**
     * reasons may list more than one cause for the same ad.
     */
    void onAdBlocked(Object ad, String placement, AdFormat adFormat, AdBlockReason[] reasons);
}
