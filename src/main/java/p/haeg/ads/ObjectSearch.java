/*
 * Searches an object graph by reflection for strings that contain a search term, and remembers per
 * ad object type the field path where a single hit was found. Each scanning entry point
 * (findMatchCached, findAllMatches, findFirst, findAll) lowercases the term, creates a fresh
 * visited set of 2000 entries and an empty path stack, calls collectMatches, and clears the
 * visited set in a finally block. collectMatches lists an object's fields and hands each one to
 * processField, which dispatches on the value's type to a process helper. Each helper either
 * records a hit through addMatch or recurses into collectMatches one level deeper, first pushing a
 * PathEntry that collectMatches pops on its normal exits. The static cache is shared by all calls:
 * findMatchCached and findAllMatches read it before scanning and write a field path after a scan.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Recursively scans object graphs for String values or String-convertible values
 * containing a given term.
 *
 * <p><b>Behavior:</b></p>
 * <ul>
 *   <li>Searches inside: String fields, collections, maps (keys/values), Object[] arrays,
 *       AtomicReference&lt;String&gt;, WeakReference&lt;String&gt;, proxy invocation handlers,
 *       arbitrary objects (reflected fields), and JSONObject (strings collected via
 *       {@link JsonUtils#collectStrings(JSONObject)}).</li>
 *   <li>Matching is <b>case-insensitive</b> and performed via {@code String.contains(...)}.</li>
 *   <li>Strings shorter than {@code minLength} are ignored.</li>
 *   <li>Skips objects whose classes belong to the com.appharbr and p.haeg.ads packages.</li>
 *   <li>Cycle prevention and runaway traversal are guarded by:
 *       <ul>
 *         <li>{@code maxDepth} — maximum recursion depth</li>
 *         <li>{@code maxResults} — max number of matches to collect</li>
 *         <li>{@code LruKeySet<Object> visited} — prevents re-walking the same instances</li>
 *       </ul>
 *   </li>
 *   <li>Collects {@link ReflectionResult} entries with:
 *       the matched value, the field path, the path entries, the carrier object, and depth.</li>
 * </ul>
 *
 * <p><b>APIs:</b></p>
 * <ul>
 *   <li>{@link #findFirst(Object, String, Integer, Integer)} — returns the first match (or null).</li>
 *   <li>{@link #findAll(Object, String, Integer)} — returns up to the default limit (1000) matches from the graph.</li>
 *   <li>{@link #findMatch(AdObjectType, Object, String, Integer)} — convenience method with cache check and num of chars</li>
 *   <li>{@link #findMatchAsync(AdObjectType, Object, String, Integer, Integer, ResponseCallback)} — asynchronous variant of {@link #findMatch}.</li>
 * </ul>
 *
 * <p><b>Complexity:</b> worst-case O(V + E) over reachable objects/fields,
 * bounded by {@code maxDepth} and {@code maxResults};
 * {@link #findFirst(Object, String, Integer, Integer)} stops at the first match.</p>
 *
 * <p><b>Notes:</b></p>
 * <ul>
 *   <li>Non-String values are matched via {@code toString()} when {@code includeValues=true}.</li>
 *   <li>The internal {@code visited} LRU is cleared at the end of each call.</li>
 * </ul>
 */

public class ObjectSearch {

    /**
     * Shared, process-wide store of known field paths per AdObjectType, built once when the class
     * loads from the forced flag and the full list of types. Every cached lookup and every cache
     * update in this class goes through this one instance.
     */
    public static final AdCacheStore cache = new AdCacheStore(ApiKeyHolder.instance.isForced(), AdObjectType.getAllTypes());

    /**
     * Uses the term's own length as minLength, which skips only strings that are too short to
     * contain the term anyway. A null object or an empty term returns null. No cache is read or
     * written, and a null maxDepth becomes 50 inside findFirst.
     */
    public static ReflectionResult<String> findFirstMatch(Object obj, String term, Integer maxDepth){
        if(obj == null || TextUtils.isEmpty(term))
            return null;
        return findFirst(obj, term, term.length(), maxDepth);
    }

    /**
     * Does no null check on obj; findMatchCached rejects a null obj. Non-String values are never
     * compared because includeValues is false, and minLength is fixed to the term length.
     */
    public static ReflectionResult<String> findMatch(AdObjectType adObjectType, Object obj, String term, Integer maxDepth){
        if(TextUtils.isEmpty(term))
            return null;
        return findMatchCached(adObjectType, obj, term, false, term.length(), maxDepth);
    }

