/*
 * Holds one meeting instance loaded from a database row by column position, and exposes it as form
 * data, as text for display and as a search-index subject. Start time, duration and date are
 * stored as packed integers. They are split into hour, minute and date parts once, on first use of
 * any derived getter, and the result is kept under a flag. toFormSetting copies every shown field
 * into a FormSetting under snake_case keys. It then marks the labels of fields recorded through
 * markLabel, adding the bean serial number to each name when the bean sits in a collection.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
* This is a base class for a bean class backed by a database table.
*/
public class MeetingInstanceBase implements FormBean, LuceneSubject {
	/**
	 * Reads columns 1 to 42 strictly by position, so the query feeding this must return its
	 * columns in exactly this order; adding or moving a column shifts every later field.
	 */
	public MeetingInstanceBase(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		meetingObjKey = _rs.getInt(1);
		instanceID = _rs.getInt(2);
		eventObjKey = _rs.getInt(3);
		summary = _rs.getString(4);
		createdBy = _rs.getInt(5);
		createdByID = _rs.getString(6);
		createdByName = _rs.getString(7);
		createdAt = _rs.getTimestamp(8);
		classificationKey = _rs.getInt(9);
		classificationID = _rs.getInt(10);
		classification = _rs.getString(11);
		meetingRoomKey = _rs.getInt(12);
		meetingRoom = _rs.getString(13);
		otherLocation = _rs.getString(14);
		host = _rs.getInt(15);
		hostID = _rs.getString(16);
		hostName = _rs.getString(17);
		manager = _rs.getInt(18);
		managerID = _rs.getString(19);
		managerName = _rs.getString(20);
		contact = _rs.getInt(21);
		contactID = _rs.getString(22);
		contactName = _rs.getString(23);
		recorder = _rs.getInt(24);
		recorderID = _rs.getString(25);
		recorderName = _rs.getString(26);
		meetingRepeatType = _rs.getInt(27);
		meetingDate = _rs.getInt(28);
		startTime = _rs.getInt(29);
		duration = _rs.getInt(30);
		meetingAlarmFlag = _rs.getString(31);
		meetingAlarmWhen = _rs.getString(32);
		meetingAlarmTo = _rs.getString(33);
		meetingAlarmEmailList = _rs.getString(34);
		agenda = _rs.getString(35);
		note = _rs.getString(36);
		formalMMObjKey = _rs.getInt(37);
		draftMMObjKey = _rs.getInt(38);
		isCancelledFlag = _rs.getString(39);
		projObjKey = _rs.getInt(40);
		projName = _rs.getString(41);
		latestAttachmentNumber = _rs.getInt(42);
	}



	/**
	 * Keeps its constructed value until initDefaultData copies meetingDate into it.
	 */
	private CtuDate meetingCtuDate = new CtuDate();
	/**
	 * Derived from startTime by initDefaultData; stays 0 when startTime is negative.
	 */
	private int startTimeHour = 0; // 0 - 23
	private int startTimeMinute = 0; // 0 - 59
	/**
	 * Has no upper bound, because initDefaultData divides duration by 100 without wrapping.
	 */
	private int durationHour = 0;
	private int durationMinute = 0; // 0 - 59
	/**
	 * Once true, the derived fields are never recomputed, so setMeetingDate, setStartTime and
	 * setDuration must be called before any derived getter for their values to show.
	 */
	private boolean initDone = false; // init the data once

	/**
	 * Splits the packed values into their parts. For example, startTime 1430 gives hour 14 and
	 * minute 30, and 2530 wraps to hour 1. A duration of 130 gives 1 hour 30 minutes. A duration
	 * of zero or less leaves both duration parts at 0.
	 */
	private void initDefaultData() {
		if (initDone) {
			return;
		}
		try {
			// Any exception from setDate is swallowed, so a bad meetingDate leaves the date at its
			// constructed value while initDone still becomes true.
			meetingCtuDate.setDate(meetingDate);
		} catch (Exception e) {
		}
		if (startTime >= 0) {
			startTimeHour = (startTime / 100) % 24; // hour is 0 - 23
			startTimeMinute = startTime % 100;
		}
		if (duration > 0) {
			durationHour = (duration / 100);
			durationMinute = duration % 100;
		}
		initDone = true;
	}
	
