package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.TaskFlowLogObject;
import com.fenmetia.tm.data.TaskFlowLogSourceType;
import com.fenmetia.tm.server.migration.mars_uda_def_add_showTotalOnSummary.MarsUdaDefMigration;
import com.fenmetia.tm.server.migration.mars_uda_def_add_showTotalOnSummary.MarsUdaDefMigrationRowMapper;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

  /**
   * Loads taskflow log rows for one source type and groups them by process instance key. The
   * select, join, where and order-by helpers must agree on table aliases (i, it, p, wsa, tmd, dd),
   * because each clause refers to tables that only the matching join clause brings in. An empty
   * projObjKeys or issueTypeKeys list becomes an empty IN list for the source types that use it.
   */
  @Override
  public Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReportMapForIssueByType(int companyKey, TaskFlowLogSourceType sourceType, int objType,
      List<Integer> projObjKeys,
      List<Integer> processInstanceKeys,
      List<Integer> issueTypeKeys) {

    // generate sql
    StringBuilder _sql = new StringBuilder();
    _sql.append("SELECT \n");
    // Each select fragment ends with a comma, so the fixed columns below follow it directly.
    _sql.append(generateSelectClauseForIssue(sourceType));
    _sql.append("    u.user_name, \n");
    _sql.append("    u.user_id, \n");
    _sql.append("    tfl.process_instance_key, \n");
    _sql.append("    tfl.executed_at, \n");
    _sql.append("    si.state_instance_name AS state_after_execute_action, \n");
    _sql.append("    si.is_finished_state_flag, \n");
    _sql.append("    si.is_rejected_state_flag, \n");
    _sql.append("    sti.action, \n");
    _sql.append("    sti.direction_flag, \n");
    _sql.append("    si_current.electors AS current_state_electors, \n");
    _sql.append("    si_current.is_multi_decision_flag AS current_state_is_multi_decision_flag, \n");
    _sql.append("    si_current.state_instance_key AS current_state_instance_key, \n");
    _sql.append("    si_current.state_instance_name AS current_state, \n");
    _sql.append("    tow.todo_owner \n");
    _sql.append("FROM taskflow_log tfl \n");
    _sql.append("JOIN process_instance pi ON tfl.process_instance_key = pi.process_instance_key \n");
    _sql.append(generateJoinClauseForIssue(sourceType));
    _sql.append("JOIN tm_user u ON tfl.executed_by = u.user_key \n");
    _sql.append("JOIN state_transition_instance sti ON sti.state_transition_instance_key = tfl.state_transition_instance_key \n");
    _sql.append("JOIN state_instance si ON si.state_instance_key = sti.state_instance2_key \n");
    // This is a LEFT JOIN, so a log row with no current state is still returned. The
    // current_state_* columns are then null.
    _sql.append("LEFT JOIN state_instance si_current ON si_current.state_instance_key = tfl.state_instance_key \n");
    _sql.append("LEFT JOIN to_do td ON td.process_instance_key = tfl.process_instance_key AND td.obj_type = 10 \n");
    _sql.append("LEFT JOIN todo_owner tow ON tow.obj_key = td.obj_key \n");
    _sql.append(generateWhereClauseForIssue(sourceType, processInstanceKeys));
    _sql.append(generateOrderByClauseForIssue(sourceType));

    // bind parameters
    SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("objType", objType)
        .addValue("projObjKeys", projObjKeys)
        .addValue("issueTypeKeys", issueTypeKeys);

    // execute sql
    List<TaskFlowLogObject> logs = getNamedParameterJdbcTemplate()
        .query(_sql.toString(), params, (rs, rowNum) -> {
          // Columns are read by alias, so every select fragment must produce source_type, type,
          // root_obj_key, source_obj_key, summary and source. getInt turns a SQL NULL into 0.
          TaskFlowLogObject obj = new TaskFlowLogObject();
          obj.setSourceType(rs.getString("source_type"));
          obj.setType(rs.getString("type"));
          obj.setRootObjKey(rs.getInt("root_obj_key"));
          obj.setSourceObjKey(rs.getInt("source_obj_key"));
          obj.setSummary(rs.getString("summary"));
          obj.setSource(rs.getString("source"));
          obj.setUserName(rs.getString("user_name"));
          obj.setUserId(rs.getString("user_id"));
          obj.setProcessInstanceKey(rs.getInt("process_instance_key"));
          obj.setExecutedAt(rs.getTimestamp("executed_at"));
          obj.setStateAfterExecuteAction(rs.getString("state_after_execute_action"));
          obj.setNextStateIsFinishedStateFlag(rs.getString("is_finished_state_flag"));
          obj.setNextStateIsRejectedStateFlag(rs.getString("is_rejected_state_flag"));
          obj.setAction(rs.getString("action"));
          obj.setDirectionFlag(rs.getString("direction_flag"));
          obj.setCurrentStateElectors(rs.getInt("current_state_electors"));
          obj.setCurrentStateIsMultiDecisionFlag(rs.getString("current_state_is_multi_decision_flag"));
          obj.setCurrentStateInstanceKey(rs.getInt("current_state_instance_key"));
          obj.setCurrentState(rs.getString("current_state"));
          obj.setTodoOwner(rs.getString("todo_owner"));
          return obj;
        });

    // LinkedHashMap keeps the keys in the order the ORDER BY first returns them. Each list keeps
    // log_key order within its process instance.
    return logs.stream().collect(Collectors.groupingBy(TaskFlowLogObject::getProcessInstanceKey, LinkedHashMap::new, Collectors.toList()));
  }

  /**
   * Every branch yields the same six aliases the row mapper reads. Only the expressions behind
   * them differ per source type. The constant's text is inlined as a quoted string literal.
   */
  private String generateSelectClauseForIssue(TaskFlowLogSourceType sourceType) {
    switch (sourceType) {
      case TASK_WITH_ISSUE:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case DOC_WITH_ISSUE:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case DOC_DELIVERY_IN_FROM_PROJ:
      case DOC_DELIVERY_OUT_FROM_PROJ:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case ISSUE_FROM_PROJECT:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    it.issue_type_name AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case ISSUE_FROM_WORKSHEET_APP:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    it.issue_type_name AS type, \n"
            + "    wsa.wsa_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    wsa.wsa_name AS source, \n";
      case DOC_FROM_DOC_CENTER:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    p.proj_obj_key AS source_obj_key, \n"
            + "    tmd.doc_summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case DOC_FROM_DOC_CENTER_WITH_ISSUE:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    p.proj_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    p.proj_name AS source, \n";
      case DOC_DELIVERY_IN_FROM_DOC_DELIVERY_CENTER:
      case DOC_DELIVERY_OUT_FROM_DOC_DELIVERY_CENTER:
        return "    '" + sourceType + "' AS source_type, \n"
            + "    '" + sourceType + "' AS type, \n"
            + "    i.root_obj_key AS root_obj_key, \n"
            + "    i.issue_obj_key AS source_obj_key, \n"
            + "    i.summary AS summary, \n"
            + "    'doc_delivery_center' AS source, \n";
      // A null sourceType throws NullPointerException at the switch and never reaches this branch.
      default:
        throw new IllegalArgumentException("Unsupported sourceType: " + sourceType);
    }
  }

  private String generateJoinClauseForIssue(TaskFlowLogSourceType sourceType) {
    switch (sourceType) {
      case TASK_WITH_ISSUE:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN issue_type it ON it.issue_type_key = i.issue_type \n"
            + "JOIN task t ON t.task_obj_key = i.originator_key AND i.originator_type = :objType \n"
            + "JOIN project p ON p.proj_obj_key = i.root_obj_key AND p.company_key = tfl.company_key \n";
      case DOC_WITH_ISSUE:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN issue_type it ON it.issue_type_key = i.issue_type \n"
            + "JOIN tm_doc tmd ON tmd.doc_obj_key = i.originator_key AND i.originator_type = :objType \n"
            + "JOIN project p ON p.proj_obj_key = i.root_obj_key AND p.company_key = tfl.company_key \n";
      case DOC_DELIVERY_IN_FROM_PROJ:
      case DOC_DELIVERY_OUT_FROM_PROJ:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN issue_type it ON it.issue_type_key = i.issue_type \n"
            + "JOIN doc_delivery dd ON dd.doc_delivery_key = i.originator_key AND dd.delivery_type = " + (sourceType.name().contains("IN") ? "'I'" : "'O'")
            + " AND i.originator_type = :objType \n"
            + "JOIN project p ON p.proj_obj_key = dd.proj_obj_key AND p.company_key = tfl.company_key \n";
      case ISSUE_FROM_PROJECT:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN issue_type it ON it.issue_type_key = i.issue_type \n"
            + "JOIN project p ON p.proj_obj_key = i.root_obj_key AND p.company_key = tfl.company_key \n";
      case ISSUE_FROM_WORKSHEET_APP:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN issue_type it ON it.issue_type_key = i.issue_type \n"
            + "JOIN worksheet_app wsa ON wsa.wsa_obj_key = i.root_obj_key AND wsa.company_key = tfl.company_key \n";
      case DOC_FROM_DOC_CENTER:
        return "JOIN tm_doc tmd ON tmd.doc_obj_key = pi.obj_key \n"
            + "JOIN project p ON p.proj_obj_key = tmd.parent_obj_key AND p.company_key = tfl.company_key \n";
      case DOC_FROM_DOC_CENTER_WITH_ISSUE:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN tm_doc tmd ON tmd.doc_obj_key = i.originator_key AND i.originator_type = :objType \n"
            + "JOIN project p ON p.proj_obj_key = i.root_obj_key AND p.company_key = tfl.company_key \n";
      // Doc delivery center rows have no project join. The root comes from the issue itself and
      // the source is a fixed label.
      case DOC_DELIVERY_IN_FROM_DOC_DELIVERY_CENTER:
      case DOC_DELIVERY_OUT_FROM_DOC_DELIVERY_CENTER:
        return "JOIN issue i ON i.issue_obj_key = pi.obj_key \n"
            + "JOIN doc_delivery dd ON dd.doc_delivery_key = i.originator_key AND dd.delivery_type = " + (sourceType.name().contains("IN") ? "'I'" : "'O'")
            + " AND i.originator_type = :objType \n";
      default:
        throw new IllegalArgumentException("Unsupported sourceType: " + sourceType);
    }
  }

  private String generateWhereClauseForIssue(TaskFlowLogSourceType sourceType, List<Integer> pickedObjKeys) {
    StringBuilder whereClause = new StringBuilder();
    whereClause.append("WHERE tfl.company_key = :companyKey \n");
    // The parameter receives the process instance keys and restricts tfl.process_instance_key.
    whereClause.append(dbUtil.generateInClauseForIntegerList(pickedObjKeys, "tfl.process_instance_key", ""));
    switch (sourceType) {
      case TASK_WITH_ISSUE:
      case DOC_WITH_ISSUE:
      case DOC_DELIVERY_IN_FROM_PROJ:
      case DOC_DELIVERY_OUT_FROM_PROJ:
      case ISSUE_FROM_PROJECT:
        whereClause.append("AND p.proj_obj_key IN (:projObjKeys) \n");
        whereClause.append("AND it.issue_type_key IN (:issueTypeKeys) \n");
        break;
      case ISSUE_FROM_WORKSHEET_APP:
        whereClause.append("AND wsa.wsa_obj_key IN (:projObjKeys) \n");
        whereClause.append("AND it.issue_type_key IN (:issueTypeKeys) \n");
        break;
      case DOC_FROM_DOC_CENTER:
      case DOC_FROM_DOC_CENTER_WITH_ISSUE:
        // The "=" subquery expects at most one doc holder project per company. If there is none,
        // the comparison is with NULL and no rows match.
        whereClause.append("AND p.proj_obj_key = (SELECT proj_obj_key FROM project WHERE is_doc_holder_flag = 'Y' AND company_key = :companyKey) \n");
        break;
      case DOC_DELIVERY_IN_FROM_DOC_DELIVERY_CENTER:
      case DOC_DELIVERY_OUT_FROM_DOC_DELIVERY_CENTER:
        whereClause.append("AND dd.proj_obj_key = 0 \n");
        break;
      default:
        throw new IllegalArgumentException("Unsupported sourceType: " + sourceType);
    }
    return whereClause.toString();
  }

  private String generateOrderByClauseForIssue(TaskFlowLogSourceType sourceType) {
    // Only the ISSUE_* source types join issue_type under a name that varies per row. Their groups
    // come out sorted by issue type name first.
    return sourceType.name().startsWith("ISSUE")
        ? "ORDER BY it.issue_type_name ASC, tfl.process_instance_key ASC, tfl.log_key ASC"
        : "ORDER BY tfl.process_instance_key ASC, tfl.log_key ASC";
  }

  /**
   * Rewrites one issue type key inside a comma-separated list column. Four passes cover a key in
   * the middle, at the end, at the start, or as the whole value.
   */
  @Override
  public void fixRelatedIssueType(String tableName, String columnName, int oldIssueTypeKey, int newIssueTypeKey) throws SQLException {
    _cat.info("fix related issue type for {}...", tableName);

    // oldValues, newValues and likes are read by the same index, so all three lists must stay in
    // the same order. Example for 5 -> 12: "3,5,7" matches "%,5,%" and ",5," becomes ",12,",
    // giving "3,12,7". A plain "5" only matches the last pattern, which has no wildcard.
    List<String> oldValues = List.of("," + oldIssueTypeKey + ",", "," + oldIssueTypeKey, oldIssueTypeKey + ",", "" + oldIssueTypeKey);
    List<String> newValues = List.of("," + newIssueTypeKey + ",", "," + newIssueTypeKey, newIssueTypeKey + ",", "" + newIssueTypeKey);
    List<String> likes = List.of("%," + oldIssueTypeKey + ",%", "%," + oldIssueTypeKey, oldIssueTypeKey + ",%", "" + oldIssueTypeKey);

    int updated = 0;
    for (int i = 0; i < 4; i++) {
      String oldValue = oldValues.get(i);
      String newValue = newValues.get(i);
      String like = likes.get(i);
      _cat.info("{}: {} -> {}", columnName, oldValue, newValue);
      String sql = "UPDATE " + tableName +
          " SET " + columnName + " = REPLACE(" + columnName + ", :oldValue, :newValue) \nWHERE " + columnName + " LIKE :like";
      // Each pass is its own UPDATE, so a row changed in more than one pass is counted more than
      // once in updated.
      updated += Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql,
          new MapSqlParameterSource()
              .addValue("oldValue", oldValue)
              .addValue("newValue", newValue)
              .addValue("like", like));
    }
    _cat.info("update {} rows", updated);
  }

  /**
   * Sets uda<refNo> on every issue of this issue type to the result of operand, operator, operand.
   * An operand ref of -1 means the constant from getCalculationRefNoXNum is used instead of a
   * column.
   */
  @Override
  public void calculationUdaBySql(int issueTypeKey, MarsUdaDef uda) {
    StringBuilder _sql = new StringBuilder();
    _sql.append("UPDATE issue SET uda")
        .append(uda.getRefNo())
        .append(" = ");

    int refNo1 = uda.getCalculationRefNo1();
    int refNo2 = uda.getCalculationRefNo2();
    // "1 <> 1" is always false. It seeds the condition so each empty-or-null check can be appended
    // as an OR. With both refs at -1, the ELSE branch is always taken.
    _sql.append("CASE WHEN 1 <> 1");
    if (refNo1 != -1) {
      _sql.append(String.format(" OR uda%d = '' OR uda%d IS NULL", refNo1, refNo1));
    }
    if (refNo2 != -1) {
      _sql.append(String.format(" OR uda%d = '' OR uda%d IS NULL", refNo2, refNo2));
    }
    _sql.append(" THEN NULL ELSE ").append("\n");

    // Example with refNo1 = 3, operation 2 and refNo2 = -1 with constant 1.5: "CAST(NULLIF(uda3,
    // '') AS decimal)*1.5". A column operand that is '' or NULL makes the whole result NULL
    // through the CASE above.
    _sql.append(refNo1 != -1 ? (Object) ("CAST(NULLIF(uda" + refNo1 + ", '') AS decimal)") : (Object) Double.valueOf(uda.getCalculationRefNo1Num()));
    // Codes 0 to 3 map to + - * /. Any other code appends no operator.
    switch (uda.getCalculationOperation()) {
      case 0:
        _sql.append("+");
        break;
      case 1:
        _sql.append("-");
        break;
      case 2:
        _sql.append("*");
        break;
      case 3:
        _sql.append("/");
        break;
      default:
        break;
    }
    _sql.append(refNo2 != -1 ? (Object) ("CAST(NULLIF(uda" + refNo2 + ", '') AS decimal)") : (Object) Double.valueOf(uda.getCalculationRefNo2Num()));
    _sql.append(" END \n");
    _sql.append("WHERE issue_type = :issueTypeKey");
    Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), new MapSqlParameterSource("issueTypeKey", issueTypeKey));
  }

  @Override
  public List<ProjIssueType> loadProjIssueTypeByName(int companyKey, int projObjKey, String issueTypeName) {
    return this.loadAllProjIssueTypes(companyKey,
        projObjKey,
        new Literal(" AND i.processing_mode != 'P' "));
  }

  /**
   * This method is a preparation for database upgrade.
   * <p>
   * Load defs of type TABLE.
   */
  @Override
  public List<MarsUdaDefMigration> loadTableUdaDefsForMigration() {
    final String sql = "SELECT company_key," +
        " parent_obj_key," +
        " uda_ref_no," +
        " uda_set," +
        " uda_setting " +
        "FROM mars_uda_def " +
        "WHERE uda_type = 18";

    return getJdbcTemplate().query(sql, new MarsUdaDefMigrationRowMapper());
  }

  /**
   * This method is a preparation for database upgrade.
   */
  @Override
  public void updateUdaSetting(int companyKey,
                               int parentObjKey,
                               int udaRefNo,
                               int udaSet,
                               String newJson) {
    // Rows are matched by the same four key columns that loadTableUdaDefsForMigration reads.
    // Passing a loaded def's fields back unchanged rewrites exactly that def's setting.
    final String sql =
        " UPDATE mars_uda_def " +
            "   SET uda_setting = ? " +
            " WHERE company_key = ? " +
            "   AND parent_obj_key = ? " +
            "   AND uda_ref_no = ? " +
            "   AND uda_set = ?";

    getJdbcTemplate().update(sql, newJson, companyKey, parentObjKey, udaRefNo, udaSet);
  }
}
