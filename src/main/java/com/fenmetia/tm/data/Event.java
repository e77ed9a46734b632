package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Calendar event row with its project state, repeat rule, alarm settings and push notification
 * recipients. It fills forms both by reflection and field by field, and supplies text for
 * LuceneSubject.
 */
public class Event implements FormBean, LuceneSubject {
	private int eventObjKey;
	private int projObjKey;
	private String projName;
	private int projStatus;
	private String projIsFinishedStateFlag;
	private String projIsRejectedStateFlag;
	private int parentObjKey;
	private Timestamp createdAt;
	private Timestamp lastModifiedAt;
	private int createdBy;
	private String createdById;
	private String createdByName;
	private String eventSummary;
	private String eventDesc;
	private String eventType;
	private int eventDate;
	private int startTime;
	private int duration;
	private int repeatType;
	private int repeatGap;
	private int repeatEndDate;
	private String repeatModifier;
	private String eventAlarmFlag;
	private String eventAlarmWhen;
	private String eventAlarmTo;
	private String eventAlarmEmailList;
	private String eventAlarmFlagApp;
	private String eventAlarmWhenApp;
	private String eventAlarmToApp;
	private String pushNotificationToKeys;
	private String pushNotificationToNames;
	private String isCancelledFlag; 
	
	/**
	 * Values are stored as given, then init() derives the date objects, hour and minute parts and
	 * month rule from them.
	 */
	public Event (int eventObjKey, int projObjKey, String projName, int projStatus, String projIsFinishedStateFlag, String projIsRejectedStateFlag, int parentObjKey, Timestamp createdAt, Timestamp lastModifiedAt,
			int createdBy, String createdById, String createdByName, String eventSummary, String eventDesc, String eventType, int eventDate, int startTime, int duration, int repeatType,
			int repeatGap, int repeatEndDate, String repeatModifier, String eventAlarmFlag, String eventAlarmWhen, String eventAlarmTo, String eventAlarmEmailList,
			String eventAlarmFlagApp, String eventAlarmWhenApp, String eventAlarmToApp, String pushNotificationToKeys, String pushNotificationToNames, String isCancelledFlag){
		this.eventObjKey = eventObjKey ;
		this.projObjKey = projObjKey ;
		this.projName = projName ;
		this.projStatus = projStatus ;
		this.projIsFinishedStateFlag = projIsFinishedStateFlag ;
		this.projIsRejectedStateFlag = projIsRejectedStateFlag ;
		this.parentObjKey = parentObjKey ;
		this.createdAt = createdAt ;
		this.lastModifiedAt = lastModifiedAt ;
		this.createdBy = createdBy ;
		this.createdById = createdById ;
		this.createdByName = createdByName ;
		this.eventSummary = eventSummary ;
		this.eventDesc = eventDesc ;
		this.eventType = eventType ;
		this.eventDate = eventDate ;
		this.startTime = startTime ;
		this.duration = duration ;
		this.repeatType = repeatType ;
		this.repeatGap = repeatGap ;
		this.repeatEndDate = repeatEndDate ;
		this.repeatModifier = repeatModifier ;
		this.eventAlarmFlag = eventAlarmFlag ;
		this.eventAlarmWhen = eventAlarmWhen ;
		this.eventAlarmTo = eventAlarmTo ;
		this.eventAlarmEmailList = eventAlarmEmailList ;
		this.eventAlarmFlagApp = eventAlarmFlagApp ;
		this.eventAlarmWhenApp = eventAlarmWhenApp ;
		this.eventAlarmToApp = eventAlarmToApp ;
		this.pushNotificationToKeys = pushNotificationToKeys;
		this.pushNotificationToNames = pushNotificationToNames;
		this.isCancelledFlag = isCancelledFlag;
		init();
	}

