package de.fendedor.ipsi.framework;

/**
 * A transaction that only reads shared objects.
 */
public abstract class DisplayTransaction extends Transaction
{

    public DisplayTransaction()
    {
        super("display");
    }
}
