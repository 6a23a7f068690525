package bumblebee;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;

/**
 Class that encodes and decodes the license key.

 NOTE: The encoding is only obfuscation, meant to discourage
 'making up' a license key.
*/
class LicenseCodec {
    /**
     * keys[0] is appended by xorDecode and keys[1] by swapNibbles, and unwrap checks both as
     * suffixes, so the array needs at least two entries.
     */
    private String[] keys;
    /**
     * This is the caller's set, not a copy. Each codec step toggles its own bit here, so running a
     * step twice cancels its mark.
     */
    private BitSet flags;
    
    /**
     Create a new codec with default flagset.
     @param keys Key for codec.
    */
    public LicenseCodec(String[] keys) {
        this(keys, new BitSet());
    }

    /**
     Create a new codec.
     @param keys Key for codec.
     @param flags Verification flagset.
    */
    public LicenseCodec(String[] keys, BitSet flags) {
        this.keys = keys;
        this.flags = flags;
    }

    /**
     Validate the license key. Return the digest of the unwrapped
     license key record. Throws a BumbleBeeException
     if the application is not licensed.
     @param key The text of the license.
     @return Digest of the unwrapped license.
     @throws NoSuchAlgorithmException Can't hash content.
    */
    public String validate(String key) throws NoSuchAlgorithmException {        
        // Bit 6 is validate's bit. Unwrap then toggles 8, swapNibbles 10 and xorDecode 12, and
        // digest toggles 14.
        flags.flip(6);
        String encodedKey = unwrap(key);
        
        if ("".equals(encodedKey) || encodedKey.equals(key)) {
            throw new BumbleBeeException(LicenseManager.MSG_INVALID);
        }
        else return digest(encodedKey);        
    }

    /**
     Unwrap the encoded license.
     @param key Encoded license.
     @return Unencoded license.
     @throws BumbleBeeException Unwrap failed.
    */    
    public String unwrap(String key) {
        flags.flip(8);
        String swappedKey = swapNibbles(key);
        String invalidLicenseMessage = LicenseManager.MSG_INVALID;

        if ("".equals(swappedKey) || swappedKey.equals(key)
            || !swappedKey.endsWith(keys[1])
            ) throw new BumbleBeeException(invalidLicenseMessage);
            
        String xorKey = xorDecode(swappedKey);

        if ("".equals(xorKey) || xorKey.equals(swappedKey)
            || !xorKey.endsWith(keys[0])
            ) throw new BumbleBeeException(invalidLicenseMessage);

        return xorKey;
    }

    /**
     * ISO-8859-1 maps each char 0 to 255 to exactly one byte, so bytes and strings convert one to
     * one. Chars above 255 become '?'.
     */
    static byte[] toIsoBytes(String encodedKey) {
        try { return encodedKey.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) { throw new BumbleBeeException("Could not find ISO-8859-1 encoding", e); }
    }

    /**
     Encode licensee info to a digest.
     @param decodedKey License body.
     @return Digest of license body.
     @throws NoSuchAlgorithmException Can't hash encoded license.
    */
    public String digest(String decodedKey) throws NoSuchAlgorithmException {
        flags.flip(14);
        // An unknown algorithm name surfaces here as NoSuchAlgorithmException.
        MessageDigest digest = MessageDigest.getInstance(toIsoString(LicenseManager.hashAlgorithmBytes));
        digest.update(toIsoBytes(decodedKey));            
        String m = encodeBytes(digest.digest());

        return m;
    }

    /**
     Decode the XOR encoding on the key.
     @param key The encoded key
     @return The decoded key
    */
    public String xorDecode(String key) {
        flags.flip(12);
        byte[] bytes = toIsoBytes(key);

        for (int i = 0; i < bytes.length; i++) {
            // Subtraction binds tighter than XOR, so byte i is XORed with (length - i). For 3
            // bytes the masks are 3, 2 and 1. Only the low 8 bits of the mask survive the cast.
            bytes[i] = (byte) (bytes[i] ^ bytes.length - i);
        }

        StringBuffer decodedKey = new StringBuffer();
        decodedKey.append(toIsoString(bytes));
        decodedKey.append(keys[0]);

        return decodedKey.toString();
    }

    
    /**
     Swap the nibbles on the encoded key.
     @param licenseText Encoded license
     @return Swapped license
    */    
    public String swapNibbles(String licenseText) {
        flags.flip(10);
        byte[] bytes = toIsoBytes(licenseText);
        
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // Example: 0x3A becomes 0xA3, and swapping twice gives back the original byte.
            int leftNibbleAsRight = (b & 0x0F) << 4;
            // Masking with 0xF0 before the shift drops the sign bits that a negative byte carries
            // into the int.
            int rightNibbleAsLeft = (b & 0xF0) >>> 4;

            bytes[i] = (byte) (leftNibbleAsRight | rightNibbleAsLeft);
        }

        StringBuffer encodedKey = new StringBuffer();
        encodedKey.append(toIsoString(bytes));
        encodedKey.append(keys[1]);

        return encodedKey.toString();
    }
    
    /**
     Encode the digest bytes as text.
     @param bytes Unencoded bytes
     @return Encoded bytes
    */    
    public String encodeBytes(byte[] bytes) {
        return HexEncoder.encode(bytes);
    }

    public static String toIsoString(byte[] keyBytes) {
        try {
                        return new String(keyBytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) { throw new BumbleBeeException("Could not find ISO-8859-1 encoding", e); }

            
    }
}