    /**
     * Runs findMatchCached through the TaskExecutor and passes its result to responseCallback.
     * Unlike findMatch, a null term is not rejected before the task is queued; it is rejected
     * inside findMatchCached. A null minLength or maxDepth falls back to the term length or 50
     * there.
     */
    public static void findMatchAsync(AdObjectType adObjectType, Object obj, String term, Integer minLength, Integer maxDepth, ResponseCallback<ReflectionResult<String>> responseCallback){
        TaskExecutor.getInstance().execute(new SafeCallable(()-> findMatchCached(adObjectType, obj, term, false, minLength, maxDepth)), responseCallback);
    }

    public static ReflectionResult<String> findMatchCached(
            AdObjectType adObjectType,
            Object obj,
            String term,
            boolean includeValues,
            Integer minLength,
            Integer maxDepth) {

        // The same guard covers the synchronous and the async callers, so both get null for a null
        // object or an empty term.
        if(obj == null || TextUtils.isEmpty(term))
            return null;

        // The cache is tried before any reflection. A hit skips the whole graph walk.
        if(cache.hasCache(adObjectType)){
            // The lookup reads the cached path on obj for a String value containing term. Its last
            // argument is fixed to false, independent of includeValues.
            CacheLookup lookup = CacheReader.read(adObjectType, String.class, obj, cache, term, false);
            if(lookup.isFound()){
                String value = (String) lookup.getValue();
                // A cache hit is built from the lookup's field path and parent, with an empty
                // string in the second slot. The last slot, which carries the depth for scanned
                // results, receives the number of cached entries for this type instead.
                return new ReflectionResult<>(value, "", lookup.getFieldPath(), lookup.getParent(), cache.getCache(adObjectType).size());
            }
        }

        // The visited set is created per call and cleared in finally, so nothing carries over from
        // one search to the next.
        LruKeySet<Object> lruMap = new LruKeySet<>(2000);
        try {
            // maxResults is 1, so the walk stops at the first hit. With term "Abc" and null
            // minLength, the search term is "abc", minLength is 3 and maxDepth is 50.
            Set<ReflectionResult<String>> res = collectMatches(obj, term.toLowerCase(), includeValues, lruMap, new RangeStack<>(), new HashSet<>(), "", minLength != null ? minLength : term.length(), maxDepth != null ? maxDepth : 50, 0, 1);
            if(!res.isEmpty()){
                ReflectionResult<String> first = res.iterator().next();
                // Only the hit's field path is cached, so the next call for this type can read it
                // directly without walking the graph.
                cache.updateCache(adObjectType, first.getFieldPath());
                return first;
            }
        } catch (IllegalAccessException ignored) {
        } finally {
            // Runs on every exit, including the early return of a found result.
            lruMap.clear();
        }
        return null;
    }

    /**
     * Returns a fresh empty set rather than null for a null object or an empty term, so callers
     * can iterate without a null check.
     */
    public static Set<ReflectionResult<String>> findAllMatches(AdObjectType adObjectType, Object obj, String term, Integer minLength, Integer maxDepth) {
        if(obj == null || TextUtils.isEmpty(term))
            return new HashSet<>();

        // On a cache hit the result is a set holding just that one entry, even when the graph
        // holds more matches.
        if(cache.hasCache(adObjectType)){
            CacheLookup lookup = CacheReader.read(adObjectType, String.class, obj, cache, term, false);
            if(lookup.isFound()){
                String value = (String) lookup.getValue();
                HashSet<ReflectionResult<String>> res = new HashSet<>();
                res.add(new ReflectionResult<>(value, "", lookup.getFieldPath(), lookup.getParent(), cache.getCache(adObjectType).size()));
                return res;
            }
        }

        LruKeySet<Object> visited = new LruKeySet<>(2000);
        try {
            // Up to 1000 results. Here minLength is honoured if given, and includeValues is always
            // false.
            Set<ReflectionResult<String>> res = collectMatches(obj, term.toLowerCase(), false, visited, new RangeStack<>(), new HashSet<>(), "", minLength != null ? minLength : term.length(), maxDepth != null ? maxDepth : 50, 0, 1000);
            // The cache is written only when exactly one match was found. With two or more hits it
            // is not clear which path to prefer, so nothing is stored.
            if(!res.isEmpty() && res.size() == 1){
                ReflectionResult<String> first = res.iterator().next();
                cache.updateCache(adObjectType, first.getFieldPath());
            }
            // The set is returned before the finally block clears the visited set. Clearing it
            // does not touch the results.
            return res;
        } catch (IllegalAccessException ignored) {
        } finally {
            visited.clear();
        }
        return new HashSet<>();
    }

