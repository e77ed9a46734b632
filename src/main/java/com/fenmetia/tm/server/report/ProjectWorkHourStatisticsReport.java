/*
 * Builds work-hour statistics that group planned resource usages and actual time reports first by
 * project or by work package, then by user, then by day. The constructor used picks the mode and
 * runs the matching build pass at once, so the object is fully populated when construction
 * returns. Each record is added to one PtrDayReport for its user and date, and also to the group's
 * total row. Records whose user is not in the user map are logged and dropped. The unit chosen by
 * timeType decides how hours are stored, and callers then read the grouped maps and the summing
 * getters.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;

import java.text.CollationKey;
import java.text.Collator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectWorkHourStatisticsReport {
	private final List<ResourceUsage> _resUsagesList;
	private final List<TimeReport> _timeReportsList;
	private List<ProjectBase> _projBasesList;
	/**
	 * Unit of the hour fields: "day", "month" or "hour". Any other value leaves the hour fields at
	 * zero while costs still accumulate. It must not be null, because every install calls equals
	 * on it.
	 */
	private final String _timeType;
	private List<WorkPackage> _workPackageList;
	/**
	 * Work-package mode only: maps a resource usage's root key or a time report's task key to the
	 * work package key it is counted under. Keys absent from this map are skipped.
	 */
	private HashMap<Integer, Integer> _activeAndTopWorkPackageKeyMap;
	/**
	 * Work-package mode only; a LinkedHashMap, so reports come out with listed packages in list
	 * order, followed by any extra packages in the order they were first met.
	 */
	private Map<Integer, PtrWorkPackageReport> _ptrWorkPackageReportsMap;
	/**
	 * Project mode only: the calculator for each project key, passed to that project's reports.
	 * Month mode needs an entry for every reported project, because PtrDayReport calls
	 * getDaysInMonth on it directly.
	 */
	private Map<Integer, WorkMonthCalculator> projKeyToCalculator;

	private final CtuResourceBundle _rb;
	/**
	 * Divisor that turns hours into days. The arithmetic is float, so a zero value gives infinity
	 * or NaN rather than an exception.
	 */
	private float _workHoursPerDay;

	private final Logger _cat = LoggerFactory.getLogger(getClass());

	/**
	 * Fixed by the constructor used; it decides which of the two report maps getRecordsNumber and
	 * containsProjReport consult.
	 */
	private final boolean _isProject;
	private HashMap<Integer, PtrProjectReport> _ptrProjReportsMap;
	private Map<Integer, UserBrief> userKeyToUserBrief;

	/**
	 * Project mode: groups records by project key, giving each project its own calculator looked
	 * up in projKeyToCalculator.
	 */
	public ProjectWorkHourStatisticsReport(final List<ResourceUsage> resUsagesList,
			final List<TimeReport> timeReportsList, Map<Integer, WorkMonthCalculator> projKeyToCalculator,
			Map<Integer, UserBrief> userKeyToUserBrief, final List<ProjectBase> projBasesList,
			final float workHoursPerDay, final String timeType, final CtuResourceBundle rb) {
		_timeType = timeType;
		_resUsagesList = resUsagesList;
		_timeReportsList = timeReportsList;
		this.userKeyToUserBrief = userKeyToUserBrief;
		_rb = rb;

		_ptrProjReportsMap = new HashMap<>();
		_projBasesList = projBasesList;
		_workHoursPerDay = workHoursPerDay;
		_isProject = true;
		this.projKeyToCalculator = projKeyToCalculator;
		// Building runs last, because initializeProj reads every field set above.
		initializeProj();
	}

	/**
	 * Work-package mode: one calculator is shared by all reports. The int hours-per-day value is
	 * widened to float for the divisions in PtrDayReport.
	 */
	public ProjectWorkHourStatisticsReport(final List<ResourceUsage> resUsagesList,
			final List<TimeReport> timeReportsList, WorkMonthCalculator calculator, final String timeType,
			Map<Integer, UserBrief> userKeyToUserBrief, final List<WorkPackage> workPackageList,
			HashMap<Integer, Integer> activeAndTopWorkPackageKeyMap, final CtuResourceBundle rb,
			final int workHoursPerDay) {
		_resUsagesList = resUsagesList;
		_timeReportsList = timeReportsList;
		_rb = rb;
		_ptrWorkPackageReportsMap = new LinkedHashMap<>();
		_workPackageList = workPackageList;
		this.userKeyToUserBrief = userKeyToUserBrief;
		_activeAndTopWorkPackageKeyMap = activeAndTopWorkPackageKeyMap;
		// This writes into the caller's map, not a copy. An item whose root or task key is 0 is
		// then counted under package 0, which getWorkPackageName labels as other tasks.
		_activeAndTopWorkPackageKeyMap.put(0, 0);
		_isProject = false;
		_workHoursPerDay = workHoursPerDay;
		_timeType = timeType;
		initialize(calculator);
	}

	/**
	 * True when there is no record of either kind, or when no user is known; in the second case
	 * every install would drop its record anyway.
	 */
	public boolean isEmptyResult() {
		if ((_resUsagesList.size() == 0) && (_timeReportsList.size() == 0)) {
			return true;
		} else if (userKeyToUserBrief.size() == 0) {
			return true;
		}
		return false;
	}

	public List<TimeReport> getTimeReportsList() {
		return _timeReportsList;
	}

	/**
	 * Counts groups, not users or days, in whichever map the mode uses.
	 */
	public int getRecordsNumber() {
		if (_isProject) {
			return _ptrProjReportsMap.size();
		} else {
			return _ptrWorkPackageReportsMap.size();
		}
	}

	public Map<Integer, PtrWorkPackageReport> getWorkPackageReportsMap() {
		return _ptrWorkPackageReportsMap;
	}

	/**
	 * Runs in three passes over shared state. It creates a report for every listed package, then
	 * routes resource usages and time reports into reports (creating one on demand), and finally
	 * pads empty reports so each one has at least one user row.
	 */
	private void initialize(WorkMonthCalculator calculator) {
		for (WorkPackage wp : _workPackageList) {
			// Only the first package with a given key gets a report, so duplicate keys in the list
			// are ignored.
			if (!containsProjReport(wp.getWorkPackageKey())) {
				PtrWorkPackageReport workPackageReport = new PtrWorkPackageReport(wp.getWorkPackageName(), calculator);
				storeWorkPackageReport(wp.getWorkPackageKey(), workPackageReport);
			}
		}
		// 尚未建立的資源使用資料
		for (ResourceUsage resUsage : _resUsagesList) {
			// Usages are routed by their root key, not their own key. For example, if the map
			// holds 57→12, a usage with root key 57 lands in package 12's report.
			Integer workPackageKey = _activeAndTopWorkPackageKeyMap.get(resUsage.getRootObjKey());
			if (workPackageKey == null)
				continue;
			PtrWorkPackageReport workPackageReport = null;
			if (containsProjReport(workPackageKey)) {
				workPackageReport = getWorkPackageReport(workPackageKey);
			} else {
				// This is reached only for a package key missing from the list, for example 0. Its
				// name then comes from getWorkPackageName instead of the WorkPackage.
				workPackageReport = new PtrWorkPackageReport(getWorkPackageName(workPackageKey), calculator);
				storeWorkPackageReport(workPackageKey, workPackageReport);
			}
			workPackageReport.installResourceUsage(resUsage);
		}
		// 尚未建立的工時填報資料
		for (TimeReport timeReport : _timeReportsList) {
			// Time reports are routed by task key through the same map as usages, so both kinds
			// meet in one report.
			Integer workPackageKey = _activeAndTopWorkPackageKeyMap.get(timeReport.getTaskObjKey());
			if (workPackageKey == null)
				continue;
			PtrWorkPackageReport workPackageReport = null;
			if (containsProjReport(workPackageKey)) {
				workPackageReport = getWorkPackageReport(workPackageKey);
			} else {
				workPackageReport = new PtrWorkPackageReport(getWorkPackageName(workPackageKey), calculator);
				storeWorkPackageReport(workPackageKey, workPackageReport);
			}
			workPackageReport.installTimeReport(timeReport);
		}
		// 如果沒有任何一個PtrUserReport
		for (PtrWorkPackageReport workPackageReport : _ptrWorkPackageReportsMap.values()) {
			// A report with no user rows gets a fresh total and a placeholder user under key 0,
			// shown as "-". This happens when none of its records had a known user, or when it had
			// no records at all.
			if (workPackageReport.getUserReportsNumber() == 0) {
				workPackageReport.totalReport = new PtrUserReport("", _rb.getString("wm.label.human_resource_report_total"), calculator);
				// 新增一個UserKey=0的無名使用者
				PtrUserReport emptyProjReport = new PtrUserReport("", "-", calculator);
				workPackageReport.userKeyToUserReport.put(0, emptyProjReport);
			}
		}
	}

	private WorkPackage getWorkPackage(int workPackageKey) {
		for (WorkPackage wp : _workPackageList) {
			if (wp.getWorkPackageKey() == workPackageKey) {
				return wp;
			}
		}
		return null;
	}

	/**
	 * Key 0 is tested before the lookup result, so the localized other-task label wins even if the
	 * list holds a package with key 0. Unknown keys get an empty name.
	 */
	private String getWorkPackageName(int workPackageKey) {
		WorkPackage wp = getWorkPackage(workPackageKey);
		if (workPackageKey == 0) {
			return _rb.getString("wm.label.resource_project_other_task");
		} else if (wp != null) {
			return wp.getWorkPackageName();
		} else {
			return "";
		}
	}

	/**
	 * The argument is a group key, either a project key or a work package key depending on the
	 * mode, despite the parameter's name.
	 */
	private boolean containsProjReport(int userObjKey) {
		if (_isProject) {
			return _ptrProjReportsMap.containsKey(userObjKey);
		} else {
			return _ptrWorkPackageReportsMap.containsKey(userObjKey);
		}
	}

	private PtrWorkPackageReport getWorkPackageReport(int workPackageKey) {
		return _ptrWorkPackageReportsMap.get(workPackageKey);
	}

	private void storeWorkPackageReport(int workPackageKey, PtrWorkPackageReport projReport) {
		_ptrWorkPackageReportsMap.put(workPackageKey, projReport);
	}

	public HashMap<Integer, PtrProjectReport> getProjReportsMap() {
		return _ptrProjReportsMap;
	}

	/**
	 * Holds one work package's user rows plus a total row, both filled record by record through
	 * the install methods.
	 */
	public class PtrWorkPackageReport {
		private final String workPackageName;
		/**
		 * A TreeMap, so user rows come out in ascending user key order, and the placeholder key 0
		 * sorts before any positive key.
		 */
		private final TreeMap<Integer, PtrUserReport> userKeyToUserReport = new TreeMap<>();
		private PtrUserReport totalReport;
		private WorkMonthCalculator calculator;

		PtrWorkPackageReport(final String workPackageName, WorkMonthCalculator calculator) {
			this.workPackageName = workPackageName;
			this.calculator = calculator;
			final String all = _rb.getString("wm.label.human_resource_report_total");
			totalReport = new PtrUserReport("", all, calculator);
		}

		public TreeMap<Integer, PtrUserReport> getUserReportsMap() {
			return userKeyToUserReport;
		}

		public int getUserReportsNumber() {
			return userKeyToUserReport.size();
		}

		public String getProjName() {
			return workPackageName;
		}

		/**
		 * Returns the row for this user, creating it on first use with the user's ID and name, so
		 * each user key has exactly one row.
		 */
		private PtrUserReport getUserReport(UserBrief user) {
			PtrUserReport userReport = null;
			if (userKeyToUserReport.containsKey(user.getUserKey())) {
				userReport = userKeyToUserReport.get(user.getUserKey());
			} else {
				userReport = new PtrUserReport(user.getUserID(), user.getUserName(), calculator);
				userKeyToUserReport.put(user.getUserKey(), userReport);
			}
			return userReport;
		}

		/**
		 * The user is found through the usage's resource root key. A record that passes the check
		 * is added both to that user's row and to the total row.
		 */
		void installResourceUsage(final ResourceUsage resUsage) {
			final int userObjKey = resUsage.getResRootKey();
			if (!userKeyToUserBrief.containsKey(userObjKey)) {
				String msg = "Ignore ResourceUsage %d becuase user %d is not found";
				_cat.info(String.format(msg, resUsage.getRuObjKey(), userObjKey));
				return;
			}
			final UserBrief user = userKeyToUserBrief.get(userObjKey);
			PtrUserReport userReport = getUserReport(user);
			userReport.installResourceUsage(resUsage);
			totalReport.installResourceUsage(resUsage);
		}

		void installTimeReport(final TimeReport timeReport) {
			final int userObjKey = timeReport.getUserKey();
			if (!userKeyToUserBrief.containsKey(userObjKey)) {
				String msg = "Ignore TimeReport %d becuase user %d is not found";
				_cat.info(String.format(msg, timeReport.getReportObjKey(), userObjKey));
				return;
			}
			final UserBrief user = userKeyToUserBrief.get(userObjKey);
			PtrUserReport userReport = getUserReport(user);
			userReport.installTimeReport(timeReport);
			totalReport.installTimeReport(timeReport);
		}

		/**
		 * Sums each user's total, which is itself a sum over days. For example, users with 3.5 and
		 * 2 planned regular units give 5.5. The placeholder row contributes 0.
		 */
		public float getProjectReserveRt() {
			float rt = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				rt += userReport.getUserReserveRt();
			}
			return rt;
		}

		public float getProjectReserveOt() {
			float ot = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				ot += userReport.getUserReserveOt();
			}
			return ot;
		}

		public float getProjectReserveRtCost() {
			float rtCost = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				rtCost += userReport.getUserReserveRtCost();
			}
			return rtCost;
		}

		public float getProjectReserveOtCost() {
			float otCost = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				otCost += userReport.getUserReserveOtCost();
			}
			return otCost;
		}

		public float getProjectActualRt() {
			float rt = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				rt += userReport.getUserActualRt();
			}
			return rt;
		}

		public float getProjectActualOt() {
			float ot = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				ot += userReport.getUserActualOt();
			}
			return ot;
		}

		public float getProjectActualRtCost() {
			float rtCost = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				rtCost += userReport.getUserActualRtCost();
			}
			return rtCost;
		}

		public float getProjectActualOtCost() {
			float otCost = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				otCost += userReport.getUserActualOtCost();
			}
			return otCost;
		}

		/**
		 * The total row is built from the same records as the user rows, but grouped by day across
		 * all users rather than by user.
		 */
		public PtrUserReport getProjectTotalReport() {
			return totalReport;
		}
	}

	/**
	 * Same three passes as initialize, keyed by project. Because every listed project already has
	 * a report after the first pass, a record whose project key is still missing is not in
	 * _projBasesList either, so getProjBase returns null and the record is skipped.
	 */
	private void initializeProj() {
		// 一開始把每個PtrProjectReport索引先建好
		for (ProjectBase pb : _projBasesList) {
			if (!containsProjReport(pb.getProjObjKey())) {
				PtrProjectReport projReport = new PtrProjectReport(pb.getProjObjKey(), pb.getProjName(),
						getWorkMonthCalculator(pb.getProjObjKey()));
				storeProjReport(pb.getProjObjKey(), projReport);
			}
		}
		// 尚未建立的資源使用資料
		for (ResourceUsage resUsage : _resUsagesList) {
			final int projObjKey = resUsage.getProjObjKey();
			PtrProjectReport projReport = null;
			if (containsProjReport(projObjKey)) {
				projReport = getProjReport(projObjKey);
			} else {
				final ProjectBase pb = getProjBase(projObjKey);
				if (pb == null) {
					continue;
				}
				projReport = new PtrProjectReport(pb.getProjObjKey(), pb.getProjName(),
						getWorkMonthCalculator(pb.getProjObjKey()));
				storeProjReport(projObjKey, projReport);
			}
			projReport.installResourceUsage(resUsage);
		}
		// 尚未建立的工時填報資料
		for (TimeReport timeReport : _timeReportsList) {
			final int projObjKey = timeReport.getProjObjKey();
			PtrProjectReport projReport = null;
			if (containsProjReport(projObjKey)) {
				projReport = getProjReport(projObjKey);
			} else {
				final ProjectBase pb = getProjBase(projObjKey);
				if (pb == null) {
					continue;
				}
				projReport = new PtrProjectReport(pb.getProjObjKey(), pb.getProjName(),
						getWorkMonthCalculator(pb.getProjObjKey()));
				storeProjReport(projObjKey, projReport);
			}
			projReport.installTimeReport(timeReport);
		}
		// 如果某一個專案沒有任何一個PtrUserReport
		for (PtrProjectReport projReport : _ptrProjReportsMap.values()) {
			if (projReport.getUserReportsNumber() == 0) {
				projReport.totalReport = new PtrUserReport("", _rb.getString("wm.label.human_resource_report_total"), getWorkMonthCalculator(projReport.getProjObjKey()));
				// 新增一個UserKey=0的無名使用者
				PtrUserReport emptyProjReport = new PtrUserReport("", "-", getWorkMonthCalculator(projReport.getProjObjKey()));
				projReport.userKeyToUserReport.put(0, emptyProjReport);
			}
		}
	}

	/**
	 * Returns null for a project key that has no entry in the map.
	 */
	private WorkMonthCalculator getWorkMonthCalculator(int projObjKey) {
		return projKeyToCalculator.get(projObjKey);
	}

	private ProjectBase getProjBase(final int projObjKey) {
		for (ProjectBase pb : _projBasesList) {
			if (pb.getProjObjKey() == projObjKey) {
				return pb;
			}
		}
		return null;
	}

	private PtrProjectReport getProjReport(int projObjKey) {
		return _ptrProjReportsMap.get(projObjKey);
	}

	private void storeProjReport(int projObjKey, PtrProjectReport projReport) {
		_ptrProjReportsMap.put(projObjKey, projReport);
	}

	/**
	 * Holds one project's user rows plus a total row, filled through the install methods below. It
	 * keeps its own key so the padding pass can find its calculator.
	 */
	public class PtrProjectReport {
		private final int projObjKey;
		private final String projName;
		private final TreeMap<Integer, PtrUserReport> userKeyToUserReport = new TreeMap<>();
		private PtrUserReport totalReport;
		private WorkMonthCalculator calculator;

		PtrProjectReport(int projObjKey, String projName, WorkMonthCalculator calculator) {
			this.projObjKey = projObjKey;
			this.projName = projName;
			this.calculator = calculator;
			String all = _rb.getString("wm.label.human_resource_report_total");
			totalReport = new PtrUserReport("", all, calculator);
		}

		public TreeMap<Integer, PtrUserReport> getUserReportsMap() {
			return userKeyToUserReport;
		}

		public int getUserReportsNumber() {
			return userKeyToUserReport.size();
		}

		public PtrUserReport getProjectTotalReport() {
			return totalReport;
		}

		public String getProjName() {
			return projName;
		}

		public int getProjObjKey() {
			return projObjKey;
		}

		public float getProjectReserveRt() {
			float rt = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				rt += userReport.getUserReserveRt();
			}
			return rt;
		}

		public float getProjectReserveOt() {
			float ot = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				ot += userReport.getUserReserveOt();
			}
			return ot;
		}

		public float getProjectReserveRtCost() {
			float rtCost = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				rtCost += userReport.getUserReserveRtCost();
			}
			return rtCost;
		}

		public float getProjectReserveOtCost() {
			float otCost = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				otCost += userReport.getUserReserveOtCost();
			}
			return otCost;
		}

		public float getProjectActualRt() {
			float rt = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				rt += userReport.getUserActualRt();
			}
			return rt;
		}

		public float getProjectActualOt() {
			float ot = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				ot += userReport.getUserActualOt();
			}
			return ot;
		}

		public float getProjectActualRtCost() {
			float rtCost = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				rtCost += userReport.getUserActualRtCost();
			}
			return rtCost;
		}

		public float getProjectActualOtCost() {
			float otCost = 0;
			for (PtrUserReport userReport : userKeyToUserReport.values()) {
				otCost += userReport.getUserActualOtCost();
			}
			return otCost;
		}

		/**
		 * The user key comes from the usage's resource root key. Usages of unknown users are
		 * logged by usage key and left out of both the user row and the total.
		 */
		void installResourceUsage(final ResourceUsage resUsage) {
			final int userKey = resUsage.getResRootKey();
			if (!userKeyToUserBrief.containsKey(userKey)) {
				String msg = "Ignore ResourceUsage %d becuase user %d is not found";
				_cat.info(String.format(msg, resUsage.getRuObjKey(), userKey));
				return;
			}
			final UserBrief user = userKeyToUserBrief.get(userKey);
			PtrUserReport userReport = getUserReport(user);
			userReport.installResourceUsage(resUsage);
			totalReport.installResourceUsage(resUsage);
		}

		void installTimeReport(final TimeReport timeReport) {
			final int userObjKey = timeReport.getUserKey();
			if (!userKeyToUserBrief.containsKey(userObjKey)) {
				String msg = "Ignore TimeReport %d becuase user %d is not found";
				_cat.info(String.format(msg, timeReport.getReportObjKey(), userObjKey));
				return;
			}
			final UserBrief user = userKeyToUserBrief.get(userObjKey);
			PtrUserReport userReport = getUserReport(user);
			userReport.installTimeReport(timeReport);
			totalReport.installTimeReport(timeReport);
		}

		private PtrUserReport getUserReport(UserBrief user) {
			PtrUserReport userReport = null;
			if (userKeyToUserReport.containsKey(user.getUserKey())) {
				userReport = userKeyToUserReport.get(user.getUserKey());
			} else {
				userReport = new PtrUserReport(user.getUserID(), user.getUserName(), calculator);
				userKeyToUserReport.put(user.getUserKey(), userReport);
			}
			return userReport;
		}
	}

	/**
	 * Accumulates one user's records per day. It is also used for group total rows and for the "-"
	 * placeholder row.
	 */
	public class PtrUserReport implements Comparable<PtrUserReport> {
		/**
		 * Uses Traditional Chinese collation with a Taiwan locale, so compareTo orders displayed
		 * names by that locale's rules rather than by char code.
		 */
		private final Collator _collator = Collator.getInstance(new Locale("zh", "TW", ""));

		private final String _userName;
		private final String _userID;
		private WorkMonthCalculator calculator;
		/**
		 * Keyed by the record's yyyymmdd int, so iteration runs in date order, for example
		 * 20240131 before 20240201.
		 */
		private final TreeMap<Integer, PtrDayReport> _dayReportsMap;

		PtrUserReport(final String userID, final String userName, WorkMonthCalculator calculator) {
			_userName = userName;
			_userID = userID;
			_dayReportsMap = new TreeMap<>();
			this.calculator = calculator;
		}

		/**
		 * A usage is filed under its booked-on day, so several usages on the same day add into one
		 * PtrDayReport.
		 */
		void installResourceUsage(final ResourceUsage resUsage) {
			int yyyymmdd = resUsage.getBookedOn();
			PtrDayReport dayReport = null;
			if (containsDayReport(yyyymmdd)) {
				dayReport = getDayReport(yyyymmdd);
			} else {
				dayReport = new PtrDayReport(calculator);
				storeDayReport(yyyymmdd, dayReport);
			}
			dayReport.installResUsage(resUsage);
		}

		/**
		 * A time report is filed under its report day. It can share a PtrDayReport with usages of
		 * that date, filling the actual fields next to the planned ones.
		 */
		void installTimeReport(final TimeReport timeReport) {
			final int yyyymmdd = timeReport.getReportDay();
			PtrDayReport dayReport = null;
			if (containsDayReport(yyyymmdd)) {
				dayReport = getDayReport(yyyymmdd);
			} else {
				dayReport = new PtrDayReport(calculator);
				storeDayReport(yyyymmdd, dayReport);
			}
			dayReport.installTimeReport(timeReport);
		}

		public String getUserName() {
			return _userName;
		}

		public String getUserID() {
			return _userID;
		}

		/**
		 * A name of "-" marks the placeholder and is shown alone. Otherwise the result is name
		 * then ID, so a user named N with ID 7 shows as "N(7)".
		 */
		public String getShowUser() {
			String str = "-";
			if (!_userName.equals(str)) {
				str = _userName + "(" + _userID + ")";
			}
			return str;
		}

		public PtrDayReport getDayReport(final int yyyymmdd) {
			return _dayReportsMap.get(yyyymmdd);
		}

		public boolean containsDayReport(final int yyyymmdd) {
			return _dayReportsMap.containsKey(yyyymmdd);
		}

		/**
		 * This and the following getters sum one field over every stored day. A row with no days
		 * returns 0.
		 */
		public float getUserReserveRt() {
			float rt = 0;
			for (PtrDayReport dayReport : _dayReportsMap.values()) {
				rt += dayReport.getReserveRt();
			}
			return rt;
		}

		public float getUserReserveOt() {
			float ot = 0;
			for (PtrDayReport dayReport : _dayReportsMap.values()) {
				ot += dayReport.getReserveOt();
			}
			return ot;
		}

		public float getUserReserveRtCost() {
			float rtCost = 0;
			for (PtrDayReport dayReport : _dayReportsMap.values()) {
				rtCost += dayReport.getReserveRtCost();
			}
			return rtCost;
		}

		public float getUserReserveOtCost() {
			float otCost = 0;
			for (PtrDayReport dayReport : _dayReportsMap.values()) {
				otCost += dayReport.getReserveOtCost();
			}
			return otCost;
		}

		public float getUserActualRt() {
			float rt = 0;
			for (PtrDayReport dayReport : _dayReportsMap.values()) {
				rt += dayReport.getActualRt();
			}
			return rt;
		}

		public float getUserActualOt() {
			float ot = 0;
			for (PtrDayReport dayReport : _dayReportsMap.values()) {
				ot += dayReport.getActualOt();
			}
			return ot;
		}

		public float getUserActualRtCost() {
			float rtCost = 0;
			for (PtrDayReport dayReport : _dayReportsMap.values()) {
				rtCost += dayReport.getActualRtCost();
			}
			return rtCost;
		}

		public float getUserActualOtCost() {
			float otCost = 0;
			for (PtrDayReport dayReport : _dayReportsMap.values()) {
				otCost += dayReport.getActualOtCost();
			}
			return otCost;
		}

		private void storeDayReport(final int yyyymmdd, final PtrDayReport dayReport) {
			_dayReportsMap.put(yyyymmdd, dayReport);
		}

		/**
		 * Compares collation keys of getShowUser, so rows sort by name first and then by ID. Two
		 * users with equal display text compare as 0.
		 */
		@Override
		public int compareTo(final PtrUserReport obj) {
			final CollationKey key1 = _collator.getCollationKey(getShowUser());
			final CollationKey key2 = _collator.getCollationKey(obj.getShowUser());

			return key1.compareTo(key2);
		}

	}

	/**
	 * Totals for one user, or one group, on one date. Planned values come from resource usages and
	 * actual values from time reports, each in the unit set by timeType.
	 */
	public class PtrDayReport {
		// planned
		private float reserveRt;
		private float reserveOt;
		private float reserveRtCost;
		private float reserveOtCost;
		// actual
		private float actualRt;
		private float actualOt;
		private float actualRtCost;
		private float actualOtCost;
		// utils
		private WorkMonthCalculator calculator;

		PtrDayReport(WorkMonthCalculator calculator) {
			reserveRt = 0;
			reserveOt = 0;
			reserveRtCost = 0;
			reserveOtCost = 0;
			actualRt = 0;
			actualOt = 0;
			actualRtCost = 0;
			actualOtCost = 0;
			this.calculator = calculator;
		}

		/**
		 * Planned hours are converted according to timeType: day mode takes the usage's own day
		 * values, month mode divides hours by the month's work hours, and hour mode keeps hours
		 * unchanged.
		 */
		public void installResUsage(final ResourceUsage resUsage) {
			if (_timeType.equals("day")) {
				reserveRt += resUsage.getRtInDays();
				reserveOt += resUsage.getOtInDays();
			} else if (_timeType.equals("month")) {
				// For example, with 8 hours per day and 20 work days in the booked month, 16
				// regular hours add 16 / 160 = 0.1 months.
				int workDaysInMonth = calculator.getDaysInMonth(resUsage.getBookedOn());
				reserveRt += resUsage.getRt() / (_workHoursPerDay * workDaysInMonth);
				reserveOt += resUsage.getOt() / (_workHoursPerDay * workDaysInMonth);
			} else if (_timeType.equals("hour")) {
				reserveRt += resUsage.getRt();
				reserveOt += resUsage.getOt();
			}
			// Costs are added in every mode, including unknown timeType values, because they sit
			// outside the unit branches.
			reserveRtCost += resUsage.getRtCost();
			reserveOtCost += resUsage.getOtCost();
		}

		/**
		 * Works like installResUsage, except that day mode divides hours by the hours-per-day
		 * value instead of reading a days field.
		 */
		public void installTimeReport(final TimeReport timeReport) {
			if (_timeType.equals("day")) {
				// For example, 12 reported regular hours at 8 hours per day add 1.5 days.
				actualRt += timeReport.getRt() / _workHoursPerDay;
				actualOt += timeReport.getOt() / _workHoursPerDay;
			} else if (_timeType.equals("month")) {
				// The work days are looked up for the report's own day, so records from different
				// months are divided by their own month's count.
				int workDaysInMonth = calculator.getDaysInMonth(timeReport.getReportDay());
				actualRt += timeReport.getRt() / (_workHoursPerDay * workDaysInMonth);
				actualOt += timeReport.getOt() / (_workHoursPerDay * workDaysInMonth);
			} else if (_timeType.equals("hour")) {
				actualRt += timeReport.getRt();
				actualOt += timeReport.getOt();
			}
			actualRtCost += timeReport.getRtCost();
			actualOtCost += timeReport.getOtCost();
		}

		/**
		 * This and the following getters return running totals. They stay 0 until a matching
		 * install call adds to them.
		 */
		public float getReserveRt() {
			return reserveRt;
		}

		public float getReserveOt() {
			return reserveOt;
		}

		public float getReserveRtCost() {
			return reserveRtCost;
		}

		public float getReserveOtCost() {
			return reserveOtCost;
		}

		public float getActualRt() {
			return actualRt;
		}

		public float getActualOt() {
			return actualOt;
		}

		public float getActualRtCost() {
			return actualRtCost;
		}

		public float getActualOtCost() {
			return actualOtCost;
		}

	}
}
