/*
 * Holds one RSA key pair loaded at startup from a Java keystore and uses it to encrypt, decrypt,
 * sign and verify text, with URL-safe Base64 for the binary results. getCipher packs platform,
 * company and user fields plus the current time into JSON and encrypts it with the public key.
 * validateSupportCenterToken decrypts such a token with the private key and accepts it only when
 * every field is non-empty and its time lies within the expiry window. If loading fails,
 * isAvailable reports false and the token methods return empty or false instead of throwing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;

import javax.annotation.PostConstruct;
import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class RSAServiceIFImpl implements RSAServiceIF {
    private static final Logger LOG = LoggerFactory.getLogger(RSAServiceIFImpl.class);

    private static final String RSA_KEYSTORE_FILE = "keystore.jks";
    // names of the settings that hold the passwords of the keystore and of its key
    private static final String RSA_KEYSTORE_PASSWORD = "RSAKeyStorePassword";
    private static final String RSA_KEY_PASSWORD = "RSAKeyPassword";
    private static final String RSA_KEY_ALIAS = "ezteamwork";
    
    
    @Autowired
    private Application app;
    
    @Autowired
    private Environment env;
    
    
    /**
     * These are set by prepareKey and stay null when loading fails. keyPair is assigned only after
     * both keys are read, so it alone marks the service as usable.
     */
    private KeyStore keyStore;
    private PublicKey publicKey;
    private PrivateKey privateKey;

    private KeyPair keyPair;
    /**
     * Token lifetime in milliseconds; 86400000 is 24 × 60 × 60 × 1000.
     */
    private long TOKEN_EXPIRE = 86400000L; // default keep token live for 24 hours

    
    @PostConstruct
    private void prepareKey() {
        
        LOG.info("loading keystore {} from {} ", RSA_KEYSTORE_FILE, app.getContentRootDir());
        
        InputStream is = null;
        try {
            // The keystore path is the content root plus common/keystore.jks.
            Path p = Paths.get(app.getContentRootDir(), "common", RSA_KEYSTORE_FILE);
            is = new FileInputStream( p.toFile());
            keyStore = KeyStore.getInstance("JKS");
            // Both passwords come from the Spring Environment under the setting names in the
            // constants. A missing setting makes getProperty return null and toCharArray throw,
            // which lands in the catch below.
            keyStore.load( is, env.getProperty(RSA_KEYSTORE_PASSWORD).toCharArray());
            KeyStore.PasswordProtection keyPassword = new KeyStore.PasswordProtection(env.getProperty(RSA_KEY_PASSWORD).toCharArray());
            Certificate certificate = keyStore.getCertificate(RSA_KEY_ALIAS);
            publicKey = certificate.getPublicKey();            
            // The private key entry under the alias is opened with its own password, separate from
            // the keystore's.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(RSA_KEY_ALIAS, keyPassword);
            privateKey = privateKeyEntry.getPrivateKey();
            keyPair = new KeyPair( publicKey, privateKey );            
            LOG.info("keystore loaded");
        } catch (Exception e) {
            // The failure is only logged so the bean still starts; callers must check isAvailable.
            LOG.error("Fail to load KeyStore", e); 
        } finally {
            // The stream is closed in finally whether or not loading succeeded.
            if ( is != null ) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // A missing or non-numeric RSATokenExpire setting makes parseLong throw, leaving the
            // 24-hour default in place.
            TOKEN_EXPIRE = Long.parseLong( env.getProperty("RSATokenExpire"));
        } catch (Exception e) {
            LOG.error("Fail to read RSATokenExpire property setting to default 1 day");
        }
    }
    
    @Override
    public boolean isAvailable() {
        return keyPair != null;
    }

    @Override
    public String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // This is a single RSA operation, so the UTF-8 bytes of plainText must fit in one block
        // for the key size or doFinal throws.
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // The URL-safe alphabet lets the result travel in URLs; decrypt and verify decode with the
        // matching URL decoder.
        return Base64.getUrlEncoder().encodeToString(cipherText);
    }

    @Override
    public String decrypt(String cipherText) throws Exception {
        byte [] bytes = Base64.getUrlDecoder().decode(cipherText);
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    @Override
    public String sign(String plainText) throws Exception {
        // Signs the UTF-8 bytes with the private key. verify checks with the public key, so the
        // same text must be passed to both.
        Signature privateSignature = Signature.getInstance("SHA256withRSA");         
        privateSignature.initSign(privateKey);
        privateSignature.update(plainText.getBytes( StandardCharsets.UTF_8 ));
        byte[] signature = privateSignature.sign();
        return Base64.getUrlEncoder().encodeToString( signature );
    }

    @Override
    public boolean verify(String plainText, String signature) throws Exception {
        Signature publicSignature = Signature.getInstance("SHA256withRSA");
        publicSignature.initVerify(publicKey);
        publicSignature.update(plainText.getBytes( StandardCharsets.UTF_8 ));
        byte[] signatureBytes = Base64.getUrlDecoder().decode(signature);
        return publicSignature.verify(signatureBytes);
    }

    @Override
    public String getCipher(Company company, User user, String platformId ) throws JSONException {        
        JSONObject data = new JSONObject();
        data.put("platformId", platformId );
        data.put("domainId", company.getDomainId() );
        data.put("companyId", company.getCompanyId() );
        data.put("companyName", company.getCompanyName() );
        data.put("userId", user.getUserID());
        data.put("userName", user.getUserName());
        // t is the creation time in milliseconds, stored as a string; validateSupportCenterToken
        // parses it back with Long.parseLong.
        data.put("t", String.valueOf(System.currentTimeMillis()) );
        try {
            if ( isAvailable() ) {
                return encrypt( data.toString());
            } else {
                LOG.warn("RSA Service not setup properly");
            }
        } catch (Exception e) {
            LOG.error( "Fail to encrypt message", e );
        }
        // An empty string is returned when the keys are missing or encryption fails, so callers
        // see no exception.
        return "";
    }

    @Override
    public boolean validateSupportCenterToken(String token) {
        if ( !isAvailable() ) {
            LOG.error("RSA service not available");
            return false;
        }
        try {
            String decrypted = decrypt( token );
            JSONObject data = new JSONObject(decrypted);
            String platformId = data.getString("platformId");
            String domainId = data.getString("domainId");
            String companyId = data.getString("companyId");
            String companyName = data.getString("companyName");
            String userId = data.getString("userId");            
            String userName = data.getString("userName");
            String timestamp = data.getString("t");
            long t = Long.parseLong( timestamp );

            // All seven fields must be non-empty and t must lie within TOKEN_EXPIRE of now in
            // either direction. With the default, a token made 23 hours ago passes and one made 25
            // hours ago fails, as does one stamped more than 24 hours in the future.
            return platformId.length() > 0 && 
                    domainId.length() > 0 && 
                    companyId.length() > 0 && 
                    userId.length() > 0  && 
                    timestamp.length() > 0 &&
                    companyName.length() > 0 &&
                    userName.length() > 0 &&
                    Math.abs( t - System.currentTimeMillis()) < TOKEN_EXPIRE;
        } catch (Exception e) {
            // Any failure makes the token invalid, such as bad Base64, a missing JSON key or a
            // non-numeric t.
            return false;
        }        
    }

}
