package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DayInMonth;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * The auto email setting of a report: when it is sent (emailTime as HHMM; repeatType 1 daily,
 * 2 weekly on the weekdays of repeatModifier, 3 monthly on the DayInMonth of repeatModifier,
 * 0 never) and to whom (the recipient codes of emailTo and the addresses of emailList). It is
 * read from the auto email form or built from the stored values, and gives the alarm of the next
 * sending.
 */
public class AutoEmailInfo {

    /** The recipient code of the user who set up the report. */
    private static final String EMAIL_TO_SELF = "4";

    /** A year and a week cover every repeat, including a fifth weekday of a month. */
    private static final int MAX_DAYS_AHEAD = 373;

    public int emailTime;
    public int repeatType;
    public String repeatModifier;
    public String emailTo;
    public String emailList;

    public AutoEmailInfo(int emailTime, int repeatType, String repeatModifier) {
        this.emailTime = emailTime;
        this.repeatType = repeatType;
        this.repeatModifier = repeatModifier;
    }

    /**
     * Reads the form: email_time_hh, email_time_mm, repeat_type, repeat_weekday or the
     * day_in_month fields, email_to, and the expanded address list the caller put into
     * "expandEventAlarmEmailList". Problems are added to ve. With emailToRequired the form must
     * name at least one recipient.
     */
    public AutoEmailInfo(FormSetting fs, ValidationException ve, boolean emailToRequired) throws ServerException {
        int hour = fs.getInt("email_time_hh", 0);
        int minute = fs.getInt("email_time_mm", 0);
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            ve.addMessage("email_time_hh", "msg.validation.bad_time_format");
            fs.markLabel("email_time_hh");
        }
        this.emailTime = hour * 100 + minute;
        this.repeatType = fs.getInt("repeat_type", 0);
        switch (repeatType) {
            case 2:
                this.repeatModifier = processWeekdays(fs, ve);
                break;
            case 3:
                this.repeatModifier = Integer.toString(DayInMonth.processDayInMonth(fs, ve));
                break;
            default:
                this.repeatModifier = "";
                break;
        }
        this.emailTo = String.join(",", fs.getStrings("email_to"));
        this.emailList = fs.getValue("expandEventAlarmEmailList", "");
        if (emailToRequired && emailTo.trim().isEmpty() && emailList.trim().isEmpty()) {
            ve.addMessage("email_to", "msg.validation.need_email_to");
            fs.markLabel("email_to");
        }
    }

    private static String processWeekdays(FormSetting fs, ValidationException ve) throws ServerException {
        String weekdays = String.join(",", fs.getStrings("repeat_weekday"));
        if (weekdays(weekdays).isEmpty()) {
            ve.addMessage("repeat_weekday", "wm.validation.need_repeat_weekday");
            fs.markLabel("repeat_weekday");
        }
        return weekdays;
    }

    /**
     * The weekdays of a weekly modifier, 1 (Sunday) to 7 (Saturday) as Calendar numbers them.
     */
    private static Set<Integer> weekdays(String modifier) throws InvalidParameterServerException {
        Set<Integer> days = new HashSet<>();
        StringTokenizer st = new StringTokenizer(modifier == null ? "" : modifier, ", ");
        while (st.hasMoreTokens()) {
            try {
                int day = Integer.parseInt(st.nextToken());
                if (day < 1 || day > 7) {
                    throw new InvalidParameterServerException("invalid repeat weekdays");
                }
                days.add(day);
            } catch (NumberFormatException e) {
                throw new InvalidParameterServerException("invalid repeat weekdays");
            }
        }
        return days;
    }

    /**
     * Limits the recipients to the user who set up the report.
     */
    public void sendToSelfOnly() {
        this.emailTo = EMAIL_TO_SELF;
        this.emailList = "";
    }

    /**
     * The alarm of the next sending after now, in the company's time zone, or null when the email
     * is never sent.
     */
    public Alarm computeAlarm(Company company, int alarmType, int objKey) throws ServerException {
        if (repeatType < 1 || repeatType > 3) {
            return null;
        }
        Set<Integer> weekdays = repeatType == 2 ? weekdays(repeatModifier) : null;
        DayInMonth dayInMonth = repeatType == 3 ? new DayInMonth(repeatModifier) : null;
        Calendar now = Calendar.getInstance(company.getTimeZone());
        Calendar when = (Calendar) now.clone();
        when.set(Calendar.HOUR_OF_DAY, (emailTime / 100) % 24);
        when.set(Calendar.MINUTE, emailTime % 100);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < MAX_DAYS_AHEAD; i++, when.add(Calendar.DAY_OF_MONTH, 1)) {
            if (when.after(now) && isSendingDay(when, weekdays, dayInMonth)) {
                when.setTimeZone(TimeZone.getDefault());
                int hhmm = when.get(Calendar.HOUR_OF_DAY) * 100 + when.get(Calendar.MINUTE);
                return new Alarm(company.getCompanyKey(), alarmType, objKey, 0, 0, company.getCompanyId(),
                        company.getDomainId(), CtuDate.getYYYYMMDD(when), hhmm, 0);
            }
        }
        return null;
    }

    private boolean isSendingDay(Calendar day, Set<Integer> weekdays, DayInMonth dayInMonth) {
        switch (repeatType) {
            case 1:
                return true;
            case 2:
                return weekdays.contains(day.get(Calendar.DAY_OF_WEEK));
            default:
                int date = day.get(Calendar.DAY_OF_MONTH);
                int lastDay = day.getActualMaximum(Calendar.DAY_OF_MONTH);
                switch (dayInMonth.getDayInMonthType()) {
                    case 0:
                        // A day beyond the month's end is sent on its last day.
                        return date == Math.min(dayInMonth.getDay(), lastDay);
                    case 1:
                        return date == lastDay;
                    default:
                        // The n-th such weekday; a fifth one the month lacks falls back to its last.
                        if (day.get(Calendar.DAY_OF_WEEK) != dayInMonth.getWeekday()) {
                            return false;
                        }
                        int week = (date - 1) / 7 + 1;
                        return week == dayInMonth.getWeek() || (dayInMonth.getWeek() == 5 && week == 4 && date + 7 > lastDay);
                }
        }
    }
}
