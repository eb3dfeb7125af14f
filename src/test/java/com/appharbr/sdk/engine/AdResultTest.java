/*
 * Checks two AdResult rules: its state only moves to a stronger one, and merge folds another
 * result into the receiver.
 */
package com.appharbr.sdk.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AdResultTest {

    @Test
    public void stateOnlyEscalatesAndMergeKeepsTheStrongest() {
        AdResult result = new AdResult(AdStateResult.UNKNOWN);
        result.changeAdStateIfNeeded(AdStateResult.BLOCKED);
        result.changeAdStateIfNeeded(AdStateResult.REPORTED);
        result.changeAdStateIfNeeded(AdStateResult.VERIFIED);
        // BLOCKED outranks the weaker REPORTED and VERIFIED set after it, so it stays.
        assertEquals(AdStateResult.BLOCKED, result.getAdStateResult());

        AdResult verified = new AdResult(AdStateResult.VERIFIED);
        AdResult reported = new AdResult(AdStateResult.REPORTED);
        reported.reportReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        // Merge returns its receiver, which takes the stronger state and the other result's report
        // reasons.
        assertSame(verified, verified.merge(reported));
        assertEquals(AdStateResult.REPORTED, verified.getAdStateResult());
        assertEquals(reported.reportReasons, verified.reportReasons);
    }
}
