/*
 * Turns an object into a byte array with Java serialization and turns such bytes back into an
 * object, so output of objectToByteArray can be read by byteArrayToObject while the same classes
 * are on the classpath. Checked I/O and class-loading failures are rethrown as RuntimeException
 * with the original cause attached, so callers need no throws clause.
 */
package de.fendedor.ipsi.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of objects to and from byte arrays.
 */
public class NetworkUtilities
{

    public static byte[] objectToByteArray(Object object)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's buffered data into the byte stream; calling
            // toByteArray before this could return incomplete data.
            out.close();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not serialize " + object, e);
        }
    }

    /**
     * null gives null.
     */
    public static Object byteArrayToObject(byte[] bytes)
    {
        if (bytes == null)
            return null;
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = in.readObject();
            in.close();
            return object;
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not deserialize object", e);
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException("Could not deserialize object", e);
        }
    }
}
