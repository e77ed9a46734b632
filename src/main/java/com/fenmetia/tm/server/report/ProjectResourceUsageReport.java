/*
 * Builds a nested report of reserved resources, estimated resources and logged effort, grouped
 * either by work package or by project depending on which constructor runs. Each top-level report
 * holds resource-category reports keyed by category key; each category holds skill-level reports,
 * and each of those holds PtrDayReport accumulators that sum time (in hours, days or months, per
 * timeType) and cost. Every input record is routed by its keys to a report that is found or
 * created on demand, and is added both to its own row and to a running total row at each level.
 * The first constructor fills only the work-package map and leaves the project map null; the
 * second does the reverse. All aggregation happens during construction, and callers then read the
 * maps and totals.
 */
package com.fenmetia.tm.server.report;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.calendar.WorkMonthCalculator;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The outer class itself exposes only read methods, and both constructors do all the filling, so a
 * report is complete as soon as it is built.
 */
public class ProjectResourceUsageReport {

	/**
	 * May be null or empty, in which case the reserved pass is skipped; isEmptyResult also reads
	 * this list.
	 */
	private final List<ResourceUsage> reservedResourceUsages;
	private final List<ResourceUsage> estimatedResourceUsages;
	private final List<TimeReport> actualTimeReports;
	/**
	 * Compared against "hour", "day" and "month" in PtrDayReport. Any other value adds nothing to
	 * the time totals while costs still accumulate, and a null value throws NullPointerException
	 * on the first record installed.
	 */
	private final String timeType;
	/**
	 * Divisor used to turn hours into days, and together with the working days of a month into
	 * months.
	 */
	private final float workHoursPerDay;

	/**
	 * Set only by the work-package constructor; it seeds one report per work package and is
	 * searched linearly when a routed key has no report yet.
	 */
	private List<WorkPackage> _workPackageList;
	/**
	 * Set only by the project constructor; it must be non-null because initializeProjects iterates
	 * it without a check.
	 */
	private List<ProjectBase> _projectBaseList;
	/**
	 * Maps a task key to the key of the work package its records are grouped under. Records whose
	 * key is absent are skipped, and the constructor adds 0 -> 0 so that unassigned records land
	 * in the zero bucket.
	 */
	private Map<Integer /* TaskObjKey. */, Integer/* ActiveAndTopWorkPackageObjKey */> _activeAndTopWorkPackageKeyMap;
	/**
	 * Project mode only; a project with no entry gets a null calculator, and that calculator is
	 * used by month conversions and the days-in-month lookups.
	 */
	private Map<Integer /* ProjObjKey. */, WorkMonthCalculator> projKeyToCalculator;

	/* The map key is workPackageObjKey */
	private Map<Integer, PtrWorkPackageReport> _ptrWorkPackageReportsMap;

	/* The map key is projObjKey */
	private Map<Integer, PtrProjectReport> _ptrProjReportsMap;

	/**
	 * Supplies the labels for the unassigned bucket, the total rows and the default
	 * resource-category name.
	 */
	private final CtuResourceBundle rb;

	/**
	 * Work-package mode: one calculator is shared by every report level. The project map stays
	 * null, so getProjReportsMap returns null for reports built this way.
	 */
	public ProjectResourceUsageReport(String timeType, float workHoursPerDay, WorkMonthCalculator calculator,
			List<ResourceUsage> estResUsagesList, List<ResourceUsage> resResUsagesList,
			List<TimeReport> timeReportsList,
			List<WorkPackage> workPackageList, Map<Integer, Integer> activeAndTopWorkPackageKeyMap, CtuResourceBundle rb) {
		this.estimatedResourceUsages = estResUsagesList;
		this.reservedResourceUsages = resResUsagesList;
		this.actualTimeReports = timeReportsList;
		// The comparator makes the zero (unassigned) bucket sort after every real work package.
		// For example, keys 0, 7 and 3 iterate as 3, 7, 0.
		this._ptrWorkPackageReportsMap = new TreeMap<Integer, PtrWorkPackageReport>(
				new ProjectResourceUsageReport.UnassignedTaskSortedAtLastComparator());
		this._workPackageList = workPackageList;
		this._activeAndTopWorkPackageKeyMap = activeAndTopWorkPackageKeyMap;
		// This writes into the caller's map, so the caller sees the added 0 entry afterwards. A
		// null map is allowed: the empty reports are still built, but no records are routed.
		if (this._activeAndTopWorkPackageKeyMap != null) {
			this._activeAndTopWorkPackageKeyMap.put(0, 0); // The zero key means unassigned task.
		}
		this.timeType = timeType;
		this.workHoursPerDay = workHoursPerDay;
		this.rb = rb;
		// Runs last because it reads every field assigned above, including the lists and rb.
		initializeByWorkPackage(calculator);
	}

	/**
	 * Project mode: each project report gets its own calculator from projKeyToCalculator. The
	 * work-package map stays null in this mode.
	 */
	public ProjectResourceUsageReport(String timeType, float workHoursPerDay,
			Map<Integer, WorkMonthCalculator> projKeyToCalculator, List<ResourceUsage> estResUsagesList,
			List<ResourceUsage> resResUsagesList, List<TimeReport> timeReportsList, List<ProjectBase> projectBaseList,
			CtuResourceBundle rb) {
		this.estimatedResourceUsages = estResUsagesList;
		this.reservedResourceUsages = resResUsagesList;
		this.actualTimeReports = timeReportsList;
		this.projKeyToCalculator = projKeyToCalculator;
		// A HashMap, so callers iterating getProjReportsMap get no particular key order, unlike
		// the sorted work-package map.
		this._ptrProjReportsMap = new HashMap<Integer, PtrProjectReport>();
		this._projectBaseList = projectBaseList;
		this.timeType = timeType;
		this.workHoursPerDay = workHoursPerDay;
		this.rb = rb;
		initializeByProjects();
	}

