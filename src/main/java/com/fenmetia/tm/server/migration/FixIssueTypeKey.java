/*
 * Reassigns issue type keys that lie above the last value of mars_key_seq to fresh values drawn
 * from that sequence, and rewrites every stored reference to each old key. main builds the Spring
 * context for the configured database, then runs the nested helper. The helper's migrate opens one
 * connection and stores it in a field that every query method reads, then walks each out-of-range
 * key through changeIssueTypeKey. That method draws a new key, updates the referencing columns
 * table by table, hands the related_issue_types columns to marsDaoIF and rewrites report query
 * text. All changes are committed together at the end.
 */
package com.fenmetia.tm.server.migration;

import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.data.dao.MarsDaoIF;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

@SuppressWarnings("SqlSourceToSinkFlow")
public class FixIssueTypeKey {
    private static final Logger logger = LoggerFactory.getLogger(FixIssueTypeKey.class);

    @Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
    public static class FixIssueTypeKeyHelper implements Runnable {
        @Autowired
        private DataSource dataSource;
        @Autowired
        private MarsDaoIF marsDaoIF;
        private Connection connection;

        /**
         * Reads last_value of the named sequence, returning 0 when no row comes back or the query
         * fails, the failure being only logged. The name is formatted straight into the SQL, so it
         * must be one of the fixed sequence names passed by migrate.
         */
        public long findLastValue(String sequenceName) {
            try (Statement statement = this.connection.createStatement()) {
                String sql = String.format("SELECT last_value from %s", sequenceName);
                ResultSet rs = statement.executeQuery(sql);
                if (rs.next()) {
                    return rs.getLong(1);
                }
            } catch (Exception e) {
                logger.error("fail to query last value of sequence", e);
            }

            return 0;
        }

        /**
         * Reads every issue_type_key, sorts them ascending and keeps those above maxValue, so keys
         * are later renumbered smallest first. Example: keys 5, 120, 30 with maxValue 100 give
         * [120]. If the query fails the error is logged and the keys read so far are filtered
         * without sorting.
         */
        public List<Integer> findIncorrectIssueTypeKey(int maxValue) {
            List<Integer> incorrect = new ArrayList<>();
            try (Statement statement = this.connection.createStatement()) {
                String sql = "SELECT issue_type_key FROM issue_type";
                ResultSet rs = statement.executeQuery(sql);
                while (rs.next()) {
                    incorrect.add(rs.getInt(1));
                }

                // sort keys in ascending order
                Collections.sort(incorrect);
            } catch (Exception e) {
                logger.error("fail to query incorrect issue type key", e);
            }

            return incorrect.stream().filter(key -> key > maxValue).collect(Collectors.toList());
        }

        /**
         * Advances the named sequence with nextval and returns the new value as an int; throws
         * SQLException when no row is returned.
         */
        public int createNewKey(String sequenceName) throws SQLException {
            try (Statement statement = this.connection.createStatement()) {
                String sql = String.format("SELECT nextval('%s')", sequenceName);
                ResultSet rs = statement.executeQuery(sql);
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }

            throw new SQLException();
        }

        /**
         * Runs one UPDATE per column, setting the column to newIssueTypeKey wherever it equals
         * oldIssueTypeKey, and logs the summed update counts. For quality_issue_file the two
         * columns give two separate statements. Table and column names are concatenated into the
         * SQL, so callers pass only fixed identifiers.
         */
        @SuppressWarnings("SameParameterValue")
        public void fixIssueType(String tableName, List<String> columnNames, int oldIssueTypeKey, int newIssueTypeKey) throws SQLException {
            logger.info("fix issue type key for {}", tableName);
            int updated = 0;
            for (String columnName : columnNames) {
                logger.info("{}: {} -> {}", columnName, oldIssueTypeKey, newIssueTypeKey);
                String sql = "UPDATE " + tableName + " SET " +
                        columnName + " = ? " +
                        "WHERE " + columnName + " = ?";

                try (PreparedStatement preparedStatement = this.connection.prepareStatement(sql)) {
                    for (int i = 0; i < columnNames.size(); i++) {
                        preparedStatement.setInt(1, newIssueTypeKey);
                    }
                    preparedStatement.setInt(2, oldIssueTypeKey);
                    preparedStatement.execute();
                    updated += preparedStatement.getUpdateCount();
                }
            }
            logger.info("update {} rows", updated);
        }

