package p.haeg.ads;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson parsing of config sections, and the block-list check of an ad's payload: every string in
 * the payload, and every other object that the JSON writes as text (such as an image's Uri), is
 * matched against the block list as a URL would be.
 */
public class GsonUtil extends UrlDecisionEngine {

    public static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * One reason per matching block-list entry; empty when nothing matches or the payload is null.
     */
    public Set<BlockReason> parseBlockReasons(JSONObject payload) throws JSONException {
        Map<String, BlockReason> found = new HashMap<>();
        if (payload != null) {
            // The payload is copied through its text, so the collection never touches the caller's
            // object.
            List<String> texts = JsonUtils.collectStringsInto(new JSONObject(payload.toString()), new ArrayList<>());
            for (String text : texts) {
                UrlViolation verdict = match(text);
                // Verified matches are dropped, and only the first violation per block-list entry
                // is kept. Example: three URLs matching one entry give one reason.
                if (verdict.getAction() != ViolationAction.VERIFIED && !found.containsKey(verdict.entry)) {
                    found.put(verdict.entry, verdict);
                }
            }
        }
        // A new set, so changing it does not affect the map.
        return new HashSet<>(found.values());
    }

    public Set<BlockReason> findBlockReasons(JSONObject payload) throws JSONException {
        return parseBlockReasons(payload);
    }

    public void clearCache() {
        clear();
    }
}
