package de.fendedor.ipsi.utils;

/**
 * String helpers: hex coding of bytes, class names and literal replacing.
 */
public class StringUtilities
{

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits per byte, e.g. {1, -1} gives "01ff".
     */
    public static String encodeHex(byte[] bytes)
    {
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            buffer.append(HEX_DIGITS[(bytes[i] >> 4) & 0xf]);
            buffer.append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return buffer.toString();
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
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * Replaces every occurrence of what by with, literally (no pattern).
     */
    public static String replaceAll(String text, String what, String with)
    {
        StringBuffer buffer = new StringBuffer();
        int start = 0;
        int index;
        while ((index = text.indexOf(what, start)) >= 0)
        {
            buffer.append(text.substring(start, index)).append(with);
            start = index + what.length();
        }
        buffer.append(text.substring(start));
        return buffer.toString();
    }

    /**
     * Replaces the placeholder '%' followed by the given character, e.g. "%w".
     */
    public static String replacePlaceholder(String text, char placeholder, String replacement)
    {
        return replaceAll(text, "%" + placeholder, replacement);
    }
}
