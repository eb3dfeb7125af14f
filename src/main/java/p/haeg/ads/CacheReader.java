/*
 * Reads a value out of an ad network's object graph by replaying a field path stored in
 * AdCacheStore for an AdObjectType. Both read overloads fetch the path and pass it to walk with a
 * Matcher: one tests the end value against a class and a search term, the other against the
 * caller's predicate. follow recurses one PathEntry per level. At each level it unwraps proxies
 * and references or fans out over collections, arrays and map keys or values, and the first branch
 * that matches wins. Any exception or OutOfMemoryError during the walk is reported to
 * ErrorReporter and ends as a miss.
 */
package p.haeg.ads;

import com.appharbr.sdk.utils.CachedFieldType;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/**
 * Follows a stored field path from an object, step by step, instead of walking the whole graph.
 * A collection, array or map step tries each element in turn with the rest of the path.
 */
public class CacheReader {

    /**
     * Follows the path stored in the cache for this type; no stored path is a miss.
     */
    public static CacheLookup read(AdObjectType type, Class<?> clazz, Object obj, AdCacheStore cache, String term, boolean considerValues) {
        RangeStack<PathEntry> path = cache.getCache(type);
        // An empty stored path is a miss here. By contrast, lookup called directly with an empty
        // path tests obj itself.
        if (path == null || path.isEmpty()) {
            return CacheLookup.notFound(path);
        }
        return lookup(type, clazz, obj, term, path, considerValues);
    }

    /**
     * Follows the path stored for this type; the value at its end must pass the test.
     */
    public static CacheLookup read(AdObjectType type, Predicate<Object> test, Object obj, AdCacheStore cache) {
        RangeStack<PathEntry> path = cache.getCache(type);
        // This overload rejects a null obj itself. The class-based overload leaves that check to
        // lookup.
        if (obj == null || path == null || path.isEmpty()) {
            return CacheLookup.notFound(path);
        }
        // The step's field type is ignored: the predicate alone decides, and a candidate that
        // passes is returned unchanged as the value.
        return walk(obj, path, (candidate, fieldType) -> test.test(candidate) ? candidate : null);
    }

    /**
     * The value at the end of the path must be of the given class; a String must also contain the
     * term, ignoring case (an empty term matches any). With considerValues, other values are
     * matched through toString().
     */
    public static CacheLookup lookup(AdObjectType type, Class<?> clazz, Object obj, String term, RangeStack<PathEntry> path, boolean considerValues) {
        if (obj == null || path == null) {
            return CacheLookup.notFound(path);
        }
        // Lower-cased once here; match lower-cases each candidate in turn, so the comparison
        // ignores case. A null term becomes "", which every string contains.
        String lowerTerm = term == null ? "" : term.toLowerCase();
        // Values reached through a MAP_VALUE step are always compared through toString, even when
        // considerValues is false.
        return walk(obj, path, (candidate, fieldType) -> match(clazz, candidate, lowerTerm, considerValues || fieldType == CachedFieldType.MAP_VALUE));
    }

    /**
     * Returns the value to report, or null for no match. fieldType is the kind of the last step,
     * or null when the path is empty.
     */
    private interface Matcher {
        Object match(Object candidate, CachedFieldType fieldType);
    }

    private static CacheLookup walk(Object obj, RangeStack<PathEntry> path, Matcher matcher) {
        try {
            if (path.isEmpty()) {
                // An empty path matches the starting object, and the result carries no parent.
                Object value = matcher.match(obj, null);
                return value != null ? new CacheLookup(true, value, null, path) : CacheLookup.notFound(path);
            }
            return follow(matcher, obj, path, 0);
        } catch (Exception e) {
            ErrorReporter.report(e);
        } catch (OutOfMemoryError e) {
            ErrorReporter.report(e);
        }
        return CacheLookup.notFound(path);
    }

