/*
 * Declares the service for writing and querying personal-information access logs by company and
 * project. It offers single, map-based and batch creation, lookup by target info, loading per
 * project, key generation, and a check of whether logging is needed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.PersonalInfoAccessedLog;
import com.fenmetia.tm.data.SimpleUser;

import java.util.List;
import java.util.Map;

public interface PersonalInfoIF extends IFServer {

	public int createPersonalInfoAccessLog(int companyKey, int projectKey, int cmdType, int targetType,
			int accessAction, String targetInfo);

	public List<Integer> createPersonalInfoAccessLog(int companyKey, int projectKey, Map<Integer, String> targetInfoMap,
			int targetType, int accessAction);

	public List<Integer> batchCreatePersonalInfoAccessLog(int companyKey, int projectKey,
			Map<SimpleUser, String> targetInfoMap, int targetType, int accessAction);

	public List<PersonalInfoAccessedLog> findPersonalInfoAccessedLogs(int companyKey, String targetInfo);

	public List<PersonalInfoAccessedLog> loadPersonalModLogs(int companyKey, int projectKey);

	/**
	 * create personal info log key
	 */
	public int genPersonalInfoAccessLogKey();
	
	boolean needLog(int companyKey, int projectKey);

}
