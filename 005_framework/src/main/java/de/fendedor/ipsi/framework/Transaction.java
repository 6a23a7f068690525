package de.fendedor.ipsi.framework;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A unit of work on shared objects. All transactions of the process run one
 * after the other under one lock; a transaction may start another one inside
 * its body.
 */
public abstract class Transaction
{

    private static final ReentrantLock LOCK = new ReentrantLock();

    private String name;

    /** The outcome, set by txBody. */
    protected Object result;

    public Transaction()
    {
        this("");
    }

    public Transaction(String name)
    {
        this.name = name;
    }

    public abstract void txBody();

    /**
     * Runs txBody under the lock. Exceptions of the body are passed on.
     */
    public Transaction doIt()
    {
        LOCK.lock();
        try
        {
            txBody();
        }
        finally
        {
            LOCK.unlock();
        }
        return this;
    }

    public Object result()
    {
        return result;
    }

    public String toString()
    {
        return getClass().getName() + "[" + name + "]";
    }
}
