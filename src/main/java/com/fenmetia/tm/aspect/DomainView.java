/*
 * Around advice on DomainDaoIF methods that return a Domain or a list of Domains: once the DAO
 * call has run, each returned domain gets its active company briefs before it goes back to the
 * caller. The briefs are loaded from companyIF by the domain's ID.
 */
package com.fenmetia.tm.aspect;

import com.fenmetia.tm.data.Domain;

import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class DomainView extends BaseClass {

	// Only matches while running in production mode
	@Pointcut("execution(com.fenmetia.tm.data.Domain com.fenmetia.tm.data.dao.DomainDaoIF+.*(..)) && if()")
	public static boolean loadDomainPointcut() {
		return PRODUCTION_MODE;
	}

	@Around("loadDomainPointcut()")
	public Domain aroundLoadDomain(ProceedingJoinPoint pjp) throws Throwable {
		Domain d = (Domain) pjp.proceed();
		// A null domain is returned untouched, with no company lookup.
		if (d != null) {
			setActiveCompanies(d);
		}
		return d;
	}

    private void setActiveCompanies(Domain d) {
        List cbriefs = companyIF.loadActiveCompanyBriefsByDomainID(d.getDomainID());
        d.setActiveCompanyBriefs(cbriefs);
    }

	// Only matches while running in production mode
	@Pointcut("execution(java.util.List<com.fenmetia.tm.data.Domain> com.fenmetia.tm.data.dao.DomainDaoIF+.*(..)) && if()")
	public static boolean loadDomainsPointcut() {
		return PRODUCTION_MODE;
	}

	@SuppressWarnings("unchecked")
	@Around("loadDomainsPointcut()")
	public List<Domain> aroundLoadDomains(ProceedingJoinPoint pjp) throws Throwable {
		// The list is filled in place and the same list is returned.
		List<Domain> domains = (List<Domain>) pjp.proceed();
		// Each domain costs one companyIF query, and the queries run one after another.
		for (Domain d : domains)
			setActiveCompanies(d);
		return domains;
	}
}
