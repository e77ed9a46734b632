/*
 * Stores issue time sheet rows (rt and ot hours per user, issue and report date) through Spring's
 * named-parameter JDBC template, and builds two summary reports from them. Lookups map rows
 * straight onto IssueTimeSheet beans. The report queries return column maps that postProcess
 * renames to camel case and retypes. ATTRIBUTES is one column list shared by the INSERT text and
 * the reflective parameter builder, so the two stay aligned; saving inserts under a fresh GenKey
 * key when the entry has none yet, and otherwise updates in place.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.IssueTimeSheet;
import com.fenmetia.tm.db.GenKey;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.val;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

import static com.google.common.base.CaseFormat.LOWER_CAMEL;
import static com.google.common.base.CaseFormat.LOWER_UNDERSCORE;
import static com.google.common.base.CaseFormat.UPPER_UNDERSCORE;
import static org.springframework.jdbc.core.BeanPropertyRowMapper.newInstance;

@Repository
public class IssueTimeSheetDao extends DaoBase implements IssueTimeSheetDaoIF {
    final protected static Logger logger = LoggerFactory.getLogger(IssueTimeSheetDao.class);
    /**
     * Each name, turned to camel case, must match a declared field of IssueTimeSheet, because
     * getParams reads values by that name; "report_obj_key" becomes field reportObjKey and
     * placeholder :reportObjKey.
     */
    final protected static List<String> ATTRIBUTES = List.of("company_key", "report_obj_key",
            "user_key", "rt", "ot", "report_date", "issue_obj_key");

    /**
     * Supplies new report_obj_key values when saveIssueTimeSheet inserts.
     */
    @Autowired
    private GenKey genKey;

    @Override
    public Optional<IssueTimeSheet> queryOne(int companyKey, int reportObjKey) {
        val sql = "SELECT * FROM issue_time_sheet WHERE company_key = :companyKey AND report_obj_key = :reportObjKey";
        val params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("reportObjKey", reportObjKey);
        // If several rows match, only the first returned is kept; no row gives an empty Optional.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, newInstance(IssueTimeSheet.class))
                .stream()
                .findFirst();
    }

    /**
     * Truncates in the JVM's default time zone, so an input at 14:35:10.250 gives 00:00:00.000 of
     * the same day.
     */
    protected Timestamp toStartOfDay(Timestamp t) {
        val calendar = Calendar.getInstance();
        calendar.setTime(t);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /**
     * The same input at 14:35:10.250 gives 23:59:59.999, so together with the inclusive BETWEEN
     * the pair covers every millisecond of that day.
     */
    protected Timestamp toEndOfDay(Timestamp t) {
        val calendar = Calendar.getInstance();
        calendar.setTime(t);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return new Timestamp(calendar.getTimeInMillis());
    }

    @Override
    public Optional<IssueTimeSheet> queryByDate(int companyKey, int userKey, int issueObjKey, int exclude, Timestamp date) {
        // Finds an entry by this user on this issue on the calendar day of date, skipping the row
        // whose report_obj_key equals exclude, so one known entry can be left out of the match.
        val sql = """
                SELECT * FROM issue_time_sheet
                WHERE company_key = :companyKey
                AND user_key = :userKey
                AND issue_obj_key = :issueObjKey
                AND report_date BETWEEN :start AND :end
                AND report_obj_key <> :exclude""";
        val params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("issueObjKey", issueObjKey)
                .addValue("start", toStartOfDay(date))
                .addValue("end", toEndOfDay(date))
                .addValue("exclude", exclude);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, newInstance(IssueTimeSheet.class))
                .stream()
                .findFirst();
    }

    @Override
    public List<IssueTimeSheet> queryByUser(int companyKey, int userKey, int issueObjKey) {
        // Oldest report date first; no match gives an empty list.
        val sql = """
                SELECT * FROM issue_time_sheet
                WHERE company_key = :companyKey
                AND user_key = :userKey
                AND issue_obj_key = :issueObjKey
                ORDER BY report_date
                """;
        val params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("issueObjKey", issueObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, newInstance(IssueTimeSheet.class));
    }

    @Override
    public List<IssueTimeSheet> queryByIssueObjKeys(int companyKey, Set<Integer> issueObjKeys) {
        // Returning early keeps the joined keys from producing IN (), which is not valid SQL.
        if (issueObjKeys.size() == 0) {
            return new ArrayList<>();
        }
        // The integer keys are written into the SQL text rather than bound, so {3, 7} gives IN
        // (3,7); only companyKey is a bound parameter.
        val sql = """
                SELECT * FROM issue_time_sheet WHERE company_key = :companyKey AND issue_obj_key IN (%s)""".formatted(issueObjKeys.stream()
                .map(Object::toString)
                .collect(Collectors.joining(",")));
        val params = new MapSqlParameterSource("companyKey", companyKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, newInstance(IssueTimeSheet.class));
    }

    @Override
    public int saveIssueTimeSheet(IssueTimeSheet issueTimeSheet) {
        // A key of 0 marks an entry not yet stored.
        if (issueTimeSheet.getReportObjKey() == 0) {
            // The key is set on the passed object before the parameters are read, so the INSERT
            // carries it and the caller can read it afterwards.
            issueTimeSheet.setReportObjKey(genKey.genKey("obj_key"));
            // Columns and placeholders come from ATTRIBUTES in the same order:
            // "company_key,report_obj_key,..." against ":companyKey,:reportObjKey,...".
            val sql = """
                    INSERT INTO issue_time_sheet(%s) VALUES (%s)""".formatted(
                    String.join(",", ATTRIBUTES),
                    ATTRIBUTES.stream()
                            .map(column -> ":".concat(UPPER_UNDERSCORE.to(LOWER_CAMEL, column)))
                            .collect(Collectors.joining(","))
            );
            val params = getParams(issueTimeSheet);
            return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
        }
        // Only rt, ot and report_date change, matched on report_obj_key alone; the SQL ignores the
        // other parameters that getParams binds.
        val sql = "UPDATE issue_time_sheet SET rt = :rt, ot = :ot, report_date = :reportDate " +
                "WHERE report_obj_key = :reportObjKey";
        val params = getParams(issueTimeSheet);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }

    @Override
    public int deleteIssueTimeSheet(int reportObjKey) {
        val sql = "DELETE FROM issue_time_sheet WHERE report_obj_key = :reportObjKey";
        val params = new MapSqlParameterSource("reportObjKey", reportObjKey);
        // Returns the number of rows removed, which is 0 when the key is unknown.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }

    // Reads each column's matching field by reflection; BigDecimal values are passed as double
    protected MapSqlParameterSource getParams(IssueTimeSheet issueTimeSheet) {
        val params = new MapSqlParameterSource();
        try {
            for (val column : ATTRIBUTES) {
                val attribute = UPPER_UNDERSCORE.to(LOWER_CAMEL, column);
                val field = IssueTimeSheet.class.getDeclaredField(attribute);
                // Lets private fields be read directly.
                field.setAccessible(true);
                val val = field.get(issueTimeSheet);
                if (val instanceof BigDecimal) {
                    params.addValue(attribute, ((BigDecimal) val).doubleValue());
                } else {
                    params.addValue(attribute, val);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a column with no matching field, is logged, and the parameters
            // collected up to that point are returned instead of an exception.
            logger.error("fail to get issue time sheet params", e);
        }
        return params;
    }

    // Converts column names to camel case and normalizes the value types of the known keys
    protected List<Map<String, Object>> postProcess(List<Map<String, Object>> data) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (val entry : data) {
            Map<String, Object> newEntry = new HashMap<>();
            for (val key : entry.keySet()) {
                // Lowercasing first makes RT_SUM and rt_sum both become rtSum.
                val newKey = LOWER_UNDERSCORE.to(LOWER_CAMEL, key.toLowerCase());
                newEntry.put(newKey, entry.get(key));
            }
            result.add(newEntry);
        }
        return result.stream().peek(entry -> {
            // HashMap's computeIfPresent skips keys mapped to null, and computeIfAbsent treats
            // them as missing. A null sum from a LEFT JOIN row therefore becomes BigDecimal 0, and
            // a null issue key becomes 0. Values pass through toString, so a numeric 7.5 becomes
            // BigDecimal 7.5.
            entry.computeIfPresent("rtSum", (key, val) -> new BigDecimal(val.toString()));
            entry.computeIfAbsent("rtSum", key -> new BigDecimal(0));
            entry.computeIfPresent("issueObjKey", (key, val) -> Integer.parseInt(val.toString()));
            entry.computeIfAbsent("issueObjKey", key -> 0);
            entry.computeIfPresent("userKey", (key, val) -> Integer.parseInt(val.toString()));
            // There is no default, so an absent reportDate stays null; any value present must be a
            // java.util.Date or the cast fails.
            entry.computeIfPresent("reportDate", (key, val) -> new Timestamp(((Date) val).getTime()));
        }).collect(Collectors.toList());
    }

    @Override
    public List<Map<String, Object>> queryReport1Entry(int companyKey, Set<Integer> rootObjKeys) {
        // Returns before an IN () clause can be built.
        if (rootObjKeys.isEmpty()) {
            return new ArrayList<>();
        }
        // Sums rt per issue and user over the issues whose root_obj_key is in the set, written
        // into the SQL as text; only users of the company count.
        val sql = """
                SELECT its.issue_obj_key, u.user_name, u.user_id, u.user_key, SUM(its.rt) AS rt_sum
                FROM issue_time_sheet its
                INNER JOIN issue i ON its.issue_obj_key = i.issue_obj_key
                INNER JOIN tm_user u ON u.user_key = its.user_key
                WHERE i.root_obj_key IN (%s)
                AND u.company_key = :companyKey
                GROUP BY its.issue_obj_key, u.user_name, u.user_id, u.user_key""".formatted(rootObjKeys.stream()
                .map(Object::toString)
                .collect(Collectors.joining(",")));
        val params = new MapSqlParameterSource("companyKey", companyKey);
        val data = Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql, params);
        return postProcess(data);
    }

    @Override
    public List<Map<String, Object>> queryReport2Entry(int companyKey, Set<Integer> userKeys, Timestamp startReportDate, Timestamp endReportDate) {
        if (userKeys.isEmpty()) {
            return new ArrayList<>();
        }
        // Starting from tm_user with LEFT JOINs keeps a requested user who has no time sheet rows
        // at all. Such a row has a null report_obj_key, passes the first branch of the date test,
        // and postProcess turns its null sum and issue key into 0. Other rows are summed per
        // issue, user and report date inside the inclusive range, earliest date first.
        val sql = """
                SELECT its.issue_obj_key, u.user_name, u.user_id, u.user_key, its.report_date, SUM(its.rt) AS rt_sum
                FROM tm_user u
                LEFT JOIN issue_time_sheet its ON u.user_key = its.user_key
                LEFT JOIN issue i ON its.issue_obj_key = i.issue_obj_key
                WHERE u.user_key IN (%s)
                AND (its.report_obj_key IS NULL OR its.report_date BETWEEN :startReportDate AND :endReportDate)
                AND u.company_key = :companyKey
                GROUP BY its.issue_obj_key, u.user_name, u.user_id, u.user_key, its.report_date
                ORDER BY its.report_date
                """.formatted(userKeys.stream()
                .map(Object::toString)
                .collect(Collectors.joining(",")));
        val params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("startReportDate", startReportDate)
                .addValue("endReportDate", endReportDate);
        var data = Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForList(sql, params);
        return postProcess(data);
    }
}
