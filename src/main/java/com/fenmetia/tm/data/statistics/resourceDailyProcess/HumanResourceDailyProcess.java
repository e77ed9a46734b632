/*
 * Rebuilds the stored human resource statistics for every project that can have them, walking
 * domains, then companies, then projects, and skipping inactive domains, suspended, expired or
 * module-lacking companies, and projects that are not running. A failure at any company or project
 * level is logged and the walk moves on to the next one. For each project, time reports and, when
 * project resources are enabled, estimate ("E") and reserved ("R") resource usages are summed into
 * one HumanResourceStatistic per (rcObjKey, slObjKey) pair. The project's stored rows are then
 * deleted and the new sums inserted through the dashboard DAO.
 */
package com.fenmetia.tm.data.statistics.resourceDailyProcess;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.dao.DashboardDaoIF;
import com.fenmetia.tm.data.statistics.DailyProcess;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceReportIF;
import com.fenmetia.tm.server.TaskIF;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class HumanResourceDailyProcess implements DailyProcess {
	private static final Logger logger = LoggerFactory
			.getLogger(HumanResourceDailyProcess.class);
	@Autowired
	private DashboardDaoIF dashboardDao;
	@Autowired
	protected DataSource tmDB;
	@Autowired
	protected DBUtil dbUtil;
	@Autowired
	protected DomainIF domainIF;
	@Autowired
	protected CompanyIF companyIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private ResourceReportIF resourceReportIF;
	@Autowired
	private TaskIF taskIF;

	/**
	 * Entry point: hands every domain to calculateByDomain, which does its own null and active
	 * checks.
	 */
	@Override
	public void doProcess() {
		logger.info("Starting calculate human resource statistic.");
		List<Domain> domains = domainIF.getDomains();
		for (Domain domain : domains) {
			calculateByDomain(domain);
		}
	}

	/**
	 * A null or inactive domain is skipped. Each company is looked up separately, so a lookup that
	 * throws or returns null skips only that company.
	 */
	private void calculateByDomain(Domain domain) {
		if (domain == null || !domain.isActive()) {
			return;
		}
		String domainID = domain.getDomainID();
		logger.info("Starting calculate human resource statistic, domainID:" + domainID);
		List<String> companyIDs = companyIF.loadCompanyIDsByDomainID(domainID);
		for (String companyId : companyIDs) {
			Company company = null;
			try {
				company = companyIF.findCompany(domainID, companyId);
				if (company == null) {
					continue;
				}
			} catch (Throwable e) {
				logger.warn("Find company fail, company=" + companyId, e);
				continue;
			}
			calculateByCompnay(company);
		}
	}

	/**
	 * All five checks must pass. Missing any one of them, for example the dashboard module,
	 * excludes the whole company.
	 */
	private boolean hasNecessaryModules(Company company) {
		return company.hasDashboardModule()
				&& company.hasPMModule()
				&& company.hasRMModule()
				&& company.isHumanResMgtSupported()
				&& company.isTimeMgtSupported();
	}

	/**
	 * If loading the project keys fails, the whole company is skipped. After that the work is per
	 * project: one whose ProjectBase is missing or not running, or whose Project cannot be loaded,
	 * is skipped before any calculation.
	 */
	private void calculateByCompnay(Company company) {
		if (company == null || company.isSuspended() || company.isExpired()) {
			return;
		}
		if (!hasNecessaryModules(company)) {
			return;
		}
		logger.info("Starting calculate human resource statistic, company:" + company.getCompanyKey());
		List<Integer> allProjObjKey = null;
		try {
			allProjObjKey = projectIF.findProjObjKeys(company.getCompanyKey() ,"");
		} catch (Throwable e) {
			logger.warn("Find company's projects fail, company=" + company.getCompanyKey(), e);
			return;
		}
		for (int projObjKey : allProjObjKey) {
			Project proj = null;
			ProjectBase pb = null;
			try {
				pb = projectIF.getProjectBase(company.getCompanyKey(), projObjKey);
				if (pb==null || !pb.isRunning()) {
					continue;
				}
				proj = projectIF.getProject(company, projObjKey);
				if (proj == null) {
					continue;
				}
			} catch (Throwable e) {
				logger.warn("Find project fail, project=" + projObjKey, e);
				continue;
			}
			// Calculation errors are caught here so that one bad project does not stop the others.
			try {
				calculateByProj(company, proj);
			} catch (Throwable e) {
				logger.warn("calculate project's human resource fail,  project="
						+ proj.getProjObjKey(), e);
			}
			// Runs after every calculated project, whether or not the calculation succeeded.
			// Skipped projects never reach this line.
			projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
		}

	}

	/**
	 * calculate one project's human resource statistics
	 * 
	 * @param company
	 * @throws ServerException
	 */
	private void calculateByProj(Company company, Project proj)
			throws ServerException {
		if (company == null || !company.isActive()) {
			return;
		}
		// Closed or terminated projects are not recalculated, even when their ProjectBase reports
		// them as running.
		if (proj == null || proj.getProjBase().isClosedOrTerminated()) {
			return;
		}
		logger.info("Starting calculate human resource statistic, project:" + proj.getProjObjKey());
		Collection<HumanResourceStatistic> humanResourceStatisticList = getHumanResourceList(company, proj);
		// Nothing is deleted when nothing was computed, so the project's existing rows are left as
		// they are.
		if (humanResourceStatisticList.isEmpty()) {
			return;
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			// Deleting first makes each run replace the project's rows instead of adding a second
			// copy of each.
			dashboardDao.deleteProjectHumanResource(company.getCompanyKey(),
					proj.getProjObjKey());
			for (HumanResourceStatistic humanResourceStatistic : humanResourceStatisticList) {
				dashboardDao.createProjHumanResourceStatistics(company.getCompanyKey(),
						proj.getProjObjKey(),
						humanResourceStatistic.getRcObjKey(),
						humanResourceStatistic.getSlObjKey(),
						humanResourceStatistic.getEstimateWorkhours(),
						humanResourceStatistic.getReservedWorkhours(),
						humanResourceStatistic.getUntilTodayReservedWorkhours(),
						humanResourceStatistic.getActualWorkhours(),
						humanResourceStatistic.getEstimateCost(),
						humanResourceStatistic.getReservedCost(),
						humanResourceStatistic.getUntilTodayReservedCost(),
						humanResourceStatistic.getActualCost());
			}
		} catch (Throwable e) {
			logger.warn("create human resource statistics fail, project:"
					+ proj.getProjObjKey(), e);
			return;
		}  finally {
			// Runs on every path, including the early return in the catch block.
			dbUtil.closeQuietly(conn);
		}
	}

	/**
	 * Cells are keyed by rcObjKey (row) and slObjKey (column), so the three add methods merge into
	 * the same object. For example, two time reports for (5, 7) with 3+1 and 2+0 hours give one
	 * statistic with 6 actual hours. Actual figures are always added, while estimate and reserved
	 * figures are added only for projects with project resources enabled.
	 */
	private Collection<HumanResourceStatistic> getHumanResourceList(
			Company company, Project proj) throws ServerException {
		Table<Integer, Integer, HumanResourceStatistic> resourceStatisticTable=HashBasedTable.create();
		addActualHumanResourceStatistics(company, proj, resourceStatisticTable);
		if (proj.getProjBase().isProjResourceEnabled()) {
			addEstimateHumanResourceStatistics(company,proj,resourceStatisticTable);
			addReservedHumanResourceStatistics(company,proj,resourceStatisticTable);
		}
		return resourceStatisticTable.values();
	}

	private void addReservedHumanResourceStatistics(Company company,
                                                    Project proj,
                                                    Table<Integer, Integer, HumanResourceStatistic> resourceStatisticTable
                                                    ) throws ServerException {
		// Only reserved usages ("R") in tasks that pass the active-task filter are counted.
		List<ResourceUsage> reserved=findHumanResourceUsagesInActiveTask(company.getCompanyKey(),
                "R",
                proj.getProjObjKey());
		// The date is a year-month-day integer, so a plain numeric comparison orders by calendar
		// day.
		int today=companyIF.getToday(company).getYYYYMMDD();
		for(ResourceUsage resUsage:reserved){
			HumanResourceStatistic humanResourceStatistic = resourceStatisticTable.get(resUsage.getRcObjKey(),resUsage.getSlObjKey());
			// The amount is getRt plus getOt. For example, 6 and 2 give 8 hours, and the two cost
			// parts are summed the same way.
			final double reservedWorkhours=resUsage.getRt()+resUsage.getOt();
			final double reservedCost = resUsage.getRtCost()+resUsage.getOtCost();
			if(humanResourceStatistic == null){
				humanResourceStatistic = new HumanResourceStatistic(proj.getProjObjKey(), resUsage.getRcObjKey(), resUsage.getSlObjKey());
				resourceStatisticTable.put(resUsage.getRcObjKey(),resUsage.getSlObjKey(), humanResourceStatistic);
			}
			humanResourceStatistic.addReservedWorkhours(reservedWorkhours);
			humanResourceStatistic.addReservedCost(reservedCost);
			// A booking dated today or earlier is also added to the until-today totals, so these
			// never exceed the full reserved totals when amounts are non-negative.
			if(resUsage.getBookedOn() <= today){
				humanResourceStatistic.addUntilTodayReservedWorkhours(reservedWorkhours);
				humanResourceStatistic.addUntilTodayReservedCost(reservedCost);
			}
		}
	}

	private void addEstimateHumanResourceStatistics(Company company,
                                                    Project proj,
                                                    Table<Integer, Integer, HumanResourceStatistic> resourceStatisticTable
                                                    ) throws ServerException {
		// Estimate usages ("E") only feed the two estimate totals and carry no date split.
		List<ResourceUsage>  estimates=findHumanResourceUsagesInActiveTask(company.getCompanyKey(),
                "E",
                proj.getProjObjKey());
		for(ResourceUsage resUsage:estimates){
			HumanResourceStatistic humanResourceStatistic = resourceStatisticTable.get(resUsage.getRcObjKey(),resUsage.getSlObjKey());
			final double estimatedWorkhours=resUsage.getRt()+resUsage.getOt();
			final double estimatedCost = resUsage.getRtCost()+resUsage.getOtCost();
			if(humanResourceStatistic == null){
				humanResourceStatistic = new HumanResourceStatistic(proj.getProjObjKey(), resUsage.getRcObjKey(), resUsage.getSlObjKey());
				resourceStatisticTable.put(resUsage.getRcObjKey(),resUsage.getSlObjKey(), humanResourceStatistic);
			}
			humanResourceStatistic.addEstimateWorkhours(estimatedWorkhours);
			humanResourceStatistic.addEstimateCost(estimatedCost);
		}
	}

	private void addActualHumanResourceStatistics(Company company, Project proj,
			Table<Integer, Integer, HumanResourceStatistic> resourceStatisticTable) throws ServerException {
		// Every time report for the project is summed, with no date limit, into the actual totals.
		List<TimeReport> actualHumanResources = getTimeReportsByProject(company.getCompanyKey(), proj.getProjObjKey());
		for (TimeReport timeReport : actualHumanResources) {
			HumanResourceStatistic humanResourceStatistic = resourceStatisticTable.get(timeReport.getRcObjKey(),timeReport.getSlObjKey());
			final double actualWorkhours=timeReport.getRt()+timeReport.getOt();
			final double actualCost = timeReport.getRtCost()+timeReport.getOtCost();
			if(humanResourceStatistic == null){
				humanResourceStatistic = new HumanResourceStatistic(proj.getProjObjKey(), timeReport.getRcObjKey(), timeReport.getSlObjKey());
				resourceStatisticTable.put(timeReport.getRcObjKey(),timeReport.getSlObjKey(), humanResourceStatistic);
			}
			humanResourceStatistic.addActualWorkhours(actualWorkhours);
			humanResourceStatistic.addActualCost(actualCost);
		}
	}

	private List<TimeReport> getTimeReportsByProject(int companyKey, int projObjKey)
			throws ServerException {
		// The Literal is passed to the report query as an extra condition restricting the results
		// to this project.
		Literal extraWhere= new Literal("AND c.proj_obj_key = "+projObjKey);
		List<TimeReport> timeReports = resourceReportIF.findTimeReports(companyKey,
				extraWhere);
		return timeReports;
	}

	/**
	 * Returns human-type usages ("H") of the given type for the project whose task is not archived
	 * and whose root task is among the project's non-archived tasks with uda_set 0. For example,
	 * if tasks 10 and 11 qualify, a usage with root key 12 is dropped.
	 */
	private List<ResourceUsage> findHumanResourceUsagesInActiveTask(
			int companyKey,
			String usageType,
			int projObjKey
			) throws ServerException {
		StringBuilder extraWhere=new StringBuilder();
		extraWhere.append(" AND u.type='").append(usageType).append("' ");
		extraWhere.append(" AND u.res_type='H'");
		extraWhere.append(" AND u.proj_obj_key=").append(projObjKey);
		// filter out usages of archived tasks
		extraWhere.append(" AND t.is_archived_flag='N' ");

		// The isArchived check below repeats the SQL archived filter on the loaded task objects.
		List<TaskBase> tasks=taskIF.findTasks(projObjKey,"", " AND t.uda_set = 0  AND t.is_archived_flag='N' ");
		List<Integer> taskObjKeys=new ArrayList<Integer>();

		for (TaskBase taskBase : tasks) {
			if (!taskBase.isArchived()){
				taskObjKeys.add(taskBase.getTaskObjKey());
			}
		}

		List<ResourceUsage> resourceUsages=resourceReportIF.findResourceUsagesJoinTask(companyKey,new Literal(extraWhere.toString()));
		List<ResourceUsage> result=new ArrayList<ResourceUsage>();

		// keep only usages whose root task is one of the active tasks
		for(ResourceUsage ru:resourceUsages){
			// List.contains compares by equals, so the int root key is boxed and matched by value.
			if(taskObjKeys.contains(ru.getRootObjKey())){
				result.add(ru);
			}
		}
		return result;
	}
}
