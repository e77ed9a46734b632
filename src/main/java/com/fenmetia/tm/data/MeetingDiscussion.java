/*
 * Holds one meeting discussion row, filled either from a 29-column result set read by position or
 * through its setters, with string getters turning null into "". The isFrom* checks sort a
 * discussion by its origin using meetingInstanceID, mmObjKey and mode. The LuceneSubject methods
 * return fixed codes plus the instance and discussion keys. For forms, toFormSetting reflects over
 * every readable property, writes each value under an input column name that carries the bean
 * serial number, then marks labels recorded through markLabel. So setBeanSerialNumber must run
 * before toFormSetting for the suffixes to apply.
 */
package com.fenmetia.tm.data;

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

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * A discussion of an issue within a meeting, loaded from a result set or
 * filled through its setters, and exposed to forms and to the Lucene index.
 */
public class MeetingDiscussion implements FormBean, LuceneSubject {
	private int meetingObjKey;
	/**
	 * Zero here means no meeting instance, which isFromMeeting tests; a positive value is also the
	 * Lucene parent key.
	 */
	private int meetingInstanceID; 
	/**
	 * Zero here means no minutes; the origin checks use this to tell instance discussions from
	 * minutes discussions.
	 */
	private int mmObjKey; 
	private int rootObjKey; 
	
	
	private int issueObjKey ;
	private int meetingDiscussionID ;
	private String summary;
	private int issueTypeKey;
	private String issueType;
	/**
	 * Only the value "C" has meaning in the shown code, in isFromMeetingMinutes.
	 */
	private String mode;
	private String priority;
	private int workflowStateKey;
	private int workflowStateInstanceKey;
	private int issueStateKey;
	private String workflowStateName;
	/**
	 * Preferred over workflowStateName by getStateName whenever it is non-empty.
	 */
	private String issueStateName;
	private int owner;
	private String ownerID;
	private String ownerName;
	private int manager;
	private String managerID;
	private String managerName;
	
	//details under this summary
	private String resolution;
	private String note;
	private String issueModLogKeys;
	
	
	private String projName;
	/**
	 * Only the exact string "Y" turns task flow on.
	 */
	private String isTaskFlowEnabledFlag;
	private Timestamp planFinish;
	private String solution;
	
	/**
	 * Columns are read strictly by position 1 to 29, so the query must select them in exactly this
	 * order; a reordered or inserted column silently shifts values into the wrong fields rather
	 * than failing.
	 */
	public MeetingDiscussion(ResultSet rs) throws SQLException {

		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);		
		
		//meeting related
		this.meetingObjKey = _rs.getInt(1);
		this.meetingInstanceID = _rs.getInt(2);
		this.mmObjKey = _rs.getInt(3);
		this.rootObjKey = _rs.getInt(4);
		
		//discussion info
		this.issueObjKey = _rs.getInt(5);
		this.meetingDiscussionID = _rs.getInt(6);
		this.summary = _rs.getString(7);
		this.issueTypeKey = _rs.getInt(8);
		this.issueType = _rs.getString(9);
		this.mode = _rs.getString(10);
		this.priority = _rs.getString(11);
		this.workflowStateKey = _rs.getInt(12);
		this.workflowStateInstanceKey = _rs.getInt(13);
		this.issueStateKey = _rs.getInt(14);
		this.workflowStateName = _rs.getString(15);
		this.issueStateName = _rs.getString(16);
		this.owner = _rs.getInt(17);
		this.ownerID = _rs.getString(18);
		this.ownerName = _rs.getString(19);
		this.manager = _rs.getInt(20);
		this.managerID = _rs.getString(21);
		this.managerName = _rs.getString(22);
		this.resolution = _rs.getString(23);
		this.note = _rs.getString(24);
		this.issueModLogKeys = _rs.getString(25);
		
