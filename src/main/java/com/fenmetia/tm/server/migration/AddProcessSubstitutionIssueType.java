/*
 * Runs as a standalone migration that boots a Spring context for the database backend named in
 * tm.properties, then walks every domain and its companies to create the process substitution
 * issue type. main must refresh the context before building the helper, whose three service fields
 * Spring fills. The helper skips inactive domains, inactive companies and admin companies, and
 * logs and moves past any company whose creation call throws. The process exits with 0 after the
 * loop, or with -1 if the context cannot start.
 */
package com.fenmetia.tm.server.migration;

import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.MarsIF;

import java.util.List;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.annotation.Transactional;

/**
 * Adds the process substitution issue type to every active, non-admin company
 */
public class AddProcessSubstitutionIssueType {
	private static final Logger logger = LoggerFactory.getLogger(AddProcessSubstitutionIssueType.class);

	/**
	 * The helper is built with new in main, and preConstruction makes Spring inject its fields
	 * before the constructor body runs, which relies on the context already being refreshed.
	 */
	@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
	public static class AddProcessSubstitutionIssueTypeHelper implements Runnable {
		@Autowired(required = true)
		private DomainIF domainIF;
		@Autowired(required = true)
		private CompanyIF companyIF;
		@Autowired(required = true)
		private MarsIF marsIF;

		@Override
		public void run() {
			try {
				// A failing start is only logged, and the domain loop below still runs.
				domainIF.start();
			} catch (Exception e) {
				logger.error("fail to setup domain", e);
			}

			List<Domain> dList = domainIF.getDomains();
			for (Domain d: dList) {
				if (!d.isActive()) {
					logger.warn("{} is not active", d.getDomainName());
					continue;
				}
				String dID = d.getDomainID();
				List<String> cIDs = companyIF.loadCompanyIDsByDomainID(dID);
				Company cp;
				for (String cid: cIDs) {
					cp = companyIF.findCompany(dID, cid);

					if (!cp.isActive()) {
						logger.info("{} not active", cp.getCompanyId());
						continue;
					}

					// Keys under 100 mark admin companies, which are left unchanged; for example,
					// key 42 is skipped while key 100 is migrated.
					if (cp.getCompanyKey() < 100) {
						logger.info("{} is admin company", cp.getCompanyId());
						continue;
					}

					try {
						tryAddProcessSubstitutionIssueType(cp);
					} catch (Exception e) {
						logger.error("fail to migrate", e);
					}
				}
			}
		}

		@Transactional
		protected void tryAddProcessSubstitutionIssueType(Company company) {
			logger.info("adding process substitution issue type for {}", company.getCompanyId());
			marsIF.tryCreateProcessSubstitutionIssueType(company.getCompanyKey(), company.getResourceBundle());
		}
	}

	public static void main(String[] args) {

		BaseClass.PRODUCTION_MODE = true;

		String[] SPRING_PROFILES = { "pgsql", "mssql", "oracle" };
		try{
			Configuration configuration = new Configurations().properties("tm.properties");
			// This value indexes SPRING_PROFILES: 0 or a missing key picks pgsql, 1 picks mssql
			// and 2 picks oracle, while any other value throws and ends in exit -1.
			int backendDB_Type = configuration.getInt("BackEndDB", 0);

			// Initialize the Spring context to access the connection
			AnnotationConfigApplicationContext appContext = new AnnotationConfigApplicationContext();
			appContext.getEnvironment().setActiveProfiles(SPRING_PROFILES[backendDB_Type]);

			appContext.register(AppConfig.class);
			appContext.refresh();
		}catch (Exception e) {
			logger.error("Unable to initialize the spring context", e);
			System.exit(-1);
			return;
		}

		AddProcessSubstitutionIssueTypeHelper helper = new AddProcessSubstitutionIssueTypeHelper();
		helper.run();
		// Exits with status 0 whether or not any company failed, since per-company errors were
		// only logged.
		System.exit(0);
	}
}
