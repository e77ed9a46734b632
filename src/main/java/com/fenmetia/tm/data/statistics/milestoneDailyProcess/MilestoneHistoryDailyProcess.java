/*
 * Records, for today, the planned finish of each milestone task in every running, Gantt-enabled
 * project of each active company that has the dashboard and PM modules and supports time
 * management. Control flows from domains to companies to projects to tasks. Each project's
 * existing records for today are deleted before new ones are written, so a second run on the same
 * day replaces rather than duplicates them. A company or project that fails to load is logged and
 * skipped, so one bad entry does not stop the rest of the run.
 */
package com.fenmetia.tm.data.statistics.milestoneDailyProcess;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.dao.DashboardDaoIF;
import com.fenmetia.tm.data.statistics.DailyProcess;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.ProjectIF;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Daily process that records the planned finish of every milestone of running projects.
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class MilestoneHistoryDailyProcess implements DailyProcess {

	private static final Logger logger = LoggerFactory.getLogger(MilestoneHistoryDailyProcess.class);

	@Autowired
	private DashboardDaoIF dashboardDao;

	@Autowired
	private DomainIF domainIF;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private ProjectIF projectIF;
	
	@Override
	public void doProcess() {
		logger.info("Starting record history of milestone...");
		List<Domain> domains = domainIF.getDomains();
		
		for (Domain domain: domains) {
			recordByDomain(domain);
		}
	}

	private void recordByDomain(Domain domain) {
		// Null or inactive domains produce no records and no log line.
		if (domain == null || !domain.isActive()) {
			return;
		}
		String domainID = domain.getDomainID();

		logger.info("Starting record history of milestone..., domainID:" + domainID);

		List<String> companyIDs = companyIF.loadCompanyIDsByDomainID(domainID);
		// Each ID is loaded separately so that a failure on one company only skips that company.
		for (String companyId: companyIDs) {
			Company company = null;
			try {
				company = companyIF.findCompany(domainID, companyId);
				if (company == null) {
					continue;
				}
			} catch (Throwable e) {
				logger.warn("load company fail, companyId:" + companyId, e);
				continue;
			}
			
			recordByCompnay(company);			
		}
	}

	private boolean hasNecessaryModules(Company company) {
		// All three conditions must hold, so a company without any one of them is skipped
		// entirely.
		return company.hasDashboardModule() && company.hasPMModule() && company.isTimeMgtSupported();
	}

	private void recordByCompnay(Company company) {
		// A null, suspended, expired or insufficiently licensed company is skipped before any
		// project lookup.
		if (company == null || company.isSuspended() || company.isExpired() || !hasNecessaryModules(company)) {
			return;
		}
		logger.info("Starting record history of milestone..., company:" + company.getCompanyKey());

		List<Integer> allProjObjKey = null;
		try {
			allProjObjKey = projectIF.findProjObjKeys(company.getCompanyKey(), "");
		} catch (Throwable e) {
			// If the project key list cannot be loaded, the whole company is abandoned.
			logger.warn("get company's projects' key fail", e);
			return;
		}
			
		for (int projObjKey: allProjObjKey) {
			
			Project proj = null;
			
			try {
				 ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), projObjKey);
				 
				 // The lightweight project base is checked first, so the full project is loaded
				 // only for running, Gantt-enabled projects.
				 if (pb == null || !pb.isGanttEnabled() || !pb.isRunning()) {
					 continue;
				 }
				 
				 proj = projectIF.getProject(company, projObjKey);
				 if ( proj == null ) {
					 continue;
				 }	

			}catch(Throwable e) {
				logger.warn("get project fail, project:" + projObjKey, e);
				continue;
			}
			
			recordByProj(company, proj);
			// The cached project is evicted only after its records are written; projects skipped
			// by the checks above never reach this line.
			projectIF.removeCachedProject(company.getCompanyKey(), projObjKey);
		}		
	}

	private void recordByProj(Company company, Project proj) {
		// The company must also be active at this point, which is a separate check from the
		// suspension and expiry checks made earlier.
		if (company == null || !company.isActive() || proj == null) {
			return;
		}
		
		logger.info("Starting record history of milestone..., project:" + proj.getProjObjKey());
		
		List<TaskBase> allTasks = proj.getTasks();
		// The record date is the company's own "today" as a yyyyMMdd integer, so companies in
		// different time zones may record under different days.
		int belongDate = companyIF.getToday(company).getYYYYMMDD();
		
		// Clearing today's rows for this project first keeps at most one set of records per
		// project per day.
		dashboardDao.deleteMilestoneHistoryRecord(proj.getProjObjKey(), belongDate);
		
		for (TaskBase taskBase: allTasks) {
			// Archived tasks and tasks under an archived parent are skipped, as are all tasks that
			// are not milestones.
			if (taskBase.isArchived() || taskBase.isParentArchived() || !taskBase.isMilestone()) {
				continue;
			}
			dashboardDao.createMilestoneHistoryRecord(taskBase.getProjObjKey(), taskBase.getTaskObjKey(), taskBase.getPlannedFinish(), belongDate);
		}
		
	}

}
