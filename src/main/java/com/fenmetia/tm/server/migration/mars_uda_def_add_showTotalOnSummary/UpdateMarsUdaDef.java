/*
 * Standalone entry point that runs the mars_uda_def migration inside a Spring context built for
 * the configured database. main reads BackEndDB from tm.properties to pick the pgsql, mssql or
 * oracle profile, registers AppConfig together with the helper, and refreshes the context. It then
 * takes the helper bean, whose UdaIF and DomainIF fields Spring injects, and runs it. The helper
 * starts the domain layer before making the single UdaIF migration call. Any failure in main,
 * including one the helper rethrows, is logged and turns into exit status 1.
 */
package com.fenmetia.tm.server.migration.mars_uda_def_add_showTotalOnSummary;

import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.UdaIF;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class UpdateMarsUdaDef {
	
    private static final Logger logger = LoggerFactory.getLogger(UpdateMarsUdaDef.class);

    public static class UpdateMarsUdaDefHelper implements Runnable {
        @Autowired
        private DomainIF domainIF;
        @Autowired
        private UdaIF udaIF;
        
        @Override
        public void run() {
            try {
            	// domainIF.start() must run before the migration call. Any exception is logged
            	// here and rethrown, so main closes the context and exits with a failure status.
            	domainIF.start();
            	
				logger.info("Start tryUpdateMarsUdaDef migration");
	            udaIF.tryUpdateMarsUdaDef();
	            logger.info("Finish tryUpdateMarsUdaDef migration");
	            
            } catch (Exception e) {
                logger.error("fail to update mars_uda_def.uda_setting", e);
                throw new IllegalStateException("fail to update mars_uda_def.uda_setting", e);
            }
        }
    }
    
    public static void main(String[] args) {
        // Set before the context is created, so the flag is already in place while beans are built
        // during refresh.
        BaseClass.PRODUCTION_MODE = true;
        
        final String[] SPRING_PROFILES = {"pgsql", "mssql", "oracle"};
        AnnotationConfigApplicationContext ctx = null;
        int exitStatus = 0;
        try {
            Configuration config = (new Configurations()).properties("tm.properties");
            // BackEndDB indexes SPRING_PROFILES: 0 (also the default when the key is absent)
            // selects pgsql, 1 mssql and 2 oracle. Any other value throws
            // ArrayIndexOutOfBoundsException, which the catch turns into exit status 1.
            int dbType = config.getInt("BackEndDB", 0);

            ctx = new AnnotationConfigApplicationContext();
            ctx.getEnvironment().setActiveProfiles(SPRING_PROFILES[dbType]);
            // Registering the helper as a bean is what lets @Autowired fill domainIF and udaIF; a
            // helper built with new would have both fields null.
            ctx.register(AppConfig.class, UpdateMarsUdaDefHelper.class);
            ctx.refresh();

            UpdateMarsUdaDefHelper helper = ctx.getBean(UpdateMarsUdaDefHelper.class);
            helper.run();
        } catch (Exception e) {
            logger.error("Unable to run UpdateMarsUdaDef migration", e);
            exitStatus = 1;
        } finally {
            if (ctx != null) ctx.close();
        }

        // The JVM exits only after the context is closed, and the status is 0 only if the
        // migration succeeded.
        System.exit(exitStatus);
    }

}
