/*
 * Searches an ad object's reference graph. findMatch first tries a path cached for the key, then
 * runs a depth-first walk with a fresh visited set of capacity 2000. The walk stops at the first
 * match and caches that match's path. findInstances runs the same walk without a match limit and
 * caches nothing. search lists one object's fields, while step and stepAll descend one level,
 * pushing and popping the path so it always mirrors the current descent.
 */
package p.haeg.ads;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/**
 * Finds an object of a given type inside an ad object's graph: fields, proxy handlers, weak and
 * atomic references, collections, map keys and values and Object[] arrays, down to maxDepth
 * (the root's fields are depth 0). The first path found is cached per AdObjectType in the
 * shared store, so later lookups follow it instead of walking the graph; UNCACHEABLE lookups
 * always walk. Objects of the SDK's own packages are never walked.
 */
public class ReflectionUtils {

    /**
     * Used whenever maxDepth is null; depth counts field hops below the root.
     */
    public static final int DEFAULT_MAX_DEPTH = 50;

    /**
     * The same store object as ObjectSearch's, so a path cached under a key by either class serves
     * the other.
     */
    public static final AdCacheStore cache = ObjectSearch.cache;

    public static void reset() {
    }

    public static <T> T findObject(Class<T> clazz, Object root, Integer maxDepth) {
        return findObject(AdObjectType.UNCACHEABLE, clazz, root, null, maxDepth);
    }

    public static <T> T findObject(AdObjectType key, Class<T> clazz, Object root, Integer maxDepth) {
        return findObject(key, clazz, root, null, maxDepth);
    }

    /**
     * Instances of the excluded classes are neither returned nor walked into.
     */
    public static <T> T findObject(AdObjectType key, Class<T> clazz, Object root, Class<?>[] excluded, Integer maxDepth) {
        if (clazz == null) {
            return null;
        }
        // The predicate accepts only instances of clazz, so the cast never fails on a match; null
        // passes through unchanged.
        return clazz.cast(findMatch(key, root, clazz::isInstance, excluded, maxDepth));
    }

    /**
     * The first object in the graph that passes the test (the root itself is not tested).
     */
    public static Object findMatch(AdObjectType key, Object root, Predicate<Object> test, Class<?>[] excluded, Integer maxDepth) {
        if (root == null) {
            return null;
        }
        // The cached path is tried first. If it no longer leads to an object that passes, the full
        // walk below runs and its path replaces the cached one.
        if (key != AdObjectType.UNCACHEABLE && cache.hasCache(key)) {
            CacheLookup lookup = CacheReader.read(key, test, root, cache);
            if (lookup.isFound()) {
                return lookup.getValue();
            }
        }
        LruKeySet<Object> visited = new LruKeySet<>(2000);
        try {
            List<Object> found = new ArrayList<>();
            // A limit of 1 ends the walk at the first match. With the default, objects down to 50
            // hops below the root's fields can be walked.
            RangeStack<PathEntry> foundPath = search(root, test, excluded == null ? Collections.emptyList() : Arrays.asList(excluded), visited, new RangeStack<>(), found, 1, maxDepth != null ? maxDepth : DEFAULT_MAX_DEPTH, 0);
            if (found.isEmpty()) {
                return null;
            }
            // foundPath is the copy taken when found.get(0) was recorded, so the cache stores the
            // route to the returned object.
            cache.updateCache(key, foundPath);
            return found.get(0);
        } finally {
            // The visited set is cleared in finally, so it never outlives the call.
            visited.clear();
        }
    }

    /**
     * Runs findObject on the shared executor; the callback gets the object, or null, on the main
     * thread.
     */
    public static <T> void findObjectAsync(AdObjectType key, Class<T> clazz, Object root, Integer maxDepth, ResponseCallback<T> callback) {
        // No excluded classes are passed on this path.
        TaskExecutor.getInstance().execute(new SafeCallable<>(() -> findObject(key, clazz, root, null, maxDepth)), callback);
    }

    /**
     * Every instance of the class in the graph, in the order found; nothing is cached.
     */
    public static <T> List<T> findInstances(Class<T> clazz, Object root, Integer maxDepth) {
        List<T> result = new ArrayList<>();
        if (root == null || clazz == null) {
            return result;
        }
        LruKeySet<Object> visited = new LruKeySet<>(2000);
        try {
            List<Object> found = new ArrayList<>();
            // With Integer.MAX_VALUE as the limit, found never fills, so the walk covers
            // everything reachable within maxDepth.
            search(root, clazz::isInstance, Collections.emptyList(), visited, new RangeStack<>(), found, Integer.MAX_VALUE, maxDepth != null ? maxDepth : DEFAULT_MAX_DEPTH, 0);
            for (Object item : found) {
                result.add(clazz.cast(item));
            }
        } finally {
            visited.clear();
        }
        return result;
    }

