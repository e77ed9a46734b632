package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.dao.mapper.ActionRowMapper;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import java.util.List;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Repository for issues linked to work items and for the actions under an issue. Every query is
 * built as a string, and only the :name placeholders are bound as parameters.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {
  
  /**
   * This text is appended verbatim into the SELECT list of findReferencedIssues, between
   * "isu.knowledge_type, " and "isu.description". It must therefore be a run of column
   * expressions, each followed by a comma, or the statement will not parse.
   */
  protected final static String UDAs_SQL;

  /**
   * Returns the related issues of every work item whose relation row carries this project key,
   * oldest link first. No match gives an empty list.
   */
  @Override
  public List<RelatedIssue> loadAllReferencedIssuesByProj(int projObjKey) {
    // This SELECT/FROM is the same as in loadReferencedIssues, and only the WHERE differs. Edit
    // both together so both lists carry the same RelatedIssue fields.
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT isu.company_key, \n");
    _sql.append("     c.language AS companyLanguage, \n");
    _sql.append("     c.timezone_id AS companyTimezoneId, \n");
    _sql.append("     isu.root_obj_key, \n");
    _sql.append("     rp.proj_name, \n");
    _sql.append("     riow.related_issue_obj_key AS issueObjKey, \n");
    _sql.append("     isu.summary, \n");
    _sql.append("     isu.solution, \n");
    _sql.append("     riow.note AS relationNote, \n");
    _sql.append("     riow.created_at, \n");
    _sql.append("     u.user_id AS ownerID, \n");
    _sql.append("     u.user_name AS ownerName, \n");
    _sql.append("     isu.process_key, \n");
    _sql.append("     isu.process_instance_key, \n");
    _sql.append("     isu.workflow_state_key, \n");
    _sql.append("     isu.workflow_state_instance_key, \n");
    _sql.append("     isu.issue_state_key, \n");
    _sql.append("     isd.state_name AS issueStateName, \n");
    _sql.append("     s.display AS workflowStateName, \n");
    _sql.append("     isu.issue_type AS issueTypeKey, \n");
    _sql.append("     it.issue_type_name AS issueType, \n");
    _sql.append("     rp.taskflow_enabled_flag AS isTaskFlowEnabledFlag \n");
    _sql.append(" FROM related_issues_of_workitem riow \n");
    _sql.append(" JOIN issue isu ON isu.issue_obj_key = riow.related_issue_obj_key \n");
    _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
    // The owner and issue type joins are inner joins. An issue with a missing owner or type is
    // left out, while a missing state, workflow state or project only nulls those columns.
    _sql.append(" JOIN tm_user u ON u.user_key = isu.owner \n");
    _sql.append(" LEFT JOIN issue_state_def isd ON ( \n");
    _sql.append("     isd.company_key = isu.company_key \n");
    _sql.append("     AND isd.state_key = isu.issue_state_key \n");
    _sql.append("     ) \n");
    _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n"); // workflow_state_key 有可能是空的
    _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
    _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n"); // isu.root_obj_key 有可能是空的
    _sql.append(" WHERE riow.root_obj_key = :projObjKey \n");
    _sql.append(" ORDER BY riow.created_at ASC");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("projObjKey", projObjKey);

    // The aliases above (issueObjKey, relationNote, ownerID, isTaskFlowEnabledFlag and so on) are
    // the labels the mapper receives. Renaming one changes which RelatedIssue value it fills.
    return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
        BeanPropertyRowMapper.newInstance(RelatedIssue.class));
  }

  /**
   * Returns the issues linked to one work item (riow.obj_key), oldest link first. No match gives
   * an empty list.
   */
  @Override
  public List<RelatedIssue> loadReferencedIssues(int objKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT isu.company_key, \n");
    _sql.append("     c.language AS companyLanguage, \n");
    _sql.append("     c.timezone_id AS companyTimezoneId, \n");
    _sql.append("     isu.root_obj_key, \n");
    _sql.append("     rp.proj_name, \n");
    _sql.append("     riow.related_issue_obj_key AS issueObjKey, \n");
    _sql.append("     isu.summary, \n");
    _sql.append("     isu.solution, \n");
    _sql.append("     riow.note AS relationNote, \n");
    _sql.append("     riow.created_at, \n");
    _sql.append("     u.user_id AS ownerID, \n");
    _sql.append("     u.user_name AS ownerName, \n");
    _sql.append("     isu.process_key, \n");
    _sql.append("     isu.process_instance_key, \n");
    _sql.append("     isu.workflow_state_key, \n");
    _sql.append("     isu.workflow_state_instance_key, \n");
    _sql.append("     isu.issue_state_key, \n");
    _sql.append("     isd.state_name AS issueStateName, \n");
    _sql.append("     s.display AS workflowStateName, \n");
    _sql.append("     isu.issue_type AS issueTypeKey, \n");
    _sql.append("     it.issue_type_name AS issueType, \n");
    _sql.append("     rp.taskflow_enabled_flag AS isTaskFlowEnabledFlag \n");
    _sql.append(" FROM related_issues_of_workitem riow \n");
    _sql.append(" JOIN issue isu ON isu.issue_obj_key = riow.related_issue_obj_key \n");
    _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
    // As in loadAllReferencedIssuesByProj, a missing owner or issue type drops the issue. A
    // missing state or project only nulls those columns.
    _sql.append(" JOIN tm_user u ON u.user_key = isu.owner \n");
    _sql.append(" LEFT JOIN issue_state_def isd ON ( \n");
    _sql.append("     isd.company_key = isu.company_key \n");
    _sql.append("     AND isd.state_key = isu.issue_state_key \n");
    _sql.append("     ) \n");
    _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n"); // workflow_state_key 有可能是空的
    _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
    _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n"); // isu.root_obj_key 有可能是空的
    _sql.append(" WHERE riow.obj_key = :objKey \n");
    _sql.append(" ORDER BY riow.created_at ASC");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("objKey", objKey);

    return getNamedParameterJdbcTemplate().query(_sql.toString(), params,
        BeanPropertyRowMapper.newInstance(RelatedIssue.class));
  }

  /**
   * Loads full issue rows for related-issue links filtered only by extraWhere, in link creation
   * order. The same issue appears once per link row that passes the filter.
   */
  @Override
  public List<Issue> findReferencedIssues(Literal extraWhere) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT \n");
    _sql.append("     isu.company_key, \n");
    _sql.append("     c.language, \n");
    _sql.append("     c.timezone_id, \n");
    _sql.append("     isu.issue_obj_key, \n");
    _sql.append("     isu.root_obj_key, \n");
    _sql.append("     rp.proj_name, \n");
    _sql.append("     isu.parent_obj_key, \n");
    _sql.append("     isu.process_key, \n");
    _sql.append("     isu.process_instance_key, \n");
    _sql.append("     isu.workflow_state_key, \n");
    _sql.append("     isu.workflow_state_instance_key, \n");
    _sql.append("     isu.issue_state_key, \n");
    _sql.append("     isd.state_name, \n");
    _sql.append("     pro.process_id, \n");
    _sql.append("     pro.process_name, \n");
    _sql.append("     s.display, \n");
    _sql.append("     s.is_multi_decision_flag, \n");
    _sql.append("     isd.is_finish_state_flag, \n"); // 是否完成
    _sql.append("     isd.is_terminate_state_flag, \n"); // 是否中止
    _sql.append("     s.is_finished_state_flag, \n");
    _sql.append("     s.is_rejected_state_flag, \n");
    _sql.append("     td.deadline, \n");
    _sql.append("     tow.todo_owner, \n");
    _sql.append("     isu.priority, \n");
    // Several labels repeat in this list: summary three times, and user_id, user_name,
    // org_obj_key, org_name and is_archived_flag more than once. Only column position tells these
    // apart, so keep the order when adding or moving columns.
    _sql.append("     ip.summary, \n");
    _sql.append("     isu.summary, \n");
    _sql.append("     isu.owner, \n");
    _sql.append("     ou.user_id, \n");
    _sql.append("     ou.user_name, \n");
    _sql.append("     ou.org_obj_key, \n");
    _sql.append("     ouorg.org_name, \n");
    _sql.append("     isu.manager, \n");
    _sql.append("     mu.user_id AS managerID, \n");
    _sql.append("     mu.user_name AS manager_name, \n");
    _sql.append("     mu.org_obj_key, \n");
    _sql.append("     muorg.org_name, \n");
    _sql.append("     isu.created_by, \n");
    _sql.append("     cu.user_id, \n");
    _sql.append("     cu.user_name, \n");
    _sql.append("     isu.created_at, \n");
    _sql.append("     o.obj_type, \n"); // 要確認是哪一種父單據
    _sql.append("     rp.proj_owner_key, \n"); // 專案負責人
    _sql.append("     t.topic_owner_key, \n"); // 議題負責人
    _sql.append("     k.task_owner_key, \n"); // 任務負責人
    _sql.append("     isu.plan_start, \n");
    _sql.append("     isu.plan_finish, \n");
    _sql.append("     isu.actual_finish, \n");
    _sql.append("     isu.issue_type, \n");
    _sql.append("     it.issue_type_name, \n");
    _sql.append("     it.processing_mode, \n");
    _sql.append("     isu.visibility, \n");
    _sql.append("     isu.knowledge_type, \n");
    _sql.append(UDAs_SQL);
    _sql.append("     isu.description, \n");
    _sql.append("     isu.solution, \n");
    _sql.append("     isu.memo, \n");
    _sql.append("     rp.taskflow_enabled_flag, \n");
    _sql.append("     pou.org_obj_key,  \n"); // 專案負責人的組織
    _sql.append("     rp.is_archived_flag, \n");
    _sql.append("     isu.is_archived_flag, \n");
    _sql.append("     (SELECT count(*) FROM attachment a1 WHERE isu.issue_obj_key = a1.parent_obj_key AND a1.parent_type = 10) AS attachment_number, \n"); // 要確認有無附件
    _sql.append("     isu.last_modified_at, \n");
    _sql.append("     isu.originator_key, \n");
    _sql.append("     isu.originator_type, \n");
    _sql.append("     it.show_attachment_flag, \n");
    // An issue without a process instance reports 'N' rather than NULL.
    _sql.append("     COALESCE(pi.is_applied_signature_flag, 'N') AS is_applied_signature_flag, \n");
    _sql.append("     isu.error_code, \n");
    _sql.append("     isu.error_message, \n");
    _sql.append("     mi.meeting_instance_key, \n");
    _sql.append("     mi.summary, \n");
    _sql.append("     mi.start_date, \n");
    _sql.append("     mi.start_time, \n");
    _sql.append("     it.show_signature_record_flag \n"); // 是否顯示簽核記錄
    _sql.append(" FROM related_issues_of_workitem riow \n");
    _sql.append(" JOIN issue isu ON (riow.related_issue_obj_key = isu.issue_obj_key) \n");
    _sql.append(" JOIN company c ON c.company_key = isu.company_key \n");
    _sql.append(" LEFT JOIN tm_user ou ON (ou.user_key = isu.owner) \n");
    _sql.append(" LEFT JOIN tm_user mu ON (mu.user_key = isu.manager) \n");
    // The organization must match the user's company, org key and org type. A null or unmatched
    // owner or manager leaves the org columns NULL but keeps the issue.
    _sql.append(" LEFT JOIN organization ouorg ON (ouorg.company_key = isu.company_key AND \n");
    _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
    _sql.append("    ) \n");
    _sql.append(" LEFT JOIN organization muorg ON (muorg.company_key = isu.company_key AND \n");
    _sql.append("     muorg.org_obj_key = mu.org_obj_key AND muorg.type = mu.org_type \n");
    _sql.append("    ) \n");
    // The creator and issue type are inner joins, unlike owner and manager. An issue whose creator
    // or type row is missing is dropped from the result.
    _sql.append(" JOIN tm_user cu ON (cu.user_key = isu.created_by) \n");
    _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
    _sql.append(" LEFT JOIN issue_state_def isd ON (isd.company_key = isu.company_key AND isd.state_key = isu.issue_state_key) \n");
    // Each LEFT JOIN here must yield at most one row per issue. Otherwise the same issue comes
    // back once per extra match.
    _sql.append(" LEFT JOIN to_do td ON (td.obj_key = isu.issue_obj_key AND td.process_instance_key = isu.process_instance_key) \n");
    _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = isu.company_key AND tow.obj_type = 10 AND tow.obj_key = isu.issue_obj_key) \n");
    _sql.append(" LEFT JOIN process pro ON (pro.company_key = isu.company_key AND pro.process_key = isu.process_key) \n");
    _sql.append(" LEFT JOIN process_instance pi ON (pi.company_key = isu.company_key AND pi.process_instance_key = isu.process_instance_key) \n");
    _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = isu.workflow_state_instance_key) \n");
    _sql.append(" LEFT JOIN issue_priority ip ON (ip.company_key = isu.company_key AND ip.priority_key = isu.priority) \n");
    _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
    _sql.append(" LEFT JOIN tm_user pou ON pou.user_key = rp.proj_owner_key \n"); // 專案負責人的組織
    _sql.append(" LEFT JOIN topic t ON t.topic_obj_key = isu.parent_obj_key \n"); // 議題
    // The topic, task and obj_ref joins all test parent_obj_key, and obj_type shows which kind of
    // parent it is.
    _sql.append(" LEFT JOIN (select task_owner_key, task_obj_key from task) k on (k.task_obj_key = isu.parent_obj_key) \n"); // 任務
    _sql.append(" LEFT JOIN (select obj_type, obj_key from obj_ref) o on (o.obj_key = isu.parent_obj_key) \n");
    _sql.append(" LEFT JOIN meeting_instance_v2 mi ON mi.meeting_instance_key = isu.meeting_instance_key \n");
    _sql.append(" WHERE 1=1 \n");

    // The extraWhere text is spliced in raw after "WHERE 1=1". The 1=1 lets it start with AND, and
    // it must contain only predicates, since ORDER BY is appended next. The params map is empty,
    // so any :name placeholder in it has no value to bind and the query fails. A null extraWhere
    // returns every related-issue row.
    if (extraWhere != null) {
      _sql.append(" ").append(extraWhere.toString()).append(" ");
    }
    // Link creation order, oldest first. Rows with equal created_at have no defined order between
    // them.
    _sql.append(" ORDER BY riow.created_at ASC");

    SqlParameterSource params = new MapSqlParameterSource();

    return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new IssueRowMapper());
  }

  /**
   * Loads one non-archived action with its issue, project, workflow and to-do data.
   */
  @Override
  public Action loadAction(int actionObjKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT isu.company_key, \n");
    _sql.append("     c.language, \n");
    _sql.append("     c.timezone_id, \n");
    _sql.append("     isu.root_obj_key, \n");
    _sql.append("     rp.proj_name, \n");
    _sql.append("     a.issue_obj_key, \n");
    _sql.append("     a.action_obj_key, \n");
    _sql.append("     a.summary, \n");
    _sql.append("     a.description, \n");
    _sql.append("     a.action_state_key, \n");
    _sql.append("     a.created_by, \n");
    _sql.append("     cu.user_id, \n");
    _sql.append("     cu.user_name, \n");
    _sql.append("     a.owner, \n");
    _sql.append("     ou.user_id, \n");
    _sql.append("     ou.user_name, \n");
    _sql.append("     ou.org_obj_key, \n");
    _sql.append("     ouorg.org_name, \n");
    _sql.append("     a.created_at, \n");
    _sql.append("     a.plan_start, \n");
    _sql.append("     a.plan_finish, \n");
    _sql.append("     a.actual_finish, \n");
    _sql.append("     a.memo, \n");
    _sql.append("     isu.owner, \n");
    _sql.append("     a.process_key, \n");
    _sql.append("     a.process_instance_key, \n");
    _sql.append("     a.workflow_state_key, \n");
    _sql.append("     a.workflow_state_instance_key, \n");
    _sql.append("     pro.process_id, \n");
    _sql.append("     pro.process_name, \n");
    _sql.append("     s.display, \n");
    _sql.append("     s.is_multi_decision_flag, \n");
    _sql.append("     asd.is_finish_flag, \n"); // 是否完成
    _sql.append("     asd.is_terminate_flag, \n"); // 是否中止
    _sql.append("     s.is_finished_state_flag, \n");
    _sql.append("     s.is_rejected_state_flag, \n");
    _sql.append("     td.deadline, \n");
    _sql.append("     tow.todo_owner, \n");
    _sql.append("     a.is_archived_flag, \n");
    _sql.append("     asd.state_name, \n");
    _sql.append("     it.action_processing_mode \n");
    _sql.append(" FROM action a \n");
    // 為了取得時區，必須 join company
    _sql.append(" JOIN company c ON c.company_key = a.company_key \n");
    // 為了確認建立者存不存在。
    _sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by \n");
    // 為了確認被授權人存不存在。
    _sql.append(" JOIN tm_user ou ON ou.user_key = a.owner \n");
    // 為了取得被授權人的組織資訊，被授權人與組織必須是同一家公司/租戶，其相對應的組織(部門)也一定要存在。
    _sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key \n");
    _sql.append("     AND ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
    _sql.append("     ) \n");
    // Inner join: an action whose issue row is gone is not returned.
    _sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
    _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
    _sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
    // Code 11 goes with action keys here, as 10 goes with issue keys in findReferencedIssues.
    _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
    _sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
    _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
    _sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
    // The action row also needs its issue's type to exist, or it is excluded.
    _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
    _sql.append(" WHERE a.action_obj_key = :actionObjKey \n");
    // Archived actions are never loaded, even by exact key.
    _sql.append("     AND a.is_archived_flag = 'N'");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("actionObjKey", actionObjKey);

    // queryForObject needs exactly one row. If the action is archived, its owner has no matching
    // organization, or its issue or issue type is missing, no row comes back and Spring throws
    // instead of returning null. More than one joined row also throws.
    return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(), params,
        new ActionRowMapper());
  }

  /**
   * Loads the non-archived actions of one issue, with the same joins and exclusions as loadAction.
   */
  @Override
  public List<Action> loadActionsByIssue(int issueObjKey) {
    StringBuilder _sql = new StringBuilder();
    _sql.append(" SELECT isu.company_key, \n");
    _sql.append("     c.language, \n");
    _sql.append("     c.timezone_id, \n");
    _sql.append("     isu.root_obj_key, \n");
    _sql.append("     rp.proj_name, \n");
    _sql.append("     a.issue_obj_key, \n");
    _sql.append("     a.action_obj_key, \n");
    _sql.append("     a.summary, \n");
    _sql.append("     a.description, \n");
    _sql.append("     a.action_state_key, \n");
    _sql.append("     a.created_by, \n");
    _sql.append("     cu.user_id, \n");
    _sql.append("     cu.user_name, \n");
    _sql.append("     a.owner, \n");
    _sql.append("     ou.user_id, \n");
    _sql.append("     ou.user_name, \n");
    _sql.append("     ou.org_obj_key, \n");
    _sql.append("     ouorg.org_name, \n");
    _sql.append("     a.created_at, \n");
    _sql.append("     a.plan_start, \n");
    _sql.append("     a.plan_finish, \n");
    _sql.append("     a.actual_finish, \n");
    _sql.append("     a.memo, \n");
    _sql.append("     isu.owner, \n");
    _sql.append("     a.process_key, \n");
    _sql.append("     a.process_instance_key, \n");
    _sql.append("     a.workflow_state_key, \n");
    _sql.append("     a.workflow_state_instance_key, \n");
    _sql.append("     pro.process_id, \n");
    _sql.append("     pro.process_name, \n");
    _sql.append("     s.display, \n");
    _sql.append("     s.is_multi_decision_flag, \n");
    _sql.append("     asd.is_finish_flag, \n"); // 是否完成
    _sql.append("     asd.is_terminate_flag, \n"); // 是否中止
    _sql.append("     s.is_finished_state_flag, \n");
    _sql.append("     s.is_rejected_state_flag, \n");
    _sql.append("     td.deadline, \n");
    _sql.append("     tow.todo_owner, \n");
    _sql.append("     a.is_archived_flag, \n");
    _sql.append("     asd.state_name, \n");
    _sql.append("     it.action_processing_mode \n");
    _sql.append(" FROM action a \n");
    // 為了取得時區，必須 join company
    _sql.append(" JOIN company c ON c.company_key = a.company_key \n");
    // 為了確認建立者存不存在。
    _sql.append(" JOIN tm_user cu ON cu.user_key = a.created_by \n");
    // 為了確認被授權人存不存在。
    _sql.append(" JOIN tm_user ou ON ou.user_key = a.owner \n");
    // 為了取得被授權人的組織資訊，被授權人與組織必須是同一家公司/租戶，其相對應的組織(部門)也一定要存在。
    _sql.append(" JOIN organization ouorg ON (ouorg.company_key = ou.company_key AND \n");
    _sql.append("     ouorg.org_obj_key = ou.org_obj_key AND ouorg.type = ou.org_type \n");
    _sql.append("     ) \n");
    // Inner join: an action whose issue row is gone is not returned.
    _sql.append(" JOIN issue isu ON isu.issue_obj_key = a.issue_obj_key \n");
    _sql.append(" LEFT JOIN project rp ON rp.proj_obj_key = isu.root_obj_key \n");
    _sql.append(" LEFT JOIN to_do td ON (td.obj_key = a.action_obj_key AND td.process_instance_key = a.process_instance_key) \n");
    _sql.append(" LEFT JOIN todo_owner tow ON (tow.company_key = a.company_key AND tow.obj_type = 11 AND tow.obj_key = a.action_obj_key) \n");
    _sql.append(" LEFT JOIN process pro ON (pro.company_key = a.company_key AND pro.process_key = a.process_key) \n");
    _sql.append(" LEFT JOIN state_instance s ON (s.state_instance_key = a.workflow_state_instance_key) \n");
    _sql.append(" LEFT JOIN action_state_def asd ON (asd.state_key = a.action_state_key) \n");
    _sql.append(" JOIN issue_type it ON (it.issue_type_key = isu.issue_type) \n");
    _sql.append(" WHERE a.issue_obj_key = :issueObjKey \n");
    // Archived actions are left out. An issue with no live actions yields an empty list.
    _sql.append("     AND a.is_archived_flag = 'N' \n");
    // Ascending key order gives a stable list order for callers.
    _sql.append(" ORDER BY action_obj_key ASC");

    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("issueObjKey", issueObjKey);

    return getNamedParameterJdbcTemplate().query(_sql.toString(), params, new ActionRowMapper());
  }

}