	public Map<Integer, PtrWorkPackageReport> getWorkPackageReportsMap() {
		return this._ptrWorkPackageReportsMap;
	}

	public Map<Integer, PtrProjectReport> getProjReportsMap() {
		return this._ptrProjReportsMap;
	}

	/**
	 * First creates an empty report per known project, then installs reserved usages, estimated
	 * usages and time reports in that order. Records for projects not in _projectBaseList are
	 * dropped.
	 */
	private void initializeByProjects() {

		// Initialization projects.
		initializeProjects();
		// Initialization for reserved resources.
		if (reservedResourceUsages != null && !this.reservedResourceUsages.isEmpty()) {

			Iterator<ResourceUsage> iterator = this.reservedResourceUsages.iterator();
			while (iterator.hasNext()) {
				ResourceUsage resUsage = iterator.next();
				int projObjKey = resUsage.getProjObjKey();
				PtrProjectReport projReport = null;
				// Every known project already has a report from initializeProjects, so in practice
				// the else branch runs only for a key that has no ProjectBase, and that case is
				// skipped.
				if (containsProjReport(projObjKey)) {
					projReport = getProjReport(projObjKey);
				} else {
					ProjectBase pb = getProjectBase(projObjKey);
					if (pb == null) {
						// An unknown project key drops the record rather than creating an unnamed
						// report.
						continue;
					}
					projReport = new PtrProjectReport(projObjKey, pb.getProjName(),
							this.projKeyToCalculator.get(projObjKey));
				}
				projReport.installResResourceUsage(resUsage);
				// Putting an existing report back is a no-op; for a newly created one this is what
				// registers it.
				storeProjReport(projObjKey, projReport);
			}
		}

		// Initialization for estimated resources.
		if (estimatedResourceUsages != null && !this.estimatedResourceUsages.isEmpty()) {

			Iterator<ResourceUsage> iterator = this.estimatedResourceUsages.iterator();
			while (iterator.hasNext()) {
				ResourceUsage resUsage = iterator.next();
				int projObjKey = resUsage.getProjObjKey();
				PtrProjectReport projReport = null;
				if (containsProjReport(projObjKey)) {
					projReport = getProjReport(projObjKey);
				} else {
					ProjectBase pb = getProjectBase(projObjKey);
					if (pb == null) {
						continue;
					}
					projReport = new PtrProjectReport(projObjKey, pb.getProjName(),
							this.projKeyToCalculator.get(projObjKey));
				}
				projReport.installEstResourceUsage(resUsage);
				storeProjReport(projObjKey, projReport);
			}
		}

		// Initialization for effort logs.
		if (actualTimeReports != null && !this.actualTimeReports.isEmpty()) {
			Iterator<TimeReport> iterator = this.actualTimeReports.iterator();
			while (iterator.hasNext()) {
				TimeReport timeReport = iterator.next();
				int projObjKey = timeReport.getProjObjKey();
				PtrProjectReport projReport = null;
				if (containsProjReport(projObjKey)) {
					projReport = getProjReport(projObjKey);
				} else {
					ProjectBase pb = getProjectBase(projObjKey);
					if (pb == null) {
						continue;
					}
					projReport = new PtrProjectReport(projObjKey, pb.getProjName(),
							this.projKeyToCalculator.get(projObjKey));
				}
				projReport.installTimeReport(timeReport);
				storeProjReport(projObjKey, projReport);
			}
		}

	}

	/**
	 * Projects with no records still get an (all-zero) report, so they appear in the output. If
	 * the list holds duplicate keys, the first entry's name is kept.
	 */
	private void initializeProjects() {
		Iterator<ProjectBase> iterProjectBase = _projectBaseList.iterator();
		while (iterProjectBase.hasNext()) {
			ProjectBase p = iterProjectBase.next();
			int projObjKey = p.getProjObjKey();
			if (!containsProjReport(projObjKey)) {
				PtrProjectReport projReport = new PtrProjectReport(projObjKey, p.getProjName(),
						this.projKeyToCalculator.get(projObjKey));
				storeProjReport(projObjKey, projReport);
			}
		}

	}

	/**
	 * Linear scan that returns the first project with a matching key, or null when none matches.
	 */
	private ProjectBase getProjectBase(int projObjKey) {
		Iterator<ProjectBase> iterProjectBase = _projectBaseList.iterator();
		while (iterProjectBase.hasNext()) {
			ProjectBase pb = iterProjectBase.next();
			if (pb.getProjObjKey() == projObjKey) {
				return pb;
			}
		}
		return null;
	}

	private boolean containsProjReport(int projObjKey) {
		return _ptrProjReportsMap.containsKey(projObjKey);
	}

	private PtrProjectReport getProjReport(int projObjKey) {
		return _ptrProjReportsMap.get(projObjKey);

	}

