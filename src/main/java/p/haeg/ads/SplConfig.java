package p.haeg.ads;

import android.text.TextUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;

/**
 * The "spl" patterns of the SDK config, joined into one alternation.
 */
public class SplConfig {

    public Pattern pattern;

    /**
     * A null or empty array, or an invalid pattern, leaves no pattern. Empty entries are skipped.
     */
    public void load(JSONArray patterns) {
        // Cleared first, so a failed load leaves no pattern rather than the previous one.
        pattern = null;
        if (patterns == null) {
            return;
        }
        StringBuilder alternation = new StringBuilder();
        for (int i = 0; i < patterns.length(); i++) {
            String entry = patterns.optString(i, "");
            if (TextUtils.isEmpty(entry)) {
                continue;
            }
            if (alternation.length() > 0) {
                alternation.append('|');
            }
            // Each entry gets its own group so its own | stays inside it: ["a|b", "c"] gives
            // (?:a|b)|(?:c).
            alternation.append("(?:").append(entry).append(')');
        }
        if (alternation.length() == 0) {
            return;
        }
        try {
            // One invalid entry drops the whole pattern.
            pattern = Pattern.compile(alternation.toString());
        } catch (PatternSyntaxException e) {
            Logger.logWarning("Invalid spl pattern in config", e);
        }
    }

    public Pattern getPattern() {
        return pattern;
    }
}
