/*
 * Returns the given list, or a new empty ArrayList when it is null.
 */
package com.brivibex.elstat.utils;

import java.util.ArrayList;
import java.util.List;

public final class AssertionUtils {

    public static <T> List<T> orEmpty(List<T> source) {
        return source == null ? new ArrayList<>() : source;
    }
}
