/*
 * Hashes a byte array with a named MessageDigest algorithm, from a given provider or the default
 * lookup when it is null, and returns the digest as hex through HexUtil.
 */
package com.fenmetia.tm.server.digitalRecord.util;

import java.security.MessageDigest;
import java.security.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HashUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(HashUtil.class);

    public static String encrypt(String algorithm, byte[] data) {
        return encrypt(algorithm, data, null);
    }

    public static String encrypt(String algorithm, byte[] data, Provider provider) {
        try {
            final MessageDigest messageDigest = provider == null
                    ? MessageDigest.getInstance(algorithm)
                    : MessageDigest.getInstance(algorithm, provider);
            messageDigest.update(data);
            return HexUtil.toHex(messageDigest.digest());
        } catch (final Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
}
