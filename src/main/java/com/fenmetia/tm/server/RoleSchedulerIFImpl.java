/*
 * Builds one role string from the sixteen role-key lists and stores it through UserDaoIF, together
 * with the user's account columns, in a single transaction. With updateAccount the account columns
 * and the e-mail come from the given user. Otherwise they are reread from the stored row, so only
 * the roles and the administering operator change. The cached user is dropped last.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RoleSchedulerIFImpl implements RoleSchedulerIF {

	@Autowired
	private UserDaoIF UserDao;

	@Autowired
	private UserIF userIF;

	@Override
	@Transactional
	public void updateMyRoleForUser(User adminUser, Company company, User user, String[] roleKeys,
			String[] roleKeys1, String[] roleKeys2, String[] roleKeys3, String[] roleKeys4, String[] roleKeys5,
			String[] roleKeys6, String[] roleKeys7, String[] roleKeys8, String[] roleKeys9, String[] roleKeys10,
			String[] roleKeys11, String[] roleKeys12, String[] roleKeys13, String[] roleKeys14, String[] roleKeys15,
			boolean updateAccount) {
		// The lists merge in argument order, and the LinkedHashSet drops repeats, so ["a","b"] and
		// ["b","c"] give ",a,b,c,". Every list must be non-null, because Arrays.asList is applied
		// to each one.
		Set<String> roles = new LinkedHashSet<>();
		for (String[] keys : new String[][] { roleKeys, roleKeys1, roleKeys2, roleKeys3, roleKeys4, roleKeys5,
				roleKeys6, roleKeys7, roleKeys8, roleKeys9, roleKeys10, roleKeys11, roleKeys12, roleKeys13,
				roleKeys14, roleKeys15 }) {
			roles.addAll(Arrays.asList(keys));
		}
		int companyKey = company.getCompanyKey();
		int userKey = user.getUserKey();
		User account = updateAccount ? user : UserDao.loadUserByUserKey(companyKey, userKey);
		// Status stays null unless the account is being written for a user in state OPEN.
		String status = (updateAccount && user.getState() == NamedObject.OPEN) ? AppConstants.USER_STATUS_ACTIVE : null;
		// user_roles is stored with a comma on each side, as Roles and the queries read it
		UserDao.updateTMUser(companyKey, userKey, account.getUserID(), account.getPassword(), account.getUserType(),
				"," + String.join(",", roles) + ",", status, adminUser.getUserKey(), adminUser.getUserID());
		if (updateAccount) {
			UserDao.changeEmail(companyKey, userKey, user.getEmail());
		}
		// Runs after all writes, so the next read of this user reloads it.
		userIF.removeCachedUser(companyKey, userKey);
	}
}