	/**
	 * Fields joined to "" turn a null into the text null, while summary, other_location, agenda,
	 * note, the alarm flag and email list, and proj_name are put as they are and may be null.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
        fs.put("summary", summary);
        fs.put("classification_key", "" + classificationKey);
        fs.put("classification", "" + classification);
        fs.put("meeting_room_key",  "" + meetingRoomKey);
        fs.put("meeting_room", "" + meetingRoom);
        fs.put("other_location", otherLocation);
        fs.put("host", "" + host);
        fs.put("host_id", "" + hostID);
        fs.put("host_name", "" + hostName);
        fs.put("manager", "" + manager);
        fs.put("manager_id", "" + managerID);
        fs.put("manager_name", "" + managerName);
        fs.put("contact", "" + contact);
        fs.put("contact_id", "" + contactID);
        fs.put("contact_name", "" + contactName);
        fs.put("recorder", "" + recorder);
        fs.put("recorder_id", "" + recorderID);
        fs.put("recorder_name", "" + recorderName);
        fs.put("agenda", agenda);
        fs.put("note", note);
        // These derived getters trigger initDefaultData if it has not run yet.
        fs.put("meeting_date", getMeetingCtuDate().toString());
        fs.put("start_time_hh",  Integer.toString(getStartTimeHour()));
        fs.put("start_time_mm",  Integer.toString(getStartTimeMinute()));
        fs.put("duration_hh", ""+getDurationHour());
        fs.put("duration_mm", ""+getDurationMinute());
        fs.put("meeting_alarm_flag", meetingAlarmFlag);
        // The getters replace null with "" before the value is split on commas.
        fs.putCommaSeparatedStrings("meeting_alarm_when", getMeetingAlarmWhen());
        fs.putCommaSeparatedStrings("meeting_alarm_to", getMeetingAlarmTo());
        fs.put("meeting_alarm_email_list", meetingAlarmEmailList);
        fs.put("proj_obj_key", "" + projObjKey);
        fs.put("proj_name", projName);
        fs.put("latest_attachment_number", "" + latestAttachmentNumber);
        // Marks every field recorded through markLabel, using the column name adjusted for the
        // serial number.
        markFormSettingLabel(fs);
	}
	
	public CtuDate getMeetingCtuDate() {
		initDefaultData();
		return this.meetingCtuDate;
	}

	/**
	 * Returns the same CtuDate object as getMeetingCtuDate, so changing one changes the other.
	 */
	public CtuDate getEventCtuDate() {
		return this.getMeetingCtuDate();
	}

	public int getStartTimeHour() {
		initDefaultData();
		return startTimeHour;
	}

	public int getStartTimeMinute() {
		initDefaultData();
		return startTimeMinute;
	}

	public int getDurationHour() {
		initDefaultData();
		return durationHour;
	}

	public int getDurationMinute() {
		initDefaultData();
		return durationMinute;
	}

	/**
	 * Changes this object in place and returns it. A null argument returns it unchanged.
	 * Classification, manager, contact and agenda are left alone. The new date, start time and
	 * duration only show in the derived getters if none of them has run before this call.
	 */
	public MeetingInstanceBase getInstance(MeetingMinutes m) {
		if (m == null) {
			return this;
		}
		setSummary(m.getMeetingSummary());
		setMeetingRoomKey(m.getMeetingRoomKey());
		setMeetingRoom(m.getMeetingRoom());
		setOtherLocation(m.getOtherLocation());
		setHost(m.getHost());
		setHostID(m.getHostID());
		setHostName(m.getHostName());
		setRecorder(m.getRecorder());
		setRecorderID(m.getRecorderID());
		setRecorderName(m.getRecorderName());
		setMeetingDate(m.getMeetingDate());
		setStartTime(m.getStartTime());
		setDuration(m.getDuration());
		setNote(m.getNote());
		return this;
	}

	public boolean isCancelled() {
		// Only the exact, case-sensitive value "Y" counts as cancelled; null or any other text
		// means not cancelled.
		return (isCancelledFlag != null) && isCancelledFlag.equals("Y");
	}

	public boolean isSingleInstance() {
		// Repeat type 0 marks a single meeting; any other value counts as repeating.
		return meetingRepeatType == 0;
	}
	
	public boolean isPublic() {
		// The three classification checks test IDs 0, 1 and 2; any other ID makes all three false.
		return classificationID == 0;
	}

