package p.haeg.ads;

import com.appharbr.sdk.engine.AdBlockReason;

/**
 * The verdict on one URL a WebView loaded; it goes into the block and report uploads as it is.
 */
public class UrlViolation extends BlockReason {

    /**
     * The fields live in BlockReason; this class only adds typed getters for action and reason.
     */
    public UrlViolation(ViolationAction action, AdBlockReason reason, String entry, String url) {
        super(action, reason, entry, url);
    }

    public ViolationAction getAction() {
        return action;
    }

    public AdBlockReason getReason() {
        return reason;
    }
}
