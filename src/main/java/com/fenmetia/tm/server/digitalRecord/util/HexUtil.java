package com.fenmetia.tm.server.digitalRecord.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Hex text of byte arrays, as the digital record exchange gives hashes: two lower-case digits
 * per byte. Reading accepts either case.
 */
public final class HexUtil {

    private HexUtil() {
    }

    public static String toHex(byte[] bytes) {
        return Hex.encodeHexString(bytes);
    }

    /**
     * @throws IllegalArgumentException if the text has an odd length or a character that is not a
     *         hex digit
     */
    public static byte[] toByteArr(String hex) {
        try {
            return Hex.decodeHex(hex);
        } catch (DecoderException e) {
            throw new IllegalArgumentException("Not a hex text: " + hex, e);
        }
    }
}
