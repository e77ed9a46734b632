package com.fenmetia.tm.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.PersonalInfoAccessedLog;
import com.fenmetia.tm.data.SimpleUser;
import com.fenmetia.tm.data.dao.PersonalInfoDaoIF;
import com.fenmetia.tm.db.GenKey;

/**
 * Writes and reads the personal-info access log. Callers pass the acting user's key where the
 * interface says projectKey, the person looked at where it says cmdType, then the action and the
 * page (targetType) and the reason.
 */
@Service
public class PersonalInfoIFImpl implements PersonalInfoIF {

	@Autowired
	private PersonalInfoDaoIF personalInfoDao;
	@Autowired
	private GenKey genKey;
	@Autowired
	private CompanyIF companyIF;

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	@Transactional
	public int createPersonalInfoAccessLog(int companyKey, int userKey, int personKey, int actionType, int pageType,
			String reason) {
		int logKey = genPersonalInfoAccessLogKey();
		personalInfoDao.createPersonalInfoAccessLog(companyKey, logKey, userKey, personKey, actionType, pageType, reason);
		return logKey;
	}

	@Override
	@Transactional
	public List<Integer> createPersonalInfoAccessLog(int companyKey, int userKey, Map<Integer, String> reasonByPersonKey,
			int actionType, int pageType) {
		List<Integer> logKeys = new ArrayList<>();
		for (Map.Entry<Integer, String> entry : reasonByPersonKey.entrySet()) {
			logKeys.add(createPersonalInfoAccessLog(companyKey, userKey, entry.getKey(), actionType, pageType, entry.getValue()));
		}
		return logKeys;
	}

	@Override
	@Transactional
	public List<Integer> batchCreatePersonalInfoAccessLog(int companyKey, int userKey, Map<SimpleUser, String> reasonByPerson,
			int actionType, int pageType) {
		List<Integer> logKeys = new ArrayList<>();
		for (Map.Entry<SimpleUser, String> entry : reasonByPerson.entrySet()) {
			logKeys.add(createPersonalInfoAccessLog(companyKey, userKey, entry.getKey().getUserKey(), actionType, pageType,
					entry.getValue()));
		}
		return logKeys;
	}

	/** extraWhere is the search condition that PersonalInfoWIF builds, appended after the company filter. */
	@Override
	public List<PersonalInfoAccessedLog> findPersonalInfoAccessedLogs(int companyKey, String extraWhere) {
		return personalInfoDao.findPersonalInfoAccessedLogs(companyKey, extraWhere == null ? null : new Literal(extraWhere));
	}

	/** The log entries about one person (personKey). */
	@Override
	public List<PersonalInfoAccessedLog> loadPersonalModLogs(int companyKey, int personKey) {
		return personalInfoDao.findPersonalInfoAccessedLogsByTargetUser(companyKey, personKey, null);
	}

	@Override
	public int genPersonalInfoAccessLogKey() {
		return genKey.genKey("mod_log");
	}

	/** Every caller logs unconditionally; a log entry needs its company. */
	@Override
	public boolean needLog(int companyKey, int projectKey) {
		return companyIF.findCompany(companyKey) != null;
	}
}
