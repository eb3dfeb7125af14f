package p.haeg.ads;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdStateResult;

import java.util.Objects;

/**
 * One verdict of the block list on an ad: what to do, why, and which block-list entry matched in
 * which text. Reports carry it as an item, so its fields are what the backend receives.
 */
public class BlockReason {

    public final ViolationAction action;
    public final AdBlockReason reason;
    /**
     * The block-list entry that matched.
     */
    public final String entry;
    /**
     * The URL or payload text the entry was found in.
     */
    public final String value;

    public BlockReason(ViolationAction action, AdBlockReason reason, String entry, String value) {
        this.action = action;
        this.reason = reason;
        this.entry = entry;
        this.value = value;
    }

    /**
     * With reportOnly, a blocking action is turned into its reporting one.
     */
    public ViolationAction getAction(boolean reportOnly) {
        if (reportOnly) {
            // Only the two blocking actions change; the reporting ones and any other action are
            // returned as they are.
            if (action == ViolationAction.BLOCK_AND_SEND) return ViolationAction.REPORT_AND_SEND;
            if (action == ViolationAction.BLOCK_ONLY) return ViolationAction.REPORT_ONLY;
        }
        return action;
    }

    /**
     * getBlockReason and getAdBlockReason return the same value.
     */
    public AdBlockReason getBlockReason() {
        return reason;
    }

    public AdBlockReason getAdBlockReason() {
        return reason;
    }

    /**
     * Two verdicts are the same when they name the same entry, reason and action, wherever the
     * entry was found.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BlockReason)) return false;
        BlockReason that = (BlockReason) other;
        // value is left out of both equals and hashCode, so a set keeps one verdict per entry,
        // reason and action, however many texts it was found in.
        return action == that.action && reason == that.reason && Objects.equals(entry, that.entry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, reason, entry);
    }

    /**
     * The ad state this verdict leads to.
     */
    public AdStateResult getAdState() {
        // Uses the stored action; reportOnly is not applied here.
        switch (action) {
            case BLOCK_ONLY:
            case BLOCK_AND_SEND:
                return AdStateResult.BLOCKED;
            case REPORT_ONLY:
            case REPORT_AND_SEND:
                return AdStateResult.REPORTED;
            // Any action not listed above leaves the ad verified.
            default:
                return AdStateResult.VERIFIED;
        }
    }
}
