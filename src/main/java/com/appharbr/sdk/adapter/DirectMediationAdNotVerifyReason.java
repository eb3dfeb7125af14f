/*
 * Reasons given to onAdNotVerified when an ad goes unverified.
 */
package com.appharbr.sdk.adapter;

public enum DirectMediationAdNotVerifyReason {
    AD_NETWORK_NOT_SUPPORTED,
    AD_VALIDATED_ON_DISPLAY,
    TIMEOUT
}
