package com.fenmetia.framework.common;

import java.util.Calendar;
import java.util.GregorianCalendar;

import com.fenmetia.tm.data.SecurityToken;
import com.fenmetia.tm.data.User;

public class APIUserInfo {
    private String domainID;
    private String companyID;
    private String userID;
    private String password;
    private String ipAddress;
    private CtuDate expirationDay;
    private String expirationTime;
    private boolean ipAllowed;
    private int tokenObjKey;
    User user;
    SecurityToken securityToken;

    public APIUserInfo(String _domainID, String _companyID, String _userID, String _password, 
    		           String _ipAddress, CtuDate _expirationDay, String _expirationTime, 
    		           String incomingIPAddr, int _tokenObjKey) {
        domainID = _domainID;
        companyID = _companyID;
        userID = _userID;
        password = _password;
        ipAddress = _ipAddress;
        expirationDay = _expirationDay;
        expirationTime = _expirationTime;

        // allowed when the request comes from the token's address or from localhost
        ipAllowed = ipAddress.equals(incomingIPAddr) || ("127.0.0.1".equals(incomingIPAddr));
        tokenObjKey = _tokenObjKey;
    }
        
    public String getUserID() {
        return userID;
    }
    
    public String getPassword() {
        return password;
    }
    
    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isIpAllowed() {
        return ipAllowed;
    }

    public boolean isExpired() {
        if (isOneTimeSecurityToken()) {
            // 1 time token does not expire at this time (i.e. date)
            return false;
        } else {
            // First, compare the date
            CtuDate today = new CtuDate();
            today.setToToday();
            if (expirationDay.isOlder(today)) {
                // already expired
                return true;        
            } else {
                // did not expire yet at date level but need to check its time
            	// EndOfDayToken is 235959 (23:59:59)
            	if (expirationTime.matches("[0-9][0-9][0-9][0-9][0-9][0-9]")) {
            		// We have expiration time information (HHMMSS).
                    return isExpiredByTime();	
            	} else {
            		// there is no expiration time. We need to use final time (23:59:59)
            	    return false; // does not expire at this time. 
            	}            	
            }
        }
    }
    public boolean isOneTimeSecurityToken()
    {
        return(expirationDay == null);
    }
    
    public CtuDate getExpirationDay() {
    	return expirationDay;
    }
    
    public String getExpirationTime() {
    	return expirationTime;
    }
    
    public String getDomainID() {
        return domainID;
    }
  
    public String getCompanyID() {
        return companyID;
    }
    
    public int getTokenObjKey() {
    	return tokenObjKey;
    }

    /** The user the token names (set by APISecurityToken.getUserFromSecurityToken). */
    public User getUser() {
    	return user;
    }

    /** The stored token this one stands for (set by APISecurityToken.getUserFromSecurityToken). */
    public SecurityToken getSecurityToken() {
    	return securityToken;
    }
    
    private boolean isExpiredByTime() {
        if (expirationTime.matches("[0-9][0-9][0-9][0-9][0-9][0-9]")) {
            Calendar current = GregorianCalendar.getInstance();
            long currentTimeNumber = current.get(Calendar.HOUR_OF_DAY) * 10000 +
                                     current.get(Calendar.MINUTE) * 100 +
                                     current.get(Calendar.SECOND);
            long expTimeNumber = Long.parseLong(expirationTime);
            if (currentTimeNumber > expTimeNumber) {
                return true;
            } else {
                return false;
            }
        } else {
            return false; // the time is not in a correct format. EndOfDayToken can be set in real time stamp 235959
        }
    }
}
