/*
 * Stores and loads saved task reports, customized reports and the per-user frequent-report marker
 * rows in freq_report, and counts tasks, topics and documents per workflow state. Every method
 * builds its SQL text in a StringBuilder, binds values by name through a MapSqlParameterSource and
 * passes rows to BeanPropertyRowMapper.newInstance for the result type; batchUpdateTaskReport
 * alone uses positional JDBC parameters. The three task-report loaders share the column list from
 * generateTaskReportSQL and each appends its own WHERE clause. A task report is visible to its
 * owner or when is_public is 'Y'; createTaskReport stores 'N' and setTaskReportPublicFlag changes
 * it. Most brief and customized-report reads outer-join freq_report, so set_as_freq_rpt_count
 * carries fr.user_key from a matching marker row, or NULL when none matched.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.CustomizedReport;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.ObjectCountByState;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TaskReportBrief;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Holds no state besides a logger, so no method depends on an earlier call; each works only from
 * its arguments and the JDBC templates it inherits. An update or delete whose WHERE clause matches
 * nothing changes zero rows and returns without error.
 */
@Repository
public class TaskReportDao extends DaoBase implements TaskReportDaoIF {
    private static final Logger _cat = LoggerFactory.getLogger(TaskReportDao.class);

    /**
     * Returns the shared SELECT over task_report with no WHERE clause. Callers append a clause
     * that starts with a space, and the trailing newline keeps "task_report" and "WHERE" apart.
     * The _flag and public_flag aliases are the names the row mapper receives for those columns,
     * while inserts and updates write the bare column names such as show_task_id and is_public.
     * Because it is protected and non-static, an override in a subclass changes the columns read
     * by both loadTaskReport forms and by loadTaskReportsByReportSet together.
     */
    protected String generateTaskReportSQL() {
        String _sql = " SELECT company_key, \n" +
                "     user_key, \n" +
                "     proj_obj_key, \n" +
                "     uda_set, \n" +
                "     report_key, \n" +
                "     report_name, \n" +
                "     query, \n" +
                "     task_attrs, \n" +
                "     topic_attrs, \n" +
                "     format, \n" +
                "     email_time, \n" +
                "     repeat_type, \n" +
                "     repeat_modifier, \n" +
                "     email_to, \n" +
                "     email_list,\n" +
                "     show_task_id AS show_task_id_flag, \n" +
                "     show_task_desc AS show_task_desc_flag, \n" +
                "     show_created_at AS show_created_at_flag, \n" +
                "     show_created_by AS show_created_by_flag, \n" +
                "     show_last_modified_at AS show_last_modified_at_flag, \n" +
                "     show_topic_owner, \n" +
                "     show_owner, \n" +
                "     show_state, \n" +
                "     show_path, \n" +
                "     show_is_archived AS show_is_archived_flag, \n" +
                "     show_task_filter, \n" +
                "     grouping_attrs, \n" +
                "     sorting_attrs, \n" +
                "     is_public AS public_flag, \n" +
                "     show_wbs_code, \n" +
                "     show_task_status \n" +
                " FROM task_report \n";
        return _sql;
    }

    /**
     * Loads one report for a viewer within a project: the row must carry the report key and the
     * project, and be either owned by userKey or public.
     */
    @Override
    public TaskReport loadTaskReport(int reportKey, int userKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateTaskReportSQL());
        _sql.append(" WHERE report_key = :reportKey \n");
        // The parentheses are needed because AND binds tighter than OR; without them, any public
        // report would satisfy the WHERE clause whatever its key or project.
        _sql.append("     AND (user_key = :userKey OR is_public = 'Y') \n");
        _sql.append("     AND proj_obj_key = :projObjKey");

