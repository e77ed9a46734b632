/*
 * Builds and reads encrypted API security tokens. genSecurityToken and gen1TimeSecurityToken join
 * a random prefix and the caller's fields with "+", encrypt that text with a password-based cipher
 * and hex-encode the result, while getUserInfo reverses those steps and wraps the fields in an
 * APIUserInfo. Both directions get their key from genKey and share one parameter spec, so a token
 * decodes only with the same key setting it was made with. getUserFromSecurityToken adds a lookup
 * of the stored token by the key carried in the last field and returns null when decoding or the
 * lookup fails.
 */
package com.fenmetia.framework.common;

import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.SecurityTokenDaoIF;

public class APISecurityToken {
    private static Logger _cat = LoggerFactory.getLogger(APISecurityToken.class);
    private static final byte[] salt =
        new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    private static final int count = 999;
    /**
     * Shared by the encrypt and decrypt setups; changing salt or count leaves tokens made earlier
     * undecodable.
     */
    private static final PBEParameterSpec pbeParamSpec =
            new PBEParameterSpec(salt, count);
    /**
     * Minimum number of "+" fields a decrypted token must yield before getUserInfo reads it; the
     * generators write nine, at indices 0 to 8.
     */
    private static final int TokenInfoLength = 8; // It must be a fixed number
	
    public static String genSecurityToken(int tokenObjKey, String domainID, String companyID,
    		                              String userID,   String password, String ipAddress, 
    		                              CtuDate expirationDay) throws Exception {
    	// A null expiry is replaced by a far-future day, so such a token does not expire by date.
    	if (expirationDay == null) {
    		expirationDay = new CtuDate("2100-12-31");
    	}
    	
    	SecretKey desKey = genKey();
    	Cipher desCipher = Cipher.getInstance("PBEWithMD5AndDES");
        desCipher.init(Cipher.ENCRYPT_MODE, desKey, pbeParamSpec);
        StringBuilder sb = new StringBuilder();
        
        // Field order must match the indices read in getUserInfo: 0 random prefix (never read), 1
        // domain, 2 company, 3 user, 4 password, 5 IP, 6 day as yyyymmdd, 7 time, 8 tokenObjKey.
        sb.append(genObfuscator());
        sb.append("+");
        sb.append(domainID);
        sb.append("+");
        sb.append(companyID);
        sb.append("+");
        sb.append(userID);
        sb.append("+");
        sb.append(password);
        sb.append("+");
        sb.append(ipAddress);
        sb.append("+");
        sb.append(expirationDay.toYYYYMMDD());
        sb.append("+");
        // The time is fixed at end of day, so a token stays valid through its whole expiration day
        // when APIUserInfo compares HHMMSS.
        sb.append("235959");
        sb.append("+");
        sb.append(tokenObjKey);
        
        // getBytes uses the platform default charset, as does new String(cleartext) in
        // getUserInfo; both ends need the same default for non-ASCII fields to round-trip.
        byte[] cleartext = sb.toString().getBytes();
        byte[] ciphertext = desCipher.doFinal(cleartext);

        sb = new StringBuilder();
        // Each ciphertext byte becomes two uppercase hex characters, so the token is twice the
        // ciphertext length.
        byte2hex(ciphertext, sb);

        String hexCipherTextStr = sb.toString();
        return hexCipherTextStr;
    }

    /**
     * Same layout as genSecurityToken but with placeholder user fields and the day 20000101, which
     * getUserInfo turns into a null expiration day, so APIUserInfo reports a one-time token that
     * never expires by date.
     */
    public static String gen1TimeSecurityToken(int tokenObjKey, String domainID, String companyID)
        throws Exception {
        //*** set key used to encode/decode ***//
        SecretKey desKey = genKey();
        Cipher desCipher = Cipher.getInstance("PBEWithMD5AndDES");
        desCipher.init(Cipher.ENCRYPT_MODE, desKey, pbeParamSpec);
        StringBuilder sb = new StringBuilder();
        String userID = "NOBODY";
        String password = "NOSECRET";
        String ipAddress = "NOWHERE";
        int expirationDay = 20000101; // 2000-01-01: just a marker for a one-time token
        
        sb.append(genObfuscator());
        sb.append("+");
        sb.append(domainID);
        sb.append("+");
        sb.append(companyID);
        sb.append("+");
        sb.append(userID);
        sb.append("+");
        sb.append(password);
        sb.append("+");
        sb.append(ipAddress);
        sb.append("+");
        sb.append(expirationDay);
        sb.append("+");
        sb.append("235959");
        sb.append("+");
        sb.append(tokenObjKey);
        
        byte[] cleartext = sb.toString().getBytes();
        byte[] ciphertext = desCipher.doFinal(cleartext);

        sb = new StringBuilder();
        byte2hex(ciphertext, sb);

        String hexCipherTextStr = sb.toString();
        return hexCipherTextStr;    	
    }
    
