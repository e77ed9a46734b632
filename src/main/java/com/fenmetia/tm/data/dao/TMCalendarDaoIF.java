/*
 * Contract for calendar entry storage scoped by company, implemented by TMCalendarDao: single and
 * per-project reads, inserts with a caller-chosen key, and deletes by entry or by project.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.TMCalendar;

import java.util.List;

public interface TMCalendarDaoIF {
    TMCalendar loadTMCalendar(int calObjKey, int companyKey);

    List<TMCalendar> loadTMCalendarList(int projObjKey, int companyKey);

    List<TMCalendar> loadTMCalendarList(int projObjKey, int companyKey, boolean withSystemCalendar);

    void createTMCalendar(int calObjKey, int companyKey, int projObjKey, String calDesc, int createdBy, int calDate,
        int repeatType, int repeatGap, int repeatEndDate, String repeatModifier);

    void deleteTMCalendar(int calObjKey, int companyKey);

    void deleteTMCalendarByProjectKey(int companyKey, int projObjKey);
}
