package p.haeg.ads;

import com.appharbr.sdk.engine.AdBlockReason;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Decides what to do with a URL from the block list's "domains" (block and send) and "clkDomains"
 * (report and send). Each is an object from a domain or text fragment to the id of the reason; an
 * entry without a numeric id counts as BLOCKED_DOMAIN. A URL containing an entry, ignoring case,
 * matches it. Verdicts are kept per URL until clear or release.
 */
public class UrlDecisionEngine {

    public final ConcurrentHashMap<String, UrlViolation> verdicts = new ConcurrentHashMap<>();

    /**
     * The type is the one the page gave with the URL; the verdict rests on the URL alone.
     */
    public UrlViolation evaluate(String url, String type) {
        // A null URL is cached under the empty key, since ConcurrentHashMap takes no null keys.
        // The empty text always gets VERIFIED.
        String key = url == null ? "" : url;
        UrlViolation verdict = verdicts.get(key);
        // Two threads may both match a new URL; the later put wins. Verdicts are not rechecked
        // when the block list changes, only after clear.
        if (verdict == null) {
            verdict = match(key);
            verdicts.put(key, verdict);
        }
        return verdict;
    }

    /**
     * The first "domains" entry found in the text, else the first "clkDomains" one, else VERIFIED.
     */
    public UrlViolation match(String text) {
        // Domains are checked first, so a URL in both lists is blocked rather than only reported.
        UrlViolation verdict = match(text, SdkConfigHolder.INSTANCE.getBlockListConfig().getDomains(), ViolationAction.BLOCK_AND_SEND);
        if (verdict == null) {
            verdict = match(text, SdkConfigHolder.INSTANCE.getBlockListConfig().getClkDomains(), ViolationAction.REPORT_AND_SEND);
        }
        // VERIFIED is cached too, so a URL with no match is matched only once.
        return verdict != null ? verdict : new UrlViolation(ViolationAction.VERIFIED, AdBlockReason.OTHER, null, text);
    }

    public UrlViolation match(String text, JSONObject entries, ViolationAction action) {
        if (text == null || text.isEmpty() || entries == null) return null;
        String lowerText = text.toLowerCase(Locale.ROOT);
        Iterator<String> keys = entries.keys();
        while (keys.hasNext()) {
            String entry = keys.next();
            if (!entry.isEmpty() && lowerText.contains(entry.toLowerCase(Locale.ROOT))) {
                // optInt also reads a numeric string; any other value gives the BLOCKED_DOMAIN id.
                AdBlockReason reason = AdBlockReason.fromId(entries.optInt(entry, AdBlockReason.BLOCKED_DOMAIN.getId()));
                return new UrlViolation(action, reason, entry, text);
            }
        }
        return null;
    }

    public void clear() {
        verdicts.clear();
    }

    public void release() {
        verdicts.clear();
    }
}
