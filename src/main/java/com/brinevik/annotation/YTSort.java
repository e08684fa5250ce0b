package com.brinevik.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a sort key for {@link com.brinevik.utils.YTComparator}.
 * Keys are compared in ascending order of priority (0 before 1); sortType 1 sorts the key's
 * values ascending, -1 descending.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface YTSort {

    /** Order among the sort keys of a class: smaller values are compared first. */
    int priority() default 0;

    /** 1 = ascending, -1 = descending. */
    int sortType() default 1;
}
