/*
 * Command-line entry point that runs IssueTableUdaMigration. main reads the --dry-run and
 * --batch-size arguments, loads tm.properties, and picks a Spring profile from BackEndDB. It then
 * starts an annotation context with AppConfig and the helper bean, passes the arguments to the
 * helper and runs it. The helper starts the domain before running the migration. Any failure ends
 * the process with exit code 1, and success ends it with 0.
 */
package com.fenmetia.tm.server.migration.issue_table_uda_old_to_new_json_format;

import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.server.DomainIF;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Main class to update issue table UDA
 */
public class UpdateIssueTableUda {

    private static final Logger logger =
            LoggerFactory.getLogger(UpdateIssueTableUda.class);

    /**
     * Registered as a Spring bean so that domainIF and migration are injected. main calls the
     * setters after getBean and before run.
     */
    public static class UpdateIssueTableUdaHelper implements Runnable {

        @Autowired
        private DomainIF domainIF;

        @Autowired
        private IssueTableUdaMigration migration;

        // ===== CLI 参数 =====
        private boolean dryRun = false; // 预设：非dry-run
        private int batchSize = 500;

        public void setDryRun(boolean dryRun) {
            this.dryRun = dryRun;
        }

        public void setBatchSize(int batchSize) {
            this.batchSize = batchSize;
        }

        @Override
        public void run() {
            try {
                logger.info("========================================");
                logger.info(" Issue table UDA JSON Migration START");
                logger.info(" dryRun      = {}", dryRun);
                logger.info(" batchSize   = {}", batchSize);
                logger.info(" PROD_MODE   = {}", BaseClass.PRODUCTION_MODE);
                logger.info("========================================");

                // 启动 domain
                domainIF.start();
                logger.info("Domain started, begin migration...");

                // 执行迁移
                migration.run(dryRun, batchSize);

                logger.info("========================================");
                logger.info(" Issue table UDA JSON Migration FINISHED");
                logger.info("========================================");

            } catch (Exception e) {
                logger.error("IssueTableUda JSON migration failed", e);
                // 向上抛出异常
                throw (e instanceof RuntimeException) ? (RuntimeException) e :
                        new RuntimeException(e);
            }
        }
    }

    /**
     * 判断是否本地数据库（防误跑）
     */
    private static boolean isLocalDatabase(Configuration config) {
        String url = config.getString("TMConnection.Url", "");
        if (url == null) return false;
        String u = url.toLowerCase();
        return u.contains("localhost") || u.contains("127.0.0.1");
    }

    /**
     * Any parse error in a CLI argument keeps that argument's default. Setup or migration errors
     * are logged and give exit code 1.
     */
    public static void main(String[] args) {

        int exitCode = 0;

        BaseClass.PRODUCTION_MODE = true;

        // 3个profile：pgsql/mssql/oracle（配合tm.properties里的 BackEndDB 做数据库类型选择）
        String[] SPRING_PROFILES = {"pgsql", "mssql", "oracle"};

        // ===== 解析CLI参数 =====
        boolean dryRun = false; // 预设
        int batchSize = 500; // 批量更新的batch-size，预设

        // Unknown arguments are ignored. A batch size of 0 or less passes through, and run then
        // replaces it with 500.
        if (args != null) {
            for (String a : args) {
                if (a == null) continue;
                String t = a.trim();

                if (t.equalsIgnoreCase("--dry-run") || t.equalsIgnoreCase("--dryrun")) {
                    // 支持 --dry-run 和 --dryrun 两种写法
                    dryRun = true;
                } else if (t.startsWith("--batch-size=")) {
                    // For example, "--batch-size=200" gives 200, while "--batch-size=abc" keeps
                    // 500.
                    String v = t.substring("--batch-size=".length());
                    try {
                        batchSize = Integer.parseInt(v);
                    } catch (Exception ignore) {
                        // 解析失败就继续使用默认 batchSize
                    }
                }
            }
        }

        AnnotationConfigApplicationContext ctx = null;
        try {
            Configuration config = new Configurations()
                    .properties(UpdateIssueTableUda.class.getClassLoader().getResource("tm.properties"));

            // Defaults to 0, the pgsql profile, when the key is missing.
            int dbType = config.getInt("BackEndDB", 0);
            boolean isLocal = isLocalDatabase(config);

            logger.info("BackEndDB      = {}", dbType);
            logger.info("isLocalDB      = {}", isLocal);
            logger.info("dryRun         = {}", dryRun);
            logger.info("batchSize      = {}", batchSize);

            // 防误跑：非本地 + 非dry-run => 先warn提醒人工确认
            if (!isLocal && !dryRun) {
                logger.warn("==================================================");
                logger.warn("WARNING: Running Issue Table UDA JSON Migration WITHOUT dry-run");
                logger.warn("         on NON-LOCAL database!");
                logger.warn("Please ensure this migration has been fully verified on local environment.");
                logger.warn("==================================================");
            }

            // ===== 初始化Spring Context =====
            ctx = new AnnotationConfigApplicationContext();
            // A BackEndDB value outside 0–2 throws an index exception here, which ends in exit
            // code 1.
            ctx.getEnvironment().setActiveProfiles(SPRING_PROFILES[dbType]);
            // Registering the helper class is what lets getBean return it with its @Autowired
            // fields filled.
            ctx.register(AppConfig.class, UpdateIssueTableUdaHelper.class);
            ctx.refresh();

            // ===== 执行Helper =====
            UpdateIssueTableUdaHelper helper =
                    ctx.getBean(UpdateIssueTableUdaHelper.class);

            helper.setDryRun(dryRun);
            helper.setBatchSize(batchSize);

            helper.run();

        } catch (Exception e) {
            logger.error("Unable to run issue table UDA JSON migration", e);
            exitCode = 1;
        } finally {
            // The context is closed before System.exit, whether the run succeeded or failed.
            if (ctx != null) {
                ctx.close();
            }
        }

        // 统一退出码
        System.exit(exitCode);
    }
}
