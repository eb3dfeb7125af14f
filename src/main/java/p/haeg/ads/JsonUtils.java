package p.haeg.ads;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class JsonUtils {

    /**
     * Translates a key and value to a url param. used to translates a json key and value to
     * a simple string.
     *
     * @param key    json key to translate
     * @param value  json key value to translate
     * @param prefix text put before the param
     * @return simple formatted url param string
     * @throws JSONException                JSON Object was not correctly created.
     * @throws UnsupportedEncodingException charset is not supported
     */
    public static String toUrlParam(final String key, final String value, final String prefix) throws JSONException, UnsupportedEncodingException {
        // URLEncoder encodes spaces as "+"; they are replaced by "%20", so "a b" becomes "a%20b".
        return prefix + key + "=" + URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    /**
     * Flatten this json. using this method we will handle duplicates
     * (params with the same name) and flat the json into one
     * hierarchy.
     * i.e: we have a json object with params string with value a,
     * and inside this there is another json object again with params string with value a
     * then the flattened json object will hold a single string params with value a,
     */
    public static JSONObject flattenJson(JSONObject src) {
        final JSONObject dest = new JSONObject();
        try {
            // The shared set holds values already seen across all nesting levels during one
            // flatten.
            return flattenInto(src, dest, new HashSet<>());
        } catch (JSONException e) {
            // On a read or write error the keys copied so far are returned.
            return dest;
        }
    }

    /**
     * Convert the json object to url params
     *
     * @return this json in url params structure
     * @throws JSONException                JSON Object was not correctly created.
     * @throws UnsupportedEncodingException charset is not supported
     */
    public static String toQueryString(final JSONObject jsonObject) throws JSONException, UnsupportedEncodingException {
        StringBuilder queryString = new StringBuilder();
        // An empty object gives an empty string and no leading separator.
        if (jsonObject.length() == 0) return "";

        final JSONArray names = jsonObject.names();
        // The first pair has no prefix; each later one gets "&", e.g. {a:1,b:2} becomes "a=1&b=2".
        final String firstKey = names.getString(0);
        queryString.append(toUrlParam(firstKey, jsonObject.getString(firstKey), ""));

        if (jsonObject.length() == 1) return queryString.toString();

        for (int i = 1; i < jsonObject.names().length(); ++i) {
            final String key = names.getString(i);
            // getString coerces numbers and booleans to text, and nested objects to their JSON
            // text.
            final String param = jsonObject.getString(key);

            queryString.append(toUrlParam(key, param, "&"));
        }

        return queryString.toString();
    }

    /**
     * Produces [0, 1, ..., length-1], used as names to turn an array into an object keyed by
     * position.
     */
    public static JSONArray indexArray(final int length) {
        final JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < length; i++) {
            jsonArray.put(i);
        }
        return jsonArray;
    }

    public static List<String> collectStrings(final JSONObject src) {
        final ArrayList<String> result = new ArrayList<>();
        try {
            return collectStringsInto(src, result);
        } catch (JSONException e) {
            return result;
        }
    }

    /**
     * Depth-first walk adding every string value; arrays become objects keyed by index, so their
     * strings are visited too.
     */
    public static List<String> collectStringsInto(final JSONObject src, final List<String> result) throws JSONException {
        final Iterator<String> iterator = src.keys();

        while (iterator.hasNext()) {
            final String key = iterator.next();
            final Object value = src.get(key);

            if (value instanceof String) {
                result.add((String) value);
            } else if (value instanceof JSONObject) {
                collectStringsInto((JSONObject) value, result);
            } else if (value instanceof JSONArray) {
                final JSONArray jsonValue = src.getJSONArray(key);

                // toJSONObject needs a non-empty names array, so empty arrays are skipped.
                if (jsonValue.length() > 0) {
                    final JSONArray indexArray = indexArray(jsonValue.length());
                    final JSONObject values = jsonValue.toJSONObject(indexArray);
                    collectStringsInto(values, result);
                }
            }
        }

        return result;
    }

    /**
     * Flatten the src json into a dest object
     * @param src source json to flat
     * @param dest dest json as flat object result
     * @param exist values already added
     * @return dest json as flat object result
     * @throws JSONException a value could not be read or written
     */
    public static JSONObject flattenInto(final JSONObject src, final JSONObject dest, Set<Object> exist) throws JSONException {
        final Iterator<String> iterator = src.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            final Object value = src.get(key);

            // Nested objects and arrays add their keys straight into dest, so the hierarchy is
            // lost.
            if (value instanceof JSONObject) {
                // this key is a json so we recursively flatten it
                flattenInto((JSONObject) value, dest, exist);
            } else if (value instanceof JSONArray) {
                final JSONArray jsonValue = src.getJSONArray(key);
                if (jsonValue.length() > 0) {
                    final JSONArray indexArray = indexArray(jsonValue.length());
                    final JSONObject values = jsonValue.toJSONObject(indexArray);
                    flattenInto(values, dest, exist);
                }
            } else if (exist.contains(value)) {
                // we ignore keys with the same value
            } else {
                exist.add(value);

                // A repeated key with a new value is stored as key_N with N in 0..99999; two such
                // suffixes can collide and overwrite.
                if (dest.has(key)) {
                    // we found duplicates but with different values
                    // that means that we found new key (that already exists).
                    // so we append a random number to the key name.
                    dest.put(appendRandomSuffix(key), value);
                } else if (key.equalsIgnoreCase("vast_xml")) {
                    // each value parsed from the xml gets its own key
                    addVastXml(value, dest);
                } else {
                    dest.put(key, value);
                }

            }
        }
        return dest;
    }

    /**
     * Each text node of the XML string goes under its own random-suffixed key; parse errors drop
     * the rest silently.
     */
    public static void addVastXml(Object value, final JSONObject dest) {
        try {
            if (value instanceof String) {
                final Set<String> values = XmlTextUtils.parseTextNodes((String) value);

                for (String xmlValue : values) {
                    dest.put(appendRandomSuffix("vast_xml"), xmlValue);
                }
            }
        } catch (XmlPullParserException | IOException | JSONException ignored) {
        }
    }

    public static String appendRandomSuffix(String name) {
        return name + "_" + new Random().nextInt(100000);
    }

    /**
     * Converts java object to json object
     *
     * @param object Object to be converted
     * @return a json object that matches object data
     */
    public static JSONObject toJsonObject(final Object object) {

        final Gson gson = new GsonBuilder().create();

        try {
            final String serialized = gson.toJson(object);
            // Gson writes "null" for a null object, which new JSONObject rejects, giving an empty
            // object.
            if (!TextUtils.isEmpty(serialized)) {
                return new JSONObject(serialized);
            }
        } catch (JSONException | JsonIOException ex) {
            ex.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Converts java object to json object, skipping what the strategy excludes
     *
     * @param object Object to be converted
     * @return a json object that matches object data, or null if it could not be built
     */
    public static JSONObject toJsonObjectExcluding(final Object object, final ExclusionStrategy strategy) {

        final Gson gson = new GsonBuilder()
                .addSerializationExclusionStrategy(strategy)
                .addDeserializationExclusionStrategy(strategy)
                .create();

        try {
            final String serialized = gson.toJson(object);
            if (!TextUtils.isEmpty(serialized)) {
                return new JSONObject(serialized);
            }
        } catch (JSONException | JsonIOException ex) {
            ex.printStackTrace();
        }
        return null;
    }


}
