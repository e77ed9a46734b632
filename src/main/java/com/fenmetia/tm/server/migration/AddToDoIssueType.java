/*
 * Runs a one-off migration that starts a Spring context for the configured database, then walks
 * every domain and its companies and asks the mars service to create a to do issue type for each
 * qualifying company. The helper's three services are marked for injection by type before its
 * constructor runs, so it can be built with new only after main has refreshed the context.
 * Failures are logged per company, and the scan continues.
 */
package com.fenmetia.tm.server.migration;

import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.MarsIF;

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
 * Creates the to do issue type for every active, non-admin company
 * that has the meeting module.
 */
public class AddToDoIssueType {
	private static final Logger logger = LoggerFactory.getLogger(AddToDoIssueType.class);

	@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
	public static class AddToDoIssueTypeHelper implements Runnable {
		@Autowired
		private DomainIF domainIF;
		@Autowired
		private CompanyIF companyIF;
		@Autowired
		private MarsIF marsIF;

		@Override
		public void run() {
			// A failed start is only logged, and the domain scan below still runs.
			try {
				domainIF.start();
			} catch (Exception e) {
				logger.error("fail to setup domain", e);
			}

			for (Domain domain : domainIF.getDomains()) {
				if (!domain.isActive()) {
					logger.warn("{} is not active", domain.getDomainName());
					continue;
				}

				final String domainID = domain.getDomainID();
				for (String companyId : companyIF.loadCompanyIDsByDomainID(domainID)) {
					Company company = companyIF.findCompany(domainID, companyId);
					if (!company.isActive()) {
						logger.info("{} not active", company.getCompanyId());
						continue;
					}

					// Keys below 100 are treated as admin companies: a key of 42 is skipped, while
					// 100 is processed.
					if (company.getCompanyKey() < 100) {
						logger.info("{} is admin company", company.getCompanyId());
						continue;
					}

					if (company.hasMeetingModule()) {
						// Catching per company keeps one failed creation from stopping the
						// remaining companies.
						try {
							tryAddToDoIssueType(company);
						} catch (Exception e) {
							logger.error("fail to migrate", e);
						}
					}
				}
			}
		}

		@Transactional
		protected void tryAddToDoIssueType(Company company) {
			logger.info("adding to do issue type for {}", company.getCompanyId());
			marsIF.tryCreateToDoIssueType(company.getCompanyKey(), company.getResourceBundle());
		}
	}

	public static void main(String[] args) {
		BaseClass.PRODUCTION_MODE = true;
		// BackEndDB picks the profile by index: 0 (also the default when the key is missing) gives
		// pgsql, 1 mssql, 2 oracle. Any other value throws inside the try and exits with -1.
		String[] SPRING_PROFILES = new String[] { "pgsql", "mssql", "oracle" };
		try {
			Configuration config = new Configurations().properties("tm.properties");
			int dbType = config.getInt("BackEndDB", 0);
			AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
			ctx.getEnvironment().setActiveProfiles(SPRING_PROFILES[dbType]);
			ctx.register(AppConfig.class);
			ctx.refresh();
		} catch (Exception e) {
			logger.error("Unable to initialize the spring context", e);
			System.exit(-1);
		}

		AddToDoIssueTypeHelper helper = new AddToDoIssueTypeHelper();
		helper.run();
		// Exits with 0 even when some companies logged migration errors.
		System.exit(0);
	}
}
