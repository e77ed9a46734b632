/*
 * Expands meetings into dated occurrences for a period, then uses that expansion to check
 * meeting-room and attendee clashes, run searches, and re-attach stored occurrences when a meeting
 * is replaced. genMeetingInstances is the core. It clamps the period to the repeat end and
 * dispatches by repeat type to a day, week or month routine. Each routine appends the stored
 * instances loaded for the period, then generates instances for sequence numbers that have no
 * stored instance. The room, attendee and replacement methods compare time ranges with
 * checkOverlap, and the only shared state is the two injected collaborators.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.server.MarsIF;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Spring fills the autowired fields by type even when the handler is created with new, and
 * preConstruction means they are set before the constructor body runs.
 */
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class MeetingHandler {
    private Logger _cat = LoggerFactory.getLogger(getClass());
    @Autowired
    private MeetingDaoIF meetingDao;
    @Autowired
    private MarsIF marsIF;
    
	/**
	 * The order of the constants is the contract: genMeetingInstances picks a constant by index,
	 * so repeat type 0 is none, 1 day, 2 week and 3 mouth. A repeat type outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	enum type { 
        none, 
        day, 
        week, 
        mouth
    } 

    /**
     * Appends to ret rather than returning a list, so callers can gather several meetings into one
     * list or reuse a cleared list.
     */
    public void genMeetingInstances(List<MeetingInstanceV2> ret, MeetingV2 m, User user, CtuDate startPeriodDate, CtuDate endPeriodDate) {
        // The day routine can advance the period start object in place, so the routines get
        // clones.
        startPeriodDate = startPeriodDate.clone();
        endPeriodDate = endPeriodDate.clone();
        // Dates compare as yyyyMMdd integers, for example 20240315 against 20240301, so a period
        // running past the repeat end is cut at that end.
        if(endPeriodDate.getYYYYMMDD() > m.getRepeatEndDate())
            endPeriodDate = m.getRepeatEndCtuDate();

        // An empty period, or one that ends before the meeting starts, appends nothing.
        if(endPeriodDate.isOlder(startPeriodDate) || endPeriodDate.isOlder(new CtuDate(m.getStartDate())))
            return;

        switch (type.values()[m.getRepeatType()])
        {
            // A non-repeating meeting has a single occurrence with sequence number 0.
            case none: {
                List<MeetingInstanceV2> instanceList = meetingDao.loadMeetingInstancesInPeriod(m.getCompanyKey(), m.getMeetingKey(), startPeriodDate.getYYYYMMDD(), endPeriodDate.getYYYYMMDD(), user);
                Set<Integer> registeredSet = meetingDao.loadMeetingInstanceSeqSet(m.getCompanyKey(), m.getMeetingKey());

                // The sequence set covers all stored instances of the meeting, not only those in
                // the period. If none holds 0, the meeting itself is wrapped as the occurrence;
                // otherwise the stored one is used, if it falls in the period.
                if(!registeredSet.contains(0))
                    ret.add(new MeetingInstanceV2(m));
                else if(!instanceList.isEmpty())
                    ret.add(instanceList.get(0));
                break;
            }
            case day:
                computeMeetingInstanceForDay(ret, m, user, startPeriodDate, endPeriodDate);
                break;
            case week:
                computeMeetingInstanceForWeek(ret, m, user, startPeriodDate, endPeriodDate);
                break;
            case mouth:
                computeMeetingInstanceForMouth(ret, m, user, startPeriodDate, endPeriodDate);
                break;
        }
    }

    /**
     * Steps by the repeat interval in days from the first occurrence on or after the later of the
     * meeting start and the period start.
     */
    void computeMeetingInstanceForDay(List<MeetingInstanceV2> ret, MeetingV2 m, User user, CtuDate startPeriodDate, CtuDate endPeriodDate) {
            int interval = m.getRepeatInterval();
        CtuDate startDate = m.getStartCtuDate();
        int seqNo = 0;
        CtuDate occurrenceDate = startDate;
        // When interval is 1, occurrenceDate is the period start object itself, and the loop below
        // advances it; the DAO query reads the period start before that happens.
        if(startDate.isOlder(startPeriodDate)) {
            int daysBetween = startDate.daysBetween(startPeriodDate);
            occurrenceDate = startPeriodDate;
            if(interval > 1)
                occurrenceDate = computeInterval(daysBetween, interval, startPeriodDate);
            // Rounds up to count the occurrences before the period. Start Jan 1, period from Jan
            // 11, interval 3: daysBetween 10 gives (10+2)/3 = 4, and computeInterval gives Jan 13,
            // which is occurrence 4 after Jan 1, 4, 7 and 10.
            seqNo = (daysBetween + interval - 1) / interval;
        }

        // Stored instances come first. Any sequence number they hold is then skipped below, so a
        // stored instance replaces its generated occurrence even when it was moved outside the
        // period.
        List<MeetingInstanceV2> instanceList = meetingDao.loadMeetingInstancesInPeriod(m.getCompanyKey(), m.getMeetingKey(), startPeriodDate.getYYYYMMDD(), endPeriodDate.getYYYYMMDD(), user);
        ret.addAll(instanceList);
        Set<Integer> registeredSet = meetingDao.loadMeetingInstanceSeqSet(m.getCompanyKey(), m.getMeetingKey());

        while(occurrenceDate.isOlderOrEqual(endPeriodDate)) {
            if(!registeredSet.contains(seqNo))
                ret.add(m.createInstance(occurrenceDate.clone(), seqNo));
            occurrenceDate.addDays(interval);
            ++seqNo;
        }
    }

    /**
     * The interval is converted to days, so a repeat every 2 weeks steps 14 days per cycle. Each
     * cycle's listed weekdays get consecutive sequence numbers.
     */
    void computeMeetingInstanceForWeek(List<MeetingInstanceV2> ret, MeetingV2 m, User user, CtuDate startPeriodDate, CtuDate endPeriodDate) {
        int interval = m.getRepeatInterval() * 7;
        if(interval <= 0)
            return;

        // The repeat modifier holds the weekday numbers to repeat on. Generation stops at the
        // first candidate outside the period, which yields every date only when the numbers are
        // ascending.
        List<Integer> weekList = CtuUtil.parseIntegers(CtuUtil.makeTokens(m.getRepeatModifier()));
        if(weekList.isEmpty())
            return;

        CtuDate startDate = m.getStartCtuDate();
        int seqNo = 0;
        int startDateDOW = startDate.getDayOfWeek();
        CtuDate occurrenceDate = startDate;
        if(startDate.isOlder(startPeriodDate)) {
            occurrenceDate = startPeriodDate.clone();
            // Counts days from day 0 of the start's week, so the remainder by interval is the
            // period start's position inside its repeat cycle.
            int daysBetween = startDate.daysBetween(startPeriodDate) + startDateDOW;
            startDateDOW = daysBetween % interval;

            // A position of 7 or more lies in a skipped week of a multi-week cycle, so the walk
            // jumps to day 0 of the next cycle. Start Wednesday (3), 14-day interval, period 20
            // days later: 23 % 14 = 9, so it moves 5 days ahead, giving daysBetween 28 and
            // position 0.
            if(startDateDOW >= 7) {
                occurrenceDate.addDays(interval - startDateDOW);
                daysBetween += interval - startDateDOW;
                startDateDOW = 0;
            }
            // Full cycles times listed days, plus the days already passed in the current week,
            // minus the days before the start's weekday that never occurred in the first week.
            // With days {1,3,5} in the example above: 28/14*3 = 6, minus 1 for day 1, gives 5, the
            // Monday of the third cycle.
            seqNo = daysBetween / interval * weekList.size();
            for(int i : weekList) {
                if(i < startDateDOW)
                    ++seqNo;
                if(i < startDate.getDayOfWeek())
                    --seqNo;
            }
        }
        else
            occurrenceDate = startDate.clone();

        List<MeetingInstanceV2> instanceList = meetingDao.loadMeetingInstancesInPeriod(m.getCompanyKey(), m.getMeetingKey(), startPeriodDate.getYYYYMMDD(), endPeriodDate.getYYYYMMDD(), user);
        ret.addAll(instanceList);
        Set<Integer> registeredSet = meetingDao.loadMeetingInstanceSeqSet(m.getCompanyKey(), m.getMeetingKey());

        // Exits only through the return, on the first unregistered candidate outside the period.
        // Registered sequence numbers are counted without a date check.
        while(true) {
            for(int i : weekList) {
                // In the first week, days before the current position are already past.
                if(i < startDateDOW) continue;

                if(!registeredSet.contains(seqNo)) {
                    CtuDate occurrenceDate2 = occurrenceDate.clone();
                    occurrenceDate2.addDays(i - startDateDOW);
                    if(occurrenceDate2.isOlderOrEqual(endPeriodDate) && occurrenceDate2.isYoungerOrEqual(startPeriodDate))
                        ret.add(m.createInstance(occurrenceDate2, seqNo));
                    else
                        return;
                }
                ++seqNo;
            }
            // occurrenceDate sits at the current position within the week, so adding interval
            // minus that position lands on day 0 of the next cycle.
            occurrenceDate.addDays(interval - startDateDOW);
            startDateDOW = 0; // 첫 주를 실행한 후에 무조건 rule에서의 0번 부터 실행
        }
    }

    /**
     * Works month by month from the first day of each repeat month and places the occurrence by
     * the modifier. A modifier of 0 or below matches no branch, so only the stored instances are
     * appended.
     */
    void computeMeetingInstanceForMouth(List<MeetingInstanceV2> ret, MeetingV2 m, User user, CtuDate startPeriodDate, CtuDate endPeriodDate) {
        int interval = m.getRepeatInterval();
        if(interval <= 0)
            return;

        CtuDate startDate = m.getStartCtuDate();
        String repeatModifier = m.getRepeatModifier();
        int seqNo = 0;
        int day = Integer.parseInt(repeatModifier); // 1~31 일자, 32는 말일 (31일이 없는 달의 처리를 위해서 32는 직접 처리), 100 이상이면 100으로 나눈 몫이 1~5 주차, 나머지가 0~6 요일
        // Zero months later means the last day of the start's own month.
        if(day == 32)
            startDate.setToLastDayOfMonthsLater(0);

        CtuDate occurrenceDate = startDate;
        // Counts the repeat months passed before the period month. Start March 15, interval 2,
        // period from July 10: March 1, May 1 (1), July 1 (2), so seqNo is 2 and the walk starts
        // at July 1.
        if(startDate.isOlder(startPeriodDate)) {
            CtuDate startPeriodDate2 = startPeriodDate.clone();
            startPeriodDate2.setToFirstDayOfMonthsLater(0);

            occurrenceDate = startDate.clone();
            occurrenceDate.setToFirstDayOfMonthsLater(0);

            while(occurrenceDate.isOlder(startPeriodDate2)) {
                occurrenceDate.setToFirstDayOfMonthsLater(interval);
                ++seqNo;
            }

            { // 준비 단계에서 불필요 루프를 줄이기 위한 처리
                if(day >= 100) {
                    int weekOrder = day / 100;
                    int dow = day % 100 + 1;
                    // An out-of-range week order or weekday returns before the stored instances
                    // load, so nothing at all is appended for this meeting.
                    if(weekOrder > 5 || dow > 7) // 잘못된 파라미터
                        return;
                    int firstDOW = CtuDate.getDayOfWeek(occurrenceDate.getYear(), occurrenceDate.getMonth(), 1);
                    int realDay = (dow - firstDOW + 6) % 7 + 1 + (weekOrder - 1) * 7;
                    if(realDay > occurrenceDate.getDaysInMonth())
                        realDay -= 7;
                }
                else if(day < 32 && day > 0) {
                    int daysInMonth = occurrenceDate.getDaysInMonth();
                    int realDay = day;
                    if(realDay > daysInMonth)
                        realDay = daysInMonth;
                }
            }
        }
        else
            occurrenceDate = startDate.clone();

        List<MeetingInstanceV2> instanceList = meetingDao.loadMeetingInstancesInPeriod(m.getCompanyKey(), m.getMeetingKey(), startPeriodDate.getYYYYMMDD(), endPeriodDate.getYYYYMMDD(), user);
        ret.addAll(instanceList);
        Set<Integer> registeredSet = meetingDao.loadMeetingInstanceSeqSet(m.getCompanyKey(), m.getMeetingKey());
        if(day >= 100) {
            int weekOrder = day / 100;
            int dow = day % 100 + 1;

            while(occurrenceDate.isOlderOrEqual(endPeriodDate)) {
                int firstDOW = CtuDate.getDayOfWeek(occurrenceDate.getYear(), occurrenceDate.getMonth(), 1);
                // Takes the first matching weekday of the month, then adds whole weeks. With dow
                // 3, firstDOW 5 and weekOrder 2: (3-5+6)%7+1 = 5, plus 7 gives 12.
                int realDay = (dow - firstDOW + 6) % 7 + 1 + (weekOrder - 1) * 7;
                // A fifth weekday that the month lacks falls back one week to the last one, for
                // example 31 in a 30-day month becomes 24.
                if(realDay > occurrenceDate.getDaysInMonth())
                    realDay -= 7;
                // Only the start month keeps its real day; later months begin on day 1. So this
                // check only drops a date before the meeting's start, and that month still uses up
                // a sequence number.
                if(realDay >= occurrenceDate.getDay() && !registeredSet.contains(seqNo)) {
                    CtuDate occurrenceDate2 = occurrenceDate.clone();
                    occurrenceDate2.addDays(realDay - occurrenceDate.getDay());
                    // Dates before the period start in the first generated month are dropped, but
                    // they still advance seqNo.
                    if(occurrenceDate2.isYoungerOrEqual(startPeriodDate) && occurrenceDate2.isOlderOrEqual(endPeriodDate))
                        ret.add(m.createInstance(occurrenceDate2, seqNo));
                }
                ++seqNo;
                // Every month step lands on day 1, so the day checks above work from the month's
                // start.
                occurrenceDate.setToFirstDayOfMonthsLater(interval);
            }
        }
        else if(day == 32) {
            // The clone is moved to the last day of its own month, so 28 to 31 as the month has.
            while(occurrenceDate.isOlderOrEqual(endPeriodDate)) {
                if(!registeredSet.contains(seqNo)) {
                    CtuDate occurrenceDate2 = occurrenceDate.clone();
                    occurrenceDate2.setToLastDayOfMonthsLater(0);
                    if(occurrenceDate2.isYoungerOrEqual(startPeriodDate) && occurrenceDate2.isOlderOrEqual(endPeriodDate))
                        ret.add(m.createInstance(occurrenceDate2, seqNo));
                }
                ++seqNo;
                occurrenceDate.setToFirstDayOfMonthsLater(interval);
            }
        }
        else if(day > 0) {
            while(occurrenceDate.isOlderOrEqual(endPeriodDate)) {
                int daysInMonth = occurrenceDate.getDaysInMonth();
                int realDay = day;
                // Clamps to the month length, so day 31 gives April 30, and in February 28 or 29.
                if(realDay > daysInMonth)
                    realDay = daysInMonth;
                if(realDay >= occurrenceDate.getDay() && !registeredSet.contains(seqNo)) {
                    CtuDate occurrenceDate2 = occurrenceDate.clone();
                    occurrenceDate2.setDay(realDay);
                    if(occurrenceDate2.isYoungerOrEqual(startPeriodDate) && occurrenceDate2.isOlderOrEqual(endPeriodDate))
                        ret.add(m.createInstance(occurrenceDate2, seqNo));
                }
                ++seqNo;
                occurrenceDate.setToFirstDayOfMonthsLater(interval);
            }
        }
    }

    /**
     * Returns the first date on or after the period start that lies on the cycle. daysBetween 10
     * and interval 3 give remainder 1, so the result is 2 days after the period start; a remainder
     * of 0 keeps the period start.
     */
    private CtuDate computeInterval(int daysBetween, int interval, CtuDate startPeriodDate) {
        int mod = daysBetween % interval;
        if(mod != 0)
            mod = interval - mod;
        return startPeriodDate.clone().addDays(mod);
    }

    public boolean checkMeetingRoomEnable(MeetingInstanceV2 m, User user) {
        // A room key of 0 means no room, so no room conflict is possible.
        if(m.getMeetingRoomKey() == 0)
            return true;

        int companyKey = m.getCompanyKey();
        int meetingRoomKey = m.getMeetingRoomKey();
        CtuDate startDate = m.getStartCtuDate();
        CtuDate endDate = m.getEndCtuDate();
        List<MeetingInstanceV2> temp = new ArrayList<>();
        // Meetings linked to the room are expanded over the instance's own span, so recurring ones
        // can be compared occurrence by occurrence.
        List<MeetingV2> overLapList = meetingDao.loadMeetingsByMeetingRoomKey(companyKey, meetingRoomKey, startDate, endDate);
        for(MeetingV2 meetingV2 : overLapList) {
            genMeetingInstances(temp, meetingV2, user, m.getStartCtuDate(), m.getEndCtuDate());
            // Expansion also appends stored instances, which may name another room, so the room
            // key is checked again before comparing times.
            if(temp.stream()
                    .anyMatch(i -> !i.equals(m) && i.getMeetingRoomKey() == meetingRoomKey && checkOverlap(i, m)))
                return false;
            // Cleared so each meeting's expansion is tested on its own.
            temp.clear();
        }
        // Stored instances booked on the room are checked last; a clash returns false.
        return meetingDao.loadMeetingInstancesByMeetingRoomKey(companyKey, meetingRoomKey, startDate, endDate)
                .stream()
                .noneMatch(mi -> !mi.equals(m) && checkOverlap(mi, m));
    }

    /**
     * Starts from all of the company's rooms and removes each room used by an occurrence that
     * overlaps m.
     */
    public List<MeetingRoomV2> getUnusedMeetingRooms(MeetingInstanceV2 m, User user) {
        int companyKey = m.getCompanyKey();
        Map<Integer, MeetingRoomV2> roomMap = meetingDao.loadMeetingRoomsMap(companyKey);
        // Without both dates there is nothing to compare, so every room is offered.
        if(m.getStartDate() == 0 || m.getEndDate() == 0)
            return new ArrayList<>(roomMap.values());

        CtuDate startCtuDate = m.getStartCtuDate();
        CtuDate endCtuDate = m.getEndCtuDate();
        // Passes no keyword and true for the flag that getMeetingsWithCondition calls
        // hasAdminAccess.
        List<MeetingV2> overLapList =
                meetingDao.loadMeetingsWithCondition(companyKey, user.getUserKey(), null, startCtuDate,
                        endCtuDate, true);

        List<MeetingInstanceV2> instances = new ArrayList<>();
        for(MeetingV2 meetingV2 : overLapList) {
            genMeetingInstances(instances, meetingV2, user, startCtuDate, endCtuDate);
            // Removing a room key that is absent, or 0, leaves the map unchanged.
            instances.stream()
                    .filter(mi ->
                            !mi.equals(m) &&
                            checkOverlap(mi, m))
                    .forEach(mi -> roomMap.remove(mi.getMeetingRoomKey()));
            instances.clear();
        }
        // Passes -1 where getMeetingsWithCondition passes the to-do issue type key.
        meetingDao.loadMeetingInstancesWithCondition(companyKey, user.getUserKey(), null, startCtuDate, endCtuDate, -1, true)
                .stream()
                .filter(mi -> !mi.equals(m) && checkOverlap(mi, m))
                .forEach(mi -> roomMap.remove(mi.getMeetingRoomKey()));
        return new ArrayList<>(roomMap.values());
    }

    /**
     * Ranges touching at an end do not overlap, so 10:00 to 11:00 and 11:00 to 12:00 give false.
     */
    private boolean checkOverlap(MeetingV2 mi, MeetingV2 m) {
        return !(mi.getEndDateTime() <= m.getStartDateTime()) &&
                !(m.getEndDateTime() <= mi.getStartDateTime());
    }

    /**
     * Marks clashing attendees in place through setIsCrashed and setReason, and returns the same
     * list.
     */
    public List<MeetingAttendeeV2> validateMeetingAttendees(MeetingInstanceV2 m,
                                                            List<MeetingAttendeeV2> meetingAttendeeList,
                                                            User user) {
        int companyKey = m.getCompanyKey();
        CtuResourceBundle rb = user.getResourceBundle();
        CtuDate startCtuDate = m.getStartCtuDate();
        CtuDate endCtuDate = m.getEndCtuDate();
        List<MeetingInstanceV2> temp = new ArrayList<>();
        for(MeetingAttendeeV2 attendee : meetingAttendeeList) {
            List<MeetingV2> overLapList = meetingDao.loadMeetingsByUserKey(companyKey, attendee.getAttendeeUserKey(), startCtuDate, endCtuDate);

            for(MeetingV2 meetingV2 : overLapList) {
                // The attendee's own booking in m's meeting is not a clash.
                if(meetingV2.getMeetingKey() == m.getMeetingKey())
                    continue;
                genMeetingInstances(temp, meetingV2, user, startCtuDate, endCtuDate);

                // Only entries with isInstance() false are tested here; the attendee's stored
                // instances are checked by the query below.
                temp.stream()
                        .filter(mi -> !mi.isInstance() &&
                                !mi.equals(m) &&
                                checkOverlap(mi, m)
                        ).findFirst()
                        .ifPresent(mi -> {
                            attendee.setIsCrashed(true);
                            attendee.setReason(rb.getString("msg.error.user_has_other_meeting"));
                        });
                temp.clear();
                // One clash is enough, so the remaining meetings and the stored-instance query are
                // skipped.
                if(attendee.getIsCrashed())
                    break;
            }
            if(!attendee.getIsCrashed()) {
                meetingDao.loadMeetingInstancesByUserKey(companyKey, attendee.getAttendeeUserKey(), startCtuDate, endCtuDate)
                        .stream()
                        .filter(mi -> !mi.equals(m) && checkOverlap(mi, m))
                        .findFirst()
                        .ifPresent(mi -> {
                            attendee.setIsCrashed(true);
                            attendee.setReason(rb.getString("msg.error.user_has_other_meeting"));
                        });
            }
        }
        return meetingAttendeeList;
    }

    /**
     * week is an offset from the current week, with 0 searching this week.
     */
    public List<MeetingInstanceV2> searchInDefaultMode(Company company, User user, int week) {
        return getMeetingsWithCondition(company, user, "", genStartWeekDate(week), genEndWeekDate(week), user.isMeetingAdmin());
    }

    /**
     * Empty date strings default to 26 weeks before and after the current week.
     */
    public List<MeetingInstanceV2> searchInCondition(Company company, User user, String keyword, String startDate, String endDate) {
        return getMeetingsWithCondition(company, user, keyword, startDate.isEmpty()? genStartWeekDate(-26) : new CtuDate(startDate),
                endDate.isEmpty()? genEndWeekDate(26) : new CtuDate(endDate),
                user.isMeetingAdmin());
    }

    public List<MeetingInstanceV2> searchInConditionForEvent(Company company, User user, String keyword, String startDate, String endDate) {
        return getMeetingsForMyEvent(company, user, keyword, startDate.isEmpty()? genStartWeekDate(-26) : new CtuDate(startDate),
                endDate.isEmpty()? genEndWeekDate(26) : new CtuDate(endDate));
    }

    /**
     * Merges the expansion of the user's event meetings with the user's stored event instances,
     * then filters by summary and sorts by start.
     */
    public List<MeetingInstanceV2> getMeetingsForMyEvent(Company company, User user, String keyword, CtuDate startCtuDate, CtuDate endCtuDate) {
        int companyKey = company.getCompanyKey();
        int userKey = user.getUserKey();

        List<MeetingInstanceV2> ret = new ArrayList<>();
        List<MeetingV2> mList = meetingDao.loadMeetingsForMyEvent(companyKey, userKey, startCtuDate, endCtuDate);
        List<MeetingInstanceV2> instanceList = meetingDao.loadMeetingInstancesForMyEvent(companyKey, userKey, startCtuDate, endCtuDate);
        Set<Integer> meetingKeys = new HashSet<>();
        // Keys of the instances the user-event query returned. Expansion also appends the
        // meeting's other stored instances in the period, and only those listed here are kept.
        Set<Integer> instanceKeys = instanceList.stream()
                .map(MeetingInstanceV2::getMeetingInstanceKey)
                .collect(Collectors.toSet());
        Set<Integer> addedInstanceKeys = new HashSet<>();

        for(MeetingV2 m : mList) {
            meetingKeys.add(m.getMeetingKey());
            List<MeetingInstanceV2> temp = new ArrayList<>();
            genMeetingInstances(temp, m, user, startCtuDate, endCtuDate);
            temp.stream()
                    .filter(i ->
                            !i.isInstance() || // remove instance but exist pure instances's meetingKey
                                    instanceKeys.contains(i.getMeetingInstanceKey()))
                    .forEach(i -> {
                        ret.add(i);
                        if(i.isInstance())
                            addedInstanceKeys.add(i.getMeetingInstanceKey());
                    });
        }

        // Adds each user-event instance not already added through expansion, so none appears
        // twice.
        instanceList.forEach(i -> {
            if(!meetingKeys.contains(i.getMeetingKey()) ||
                    !addedInstanceKeys.contains(i.getMeetingInstanceKey()))
                ret.add(i);
        });

        // String.contains with an empty keyword keeps every entry.
        return ret.stream()
                .filter(m-> m.getSummary().contains(keyword))
                .sorted(Comparator.comparing(MeetingV2::getStartDateTime))
                .collect(Collectors.toList());
    }

    public List<MeetingInstanceV2> getMeetingsWithCondition(Company company, User user, String keyword, CtuDate startCtuDate, CtuDate endCtuDate, boolean hasAdminAccess) {
        int companyKey = company.getCompanyKey();
        int userKey = user.getUserKey();
        // The company's to-do issue type key is passed through to the stored-instance query.
        int typeToDoKey = marsIF.getToDoIssueTypeKeyByCompanyKey(companyKey);

        List<MeetingInstanceV2> ret = new ArrayList<>();
        List<MeetingV2> mList = meetingDao.loadMeetingsWithCondition(companyKey, userKey, keyword, startCtuDate, endCtuDate, hasAdminAccess);
        Set<Integer> keys = new HashSet<>();
        for(MeetingV2 m : mList) {
            keys.add(m.getMeetingKey());
            genMeetingInstances(ret, m, user, startCtuDate, endCtuDate);
        }

        // Expansion already appended the stored instances of listed meetings, so only instances of
        // other meetings are added here.
        meetingDao.loadMeetingInstancesWithCondition(companyKey, userKey, keyword, startCtuDate, endCtuDate, typeToDoKey, hasAdminAccess)
                .forEach(m ->
                {
                    if(!keys.contains(m.getMeetingKey()))
                        ret.add(m);
                });
        return ret.stream()
                .filter(m-> m.getSummary().contains(keyword))
                .sorted(Comparator.comparing(MeetingV2::getStartDateTime))
                .collect(Collectors.toList());
    }

    public CtuDate genStartWeekDate(int week) {
        CtuDate date = new CtuDate();
        date.setToToday();

        // Subtracting the weekday goes back to day 0 of the current week, then whole weeks are
        // added. Today weekday 3 and week 1 give +4 days.
        return date.addDays(- date.getDayOfWeek() + (week * 7));
    }

    /**
     * Six days after the matching start, so the last day of that week.
     */
    public CtuDate genEndWeekDate(int week) {
        CtuDate date = new CtuDate();
        date.setToToday();

        return date.addDays(- date.getDayOfWeek() + (week * 7) + 6);
    }

    /**
     * Moves the old meeting's stored instances from newm's start onward to the new meeting, giving
     * each either the sequence number of an overlapping new occurrence or -1.
     */
    public void processOldMeetingInstances(Company company, User user, MeetingInstanceV2 old, MeetingInstanceV2 newm) {
        int companyKey = company.getCompanyKey();
        int oldKey = old.getMeetingKey();
        int newKey = newm.getMeetingKey();
        List<MeetingInstanceV2> mList = meetingDao.loadMeetingInstancesInPeriod(companyKey, oldKey, newm.getStartDate(), 0, null);

        if(mList.isEmpty())
            return;

        CtuDate startPeriod = newm.getStartCtuDate();
        // The last loaded instance's start is used as the end of the span to generate new
        // occurrences over.
        CtuDate endPeriod = mList.get(mList.size() - 1).getStartCtuDate();
        List<MeetingInstanceV2> newList = new ArrayList<>();
        genMeetingInstances(newList, newm, user, startPeriod, endPeriod);
        // Walks both lists together. Old Mon and Wed against new Tue (seq 0) and Wed (seq 1): Mon
        // ends before Tue and gets -1, Wed passes Tue and then matches new Wed, taking seq 1.
        int idx1  = 0, idx2 = 0;
        int size1 = mList.size(), size2 = newList.size();
        while(idx1 < size1 && idx2 < size2) {
            MeetingInstanceV2 oldInstance = mList.get(idx1);
            MeetingInstanceV2 newInstance = newList.get(idx2);
            // Old instances ending before this new occurrence starts match none, so they move with
            // sequence number -1.
            while(oldInstance.getEndDateTime() < newInstance.getStartDateTime()) {
                oldInstance.setMeetingKey(newKey);
                oldInstance.setSeqNo(-1);
                meetingDao.updateMeetingInstance(oldInstance);
                ++idx1;
                if(idx1 == size1)
                    return;
                oldInstance = mList.get(idx1);
            }
            // On overlap the old instance takes that sequence number, and expansion then skips the
            // generated occurrence for it.
            if(checkOverlap(oldInstance, newInstance)) {
                oldInstance.setMeetingKey(newKey);
                oldInstance.setSeqNo(newInstance.getSeqNo());
                meetingDao.updateMeetingInstance(oldInstance);
                ++idx1;
            }
            ++idx2;
        }
        // Old instances left after the new occurrences run out also move with -1.
        for(; idx1 < size1; ++idx1) {
            MeetingInstanceV2 oldInstance = mList.get(idx1);
            oldInstance.setMeetingKey(newKey);
            oldInstance.setSeqNo(-1);
            meetingDao.updateMeetingInstance(oldInstance);
        }
    }

}
