/*
 * Reads and writes rows of the topic table through the NamedParameterJdbcTemplate that DaoBase
 * supplies, binding every value as a named parameter. The read methods share one wide SELECT. It
 * joins each topic to its state instance, schedule figures, owner and creator users, to-do data,
 * process, security policy, completion view, project and one schedule activity row, and every
 * result row goes to TopicBaseRowMapper. The read methods differ only in which topics the WHERE
 * clause keeps and in how the schedule activity join picks its draft. The write methods are single
 * INSERT or UPDATE statements; most target one topic by topic_obj_key, while clearUda,
 * resetHasTopicFlag and resetHasTaskFlag change many rows of a project at once. The class has no
 * fields, and each method builds its SQL text in a local StringBuilder.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.dao.mapper.TopicBaseRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

// The topic load and find methods are advised by the TopicBaseView aspect,
// which computes the archived flag of the returned topics.
@Repository
public class TopicDao extends DaoBase implements TopicDaoIF {

    /**
     * Loads one topic of one company with all joined detail. The SELECT is built by appending
     * fixed fragments, both keys are bound as named parameters, and the single result row is
     * mapped by TopicBaseRowMapper. Spring's queryForObject throws EmptyResultDataAccessException
     * when no row matches, for example when the key belongs to another company or the topic's
     * project row is absent. It throws IncorrectResultSizeDataAccessException when the joins
     * multiply the topic into more than one row.
     */
    @Override
    public TopicBase loadTopic(int topicObjKey, int companyKey) {
        // The statement is assembled from constant fragments only; both caller values reach the
        // database as bind parameters, not as text.
        StringBuilder _sql = new StringBuilder();
        // Every read method in this class must produce the same select list, with the same order
        // and the same aliases, because all of them hand their rows to the same
        // TopicBaseRowMapper. A column added or moved here has to be added or moved in each
        // sibling query as well.
        _sql.append(" SELECT t.topic_obj_key, \n");
        _sql.append("    t.proj_obj_key, \n");
        _sql.append("    t.parent_obj_key, \n");
        _sql.append("    t.state_key, \n");
        // The project name comes from the comma-joined project table named at the end of the FROM
        // clause.
        _sql.append("    p.proj_name, \n");
        // s.display and s.is_multi_decision_flag come from the state instance the topic currently
        // points at; they are null when the topic has no matching state_instance row.
        _sql.append("    s.display, \n");
        _sql.append("    t.topic_owner_key, \n");
        // u2 is the topic owner (joined on topic_owner_key) and u, further down, is the creator
        // (joined on created_by). Both tables expose user_id and user_name, so the same two column
        // names appear twice in this list, owner first and creator second.
        _sql.append("    u2.user_id, \n");
        _sql.append("    u2.user_name, \n");
        _sql.append("    t.process_key, \n");
        _sql.append("    pro.process_id, \n");
        _sql.append("    pro.process_name, \n");
        _sql.append("    t.process_instance_key, \n");
        _sql.append("    t.state_instance_key, \n");
        _sql.append("    td.deadline, \n");
        _sql.append("    tow.todo_owner, \n");
        _sql.append("    t.seq_no, \n");
        _sql.append("    t.created_at, \n");
        _sql.append("    t.last_modified_at, \n");
        _sql.append("    t.created_by, \n");
        _sql.append("    u.user_id, \n");
        _sql.append("    u.user_name, \n");
        // The archived flag is read raw from the table here.
        _sql.append("    t.is_archived_flag, \n");
        _sql.append("    t.topic_summary, \n");
        _sql.append("    t.topic_desc, \n");
        _sql.append("    t.access_list, \n");
        _sql.append("    t.user_group_access_list, \n");
        _sql.append("    t.subteam_access_list, \n");
        _sql.append("    t.org_access_list, \n");
        // The has_* columns are renamed with a _flag suffix, so the mapper sees names such as
        // has_doc_flag rather than the table's own column names.
        _sql.append("    t.has_doc AS has_doc_flag, \n");
        _sql.append("    t.has_topic AS has_topic_flag, \n");
        _sql.append("    t.has_task AS has_task_flag, \n");
        _sql.append("    t.has_uda_set2_task AS has_uda_set2_task_flag, \n");
        _sql.append("    t.has_uda_set3_task AS has_uda_set3_task_flag, \n");
        _sql.append("    t.has_uda_set4_task AS has_uda_set4_task_flag, \n");
        _sql.append("    t.has_uda_set6_task AS has_uda_set6_task_flag, \n");
        _sql.append("    t.has_uda_set7_task AS has_uda_set7_task_flag, \n");
        _sql.append("    t.has_issue AS has_issue_flag, \n");
        _sql.append("    t.contain_topics, \n");
        _sql.append("    t.is_doc_holder_flag, \n");
        _sql.append("    s.is_multi_decision_flag, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        // Planned, early, late, actual and estimated dates, durations, float and variances come
        // from task_schedule, matched on the topic key used as a task key.
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        // The start date, finish date and duration below come from schedule_activity, not
        // task_schedule, so they describe the draft chosen by that join. Two topics with the same
        // task_schedule row can show different values here when their projects' chosen drafts
        // differ.
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        // The percent completion comes from a view keyed by obj_key; it is null when the view has
        // no row for this topic.
        _sql.append("    pcv.percent_completion, \n");
        _sql.append("    ts.early_start, \n");
        _sql.append("    ts.early_finish, \n");
        _sql.append("    ts.late_start, \n");
        _sql.append("    ts.late_finish, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.estimated_finish, \n");
        _sql.append("    ts.remaining_duration, \n");
        _sql.append("    ts.original_duration, \n");
        _sql.append("    ts.actual_duration, \n");
        _sql.append("    ts.duration_at_completion, \n");
        _sql.append("    sa.duration,\n");
        _sql.append("    ts.total_float, \n");
        _sql.append("    ts.start_date_variance, \n");
        _sql.append("    ts.finish_date_variance, \n");
        // The user-defined attribute columns come in two blocks of twenty, uda20 to uda39 and
        // uda80 to uda99, forty columns in all. The same forty appear in createTopic and
        // updateTopic.
        _sql.append("    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, \n");
        _sql.append("    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, \n");
        _sql.append("    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, \n");
        _sql.append("    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, \n");
        _sql.append("    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, \n");
        _sql.append("    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, \n");
        _sql.append("    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, \n");
        _sql.append("    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, \n");
        // The knowledge_type column is renamed to the plural alias knowledge_types for the mapper.
        _sql.append("    t.knowledge_type AS knowledge_types, \n");
        _sql.append("    t.is_milestone_flag, \n");
        // The policy key is renamed doc_security_policy_key, and its name comes from the dsp join
        // below. It is null when no policy of the same company has that key.
        _sql.append("    t.policy_obj_key AS doc_security_policy_key, \n");
        _sql.append("    dsp.policy_name AS doc_security_policy_name \n");
        // Every join from here on is a LEFT OUTER JOIN, so a topic is still returned when any of
        // the related rows is absent; only the comma join to project at the end can drop it.
        _sql.append(" FROM topic t \n");
        _sql.append(" LEFT OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key \n");
        _sql.append(" LEFT OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key \n");
        _sql.append(" LEFT OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key \n");
        // The to-do match needs both the topic key and the topic's current process instance key. A
        // to_do row left over from an earlier process instance does not attach to the topic after
        // process_instance_key changes.
        _sql.append(" LEFT OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key AND \n");
        _sql.append("    td.process_instance_key = t.process_instance_key) \n");
        _sql.append(" LEFT OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append("    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) \n");
        // The process is matched within the topic's company, so an equal process_key from another
        // company does not attach.
        _sql.append(" LEFT OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" LEFT OUTER JOIN tm_user u ON t.created_by = u.user_key \n");
        // The security policy is matched by both company and key, like the process join.
        _sql.append(" LEFT OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key \n");
        _sql.append("    AND dsp.policy_obj_key = t.policy_obj_key) \n");
        _sql.append(" LEFT OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key \n");
        // plbv supplies the latest baseline key of the topic's project, and the schedule_activity
        // join below uses that key. When the view has no row for the project, the activity columns
        // are all null.
        _sql.append(" LEFT OUTER JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key \n");
        // Only the activity row of this topic in the project's latest baseline draft is joined.
        _sql.append(" LEFT OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.topic_obj_key \n");
        _sql.append("    AND sa.draft_key = plbv.latest_baseline_key \n");
        // The project table is joined with a comma, and the WHERE clause links it, which makes it
        // an inner join. A topic whose proj_obj_key has no project row produces no result.
        _sql.append("    ), project p \n");
        // Company and topic key together select the topic. A key that exists under another company
        // yields no row.
        _sql.append(" WHERE t.company_key = :companyKey AND \n");
        _sql.append("    t.topic_obj_key = :topicObjKey AND \n");
        _sql.append("    t.proj_obj_key = p.proj_obj_key");
        // The parameter names must match the :companyKey and :topicObjKey placeholders exactly;
        // the order in which they are added does not matter.
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("topicObjKey", topicObjKey);
        // A new mapper instance is created per call.
        return getNamedParameterJdbcTemplate()
            .queryForObject(_sql.toString(), params_, new TopicBaseRowMapper());
    }

    /**
     * Lists the direct children of one parent inside one project, excluding doc-holder topics. The
     * children are ordered by seq_no and then by topic_obj_key. Returns an empty list when nothing
     * matches. For example, children with (seq_no, key) pairs (2, 5), (1, 9) and (1, 3) come back
     * as keys 3, 9, 5.
     */
    @Override
    public List<TopicBase> loadTopics(int projObjKey, int parentObjKey) {
        // Same select list as loadTopic. The joins and the filters are what differ.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.topic_obj_key, \n");
        _sql.append("    t.proj_obj_key, \n");
        _sql.append("    t.parent_obj_key, \n");
        _sql.append("    t.state_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    s.display, \n");
        _sql.append("    t.topic_owner_key, \n");
        _sql.append("    u2.user_id, \n");
        _sql.append("    u2.user_name, \n");
        _sql.append("    t.process_key, \n");
        _sql.append("    pro.process_id, \n");
        _sql.append("    pro.process_name, \n");
        _sql.append("    t.process_instance_key, \n");
        _sql.append("    t.state_instance_key, \n");
        _sql.append("    td.deadline, \n");
        _sql.append("    tow.todo_owner, \n");
        _sql.append("    t.seq_no, \n");
        _sql.append("    t.created_at, \n");
        _sql.append("    t.last_modified_at, \n");
        _sql.append("    t.created_by, \n");
        _sql.append("    u.user_id, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    t.is_archived_flag, \n");
        _sql.append("    t.topic_summary, \n");
        _sql.append("    t.topic_desc, \n");
        _sql.append("    t.access_list, \n");
        _sql.append("    t.user_group_access_list, \n");
        _sql.append("    t.subteam_access_list, \n");
        _sql.append("    t.org_access_list, \n");
        _sql.append("    t.has_doc AS has_doc_flag, \n");
        _sql.append("    t.has_topic AS has_topic_flag, \n");
        _sql.append("    t.has_task AS has_task_flag, \n");
        _sql.append("    t.has_uda_set2_task AS has_uda_set2_task_flag, \n");
        _sql.append("    t.has_uda_set3_task AS has_uda_set3_task_flag, \n");
        _sql.append("    t.has_uda_set4_task AS has_uda_set4_task_flag, \n");
        _sql.append("    t.has_uda_set6_task AS has_uda_set6_task_flag, \n");
        _sql.append("    t.has_uda_set7_task AS has_uda_set7_task_flag, \n");
        _sql.append("    t.has_issue AS has_issue_flag, \n");
        _sql.append("    t.contain_topics, \n");
        _sql.append("    t.is_doc_holder_flag, \n");
        _sql.append("    s.is_multi_decision_flag, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        _sql.append("    pcv.percent_completion, \n");
        _sql.append("    ts.early_start, \n");
        _sql.append("    ts.early_finish, \n");
        _sql.append("    ts.late_start, \n");
        _sql.append("    ts.late_finish, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.estimated_finish, \n");
        _sql.append("    ts.remaining_duration, \n");
        _sql.append("    ts.original_duration, \n");
        _sql.append("    ts.actual_duration, \n");
        _sql.append("    ts.duration_at_completion, \n");
        _sql.append("    sa.duration,\n");
        _sql.append("    ts.total_float, \n");
        _sql.append("    ts.start_date_variance, \n");
        _sql.append("    ts.finish_date_variance, \n");
        _sql.append("    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, \n");
        _sql.append("    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, \n");
        _sql.append("    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, \n");
        _sql.append("    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, \n");
        _sql.append("    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, \n");
        _sql.append("    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, \n");
        _sql.append("    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, \n");
        _sql.append("    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, \n");
        _sql.append("    t.knowledge_type AS knowledge_types, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    t.policy_obj_key AS doc_security_policy_key, \n");
        _sql.append("    dsp.policy_name AS doc_security_policy_name \n");
        _sql.append(" FROM topic t \n");
        // These joins are FULL OUTER JOINs, but the WHERE clause filters on columns of t. Rows
        // that come only from a joined table carry null t columns and fail those filters. As a
        // result, each surviving row has a real topic, and related data is null where no match
        // exists, just as with the left joins in loadTopic.
        _sql.append(" FULL OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key \n");
        _sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key \n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key AND \n");
        _sql.append("    td.process_instance_key = t.process_instance_key) \n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append("    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) \n");
        _sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u ON t.created_by = u.user_key \n");
        _sql.append(" FULL OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key \n");
        _sql.append("    AND dsp.policy_obj_key = t.policy_obj_key) \n");
        _sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key \n");
        // Here the activity draft is not taken from the baseline view. It is the highest draft_key
        // in schedule_draft for the topic's project whose version_type is 'B'. With such drafts 4
        // and 9, plus a draft 12 of another version type, draft 9 is used. The subquery is
        // correlated on t.proj_obj_key, so each topic looks up its own project.
        _sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.topic_obj_key \n");
        _sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft WHERE \n");
        _sql.append("       proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
        // As in loadTopic, the comma join to project plus the equality in the WHERE clause drops
        // topics without a project row.
        _sql.append("    ) , project p \n");
        // Both keys must match, so a parent key that lives in another project returns nothing. No
        // company filter is applied; the project key alone scopes the result.
        _sql.append(" WHERE t.proj_obj_key = :projObjKey AND \n");
        _sql.append("    t.parent_obj_key = :parentObjKey AND \n");
        _sql.append("    p.proj_obj_key = t.proj_obj_key AND \n");
        // Only rows whose flag is exactly 'N' are kept. A null flag fails this test as well, so
        // such topics appear neither here nor in the 'Y' variant.
        _sql.append("    t.is_doc_holder_flag = 'N' \n");
        // topic_obj_key breaks ties between equal seq_no values, so the order is repeatable.
        _sql.append(" ORDER BY t.seq_no,t.topic_obj_key ASC");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("projObjKey", projObjKey)
            .addValue("parentObjKey", parentObjKey);
        // query returns an empty list, not null, when no row matches.
        return getNamedParameterJdbcTemplate()
            .query(_sql.toString(), params_, new TopicBaseRowMapper());
    }

    /**
     * Counterpart of loadTopics(int, int) that keeps only the doc-holder children of the parent,
     * those whose is_doc_holder_flag is 'Y'. The joins, the draft choice for schedule_activity and
     * the ordering are the same, so a caller can merge the two lists to get all children of the
     * parent.
     */
    @Override
    public List<TopicBase> loadDocHoldingTopics(int projObjKey, int parentObjKey) {
        // Select list identical to the other readers, so TopicBaseRowMapper handles both kinds of
        // child alike.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.topic_obj_key, \n");
        _sql.append("    t.proj_obj_key, \n");
        _sql.append("    t.parent_obj_key, \n");
        _sql.append("    t.state_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    s.display, \n");
        _sql.append("    t.topic_owner_key, \n");
        _sql.append("    u2.user_id, \n");
        _sql.append("    u2.user_name, \n");
        _sql.append("    t.process_key, \n");
        _sql.append("    pro.process_id, \n");
        _sql.append("    pro.process_name, \n");
        _sql.append("    t.process_instance_key, \n");
        _sql.append("    t.state_instance_key, \n");
        _sql.append("    td.deadline, \n");
        _sql.append("    tow.todo_owner, \n");
        _sql.append("    t.seq_no, \n");
        _sql.append("    t.created_at, \n");
        _sql.append("    t.last_modified_at, \n");
        _sql.append("    t.created_by, \n");
        _sql.append("    u.user_id, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    t.is_archived_flag, \n");
        _sql.append("    t.topic_summary, \n");
        _sql.append("    t.topic_desc, \n");
        _sql.append("    t.access_list, \n");
        _sql.append("    t.user_group_access_list, \n");
        _sql.append("    t.subteam_access_list, \n");
        _sql.append("    t.org_access_list, \n");
        _sql.append("    t.has_doc AS has_doc_flag, \n");
        _sql.append("    t.has_topic AS has_topic_flag, \n");
        _sql.append("    t.has_task AS has_task_flag, \n");
        _sql.append("    t.has_uda_set2_task AS has_uda_set2_task_flag, \n");
        _sql.append("    t.has_uda_set3_task AS has_uda_set3_task_flag, \n");
        _sql.append("    t.has_uda_set4_task AS has_uda_set4_task_flag, \n");
        _sql.append("    t.has_uda_set6_task AS has_uda_set6_task_flag, \n");
        _sql.append("    t.has_uda_set7_task AS has_uda_set7_task_flag, \n");
        _sql.append("    t.has_issue AS has_issue_flag, \n");
        _sql.append("    t.contain_topics, \n");
        _sql.append("    t.is_doc_holder_flag, \n");
        _sql.append("    s.is_multi_decision_flag, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        _sql.append("    pcv.percent_completion, \n");
        _sql.append("    ts.early_start, \n");
        _sql.append("    ts.early_finish, \n");
        _sql.append("    ts.late_start, \n");
        _sql.append("    ts.late_finish, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.estimated_finish, \n");
        _sql.append("    ts.remaining_duration, \n");
        _sql.append("    ts.original_duration, \n");
        _sql.append("    ts.actual_duration, \n");
        _sql.append("    ts.duration_at_completion, \n");
        _sql.append("    sa.duration,\n");
        _sql.append("    ts.total_float, \n");
        _sql.append("    ts.start_date_variance, \n");
        _sql.append("    ts.finish_date_variance, \n");
        _sql.append("    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, \n");
        _sql.append("    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, \n");
        _sql.append("    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, \n");
        _sql.append("    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, \n");
        _sql.append("    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, \n");
        _sql.append("    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, \n");
        _sql.append("    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, \n");
        _sql.append("    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, \n");
        _sql.append("    t.knowledge_type AS knowledge_types, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    t.policy_obj_key AS doc_security_policy_key, \n");
        _sql.append("    dsp.policy_name AS doc_security_policy_name \n");
        _sql.append(" FROM topic t \n");
        _sql.append(" FULL OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key \n");
        _sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key \n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key \n");
        _sql.append("    AND td.process_instance_key = t.process_instance_key) \n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append("    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) \n");
        _sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u ON t.created_by = u.user_key \n");
        _sql.append(" FULL OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key \n");
        _sql.append("    AND dsp.policy_obj_key = t.policy_obj_key) \n");
        _sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key \n");
        // Activity data comes from the highest 'B'-type draft of the project, chosen by the same
        // correlated subquery as in loadTopics.
        _sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.topic_obj_key \n");
        _sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft \n");
        _sql.append("    WHERE proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
        _sql.append("    ) , project p \n");
        _sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
        _sql.append("    AND t.parent_obj_key = :parentObjKey \n");
        _sql.append("    AND p.proj_obj_key = t.proj_obj_key \n");
        // The only filter that differs from loadTopics(int, int).
        _sql.append("    AND t.is_doc_holder_flag = 'Y' \n");
        _sql.append(" ORDER BY t.seq_no,t.topic_obj_key ASC");
        // Binding order differs from loadTopics, which has no effect because the values are
        // matched by name.
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("parentObjKey", parentObjKey)
            .addValue("projObjKey", projObjKey);
        // Rows come back ordered by seq_no, then key; an empty list means the parent has no
        // doc-holder child.
        return getNamedParameterJdbcTemplate()
            .query(_sql.toString(), params_, new TopicBaseRowMapper());
    }

    /**
     * Returns every non-doc-holder topic of a project at all depths, with no parent filter. Topics
     * from different parents are therefore interleaved by seq_no and then key. A caller that needs
     * the tree must rebuild it from parent_obj_key.
     */
    @Override
    public List<TopicBase> loadTopics(int projObjKey) {
        // Same select list and joins as loadTopics(int, int); only the parent condition is absent.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.topic_obj_key, \n");
        _sql.append("    t.proj_obj_key, \n");
        _sql.append("    t.parent_obj_key, \n");
        _sql.append("    t.state_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    s.display, \n");
        _sql.append("    t.topic_owner_key, \n");
        _sql.append("    u2.user_id, \n");
        _sql.append("    u2.user_name, \n");
        _sql.append("    t.process_key, \n");
        _sql.append("    pro.process_id, \n");
        _sql.append("    pro.process_name, \n");
        _sql.append("    t.process_instance_key, \n");
        _sql.append("    t.state_instance_key, \n");
        _sql.append("    td.deadline, \n");
        _sql.append("    tow.todo_owner, \n");
        _sql.append("    t.seq_no, \n");
        _sql.append("    t.created_at, \n");
        _sql.append("    t.last_modified_at, \n");
        _sql.append("    t.created_by, \n");
        _sql.append("    u.user_id, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    t.is_archived_flag, \n");
        _sql.append("    t.topic_summary, \n");
        _sql.append("    t.topic_desc, \n");
        _sql.append("    t.access_list, \n");
        _sql.append("    t.user_group_access_list, \n");
        _sql.append("    t.subteam_access_list, \n");
        _sql.append("    t.org_access_list, \n");
        _sql.append("    t.has_doc AS has_doc_flag, \n");
        _sql.append("    t.has_topic AS has_topic_flag, \n");
        _sql.append("    t.has_task AS has_task_flag, \n");
        _sql.append("    t.has_uda_set2_task AS has_uda_set2_task_flag, \n");
        _sql.append("    t.has_uda_set3_task AS has_uda_set3_task_flag, \n");
        _sql.append("    t.has_uda_set4_task AS has_uda_set4_task_flag, \n");
        _sql.append("    t.has_uda_set6_task AS has_uda_set6_task_flag, \n");
        _sql.append("    t.has_uda_set7_task AS has_uda_set7_task_flag, \n");
        _sql.append("    t.has_issue AS has_issue_flag, \n");
        _sql.append("    t.contain_topics, \n");
        _sql.append("    t.is_doc_holder_flag, \n");
        _sql.append("    s.is_multi_decision_flag, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        _sql.append("    pcv.percent_completion, \n");
        _sql.append("    ts.early_start, \n");
        _sql.append("    ts.early_finish, \n");
        _sql.append("    ts.late_start, \n");
        _sql.append("    ts.late_finish, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.estimated_finish, \n");
        _sql.append("    ts.remaining_duration, \n");
        _sql.append("    ts.original_duration, \n");
        _sql.append("    ts.actual_duration, \n");
        _sql.append("    ts.duration_at_completion, \n");
        _sql.append("    sa.duration,\n");
        _sql.append("    ts.total_float, \n");
        _sql.append("    ts.start_date_variance, \n");
        _sql.append("    ts.finish_date_variance, \n");
        _sql.append("    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, \n");
        _sql.append("    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, \n");
        _sql.append("    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, \n");
        _sql.append("    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, \n");
        _sql.append("    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, \n");
        _sql.append("    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, \n");
        _sql.append("    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, \n");
        _sql.append("    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, \n");
        _sql.append("    t.knowledge_type AS knowledge_types, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    t.policy_obj_key AS doc_security_policy_key, \n");
        _sql.append("    dsp.policy_name AS doc_security_policy_name \n");
        _sql.append(" FROM topic t \n");
        _sql.append(" FULL OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key \n");
        _sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key \n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key \n");
        _sql.append("    AND td.process_instance_key = t.process_instance_key) \n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append("    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) \n");
        _sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u ON t.created_by = u.user_key \n");
        _sql.append(" FULL OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key \n");
        _sql.append("    AND dsp.policy_obj_key = t.policy_obj_key) \n");
        _sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key \n");
        // Activity columns use the highest 'B'-type draft of each topic's own project.
        _sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.topic_obj_key \n");
        _sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft \n");
        _sql.append("    WHERE proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
        _sql.append("    ) , project p \n");
        // No company filter; the project key alone scopes the rows.
        _sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
        _sql.append("    AND p.proj_obj_key = t.proj_obj_key \n");
        // Doc holders are excluded; loadDocHoldingTopics(int) returns the complementary set, minus
        // the topics whose flag is null.
        _sql.append("    AND t.is_doc_holder_flag = 'N' \n");
        _sql.append(" ORDER BY t.seq_no,t.topic_obj_key ASC");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("projObjKey", projObjKey);
        // Sorting is global across the project, so two topics under different parents with the
        // same seq_no are ordered by key.
        return getNamedParameterJdbcTemplate()
            .query(_sql.toString(), params_, new TopicBaseRowMapper());
    }

    /**
     * Like loadTopics(int), but the schedule activity columns come from the draft the caller names
     * instead of the project's highest 'B'-type draft. This lets one project be read against any
     * stored draft. Topics without an activity row in that draft are still returned, with null
     * start, finish and duration.
     */
    @Override
    public List<TopicBase> loadScheduleActivitiesByProject(int projObjKey, int draftKey) {
        // Identical select list, so the mapper fills the same fields; only the meaning of the sa
        // columns depends on draftKey.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.topic_obj_key, \n");
        _sql.append("    t.proj_obj_key, \n");
        _sql.append("    t.parent_obj_key, \n");
        _sql.append("    t.state_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    s.display, \n");
        _sql.append("    t.topic_owner_key, \n");
        _sql.append("    u2.user_id, \n");
        _sql.append("    u2.user_name, \n");
        _sql.append("    t.process_key, \n");
        _sql.append("    pro.process_id, \n");
        _sql.append("    pro.process_name, \n");
        _sql.append("    t.process_instance_key, \n");
        _sql.append("    t.state_instance_key, \n");
        _sql.append("    td.deadline, \n");
        _sql.append("    tow.todo_owner, \n");
        _sql.append("    t.seq_no, \n");
        _sql.append("    t.created_at, \n");
        _sql.append("    t.last_modified_at, \n");
        _sql.append("    t.created_by, \n");
        _sql.append("    u.user_id, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    t.is_archived_flag, \n");
        _sql.append("    t.topic_summary, \n");
        _sql.append("    t.topic_desc, \n");
        _sql.append("    t.access_list, \n");
        _sql.append("    t.user_group_access_list, \n");
        _sql.append("    t.subteam_access_list, \n");
        _sql.append("    t.org_access_list, \n");
        _sql.append("    t.has_doc AS has_doc_flag, \n");
        _sql.append("    t.has_topic AS has_topic_flag, \n");
        _sql.append("    t.has_task AS has_task_flag, \n");
        _sql.append("    t.has_uda_set2_task AS has_uda_set2_task_flag, \n");
        _sql.append("    t.has_uda_set3_task AS has_uda_set3_task_flag, \n");
        _sql.append("    t.has_uda_set4_task AS has_uda_set4_task_flag, \n");
        _sql.append("    t.has_uda_set6_task AS has_uda_set6_task_flag, \n");
        _sql.append("    t.has_uda_set7_task AS has_uda_set7_task_flag, \n");
        _sql.append("    t.has_issue AS has_issue_flag, \n");
        _sql.append("    t.contain_topics, \n");
        _sql.append("    t.is_doc_holder_flag, \n");
        _sql.append("    s.is_multi_decision_flag, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        _sql.append("    pcv.percent_completion, \n");
        _sql.append("    ts.early_start, \n");
        _sql.append("    ts.early_finish, \n");
        _sql.append("    ts.late_start, \n");
        _sql.append("    ts.late_finish, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.estimated_finish, \n");
        _sql.append("    ts.remaining_duration, \n");
        _sql.append("    ts.original_duration, \n");
        _sql.append("    ts.actual_duration, \n");
        _sql.append("    ts.duration_at_completion, \n");
        _sql.append("    sa.duration,\n");
        _sql.append("    ts.total_float, \n");
        _sql.append("    ts.start_date_variance, \n");
        _sql.append("    ts.finish_date_variance, \n");
        _sql.append("    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, \n");
        _sql.append("    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, \n");
        _sql.append("    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, \n");
        _sql.append("    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, \n");
        _sql.append("    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, \n");
        _sql.append("    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, \n");
        _sql.append("    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, \n");
        _sql.append("    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, \n");
        _sql.append("    t.knowledge_type AS knowledge_types, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    t.policy_obj_key AS doc_security_policy_key, \n");
        _sql.append("    dsp.policy_name AS doc_security_policy_name \n");
        _sql.append(" FROM topic t \n");
        _sql.append(" FULL OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key \n");
        _sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key \n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key \n");
        _sql.append("    AND td.process_instance_key = t.process_instance_key) \n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append("    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) \n");
        _sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u ON t.created_by = u.user_key \n");
        _sql.append(" FULL OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key \n");
        _sql.append("    AND dsp.policy_obj_key = t.policy_obj_key) \n");
        _sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key \n");
        // The draft is fixed by the :draftKey parameter rather than a subquery. A key that belongs
        // to another project's draft simply matches no activity rows for these topics.
        _sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.topic_obj_key \n");
        _sql.append("    AND sa.draft_key = :draftKey) \n");
        // The comma join to project again limits results to topics whose project row exists.
        _sql.append("    , project p  \n");
        _sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
        _sql.append("    AND p.proj_obj_key = t.proj_obj_key \n");
        // Doc-holder topics are left out, as in loadTopics(int).
        _sql.append("    AND t.is_doc_holder_flag = 'N' \n");
        _sql.append(" ORDER BY t.seq_no,t.topic_obj_key ASC");
        // Both placeholders, :projObjKey and :draftKey, must be bound here.
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("projObjKey", projObjKey)
            .addValue("draftKey", draftKey);
        return getNamedParameterJdbcTemplate()
            .query(_sql.toString(), params_, new TopicBaseRowMapper());
    }

    /**
     * Lists all doc-holder topics of a project at every depth, ordered by seq_no and then key.
     * This query is lighter than its siblings: it does not join project or the percent completion
     * view, and it emits constants in those two column positions. A doc-holder topic is therefore
     * returned even when its project row is absent.
     */
    @Override
    public List<TopicBase> loadDocHoldingTopics(int projObjKey) {
        // The column positions still match the other readers, so TopicBaseRowMapper can read the
        // result, but two of the values are constants.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.topic_obj_key, \n");
        _sql.append("    t.proj_obj_key, \n");
        _sql.append("    t.parent_obj_key, \n");
        _sql.append("    t.state_key, \n");
        // A constant string stands in the project name position because project is not joined in
        // this query.
        _sql.append("    '', \n");
        _sql.append("    s.display, \n");
        _sql.append("    t.topic_owner_key, \n");
        _sql.append("    u2.user_id, \n");
        _sql.append("    u2.user_name, \n");
        _sql.append("    t.process_key, \n");
        _sql.append("    pro.process_id, \n");
        _sql.append("    pro.process_name, \n");
        _sql.append("    t.process_instance_key, \n");
        _sql.append("    t.state_instance_key, \n");
        _sql.append("    td.deadline, \n");
        _sql.append("    tow.todo_owner, \n");
        _sql.append("    t.seq_no, \n");
        _sql.append("    t.created_at, \n");
        _sql.append("    t.last_modified_at, \n");
        _sql.append("    t.created_by, \n");
        _sql.append("    u.user_id, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    t.is_archived_flag, \n");
        _sql.append("    t.topic_summary, \n");
        _sql.append("    t.topic_desc, \n");
        _sql.append("    t.access_list, \n");
        _sql.append("    t.user_group_access_list, \n");
        _sql.append("    t.subteam_access_list, \n");
        _sql.append("    t.org_access_list, \n");
        _sql.append("    t.has_doc AS has_doc_flag, \n");
        _sql.append("    t.has_topic AS has_topic_flag, \n");
        _sql.append("    t.has_task AS has_task_flag, \n");
        _sql.append("    t.has_uda_set2_task AS has_uda_set2_task_flag, \n");
        _sql.append("    t.has_uda_set3_task AS has_uda_set3_task_flag, \n");
        _sql.append("    t.has_uda_set4_task AS has_uda_set4_task_flag, \n");
        _sql.append("    t.has_uda_set6_task AS has_uda_set6_task_flag, \n");
        _sql.append("    t.has_uda_set7_task AS has_uda_set7_task_flag, \n");
        _sql.append("    t.has_issue AS has_issue_flag, \n");
        _sql.append("    t.contain_topics, \n");
        _sql.append("    t.is_doc_holder_flag, \n");
        _sql.append("    s.is_multi_decision_flag, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        // A constant 0.0 stands in the percent completion position because the percent completion
        // view is not joined here. Every doc-holder topic is mapped with the same completion
        // value, whatever the view holds.
        _sql.append("    0.0, \n");
        _sql.append("    ts.early_start, \n");
        _sql.append("    ts.early_finish, \n");
        _sql.append("    ts.late_start, \n");
        _sql.append("    ts.late_finish, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.estimated_finish, \n");
        _sql.append("    ts.remaining_duration, \n");
        _sql.append("    ts.original_duration, \n");
        _sql.append("    ts.actual_duration, \n");
        _sql.append("    ts.duration_at_completion, \n");
        _sql.append("    sa.duration,\n");
        _sql.append("    ts.total_float, \n");
        _sql.append("    ts.start_date_variance, \n");
        _sql.append("    ts.finish_date_variance, \n");
        _sql.append("    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, \n");
        _sql.append("    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, \n");
        _sql.append("    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, \n");
        _sql.append("    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, \n");
        _sql.append("    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, \n");
        _sql.append("    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, \n");
        _sql.append("    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, \n");
        _sql.append("    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, \n");
        _sql.append("    t.knowledge_type AS knowledge_types, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    t.policy_obj_key AS doc_security_policy_key, \n");
        _sql.append("    dsp.policy_name AS doc_security_policy_name \n");
        _sql.append(" FROM topic t \n");
        _sql.append(" FULL OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key \n");
        _sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key \n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key \n");
        _sql.append("    AND td.process_instance_key = t.process_instance_key) \n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append("    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) \n");
        _sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u ON t.created_by = u.user_key \n");
        _sql.append(" FULL OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key \n");
        _sql.append("    AND dsp.policy_obj_key = t.policy_obj_key) \n");
        // Activity columns use the highest 'B'-type draft of the project, as in the other
        // project-wide readers.
        _sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.topic_obj_key \n");
        _sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft \n");
        _sql.append("    WHERE proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
        // The FROM clause ends here with no comma join to project, so no project row is required.
        _sql.append("    ) \n");
        // Project key only; there is no company condition.
        _sql.append(" WHERE t.proj_obj_key = :projObjKey \n");
        // Keeps only topics flagged 'Y', the complement of the 'N' filters in the sibling readers.
        _sql.append("    AND t.is_doc_holder_flag = 'Y' \n");
        _sql.append(" ORDER BY t.seq_no,t.topic_obj_key ASC");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("projObjKey", projObjKey);
        // Empty list when the project has no doc holders.
        return getNamedParameterJdbcTemplate()
            .query(_sql.toString(), params_, new TopicBaseRowMapper());
    }

    /**
     * Searches all non-doc-holder topics of one company, across every project, optionally narrowed
     * by an extra SQL fragment. The fragment is spliced into the WHERE clause as text, after the
     * fixed conditions and before ORDER BY. With a null fragment, every such topic of the company
     * that has a project row is returned.
     */
    @Override
    public List<TopicBase> findTopics(int companyKey, Literal extraWhere) {
        // The statement is built in two parts: the fixed select and joins, then an optional
        // fragment inserted before the ORDER BY.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.topic_obj_key, \n");
        _sql.append("    t.proj_obj_key, \n");
        _sql.append("    t.parent_obj_key, \n");
        _sql.append("    t.state_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    s.display, \n");
        _sql.append("    t.topic_owner_key, \n");
        _sql.append("    u2.user_id, \n");
        _sql.append("    u2.user_name, \n");
        _sql.append("    t.process_key, \n");
        _sql.append("    pro.process_id, \n");
        _sql.append("    pro.process_name, \n");
        _sql.append("    t.process_instance_key, \n");
        _sql.append("    t.state_instance_key, \n");
        _sql.append("    td.deadline, \n");
        _sql.append("    tow.todo_owner, \n");
        _sql.append("    t.seq_no, \n");
        _sql.append("    t.created_at, \n");
        _sql.append("    t.last_modified_at, \n");
        _sql.append("    t.created_by, \n");
        _sql.append("    u.user_id, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    t.is_archived_flag, \n");
        _sql.append("    t.topic_summary, \n");
        _sql.append("    t.topic_desc, \n");
        _sql.append("    t.access_list, \n");
        _sql.append("    t.user_group_access_list, \n");
        _sql.append("    t.subteam_access_list, \n");
        _sql.append("    t.org_access_list, \n");
        _sql.append("    t.has_doc AS has_doc_flag, \n");
        _sql.append("    t.has_topic AS has_topic_flag, \n");
        _sql.append("    t.has_task AS has_task_flag, \n");
        _sql.append("    t.has_uda_set2_task AS has_uda_set2_task_flag, \n");
        _sql.append("    t.has_uda_set3_task AS has_uda_set3_task_flag, \n");
        _sql.append("    t.has_uda_set4_task AS has_uda_set4_task_flag, \n");
        _sql.append("    t.has_uda_set6_task AS has_uda_set6_task_flag, \n");
        _sql.append("    t.has_uda_set7_task AS has_uda_set7_task_flag, \n");
        _sql.append("    t.has_issue AS has_issue_flag, \n");
        _sql.append("    t.contain_topics, \n");
        _sql.append("    t.is_doc_holder_flag, \n");
        _sql.append("    s.is_multi_decision_flag, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        _sql.append("    pcv.percent_completion, \n");
        _sql.append("    ts.early_start, \n");
        _sql.append("    ts.early_finish, \n");
        _sql.append("    ts.late_start, \n");
        _sql.append("    ts.late_finish, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.estimated_finish, \n");
        _sql.append("    ts.remaining_duration, \n");
        _sql.append("    ts.original_duration, \n");
        _sql.append("    ts.actual_duration, \n");
        _sql.append("    ts.duration_at_completion, \n");
        _sql.append("    sa.duration,\n");
        _sql.append("    ts.total_float, \n");
        _sql.append("    ts.start_date_variance, \n");
        _sql.append("    ts.finish_date_variance, \n");
        _sql.append("    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, \n");
        _sql.append("    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, \n");
        _sql.append("    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, \n");
        _sql.append("    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, \n");
        _sql.append("    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, \n");
        _sql.append("    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, \n");
        _sql.append("    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, \n");
        _sql.append("    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, \n");
        _sql.append("    t.knowledge_type AS knowledge_types, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    t.policy_obj_key AS doc_security_policy_key, \n");
        _sql.append("    dsp.policy_name AS doc_security_policy_name \n");
        _sql.append(" FROM topic t \n");
        _sql.append(" FULL OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key \n");
        _sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key \n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key \n");
        _sql.append("    AND td.process_instance_key = t.process_instance_key) \n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append("    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) \n");
        _sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u ON t.created_by = u.user_key \n");
        _sql.append(" FULL OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key \n");
        _sql.append("    AND dsp.policy_obj_key = t.policy_obj_key) \n");
        _sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key \n");
        // The activity join uses each topic's own project's highest 'B'-type draft, so topics of
        // different projects in one result can draw on different drafts.
        _sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.topic_obj_key \n");
        _sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft \n");
        _sql.append("        WHERE proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
        _sql.append("    ) \n");
        _sql.append("    , project p \n");
        // Here, unlike the project-scoped readers, the company key is the main scope. The project
        // comes only from the join.
        _sql.append(" WHERE t.company_key = :companyKey \n");
        _sql.append("    AND p.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND t.is_doc_holder_flag = 'N' \n");
        // The fragment is appended right after the last fixed condition. It must therefore begin
        // with a connective such as AND or OR, or the SQL will not parse. Because AND binds
        // tighter than OR, a fragment starting with OR widens the result past the company and
        // doc-holder conditions unless it is bracketed.
        if (extraWhere != null) {
            _sql.append(" ");
            // The text of extraWhere.toString() is inserted as is. Only :companyKey is bound, so
            // any other named placeholder in the fragment would have no value when the statement
            // runs.
            _sql.append(extraWhere.toString());
            _sql.append(" \n");
        }
        // topic_obj_key is unqualified here and resolves to the select-list column of t. Ordering
        // is by seq_no and then key across all projects, so results from different projects
        // interleave.
        _sql.append(" ORDER BY t.seq_no ASC, topic_obj_key ASC");
        // Only the company key is bound; the fragment brings no parameters of its own.
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("companyKey", companyKey);
        // Returns an empty list when the fixed filters and the fragment together match nothing.
        return getNamedParameterJdbcTemplate()
            .query(_sql.toString(), params_, new TopicBaseRowMapper());
    }

    /**
     * Project-scoped version of findTopics: the company and project keys are both fixed
     * conditions, and the optional fragment is spliced in before ORDER BY in the same way. A
     * project key that belongs to another company yields an empty list, because both conditions
     * must hold.
     */
    @Override
    public List<TopicBase> findTopics(int companyKey, int projObjKey, Literal extraWhere) {
        // Same select list and joins as the company-wide findTopics; one more condition is
        // appended to the WHERE clause.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT t.topic_obj_key, \n");
        _sql.append("    t.proj_obj_key, \n");
        _sql.append("    t.parent_obj_key, \n");
        _sql.append("    t.state_key, \n");
        _sql.append("    p.proj_name, \n");
        _sql.append("    s.display, \n");
        _sql.append("    t.topic_owner_key, \n");
        _sql.append("    u2.user_id, \n");
        _sql.append("    u2.user_name, \n");
        _sql.append("    t.process_key, \n");
        _sql.append("    pro.process_id, \n");
        _sql.append("    pro.process_name, \n");
        _sql.append("    t.process_instance_key, \n");
        _sql.append("    t.state_instance_key, \n");
        _sql.append("    td.deadline, \n");
        _sql.append("    tow.todo_owner, \n");
        _sql.append("    t.seq_no, \n");
        _sql.append("    t.created_at, \n");
        _sql.append("    t.last_modified_at, \n");
        _sql.append("    t.created_by, \n");
        _sql.append("    u.user_id, \n");
        _sql.append("    u.user_name, \n");
        _sql.append("    t.is_archived_flag, \n");
        _sql.append("    t.topic_summary, \n");
        _sql.append("    t.topic_desc, \n");
        _sql.append("    t.access_list, \n");
        _sql.append("    t.user_group_access_list, \n");
        _sql.append("    t.subteam_access_list, \n");
        _sql.append("    t.org_access_list, \n");
        _sql.append("    t.has_doc AS has_doc_flag, \n");
        _sql.append("    t.has_topic AS has_topic_flag, \n");
        _sql.append("    t.has_task AS has_task_flag, \n");
        _sql.append("    t.has_uda_set2_task AS has_uda_set2_task_flag, \n");
        _sql.append("    t.has_uda_set3_task AS has_uda_set3_task_flag, \n");
        _sql.append("    t.has_uda_set4_task AS has_uda_set4_task_flag, \n");
        _sql.append("    t.has_uda_set6_task AS has_uda_set6_task_flag, \n");
        _sql.append("    t.has_uda_set7_task AS has_uda_set7_task_flag, \n");
        _sql.append("    t.has_issue AS has_issue_flag, \n");
        _sql.append("    t.contain_topics, \n");
        _sql.append("    t.is_doc_holder_flag, \n");
        _sql.append("    s.is_multi_decision_flag, \n");
        _sql.append("    t.weight, \n");
        _sql.append("    t.abs_weight, \n");
        _sql.append("    ts.planned_start, \n");
        _sql.append("    ts.planned_finish, \n");
        _sql.append("    sa.start_date, \n");
        _sql.append("    sa.finish_date, \n");
        _sql.append("    pcv.percent_completion, \n");
        _sql.append("    ts.early_start, \n");
        _sql.append("    ts.early_finish, \n");
        _sql.append("    ts.late_start, \n");
        _sql.append("    ts.late_finish, \n");
        _sql.append("    ts.actual_start, \n");
        _sql.append("    ts.actual_finish, \n");
        _sql.append("    ts.estimated_finish, \n");
        _sql.append("    ts.remaining_duration, \n");
        _sql.append("    ts.original_duration, \n");
        _sql.append("    ts.actual_duration, \n");
        _sql.append("    ts.duration_at_completion, \n");
        _sql.append("    sa.duration,\n");
        _sql.append("    ts.total_float, \n");
        _sql.append("    ts.start_date_variance, \n");
        _sql.append("    ts.finish_date_variance, \n");
        _sql.append("    t.uda20, t.uda21, t.uda22, t.uda23, t.uda24, \n");
        _sql.append("    t.uda25, t.uda26, t.uda27, t.uda28, t.uda29, \n");
        _sql.append("    t.uda30, t.uda31, t.uda32, t.uda33, t.uda34, \n");
        _sql.append("    t.uda35, t.uda36, t.uda37, t.uda38, t.uda39, \n");
        _sql.append("    t.uda80, t.uda81, t.uda82, t.uda83, t.uda84, \n");
        _sql.append("    t.uda85, t.uda86, t.uda87, t.uda88, t.uda89, \n");
        _sql.append("    t.uda90, t.uda91, t.uda92, t.uda93, t.uda94, \n");
        _sql.append("    t.uda95, t.uda96, t.uda97, t.uda98, t.uda99, \n");
        _sql.append("    t.knowledge_type AS knowledge_types, \n");
        _sql.append("    t.is_milestone_flag, \n");
        _sql.append("    t.policy_obj_key AS doc_security_policy_key, \n");
        _sql.append("    dsp.policy_name AS doc_security_policy_name \n");
        _sql.append(" FROM topic t \n");
        _sql.append(" FULL OUTER JOIN state_instance s ON s.state_instance_key = t.state_instance_key \n");
        _sql.append(" FULL OUTER JOIN task_schedule ts ON ts.task_obj_key = t.topic_obj_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u2 ON t.topic_owner_key = u2.user_key \n");
        _sql.append(" FULL OUTER JOIN to_do td ON (td.obj_key = t.topic_obj_key \n");
        _sql.append("    AND td.process_instance_key = t.process_instance_key) \n");
        _sql.append(" FULL OUTER JOIN todo_owner tow ON (tow.company_key = t.company_key \n");
        _sql.append("    AND tow.obj_type = 2 AND tow.obj_key = t.topic_obj_key) \n");
        _sql.append(" FULL OUTER JOIN process pro ON pro.company_key = t.company_key \n");
        _sql.append("    AND pro.process_key = t.process_key \n");
        _sql.append(" FULL OUTER JOIN tm_user u ON t.created_by = u.user_key \n");
        _sql.append(" FULL OUTER JOIN doc_security_policy dsp ON (dsp.company_key = t.company_key \n");
        _sql.append("    AND dsp.policy_obj_key = t.policy_obj_key) \n");
        _sql.append(" FULL OUTER JOIN percent_completion_view pcv ON pcv.obj_key = t.topic_obj_key \n");
        _sql.append(" FULL OUTER JOIN schedule_activity sa ON (sa.task_obj_key = t.topic_obj_key \n");
        _sql.append("    AND sa.draft_key = (SELECT max(draft_key) FROM schedule_draft \n");
        _sql.append("    WHERE proj_obj_key = t.proj_obj_key AND version_type = 'B') \n");
        _sql.append("    ) \n");
        _sql.append("    , project p \n");
        _sql.append(" WHERE t.company_key = :companyKey \n");
        // Both keys are bound. A fragment may also refer to :companyKey or :projObjKey, because
        // both are in the parameter source.
        _sql.append("    AND t.proj_obj_key = :projObjKey \n");
        _sql.append("    AND p.proj_obj_key = t.proj_obj_key \n");
        _sql.append("    AND t.is_doc_holder_flag = 'N' \n");
        // A null extraWhere leaves the statement with just the fixed conditions; a non-null
        // fragment needs a leading connective such as AND.
        if (extraWhere != null) {
            _sql.append(" ");
            _sql.append(extraWhere.toString());
            _sql.append(" \n");
        }
        // Order is seq_no then key, so equal seq_no values are broken by key.
        _sql.append(" ORDER BY t.seq_no ASC, topic_obj_key ASC");
        // Exactly the two fixed placeholders are bound.
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("projObjKey", projObjKey);
        // An empty list, not null, when nothing matches.
        return getNamedParameterJdbcTemplate()
            .query(_sql.toString(), params_, new TopicBaseRowMapper());
    }

    /**
     * Inserts one topic row from the caller's values. The caller supplies topic_obj_key; no key is
     * generated here. Columns not listed, such as the process and state instance keys, the
     * timestamps, the archived flag, the has_* flags and the weights, take whatever default the
     * topic table defines. A duplicate key or a violated constraint surfaces as a Spring
     * DataAccessException from update.
     */
    @Override
    public void createTopic(int topicObjKey, int companyKey, int projObjKey, int parentObjKey, int processKey, int stateKey, int topicOwnerKey, int seqNo, int createdBy, String topicSummary, String topicDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, String containSubTopicFlag, String isDocHolderFlag, String uda20, String uda21, String uda22, String uda23, String uda24, String uda25, String uda26, String uda27, String uda28, String uda29, String uda30, String uda31, String uda32, String uda33, String uda34, String uda35, String uda36, String uda37, String uda38, String uda39, String uda80, String uda81, String uda82, String uda83, String uda84, String uda85, String uda86, String uda87, String uda88, String uda89, String uda90, String uda91, String uda92, String uda93, String uda94, String uda95, String uda96, String uda97, String uda98, String uda99, String knowledgeType, String isMilestoneFlag, int docSecurityPolicyKey) {
        // The column list and the VALUES list are built separately and must stay in step: the nth
        // column name pairs with the nth placeholder.
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO topic( \n");
        _sql.append("    topic_obj_key, \n");
        _sql.append("    company_key, \n");
        _sql.append("    proj_obj_key, \n");
        _sql.append("    parent_obj_key, \n");
        _sql.append("    process_key, \n");
        _sql.append("    state_key, \n");
        _sql.append("    topic_owner_key, \n");
        _sql.append("    seq_no, \n");
        _sql.append("    created_by, \n");
        _sql.append("    topic_summary, \n");
        _sql.append("    topic_desc, \n");
        _sql.append("    access_list, \n");
        _sql.append("    user_group_access_list, \n");
        _sql.append("    subteam_access_list, \n");
        _sql.append("    org_access_list, \n");
        // The contain_topics column is written from the parameter named containSubTopicFlag. The
        // name differs, but the pairing is by position.
        _sql.append("    contain_topics, \n");
        _sql.append("    is_doc_holder_flag, \n");
        _sql.append("    uda20, uda21, uda22, uda23, uda24, \n");
        _sql.append("    uda25, uda26, uda27, uda28, uda29, \n");
        _sql.append("    uda30, uda31, uda32, uda33, uda34, \n");
        _sql.append("    uda35, uda36, uda37, uda38, uda39, \n");
        _sql.append("    uda80, uda81, uda82, uda83, uda84, \n");
        _sql.append("    uda85, uda86, uda87, uda88, uda89, \n");
        _sql.append("    uda90, uda91, uda92, uda93, uda94, \n");
        _sql.append("    uda95, uda96, uda97, uda98, uda99, \n");
        // knowledge_type is stored singular here, while the readers alias it to knowledge_types.
        _sql.append("    knowledge_type, \n");
        _sql.append("    is_milestone_flag, \n");
        // The policy key is stored in policy_obj_key; the readers expose it as
        // doc_security_policy_key and look up its name per company.
        _sql.append("    policy_obj_key \n");
        _sql.append("    ) \n");
        // Placeholders follow in the same order as the column list above.
        _sql.append("    VALUES(\n");
        _sql.append("    :topicObjKey, \n");
        _sql.append("    :companyKey, \n");
        _sql.append("    :projObjKey, \n");
        _sql.append("    :parentObjKey, \n");
        _sql.append("    :processKey, \n");
        _sql.append("    :stateKey, \n");
        _sql.append("    :topicOwnerKey, \n");
        _sql.append("    :seqNo, \n");
        _sql.append("    :createdBy, \n");
        _sql.append("    :topicSummary, \n");
        _sql.append("    :topicDesc, \n");
        _sql.append("    :accessList, \n");
        _sql.append("    :userGroupAccessList, \n");
        _sql.append("    :subTeamAccessList, \n");
        _sql.append("    :orgAccessList, \n");
        // Binds to contain_topics, matching its position in the column list.
        _sql.append("    :containSubTopicFlag, \n");
        _sql.append("    :isDocHolderFlag, \n");
        _sql.append("    :uda20, :uda21, :uda22, :uda23, :uda24, \n");
        _sql.append("    :uda25, :uda26, :uda27, :uda28, :uda29, \n");
        _sql.append("    :uda30, :uda31, :uda32, :uda33, :uda34, \n");
        _sql.append("    :uda35, :uda36, :uda37, :uda38, :uda39, \n");
        _sql.append("    :uda80, :uda81, :uda82, :uda83, :uda84, \n");
        _sql.append("    :uda85, :uda86, :uda87, :uda88, :uda89, \n");
        _sql.append("    :uda90, :uda91, :uda92, :uda93, :uda94, \n");
        _sql.append("    :uda95, :uda96, :uda97, :uda98, :uda99, \n");
        _sql.append("    :knowledgeType, \n");
        _sql.append("    :isMilestoneFlag, \n");
        // Last value; it pairs with policy_obj_key.
        _sql.append("    :docSecurityPolicyKey \n");
        _sql.append("    )");
        // Every placeholder in the VALUES list needs a matching addValue here. A name that is
        // missing or misspelled makes Spring throw when it expands the statement, before it
        // reaches the database. The int keys are boxed, so they are always bound as numbers;
        // String values may be null and are then written as SQL NULL.
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("companyKey", companyKey)
            .addValue("projObjKey", projObjKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("processKey", processKey)
            .addValue("stateKey", stateKey)
            .addValue("topicOwnerKey", topicOwnerKey)
            .addValue("seqNo", seqNo)
            .addValue("createdBy", createdBy)
            .addValue("topicSummary", topicSummary)
            .addValue("topicDesc", topicDesc)
            .addValue("accessList", accessList)
            .addValue("userGroupAccessList", userGroupAccessList)
            .addValue("subTeamAccessList", subTeamAccessList)
            .addValue("orgAccessList", orgAccessList)
            .addValue("containSubTopicFlag", containSubTopicFlag)
            .addValue("isDocHolderFlag", isDocHolderFlag)
            .addValue("uda20", uda20)
            .addValue("uda21", uda21)
            .addValue("uda22", uda22)
            .addValue("uda23", uda23)
            .addValue("uda24", uda24)
            .addValue("uda25", uda25)
            .addValue("uda26", uda26)
            .addValue("uda27", uda27)
            .addValue("uda28", uda28)
            .addValue("uda29", uda29)
            .addValue("uda30", uda30)
            .addValue("uda31", uda31)
            .addValue("uda32", uda32)
            .addValue("uda33", uda33)
            .addValue("uda34", uda34)
            .addValue("uda35", uda35)
            .addValue("uda36", uda36)
            .addValue("uda37", uda37)
            .addValue("uda38", uda38)
            .addValue("uda39", uda39)
            .addValue("uda80", uda80)
            .addValue("uda81", uda81)
            .addValue("uda82", uda82)
            .addValue("uda83", uda83)
            .addValue("uda84", uda84)
            .addValue("uda85", uda85)
            .addValue("uda86", uda86)
            .addValue("uda87", uda87)
            .addValue("uda88", uda88)
            .addValue("uda89", uda89)
            .addValue("uda90", uda90)
            .addValue("uda91", uda91)
            .addValue("uda92", uda92)
            .addValue("uda93", uda93)
            .addValue("uda94", uda94)
            .addValue("uda95", uda95)
            .addValue("uda96", uda96)
            .addValue("uda97", uda97)
            .addValue("uda98", uda98)
            .addValue("uda99", uda99)
            .addValue("knowledgeType", knowledgeType)
            .addValue("isMilestoneFlag", isMilestoneFlag)
            .addValue("docSecurityPolicyKey", docSecurityPolicyKey);
        // The affected-row count returned by update is discarded; a successful insert adds exactly
        // one row.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Overwrites nearly every editable column of one topic in a single statement and stamps
     * last_modified_at. Every listed column is replaced, so a caller that wants to change one
     * field must pass the current values of all the others, or they are overwritten. A null
     * string, for example, clears that column. The columns left untouched are proj_obj_key,
     * company_key, created_by, the creation time, the has_* flags and the two weights.
     */
    @Override
    public void updateTopic(int topicObjKey, int companyKey, int topicOwnerKey, int parentObjKey, int stateKey, int processKey, int processInstanceKey, int stateInstanceKey, int seqNo, String isArchivedFlag, String topicSummary, String topicDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, String containSubTopicFlag, String isDocHolderFlag, String uda20, String uda21, String uda22, String uda23, String uda24, String uda25, String uda26, String uda27, String uda28, String uda29, String uda30, String uda31, String uda32, String uda33, String uda34, String uda35, String uda36, String uda37, String uda38, String uda39, String uda80, String uda81, String uda82, String uda83, String uda84, String uda85, String uda86, String uda87, String uda88, String uda89, String uda90, String uda91, String uda92, String uda93, String uda94, String uda95, String uda96, String uda97, String uda98, String uda99, String knowledgeType, String isMilestoneFlag, int docSecurityPolicyKey) {
        // The SET list and the parameter source below must name the same placeholders.
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic SET \n");
        // Owner, parent, process and state keys are all replaced. Changing parent_obj_key here
        // moves the topic without touching seq_no on its siblings.
        _sql.append("    topic_owner_key = :topicOwnerKey, \n");
        _sql.append("    parent_obj_key = :parentObjKey, \n");
        _sql.append("    state_key = :stateKey, \n");
        _sql.append("    process_key = :processKey, \n");
        // The process and state instance keys are written here as well as by adoptProcess. The
        // to-do join in the readers matches on process_instance_key, so changing it detaches the
        // topic from to_do rows of the old instance.
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey, \n");
        _sql.append("    seq_no = :seqNo, \n");
        // The archived flag is written from the caller's value, so this method can also un-archive
        // a topic. archiveTopic, by contrast, only sets it.
        _sql.append("    is_archived_flag = :isArchivedFlag, \n");
        _sql.append("    topic_summary = :topicSummary, \n");
        _sql.append("    topic_desc = :topicDesc, \n");
        // The modification time comes from the database clock, not from a bound value. Only this
        // update sets it; the narrower update methods below leave it unchanged.
        _sql.append("    last_modified_at = now(), \n");
        _sql.append("    access_list = :accessList, \n");
        _sql.append("    user_group_access_list = :userGroupAccessList, \n");
        _sql.append("    subteam_access_list =:subTeamAccessList, \n");
        _sql.append("    org_access_list =:orgAccessList, \n");
        // contain_topics takes the containSubTopicFlag value, as in createTopic.
        _sql.append("    contain_topics = :containSubTopicFlag, \n");
        // The doc-holder flag decides whether the readers list this topic among the ordinary
        // topics or among the doc holders.
        _sql.append("    is_doc_holder_flag = :isDocHolderFlag, \n");
        _sql.append("    uda20 = :uda20, \n");
        _sql.append("    uda21 = :uda21, \n");
        _sql.append("    uda22 = :uda22, \n");
        _sql.append("    uda23 = :uda23, \n");
        _sql.append("    uda24 = :uda24, \n");
        _sql.append("    uda25 = :uda25, \n");
        _sql.append("    uda26 = :uda26, \n");
        _sql.append("    uda27 = :uda27, \n");
        _sql.append("    uda28 = :uda28, \n");
        _sql.append("    uda29 = :uda29, \n");
        _sql.append("    uda30 = :uda30, \n");
        _sql.append("    uda31 = :uda31, \n");
        _sql.append("    uda32 = :uda32, \n");
        _sql.append("    uda33 = :uda33, \n");
        _sql.append("    uda34 = :uda34, \n");
        _sql.append("    uda35 = :uda35, \n");
        _sql.append("    uda36 = :uda36, \n");
        _sql.append("    uda37 = :uda37, \n");
        _sql.append("    uda38 = :uda38, \n");
        _sql.append("    uda39 = :uda39, \n");
        _sql.append("    uda80 = :uda80, \n");
        _sql.append("    uda81 = :uda81, \n");
        _sql.append("    uda82 = :uda82, \n");
        _sql.append("    uda83 = :uda83, \n");
        _sql.append("    uda84 = :uda84, \n");
        _sql.append("    uda85 = :uda85, \n");
        _sql.append("    uda86 = :uda86, \n");
        _sql.append("    uda87 = :uda87, \n");
        _sql.append("    uda88 = :uda88, \n");
        _sql.append("    uda89 = :uda89, \n");
        _sql.append("    uda90 = :uda90, \n");
        _sql.append("    uda91 = :uda91, \n");
        _sql.append("    uda92 = :uda92, \n");
        _sql.append("    uda93 = :uda93, \n");
        _sql.append("    uda94 = :uda94, \n");
        _sql.append("    uda95 = :uda95, \n");
        _sql.append("    uda96 = :uda96, \n");
        _sql.append("    uda97 = :uda97, \n");
        _sql.append("    uda98 = :uda98, \n");
        _sql.append("    uda99 = :uda99, \n");
        _sql.append("    knowledge_type = :knowledgeType, \n");
        _sql.append("    is_milestone_flag = :isMilestoneFlag, \n");
        // Last SET item, so it has no trailing comma.
        _sql.append("    policy_obj_key = :docSecurityPolicyKey \n");
        // Scoped by both key and company. A key from another company matches no row, and the
        // update then silently changes nothing, because the count is not checked.
        _sql.append(" WHERE topic_obj_key = :topicObjKey AND company_key = :companyKey");
        // All sixty-one placeholders are bound by name; the order of the addValue calls has no
        // effect.
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("companyKey", companyKey)
            .addValue("topicOwnerKey", topicOwnerKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("stateKey", stateKey)
            .addValue("processKey", processKey)
            .addValue("processInstanceKey", processInstanceKey)
            .addValue("stateInstanceKey", stateInstanceKey)
            .addValue("seqNo", seqNo)
            .addValue("isArchivedFlag", isArchivedFlag)
            .addValue("topicSummary", topicSummary)
            .addValue("topicDesc", topicDesc)
            .addValue("accessList", accessList)
            .addValue("userGroupAccessList", userGroupAccessList)
            .addValue("subTeamAccessList", subTeamAccessList)
            .addValue("orgAccessList", orgAccessList)
            .addValue("containSubTopicFlag", containSubTopicFlag)
            .addValue("isDocHolderFlag", isDocHolderFlag)
            .addValue("uda20", uda20)
            .addValue("uda21", uda21)
            .addValue("uda22", uda22)
            .addValue("uda23", uda23)
            .addValue("uda24", uda24)
            .addValue("uda25", uda25)
            .addValue("uda26", uda26)
            .addValue("uda27", uda27)
            .addValue("uda28", uda28)
            .addValue("uda29", uda29)
            .addValue("uda30", uda30)
            .addValue("uda31", uda31)
            .addValue("uda32", uda32)
            .addValue("uda33", uda33)
            .addValue("uda34", uda34)
            .addValue("uda35", uda35)
            .addValue("uda36", uda36)
            .addValue("uda37", uda37)
            .addValue("uda38", uda38)
            .addValue("uda39", uda39)
            .addValue("uda80", uda80)
            .addValue("uda81", uda81)
            .addValue("uda82", uda82)
            .addValue("uda83", uda83)
            .addValue("uda84", uda84)
            .addValue("uda85", uda85)
            .addValue("uda86", uda86)
            .addValue("uda87", uda87)
            .addValue("uda88", uda88)
            .addValue("uda89", uda89)
            .addValue("uda90", uda90)
            .addValue("uda91", uda91)
            .addValue("uda92", uda92)
            .addValue("uda93", uda93)
            .addValue("uda94", uda94)
            .addValue("uda95", uda95)
            .addValue("uda96", uda96)
            .addValue("uda97", uda97)
            .addValue("uda98", uda98)
            .addValue("uda99", uda99)
            .addValue("knowledgeType", knowledgeType)
            .addValue("isMilestoneFlag", isMilestoneFlag)
            .addValue("docSecurityPolicyKey", docSecurityPolicyKey);
        // The affected-row count is ignored, so a missing topic is not reported.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Sets both weight columns of one topic together. The two values are stored as given; nothing
     * here derives abs_weight from weight. Unlike updateTopic, this update is scoped by topic key
     * alone, with no company check.
     */
    @Override
    public void updateTopicWeight(int topicObjKey, int weight, int absWeight) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic SET \n");
        _sql.append("    weight = :weight, \n");
        _sql.append("    abs_weight = :absWeight \n");
        // Zero rows change when the key does not exist, and no error is raised.
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("weight", weight)
            .addValue("absWeight", absWeight);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Writes a new seq_no for one topic. The value is not checked against its siblings, so two
     * children of the same parent can end up with equal numbers. The readers then order them by
     * topic_obj_key.
     */
    @Override
    public void updateTopicSeqNo(int topicObjKey, int seqNo) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic SET \n");
        _sql.append("    seq_no = :seqNo \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("seqNo", seqNo);
        // The update count is discarded.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Replaces only the owner; the readers then show the new owner's user_id and user_name through
     * the u2 join.
     */
    @Override
    public void updateTopicOwner(int topicObjKey, int topicOwnerKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic SET \n");
        _sql.append("    topic_owner_key = :topicOwnerKey \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("topicOwnerKey", topicOwnerKey);
        // The topic key alone selects the row, and last_modified_at is not changed.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Returns the keys of all direct children of a parent, doc holders included, ordered by
     * seq_no. Ties are not broken by key here, unlike in the readers, so children with equal
     * seq_no may come back in either order. No project or company filter is applied.
     */
    @Override
    public List<Integer> getTopicObjKeys(int parentObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT topic_obj_key \n");
        _sql.append(" FROM topic \n");
        _sql.append(" WHERE parent_obj_key = :parentObjKey \n");
        _sql.append(" ORDER BY seq_no ASC");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("parentObjKey", parentObjKey);
        // queryForList with Integer.class yields one Integer per row and an empty list when the
        // parent has no children.
        return getNamedParameterJdbcTemplate()
            .queryForList(_sql.toString(), params_, Integer.class);
    }

    /**
     * Like getTopicObjKeys, but only children whose is_doc_holder_flag is exactly 'N'. Doc holders
     * and children with a null flag are both left out.
     */
    @Override
    public List<Integer> getTopicObjKeysExceptantDocHolder(int parentObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT topic_obj_key \n");
        _sql.append(" FROM topic \n");
        _sql.append(" WHERE parent_obj_key = :parentObjKey AND \n");
        _sql.append("    is_doc_holder_flag = 'N' \n");
        _sql.append(" ORDER BY seq_no ASC");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("parentObjKey", parentObjKey);
        // Ordered by seq_no only; empty list when nothing matches.
        return getNamedParameterJdbcTemplate()
            .queryForList(_sql.toString(), params_, Integer.class);
    }

    /**
     * Stores the caller's flag in has_doc for one topic. The value is written as given, with no
     * check against 'Y' or 'N'. The readers return it under the has_doc_flag alias.
     */
    @Override
    public void setHasDocFlag(int topicObjKey, String flag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_doc = :flag \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("flag", flag);
        // The update count is discarded; an unknown key changes nothing.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Writes the caller's flag to has_uda_set2_task. This method and its siblings for sets 3, 4, 6
     * and 7 each set one column and take the same two arguments.
     */
    @Override
    public void setHasUdaSet2TaskFlag(int topicObjKey, String flag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_uda_set2_task = :flag \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("flag", flag);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Same pattern as the set 2 method, for has_uda_set3_task.
     */
    @Override
    public void setHasUdaSet3TaskFlag(int topicObjKey, String flag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_uda_set3_task = :flag \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("flag", flag);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Same pattern, for has_uda_set4_task.
     */
    @Override
    public void setHasUdaSet4TaskFlag(int topicObjKey, String flag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_uda_set4_task = :flag \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("flag", flag);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Same pattern, for has_uda_set6_task. No method here sets a set 5 column.
     */
    @Override
    public void setHasUdaSet6TaskFlag(int topicObjKey, String flag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_uda_set6_task = :flag \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("flag", flag);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Same pattern, for has_uda_set7_task.
     */
    @Override
    public void setHasUdaSet7TaskFlag(int topicObjKey, String flag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_uda_set7_task = :flag \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("flag", flag);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Stores the caller's flag in has_issue; the readers expose it as has_issue_flag.
     */
    @Override
    public void setHasIssueFlag(int topicObjKey, String flag) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_issue = :flag \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("flag", flag);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Unlike the flag setters above, this one takes no value and always writes 'Y' to has_task.
     * clearHasTaskFlag writes 'N'.
     */
    @Override
    public void setHasTaskFlag(int topicObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_task= 'Y' \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey);
        // Only has_task changes; contain_topics is left as it was.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Writes 'N' to has_task for one topic, the reverse of setHasTaskFlag.
     */
    @Override
    public void clearHasTaskFlag(int topicObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_task= 'N' \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Writes 'N' to contain_topics only; has_topic keeps its value.
     * clearHasTopicAndContainTopicsFlag resets both.
     */
    @Override
    public void clearContainTopicsFlag(int topicObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET contain_topics='N' \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Writes 'Y' to has_topic only; contain_topics is left unchanged.
     */
    @Override
    public void setHasTopicFlag(int topicObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_topic='Y' \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Writes 'Y' to contain_topics only; has_topic is left unchanged.
     */
    @Override
    public void setContainTopicsFlag(int topicObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET contain_topics='Y' \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Sets has_topic and contain_topics to 'Y' in one statement, so the two columns cannot be seen
     * half-updated by a later read.
     */
    @Override
    public void setHasTopicAndContainTopicsFlag(int topicObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_topic='Y',contain_topics='Y' \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Recomputes the topic-parent flags for a project in one statement. Every topic whose key
     * appears as the parent_obj_key of some topic in the project gets has_topic and contain_topics
     * set to 'Y'. Topics that are no longer parents are not reset to 'N' here, so a caller wanting
     * a full recompute must clear the flags first.
     */
    @Override
    public void resetHasTopicFlag(int projObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_topic='Y',contain_topics='Y' \n");
        // Only the subquery is limited to the project; the outer update matches any topic whose
        // key is in that set of parent keys.
        _sql.append(" WHERE topic_obj_key IN \n");
        // DISTINCT removes repeats. A parent with three children appears once, and the IN test
        // would match it just once even without DISTINCT.
        _sql.append(" (SELECT DISTINCT parent_obj_key FROM topic WHERE proj_obj_key = :projObjKey)");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Recomputes the task-parent flags for a project. Every topic that is the parent_obj_key of a
     * row in the task table of that project gets has_task 'Y' and contain_topics 'N'. If this runs
     * after resetHasTopicFlag, a topic that is parent to both topics and tasks ends with
     * contain_topics 'N'. In the reverse order it ends with 'Y': the later call wins.
     */
    @Override
    public void resetHasTaskFlag(int projObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_task='Y',contain_topics='N' \n");
        // As in resetHasTopicFlag, topics that are no longer task parents keep their old has_task
        // value.
        _sql.append(" WHERE topic_obj_key IN \n");
        // The parent keys are read from the task table, not from topic.
        _sql.append(" (SELECT DISTINCT parent_obj_key FROM task WHERE proj_obj_key = :projObjKey)");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("projObjKey", projObjKey);
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Writes 'N' to both has_topic and contain_topics, the reverse of
     * setHasTopicAndContainTopicsFlag.
     */
    @Override
    public void clearHasTopicAndContainTopicsFlag(int topicObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        _sql.append("    SET has_topic='N',contain_topics='N' \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey);
        // The update count is ignored.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Counts the non-archived children of one parent within one company and project. Only rows
     * whose is_archived_flag is exactly 'N' count, so topics archived by archiveTopic drop out and
     * rows with a null flag are not counted. Doc holders are not excluded. Returns 0 when there
     * are no such children.
     */
    @Override
    public int countActiveTopicByParent(int companyKey, int projObjKey, int parentObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT COUNT(*) \n");
        _sql.append(" FROM topic WHERE company_key = :companyKey \n");
        _sql.append("    AND proj_obj_key = :projObjKey \n");
        _sql.append("    AND parent_obj_key = :parentObjKey \n");
        // COUNT always yields exactly one row, so the queryForObject below cannot hit the
        // empty-result case.
        _sql.append("    AND is_archived_flag = 'N'");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("projObjKey", projObjKey)
            .addValue("parentObjKey", parentObjKey);
        // The Integer result is unboxed to int; COUNT never returns null, so the unboxing cannot
        // fail.
        return getNamedParameterJdbcTemplate()
            .queryForObject(_sql.toString(), params_, Integer.class);
    }

    /**
     * Clears one user-defined attribute column for every topic of a project and company. The
     * column name cannot be a bind parameter, so it is inserted into the SQL text from
     * uda.toString(). For example, a Literal whose text is uda25 yields UPDATE topic SET uda25 =
     * null, and the WHERE clause then limits the change to the given project and company.
     */
    @Override
    public void clearUda(int projObjKey, int companyKey, Literal uda) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic SET \n");
        _sql.append(" ");
        // The text must be a bare column name of the topic table; anything else makes the
        // statement invalid or changes other columns.
        _sql.append(uda.toString() + " = null ");
        _sql.append(" \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey AND company_key = :companyKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("projObjKey", projObjKey)
            .addValue("companyKey", companyKey);
        // Every matching topic is changed in one statement, and the count of changed rows is
        // discarded.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Moves a topic under another parent and gives it a new seq_no in one statement. It neither
     * renumbers the old or new siblings nor updates the has_topic or contain_topics flags of
     * either parent; callers that need consistent flags must call the flag methods or the reset
     * methods separately.
     */
    @Override
    public void moveTopic(int topicObjKey, int parentObjKey, int seqNo) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic SET \n");
        _sql.append("    parent_obj_key = :parentObjKey, \n");
        _sql.append("    seq_no = :seqNo \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("parentObjKey", parentObjKey)
            .addValue("seqNo", seqNo);
        // Topic key alone; an unknown key changes nothing.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Sets is_archived_flag to 'Y'. After this, countActiveTopicByParent no longer counts the
     * topic, while the load and find readers still return it, since none of them filter on that
     * flag.
     */
    @Override
    public void archiveTopic(int topicObjKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic \n");
        // The escaped quotes are ordinary single quotes in Java, so the SQL literal is 'Y'.
        _sql.append("    SET is_archived_flag  = \'Y\' \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey);
        // The update count is ignored, and last_modified_at is left unchanged.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Points a topic at new process and state instances while keeping its process_key and
     * state_key. Both the project key and the topic key must match; a topic outside the given
     * project is left unchanged and no error is raised.
     */
    @Override
    public void adoptProcess(int projObjKey, int topicObjKey, int processInstanceKey, int stateInstanceKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic SET \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("    AND topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("projObjKey", projObjKey)
            .addValue("topicObjKey", topicObjKey)
            .addValue("processInstanceKey", processInstanceKey)
            .addValue("stateInstanceKey", stateInstanceKey);
        // The to-do join in the readers matches on process_instance_key, so rows tied to the
        // previous instance no longer attach after this update.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Overload that also replaces process_key and state_key, for attaching a different process
     * rather than a new instance of the same one. It has the same project and topic scoping as the
     * four-argument version.
     */
    @Override
    public void adoptProcess(int projObjKey, int topicObjKey, int processKey, int stateKey, int processInstanceKey, int stateInstanceKey) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic SET \n");
        _sql.append("    process_key = :processKey, \n");
        _sql.append("    state_key = :stateKey, \n");
        _sql.append("    process_instance_key = :processInstanceKey, \n");
        _sql.append("    state_instance_key = :stateInstanceKey \n");
        _sql.append(" WHERE proj_obj_key = :projObjKey \n");
        _sql.append("    AND topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("projObjKey", projObjKey)
            .addValue("topicObjKey", topicObjKey)
            .addValue("processKey", processKey)
            .addValue("stateKey", stateKey)
            .addValue("processInstanceKey", processInstanceKey)
            .addValue("stateInstanceKey", stateInstanceKey);
        // The update count is ignored, so a mismatched project key goes unnoticed.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }

    /**
     * Replaces the four access lists of one topic together, leaving every other column as it was.
     * Each list is written as given: a null argument stores NULL, and an empty one stores an empty
     * string.
     */
    @Override
    public void updateTopicAccessLists(int topicObjKey, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList) {
        final StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE topic SET \n");
        _sql.append("      access_list = :accessList, \n");
        _sql.append("      user_group_access_list = :userGroupAccessList, \n");
        _sql.append("      subteam_access_list = :subTeamAccessList, \n");
        _sql.append("      org_access_list = :orgAccessList \n");
        _sql.append(" WHERE topic_obj_key = :topicObjKey");
        final SqlParameterSource params_ = new MapSqlParameterSource()
            .addValue("topicObjKey", topicObjKey)
            .addValue("accessList", accessList)
            .addValue("userGroupAccessList", userGroupAccessList)
            .addValue("subTeamAccessList", subTeamAccessList)
            .addValue("orgAccessList", orgAccessList);
        // Scoped by topic key alone, and last_modified_at is not touched, unlike updateTopic,
        // which also writes these four columns.
        getNamedParameterJdbcTemplate().update(_sql.toString(), params_);
    }
}
