package de.fendedor.ipsi.framework;

/**
 * Creates objects of classes named at run time.
 */
public class ImplementationsFactory
{

    /**
     * A new instance made by the public no-argument constructor; any failure
     * becomes a RuntimeException naming the class.
     */
    public static Object createObject(String className)
    {
        try
        {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Could not create an object of " + className, e);
        }
    }
}