    private static CacheLookup follow(Matcher matcher, Object current, RangeStack<PathEntry> path, int index) {
        PathEntry entry = path.get(index);
        Field field = resolveField(current, entry);
        // No matching field on this object ends the branch. The caller's loop then goes on to its
        // next candidate.
        if (field == null) {
            return CacheLookup.notFound(path);
        }
        Object value = ActivityTracker.getFieldValue(current, field);
        if (value == null) {
            return CacheLookup.notFound(path);
        }

        // Becomes the result's parent: the holding object for single-value steps, or the
        // collection, array or map itself for fan-out steps.
        Object container = current;
        Collection<?> candidates;
        switch (entry.getFieldType()) {
            case PROXY:
                if (!Proxy.isProxyClass(value.getClass())) {
                    return CacheLookup.notFound(path);
                }
                // The path continues into the proxy's InvocationHandler, not into the proxy
                // object.
                candidates = Collections.singletonList(Proxy.getInvocationHandler(value));
                break;
            case WEAKREFERENCE:
                if (!(value instanceof WeakReference)) {
                    return CacheLookup.notFound(path);
                }
                // A cleared reference yields null, and the loop below skips null candidates, so
                // this step becomes a miss.
                candidates = Collections.singletonList(((WeakReference<?>) value).get());
                break;
            case ATOMICREFERENCE:
                if (!(value instanceof AtomicReference)) {
                    return CacheLookup.notFound(path);
                }
                candidates = Collections.singletonList(((AtomicReference<?>) value).get());
                break;
            case COLLECTION:
                if (!(value instanceof Collection)) {
                    return CacheLookup.notFound(path);
                }
                container = value;
                candidates = (Collection<?>) value;
                break;
            case OBJECT_ARRAY:
                if (!(value instanceof Object[])) {
                    return CacheLookup.notFound(path);
                }
                container = value;
                candidates = Arrays.asList((Object[]) value);
                break;
            case MAP_KEY:
                if (!(value instanceof Map)) {
                    return CacheLookup.notFound(path);
                }
                container = value;
                candidates = ((Map<?, ?>) value).keySet();
                break;
            case MAP_VALUE:
                if (!(value instanceof Map)) {
                    return CacheLookup.notFound(path);
                }
                container = value;
                candidates = ((Map<?, ?>) value).values();
                break;
            default:
                candidates = Collections.singletonList(value);
                break;
        }

        // For example, with a three-entry path, indexes 0 and 1 recurse and index 2 applies the
        // matcher to each candidate.
        boolean last = index == path.size() - 1;
        // Depth-first: the first candidate whose branch matches returns at once, and later
        // elements are never visited.
        for (Object candidate : candidates) {
            if (candidate == null) {
                continue;
            }
            if (last) {
                Object matched = matcher.match(candidate, entry.getFieldType());
                if (matched != null) {
                    return new CacheLookup(true, matched, container, path);
                }
            } else {
                CacheLookup nested = follow(matcher, candidate, path, index + 1);
                if (nested.isFound()) {
                    return nested;
                }
            }
        }
        return CacheLookup.notFound(path);
    }

    private static Object match(Class<?> clazz, Object candidate, String term, boolean considerValues) {
        // For any class other than String, an instance match is enough and the term is not used.
        if (clazz != String.class) {
            return clazz.isInstance(candidate) ? candidate : null;
        }
        if (candidate instanceof JSONObject) {
            // The result is the first string from collectStrings that contains the term, not the
            // JSONObject itself.
            for (String value : JsonUtils.collectStrings((JSONObject) candidate)) {
                if (value.toLowerCase().contains(term)) {
                    return value;
                }
            }
            return null;
        }
        String value;
        if (candidate instanceof String) {
            value = (String) candidate;
        } else if (considerValues) {
            value = candidate.toString();
        } else {
            return null;
        }
        // For example, the term "vid" matches the value "MyVideo", and the result keeps the
        // original case.
        return value.toLowerCase().contains(term) ? value : null;
    }

    /**
     * The stored Field is used while the object still has it; otherwise (a path read back from
     * storage) the field is found again on the object's class or its superclasses.
     */
    private static Field resolveField(Object current, PathEntry entry) {
        Field field = entry.getField();
        if (field != null && field.getDeclaringClass().isInstance(current)) {
            return field;
        }
        // Walks up the hierarchy to Object. The first field that entry.matches accepts wins and is
        // stored on the entry, so later reads reuse it.
        for (Class<?> clazz = current.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                for (Field candidate : clazz.getDeclaredFields()) {
                    if (entry.matches(candidate)) {
                        entry.setField(candidate);
                        return candidate;
                    }
                }
            } catch (NoClassDefFoundError ignored) {
                // A class whose field types cannot be loaded ends the search as a miss, without
                // trying its superclasses.
                return null;
            }
        }
        return null;
    }
}
