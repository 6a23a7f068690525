package de.fendedor.ipsi.utils;

import de.fraunhofer.ipsi.agilo.common.util.StringHelper;

import java.util.HexFormat;

/**
 * String helpers: hex coding of bytes, class names and literal replacing.
 */
public class StringUtilities
{

    /**
     * Two lower-case hex digits per byte, e.g. {1, -1} gives "01ff".
     */
    public static String encodeHex(byte[] bytes)
    {
        return HexFormat.of().formatHex(bytes);
    }

    /**
     * Reverse of encodeHex; either case is accepted.
     */
    public static byte[] decodeHex(String hex)
    {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The text after the last '.', e.g. "a.b.Chat" gives "Chat".
     */
    public static String getClassName(String className)
    {
        return StringHelper.getClassName(className);
    }

    /**
     * Replaces every occurrence of what by with, literally (no pattern).
     */
    public static String replaceAll(String text, String what, String with)
    {
        return text.replace(what, with);
    }

    /**
     * Replaces the placeholder '%' followed by the given character, e.g. "%w".
     */
    public static String replacePlaceholder(String text, char placeholder, String replacement)
    {
        return replaceAll(text, "%" + placeholder, replacement);
    }
}