        /**
         * Rewrites report query text by replacing each '>old<' with '>new<' in mars_report rows
         * whose query contains it. Example: old 120 and new 7 turn '>120<' into '>7<'; the angle
         * brackets keep values such as 1200 or 12 from matching.
         */
        public void fixReportQuery(int oldIssueTypeKey, int newIssueTypeKey) throws SQLException {
            final String oldValue = ">" + oldIssueTypeKey + "<";
            final String newValue = ">" + newIssueTypeKey + "<";
            final String like = "%>" + oldIssueTypeKey + "<%";
            final String sql = """
                    UPDATE mars_report SET query = REPLACE(query, ?, ?)
                    WHERE query LIKE ?""";
            try (PreparedStatement ps = this.connection.prepareStatement(sql)) {
                ps.setString(1, oldValue);
                ps.setString(2, newValue);
                ps.setString(3, like);
                int updated = ps.executeUpdate();
                logger.info("update {} rows", updated);
            }
        }

        /**
         * The new key is drawn first so every table below receives the same value; issue_type
         * itself is among the updated tables, so its row and all references move together inside
         * the open transaction.
         */
        public void changeIssueTypeKey(int oldIssueTypeKey) throws SQLException {
            int newIssueTypeKey = createNewKey("mars_key_seq");

            logger.info("incorrect issue type key: {}", oldIssueTypeKey);
            logger.info("{} -> {}", oldIssueTypeKey, newIssueTypeKey);

            // fix all tables referencing the issue type key
            fixIssueType("action_process", List.of("issue_type_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("action_state_def", List.of("issue_type_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("issue", List.of("issue_type"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("issue_priority", List.of("issue_type_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("issue_process", List.of("issue_type_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("issue_state_def", List.of("issue_type_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("issue_type", List.of("issue_type_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("issue_type_group_relation", List.of("issue_type_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("mars_notification", List.of("issue_type"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("mars_report", List.of("issue_type"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("mars_bia_def", List.of("parent_obj_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("mars_uda_def", List.of("parent_obj_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("mars_uda_tag", List.of("issue_type_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("proj_mars_enabled", List.of("issue_type_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("proj_task_show_setting", List.of("issue_type_key"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("quality_issue_file", List.of("issue_type_key", "quality_issue_type"), oldIssueTypeKey, newIssueTypeKey);
            fixIssueType("wsa_mars_enabled", List.of("issue_type_key"), oldIssueTypeKey, newIssueTypeKey);

            // The related_issue_types columns are handed to marsDaoIF instead of a plain column
            // UPDATE.
            marsDaoIF.fixRelatedIssueType("issue_type", "related_issue_types", oldIssueTypeKey, newIssueTypeKey);
            marsDaoIF.fixRelatedIssueType("proj_mars_enabled", "related_issue_types", oldIssueTypeKey, newIssueTypeKey);
            marsDaoIF.fixRelatedIssueType("wsa_mars_enabled", "related_issue_types", oldIssueTypeKey, newIssueTypeKey);
            fixReportQuery(oldIssueTypeKey, newIssueTypeKey);
        }

        /**
         * Every change runs on one connection with auto-commit off, so the rewrites for all keys
         * are committed together at the end. An exception before commit skips the commit, is
         * logged and is rethrown.
         */
        public void migrate() {
            try (Connection connection = this.dataSource.getConnection()) {
                // Storing the connection in the field lets every helper method run on it, inside
                // the same uncommitted transaction.
                this.connection = connection;
                this.connection.setAutoCommit(false);

                long maxObjKeyValue = findLastValue("obj_key_seq");
                long maxMarsKeyValue = findLastValue("mars_key_seq");
                // Example: obj_key_seq at 500 and mars_key_seq at 800 means nothing to fix;
                // returning here closes the connection without a commit.
                if (maxObjKeyValue <= maxMarsKeyValue) {
                    logger.warn("no need to migrate");
                    return;
                }

                logger.info("fixing issue type keys...");

                // The last value is narrowed to int to match issue_type_key; keys above it are
                // treated as wrongly assigned.
                List<Integer> incorrectIssueTypeKeys = findIncorrectIssueTypeKey((int) maxMarsKeyValue);
                for (int incorrectIssueTypeKey : incorrectIssueTypeKeys) {
                    changeIssueTypeKey(incorrectIssueTypeKey);
                }

                logger.info("commit...");
                connection.commit();
            } catch (Exception e) {
                logger.error("fail to migrate issue type key", e);
                throw new IllegalStateException("fail to migrate issue type key", e);
            }
        }

        @Override
        public void run() {
            migrate();
        }
    }

    /**
     * Sets production mode, picks the Spring profile from BackEndDB in tm.properties (default 0: 0
     * pgsql, 1 mssql, 2 oracle) and refreshes the context before the helper is built. An index
     * outside 0 to 2, or a configuration or context failure, is logged and exits with -1.
     */
    public static void main(String[] args) {
        BaseClass.PRODUCTION_MODE = true;
        String[] SPRING_PROFILES = {"pgsql", "mssql", "oracle"};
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
            return;
        }

        FixIssueTypeKeyHelper helper = new FixIssueTypeKeyHelper();
        try {
            helper.run();
        } catch (Exception e) {
            System.exit(-1);
        }
        System.exit(0);
    }
}
