package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.aspect.TaskBaseView;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.dao.mapper.TaskBaseRowMapper;
import java.util.Arrays;
import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class TaskDao extends DaoBase implements TaskDaoIF {
    /**
     * Prefix of the loadTask query. The joins appended to it refer to the task through the alias
     * t.
     */
    private static final String BASE_SQL;

    /**
     * Every row with this task_obj_key is updated, with no project key in the condition.
     */
    @Override
    public void updateAllTaskSeqNo(int taskObjKey, int seqNo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    seq_no = :seqNo ").append("\n");
        _sql.append(" WHERE task_obj_key = :taskObjKey ").append("\n");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey).addValue("seqNo", seqNo);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Returns the number of unarchived matching rows, not a key, and 0 when none match. Each value
     * is bound as a parameter; only the column names are concatenated.
     */
    @Override
    public int findTaskObjKetByUdaOrSda(
            int projObjKey,
            int udaSet,
            String field1,
            String value1) {

        // Column names are concatenated into the SQL, so only plain identifiers are accepted
        for (String field : new String[] {field1}) {
            // String.matches must match the whole string, so "uda3" passes and "uda3 OR 1=1" is
            // rejected. A null field skips this check and is written as the text null, so the
            // condition is never true and the count is 0.
            if (field != null && !field.matches("\\w+")) {
                throw new IllegalArgumentException("Invalid column name: " + field);
            }
        }

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT count(task_obj_key) ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND uda_set = :udaSet ").append("\n");
        _sql.append("     AND " + field1 + " = :value1  ").append("\n");
        _sql.append("     AND is_archived_flag= 'N' ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("udaSet", udaSet)
                        .addValue("field1", field1)
                        .addValue("value1", value1), Integer.class);
    }


    /**
     * Same as the one-field form, with both conditions required to hold.
     */
    @Override
    public int findTaskObjKetByUdaOrSda(
            int projObjKey,
            int udaSet,
            String field1,
            String value1,
            String field2,
            String value2) {

        // Column names are concatenated into the SQL, so only plain identifiers are accepted
        for (String field : new String[] {field1, field2}) {
            if (field != null && !field.matches("\\w+")) {
                throw new IllegalArgumentException("Invalid column name: " + field);
            }
        }

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT count(task_obj_key) ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND uda_set = :udaSet ").append("\n");
        _sql.append("     AND " + field1 + " = :value1  ").append("\n");
        _sql.append("     AND " + field2 + " = :value2  ").append("\n");
        _sql.append("     AND is_archived_flag= 'N' ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("udaSet", udaSet)
                        .addValue("value1", value1)
                        .addValue("value2", value2), Integer.class);
    }

    /**
     * Same as the one-field form, with all three conditions required to hold.
     */
    @Override
    public int findTaskObjKetByUdaOrSda(
            int projObjKey,
            int udaSet,
            String field1,
            String value1,
            String field2,
            String value2,
            String field3,
            String value3) {

        // Column names are concatenated into the SQL, so only plain identifiers are accepted
        for (String field : new String[] {field1, field2, field3}) {
            if (field != null && !field.matches("\\w+")) {
                throw new IllegalArgumentException("Invalid column name: " + field);
            }
        }

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT count(task_obj_key) ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND uda_set = :udaSet ").append("\n");
        _sql.append("     AND " + field1 + " = :value1  ").append("\n");
        _sql.append("     AND " + field2 + " = :value2  ").append("\n");
        _sql.append("     AND " + field3 + " = :value3  ").append("\n");
        _sql.append("     AND is_archived_flag= 'N' ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("udaSet", udaSet)
                        .addValue("value1", value1)
                        .addValue("value2", value2)
                        .addValue("value3", value3), Integer.class);
    }

    /**
     * If no task matches, no row is changed and no error is raised, because the update count is
     * discarded. The same holds for the other updates here.
     */
    @Override
    public void updateTaskPunchInTimeAndIP(int projObjKey, int taskObjKey, String attendDate, String timeIn, String ipIn) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    uda0 = :attendDate, ").append("\n");
        _sql.append("    uda5 = :timeIn, ").append("\n");
        _sql.append("    uda6 = :ipIn ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append(" AND task_obj_key = :taskObjKey ").append("\n");


        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("attendDate", attendDate)
                .addValue("timeIn", timeIn)
                .addValue("ipIn", ipIn);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updatePw(int projObjKey, int taskObjKey, String timeIn) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    uda13 = :timeIn ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append(" AND task_obj_key = :taskObjKey ").append("\n");


        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("timeIn", timeIn);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }
    @Override
    public void updateCw(int projObjKey, int taskObjKey, String timeIn) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    uda14 = :timeIn ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append(" AND task_obj_key = :taskObjKey ").append("\n");


        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("timeIn", timeIn);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updateTaskPunchOutTimeAndIP(int projObjKey, int taskObjKey, String timeOut, String ipOut) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    uda9 = :timeOut, ").append("\n");
        _sql.append("    uda10 = :ipOut ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append(" AND task_obj_key = :taskObjKey ").append("\n");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("timeOut", timeOut)
                .addValue("ipOut", ipOut);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * queryForObject throws when no row matches and also when more than one row matches, so the
     * filters must pick out a single task.
     */
    @Override
    public int getTaskObjKeyByCreatedAt(
            int projObjKey,
            String date,
            int udaSet,
            int taskOwnerKey) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        // Casting created_at to DATE drops the time of day, so any time on that day matches. The
        // date string is cast by the database, so it must be in a format the database accepts as a
        // DATE.
        _sql.append("     AND cast(created_at as DATE) = cast( :date as DATE)   ").append("\n");
        _sql.append("     AND uda_set  = :udaSet        ").append("\n");
        _sql.append("     AND created_by  = :taskOwnerKey   ").append("\n");
        _sql.append("     AND is_archived_flag  = 'N'   ").append("\n");


        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("date", date)
                .addValue("udaSet", udaSet)
                .addValue("taskOwnerKey", taskOwnerKey);

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
    }

    /**
     * The earliest unarchived record of that day is returned, so several records on one day do not
     * cause an error. No record still throws from queryForObject.
     */
    @Override
    public int getTaskObjKeyOfAttendanceRecord(
            int projObjKey,
            int userKey,
            String attendDate) {

        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND cast(created_at as DATE) = cast( :attendDate as DATE) ").append("\n");
        _sql.append("     AND uda_set = 3       ").append("\n");
        _sql.append("     AND created_by  = :userKey    ").append("\n");
        _sql.append("     AND is_archived_flag  = 'N'   ").append("\n");
        _sql.append("     ORDER BY created_at ASC ").append("\n");
        _sql.append("     FETCH FIRST 1 ROWS ONLY ").append("\n");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("attendDate", attendDate)
                .addValue("userKey", userKey);

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params, Integer.class);
    }

    @Override
    public void updateTaskAttendanceRecordFlag(int projObjKey, int taskObjKey, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task SET ").append("\n");
        _sql.append("    is_archived_flag = :isArchivedFlag ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey ").append("\n");
        _sql.append(" AND task_obj_key = :taskObjKey ").append("\n");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("isArchivedFlag", isArchivedFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * A NULL uda2 comes back as null, while a missing task throws from queryForObject.
     */
    @Override
    public String getPwRecord(int projObjKey, int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT uda2 ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND task_obj_key = :taskObjKey    ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("taskObjKey", taskObjKey),String.class);
    }

    @Override
    public String getCwRecord(int projObjKey, int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT uda4 ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND task_obj_key = :taskObjKey    ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("taskObjKey", taskObjKey),String.class);
    }

    /**
     * This query has no archive filter, so the flag can be read for archived tasks too.
     */
    @Override
    public String getTaskObjKeyIsArchivedFlag(int projObjKey, int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT is_archived_flag ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND task_obj_key = :taskObjKey    ").append("\n");

        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("taskObjKey", taskObjKey),
                        String.class);
    }

    /**
     * Returns an empty list when the project has no archived tasks.
     */
    @Override
    public List<Integer> getArchivedTaskObjKeyInProject(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key ").append("\n");
        _sql.append(" FROM task ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey  ").append("\n");
        _sql.append("     AND is_archived_flag = 'Y'    ").append("\n");

        return getNamedParameterJdbcTemplate().queryForList(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("projObjKey", projObjKey),
                Integer.class);
    }


    /**
     * The flag is always set to 'N'. The company key is part of the condition, so a task under
     * another company is left unchanged.
     */
    @Override
    public void updateTaskBaseMilestoneData(int companyKey, int projObjKey, int taskObjKey) {
        // The separator depends on the platform, which is harmless because SQL treats either form
        // as whitespace.
        String newLine = System.getProperty("line.separator");
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE task").append(newLine);
        sql.append("SET is_milestone_flag = :isMilestoneFlag").append(newLine);
        sql.append("WHERE (company_key = :companyKey AND proj_obj_key = :projObjKey AND task_obj_key = :taskObjKey)").append(newLine);

        MapSqlParameterSource sqlParameter = new MapSqlParameterSource();
        sqlParameter.addValue("isMilestoneFlag", "N");
        sqlParameter.addValue("companyKey", companyKey);
        sqlParameter.addValue("projObjKey", projObjKey);
        sqlParameter.addValue("taskObjKey", taskObjKey);

        getNamedParameterJdbcTemplate().update(sql.toString(), sqlParameter);
    }

    /**
     * Only uncommitted rows are changed; committed percentages stay as they are.
     */
    @Override
    public void updatePercentCompletionInPeriod(int projObjKey, int taskObjKey, float percentage) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE percent_completion SET ").append("\n");
        _sql.append("   percentage = :percentage ").append("\n");
        _sql.append(" WHERE proj_obj_key = :projObjKey AND obj_key = :taskObjKey AND committed_flag = 'N'");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("percentage", percentage);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Builds the task join query on top of BASE_SQL, whose tables are referred to through the
     * alias t. queryForObject needs exactly one row. If any joined table matches more than one row
     * for the task, the query returns several rows and the call throws. If nothing matches, it
     * also throws.
     */
    private static final TaskBase loadTask_aroundBody0(TaskDao dao, int taskObjKey, int companyKey) {
        StringBuilder _sql = new StringBuilder(BASE_SQL);
        _sql.append(" LEFT JOIN topic p ON t.parent_obj_key = p.topic_obj_key ").append("\n");
        _sql.append(" FULL OUTER JOIN tm_user u2 ON (t.task_owner_key = u2.user_key) ").append("\n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.process_instance_key = t.process_instance_key ").append("\n");
        _sql.append(" AND td.to_do_type IN ( ").append("\n");
        _sql.append(1).append(", ").append("\n");
        _sql.append(12).append(", ").append("\n");
        _sql.append(13).append(", ").append("\n");
        _sql.append(14).append(", ").append("\n");
        _sql.append(16).append(", ").append("\n");
        _sql.append(17).append(", ").append("\n");
        _sql.append(18).append(" ").append("\n");
        _sql.append("    ) ").append("\n");
        _sql.append(" ) ").append("\n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key ").append("\n");
        _sql.append("    AND tow.obj_type = ").append(3).append("  AND tow.obj_key = t.task_obj_key) ").append("\n");
        // The process_instance_key > 0 guard stops tasks whose key is zero or negative from
        // matching issues that share that key.
        _sql.append(" LEFT JOIN issue isu ON (t.process_instance_key = isu.process_instance_key AND t.process_instance_key > 0) ").append("\n");
        _sql.append(" LEFT JOIN todo_owner tow2 ON (tow2.company_key = t.company_key ").append("\n");
        _sql.append("    AND tow2.obj_type = ").append(10).append(" AND tow2.obj_key = isu.issue_obj_key) ").append("\n");
        _sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key ").append("\n");
        _sql.append("    AND pro.process_key = t.process_key ").append("\n");
        _sql.append(" FULL OUTER JOIN state_instance s ON t.state_instance_key = s.state_instance_key ").append("\n");
        _sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key ").append("\n");
        _sql.append(" FULL OUTER JOIN task_constraint tc ON tc.task_obj_key = t.task_obj_key ").append("\n");
        // The unqualified committed_flag still filters pc. Only uncommitted rows are joined, the
        // same rows updatePercentCompletionInPeriod writes.
        _sql.append(" FULL OUTER JOIN percent_completion pc ON (pc.obj_key = t.task_obj_key ").append("\n");
        _sql.append("    AND committed_flag='N') ").append("\n");
        _sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key ").append("\n");
        _sql.append(" FULL OUTER JOIN proj_performance pp ON pp.task_obj_key = t.task_obj_key ").append("\n");
        _sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.task_obj_key ").append("\n");
        // Only activities of the highest draft_key with version_type 'B' in the task's project are
        // joined. This keeps one schedule draft per task.
        _sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE ").append("\n");
        _sql.append("       proj_obj_key = t.proj_obj_key AND version_type = 'B') ").append("\n");
        _sql.append("    ) ").append("\n");
        // Comma joins bind more loosely than explicit JOINs, so the LEFT OUTER JOIN to psi
        // attaches only to pr, which is why its condition may refer to pr alone. The u, oref and
        // pr tables are cross joined and then narrowed by the WHERE conditions below.
        _sql.append("    , tm_user u, obj_ref oref, project pr ").append("\n");
        _sql.append(" LEFT OUTER JOIN state_instance psi ON ( ").append("\n");
        _sql.append("    psi.state_instance_key = pr.state_instance_key ").append("\n");
        _sql.append("    ) ").append("\n");
        _sql.append(" WHERE t.company_key = :companyKey ").append("\n");
        _sql.append("    AND t.task_obj_key = :taskObjKey ").append("\n");
        _sql.append("    AND t.created_by = u.user_key ").append("\n");
        _sql.append("    AND pr.proj_obj_key = t.proj_obj_key ").append("\n");
        // The SQL has no trailing newline, so any text appended after this must start with
        // whitespace.
        _sql.append("    AND oref.obj_key = t.parent_obj_key");

        return dao.getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("taskObjKey", taskObjKey)
                        .addValue("companyKey", companyKey),
                new TaskBaseRowMapper());
    }

    // Around advice of TaskBaseView for loadTask: enriches the loaded task with project
    // attributes and the computed archive flag, logging failures instead of rethrowing them
    private static final Object loadTask_aroundBody1$advice(TaskDao dao, int taskObjKey, int companyKey,
            TaskBaseView aspectInstance, AroundClosure aroundClosure) {
        Object task = null;
        try {
            if (false) {
                throw (ServerException) null;
            }
            AroundClosure closure = aroundClosure;
            // The task is assigned before enrichment. If either view helper throws
            // ServerException, the loaded task is still returned without the remaining enrichment.
            task = loadTask_aroundBody0(dao, taskObjKey, companyKey);
            // A null result skips enrichment and is returned as null.
            if (task != null) {
                // The single task is wrapped in a list because both view helpers take a list of
                // tasks.
                List tasks = Arrays.asList(new TaskBase[] {(TaskBase) task});
                TaskBaseView.ajc$inlineAccessMethod$com_fenmetia_tm_aspect_TaskBaseView$com_fenmetia_tm_aspect_TaskBaseView$injectProjAttribute(aspectInstance,
                        tasks);
                TaskBaseView.ajc$inlineAccessMethod$com_fenmetia_tm_aspect_TaskBaseView$com_fenmetia_tm_aspect_TaskBaseView$computeIsArchivedFlag(aspectInstance,
                        tasks);
            }
        } catch (ServerException e) {
            TaskBaseView.ajc$inlineAccessFieldGet$com_fenmetia_tm_aspect_TaskBaseView$com_fenmetia_tm_aspect_TaskBaseView$_cat()
                    .warn("loadTaskPointcut failed", e);
        }
        return task;
    }
}
