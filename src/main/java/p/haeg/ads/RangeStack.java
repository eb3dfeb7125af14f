/*
 * Stack that tolerates out-of-range use: pop returns null when empty, subList clamps its bounds,
 * and copyRange gives a partial copy or, for invalid bounds, the stack itself.
 */
package p.haeg.ads;

import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class RangeStack<E> extends Stack<E> {

    public RangeStack() {
        super();
    }

    /**
     * Pushes in iteration order, bottom first, so the copy has the same top.
     */
    public RangeStack(RangeStack<E> stack) {
        Iterator<E> iter = stack.iterator();
        while (iter.hasNext()) {
            this.push(iter.next());
        }
    }

    /**
     * Copies indices from range1 up to but not including range2, and requires range2 < size. E.g.
     * for size 5, (1,3) gives elements 1 and 2, (2,2) gives an empty stack, and (0,5) returns this
     * same stack rather than a copy.
     */
    public RangeStack<E> copyRange(int range1, int range2) {
        RangeStack<E> result = new RangeStack<>();
        if (range1 >= 0 && range2 < this.size() && range1 <= range2) {
            for (int i = range1; i < range2; i++) {
                result.push(this.get(i));
            }
        } else {
            return this;
        }
        return result;
    }

    @Override
    public synchronized E pop() {
        if (this.isEmpty()) return null;
        try {
            return super.pop();
        } catch (EmptyStackException e) {
            return null;
        }
    }

    @Override
    public synchronized List<E> subList(int fromIndex, int toIndex) {
        // E.g. for size 3, (-2,10) becomes (0,3) and (5,10) becomes (3,3), an empty list.
        if (toIndex > this.size()) {
            toIndex = this.size();
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        fromIndex = (fromIndex > toIndex) ? toIndex : fromIndex;
        return super.subList(fromIndex, toIndex);
    }
}
