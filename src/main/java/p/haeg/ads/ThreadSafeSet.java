/*
 * Wraps a HashSet whose add, addAll, clear, copy and getItems run under one static LOCK shared by
 * every instance. As a result, operations on different sets also wait for each other.
 */
package p.haeg.ads;

import java.util.HashSet;
import java.util.Set;

public class ThreadSafeSet<T> {
    public final static Object LOCK = new Object();
    public final HashSet<T> items;

    public ThreadSafeSet() {
        items = new HashSet<>();
    }

    public void add(T item) {
        synchronized (LOCK) {
            items.add(item);
        }
    }

    public Set<T> copy() {
        try {
            synchronized (LOCK) {
                // Returns a shallow clone taken under the lock; any failure is logged and yields
                // an empty set.
                return (Set<T>) items.clone();
            }
        } catch (Exception exc) {
            Logger.log(exc);
            return new HashSet<>();
        }
    }

    public HashSet<T> getItems() {
        synchronized (LOCK) {
            // Returns the backing set itself, not a copy.
            return items;
        }
    }

    public void addAll(Set<T> items2) {
        synchronized (LOCK) {
            items.addAll(items2);
        }
    }

    public void clear() {
        synchronized (LOCK) {
            items.clear();
        }
    }

    public boolean contains(T item) {
        return items.contains(item);
    }
}
