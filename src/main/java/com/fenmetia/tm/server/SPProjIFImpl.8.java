package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MultiValueTreeMap;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpResearchAchievement;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.SpSubprojectInfo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for SP project records: it builds change logs for subprojects and research achievements,
 * renumbers and archives rows, and reads and writes SP modification logs. Methods that open their
 * own connection always close it in a finally block.
 */
@Service
public class SPProjIFImpl implements SPProjIF {

	private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

	@Autowired
	private SPProjDaoIF spProjDao;

	@Autowired
	private DataSource tmDB;

	@Autowired
	protected DBUtil dbUtil;

	@Override
	public void makeSpSubprojInfoModLogs(Company company, User user, Project spPhaseReportProj,
			SpSubprojectInfo oldSpSubprojInfo, SpSubprojectInfo newSpSubprojInfo) throws ServerException {

		CtuResourceBundle rb = user.getResourceBundle();

		// rb is read from user before this check, so user must be non-null even when nothing is
		// logged.
		if (oldSpSubprojInfo == null || newSpSubprojInfo == null)
			return;

		StringBuilder logs = new StringBuilder();
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_original_labor_task_key"), oldSpSubprojInfo.getOriginalLaborTaskName(spPhaseReportProj),
				newSpSubprojInfo.getOriginalLaborTaskName(spPhaseReportProj), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_plan_subproject_summary"), oldSpSubprojInfo.getPlanSubprojectSummary(), newSpSubprojInfo.getPlanSubprojectSummary(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_actual_subproject_summary"),
				oldSpSubprojInfo.getActualSubprojectSummary(), newSpSubprojInfo.getActualSubprojectSummary(), rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_status"),
				makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_subproj_info_status", oldSpSubprojInfo.getStatus()),
				makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_subproj_info_status", newSpSubprojInfo.getStatus()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_verified_finish_season"), oldSpSubprojInfo.getVerifiedFinishSeasonStr(), newSpSubprojInfo.getVerifiedFinishSeasonStr(), rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_plan_subcontract_unit"),
				oldSpSubprojInfo.getPlanSubcontractUnit(), newSpSubprojInfo.getPlanSubcontractUnit(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_subproject_budget"), oldSpSubprojInfo.getSubprojectBudgetStr(true), newSpSubprojInfo.getSubprojectBudgetStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_actual_subcontract_unit"),
				oldSpSubprojInfo.getActualSubcontractUnit(), newSpSubprojInfo.getActualSubcontractUnit(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_contract_commissioned_fund"), oldSpSubprojInfo.getContractCommissionedFundStr(true), newSpSubprojInfo.getContractCommissionedFundStr(true),
				rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_contract_owned_fund"),
				oldSpSubprojInfo.getContractOwnedFundStr(true), newSpSubprojInfo.getContractOwnedFundStr(true), rb, true);

		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_subproj_info_note"), oldSpSubprojInfo.getNote(), newSpSubprojInfo.getNote(), rb, true);

		// A log entry is written only when at least one field produced change text. The header
		// names the subproject by its summary before the change.
		if (logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_subproj_info"), oldSpSubprojInfo.getPlanSubprojectSummary()));
			resultLogs.append("\n");
			resultLogs.append(logs);

			// The log is attached to the subproject key of the new info object.
			this.createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpSubprojInfo.getSubprojectKey(), resultLogs);
		}
	}

	@Override
	public void makeSpResearchAchievementModLogs(Company company, User user, SpResearchAchievement oldSpRa,
			SpResearchAchievement newSpRa, int achievementType) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();

		if (oldSpRa == null || newSpRa == null)
			return;

		StringBuilder logs = new StringBuilder();
		// achievementType indexes SP_RESEARCH_ACHIEVEMENT_TYPE directly. A value outside the array
		// throws ArrayIndexOutOfBoundsException before anything is logged.
		Integer[] childSpRaTypeArray = AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE[achievementType];
		for (int i = 0; i < childSpRaTypeArray.length; i++) {
			// Labels follow the form wm.label.sp_ra_<type>_<field>. For example, type 2 and field
			// 0 read "wm.label.sp_ra_2_0". Field i is the same index passed to
			// getFormattedXdaValue.
			LogUtil.makeChangeLog(logs, rb.getString(String.format("wm.label.sp_ra_%s_%s", achievementType, i)),
					oldSpRa.getFormattedXdaValue(rb, i, false), newSpRa.getFormattedXdaValue(rb, i, false),
					rb, true);
		}

		if (logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			// The header label key is "wm.label.sp_ra_" plus the type. The achievement is
			// identified by its old index value.
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_ra_" + achievementType), oldSpRa.getFormattedIndexXdaValue(rb, false)));
			resultLogs.append("\n");
			resultLogs.append(logs);

			this.createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpRa.getAchievementKey(), resultLogs);
		}
	}

	@Override
	public void defineSpManpowerRequirementSequence(User user, FormSetting fs) throws ServerException, ValidationException {
		MultiValueTreeMap seqNoMap = new MultiValueTreeMap();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		List<String> manpowerKeyList = CtuUtil.makeTokens(fs.getValue("manpowerKey"), ",");

		// Tokens that do not parse as an int, or that are negative, are skipped silently and get
		// no validation message.
		for (String manpowerKeyStr : manpowerKeyList) {
			int manpowerKey = -1;
			try {
				manpowerKey = Integer.parseInt(manpowerKeyStr);
			} catch (Exception ex) {
			}

			if (manpowerKey < 0)
				continue;

			String batchAttrSuffix = String.format("_%s", (manpowerKey));
			// The key is stored before its seq_no is validated. This is harmless because any
			// validation message throws at the check below, before the database is touched. A
			// missing seq_no is stored under 0.
			seqNoMap.put(fs.getInt("seq_no" + batchAttrSuffix, 0), manpowerKey);

			BasicValidation.validatePositiveInteger(fs, "seq_no" + batchAttrSuffix, rb.getString("wm.label.uda_seq_no"), false, true, ve, true, "msg.validation.no_value",
					"msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
		}

		if (ve.hasMessage())
			throw ve;

		if (seqNoMap.size() > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);

				// Values come out in ascending submitted seq_no order and are renumbered 1..n
				// without gaps. For example, submitted numbers 5, 2 and 9 become 2→1, 5→2 and 9→3.
				Iterator<Integer> seqNoMapIt = seqNoMap.values().iterator();
				int seqNo = 0;
				while (seqNoMapIt.hasNext()) {
					Integer manpowerKey = seqNoMapIt.next();
					seqNo += 1;
					spProjDao.updateSpManpowerRequirementSeqNo(conn, manpowerKey, seqNo);
				}

				// All new numbers are committed together. Any failure rolls back every update in
				// the batch.
				conn.commit();

			} catch (Exception e) {
				dbUtil.rollbackQuietly(conn);
				_cat.warn("Define Sp Manpower Requirement Sequence failed!", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	@Override
	public void defineSpSubprojSequence(User user, FormSetting fs) throws ServerException, ValidationException {
		MultiValueTreeMap seqNoMap = new MultiValueTreeMap();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		List<String> subprojectKeyList = CtuUtil.makeTokens(fs.getValue("subprojectKey"), ",");

		for (String subprojectKeyStr : subprojectKeyList) {
			int subprojectKey = -1;
			try {
				subprojectKey = Integer.parseInt(subprojectKeyStr);
			} catch (Exception ex) {
			}

			if (subprojectKey < 0)
				continue;

			String batchAttrSuffix = String.format("_%s", (subprojectKey));
			// Same renumbering as the manpower version: keys are ordered by the submitted seq_no,
			// then rewritten as 1..n in a single transaction.
			seqNoMap.put(fs.getInt("seq_no" + batchAttrSuffix, 0), subprojectKey);

			BasicValidation.validatePositiveInteger(fs, "seq_no" + batchAttrSuffix, rb.getString("wm.label.uda_seq_no"), false, true, ve, true, "msg.validation.no_value",
					"msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
		}

		if (ve.hasMessage())
			throw ve;

		if (seqNoMap.size() > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);

				Iterator<Integer> seqNoMapIt = seqNoMap.values().iterator();
				int seqNo = 0;
				while (seqNoMapIt.hasNext()) {
					Integer subprojectKey = seqNoMapIt.next();
					seqNo += 1;
					spProjDao.updateSpSubprojectSeqNo(conn, subprojectKey, seqNo);
				}

				conn.commit();

			} catch (Exception e) {
				dbUtil.rollbackQuietly(conn);
				_cat.warn("Define Sp Subproj Sequence failed!", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	@Override
	public void setSpManpowerRequirementArchived(List<String> manpowerKeyList) throws ServerException {
		if (manpowerKeyList == null)
			return;

		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);

			for (String manpowerKey : manpowerKeyList) {
				// A key that fails to parse or archive is skipped, and the remaining keys are
				// still committed.
				try {
					spProjDao.archiveSpManpowerRequirement(conn, Integer.parseInt(manpowerKey));
				} catch (Exception ex) {
				}
			}

			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Set Sp Manpower Requirement Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public void setSpSubprojArchived(Company company, User user, SPProjectBase spProjBase, List<String> subprojectKeyList) throws ServerException {
		if (subprojectKeyList == null)
			return;

		List<SpSubproject> selectedPointList = this.getSpSubprojsBySubprojectKeyList(subprojectKeyList, false);
		// This is a set, so each original labor task is synchronized only once, even when several
		// archived subprojects share it.
		Set<Integer> effectOriginalLaborTaskKeyList = new HashSet<>();

		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);

			for (SpSubproject spSubproj : selectedPointList) {
				effectOriginalLaborTaskKeyList.add(spSubproj.getOriginalLaborTaskKey());

				spProjDao.archiveSpSubproject(conn, spSubproj.getSubprojectKey());
			}

			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Set Sp Subproj Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}

		// This runs only after the archive commit succeeds, because a failure above throws first.
		// It is outside that transaction.
		this.synchronizeSpSubprojToSpBudget(company, user, spProjBase, effectOriginalLaborTaskKeyList);
	}

	@Override
	public SPProjectBase getSPProjBase(Connection conn, int companyKey, int projObjKey, int version) throws ServerException {
		// A caller-supplied connection is used as is and left open. Only a connection opened here
		// is closed.
		boolean isInBatchMode = (conn != null);

		try {
			if (!isInBatchMode) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
			}

			return spProjDao.loadSPProjectBase(conn, companyKey, projObjKey, version);
		} catch (Exception e) {
			_cat.warn("Get SP ProjBase failed! ", e);
			throw new ServerException(e);
		} finally {
			if (!isInBatchMode) {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	@Override
	public int createSpModLogs(Connection conn, int companyKey, int userKey, int spObjKey, Timestamp modifiedAt, CharSequence reason) throws ServerException {
		int modLogKey = -1;

		// An empty or null reason writes nothing and returns -1. Callers can pass an empty builder
		// safely.
		if (reason == null || reason.length() == 0)
			return modLogKey;

		if (modifiedAt == null)
			modifiedAt = new Timestamp(System.currentTimeMillis());

		// The key is generated before any connection is taken, independently of the caller's
		// connection.
		modLogKey = this.genSpKey(null);

		boolean isInBatchMode = (conn != null);

		try {
			if (!isInBatchMode) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}

			spProjDao.createSpModLog(conn, companyKey, modLogKey, spObjKey, modifiedAt, userKey, reason.toString());

			// In batch mode the caller owns commit, rollback and close. Here the insert is only
			// executed.
			if (!isInBatchMode) {
				conn.commit();
			}
		} catch (Exception e) {
			if (!isInBatchMode) {
				dbUtil.rollbackQuietly(conn);
			}

			_cat.warn("create Sp ModLogs failed! ", e);
			throw new ServerException(e);
		} finally {
			if (!isInBatchMode) {
				dbUtil.closeQuietly(conn);
			}
		}

		return modLogKey;
	}

	@Override
	public int createSpModLogs(Connection conn, int companyKey, int userKey, int spObjKey, CharSequence reason) throws ServerException {
		return this.createSpModLogs(conn, companyKey, userKey, spObjKey, null, reason);
	}

	@Override
	public List<SpModLog> getSpModLogs(int spObjKey) throws ServerException {
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);

			return spProjDao.loadSpModLogs(conn, spObjKey);
		} catch (Exception e) {
			_cat.warn("get Sp ModLogs failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public List<SpModLog> getSpModLogs(int companyKey, List<Integer> spObjKeys) throws ServerException {
		// Returning early avoids building an IN clause with no items.
		if (spObjKeys.isEmpty())
			return Collections.emptyList();

		StringBuilder extraWhere = new StringBuilder();

		extraWhere.append("m.sp_obj_key ");
		extraWhere.append(dbUtil.genInClause(spObjKeys, false));

		return this.findSpModLogs(companyKey, new Literal(extraWhere.toString()));
	}

	@Override
	public List<SpModLog> findSpModLogs(int companyKey, Literal extraWhere) throws ServerException {
		Connection conn = null;
		try {
			conn = tmDB.getConnection();

			return spProjDao.findSpModLogs(conn, companyKey, extraWhere);
		} catch (Exception e) {
			_cat.warn("Error occurs when finding SpModLog", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

}