    public static APIUserInfo getUserInfo(String securityToken, String incomingIPAddr) throws Exception {
        String domainID = null;
        String companyID = null;
        String userID = null;
        String password = null;
        String ipAddress = null;
        int expDay = 0;
        String expirationTime = null;
        int tokenObjKey = 0;
        
        SecretKey desKey = genKey();
        Cipher desCipher = Cipher.getInstance("PBEWithMD5AndDES");
        desCipher.init(Cipher.DECRYPT_MODE, desKey, pbeParamSpec);
        byte[] ciphertext = hex2byte(securityToken);
        // doFinal can throw for a token not made with the same key and parameters, so callers must
        // handle an exception as well as the null return below.
        byte[] cleartext = desCipher.doFinal(ciphertext);
        List<String> infos = CtuUtil.makeTokens(new String(cleartext), "+");
        
        // We need to check the number of tokens' length. This will be handy in catching INVALID security token so easily.
        if (infos.size() < TokenInfoLength) {
            // just control will stop and return null, application has to do further action
            _cat.warn("failed to tokenize decrypted security token");
            return null;
        }
        // The debug listing masks index 4, the password field.
        if (_cat.isDebugEnabled()) {
	        StringBuilder msg = new StringBuilder();
	        msg.append("List infos size= ").append(infos.size()).append("\n");
	        for (int i = 0; i < infos.size(); i++) {
	            // the password field is masked
	            msg.append("infos[").append(i).append("]= ").append(i == 4 ? "****" : infos.get(i));
	        }
	        _cat.debug(msg.toString());
        }
        domainID   = infos.get(1);
        companyID  = infos.get(2);
        userID     = infos.get(3);
        password   = infos.get(4);
        ipAddress  = infos.get(5);
        // A non-numeric day is logged and leaves expDay at 0, which is not the one-time marker, so
        // a CtuDate is then built from 0.
        try {
        	expDay = Integer.parseInt(infos.get(6));
        } catch (NumberFormatException ex) {
        	_cat.error("failed to get expiration date: {}", infos.get(6));
        }
        expirationTime = infos.get(7);
        // Catching Exception also covers a token with exactly eight fields, where get(8) throws;
        // tokenObjKey then stays 0.
        try {
        	tokenObjKey = Integer.parseInt(infos.get(8));
        } catch (Exception e) {
        	_cat.error("failed to get tokenObjKey: {}", infos.size() > 8 ? infos.get(8) : null);        	
        }
        // Day 20000101 maps to a null expiration day, the marker
        // APIUserInfo.isOneTimeSecurityToken tests; the APIUserInfo constructor compares
        // incomingIPAddr with the token's address.
        return new APIUserInfo(domainID, companyID, userID, password, 
        		               ipAddress, ((expDay==20000101) ? null : new CtuDate(expDay)), 
        		               expirationTime, incomingIPAddr, tokenObjKey);        	             
    }
        
    /**
     * getUserInfo with the user the token names (its user ID) and the stored token of its key; null
     * when no token of that key is stored (a token is used once).
     */
    public static APIUserInfo getUserFromSecurityToken(String securityToken, String incomingIPAddr) throws Exception {
        APIUserInfo info = getUserInfo(securityToken, incomingIPAddr);
        if (info == null) {
            return null;
        }
        // The stored token is looked up by tokenObjKey through the SecurityTokenDaoIF bean of the
        // application context.
        info.securityToken = AppUtil.getApplicationContext().getBean(SecurityTokenDaoIF.class)
                .loadSecurityToken(info.getTokenObjKey());
        if (info.securityToken == null) {
            return null;
        }
        // The User carries only the user ID from the token; no other user data is loaded here.
        info.user = new User();
        info.user.setUserID(info.getUserID());
        return info;
    }

