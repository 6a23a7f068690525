/*
 * Reports heap, direct memory and version figures of the running VM from Runtime, the management
 * beans and system properties. Each memory method scales its byte count through inUnit. The
 * maximum direct memory comes from the VM's start arguments, parsed by parseSize.
 */
package de.fraunhofer.ipsi.agilo.common.debug;

import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Locale;

/**
 * Memory and version figures of the running VM. The memory methods take the
 * unit of the result: 0 bytes, 1 kilobytes, 2 megabytes.
 */
public class JVMInfo {
    /**
     * The prefix is matched against each VM input argument, and the text after it is the size.
     */
    private static final String MAX_DIRECT_MEMORY_ARG = "-XX:MaxDirectMemorySize=";

    private JVMInfo() {
        // static only
    }
    public static long getMaxMemory(byte unit) {
        return inUnit(Runtime.getRuntime().maxMemory(), unit);
    }
    public static long getFreeMemory(byte unit) {
        return inUnit(Runtime.getRuntime().freeMemory(), unit);
    }
    public static long getTotalMemory(byte unit) {
        return inUnit(Runtime.getRuntime().totalMemory(), unit);
    }
    public static long getUsedMemory(byte unit) {
        Runtime runtime = Runtime.getRuntime();
        return inUnit(runtime.totalMemory() - runtime.freeMemory(), unit);
    }
    /**
     * The -XX:MaxDirectMemorySize the VM was started with; without it the
     * VM allows as much direct memory as heap.
     */
    public static long getMaxDirectMemory(byte unit) {
        // The heap maximum is the fallback when no direct-memory flag was given.
        long max = Runtime.getRuntime().maxMemory();
        Iterator it = ManagementFactory.getRuntimeMXBean().getInputArguments().iterator();
        while (it.hasNext()) {
            String arg = (String) it.next();
            // The loop does not stop at a match, so a later flag overrides an earlier one.
            if (arg.startsWith(MAX_DIRECT_MEMORY_ARG)) {
                max = parseSize(arg.substring(MAX_DIRECT_MEMORY_ARG.length()));
            }
        }
        return inUnit(max, unit);
    }
    public static long getUsedDirectMemory(byte unit) {
        // Only the buffer pool named "direct" counts. If the VM reports no such pool, the result
        // is 0.
        Iterator it = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class).iterator();
        while (it.hasNext()) {
            BufferPoolMXBean pool = (BufferPoolMXBean) it.next();
            if ("direct".equals(pool.getName())) {
                return inUnit(pool.getMemoryUsed(), unit);
            }
        }
        return 0;
    }
    public static String getJVMVersion() {
        return System.getProperty("java.vm.vendor") + " " + System.getProperty("java.vm.name")
                + " " + System.getProperty("java.version");
    }
    public static String getDefaultLocale() {
        return Locale.getDefault().toString();
    }
    /**
     * @return whether assertions are enabled for this class
     */
    public static boolean isAssertEnabled() {
        boolean enabled = false;
        // The assignment sits inside the assert, so it runs only when assertions are enabled;
        // otherwise enabled stays false.
        assert enabled = true;
        return enabled;
    }
    /**
     * Divides by 1024 once per unit step, truncating each time. For example, 3,145,728 bytes with
     * unit 2 gives 3, and 1,536 bytes with unit 1 gives 1. Unit 0 returns the bytes unchanged.
     */
    private static long inUnit(long bytes, byte unit) {
        for (int i = 0; i < unit; i++) {
            bytes /= 1024;
        }
        return bytes;
    }
    /**
     * Parses a VM size such as 512m, 2g, 64k or 1048576.
     */
    private static long parseSize(String size) {
        // The last character decides the multiplier. For "512m" the digits are "512", which gives
        // 512*1024*1024 = 536,870,912. For "1048576" the last character is a digit, so the whole
        // string is parsed and returned as is.
        char last = Character.toLowerCase(size.charAt(size.length() - 1));
        String digits = Character.isDigit(last) ? size : size.substring(0, size.length() - 1);
        long value = Long.parseLong(digits);
        switch (last) {
            case 'g':
                return value * 1024 * 1024 * 1024;
            case 'm':
                return value * 1024 * 1024;
            case 'k':
                return value * 1024;
            default:
                return value;
        }
    }
}
