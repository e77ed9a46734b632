package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

/**
 * Stores a user's account and roles as an operator sets them (UserIFImpl.openAccountByRM).
 */
public interface RoleSchedulerIF {

	/**
	 * Writes the roles that roleKeys and the fifteen further role-key lists name together, with the
	 * operator as the one who administers the user. With updateAccount the user's ID, password, type
	 * and e-mail are written too, and a user in state NamedObject.OPEN becomes an active account;
	 * otherwise the stored account stays as it is.
	 */
	void updateMyRoleForUser(User adminUser, Company company, User user, String[] roleKeys,
			String[] roleKeys1, String[] roleKeys2, String[] roleKeys3, String[] roleKeys4, String[] roleKeys5,
			String[] roleKeys6, String[] roleKeys7, String[] roleKeys8, String[] roleKeys9, String[] roleKeys10,
			String[] roleKeys11, String[] roleKeys12, String[] roleKeys13, String[] roleKeys14, String[] roleKeys15,
			boolean updateAccount);
}
