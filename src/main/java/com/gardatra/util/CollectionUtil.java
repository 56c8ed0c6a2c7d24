/*
 * Treats a null collection the same as an empty one.
 */
package com.gardatra.util;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isNullOrEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