    /**
     * Walks obj's fields; adds matches to found until it holds limit items. Returns a copy of the
     * path to the first match, or null.
     */
    private static RangeStack<PathEntry> search(Object obj, Predicate<Object> test, List<Class<?>> excluded, LruKeySet<Object> visited,
                                                RangeStack<PathEntry> path, List<Object> found, int limit, int maxDepth, int depth) {
        // Depth past maxDepth ends the descent. For example, with maxDepth 0 the root's fields are
        // tested but never walked into, because step calls search at depth 1. Objects of the SDK's
        // own packages also end it.
        if (obj == null || depth > maxDepth || found.size() >= limit || isSdkObject(obj)) {
            return null;
        }
        RangeStack<PathEntry> first = null;
        Field[] fields = ActivityTracker.getFields(obj, false, ActivityTracker.getFieldLevel(depth));
        for (Field field : fields) {
            try {
                Object value = ActivityTracker.getFieldValue(obj, field);
                if (value == null || isExcluded(value, excluded)) {
                    continue;
                }
                RangeStack<PathEntry> res;
                // A match is tested before any unwrapping, so a WeakReference, collection or map
                // that itself passes is returned as is.
                if (test.test(value)) {
                    res = step(value, field, CachedFieldType.REGULAR, test, excluded, visited, path, found, limit, maxDepth, depth);
                } else if (value instanceof Proxy) {
                    res = step(Proxy.getInvocationHandler(value), field, CachedFieldType.PROXY, test, excluded, visited, path, found, limit, maxDepth, depth);
                } else if (value instanceof WeakReference) {
                    res = step(((WeakReference<?>) value).get(), field, CachedFieldType.WEAKREFERENCE, test, excluded, visited, path, found, limit, maxDepth, depth);
                } else if (value instanceof AtomicReference) {
                    res = step(((AtomicReference<?>) value).get(), field, CachedFieldType.ATOMICREFERENCE, test, excluded, visited, path, found, limit, maxDepth, depth);
                } else if (value instanceof Collection) {
                    res = stepAll((Collection<?>) value, field, CachedFieldType.COLLECTION, test, excluded, visited, path, found, limit, maxDepth, depth);
                } else if (value instanceof Map) {
                    // Keys are walked before values, and both walks run. The key path wins when
                    // both lead to a match, and values still add to found in findInstances.
                    res = stepAll(((Map<?, ?>) value).keySet(), field, CachedFieldType.MAP_KEY, test, excluded, visited, path, found, limit, maxDepth, depth);
                    RangeStack<PathEntry> values = stepAll(((Map<?, ?>) value).values(), field, CachedFieldType.MAP_VALUE, test, excluded, visited, path, found, limit, maxDepth, depth);
                    res = res != null ? res : values;
                } else if (value instanceof Object[]) {
                    res = stepAll(Arrays.asList((Object[]) value), field, CachedFieldType.OBJECT_ARRAY, test, excluded, visited, path, found, limit, maxDepth, depth);
                } else {
                    res = step(value, field, CachedFieldType.REGULAR, test, excluded, visited, path, found, limit, maxDepth, depth);
                }
                // Only the first path found is kept; later matches only add to found.
                if (first == null) {
                    first = res;
                }
                // Stops scanning fields once the limit is reached, which for findMatch means right
                // after the first match.
                if (found.size() >= limit) {
                    break;
                }
            } catch (Exception e) {
                // A field whose read fails or runs out of memory is reported and skipped, so the
                // walk goes on with the next field.
                ErrorReporter.report(e);
            } catch (OutOfMemoryError e) {
                ErrorReporter.report(e);
            }
        }
        return first;
    }

    private static RangeStack<PathEntry> stepAll(Collection<?> items, Field field, CachedFieldType type, Predicate<Object> test, List<Class<?>> excluded,
                                                 LruKeySet<Object> visited, RangeStack<PathEntry> path, List<Object> found, int limit, int maxDepth, int depth) {
        RangeStack<PathEntry> first = null;
        for (Object item : items) {
            if (item == null || isExcluded(item, excluded)) {
                continue;
            }
            RangeStack<PathEntry> res = step(item, field, type, test, excluded, visited, path, found, limit, maxDepth, depth);
            if (first == null) {
                first = res;
            }
            if (found.size() >= limit) {
                break;
            }
        }
        return first;
    }

    /**
     * One step from a field to the object it leads to: a match is recorded, anything else not yet
     * visited is walked one level deeper.
     */
    private static RangeStack<PathEntry> step(Object next, Field field, CachedFieldType type, Predicate<Object> test, List<Class<?>> excluded,
                                              LruKeySet<Object> visited, RangeStack<PathEntry> path, List<Object> found, int limit, int maxDepth, int depth) {
        if (next == null || found.size() >= limit || isExcluded(next, excluded)) {
            return null;
        }
        // The entry is pushed before the test and popped in finally, so path holds exactly the
        // route to next while it is tested and walked.
        path.push(new PathEntry(field, type));
        try {
            if (test.test(next)) {
                // found.contains uses equals, so an object reached by a second route is recorded
                // once, and that route returns no path.
                if (!found.contains(next)) {
                    found.add(next);
                    // A copy is returned because path keeps changing as the walk unwinds.
                    return new RangeStack<>(path);
                }
                return null;
            }
            // Matches are tested before this check, so only objects that do not pass are marked
            // visited. The visited set keeps cycles and shared subgraphs from being walked twice.
            if (CommonUtils.isPrimitiveLike(next) || ActivityTracker.shouldSkip(next) || visited.containsKey(next)) {
                return null;
            }
            // Marked before descending, so a cycle that leads back to next stops here.
            visited.add(next);
            return search(next, test, excluded, visited, path, found, limit, maxDepth, depth + 1);
        } finally {
            path.pop();
        }
    }

    private static boolean isExcluded(Object value, List<Class<?>> excluded) {
        for (Class<?> type : excluded) {
            if (type.isInstance(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSdkObject(Object obj) {
        Package pkg = obj.getClass().getPackage();
        // Names are compared by prefix, so subpackages of either root count as SDK objects too.
        return pkg != null && (pkg.getName().startsWith("com.appharbr") || pkg.getName().startsWith("p.haeg.ads"));
    }
}
