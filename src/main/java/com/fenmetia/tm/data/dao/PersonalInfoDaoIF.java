/*
 * Declares logging of personal-information accesses and listing them for a company or for one
 * accessed person.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.PersonalInfoAccessedLog;

import java.util.List;

public interface PersonalInfoDaoIF {

	List<PersonalInfoAccessedLog> findPersonalInfoAccessedLogs(int companyKey, Literal extraWhere);

	/**
	 * userKey selects the person whose information was accessed; extraWhere may be null.
	 */
	List<PersonalInfoAccessedLog> findPersonalInfoAccessedLogsByTargetUser(int companyKey, int userKey,
			Literal extraWhere);

	void createPersonalInfoAccessLog(int companyKey, int logKey, int userKey, int personKey, int actionType,
			int pageType, String reason);

}
