package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.MppTaskMapping;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import java.util.List;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Repository for task dependencies, constraints, schedules and schedule drafts. Every statement
 * binds its values through MapSqlParameterSource named parameters rather than into the SQL text;
 * the only text that varies is the fixed archive filter in loadTaskConstraintsByProj.
 */
@Repository
public class TaskDao extends DaoBase implements TaskDaoIF {

    @Override
    public List<TaskDependency> loadTaskDependenciesByProj(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key, \n");
        _sql.append("    dependant_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    lag \n");

        _sql.append(" FROM task_dependency \n");
        // Both ends of a dependency must belong to the project, have uda_set 0 and be unarchived,
        // so a link where either side is archived or outside the project is dropped. The one
        // :projObjKey value binds both subqueries.
        _sql.append(" WHERE task_obj_key IN (\n");
        _sql.append("    SELECT task_obj_key FROM task \n");
        _sql.append("       WHERE proj_obj_key = :projObjKey \n");
        _sql.append("          AND uda_set = 0 \n");
        _sql.append("          AND is_archived_flag = 'N' \n");
        _sql.append("    ) \n");
        _sql.append("    AND dependant_obj_key IN (\n");
        _sql.append("       SELECT task_obj_key FROM task \n");
        _sql.append("       WHERE proj_obj_key = :projObjKey \n");
        _sql.append("          AND uda_set = 0 \n");
        _sql.append("          AND is_archived_flag = 'N' \n");
        _sql.append("    )");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(TaskDependency.class));
    }

    @Override
    public List<TaskDependency> loadTaskDependencies(int taskObjKey) {
        // Only rows where the task is task_obj_key are read. Links in which it appears as
        // dependant_obj_key are not returned, and archived tasks are not filtered out.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key, \n");
        _sql.append("    dependant_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    lag \n");

        _sql.append(" FROM task_dependency \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("taskObjKey", taskObjKey),
                BeanPropertyRowMapper.newInstance(TaskDependency.class));
    }

    @Override
    public List<MppTaskMapping> loadMppTaskMappings(int projObjKey) {
        // Unlike the other project queries, this one has no uda_set or archive filter, so every
        // task row of the project is returned, archived ones included.
        StringBuilder _sql = new StringBuilder();
        // These aliases are the column labels the row mapper matches against MppTaskMapping
        // properties, so renaming an alias or a property breaks the mapping.
        _sql.append(" SELECT mpp_task_unique_id AS mpp_task_unique_i_d, \n");
        _sql.append("    task_obj_key AS tm_task_obj_key \n");

        _sql.append(" FROM task \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(MppTaskMapping.class));
    }

    @Override
    public List<TaskConstraint> loadTaskConstraintsByProj(int projObjKey, boolean includesArchived) {
        // Archived tasks are left out unless includesArchived is set
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    constraint_date \n");

        _sql.append(" FROM task_constraint \n");
        _sql.append(" WHERE task_obj_key IN ( \n");
        _sql.append("    SELECT task_obj_key FROM task \n");
        _sql.append("    WHERE proj_obj_key = :projObjKey \n");
        _sql.append("       AND uda_set = 0 \n");
        // Only one of two fixed literals is appended, so no caller value enters the SQL text. When
        // archived tasks are included, this line is blank.
        _sql.append("       " + (includesArchived ? "" : "AND is_archived_flag = 'N'") + " \n");
        _sql.append("    )");

        return getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey),
                BeanPropertyRowMapper.newInstance(TaskConstraint.class));
    }

    @Override
    public TaskConstraint loadTaskConstraint(int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT task_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    constraint_date \n");

        _sql.append(" FROM task_constraint \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");

        // queryForObject expects exactly one row. A task with no constraint, or with several,
        // raises an exception instead of returning null.
        return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("taskObjKey", taskObjKey),
                BeanPropertyRowMapper.newInstance(TaskConstraint.class));
    }

    @Override
    public void createTaskSchedule(int companyKey, int projObjKey, int taskObjKey, int earlyStart,
                                   int earlyFinish, int lateStart, int lateFinish, int actualStart,
                                   int actualFinish, int plannedStart, int plannedFinish,
                                   int estimatedFinish, int remainingDuration, int originalDuration,
                                   int durationAtCompletion, int actualDuration,
                                   int totalFloat, int startDateVariance, int finishDateVariance) {
        // Each named placeholder needs an addValue with the same spelling below. If one is
        // missing, the template throws when the statement runs, not when the map is built.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO task_schedule (\n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    task_obj_key, \n");
        _sql.append("    early_start, \n");
        _sql.append("    early_finish, \n");
        _sql.append("    late_start, \n");
        _sql.append("    late_finish, \n");
        _sql.append("    actual_start, \n");
        _sql.append("    actual_finish, \n");
        _sql.append("    planned_start, \n");
        _sql.append("    planned_finish, \n");
        _sql.append("    estimated_finish, \n");
        _sql.append("    remaining_duration, \n");
        _sql.append("    original_duration, \n");
        _sql.append("    duration_at_completion, \n");
        _sql.append("    actual_duration, \n");
        _sql.append("    total_float, \n");
        _sql.append("    start_date_variance, \n");
        _sql.append("    finish_date_variance \n");
        _sql.append("    ) VALUES (\n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :taskObjKey, \n");
        _sql.append("    :earlyStart, \n");
        _sql.append("    :earlyFinish, \n");
        _sql.append("    :lateStart, \n");
        _sql.append("    :lateFinish, \n");
        _sql.append("    :actualStart, \n");
        _sql.append("    :actualFinish, \n");
        _sql.append("    :plannedStart, \n");
        _sql.append("    :plannedFinish, \n");
        _sql.append("    :estimatedFinish, \n");
        _sql.append("    :remainingDuration, \n");
        _sql.append("    :originalDuration, \n");
        _sql.append("    :durationAtCompletion, \n");
        _sql.append("    :actualDuration, \n");
        _sql.append("    :totalFloat, \n");
        _sql.append("    :startDateVariance, \n");
        _sql.append("    :finishDateVariance \n");
        _sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("earlyStart", earlyStart)
                .addValue("earlyFinish", earlyFinish)
                .addValue("lateStart", lateStart)
                .addValue("lateFinish", lateFinish)
                .addValue("actualStart", actualStart)
                .addValue("actualFinish", actualFinish)
                .addValue("plannedStart", plannedStart)
                .addValue("plannedFinish", plannedFinish)
                .addValue("estimatedFinish", estimatedFinish)
                .addValue("remainingDuration", remainingDuration)
                .addValue("originalDuration", originalDuration)
                .addValue("durationAtCompletion", durationAtCompletion)
                .addValue("actualDuration", actualDuration)
                .addValue("totalFloat", totalFloat)
                .addValue("startDateVariance", startDateVariance)
                .addValue("finishDateVariance", finishDateVariance);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public SqlParameterSource createTaskScheduleParams(int companyKey, int projObjKey, int taskObjKey, int earlyStart,
                                                       int earlyFinish, int lateStart, int lateFinish, int actualStart,
                                                       int actualFinish, int plannedStart, int plannedFinish,
                                                       int estimatedFinish, int remainingDuration, int originalDuration,
                                                       int durationAtCompletion, int actualDuration,
                                                       int totalFloat, int startDateVariance, int finishDateVariance) {
        // Builds the same parameter map as createTaskSchedule without running any SQL. Its keys
        // match that INSERT's named placeholders, so both must change together.
        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("taskObjKey", taskObjKey)
                .addValue("earlyStart", earlyStart)
                .addValue("earlyFinish", earlyFinish)
                .addValue("lateStart", lateStart)
                .addValue("lateFinish", lateFinish)
                .addValue("actualStart", actualStart)
                .addValue("actualFinish", actualFinish)
                .addValue("plannedStart", plannedStart)
                .addValue("plannedFinish", plannedFinish)
                .addValue("estimatedFinish", estimatedFinish)
                .addValue("remainingDuration", remainingDuration)
                .addValue("originalDuration", originalDuration)
                .addValue("durationAtCompletion", durationAtCompletion)
                .addValue("actualDuration", actualDuration)
                .addValue("totalFloat", totalFloat)
                .addValue("startDateVariance", startDateVariance)
                .addValue("finishDateVariance", finishDateVariance);

        return params;
    }

    @Override
    public void updateTaskSchedule(int taskObjKey, int earlyStart, int earlyFinish, int lateStart,
                                   int lateFinish, int actualStart, int actualFinish, int plannedStart,
                                   int plannedFinish, int estimatedFinish, int remainingDuration,
                                   int originalDuration, int durationAtCompletion, int actualDuration,
                                   int totalFloat, int startDateVariance, int finishDateVariance) {
        // Rows are matched on task_obj_key only, and company and project keys are never changed.
        // With no existing row the update touches nothing, and the ignored row count gives no sign
        // of it.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task_schedule SET \n");
        _sql.append("    early_start = :earlyStart , \n");
        _sql.append("    early_finish = :earlyFinish , \n");
        _sql.append("    late_start = :lateStart , \n");
        _sql.append("    late_finish = :lateFinish , \n");
        _sql.append("    actual_start = :actualStart , \n");
        _sql.append("    actual_finish = :actualFinish , \n");
        _sql.append("    planned_start = :plannedStart , \n");
        _sql.append("    planned_finish = :plannedFinish , \n");
        _sql.append("    estimated_finish = :estimatedFinish , \n");
        _sql.append("    remaining_duration = :remainingDuration , \n");
        _sql.append("    original_duration = :originalDuration,  \n");
        _sql.append("    duration_at_completion = :durationAtCompletion,  \n");
        _sql.append("    actual_duration = :actualDuration,  \n");
        _sql.append("    total_float = :totalFloat,  \n");
        _sql.append("    start_date_variance = :startDateVariance,  \n");
        _sql.append("    finish_date_variance = :finishDateVariance  \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("earlyStart", earlyStart)
                .addValue("earlyFinish", earlyFinish)
                .addValue("lateStart", lateStart)
                .addValue("lateFinish", lateFinish)
                .addValue("actualStart", actualStart)
                .addValue("actualFinish", actualFinish)
                .addValue("plannedStart", plannedStart)
                .addValue("plannedFinish", plannedFinish)
                .addValue("estimatedFinish", estimatedFinish)
                .addValue("remainingDuration", remainingDuration)
                .addValue("originalDuration", originalDuration)
                .addValue("durationAtCompletion", durationAtCompletion)
                .addValue("actualDuration", actualDuration)
                .addValue("totalFloat", totalFloat)
                .addValue("startDateVariance", startDateVariance)
                .addValue("finishDateVariance", finishDateVariance);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public int countTaskSchedule(int taskObjKey) {
        StringBuilder _sql = new StringBuilder();
        // COUNT always yields one row, so queryForObject does not throw here and the Integer
        // unboxes without a null. A result above 1 means the table holds several schedule rows for
        // the task.
        _sql.append(" SELECT COUNT(task_obj_key) FROM task_schedule \n");
        _sql.append(" WHERE task_obj_key = :taskObjKey");

        Integer count = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("taskObjKey", taskObjKey), Integer.class);

        return count;
    }

    @Override
    public int countTaskScheduleByProj(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        // Counts every schedule row of the project whatever its planned_start;
        // countAvailableTaskScheduleByProj narrows this to planned_start above 0.
        _sql.append(" SELECT COUNT(proj_obj_key) FROM task_schedule \n");
        _sql.append("    WHERE proj_obj_key = :projObjKey");

        Integer count = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey), Integer.class);

        return count;
    }

    @Override
    public int countAvailableTaskScheduleByProj(int projObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(proj_obj_key) FROM task_schedule \n");
        // Only rows whose planned_start is above 0 count as available. Rows holding 0 or a
        // negative value are left out.
        _sql.append("    WHERE proj_obj_key = :projObjKey AND planned_start > 0");

        Integer count = getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
                new MapSqlParameterSource("projObjKey", projObjKey), Integer.class);

        return count;
    }

    @Override
    public void createScheduleDraft(int companyKey, int projObjKey, int draftKey, int version,
                                    String versionType, int projStart, int projFinish, int statusDay,
                                    int processInstanceKey, int stateInstanceKey, String beingVerifiedFlag) {
        // created_at comes from the database clock through now(), not from the caller. Every new
        // draft starts with is_archived_flag 'N', whatever is passed.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO schedule_draft (\n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    draft_key, \n");
        _sql.append("    version, \n");
        _sql.append("    version_type, \n");
        _sql.append("    proj_start, \n");
        _sql.append("    proj_finish, \n");
        _sql.append("    status_day, \n");
        _sql.append("    process_instance_key, \n");
        _sql.append("    state_instance_key, \n");
        _sql.append("    created_at, \n");
        _sql.append("    being_verified_flag, \n");
        _sql.append("    is_archived_flag \n");
        _sql.append("    ) VALUES (\n");
        _sql.append("    :companyKey ,\n");
        _sql.append("    :projObjKey ,\n");
        _sql.append("    :draftKey ,\n");
        _sql.append("    :version, \n");
        _sql.append("    :versionType, \n");
        _sql.append("    :projStart, \n");
        _sql.append("    :projFinish, \n");
        _sql.append("    :statusDay, \n");
        _sql.append("    :processInstanceKey, \n");
        _sql.append("    :stateInstanceKey, \n");
        _sql.append("    now(), \n");
        _sql.append("    :beingVerifiedFlag, \n");
        _sql.append("    'N' \n");
        _sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("draftKey", draftKey)
                .addValue("version", version)
                .addValue("versionType", versionType)
                .addValue("projStart", projStart)
                .addValue("projFinish", projFinish)
                .addValue("statusDay", statusDay)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateInstanceKey", stateInstanceKey)
                .addValue("beingVerifiedFlag", beingVerifiedFlag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void createTaskDependency(int taskObjKey, int dependantObjKey, int constraintType, int lag) {
        // No check for an existing pair is made here. Whether a duplicate insert fails depends on
        // the keys of the task_dependency table.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO task_dependency (\n");
        _sql.append("    task_obj_key, \n");
        _sql.append("    dependant_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    lag \n");
        _sql.append("    ) VALUES (\n");
        _sql.append("    :taskObjKey, \n");
        _sql.append("    :dependantObjKey, \n");
        _sql.append("    :constraintType, \n");
        _sql.append("    :lag \n");
        _sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("dependantObjKey", dependantObjKey)
                .addValue("constraintType", constraintType)
                .addValue("lag", lag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void createTaskConstraint(int taskObjKey, int constraintType, int constraintDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO task_constraint (\n");
        _sql.append("    task_obj_key, \n");
        _sql.append("    constraint_type, \n");
        _sql.append("    constraint_date \n");
        _sql.append("    ) VALUES (\n");
        _sql.append("    :taskObjKey, \n");
        _sql.append("    :constraintType, \n");
        _sql.append("    :constraintDate \n");
        _sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("constraintType", constraintType)
                .addValue("constraintDate", constraintDate);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void deleteTaskDependency(int taskObjKey, int dependantObjKey) {
        StringBuilder _sql = new StringBuilder();
        // Removes only the link in this direction; a row with the two keys swapped is left in
        // place. Deleting a pair that does not exist is not an error.
        _sql.append(" DELETE FROM task_dependency \n");
        _sql.append("    WHERE task_obj_key = :taskObjKey \n");
        _sql.append("       AND dependant_obj_key = :dependantObjKey");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("dependantObjKey", dependantObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void deleteTaskDependencyByTask(int taskObjKey) {
        // Clears links where the task is task_obj_key. Rows naming it as dependant_obj_key remain.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM task_dependency \n");
        _sql.append("    WHERE task_obj_key = :taskObjKey \n");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updateTaskDependency(int taskObjKey, int dependantObjKey, int constraintType, int lag) {
        // Changes constraint type and lag of one existing link. If the pair does not exist,
        // nothing is written and no error is raised.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE task_dependency \n");
        _sql.append(" SET constraint_type = :constraintType, \n");
        _sql.append("    lag = :lag \n");
        _sql.append("    WHERE task_obj_key = :taskObjKey \n");
        _sql.append("       AND dependant_obj_key = :dependantObjKey");

        SqlParameterSource params = new MapSqlParameterSource("taskObjKey", taskObjKey)
                .addValue("dependantObjKey", dependantObjKey)
                .addValue("constraintType", constraintType)
                .addValue("lag", lag);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void deleteTaskDependencies(int projObjKey) {
        // Only uda_set 0 is filtered here, not the archive flag, so dependencies of archived tasks
        // in the project are deleted as well, unlike what loadTaskDependenciesByProj reads. Rows
        // are matched on task_obj_key alone, so rows where a project task is only the
        // dependant_obj_key stay.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM task_dependency \n");
        _sql.append(" WHERE task_obj_key IN ( \n");
        _sql.append("    SELECT task_obj_key FROM task \n");
        _sql.append("    WHERE proj_obj_key = :projObjKey \n");
        _sql.append("       AND uda_set = 0 \n");
        _sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey);

        getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

}
