package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MultiValueTreeMap;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.SpOwnedCurriculumFund;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF  {
	private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

	@Autowired
	private SPProjDaoIF spProjDao;

	@Autowired
	private DataSource tmDB;
	
	@Autowired
    protected DBUtil dbUtil;
	@Override
	public void makeSpOwnedCurriculumFundModLogs(Company company, User user, SpOwnedCurriculumFund oldSpOcf
            , SpOwnedCurriculumFund newSpOcf) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        // If either snapshot is missing, nothing is logged.
        if(oldSpOcf==null || newSpOcf==null)
        {
            return;
        }
        StringBuilder logs = new StringBuilder();//生成"变动项目+变更前、变更后"的变动语句
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_summary"), oldSpOcf.getSummary(), newSpOcf.getSummary(), rb, true);//摘要
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_plan_classes_count"), oldSpOcf.getPlanClassesCountStr(true), newSpOcf.getPlanClassesCountStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_plan_people_count"), oldSpOcf.getPlanPeopleCountStr(true), newSpOcf.getPlanPeopleCountStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_actual_classes_count"), oldSpOcf.getActualClassesCountStr(true), newSpOcf.getActualClassesCountStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_actual_people_count"), oldSpOcf.getActualPeopleCountStr(true), newSpOcf.getActualPeopleCountStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_actual_incoming_fund"), oldSpOcf.getActualIncomingFundStr(true), newSpOcf.getActualIncomingFundStr(true), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ocf_note"), oldSpOcf.getNote(), newSpOcf.getNote(), rb, true);
        // The log is written only when at least one field changed.
        if(logs.length() > 0) {//至少变更了其中一项,记录变更日志
            StringBuilder resultLogs = new StringBuilder();//加上log.changed和变动表Label,封装进resultLogs中:
            // The header names the fund by its old summary, while the log entry is keyed by the
            // new fund's key.
            LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_ocf"), oldSpOcf.getSummary()));//生成前缀
            resultLogs.append("\n");
            resultLogs.append(logs);
            this.createSpModLogs(null,company.getCompanyKey(),user.getUserKey(),
                    newSpOcf.getCurriculumFundKey(),resultLogs);
        }
    }
    @Override
	public void setSpOwnedCurriculumFundArchived(List<String> curriculumFundKeyList) throws ServerException {
		// A null or empty list returns before any connection is opened.
		if (curriculumFundKeyList == null || curriculumFundKeyList.size() <= 0)
			return;
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
	
			for (String curriculumFundKey : curriculumFundKeyList) {
				try {
					// A key that fails to parse or fails to archive is skipped without a trace, so
					// the remaining keys still commit together in one transaction.
					spProjDao.archiveSpOwnedCurriculumFund(conn, Integer.parseInt(curriculumFundKey));
				} catch (Exception e) {
					//Do nothing
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly( conn);
			_cat.warn("Set Sp Owned Curriculum Fund Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly( conn);
		}
	}

    @Override
	public void defineSpOwnedCurriculumFundSequence(User user, FormSetting fs) throws ServerException, ValidationException {
		Map<Integer, MultiValueTreeMap> allSeqNoMap = new HashMap<Integer, MultiValueTreeMap>();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		List<String> curriculumFundKeyList = CtuUtil.makeTokens(fs.getValue("curriculumFundKey"), ",");
		for (String curriculumFundKeyStr : curriculumFundKeyList) {
			int curriculumFundKey = -1;
			try {
				curriculumFundKey = Integer.parseInt(curriculumFundKeyStr);
			} catch (Exception e) {
				//Do nothing
			}
			// Keys that do not parse, and funds without a parentObjKey, are silently left out of
			// the renumbering.
			if (curriculumFundKey < 0)
				continue;

			String batchAttrSuffix = String.format("_%s", curriculumFundKey);
			int parentObjKey = fs.getInt("parentObjKey" + batchAttrSuffix, -1);
			if (parentObjKey < 0)
				continue;

			MultiValueTreeMap childSeqNoMap = allSeqNoMap.get(parentObjKey);
			if (childSeqNoMap == null) {
				childSeqNoMap = new MultiValueTreeMap();
				allSeqNoMap.put(parentObjKey, childSeqNoMap);
			}
			// A fund is added to the map before its seq_no is validated. This is harmless because
			// any validation message stops the method before the database is touched.
			childSeqNoMap.put(Integer.valueOf(fs.getInt("seq_no" + batchAttrSuffix, 0)), Integer.valueOf(curriculumFundKey));
			
			BasicValidation.validatePositiveInteger(fs, "seq_no" + batchAttrSuffix, rb.getString("wm.label.uda_seq_no"), false, true, ve, true, "msg.validation.no_value",
					"msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
		}

		if (ve.hasMessage())
			throw ve;

		if (allSeqNoMap.size() > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
				// Every fund sharing a parent is renumbered 1, 2, 3 … in the order the map yields
				// its values. Submitted numbers only decide that order, so 10, 20 and 30 are
				// stored as 1, 2 and 3.
				for (Integer parentObjKey : allSeqNoMap.keySet()) {
					Iterator<Integer> seqNoMapIt = allSeqNoMap.get(parentObjKey).values().iterator();
					int seqNo = 0;
					while (seqNoMapIt.hasNext()) {
						Integer curriculumFundKey = seqNoMapIt.next();
						seqNo++;
						spProjDao.updateSpOwnedCurriculumFundSeqNo(conn, curriculumFundKey, seqNo);
					}
				}
				conn.commit();
			} catch (Exception e) {
				dbUtil.rollbackQuietly( conn);
				_cat.warn("Define Sp Owned Curriculum Fund Sequence failed!", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly( conn);
			}
		}
	}

	@Override
	public List<SpPhaseReport> getSpPhaseReportsByReportKeyList(List<String> reportKeyList, SPProjectBase latestFormalSpProjBase) {
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();
		if (reportKeyList != null) {
			for (String reportKey : reportKeyList) {
				// Unparsable keys and failed lookups are dropped quietly, so the result may be
				// shorter than the input.
				try {
					SpPhaseReport spPhaseReport = getSpPhaseReport(latestFormalSpProjBase, Integer.parseInt(reportKey));
					result.add(spPhaseReport);
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	@Override
	public List<FormSetting> separateBatchUpdateSpPhaseReportFormSetting(User user, FormSetting fs, SPProjectBase latestFormalSpProjBase, SpPhaseReport latestExistedFormalSpPhaseReport)
			throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		List<String> reportKeyList = CtuUtil.makeTokens(fs.getValue("reportKey"), ",");
		// Only the single latest formal report may be edited here. Any other key, or more than one
		// key, is rejected before validation.
		if (reportKeyList.size() != 1 || !reportKeyList.get(0).equals(latestExistedFormalSpPhaseReport.getReportKey() + ""))
			throw new InvalidParameterServerException("invalid reportKey! " + latestExistedFormalSpPhaseReport.getReportKey());

		// The stored begin date is copied into the form so that validateDateOrder can check the
		// submitted finish date against it.
		fs.put("report_begin_at_" + latestExistedFormalSpPhaseReport.getReportKey(), latestExistedFormalSpPhaseReport.getReportBeginAtDay().toString());

		for (String reportKeyStr : reportKeyList) {
			int reportKey = -1;
			try {
				reportKey = Integer.parseInt(reportKeyStr);
			} catch (Exception e) {
				//Do nothing
			}
			if (reportKey < 0)
				continue;
			
			String batchAttrSuffix = String.format("_%s", reportKey);
			FormSetting childFs = new FormSetting();
			childFs.put("reportKey", String.valueOf(reportKey));
			TMServerUtil.separateBatchFormSettingValue(fs, "report_finish_at", batchAttrSuffix, childFs);
			
			BasicValidation.validateDateOrder(fs, "report_finish_at" + batchAttrSuffix, rb.getString("wm.label.sp_phasereport_report_finish_at"),
					"report_begin_at" + batchAttrSuffix, rb.getString("wm.label.sp_phasereport_report_begin_at"), rb.getString("wm.label.sp_report_range_between"), true,
					ve);
			
			Integer reportFinishAt = childFs.containsKey("report_finish_at") ? Integer.valueOf(childFs.getCtuDateValue("report_finish_at", 0)) : null;
			// A project end date of 0 disables this check. Errors while comparing dates are
			// ignored, so the finish date is then accepted.
			if (latestFormalSpProjBase.getEndDate() > 0 && reportFinishAt != null && reportFinishAt > 0) {
				try {
					if (latestFormalSpProjBase.getEndCtuDate().isOlder(new CtuDate(reportFinishAt))) {
						fs.markLabel("report_finish_at" + batchAttrSuffix);
						ve.addMessage(String.format("%s: %s %s", rb.getString("wm.label.sp_phasereport_report_finish_at"), rb.getString("msg.validation.can_not_later_than"),
								rb.getString("wm.label.sp_proj_must_finish_date")));
					}
				} catch (Exception e) {
					//Do nothing
				}
			}

			// Thrown inside the loop, but the key check above allows only one pass.
			if (ve.hasMessage())
				throw ve;
			allFsList.add(childFs);
		}

		return allFsList;
	}

	@Override
	public Map<Integer, SpPhaseReport> getSpPhaseReportMapByObjKey(Collection<SpPhaseReport> spPhaseReportList) throws ServerException {
		// Despite the method name, map keys are report keys. Null entries are skipped, and on a
		// duplicate key the later report wins.
		Map<Integer, SpPhaseReport> spPhaseReportObjKeyMap = new HashMap<Integer, SpPhaseReport>();
		if (spPhaseReportList != null) {
			for (SpPhaseReport spPhaseReport : spPhaseReportList) {
				if (spPhaseReport != null)
					spPhaseReportObjKeyMap.put(spPhaseReport.getReportKey(), spPhaseReport);
			}
		}
		return spPhaseReportObjKeyMap;
	}

    @Override
	public Collection<Integer> batchUpdateSpPhaseReport(Company company, User user, List<FormSetting> allFsList, SPProjectBase latestFormalSpProjBase) throws ServerException {
		List<Integer> resultKeyList = new ArrayList<Integer>();
		if (allFsList == null)
			return resultKeyList;
		
		// A snapshot is taken before the update so the change log can compare old and new values.
		Map<Integer, SpPhaseReport> oldSpPhaseReportObjKeyMap = getSpPhaseReportMapByObjKey(this.getAllSpPhaseReportByProjKey(latestFormalSpProjBase, false, true, false));
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			
			for (FormSetting childFs : allFsList) {
				int reportKey = childFs.getInt("reportKey", -1);
				if (reportKey < 0)
					continue;
				
				resultKeyList.add(reportKey);
				SpPhaseReport oldSpPhaseReport = oldSpPhaseReportObjKeyMap.get(reportKey);
				
				// The stored finish date is passed along with the default, 0 when the report was
				// not in the snapshot.
				int reportFinishAt = childFs.getCtuDateValue("report_finish_at", 0, oldSpPhaseReport != null ? oldSpPhaseReport.getReportFinishAt() : 0);
				
				this.spProjDao.updateSpPhaseReportFinishAt(conn, reportKey, reportFinishAt);
			}

			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp PhaseReport failed!" + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly( conn);
		}
		
		// The reports are reloaded after commit so the log records the values actually stored.
		// Logging runs outside the transaction, so a log failure cannot undo the committed update.
		Map<Integer, SpPhaseReport> newSpPhaseReportObjKeyMap = getSpPhaseReportMapByObjKey(this.getAllSpPhaseReportByProjKey(latestFormalSpProjBase, false, true, false));
		for (FormSetting childFs : allFsList) {
			int reportKey = childFs.getInt("reportKey", -1);
			if (reportKey < 0)
				continue;
			SpPhaseReport oldSpPhaseReport = oldSpPhaseReportObjKeyMap.get(reportKey);
			SpPhaseReport newSpPhaseReport = newSpPhaseReportObjKeyMap.get(reportKey);
			if (newSpPhaseReport == null)
				continue;

            this.makeSpPhaseReportModLogs(company, user, oldSpPhaseReport, newSpPhaseReport);
		}
		
		return resultKeyList;
	}

    @Override
	public void makeSpPhaseReportModLogs(Company company, User user, SpPhaseReport oldSpPhaseReport, SpPhaseReport newSpPhaseReport) throws ServerException {
		CtuResourceBundle rb=user.getResourceBundle();
		if (newSpPhaseReport == null)
			return;

		StringBuilder logs = new StringBuilder();
        // With no old report, each field is compared against an empty string, so every value is
        // logged as a change from blank.
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_phasereport_report_finish_at"), oldSpPhaseReport != null ? oldSpPhaseReport.getReportFinishAtDay().toString() : "",
                newSpPhaseReport.getReportFinishAtDay().toString(), rb, true);
        LogUtil.makeChangeLog(logs, rb.getString("wm.label.is_archived"), oldSpPhaseReport != null ? oldSpPhaseReport.getIsArchivedFlag() : "", newSpPhaseReport.getIsArchivedFlag(), rb, true);
		if(logs.length()>0){
			StringBuilder resultLogs=new StringBuilder();
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"),
                    rb.getString("wm.label.sp_phasereport_period_no"), newSpPhaseReport.getRangeTitle(rb)));
			resultLogs.append("\n").append(logs);
			this.createSpModLogs(null,company.getCompanyKey(),user.getUserKey(),newSpPhaseReport.getReportKey(),resultLogs);
		}
	}

	@Override
	public void validateSpPhaseReportsToBeArchived(FormSetting fs, SPProjectBase latestFormalSpProjBase, CtuResourceBundle rb)
			throws ValidationException, InvalidParameterServerException {
		List<String> reportKeys = CtuUtil.makeTokens(fs.getValue("reportKey"), ",");
		List<SpPhaseReport> phaseReports = getSpPhaseReportsByReportKeyList(reportKeys,latestFormalSpProjBase);
		// Also reached when every submitted key was dropped as unparsable or not found.
		if (phaseReports.isEmpty()) {
			String emptyMsg = String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_phasereport_period_no"));
			ValidationException ve = new ValidationException(emptyMsg);
			throw ve;
		}
		
		int projObjKey = latestFormalSpProjBase.getProjObjKey();
		
		// Each report must be formal, unsigned, not under verification and belong to this project.
		// The first one that fails aborts the whole request.
		for (SpPhaseReport phaseReport : phaseReports) {
			if (phaseReport.isFormal()
					&& !phaseReport.isSigned()
					&& !phaseReport.isBeingVerified()
					&& phaseReport.getProjObjKey() == projObjKey) {
				continue;
			}
			
			String msg = "Incorrect SpPhaseReport key : " + phaseReport.getReportKey();
			throw new InvalidParameterServerException(msg);
		}
	}
	
	@Override
	public void archiveSpPhaseReport(Connection conn, int reportKey) throws ServerException {
		// When a connection is passed in, the caller owns it and must commit and close it.
		// Otherwise a connection is opened here and closed in finally.
		boolean isInBatchMode = conn != null;
		try {
			if (!isInBatchMode) {
				conn = tmDB.getConnection();
			}
			spProjDao.archiveSpPhaseReport(conn, reportKey);
		} catch (SQLException e) {
			_cat.error("Error occurs while archiving SpPhaseReport, key " + reportKey, e);
			throw new ServerException(e);
		} finally {
			if (!isInBatchMode) {
				dbUtil.closeQuietly( conn);
			}
		}
	}

	@Override
	public void createArchiveSpPhaseReportLog(Connection conn, SpPhaseReport original, int companyKey, int userKey, CtuResourceBundle rb)
			throws ServerException {
		StringBuilder logs = new StringBuilder();
        LogUtil.addLogMsg(logs, String.format("%s %s: %s", rb.getString("log.changed"),
                rb.getString("wm.label.sp_phasereport_period_no"), original.getRangeTitle(rb)));
		// Archiving always changes the flag from N to Y, so the log records that fixed transition
		// instead of reading stored values.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.is_archived"), "N", "Y", rb, true);
		// conn may be null, as in the other callers of createSpModLogs.
		this.createSpModLogs(conn, companyKey, userKey, original.getReportKey(), logs);
	}

	@Override
	public List<TaskBase> getAllLaborBudgetTask(Project proj, int version) throws ServerException {
		List<TaskBase> laborBudgetTaskList = new ArrayList<TaskBase>();
		if (proj != null) {
			List<SpBudget> laborBudgetList = this.getSpBudgetsOfCommissionedLaborIncludeSubcontract(null, proj.getProjObjKey(), version);
			for (SpBudget spBudget : laborBudgetList) {
				TaskBase laborBudgetTask = null;
				// Only budgets whose parent is a task of this project are kept. Budgets attached
				// to the project itself, or to no parent, are skipped.
				if (spBudget.getParentObjKey() > 0 && spBudget.getParentObjKey() != proj.getProjObjKey() && (laborBudgetTask = proj.getTaskByTaskObjKey(spBudget.getParentObjKey())) != null) {
					laborBudgetTaskList.add(laborBudgetTask);
				}
			}
		}
		return laborBudgetTaskList;
	}

}
