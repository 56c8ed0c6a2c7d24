/*
 * Insertion-ordered set capped at a fixed size, where contains and add share one lock and any add
 * that overflows the cap evicts the oldest entry.
 */
package pelmelix.common.shark.core.util;

import java.util.Iterator;
import java.util.LinkedHashSet;

/** A set that keeps at most its bound of elements, dropping the oldest first. */
public class BoundedSet<T> {

    private final int bound;
    private final LinkedHashSet<T> items = new LinkedHashSet<>();

    public BoundedSet(int bound) {
        this.bound = bound;
    }

    public synchronized boolean contains(Object o) {
        return items.contains(o);
    }

    public synchronized void add(T item) {
        // Re-adding an element already present keeps its original position, so it does not refresh
        // its age; with bound 2, adding a, b, a, c leaves b and c.
        items.add(item);
        if (items.size() > bound) {
            Iterator<T> it = items.iterator();
            it.next();
            it.remove();
        }
    }
}
