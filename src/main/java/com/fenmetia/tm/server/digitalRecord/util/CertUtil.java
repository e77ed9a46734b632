/*
 * Builds JSON request strings whose func field names a decryption or signing operation; no
 * cryptography is done here. For signing, a hex hash becomes bytes, gets the DER DigestInfo
 * prefix, is Base64-encoded and is placed in a RAW SHA-256 MakeSignature request. The methods
 * share no state.
 */
package com.fenmetia.tm.server.digitalRecord.util;

import java.io.IOException;
import java.util.Base64;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class CertUtil {

    // DER-encoded DigestInfo prefix for a SHA-256 hash
    private static final byte[] SHA256_HEADER = {0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65,
            0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};

    /**
     * Only wraps the given Base64 cipher text, unchanged, in a DecryptData request and returns its
     * JSON text.
     */
    public static String decrypt(String base64Data) throws ClientProtocolException, IOException {
        JSONObject tbsPackage = new JSONObject();
        tbsPackage.put("cipher", base64Data);
        tbsPackage.put("cipherType", "PKCS1");
        tbsPackage.put("func", "DecryptData");
        tbsPackage.put("plainEncoding", "none");
        return tbsPackage.toString();
    }

    public static String signHash(String hash) throws ClientProtocolException, IOException {
        return hashToSignature(HexUtil.toByteArr(hash));
    }

    private static String hashToSignature(byte[] hashAsByteArr) throws ClientProtocolException, IOException {
        hashAsByteArr = paddingWithSHA256Header(hashAsByteArr);

        JSONObject tbsPackage = new JSONObject();
        tbsPackage.put("tbs", Base64.getEncoder().encodeToString(hashAsByteArr));
        tbsPackage.put("tbsEncoding", "base64");
        tbsPackage.put("func", "MakeSignature");
        tbsPackage.put("signatureType", "RAW");
        tbsPackage.put("hashAlgorithm", "SHA256");
        return tbsPackage.toString();
    }

    /**
     * A 32-byte SHA-256 hash gives 19 header bytes plus 32, a 51-byte DigestInfo, the form signed
     * under PKCS#1 v1.5.
     */
    private static byte[] paddingWithSHA256Header(byte[] hashBytes) {
        byte[] derDigestInfo = new byte[SHA256_HEADER.length + hashBytes.length];
        System.arraycopy(SHA256_HEADER, 0, derDigestInfo, 0, SHA256_HEADER.length);
        System.arraycopy(hashBytes, 0, derDigestInfo, SHA256_HEADER.length, hashBytes.length);
        return derDigestInfo;
    }
}