    // Helper: Add match and report whether the result limit is reached
    private static boolean addMatch(HashSet<ReflectionResult<String>> results, String value, RangeStack<PathEntry> path,
                                    Object obj, String parentPath, Field field, int maxResults, int depth) {
        // The dotted path is the parent path plus the field name. From the root, parentPath is "",
        // so a field "adUnit" inside a field "config" yields ".config.adUnit".
        String filedPath = parentPath + "." + field.getName();
        results.add(new ReflectionResult<>(value, filedPath, path, obj, depth));
        // Returns true when the set reaches the limit, and every caller then returns at once.
        // Because results is a HashSet, adding an equal entry does not grow it.
        return results.size() >= maxResults;
    }

    // Helper: Process field
    private static Set<ReflectionResult<String>> processField(Object obj, String searchTerm, boolean considerValues,
                                                             LruKeySet<Object> lruMap, RangeStack<PathEntry> path, HashSet<ReflectionResult<String>> results,
                                                             String parentPath, Field field, int minLength, int maxDepth,
                                                             int depth, int maxResults) throws IllegalAccessException {
        // A null field value has nothing to search, so the field is skipped before any type
        // checks.
        Object fieldValue = ActivityTracker.getFieldValue(obj, field);
        if (fieldValue == null) return results;

        // Failures while inspecting one field are reported and the scan goes on with the next field
        try {
            // Values that ActivityTracker marks as skippable, or that CommonUtils reports as a
            // different primitive from String, are neither matched nor walked.
            if (CommonUtils.isDifferentPrimitive(fieldValue.getClass(), String.class) || ActivityTracker.shouldSkip(fieldValue)) return results;

            // A value already in the visited set was walked before, so skipping it here breaks
            // cycles. Because the set holds at most 2000 entries, an entry that has been evicted
            // can be walked again.
            if (lruMap.containsKey(fieldValue)) return results;

            // Handle different types
            if (fieldValue instanceof Proxy) {
                // The order of these checks matters. A Proxy that also implements Collection or
                // Map is walked through its invocation handler, not its elements.
                return processProxy(fieldValue, searchTerm, considerValues, lruMap, path, results, parentPath, field, minLength, maxDepth, depth, maxResults);
            }

            if (fieldValue instanceof Collection) {
                return processCollection(fieldValue, searchTerm, considerValues, lruMap, path, results, parentPath, field, minLength, maxDepth, depth, maxResults);
            }

            if (fieldValue instanceof Map) {
                return processMap(fieldValue, searchTerm, considerValues, lruMap, path, results, parentPath, field, minLength, maxDepth, depth, maxResults);
            }

            if (fieldValue instanceof Object[]) {
                return processArray(fieldValue, searchTerm, considerValues, lruMap, path, results, parentPath, field, minLength, maxDepth, depth, maxResults);
            }

            if (fieldValue instanceof JSONObject) {
                // JSON content is matched only through its collected string values and is never
                // walked by reflection. The carrier recorded for such hits is obj, the object that
                // holds the field.
                return processJsonObject(obj, fieldValue, searchTerm, field, minLength, results, parentPath, maxResults, depth, path);
            }

            if (fieldValue instanceof WeakReference) {
                return processWeakReference(obj, fieldValue, searchTerm, considerValues, lruMap, path, results, parentPath, field, minLength, maxDepth, depth, maxResults);
            }

            if (fieldValue instanceof AtomicReference) {
                return processAtomicReference(obj, fieldValue, searchTerm, considerValues, lruMap, path, results, parentPath, field, minLength, maxDepth, depth, maxResults);
            }

            // A matching String is a leaf. It is recorded at the current depth and never recursed
            // into, and on a hit below the limit the pushed entry is popped again so the next
            // field starts from the same stack.
            if (fieldValue instanceof String) {
                String stringValue = (String) fieldValue;
                if (stringValue.length() >= minLength && stringValue.toLowerCase().contains(searchTerm)) {
                    // Path update for string match
                    path.push(new PathEntry(field, CachedFieldType.REGULAR));
                    if (addMatch(results, stringValue, path, obj, parentPath, field, maxResults, depth))
                        return results;
                    path.pop();
                }
                return results;
            } else {
                // This branch runs only when considerValues is true. Unlike the String branch, the
                // raw toString() is compared without lowercasing and without the minLength check.
                // A hit here still falls through to the nested walk below.
                if (considerValues && fieldValue.toString().contains(searchTerm)) {
                    path.push(new PathEntry(field, CachedFieldType.REGULAR));
                    if (addMatch(results, fieldValue.toString(), path, obj, parentPath, field, maxResults, depth))
                        return results;
                    path.pop();
                }
            }

            // Generic nested processing
            lruMap.add(fieldValue);
            // The value is marked visited before the descent, so a reference back to it from
            // deeper in the graph is skipped.
            return processNestedObject(fieldValue, searchTerm, considerValues, lruMap, path, results, parentPath, field, minLength, maxDepth, depth, maxResults);
        } catch (Exception e) {
            // A failure on one field is reported and the loop in collectMatches carries on with
            // the next field.
            ErrorReporter.report(e);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is caught too, so a huge or broken value ends only this field, not
            // the whole search.
            ErrorReporter.report(e);
        }
        // Reached only after a caught failure; returns the matches collected so far.
        return results;
    }

