package com.appharbr.sdk.engine;

import java.util.HashSet;
import java.util.Set;

/**
 * The verdict on one ad, with the reasons it was blocked or reported.
 */
public class AdResult {

    /**
     * Public and mutable; merge adds to these sets in place.
     */
    public Set<AdBlockReason> blockReasons = new HashSet<>();
    public Set<AdBlockReason> reportReasons = new HashSet<>();
    private AdStateResult adStateResult;

    public AdResult(AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    public AdStateResult getAdStateResult() {
        return adStateResult;
    }

    /**
     * Takes the new state only when it is stronger than the current one.
     */
    public void changeAdStateIfNeeded(AdStateResult newState) {
        // Strength is the declaration order of AdStateResult: VERIFIED then BLOCKED becomes
        // BLOCKED, while BLOCKED then VERIFIED stays BLOCKED. A null state is ignored.
        if (newState != null && newState.ordinal() > adStateResult.ordinal()) {
            adStateResult = newState;
        }
    }

    /**
     * Adds the other result's reasons and state into this one, and returns this one.
     */
    public AdResult merge(AdResult other) {
        if (other != null) {
            changeAdStateIfNeeded(other.adStateResult);
            blockReasons.addAll(other.blockReasons);
            reportReasons.addAll(other.reportReasons);
        }
        return this;
    }

    /**
     * Only the reasons are cleared; the state is kept.
     */
    public void releaseResources() {
        blockReasons.clear();
        reportReasons.clear();
    }
}
