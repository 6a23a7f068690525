package bumblebee;

/**
 * Writes bytes as text for the license key.
 */
class HexEncoder {

  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  /**
   * Two lower-case hex digits per byte, high nibble first, e.g. {0x3A, 0x05} gives "3a05".
   */
  static String encode(byte[] bytes) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      buffer.append(DIGITS[(bytes[i] >> 4) & 0x0F]);
      buffer.append(DIGITS[bytes[i] & 0x0F]);
    }
    return buffer.toString();
  }

}