	/**
	 * Columns are read by position, so the query feeding this constructor must select these 32
	 * columns in exactly this order.
	 */
	public Event(ResultSet rs) throws SQLException {
		CtuResultSetAdapter adapter = new CtuResultSetAdapter(rs);
		this.eventObjKey = adapter.getInt(1);
		this.projObjKey = adapter.getInt(2);
		this.projName = adapter.getString(3);
		this.projStatus = adapter.getInt(4);
		this.projIsFinishedStateFlag = adapter.getString(5);
		this.projIsRejectedStateFlag = adapter.getString(6);
		this.parentObjKey = adapter.getInt(7);
		this.createdAt = adapter.getTimestamp(8);
		this.lastModifiedAt = adapter.getTimestamp(9);
		this.createdBy = adapter.getInt(10);
		this.createdById = adapter.getString(11);
		this.createdByName = adapter.getString(12);
		this.eventSummary = adapter.getString(13);
		this.eventDesc = adapter.getString(14);
		this.eventType = adapter.getString(15);
		this.eventDate = adapter.getInt(16);
		this.startTime = adapter.getInt(17);
		this.duration = adapter.getInt(18);
		this.repeatType = adapter.getInt(19);
		this.repeatGap = adapter.getInt(20);
		this.repeatEndDate = adapter.getInt(21);
		this.repeatModifier = adapter.getString(22);
		this.eventAlarmFlag = adapter.getString(23);
		this.eventAlarmWhen = adapter.getString(24);
		this.eventAlarmTo = adapter.getString(25);
		this.eventAlarmEmailList = adapter.getString(26);
		this.eventAlarmFlagApp = adapter.getString(27);
		this.eventAlarmWhenApp = adapter.getString(28);
		this.eventAlarmToApp = adapter.getString(29);
		this.pushNotificationToKeys = adapter.getString(30);
		this.pushNotificationToNames = adapter.getString(31);
		this.isCancelledFlag = adapter.getString(32);
		
		init();
	}//public Event(ResultSet rs)
	
	
	/*eventDate as a CtuDate object*/
	private CtuDate eventCtuDate = new CtuDate();
	/*getter for eventCtuDate*/
	/**
	 * @return the eventCtuDate
	 */
	public CtuDate getEventCtuDate() {
		return eventCtuDate;
	}
	
	/*repeatEndDate as a CtuDate object*/
	private CtuDate repeatCtuEndDate = new CtuDate();
	/*getter for repeatCtuEndDate
	 * @return the repeatCtuEndDate
	 */
	public CtuDate getRepeatCtuEndDate() {
		return repeatCtuEndDate;
	}
	
	/*Hour and minute values of the startTime and duration values, default is 0*/
	
	private int startTimeHour = 0;
	private int startTimeMinute = 0;
	private int durationHour = 0;
	private int durationMinute = 0;
	
	/*Init code to set up values of the properties.*/
	
	private void init() {
		// A date that CtuDate rejects is ignored, leaving eventCtuDate as built by new CtuDate().
		try {
			eventCtuDate.setDate(eventDate);
		}catch(Exception e) {
			//NOOP
		}
		try {
			//99999999 marks a repeat without end date
			if(repeatEndDate!=99999999) {
				repeatCtuEndDate.setDate(repeatEndDate);
			}else{
				repeatCtuEndDate.setToDistantFuture();
			}
		}catch(Exception e) {
			//NOOP
		}
		///Init hour and minutes for startTime and duration
		if(startTime>=0) {
			// startTime is read as HHMM: 1430 gives hour 14 and minute 30, and the modulo folds
			// 2530 to hour 1. A negative startTime keeps both parts at 0.
			startTimeHour = startTime/100 % 24;
			startTimeMinute = startTime % 100;
		}
		if(duration>0) {
			// duration is also HHMM, but the hours are not folded: 130 gives 1 hour 30 minutes and
			// 2500 gives 25 hours. Zero or negative keeps both parts at 0.
			durationHour = duration/100;
			durationMinute = duration % 100;
		}
		if(repeatType == 3) //MONTH 
			try {
				// If repeatModifier is null or not an integer, _dayInMonth stays null.
				_dayInMonth = new DayInMonth(Integer.parseInt(repeatModifier));
			}catch(Exception e) {
				//NOOP
			}
	}//init()
	
