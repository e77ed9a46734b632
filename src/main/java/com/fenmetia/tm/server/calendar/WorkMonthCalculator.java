/*
 * Reports how many days a month counts as under a work-month setting: a fixed number from the
 * setting, the month's calendar days, or its days without event dates from CalendarHelper.
 */
package com.fenmetia.tm.server.calendar;

import com.fenmetia.tm.data.WorkMonthSettings;

public class WorkMonthCalculator {
    private WorkMonthSettings setting;
    private CalendarHelper calendar;

    public WorkMonthCalculator(WorkMonthSettings setting, CalendarHelper calendar) {
        this.setting = setting;
        this.calendar = calendar;
    }

    /**
     * The options are tried in the order fixed, calendar, work days, so the first true one wins;
     * if none is true, this throws.
     */
    public int getDaysInMonth(int yyyymmdd) {
        if(setting.byFixDays()) {
            return setting.getConvertRatio();
        }
        else if(setting.byCalendarDays()) {
            return this.calendar.getCalendarDaysInMonth(yyyymmdd);
        }
        else if(setting.byWorkDays()) {
            return this.calendar.getDaysWithoutEventsInMonth(yyyymmdd);
        }
        else {
            throw new IllegalStateException("Invalid work month options were found!");
        }
    }
    public int getDaysInMonth(int year, int month) {
        if(setting.byFixDays()) {
            return setting.getConvertRatio();
        }
        else if(setting.byCalendarDays()) {
            return this.calendar.getCalendarDaysInMonth(year, month);
        }
        else if(setting.byWorkDays()) {
            return this.calendar.getDaysWithoutEventsInMonth(year, month);
        }
        else {
            throw new IllegalStateException("Invalid work month options were found!");
        }
    }
    /**
     * Returns the setting's ratio whichever option is active.
     */
    public int getFixedDay() {
        return setting.getConvertRatio();
    }
}
