package de.fendedor.ipsi.utils;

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
        if (array != null)
        {
            for (int i = 0; i < array.length; i++)
            {
                if (value == null ? array[i] == null : value.equals(array[i]))
                    return i;
            }
        }
        return -1;
    }

    public static boolean contains(Object[] array, Object value)
    {
        return indexOf(array, value) >= 0;
    }
}