	/**
	 * Only an exact "Y" counts; null, "y" or "N" mean not cancelled.
	 */
	public boolean isCancelled() {return isCancelledFlag != null && isCancelledFlag.equals("Y");}
	
	/**
	 * Fills the edit form from the raw fields and the values init() derived.
	 */
	public void toFormSetting2(FormSetting fs) {
		fs.put("event_summary", eventSummary);
		fs.put("event_desc",eventDesc);
		fs.put("created_by_id", createdById);
		fs.put("event_date", eventCtuDate.toString()); //CtuDate Conversion
		fs.put("start_time_hh",Integer.toString(startTimeHour)); //Hours
		fs.put("start_time_mm",Integer.toString(startTimeMinute)); //Minutes
		fs.put("duration_hh",Integer.toString(durationHour)); //Hours
		fs.put("duration_mm",Integer.toString(durationMinute)); //Minutes
		fs.put("repeat_type",Integer.toString(repeatType)); /*Repeat Type*/
		
		// For a non-repeating event neither repeat_until key is put, and with no end date
		// repeat_until_date is left unset.
		if(repeatType!=0) {
			if(repeatEndDate!=99999999) {
				fs.put("repeat_until_flag","1"); //Checked
				//Set repeat until date value
				fs.put("repeat_until_date",repeatCtuEndDate.toString());
			}
			else { //Clear checkbox if the repeat has no end date
				fs.put("repeat_until_flag","0");
			} //End of set repeat until checkbox
			
		} //repeatType	
		// Only the keys for the current repeat type are put; type 0 and unknown types add none.
		switch(repeatType) {
			case 1: //DAY
				fs.put("repeat_gap_days",Integer.toString(repeatGap));
			break;
			case 2: //Week
				fs.put("repeat_gap_weeks",""+repeatGap);
				// For weekly repeats repeatModifier holds the chosen weekdays as a comma-separated
				// list.
				fs.putCommaSeparatedStrings("repeat_weekday",repeatModifier);
		
			break;
			case 3: //Month
				fs.put("repeat_gap_months",Integer.toString(repeatGap));
				// Reads _dayInMonth, which init() sets for repeatType 3 only when repeatModifier
				// parses as an integer.
				fs.put("repeat_month_type",Integer.toString(_dayInMonth.getDayInMonthType()));
				fs.put("repeat_month_day",Integer.toString(_dayInMonth.getDay()));
				fs.put("repeat_month_week",Integer.toString(_dayInMonth.getWeek()));		
				fs.put("repeat_month_weekday",Integer.toString(_dayInMonth.getWeekday()));
			break;
			default:
		}//switch(repeatType)
		fs.put("event_alarm_flag",eventAlarmFlag);
		
		fs.putCommaSeparatedStrings("event_alarm_when",eventAlarmWhen);
		fs.putCommaSeparatedStrings("event_alarm_to",eventAlarmTo);
		
		fs.put("event_alarm_email_list",eventAlarmEmailList);
		
		fs.put("event_alarm_flag_app",eventAlarmFlagApp); //Application
		fs.putCommaSeparatedStrings("event_alarm_when_app",eventAlarmWhenApp);
		fs.putCommaSeparatedStrings("event_alarm_to_app",eventAlarmToApp);
				
		/*Push notification recipients*/
		fs.put("item_keys",pushNotificationToKeys);
		fs.put("item_display",pushNotificationToNames);
		
	}//toFormSetting2
	
	public int getStartTimeHour() {
		return startTimeHour;
	}

	/**
	 * @return the startTimeMinute
	 */
	public int getStartTimeMinute() {
		return startTimeMinute;
	}

	/**
	 * @return the durationHour
	 */
	public int getDurationHour() {
		return durationHour;
	}

	/**
	 * @return the durationMinute
	 */
	public int getDurationMinute() {
		return durationMinute;
	}

