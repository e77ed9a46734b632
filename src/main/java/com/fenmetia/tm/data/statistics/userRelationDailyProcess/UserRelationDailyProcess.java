/*
 * Rebuilds, for every active company of every active domain, the stored list of org keys that each
 * supervisor can manage. doProcess walks the domains. recordByDomain resolves each company ID.
 * recordByCompnay replaces that company's rows through dashboardDao, using the company's OBS tree
 * and the per-user keys from marsIF. A failure on one company is logged and the run goes on with
 * the next, and each resolved company's cached OBS tree is evicted afterwards.
 */
package com.fenmetia.tm.data.statistics.userRelationDailyProcess;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.DashboardDaoIF;
import com.fenmetia.tm.data.statistics.DailyProcess;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UserIF;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * With Spring's configurable support active, the fields below are injected by type even when an
 * instance is created outside the container.
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class UserRelationDailyProcess implements DailyProcess
{
	private static final Logger logger =
			LoggerFactory.getLogger(UserRelationDailyProcess.class);
	
	@Autowired
	private DashboardDaoIF dashboardDao;
	
	@Autowired
	private DomainIF domainIF;
	
	@Autowired
	private CompanyIF companyIF;
	
	@Autowired
	private ResourceIF resourceIF;
	
	@Autowired
	private UserIF userIF;
	
	@Autowired
	private MarsIF marsIF;
	
	@Override
	public void doProcess()
	{
		logger.info("Starting record user relations...");
		
		List<Domain> domains = domainIF.getDomains();
		
		for(Domain domain : domains)
		{
			recordByDomain(domain);
		}
	}

	private void recordByDomain(Domain domain)
	{
		if( domain == null || !domain.isActive() )
			return;

		String domainID = domain.getDomainID();
		logger.info("Starting record user relations..., domainID:" + domainID);
		
		List<String> companyIDs = companyIF.loadCompanyIDsByDomainID(domainID);
		
		for(String companyId : companyIDs)
		{
			Company company = null;
			// A company that is not found or fails to load is skipped, so one bad ID does not stop
			// the rest of the domain.
			try
			{
				company = companyIF.findCompany(domainID, companyId);
				if( company == null )
					continue;
			}
			catch(Throwable e)
			{
				logger.warn("load company fail, companyId:" + companyId, e);
				continue;
			}
			
			recordByCompnay(company);
			
			// The eviction runs for every resolved company, including suspended or expired ones
			// that recordByCompnay returns from without writing anything.
			resourceIF.removeCachedObsTree(company.getCompanyKey(), 0);
		}
		
	}

	private void recordByCompnay(Company company)
	{
		if( company == null || company.isSuspended() || company.isExpired() )
			return;
		
		int companyKey = company.getCompanyKey();
		logger.info("Starting record user relations..., company:" + companyKey);
		
		try
		{
			List<UserBrief> supervisors = userIF.getSupervisorUserBriefsByCompanyKey(companyKey);
			
			OBSRoot obsRoot = resourceIF.getOBSTree(companyKey, 0);
			
			// Old rows are deleted only after the supervisors and the tree have loaded, so a
			// failure there keeps the previous relations. A failure later in the loop leaves only
			// the rows written so far.
			dashboardDao.deleteUserRelations(companyKey);
			
			for(UserBrief ub : supervisors)
			{
				if ( ub.isArchived() || ub.isSuspended() )
					continue;
				
				Set<Integer> canManageOrgKeyList = marsIF.getUserBriefCanManageOrgKeys(ub, obsRoot);
				
				dashboardDao.createUserRelations(ub.getUserKey(), companyKey,
						new Literal(CtuUtil.joinTokens(canManageOrgKeyList,",")));
			}
		}
		catch(Throwable e)
		{
			logger.warn("record user relations fail, company:" + companyKey, e);
		}
	}

	
}
