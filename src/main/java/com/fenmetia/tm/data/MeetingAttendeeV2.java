package com.fenmetia.tm.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One attendee of a meeting series or instance. An active attendee is a user of the company
 * (attendeeUserKey set, contact fields read from the user); an external one has an
 * attendeeExtKey and its own contact fields. MeetingDao fills it through BeanPropertyRowMapper,
 * so the setters follow its selected column names; the REST resource reads it from JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingAttendeeV2 {

	private int meetingKey;
	private int meetingInstanceKey;
	private int attendeeUserKey;
	private int attendeeExtKey;
	private String name;
	private String id;
	private String company;
	private String title;
	private String email;
	private String workPhone;
	private String workPhoneExt;
	private String mobilePhone;
	/** Set by MeetingHandler when the attendee has another meeting at the same time. */
	private boolean isCrashed;
	private String reason;

	public MeetingAttendeeV2() {
	}

	/** An active attendee with the user's contact fields, as loadMeetingAttendees selects them. */
	public MeetingAttendeeV2(UserBrief user) {
		this.attendeeUserKey = user.getUserKey();
		this.name = user.getUserName();
		this.id = user.getUserID();
		this.company = user.getOrg();
		this.title = user.getTitle();
		this.email = user.getEmail();
		this.workPhone = user.getWorkPhone();
		this.workPhoneExt = user.getWorkPhoneExt();
		this.mobilePhone = user.getMobilePhone();
	}

	/** Active attendees are users of the company; the others are external. */
	public boolean isActive() {
		return this.attendeeUserKey > 0;
	}

	public void setMeetingKey(int meetingKey) {
		this.meetingKey = meetingKey;
	}

	public void setMeetingInstanceKey(int meetingInstanceKey) {
		this.meetingInstanceKey = meetingInstanceKey;
	}

	public int getAttendeeUserKey() {
		return attendeeUserKey;
	}

	public void setAttendeeUserKey(int attendeeUserKey) {
		this.attendeeUserKey = attendeeUserKey;
	}

	public int getAttendeeExtKey() {
		return attendeeExtKey;
	}

	public void setAttendeeExtKey(int attendeeExtKey) {
		this.attendeeExtKey = attendeeExtKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getWorkPhoneExt() {
		return workPhoneExt;
	}

	public void setWorkPhoneExt(String workPhoneExt) {
		this.workPhoneExt = workPhoneExt;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public boolean getIsCrashed() {
		return isCrashed;
	}

	public void setIsCrashed(boolean isCrashed) {
		this.isCrashed = isCrashed;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
