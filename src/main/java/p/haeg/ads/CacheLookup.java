package p.haeg.ads;

/**
 * Outcome of following a stored field path: whether it led to a matching value, the value, the
 * object that carried it, and the path that was followed.
 */
public class CacheLookup {
    public final boolean found;
    public final Object value;
    /**
     * The collection, array or map the value came from, or else the object holding the field; null
     * when the path was empty or nothing matched.
     */
    public final Object parent;
    public final RangeStack<PathEntry> fieldPath;

    public CacheLookup(boolean found, Object value, Object parent, RangeStack<PathEntry> fieldPath) {
        this.found = found;
        this.value = value;
        this.parent = parent;
        this.fieldPath = fieldPath;
    }

    /**
     * Keeps the path on a miss as well, so a caller can see what was followed.
     */
    public static CacheLookup notFound(RangeStack<PathEntry> fieldPath) {
        return new CacheLookup(false, null, null, fieldPath);
    }

    public boolean isFound() {
        return found;
    }

    public Object getValue() {
        return value;
    }

    public Object getParent() {
        return parent;
    }

    public RangeStack<PathEntry> getFieldPath() {
        return fieldPath;
    }
}
