/*
 * Records the outcome of a reflective search: the found object, its field path, the parent it was
 * found under, a depth value and, optionally, the chain of path entries leading to it. findObject
 * replays a prefix of that chain through CacheReader to reach an object higher up. Equality and
 * hash code use only the found object, so results reaching the same object by different paths are
 * equal.
 */
package p.haeg.ads;

import java.util.Objects;

public class ReflectionResult<T> {
    public String path;
    public T object;
    public Object parent;
    public int depth;
    public RangeStack<PathEntry> chain;

    public ReflectionResult(T rootClass, String filedPath, RangeStack<PathEntry> previewResult, Object parentObject, int maxChainSize) {
        this(rootClass, filedPath, parentObject, maxChainSize);
        this.chain = new RangeStack<>(previewResult);
    }

    public ReflectionResult(){}

    /**
     * This constructor and the empty one leave chain null, so findObject returns null for such
     * results.
     */
    public ReflectionResult(T rootClass, String filedPath, Object parentObject, int maxChainSize) {
        this.object = rootClass;
        this.path = filedPath;
        this.parent = parentObject;
        this.depth = maxChainSize;
    }

    public T getObject() {
        return object;
    }

    /**
     * steps counts entries dropped from the end of the chain. For a 5-entry chain with steps 2,
     * the range 0 to 3 is replayed from parentObject; steps above the chain size give null.
     */
    public Object findObject(Object parentObject, int steps) {
        if (chain == null) {
            return null;
        } else if (steps > chain.size()) {
            return null;
        }
        // The lookup uses the UNCACHEABLE type, Object.class and an empty tag. A lookup that finds
        // nothing yields null, the same as a missing chain.
        CacheLookup lookupResult = CacheReader.lookup(AdObjectType.UNCACHEABLE, Object.class, parentObject, "", chain.copyRange(0, chain.size() - steps), false);
        if(!lookupResult.isFound())
            return null;
        return lookupResult.getValue();
    }

    public Object getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    public RangeStack<PathEntry> getChain() {
        return chain;
    }

    /**
     * Returns the same chain as getChain.
     */
    public RangeStack<PathEntry> getFieldPath() {
        return chain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReflectionResult<?> that = (ReflectionResult<?>) o;
        return Objects.equals(object, that.object);
    }

    @Override
    public int hashCode() {
        return Objects.hash(object);
    }

    @Override
    public String toString() {
        return "ReflectionResult{" +
                "max deep=" + depth +
                ",\npath='" + path + '\'' +
                ",\nparent=" + parent +
                ",\nobject=" + object +
                "\n}";
    }
}
