/*
 * Holds one meeting-minutes record, read by column position from a JDBC result set and exposed as
 * a form bean. The date, start time and duration are stored as packed integers. The first time any
 * derived getter runs, they are split once into a CtuDate, hours and minutes. toFormSetting uses
 * those parts to fill named form fields and computes the end time from the start plus the
 * duration. A bean serial number suffixes input names, so the same class can back several forms on
 * one page. Most String getters return "" for null.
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
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class MeetingMinutes implements FormBean {
     
     /**
      * Values are read by column index 1 through 27, so the select that feeds this constructor
      * must return columns in exactly this order. A reordered query silently shifts values into
      * the wrong fields.
      */
     public MeetingMinutes (ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        meetingObjKey=_rs.getInt(1);
        instanceID=_rs.getInt(2);
        mmObjKey=_rs.getInt(3);
        meetingSummary=_rs.getString(4);
        createdBy=_rs.getInt(5);
        createdByID=_rs.getString(6);
        createdByName=_rs.getString(7);
        createdAt=_rs.getTimestamp(8);
        publishedAt=_rs.getTimestamp(9);
        meetingRoomKey=_rs.getInt(10);
        meetingRoom=_rs.getString(11);
        otherLocation=_rs.getString(12);
        host=_rs.getInt(13);
        hostID=_rs.getString(14);
        hostName=_rs.getString(15);
        recorder=_rs.getInt(16);
        recorderID=_rs.getString(17);
        recorderName=_rs.getString(18);
        meetingDate=_rs.getInt(19);
        startTime=_rs.getInt(20);
        duration=_rs.getInt(21);
        version=_rs.getInt(22);
        versionType=_rs.getString(23);
        note=_rs.getString(24);
    	discussionsRecord=_rs.getString(25);
    	projObjKey=_rs.getInt(26);
        projName=_rs.getString(27);
     }

     /**
      * These are cached parts of meetingDate, startTime and duration, filled by initDefaultData.
      * Until then they keep these defaults.
      */
     private CtuDate meetingCtuDate = new CtuDate();
     private int startTimeHour = 0;
     private int startTimeMinute = 0;
     private int durationHour = 0;
     private int durationMinute = 0;	
     private boolean initDone = false;	
     /**
      * Runs at most once, guarded by initDone. After the first derived getter call, later calls to
      * setMeetingDate, setStartTime or setDuration do not change the cached parts.
      */
     private void initDefaultData() {
        if (initDone) {
            return;
        }
        // If setDate throws, the exception is swallowed and meetingCtuDate keeps its default
        // value.
        try {
            meetingCtuDate.setDate(meetingDate);
        } catch(Exception e1) {
            // do nothing
        }

        // startTime is packed as hours*100+minutes. For example, 1430 gives 14 and 30. The hour is
        // taken modulo 24, so 2530 gives 1. A negative value leaves both parts at 0.
        if (startTime >= 0) {
            startTimeHour = (startTime  / 100) % 24;
            startTimeMinute = startTime % 100;
        }

        // duration uses the same packing without the modulo: 130 gives 1 hour 30 minutes. Zero or
        // a negative value leaves both parts at 0.
        if (duration > 0) {
            durationHour = duration / 100;
            durationMinute = duration % 100;
        }

        initDone = true;
     }
     
     public CtuDate getMeetingCtuDate() {
         initDefaultData();
         return meetingCtuDate;
     }

	 /**
	  * Returns the same cached meeting date under a second name.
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
      * Only the exact version type "F" counts as formal. This method reads the raw field, so a
      * null value gives false.
      */
     public boolean isFormal() {
         return "F".equals(this.versionType);
     }
     
     public boolean isProjectMeeting() {
         return this.projObjKey > 0;
     }
     
     @Override
     public void toFormSetting(FormSetting fs){
         fs.put("meeting_summary", meetingSummary);
         
         // Calling a derived getter here also triggers initDefaultData, so the start hour and
         // minute below come from the cached split.
         fs.put("meeting_date0", getMeetingCtuDate().toString());
         fs.put("meeting_date1", ""+getStartTimeHour() );
         fs.put("meeting_date2", ""+getStartTimeMinute() );

		 // The end time is computed in total minutes. For example, start 14:30 plus 1:45 gives
		 // 870+105 = 975, which becomes hour 16 and minute 15. The hour is not wrapped: 23:00 plus
		 // 2:00 yields 25.
		 int endTotalMinute = getStartTimeHour()*60 + getStartTimeMinute() +
                              getDurationHour()*60 + getDurationMinute();
		 fs.put("meeting_date3", ""+endTotalMinute/60 );
		 fs.put("meeting_date4", ""+endTotalMinute%60 );

         fs.put("meeting_room_key", ""+meetingRoomKey );
         fs.put("other_location", otherLocation);
         fs.put("hosted_by", ""+host);
         // The display text is name(ID) only when a host key is positive; otherwise it is empty.
         // The recorder field below follows the same rule.
         fs.put("hosted_by_show", (host>0?(hostName+"("+hostID+")"):""));
         fs.put("recorded_by", ""+recorder);
         fs.put("recorded_by_show", (recorder>0?(recorderName+"("+recorderID+")"):""));
         fs.put("proj_obj_key", ""+projObjKey);
         fs.put("proj_name", projName );
     }

     private int meetingObjKey;
     private int instanceID;
     private int mmObjKey;
     private String meetingSummary;
     private int createdBy;
     private String createdByID;
     private String createdByName;
     private Timestamp createdAt;
     private Timestamp publishedAt;
     private int meetingRoomKey;
     private String meetingRoom;
     private String otherLocation;
     private int host;
     private String hostID;
     private String hostName;
     private int recorder;
     private String recorderID;
     private String recorderName;
     private int meetingDate;
     private int startTime;
     private int duration;
     private int version;
     private String versionType;
     private String note;
     
     private String discussionsRecord;

     private int projObjKey;
     private String projName;
     
     // If this is used as form bean, beanSerialNumber is the serial number of this 
     // form bean. A unique serial number should be assigned whenever we add a new 
     // MeetingMinutes into form bean. If this is -1, it means this object is not 
     // designed as formbean. If beanSerialNumber == 0, it means this object is 
     // the form bean of a single jsp page
     private int beanSerialNumber = -1;
	 @Override
	 public void setBeanSerialNumber(int serialNumber) {
     	beanSerialNumber = serialNumber;
	 }

	 public int getBeanSerialNumber() {
     	return beanSerialNumber;
	 }

     /**
      * Collects property names passed to markLabel. markFormSettingLabel converts each one to its
      * input column name before marking it on a FormSetting.
      */
     private List<String> invalidFieldNames = new ArrayList<String>();
	 @Override
	 public void markLabel(String name) {
     	invalidFieldNames.add(name);
	 }
     private void markFormSettingLabel( FormSetting fs ) {
		for (String label : this.invalidFieldNames) {
        	fs.markLabel(computeInputColumnName(label));
    	}
     }

     private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	 /**
	  * Reads the named property by reflection. Any exception, including a missing property or a
	  * null value whose toString fails, yields "".
	  */
	 @Override
	 public String getValue(String name) {
		 try {
        	return pUtil.getSimpleProperty(this, name).toString();
		 }catch(Exception e){ }
    	 return "";
	 }

	 /**
	  * A negative serial number gives the plain converted name. A serial of 0 or more appends "_"
	  * and the number, so serial 2 turns a name into name_2.
	  */
	 private String computeInputColumnName(String propertyName) {
     	if (beanSerialNumber<0) {
         	return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
     	} else {
         	return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" +beanSerialNumber;
     	}
	 }

	public int getMeetingObjKey() {
		return meetingObjKey;
	}

	public void setMeetingObjKey(int meetingObjKey) {
		this.meetingObjKey = meetingObjKey;
	}

	public int getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(int instanceID) {
		this.instanceID = instanceID;
	}

	public int getMmObjKey() {
		return mmObjKey;
	}

	public void setMmObjKey(int mmObjKey) {
		this.mmObjKey = mmObjKey;
	}

	public String getMeetingSummary() {
		return meetingSummary==null?"":meetingSummary;
	}

	public void setMeetingSummary(String meetingSummary) {
		this.meetingSummary = meetingSummary;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedByID() {
		return createdByID==null?"":createdByID;
	}

	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;
	}

	public String getCreatedByName() {
		return createdByName==null?"":createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public Timestamp getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(Timestamp publishedAt) {
		this.publishedAt = publishedAt;
	}

	public int getMeetingRoomKey() {
		return meetingRoomKey;
	}

	public void setMeetingRoomKey(int meetingRoomKey) {
		this.meetingRoomKey = meetingRoomKey;
	}

	public String getMeetingRoom() {
		return meetingRoom==null?"":meetingRoom;
	}

	public void setMeetingRoom(String meetingRoom) {
		this.meetingRoom = meetingRoom;
	}

	public String getOtherLocation() {
		return otherLocation==null?"":otherLocation;
	}

	public void setOtherLocation(String otherLocation) {
		this.otherLocation = otherLocation;
	}

	public int getHost() {
		return host;
	}

	public void setHost(int host) {
		this.host = host;
	}

	public String getHostID() {
		return hostID==null?"":hostID;
	}

	public void setHostID(String hostID) {
		this.hostID = hostID;
	}

	public String getHostName() {
		return hostName==null?"":hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getRecorder() {
		return recorder;
	}

	public void setRecorder(int recorder) {
		this.recorder = recorder;
	}

	public String getRecorderID() {
		return recorderID==null?"":recorderID;
	}

	public void setRecorderID(String recorderID) {
		this.recorderID = recorderID;
	}

	public String getRecorderName() {
		return recorderName==null?"":recorderName;
	}

	public void setRecorderName(String recorderName) {
		this.recorderName = recorderName;
	}

	public int getMeetingDate() {
		return meetingDate;
	}

	public void setMeetingDate(int meetingDate) {
		this.meetingDate = meetingDate;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionType() {
		return versionType==null?"":versionType;
	}

	public void setVersionType(String versionType) {
		this.versionType = versionType;
	}

	public String getNote() {
		return note==null?"":note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDiscussionsRecord() {
		return discussionsRecord==null?"":discussionsRecord;
	}

	public void setDiscussionsRecord(String discussionsRecord) {
		this.discussionsRecord = discussionsRecord;
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public String getProjName() {
		return projName==null?"":projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}
	
    /**
     * Leaves every field at its default and beanSerialNumber at -1. The packed values stay 0, so
     * the derived parts stay 0 as well.
     */
    public MeetingMinutes () {}
}
