/*
 * A list whose add, size, get and clear all lock on one static object, so calls on different
 * instances also wait for each other.
 */
package p.haeg.ads;

import java.util.ArrayList;
import java.util.List;

public class ThreadSafeList<T> {
    // Shared by all instances
    public static final Object LOCK = new Object();
    public final List<T> items = new ArrayList<>();

    public void add(T object) {
        synchronized (LOCK) {
            items.add(object);
        }
    }

    public int size() {
        synchronized (LOCK) {
            return items.size();
        }
    }

    public T get(int index) {
        synchronized (LOCK) {
            // An index at or past the end returns null instead of throwing.
            if (items.size() <= index) return null;
            return items.get(index);
        }
    }

    public void clear() {
        synchronized (LOCK) {
            items.clear();
        }
    }
}
