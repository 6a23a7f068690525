package de.fraunhofer.ipsi.agilo.common.debug;

/**
 * Checks that are always on, whether the VM runs with -ea or not.
 */
public class Assert {
    private Assert() {
        // static only
    }
    /**
     * @throws AssertionError if the condition is false
     */
    public static void isTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Assertion failed");
        }
    }
    /**
     * @throws AssertionError with the given message if the condition is false
     */
    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
