/*
 * Rewrites date-type user-defined attribute values on issues that still hold a dash-separated form
 * into the form returned by CtuDate.getYYYYMMDD. main picks the database profile from
 * tm.properties, builds a Spring context with AppConfig and MigrateHelper, and calls run once. run
 * selects candidate issues in one SQL query. It then reloads each issue's date UDA definitions and
 * updates each dashed column in its own UPDATE statement. Failures are logged per column and per
 * issue, and the loop carries on with the next one.
 */
package com.fenmetia.tm.server.migration;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.dao.MarsDao;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.jvnet.hk2.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public class MigrateOldDateUda {

  private final static Logger logger = LoggerFactory.getLogger(MigrateOldDateUda.class);

    @Service
    public static class MigrateHelper extends DaoBase implements Runnable {

        @Autowired
        private MarsIF marsIF;
        @Autowired
        private MarsDao marsDao;
        @Autowired
        private CompanyIF companyIF;
        public void run() {
            // The appended join attaches the date UDA definitions (uda_type 3) of each issue's
            // type and keeps rows whose mapped uda0 to uda10 column contains a dash; a ref number
            // outside 0 to 10 maps to NULL and never matches. An issue type with several date UDAs
            // yields one joined row per definition, so the same issue can be listed more than
            // once.
            String sql = marsDao.generateIssueSQL() +
                    "LEFT JOIN mars_uda_def mud ON isu.issue_type = mud.parent_obj_key AND mud.uda_type = 3 \n" +
                    "WHERE (CASE \n" +
                    "   WHEN mud.uda_ref_no = 0 THEN isu.uda0 \n" +
                    "   WHEN mud.uda_ref_no = 1 THEN isu.uda1 \n" +
                    "   WHEN mud.uda_ref_no = 2 THEN isu.uda2 \n" +
                    "   WHEN mud.uda_ref_no = 3 THEN isu.uda3 \n" +
                    "   WHEN mud.uda_ref_no = 4 THEN isu.uda4 \n" +
                    "   WHEN mud.uda_ref_no = 5 THEN isu.uda5 \n" +
                    "   WHEN mud.uda_ref_no = 6 THEN isu.uda6 \n" +
                    "   WHEN mud.uda_ref_no = 7 THEN isu.uda7 \n" +
                    "   WHEN mud.uda_ref_no = 8 THEN isu.uda8 \n" +
                    "   WHEN mud.uda_ref_no = 9 THEN isu.uda9 \n" +
                    "   WHEN mud.uda_ref_no = 10 THEN isu.uda10 \n" +
                    "   ELSE NULL\n" +
                    " END) LIKE '%-%';";
            List<Issue> list = getNamedParameterJdbcTemplate().query(sql, new IssueRowMapper());
            System.out.println("issue count: " +  list.size());
            // Counts UPDATE statements issued, not distinct issues; one issue can add several.
            int update = 0;
            for (Issue issue : list) {
                try {
                    Company company = companyIF.findCompany(issue.getCompanyKey());
                    // The module is looked up per issue because UDA definitions belong to the
                    // issue's company; any exception here skips the whole issue through the outer
                    // catch.
                    MarsModule module = marsIF.getMarsModule(company);
                    // only UDAs of type 3 (date)
                    List<MarsUdaDef> udaDefList = module.getMarsUda().getAllUdaOrder(issue.getIssueTypeKey()).stream()
                            .filter(x -> x.getType() == 3).collect(Collectors.toList());
                    System.out.println("issueObjKey: " + issue.getIssueObjKey());
                    for (MarsUdaDef uda : udaDefList) {
                        try {
                            String value = issue.getUdaValue(uda.getUdaRefNo());
                            // Values without a dash are left as they are, so running the tool
                            // again only touches columns still in dashed form; a null value throws
                            // and is logged by the catch below.
                            if (!value.contains("-"))
                                continue;
                            // If parsing throws, only this column is skipped and logged.
                            CtuDate date = new CtuDate(value);
                            System.out.println("update uda" + uda.getRefNo() + " " + value + " -> " + date.getYYYYMMDD());
                            // Only the column name is built into the SQL, from the definition's
                            // ref number; the new value and the issue key are bound as named
                            // parameters.
                            sql = "UPDATE issue SET uda" + uda.getRefNo() +
                                    " = :value WHERE issue_obj_key = :issueObjKey";
                            getNamedParameterJdbcTemplate().update(sql,
                                    new MapSqlParameterSource("value", date.getYYYYMMDD())
                                            .addValue("issueObjKey", issue.getIssueObjKey()));
                            update++;
                        } catch (Exception e) {
                            logger.error("Update of uda" + uda.getRefNo() + " failed for issueObjKey: " + issue.getIssueObjKey(), e);
                        }
                    }
                } catch (Exception e) {
                    logger.error("Update failed for issueObjKey: " + issue.getIssueObjKey(), e);
                }
            }
            System.out.println("total update: " + update);
        }
    }

    /**
     * BackEndDB selects the Spring profile by index: 0 is pgsql (also the default when unset), 1
     * mssql, 2 oracle; any other value throws inside the try and the process exits with -1.
     */
    public static void main(String[] args) throws ConfigurationException {
        // Set before the context is built, so beans created during refresh already see production
        // mode.
        BaseClass.PRODUCTION_MODE = true;
        final String[] SPRING_PROFILES = new String[] {"pgsql", "mssql", "oracle"};

        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
            Configuration config = new Configurations().properties("tm.properties");
            int dbType = config.getInt("BackEndDB", 0);
            ctx.getEnvironment().setActiveProfiles(new String[]{SPRING_PROFILES[dbType]});
            // MigrateHelper is registered beside AppConfig so its @Autowired fields are injected
            // and getBean below can return it.
            ctx.register(AppConfig.class, MigrateHelper.class);
            ctx.refresh();

            MigrateHelper helper = ctx.getBean(MigrateHelper.class);
            helper.run();
        } catch (Exception e) {
            logger.error("Migrate fail", e);
            System.exit(-1);
        }
        // Exits with 0 only if the migration ran to the end.
        System.exit(0);
    }

}