	public boolean isCondidential() {
		return classificationID == 1;
	}

	public boolean isStrictlyCondidential() {
		return classificationID == 2;
	}
	
	public boolean isProjectMeeting() {
		// A key of zero or less means the meeting is not tied to a project.
		return projObjKey > 0;
	}
	
	// LuceneSubject methods
	@Override
	public int getRootObjKey() {return getProjObjKey();}
	/**
	 * The index parent is the meeting, while getObjKey below uses the instance ID, so each
	 * instance is indexed on its own under its meeting.
	 */
	@Override
	public int getParentObjKey() {return getMeetingObjKey(); }
	@Override
	public int getParentObjType() {return 16; }
	@Override
	public int getObjKey() { return getInstanceID(); } 
	@Override
	public int getUdaSet() {return 103; }
	/**
	 * Goes through the getters, so null agenda and note give a single space.
	 */
	@Override
	public String getDescription() { return getAgenda() + " " + getNote();} 
	@Override
	public boolean descIsHTML() {
		return false;
	}
	@Override
	public String getAttributeData() {
		return "";
	}
	@Override
	public String getKnowledgeTypes() {
		return "";
	}
	
	/**
	 * Adds the hour and minute parts of start and duration separately and lets formatTime carry
	 * the result. For example, start 14:45 plus 1:30 gives 15 and 75, which becomes 16:15 and
	 * prints as the PM label with 4:15.
	 */
	public String getMeetingTimeDisplay(CtuResourceBundle rb) {
		String s = formatTime(rb, getStartTimeHour(), getStartTimeMinute());
		// The end time carries at most one hour from the minutes and wraps past midnight only
		// once, which formatTime handles.
		String e = formatTime(rb, getStartTimeHour() + getDurationHour(), getStartTimeMinute() + getDurationMinute());
		return String.format("%s   %s - %s", getMeetingCtuDate().toString(), s, e);
	}

	/**
	 * Turns a 24-hour time into a 12-hour string prefixed by the AM or PM label from the bundle.
	 * Hour 0 shows as 12 AM, 12 as 12 PM and 13 as 1 PM.
	 */
	private String formatTime(CtuResourceBundle rb, int h, int m) {
		// Only one carry is done: minutes 75 become 15 with one more hour, but minutes of 120 or
		// more stay at 60 or above.
		if (m >= 60) {
			h += 1;
			m -= 60;
		}
		if (h >= 24) {
			h -= 24;
		}
		String am_pm = rb.getString("wm.label.date_format_am");
		if (h >= 12) {
			am_pm = rb.getString("wm.label.date_format_pm");
		}
		int hh = h;
		if (h == 0)
			hh = 12;
		else if (h > 12)
			hh = h - 12;
		// Minutes under 10 get a leading zero, so 9 shows as 09; hours are never padded.
		if (m < 10) {
			return String.format("%s %s:0%s", am_pm, hh, m);
		} else {
			return String.format("%s %s:%s", am_pm, hh, m);
		}
	}

	

	private int meetingObjKey;
	private int instanceID;
	private int eventObjKey;
	private String summary;
	private int createdBy;
	private String createdByID;
	private String createdByName;
	private Timestamp createdAt;
	private int classificationKey;
	private int classificationID;
	private String classification;
	private int meetingRoomKey;
	private String meetingRoom;
	private String otherLocation;
	private int host;
	private String hostID;
	private String hostName;
	private int manager;
	private String managerID;
	private String managerName;
	private int contact;
	private String contactID;
	private String contactName;
	private int recorder;
	private String recorderID;
	private String recorderName;
	/**
	 * Zero means a single, non-repeating meeting, as isSingleInstance checks.
	 */
	private int meetingRepeatType;
	/**
	 * Passed to CtuDate.setDate the first time the date is needed.
	 */
	private int meetingDate;
	/**
	 * Packed as hours times 100 plus minutes, for example 930 for 9:30.
	 */
	private int startTime;
	/**
	 * Packed the same way as startTime; 0 or less gives no hour or minute parts.
	 */
	private int duration;
	private String meetingAlarmFlag;
	private String meetingAlarmWhen;
	private String meetingAlarmTo;
	private String meetingAlarmEmailList;
	private String agenda;
	private String note;
	private int formalMMObjKey;
	private int draftMMObjKey;
	/**
	 * Only the exact value "Y" makes isCancelled true.
	 */
	private String isCancelledFlag;
	private int projObjKey;
	private String projName;
	private int latestAttachmentNumber;
	
