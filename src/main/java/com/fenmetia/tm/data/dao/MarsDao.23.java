package com.fenmetia.tm.data.dao;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.TaskFlowLogObject;
import com.fenmetia.tm.data.TaskFlowLogSourceType;
import com.fenmetia.tm.data.ToDoIssue;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;
import com.fenmetia.tm.data.dao.mapper.ToDoIssueRowMapper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {

    @Override
    public Optional<IssueType> findToDoIssueType(int companyKey) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueTypeSQL());
        _sql.append("WHERE company_key = :companyKey \n");
        _sql.append("AND feature_type = '").append("T").append("'\n");

        SqlParameterSource params = new MapSqlParameterSource().addValue("companyKey", companyKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, BeanPropertyRowMapper.newInstance(IssueType.class))
                .stream()
                .findFirst();
    }

    @Override
    public List<ToDoIssue> loadToDoIssueTypesByCompanyKey(int companyKey, int toDoIssueTypeKey, Map<String, String> queryMap) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");

        String queryString = queryMap.get("queryString");
        if (!queryString.isBlank()) {
            _sql.append(queryString);
        }

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey);

        _sql.append(genTimeStampRangeCondition("     ",
                "isu.plan_finish",
                queryMap.getOrDefault("planFinishStart", ""),
                queryMap.getOrDefault("planFinishEnd", ""),
                params));

        _sql.append(" ORDER BY isu.last_modified_at DESC");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());

    }

    @Override
    public List<ToDoIssue> loadToDoIssueTypesByUserKey(int companyKey, int userKey, int toDoIssueTypeKey, Map<String, String> queryMap) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND (isu.owner = :userKey OR isu.manager = :userKey) \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");

        String queryString = queryMap.get("queryString");
        if (!queryString.isBlank()) {
            _sql.append(queryString);
        }

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey);

        _sql.append(genTimeStampRangeCondition("     ",
                "isu.plan_finish",
                queryMap.getOrDefault("planFinishStart", ""),
                queryMap.getOrDefault("planFinishEnd", ""),
                params));

        _sql.append(" ORDER BY isu.last_modified_at DESC");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());
    }

    @Override
    public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKeys(int companyKey, int toDoIssueTypeKey, List<Integer> meetingInstanceKeys, Map<String, String> queryMap) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key IN (:meetingInstanceKeys) \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");

        String queryString = queryMap.get("queryString");
        if (!queryString.isBlank()) {
            _sql.append(queryString);
        }

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey)
                .addValue("meetingInstanceKeys", meetingInstanceKeys);

        _sql.append(genTimeStampRangeCondition("     ",
                "isu.plan_finish",
                queryMap.getOrDefault("planFinishStart", ""),
                queryMap.getOrDefault("planFinishEnd", ""),
                params));

        _sql.append(" ORDER BY isu.last_modified_at DESC");

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());

    }

    @Override
    public String genTimeStampQueryRange(String prefix,
                                         String columnName,
                                         String start,
                                         String end) {
        if (!start.isBlank() && !end.isBlank()) {
            return String.format("%sAND %s BETWEEN '%s 00:00:00' AND '%s 23:59:59' \n", prefix, columnName, start, end);
        }
        if (!start.isBlank()) {
            return String.format("%sAND %s >= '%s 00:00:00' \n", prefix, columnName, start);
        }
        if (!end.isBlank()) {
            return String.format("%sAND %s <= '%s 23:59:59' \n", prefix, columnName, end);
        }
        return "";
    }

    private String genTimeStampRangeCondition(String prefix,
                                              String columnName,
                                              String start,
                                              String end,
                                              MapSqlParameterSource params) {
        if (!start.isBlank()) {
            params.addValue("rangeStart", start + " 00:00:00");
        }
        if (!end.isBlank()) {
            params.addValue("rangeEnd", end + " 23:59:59");
        }
        if (!start.isBlank() && !end.isBlank()) {
            return String.format("%sAND %s BETWEEN :rangeStart AND :rangeEnd \n", prefix, columnName);
        }
        if (!start.isBlank()) {
            return String.format("%sAND %s >= :rangeStart \n", prefix, columnName);
        }
        if (!end.isBlank()) {
            return String.format("%sAND %s <= :rangeEnd \n", prefix, columnName);
        }
        return "";
    }

    public List<ToDoIssue> loadToDoIssueTypesByCompanyKey(int companyKey,
                                                          int toDoIssueTypeKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");
        _sql.append(" ORDER BY isu.last_modified_at DESC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());
    }

    @Override
    public List<ToDoIssue> loadToDoIssueTypesByUserKeys(int companyKey,
                                                        List<Integer> userKeys,
                                                        int toDoIssueTypeKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.owner IN (:userKeys) \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");
        _sql.append(" ORDER BY isu.last_modified_at DESC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKeys", userKeys)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());
    }

    @Override
    public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKey(int companyKey,
                                                                  int toDoIssueTypeKey,
                                                                  int meetingInstanceKey) {
        StringBuilder _sql = new StringBuilder();

        _sql.append(generateIssueSQL());
        _sql.append(" WHERE isu.company_key = :companyKey \n");
        _sql.append("     AND isu.issue_type = :toDoIssueTypeKey \n");
        _sql.append("     AND isu.meeting_instance_key = :meetingInstanceKey \n");
        _sql.append("     AND isu.meeting_instance_key <> 0 \n");
        _sql.append(" ORDER BY isu.last_modified_at DESC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("toDoIssueTypeKey", toDoIssueTypeKey)
                .addValue("meetingInstanceKey", meetingInstanceKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), params, new ToDoIssueRowMapper());
    }

    @Override
    public void updateMarsIssueMeetingInstanceKey(int companyKey,
                                                  Collection<Integer> issueObjKeyList,
                                                  int meetingInstanceKey) {

        StringBuilder _sql = new StringBuilder();

        _sql.append(" UPDATE issue SET meeting_instance_key = :meetingInstanceKey \n");
        _sql.append(" WHERE issue_obj_key IN (:issueObjKeyList) \n");
        _sql.append(" AND company_key = :companyKey \n");

        MapSqlParameterSource params = new MapSqlParameterSource();

        params.addValue("issueObjKeyList", issueObjKeyList);
        params.addValue("meetingInstanceKey", meetingInstanceKey);
        params.addValue("companyKey", companyKey);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(_sql.toString(), params);
    }

    @Override
    public String genExecutedAtRange(String start, String end) {
        if (!start.isBlank() && !end.isBlank()) {
            return String.format(" AND executed_at BETWEEN '%s 00:00:00' AND '%s 23:59:59' \n", start, end);
        }
        if (!start.isBlank()) {
            return String.format(" AND executed_at >= '%s 00:00:00' \n", start);
        }
        if (!end.isBlank()) {
            return String.format(" AND executed_at <= '%s 23:59:59' \n", end);
        }
        return "";
    }

    /*
     * Groups the process instances of the company's task flow logs by source type; each entry maps
     * a process instance key to the originator type of its issue (null when there is no issue).
     */
    @Override
    public Map<Integer, List<Map<Integer, Integer>>> loadAllTaskFlowLogMappingsWithRange(int companyKey,
                                                                                         String start,
                                                                                         String end) {
        Map<Integer, List<Map<Integer, Integer>>> result = new HashMap<>();

        StringBuilder _sql = new StringBuilder();

        _sql.append(" SELECT pi.process_instance_key, pi.source_type, issue.originator_type \n");
        _sql.append(" FROM taskflow_log tfl \n");
        _sql.append(" LEFT JOIN process_instance pi ON pi.process_instance_key = tfl.process_instance_key \n");
        _sql.append(" LEFT JOIN issue ON issue.process_instance_key = tfl.process_instance_key \n");
        _sql.append(" WHERE tfl.state_instance_key = 0 \n");
        _sql.append(" AND tfl.company_key = :companyKey \n");
        _sql.append(" AND pi.source_type > 0 \n");
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        _sql.append(genTimeStampRangeCondition(" ", "executed_at", start, end, params));
        _sql.append(" ORDER BY tfl.log_key ASC");

        getNamedParameterJdbcTemplate().query(_sql.toString(), params, (RowCallbackHandler) rs -> {
            int processInstanceKey = rs.getInt("process_instance_key");
            int sourceType = rs.getInt("source_type");
            Integer originatorType = rs.getObject("originator_type", Integer.class);

            Map<Integer, Integer> processInstanceOriginatorMap = new HashMap<>();
            processInstanceOriginatorMap.put(processInstanceKey, originatorType);

            result.computeIfAbsent(sourceType, k -> new ArrayList<>()).add(processInstanceOriginatorMap);
        });

        return result;
    }

    /*
     * Loads the task flow logs of projects, tasks or documents (by objType) and groups them by
     * process instance key, keeping the query order.
     */
    @Override
    public Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReportMapForProjectByType(int companyKey,
                                                                                          int objType,
                                                                                          List<Integer> projObjKeys,
                                                                                          List<Integer> processInstanceKeys) {
        StringBuilder _sql = new StringBuilder();

        _sql.append("SELECT \n");
        _sql.append(generateSelectClauseForProject(objType));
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
        _sql.append(generateJoinClauseForProject(objType));
        _sql.append("JOIN tm_user u ON tfl.executed_by = u.user_key \n");
        _sql.append("JOIN state_transition_instance sti ON sti.state_transition_instance_key = tfl.state_transition_instance_key \n");
        _sql.append("JOIN state_instance si ON si.state_instance_key = sti.state_instance2_key \n");
        _sql.append("LEFT JOIN state_instance si_current ON si_current.state_instance_key = tfl.state_instance_key \n");
        _sql.append("LEFT JOIN to_do td ON td.process_instance_key = tfl.process_instance_key AND td.obj_type = :objType \n");
        _sql.append("LEFT JOIN todo_owner tow ON tow.obj_key = td.obj_key \n");
        _sql.append("WHERE tfl.company_key = :companyKey \n");
        _sql.append(dbUtil.generateInClauseForIntegerList(processInstanceKeys, "tfl.process_instance_key", ""));
        _sql.append("AND p.proj_obj_key IN (:projObjKeys) \n");
        _sql.append("ORDER BY tfl.process_instance_key ASC, tfl.log_key ASC");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("objType", objType)
                .addValue("projObjKeys", projObjKeys);

        List<TaskFlowLogObject> logs = getNamedParameterJdbcTemplate().query(_sql.toString(), params, (rs, rowNum) -> {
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

        return logs.stream()
                .collect(Collectors.groupingBy(TaskFlowLogObject::getProcessInstanceKey,
                        LinkedHashMap::new,
                        Collectors.toList()));
    }

    private String generateSelectClauseForProject(int objType) {
        switch (objType) {
            case 1:
                return "    '" + TaskFlowLogSourceType.PROJECT + "' AS source_type, \n    '" + TaskFlowLogSourceType.PROJECT
                        + "' AS type, \n    p.proj_obj_key AS root_obj_key, \n    p.proj_obj_key AS source_obj_key, \n    p.proj_name AS summary, \n    p.proj_name AS source, \n";
            case 3:
                return "    '" + TaskFlowLogSourceType.TASK + "' AS source_type, \n    '" + TaskFlowLogSourceType.TASK
                        + "' AS type, \n    p.proj_obj_key AS root_obj_key, \n    p.proj_obj_key AS source_obj_key, \n    t.sda9 AS summary, \n    p.proj_name AS source, \n";
            case 6:
                return "    '" + TaskFlowLogSourceType.DOC + "' AS source_type, \n    '" + TaskFlowLogSourceType.DOC
                        + "' AS type, \n    p.proj_obj_key AS root_obj_key, \n    p.proj_obj_key AS source_obj_key, \n    tmd.doc_summary AS summary, \n    p.proj_name AS source, \n";
            default:
                throw new IllegalArgumentException("Unsupported objType: " + objType);
        }
    }

    private String generateJoinClauseForProject(int objType) {
        switch (objType) {
            case 1:
                return "JOIN project p ON p.proj_obj_key = pi.obj_key AND p.company_key = tfl.company_key \n";
            case 3:
                return "JOIN task t ON t.task_obj_key = pi.obj_key \n"
                        + "JOIN project p ON p.proj_obj_key = t.proj_obj_key AND p.company_key = tfl.company_key \n";
            case 6:
                return "JOIN tm_doc tmd ON tmd.doc_obj_key = pi.obj_key \n"
                        + "JOIN project p ON p.proj_obj_key = tmd.parent_obj_key AND p.company_key = tfl.company_key \n";
            default:
                throw new IllegalArgumentException("Unsupported objType: " + objType);
        }
    }

}
