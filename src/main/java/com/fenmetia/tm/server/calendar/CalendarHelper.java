/*
 * Counts days and finds dates over a list of calendar events. Each event yields dates in one of
 * three ways: a one-off event on its own date, a weekly event on chosen weekdays every N weeks, or
 * a monthly event on a fixed day, the last day or an Nth weekday every N months.
 * getEventDateBetween expands all events into a distinct list of dates within a range. The day
 * counts, isHoliday and the forward date walk in getDateWithoutEvents are all built on that
 * expansion. The event list is the only shared state; it is read on each call and the shown code
 * never changes it.
 */
package com.fenmetia.tm.server.calendar;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.TMCalendar;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarHelper {
    private static final Logger logger = LoggerFactory.getLogger(CalendarHelper.class);

    /**
     * Held by reference from the constructor, so later changes to the caller's list show up in
     * later counts.
     */
    private List<TMCalendar> events;

    public CalendarHelper(List<TMCalendar> events) {
        if(events == null) {
            throw new NullPointerException("The input events are null");
        }
        this.events = events;
    }

    /**
     * A true includeEvents routes to getDaysWithoutEvents, which subtracts event dates from the
     * count; false counts every calendar day.
     */
    public int getDays(CtuDate begin, CtuDate end, boolean includeEvents) {
        if(includeEvents) {
            return getDaysWithoutEvents(begin, end);
        }
        else {
            return getCalendarDays(begin, end);
        }
    }

    public int getCalendarDays(CtuDate begin, CtuDate end) {
        validate(begin, end);

        // Adding 1 makes both ends count, so begin equal to end gives 1.
        return end.daysBetween(begin)+1;
    }
    public int getCalendarDaysInMonth(int year, int month) {
        CtuDate begin = createDateOfMonthBegin(year, month);
        CtuDate end = createDateOfMonthEnd(year, month);
        return getCalendarDays(begin, end);
    }
    /**
     * Takes any date in the month as YYYYMMDD and counts from its 1st to its last day.
     */
    public int getCalendarDaysInMonth(int yyyymmdd) {
        CtuDate date = new CtuDate(yyyymmdd);
        CtuDate begin = createDateOfMonthBegin(date);
        CtuDate end = createDateOfMonthEnd(date);
        return getCalendarDays(begin, end);
    }

    public int getDaysWithoutEvents(CtuDate begin, CtuDate end) {
        validate(begin, end);

        List<CtuDate> eventDates = getEventDateBetween(begin, end);

        // eventDates holds each date once even if several events fall on it, so a date shared by
        // two events lowers the count by only one.
        return getCalendarDays(begin, end) - eventDates.size();
    }
    public int getDaysWithoutEventsInMonth(int year, int month) {
        CtuDate begin = createDateOfMonthBegin(year, month);
        CtuDate end = createDateOfMonthEnd(year, month);
        return getDaysWithoutEvents(begin, end);
    }
    public int getDaysWithoutEventsInMonth(int yyyymmdd) {
        CtuDate date = new CtuDate(yyyymmdd);
        CtuDate begin = createDateOfMonthBegin(date);
        CtuDate end = createDateOfMonthEnd(date);
        return getDaysWithoutEvents(begin, end);
    }

    /**
     * Expands the helper's own events; unlike the count methods it does not validate the dates
     * first.
     */
    public List<CtuDate> getEventDateBetween(CtuDate begin, CtuDate end) {
        return getEventDateBetween(this.events, begin, end);
    }
    private List<CtuDate> getEventDateBetween(List<TMCalendar> events, CtuDate begin, CtuDate end) {
        List<CtuDate> eventDates = new ArrayList<>();
        // An inverted range yields an empty list rather than an exception.
        if(end.isOlder(begin)) {
            return eventDates;
        }

        // Repeat type 0 is a single date, 2 is weekly and 3 is monthly; any other type adds
        // nothing.
        for(TMCalendar event: events) {
            switch (event.getRepeatType()) {
                case 0: {   //non-repeat event
                    if(isEventActive(event, begin, end)) {
                        if(!isAlreadyExisted(eventDates, event.getCalCtuDate())) {
                            eventDates.add(event.getCalCtuDate());
                        }
                    }
                }   break;
                case 2: {   //weekly repeat event
                    if (event.getRepeatEndDate() == 99999999) {    //infinity repeat event
                        computeEventDateForWeeklyEvent(eventDates, event, begin, end);
                    }
                    else {  //end with valid date
                        // YYYYMMDD integers sort like dates, so a non-positive difference means
                        // the range ends on or before the repeat end date; otherwise the range is
                        // cut off at the repeat end date.
                        if ((end.getYYYYMMDD()-event.getRepeatEndDate()) <= 0) {
                            computeEventDateForWeeklyEvent(eventDates, event, begin, end);
                        }
                        else {
                            computeEventDateForWeeklyEvent(eventDates, event, begin, event.getRepeatCtuEndDate());
                        }
                    }
                }   break;
                case 3: {   //monthly repeat event
                    if(event.getRepeatEndDate() == 99999999) {  //infinity repeat event
                        computeEventDateForMonthlyEvent(eventDates, event, begin, end);
                    }
                    else {  //end with valid date
                        if ((end.getYYYYMMDD()-event.getRepeatEndDate()) <= 0) {
                            computeEventDateForMonthlyEvent(eventDates, event, begin, end);
                        }
                        else {
                            computeEventDateForMonthlyEvent(eventDates, event, begin, event.getRepeatCtuEndDate());
                        }
                    }
                }   break;
                default:
                    break;
            }
        }

        return eventDates;
    }

    /**
     * True skips event dates while counting forward, false counts plain calendar days; both count
     * begin itself as the first day.
     */
    public CtuDate getDate(CtuDate begin, int days, boolean includeEvents) {
        if(includeEvents) {
            return getDateWithoutEvents(begin, days);
        }
        else {
            return getDateByCalendar(begin, days);
        }
    }

    /**
     * Walks forward a day at a time from begin and counts only days that are not event dates,
     * returning the day on which the count reaches zero. With days 1 and a begin that is not an
     * event date, the result is begin; with days 0 or less the loop never runs and a copy of begin
     * comes back.
     */
    private CtuDate getDateWithoutEvents(CtuDate begin, int days) {
        CtuDate endDate = begin.clone();
        int count = days;
        int limitOfYear = begin.getYear() + 30;

        while(count > 0) {
            // This only fires when begin is within 30 years of 9999, since the 30-year limit below
            // otherwise ends the walk first.
            if (endDate.getYear() >= 9999) {
                String format = "infinity loop detected: %s, days=%d";
                throw new IllegalStateException(String.format(format, begin, days));
            }

            if(!isHoliday(endDate)) {
                count--;
                if(count <= 0) {
                    break;
                }
            }

            // Past 30 years the walk stops and returns the current date even though the count is
            // not used up.
            if(endDate.getYear() > limitOfYear) {
                logger.debug("Calculate endDate over limitOfYear : {}.", limitOfYear);
                break;
            }

            endDate.addDays(1);
        }

        return endDate;
    }

    /**
     * The count includes begin: days 3 gives begin plus 2, days -3 gives begin minus 2, and days 0
     * or 1 gives begin.
     */
    private CtuDate getDateByCalendar(CtuDate begin, int days) {
        CtuDate endDate = begin.clone();

        if(days < 0) {
            endDate.addDays(days+1);
        }
        else if(days > 0) {
            endDate.addDays(days-1);
        }

        return endDate;
    }

    /**
     * Expands the events over the one-day range and reports whether any of them lands on date.
     */
    public boolean isHoliday(CtuDate date) {
        List<CtuDate> eventDates = getEventDateBetween(date, date);
        return !eventDates.isEmpty();
    }


    private boolean isEventStarted(CtuDate durationBegin, TMCalendar event) {
        return durationBegin.isOlderOrEqual(event.getCalCtuDate());
    }
    private boolean isEventFinished(CtuDate durationEnd, TMCalendar event) {
        return durationEnd.isOlder(event.getCalCtuDate());
    }
    /**
     * Since isOlder means earlier (see the range check in getEventDateBetween), this holds when
     * durationBegin <= event date <= durationEnd.
     */
    private boolean isEventActive(TMCalendar event, CtuDate durationBegin, CtuDate durationEnd) {
        return (!isEventFinished(durationEnd, event)) && isEventStarted(durationBegin, event);
    }
    private void computeEventDateForWeeklyEvent(List<CtuDate> eventDates, TMCalendar event
            , CtuDate begin, CtuDate end) {
        CtuDate startDate = event.getCalCtuDate();  //the start date of a repeat event
        int repeatGap = event.getRepeatGap();   //the interval between every occurrence of the repeat event.

        if(repeatGap <= 0)  //to check if repeatGap is valid
            throw new IllegalStateException("repeatGap must be > 0");

        boolean [] weekdays = {false, false, false, false, false, false, false};
        boolean hasHoliday = false;
        // repeatModifier is a comma list of weekday numbers 1 to 7 that set weekdays[value-1].
        // Out-of-range numbers are skipped, non-numeric ones throw, and a list with no valid
        // number adds no dates.
        StringTokenizer st = new StringTokenizer(event.getRepeatModifier(), ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.length() > 0) {
                try {
                    int value = Integer.parseInt(token);
                    if ((value < 1) || (value > 7))
                        continue;
                    weekdays[value - 1] = true;
                    hasHoliday = true;
                }
                catch (final NumberFormatException e) {
                    throw new IllegalStateException("invalid repeat weekdays");
                }
            }
        }
        if(!hasHoliday) {
            return;
        }

        // getDayOfWeek is used as an offset into weekdays. A cycle is repeatGap weeks long, and
        // only its first week produces dates.
        int startDateDOW = startDate.getDayOfWeek();
        final int cycleDays = repeatGap*7;
        int calDOW;
        CtuDate calDate;

        // When the event began before the range, days % cycleDays is used as begin's offset in the
        // cycle. With repeatGap 2 (cycleDays 14), a value of 17 gives offset 3 in an active week.
        // A value of 24 gives 10, an inactive week, so calDate jumps 4 days ahead to offset 0 of
        // the next active week.
        if (startDate.isOlder(begin)) {
            int days = startDate.daysBetween(begin) + startDateDOW;
            calDOW = days % cycleDays;
            calDate = begin.clone();
            if (calDOW >= 7){
                calDate.addDays(cycleDays - calDOW);
                calDOW = 0;
            }
        }
        else {
            calDOW = startDateDOW;
            calDate = startDate.clone();
        }

        int date2YYYYMMDD = end.getYYYYMMDD();
        int startDOW = calDOW;

        // Each pass scans the active week from offset startDOW to 6 and adds selected weekdays
        // that fall in range; the first selected date past end returns, which is the only way out
        // of the loop.
        while (true) {
            for (int i = startDOW; i < 7; i++) {
                if (weekdays[i]) {
                    CtuDate date = calDate.clone();
                    date.addDays(i - startDOW);

                    if(date.getYYYYMMDD() > date2YYYYMMDD) {   //addDays over date2
                        return;
                    }
                    if(date.isYoungerOrEqual(begin) && date.isOlderOrEqual(end)) {
                        if(!isAlreadyExisted(eventDates, date)) {
                            eventDates.add(date);
                        }
                    }
                }
            }
            // Moves calDate to offset 0 of the next active week, cycleDays minus the current
            // offset ahead.
            calDate.addDays(cycleDays - startDOW);
            startDOW = 0;
        }
    }

    private void computeEventDateForMonthlyEvent(List<CtuDate> eventDates, TMCalendar event
            , CtuDate begin, CtuDate end) {
        int monthCycle = event.getRepeatGap();
        // A non-positive gap adds no dates here, whereas the weekly path throws.
        if(monthCycle <= 0) {
            return;
        }

        CtuDate eventStartDate = event.getCalCtuDate().clone();
        // Last-day events are moved to the last day of their own month before the cycle is worked
        // out.
        if(event.isHappenInLastDayOfTheMonth()) {
            eventStartDate.setToLastDayOfMonthsLater(0);
        }
        CtuDate nextMonthOfEventHappen;

        // A start on or before begin jumps to the 1st of the first cycle month not before begin's
        // month. Otherwise the cursor is the start date itself, so the day checks below skip days
        // before it in the first month.
        if(eventStartDate.isOlderOrEqual(begin)) {
            nextMonthOfEventHappen = getNextMonthOfMonthlyEvent(eventStartDate, begin, monthCycle);
        }
        else {
            nextMonthOfEventHappen = eventStartDate;
        }

        while(nextMonthOfEventHappen.isOlderOrEqual(end)) {
            // The modifier is parsed for every month; a non-numeric value throws
            // NumberFormatException, and 0 or less adds nothing but still advances the months.
            int day = Integer.parseInt(event.getRepeatModifier());
            if(day >= 100) {    //the day is a specified day of Nth weekOfMonth of the month
                // A value such as 203 means week 2, weekday 3; out-of-range parts end the loop for
                // this event.
                int week = day / 100;
                int weekday = day % 100;
                if(week < 1 || week > 5 || weekday < 1 || weekday > 7) {
                    break;  //invalid week or weekday values
                }

                int daysInMonth = nextMonthOfEventHappen.getDaysInMonth();
                int firstDOW = CtuDate.getDayOfWeek(nextMonthOfEventHappen.getYear(), nextMonthOfEventHappen.getMonth(), 1);
                // With firstDOW 5 and weekday 3, d = (3-5+6)%7+1 = 5, and week 2 adds 7 to give
                // 12.
                int d = (weekday - firstDOW + 6) % 7 + 1;   //get the first day of the weekday in the month
                d += ((week-1) * 7);    //get the day of the week in the month

                if(d > daysInMonth) {
                    d -= 7;    //specified week of month exceeded days in this month, so -1 week
                }
                // Only the first month's cursor can sit after the 1st, so this drops a date that
                // falls before the event start.
                if(d >= nextMonthOfEventHappen.getDay()) {
                    CtuDate date = nextMonthOfEventHappen.clone();
                    date.addDays(d-nextMonthOfEventHappen.getDay());

                    if(date.isYoungerOrEqual(begin) && date.isOlderOrEqual(end)) {
                        if(!isAlreadyExisted(eventDates, date)) {
                            eventDates.add(date);
                        }
                    }
                }
            }
            else if(day >= 32) {    //the day is the last day of the month
                CtuDate date = nextMonthOfEventHappen.clone();
                date.setToLastDayOfMonthsLater(0);
                if(date.isYoungerOrEqual(begin) && date.isOlderOrEqual(end)) {
                    if(!isAlreadyExisted(eventDates, date)) {
                        eventDates.add(date);
                    }
                }
            }
            else if(day > 0) {  //day < 32
                int eventDay = nextMonthOfEventHappen.getDay();
                int daysInMonth = nextMonthOfEventHappen.getDaysInMonth();
                //skip days beyond this month or before the event's day in this month
                if(day <= daysInMonth && day >= eventDay) {
                    CtuDate date = nextMonthOfEventHappen.clone();
                    date.setDay(day);
                    if(date.isYoungerOrEqual(begin) && date.isOlderOrEqual(end)) {
                        if(!isAlreadyExisted(eventDates, date)) {
                            eventDates.add(date);
                        }
                    }
                }
            }

            // Jumps monthCycle months to the 1st; the loop ends once that 1st is after end.
            nextMonthOfEventHappen.setToFirstDayOfMonthsLater(monthCycle);
        }
    }
    /**
     * Both dates are set to the 1st, and the event month steps by monthCycle until it reaches
     * begin's month or later. With an event in January, cycle 3 and begin in May, this returns 1
     * July, since May is not a cycle month. monthCycle must be positive for the loop to end; the
     * private caller checks that.
     */
    public static CtuDate getNextMonthOfMonthlyEvent(CtuDate eventStartDate, CtuDate begin, int monthCycle) {
        CtuDate beginDateMonth = begin.clone();
        beginDateMonth.setToFirstDayOfMonthsLater(0);    //set to the 1st day of month

        CtuDate nextMonthOfEventHappen = eventStartDate.clone();
        nextMonthOfEventHappen.setToFirstDayOfMonthsLater(0);    //set to the 1st day of month

        while(nextMonthOfEventHappen.isOlder(beginDateMonth)){
            nextMonthOfEventHappen.setToFirstDayOfMonthsLater(monthCycle);
        }
        return nextMonthOfEventHappen;
    }

    /**
     * Linear scan with isEqual that keeps eventDates free of duplicates.
     */
    private boolean isAlreadyExisted(List<CtuDate> eventDates, CtuDate dayToCheck) {
        for(CtuDate cdt: eventDates) {
            if(cdt.isEqual(dayToCheck)) {
                return true;
            }
        }
        return false;
    }
    private CtuDate createDateOfMonthBegin(int yyyy, int mm) {
        // Builds YYYYMMDD arithmetically: year Y and month 7 give Y*10000+701.
        int yyyymmdd = yyyy*10000+mm*100+1;
        return new CtuDate(yyyymmdd);
    }
    private CtuDate createDateOfMonthEnd(int yyyy, int mm) {
        int yyyymmdd = yyyy*10000+mm*100+1;
        CtuDate end = new CtuDate(yyyymmdd);
        end.setToLastDayOfMonthsLater(0);
        return end;
    }
    private CtuDate createDateOfMonthBegin(CtuDate date) {
        // Copies via YYYYMMDD so the set call below does not move the caller's date.
        CtuDate beginOfMonth = new CtuDate(date.getYYYYMMDD());
        beginOfMonth.setToFirstDayOfMonthsLater(0);
        return beginOfMonth;
    }
    private CtuDate createDateOfMonthEnd(CtuDate date) {
        CtuDate endOfMonth = new CtuDate(date.getYYYYMMDD());
        endOfMonth.setToLastDayOfMonthsLater(0);
        return endOfMonth;
    }
    private void validate(CtuDate begin, CtuDate end) {
        // Both dates must be non-null and non-empty; the order of begin and end is not checked
        // here.
        if(begin == null || end == null || begin.isEmpty() || end.isEmpty()) {
            String format = "Invalid date found, begin from %s, end at %s";
            throw new IllegalArgumentException(String.format(format, begin, end));
        }
    }
}