        // queryForObject expects exactly one row. A key that is missing, private to another user
        // or in another project raises an exception instead of returning null. Each :name
        // placeholder needs an entry in the parameter source; the order of the addValue calls does
        // not matter.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("projObjKey", projObjKey).addValue("reportKey", reportKey).addValue("userKey", userKey), BeanPropertyRowMapper.newInstance(TaskReport.class));

    }

    /**
     * Loads a report by report_key alone, with no owner, visibility, project or company test, so
     * any check on whether the user may see it happens in the caller. queryForObject again throws
     * unless exactly one row matches.
     */
    @Override
    public TaskReport loadTaskReport(int reportKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateTaskReportSQL());
        _sql.append(" WHERE report_key = :reportKey");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("reportKey", reportKey), BeanPropertyRowMapper.newInstance(TaskReport.class));

    }

    /**
     * Lists the reports a user can see in one project and report set, each with a marker column
     * telling whether this same user has marked it frequent.
     */
    @Override
    public List<TaskReportBrief> loadTaskReportBriefs(int companyKey, int userKey, int projObjKey, int udaSet) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT tr.report_key, \n");
        _sql.append("     tr.user_key, \n");
        _sql.append("     tr.report_name, \n");
        _sql.append("     tr.repeat_type, \n");
        _sql.append("     tr.is_public AS public_flag, \n");
        // Carries the caller's own key when one of their marker rows joined, and NULL otherwise.
        // For example, user 7 gets 7 in this column only for reports that appear in their
        // freq_report rows.
        _sql.append("     fr.user_key AS set_as_freq_rpt_count\n");
        _sql.append(" FROM task_report tr \n");
        _sql.append(" LEFT OUTER JOIN freq_report fr ON (\n");
        _sql.append("     fr.company_key = tr.company_key \n");
        _sql.append("     AND fr.report_key = tr.report_key \n");
        // The user test sits in the ON clause, not in WHERE, so reports this user never marked
        // still appear, with a NULL marker. Moved into WHERE, the NULL-extended rows would fail
        // the test and only marked reports would remain.
        _sql.append("     AND fr.user_key = :userKey \n");
        _sql.append(" ) \n");
        _sql.append(" WHERE tr.company_key = :companyKey \n");
        // Applies the same parenthesised owner-or-public rule as loadTaskReport, so other users'
        // private reports are left out.
        _sql.append("     AND (tr.user_key = :userKey OR tr.is_public = 'Y') \n");
        _sql.append("     AND tr.proj_obj_key = :projObjKey \n");
        _sql.append("     AND tr.uda_set = :udaSet \n");
        // With the values 'N' and 'Y', private reports sort before public ones, and each group is
        // alphabetical by report name.
        _sql.append(" ORDER BY tr.is_public ASC, tr.report_name ASC");

        // The same :userKey value serves both the ON clause and the WHERE clause, so binding it
        // once covers both.
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey).addValue("projObjKey", projObjKey).addValue("udaSet", udaSet), BeanPropertyRowMapper.newInstance(TaskReportBrief.class));
    }

    /**
     * Works like loadTaskReportBriefs, but takes a set of owners as literal SQL text. The frequent
     * marker comes from each report's owner rather than from a viewing user.
     */
    @Override
    public List<TaskReportBrief> findTaskReportBriefsByUserKeys(int companyKey, int projObjKey, int udaSet, final Literal userKeys) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT tr.report_key, \n");
        _sql.append("     tr.user_key, \n");
        _sql.append("     tr.report_name, \n");
        _sql.append("     tr.repeat_type, \n");
        _sql.append("     tr.is_public AS public_flag, \n");
        _sql.append("     fr.user_key AS set_as_freq_rpt_count \n");
        _sql.append("     FROM task_report tr \n");
        // The WHERE clause tests only tr columns, so rows that exist only in freq_report have NULL
        // tr values and are dropped. Here the FULL OUTER JOIN therefore returns the same rows as a
        // LEFT OUTER JOIN.
        _sql.append("     FULL OUTER JOIN freq_report fr ON (\n");
        _sql.append("     fr.company_key = tr.company_key AND fr.report_key = tr.report_key \n");
        // Matching fr.user_key to tr.user_key means set_as_freq_rpt_count holds the owner's key
        // only when the owner marked their own report; markers other users set on it do not show.
        _sql.append("     AND fr.user_key = tr.user_key \n");
        _sql.append("     ) \n");
        _sql.append(" WHERE tr.company_key = :companyKey \n");
        // The text of userKeys goes inside IN (...) exactly as given; it is not a bound parameter.
        // It must already read as a comma-separated list of keys, for example "3,7,12". When
        // userKeys is null the IN test is left out and only public reports match.
        _sql.append(" AND (");
        if (userKeys != null) {
            _sql.append("tr.user_key IN (").append(userKeys.toString()).append(") OR ");
        }
        // The closing parenthesis is appended in both branches, so the OR group stays balanced
        // whether or not the IN test was added.
        _sql.append("tr.is_public = 'Y') \n");
        _sql.append("     AND tr.proj_obj_key = :projObjKey \n");
        _sql.append("     AND tr.uda_set = :udaSet \n");
        _sql.append(" ORDER BY tr.is_public ASC, tr.report_name ASC");

        // No userKey is bound because the owner list is already part of the SQL text; only the
        // companyKey, projObjKey and udaSet placeholders remain to fill.
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("udaSet", udaSet), BeanPropertyRowMapper.newInstance(TaskReportBrief.class));
    }

    /**
     * Lists every report of a project in the company, private or public, of any owner and any
     * uda_set. The owner's own frequent marker is joined as in findTaskReportBriefsByUserKeys.
     */
    @Override
    public List<TaskReportBrief> loadTaskReportBriefsByProject(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT tr.report_key, \n");
        _sql.append("     tr.user_key, \n");
        _sql.append("     tr.report_name, \n");
        _sql.append("     tr.repeat_type, \n");
        _sql.append("     tr.is_public AS public_flag, \n");
        _sql.append("     fr.user_key AS set_as_freq_rpt_count \n");
        _sql.append(" FROM task_report tr \n");
        _sql.append(" FULL OUTER JOIN freq_report fr ON (\n");
        _sql.append("     fr.company_key = tr.company_key AND fr.report_key = tr.report_key \n");
        _sql.append("     AND fr.user_key = tr.user_key \n");
        _sql.append(" ) \n");
        _sql.append(" WHERE tr.company_key = :companyKey \n");
        _sql.append(" AND tr.proj_obj_key = :projObjKey \n");
        _sql.append(" ORDER BY tr.is_public ASC, tr.report_name ASC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey), BeanPropertyRowMapper.newInstance(TaskReportBrief.class));
    }

    /**
     * Lists reports in every project that the user owns or that are public in the company. The
     * marker column reflects each report's owner, so for another user's public report it shows
     * that owner's marker, not userKey's.
     */
    @Override
    public List<TaskReportBrief> loadTaskReportBriefsByUser(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT tr.report_key, \n");
        _sql.append("     tr.user_key, \n");
        _sql.append("     tr.report_name, \n");
        _sql.append("     tr.repeat_type, \n");
        _sql.append("     tr.is_public AS public_flag, \n");
        _sql.append("     fr.user_key AS set_as_freq_rpt_count \n");
        _sql.append(" FROM task_report tr \n");
        _sql.append(" FULL OUTER JOIN freq_report fr ON (\n");
        _sql.append("      fr.company_key = tr.company_key AND fr.report_key = tr.report_key \n");
        _sql.append("      AND fr.user_key = tr.user_key \n");
        _sql.append(" ) \n");
        _sql.append(" WHERE tr.company_key = :companyKey \n");
        _sql.append(" AND (tr.user_key = :userKey OR tr.is_public = 'Y') \n");
        _sql.append(" ORDER BY tr.is_public ASC, tr.report_name ASC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey), BeanPropertyRowMapper.newInstance(TaskReportBrief.class));
    }

    /**
     * Loads one customized report of a company, together with a key from freq_report when a marker
     * row joins.
     */
    @Override
    public CustomizedReport loadCustomizedReport(int companyKey, int reportKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT cr.company_key, \n");
        _sql.append("     cr.report_key, \n");
        _sql.append("     cr.report_name, \n");
        _sql.append("     cr.query, \n");
        _sql.append("     cr.created_by, \n");
        _sql.append("     cr.cmd_view_rpt, \n");
        _sql.append("     cr.cmd_edit_rpt, \n");
        _sql.append("     cr.is_public_rpe_flag, \n");
        _sql.append("     cr.is_cross_proj_rpt,\n");
        _sql.append("     cr.to_be_public_rpt_flag, \n");
        // The alias exposes the to_be_frequentropt_flag column as to_be_freq_rpt_flag to the row
        // mapper; createCustomizedReport fills the same column from its toBeFreqRptFlag argument.
        _sql.append("     cr.to_be_frequentropt_flag AS to_be_freq_rpt_flag, \n");
        _sql.append("     cr.auth_to_user_groups, \n");
        _sql.append("     cr.auth_to_org_keys, \n");
        _sql.append("     cr.auth_to_level,\n");
        _sql.append("     fr.user_key AS set_as_freq_rpt_count \n");
        _sql.append(" FROM customized_report cr \n");
        // The join has no user or project condition, so set_as_freq_rpt_count takes fr.user_key
        // from a marker row for this report set by any user, or NULL when none joins.
        _sql.append(" LEFT OUTER JOIN freq_report fr ON (\n");
        _sql.append("      fr.company_key = cr.company_key AND fr.report_key = cr.report_key \n");
        _sql.append(" ) \n");
        _sql.append(" WHERE cr.company_key = :companyKey \n");
        _sql.append(" AND cr.report_key = :reportKey");

        // queryForObject throws when the company has no customized report with this key, so
        // callers get an exception rather than null.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("reportKey", reportKey), BeanPropertyRowMapper.newInstance(CustomizedReport.class));
    }

    /**
     * Lists every customized report of the company, cross-project or not, with userKey's own
     * frequent marker joined in.
     */
    @Override
    public List<CustomizedReport> loadCustomizedReports(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT cr.company_key, \n");
        _sql.append("     cr.report_key, \n");
        _sql.append("     cr.report_name, \n");
        _sql.append("     cr.query, \n");
        _sql.append("     cr.created_by, \n");
        _sql.append("     cr.cmd_view_rpt, \n");
        _sql.append("     cr.cmd_edit_rpt, \n");
        _sql.append("     cr.is_public_rpe_flag, \n");
        _sql.append("     cr.is_cross_proj_rpt, \n");
        _sql.append("     cr.to_be_public_rpt_flag, \n");
        _sql.append("     cr.to_be_frequentropt_flag AS to_be_freq_rpt_flag, \n");
        _sql.append("     cr.auth_to_user_groups, \n");
        _sql.append("     cr.auth_to_org_keys, \n");
        _sql.append("     cr.auth_to_level,\n");
        _sql.append("     fr.user_key AS set_as_freq_rpt_count \n");
        _sql.append(" FROM customized_report cr \n");
        _sql.append(" FULL OUTER JOIN freq_report fr ON (\n");
        _sql.append("      fr.company_key = cr.company_key \n");
        _sql.append("      AND fr.report_key = cr.report_key \n");
        // As in loadTaskReportBriefs, the user test sits in the ON clause, so reports without this
        // user's marker keep a NULL marker. The WHERE test on cr.company_key drops freq-only rows,
        // so only customized_report rows are returned.
        _sql.append("      AND fr.user_key = :userKey \n");
        _sql.append(" ) \n");
        _sql.append(" WHERE cr.company_key = :companyKey \n");
        // With 'N' and 'Y' values, project reports sort before cross-project ones, and each group
        // is in ascending report key order.
        _sql.append(" ORDER BY is_cross_proj_rpt,report_key ASC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey), BeanPropertyRowMapper.newInstance(CustomizedReport.class));
    }

    /**
     * Works like loadCustomizedReports restricted to rows whose is_cross_proj_rpt is 'Y', ordered
     * by report key only.
     */
    @Override
    public List<CustomizedReport> loadCrossProjCustomizedReports(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT cr.company_key, \n");
        _sql.append("     cr.report_key, \n");
        _sql.append("     cr.report_name, \n");
        _sql.append("     cr.query, \n");
        _sql.append("     cr.created_by, \n");
        _sql.append("     cr.cmd_view_rpt, \n");
        _sql.append("     cr.cmd_edit_rpt, \n");
        _sql.append("     cr.is_public_rpe_flag, \n");
        _sql.append("     cr.is_cross_proj_rpt, \n");
        _sql.append("     cr.to_be_public_rpt_flag, \n");
        _sql.append("     cr.to_be_frequentropt_flag AS to_be_freq_rpt_flag, \n");
        _sql.append("     cr.auth_to_user_groups, \n");
        _sql.append("     cr.auth_to_org_keys, \n");
        _sql.append("     cr.auth_to_level,\n");
        _sql.append("     fr.user_key AS set_as_freq_rpt_count \n");
        _sql.append(" FROM customized_report cr \n");
        _sql.append(" FULL OUTER JOIN freq_report fr ON (\n");
        _sql.append("      fr.company_key = cr.company_key \n");
        _sql.append("      AND fr.report_key = cr.report_key \n");
        _sql.append("      AND fr.user_key = :userKey \n");
        _sql.append(" ) \n");
        _sql.append(" WHERE cr.company_key = :companyKey \n");
        _sql.append("     AND cr.is_cross_proj_rpt = 'Y' \n");
        _sql.append("     ORDER BY cr.report_key ASC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey), BeanPropertyRowMapper.newInstance(CustomizedReport.class));
    }

    /**
     * Lists the company's project-specific customized reports (is_cross_proj_rpt 'N'), with the
     * marker userKey set for them in project projObjKey.
     */
    @Override
    public List<CustomizedReport> loadProjCustomizedReports(int companyKey, int projObjKey, int userKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT cr.company_key, \n");
        _sql.append("     cr.report_key, \n");
        _sql.append("     cr.report_name, \n");
        _sql.append("     cr.query, \n");
        _sql.append("     cr.created_by, \n");
        _sql.append("     cr.cmd_view_rpt, \n");
        _sql.append("     cr.cmd_edit_rpt, \n");
        _sql.append("     cr.is_public_rpe_flag, \n");
        _sql.append("     cr.is_cross_proj_rpt, \n");
        _sql.append("     cr.to_be_public_rpt_flag, \n");
        _sql.append("     cr.to_be_frequentropt_flag AS to_be_freq_rpt_flag, \n");
        _sql.append("     cr.auth_to_user_groups, \n");
        _sql.append("     cr.auth_to_org_keys, \n");
        _sql.append("     cr.auth_to_level,\n");
        _sql.append("     fr.user_key AS set_as_freq_rpt_count \n");
        _sql.append(" FROM customized_report cr \n");
        _sql.append(" FULL OUTER JOIN freq_report fr ON (\n");
        _sql.append("      fr.company_key = cr.company_key AND \n");
        // Including proj_obj_key in the ON clause means a marker set in another project does not
        // count. For example, a marker row (report 12, user 7, project 40) shows for projObjKey 40
        // and gives NULL for projObjKey 41.
        _sql.append("      fr.proj_obj_key = :projObjKey AND \n");
        _sql.append("      fr.report_key = cr.report_key AND \n");
        _sql.append("      fr.user_key = :userKey) \n");
        _sql.append(" WHERE cr.company_key = :companyKey \n");
        _sql.append(" AND cr.is_cross_proj_rpt = 'N' \n");
        _sql.append(" ORDER BY cr.report_key ASC");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey).addValue("projObjKey", projObjKey), BeanPropertyRowMapper.newInstance(CustomizedReport.class));
    }

    /**
     * Lists project-specific customized reports without joining freq_report, so the result has no
     * set_as_freq_rpt_count column for the mapper to fill.
     */
    @Override
    public List<CustomizedReport> loadProjCustomizedReports(int companyKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT cr.company_key, \n");
        _sql.append("     cr.report_key, \n");
        _sql.append("     cr.report_name, \n");
        _sql.append("     cr.query, \n");
        _sql.append("     cr.created_by, \n");
        _sql.append("     cr.cmd_view_rpt, \n");
        _sql.append("     cr.cmd_edit_rpt, \n");
        _sql.append("     cr.is_public_rpe_flag, \n");
        _sql.append("     cr.is_cross_proj_rpt, \n");
        _sql.append("     cr.to_be_public_rpt_flag, \n");
        _sql.append("     cr.to_be_frequentropt_flag AS to_be_freq_rpt_flag, \n");
        _sql.append("     cr.auth_to_user_groups, \n");
        _sql.append("     cr.auth_to_org_keys, \n");
        _sql.append("     cr.auth_to_level \n");
        _sql.append(" FROM customized_report cr \n");
        _sql.append(" WHERE cr.company_key = :companyKey \n");
        _sql.append("   AND cr.is_cross_proj_rpt = 'N' \n");
        _sql.append(" ORDER BY cr.report_key ASC");

        // requireNonNull turns a null template into a NullPointerException here. The cast throws
        // ClassCastException if the inherited getter returns an object that is not a
        // NamedParameterJdbcTemplate.
        return ((NamedParameterJdbcTemplate) Objects.requireNonNull(getNamedParameterJdbcTemplate())).query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey), BeanPropertyRowMapper.newInstance(CustomizedReport.class));
    }

    /**
     * Removes the customized report row for the company and key. freq_report rows that point at it
     * are left in place; deleteFreqReports(companyKey, reportKey) is the method that clears those.
     */
    @Override
    public void deleteCustomizedReport(int companyKey, int reportKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" DELETE FROM customized_report \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append(" AND report_key = :reportKey");

        SqlParameterSource params = new MapSqlParameterSource("reportKey", reportKey).addValue("companyKey", companyKey);

        // update returns the affected row count, which is discarded here, so deleting a key that
        // does not exist completes silently.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Builds the user's frequent-report list as the UNION of five SELECTs, one for each kind of
     * row a marker can point at. The branch is chosen by is_customized_report_flag and by whether
     * proj_obj_key is positive or zero.
     */
    @Override
    public List<FreqReport> loadFrequentReports(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT fr.company_key, \n");
        _sql.append("     fr.user_key, \n");
        _sql.append("     fr.report_key, \n");
        _sql.append("     tr.report_name, \n");
        _sql.append("     fr.proj_obj_key, \n");
        _sql.append("     p.proj_name, \n");
        _sql.append("     fr.is_customized_report_flag AS is_customized_rpt_flag \n");
        // Comma-separated FROM lists with join conditions in WHERE act as inner joins, so a marker
        // whose report or project row is missing produces no row in that branch.
        _sql.append(" FROM freq_report fr, project p, task_report tr \n");
        _sql.append(" WHERE fr.company_key = :companyKey \n");
        _sql.append("     AND fr.user_key = :userKey \n");
        _sql.append("     AND fr.is_customized_report_flag = 'N' \n");
        // Branches for proj_obj_key > 0 join project to read its name; the branches for 0 select a
        // blank instead. A marker with a negative proj_obj_key, or a flag other than 'Y' or 'N',
        // matches none of the five branches.
        _sql.append("     AND fr.proj_obj_key > 0 \n");
        _sql.append("     AND p.proj_obj_key = fr.proj_obj_key \n");
        _sql.append("     AND tr.report_key = fr.report_key \n");
        // UNION, unlike UNION ALL, removes duplicate result rows. The column names of the whole
        // result come from the first SELECT, so later branches' values are returned under
        // proj_name and is_customized_rpt_flag.
        _sql.append(" UNION \n");
        _sql.append(" SELECT fr.company_key, \n");
        _sql.append("     fr.user_key, \n");
        _sql.append("     fr.report_key, \n");
        _sql.append("     cr.report_name, \n");
        _sql.append("     fr.proj_obj_key, \n");
        _sql.append("     p.proj_name, \n");
        _sql.append("     fr.is_customized_report_flag AS is_customized_rpt_flag \n");
        _sql.append(" FROM freq_report fr, project p, customized_report cr \n");
        _sql.append(" WHERE fr.company_key = :companyKey \n");
        _sql.append("     AND fr.user_key = :userKey \n");
        _sql.append("     AND fr.is_customized_report_flag = 'Y' \n");
        _sql.append("     AND fr.proj_obj_key > 0 \n");
        _sql.append("     AND p.proj_obj_key = fr.proj_obj_key \n");
        _sql.append("     AND cr.report_key = fr.report_key \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT fr.company_key, \n");
        _sql.append("     fr.user_key, \n");
        _sql.append("     fr.report_key, \n");
        _sql.append("     cr.report_name, \n");
        _sql.append("     fr.proj_obj_key, \n");
        // A single-space literal fills the proj_name position for markers with proj_obj_key 0,
        // since they join no project row.
        _sql.append("     ' ', \n");
        _sql.append("     fr.is_customized_report_flag AS is_customized_rpt_flag \n");
        _sql.append(" FROM freq_report fr, customized_report cr \n");
        _sql.append(" WHERE fr.company_key = :companyKey \n");
        _sql.append("     AND fr.user_key = :userKey \n");
        _sql.append("     AND fr.is_customized_report_flag = 'Y' \n");
        _sql.append("     AND fr.proj_obj_key = 0 \n");
        _sql.append("     AND cr.report_key = fr.report_key \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT fr.company_key, \n");
        _sql.append("     fr.user_key, \n");
        _sql.append("     fr.report_key, \n");
        _sql.append("     rr.report_name, \n");
        _sql.append("     fr.proj_obj_key, \n");
        _sql.append("     ' ', \n");
        _sql.append("     fr.is_customized_report_flag AS is_customized_rpt_flag \n");
        // A marker with flag 'N' and proj_obj_key 0 is matched against both res_report and
        // mars_report. If its key exists in both tables, two rows with different names result,
        // because UNION merges only identical rows.
        _sql.append(" FROM freq_report fr, res_report rr \n");
        _sql.append(" WHERE fr.company_key = :companyKey \n");
        _sql.append("     AND fr.user_key = :userKey \n");
        _sql.append("     AND fr.is_customized_report_flag = 'N' \n");
        _sql.append("     AND fr.proj_obj_key = 0 \n");
        _sql.append("     AND rr.report_key = fr.report_key \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT fr.company_key, \n");
        _sql.append("     fr.user_key, \n");
        _sql.append("     fr.report_key, \n");
        _sql.append("     mr.report_name, \n");
        _sql.append("     fr.proj_obj_key, \n");
        _sql.append("     ' ', \n");
        _sql.append("     fr.is_customized_report_flag AS is_customized_rpt_flag \n");
        _sql.append(" FROM freq_report fr, mars_report mr \n");
        _sql.append(" WHERE fr.company_key = :companyKey \n");
        _sql.append("     AND fr.user_key = :userKey \n");
        _sql.append("     AND fr.is_customized_report_flag = 'N' \n");
        _sql.append("     AND fr.proj_obj_key = 0 \n");
        _sql.append("     AND mr.report_key = fr.report_key");

        // Returns an empty list when the user has no markers; the row order is unspecified because
        // the statement has no ORDER BY.
        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey), BeanPropertyRowMapper.newInstance(FreqReport.class));
    }

    /**
     * Returns the user's raw marker rows of every kind and project without joining any report
     * table, so no report_name or proj_name is read. The flag column keeps its table name instead
     * of the is_customized_rpt_flag alias used by loadFrequentReports.
     */
    @Override
    public List<FreqReport> loadOnlyFreqReportsByUser(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT fr.company_key, \n");
        _sql.append("     fr.user_key, \n");
        _sql.append("     fr.report_key, \n");
        _sql.append("     fr.proj_obj_key, \n");
        _sql.append("     fr.is_customized_report_flag \n");
        _sql.append(" FROM freq_report fr \n");
        _sql.append(" WHERE fr.company_key = :companyKey \n");
        _sql.append("     AND fr.user_key = :userKey \n");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey), BeanPropertyRowMapper.newInstance(FreqReport.class));
    }

    /**
     * Reads the user's markers whose report_key matches a mars_report row. Unlike the matching
     * loadFrequentReports branch, it does not test is_customized_report_flag or proj_obj_key.
     */
    @Override
    public List<FreqReport> loadMarsFreqReports(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT fr.company_key, \n");
        _sql.append("     fr.user_key, \n");
        _sql.append("     fr.report_key, \n");
        _sql.append("     mr.report_name, \n");
        _sql.append("     fr.proj_obj_key, \n");
        _sql.append("     ' ', \n");
        _sql.append("     fr.is_customized_report_flag \n");
        _sql.append(" FROM freq_report fr, mars_report mr \n");
        _sql.append(" WHERE fr.company_key = :companyKey \n");
        _sql.append("     AND fr.user_key = :userKey \n");
        _sql.append("     AND mr.report_key = fr.report_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey), BeanPropertyRowMapper.newInstance(FreqReport.class));
    }

    /**
     * Single-row form of loadMarsFreqReports for one report key. queryForObject throws when the
     * user has no marker for the key, when the key has no mars_report row, or when more than one
     * row joins.
     */
    @Override
    public FreqReport loadMarsFreqReport(int companyKey, int userKey, int reportKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT fr.company_key, \n");
        _sql.append("     fr.user_key, \n");
        _sql.append("     fr.report_key, \n");
        _sql.append("     mr.report_name, \n");
        _sql.append("     fr.proj_obj_key, \n");
        _sql.append("     ' ', \n");
        _sql.append("     fr.is_customized_report_flag \n");
        _sql.append(" FROM freq_report fr, mars_report mr \n");
        _sql.append(" WHERE fr.company_key = :companyKey \n");
        _sql.append("     AND fr.user_key = :userKey \n");
        _sql.append("     AND fr.report_key = :reportKey \n");
        _sql.append("     AND mr.report_key = fr.report_key");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("reportKey", reportKey).addValue("userKey", userKey), BeanPropertyRowMapper.newInstance(FreqReport.class));
    }

    /**
     * Works like loadMarsFreqReports against res_report: it returns every marker of the user whose
     * report_key exists in res_report, with no flag or project filter.
     */
    @Override
    public List<FreqReport> loadResourceFreqReports(int companyKey, int userKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT fr.company_key, \n");
        _sql.append("     fr.user_key, \n");
        _sql.append("     fr.report_key, \n");
        _sql.append("     rr.report_name, \n");
        _sql.append("     fr.proj_obj_key, \n");
        _sql.append("     ' ', \n");
        _sql.append("     fr.is_customized_report_flag \n");
        _sql.append(" FROM freq_report fr, res_report rr \n");
        _sql.append(" WHERE fr.company_key = :companyKey \n");
        _sql.append("     AND fr.user_key = :userKey \n");
        _sql.append("     AND rr.report_key = fr.report_key");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey), BeanPropertyRowMapper.newInstance(FreqReport.class));
    }

    /**
     * Single-row form of loadResourceFreqReports; queryForObject throws unless exactly one marker
     * row joins a res_report row for this key.
     */
    @Override
    public FreqReport loadResourceFreqReport(int companyKey, int userKey, int reportKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT fr.company_key, \n");
        _sql.append("     fr.user_key, \n");
        _sql.append("     fr.report_key, \n");
        _sql.append("     rr.report_name, \n");
        _sql.append("     fr.proj_obj_key, \n");
        _sql.append("     ' ', \n");
        _sql.append("     fr.is_customized_report_flag \n");
        _sql.append(" FROM freq_report fr, res_report rr \n");
        _sql.append(" WHERE fr.company_key = :companyKey \n");
        _sql.append("     AND fr.user_key = :userKey \n");
        _sql.append("     AND fr.report_key = :reportKey \n");
        _sql.append("     AND rr.report_key = fr.report_key");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("reportKey", reportKey).addValue("userKey", userKey), BeanPropertyRowMapper.newInstance(FreqReport.class));
    }

    /**
     * Inserts a task report with every display option taken from the arguments, and with the key
     * supplied by the caller. The email schedule columns are not listed, so a new row gets the
     * table's defaults for them until updateTaskReportEmailInfo sets them.
     */
    @Override
    public void createTaskReport(int companyKey, int userKey, int projObjKey, int udaSet, int reportKey, String reportName, String query, String taskAttrs, String topicAttrs, String format, String showTaskIDFlag, String showTaskDescFlag, String showCreatedAtFlag, String showCreatedByFlag, String showLastModifiedAtFlag, String showIsArchivedFlag, String showTaskFilter, String showTopicOwner, String showOwner, String showState, String showPath, String groupingAttrs, String sortingAttrs, String showWbsCode, String showTaskStatus) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(" INSERT INTO task_report ( \n");
        _sql.append("     company_key, \n");
        _sql.append("     user_key, \n");
        _sql.append("     proj_obj_key, \n");
        _sql.append("     uda_set, \n");
        _sql.append("     report_key, \n");
        _sql.append("     report_name, \n");
        _sql.append("     query, \n");
        _sql.append("     task_attrs,\n");
        _sql.append("     topic_attrs,\n");
        _sql.append("     format, \n");
        _sql.append("     show_task_id, \n");
        _sql.append("     show_task_desc, \n");
        _sql.append("     show_created_at, \n");
        _sql.append("     show_created_by, \n");
        _sql.append("     show_last_modified_at, \n");
        _sql.append("     show_is_archived, \n");
        _sql.append("     show_task_filter, \n");
        _sql.append("     show_topic_owner, \n");
        _sql.append("     show_owner, \n");
        _sql.append("     show_state, \n");
        _sql.append("     show_path, \n");
        _sql.append("     grouping_attrs, \n");
        _sql.append("     sorting_attrs, \n");
        _sql.append("     is_public, \n");
        _sql.append("     show_wbs_code, \n");
        _sql.append("     show_task_status \n");
        _sql.append("     ) \n");
        // The VALUES list pairs with the column list by position, not by name, so both lists must
        // keep the same order; for example, show_is_archived is followed by show_task_filter in
        // both.
        _sql.append("     VALUES(\n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :userKey, \n");
        _sql.append("     :projObjKey, \n");
        _sql.append("     :udaSet, \n");
        _sql.append("     :reportKey, \n");
        _sql.append("     :reportName, \n");
        _sql.append("     :query, \n");
        _sql.append("     :taskAttrs, \n");
        _sql.append("     :topicAttrs, \n");
        _sql.append("     :format, \n");
        _sql.append("     :showTaskIDFlag, \n");
        _sql.append("     :showTaskDescFlag, \n");
        _sql.append("     :showCreatedAtFlag, \n");
        _sql.append("     :showCreatedByFlag, \n");
        _sql.append("     :showLastModifiedAtFlag, \n");
        _sql.append("     :showIsArchivedFlag, \n");
        _sql.append("     :showTaskFilter, \n");
        _sql.append("     :showTopicOwner, \n");
        _sql.append("     :showOwner, \n");
        _sql.append("     :showState, \n");
        _sql.append("     :showPath,\n");
        _sql.append("     :groupingAttrs, \n");
        _sql.append("     :sortingAttrs, \n");
        // is_public is written as the literal 'N', so every new report starts private to its
        // owner; setTaskReportPublicFlag is the way to share it.
        _sql.append("     'N', \n");
        _sql.append("     :showWbsCode, \n");
        _sql.append("     :showTaskStatus \n");
        _sql.append("     )");

        // All 25 placeholders need a matching addValue; a missing name makes the template raise an
        // exception before the statement runs. A null String argument is bound as SQL NULL.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey).addValue("userKey", userKey).addValue("projObjKey", projObjKey).addValue("udaSet", udaSet).addValue("reportKey", reportKey).addValue("reportName", reportName).addValue("query", query).addValue("taskAttrs", taskAttrs).addValue("topicAttrs", topicAttrs).addValue("format", format).addValue("showTaskIDFlag", showTaskIDFlag).addValue("showTaskDescFlag", showTaskDescFlag).addValue("showCreatedAtFlag", showCreatedAtFlag).addValue("showCreatedByFlag", showCreatedByFlag).addValue("showLastModifiedAtFlag", showLastModifiedAtFlag).addValue("showIsArchivedFlag", showIsArchivedFlag).addValue("showTaskFilter", showTaskFilter).addValue("showTopicOwner", showTopicOwner).addValue("showOwner", showOwner).addValue("showState", showState).addValue("showPath", showPath).addValue("groupingAttrs", groupingAttrs).addValue("sortingAttrs", sortingAttrs).addValue("showWbsCode", showWbsCode).addValue("showTaskStatus", showTaskStatus);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Inserts a customized report. is_public_rpe_flag starts as the literal 'N' and is changed
     * only through updateCustomizedReport, while to_be_public_rpt_flag takes the caller's value.
     */
    @Override
    public void createCustomizedReport(int companyKey, int reportKey, int createdBy, String cmdViewRpt, String cmdEditRpt, String reportName, String query, String toBePublicRptFlag, String toBeFreqRptFlag, String isCrossProjRpt, String authToUserGroupKeys, String authToOrgKeys, int authToLevel) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" INSERT INTO customized_report ( \n");
        _sql.append("     company_key, \n");
        _sql.append("     report_key, \n");
        _sql.append("     report_name, \n");
        _sql.append("     query, \n");
        _sql.append("     created_by, \n");
        _sql.append("     cmd_view_rpt, \n");
        _sql.append("     cmd_edit_rpt, \n");
        _sql.append("     to_be_public_rpt_flag,\n");
        _sql.append("     to_be_frequentropt_flag,\n");
        _sql.append("     is_cross_proj_rpt, \n");
        _sql.append("     is_public_rpe_flag, \n");
        _sql.append("     auth_to_user_groups, \n");
        _sql.append("     auth_to_org_keys, \n");
        _sql.append("     auth_to_level \n");
        _sql.append(" ) VALUES(\n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :reportKey, \n");
        _sql.append("     :reportName, \n");
        _sql.append("     :query, \n");
        _sql.append("     :createdBy, \n");
        _sql.append("     :cmdViewRpt, \n");
        _sql.append("     :cmdEditRpt, \n");
        _sql.append("     :toBePublicRptFlag, \n");
        _sql.append("     :toBeFreqRptFlag, \n");
        _sql.append("     :isCrossProjRpt, \n");
        _sql.append("     'N', \n");
        _sql.append("     :authToUserGroupKeys, \n");
        _sql.append("     :authToOrgKeys, \n");
        _sql.append("     :authToLevel \n");
        _sql.append(" )");

        // The int arguments such as createdBy and authToLevel are boxed when added, so those
        // columns never receive NULL from this method.
        final SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("reportKey", reportKey).addValue("reportName", reportName).addValue("query", query).addValue("createdBy", createdBy).addValue("cmdViewRpt", cmdViewRpt).addValue("cmdEditRpt", cmdEditRpt).addValue("toBePublicRptFlag", toBePublicRptFlag).addValue("toBeFreqRptFlag", toBeFreqRptFlag).addValue("isCrossProjRpt", isCrossProjRpt).addValue("authToUserGroupKeys", authToUserGroupKeys).addValue("authToOrgKeys", authToOrgKeys).addValue("authToLevel", authToLevel);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Adds one marker row. The flag and proj_obj_key decide which loadFrequentReports branch
     * returns it: for example, createFreqReport(1, 12, 7, 0, "Y") comes back through the
     * customized-report branch with a blank project name.
     */
    @Override
    public void createFreqReport(int companyKey, int reportKey, int userKey, int projObjKey, String isCustomizedReportFlag) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" INSERT INTO freq_report ( \n");
        _sql.append("     company_key, \n");
        _sql.append("     report_key, \n");
        _sql.append("     user_key, \n");
        _sql.append("      proj_obj_key, \n");
        _sql.append("      is_customized_report_flag \n");
        _sql.append(" ) VALUES(\n");
        _sql.append("     :companyKey, \n");
        _sql.append("     :reportKey, \n");
        _sql.append("     :userKey, \n");
        _sql.append("     :projObjKey, \n");
        _sql.append("     :isCustomizedReportFlag \n");
        _sql.append(" )");

        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("reportKey", reportKey).addValue("userKey", userKey).addValue("projObjKey", projObjKey).addValue("isCustomizedReportFlag", isCustomizedReportFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes every marker of this user for the report key, whatever its project or flag; for
     * example, markers for report 12 in projects 40 and 41 are both removed.
     */
    @Override
    public void deleteFreqReport(int companyKey, int reportKey, int userKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM freq_report \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("    AND user_key = :userKey \n");
        _sql.append("    AND report_key = :reportKey");

        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("reportKey", reportKey).addValue("userKey", userKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes the markers of all users for the report key in the company, regardless of
     * is_customized_report_flag, so markers for any kind of report that shares the key are removed
     * as well.
     */
    @Override
    public void deleteFreqReports(int companyKey, int reportKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" DELETE FROM freq_report \n");
        _sql.append(" WHERE    company_key = :companyKey \n");
        _sql.append(" AND report_key = :reportKey");

        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey).addValue("reportKey", reportKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Rewrites the name, query and every display setting of a report. The row is matched on key,
     * owner and project, so only the owner's row in that project changes; visibility, uda_set and
     * the email schedule are left untouched.
     */
    @Override
    public void updateTaskReport(int reportKey, int userKey, int projObjKey, String reportName, String query, String taskAttrs, String topicAttrs, String format, String showTaskIDFlag, String showTaskDescFlag, String showCreatedAtFlag, String showCreatedByFlag, String showLastModifiedAtFlag, String showIsArchivedFlag, String showTaskFilter, String showTopicOwner, String showOwner, String showState, String showPath, String groupingAttrs, String sortingAttrs, String showWbsCode, String showTaskState) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE task_report \n");
        _sql.append("     SET report_name = :reportName, \n");
        _sql.append("     query = :query, \n");
        _sql.append("     task_attrs = :taskAttrs, \n");
        _sql.append("     topic_attrs = :topicAttrs, \n");
        _sql.append("     format = :format, \n");
        _sql.append("     show_task_id = :showTaskIDFlag, \n");
        _sql.append("     show_task_desc = :showTaskDescFlag, \n");
        _sql.append("     show_created_at = :showCreatedAtFlag, \n");
        _sql.append("     show_created_by = :showCreatedByFlag, \n");
        _sql.append("     show_last_modified_at = :showLastModifiedAtFlag, \n");
        _sql.append("     show_is_archived = :showIsArchivedFlag, \n");
        _sql.append("     show_task_filter = :showTaskFilter, \n");
        _sql.append("     show_topic_owner = :showTopicOwner, \n");
        _sql.append("     show_owner = :showOwner, \n");
        _sql.append("     show_state = :showState, \n");
        _sql.append("     show_path =  :showPath, \n");
        _sql.append("     grouping_attrs = :groupingAttrs, \n");
        _sql.append("     sorting_attrs = :sortingAttrs, \n");
        _sql.append("     show_wbs_code = :showWbsCode, \n");
        // The showTaskState argument is written to show_task_status; the placeholder and the
        // addValue key are both "showTaskState", and they must stay equal to each other, not to
        // the column name.
        _sql.append("     show_task_status = :showTaskState \n");
        _sql.append("     WHERE report_key = :reportKey \n");
        _sql.append("     AND user_key = :userKey \n");
        _sql.append("     AND proj_obj_key = :projObjKey");

        final SqlParameterSource params = new MapSqlParameterSource().addValue("reportName", reportName).addValue("query", query).addValue("taskAttrs", taskAttrs).addValue("topicAttrs", topicAttrs).addValue("format", format).addValue("showTaskIDFlag", showTaskIDFlag).addValue("showTaskDescFlag", showTaskDescFlag).addValue("showCreatedAtFlag", showCreatedAtFlag).addValue("showCreatedByFlag", showCreatedByFlag).addValue("showLastModifiedAtFlag", showLastModifiedAtFlag).addValue("showIsArchivedFlag", showIsArchivedFlag).addValue("showTaskFilter", showTaskFilter).addValue("showTopicOwner", showTopicOwner).addValue("showOwner", showOwner).addValue("showState", showState).addValue("showPath", showPath).addValue("groupingAttrs", groupingAttrs).addValue("sortingAttrs", sortingAttrs).addValue("showWbsCode", showWbsCode).addValue("showTaskState", showTaskState).addValue("reportKey", reportKey).addValue("userKey", userKey).addValue("projObjKey", projObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Updates a customized report's name, query, public flag and authorisation fields. created_by,
     * the cmd columns and is_cross_proj_rpt keep the values they were created with.
     */
    @Override
    public void updateCustomizedReport(int reportKey, String reportName, String query, String isPublicRpeFlag, String authToUserGroupKeys, String authToOrgKeys, int authToLevel) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE customized_report \n");
        _sql.append("    SET report_name = :reportName, \n");
        _sql.append("     query = :query, \n");
        _sql.append("     is_public_rpe_flag = :isPublicRpeFlag, \n");
        _sql.append("     auth_to_user_groups = :authToUserGroupKeys, \n");
        _sql.append("     auth_to_org_keys = :authToOrgKeys, \n");
        _sql.append("     auth_to_level = :authToLevel \n");
        // The match is on report_key alone, with no company test, so every customized_report row
        // carrying that key is updated.
        _sql.append(" WHERE report_key = :reportKey");

        final SqlParameterSource params = new MapSqlParameterSource().addValue("reportName", reportName).addValue("query", query).addValue("isPublicRpeFlag", isPublicRpeFlag).addValue("authToUserGroupKeys", authToUserGroupKeys).addValue("authToOrgKeys", authToOrgKeys).addValue("authToLevel", authToLevel).addValue("reportKey", reportKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Sets the email schedule of one report, matched on key, owner and project.
     * generateTaskReportSQL reads these columns back as email_time, repeat_type, repeat_modifier,
     * email_to and email_list.
     */
    @Override
    public void updateTaskReportEmailInfo(int reportKey, int userKey, int projObjKey, int emailTime, int repeatType, String repeatModifier, String emailTo, String emailList) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE task_report \n");
        _sql.append("     SET email_time = :emailTime, \n");
        _sql.append("     repeat_type = :repeatType, \n");
        _sql.append("     repeat_modifier = :repeatModifier, \n");
        _sql.append("     email_to = :emailTo, \n");
        _sql.append("     email_list = :emailList \n");
        _sql.append(" WHERE report_key = :reportKey \n");
        _sql.append("     AND user_key = :userKey \n");
        _sql.append("     AND proj_obj_key = :projObjKey");

        final SqlParameterSource params = new MapSqlParameterSource().addValue("emailTime", emailTime).addValue("repeatType", repeatType).addValue("repeatModifier", repeatModifier).addValue("emailTo", emailTo).addValue("emailList", emailList).addValue("reportKey", reportKey).addValue("userKey", userKey).addValue("projObjKey", projObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Deletes the report only when userKey owns it in that project, so a call by a non-owner
     * matches no row and deletes nothing. freq_report markers that point at the report are not
     * touched here.
     */
    @Override
    public void deleteTaskReport(int reportKey, int userKey, int projObjKey) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(" DELETE FROM task_report \n");
        _sql.append(" WHERE report_key = :reportKey \n");
        _sql.append("     AND user_key = :userKey \n");
        _sql.append("     AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource().addValue("reportKey", reportKey).addValue("userKey", userKey).addValue("projObjKey", projObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Only the owner's row in the project changes. The readers test is_public = 'Y', so any value
     * that doesn't compare equal to 'Y' keeps the report visible to its owner alone.
     */
    @Override
    public void setTaskReportPublicFlag(int reportKey, int userKey, int projObjKey, String publicFlag) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE task_report \n");
        _sql.append("     SET is_public = :publicFlag \n");
        _sql.append(" WHERE report_key = :reportKey \n");
        _sql.append("     AND user_key = :userKey \n");
        _sql.append("     AND proj_obj_key = :projObjKey");

        SqlParameterSource params = new MapSqlParameterSource("publicFlag", publicFlag).addValue("reportKey", reportKey).addValue("userKey", userKey).addValue("projObjKey", projObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Counts non-archived tasks per workflow state for one project and report set, giving one row
     * per state with its display text. For example, four tasks in state 3 and two in state 5 give
     * two rows with taskcount 4 and 2.
     */
    @Override
    public List<ObjectCountByState> loadTaskCountsByState(int companyKey, int projObjKey, int udaSet) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT t.state_key, \n");
        _sql.append("       s.display AS state_name, \n");
        _sql.append("       count(*) AS taskcount \n");
        _sql.append(" FROM task t, state_def s \n");
        _sql.append(" WHERE t.company_key = :companyKey \n");
        _sql.append("      AND t.proj_obj_key = :projObjKey \n");
        _sql.append("      AND t.uda_set = :udaSet \n");
        // The inner join drops tasks whose state_key is NULL, 0 or absent from state_def;
        // loadTaskCountWithEmptyState counts the NULL and 0 cases separately.
        _sql.append("      AND (s.state_key = t.state_key) \n");
        _sql.append("      AND t.is_archived_flag = 'N' \n");
        // display must be grouped along with state_key because it is selected without an
        // aggregate; each distinct pair of state_key and display gives one row.
        _sql.append(" GROUP BY t.state_key,s.display");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("udaSet", udaSet), BeanPropertyRowMapper.newInstance(ObjectCountByState.class));

    }

    /**
     * count(*) without GROUP BY returns one row even when no task matches, so queryForObject
     * receives exactly one row and taskcount is then 0.
     */
    @Override
    public ObjectCountByState loadTaskCountWithEmptyState(int companyKey, int projObjKey, int udaSet) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT -1, \n");
        _sql.append("       '' AS state_name, \n");
        _sql.append("       count(*) AS taskcount \n");
        _sql.append(" FROM task  \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("      AND proj_obj_key = :projObjKey \n");
        _sql.append("      AND uda_set = :udaSet \n");
        _sql.append("      AND is_archived_flag = 'N' \n");
        // Only NULL and 0 states are counted here, so a state_key missing from state_def is
        // counted neither here nor by loadTaskCountsByState.
        _sql.append("      AND (state_key IS NULL OR state_key=0)");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey).addValue("udaSet", udaSet), BeanPropertyRowMapper.newInstance(ObjectCountByState.class));
    }

    /**
     * The topic counterpart of loadTaskCountsByState, with no uda_set filter. It counts topics
     * whatever their is_doc_holder_flag, while loadTopicCountWithEmptyState counts only those with
     * 'N'.
     */
    @Override
    public List<ObjectCountByState> loadTopicCountsByState(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.state_key, \n");
        _sql.append("       s.display AS state_name, \n");
        _sql.append("       count(*) AS taskcount \n");
        _sql.append(" FROM topic t, state_def s \n");
        _sql.append(" WHERE t.company_key = :companyKey \n");
        _sql.append("      AND t.proj_obj_key = :projObjKey \n");
        _sql.append("      AND (s.state_key = t.state_key) \n");
        _sql.append("      AND t.is_archived_flag = 'N' \n");
        _sql.append(" GROUP BY t.state_key,s.display");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey), BeanPropertyRowMapper.newInstance(ObjectCountByState.class));
    }

    /**
     * Returns one row with the number of stateless topics, as loadTaskCountWithEmptyState does for
     * tasks; taskcount is 0 when none match.
     */
    @Override
    public ObjectCountByState loadTopicCountWithEmptyState(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT -1, \n");
        _sql.append("       '' AS state_name, \n");
        _sql.append("       count(*) AS taskcount \n");
        _sql.append(" FROM topic  \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("      AND proj_obj_key = :projObjKey \n");
        _sql.append("      AND is_archived_flag = 'N' \n");
        // Topics whose is_doc_holder_flag is not 'N' are left out of this count only, not out of
        // the per-state counts.
        _sql.append("      AND is_doc_holder_flag = 'N' \n");
        _sql.append("      AND (state_key IS NULL OR state_key=0)");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey), BeanPropertyRowMapper.newInstance(ObjectCountByState.class));
    }

    /**
     * Counts documents per state under a root object, limited to non-archived, top-level
     * (is_subdoc 'N') and uploaded documents whose doc_type is not 6.
     */
    @Override
    public List<ObjectCountByState> loadDocCountsByState(int companyKey, int rootObjKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT d.state_key, \n");
        _sql.append("       s.display AS state_name, \n");
        _sql.append("       count(*) as taskcount \n");
        _sql.append(" FROM tm_doc d, state_def s \n");
        _sql.append(" WHERE d.company_key = :companyKey \n");
        _sql.append("      AND d.root_obj_key = :rootObjKey \n");
        _sql.append("      AND (s.state_key = d.state_key) \n");
        // Matching company_key as well as state_key ties each document to its own company's
        // state_def row, which the task and topic counts do not require.
        _sql.append("      AND d.company_key = s.company_key \n");
        _sql.append("      AND d.is_archived_flag = 'N' \n");
        _sql.append("      AND d.is_subdoc = 'N' \n");
        _sql.append("      AND d.uploaded_flag = 'Y' \n");
        _sql.append("      AND d.doc_type <> 6 \n");
        _sql.append(" GROUP BY d.state_key,s.display");

        return getNamedParameterJdbcTemplate().query(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey), BeanPropertyRowMapper.newInstance(ObjectCountByState.class));
    }

    /**
     * Applies the same filters as loadDocCountsByState to documents with a NULL or 0 state; it
     * returns exactly one row, with a count of 0 when nothing matches.
     */
    @Override
    public ObjectCountByState loadDocCountWithEmptyState(int companyKey, int rootObjKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT -1, \n");
        _sql.append("       '', \n");
        _sql.append("       count(*) as taskcount \n");
        _sql.append(" FROM tm_doc  \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("      AND root_obj_key = :rootObjKey \n");
        _sql.append("      AND is_archived_flag = 'N' \n");
        _sql.append("      AND is_subdoc = 'N' \n");
        _sql.append("      AND uploaded_flag = 'Y' \n");
        _sql.append("      AND doc_type <> 6 \n");
        _sql.append("      AND (state_key IS NULL OR state_key=0)");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), new MapSqlParameterSource("companyKey", companyKey).addValue("rootObjKey", rootObjKey), BeanPropertyRowMapper.newInstance(ObjectCountByState.class));
    }

    /**
     * Loads full rows of every report userKey owns in the company and report set, across all
     * projects. Public reports of other users are left out, and the list is unordered and empty
     * when nothing matches.
     */
    @Override
    public List<TaskReport> loadTaskReportsByReportSet(int companyKey, int userKey, int udaSet) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateTaskReportSQL());
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND user_key = :userKey \n");
        _sql.append("     AND uda_set = :udaSet \n");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("udaSet", udaSet);

        return getNamedParameterJdbcTemplate().query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(TaskReport.class));

    }

    /**
     * Moves ownership of the listed reports from userKey to targetUserKey within the company,
     * sending one statement per key as a single JDBC batch.
     */
    @Override
    public void batchUpdateTaskReport(final int companyKey, final int userKey, final int targetUserKey, final List<Integer> reportKeysForUpdateTaskReport) {

        StringBuilder _sql = new StringBuilder();

        // Positional ? markers are used because BatchPreparedStatementSetter fills a
        // PreparedStatement directly, and the 1-based indexes in setValues must follow the order
        // of the markers here.
        _sql.append(" UPDATE task_report SET \n");
        _sql.append(" user_key = ? \n");
        _sql.append(" WHERE company_key = ? AND \n");
        _sql.append(" user_key = ? AND \n");
        _sql.append(" report_key = ? \n");


        // getBatchSize sets how many times setValues runs, with i from 0 to size-1. For example,
        // keys [5, 9] with userKey 3 and targetUserKey 8 run two updates, moving report 5 and then
        // report 9 from user 3 to user 8.
        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setInt(1, targetUserKey);
                ps.setInt(2, companyKey);
                ps.setInt(3, userKey);
                // get(i) unboxes an Integer, so a null element throws NullPointerException while
                // the batch is being built. A key that userKey does not own simply updates zero
                // rows.
                ps.setInt(4, reportKeysForUpdateTaskReport.get(i));
            }

            @Override
            public int getBatchSize() {
                // An empty list gives a batch size of 0 and no statement runs; a null list throws
                // NullPointerException here.
                return reportKeysForUpdateTaskReport.size();
            }
        };


        // Uses the plain JdbcTemplate because this SQL has positional markers rather than :name
        // placeholders; the per-statement row counts returned by batchUpdate are discarded.
        getJdbcTemplate().batchUpdate(_sql.toString(), setter);
    }
}
