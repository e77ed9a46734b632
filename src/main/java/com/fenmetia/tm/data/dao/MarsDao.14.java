package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import java.sql.Timestamp;
import java.util.Objects;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Update statements for meetings, meeting minutes, issues, actions and settings. Values are always
 * passed as named parameters, never concatenated into the SQL. Most methods return void, so a key
 * that matches no row passes without any error.
 */
@Repository
public class MarsDao extends DaoBase implements MarsDaoIF {
    /**
     * Changes the agenda on the meeting row only. Its instances keep their agenda until
     * updateMeetingInstancesAgendaByMeeting copies it to them.
     */
    @Override
    public void updateMeetingAgenda(int meetingObjKey, String agenda) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting SET \n");
        _sql.append("     agenda = :agenda \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("agenda", agenda);

        // The affected-row count is discarded, so callers cannot tell whether a row existed.
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public int updateMarsSetting(int companyKey,
                                  boolean notifyIssueOwner,
                                  boolean notifyIssueManager,
                                  boolean pushNotifyIssueOwner,
                                  boolean pushNotifyIssueManager) {
        // This overload only touches the company's row with issue_type_key 0; rows for other issue
        // types are left as they are. The flags are stored as "Y"/"N" strings, not booleans. The
        // method returns the number of rows changed, which is 0 when the company has no such row.
        String sql = "UPDATE mars_setting SET\n" +
                "notify_issue_owner_flag = :notifyIssueOwnerFlag,\n" +
                "notify_issue_manager_flag = :notifyIssueManagerFlag,\n" +
                "push_issue_owner_flag = :pushIssueOwnerFlag,\n" +
                "push_issue_manager_flag = :pushIssueManagerFlag\n" +
                "WHERE company_key = :companyKey AND issue_type_key = 0";

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notifyIssueOwnerFlag", notifyIssueOwner ? "Y" : "N")
                .addValue("notifyIssueManagerFlag", notifyIssueManager ? "Y" : "N")
                .addValue("pushIssueOwnerFlag", pushNotifyIssueOwner ? "Y" : "N")
                .addValue("pushIssueManagerFlag", pushNotifyIssueManager ? "Y" : "N");

        // Fails fast with NullPointerException if no template is available, instead of failing on
        // the update call.
        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(sql, params);
    }

    @Override
    public int updateMarsSetting(int companyKey,
                                  boolean notifyIssueOwner,
                                  boolean notifyIssueManager,
                                  boolean pushNotifyIssueOwner,
                                  boolean pushNotifyIssueManager,
                                  int issueTypeKey) {
        // The issue_type_key column is assigned the same value it is matched on, so the key of the
        // matched row stays the same. Only the row for that company and issue type is changed. If
        // no such row exists, nothing is inserted and the method returns 0.
        String sql = "UPDATE mars_setting SET\n" +
                "notify_issue_owner_flag = :notifyIssueOwnerFlag,\n" +
                "notify_issue_manager_flag = :notifyIssueManagerFlag,\n" +
                "push_issue_owner_flag = :pushIssueOwnerFlag,\n" +
                "push_issue_manager_flag = :pushIssueManagerFlag,\n" +
                "issue_type_key = :issueTypeKey\n" +
                "WHERE company_key = :companyKey AND issue_type_key= :issueTypeKey";

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("notifyIssueOwnerFlag", notifyIssueOwner ? "Y" : "N")
                .addValue("notifyIssueManagerFlag", notifyIssueManager ? "Y" : "N")
                .addValue("pushIssueOwnerFlag", pushNotifyIssueOwner ? "Y" : "N")
                .addValue("pushIssueManagerFlag", pushNotifyIssueManager ? "Y" : "N")
                .addValue("issueTypeKey", issueTypeKey);

        return Objects.requireNonNull(this.getNamedParameterJdbcTemplate()).update(sql, params);
    }

    /**
     * Every column except the two key columns is overwritten. Null strings clear otherLocation,
     * agenda or note. A row is changed only when both meetingObjKey and meetingInstanceID match.
     */
    @Override
    public void updateMeetingInstance(int meetingObjKey, int meetingInstanceID,
                                      int classificationKey, int meetingRoomKey, String otherLocation, int host,
                                      int manager, int contact, int recorder, String agenda, String note, int formalMmObjKey, int draftMmObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance SET \n");
        _sql.append("     classification_key = :classificationKey, \n");
        _sql.append("     meeting_room_key = :meetingRoomKey, \n");
        _sql.append("     other_location = :otherLocation, \n");
        _sql.append("     host = :host, \n");
        _sql.append("     manager = :manager, \n");
        _sql.append("     contact = :contact, \n");
        _sql.append("     recorder = :recorder, \n");
        _sql.append("     agenda = :agenda, \n");
        _sql.append("     note = :note, \n");
        _sql.append("     formal_mm_obj_key = :formalMmObjKey, \n");
        _sql.append("     draft_mm_obj_key = :draftMmObjKey \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = :meetingInstanceID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("meetingInstanceID", meetingInstanceID)
                .addValue("classificationKey", classificationKey)
                .addValue("meetingRoomKey", meetingRoomKey)
                .addValue("otherLocation", otherLocation)
                .addValue("host", host)
                .addValue("manager", manager)
                .addValue("contact", contact)
                .addValue("recorder", recorder)
                .addValue("agenda", agenda)
                .addValue("note", note)
                .addValue("formalMmObjKey", formalMmObjKey)
                .addValue("draftMmObjKey", draftMmObjKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Changes only the agenda of one instance. The meeting's own agenda is updated separately by
     * updateMeetingAgenda.
     */
    @Override
    public void updateMeetingInstanceAgenda(int meetingObjKey, int meetingInstanceID, String agenda) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance \n");
        _sql.append(" SET agenda = :agenda \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = :meetingInstanceID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("meetingInstanceID", meetingInstanceID)
                .addValue("agenda", agenda);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Changes only the note of one instance; the other columns are left as they are.
     */
    @Override
    public void updateMeetingInstanceNote(int meetingObjKey, int meetingInstanceID, String note) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance SET \n");
        _sql.append("     note = :note \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = :meetingInstanceID");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("meetingInstanceID", meetingInstanceID)
                .addValue("note", note);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Copies the location and people fields from the meeting onto its instances. Only instances
     * whose event_date is strictly later than currentDate are changed; an event on currentDate
     * itself keeps its values, as do all past events.
     */
    @Override
    public void updateMeetingInstancesByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance \n");
        _sql.append(" SET \n");
        // Each correlated subquery reads the parent meeting row. If that row is missing, every
        // copied column is set to NULL.
        _sql.append("     meeting_room_key=(SELECT meeting_room_key FROM meeting \n");
        _sql.append("          WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     classification_key=(SELECT classification_key FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     other_location=(SELECT other_location FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     host=(SELECT host FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     manager=(SELECT manager FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     contact=(SELECT contact FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key), \n");
        _sql.append("     recorder=(SELECT recorder FROM meeting \n");
        _sql.append("           WHERE meeting_obj_key=meeting_instance.meeting_obj_key) \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND event_obj_key IN ( \n");
        _sql.append("           SELECT event_obj_key FROM event WHERE event_date > :currentDate \n");
        _sql.append("     )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Updates event rows, not meeting_instance rows. It uses the same strictly-later cutoff on
     * event_date as the instance updates, so past events keep their summary.
     */
    @Override
    public void updateEventsSummaryByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE event SET \n");
        // This subquery is keyed on the parameter, not on a column of the row being updated, so
        // every matched event gets the same summary.
        _sql.append("     event_summary=(SELECT summary FROM meeting \n");
        _sql.append("          WHERE meeting_obj_key= :meetingObjKey ) \n");
        _sql.append(" WHERE event_obj_key IN ( \n");
        _sql.append("          SELECT event_obj_key FROM meeting_instance \n");
        _sql.append("               WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("          ) \n");
        _sql.append("     AND event_date > :currentDate");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Copies the meeting's four alarm settings onto its future events. The cutoff is the same as
     * in updateEventsSummaryByMeeting, and each value comes from its own subquery on the meeting
     * row.
     */
    @Override
    public void updateEventsAlarmByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE event SET \n");
        _sql.append("     event_alarm_flag=(SELECT meeting_alarm_flag FROM meeting WHERE meeting_obj_key= :meetingObjKey ), \n");
        _sql.append("     event_alarm_when=(SELECT meeting_alarm_when FROM meeting WHERE meeting_obj_key= :meetingObjKey ), \n");
        _sql.append("     event_alarm_to=(SELECT meeting_alarm_to FROM meeting WHERE meeting_obj_key= :meetingObjKey ), \n");
        _sql.append("     event_alarm_email_list=(SELECT meeting_alarm_email_list FROM meeting WHERE meeting_obj_key= :meetingObjKey ) \n");
        _sql.append(" WHERE event_obj_key IN ( \n");
        _sql.append("          SELECT event_obj_key FROM meeting_instance \n");
        _sql.append("          WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     ) \n");
        _sql.append("     AND event_date > :currentDate");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Only the note is refreshed from the meeting, and only for instances with an event strictly
     * later than currentDate.
     */
    @Override
    public void updateMeetingInstancesNoteByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance \n");
        _sql.append(" SET note=(SELECT note FROM meeting \n");
        _sql.append("          WHERE meeting_obj_key=meeting_instance.meeting_obj_key) \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND event_obj_key IN ( \n");
        _sql.append("          SELECT event_obj_key FROM event WHERE event_date > :currentDate \n");
        _sql.append("     )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Only the agenda is refreshed from the meeting, with the same future-only cutoff as the other
     * by-meeting updates.
     */
    @Override
    public void updateMeetingInstancesAgendaByMeeting(int meetingObjKey, int currentDate) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_instance SET \n");
        _sql.append("     agenda=(SELECT agenda FROM meeting \n");
        _sql.append("          WHERE meeting_obj_key=meeting_instance.meeting_obj_key) \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND event_obj_key IN ( \n");
        _sql.append("          SELECT event_obj_key FROM event WHERE event_date > :currentDate \n");
        _sql.append("     )");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("currentDate", currentDate);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * A row is matched only when all three keys agree. Every listed column is overwritten, so a
     * null string clears that column. versionType is stored as given here; publishMeetingMinutes
     * is what sets 'F'.
     */
    @Override
    public void updateMeetingMinutes(int meetingObjKey, int meetingInstanceID, int mmObjKey,
                                     String meetingSummary, int meetingDate, int startTime, int duration,
                                     int meetingRoomKey, String otherLocation, int host, int recorder,
                                     int version, String versionType, String note, String discussionsRecord) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_minutes SET \n");
        _sql.append("     meeting_summary = :meetingSummary, \n");
        _sql.append("     meeting_date = :meetingDate, \n");
        _sql.append("     start_time = :startTime, \n");
        _sql.append("     duration = :duration, \n");
        _sql.append("     meeting_room_key = :meetingRoomKey, \n");
        _sql.append("     other_location = :otherLocation, \n");
        _sql.append("     host = :host, \n");
        _sql.append("     recorder = :recorder, \n");
        _sql.append("     version = :version, \n");
        _sql.append("     version_type = :versionType, \n");
        _sql.append("     note = :note, \n");
        _sql.append("     discussions_record = :discussionsRecord \n");
        _sql.append(" WHERE meeting_obj_key = :meetingObjKey \n");
        _sql.append("     AND meeting_instance_id = :meetingInstanceID \n");
        _sql.append("     AND mm_obj_key = :mmObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingObjKey", meetingObjKey)
                .addValue("meetingInstanceID", meetingInstanceID)
                .addValue("mmObjKey", mmObjKey)
                .addValue("meetingSummary", meetingSummary)
                .addValue("meetingDate", meetingDate)
                .addValue("startTime", startTime)
                .addValue("duration", duration)
                .addValue("meetingRoomKey", meetingRoomKey)
                .addValue("otherLocation", otherLocation)
                .addValue("host", host)
                .addValue("recorder", recorder)
                .addValue("version", version)
                .addValue("versionType", versionType)
                .addValue("note", note)
                .addValue("discussionsRecord", discussionsRecord);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Marks a minutes row as version type 'F' and stamps published_at from the database clock.
     * Calling it again overwrites the earlier timestamp.
     */
    @Override
    public void publishMeetingMinutes(int mmObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_minutes SET \n");
        _sql.append("     version_type = 'F', \n");
        _sql.append("     published_at = now() \n");
        _sql.append(" WHERE mm_obj_key = :mmObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("mmObjKey", mmObjKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Overwrites every listed issue column with the arguments given. A null Timestamp or string
     * clears the stored value; only memo is appended.
     */
    @Override
    public void updateIssue(int issueObjKey, int priority, String summary,
                            int ownerKey, int managerKey,
                            Timestamp planStart, Timestamp planFinish, Timestamp actualFinish,
                            int type, String visibility, String knowledgeType, int processKey,
                            int issueStateKey, String[] udaValues,
                            String description, String solution, String memo) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append("     priority = :priority, \n");
        _sql.append("     summary = :summary, \n");
        _sql.append("     owner = :ownerKey, \n");
        _sql.append("     manager = :managerKey, \n");
        _sql.append("     plan_start = :planStart, \n");
        _sql.append("     plan_finish = :planFinish, \n");
        _sql.append("     actual_finish = :actualFinish, \n");
        _sql.append("     issue_type = :type, \n");
        _sql.append("     visibility = :visibility, \n");
        _sql.append("     knowledge_type = :knowledgeType, \n");
        _sql.append("     process_key = :processKey, \n");
        _sql.append("     issue_state_key = :issueStateKey, \n");
        // Each of the 200 uda columns gets its own placeholder, uda0 to uda199. The trailing comma
        // after each one is needed because description follows. The count here must match the loop
        // that binds the values below.
        for (int i = 0; i < 200; i++) {
            _sql.append("     uda").append(i).append("= :uda").append(i).append(", \n");
        }
        _sql.append("     description = :description, \n");
        _sql.append("     solution = :solution, \n");
        // The memo is appended to the stored text rather than replaced, so each call adds to the
        // existing memo.
        _sql.append("     memo = memo || :memo \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey");

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey)
                .addValue("priority", priority)
                .addValue("summary", summary)
                .addValue("ownerKey", ownerKey)
                .addValue("managerKey", managerKey)
                .addValue("planStart", planStart)
                .addValue("planFinish", planFinish)
                .addValue("actualFinish", actualFinish)
                .addValue("type", type)
                .addValue("visibility", visibility)
                .addValue("knowledgeType", knowledgeType)
                .addValue("processKey", processKey)
                .addValue("issueStateKey", issueStateKey)
                .addValue("description", description)
                .addValue("solution", solution)
                .addValue("memo", memo);

        // udaValues must hold at least 200 entries. A shorter array throws
        // ArrayIndexOutOfBoundsException and a null array throws NullPointerException, both before
        // any SQL runs. Entries past index 199 are ignored, and a null entry is bound as SQL NULL
        // for that column.
        for (int i = 0; i < 200; i++) {
            params.addValue("uda" + i, udaValues[i]);
        }

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * stateKey is written to workflow_state_key, not to issue_state_key, so the issue's own state
     * is left unchanged.
     */
    @Override
    public void adoptIssueProcess(int issueObjKey, int processKey, int stateKey,
                                  int processInstanceKey, int stateInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append("     process_key = :processKey, \n");
        _sql.append("     process_instance_key = :processInstanceKey, \n");
        _sql.append("     workflow_state_key = :stateKey, \n");
        _sql.append("     workflow_state_instance_key = :stateInstanceKey \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey)
                .addValue("processKey", processKey)
                .addValue("stateKey", stateKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateInstanceKey", stateInstanceKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * This works like adoptIssueProcess but on the action table; action_state_key is left
     * unchanged.
     */
    @Override
    public void adoptActionProcess(int actionObjKey, int processKey, int stateKey,
                                   int processInstanceKey, int stateInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE action SET \n");
        _sql.append("     process_key = :processKey, \n");
        _sql.append("     process_instance_key = :processInstanceKey, \n");
        _sql.append("     workflow_state_key = :stateKey, \n");
        _sql.append("     workflow_state_instance_key = :stateInstanceKey \n");
        _sql.append(" WHERE action_obj_key = :actionObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("actionObjKey", actionObjKey)
                .addValue("processKey", processKey)
                .addValue("stateKey", stateKey)
                .addValue("processInstanceKey", processInstanceKey)
                .addValue("stateInstanceKey", stateInstanceKey);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Every listed column is overwritten, the memo is appended, and a null Timestamp clears the
     * stored date.
     */
    @Override
    public void updateAction(int actionObjKey, String summary, String description,
                             int actionStateKey, int owner, Timestamp planStart, Timestamp planFinish,
                             Timestamp actualFinish, String memo, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE action SET \n");
        _sql.append("     summary = :summary, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     action_state_key = :actionStateKey, \n");
        _sql.append("     owner = :owner, \n");
        _sql.append("     plan_start = :planStart, \n");
        _sql.append("     plan_finish = :planFinish, \n");
        _sql.append("     actual_finish = :actualFinish, \n");
        _sql.append("     memo = memo || :memo, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE action_obj_key = :actionObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("actionObjKey", actionObjKey)
                .addValue("summary", summary)
                .addValue("description", description)
                .addValue("actionStateKey", actionStateKey)
                .addValue("owner", owner)
                .addValue("planStart", planStart)
                .addValue("planFinish", planFinish)
                .addValue("actualFinish", actualFinish)
                .addValue("memo", memo)
                .addValue("isArchivedFlag", isArchivedFlag);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Advances the workflow state instance and the issue state together in one statement.
     */
    @Override
    public void reportIssueProgress(int issueObjKey, int workflowStateInstanceKey,
                                    int issueStateKey, String message) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE issue SET \n");
        _sql.append("     workflow_state_instance_key = :workflowStateInstanceKey, \n");
        _sql.append("     issue_state_key = :issueStateKey, \n");
        // The progress message is appended to the stored memo, in the same way updateIssue and
        // updateAction append theirs.
        _sql.append("     memo = memo || :message \n");
        _sql.append(" WHERE issue_obj_key = :issueObjKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("issueObjKey", issueObjKey)
                .addValue("workflowStateInstanceKey", workflowStateInstanceKey)
                .addValue("issueStateKey", issueStateKey)
                .addValue("message", message);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * Only summary and description change; the classification key itself is never changed.
     */
    @Override
    public void updateMeetingClassification(int classificationKey, String summary, String description) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_classification SET \n");
        _sql.append("     summary = :summary, \n");
        _sql.append("     description = :description \n");
        _sql.append(" WHERE classification_key = :classificationKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("classificationKey", classificationKey)
                .addValue("summary", summary)
                .addValue("description", description);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    /**
     * The archived flag is stored as the string passed in; no value is checked here.
     */
    @Override
    public void updateMeetingRoom(int meetingRoomKey, String summary, String description, String isArchivedFlag) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE meeting_room SET \n");
        _sql.append("     summary = :summary, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     is_archived_flag = :isArchivedFlag \n");
        _sql.append(" WHERE meeting_room_key = :meetingRoomKey");

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("meetingRoomKey", meetingRoomKey)
                .addValue("summary", summary)
                .addValue("description", description)
                .addValue("isArchivedFlag", isArchivedFlag);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

}