	/*Property Check Methods*/
	public boolean needToAlarm() {
		// With the literal first, a null flag gives false; only an exact "Y" turns the alarm on.
		return "Y".equals(eventAlarmFlag);
	}
	public boolean needToAlarmApp() {
		return "Y".equals(eventAlarmFlagApp);
	}
	
	
	public List<String> getRepeatModifierAsList() {
		// Splits on commas and spaces alike.
		return CtuUtil.makeTokens(repeatModifier,", ");
	}
	
	/**
	 * Although declared below the constructors, this initializer runs before any constructor body,
	 * so it cannot wipe out the value init() sets.
	 */
	private DayInMonth _dayInMonth = null; //Set by init() for monthly repeats
	public DayInMonth getDayInMonth() {
		return _dayInMonth ;
	}
	
	public boolean repeatHasNoEndDate() {
		return repeatEndDate ==99999999;
	}
	
	/**
	 * A project key of 0 is treated as global.
	 */
	public boolean isGlobal() {
		return projObjKey == 0;
	}
	
	/**
	 * Either flag set to exactly "Y" is enough; null flags count as not set.
	 */
	public boolean isProjectClosedOrTerminated() {
		return (projIsFinishedStateFlag != null && projIsFinishedStateFlag.equals("Y")) ||
		(projIsRejectedStateFlag != null && projIsRejectedStateFlag.equals("Y"));
	}
	
	/**
	 * @param val The integer to check.
	 * @return true if the alarm to list contains the value.
	 */
	public boolean eventAlarmToContains(int val) {
		if(eventAlarmTo == null) {
			return false;
		}
		// Looks for the digits anywhere in the raw text rather than as a whole token; for val 1
		// and "0,1" it returns true.
		return eventAlarmTo.contains(Integer.toString(val));
	}//eventAlarmToContains
	
	/**
	 * @param val The integer to check.
	 * @return true if the alarm to (application) list contains the value.
	 */
	public boolean eventAlarmToAppContains(int val) {
		if(eventAlarmToApp == null) {
			return false;
		}
		return eventAlarmToApp.contains(Integer.toString(val));
		
	}//eventAlarmToAppContains
	
