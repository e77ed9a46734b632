/*
 * Serves issue, action, issue type, priority and process data by passing calls through to the DAO
 * fields, with write methods wrapped in Spring transactions. The one method with real logic,
 * getIssues, builds a SQL WHERE fragment from report filters. It then picks a DAO query based on
 * the user's roles and merges the results into one list keyed by issue. Private helpers turn
 * string keys into integer text and turn yyyyMMdd dates into timestamp strings for that fragment.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.ActionStateDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.DBUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Server side interface class for Mars.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
		ConfigurableObject {
	/**
	 * Supplies the OBS tree that getIssues uses to work out which organisations the user may
	 * manage.
	 */
	@Autowired
	private ResourceIF resourceIF;
	@Autowired
	private ProjectDaoIF ProjectDao;
	/**
	 * Used by nearly every method here; this class mostly delegates to it.
	 */
	@Autowired
	private MarsDaoIF MarsDao;
	/**
	 * Builds the IN and LIKE clause text that getIssues appends to its WHERE fragment.
	 */
	@Autowired
	private DBUtil dbUtil;

	/**
	 * Saves each entry under the form's update user in a single transaction, so with Spring's
	 * default rollback a runtime failure on one entry undoes the earlier saves as well.
	 */
	@Override
	@Transactional
	public void updateProjIssueTypeSeqNo(int companyKey, int projObjKey, FormSetting fs,
			List<ProjIssueType> projIssueType) {
		for (ProjIssueType pit : projIssueType) {
			MarsDao.saveProjIssueType(pit, fs.getUpdateUserKey());
		}
	}

	@Override
	@Transactional
	public void updateDefaultIssuePriorityArchivedFlag(int issuePriorityKey, String isArchivedFlag) {
		MarsDao.updateDefaultIssuePriorityArchivedFlag(issuePriorityKey, isArchivedFlag);
	}

	@Override
	@Transactional
	public void updateIssueTypePriorityArchivedFlag(int issuePriorityKey, String isArchivedFlag) {
		MarsDao.updateIssueTypePriorityArchivedFlag(issuePriorityKey, isArchivedFlag);
	}

	@Override
	public List<IssueStateDef> getIssueStates(int issueTypeKey) {
		return MarsDao.loadIssueStateDefs(issueTypeKey);
	}

	@Override
	public List<IssueProcess> getIssueProcesses(int projObjKey, int issueTypeKey) {
		return MarsDao.loadIssueProcesses(projObjKey, issueTypeKey);
	}

	@Override
	public List<IssueProcess> getIssueProcesses(int projObjKey) {
		return MarsDao.loadIssueProcesses(projObjKey);
	}

	/**
	 * Inserts through addIssueType and returns whatever int that call gives back, rather than
	 * updating an existing row.
	 */
	@Override
	@Transactional
	public int updateIssueType(IssueType issueType) {
		return MarsDao.addIssueType(issueType);
	}

	@Override
	@Transactional
	public void updateIssueType(int issueTypeKey, String name, String description, String codingNo) {
		MarsDao.updateIssueType(issueTypeKey, name, description, codingNo);

	}

	@Override
	@Transactional
	public void updateIssueTypeDefaultSecurityLevel(int issueTypeKey, String defaultSecurityLevel) {
		MarsDao.updateIssueTypeDefaultSecurityLevel(issueTypeKey, defaultSecurityLevel);
	}

	@Override
	@Transactional
	public void updateIssueTypeRecordTimeSheet(int issueTypeKey, boolean enabled) {
		MarsDao.updateIssueTypeRecordTimeSheet(issueTypeKey, enabled);
	}

	@Override
	@Transactional
	public void deleteIssueProcess(int projKey, int issueTypeKey, int processKey) {
		MarsDao.deleteIssueProcess(projKey, issueTypeKey, processKey);
	}

	@Override
	public Issue getIssue(int issueObjKey) {
		// Keys of zero or below are never loaded and yield null.
		if (issueObjKey <= 0) {
			return null;
		}

		Issue issue = MarsDao.loadIssue(issueObjKey);
		// Actions are attached only when the issue exists, so a missing issue still returns null
		// rather than an empty shell.
		if (issue != null) {
			// Load actions as well
			issue.setActions(MarsDao.loadActionsByIssue(issueObjKey));
		}
		return issue;
	}

	@Override
	public ProjectBase getProjectBase(int companyKey, int issueRootObjKey) {
		if (issueRootObjKey <= 0) {
			return null;
		}
		return ProjectDao.loadProjectBase(companyKey, issueRootObjKey);
	}

	@Override
	public Action getAction(int actionObjKey) {
		// Only negative keys short-circuit here; a key of zero is still passed to the DAO.
		if (actionObjKey < 0) {
			return null;
		}
		return MarsDao.loadAction(actionObjKey);
	}

	@Override
	public List<ActionStateDef> getActionStateDefs(int issueTypeKey) {
		return MarsDao.loadActionStateDefs(issueTypeKey);
	}

	@Override
	public ActionStateDef getActionStateDef(int stateKey) {
		return MarsDao.loadActionStateDef(stateKey);
	}

	@Override
	public List<Action> getActionsByIssue(int issueObjKey) {
		return MarsDao.loadActionsByIssue(issueObjKey);
	}

	@Override
	public List<Issue> getAllIssuesByParentKey(int rootObjKey, int parentObjKey) {
		return MarsDao.loadIssuesByParentKey(rootObjKey, parentObjKey);
	}

	@Override
	public List<Issue> getAllIssuesByRootKey(int rootObjKey) {
		return MarsDao.loadIssuesByRootKey(rootObjKey);
	}

	@Override
	public List<Issue> getIssues(FormSetting fs, Company company, User user, int reportType,
			List<String> issueTypeKey, List<String> rootObjKey, List<String> projOwnerKey, List<String> projOwnerOrgKey,
			List<String> issueOwnerOrgKey, List<String> notInIssueOwnerOrgKey, List<String> issueOwnerKey,
			List<String> knowledgeTypeKey, String startDate, String endDate, String isCompleted, String isClosed,
			String dateType, List<String> priority) throws ServerException {
		// The org key set is computed up front but only used in the supervisor branch further
		// down.
		OBSRoot root = resourceIF.getOBSTree(company.getCompanyKey(), 0);
		Set<Integer> allChildOrgKeyList = getUserCanManageOrgKeys(user, root);

		StringBuilder where = new StringBuilder();
		// Each filter is added only when the form reports a non-empty value for that field name;
		// the matching list argument is not checked on its own.
		if (fs.hasNonEmptyValue("issueTypeKey")) {
			where.append(" AND ").append(" isu.issue_type ").append(dbUtil.genInClause(toIntegerTokens(issueTypeKey), false)).append(" \n ");
		}
		if (fs.hasNonEmptyValue("rootObjKey")) {
			where.append(" AND ").append(" isu.root_obj_key ").append(dbUtil.genInClause(toIntegerTokens(rootObjKey), false)).append(" ");
		}
		if (fs.hasNonEmptyValue("projOwnerKey")) {
			where.append(" AND ").append(" rp.proj_owner_key ").append(dbUtil.genInClause(toIntegerTokens(projOwnerKey), false)).append(" \n ");
		}
		if (fs.hasNonEmptyValue("projOwnerOrgKey")) {
			where.append(" AND ").append(" pou.org_obj_key ").append(dbUtil.genInClause(toIntegerTokens(projOwnerOrgKey), false)).append(" \n ");
		}
		if (fs.hasNonEmptyValue("issueOwnerOrgKey")) {
			where.append(" AND ").append(" ou.org_obj_key ").append(dbUtil.genInClause(toIntegerTokens(issueOwnerOrgKey), false)).append(" \n ");
		}

		if (fs.hasNonEmptyValue("notInIssueOwnerOrgKey")) {
			where.append(" AND ").append(" ou.org_obj_key ").append(" not ").append(dbUtil.genInClause(toIntegerTokens(notInIssueOwnerOrgKey), false)).append(" \n ");
		}



		if (fs.hasNonEmptyValue("issueOwnerKey")) {
			where.append(" AND ").append(" isu.owner ").append(dbUtil.genInClause(toIntegerTokens(issueOwnerKey), false)).append(" \n ");
		}

		// Several knowledge types become one parenthesised group of LIKE conditions joined by OR,
		// so an issue matches if any one type matches.
		if (fs.hasNonEmptyValue("knowledgeTypeKey")) {
			where.append(" AND ( ");
			for (Iterator<String> it = knowledgeTypeKey.iterator(); it.hasNext();) {
				String knowledgeType = it.next();
				where.append(dbUtil.genLIKECondition(" isu.knowledge_type ", knowledgeType));
				if (it.hasNext()) {
					where.append(" OR ");
				}
			}
			where.append(" ) \n");
		}
		// The date filter needs endDate; a startDate on its own adds no date condition at all.
		if (fs.hasNonEmptyValue("endDate") && fs.hasNonEmptyValue("startDate")) {
			// Report type 2 drops terminated and rejected states and bounds creation time; any
			// report type other than 2 or 3 adds no date condition.
			if (reportType == 2) {
				where.append(" AND ((isd.is_terminate_state_flag IS NULL OR isd.is_terminate_state_flag != 'Y')");
				where.append(" AND (s.is_rejected_state_flag IS NULL OR s.is_rejected_state_flag != 'Y')) ");

				where.append(" AND ").append(" isu.created_at >= '")
						.append(calendarToTimestamp(company.getTimeZone(), startDate, true)).append("' \n ");
				where.append(" AND ").append(" isu.created_at < '")
						.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' \n ");
			} else if (reportType == 3) {
				// dateType must be non-null here, because toLowerCase is called on it; a value
				// other than new, complete or empty adds no date bound.
				if (dateType.toLowerCase().equals("new")) {
					where.append(" AND ").append(" isu.created_at >= '")
							.append(calendarToTimestamp(company.getTimeZone(), startDate, true)).append("' ");
					where.append(" AND ").append(" isu.created_at < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' ");
				} else if (dateType.toLowerCase().equals("complete")) {
					where.append(" AND ").append(" isu.actual_finish >= '")
							.append(calendarToTimestamp(company.getTimeZone(), startDate, true)).append("' ");
					where.append(" AND ").append(" isu.actual_finish < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' ");
					where.append(" AND (isd.is_finish_state_flag = 'Y' ");
					where.append(" OR s.is_finished_state_flag = 'Y' ) ").append(" ");
				} else if (dateType.isEmpty()) {
					where.append(" AND (( ").append(" isu.created_at >= '")
							.append(calendarToTimestamp(company.getTimeZone(), startDate, true)).append("' \n ");
					where.append(" AND ").append(" isu.created_at < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' )\n ");
					where.append(" OR ( ").append(" isu.actual_finish >= '")
							.append(calendarToTimestamp(company.getTimeZone(), startDate, true)).append("' \n ");
					where.append(" AND ").append(" isu.actual_finish < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' ))\n ");
				}
			}
		} else if (fs.hasNonEmptyValue("endDate") && !fs.hasNonEmptyValue("startDate")) {
			// With only an end date, every branch adds an upper bound only; in report type 3 an
			// empty dateType adds nothing.
			if (reportType == 2) {
				where.append(" AND ((isd.is_terminate_state_flag IS NULL OR isd.is_terminate_state_flag != 'Y')");
				where.append(" AND (s.is_rejected_state_flag IS NULL OR s.is_rejected_state_flag != 'Y')) ");

				where.append(" AND ").append(" isu.created_at < '")
						.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' \n ");
			} else if (reportType == 3) {
				if (dateType.toLowerCase().equals("new")) {
					where.append(" AND ").append(" isu.created_at < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' \n ");
				} else if (dateType.toLowerCase().equals("complete")) {
					where.append(" AND ").append(" isu.actual_finish < '")
							.append(calendarToTimestamp(company.getTimeZone(), endDate, false)).append("' \n ");
				}

			}
		}
		// Only a case-insensitive y for isCompleted adds a condition, and the supplied text itself
		// is compared to both finish flags.
		if (fs.hasNonEmptyValue("isCompleted") && isCompleted.toLowerCase().equals("y")) {
			where.append(" AND (isd.is_finish_state_flag = '").append(isCompleted).append("'");
			where.append(" OR s.is_finished_state_flag = '").append(isCompleted).append("')").append(" \n ");
		}
		// isClosed of n keeps issues whose issue state and status are both not finished; any other
		// value is ignored.
		if (fs.hasNonEmptyValue("isClosed") && isClosed.toLowerCase().equals("n")) {
			where.append(" AND ((isd.is_finish_state_flag IS NULL OR isd.is_finish_state_flag != 'Y')");
			where.append(" AND (s.is_finished_state_flag IS NULL OR s.is_finished_state_flag != 'Y'))").append(" \n ");
		}

		// After this, a fixed clause always keeps only issues with root key 0 or whose project is
		// not archived.
		if (fs.hasNonEmptyValue("priority")) {
			where.append(" AND ").append(" isu.priority ").append(dbUtil.genInClause(toIntegerTokens(priority), false)).append(" \n ");
		}
		
		where.append(" AND ")
		.append(" ( isu.root_obj_key = 0 OR (isu.root_obj_key > 0 AND rp.is_archived_flag = 'N'))\n");

		List<Issue> issues;

		// super_user and mars_admin see every matching issue in the company through one query.
		if (user.hasRole("super_user") || (user.hasRole("mars_admin"))) {
			issues = MarsDao.findIssuesByCompany(company.getCompanyKey(), new Literal(where.toString()), "-1");
		} else if (user.isOrgSupervisor() || user.getExtDirectedOrgList().trim().length() > 0) {
			issues = getAllIssuesByUser(company, user, where.toString(), null, "-1");
			// The org and visibility conditions are appended only after the per-user query has
			// run, so they narrow only the second query.
			if (allChildOrgKeyList.size() > 0) {
				where.append(" AND isu.visibility <> 'C' \n");
				where.append(
						String.format(" AND (ouorg.org_obj_key IN (%1$s) OR muorg.org_obj_key IN (%1$s)) \n",
								CtuUtil.joinTokens(allChildOrgKeyList, ",")));
				issues.addAll(MarsDao.findIssuesByCompany(company.getCompanyKey(),
						new Literal(where.toString()), "-1"));
			}
		} else {
			issues = getAllIssuesByUser(company, user, where.toString(), null, "-1");
		}

		// Drop duplicates by issue key
		Map<Integer, Issue> resultMap = new HashMap<Integer, Issue>();
		// Issues returned by both queries collapse to one entry; a later duplicate replaces the
		// earlier one.
		for (Issue iss : issues) {
			resultMap.put(iss.getIssueObjKey(), (iss));
		}

		// The result follows HashMap value order, not the order the DAO returned.
		return new ArrayList<Issue>(resultMap.values());
	}

	/**
	 * Parses each value and writes it back as integer text, so " 42 " becomes "42" and null or
	 * blank entries are skipped. A non-numeric entry throws NumberFormatException from
	 * Integer.parseInt.
	 */
	private List<String> toIntegerTokens(List<String> values) {
		List<String> tokens = new ArrayList<>();
		for (String value : values) {
			if (value != null && !value.trim().isEmpty()) {
				tokens.add(String.valueOf(Integer.parseInt(value.trim())));
			}
		}
		return tokens;
	}

	/**
	 * Splits the yyyyMMdd number arithmetically without zero padding. For a value ending in 0506,
	 * the month is (date % 10000) / 100 = 506 / 100 = 5 and the day is date % 100 = 6, so the text
	 * ends in -5-6. The time is then 00:00:00 for a start date or 23:59:59 for an end date.
	 */
	private String calendarToTimestamp(TimeZone timeZone, String startDate, boolean startOfDate) {
		// startDate is given as yyyyMMdd
		int date = Integer.parseInt(startDate);

		StringBuilder sb = new StringBuilder();

		sb.append(date / 10000).append("-");
		sb.append((date % 10000) / 100).append("-");
		sb.append(date % 100);

		if (startOfDate) {
			sb.append(" 00:00:00");
		} else {
			sb.append(" 23:59:59");
		}

		return sb.toString();
	}

	/**
	 * Both fragments are wrapped as Literal before going to the DAO; getIssues passes null for the
	 * work sheet fragment.
	 */
	@Override
	public List<Issue> getAllIssuesByUser(Company company, User user, String extraWhere, String workSheetExtraWhere,
			String latest) {
		return MarsDao.findIssuesByUser(company.getCompanyKey(), user.getUserKey(), new Literal(extraWhere),
				new Literal(workSheetExtraWhere), latest);
	}

	@Override
	public List<Issue> getAllMeetingToDoIssuesByUser(Company company, User user, String extraWhereForMeetingToDoIssue) {
		return MarsDao.getAllMeetingToDoIssuesByUser(company.getCompanyKey(), user.getUserKey(),
				new Literal(extraWhereForMeetingToDoIssue));
	}

	@Override
	public List<Issue> getIssuesByIssueKeyList(List<String> issueKeyList) {
		// A null key list gives an empty result instead of an exception.
		List<Issue> issueList = new ArrayList<>();
		if (issueKeyList != null) {
			for (String issueKey : issueKeyList) {
				// Each key is parsed with Integer.parseInt, so a non-numeric key throws. Each
				// issue goes through getIssue, which means one issue load plus one action load per
				// key, and keys of zero or below are dropped.
				Issue issue = getIssue(Integer.parseInt(issueKey));
				if (issue != null) {
					issueList.add(issue);
				}
			}
		}
		return issueList;
	}

	@Override
	public List<Action> getActionsByActionKeyList(List<String> actionKeyList) {
		List<Action> actionList = new ArrayList<>();
		// Keys are converted by CtuUtil.parseIntegers and then loaded one at a time; actions the
		// DAO cannot find are left out of the list.
		for (int actionKey : CtuUtil.parseIntegers(actionKeyList)) {
			Action action = getAction(actionKey);
			if (action != null) {
				actionList.add(action);
			}
		}
		return actionList;
	}

}
