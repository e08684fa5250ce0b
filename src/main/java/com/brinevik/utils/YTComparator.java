package com.brinevik.utils;

import com.brinevik.annotation.YTSort;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Comparator driven by the {@link YTSort} fields of a class (and its super classes).
 * The keys are compared in ascending priority; the first key whose values differ decides, in
 * ascending order for sortType 1 and descending for sortType -1. Values that both read as
 * numbers are compared numerically ("10" after "9"), others by their natural or string order.
 * A null value sorts before any other value (after it when descending).
 */
public class YTComparator<T> implements Comparator<T> {

    private final List<Field> fields = new ArrayList<Field>();

    public YTComparator(Class<?> clazz) {
        // Walks from the class up to its supers, so on equal priority subclass fields come before
        // inherited ones.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(YTSort.class)) {
                    // Lets private fields be read in compare.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        // Stable sort: keys of equal priority keep their declaration order.
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                int pa = a.getAnnotation(YTSort.class).priority();
                int pb = b.getAnnotation(YTSort.class).priority();
                return pa < pb ? -1 : (pa == pb ? 0 : 1);
            }
        });
    }

    @Override
    public int compare(T o1, T o2) {
        for (Field f : fields) {
            int result;
            try {
                result = compareValues(f.get(o1), f.get(o2));
            } catch (IllegalAccessException e) {
                // Unchecked because Comparator.compare cannot throw checked exceptions.
                throw new IllegalStateException("Cannot read sort field " + f.getName(), e);
            }
            if (result != 0) {
                // Only the sign of sortType counts: negative is descending, zero or positive
                // ascending.
                return f.getAnnotation(YTSort.class).sortType() < 0 ? -result : result;
            }
        }
        return 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object v1, Object v2) {
        if (v1 == v2) {
            return 0;
        }
        if (v1 == null) {
            return -1;
        }
        if (v2 == null) {
            return 1;
        }
        BigDecimal n1 = toNumber(v1);
        BigDecimal n2 = toNumber(v2);
        if (n1 != null && n2 != null) {
            // BigDecimal compareTo ignores scale, so "1.0" and "1" are equal and "10" sorts after
            // "9".
            return n1.compareTo(n2);
        }
        // Same class is required; mixed types fall back to comparing toString.
        if (v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
            // signum keeps the negation for descending keys from overflowing on Integer.MIN_VALUE.
            return Integer.signum(((Comparable) v1).compareTo(v2));
        }
        return Integer.signum(v1.toString().compareTo(v2.toString()));
    }

    /** The value as a number, or null when it does not read as one. */
    private static BigDecimal toNumber(Object v) {
        if (v instanceof Number || v instanceof CharSequence) {
            // Values such as NaN or Infinity do not parse and fall through to the non-numeric
            // order.
            String s = v.toString().trim();
            if (s.length() == 0) {
                return null;
            }
            try {
                return new BigDecimal(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
