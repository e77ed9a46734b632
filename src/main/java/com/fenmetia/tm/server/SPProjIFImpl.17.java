package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpWorkingProgress;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF {

	private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

	@Autowired
	private SPProjDaoIF spProjDao;
	@Autowired
	private DataSource tmDB;
	@Autowired
	protected DBUtil dbUtil;

	@Autowired
	private ProjectIF projectIF;

	@Override
	public Map<Integer, List<SpBudget>> getSpBudgetMapByParentKey(int projObjKey, int version, Collection<String> taskKeyStrList) throws ServerException {
		Map<Integer, List<SpBudget>> spBudgetParentKeyMap = new HashMap<Integer, List<SpBudget>>();
		if (taskKeyStrList != null) {
			for (String taskKeyStr : taskKeyStrList) {
				int taskKey = -1;
				// Strings that are null or unparsable leave taskKey at -1, so they are skipped,
				// like any non-positive key. Tasks with a null budget list get no map entry.
				try { taskKey = Integer.parseInt(taskKeyStr); } catch (Exception e) {}
				List<SpBudget> childSpBudgets = null;
				if (taskKey > 0
						&& (childSpBudgets = getSpBudgetsByParentObjKey(null, projObjKey, taskKey, version)) != null) {
					spBudgetParentKeyMap.put(taskKey, childSpBudgets);
				}
			}
		}
		return spBudgetParentKeyMap;
	}

	@Override
	public boolean isLatestSpPhaseReport(SPProjectBase latestFormalSpProjBase, SpPhaseReport spPhaseReport)throws ServerException {
		// Unformal reports and reports without both dates return false before the base is checked,
		// so only formal, dated reports can trigger the exception below.
		if (spPhaseReport == null || !spPhaseReport.isFormal() || spPhaseReport.getReportBeginAt() <= 0 || spPhaseReport.getReportFinishAt() <= 0) {
			return false;
		}
		if (latestFormalSpProjBase == null || !latestFormalSpProjBase.isVersionLatestAndSigned()) {
			throw new InvalidParameterServerException("invalid projObjKey! " + (latestFormalSpProjBase != null ? String.valueOf(latestFormalSpProjBase.getProjObjKey()) : "null"));
		}
		CtuDate projRangeEndDate = getSpProjRangeEndDate(latestFormalSpProjBase);
		// A report is flagged when the project range end date falls between its begin day and
		// finish day, inclusive at both ends.
		return projRangeEndDate.isOlderOrEqual(spPhaseReport.getReportFinishAtDay()) && !projRangeEndDate.isOlder(spPhaseReport.getReportBeginAtDay());
	}

	@Override
	public SPProjectBase getLatestFormalSpProjBase(Company company,ProjectBase projBase) throws ServerException {
		if (!projBase.isSPProject()) {
			throw new ServerException("Get Latest Formal SpProjBase failed!");
		}
		SPProjectBase latestFormalSpProjBase;
		if (projBase instanceof SPProjectBase) {
			latestFormalSpProjBase = (SPProjectBase) projBase;
			// A base already in hand that is the latest version but unsigned means no signed
			// latest version exists, so null is returned without a DB lookup.
			if (latestFormalSpProjBase.isVersionLatestAndSigned()) {
				return latestFormalSpProjBase;
			}
			if (latestFormalSpProjBase.isVersionLatest()) {
				return null;
			}
		}
		// if the spProjBase is not latest, get Latest Formal SpProjBase from DB.
		latestFormalSpProjBase = getSPProjBase(null, company.getCompanyKey(), projBase.getProjObjKey(), projBase.getLatestVersion());
		if (latestFormalSpProjBase != null && latestFormalSpProjBase.isVersionLatestAndSigned()) {
			return latestFormalSpProjBase;
		}
		return null;
	}

	@Override
	public Project getLatestFormalSpProject(Company company, Project proj,boolean isResetCache) throws ServerException {
		ProjectBase projBase = proj.getProjBase();
		if (!projBase.isSPProject()) {
			throw new ServerException("Get Latest Formal SpProjBase failed!");
		}
		SPProjectBase latestFormalSpProjBase;
		// With isResetCache, the in-hand shortcut is skipped, and the cached project is evicted so
		// getProject reloads it.
		if (!isResetCache) {
			if (projBase instanceof SPProjectBase) {
				latestFormalSpProjBase = (SPProjectBase) projBase;
				if (latestFormalSpProjBase.isVersionLatestAndSigned()) {
					return proj;
				}
				if (latestFormalSpProjBase.isVersionLatest()) {
					return null;
				}
			}
		} else {
			projectIF.removeCachedProject(company.getCompanyKey(), proj.getProjObjKey());
		}
		// if the spProjBase is not latest, get Latest Formal SpProjBase from DB.
		Project latestFormalSpProject = projectIF.getProject(company, proj.getProjObjKey());
		// The cast relies on the isSPProject check made on the passed project.
		latestFormalSpProjBase = (SPProjectBase) latestFormalSpProject.getProjBase();
		if (latestFormalSpProjBase != null && latestFormalSpProjBase.isVersionLatestAndSigned()) {
			return latestFormalSpProject;
		}
		return null;
	}

	@Override
	public SpPhaseReport getSpPhaseReport(SPProjectBase latestFormalSpProjBase,int reportKey) throws ServerException {
		if (latestFormalSpProjBase == null || !latestFormalSpProjBase.isVersionLatestAndSigned()) {
			throw new InvalidParameterServerException("invalid projObjKey! " + (latestFormalSpProjBase != null ? String.valueOf(latestFormalSpProjBase.getProjObjKey()) : "null"));
		}
		SpPhaseReport spPhaseReport = null;
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			// Each DAO call is a single read, so auto-commit is on. closeQuietly in finally
			// releases the connection on both success and failure.
			conn.setAutoCommit(true);
			spPhaseReport = spProjDao.loadSpPhaseReport(conn,reportKey);
		} catch (Exception e) {
			_cat.warn("Get Sp PhaseReport failed! ",e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		// Annotation happens after the connection is closed. The base was validated above, so
		// isLatestSpPhaseReport will not throw here.
		if (spPhaseReport != null) {
			// check the spPhaseReports is Annual Report or not
			spPhaseReport.setAnnualReport(isLatestSpPhaseReport(latestFormalSpProjBase,spPhaseReport));
			// set latestFormalSpProjBaseStartDate & latestFormalSpProjBaseEndDate
			spPhaseReport.setLatestFormalSpProjBaseStartDate(latestFormalSpProjBase.getStartDate());
			spPhaseReport.setLatestFormalSpProjBaseEndDate(latestFormalSpProjBase.getEndDate());
		}
		return spPhaseReport;
	}

	@Override
	public Map<Integer, SpPhaseReport> getSpPhaseReportMapByStartDate(Collection<SpPhaseReport> spPhaseReportList,boolean containsUnformal) throws ServerException {
		Map<Integer,SpPhaseReport> spPhaseReportDateMap = new HashMap<Integer, SpPhaseReport>();
		if(spPhaseReportList != null) {
			for (SpPhaseReport spPhaseReport : spPhaseReportList) {
				if(spPhaseReport != null && (containsUnformal || spPhaseReport.isFormal())) {
					// Reports with the same begin date collide on the key, and the last one in the
					// collection wins.
					spPhaseReportDateMap.put(spPhaseReport.getReportBeginAt(), spPhaseReport);
				}
			}
		}

		return spPhaseReportDateMap;
	}

	@Override
	public List<SpPhaseReport> getAllSpPhaseReportByProjKey(SPProjectBase latestFormalSpProjBase,boolean containsUnformal,boolean isSorted,boolean containsVirtual) throws ServerException {
		if (latestFormalSpProjBase == null || !latestFormalSpProjBase.isVersionLatestAndSigned()) {
			throw new InvalidParameterServerException("invalid projObjKey! " + (latestFormalSpProjBase != null ? String.valueOf(latestFormalSpProjBase.getProjObjKey()) : "null"));
		}
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			result = spProjDao.loadSpPhaseReportsByProjKey(conn, latestFormalSpProjBase.getProjObjKey());
		} catch (Exception e) {
			_cat.warn("Get All Sp PhaseReport By ProjKey failed! ",e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}

		if(!containsUnformal) {
			// The loop walks backwards so that removing by index does not skip the next element.
			for(int i=result.size()-1;i>=0;i--) {
				SpPhaseReport spPhaseReport = result.get(i);
				if(spPhaseReport == null || (!containsUnformal && !spPhaseReport.isFormal())) {
					result.remove(i);
				}
			}
		}
		if(containsVirtual) {	
			if(!latestFormalSpProjBase.isUserDefinedPeriod()) {
				CtuDate projRangeBeginDate = getSpProjRangeStartDate(latestFormalSpProjBase);
				CtuDate projRangeEndDate = getSpProjRangeEndDate(latestFormalSpProjBase);
				List<CtuDate> spPhaseReportRangeDateList = new ArrayList<CtuDate>();
				if(latestFormalSpProjBase.isMonthPeriod()) {
					spPhaseReportRangeDateList = genMonthRangeCtuDateList(projRangeBeginDate, projRangeEndDate);
				} else if(latestFormalSpProjBase.isQuarterlyPeriod()) {
					spPhaseReportRangeDateList = genQuarterRangeCtuDateList(projRangeBeginDate, projRangeEndDate);
				}
				// gen all SpPhaseReport virtualObj
				Map<Integer,SpPhaseReport> spPhaseReportStartDateMap = getSpPhaseReportMapByStartDate(result,false);
				// Virtual reports continue the period numbering of the real ones. When a real
				// formal report starts on a range date, the counter jumps to its periodNo, so
				// later gaps follow on from it. For example, a real period 3 followed by two empty
				// periods gives virtual numbers 4 and 5.
				int fakePeriodNo = 0;
				for(CtuDate rangeDate : spPhaseReportRangeDateList) {
					if(rangeDate == null) {
						continue;
					}
					SpPhaseReport spPhaseReport = spPhaseReportStartDateMap.get(rangeDate.getYYYYMMDD());
					if(spPhaseReport != null) {// an existing SpPhaseReport starts on this date
						fakePeriodNo = spPhaseReport.getPeriodNo();
					}
					if(spPhaseReport == null) {
						fakePeriodNo++;
						// A failure while building one virtual entry is swallowed, and only that
						// date is skipped. fakePeriodNo has already advanced by then.
						try {
							CtuDate rangeFinishAt = new CtuDate(rangeDate.getYYYYMMDD());
							if(latestFormalSpProjBase.isMonthPeriod()) {
								// An offset of 0 ends the virtual period on the last day of its
								// own month, and the quarterly branch does the same for its own
								// quarter.
								rangeFinishAt.setToLastDayOfMonthsLater(0);
							} else if(latestFormalSpProjBase.isQuarterlyPeriod()) {
								rangeFinishAt.setToLastDayOfQuartersLater(0);
							}
							result.add(new SpPhaseReport(latestFormalSpProjBase.getProjObjKey(),latestFormalSpProjBase.getLatestVersion(), 0, 0, null, null, null, 
									rangeDate.getYYYYMMDD(), rangeFinishAt.getYYYYMMDD(), "Y", "N", "D", fakePeriodNo,"N",latestFormalSpProjBase.getReportPeriod()));
						} catch (Exception e) {
						}
					}
				}
			}
		}
		// This runs after the virtual entries are appended, so they get the annual flag and
		// project dates too. Nulls are removed above only when containsUnformal is false.
		for (SpPhaseReport spPhaseReport : result) {
			// check the spPhaseReports is Annual Report or not
			spPhaseReport.setAnnualReport(isLatestSpPhaseReport(latestFormalSpProjBase,spPhaseReport));
			// set latestFormalSpProjBaseStartDate & latestFormalSpProjBaseEndDate
			spPhaseReport.setLatestFormalSpProjBaseStartDate(latestFormalSpProjBase.getStartDate());
			spPhaseReport.setLatestFormalSpProjBaseEndDate(latestFormalSpProjBase.getEndDate());
		}
		if(isSorted) {
			// Formal reports sort before unformal ones. Within each group, the order is by begin
			// day and then finish day, ascending, and a non-positive (unset) value sorts after
			// every set value.
			Collections.sort(result, new Comparator<SpPhaseReport>() {
				@Override
				public int compare(SpPhaseReport arg0, SpPhaseReport arg1) {
					if(arg0.isFormal() && !arg1.isFormal()) {
						return -1;
					} else if(!arg0.isFormal() && arg1.isFormal()) {
						return 1;
					} else {
						int result = 0;
						if(arg0.getReportBeginAt() > 0 && arg1.getReportBeginAt() > 0) {
							result = Integer.valueOf(arg0.getReportBeginAt()).compareTo(arg1.getReportBeginAt());	
						} else if(arg0.getReportBeginAt() <= 0 && arg1.getReportBeginAt() > 0) {
							result = 1;
						} else if(arg0.getReportBeginAt() > 0 && arg1.getReportBeginAt() <= 0) {
							result = -1;
						}
						if(result != 0) {
							return result;
						}
						if(arg0.getReportFinishAt() > 0 && arg1.getReportFinishAt() > 0) {
							result = Integer.valueOf(arg0.getReportFinishAt()).compareTo(arg1.getReportFinishAt());	
						} else if(arg0.getReportFinishAt() <= 0 && arg1.getReportFinishAt() > 0) {
							result = 1;
						} else if(arg0.getReportFinishAt() > 0 && arg1.getReportFinishAt() <= 0) {
							result = -1;
						}
						return result;
					}
				}
			});
		}
		return result;
	}
	
	@Override
	public List<SpPhaseReport> getAllArchivedSpPhaseReportByProjKey(int projObjKey) throws ServerException {
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			result = spProjDao.loadArchivedSpPhaseReportsByProjKey(conn, projObjKey);
		} catch (Exception e) {
			_cat.warn("Get All Archived Sp PhaseReport By ProjKey failed! ",e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}
	
	@Override
	public List<SpPhaseReport> getAllSignedSpPhaseReport(SPProjectBase latestFormalSpProjBase) throws ServerException {
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();
		if(latestFormalSpProjBase != null) {
			// Unformal reports are included. A report is kept if it is signed or being verified,
			// which makes getAllUnsignedSpPhaseReport the exact complement.
			List<SpPhaseReport> allSpPhaseReportList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase,true,true,false);
			for (SpPhaseReport spPhaseReport : allSpPhaseReportList) {
				if(!spPhaseReport.isSigned() && !spPhaseReport.isBeingVerified()) {
					continue;
				} else {
					result.add(spPhaseReport);
				}
			}
		}
		return result;
	}

	@Override
	public List<SpPhaseReport> getAllUnsignedSpPhaseReport(SPProjectBase latestFormalSpProjBase) throws ServerException {
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();
		if(latestFormalSpProjBase != null) {
			List<SpPhaseReport> allSpPhaseReportList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase,true,true,false);
			for (SpPhaseReport spPhaseReport : allSpPhaseReportList) {
				if(!spPhaseReport.isSigned() && !spPhaseReport.isBeingVerified()) {
					result.add(spPhaseReport);
				}
			}
		}
		return result;
	}

	@Override
	public SpPhaseReport getLatestSignedFormalSpPhaseReport(List<SpPhaseReport> allSpPhaseReportList) throws ServerException {
		SpPhaseReport result = null;
		if(allSpPhaseReportList != null) {
			for (SpPhaseReport spPhaseReport : allSpPhaseReportList) {
				// This is stricter than getAllSignedSpPhaseReport because formal, signed and being
				// verified must all hold. On an equal begin day the later report in the list wins.
				// A report with no begin day is taken only while nothing has been chosen yet.
				if(spPhaseReport.isFormal() && spPhaseReport.isSigned() && spPhaseReport.isBeingVerified()) {
					if(result == null || (spPhaseReport.getReportBeginAt() > 0 && !spPhaseReport.getReportBeginAtDay().isOlder(result.getReportBeginAtDay()))) {
						result = spPhaseReport;
					}
				}
			}
		}
		return result;
	}

	@Override
	public SpPhaseReport getLatestExistedFormalSpPhaseReport(SPProjectBase latestFormalSpProjBase) throws ServerException {
		List<SpPhaseReport> allSpPhaseReportList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase,false,true,false);
		// This depends on the list being sorted (isSorted is true), so the last formal entry is
		// the one with the latest begin day.
		for(int i=allSpPhaseReportList.size()-1;i>=0;i--) {
			SpPhaseReport spPhaseReport = allSpPhaseReportList.get(i);
			if(spPhaseReport != null && spPhaseReport.isFormal()) {
				return spPhaseReport;
			}
		}
		return null;
	}

	@Override
	public SpPhaseReport getPreviousSpPhaseReport(
			SPProjectBase latestFormalSpProjBase, SpPhaseReport current)
			throws ServerException {
			
		if (!current.isFormal()) {
			return null;
		}
		SpPhaseReport previousReport = null;
		// The list is sorted, so the result is the formal report just before current. If current's
		// key is not in the list, the last formal report is returned.
		List<SpPhaseReport> allReports = getAllSpPhaseReportByProjKey(latestFormalSpProjBase, false,true, false);
		for (SpPhaseReport report : allReports) {
			if (report == null || !report.isFormal()) {
				continue;
			}
			if (current.getReportKey() == report.getReportKey()) {	
				break;
			}
			previousReport = report;
		}
		return previousReport;
	}

	@Override
	public List<SpPhaseReport> getSpPhaseReportNewerThanCurrentVersion(
			SPProjectBase latestFormalSpProjBase, SpPhaseReport spPhaseReport)
			throws ServerException {
		
		List<SpPhaseReport> result = new ArrayList<SpPhaseReport>();//not only the Signed
		// Only reports with the same or a higher currentVersion are kept. Among those, a report
		// qualifies if it is this same report, lacks a createdAt, or was created earlier than it.
		List<SpPhaseReport> allSpPhaseReportList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase, false, false, false);
		for (SpPhaseReport childSpPhaseReport : allSpPhaseReportList) {
			if (childSpPhaseReport != null && childSpPhaseReport.getCurrentVersion() >= spPhaseReport.getCurrentVersion() ){
				if(childSpPhaseReport.getReportKey() == spPhaseReport.getReportKey()
						|| childSpPhaseReport.getCreatedAt() == null || spPhaseReport.getCreatedAt() == null
						|| childSpPhaseReport.getCreatedAt().getTime() < spPhaseReport.getCreatedAt().getTime()) {
					result.add(childSpPhaseReport);
				}
			}
		}
		// The result is ordered by createdAt ascending, with missing createdAt values placed
		// first.
		Collections.sort(result,new Comparator<SpPhaseReport>(){
			@Override
			public int compare(SpPhaseReport arg0, SpPhaseReport arg1) {
				if(arg0.getCreatedAt() == null ) {//若arg0的null，则arg0<arg1
					return -1;
				}else if(arg1.getCreatedAt() == null) {//若arg1的null，则arg1<arg0
					return 1;
				} else {
					return arg0.getCreatedAt().compareTo(arg1.getCreatedAt());//从小到大
				}
			}
		});		
		return result;
	}

	@Override
	public List<SpWorkingProgress> getAllSpWorkingProgressByProjKey(SPProjectBase latestFormalSpProjBase,boolean containsUnformal,boolean isStrictCheckReportKey) throws ServerException {
		List<SpWorkingProgress> result = new ArrayList<SpWorkingProgress>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			if(containsUnformal) {
				result = spProjDao.loadSpWorkingProgressesByProjKey(conn, latestFormalSpProjBase.getProjObjKey());
			} else {
				result = spProjDao.loadFormalSpWorkingProgressesByProjKey(conn, latestFormalSpProjBase.getProjObjKey());
			}
		} catch (Exception e) {
			_cat.warn("Get All Sp Working Progress By ProjKey failed! ",e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}		
		if(isStrictCheckReportKey && result != null) {// keep only the spwps whose reportKey belongs to a loaded report
			// Report keys are loaded with the same containsUnformal setting, so progress entries
			// that point at excluded reports are dropped too.
			List<SpPhaseReport> allSpPhaseReportList = getAllSpPhaseReportByProjKey(latestFormalSpProjBase,containsUnformal,false,false);
			List<Integer> allSpPhaseReportKeyList = new ArrayList<Integer>();
			for (SpPhaseReport spPhaseReport : allSpPhaseReportList) {
				allSpPhaseReportKeyList.add(spPhaseReport.getReportKey());
			}
			// The loop runs backwards for index-safe removal. Null entries are dropped only when
			// the strict check runs.
			for(int i=result.size()-1;i>=0;i--) {
				SpWorkingProgress spWp = result.get(i);
				if(spWp == null || !allSpPhaseReportKeyList.contains(spWp.getReportKey())) {
					result.remove(i);
				}
			}
		}
		return result;
	}
	
	@Override
	public List<SpWorkingProgress> getAllSpWorkingProgressByReportKey(int projObjKey,int reportKey) throws ServerException {
		// A non-positive key returns an empty list without touching the DB.
		if(projObjKey > 0 && reportKey > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);
				return spProjDao.loadSpWorkingProgressesByReportKey(conn, projObjKey,reportKey);
			} catch (SQLException e) {
				_cat.warn("Get All Sp Working Progress By ReportKey failed! ",e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}		
		}
		return new ArrayList<SpWorkingProgress>();
	}

	@Override
	public SpWorkingProgress getSpWorkingProgressByObjKey(int projObjKey, int reportKey,int objKey) throws ServerException {
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			return spProjDao.loadSpWorkingProgressByObjKey(conn, projObjKey, reportKey, objKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Working Progress By ObjKey failed! ",e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}	
	}

	@Override
	public Map<Integer, List<SpWorkingProgress>> getSpWorkingProgressMapByReportKey(Collection<SpWorkingProgress> spWpList) throws ServerException {
		// MultiValueMap keeps every progress entry under its reportKey, so each value is a list.
		MultiValueMap spWpDateMap = new MultiValueMap();
		if(spWpList != null) {
			for (SpWorkingProgress spWp : spWpList) {
				if(spWp != null) {
					spWpDateMap.put(spWp.getReportKey(), spWp);
				}
			}
		}
		return spWpDateMap;
	}

	@Override
	public Map<Integer, SpWorkingProgress> getSpWorkingProgressMapByObjKey(Collection<SpWorkingProgress> spWpList) throws ServerException {
		Map<Integer, SpWorkingProgress> spWpObjKeyMap = new HashMap<Integer, SpWorkingProgress>();
		if(spWpList != null) {
			for (SpWorkingProgress spWp : spWpList) {
				if(spWp != null) {
					// Entries with the same objKey overwrite each other, and the last one wins.
					// getMultipleSpWorkingProgressMapByObjKey keeps them all.
					spWpObjKeyMap.put(spWp.getObjKey(), spWp);
				}
			}
		}
		return spWpObjKeyMap;
	}
	
	@Override
	public Map<Integer, List<SpWorkingProgress>> getMultipleSpWorkingProgressMapByObjKey(Collection<SpWorkingProgress> spWpList) throws ServerException {
		MultiValueMap spWpObjKeyMap = new MultiValueMap();
		if(spWpList != null) {
			for (SpWorkingProgress spWp : spWpList) {
				if(spWp != null) {
					spWpObjKeyMap.put(spWp.getObjKey(), spWp);
				}
			}
		}
		return spWpObjKeyMap;
	}
		
	@Override
	public Map<Integer, Double> getSpWorkingProgressActualValueMapByObjKey(Collection<SpWorkingProgress> spWpList) throws ServerException {
		Map<Integer, Double> spWpValueObjKeyMap = new HashMap<Integer, Double>();
		if(spWpList != null) {
			for (SpWorkingProgress spWp : spWpList) {
				// Entries whose actual progress counts as a null value are left out, so a missing
				// key means there is no actual value.
				if(spWp != null && !isNullSpValue(spWp.getActualProgress())) {
					spWpValueObjKeyMap.put(spWp.getObjKey(), spWp.getActualProgress());
				}
			}
		}
		return spWpValueObjKeyMap;
	}

}
