/*
 * Names why SDK startup failed; INTERNAL_ERROR is the only reason.
 */
package com.appharbr.sdk.engine;

public enum InitializationFailureReason {
    INTERNAL_ERROR
}
