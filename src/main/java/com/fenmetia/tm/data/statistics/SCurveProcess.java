/*
 * Records a daily S-curve for each eligible project. It walks every domain, then each active
 * domain's companies, then each qualifying company's projects, fetching raw S-curve data over the
 * project's baseline start and finish days and saving it. Services are injected by type through
 * @Configurable, so instances made with new, as in DailyProcessManager, are wired only when
 * Spring's configurable support is active. Failures while loading a company or handling one
 * project are logged and skipped so the run goes on.
 */
package com.fenmetia.tm.data.statistics;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.dao.DashboardDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DailyReportIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.ProjectIF;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class SCurveProcess implements DailyProcess
{
	private static final Logger logger = LoggerFactory.getLogger(SCurveProcess.class);

	@Autowired
	private DashboardDaoIF dashboardDao;

	@Autowired
	private DomainIF domainIF;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private ProjectIF projectIF;

	@Autowired
	protected GanttIF ganttIF;

	@Autowired
	private DailyReportIF dailyReportIF;

	public SCurveProcess()
	{
	}

	@Override
	public void doProcess()
	{
		logger.info("Starting SCurve daily process ...");

		List<Domain> domains = domainIF.getDomains();
		for (Domain domain : domains)
		{
			recordByDomain(domain);
		}
	}

	/**
	 * Null or inactive domains are skipped; an exception from loadCompanyIDsByDomainID is not
	 * caught here and ends the whole run.
	 */
	private void recordByDomain(Domain domain)
	{
		if (domain == null || !domain.isActive())
		{
			return;
		}

		String domainID = domain.getDomainID();

		logger.info("Starting SCurve daily process..., domainID:" + domainID);

		List<String> companyIDs;
		companyIDs = companyIF.loadCompanyIDsByDomainID(domainID);

		for (String companyId : companyIDs)
		{
			Company company = null;
			try
			{
				company = companyIF.findCompany(domainID, companyId);
				// A null company is skipped quietly, while a lookup exception is logged with the
				// company ID before moving on.
				if (company == null)
					continue;
			} catch (Throwable e)
			{
				logger.warn("load company fail, companyId:" + companyId, e);
				continue;
			}

			recordByCompnay(company);

		}

	}

	/**
	 * Expired is tested again here even though recordByCompnay already returns for expired
	 * companies, while suspension is tested only there.
	 */
	private boolean checkCompanyStatusAndModules(Company company)
	{
		boolean valid = company.isActive()
				&& company.hasPMModule()
				&& company.isConstructionDailyReportSupported()
		         && company.isTimeMgtSupported() /* 时间管理判断*/
				&& !company.isExpired();
		return valid;
	}

	private void recordByCompnay(Company company)
	{
		if (company == null || company.isSuspended() || company.isExpired())
		{
			return;
		}

		int companyKey = company.getCompanyKey();
		logger.info("Starting record user relations..., company:" + companyKey);

		List<Integer> allProjObjKey;
		try
		{
			// A failed check, or an exception from the check or the project lookup, ends this
			// company without trying any of its projects.
			if (!checkCompanyStatusAndModules(company))
			{
				logger.info("company checked failed");
				return;
			}

			allProjObjKey = projectIF.findProjObjKeys(company.getCompanyKey(), "");
		} catch (Throwable e1)
		{
			logger.warn("get projects error", e1);
			return;
		}

		try
		{
			for (Iterator iter = allProjObjKey.iterator(); iter.hasNext(); )
			{
				int projObjKey = (Integer) iter.next();

				try
				{
					//获取基准时间是否为空
					ProjectBase pb = this.projectIF.getProjectBase(company.getCompanyKey(), projObjKey);
					// A missing ProjectBase, or a project without Gantt or construction daily
					// report, or an archived one, is skipped.
					if (pb != null && pb.isGanttEnabled() && pb.isConstructionDailyReportEnabled() && !pb.isArchived())
					{

						// Both baseline days must be non-empty because they bound the date range
						// of the S-curve.
						if(pb.getBaselineStartDay().isEmpty()||pb.getBaselineFinishDay().isEmpty()) continue;

						Project proj = this.projectIF.getProject(company, projObjKey);

						List sCurveRawData = this.ganttIF.getSCurveRawData(company, proj, pb.getBaselineStartDay(), pb.getBaselineFinishDay(), false, true, false, 0, 0, 1, 2, 0);
						this.ganttIF.saveSCurve(companyKey, projObjKey, sCurveRawData);

						// Clearing the list and asking the JVM to collect after each save lets the
						// raw data be released before the next project loads; System.gc is only a
						// request.
						sCurveRawData.clear();

						System.gc();
					}


				} catch (Throwable e)
				{
					//出错的项目跳过,继续处理下一个项目
					logger.warn("occur error when saving curve for daily report !", e);
				}

			}

		} catch (Throwable e)
		{
			// Catches anything thrown outside a single project's handling, such as from the
			// iterator, so the next company still runs.
			logger.warn("record user relations fail, company:" + companyKey, e);
		}

	}
}
