/*
 * Builds the Spring context for the configured database, then asks the daily report service to
 * migrate its contract version. main picks the profile from BackEndDB in tm.properties and
 * refreshes the context. It then creates the nested helper, whose injected domainIF is started
 * before dailyReportIF runs the migration.
 */
package com.fenmetia.tm.server.migration;

import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.server.DailyReportIFImpl;
import com.fenmetia.tm.server.DomainIF;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class MigrateDailyReportContractVersion {
    private static final Logger logger = LoggerFactory.getLogger(MigrateDailyReportContractVersion.class);

    @Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
    public static class MigrateVersionHelper implements Runnable {
        @Autowired
        private DomainIF domainIF;
        @Autowired
        private DailyReportIFImpl dailyReportIF;

        @Override
        public void run() {
            // Any exception, from domainIF.start or from the migration, is logged and swallowed,
            // so main still exits with 0 after a failed migration.
            try {
                domainIF.start();
                logger.info("try migrate daily report contract version");
                dailyReportIF.tryMigrateDailyReportContractVersion();
            } catch (Exception e) {
                logger.error("fail to migrate", e);
            }
        }
    }

    public static void main(String[] args) {
        BaseClass.PRODUCTION_MODE = true;
        String[] SPRING_PROFILES = {"pgsql", "mssql", "oracle"};
        // BackEndDB indexes SPRING_PROFILES (default 0, pgsql); a value outside 0 to 2 or a
        // configuration or context error is logged and exits with -1.
        try {
            Configuration config = new Configurations().properties("tm.properties");
            int dbType = config.getInt("BackEndDB", 0);
            AnnotationConfigApplicationContext ctx =
                    new AnnotationConfigApplicationContext();
            ctx.getEnvironment().setActiveProfiles(SPRING_PROFILES[dbType]);
            ctx.register(AppConfig.class);
            ctx.refresh();
        } catch (Exception e) {
            logger.error("Unable to initialize the spring context", e);
            System.exit(-1);
            return;
        }

        MigrateVersionHelper helper = new MigrateVersionHelper();
        helper.run();
        System.exit(0);
    }
}
