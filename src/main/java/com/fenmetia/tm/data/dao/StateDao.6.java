package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.LatestExecutedProcessState;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.CanRevokeProcessRowMapper;
import com.fenmetia.tm.data.dao.mapper.LatestExecutedProcessStateRowMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class StateDao extends DaoBase implements StateDaoIF {
  @Override
  public Optional<StateInstanceEmailRule> loadStateInstanceEmailRuleByRuleObjKey(final int ruleObjKey) {
    final String sql = "SELECT * FROM state_instance_email_rule WHERE rule_obj_key = :ruleObjKey";

    final SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);

    final List<StateInstanceEmailRule> result =
        getNamedParameterJdbcTemplate().query(sql, params, BeanPropertyRowMapper.newInstance(StateInstanceEmailRule.class));

    // No match gives an empty Optional. If several rows share the key, the first returned is used,
    // and there is no ORDER BY to fix which one that is.
    if (result.isEmpty()) {
      return Optional.empty();
    }

    return Optional.of(result.get(0));
  }

  @Override
  public int createStateInstanceEmailRule(final StateInstanceEmailRule stateInstanceEmailRule) {
    final String sql = "INSERT INTO state_instance_email_rule(\n" +
        "  rule_obj_key, state_instance_key, obj_key, uda_set, proj_obj_key, executed_by,\n" +
        "  time_to_send, repeat_every_n_day,\n" +
        "  subject, email_to_user_id, extra_email_to,\n" +
        "  email_flag, push_notification_flag, push_notification_keys, push_notification_names\n" +
        ") VALUES (\n" +
        "  :ruleObjKey, :stateInstanceKey, :objKey, :udaSet, :projObjKey, :executedBy,\n" +
        "  :timeToSend, :repeatEveryNDay,\n" +
        "  :subject, :emailToUserId, :extraEmailTo,\n" +
        "  :emailFlag, :pushNotificationFlag, :pushNotificationKeys, :pushNotificationNames)";

    final SqlParameterSource params = getStateInstanceEmailRuleParams(stateInstanceEmailRule);

    // A missing template fails here with NullPointerException. The result is the insert's row
    // count.
    return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
  }

  @Override
  public int deleteStateInstanceEmailRuleByStateInstanceKey(final int stateInstanceKey) {
    final String sql = "DELETE FROM state_instance_email_rule WHERE state_instance_key = :stateInstanceKey";
    final SqlParameterSource params = new MapSqlParameterSource("stateInstanceKey", stateInstanceKey);

    return getNamedParameterJdbcTemplate().update(sql, params);
  }

  @Override
  public int deleteStateInstanceEmailRuleByRuleObjKey(final int ruleObjKey) {
    final String sql = "DELETE FROM state_instance_email_rule WHERE rule_obj_key = :ruleObjKey";
    final SqlParameterSource params = new MapSqlParameterSource("ruleObjKey", ruleObjKey);

    return getNamedParameterJdbcTemplate().update(sql, params);
  }

  @Override
  public int deleteStateInstanceEmailRuleByStateKey(final int stateKey) {
    final StringBuilder sql = new StringBuilder();

    sql.append("DELETE FROM state_instance_email_rule");
    sql.append("  WHERE state_instance_key IN (");
    // This deletes the email rules of every state instance that belongs to the given state. It
    // returns the number of rule rows removed.
    sql.append("    SELECT state_instance_key FROM state_instance WHERE state_key = :stateKey");
    sql.append("  )");

    final SqlParameterSource params = new MapSqlParameterSource("stateKey", stateKey);

    return getNamedParameterJdbcTemplate().update(sql.toString(), params);
  }

  /**
   * Each parameter name must match a placeholder in createStateInstanceEmailRule. A missing name
   * makes the insert fail, and an extra name is ignored.
   */
  private SqlParameterSource getStateInstanceEmailRuleParams(final StateInstanceEmailRule rule) {
    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("ruleObjKey", rule.getRuleObjKey())
        .addValue("stateInstanceKey", rule.getStateInstanceKey())
        .addValue("objKey", rule.getObjKey())
        .addValue("udaSet", rule.getUdaSet())
        .addValue("projObjKey", rule.getProjObjKey())
        .addValue("executedBy", rule.getExecutedBy())
        .addValue("timeToSend", rule.getTimeToSend())
        .addValue("repeatEveryNDay", rule.getRepeatEveryNDay())
        .addValue("subject", rule.getSubject())
        .addValue("emailToUserId", rule.getEmailToUserId())
        .addValue("extraEmailTo", rule.getExtraEmailTo())
        .addValue("emailFlag", rule.getEmailFlag())
        .addValue("pushNotificationFlag", rule.getPushNotificationFlag())
        .addValue("pushNotificationKeys", rule.getPushNotificationKeys())
        .addValue("pushNotificationNames", rule.getPushNotificationNames());

    return params;
  }

  @Override
  public List<LatestExecutedProcessState> loadLatestExecutedProcessStatesByObjKeys(final int companyKey,
      final Set<Integer> objKeys) {
    // An empty set returns a new empty list without building or running the query.
    if (objKeys.size() == 0) {
      return new ArrayList<>();
    }

    final StringBuilder sql = new StringBuilder();

    sql.append(" SELECT pi.company_key, \n");
    sql.append("        pi.process_instance_key, \n");
    sql.append("        tl.state_instance_key, \n");
    sql.append("        sti.state_instance2_key, \n");
    sql.append("        p.category_key, \n");
    sql.append("        p.process_name, \n");
    sql.append("        si.display as state_display, \n");
    sql.append("        si2.display as state2_display, \n");
    sql.append("        tl.executed_at, \n");
    sql.append("        tl.executed_by, \n");
    sql.append("        si.is_finished_state_flag as is_finished_state_flag1, \n");
    sql.append("        si.is_rejected_state_flag as is_rejected_state_flag1, \n");
    sql.append("        si2.is_finished_state_flag as is_finished_state_flag2, \n");
    sql.append("        si2.is_rejected_state_flag as is_rejected_state_flag2, \n");
    sql.append("        pi.obj_key \n");
    sql.append(" FROM process_instance pi \n");
    sql.append(" INNER JOIN taskflow_log tl ON pi.process_instance_key = tl.process_instance_key \n");
    sql.append(" INNER JOIN process p ON p.process_key = pi.process_key \n");
    // LEFT JOINs keep log rows that have no state instance or no transition instance. The state,
    // transition and flag columns then come back null.
    sql.append(" LEFT JOIN state_instance si2 ON tl.state_instance_key = si2.state_instance_key \n");
    sql.append(" LEFT JOIN state_transition_instance sti ON tl.state_transition_instance_key = sti.state_transition_instance_key \n");
    // si is the transition's state_instance2_key, shown as state_display with the "1" flags. si2
    // is the log row's own state instance, shown as state2_display with the "2" flags.
    sql.append(" LEFT JOIN state_instance si ON si.state_instance_key = sti.state_instance2_key \n");
    sql.append(" WHERE pi.company_key = :companyKey \n");

    final List<Integer> list = new ArrayList<>(objKeys);

    // The set is copied to a list for the helper, so the key order follows the set's iteration
    // order. The appended clause goes after the companyKey condition.
    sql.append(dbUtil.generateInClauseForIntegerList(list, "pi.obj_key", "       "));

    // Every taskflow_log row of every matching process instance is returned, with none collapsed
    // per object. Callers get the highest process_instance_key first.
    sql.append(" ORDER BY pi.process_instance_key DESC \n");

    return getNamedParameterJdbcTemplate().query(
        sql.toString(),
        new MapSqlParameterSource("companyKey", companyKey),
        new LatestExecutedProcessStateRowMapper());
  }

  @Override
  public Map<Integer, CanRevokeProcess> loadCanRevokeProcessesByObjKeys(final Set<Integer> objKeys) {
    // An empty set returns before any SQL is built, so the leading " AND" is never cut from an
    // empty clause and no query is issued.
    if (objKeys.size() == 0) {
      return new HashMap<>();
    }

    final List<Integer> list = new ArrayList<>(objKeys);

    // The generated clause starts with " AND", which is cut off here
    final String sql = "SELECT * FROM can_revoke_process WHERE " +
        dbUtil.generateInClauseForIntegerList(list, "obj_key", "").substring(4);

    // The object keys are written into the SQL text, so this overload takes no parameters.
    // Collectors.toMap throws IllegalStateException if two rows share an obj_key, so at most one
    // can_revoke_process row per object is expected.
    return getNamedParameterJdbcTemplate().query(sql, new CanRevokeProcessRowMapper())
                                          .stream()
                                          .collect(Collectors.toMap(CanRevokeProcess::getObjKey, c -> c));
  }

  @Override
  public void insertProcessCounterSign(final int companyKey, final int counterSignObjKey, final String targetType,
      final int targetObjKey, final int targetProcessKey, final int targetProcessInstanceKey,
      final int targetStateKey, final int targetStateInstanceKey, final int fromUserKey, final int todoKey) {

    final StringBuilder sql = new StringBuilder();
    sql.append(" INSERT INTO process_counter_sign( \n");
    sql.append("     company_key, \n");
    sql.append("     counter_sign_obj_key, \n");
    sql.append("     counter_sign_obj_type, \n");
    sql.append("     target_obj_key, \n");
    sql.append("     target_process_key, \n");
    sql.append("     target_process_instance_key, \n");
    sql.append("     target_state_key, \n");
    sql.append("     target_state_instance_key, \n");
    sql.append("     from_user_key,  \n");
    sql.append("     todo_key  \n");
    sql.append(" ) VALUES ( \n");
    sql.append("     :companyKey, \n");
    sql.append("     :counterSignObjKey, \n");
    sql.append("     :counterSignObjType, \n");
    sql.append("     :targetObjKey, \n");
    sql.append("     :targetProcessKey, \n");
    sql.append("     :targetProcessInstanceKey, \n");
    sql.append("     :targetStateKey, \n");
    sql.append("     :targetStateInstanceKey, \n");
    sql.append("     :fromUserKey, \n");
    sql.append("     :todoKey \n");
    sql.append(" )");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("counterSignObjKey", counterSignObjKey)
        .addValue("counterSignObjType", targetType)
        .addValue("targetObjKey", targetObjKey)
        .addValue("targetProcessKey", targetProcessKey)
        .addValue("targetProcessInstanceKey", targetProcessInstanceKey)
        .addValue("targetStateKey", targetStateKey)
        .addValue("targetStateInstanceKey", targetStateInstanceKey)
        .addValue("fromUserKey", fromUserKey)
        .addValue("todoKey", todoKey);

    // The row count is discarded, so a failed insert shows up only as an exception.
    getNamedParameterJdbcTemplate().update(sql.toString(), params);
  }

  @Override
  public void insertProcessCounterSignUser(final int counterSignObjKey, final int toUserKey) {

    final StringBuilder sql = new StringBuilder();
    sql.append(" INSERT INTO process_counter_sign_user( \n");
    sql.append("     counter_sign_obj_key, \n");
    sql.append("     to_user_key  \n");
    sql.append(" ) VALUES ( \n");
    sql.append("     :counterSignObjKey, \n");
    sql.append("     :toUserKey \n");
    sql.append(" )");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("counterSignObjKey", counterSignObjKey)
        .addValue("toUserKey", toUserKey);

    // This adds one recipient row. Call it once per recipient of a counter sign.
    getNamedParameterJdbcTemplate().update(sql.toString(), params);
  }

  @Override
  public void deleteProcessCounterSign(final int companyKey, final String targetType, final int targetObjKey,
      final int targetProcessKey, final int targetProcessInstanceKey, final int targetStateKey,
      final int targetStateInstanceKey) {

    final StringBuilder sql = new StringBuilder();
    sql.append(" DELETE FROM process_counter_sign \n");
    sql.append(" WHERE company_key = :companyKey \n");
    sql.append("     AND counter_sign_obj_type = :counterSignObjType \n");
    sql.append("     AND target_obj_key = :targetObjKey \n");
    sql.append("     AND target_process_key = :targetProcessKey \n");
    sql.append("     AND target_process_instance_key = :targetProcessInstanceKey \n");
    sql.append("     AND target_state_key = :targetStateKey \n");
    sql.append("     AND target_state_instance_key = :targetStateInstanceKey");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("counterSignObjType", targetType)
        .addValue("targetObjKey", targetObjKey)
        .addValue("targetProcessKey", targetProcessKey)
        .addValue("targetProcessInstanceKey", targetProcessInstanceKey)
        .addValue("targetStateKey", targetStateKey)
        .addValue("targetStateInstanceKey", targetStateInstanceKey);

    // Only the counter-sign row is removed. Its recipient rows in process_counter_sign_user must
    // be deleted separately with deleteProcessCounterSignUser. The row count is discarded.
    getNamedParameterJdbcTemplate().update(sql.toString(), params);

  }

  @Override
  public void deleteProcessCounterSignUser(final int counterSignObjKey) {

    final StringBuilder sql = new StringBuilder();
    sql.append(" DELETE FROM process_counter_sign_user \n");
    sql.append(" WHERE counter_sign_obj_key = :counterSignObjKey \n");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("counterSignObjKey", counterSignObjKey);

    getNamedParameterJdbcTemplate().update(sql.toString(), params);

  }

  /**
   * The SELECT ends with FROM and a newline, so callers append a WHERE clause directly. All
   * readers rely on this column list mapping onto ProcessCounterSign.
   */
  protected String generateProcessCounterSignSQL() {
    final String _sql = "SELECT company_key,\n" +
        "counter_sign_obj_key,\n" +
        "counter_sign_obj_type,\n" +
        "target_obj_key,\n" +
        "target_process_key,\n" +
        "target_process_instance_key,\n" +
        "target_state_key,\n" +
        "target_state_instance_key,\n" +
        "from_user_key,\n" +
        "todo_key\n" +
        "FROM process_counter_sign  \n";
    return _sql;
  }

  @Override
  public List<ProcessCounterSign> getProcessCounterSignByIssue(final int issueObjKey) {

    // There is one row per recipient because of the join to process_counter_sign_user, so counter
    // signs with no recipients are dropped. Each matching to_do row repeats the result. Missing
    // users give null names rather than dropping the row.
    final String sql = "SELECT pcs.*, pcsu.to_user_key,\n" +
        "u1.user_name as from_user_name, u1.user_id as from_user_id,\n" +
        "u2.user_name as to_user_name, u2.user_id as to_user_id\n" +
        "FROM process_counter_sign pcs\n" +
        "INNER JOIN issue i ON i.issue_obj_key = pcs.target_obj_key AND i.company_key = pcs.company_key\n" +
        "  AND i.process_instance_key = pcs.target_process_instance_key\n" +
        "INNER JOIN to_do t ON t.obj_key = i.issue_obj_key AND t.obj_type = 10\n" +
        "INNER JOIN process_counter_sign_user pcsu ON pcsu.counter_sign_obj_key = pcs.counter_sign_obj_key\n" +
        "LEFT JOIN tm_user u1 ON u1.user_key = pcs.from_user_key\n" +
        "LEFT JOIN tm_user u2 ON u2.user_key = pcsu.to_user_key\n" +
        "WHERE pcs.target_obj_key = :issueObjKey";

    final SqlParameterSource params = new MapSqlParameterSource("issueObjKey", issueObjKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
        .query(
            sql,
            params,
            BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
  }

  @Override
  public ProcessCounterSign getProcessCounterSign(final int companyKey, final String targetType, final int targetObjKey,
      final int targetProcessKey, final int targetProcessInstanceKey, final int targetStateKey,
      final int targetStateInstanceKey, final String extraWhere) {
    final StringBuilder _sql = new StringBuilder();
    _sql.append(generateProcessCounterSignSQL());

    _sql.append("WHERE company_key = :companyKey \n");
    _sql.append("      AND counter_sign_obj_type = :counterSignObjType \n");
    _sql.append("      AND target_obj_key = :targetObjKey \n");
    _sql.append("      AND target_process_key = :targetProcessKey \n");
    _sql.append("      AND target_process_instance_key = :targetProcessInstanceKey \n");
    _sql.append("      AND target_state_key = :targetStateKey \n");
    _sql.append("      AND target_state_instance_key = :targetStateInstanceKey \n");

    // extraWhere goes right after the last condition, so it must begin with a connector such as
    // AND. A null value throws NullPointerException on length(). An empty string adds nothing.
    if (extraWhere.length() > 0) {
      _sql.append(extraWhere + " \n");
    }

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("counterSignObjType", targetType)
        .addValue("targetObjKey", targetObjKey)
        .addValue("targetProcessKey", targetProcessKey)
        .addValue("targetProcessInstanceKey", targetProcessInstanceKey)
        .addValue("targetStateKey", targetStateKey)
        .addValue("targetStateInstanceKey", targetStateInstanceKey);

    // queryForObject needs exactly one row. No match returns null here, but more than one match
    // still throws IncorrectResultSizeDataAccessException.
    try {
      return getNamedParameterJdbcTemplate().queryForObject(
          _sql.toString(),
          params,
          BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
    } catch (EmptyResultDataAccessException e) {
      return null;
    }
  }

  @Override
  public ProcessCounterSign getProcessCounterSignByObj(final String targetType, final int targetObjKey,
      final int targetProcessKey, final int targetProcessInstanceKey, final int targetStateKey,
      final int targetStateInstanceKey, final String extraWhere) {
    final StringBuilder _sql = new StringBuilder();
    _sql.append(generateProcessCounterSignSQL());

    // Unlike getProcessCounterSign, there is no company_key filter, so a match can come from any
    // company.
    _sql.append("WHERE counter_sign_obj_type = :counterSignObjType \n");
    _sql.append("      AND target_obj_key = :targetObjKey \n");
    _sql.append("      AND target_process_key = :targetProcessKey \n");
    _sql.append("      AND target_process_instance_key = :targetProcessInstanceKey \n");
    _sql.append("      AND target_state_key = :targetStateKey \n");
    _sql.append("      AND target_state_instance_key = :targetStateInstanceKey \n");

    // Same rule as in getProcessCounterSign: extraWhere must begin with a connector, must not be
    // null, and is skipped when empty.
    if (extraWhere.length() > 0) {
      _sql.append(extraWhere + " \n");
    }

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("counterSignObjType", targetType)
        .addValue("targetObjKey", targetObjKey)
        .addValue("targetProcessKey", targetProcessKey)
        .addValue("targetProcessInstanceKey", targetProcessInstanceKey)
        .addValue("targetStateKey", targetStateKey)
        .addValue("targetStateInstanceKey", targetStateInstanceKey);

    try {
      return getNamedParameterJdbcTemplate().queryForObject(
          _sql.toString(),
          params,
          BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
    } catch (EmptyResultDataAccessException e) {
      return null;
    }
  }

  @Override
  public ProcessCounterSign getProcessCounterSignByCounterSignKey(final int companyKey,
      final int counterSignObjKey, final String extraWhere) {
    final StringBuilder _sql = new StringBuilder();
    _sql.append(generateProcessCounterSignSQL());

    _sql.append("WHERE company_key = :companyKey \n");
    _sql.append("      AND counter_sign_obj_key = :counterSignObjKey \n");

    // Same extraWhere rule: it must start with a connector, must not be null, and is skipped when
    // empty.
    if (extraWhere.length() > 0) {
      _sql.append(extraWhere + " \n");
    }

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("companyKey", companyKey)
        .addValue("counterSignObjKey", counterSignObjKey);

    // No row gives null. Several rows still throw, which can happen only if extraWhere does not
    // narrow the match and the key repeats within the company.
    try {
      return getNamedParameterJdbcTemplate().queryForObject(
          _sql.toString(),
          params,
          BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
    } catch (EmptyResultDataAccessException e) {
      return null;
    }
  }

  @Override
  public List<ProcessCounterSign> getProcessCounterSignByKeys(final int companyKey, final Set<Integer> counterSignObjKeys) {
    // The guard is required because an empty set would produce "IN ()", which is not valid SQL.
    if (counterSignObjKeys.size() == 0) {
      return new ArrayList<>();
    }

    // Only companyKey is bound. The keys are Integers, so the inlined list holds only their
    // decimal text.
    final String sql = generateProcessCounterSignSQL() +
        "\n" +
        "WHERE company_key = :companyKey\n" +
        "AND counter_sign_obj_key IN (" + counterSignObjKeys.stream()
                                                            .map(String::valueOf)
                                                            .collect(Collectors.joining(",")) + ")\n";

    final SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
        .query(
            sql,
            params,
            BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
  }

  @Override
  public List<ProcessCounterSign> getProcessCounterSignsByKeys(final int companyKey, final Set<Integer> keys) {
    // The guard is required because an empty set would produce "IN ()".
    if (keys.size() == 0) {
      return new ArrayList<>();
    }

    final StringBuilder sql = new StringBuilder();

    sql.append(generateProcessCounterSignSQL());
    sql.append("WHERE company_key = :companyKey \n");
    // Keys are inlined as text, the same way as in getProcessCounterSignByKeys.
    sql.append("AND counter_sign_obj_key IN (").append(keys.stream().map(Objects::toString).collect(Collectors.joining(","))).append(")");

    final MapSqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey);

    return Objects.requireNonNull(getNamedParameterJdbcTemplate())
        .query(
            sql.toString(),
            params,
            BeanPropertyRowMapper.newInstance(ProcessCounterSign.class));
  }

  @Override
  public List<Integer> getCounterSignToUserList(final int counterSignObjKey) {
    final StringBuilder _sql = new StringBuilder();

    _sql.append("SELECT to_user_key  \n");
    _sql.append("FROM process_counter_sign_user  \n");
    _sql.append("WHERE counter_sign_obj_key = :counterSignObjKey \n");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("counterSignObjKey", counterSignObjKey);


    // This returns an empty list when there are no recipients. A null to_user_key comes back as a
    // null element.
    return getNamedParameterJdbcTemplate().queryForList(_sql.toString(), params, Integer.class);
  }

  @Override
  public void updateToDoKeyToCounterSign(final int counterSignObjKey, final int todoKey) {
    final StringBuilder sql = new StringBuilder();
    sql.append(" UPDATE process_counter_sign  \n");
    sql.append(" SET todo_key = :todoKey \n");
    sql.append(" WHERE counter_sign_obj_key = :counterSignObjKey \n");

    final SqlParameterSource params = new MapSqlParameterSource()
        .addValue("counterSignObjKey", counterSignObjKey)
        .addValue("todoKey", todoKey);

    getNamedParameterJdbcTemplate().update(sql.toString(), params);
  }
}
