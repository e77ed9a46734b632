package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueQueryV2;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Repository for worksheet issues. Every reader shares one SELECT built by
 * generateWorkSheetIssueQueryString, and each method appends its own WHERE clause. Every result
 * row is mapped by IssueRowMapper.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

    protected static final String UDAs_SQL;

    protected String generateWorkSheetIssueQueryString(boolean withAction) {
        StringBuilder sql = new StringBuilder();
        // Selected columns never come from the action table, so the extra rows produced by the
        // action join repeat existing rows. DISTINCT collapses those repeats back to one row per
        // issue.
        if (withAction)
            sql.append("SELECT DISTINCT \n");
        else
            sql.append("SELECT \n");

        sql.append("    isu.company_key, \n");
        sql.append("    c.language, \n");
        sql.append("    c.timezone_id, \n");
        sql.append("    isu.issue_obj_key, \n");
        sql.append("    isu.root_obj_key, \n");
        sql.append("    wsa.wsa_name, \n");
        sql.append("    isu.parent_obj_key, \n");
        sql.append("    isu.process_key, \n");
        sql.append("    isu.process_instance_key, \n");
        sql.append("    isu.workflow_state_key, \n");
        sql.append("    isu.workflow_state_instance_key, \n");
        sql.append("    isu.issue_state_key, \n");
        sql.append("    isd.state_name, \n");
        sql.append("    pro.process_id, \n");
        sql.append("    pro.process_name, \n");
        sql.append("    s.display, \n");
        sql.append("    s.is_multi_decision_flag, \n");
        sql.append("    isd.is_finish_state_flag, \n");
        sql.append("    isd.is_terminate_state_flag, \n");
        sql.append("    s.is_finished_state_flag, \n");
        sql.append("    s.is_rejected_state_flag, \n");
        sql.append("    td.deadline, \n");
        sql.append("    tow.todo_owner, \n");
        sql.append("    isu.priority, \n");
        sql.append("    ip.summary, \n");
        sql.append("    isu.summary, \n");

        // Owner
        sql.append("    isu.owner, \n");
        sql.append("    ou.user_id, \n");
        sql.append("    ou.user_name, \n");
        sql.append("    ou.org_obj_key, \n");
        sql.append("    ouorg.org_name, \n");

        // Manager
        sql.append("    isu.manager, \n");
        sql.append("    mu.user_id AS managerID, \n");
        sql.append("    mu.user_name AS manager_name, \n");
        sql.append("    mu.org_obj_key, \n");
        sql.append("    muorg.org_name, \n");

        // Creator
        sql.append("    isu.created_by, \n");
        sql.append("    cu.user_id, \n");
        sql.append("    cu.user_name, \n");
        sql.append("    isu.created_at, \n");

        sql.append("    o.obj_type, \n");

        // WorkSheet Manager
        sql.append("    wsa.wsa_owner_key, \n");
        // This constant keeps a column slot between the worksheet owner key and the group owner
        // key, so later column positions stay fixed.
        sql.append("    0, \n");
        sql.append("    wsam.wsam_owner_key, \n");

        // Time
        sql.append("    isu.plan_start, \n");
        sql.append("    isu.plan_finish, \n");
        sql.append("    isu.actual_finish, \n");
        sql.append("    isu.issue_type, \n");
        sql.append("    it.issue_type_name, \n");

        sql.append("    it.processing_mode, \n");
        sql.append("    isu.visibility, \n");
        sql.append("    isu.knowledge_type, \n");
        // UDAs_SQL is pasted into the select list as is, so it must end with a trailing comma.
        // Several output columns share a name (summary, user_id, org_obj_key, org_name), so they
        // can only be told apart by position. Adding, removing or reordering any column shifts
        // every column after it.
        sql.append(MarsDao.UDAs_SQL);

        sql.append("     isu.description, \n");
        sql.append("     isu.solution, \n");
        sql.append("     isu.memo, \n");
        sql.append("     wsa.taskflow_enabled_flag, \n");
        sql.append("     wou.org_obj_key, \n"); // org of worksheet manager
        sql.append("     wsa.wsa_enabled_flag,   \n");

        sql.append("     isu.is_archived_flag, \n");

        sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n");

        sql.append("     isu.last_modified_at, \n");
        sql.append("     isu.originator_key, \n");
        sql.append("     isu.originator_type, \n");
        sql.append("     it.show_attachment_flag, \n");

        // An issue with no matching process instance reads as 'N' here instead of null.
        sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");

        // operation error info
        sql.append("     isu.error_code, \n");
        sql.append("     isu.error_message, \n");

        sql.append("     mi.meeting_instance_key, \n");
        sql.append("     mi.summary, \n");
        sql.append("     mi.start_date, \n");
        sql.append("     mi.start_time, \n");
        sql.append("     it.show_signature_record_flag \n");
        sql.append(" FROM issue isu \n");

        // Join company for language
        sql.append(" JOIN company c ON c.company_key = isu.company_key \n");

        if (withAction)
            sql.append(" LEFT JOIN action a ON a.issue_obj_key = isu.issue_obj_key \n");

        // Join owner and user org
        sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
        sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");

        if (withAction)
            sql.append(" LEFT JOIN tm_user aou ON (aou.user_key = a.owner)");

        sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key \n");
        sql.append("                                  AND ouorg.org_obj_key = ou.org_obj_key \n");
        sql.append("                                  AND ouorg.type = ou.org_type) \n");

        sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key \n");
        sql.append("                                  AND muorg.org_obj_key = mu.org_obj_key \n");
        sql.append("                                  AND muorg.type = mu.org_type) \n");

        // The aou and aouorg aliases exist only when withAction is true. The org filter that toSQL
        // adds whenever allChildOrgKeyList is non-empty refers to aouorg, so that filter needs the
        // withAction form of the query.
        if (withAction) {
            sql.append(" LEFT JOIN organization aouorg ON (aouorg.company_key = isu.company_key \n");
            sql.append("                                   AND aouorg.org_obj_key = aou.org_obj_key \n");
            sql.append("                                   AND aouorg.type = aou.org_type)");
        }
        // Join creator
        sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");

        // Join issue type
        sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");

        // Join issue_state_def
        sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key \n");
        sql.append("                                   AND isd.state_key = isu.issue_state_key) \n");

        // Join To-do
        sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key \n");
        sql.append("                        AND td.process_instance_key = isu.process_instance_key) \n");

        // Join TODOOwner
        sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key \n");
        sql.append("                              AND tow.obj_type = 10 \n");
        sql.append("                              AND tow.obj_key = isu.issue_obj_key) \n");

        // Join process for workflow
        sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key \n");
        sql.append("                           AND pro.process_key = isu.process_key) \n");

        // Join process_instance
        sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");

        // Join state_instance
        sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");

        // Join issue priority
        sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key \n");
        sql.append("                                 AND ip.priority_key = isu.priority) \n");

        // Join worksheet app
        sql.append(" LEFT JOIN worksheet_app wsa ON wsa.wsa_obj_key = isu.root_obj_key \n");
        sql.append(" LEFT JOIN tm_user wou ON wou.user_key = wsa.wsa_owner_key \n");

        // Join worksheet app group
        sql.append(" LEFT JOIN (select wsam_owner_key, wsam_obj_key from wsa_master) wsam on (wsam.wsam_obj_key = isu.parent_obj_key) \n");

        // Join obj_ref
        sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");

        sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");

        return sql.toString();
    }

    /*
    Only display the issue in latest days.

    -1 Denote View All items.
    0  Denote View today's items.
    */
    public String computeQueryNewestRange(int latest) {

        // A negative value, such as -1, adds no date filter at all.
        if (latest < 0)
            return "";

        // Digits and colons are not SimpleDateFormat pattern letters, so the time part is printed
        // literally. Every bound therefore falls on midnight or on 23:59:59 of a day in the JVM
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00");// 2011-09-30 00:00:00
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");// 2011-09-30 23:59:59

        String currentDateStr = formatter2.format(new java.util.Date());

        // Partial (latest > 0)
        final long DAY_IN_MS = 1000l * 60l * 60l * 24l;

        // latest is widened to long before the multiply, so large day counts do not overflow int.
        // For example, latest = 0 covers today from 00:00:00 to 23:59:59. latest = 3 starts at
        // midnight three days before today and ends at today's 23:59:59.
        java.util.Date latestDate = new java.util.Date(System.currentTimeMillis() - (latest * DAY_IN_MS));
        String latestDateStr = formatter.format(latestDate);

        return String.format(" AND isu.last_modified_at BETWEEN '%s' AND '%s'", latestDateStr, currentDateStr);
    }

    public String computeLastModifiedQueryV2(IssueQueryV2 q) {

        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59");

        // Both values are epoch milliseconds, and 0 or below means "not set". Each bound is
        // widened to the whole day: from 00:00:00 on the from-day through 23:59:59 on the to-day.
        if (q.lastModifiedTo > 0 && q.lastModifiedFrom > 0)
            return String.format(" AND isu.last_modified_at BETWEEN '%s' AND '%s'", fromFormat.format(new Timestamp(q.lastModifiedFrom)), toFormat.format(new Timestamp(q.lastModifiedTo)));
        else if (q.lastModifiedFrom > 0)
            return String.format(" AND isu.last_modified_at >= '%s' ", fromFormat.format(new Timestamp(q.lastModifiedFrom)));
        else if (q.lastModifiedTo > 0)
            return String.format(" AND isu.last_modified_at <= '%s' ", toFormat.format(new Timestamp(q.lastModifiedTo)));
        else
            return "";
    }

    @Override
    public String toSQL(IssueQuery query) {

        // Every clause begins with " AND", so the result can only be appended after an existing
        // WHERE condition.
        StringBuilder extraWhere = new StringBuilder();

        // Compulsory. No doubt!
        extraWhere.append(" AND isu.issue_type = ").append(query.issueTypeKey);

        // Root obj key is compulsory no doubt.
        extraWhere.append (String.format(" AND (isu.root_obj_key = %d) \n", query.rootObjKey));

        // Optional
        if (query.parentObjKey > 0)
            extraWhere.append(String.format(" AND (isu.parent_obj_key = %d) \n", query.parentObjKey));

        // This reuses the day window from computeQueryNewestRange; a negative latest leaves it
        // out.
        extraWhere.append(computeQueryNewestRange(query.latest));

        // Issue Visibility
        if (query.excludeClassified)
            extraWhere.append(" AND isu.visibility <> 'C' \n");

        if (query.allChildOrgKeyList != null && !query.allChildOrgKeyList.isEmpty())
            extraWhere.append(String.format(
                    " AND (ouorg.org_obj_key IN (%1$s) OR muorg.org_obj_key IN (%1$s) OR aouorg.org_obj_key IN (%1$s)) \n",
                    CtuUtil.joinTokens(query.allChildOrgKeyList, ",")));

        // Only IssueQueryV2 carries the explicit last-modified bounds. A plain IssueQuery gets the
        // day window alone.
        if (query instanceof IssueQueryV2 qv2)
            extraWhere.append(computeLastModifiedQueryV2(qv2));

        return extraWhere.toString();
    }

    @Override
    public List<Issue> findWorkSheetIssuesByCompany(final int companyKey, IssueQuery query) {

        String workSheetIssueSql = generateWorkSheetIssueQueryString(true);// true: with action

        String sql = workSheetIssueSql + " WHERE isu.company_key = :companyKey \n " + toSQL(query);
        final SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);

        final IssueRowMapper rowMapper = new IssueRowMapper();
        // requireNonNull fails here with a NullPointerException if no template is configured,
        // instead of at some later call.
        List<Issue> issueList = Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, rowMapper);

        return issueList;
    }

    @Override
    public List<Issue> findWorkSheetIssuesByUser(final int companyKey, final int userKey, IssueQuery query) {
        String workSheetIssueSql = generateWorkSheetIssueQueryString(false);// false: without action

        String sql = workSheetIssueSql + " WHERE isu.company_key = :companyKey \n " + toSQL(query);

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        final IssueRowMapper rowMapper = new IssueRowMapper();
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, rowMapper);
    }

    @Override
    public List<Issue> findWorkSheetIssuesByIssueType(final int companyKey, final int workSheetObjKey, final int issueTypeKey) {
        String workSheetIssueSql = generateWorkSheetIssueQueryString(false);// false: without action
        String sql = workSheetIssueSql //
                + " WHERE isu.company_key = :companyKey \n" //
                + "   AND isu.root_obj_key = :workSheetObjKey \n" //
                + "   AND isu.issue_type = :issueTypeKey";

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey) //
                .addValue("workSheetObjKey", workSheetObjKey) //
                .addValue("issueTypeKey", issueTypeKey);

        final IssueRowMapper rowMapper = new IssueRowMapper();

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, rowMapper);
    }

    // get multi issue from obj_key(s).
    @Override
    public List<Issue> findWorkSheetIssuesByIssueObjKeys(final int companyKey, final Set<Integer> issueObjKeys) {

        // An empty set returns at once, because "IN ()" is not valid SQL. The same guard appears
        // in every method below that builds an IN list.
        if (issueObjKeys.size() == 0)
            return new ArrayList<>();

        String workSheetIssueSql = generateWorkSheetIssueQueryString(false);// false: no action
        final StringBuilder sql = new StringBuilder();
        sql.append(workSheetIssueSql);
        sql.append(" WHERE isu.company_key = :companyKey \n");
        sql.append("     AND isu.issue_obj_key IN (")
                .append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        final IssueRowMapper rowMapper = new IssueRowMapper();
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql.toString(), params, rowMapper);
    }

    @Override
    public List<Issue> findWorkSheetIssuesByRootObjKeys(final int companyKey, final Set<Integer> rootObjKeys) {
        if (rootObjKeys.size() == 0)
            return new ArrayList<>();

        final String sql = generateWorkSheetIssueQueryString(false) +//
                " WHERE isu.company_key = :companyKey \n" +//
                "     AND isu.root_obj_key IN (" +//
                rootObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) +//
                ")";

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        final IssueRowMapper rowMapper = new IssueRowMapper();
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, rowMapper);
    }

    // create new issue from user input.
    @Override
    public int createIssue(final int companyKey, final int issueObjKey, final int rootObjKey, final int parentObjKey, final int priority, final String summary, final int ownerKey, final int managerKey, final int createdBy, final Timestamp planStart, final Timestamp planFinish, final Timestamp actualFinish, final int type, final String visibility, final String knowledgeType, final int processKey, final int issueStateKey, final String[] udaValues, final String description, final String solution, final String memo) {

        final StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO issue( \n");
        sql.append("     company_key, \n");
        sql.append("     issue_obj_key, \n");
        sql.append("     root_obj_key, \n");
        sql.append("     parent_obj_key, \n");
        sql.append("     priority, \n");
        sql.append("     summary, \n");
        sql.append("     owner, \n");
        sql.append("     manager, \n");
        sql.append("     created_by, \n");
        sql.append("     plan_start, \n");
        sql.append("     plan_finish, \n");
        sql.append("     actual_finish, \n");
        sql.append("     issue_type, \n");
        sql.append("     visibility, \n");
        sql.append("     knowledge_type, \n");
        sql.append("     process_key, \n");
        sql.append("     issue_state_key, \n");
        // The column list and the placeholder list must keep the same order: fixed columns, uda0
        // to uda199, then description, solution and memo.
        for (int i = 0; i < 200; ++i)
            sql.append("     uda").append(i).append(", \n");
        sql.append("     description, \n");
        sql.append("     solution, \n");
        sql.append("     memo \n");
        sql.append(" ) VALUES ( \n");
        sql.append("     :companyKey, \n");
        sql.append("     :issueObjKey, \n");
        sql.append("     :rootObjKey, \n");
        sql.append("     :parentObjKey, \n");
        sql.append("     :priority, \n");
        sql.append("     :summary, \n");
        sql.append("     :ownerKey, \n");
        sql.append("     :managerKey, \n");
        sql.append("     :createdBy, \n");
        sql.append("     :planStart, \n");
        sql.append("     :planFinish, \n");
        sql.append("     :actualFinish, \n");
        sql.append("     :type, \n");
        sql.append("     :visibility, \n");
        sql.append("     :knowledgeType, \n");
        sql.append("     :processKey, \n");
        sql.append("     :issueStateKey, \n");
        for (int i = 0; i < 200; ++i)
            sql.append("     :uda").append(i).append(", \n");
        sql.append("     :description, \n");
        sql.append("     :solution, \n");
        sql.append("     :memo \n");
        sql.append(" )");

        MapSqlParameterSource params = new MapSqlParameterSource() //
                .addValue("companyKey", companyKey) //
                .addValue("issueObjKey", issueObjKey) //
                .addValue("rootObjKey", rootObjKey) //
                .addValue("parentObjKey", parentObjKey) //
                .addValue("priority", priority) //
                .addValue("summary", summary) //
                .addValue("ownerKey", ownerKey) //
                .addValue("managerKey", managerKey) //
                .addValue("createdBy", createdBy) //
                .addValue("planStart", planStart) //
                .addValue("planFinish", planFinish) //
                .addValue("actualFinish", actualFinish) //
                .addValue("type", type) //
                .addValue("visibility", visibility) //
                .addValue("knowledgeType", knowledgeType) //
                .addValue("processKey", processKey) //
                .addValue("issueStateKey", issueStateKey) //
                .addValue("description", description) //
                .addValue("solution", solution) //
                .addValue("memo", memo);

        // udaValues needs at least 200 elements, or this loop throws
        // ArrayIndexOutOfBoundsException. Elements past index 199 are ignored.
        for (int i = 0; i < 200; ++i)
            params.addValue("uda" + i, udaValues[i]);

        // Returns the number of rows inserted.
        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public Issue loadWorkSheetIssue(final int issueObjKey) {

        StringBuilder sql = new StringBuilder();
        sql.append(generateWorkSheetIssueQueryString(false));// false: no action
        sql.append(" WHERE isu.issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource("issueObjKey", issueObjKey);

        // Spring's queryForObject throws if the query returns no row or more than one row, rather
        // than returning null.
        return getNamedParameterJdbcTemplate().queryForObject(sql.toString(), params, new IssueRowMapper());
    }

    @Override
    public int setIssuesArchiveFlag(final Set<Integer> issueObjKeys, final boolean archived) {

        if (issueObjKeys.size() == 0)
            return 0;

        final StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE issue \n");
        sql.append(" SET is_archived_flag = :isArchivedFlag \n");
        sql.append(" WHERE issue_obj_key IN (")
                .append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");

        // The flag is stored as 'Y' or 'N'.
        final SqlParameterSource params = new MapSqlParameterSource("isArchivedFlag", archived ? "Y" : "N");

        // Returns how many issues were updated. This update has no company filter.
        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public int updateWorkSheetIssueProcessKey(int companyKey, int issueObjKey, int processKey) {

        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE issue \n");
        sql.append(" SET process_key = :processKey \n");
        sql.append(" WHERE company_key = :companyKey");
        sql.append("   AND issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey) //
                .addValue("issueObjKey", issueObjKey) //
                .addValue("processKey", processKey);

        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    @Override
    public Map<Integer, Integer> getParentObjKeys(final int companyKey, Set<Integer> issueObjKeys) {

        final Map<Integer, Integer> result = new HashMap<>();
        if (issueObjKeys.size() == 0)
            return result;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT issue_obj_key, parent_obj_key FROM issue \n");
        sql.append("WHERE company_key = :companyKey \n");
        sql.append("  AND issue_obj_key IN (")
                .append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);
        // The row mapper fills the map directly and returns null, so the list that query returns
        // is discarded. An issue key with no matching row is simply absent from the map.
        getNamedParameterJdbcTemplate().query(sql.toString(), params, (rs, i) -> {
            result.put(rs.getInt(1), rs.getInt(2));
            return null;
        });

        return result;
    }

    @Override
    public Map<Integer, Integer> getWorkSheetIssueCount(final int companyKey, Set<Integer> parentObjKeys) {

        final Map<Integer, Integer> result = new HashMap<>();
        if (parentObjKeys.size() == 0)
            return result;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT parent_obj_key, COUNT(issue_obj_key) FROM issue \n");
        sql.append("WHERE company_key = :companyKey \n");
        sql.append("  AND parent_obj_key IN (")
                .append(parentObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");
        sql.append("GROUP BY parent_obj_key \n");

        final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

        // A parent with no issues gets no row from GROUP BY, so it is absent from the map rather
        // than mapped to 0.
        getNamedParameterJdbcTemplate().query(sql.toString(), params, (rs, i) -> {
            result.put(rs.getInt(1), rs.getInt(2));
            return null;
        });

        return result;
    }

    @Override
    public int moveWorkSheetIssue(int companyKey, Set<Integer> issueObjKeys, int parentObjKey) {

        if (issueObjKeys.size() == 0)
            return 0;

        final StringBuilder sql = new StringBuilder();
        sql.append("UPDATE issue \n");
        sql.append("SET parent_obj_key = :parentObjKey \n");
        sql.append("WHERE company_key = :companyKey");
        sql.append("  AND issue_obj_key IN (")
                .append(issueObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");

        final SqlParameterSource params = new MapSqlParameterSource() //
                .addValue("companyKey", companyKey) //
                .addValue("parentObjKey", parentObjKey);

        // Returns how many issues were moved. Keys that do not belong to companyKey are left
        // unchanged.
        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

}
