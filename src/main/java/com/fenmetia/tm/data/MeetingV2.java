/*
 * Holds one meeting record: its schedule, its repeat rule, its alarm settings, and the keys of its
 * room and people, with dates as yyyymmdd integers and times as hhmm integers. Getters replace
 * null or empty text with defaults, and toSqlParams reads through those getters to build named
 * parameters for persistence. createInstance clones the meeting and shifts the clone to a given
 * day while keeping the original span in days. canEdit and canView decide access from the user's
 * roles and keys; canView falls back to the injected meetingDao to check whether the user is
 * listed as an attendee.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.server.MarsIF;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * Configurable with by-type autowiring lets Spring inject meetingDao and marsIF even into objects
 * built with new.
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class MeetingV2 implements Cloneable{
	private final Logger _cat = LoggerFactory.getLogger(this.getClass());

	@Autowired
	protected MeetingDaoIF	meetingDao;	// inject by configurable
	
	@Autowired
	protected MarsIF		marsIF;
	
	/** Constants **/
	public static final int repeat_type_none = 0;
	/**
	 * Repeat codes stored in repeatType; getRepeatEndDate tests the literal 0, which equals
	 * repeat_type_none.
	 */
	public static final int repeat_type_day  = 1;
	public static final int repeat_type_week = 2;
	public static final int repeat_type_month = 3;
	
	/** Fields **/
	protected int       companyKey;

	protected int       meetingKey;

	protected String    summary;

	protected String    isPublic;

	/**
	 * The room and person name, description and id fields below are set only through setters: the
	 * constructor leaves them null and toSqlParams never writes them.
	 */
	protected int       meetingRoomKey;
	protected String    meetingRoomSummary;
	protected String    meetingRoomDescription;
	protected String    meetingRoomIsArchived;
	
	protected String    externalMeetingLocation;

	protected String    onlineMeetingUrl;

	protected Timestamp createAt;

	protected Timestamp lastModifiedAt;

	protected int       createBy;

	protected int       hostUserKey;
	protected String	hostUserName;
	protected String	hostUserId;
	
	protected int       recorderUserKey;
	protected String	recorderUserName;
	protected String	recorderUserId;

	protected String    isCancelled;

	protected int       startDate;
	/**
	 * Lazily built from startDate by getStartCtuDate and reset to null by setStartDate so it is
	 * rebuilt after a change; excluded from JSON.
	 */
	@JsonIgnore
	protected CtuDate	startCtuDate;

	protected int       startTime;

	protected int       endDate;
	@JsonIgnore
	protected CtuDate	endCtuDate;

	protected int       endTime;

	protected int       repeatType;

	protected int       repeatInterval;

	protected int       repeatEndDate;
	@JsonIgnore
	protected CtuDate	repeatEndCtuDate;

	protected String    repeatModifier;

	protected String    isAlarmed;

	protected String    alarmWhen;

	protected String    alarmTo;

	protected String    alarmEmailList;
	
	/**
	 * Minus one means not yet computed; createInstance fills it on first use and reuses it for
	 * later instances.
	 */
	@JsonIgnore
	protected int		daysBetween;				// # days between start/end, 0-based ...

	/**
	 * The getters below build these strings from the date and time ints and do not read these
	 * fields.
	 */
	protected String	startDateTimeString;
	protected String	endDateTimeString;

	/**
	 * Starts daysBetween at the -1 sentinel so createInstance computes the span on first use.
	 */
	public MeetingV2() {
		daysBetween = -1;
	}

	/**
	 * Copies only persisted columns; daysBetween is reset to -1 and the date caches stay null, so
	 * they are built lazily.
	 */
	public MeetingV2(
			int companyKey,

			int meetingKey,

			String summary,

			String isPublic,

			int meetingRoomKey,

			String externalMeetingLocation,

			String onlineMeetingUrl,

			Timestamp createAt,

			Timestamp lastModifiedAt,

			int createBy,

			int hostUserKey,

			int recorderUserKey,

			String isCancelled,

			int startDate,

			int startTime,

			int endDate,

			int endTime,

			int repeatType,

			int repeatInterval,

			int repeatEndDate,

			String repeatModifier,

			String isAlarmed,

			String alarmWhen,

			String alarmTo,

			String alarmEmailList) {
		this.companyKey = companyKey;

		this.meetingKey = meetingKey;

		this.summary = summary;

		this.isPublic = isPublic;

		this.meetingRoomKey = meetingRoomKey;

		this.externalMeetingLocation = externalMeetingLocation;

		this.onlineMeetingUrl = onlineMeetingUrl;

		this.createAt = createAt;

		this.lastModifiedAt = lastModifiedAt;

		this.createBy = createBy;

		this.hostUserKey = hostUserKey;

		this.recorderUserKey = recorderUserKey;

		this.isCancelled = isCancelled;

		this.startDate = startDate;

		this.startTime = startTime;

		this.endDate = endDate;

		this.endTime = endTime;

		this.repeatType = repeatType;

		this.repeatInterval = repeatInterval;

		this.repeatEndDate = repeatEndDate;

		this.repeatModifier = repeatModifier;

		this.isAlarmed = isAlarmed;

		this.alarmWhen = alarmWhen;

		this.alarmTo = alarmTo;

		this.alarmEmailList = alarmEmailList;
		
		daysBetween = -1;
	}

	// make named SQL parameters from this meeting
	public MapSqlParameterSource toSqlParams() {
		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue("companyKey", getCompanyKey());
		params.addValue("meetingKey", getMeetingKey());
		params.addValue("summary", getSummary());
		params.addValue("isPublic", getIsPublic());
		params.addValue("meetingRoomKey", getMeetingRoomKey());
		params.addValue("externalMeetingLocation", getExternalMeetingLocation());
		params.addValue("onlineMeetingUrl", getOnlineMeetingUrl());
		params.addValue("createBy", getCreateBy());
		params.addValue("hostUserKey", getHostUserKey());
		params.addValue("recorderUserKey", getRecorderUserKey());
		params.addValue("isCancelled", getIsCancelled());
		params.addValue("startDate", getStartDate());
		params.addValue("startTime", getStartTime());
		params.addValue("endDate", getEndDate());
		params.addValue("endTime", getEndTime());
		params.addValue("repeatType", getRepeatType());
		params.addValue("repeatInterval", getRepeatInterval());
		params.addValue("repeatEndDate", getRepeatEndDate());
		params.addValue("repeatModifier", getRepeatModifier());
		params.addValue("isAlarmed", getIsAlarmed());
		params.addValue("alarmWhen", getAlarmWhen());
		params.addValue("alarmTo", getAlarmTo());
		params.addValue("alarmEmailList", getAlarmEmailList());

		return params;
	}

	public int getCompanyKey(){
		return companyKey;

	}

	public void setCompanyKey(int companyKey){
		this.companyKey = companyKey;

	}

	public int getMeetingKey(){
		return meetingKey;

	}

	public void setMeetingKey(int meetingKey){
		this.meetingKey = meetingKey;

	}

	public String getSummary(){
		return summary == null ? "" : summary;

	}

	public void setSummary(String summary){
		this.summary = summary;

	}

	@JsonIgnore
	public boolean isPublic(){
		// Only the exact text "Y" counts as public; "y" or any other value reads as not public.
		return "Y".equals(getIsPublic());

	}

	public String getIsPublic(){
		// Null or empty reads as "N", so JSON and SQL never see a missing flag.
		return (isPublic == null || isPublic.isEmpty()) ? "N" : isPublic;

	}

	public void setIsPublic(String isPublic){
		this.isPublic = isPublic;

	}

	public int getMeetingRoomKey(){
		return meetingRoomKey;

	}

	public void setMeetingRoomKey(int meetingRoomKey){
		this.meetingRoomKey = meetingRoomKey;

	}

	public String getMeetingRoomSummary(){
		return meetingRoomSummary;

	}

	public void setMeetingRoomSummary(String meetingRoomSummary){
		this.meetingRoomSummary = meetingRoomSummary;

	}

	public String getMeetingRoomDescription(){
		return meetingRoomDescription;

	}

	public void setMeetingRoomDescription(String meetingRoomDescription){
		this.meetingRoomDescription = meetingRoomDescription;

	}

	public String getMeetingRoomIsArchived(){
		return meetingRoomIsArchived;

	}

	public void setMeetingRoomIsArchived(String meetingRoomIsArchived){
		this.meetingRoomIsArchived = meetingRoomIsArchived;

	}

	public String getExternalMeetingLocation(){
		// Blank text, not only null, is returned as "".
		return StringUtil.isBlank(externalMeetingLocation) ? "" : externalMeetingLocation;

	}

	public void setExternalMeetingLocation(String externalMeetingLocation){
		this.externalMeetingLocation = externalMeetingLocation;

	}

	public String getOnlineMeetingUrl(){
		return onlineMeetingUrl == null ? "" : onlineMeetingUrl;

	}

	public void setOnlineMeetingUrl(String onlineMeetingUrl){
		this.onlineMeetingUrl = onlineMeetingUrl;

	}

	public Timestamp getCreateAt(){
		return createAt;

	}

	public void setCreateAt(Timestamp createAt){
		this.createAt = createAt;

	}

	public Timestamp getLastModifiedAt(){
		return lastModifiedAt;

	}

	public void setLastModifiedAt(Timestamp lastModifiedAt){
		this.lastModifiedAt = lastModifiedAt;

	}

	public int getCreateBy(){
		return createBy;

	}

	public void setCreateBy(int createBy){
		this.createBy = createBy;

	}

	public int getHostUserKey(){
		return hostUserKey;

	}

	public void setHostUserKey(int hostUserKey){
		this.hostUserKey = hostUserKey;

	}

	public String getHostUserName() {
		return hostUserName;
	}

	public void setHostUserName(String hostUserName) {
		this.hostUserName = hostUserName;
	}

	public String getHostUserId() {
		return hostUserId;
	}

	public void setHostUserId(String hostUserId) {
		this.hostUserId = hostUserId;
	}

	public int getRecorderUserKey(){
		return recorderUserKey;

	}

	public void setRecorderUserKey(int recorderUserKey){
		this.recorderUserKey = recorderUserKey;

	}

	public String getRecorderUserName() {
		return recorderUserName;
	}

	public void setRecorderUserName(String recorderUserName) {
		this.recorderUserName = recorderUserName;
	}

	public String getRecorderUserId() {
		return recorderUserId;
	}

	public void setRecorderUserId(String recorderUserId) {
		this.recorderUserId = recorderUserId;
	}

	public int getStartDate(){
		return startDate;

	}

	public void setStartDate(int startDate){
		this.startDate = startDate;
		this.startCtuDate = null;

	}

	/**
	 * Returns a clone so callers can change the returned date without touching the cached one.
	 */
	public CtuDate getStartCtuDate() {
		if( startCtuDate == null) startCtuDate = new CtuDate(startDate);
		return startCtuDate.clone();
	}
	
	public int getStartTime(){
		return startTime;

	}

	public void setStartTime(int startTime){
		this.startTime = startTime;
		
	}
	
	@JsonIgnore
	public int getStartTimeHour() {
		// hhmm integer split by division; for example 930 gives hour 9 and minute 30.
		return startTime / 100;
	}
	
	@JsonIgnore
	public int getStartTimeMinute() {
		return startTime % 100;
	}
	
	@JsonIgnore
	public double getStartDateTime() {
		// Yields one yyyymmddhhmm number that orders by date, then time. It is a double because
		// yyyymmdd times 10000 exceeds the int range.
		return startDate * 10000.0 + startTime;
	}
	
	public String getStartDateTimeString() {
		// Splits yyyymmdd by /10000 for year, %10000/100 for month and %100 for day, then hhmm the
		// same way; times are zero-padded, so 930 prints as 09:30.
		return String.format("%d-%02d-%02d %02d:%02d", (startDate/10000), (startDate%10000)/100, (startDate%100), (startTime/100), (startTime%100));
	}
	
	public int getEndDate(){
		return endDate;

	}

	public void setEndDate(int endDate){
		this.endDate = endDate;
		this.endCtuDate = null;
		
	}

	public CtuDate getEndCtuDate() {
		if( endCtuDate == null) endCtuDate = new CtuDate(endDate);
		return endCtuDate.clone();
	}
	
	public int getEndTime(){
		return endTime;

	}

	public void setEndTime(int endTime){
		this.endTime = endTime;
		
	}

	@JsonIgnore
	public int getEndTimeHour() {
		return endTime / 100;
	}
	
	@JsonIgnore
	public int getEndTimeMinute() {
		return endTime % 100;
	}
	
	@JsonIgnore
	public double getEndDateTime() {
		return endDate * 10000.0 + endTime;
	}
	
	public String getEndDateTimeString() {
		return String.format("%d-%02d-%02d %02d:%02d", (endDate/10000), (endDate%10000)/100, (endDate%100), (endTime/100), (endTime%100));
	}
	
	@JsonIgnore
	public boolean isCancelled(){
		return "Y".equals(getIsCancelled());

	}

	public String getIsCancelled(){
		return (isCancelled == null || isCancelled.isEmpty()) ? "N" : isCancelled;

	}

	public void setIsCancelled(String isCancelled){
		this.isCancelled = isCancelled;

	}

	public int getRepeatType(){
		return repeatType;

	}

	public void setRepeatType(int repeatType){
		this.repeatType = repeatType;
		
	}

	public int getRepeatInterval(){
		// Zero or negative intervals read as 1, so a repeat always steps forward at least one
		// period.
		return repeatInterval <= 0 ? 1 : repeatInterval;

	}

	public void setRepeatInterval(int repeatInterval){
		this.repeatInterval = repeatInterval;
		
	}

	public int getRepeatEndDate(){
		// A non-repeating meeting ends on its own endDate; a repeating one with no end date stored
		// (0) reads as 99991231, which is later than any real yyyymmdd.
		if(repeatType == 0) return endDate;
		if(repeatEndDate == 0) return 99991231;
		return repeatEndDate;

	}

	public void setRepeatEndDate(int repeatEndDate){
		this.repeatEndDate = repeatEndDate;
		
	}

	public CtuDate getRepeatEndCtuDate() {
		if( repeatEndCtuDate == null) repeatEndCtuDate = new CtuDate(repeatEndDate);
		// Unlike the start and end getters, this returns the cached object itself rather than a
		// clone.
		return repeatEndCtuDate;
	}

	public void setRepeatEndCtuDate() {
		;
	}
	
	public String getRepeatModifier(){
		return repeatModifier == null ? "" : repeatModifier;

	}

	@JsonIgnore
	public List<String> getRepeatModifierList() {
		// Passes the raw field, which may be null, rather than the "" default from
		// getRepeatModifier.
		return CtuUtil.makeTokens(repeatModifier);
	}

	public void setRepeatModifier(String repeatModifier){
		this.repeatModifier = repeatModifier;
		
	}

	@JsonIgnore
	public boolean isAlarmed(){
		return "Y".equals(getIsAlarmed());
		
	}

	public String getIsAlarmed(){
		return (isAlarmed == null || isAlarmed.isEmpty()) ? "N" : isAlarmed;
		
	}

	public void setIsAlarmed(String isAlarmed){
		this.isAlarmed = isAlarmed;
		
	}

	public String getAlarmWhen(){
		return alarmWhen == null ? "" : alarmWhen;
		
	}

	public void setAlarmWhen(String alarmWhen){
		this.alarmWhen = alarmWhen;
		
	}

	public String getAlarmTo(){
		return alarmTo == null ? "" : alarmTo;
		
	}

	public void setAlarmTo(String alarmTo){
		this.alarmTo = alarmTo;
		
	}

	public String getAlarmEmailList(){
		return alarmEmailList == null ? "" : alarmEmailList;
		
	}

	public void setAlarmEmailList(String alarmEmailList){
		this.alarmEmailList = alarmEmailList;
		
	}

	
	// create instance of this meeting, setup startDate & endDate
	// startDate is updated but endDate is startDate + (daysBetweenDays)
	// daysBetween is set if it was not already computed
	public MeetingInstanceV2 createInstance(CtuDate curr, int seq) {
		try {
			// Object.clone gives a shallow field copy; this runs before daysBetween is computed,
			// so on the first call the copy still holds -1.
			MeetingInstanceV2 mi = new MeetingInstanceV2( (MeetingV2)super.clone() );
			// The span is measured on the original meeting's start and end dates and cached in
			// daysBetween.
			if(daysBetween == -1) daysBetween = this.getEndCtuDate().daysBetween(this.getStartCtuDate());
			// setStartDate and setEndDate also clear the cached CtuDate fields the clone copied,
			// so the instance's dates are rebuilt from its new ints.
			mi.setStartDate(curr.getYYYYMMDD());
			// The end keeps the original span: the instance ends daysBetween days after curr.
			mi.setEndDate(curr.addDays(daysBetween).getYYYYMMDD());
			mi.setSeqNo(seq);
			return mi;
		}
		catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@JsonIgnore
	public boolean isInstance() {
		// Always false for a MeetingV2 itself; excluded from JSON.
		return false;
	}

	@JsonIgnore
	public boolean canEdit( User user) {
		if( user == null) return false;
		// Non-admins must have module info with the CU or NU meeting flag; lacking it denies
		// access whatever their role in the meeting.
		if( !user.isMeetingAdmin()) {
			UserModuleInfo umi = user.getUserModuleInfo();
			if( umi == null || !(umi.isMeetingCU() || umi.isMeetingNU()) ) return false;
		}
		int userKey = user.getUserKey();
		if( user.isMeetingAdmin()) return true;
		// Each key is checked for being positive first, so an unset key of 0 never matches a user
		// whose key is 0.
		if( hostUserKey > 0 && hostUserKey == userKey) return true;
		if( recorderUserKey > 0 && recorderUserKey == userKey) return true;
		if( createBy > 0 && createBy == userKey) return true;
		return false;
	}

	@JsonIgnore
	public boolean canView( User user) {
		if( user == null) return false;
		if( !user.isMeetingAdmin()) {
			UserModuleInfo umi = user.getUserModuleInfo();
			if( umi == null || !(umi.isMeetingCU() || umi.isMeetingNU()) ) return false;
		}
		// Checks run from cheapest to costliest: public flag, then edit rights, and only then the
		// attendee query.
		if( isPublic()) return true;
		if( canEdit( user )) return true;
		// Looks up attendees using the user's company key and this meeting's key; access is
		// granted when any attendee's user key equals the user's key.
		List<MeetingAttendeeV2> actives = meetingDao.loadMeetingAttendees(user.getCompanyKey(), meetingKey);
		return (actives.stream().anyMatch( a -> a.getAttendeeUserKey() == user.getUserKey()));
	}

}