	public int getMeetingObjKey() {
		return this.meetingObjKey;
	}
	public void setMeetingObjKey(int value) {
		this.meetingObjKey = value;
	}
	public int getInstanceID() {
		return this.instanceID;
	}
	public void setInstanceID(int value) {
		this.instanceID = value;
	}
	public int getEventObjKey() {
		return this.eventObjKey;
	}
	public void setEventObjKey(int value) {
		this.eventObjKey = value;
	}
	@Override
	public String getSummary() {
		// The String getters return "" in place of null, while the int getters return the stored
		// value as it is.
		return this.summary == null ? "" : this.summary;
	}
	public void setSummary(String value) {
		this.summary = value;
	}
	@Override
	public int getCreatedBy() {
		return this.createdBy;
	}
	public void setCreatedBy(int value) {
		this.createdBy = value;
	}
	public String getCreatedByID() {
		return this.createdByID == null ? "" : this.createdByID;
	}
	public void setCreatedByID(String value) {
		this.createdByID = value;
	}
	public String getCreatedByName() {
		return this.createdByName == null ? "" : this.createdByName;
	}
	public void setCreatedByName(String value) {
		this.createdByName = value;
	}
	public Timestamp getCreatedAt() {
		return this.createdAt;
	}
	public void setCreatedAt(Timestamp value) {
		this.createdAt = value;
	}
	public int getClassificationKey() {
		return this.classificationKey;
	}
	public void setClassificationKey(int value) {
		this.classificationKey = value;
	}
	public int getClassificationID() {
		return this.classificationID;
	}
	public void setClassificationID(int value) {
		this.classificationID = value;
	}
	public String getClassification() {
		return this.classification == null ? "" : this.classification;
	}
	public void setClassification(String value) {
		this.classification = value;
	}
	public int getMeetingRoomKey() {
		return this.meetingRoomKey;
	}
	public void setMeetingRoomKey(int value) {
		this.meetingRoomKey = value;
	}
	public String getMeetingRoom() {
		return this.meetingRoom == null ? "" : this.meetingRoom;
	}
	public void setMeetingRoom(String value) {
		this.meetingRoom = value;
	}
	public String getOtherLocation() {
		return this.otherLocation == null ? "" : this.otherLocation;
	}
	public void setOtherLocation(String value) {
		this.otherLocation = value;
	}
	public int getHost() {
		return this.host;
	}
	public void setHost(int value) {
		this.host = value;
	}
	public String getHostID() {
		return this.hostID == null ? "" : this.hostID;
	}
	public void setHostID(String value) {
		this.hostID = value;
	}
	public String getHostName() {
		return this.hostName == null ? "" : this.hostName;
	}
	public void setHostName(String value) {
		this.hostName = value;
	}
	public int getManager() {
		return this.manager;
	}
	public void setManager(int value) {
		this.manager = value;
	}
	public String getManagerID() {
		return this.managerID == null ? "" : this.managerID;
	}
	public void setManagerID(String value) {
		this.managerID = value;
	}
	public String getManagerName() {
		return this.managerName == null ? "" : this.managerName;
	}
	public void setManagerName(String value) {
		this.managerName = value;
	}
	public int getContact() {
		return this.contact;
	}
	public void setContact(int value) {
		this.contact = value;
	}
	public String getContactID() {
		return this.contactID == null ? "" : this.contactID;
	}
	public void setContactID(String value) {
		this.contactID = value;
	}
	public String getContactName() {
		return this.contactName == null ? "" : this.contactName;
	}
	public void setContactName(String value) {
		this.contactName = value;
	}
	public int getRecorder() {
		return this.recorder;
	}
	public void setRecorder(int value) {
		this.recorder = value;
	}
	public String getRecorderID() {
		return this.recorderID == null ? "" : this.recorderID;
	}
	public void setRecorderID(String value) {
		this.recorderID = value;
	}
	public String getRecorderName() {
		return this.recorderName == null ? "" : this.recorderName;
	}
	public void setRecorderName(String value) {
		this.recorderName = value;
	}
	public int getMeetingRepeatType() {
		return this.meetingRepeatType;
	}
	public void setMeetingRepeatType(int value) {
		this.meetingRepeatType = value;
	}
	public int getMeetingDate() {
		return this.meetingDate;
	}
	public void setMeetingDate(int value) {
		this.meetingDate = value;
	}
	public int getStartTime() {
		return this.startTime;
	}
	public void setStartTime(int value) {
		this.startTime = value;
	}
	public int getDuration() {
		return this.duration;
	}
	public void setDuration(int value) {
		this.duration = value;
	}
	public String getMeetingAlarmFlag() {
		return this.meetingAlarmFlag == null ? "" : this.meetingAlarmFlag;
	}
	public void setMeetingAlarmFlag(String value) {
		this.meetingAlarmFlag = value;
	}
	public String getMeetingAlarmWhen() {
		return this.meetingAlarmWhen == null ? "" : this.meetingAlarmWhen;
	}
	public void setMeetingAlarmWhen(String value) {
		this.meetingAlarmWhen = value;
	}
	public String getMeetingAlarmTo() {
		return this.meetingAlarmTo == null ? "" : this.meetingAlarmTo;
	}
	public void setMeetingAlarmTo(String value) {
		this.meetingAlarmTo = value;
	}
	public String getMeetingAlarmEmailList() {
		return this.meetingAlarmEmailList == null ? "" : this.meetingAlarmEmailList;
	}
	public void setMeetingAlarmEmailList(String value) {
		this.meetingAlarmEmailList = value;
	}
	public String getAgenda() {
		return this.agenda == null ? "" : this.agenda;
	}
	public void setAgenda(String value) {
		this.agenda = value;
	}
	public String getNote() {
		return this.note == null ? "" : this.note;
	}
	public void setNote(String value) {
		this.note = value;
	}
	public int getFormalMMObjKey() {
		return this.formalMMObjKey;
	}
	public void setFormalMMObjKey(int value) {
		this.formalMMObjKey = value;
	}
	public int getDraftMMObjKey() {
		return this.draftMMObjKey;
	}
	public void setDraftMMObjKey(int value) {
		this.draftMMObjKey = value;
	}
	public String getIsCancelledFlag() {
		return this.isCancelledFlag == null ? "" : this.isCancelledFlag;
	}
	public void setIsCancelledFlag(String value) {
		this.isCancelledFlag = value;
	}
	public int getProjObjKey() {
		return this.projObjKey;
	}
	public void setProjObjKey(int value) {
		this.projObjKey = value;
	}
	public int getLatestAttachmentNumber() {
		return this.latestAttachmentNumber;
	}
	public void setLatestAttachmentNumber(int value) {
		this.latestAttachmentNumber = value;
	}
	public String getProjName() {
		return this.projName == null ? "" : this.projName;
	}
	public void setProjName(String value) {
		this.projName = value;
	}
	
