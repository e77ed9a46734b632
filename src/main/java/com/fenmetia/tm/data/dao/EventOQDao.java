/*
 * EventDao variant for database type 2 that overrides only the event update; every other operation
 * is inherited unchanged. The update rewrites all editable columns in one statement, limited to
 * one event of one company. Values are bound by name through Spring's named-parameter template, so
 * the SQL text itself is fixed.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class EventOQDao extends EventDao {

    public EventOQDao(){
        super();
        // Type 2 is set before any query runs; the other OQ classes in this package do the same,
        // while the MQ classes pass 1.
        this.setDbType(2);
    }

    /*
     * Sets last_modified_at from the database's current_timestamp.
     */
    @Override
    public void updateEvent(int eventObjKey, int companyKey, int projObjKey,
                            int parentObjKey, 
                            String eventSummary, String eventDesc,
                            int createdBy, 
                            int eventDate, int startTime, int duration,
                            int repeatType, int repeatGap, int repeatEndDate,
                            String repeatModifier, String eventAlarmFlag,
                            String eventAlarmWhen, String eventAlarmTo,
                            String eventAlarmEmailList, String eventAlarmFlagApp,
                            String eventAlarmWhenApp, String eventAlarmToApp, 
                            String pushNotificationToKeys, String pushNotificationToNames){

        // The statement is built from constant strings only. The trailing newlines just lay it out
        // one column per line, and SQL ignores them.
        StringBuilder _sql = new StringBuilder();
        _sql.append("UPDATE event SET \n");
        _sql.append("    proj_obj_key = :projObjKey, \n");
        _sql.append("    parent_obj_key = :parentObjKey, \n");
        _sql.append("    event_summary = :eventSummary, \n");
        _sql.append("    event_desc = :eventDesc, \n");
        _sql.append("    created_by = :createdBy, \n");
        // This column has no placeholder, so the parameter source below has no lastModifiedAt
        // entry, and the time comes from the database clock rather than the JVM.
        _sql.append("    last_modified_at = current_timestamp, \n");
        _sql.append("    event_date = :eventDate, \n");
        _sql.append("    start_time = :startTime, \n");
        _sql.append("    duration = :duration, \n");
        _sql.append("    repeat_type = :repeatType, \n");
        _sql.append("    repeat_gap = :repeatGap, \n");
        _sql.append("    repeat_end_date = :repeatEndDate, \n");
        _sql.append("    repeat_modifier = :repeatModifier, \n");
        _sql.append("    event_alarm_flag = :eventAlarmFlag, \n");
        _sql.append("    event_alarm_when = :eventAlarmWhen, \n");
        _sql.append("    event_alarm_to = :eventAlarmTo, \n");
        _sql.append("    event_alarm_email_list = :eventAlarmEmailList, \n");
        _sql.append("    event_alarm_flag_app = :eventAlarmFlagApp, \n");
        _sql.append("    event_alarm_when_app = :eventAlarmWhenApp, \n");
        _sql.append("    event_alarm_to_app = :eventAlarmToApp, \n");
        _sql.append("    push_notification_to_keys = :pushNotificationToKeys, \n");
        // The last assignment has no trailing comma, so adding a column after it means adding a
        // comma to this line too.
        _sql.append("    push_notification_to_names = :pushNotificationToNames \n");
        // Matching on both keys keeps an update from touching another company's event. If the pair
        // matches no row, nothing changes and no exception is raised.
        _sql.append("WHERE event_obj_key = :eventObjKey AND company_key = :companyKey");

        // Every placeholder in the SQL needs a matching addValue here, or the template throws at
        // execution. created_by is overwritten with the passed value on every update.
        SqlParameterSource params = 
            new MapSqlParameterSource("eventObjKey",eventObjKey)
                                     .addValue("companyKey", companyKey)
                                     .addValue("projObjKey", projObjKey)
                                     .addValue("parentObjKey", parentObjKey)
                                     .addValue("eventSummary", eventSummary)
                                     .addValue("eventDesc", eventDesc)
                                     .addValue("createdBy", createdBy)
                                     .addValue("eventDate", eventDate)
                                     .addValue("startTime", startTime)
                                     .addValue("duration", duration)
                                     .addValue("repeatType", repeatType)
                                     .addValue("repeatGap", repeatGap)
                                     .addValue("repeatEndDate", repeatEndDate)
                                     .addValue("repeatModifier", repeatModifier)
                                     .addValue("eventAlarmFlag", eventAlarmFlag)
                                     .addValue("eventAlarmWhen", eventAlarmWhen)
                                     .addValue("eventAlarmTo", eventAlarmTo)
                                     .addValue("eventAlarmEmailList", eventAlarmEmailList)
                                     .addValue("eventAlarmFlagApp", eventAlarmFlagApp)
                                     .addValue("eventAlarmWhenApp", eventAlarmWhenApp)
                                     .addValue("eventAlarmToApp", eventAlarmToApp)
                                     .addValue("pushNotificationToKeys", pushNotificationToKeys)
                                     .addValue("pushNotificationToNames", pushNotificationToNames);
                                     
        // The affected row count returned by update is dropped, so a caller cannot tell whether
        // the event existed.
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

}