	private void storeProjReport(int projObjKey, PtrProjectReport projReport) {
		_ptrProjReportsMap.put(projObjKey, projReport);
	}

	/**
	 * Creates a report for every listed work package plus the unassigned bucket under key 0, then
	 * routes reserved usages, estimated usages and time reports in that order.
	 */
	private void initializeByWorkPackage(WorkMonthCalculator calculator) {
		Iterator<WorkPackage> iterWp = _workPackageList.iterator();
		while (iterWp.hasNext()) {
			WorkPackage wp = iterWp.next();
			if (!containsWorkPackageReport(wp.getWorkPackageKey())) {
				PtrWorkPackageReport workPackageReport = new PtrWorkPackageReport(wp.getWorkPackageName(), calculator);
				storeWorkPackageReport(wp.getWorkPackageKey(), workPackageReport);
			}
		}
		// Stored after the list loop, so it replaces any listed work package whose key is also 0.
		PtrWorkPackageReport otherWorkPackageReport = new PtrWorkPackageReport(
				rb.getString("wm.label.resource_project_other_task"), calculator);
		// The zero key means unassigned task.
		storeWorkPackageReport(0, otherWorkPackageReport);
		// With no task-to-work-package map there is nothing to route by, so the reports stay
		// empty.
		if (_activeAndTopWorkPackageKeyMap == null) {
			return;
		}

		if (reservedResourceUsages != null && !this.reservedResourceUsages.isEmpty()) {
			installResResuageUsage(calculator);
		}

		if (estimatedResourceUsages != null && !this.estimatedResourceUsages.isEmpty()) {
			installEstResourceUsage(calculator);
		}

		if (actualTimeReports != null && !this.actualTimeReports.isEmpty()) {
			installTimeReport(calculator);
		}
	}

	/**
	 * Maps each time report's task key to a work-package key. For example, with a map {42 -> 7, 0
	 * -> 0}, a report for task 42 goes to work package 7, one for task 0 goes to the unassigned
	 * bucket, and one for task 99 is skipped.
	 */
	private void installTimeReport(WorkMonthCalculator calculator) {
		Iterator<TimeReport> iterTr = this.actualTimeReports.iterator();
		while (iterTr.hasNext()) {
			TimeReport timeReport = iterTr.next();
			// Checking with containsKey first avoids unboxing a null from get.
			if (!_activeAndTopWorkPackageKeyMap.containsKey(timeReport.getTaskObjKey())) {
				continue;
			}
			int workPackageKey = _activeAndTopWorkPackageKeyMap.get(timeReport.getTaskObjKey()).intValue();
			PtrWorkPackageReport workPackageReport = null;
			if (containsWorkPackageReport(workPackageKey)) {
				workPackageReport = getWorkPackageReport(workPackageKey);
			} else {
				WorkPackage wp = getWorkPackage(workPackageKey);
				if (wp == null) {
					// A mapped work-package key with neither a report nor a list entry drops the
					// record.
					continue;
				}
				workPackageReport = new PtrWorkPackageReport(wp.getWorkPackageName(), calculator);
			}
			workPackageReport.installTimeReport(timeReport);
			storeWorkPackageReport(workPackageKey, workPackageReport);
		}
	}

	/**
	 * Estimated usages are routed by their root key rather than a task key.
	 */
	private void installEstResourceUsage(WorkMonthCalculator calculator) {
		Iterator<ResourceUsage> iterEreu = this.estimatedResourceUsages.iterator();
		while (iterEreu.hasNext()) {
			ResourceUsage resUsage = iterEreu.next();
			// Root keys missing from the map are skipped, just as task keys are for time reports.
			if (!_activeAndTopWorkPackageKeyMap.containsKey(resUsage.getRootObjKey())) {
				continue;
			}
			int workPackageKey = _activeAndTopWorkPackageKeyMap.get(resUsage.getRootObjKey()).intValue();
			PtrWorkPackageReport workPackageReport = null;
			if (containsWorkPackageReport(workPackageKey)) {
				workPackageReport = getWorkPackageReport(workPackageKey);
			} else {
				WorkPackage wp = getWorkPackage(workPackageKey);
				if (wp == null) {
					continue;
				}
				workPackageReport = new PtrWorkPackageReport(wp.getWorkPackageName(), calculator);
			}
			workPackageReport.installEstResourceUsage(resUsage);
			storeWorkPackageReport(workPackageKey, workPackageReport);
		}
	}

	/**
	 * Same routing as installEstResourceUsage by root key, but it feeds the reserved accumulators.
	 */
	private void installResResuageUsage(WorkMonthCalculator calculator) {
		Iterator<ResourceUsage> iterResu = this.reservedResourceUsages.iterator();
		while (iterResu.hasNext()) {
			ResourceUsage resUsage = iterResu.next();
			if (!_activeAndTopWorkPackageKeyMap.containsKey(resUsage.getRootObjKey())) {
				continue;
			}
			int workPackageKey = _activeAndTopWorkPackageKeyMap.get(resUsage.getRootObjKey()).intValue();
			PtrWorkPackageReport workPackageReport = null;
			if (containsWorkPackageReport(workPackageKey)) {
				workPackageReport = getWorkPackageReport(workPackageKey);
			} else {
				WorkPackage wp = getWorkPackage(workPackageKey);
				if (wp == null) {
					continue;
				}
				workPackageReport = new PtrWorkPackageReport(wp.getWorkPackageName(), calculator);
			}
			workPackageReport.installResResourceUsage(resUsage);
			storeWorkPackageReport(workPackageKey, workPackageReport);
		}
	}