	/**
	 * A value of -1 means the bean is not part of a collection; any value of zero or more is added
	 * to input column names.
	 */
	private int beanSerialNumber = -1;
	@Override
	public void setBeanSerialNumber(int serialNumber) {this.beanSerialNumber = serialNumber; }
	public int getBeanSerialNumber() {return this.beanSerialNumber; }
	
	/**
	 * Only grows in the code shown here, and duplicates are kept, so each repeated entry is marked
	 * again on every toFormSetting call.
	 */
	private List<String> invalidFieldNames= new ArrayList<String>();
	@Override
	public void markLabel(String fieldName) {
		invalidFieldNames.add(fieldName);
	}
    private void markFormSettingLabel(FormSetting fs) {
    	for (String name:invalidFieldNames) {
    		fs.markLabel(computeInputColumnName(name));    
    	};
    }
	
	/**
	 * Reads properties through their getter methods, so String properties come back as "" rather
	 * than null.
	 */
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	@Override
	public String getValue(String name) {
		try {
			// A missing property, a failing getter or a null value (through the toString call) all
			// end in the catch, which returns "".
			Object v = pUtil.getSimpleProperty(this, name);
			return v.toString();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * With serial number 2, the converted property name gets "_2" appended so that rows in a
	 * collection keep separate input names.
	 */
	private String computeInputColumnName(String propName) {
		if (beanSerialNumber < 0) // not a collection
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propName);
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propName)+"_"+beanSerialNumber;
	}
	

	/**
	 * Leaves int fields at 0 and String fields at null; the String getters still return "".
	 */
	public MeetingInstanceBase() {
	}
}
