/*
 * Keeps a bounded set of keys in an access-ordered LinkedHashMap and drops the least recently used
 * key once the size passes capacity. Every operation takes one static lock that all instances
 * share.
 */
package p.haeg.ads;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruKeySet<K> {
    /**
     * Static, so operations on separate sets also wait for each other.
     */
    public static final Object cacheLock = new Object();
    public final LinkedHashMap<K, String> cache;
    public final int capacity;

    public LruKeySet(int capacity) {
        this.capacity = capacity;
        // With access order, put refreshes a key's position; containsKey does not.
        this.cache = new LinkedHashMap<K, String>(capacity, 0.75f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry eldest) {
                // With capacity 2, adding a, b and c leaves b and c.
                return size() > capacity;
            }
        };
    }

    public boolean containsKey(K key) {

        boolean contains = false;
        try {
            synchronized (cacheLock) {
                contains = cache.containsKey(key);
            }
        } catch(NullPointerException | IllegalStateException ignored) {}

        return contains;
    }

    public void remove(K key) {

        try {
            synchronized (cacheLock) {
                cache.remove(key);
            }
        } catch (IllegalStateException ignored) {}
    }

    public void addAll(K[] strings) {
        synchronized (cacheLock) {
            for (K i : strings) {
                // Values are empty strings; only keys matter.
                cache.put(i, "");
            }
        }
    }

    public void add(K string) {
        synchronized (cacheLock) {
            cache.put(string, "");
        }
    }

    public void clear() {
        synchronized (cacheLock) {
            cache.clear();
        }
    }
}
