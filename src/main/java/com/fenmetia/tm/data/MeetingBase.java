/*
 * Holds one meeting record read from a 41-column result row and turns it into text field values
 * for a FormSetting. The constructor copies each column by position into private fields. Derived
 * values are computed lazily by initDefaultData the first time one of their getters runs, and are
 * then cached behind initDone: the meeting date as a CtuDate, the repeat end date, start time and
 * duration split into hours and minutes, and the monthly day rule. toFormSetting writes raw and
 * derived fields under snake_case keys, adds repeat and alarm fields chosen by repeatType, and
 * ends by marking the field names recorded through markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class MeetingBase implements FormBean {

    /**
     * Columns are read strictly by position from 1 to 41, so the query feeding this constructor
     * must return them in exactly this order; a reordered or shortened select shifts every later
     * field. The derived members are not filled here but on the first call to a getter that runs
     * initDefaultData.
     */
    public MeetingBase(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        companyKey = _rs.getInt(1);
        meetingObjKey = _rs.getInt(2);
        createdBy = _rs.getInt(3);
        createdByID = _rs.getString(4);
        createdByName = _rs.getString(5);
        createdAt = _rs.getTimestamp(6);
        summary = _rs.getString(7);
        classificationKey = _rs.getInt(8);
        classificationID = _rs.getString(9);
        classification = _rs.getString(10);
        meetingRoomKey = _rs.getInt(11);
        meetingRoom = _rs.getString(12);
        otherLocation = _rs.getString(13);
        host = _rs.getInt(14);
        hostID = _rs.getString(15);
        hostName = _rs.getString(16);
        manager = _rs.getInt(17);
        managerID = _rs.getString(18);
        managerName = _rs.getString(19);
        contact = _rs.getInt(20);
        contactID = _rs.getString(21);
        contactName = _rs.getString(22);
        recorder = _rs.getInt(23);
        recorderID = _rs.getString(24);
        recorderName = _rs.getString(25);
        meetingDate = _rs.getInt(26);
        startTime = _rs.getInt(27);
        duration = _rs.getInt(28);
        repeatType = _rs.getInt(29);
        repeatGap = _rs.getInt(30);
        repeatEndDate = _rs.getInt(31);
        repeatModifier = _rs.getString(32);
        meetingAlarmFlag = _rs.getString(33);
    	meetingAlarmWhen = _rs.getString(34);
        meetingAlarmTo = _rs.getString(35);
        meetingAlarmEmailList = _rs.getString(36);
        agenda = _rs.getString(37);
        note = _rs.getString(38);
        isCancelledFlag = _rs.getString(39);
        projObjKey = _rs.getInt(40);
        projName = _rs.getString(41);
    }

	/*
	 * additional data members
	 */
	private CtuDate meetingCtuDate = new CtuDate(); // for "meeting_date"

	/**
	 * Either the date from repeatEndDate, or moved to the distant future when repeatEndDate holds
	 * the 99999999 no-end marker.
	 */
	private CtuDate repeatCtuEndDate = new CtuDate(); // for "repeat_until_date"

	/**
	 * Hour part of the start time, always 0 to 23 once computed because of the modulo 24; it stays
	 * 0 when startTime is negative.
	 */
	private int startTimeHour = 0; // for "start_time" hour

	private int startTimeMinute = 0; // for "start_time" minute

	/**
	 * Hour part of the duration; unlike the start hour it is not wrapped, so 2500 gives 25.
	 */
	private int durationHour = 0; // for "duration" hour

	private int durationMinute = 0; // for "duration" minute

	/**
	 * Stays null unless repeatType is 3 and repeatModifier parses as an integer.
	 */
	private DayInMonth _dayInMonth = null; // for monthly repeat

	/**
	 * Set once the derived members are computed; setters never reset it, so changing startTime,
	 * duration, meetingDate, repeatEndDate or repeatModifier after the first derived getter call
	 * does not change what those getters return.
	 */
	private boolean initDone = false;

	/*
	 * internal method for initializing the additional data members
	 */
	private void initDefaultData() {
		// Makes every derived getter cheap after the first call, and keeps the derived values
		// fixed from then on.
		if (initDone)
			return;
		// A failing setDate is swallowed, so meetingCtuDate keeps whatever value new CtuDate()
		// gave it.
		try {
			meetingCtuDate.setDate(meetingDate);
		} catch (Exception e) {
		}
		try {
			// 99999999 is the no-end marker also tested in toFormSetting and repeatHasNoEndDate;
			// changing it means changing all three places.
			if (repeatEndDate != 99999999) // DEFAULT_DATE
				repeatCtuEndDate.setDate(repeatEndDate);
			else
				// no end date
				repeatCtuEndDate.setToDistantFuture();
		} catch (Exception e) {
		}
		// startTime is an HHMM integer: 1430 gives hour 14 and minute 30, and 2530 gives hour 1
		// because of the modulo 24.
		if (startTime >= 0) {
			startTimeHour = ((startTime / 100) % 24);
			startTimeMinute = (startTime % 100);
		}
		// duration uses the same HHMM form: 130 gives 1 hour 30 minutes; zero or a negative value
		// leaves both parts at 0.
		if (duration > 0) {
			durationHour = (duration / 100);
			durationMinute = (duration % 100);
		}
		// Integer.parseInt throws on a null or non-numeric repeatModifier; the exception is
		// swallowed, leaving _dayInMonth null.
		if (repeatType == 3) { // monthly repeat
			try {
				_dayInMonth = new DayInMonth(Integer.parseInt(repeatModifier));
			} catch (Exception e) {
			}
		}
		// Reached on every call that passes the guard, because each step above either cannot throw
		// or catches its own exception.
		initDone = true;
	}

	/*
	 * implementation of FormBean.toFormSetting
	 */
	public void toFormSetting(FormSetting fs) {
		/*
		 * rest of the data
		 */
		fs.put("summary", summary);
		// Concatenating with "" turns the int fields into decimal text; for String fields such as
		// classification or host_id, a null field becomes the text "null". summary,
		// other_location, agenda and note are instead put as they are.
		fs.put("created_by", "" + createdBy);
		fs.put("classification_key", "" + classificationKey);
		fs.put("classification", "" + classification);
		fs.put("meeting_room_key", "" + meetingRoomKey);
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

		/*
		 * fields that need formatted output
		 */		
		fs.put("meeting_date", getMeetingCtuDate().toString());
		fs.put("start_time_hh", Integer.toString(getStartTimeHour()));
		fs.put("start_time_mm", Integer.toString(getStartTimeMinute()));
		fs.put("duration_hh", "" + getDurationHour());
		fs.put("duration_mm", "" + getDurationMinute());

		/*
		 * repeat info
		 */
		fs.put("repeat_type", "" + getRepeatType());
		// The until fields are added only for a repeating meeting (repeatType not 0): flag "1"
		// plus the date when an end date is set, flag "0" when the no-end marker is stored.
		if (repeatType != 0) {
			if (repeatEndDate != 99999999) {
				fs.put("repeat_until_flag", "1");
				fs.put("repeat_until_date", getRepeatCtuEndDate().toString());
			} else
				fs.put("repeat_until_flag", "0");
		}
		// Any repeatType other than 1, 2 or 3 adds no gap key and no modifier fields.
		switch (repeatType) {
		case 1: // daily
			fs.put("repeat_gap_days", "" + repeatGap);
			break;
		case 2: // weekly
			fs.put("repeat_gap_weeks", "" + repeatGap);
			// For weekly repeats, repeatModifier holds the weekday list in comma-separated form
			// and is handed over raw.
			fs.putCommaSeparatedStrings("repeat_weekday", repeatModifier);
			break;
		// The month fields depend on repeatModifier having parsed as an integer in initDefaultData,
		// and are left out when getDayInMonth() is null.
		case 3: // monthly
			// The month gap is written even when the day rule below is missing.
			fs.put("repeat_gap_months", "" + repeatGap);
			if (getDayInMonth() != null) {
				fs.put("repeat_month_type", "" + getDayInMonth().getDayInMonthType());
				fs.put("repeat_month_day", "" + getDayInMonth().getDay());
				fs.put("repeat_month_week", "" + getDayInMonth().getWeek());
				fs.put("repeat_month_weekday", "" + getDayInMonth().getWeekday());
			}
			break;
		}

		/*
		 * alarm flag
		 */
		fs.put("meeting_alarm_flag", meetingAlarmFlag);
    	// These go through the getters, which return "" rather than null for the alarm strings.
    	fs.putCommaSeparatedStrings("meeting_alarm_when", getMeetingAlarmWhen());
    	fs.putCommaSeparatedStrings("meeting_alarm_to", getMeetingAlarmTo());
    	fs.put("meeting_alarm_email_list", meetingAlarmEmailList);

		/*
		 * last few additional fields
		 */
		fs.put("proj_obj_key", ""+projObjKey);
		fs.put("proj_name", projName);
		// Called last so that every value is already put; each name recorded by markLabel is
		// passed to fs.markLabel under its input column name.
		markFormSettingLabel(fs);
	}

	public CtuDate getMeetingCtuDate() {
		initDefaultData();
		return meetingCtuDate;
	}

	public CtuDate getRepeatCtuEndDate() {
		initDefaultData();
		return repeatCtuEndDate;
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
	 * Only the exact uppercase "Y" counts; null, "y" or "N" give false.
	 */
	public boolean needToAlarm() {
		return ("Y".equals(meetingAlarmFlag));
	}

	/**
	 * The raw field is passed, not getRepeatModifier(), so a null modifier reaches
	 * CtuUtil.makeTokens unchanged.
	 */
	public List getRepeatModifierAsList() {
		return CtuUtil.makeTokens(repeatModifier, ", ");
	}

	public DayInMonth getDayInMonth() {
		initDefaultData();
		return _dayInMonth;
	}

	public boolean repeatHasNoEndDate() {
		return (repeatEndDate == 99999999); // DEFAULT_DATE
	}

	/**
	 * Only the exact uppercase "Y" counts as cancelled; null gives false.
	 */
	public boolean isCancelled() {
		return ((isCancelledFlag != null) && (isCancelledFlag.equals("Y")));
	}

	/*
	 * get MeetingAlarmWhen as integer list
	 */
	public List getMeetingAlarmWhenList() {

		/* set default data */
		int values[] = new int[6];
		// Each code n from 0 to 5 is stored at index 5 - n, so the list comes out in descending
		// order with duplicates collapsed. For example "0, 3,3 ,5" gives [5, 3, 0]; non-numeric
		// tokens and numbers outside 0 to 5 are dropped.
		for (int i = 0; i < 6; i++)
			values[i] = -1;
		int when;

		// test check boxes
		String data = getMeetingAlarmWhen() == null ? null : getMeetingAlarmWhen();
		// The delimiter set ", " splits on both comma and space characters, so "1,2", "1 2" and
		// "1, 2" all give the tokens 1 and 2.
		StringTokenizer st = new StringTokenizer(data, ", ");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() <= 0)
				continue;
			try {
				when = Integer.parseInt(token);
			} catch (NumberFormatException e) {
				continue;
			}

			// mark checked by assign value to reserved index
			switch (when) {
			case 0:
				values[5] = when;
				break;
			case 1:
				values[4] = when;
				break;
			case 2:
				values[3] = when;
				break;
			case 3:
				values[2] = when;
				break;
			case 4:
				values[1] = when;
				break;
			case 5:
				values[0] = when;
				break;
			}
		}
		// Walks the slots in index order and adds each filled one as an Integer; with no valid
		// codes the list is empty.
		List list = new LinkedList();
		for (int i = 0; i < 6; i++)
			if (values[i] != -1)
				list.add(values[i]);
		return list;
	}

	/*
	 * test if a check box is checked
	 */
	public boolean meetingAlarmToContains(int val) {
		// Looks for the decimal text of val anywhere in the string, by substring rather than by
		// whole token.
		if (getMeetingAlarmTo() == null)
			return false;
		return getMeetingAlarmTo().indexOf(Integer.toString(val)) != -1;
	}

	/*
	 * get MeetingAlarmTo as integer list
	 */
	public List getMeetingAlarmToList() {
		// set default data
		int values[] = new int[4];
		// Codes map to slots 2→0, 3→1, 0→2, 1→3, so the list comes out in the order 2, 3, 0, 1.
		// For example "1,0,2" gives [2, 0, 1]; duplicates collapse, and codes outside 0 to 3 are
		// dropped.
		for (int i = 0; i < values.length; i++)
			values[i] = -1;
		int val;

		// test check boxes
		String data = getMeetingAlarmTo() == null ? null : getMeetingAlarmTo();
		StringTokenizer st = new StringTokenizer(data, ", ");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length() <= 0)
				continue;
			try {
				val = Integer.parseInt(token);
			} catch (NumberFormatException e) {
				continue;
			}

			// mark checked by assign value to reserved index
			switch (val) {
			case 0:
				values[2] = val;
				break;
			case 1:
				values[3] = val;
				break;
			case 2:
				values[0] = val;
				break;
			case 3:
				values[1] = val;
				break;
			}
		}
		List list = new LinkedList();
		for (int i = 0; i < values.length; i++)
			if (values[i] != -1)
				list.add(values[i]);
		return list;
	}

	/**
	 * A key of zero or below means the meeting has no project.
	 */
	public boolean isProjectMeeting() {
		return (projObjKey > 0);
	}

	/*
	 * data members to reflect database row
	 */
	private int companyKey;

    public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	private int meetingObjKey;

    public int getMeetingObjKey() {
		return meetingObjKey;
	}

	public void setMeetingObjKey(int meetingObjKey) {
		this.meetingObjKey = meetingObjKey;
	}

	private int createdBy;

    public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * String getters in this part return "" in place of null, while toFormSetting and several
	 * helpers read the fields directly and so still see null.
	 */
	private String createdByID;

    public String getCreatedByID() {
		return createdByID == null ? "" : createdByID;
	}

	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;
	}

	private String createdByName;

    public String getCreatedByName() {
		return createdByName == null ? "" : createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	private Timestamp createdAt;

    public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	private String summary;

    public String getSummary() {
		return summary == null ? "" : summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	private int classificationKey;

    public int getClassificationKey() {
		return classificationKey;
	}

	public void setClassificationKey(int classificationKey) {
		this.classificationKey = classificationKey;
	}

	private String classificationID;

    public String getClassificationID() {
		return classificationID == null ? "" : classificationID;
	}

	public void setClassificationID(String classificationID) {
		this.classificationID = classificationID;
	}

	private String classification;

    public String getClassification() {
		return classification == null ? "" : classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	private int meetingRoomKey;

    public int getMeetingRoomKey() {
		return meetingRoomKey;
	}

	public void setMeetingRoomKey(int meetingRoomKey) {
		this.meetingRoomKey = meetingRoomKey;
	}

	private String meetingRoom;

    public String getMeetingRoom() {
		return meetingRoom == null ? "" : meetingRoom;
	}

	public void setMeetingRoom(String meetingRoom) {
		this.meetingRoom = meetingRoom;
	}

	private String otherLocation;

    public String getOtherLocation() {
		return otherLocation == null ? "" : otherLocation;
	}

	public void setOtherLocation(String otherLocation) {
		this.otherLocation = otherLocation;
	}

	private int host;

    public int getHost() {
		return host;
	}

	public void setHost(int host) {
		this.host = host;
	}

	private String hostID;

    public String getHostID() {
		return hostID == null ? "" : hostID;
	}

	public void setHostID(String hostID) {
		this.hostID = hostID;
	}

	private String hostName;

    public String getHostName() {
		return hostName == null ? "" : hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	private int manager;

    public int getManager() {
		return manager;
	}

	public void setManager(int manager) {
		this.manager = manager;
	}

	private String managerID;

    public String getManagerID() {
		return managerID == null ? "" : managerID;
	}

	public void setManagerID(String managerID) {
		this.managerID = managerID;
	}

	private String managerName;

    public String getManagerName() {
		return managerName == null ? "" : managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	private int contact;

    public int getContact() {
		return contact;
	}

	public void setContact(int contact) {
		this.contact = contact;
	}

	private String contactID;

    public String getContactID() {
		return contactID == null ? "" : contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}

	private String contactName;

    public String getContactName() {
		return contactName == null ? "" : contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	private int recorder;

    public int getRecorder() {
		return recorder;
	}

	public void setRecorder(int recorder) {
		this.recorder = recorder;
	}

	private String recorderID;

    public String getRecorderID() {
		return recorderID == null ? "" : recorderID;
	}

	public void setRecorderID(String recorderID) {
		this.recorderID = recorderID;
	}

	private String recorderName;

    public String getRecorderName() {
		return recorderName == null ? "" : recorderName;
	}

	public void setRecorderName(String recorderName) {
		this.recorderName = recorderName;
	}

	private int meetingDate;

    public int getMeetingDate() {
		return meetingDate;
	}

	public void setMeetingDate(int meetingDate) {
		this.meetingDate = meetingDate;
	}

	private int startTime;

    public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	private int duration;

    public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	private int repeatType;

    public int getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	private int repeatGap;

    public int getRepeatGap() {
		return repeatGap;
	}

	public void setRepeatGap(int repeatGap) {
		this.repeatGap = repeatGap;
	}

	private int repeatEndDate;

    public int getRepeatEndDate() {
		return repeatEndDate;
	}

	public void setRepeatEndDate(int repeatEndDate) {
		this.repeatEndDate = repeatEndDate;
	}

	private String repeatModifier;

    public String getRepeatModifier() {
		return repeatModifier == null ? "" : repeatModifier;
	}

	public void setRepeatModifier(String repeatModifier) {
		this.repeatModifier = repeatModifier;
	}

	private String meetingAlarmFlag;

    public String getMeetingAlarmFlag() {
		return meetingAlarmFlag == null ? "" : meetingAlarmFlag;
	}

	public void setMeetingAlarmFlag(String meetingAlarmFlag) {
		this.meetingAlarmFlag = meetingAlarmFlag;
	}

	private String meetingAlarmWhen;

    public String getMeetingAlarmWhen() {
		return meetingAlarmWhen == null ? "" : meetingAlarmWhen;
	}

	public void setMeetingAlarmWhen(String meetingAlarmWhen) {
		this.meetingAlarmWhen = meetingAlarmWhen;
	}

	private String meetingAlarmTo;

    public String getMeetingAlarmTo() {
		return meetingAlarmTo == null ? "" : meetingAlarmTo;
	}

	public void setMeetingAlarmTo(String meetingAlarmTo) {
		this.meetingAlarmTo = meetingAlarmTo;
	}

	private String meetingAlarmEmailList;

    public String getMeetingAlarmEmailList() {
    	return meetingAlarmEmailList == null ? "" : meetingAlarmEmailList;
    }

	public void setMeetingAlarmEmailList(String meetingAlarmEmailList) {
    	this.meetingAlarmEmailList = meetingAlarmEmailList;
    }

	private String agenda;

    public String getAgenda() {
		return agenda == null ? "" : agenda;
	}

	public void setAgenda(String agenda) {
		this.agenda = agenda;
	}

	private String note;

    public String getNote() {
		return note == null ? "" : note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	private String isCancelledFlag;

    public String getIsCancelledFlag() {
		return isCancelledFlag == null ? "" : isCancelledFlag;
	}

	public void setIsCancelledFlag(String isCancelledFlag) {
		this.isCancelledFlag = isCancelledFlag;
	}

	private int projObjKey;

    public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	private String projName;

    public String getProjName() {
		return projName == null ? "" : projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	/*
	 * additional data members
	 */
    private int beanSerialNumber = -1;
    /**
     * A negative serial, the default -1, leaves input column names without a suffix; a serial such
     * as 2 makes computeInputColumnName append "_2".
     */
    public void setBeanSerialNumber(int serialNumber) { beanSerialNumber = serialNumber; }
    public int getBeanSerialNumber() { return beanSerialNumber; }

    private List<String> invalidFieldNames = new ArrayList<String>();
    /**
     * Only records the property name, and entries are never removed; the marks reach a FormSetting
     * when toFormSetting next runs. A name added twice is marked twice.
     */
    public void markLabel(String name) { invalidFieldNames.add(name); }
    private void markFormSettingLabel(FormSetting fs) {
        Iterator itr = invalidFieldNames.iterator();
        while (itr.hasNext()) 
            fs.markLabel(computeInputColumnName((String)itr.next()));
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    /**
     * Reads the property through its getter by reflection; for an int property the result is its
     * decimal text. An unknown name, a throwing getter or a null value (toString on null) all end
     * in the catch and give "".
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) { return ""; }
    }

    /**
     * Converts a bean property name with CtuUtil and appends "_" plus the serial only when the
     * serial is zero or above.
     */
    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0) 
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        else
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)+"_"+beanSerialNumber;
    }

	/**
	 * With this constructor every int field starts at 0 and every String at null. Until setters
	 * run, repeatType 0 adds no repeat fields, and repeatEndDate 0 counts as a real end date
	 * rather than the no-end marker.
	 */
	public MeetingBase() {}
}