    /**
     * Every early return pops the path entry that the calling helper pushed before recursing,
     * which keeps the stack balanced. The return value is always the shared results set passed in,
     * so callers can check its size against maxResults.
     */
    public static Set<ReflectionResult<String>> collectMatches(Object obj, String searchTerm, boolean considerValues,
                                                         LruKeySet<Object> lruMap, RangeStack<PathEntry> path, HashSet<ReflectionResult<String>> results,
                                                         String parentPath, int minLength, int maxDepth, int depth, int maxResults) throws IllegalAccessException {

        // The root is depth 0 and each descent adds 1. With maxDepth 2, the root, its children and
        // its grandchildren are scanned, and objects at depth 3 return here.
        if (depth > maxDepth) {
            // Removing obj from the visited set lets it be walked again if it is reached later on
            // a shorter path that stays within maxDepth.
            lruMap.remove(obj);
            path.pop();
            return results;
        }

        // Strictly greater, so a set that is exactly full still passes this check. The limit
        // itself is enforced by the size checks after each field.
        if(results.size() > maxResults) {
            path.pop();
            return results;
        }

        if (obj == null) {
            path.pop();
            return results;
        }

        // Objects from the com.appharbr and p.haeg.ads packages are never walked. getPackage() may
        // be null, for example for some array or generated classes, so it is checked first.
        if (obj.getClass().getPackage() != null && (obj.getClass().getPackage().getName().startsWith("com.appharbr") || obj.getClass().getPackage().getName().startsWith("p.haeg.ads"))) {
            path.pop();
            return results;
        }

        // ActivityTracker derives the field-listing level from the current depth, so the same
        // class can expose a different set of fields at different depths.
        boolean level = ActivityTracker.getFieldLevel(depth);
        Field[] fields = ActivityTracker.getFields(obj, false, level);

        // An object with no fields has nothing to search.
        if (fields.length < 1) {
            path.pop();
            return results;
        }

        for (Field field : fields) {

            // processField adds into the same results set, so its return value is checked to stop
            // the loop as soon as the limit is hit.
            Set<ReflectionResult<String>> fieldResults = processField(obj, searchTerm, considerValues, lruMap, path, results, parentPath, field, minLength, maxDepth, depth, maxResults);
            // Stop scanning once the result limit is reached
            if (fieldResults.size() >= maxResults) return fieldResults;
        }
        // Cleanup
        path.pop();
        return results;
    }

    // Process various types
    private static Set<ReflectionResult<String>> processProxy(Object obj, String searchTerm, boolean considerValues,
                                                              LruKeySet<Object> lruMap, RangeStack<PathEntry> path, HashSet<ReflectionResult<String>> results,
                                                              String parentPath, Field field, int minLength, int maxDepth,
                                                              int depth, int maxResults) throws IllegalAccessException {

        // The proxy's own fields are not read; its invocation handler is searched one level deeper
        // in its place.
        InvocationHandler handler = Proxy.getInvocationHandler(obj);
        // The PROXY entry records that this path step goes through a proxy handler, not through a
        // plain field value.
        path.push(new PathEntry(field, CachedFieldType.PROXY));
        return collectMatches(handler, searchTerm, considerValues, lruMap, path, results, parentPath + "." + field.getName(), minLength, maxDepth, depth + 1, maxResults);
    }