    /**
     * Both generators and getUserInfo call this, so a token decodes only while the
     * APISecurityTokenPassword setting yields the password it was made with.
     */
    private static SecretKey genKey() throws Exception {
    	// Password from which the key that encrypts and decrypts security tokens is derived: the setting APISecurityTokenPassword
		PBEKeySpec pbeKeySpec = new PBEKeySpec(CtuUtil.getSetting("APISecurityTokenPassword").toCharArray());
        SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
        return pbeKey;
    }
    
    private static void byte2hex(byte[] b, StringBuilder buf) {
        char[] hexChars = new char[]{'0','1','2','3','4','5','6','7','8','9',
        							 'A','B','C','D','E','F'};
        for (byte value : b) {
            // Masking keeps sign extension out: byte 0xA5 gives high (0xA5 & 0xf0) >> 4 = 10 and
            // low 5, written as "A5".
            int high_num = (value & 0xf0) >> 4; 
            int low_num = (value & 0x0f); 
            buf.append(hexChars[high_num]);
            buf.append(hexChars[low_num]);
        }
    }

    
    /**
     * Reads two characters per byte: "A5" gives 10 << 4 = 160, 160 | 5 = 165, stored as byte -91.
     * An odd length makes the last substring throw StringIndexOutOfBoundsException, and a non-hex
     * character throws NumberFormatException.
     */
    private static byte[] hex2byte(String hexString) throws NumberFormatException {
        int test;
        int high;
        int low;
        int length = hexString.length();
        Vector<Byte> result = new Vector<Byte>();
        for (int i = 0; i < length; i+=2) {
            high = Integer.valueOf(hexString.substring(i, i+1), 16).intValue();
            high<<=4;
            low = Integer.valueOf(hexString.substring(i+1, i+2), 16).intValue();
            test = high | low;
            result.add(Integer.valueOf(test).byteValue());
        }
        byte[] _bResult = new byte[result.size()];
        for (int i=0;i<result.size();i++) {
            _bResult[i] = result.get(i).byteValue();
        }
        return _bResult;
    }

    /**
     * Returns a random double in [0, 1) as text; it varies per call, so two tokens with identical
     * fields still differ.
     */
    private static String genObfuscator() {
        Random ran = new Random();
        double _val = ran.nextDouble();
        return "" + _val;
    }
    
    /**
     * Decodes a fixed token twice with different incoming addresses, so only the isIpAllowed
     * result is expected to differ between the two calls.
     */
    public static void main(String[] args) throws Exception {
        String sToken = "8299604B5B1DB86FD05FAB1677DB4D262674615111982C34878F4BB7094D01B13CE098FFCFF062610F005534C0C4DD4A2876D85CF65FF8E68AA03E6DAA87C03B01EF87A484620EBEE4479A06CDA1C83E";

        APIUserInfo userInfo = getUserInfo(sToken, "NOWHERE");
        System.out.println("domain_id: " + userInfo.getDomainID());
        System.out.println("company_id: " + userInfo.getCompanyID());
        System.out.println("user_id: " + userInfo.getUserID());
        System.out.println("password: " + userInfo.getPassword());
        System.out.println("ip_address: " + userInfo.getIpAddress());
        System.out.println("expiration date: " + userInfo.getExpirationDay().toYYYYMMDD());
        System.out.println("expiration time: " + userInfo.getExpirationTime());
        System.out.println("is ip allowed ? " + userInfo.isIpAllowed());
        System.out.println("is expired ? " + userInfo.isExpired());
                
        APIUserInfo info = getUserInfo(sToken, "192.168.2.110");
        System.out.println("is ip allowed ? " + info.isIpAllowed());
        System.out.println("TokenObjKey: " + info.getTokenObjKey());        
    }
}
