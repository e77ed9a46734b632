package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.SecurityToken;

import java.util.List;

public interface SecurityTokenDaoIF
{
	List<SecurityToken> loadSecurityTokens(int companyKey);

	/**
	 * The stored token of this key, or null when none is stored.
	 */
	SecurityToken loadSecurityToken(int tokenObjKey);

	void createSecurityToken(int tokenObjKey, int companyKey, String ipAddress,
			String token, int expireAt);

	/**
	 * Suspends a token only if it belongs to companyKey.
	 */
	void suspendToken(int tokenObjKey, int companyKey);

	void markSecurityTokenAsUsed(int tokenObjKey);
	SecurityToken findUsedSecurityToken(int tokenObjKey);

	void deleteSecurityToken(int tokenObjKey);
}