	/**
	 * Returns the known values 0 to 5 in descending order, whatever the input order. Duplicates
	 * collapse, and unknown or non-numeric tokens are dropped. For "0, 5,3,5" it returns [5, 3,
	 * 0]; null or empty gives an empty list.
	 */
	public List<Integer> getEventAlarmWhenList() {
		//Collects the selected values from 5 down to 0
		int tags[] = {-1,-1,-1,-1,-1, -1};
		String choices = eventAlarmWhen==null?"": eventAlarmWhen;
		// Comma and space are each a delimiter, so "1, 2" and "1,2" split the same way.
		StringTokenizer st = new StringTokenizer(choices,", ");
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			if(token.length()>0) {
				try {
					int tokenNum = Integer.parseInt(token);
					switch(tokenNum) {
						case 5:
							tags[0]=tokenNum;
						break;
						case 4:
							tags[1]=tokenNum;
						break;
						case 3:
							tags[2]=tokenNum;
						break;
						case 2:
							tags[3]=tokenNum;
						break;
						case 1:
							tags[4]=tokenNum;
						break;
						case 0:
							tags[5]=tokenNum;
						break;
						default:
						
					}//switch
				}catch(NumberFormatException nfe) {
				//NOOP
				} 
			}//if length
		}//while
		List<Integer> v = new ArrayList<Integer>();
		for(int i=0;i<tags.length;i++) {
			if(tags[i] != -1) {
				v.add(tags[i]);
			}
		}
		return v;
		
	}//getEventAlarmWhenList
	
	/**
	 * Same rules as getEventAlarmWhenList, applied to eventAlarmWhenApp.
	 */
	public List<Integer> getEventAlarmAppWhenList() {
		//Collects the selected values from 5 down to 0
		int tags[] = {-1,-1,-1,-1,-1,-1};
		String choices = eventAlarmWhenApp==null?"": eventAlarmWhenApp;
		StringTokenizer st = new StringTokenizer(choices,", ");
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			if(token.length()>0) {
				try {
					int tokenNum = Integer.parseInt(token);
					switch(tokenNum) {
						case 5:
							tags[0]=tokenNum;
						break;
						case 4:
							tags[1]=tokenNum;
						break;
						case 3:
							tags[2]=tokenNum;
						break;
						case 2:
							tags[3]=tokenNum;
						break;
						case 1:
							tags[4]=tokenNum;
						break;
						case 0:
							tags[5]=tokenNum;
						break;
						default:
						
					}//switch
				}catch(NumberFormatException nfe) {
				//NOOP
				} 
			}//if length
		}//while
		List<Integer> v = new ArrayList<Integer>();
		for(int i=0;i<tags.length;i++) {
			if(tags[i] != -1) {
				v.add(tags[i]);
			}
		}
		return v;
		
	}//getEventAlarmAppWhenList
	
	/**
	 * Returns the known values 0 to 3 in the fixed order 2, 3, 0, 1. Duplicates collapse and other
	 * tokens are dropped. For "1,3,2" it returns [2, 3, 1].
	 */
	public List<Integer> getEventAlarmToList() {
		//Collects the selected values in the order 2, 3, 0, 1
		int tags[] = {-1,-1,-1,-1};
		String choices = eventAlarmTo==null?"": eventAlarmTo;
		StringTokenizer st = new StringTokenizer(choices,", ");
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			if(token.length()>0) {
				try {
					int tokenNum = Integer.parseInt(token);
					switch(tokenNum) {
						case 2:
							tags[0]=tokenNum;
						break;
						case 3:
							tags[1]=tokenNum;
						break;
						case 0:
							tags[2]=tokenNum;
						break;
						case 1:
							tags[3]=tokenNum;
						break;
						default:
						
					}//switch
				}catch(NumberFormatException nfe) {
				//NOOP
				} 
			}//if length
		}//while
		List<Integer> v = new ArrayList<Integer>();
		for(int i=0;i<tags.length;i++) {
			if(tags[i] != -1) {
				v.add(tags[i]);
			}
		}//for
		return v;
		
	}//getEventAlarmToList
	
	/**
	 * Same rules as getEventAlarmToList, applied to eventAlarmToApp.
	 */
	public List<Integer> getEventAlarmAppToList() {
		//Collects the selected values in the order 2, 3, 0, 1
		int tags[] = {-1,-1,-1,-1};
		String choices = eventAlarmToApp==null?"": eventAlarmToApp;
		StringTokenizer st = new StringTokenizer(choices,", ");
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			if(token.length()>0) {
				try {
					int tokenNum = Integer.parseInt(token);
					switch(tokenNum) {
						case 2:
							tags[0]=tokenNum;
						break;
						case 3:
							tags[1]=tokenNum;
						break;
						case 0:
							tags[2]=tokenNum;
						break;
						case 1:
							tags[3]=tokenNum;
						break;
						default:
						
					}//switch
				}catch(NumberFormatException nfe) {
				//NOOP
				} 
			}//if length
		}//while
		List<Integer> v = new ArrayList<Integer>();
		for(int i=0;i<tags.length;i++) {
			if(tags[i] != -1) {
				v.add(tags[i]);
			}
		}//for
		return v;
		
	}//getEventAlarmAppToList
	
	
	//Convenience Methods
	public boolean isMeeting() {return "M".equals(eventType);}
	public boolean isMeetingV2() {return "M2".equals(eventType) || "M2I".equals(eventType);}
	public boolean isInstance() {return "M2I".equals(eventType);}
	public boolean isIssue() {return "I".equals(eventType);}
	public boolean isHappenInLastDayOfTheMonth() {
		// True only for a monthly repeat whose modifier is exactly "32". repeatModifier must not
		// be null when repeatType is 3.
		return repeatType==3 && repeatModifier.equals("32");
	}
	public boolean isRepeatingEvent() {
		return repeatType != 0;
	}

	/**
	 * For LuceneSubject the project key serves as the root and the event key as the object key.
	 */
	public int getRootObjKey() {
		return getProjObjKey();
	}
	public int getObjKey() {
		return getEventObjKey();
	}
	public int getParentObjType() {
		return 1;
	}
	
	public int getUdaSet() {
		return -999;
	}
	public String getSummary() {
		return getEventSummary();
	}
	public String getDescription() {
		return getEventDesc();
	}
	
	public boolean descIsHTML() {
		return false;
	}
	
	public String getAttributeData() {
		return "";
	}

    public String getKnowledgeTypes() {
        return "";
    }
	
	/**
	 * @return the eventObjKey
	 */
	public int getEventObjKey() {
		return eventObjKey;
	}



	/**
	 * @param eventObjKey the eventObjKey to set
	 */
	public void setEventObjKey(int eventObjKey) {
		this.eventObjKey = eventObjKey;
	}



	/**
	 * @return the projObjKey
	 */
	public int getProjObjKey() {
		return projObjKey;
	}



	/**
	 * @param projObjKey the projObjKey to set
	 */
	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}



	/**
	 * @return the projName
	 */
	public String getProjName() {
		// Getters turn null into "", but the check methods above read the fields directly and
		// handle null on their own.
		return projName == null?"":projName;
	}



	/**
	 * @param projName the projName to set
	 */
	public void setProjName(String projName) {
		this.projName = projName;
	}



	/**
	 * @return the projStatus
	 */
	public int getProjStatus() {
		return projStatus;
	}



	/**
	 * @param projStatus the projStatus to set
	 */
	public void setProjStatus(int projStatus) {
		this.projStatus = projStatus;
	}



	/**
	 * @return the projIsFinishedStateFlag
	 */
	public String getProjIsFinishedStateFlag() {
		return projIsFinishedStateFlag==null?"":projIsFinishedStateFlag;
	}



	/**
	 * @param projIsFinishedStateFlag the projIsFinishedStateFlag to set
	 */
	public void setProjIsFinishedStateFlag(String projIsFinishedStateFlag) {
		this.projIsFinishedStateFlag = projIsFinishedStateFlag;
	}



	/**
	 * @return the projIsRejectedStateFlag
	 */
	public String getProjIsRejectedStateFlag() {
		return projIsRejectedStateFlag==null?"":projIsRejectedStateFlag;
	}



	/**
	 * @param projIsRejectedStateFlag the projIsRejectedStateFlag to set
	 */
	public void setProjIsRejectedStateFlag(String projIsRejectedStateFlag) {
		this.projIsRejectedStateFlag = projIsRejectedStateFlag;
	}


	public int getParentObjKey() {
		return parentObjKey;
	}

	/**
	 * @param parentObjKey the parentObjKey to set
	 */
	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	/**
	 * @return the createdAt
	 */
	public Timestamp getCreatedAt() {
		return createdAt;
	}

	/**
	 * @param createdAt the createdAt to set
	 */
	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * @return the lastModifiedAt
	 */
	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}

	/**
	 * @param lastModifiedAt the lastModifiedAt to set
	 */
	public void setLastModifiedAt(Timestamp lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return the createdById
	 */
	public String getCreatedById() {
		return createdById==null?"":createdById;
	}

	/**
	 * @param createdById the createdById to set
	 */
	public void setCreatedById(String createdById) {
		this.createdById = createdById;
	}

	/**
	 * @return the createdByName
	 */
	public String getCreatedByName() {
		return createdByName==null?"":createdByName;
	}

	/**
	 * @param createdByName the createdByName to set
	 */
	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	/**
	 * @return the eventSummary
	 */
	public String getEventSummary() {
		return eventSummary == null?"":eventSummary;
	}

	/**
	 * @param eventSummary the eventSummary to set
	 */
	public void setEventSummary(String eventSummary) {
		this.eventSummary = eventSummary;
	}

	/**
	 * @return the eventDesc
	 */
	public String getEventDesc() {
		return eventDesc==null?"":eventDesc;
	}

	/**
	 * @param eventDesc the eventDesc to set
	 */
	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	/**
	 * @return the eventType
	 */
	public String getEventType() {
		return eventType==null?"":eventType;
	}

	/**
	 * @param eventType the eventType to set
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	/**
	 * @return the eventDate
	 */
	public int getEventDate() {
		return eventDate;
	}

	/**
	 * @param eventDate the eventDate to set
	 */
	public void setEventDate(int eventDate) {
		this.eventDate = eventDate;
	}
	
   /**
	 * @return the startTime
	 */
	public int getStartTime() {
		return startTime;
	}



	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}



	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}



	/**
	 * @param duration the duration to set
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}



	/**
	 * @return the repeatType
	 */
	public int getRepeatType() {
		return repeatType;
	}



	/**
	 * @param repeatType the repeatType to set
	 */
	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}



	/**
	 * @return the repeatGap
	 */
	public int getRepeatGap() {
		return repeatGap;
	}



	/**
	 * @param repeatGap the repeatGap to set
	 */
	public void setRepeatGap(int repeatGap) {
		this.repeatGap = repeatGap;
	}



	/**
	 * @return the repeatEndDate
	 */
	public int getRepeatEndDate() {
		return repeatEndDate;
	}



	/**
	 * @param repeatEndDate the repeatEndDate to set
	 */
	public void setRepeatEndDate(int repeatEndDate) {
		this.repeatEndDate = repeatEndDate;
	}



	/**
	 * @return the repeatModifier
	 */
	public String getRepeatModifier() {
		return repeatModifier ==null?"": repeatModifier;
	}



	/**
	 * @param repeatModifier the repeatModifier to set
	 */
	public void setRepeatModifier(String repeatModifier) {
		this.repeatModifier = repeatModifier;
	}



	/**
	 * @return the eventAlarmFlag
	 */
	public String getEventAlarmFlag() {
		return eventAlarmFlag ==null?"": eventAlarmFlag;
	}



	/**
	 * @param eventAlarmFlag the eventAlarmFlag to set
	 */
	public void setEventAlarmFlag(String eventAlarmFlag) {
		this.eventAlarmFlag = eventAlarmFlag;
	}



	/**
	 * @return the eventAlarmWhen
	 */
	public String getEventAlarmWhen() {
		return eventAlarmWhen ==null?"": eventAlarmWhen;
	}



	/**
	 * @param eventAlarmWhen the eventAlarmWhen to set
	 */
	public void setEventAlarmWhen(String eventAlarmWhen) {
		this.eventAlarmWhen = eventAlarmWhen;
	}



	/**
	 * @return the eventAlarmTo
	 */
	public String getEventAlarmTo() {
		return eventAlarmTo ==null?"": eventAlarmTo;
	}



	/**
	 * @param eventAlarmTo the eventAlarmTo to set
	 */
	public void setEventAlarmTo(String eventAlarmTo) {
		this.eventAlarmTo = eventAlarmTo;
	}



	/**
	 * @return the eventAlarmEmailList
	 */
	public String getEventAlarmEmailList() {
		return eventAlarmEmailList ==null?"": eventAlarmEmailList;
	}



	/**
	 * @param eventAlarmEmailList the eventAlarmEmailList to set
	 */
	public void setEventAlarmEmailList(String eventAlarmEmailList) {
		this.eventAlarmEmailList = eventAlarmEmailList;
	}



	/**
	 * @return the eventAlarmFlagApp
	 */
	public String getEventAlarmFlagApp() {
		return eventAlarmFlagApp ==null?"": eventAlarmFlagApp;
	}



	/**
	 * @param eventAlarmFlagApp the eventAlarmFlagApp to set
	 */
	public void setEventAlarmFlagApp(String eventAlarmFlagApp) {
		this.eventAlarmFlagApp = eventAlarmFlagApp;
	}



	/**
	 * @return the eventAlarmWhenApp
	 */
	public String getEventAlarmWhenApp() {
		return eventAlarmWhenApp ==null?"": eventAlarmWhenApp;
	}



	/**
	 * @param eventAlarmWhenApp the eventAlarmWhenApp to set
	 */
	public void setEventAlarmWhenApp(String eventAlarmWhenApp) {
		this.eventAlarmWhenApp = eventAlarmWhenApp;
	}



	/**
	 * @return the eventAlarmToApp
	 */
	public String getEventAlarmToApp() {
		return eventAlarmToApp ==null?"": eventAlarmToApp;
	}



	/**
	 * @param eventAlarmToApp the eventAlarmToApp to set
	 */
	public void setEventAlarmToApp(String eventAlarmToApp) {
		this.eventAlarmToApp = eventAlarmToApp;
	}

	/**
	 * @return the pushNotificationToKeys
	 */
	public String getPushNotificationToKeys() {
		return pushNotificationToKeys ==null?"": pushNotificationToKeys;
	}



	/**
	 * @param pushNotificationToKeys the pushNotificationToKeys to set
	 */
	public void setPushNotificationToKeys(String pushNotificationToKeys) {
		this.pushNotificationToKeys = pushNotificationToKeys;
	}

	/**
	 * @return the pushNotificationToNames
	 */
	public String getPushNotificationToNames() {
		return pushNotificationToNames ==null?"": pushNotificationToNames;
	}



	/**
	 * @param pushNotificationToNames the pushNotificationToNames to set
	 */
	public void setPushNotificationToNames(String pushNotificationToNames) {
		this.pushNotificationToNames = pushNotificationToNames;
	}

	public String getIsCancelledFlag() {
		return isCancelledFlag ==null?"": isCancelledFlag;
	}

	public void setIsCancelledFlag(String isCancelledFlag) {
		this.isCancelledFlag = isCancelledFlag;
	}

    private int beanSerialNumber = -1;
    public void setBeanSerialNumber(int serialNumber) {
        beanSerialNumber = serialNumber;
    }
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    
    private List<String> invalidFieldNames = new ArrayList<String>();
    /**
     * Names accumulate for the bean's lifetime. Duplicates are kept and the list is never cleared.
     */
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }
    /**
     * Uses the same name conversion and serial suffix as toFormSetting, so the marked labels match
     * the keys put there.
     */
    private void markFormSettingLabel(FormSetting fs) {
        for(String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }
    
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    public String getValue(String name) {
        try {
            // A null property value makes toString throw, which is caught here, so null properties
            // come out as "" just like missing or unreadable ones.
            return pUtil.getSimpleProperty(this,name).toString();
        }catch(Exception e) {
            return "";
        }
    }
    private String computeInputColumnName(String propertyName) {
        // A negative serial, including the default -1, adds no suffix; serial 3 appends "_3" to
        // the converted name.
        if(beanSerialNumber <0) {
            return  CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }
        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) +
            "_"+beanSerialNumber;
    }
    
    public void toFormSetting(FormSetting fs) {
        // If anything throws, entries already put stay in fs and the remaining properties are
        // skipped; invalid labels are still marked below.
        try {
            // The descriptors cover every public getter, including derived ones such as
            // getEventCtuDate and getRepeatModifierAsList and the "class" property, so each of
            // those also lands in fs.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for(int i=0;i<descriptors.length;i++) {
                String propertyName = descriptors[i].getName();
                //Convert the bean property name to fs input column name...
                String inputColumnName = computeInputColumnName(propertyName);
                //Finds the getter and get the value, put into fs
                //using the inputColumnName as key.
                fs.put(inputColumnName,getValue(propertyName));
            }//for
        }catch(Exception e) {
            //Just take it as if no such property exist
        }
        //Mark invalid labels...
        markFormSettingLabel(fs);            
    }//toFormSetting
    
    /**
     * With every field at its default, init() still runs. eventDate 0 goes to CtuDate with any
     * failure ignored, and repeatEndDate 0 is not the marker, so it is passed to setDate as well.
     */
    public Event() {init();}

}//class Event
