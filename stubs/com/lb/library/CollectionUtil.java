// Stand-in for the maker's utility library (com.lb.library): list filtering.
package com.lb.library;

import java.util.Iterator;
import java.util.List;

public class CollectionUtil {

    public interface Filter<T> {
        boolean accept(T item);
    }

    /**
     * Removes every item the filter accepts.
     */
    public static <T> void removeIf(List<T> list, Filter<T> filter) {
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (filter.accept(iterator.next())) {
                iterator.remove();
            }
        }
    }
}
