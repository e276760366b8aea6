package com.selbero.azimov.agenda;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** True when the array holds the value. */
    public static boolean contains(Object[] array, Object value) {
        return array != null && Arrays.asList(array).contains(value);
    }

    /** True when the array holds the value, each element trimmed first when trim is set. */
    public static boolean contains(String[] array, String value, boolean trim) {
        if (array != null) {
            for (String item : array) {
                if (item != null && (trim ? item.trim() : item).equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the two arrays share an element. */
    public static boolean intersects(Object[] a, Object[] b) {
        if (a != null && b != null) {
            for (Object item : a) {
                if (contains(b, item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Reverses the array in place. */
    public static void reverse(Object[] array) {
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            Object tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
    }

    /** The elements of a followed by those of b. */
    public static String[] concat(String[] a, String[] b) {
        String[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * The columns as an SQL clause: prefix, then each column after columnPrefix, joined by
     * separator, then suffix; empty without columns.
     */
    public static String buildOrderBy(String prefix, String columnPrefix, String separator, String suffix,
            String... columns) {
        if (columns == null || columns.length == 0) {
            return "";
        }
        StringBuilder out = new StringBuilder(prefix);
        for (int i = 0; i < columns.length; i++) {
            out.append(i > 0 ? separator : "").append(columnPrefix).append(columns[i]);
        }
        return out.append(suffix).toString();
    }
}
