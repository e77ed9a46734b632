package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeTagFile;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MeetingClassification;
import com.fenmetia.tm.data.MeetingRoom;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for issue types, priorities, processes, state definitions, meeting lookups and
 * modification logs. Every key argument is bound as a named parameter. The only SQL text built
 * from arguments is the extraWhere fragment and the conditions the wrapper methods assemble.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

    /**
     * Loads tag files for one project. A file is returned only when the project link and the issue
     * type are both unarchived and quality_issue_type is 0.
     */
    @Override
    public List<IssueTypeTagFile> loadProjIssueTypeTagFiles(int companyKey, int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT p.company_key, \n");
        _sql.append("     t.tag_file_obj_key, \n");
        _sql.append("     t.app_long_data, \n");
        _sql.append("     i.issue_type_name, \n");
        _sql.append("     p.proj_obj_key, \n");
        _sql.append("     p.issue_type_key \n");       
        _sql.append("     FROM quality_issue_file t \n");
        _sql.append("     INNER JOIN proj_mars_enabled p \n");
        _sql.append("     ON p.issue_type_key = t.issue_type_key \n");
        _sql.append("     INNER JOIN issue_type i \n");
        _sql.append("     ON i.issue_type_key = t.issue_type_key \n");
        _sql.append("     AND i.is_archived_flag = 'N' \n");
        _sql.append("     WHERE p.proj_obj_key = :projObjKey \n");
        _sql.append(" AND p.is_archived_flag = 'N' \n");
        _sql.append(" AND t.quality_issue_type = 0 \n");
        _sql.append(" AND p.company_key = :companyKey \n");
        // Ordered by the project's issue type sequence, with ties broken by tag file key, so
        // repeated calls return the same order.
        _sql.append(" ORDER BY p.issue_type_seq_no ASC, t.tag_file_obj_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueTypeTagFile.class));
    }

    /**
     * Base query for company issue types. extraWhere is appended verbatim after the company
     * condition and before ORDER BY. It must be null or begin with AND to keep the WHERE clause
     * valid.
     */
    @Override
    public List<IssueType> loadAllIssueTypes(int companyKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateIssueTypeSQL());
        _sql.append("WHERE company_key = :companyKey \n");
        // A null fragment adds no filtering, so archived types are included.
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        _sql.append(" ORDER BY seq_no ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueType.class));
    }

    /**
     * Fragments here qualify columns with the i and p aliases that generateProjIssueTypeSQL
     * defines.
     */
    @Override
    public List<ProjIssueType> loadAllProjIssueTypes(int companyKey, int projObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateProjIssueTypeSQL());
        _sql.append(" WHERE i.company_key = :companyKey \n");
        _sql.append(" AND p.proj_obj_key = :projObjKey \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        // 'N' sorts before 'Y', so unarchived project links come first, each group in project
        // sequence order.
        _sql.append(" ORDER BY p.is_archived_flag ASC, p.issue_type_seq_no ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(ProjIssueType.class));
    }

    /**
     * Same SQL as loadAllProjIssueTypes; only the bean type differs. A filter change in one
     * usually belongs in the other too.
     */
    @Override
    public List<IssueType> loadAllProjectIssueTypes(int companyKey, int projObjKey, Literal extraWhere) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(generateProjIssueTypeSQL());
        _sql.append(" WHERE i.company_key = :companyKey \n");
        _sql.append(" AND p.proj_obj_key = :projObjKey \n");
        if (extraWhere != null) {
            _sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        _sql.append(" ORDER BY p.is_archived_flag ASC, p.issue_type_seq_no ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueType.class));
    }

    /**
     * Returns the number of deleted rows. With a null extraWhere, every proj_mars_enabled row for
     * the company and project is removed. A fragment must begin with AND.
     */
    @Override
    public int deleteIssueTypesByProject(int companyKey, int projObjKey, Literal extraWhere) {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM proj_mars_enabled \n");
        sql.append(" WHERE company_key = :companyKey \n");
        sql.append(" AND proj_obj_key = :projObjKey \n");
        if (extraWhere != null) {
            sql.append(" ").append(extraWhere.toString()).append(" \n");
        }
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey);
        return this.getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * No archived condition is passed, so archived types are included.
     */
    @Override
    public List<IssueType> loadIssueTypesContainArchived(int companyKey) {
        return loadAllIssueTypes(companyKey, new Literal(""));
    }

    @Override
    public List<IssueType> loadIssueTypes(int companyKey) {
        return loadAllIssueTypes(companyKey, new Literal(" AND is_archived_flag = 'N' "));
    }

    /**
     * An empty set returns an empty list without querying, since "IN ()" is not valid SQL. A null
     * set throws NullPointerException.
     */
    @Override
    public List<IssueType> loadIssueTypes(int companyKey, Set<Integer> issueTypeKeys) {
        if (issueTypeKeys.isEmpty()) {
            return new ArrayList<IssueType>();
        } else {
            // Keys are integers joined as text, e.g. {3, 7} gives " AND issue_type_key IN (3,7)".
            // The order inside the list follows the set and does not change the result.
            String where = " AND issue_type_key IN ("
                    + issueTypeKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
            return loadAllIssueTypes(companyKey, new Literal(where));
        }
    }

    @Override
    public List<ProjIssueType> loadProjIssueTypes(int companyKey, int projObjKey) {
        return loadAllProjIssueTypes(companyKey, projObjKey, new Literal(" AND i.is_archived_flag = 'N' "));
    }

    @Override
    public List<ProjIssueType> loadProjIssueTypesContainArchived(int companyKey, int projObjKey) {
        return loadAllProjIssueTypes(companyKey, projObjKey, new Literal(""));
    }

    /**
     * Archived types are kept. In SQL, != 'P' is not true for a NULL processing_mode, so those
     * rows are excluded as well.
     */
    @Override
    public List<ProjIssueType> loadProjIssueTypesContainArchivedWithoutProcessType(int companyKey, int projObjKey) {
        return loadAllProjIssueTypes(companyKey, projObjKey,
                new Literal(" AND i.processing_mode != 'P' "));
    }

    /**
     * Both the issue type and its project link must be unarchived.
     */
    @Override
    public List<IssueType> loadUnarchivedProjIssueTypes(int companyKey, int projObjKey) {
        return loadAllProjectIssueTypes(companyKey, projObjKey, new Literal(" AND i.is_archived_flag = 'N' " +
                "AND p.is_archived_flag = 'N' "
        ));
    }

    @Override
    public List<IssueType> loadUnarchivedProjIssueTypesWithProcessType(int companyKey, int projObjKey) {
        return loadAllProjectIssueTypes(companyKey, projObjKey, new Literal(" AND i.is_archived_flag = 'N' " +
                "AND p.is_archived_flag = 'N' " +
                "AND i.processing_mode = 'P' "));
    }

    /**
     * Rows with a NULL processing_mode fail != 'P' and are excluded along with 'P'.
     */
    @Override
    public List<IssueType> loadIssueTypesWithoutProcessType(int companyKey) {
        return loadAllIssueTypes(companyKey,
                new Literal(" AND is_archived_flag = 'N' AND processing_mode != 'P' "));
    }

    @Override
    public List<ProjIssueType> loadProjIssueTypesWithoutProcessType(int companyKey, int projObjKey) {
        return loadAllProjIssueTypes(companyKey, projObjKey, new Literal(" AND i.is_archived_flag = 'N' " + 
                "AND processing_mode != 'P' "));
    }

    @Override
    public List<IssueType> loadUnarchivedProjIssueTypesWithoutProcessType(int companyKey, int projObjKey) {
        return loadAllProjectIssueTypes(companyKey, projObjKey, new Literal(" AND i.is_archived_flag = 'N' " + 
                "AND p.is_archived_flag = 'N' " +
                "AND " + "processing_mode != 'P' "));
    }

    /**
     * Each non-null argument adds one condition. isArchived true matches 'Y' and false matches
     * 'N'.
     */
    @Override
    public List<IssueType> loadIssueTypesWithConditions(int companyKey, Boolean isArchived, String processingMode) {
        StringBuilder sb = new StringBuilder();
        if (isArchived != null) {
            sb.append("AND i.is_archived_flag = '").append(isArchived ? "Y" : "N").append("' ");
        }
        if (processingMode != null) {
            // the value is inlined into the SQL text, so single quotes are escaped
            sb.append("AND processing_mode = '").append(processingMode.replace("'", "''")).append("' ");
        }
        return loadAllIssueTypes(companyKey, new Literal(sb.toString()));
    }

    @Override
    public List<IssueType> loadArchivedIssueTypes(int companyKey) {
        return loadAllIssueTypes(companyKey, new Literal(" AND is_archived_flag = 'Y' "));
    }

    /**
     * queryForObject throws EmptyResultDataAccessException when the key is absent rather than
     * returning null. Unlike the list loaders, this query also selects issue_type_key.
     */
    @Override
    public IssuePriority loadIssuePriority(int issuePriorityKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT priority_key, \n");
        _sql.append("     summary, \n");
        _sql.append("     description, \n");
        _sql.append("     is_archived_flag, \n");
        _sql.append("     issue_type_key \n");
        _sql.append(" FROM issue_priority \n");
        _sql.append(" WHERE priority_key = :issuePriorityKey");
        SqlParameterSource params = new MapSqlParameterSource().addValue("issuePriorityKey", issuePriorityKey);
        return this.getNamedParameterJdbcTemplate()
                .queryForObject(_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssuePriority.class));
    }

    /**
     * Returns only unarchived priorities of the given issue type, in key order. issue_type_key is
     * not selected, so that property is not filled from this query.
     */
    @Override
    public List<IssuePriority> loadIssuePriorities(int companyKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT priority_key, \n");
        _sql.append("     summary, \n");
        _sql.append("     description, \n");
        _sql.append("     is_archived_flag \n");
        _sql.append(" FROM issue_priority \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND issue_type_key = :issueTypeKey \n");
        _sql.append("     AND is_archived_flag = 'N' \n");
        _sql.append(" ORDER BY priority_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssuePriority.class));
    }

    /**
     * Same as loadIssuePriorities(companyKey, issueTypeKey) but keeps archived priorities.
     */
    @Override
    public List<IssuePriority> loadIssuePrioritiesIncludeArchived(int companyKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT priority_key, \n");
        _sql.append("     summary, \n");
        _sql.append("     description, \n");
        _sql.append("     is_archived_flag \n");
        _sql.append(" FROM issue_priority \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND issue_type_key = :issueTypeKey \n");
        _sql.append(" ORDER BY priority_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssuePriority.class));
    }

    /**
     * Returns only priorities stored with issue_type_key 0, archived ones included.
     */
    @Override
    public List<IssuePriority> loadIssuePriorities(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT priority_key, \n");
        _sql.append("     summary, \n");
        _sql.append("     description, \n");
        _sql.append("     is_archived_flag \n");
        _sql.append(" FROM issue_priority \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND issue_type_key = 0 \n");
        _sql.append(" ORDER BY priority_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssuePriority.class));
    }

    /**
     * Returns the highest priority key for the company and issue type; e.g. keys 1, 2 and 5 give
     * 5.
     */
    @Override
    public int loadMaxPriorityKey(int companyKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        // COALESCE turns the no-row case into 0 instead of NULL.
        _sql.append(" SELECT COALESCE(MAX(priority_key), 0) \n");
        _sql.append(" FROM issue_priority \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND issue_type_key = :issueTypeKey ");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("issueTypeKey", issueTypeKey);
        Integer maxKey = this.getNamedParameterJdbcTemplate()
                .queryForObject(_sql.toString(), params, Integer.class);
        // Guards the unboxing should the driver still return null.
        return maxKey == null ? 0 : maxKey;
    }

    /**
     * Returns the UNION of two row sets. The first holds positive process keys joined to process
     * for the name and flags. The second holds rows with process_key -999, which are not joined
     * and get an empty name, 'C' and 'N' as constants. UNION drops duplicate rows, and there is no
     * ORDER BY, so row order is unspecified.
     */
    @Override
    public List<IssueProcess> loadIssueProcesses(int projObjKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT i.issue_type_key, \n");
        _sql.append("     i.process_key, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     p.is_applied_for_flag, \n");
        _sql.append("     i.is_default_process_flag, \n");
        _sql.append("     i.send_email_notify_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        _sql.append(" FROM issue_process i, process p \n");
        _sql.append(" WHERE i.proj_obj_key = :projObjKey AND \n");
        _sql.append("     i.issue_type_key = :issueTypeKey \n");
        _sql.append("     AND i.process_key > 0 \n");
        _sql.append("     AND p.process_key = i.process_key \n");
        // Both branches must keep the same column count and order. Result column names come from
        // the first SELECT.
        _sql.append(" UNION \n");
        _sql.append(" SELECT issue_type_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     '', \n");
        _sql.append("     'C' as is_applied_for_flag, \n");
        _sql.append("     is_default_process_flag, \n");
        _sql.append("     send_email_notify_flag, \n");
        _sql.append("     'N' as is_applied_signature_flag \n");
        _sql.append(" FROM issue_process \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("     AND issue_type_key = :issueTypeKey \n");
        _sql.append("     AND process_key = -999");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(IssueProcess.class));
    }

    /**
     * Same UNION as the two-argument overload, but across every issue type of the project. Keep
     * the two in step when a branch changes.
     */
    @Override
    public List<IssueProcess> loadIssueProcesses(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT i.issue_type_key, \n");
        _sql.append("     i.process_key, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     p.is_applied_for_flag, \n");
        _sql.append("     i.is_default_process_flag, \n");
        _sql.append("     i.send_email_notify_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        _sql.append(" FROM issue_process i, process p \n");
        _sql.append(" WHERE i.proj_obj_key = :projObjKey \n");
        _sql.append("     AND i.process_key > 0 \n");
        _sql.append("     AND p.process_key = i.process_key \n");
        _sql.append(" UNION \n");
        _sql.append(" SELECT issue_type_key, \n");
        _sql.append("     process_key, \n");
        _sql.append("     '', \n");
        _sql.append("     'C' as is_applied_for_flag, \n");
        _sql.append("     is_default_process_flag, \n");
        _sql.append("     send_email_notify_flag, \n");
        _sql.append("     'N' as is_applied_signature_flag \n");
        _sql.append(" FROM issue_process \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("     AND process_key = -999");
        SqlParameterSource params = new MapSqlParameterSource().addValue("projObjKey", projObjKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(IssueProcess.class));
    }

    /**
     * queryForObject throws EmptyResultDataAccessException when no default is flagged. It throws
     * IncorrectResultSizeDataAccessException when more than one row is flagged 'Y'. The -999 rows
     * never appear here because only positive keys are joined.
     */
    @Override
    public IssueProcess loadDefaultIssueProcess(int projObjKey, int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT i.issue_type_key, \n");
        _sql.append("     i.process_key, \n");
        _sql.append("     p.process_name, \n");
        _sql.append("     p.is_applied_for_flag, \n");
        _sql.append("     i.is_default_process_flag, \n");
        _sql.append("     i.send_email_notify_flag, \n");
        _sql.append("     p.is_applied_signature_flag \n");
        _sql.append(" FROM issue_process i, process p \n");
        _sql.append(" WHERE i.proj_obj_key = :projObjKey \n");
        _sql.append("     AND i.issue_type_key = :issueTypeKey \n");
        _sql.append("     AND i.is_default_process_flag = 'Y' \n");
        _sql.append("     AND i.process_key > 0 \n");
        _sql.append("     AND p.process_key = i.process_key");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("projObjKey", projObjKey)
                .addValue("issueTypeKey", issueTypeKey);
        return this.getNamedParameterJdbcTemplate()
                .queryForObject(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueProcess.class));
    }

    /**
     * Returns unarchived states only, in state key order. The issue type key alone scopes the
     * query; there is no company filter.
     */
    @Override
    public List<IssueStateDef> loadIssueStateDefs(int issueTypeKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT issue_type_key, \n");
        _sql.append("     state_key, \n");
        _sql.append("     state_name, \n");
        _sql.append("     description, \n");
        _sql.append("     is_finish_state_flag, \n");
        _sql.append("     is_terminate_state_flag, \n");
        _sql.append("     is_archived_flag \n");
        _sql.append(" FROM issue_state_def \n");
        _sql.append(" WHERE issue_type_key = :issueTypeKey \n");
        _sql.append("     AND is_archived_flag = 'N' \n");
        _sql.append(" ORDER BY state_key ASC");
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueTypeKey", issueTypeKey);
        return this.getNamedParameterJdbcTemplate()
                .query(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueStateDef.class));
    }

    /**
     * Looks up by state key alone and includes archived states. Throws
     * EmptyResultDataAccessException when the key is absent.
     */
    @Override
    public IssueStateDef loadIssueStateDef(int issueStateKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT issue_type_key, \n");
        _sql.append("     state_key, \n");
        _sql.append("     state_name, \n");
        _sql.append("     description, \n");
        _sql.append("     is_finish_state_flag, \n");
        _sql.append("     is_terminate_state_flag, \n");
        _sql.append("     is_archived_flag \n");
        _sql.append(" FROM issue_state_def \n");
        _sql.append(" WHERE state_key = :issueStateKey");
        SqlParameterSource params = new MapSqlParameterSource().addValue("issueStateKey", issueStateKey);
        return this.getNamedParameterJdbcTemplate()
                .queryForObject(_sql.toString(), params,
                        BeanPropertyRowMapper.newInstance(IssueStateDef.class));
    }
    @Override
    public List<MeetingClassification> loadMeetingClassifications(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT classification_key, \n");
        // The alias gives the column the exact property name classificationID for the row mapper.
        _sql.append("     classification_id AS classificationID, \n");
        _sql.append("     summary, \n");
        _sql.append("     description \n");
        _sql.append(" FROM meeting_classification \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        // Sorted by classification id descending; archived status is not filtered.
        _sql.append(" ORDER BY classification_id DESC");
        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(MeetingClassification.class));
    }

    /**
     * There is no ORDER BY, so row order is whatever the database returns.
     */
    @Override
    public List<MeetingRoom> loadMeetingRooms(int companyKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT meeting_room_key, \n");
        _sql.append("     summary, \n");
        _sql.append("     description \n");
        _sql.append(" FROM meeting_room \n");
        _sql.append(" WHERE company_key = :companyKey \n");
        _sql.append("     AND is_archived_flag = 'N'");
        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(MeetingRoom.class));
    }

    /**
     * The comma join is an inner join, so a log whose modified_by has no tm_user row is left out.
     */
    @Override
    public List<MarsModLog> loadMarsModLogs(int marsObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT m.mod_log_key, \n");
        _sql.append("     m.mars_obj_key, \n");
        _sql.append("     m.modified_at, \n");
        _sql.append("     m.modified_by, \n");
        // These aliases match the bean properties for the modifier's name and id.
        _sql.append("     u.user_name AS modifiedByName, \n");
        _sql.append("     u.user_id AS modifiedById, \n");
        _sql.append("     m.reason \n");
        _sql.append(" FROM mars_mod_log m, tm_user u \n");
        _sql.append(" WHERE m.mars_obj_key = :marsObjKey AND m.modified_by = u.user_key \n");
        // Newest modification first.
        _sql.append(" ORDER BY m.modified_at DESC");
        SqlParameterSource params = new MapSqlParameterSource().addValue("marsObjKey", marsObjKey);
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(), params,
                BeanPropertyRowMapper.newInstance(MarsModLog.class));
    }

}