    private static Set<ReflectionResult<String>> processCollection(Object obj, String searchTerm, boolean considerValues,
                                                                   LruKeySet<Object> lruMap, RangeStack<PathEntry> path, HashSet<ReflectionResult<String>> results,
                                                                   String parentPath, Field field, int minLength, int maxDepth,
                                                                   int depth, int maxResults) throws IllegalAccessException {
        Collection<?> collection = (Collection<?>) obj;
        // An empty collection adds no path entry and no recursion.
        if (collection.isEmpty()) return results;

        for (Object item : collection) {
            if (item instanceof String) {
                String strItem = (String) item;
                // Matching is case-insensitive because the term was lowercased by the entry point
                // and each element is lowercased here.
                if (strItem.length() >= minLength && strItem.toLowerCase().contains(searchTerm)) {
                    path.push(new PathEntry(field, CachedFieldType.COLLECTION));
                    // The carrier recorded for an element hit is the collection itself, and the
                    // path is the owning field's path, not an index.
                    if (addMatch(results, strItem, path, obj, parentPath, field, maxResults, depth))
                        return results;
                    path.pop();
                }
            } else if (item != null) {
                // The collection, not the element, is added to the visited set. It is added again
                // for each non-String element, which has no further effect once it is present.
                lruMap.add(obj);
                path.push(new PathEntry(field, CachedFieldType.COLLECTION));
                // Each non-String element is searched one level deeper. collectMatches pops the
                // COLLECTION entry pushed just before.
                Set<ReflectionResult<String>> nested = collectMatches(item, searchTerm, considerValues, lruMap, path, results, parentPath + "." + field.getName(), minLength, maxDepth, depth + 1, maxResults);
                if (nested.size() >= maxResults) return nested;
            }
        }
        return results;
    }