		//plan
		this.projName = _rs.getString(26);
		this.isTaskFlowEnabledFlag = _rs.getString(27);
		this.planFinish = _rs.getTimestamp(28);
		this.solution = _rs.getString(29);
	}
	
	
	/**
	 * Reads the raw fields, not the getters, so the fallback can return null; for example issue
	 * state "" with workflow state "Open" gives "Open", and both null gives null.
	 */
	public String getStateName() {
		if (this.issueStateName == null || this.issueStateName.equals("")) {
			return this.workflowStateName;
		}
		
		return this.issueStateName;
	}
	
	/**
	 * @return	if this meeting discussion is created when creating meeting
	 */
	public boolean isFromMeeting() {
		// Only an ID of exactly 0 counts; a negative ID makes both this check and
		// isFromMeetingInstance false.
		return meetingInstanceID == 0;
	}
	
	/**
	 * @return	if this meeting discussion is created when creating meeting instance
	 */
	public boolean isFromMeetingInstance() {
		// The three origin checks are not exclusive or exhaustive: instance 5 with minutes 7 and
		// mode "C" is minutes only, while the same keys with mode "U" match none.
		return meetingInstanceID>0 && mmObjKey==0;
	}
	
	/**
	 * @return	if this meeting discussion is created when creating meeting minutes
	 */
	public boolean isFromMeetingMinutes() {
		// The constant-first equals keeps a null mode from throwing and simply yields false.
		return (mmObjKey>0 && "C".equals(mode));
	}


	/**
	 * @return	if this meeting discussion has a resolution, a note or modification log keys
	 */
	public boolean hasResolution() {
		// A field counts when its length is above zero, so a resolution of only spaces still
		// returns true.
		return ( (resolution != null && resolution.length()>0) ||  (note != null && note.length()>0) ||  (issueModLogKeys != null && issueModLogKeys.length()>0) ) ;
	}


	/**
	 * @return	if this plan discussion has workflow state enabled
	 */
	public boolean isTaskFlowEnabled() {
		// The match is case sensitive, so "y" or "Yes" both give false.
		return isTaskFlowEnabledFlag != null && isTaskFlowEnabledFlag.equals("Y");
	}


	////////////////////////////////Lucene////////////////////////////////////

	@Override
	public int getParentObjKey() {
		// For a discussion created with the meeting itself this parent key is 0.
		return getMeetingInstanceID();
	}
	
	@Override
	public int getParentObjType() {
		return 16; // meetingInstance
	}

	@Override
	public int getObjKey() {
		return getMeetingDiscussionID();
	}

	@Override
	public int getUdaSet() {
		return 103;
	}

	@Override
	public String getDescription() {
		// Built from the null-safe getters, so missing parts become empty; resolution "Agreed"
		// with a null note gives "Agreed " with a trailing space.
		return getResolution() + " " + getNote();
	}

	@Override
	public boolean descIsHTML() {
		return false;
	}

	@Override
	public String getAttributeData() {
		return "";
	}

	@Override
	public int getCreatedBy() {
		// Always 0, whatever the owner or manager fields hold.
		return 0;
	}

	@Override
	public String getKnowledgeTypes() {
		return "";
	}
	
	
	
	
	
	
	public int getMeetingObjKey() {
		return meetingObjKey;
	}
	public void setMeetingObjKey(int meetingObjKey) {
		this.meetingObjKey = meetingObjKey;
	}
	public int getMeetingInstanceID() {
		return meetingInstanceID;
	}
	public void setMeetingInstanceID(int meetingInstanceID) {
		this.meetingInstanceID = meetingInstanceID;
	}
	public int getMmObjKey() {
		return mmObjKey;
	}
	public void setMmObjKey(int mmObjKey) {
		this.mmObjKey = mmObjKey;
	}
	@Override
	public int getRootObjKey() {
		return rootObjKey;
	}
	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}
	public int getIssueObjKey() {
		return issueObjKey;
	}
	public void setIssueObjKey(int issueObjKey) {
		this.issueObjKey = issueObjKey;
	}
	public int getMeetingDiscussionID() {
		return meetingDiscussionID;
	}
	public void setMeetingDiscussionID(int meetingDiscussionID) {
		this.meetingDiscussionID = meetingDiscussionID;
	}
	@Override
	public String getSummary() {
		// This getter also satisfies the LuceneSubject interface, so the index never receives a
		// null summary.
		return summary == null ? "" : summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public int getIssueTypeKey() {
		return issueTypeKey;
	}
	public void setIssueTypeKey(int issueTypeKey) {
		this.issueTypeKey = issueTypeKey;
	}
	public String getIssueType() {
		return issueType == null ? "" : issueType;
	}
	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}
	public String getMode() {
		return mode == null ? "" : mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getPriority() {
		return priority == null ? "" : priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public int getWorkflowStateKey() {
		return workflowStateKey;
	}
	public void setWorkflowStateKey(int workflowStateKey) {
		this.workflowStateKey = workflowStateKey;
	}
	public int getWorkflowStateInstanceKey() {
		return workflowStateInstanceKey;
	}
	public void setWorkflowStateInstanceKey(int workflowStateInstanceKey) {
		this.workflowStateInstanceKey = workflowStateInstanceKey;
	}
	public int getIssueStateKey() {
		return issueStateKey;
	}
	public void setIssueStateKey(int issueStateKey) {
		this.issueStateKey = issueStateKey;
	}
	public String getWorkflowStateName() {
		return workflowStateName == null ? "" : workflowStateName;
	}
	public void setWorkflowStateName(String workflowStateName) {
		this.workflowStateName = workflowStateName;
	}
	public String getIssueStateName() {
		return issueStateName == null ? "" : issueStateName;
	}
	public void setIssueStateName(String issueStateName) {
		this.issueStateName = issueStateName;
	}
	public int getOwner() {
		return owner;
	}
	public void setOwner(int owner) {
		this.owner = owner;
	}
	public String getOwnerID() {
		return ownerID == null ? "" : ownerID;
	}
	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}
	public String getOwnerName() {
		return ownerName == null ? "" : ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public int getManager() {
		return manager;
	}
	public void setManager(int manager) {
		this.manager = manager;
	}
	public String getManagerID() {
		return managerID == null ? "" : managerID;
	}
	public void setManagerID(String managerID) {
		this.managerID = managerID;
	}
	public String getManagerName() {
		return managerName == null ? "" : managerName;
	}
	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}
	public String getResolution() {
		return resolution == null ? "" : resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	public String getNote() {
		return note == null ? "" : note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getIssueModLogKeys() {
		return issueModLogKeys == null ? "" : issueModLogKeys;
	}
	public void setIssueModLogKeys(String issueModLogKeys) {
		this.issueModLogKeys = issueModLogKeys;
	}
	public String getProjName() {
		return projName == null ? "" : projName;
	}
	public void setProjName(String projName) {
		this.projName = projName;
	}
	public String getIsTaskFlowEnabledFlag() {
		return isTaskFlowEnabledFlag == null ? "" : isTaskFlowEnabledFlag;
	}
	public void setIsTaskFlowEnabledFlag(String isTaskFlowEnabledFlag) {
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
	}
	public Timestamp getPlanFinish() {
		return planFinish;
	}
	public void setPlanFinish(Timestamp planFinish) {
		this.planFinish = planFinish;
	}
	public String getSolution() {
		return solution == null ? "" : solution;
	}
	public void setSolution(String solution) {
		this.solution = solution;
	}


	/**
	 * Any negative value, the default included, means column names get no suffix; 0 and above are
	 * appended.
	 */
	private int beanSerialNumber = -1;
	@Override
	public void setBeanSerialNumber(int serialNumber)	{
		beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber()	{
		return beanSerialNumber;
	}	
	
	/**
	 * Names pile up across calls, duplicates included, and nothing in this class clears them, so
	 * every toFormSetting call marks all of them again.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>(); 
	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	/**
	 * Names are converted with the serial number current at this moment, not the one at the time
	 * markLabel ran.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for(String label : invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	@Override
	public String getValue(String name) {
		// Any failure falls through to "", including an unknown property name and a null property
		// value, whose toString throws; an int 0 comes back as "0".
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch (Exception e) {}
		return "";
	}
	
	/**
	 * With serial number 3 a property gets its converted name plus "_3"; with the default -1 it
	 * gets the converted name alone.
	 */
	private String computeInputColumnName(String propertyName)	{
		if (beanSerialNumber < 0)	{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + '_' + beanSerialNumber; 
		}
	}		

	@Override
	public void toFormSetting(FormSetting fs) {	
		try	{
			// The descriptors cover every readable property, so derived getters such as stateName,
			// description and the isFrom* checks are written to the form too, not only the stored
			// fields.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

			// getValue swallows its own errors, so only a failure in name conversion or fs.put
			// ends this loop early, and the properties after it are then skipped.
			for(int i=0;i<descriptors.length;i++)	{
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}		
		}
		catch (Exception e) {
			// intentionally ignored
		}	
		// Placed outside the try so invalid labels are still marked even when copying the values
		// failed.
		markFormSettingLabel(fs);
	}	
	

	/**
	 * Leaves int fields at 0 and strings null; the getters then return 0 or "", and isFromMeeting
	 * returns true.
	 */
	public MeetingDiscussion() {}
}
