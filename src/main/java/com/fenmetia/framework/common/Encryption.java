/*
 * Signs a string with DSA. encodeDSA Base64-encodes the text, reads a Java-serialized private key
 * from a file through getPrivateKey, and signs the Base64 text. Any failure is logged and gives
 * null.
 */
package com.fenmetia.framework.common;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.PrivateKey;
import java.security.Signature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Encryption {

    private final static Logger _cat = LoggerFactory.getLogger(Encryption.class);

    /*
     * DSA
     */
    public static String[] encodeDSA(String value, String privateKeyPath) {
        if (value == null) {
            return null;
        }
        PrivateKey privateKey = getPrivateKey(privateKeyPath);

        try {
            String enmyInfo = StringUtil.encodeBase64(value.getBytes());
            if (privateKey == null || enmyInfo == null) {
                return null;
            }
            Signature signature = Signature.getInstance("DSA");
            signature.initSign(privateKey);
            signature.update(enmyInfo.getBytes());
            String mySigned = StringUtil.encodeBase64(signature.sign());
            if (mySigned == null) {
                throw new Exception("mySigned is null");
            }
            return new String[]{enmyInfo, mySigned};

        } catch (Exception e) {
            _cat.warn("Encode string by DSA", e);
            return null;
        }
    }

    /**
     * Reads one serialized PrivateKey object. A missing file, bad content or wrong type is logged
     * and returns null.
     */
    public static PrivateKey getPrivateKey(String privateKeyPath) {
        PrivateKey privateKey = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(privateKeyPath);
            ois = new ObjectInputStream(fis);
            privateKey = (PrivateKey) ois.readObject();

        } catch (Exception e) {
            _cat.warn("Get private key failed", e);
        } finally {
            try {
                // Closing the ObjectInputStream also closes the file stream, so only one close is
                // needed.
                if (ois != null) {
                    ois.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                // do nothing
            }
        }
        return privateKey;
    }
}
