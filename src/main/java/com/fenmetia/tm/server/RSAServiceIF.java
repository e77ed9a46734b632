package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.json.JSONException;

public interface RSAServiceIF {
    
    /**
     *  check if RSA service is available
     * @return 
     */
    public boolean isAvailable();

    /**
     * encrypt given data
     * @param plainText
     * @return
     * @throws Exception 
     */
    public String encrypt(String plainText) throws Exception ;
    
    /**
     * decrypt the given message
     * @param cipherText
     * @return
     * @throws Exception 
     */
    public String decrypt(String cipherText) throws Exception;
    
    /**
     * sign the given message
     * @param plainText
     * @return
     * @throws Exception 
     */
    public String sign(String plainText) throws Exception;
    
    /**
     * verify the signature of the given message
     * @param plainText
     * @param signature
     * @return
     * @throws Exception 
     */
    public boolean verify(String plainText, String signature) throws Exception;
    
    /**
     * get encrypted token with the company, user and platform data
     * @param company
     * @param user
     * @param platformId
     * @return
     * @throws JSONException 
     */
    public String getCipher(Company company, User user, String platformId ) throws JSONException;
    
    
    /**
     * validate the received token within allowed time window
     * @param token
     * @return true | false
     */
    public boolean validateSupportCenterToken(String token);
    
}
