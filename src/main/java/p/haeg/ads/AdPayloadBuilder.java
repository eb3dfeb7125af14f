package p.haeg.ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Finds an ad's JSON in its object graph: the first JSON object, JSON string or map, or a JSON
 * object nested in one, that holds at least {@code me} of the config's keys (all of them when
 * me is not given). The path to it is cached per AdObjectType like any reflection lookup.
 */
public class AdPayloadBuilder {

    public static void reset() {
    }

    public static JSONObject buildJson(AdObjectType key, Object obj, Integer me, List<String> keys, Integer maxDepth) {
        // With no object or no keys there is nothing to match.
        if (obj == null || keys == null || keys.isEmpty()) {
            return null;
        }
        // A null me means all keys. With 3 keys and me 2, a JSON holding any two of them matches.
        // With me 0, the first JSON found matches.
        int minKeys = me != null ? me : keys.size();
        // The payload is built once for the match test and again for the carrier found, so the
        // value is parsed twice.
        Object carrier = ReflectionUtils.findMatch(key, obj, value -> toPayload(value, minKeys, keys) != null, null, maxDepth);
        return carrier != null ? toPayload(carrier, minKeys, keys) : null;
    }

    /**
     * The JSON that the value stands for, or the first JSON object nested in it, holding at least
     * minKeys of the keys; null otherwise.
     */
    public static JSONObject toPayload(Object value, int minKeys, List<String> keys) {
        JSONObject json = null;
        if (value instanceof JSONObject) {
            json = (JSONObject) value;
        } else if (value instanceof Map) {
            // A map that cannot be turned into JSON counts as no match.
            try {
                json = new JSONObject((Map<?, ?>) value);
            } catch (RuntimeException ignored) {
                return null;
            }
        } else if (value instanceof String && ((String) value).trim().startsWith("{")) {
            try {
                json = new JSONObject((String) value);
            } catch (JSONException ignored) {
                return null;
            }
        }
        return json != null ? findPayload(json, minKeys, keys) : null;
    }

    private static JSONObject findPayload(JSONObject json, int minKeys, List<String> keys) {
        int count = 0;
        for (String key : keys) {
            if (json.has(key)) {
                count++;
            }
        }
        // The object itself is taken before any nested one, so the outermost match wins.
        if (count >= minKeys) {
            return json;
        }
        JSONArray names = json.names();
        // names() is null for an empty object.
        if (names == null) {
            return null;
        }
        // The search is depth first, in the order names() gives, and the first nested match is
        // returned.
        for (int i = 0; i < names.length(); i++) {
            JSONObject nested = findPayload(json.opt(names.optString(i)), minKeys, keys);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    /**
     * Only objects and arrays are searched. A JSON string nested inside is not parsed again.
     */
    private static JSONObject findPayload(Object value, int minKeys, List<String> keys) {
        if (value instanceof JSONObject) {
            return findPayload((JSONObject) value, minKeys, keys);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                JSONObject nested = findPayload(array.opt(i), minKeys, keys);
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }
}