    private static Set<ReflectionResult<String>> processMap(Object obj, String searchTerm, boolean considerValues,
                                                            LruKeySet<Object> lruMap, RangeStack<PathEntry> path, HashSet<ReflectionResult<String>> results,
                                                            String parentPath, Field field, int minLength, int maxDepth,
                                                            int depth, int maxResults) throws IllegalAccessException {
        Map<?, ?> map = (Map<?, ?>) obj;
        // Each entry's key is checked first, then its value, in the map's own iteration order.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Process key
            if (entry.getKey() instanceof String) {
                String key = (String) entry.getKey();
                if (key.length() >= minLength && key.toLowerCase().contains(searchTerm)) {
                    path.push(new PathEntry(field, CachedFieldType.MAP_KEY));
                    if (addMatch(results, key, path, obj, parentPath, field, maxResults, depth))
                        return results;
                    path.pop();
                }
            } else if (entry.getKey() != null) {
                lruMap.add(obj);
                path.push(new PathEntry(field, CachedFieldType.MAP_KEY));
                Set<ReflectionResult<String>> nested = collectMatches(entry.getKey(), searchTerm, considerValues, lruMap, path, results, parentPath + "." + field.getName(), minLength, maxDepth, depth + 1, maxResults);
                // The value of the same entry is still processed after a key walk, unless the
                // limit was reached.
                if (nested.size() >= maxResults) return nested;
            } else {
                // Entries with a null key are skipped entirely
                continue;
            }

            // Process value
            if (entry.getValue() != null) {
                if (entry.getValue() instanceof String) {
                    String valStr = (String) entry.getValue();
                    if (valStr.length() >= minLength && valStr.toLowerCase().contains(searchTerm)) {
                        path.push(new PathEntry(field, CachedFieldType.MAP_VALUE));
                        if (addMatch(results, valStr, path, obj, parentPath, field, maxResults, depth))
                            return results;
                        path.pop();
                    }

                } else {
                    // Non-String map values are matched through toString() whatever considerValues
                    // is set to, using lowercasing and the minLength check.
                    String valStr = entry.getValue().toString();
                    if (valStr.length() >= minLength && valStr.toLowerCase().contains(searchTerm)) {
                        path.push(new PathEntry(field, CachedFieldType.MAP_VALUE));
                        if (addMatch(results, valStr, path, obj, parentPath, field, maxResults, depth))
                            return results;
                        path.pop();
                    } else {
                        // The value is walked as an object only when its text did not match. A
                        // value whose toString() matches is recorded and not descended into.
                        lruMap.add(obj);
                        path.push(new PathEntry(field, CachedFieldType.MAP_VALUE));
                        Set<ReflectionResult<String>> nested = collectMatches(entry.getValue(), searchTerm, considerValues, lruMap, path, results, parentPath + "." + field.getName(), minLength, maxDepth, depth + 1, maxResults);
                        if (nested.size() >= maxResults) return nested;
                    }
                }
            }
        }
        return results;
    }

    private static Set<ReflectionResult<String>> processArray(Object obj, String searchTerm, boolean considerValues,
                                                              LruKeySet<Object> lruMap, RangeStack<PathEntry> path, HashSet<ReflectionResult<String>> results,
                                                              String parentPath, Field field, int minLength, int maxDepth,
                                                              int depth, int maxResults) throws IllegalAccessException {
        Object[] array = (Object[]) obj;
        // Only Object[] reaches here. Primitive arrays such as int[] are not Object[], so they are
        // not handled by this branch.
        if (array.length < 1) return results;
        for (Object elem : array) {
            if (elem instanceof String) {
                String strElem = (String) elem;
                if (strElem.length() >= minLength && strElem.toLowerCase().contains(searchTerm)) {
                    path.push(new PathEntry(field, CachedFieldType.OBJECT_ARRAY));
                    // As with collections, the array is the recorded carrier and the path names
                    // the field, not the index.
                    if (addMatch(results, strElem, path, obj, parentPath, field, maxResults, depth))
                        return results;
                    path.pop();
                }
            } else if (elem != null) {
                // Marks the array visited before descending into a non-String element at depth +
                // 1.
                lruMap.add(obj);
                path.push(new PathEntry(field, CachedFieldType.OBJECT_ARRAY));
                Set<ReflectionResult<String>> nested = collectMatches(elem, searchTerm, considerValues, lruMap, path, results, parentPath + "." + field.getName(), minLength, maxDepth, depth + 1, maxResults);
                if (nested.size() >= maxResults) return nested;
            }
        }
        return results;
    }

    private static Set<ReflectionResult<String>> processJsonObject(Object obj, Object fieldValue, String searchTerm, Field field,
                                                                   int minLength, HashSet<ReflectionResult<String>> results,
                                                                   String parentPath, int maxResults, int depth, RangeStack<PathEntry> path) {
        // All string values gathered from the JSONObject are compared flat, with no depth increase
        // and no visited marking.
        for (String strValue : JsonUtils.collectStrings((JSONObject) fieldValue)) {
            if (strValue.length() >= minLength && strValue.toLowerCase().contains(searchTerm)) {
                path.push(new PathEntry(field, CachedFieldType.REGULAR));
                // Stops at the limit with break, leaving the last entry on the path. Below the
                // limit it pops, so each hit shares the same base path.
                if (addMatch(results, strValue, path, obj, parentPath, field, maxResults, depth))
                    break;
                path.pop();
            }
        }
        return results;
    }

    private static Set<ReflectionResult<String>> processWeakReference(Object obj, Object fieldValue, String searchTerm, boolean considerValues,
                                                                      LruKeySet<Object> lruMap, RangeStack<PathEntry> path, HashSet<ReflectionResult<String>> results,
                                                                      String parentPath, Field field, int minLength, int maxDepth,
                                                                      int depth, int maxResults) throws IllegalAccessException {
        // get() is called again further down, and a cleared referent makes it return null. A null
        // referent then reaches collectMatches, which pops the entry and returns.
        if (((WeakReference<?>) fieldValue).get() instanceof String) {
            String strRef = (String) ((WeakReference<?>) fieldValue).get();
            // A String referent that does not match ends here. After a hit below the limit, the
            // referent is still passed on to the descent further down.
            if (strRef.length() >= minLength && strRef.toLowerCase().contains(searchTerm)) {
                path.push(new PathEntry(field, CachedFieldType.WEAKREFERENCE));
                if (addMatch(results, strRef, path, obj, parentPath, field, maxResults, depth))
                    return results;
                path.pop();
            } else {
                return results;
            }
        }
        // This check is stricter than the one in collectMatches. With maxDepth 50 at depth 49, 50
        // < 50 is false, so the referent is not followed, although other branches would still scan
        // at depth 50.
        if (depth + 1 < maxDepth) {
            path.push(new PathEntry(field, CachedFieldType.WEAKREFERENCE));
            return collectMatches(((WeakReference<?>) fieldValue).get(), searchTerm, considerValues, lruMap, path, results, parentPath + "." + field.getName(), minLength, maxDepth, depth + 1, maxResults);
        }
        return results;
    }

    private static Set<ReflectionResult<String>> processAtomicReference(Object obj, Object fieldValue, String searchTerm, boolean considerValues,
                                                                        LruKeySet<Object> lruMap, RangeStack<PathEntry> path, HashSet<ReflectionResult<String>> results,
                                                                        String parentPath, Field field, int minLength, int maxDepth,
                                                                        int depth, int maxResults) throws IllegalAccessException {
        // Same flow as processWeakReference. Between the two get() calls the reference can be set
        // to another value by other code.
        if (((AtomicReference<?>) fieldValue).get() instanceof String) {
            String strRef = (String) ((AtomicReference<?>) fieldValue).get();
            if (strRef.length() >= minLength && strRef.toLowerCase().contains(searchTerm)) {
                path.push(new PathEntry(field, CachedFieldType.ATOMICREFERENCE));
                if (addMatch(results, strRef, path, obj, parentPath, field, maxResults, depth))
                    return results;
                path.pop();
            } else {
                return results;
            }
        }
        // Uses the same depth + 1 < maxDepth bound as the weak-reference branch. A non-String
        // value stored in the reference is walked with an ATOMICREFERENCE path entry.
        if (depth + 1 < maxDepth) {
            path.push(new PathEntry(field, CachedFieldType.ATOMICREFERENCE));
            return collectMatches(((AtomicReference<?>) fieldValue).get(), searchTerm, considerValues, lruMap, path, results, parentPath + "." + field.getName(), minLength, maxDepth, depth + 1, maxResults);
        }
        return results;
    }

    private static Set<ReflectionResult<String>> processNestedObject(Object obj, String searchTerm, boolean considerValues,
                                                                     LruKeySet<Object> lruMap, RangeStack<PathEntry> path, HashSet<ReflectionResult<String>> results,
                                                                     String parentPath, Field field, int minLength, int maxDepth,
                                                                     int depth, int maxResults) throws IllegalAccessException {
        // The REGULAR entry pushed here is popped by collectMatches on its normal exits, so the
        // stack returns to the caller's depth afterwards.
        path.push(new PathEntry(field, CachedFieldType.REGULAR));
        return collectMatches(obj, searchTerm, considerValues, lruMap, path, results, parentPath + "." + field.getName(), minLength, maxDepth, depth + 1, maxResults);
    }

    /**
     * Plain first-hit search with no cache. minLength defaults to the term length and maxDepth to
     * 50, and non-String values are ignored.
     */
    public static ReflectionResult<String> findFirst(Object obj, String searchTerm, Integer minLength, Integer maxDepth) {
        if(obj == null || TextUtils.isEmpty(searchTerm))
            return null;
        LruKeySet<Object> lruMap = new LruKeySet<>(2000);
        try {
            // maxResults 1 stops the walk at the first hit. Any IllegalAccessException that
            // escapes is swallowed and null is returned.
            Set<ReflectionResult<String>> result = collectMatches(obj, searchTerm.toLowerCase(), false, lruMap, new RangeStack<>(), new HashSet<>(), "", minLength != null ? minLength : searchTerm.length(), maxDepth != null ? maxDepth : 50, 0, 1);
            if(!result.isEmpty())
                return result.iterator().next();
        } catch (IllegalAccessException ignored) {
        } finally {
            lruMap.clear();
        }
        return null;
    }

    /**
     * minLength is always the term length here and cannot be overridden. Up to 1000 matches are
     * collected, and no cache is read or written.
     */
    public static Set<ReflectionResult<String>> findAll(Object obj, String searchTerm, Integer maxDepth) {
        if(obj == null || TextUtils.isEmpty(searchTerm))
            return new HashSet<>();
        LruKeySet<Object> lruMap = new LruKeySet<>(2000);
        try {
            return collectMatches(obj, searchTerm.toLowerCase(), false, lruMap, new RangeStack<>(), new HashSet<>(), "", searchTerm.length(), maxDepth != null ? maxDepth : 50, 0, 1000);
        } catch (IllegalAccessException ignored) {
        } finally {
            lruMap.clear();
        }
        return new HashSet<>();
    }

    public static void reset() {
    }

}
