// Stand-in for Realm's native core: how queries compare field values.
package io.realm;

import java.util.Date;

final class Values {
    private Values() {
    }

    static boolean same(Object a, Object b) {
        return compare(a, b, Case.SENSITIVE) == 0;
    }

    /** Orders nulls first, numbers by value, dates by time, strings optionally ignoring case. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b, Case c) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        // Uses Java's full Unicode case folding, whereas Realm's case-insensitive matching covers
        // only Latin-1 letters.
        if (a instanceof String && b instanceof String && c == Case.INSENSITIVE) {
            return ((String) a).compareToIgnoreCase((String) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.equals(b) ? 0 : -2;
    }
}
