/*
 * A Spring service that extends a String-to-User cache manager and defines a predicate for sorting
 * cached entries by company, plus a holder that pairs a user with a company.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuFunctor;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;

@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF, ConfigurableObject {
	// Matches cached entries that are not users of the given company
	private class CheckCachedUser implements CtuFunctor
	{
		private int _companyKey;
		public CheckCachedUser (int companyKey)
		{
			_companyKey = companyKey;
		}
		public boolean apply (Object obj) 
		{
			if (obj instanceof User)
			{
				User u = (User) obj;
				int ck = u.getCompanyKey();
				// Company keys are compared as plain ints, so a user whose key equals the one
				// given is the only kind rejected.
				return (ck != _companyKey);
			}
			// Objects that are not User instances also return true, so they always match.
			return true;
		}
	}
	/**
	 * Both fields are public and unset until assigned, so either may be null.
	 */
	public static class LoginResult
	{
		public User user;
		public Company company;
	}
}
