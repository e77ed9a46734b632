/*
 * Moves legacy user limit settings into module settings for every company. main loads
 * tm.properties, starts a Spring context with the database profile chosen by BackEndDB, and runs
 * MigrateNUCUHelper. The helper starts the domain service and walks every company of every domain.
 * It skips admin companies and those that already have a multi-module setting, and hands each
 * remaining company to MarsIF, one call per company. Per-company failures are logged and the loop
 * continues.
 */
package com.fenmetia.tm.server.migration;

import com.fenmetia.framework.spring.transRetry.TransRetry;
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

public class MigrateLegacyUserLimit
{
    /**
     * preConstruction lets Spring fill the autowired fields when main creates the helper with new,
     * so the context must be refreshed before that.
     */
    @Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
    public static class MigrateNUCUHelper implements Runnable
    {
        @Autowired
        private DomainIF domainIF;

        @Autowired
        private CompanyIF companyIF;

        @Autowired
        private MarsIF marsIF;

        /**
         * Each company's migration is wrapped in its own call carrying these annotations, so its
         * work is kept apart from the other companies'.
         */
        @Transactional
        @TransRetry
        protected void tryMigrateLegacyUserLimitSettingsToModules(Company company)
        {
            logger.info("Migrate NU/CU for {}", company.getCompanyId());
            marsIF.tryMigrateLegacyUserLimitSettingsToModules(company);
        }

        @Override
        public void run()
        {
            try
            {
                // A failed start is only logged, and the run still goes on to read the domains.
                domainIF.start();
            }
            catch (Exception ex)
            {
                logger.error("fail to setup domain", ex);
            }

            List<Domain> domains = domainIF.getDomains();
            for (Domain domain : domains)
            {
                String domainID = domain.getDomainID();
                List<String> companyIDs = companyIF.loadCompanyIDsByDomainID(domainID);
                for (String companyID : companyIDs)
                {
                    Company company = companyIF.findCompany(domainID, companyID);
                    int companyKey = company.getCompanyKey();
                    // Keys below 100 count as admin companies and are skipped: key 42 is skipped,
                    // while key 100 is migrated.
                    if (companyKey < 100)
                    {
                        logger.info("{} is admin company", company.getCompanyId());
                        continue;
                    }

                    // Only companies whose multi-module setting is empty are passed on. Any
                    // company that already has one is left unchanged.
                    if (!company.getMultiModuleSetting().isEmpty())
                        continue;

                    // The try is inside the company loop, so one company's exception is logged and
                    // the next company is still processed.
                    try
                    {
                        tryMigrateLegacyUserLimitSettingsToModules(company);
                    }
                    catch (Exception ex)
                    {
                        logger.error("fail to migrate", ex);
                    }
                }
            }
        }
    }

    /**
     * The logger is static, so the nested helper can use it even though it is declared after that
     * class.
     */
    private static final Logger logger = LoggerFactory.getLogger(MigrateLegacyUserLimit.class);

    public static void main(String[] args)
    {
        BaseClass.PRODUCTION_MODE = true;
        int dbBackend = 0;

        String[] SPRING_PROFILES = new String[] {"pgsql", "mssql", "oracle"};

        String propsFileName = "tm.properties";
        try
        {
            Configurations configs = new Configurations();
            Configuration config = configs.properties(propsFileName);
            // BackEndDB picks the profile: 0 pgsql, 1 mssql, 2 oracle, and 0 when the key is
            // absent. An index out of range throws here, which makes the program exit with -1.
            dbBackend = config.getInt("BackEndDB", 0);

            AnnotationConfigApplicationContext applicationContext = new AnnotationConfigApplicationContext();
            applicationContext.getEnvironment().setActiveProfiles(SPRING_PROFILES[dbBackend]);
            applicationContext.register(AppConfig.class);
            applicationContext.refresh();
        }
        catch (Exception e)
        {
            logger.error("Unable to initialize the spring context", e);
            System.exit(-1);
            return;
        }

        // Created only after the context refresh above, so that its fields can be injected.
        MigrateNUCUHelper migrateDocAssignedToHelper = new MigrateNUCUHelper();
        migrateDocAssignedToHelper.run();

        // Exits with 0 even when some companies failed, because those failures were only logged.
        System.exit(0);
    }
}
