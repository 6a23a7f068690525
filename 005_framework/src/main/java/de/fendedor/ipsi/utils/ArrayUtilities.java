package de.fendedor.ipsi.utils;

import java.util.Arrays;

/**
 * Searching in object arrays by equals.
 */
public class ArrayUtilities
{

    /**
     * Index of the first element equal to value, or -1. A null array contains
     * nothing.
     */
    public static int indexOf(Object[] array, Object value)
    {
        return array == null ? -1 : Arrays.asList(array).indexOf(value);
    }

    public static boolean contains(Object[] array, Object value)
    {
        return indexOf(array, value) >= 0;
    }
}