	/**
	 * Linear scan that returns the first work package with a matching key, or null.
	 */
	private WorkPackage getWorkPackage(int workPackageKey) {
		Iterator<WorkPackage> iterWp = _workPackageList.iterator();
		while (iterWp.hasNext()) {
			WorkPackage wp = iterWp.next();
			if (wp.getWorkPackageKey() == workPackageKey) {
				return wp;
			}
		}
		return null;
	}

	private boolean containsWorkPackageReport(int workPackageObjKey) {
		return _ptrWorkPackageReportsMap.containsKey(workPackageObjKey);
	}

	private PtrWorkPackageReport getWorkPackageReport(int workPackageKey) {
		return _ptrWorkPackageReportsMap.get(workPackageKey);

	}

	private void storeWorkPackageReport(int workPackageKey, PtrWorkPackageReport projReport) {
		_ptrWorkPackageReportsMap.put(workPackageKey, projReport);
	}

	/**
	 * Looks only at the raw inputs, so it returns false even if every record was skipped during
	 * routing and all reports hold zeros.
	 */
	public boolean isEmptyResult() {
		if ((this.reservedResourceUsages == null || this.reservedResourceUsages.size() == 0)
				&& (this.estimatedResourceUsages == null || this.estimatedResourceUsages.size() == 0)
				&& (this.actualTimeReports == null || this.actualTimeReports.size() == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Accumulates regular-time and overtime amounts and their costs for three sources: estimated,
	 * reserved and logged effort. Time is converted to the unit selected by timeType before it is
	 * added; costs are added unchanged.
	 */
	public class PtrDayReport {

		/* For estimated resources. */
		private float estReserveRt = 0;
		private float estReserveOt = 0;
		private float estReserveRtCost = 0;
		private float estReserveOtCost = 0;

		/* For reserved resources. */
		private float resReserveRt = 0;
		private float resReserveOt = 0;
		private float resReserveRtCost = 0;
		private float resReserveOtCost = 0;

		/* For effort logs. */
		private float actualRt = 0;
		private float actualOt = 0;
		private float actualRtCost = 0;
		private float actualOtCost = 0;
		/**
		 * The calculator is used only in month mode, to find how many working days a month has.
		 */
		private WorkMonthCalculator calculator;

		PtrDayReport(WorkMonthCalculator calculator) {
			this.calculator = calculator;
		}

		/**
		 * Hours are taken as is; days come from the usage's own day figures; months divide hours
		 * by workHoursPerDay times the month's working days. For example, Rt=16 with 8 hours per
		 * day and 20 working days adds 16/(8*20)=0.1.
		 */
		public void installEstResUsage(ResourceUsage resUsage) {
			if (timeType.equals("hour")) {
				this.estReserveRt = this.estReserveRt + resUsage.getRt();
				this.estReserveOt = this.estReserveOt + resUsage.getOt();
			} else if (timeType.equals("day")) {
				this.estReserveRt = this.estReserveRt + resUsage.getRtInDays();
				this.estReserveOt = this.estReserveOt + resUsage.getOtInDays();
			} else if (timeType.equals("month")) {
				int workDaysInMonth = getWorkDaysInMonth(resUsage);
				this.estReserveRt = this.estReserveRt + resUsage.getRt() / (workHoursPerDay * workDaysInMonth);
				this.estReserveOt = this.estReserveOt + resUsage.getOt() / (workHoursPerDay * workDaysInMonth);
			}

			this.estReserveRtCost = this.estReserveRtCost + resUsage.getRtCost();
			this.estReserveOtCost = this.estReserveOtCost + resUsage.getOtCost();
		}

		/**
		 * Identical conversion to installEstResUsage, but it fills the reserved accumulators.
		 */
		public void installResResUsage(ResourceUsage resUsage) {
			if (timeType.equals("hour")) {
				this.resReserveRt = this.resReserveRt + resUsage.getRt();
				this.resReserveOt = this.resReserveOt + resUsage.getOt();
			} else if (timeType.equals("day")) {
				this.resReserveRt = this.resReserveRt + resUsage.getRtInDays();
				this.resReserveOt = this.resReserveOt + resUsage.getOtInDays();
			} else if (timeType.equals("month")) {
				int workDaysInMonth = getWorkDaysInMonth(resUsage);
				this.resReserveRt = this.resReserveRt + resUsage.getRt() / (workHoursPerDay * workDaysInMonth);
				this.resReserveOt = this.resReserveOt + resUsage.getOt() / (workHoursPerDay * workDaysInMonth);
			}

			this.resReserveRtCost = this.resReserveRtCost + resUsage.getRtCost();
			this.resReserveOtCost = this.resReserveOtCost + resUsage.getOtCost();
		}

		/**
		 * Reservations use the day count of the month they were booked in; other usages use the
		 * calculator's fixed day count.
		 */
		private int getWorkDaysInMonth(ResourceUsage resUsage) {
			if (resUsage.isReservation()) {
				return calculator.getDaysInMonth(resUsage.getBookedOn());
			}
			return calculator.getFixedDay();

		}

		/**
		 * Unlike usages, day mode here divides the logged hours by workHoursPerDay (for example,
		 * Rt=12 with 8 hours per day adds 1.5). Month mode uses the day count of the reported
		 * day's month.
		 */
		public void installTimeReport(TimeReport timeReport) {
			if (timeType.equals("hour")) {
				this.actualRt = this.actualRt + timeReport.getRt();
				this.actualOt = this.actualOt + timeReport.getOt();
			} else if (timeType.equals("day")) {
				this.actualRt = this.actualRt + timeReport.getRt() / workHoursPerDay;
				this.actualOt = this.actualOt + timeReport.getOt() / workHoursPerDay;
			} else if (timeType.equals("month")) {
				int workDaysInMonth = calculator.getDaysInMonth(timeReport.getReportDay());
				this.actualRt = this.actualRt + timeReport.getRt() / (workHoursPerDay * workDaysInMonth);
				this.actualOt = this.actualOt + timeReport.getOt() / (workHoursPerDay * workDaysInMonth);
			}

			this.actualRtCost = this.actualRtCost + timeReport.getRtCost();
			this.actualOtCost = this.actualOtCost + timeReport.getOtCost();
		}

		/**
		 * Time totals here and in the getters below add regular time and overtime, and money
		 * totals add both costs.
		 */
		public float getResTime() {
			return this.resReserveRt + this.resReserveOt;
		}

		public float getResMoney() {
			return this.resReserveRtCost + this.resReserveOtCost;
		}

		public float getEstTime() {
			return this.estReserveRt + this.estReserveOt;
		}

		public float getEstMoney() {
			return this.estReserveRtCost + this.estReserveOtCost;
		}

		public float getActualTime() {
			return this.actualRt + this.actualOt;
		}

		public float getActualMoney() {
			return this.actualRtCost + this.actualOtCost;
		}

	}

	/**
	 * One skill-level row. Inside a category's per-level map it holds one accumulator for its own
	 * level key; as a category's total row it holds one accumulator per level seen.
	 */
	public class PtrSlReport {

		/**
		 * Stays empty until a usage with a non-null level name arrives. Time reports never set it.
		 */
		private String skillLevelName = "";
		private TreeMap<Integer, PtrDayReport> slKeyToDayReport = new TreeMap<Integer, PtrDayReport>();
		private WorkMonthCalculator calculator;

		PtrSlReport(WorkMonthCalculator calculator) {
			this.calculator = calculator;
		}

		/**
		 * The last non-null level name installed wins.
		 */
		void installEstResource(ResourceUsage resUsage) {

			if (resUsage.getSlName() != null) {
				this.skillLevelName = resUsage.getSlName();
			}

			PtrDayReport dayReport = null;
			if (containsDayReport(resUsage.getSlObjKey())) {
				dayReport = getDayReport(resUsage.getSlObjKey());
			} else {
				dayReport = new PtrDayReport(calculator);

			}
			dayReport.installEstResUsage(resUsage);
			storeDayReport(resUsage.getSlObjKey(), dayReport);
		}

		void installResResource(ResourceUsage resUsage) {

			if (resUsage.getSlName() != null) {
				this.skillLevelName = resUsage.getSlName();
			}

			PtrDayReport dayReport = null;
			if (containsDayReport(resUsage.getSlObjKey())) {
				dayReport = getDayReport(resUsage.getSlObjKey());
			} else {
				dayReport = new PtrDayReport(calculator);
			}
			dayReport.installResResUsage(resUsage);
			storeDayReport(resUsage.getSlObjKey(), dayReport);
		}

		/**
		 * Unlike the usage paths, this does not touch skillLevelName, so a row fed only by time
		 * reports keeps an empty name.
		 */
		public void installTimeReport(TimeReport timeReport) {
			int slObjKey = timeReport.getSlObjKey();
			PtrDayReport dayReport = null;
			if (containsDayReport(slObjKey)) {
				dayReport = getDayReport(slObjKey);
			} else {
				dayReport = new PtrDayReport(calculator);
			}
			dayReport.installTimeReport(timeReport);
			storeDayReport(slObjKey, dayReport);
		}

		public String getSlName() {
			return this.skillLevelName;
		}

		/**
		 * Sums over every accumulator in this row; the other getters below follow the same pattern
		 * for their own figure.
		 */
		public float getSlResReserveTime() {
			float time = 0;

			Iterator<PtrDayReport> iterDr = this.slKeyToDayReport.values().iterator();
			while (iterDr.hasNext()) {
				PtrDayReport dayReport = iterDr.next();
				time = time + dayReport.getResTime();
			}
			return time;
		}

		public float getSlResReserveMoney() {
			float money = 0;

			Iterator<PtrDayReport> iterDr = this.slKeyToDayReport.values().iterator();
			while (iterDr.hasNext()) {
				PtrDayReport dayReport = iterDr.next();
				money = money + dayReport.getResMoney();
			}
			return money;
		}

		public float getSlEstReserveTime() {
			float time = 0;

			Iterator<PtrDayReport> iterDr = this.slKeyToDayReport.values().iterator();
			while (iterDr.hasNext()) {
				PtrDayReport dayReport = iterDr.next();
				time = time + dayReport.getEstTime();
			}
			return time;
		}

		public float getSlEstReserveMoney() {
			float money = 0;

			Iterator<PtrDayReport> iterDr = this.slKeyToDayReport.values().iterator();
			while (iterDr.hasNext()) {
				PtrDayReport dayReport = iterDr.next();
				money = money + dayReport.getEstMoney();
			}
			return money;
		}

		public float getSlActualTime() {
			float time = 0;

			Iterator<PtrDayReport> iterDr = this.slKeyToDayReport.values().iterator();
			while (iterDr.hasNext()) {
				PtrDayReport dayReport = iterDr.next();
				time = time + dayReport.getActualTime();
			}
			return time;
		}

		public float getSlActualMoney() {
			float money = 0;
			Iterator<PtrDayReport> iterDr = this.slKeyToDayReport.values().iterator();
			while (iterDr.hasNext()) {
				PtrDayReport dayReport = iterDr.next();
				money = money + dayReport.getActualMoney();
			}
			return money;
		}

		/**
		 * Returns null for a level key that has not been installed.
		 */
		public PtrDayReport getDayReport(int slObjKey) {
			return slKeyToDayReport.get(slObjKey);
		}

		private void storeDayReport(int slObjKey, PtrDayReport dayReport) {
			slKeyToDayReport.put(slObjKey, dayReport);

		}

		private boolean containsDayReport(int slObjKey) {
			return slKeyToDayReport.containsKey(slObjKey);

		}
	}

	/**
	 * One resource-category row: a per-skill-level map sorted by key, plus a total skill-level row
	 * that receives every record installed here.
	 */
	public class PtrRcReport {
		private String resourceCategoryName;
		private PtrSlReport _totalSlReport;
		private TreeMap<Integer, PtrSlReport> _slReportsMap;
		private WorkMonthCalculator calculator;

		/**
		 * The name passed here is kept unless a usage installed with resetResourceCategoryName
		 * true replaces it.
		 */
		PtrRcReport(String resourceCategoryName, WorkMonthCalculator calculator) {
			this.resourceCategoryName = resourceCategoryName;
			this._slReportsMap = new TreeMap<Integer, PtrSlReport>();
			this._totalSlReport = new PtrSlReport(calculator);
			this.calculator = calculator;
		}

		public int getSlReportsNumber() {
			return _slReportsMap.size();
		}

		public TreeMap<Integer, PtrSlReport> getSlReportsMap() {
			return _slReportsMap;
		}

		/**
		 * When resetting is requested, an empty category name becomes the general-human label from
		 * rb; otherwise the usage's name is used. A null name throws NullPointerException. Total
		 * rows pass false so that they keep their label.
		 */
		public void installEstResource(ResourceUsage resUsage, boolean resetResourceCategoryName) {

			if (resetResourceCategoryName) {
				if (resUsage.getRcName().isEmpty() || resUsage.getRcName().equals("")) {
					resourceCategoryName = rb.getString("wm.label.user_general_human");
				} else {
					resourceCategoryName = resUsage.getRcName();
				}
			}

			PtrSlReport slReport = null;
			// Despite its name, containsDayReport checks this category's skill-level map.
			if (containsDayReport(resUsage.getSlObjKey())) {
				slReport = getSlReport(resUsage.getSlObjKey());
			} else {
				slReport = new PtrSlReport(calculator);
			}
			slReport.installEstResource(resUsage);
			// Every usage goes both to its level row and to the category's total row, so the total
			// row's sums equal the sum across the level rows.
			_totalSlReport.installEstResource(resUsage);
			storeSlReport(resUsage.getSlObjKey(), slReport);
		}

		/**
		 * Same flow as installEstResource, feeding the reserved accumulators.
		 */
		public void installResResource(ResourceUsage resUsage, boolean resetResourceCategoryName) {

			if (resetResourceCategoryName) {
				if (resUsage.getRcName().isEmpty() || resUsage.getRcName().equals("")) {
					resourceCategoryName = rb.getString("wm.label.user_general_human");
				} else {
					resourceCategoryName = resUsage.getRcName();
				}
			}

			PtrSlReport slReport = null;
			if (containsDayReport(resUsage.getSlObjKey())) {
				slReport = getSlReport(resUsage.getSlObjKey());
			} else {
				slReport = new PtrSlReport(calculator);
			}
			slReport.installResResource(resUsage);
			_totalSlReport.installResResource(resUsage);
			storeSlReport(resUsage.getSlObjKey(), slReport);
		}

		/**
		 * Time reports never change the category name.
		 */
		public void installTimeReport(TimeReport timeReport) {

			PtrSlReport slReport = null;
			if (containsDayReport(timeReport.getSlObjKey())) {
				slReport = getSlReport(timeReport.getSlObjKey());
			} else {
				slReport = new PtrSlReport(calculator);
			}
			slReport.installTimeReport(timeReport);
			_totalSlReport.installTimeReport(timeReport);
			storeSlReport(timeReport.getSlObjKey(), slReport);
		}

		public String getRcName() {
			return this.resourceCategoryName;
		}

		public PtrSlReport getSlReport(int slObjKey) {
			return _slReportsMap.get(slObjKey);
		}

		private void storeSlReport(int slObjKey, PtrSlReport slReport) {
			_slReportsMap.put(slObjKey, slReport);

		}

		private boolean containsDayReport(int slObjKey) {
			return _slReportsMap.containsKey(slObjKey);

		}

		public PtrSlReport getSlTotalReport() {
			return this._totalSlReport;
		}
	}

	/**
	 * One work package's report. Categories are keyed by category key in sorted order, and a total
	 * category row collects every record.
	 */
	public class PtrWorkPackageReport {
		private final String _workPackageName;
		private PtrRcReport _totalRcReport;
		/* The key is ResourceCategoryObjKey */
		private final TreeMap<Integer, PtrRcReport> _ptrRcReportsMap;
		private WorkMonthCalculator calculator;

		PtrWorkPackageReport(String workPackageName, WorkMonthCalculator calculator) {
			this._workPackageName = workPackageName;
			_ptrRcReportsMap = new TreeMap<Integer, PtrRcReport>();
			String all = rb.getString("wm.label.human_resource_report_total");
			// The total row is labelled with the report-total text and is never renamed, because
			// its installs pass false.
			this._totalRcReport = new PtrRcReport(all, calculator);
			this.calculator = calculator;
		}

		public TreeMap<Integer, PtrRcReport> getRcReportsMap() {
			return _ptrRcReportsMap;
		}

		public int getRcReportsNumber() {
			return _ptrRcReportsMap.size();
		}

		/**
		 * Counts skill-level rows across all categories; the per-category total rows are not
		 * counted.
		 */
		public int getAllNumber() {
			int number = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();
				number = number + ptrRcReport.getSlReportsNumber();
			}
			return number;
		}

		void installEstResourceUsage(ResourceUsage resUsage) {
			PtrRcReport rcReport = null;
			if (containsRcReport(resUsage.getRcObjKey())) {
				rcReport = getPtrRcReport(resUsage.getRcObjKey());
			} else {
				// A category row created here starts with an empty name; the usage installed right
				// after, with true, supplies the real name.
				rcReport = new PtrRcReport("", calculator);
			}
			rcReport.installEstResource(resUsage, true);
			// Passing false keeps the report-total label on the total row.
			_totalRcReport.installEstResource(resUsage, false);
			storePtrRcReport(resUsage.getRcObjKey(), rcReport);
		}

		void installResResourceUsage(ResourceUsage resUsage) {
			PtrRcReport rcReport = null;
			if (containsRcReport(resUsage.getRcObjKey())) {
				rcReport = getPtrRcReport(resUsage.getRcObjKey());
			} else {
				rcReport = new PtrRcReport("", calculator);
			}
			rcReport.installResResource(resUsage, true);
			_totalRcReport.installResResource(resUsage, false);
			storePtrRcReport(resUsage.getRcObjKey(), rcReport);
		}

		void installTimeReport(TimeReport timeReport) {
			PtrRcReport rcReport = null;
			if (containsRcReport(timeReport.getRcObjKey())) {
				rcReport = getPtrRcReport(timeReport.getRcObjKey());
			} else {
				// A category first seen through a time report keeps the empty name, since the
				// reserved and estimated passes have already run.
				rcReport = new PtrRcReport("", calculator);
			}
			rcReport.installTimeReport(timeReport);
			_totalRcReport.installTimeReport(timeReport);
			storePtrRcReport(timeReport.getRcObjKey(), rcReport);
		}

		/**
		 * Returns the work-package name despite the method's name.
		 */
		public String getProjName() {
			return _workPackageName;
		}

		private PtrRcReport getPtrRcReport(int rcObjKey) {
			return _ptrRcReportsMap.get(rcObjKey);
		}

		private boolean containsRcReport(int rcObjKey) {
			return _ptrRcReportsMap.containsKey(rcObjKey);
		}

		private void storePtrRcReport(int rcObjKey, PtrRcReport ptrRcReport) {
			_ptrRcReportsMap.put(rcObjKey, ptrRcReport);
		}

		/**
		 * Sums the per-level rows of every category. Each getter below walks the same two levels
		 * for its own figure and skips the total rows, so nothing is counted twice.
		 */
		public float getProjTotalEstTime() {
			float time = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					time = time + ptrSlReport.getSlEstReserveTime();
				}
			}
			return time;
		}

		public float getProjTotalEstMoney() {
			float money = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					money = money + ptrSlReport.getSlEstReserveMoney();
				}
			}
			return money;
		}

		public float getProjTotalResTime() {
			float time = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					time = time + ptrSlReport.getSlResReserveTime();
				}
			}
			return time;
		}

		public float getProjTotalResMoney() {
			float money = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					money = money + ptrSlReport.getSlResReserveMoney();
				}
			}
			return money;
		}

		public float getProjTotalActualTime() {
			float time = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					time = time + ptrSlReport.getSlActualTime();
				}
			}
			return time;
		}

		public float getProjTotalActualMoney() {
			float money = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					money = money + ptrSlReport.getSlActualMoney();
				}
			}
			return money;
		}

		public PtrRcReport getRcTotalReport() {
			return this._totalRcReport;
		}

	}

	/**
	 * One project's report. It has the same category and skill-level layout as
	 * PtrWorkPackageReport, and also keeps the project key.
	 */
	public class PtrProjectReport {
		private final String _projName;
		private final int _projObjKey;
		private PtrRcReport _totalRcReport;
		/* The key is ResourceCategoryObjKey */
		private final TreeMap<Integer, PtrRcReport> _ptrRcReportsMap;
		private WorkMonthCalculator calculator;

		PtrProjectReport(int projObjKey, String projName, WorkMonthCalculator calculator) {
			this._projName = projName;
			this._projObjKey = projObjKey;
			_ptrRcReportsMap = new TreeMap<Integer, PtrRcReport>();
			String all = rb.getString("wm.label.human_resource_report_total");
			this._totalRcReport = new PtrRcReport(all, calculator);
			this.calculator = calculator;
		}

		public TreeMap<Integer, PtrRcReport> getRcReportsMap() {
			return _ptrRcReportsMap;
		}

		public int getRcReportsNumber() {
			return _ptrRcReportsMap.size();
		}

		public int getAllNumber() {
			int number = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();
				number = number + ptrRcReport.getSlReportsNumber();
			}
			return number;
		}

		void installEstResourceUsage(ResourceUsage resUsage) {
			PtrRcReport rcReport = null;
			if (containsRcReport(resUsage.getRcObjKey())) {
				rcReport = getPtrRcReport(resUsage.getRcObjKey());
			} else {
				// As for work packages, the empty name is replaced at once by the usage installed
				// with true.
				rcReport = new PtrRcReport("", calculator);
			}
			rcReport.installEstResource(resUsage, true);
			_totalRcReport.installEstResource(resUsage, false);
			storePtrRcReport(resUsage.getRcObjKey(), rcReport);
		}

		void installResResourceUsage(ResourceUsage resUsage) {
			PtrRcReport rcReport = null;
			if (containsRcReport(resUsage.getRcObjKey())) {
				rcReport = getPtrRcReport(resUsage.getRcObjKey());
			} else {
				rcReport = new PtrRcReport("", calculator);
			}
			rcReport.installResResource(resUsage, true);
			_totalRcReport.installResResource(resUsage, false);
			storePtrRcReport(resUsage.getRcObjKey(), rcReport);
		}

		void installTimeReport(TimeReport timeReport) {
			PtrRcReport rcReport = null;
			if (containsRcReport(timeReport.getRcObjKey())) {
				rcReport = getPtrRcReport(timeReport.getRcObjKey());
			} else {
				// A category first created by a time report here gets the general-human label,
				// whereas the work-package version leaves it empty.
				rcReport = new PtrRcReport(rb.getString("wm.label.user_general_human"), calculator);
			}
			rcReport.installTimeReport(timeReport);
			_totalRcReport.installTimeReport(timeReport);
			storePtrRcReport(timeReport.getRcObjKey(), rcReport);
		}

		public int getProjObjKey() {
			return _projObjKey;
		}

		public String getProjName() {
			return _projName;
		}

		private PtrRcReport getPtrRcReport(int rcObjKey) {
			return _ptrRcReportsMap.get(rcObjKey);
		}

		private boolean containsRcReport(int rcObjKey) {
			return _ptrRcReportsMap.containsKey(rcObjKey);
		}

		private void storePtrRcReport(int rcObjKey, PtrRcReport ptrRcReport) {
			_ptrRcReportsMap.put(rcObjKey, ptrRcReport);
		}

		/**
		 * Sums the per-level rows of every category. The money and time getters below follow the
		 * same walk and skip the total rows.
		 */
		public float getProjTotalEstTime() {
			float time = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					time = time + ptrSlReport.getSlEstReserveTime();
				}
			}
			return time;
		}

		public float getProjTotalEstMoney() {
			float money = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					money = money + ptrSlReport.getSlEstReserveMoney();
				}
			}
			return money;
		}

		public float getProjTotalResTime() {
			float time = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					time = time + ptrSlReport.getSlResReserveTime();
				}
			}
			return time;
		}

		public float getProjTotalResMoney() {
			float money = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					money = money + ptrSlReport.getSlResReserveMoney();
				}
			}
			return money;
		}

		public float getProjTotalActualTime() {
			float time = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					time = time + ptrSlReport.getSlActualTime();
				}
			}
			return time;
		}

		public float getProjTotalActualMoney() {
			float money = 0;
			Iterator<PtrRcReport> iterPrcr = _ptrRcReportsMap.values().iterator();
			while (iterPrcr.hasNext()) {
				PtrRcReport ptrRcReport = iterPrcr.next();

				Iterator<PtrSlReport> iterPslr = ptrRcReport.getSlReportsMap().values().iterator();
				while (iterPslr.hasNext()) {
					PtrSlReport ptrSlReport = iterPslr.next();
					money = money + ptrSlReport.getSlActualMoney();
				}
			}
			return money;
		}

		/**
		 * The total row's level totals give the per-level sums across categories, and its own
		 * total skill-level row gives the grand total.
		 */
		public PtrRcReport getRcTotalReport() {
			return this._totalRcReport;
		}

	}

	/* Sorts the unassigned-task key after all other keys. */
	private final class UnassignedTaskSortedAtLastComparator implements Comparator<Integer> {
		// The zero key means unassigned task.
		private final int KEY_OF_UNASSIGNED_TASK = 0;

		/**
		 * Zero sorts after every other key, and all other keys compare by natural order. For
		 * example, compare(0, 5) returns 1 and compare(5, 0) returns -1, so the unassigned bucket
		 * is iterated last.
		 */
		@Override
		public int compare(Integer key1, Integer key2) {
			if (key1 == key2) {
				return 0;
			}
			if (key1.intValue() == KEY_OF_UNASSIGNED_TASK) {
				return 1;
			}
			if (key2.intValue() == KEY_OF_UNASSIGNED_TASK) {
				return -1;
			}
			return key1.compareTo(key2);
		}
	}
}
