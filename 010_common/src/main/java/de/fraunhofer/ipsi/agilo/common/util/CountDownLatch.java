package de.fraunhofer.ipsi.agilo.common.util;

/**
 * A latch that opens after it has been released a given number of times.
 */
public class CountDownLatch {
    private final java.util.concurrent.CountDownLatch latch;

    public CountDownLatch(int count) {
        latch = new java.util.concurrent.CountDownLatch(count);
    }
    /**
     * Blocks until the latch has been released count times.
     */
    public void acquire() throws InterruptedException {
        latch.await();
    }
    public void release() {
        latch.countDown();
    }
}
