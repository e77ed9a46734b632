/*
 * Represents a meeting entry that adds an instance key, a minutes key, minutes text and a sequence
 * number to the fields it inherits from MeetingV2. It can be built from a full field list or
 * copied from an existing MeetingV2, and the copy also carries the host, recorder and room display
 * fields. toSqlParams extends the parent's named parameters with the four added values.
 * convertToEventInstance turns the meeting into a calendar event that links to the instance when
 * meetingInstanceKey is set and to the parent meeting otherwise. canView decides visibility from
 * the public flag, edit rights, the attendee list and, for instances only, the owners and managers
 * of linked to-do issues.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public class MeetingInstanceV2 extends MeetingV2 {
    private Logger _cat = LoggerFactory.getLogger(this.getClass());
    private int meetingInstanceKey;
    private int meetingMinutesKey;
    private String minutesContent;
    private int seqNo;

    /**
     * Default constructor
     */
    public MeetingInstanceV2() {}
    public MeetingInstanceV2(int companyKey, int meetingKey, String summary, String isPublic, int meetingRoomKey, String externalMeetingLocation, 
    		String onlineMeetingUrl, Timestamp createAt, Timestamp lastModifiedAt, int createBy, int hostUserKey, int recorderUserKey, 
    		String isCancelled, int startDate, int startTime, int endDate, int endTime, int repeatType, int repeatInterval, int repeatEndDate,
    		String repeatModifier, String isAlarmed, String alarmWhen, String alarmTo, String alarmEmailList, 
    		int meetingInstanceKey, int meetingMinutesKey, String minutesContent, int seqNo) {
    	super(companyKey, meetingKey, summary, isPublic, meetingRoomKey, externalMeetingLocation, onlineMeetingUrl, createAt, lastModifiedAt, createBy, hostUserKey,
    			recorderUserKey, isCancelled, startDate, startTime, endDate, endTime, repeatType, repeatInterval, repeatEndDate, repeatModifier, isAlarmed, alarmWhen, 
    			alarmTo, alarmEmailList);
    	// The four instance fields are set after super returns, because a Java constructor must
    	// call super first.
    	this.meetingInstanceKey = meetingInstanceKey;
    	this.meetingMinutesKey = meetingMinutesKey;
    	this.minutesContent = minutesContent;
    	this.seqNo = seqNo;
    }
    
    
    /**
     * Derived constructor
     * @param meeting Properties from MeetingV2 objects
     */
    public MeetingInstanceV2(MeetingV2 meeting) {
    	// Scheduling fields go through the parent constructor, and display-only fields are copied
    	// with setters afterwards. The four instance fields keep their defaults (0 and null), so
    	// the result reports isInstance() as false.
    	super(meeting.getCompanyKey(), meeting.getMeetingKey(), meeting.getSummary(), meeting.getIsPublic(), meeting.getMeetingRoomKey(),meeting.getExternalMeetingLocation(),
    			meeting.getOnlineMeetingUrl(), meeting.getCreateAt(), meeting.getLastModifiedAt(), meeting.getCreateBy(), meeting.getHostUserKey(), 
    			meeting.getRecorderUserKey(), meeting.getIsCancelled(), meeting.getStartDate(), meeting.getStartTime(), meeting.getEndDate(), meeting.getEndTime(), 
    			meeting.getRepeatType(), meeting.getRepeatInterval(), meeting.getRepeatEndDate(), meeting.getRepeatModifier(), meeting.getIsAlarmed(),  meeting.getAlarmWhen(), 
    			meeting.getAlarmTo(), meeting.getAlarmEmailList());
    	
    	setHostUserName(meeting.getHostUserName());
    	setHostUserId(meeting.getHostUserId());
    	setRecorderUserName(meeting.getRecorderUserName());
    	setRecorderUserId(meeting.getRecorderUserId());

    	setMeetingRoomSummary(meeting.getMeetingRoomSummary());
    	setMeetingRoomDescription(meeting.getMeetingRoomDescription());
    	setMeetingRoomIsArchived(meeting.getMeetingRoomIsArchived());
    }

    @Override
    public MapSqlParameterSource toSqlParams() {
        // Starts from the parent's parameter source so the added names share one map.
        // minutesContent is read through its getter, so it binds as "" rather than null.
        MapSqlParameterSource params = super.toSqlParams();
        
        params.addValue("meetingInstanceKey", this.getMeetingInstanceKey());
        params.addValue("meetingMinutesKey", this.getMeetingMinutesKey());
        params.addValue("minutesContent", this.getMinutesContent());
        params.addValue("seqNo", this.getSeqNo());
        
        return params;
    }


	public int getMeetingInstanceKey() {
		return meetingInstanceKey;
	}

	public void setMeetingInstanceKey(int meetingInstanceKey) {
		this.meetingInstanceKey = meetingInstanceKey;
	}
	
	public int getMeetingMinutesKey() {
		return meetingMinutesKey;
	}
	
	public void setMeetingMinutesKey(int meetingMinutesKey) {
		this.meetingMinutesKey = meetingMinutesKey;
	}
	
	public String getMinutesContent() {
		// A null value is returned as "", which is what toSqlParams binds.
		return minutesContent==null?"":minutesContent;
	}
	
	public void setMinutesContent(String minutesContent) {
		this.minutesContent = minutesContent;
	}
	
	public int getSeqNo() {
		return seqNo;
	}
	
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}
	
    /**
     * A key of 0 never matches, so two unsaved objects are not equal. Instance keys are checked
     * before meeting keys. Two different instances of the same meeting therefore compare equal:
     * instance keys 5 and 7 with meeting key 3 return true. The parameter type makes this an
     * overload, chosen only when the argument's static type is MeetingInstanceV2.
     */
    public boolean equals(MeetingInstanceV2 m2) {
		if (this.getMeetingInstanceKey() != 0 && m2.getMeetingInstanceKey() != 0 && this.getMeetingInstanceKey() == m2.getMeetingInstanceKey()) {
			return true;
		}
		if (this.getMeetingKey() != 0 && m2.getMeetingKey() != 0 && this.getMeetingKey() == m2.getMeetingKey()) {
			return true;
		}
		return false;
	}

	public EventInstance convertToEventInstance(Company company, UserBrief createBy) {
		CtuResourceBundle rb = company.getResourceBundle();

		// daysBetween is an inherited field where -1 means not yet computed. The value is cached
		// for later calls.
		if (daysBetween == -1) {
			daysBetween = getEndCtuDate().daysBetween(getStartCtuDate());
		}

		// The hour and minute differences are taken separately, and a negative minute borrows an
		// hour. For example, 9:45 to 11:15 on the same day gives hour 2 and minute -30, which
		// becomes hour 1 and minute 30. That is passed below as 1*100+30 = 130.
		int hour = this.getEndTimeHour() - this.getStartTimeHour();
		int minute = this.getEndTimeMinute() - this.getStartTimeMinute();
		if (minute < 0) {
			hour--;
			minute += 60;
		}
		// Each full day between the start and end dates adds 24 hours to the duration.
		hour += daysBetween * 24;

		String linkType;
		int linkKey;
		// A zero instance key links the event to the parent meeting ("M2"). Otherwise it links to
		// this instance ("M2I").
		if (meetingInstanceKey == 0) {
			linkType = "M2";
			linkKey = this.meetingKey;
		} else {
			linkType = "M2I";
			linkKey = this.meetingInstanceKey;
		}
		// The event title is the localized meeting-title label followed by the summary. The
		// duration argument is packed as hours*100+minutes.
		Event event = new Event(0, 0, "", -1,
				"N", "N", linkKey, this.createAt, this.lastModifiedAt, this.createBy,
				createBy.getUserID(), createBy.getUserName(), rb.getString("wm.label.event_meeting_title") + summary, "", linkType,
				this.startDate, this.startTime, hour*100 + minute, this.repeatType, this.repeatInterval, this.repeatEndDate, this.repeatModifier, 
				this.isAlarmed, this.alarmWhen, this.alarmTo, this.alarmEmailList,
				"N", "", "", "", "", "N");

		return new EventInstance(this.getStartCtuDate(), event);
	}

	@Override
	@JsonIgnore
	public boolean isInstance() {
		// Only a positive instance key counts as an instance. This choice affects which attendee
		// list canView loads.
		return meetingInstanceKey>0;
	}


	@Override
	@JsonIgnore
	public boolean canView(User user) {
		// Checks run from the cheapest to the most expensive. The attendee and to-do lookups
		// happen only when the public flag and edit rights do not already grant access.
		if (user==null) {
			return false;
		}
		if (isPublic()) {
			return true;
		}
		if (canEdit(user)) {
			return true;
		}
		int userKey = user.getUserKey();
		
		// Instances load their own attendee list, keyed by meetingInstanceKey. Otherwise the
		// parent meeting's list is loaded, keyed by meetingKey.
		List<MeetingAttendeeV2> actives = isInstance()?
			meetingDao.loadMeetingInstanceAttendees(user.getCompanyKey(), this.meetingInstanceKey):
			meetingDao.loadMeetingAttendees(user.getCompanyKey(), this.meetingKey);

		if ( actives.stream().anyMatch( a -> a.getAttendeeUserKey()==userKey ) ) {
			return true;
		}

		// todoissue's owner/manager could also view this meeting
		int toDoIssueTypeKey = marsIF.getToDoIssueTypeKeyByCompanyKey(companyKey);
		// To-do issues are looked up only for instances. Any other meeting gets an empty list, so
		// the check below fails and the result is false.
		List<ToDoIssue> toDoIssues = isInstance()? marsIF.loadToDoIssueTypesByMeetingInstanceKey(companyKey, toDoIssueTypeKey, meetingInstanceKey) : new ArrayList<>();

		if ( toDoIssues.stream().anyMatch( i -> i.getOwnerKey()==userKey || i.getManagerKey()==userKey ) ) {
			return true;
		}

		return false;
	}
}
