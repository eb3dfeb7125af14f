package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.InitializationFailureReason;

/**
 * Told once whether the SDK started.
 */
public interface OnAppHarbrInitializationCompleteListener {
    void onSuccess();

    /**
     * reason can only be INTERNAL_ERROR, the enum's one value.
     */
    void onFailure(InitializationFailureReason reason);
}
