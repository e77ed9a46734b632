/*
 * Holds one skip-or-move override row for an event occurrence and makes it usable by both SQL
 * readers and form code. The ResultSet constructor reads eight columns by position, and isSkipped
 * and isMoved classify the row from exceptionType and newEventDate. toFormSetting walks every bean
 * property through commons-beanutils, writes each value under a name built by
 * computeInputColumnName, then flags the labels collected by markLabel. beanSerialNumber and
 * invalidFieldNames shape those names and flags, so setBeanSerialNumber and markLabel only take
 * effect if called before toFormSetting.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Skip/move override for a specific occurrence date of an event.
 * Skip = no occurrence on that date; Move = occurrence
 * shifted to newEventDate.
 */
public class EventException implements FormBean {

	 private int eventExceptionKey;
	 private int companyKey;
	 private int eventObjKey;
	 private int occurrenceDate;// date of the originally scheduled occurrence
	 private String exceptionType;
	 /**
	  * Replacement date, used only for TYPE_MOVED rows; isMoved treats a value of zero or below as
	  * not moved.
	  */
	 private int newEventDate;
	 private int createdBy;
	 private java.sql.Timestamp createdAt;
	 
    /**
     * Stored type codes that isSkipped and isMoved compare against exceptionType.
     */
    public static final String TYPE_SKIPPED = "D";
    public static final String TYPE_MOVED   = "M";
    
    public EventException (int eventExceptionKey,
            int companyKey,
            int eventObjKey,
            int occurrenceDate,
            String exceptionType,
            int newEventDate,
            int createdBy,
            java.sql.Timestamp createdAt)
    {
    	 this.eventExceptionKey = eventExceptionKey;
    	 this.companyKey = companyKey;
    	 this.eventObjKey = eventObjKey;
    	 this.occurrenceDate = occurrenceDate;
    	 this.exceptionType = exceptionType;
    	 this.newEventDate = newEventDate;
    	 this.createdBy = createdBy;
    	 this.createdAt = createdAt;
    }
    
    /**
     * Reads columns 1 to 8 by position, so the feeding query must select key, company, event,
     * occurrence date, type, new date, creator and creation time in exactly this order.
     */
    public EventException (ResultSet rs) throws SQLException
    {
    	CtuResultSetAdapter _rs = new CtuResultSetAdapter (rs);
    	eventExceptionKey = _rs.getInt(1);
    	companyKey = _rs.getInt(2);
    	eventObjKey = _rs.getInt(3);
    	occurrenceDate = _rs.getInt(4);
    	exceptionType = _rs.getString(5);
    	newEventDate = _rs.getInt(6);
    	createdBy = _rs.getInt(7);
    	createdAt = _rs.getTimestamp(8);
    }

	 public boolean isSkipped () {
	     // Putting the constant first makes a null exceptionType return false instead of throwing.
	     return EventException.TYPE_SKIPPED.equals (exceptionType);
	 }

	 public boolean isMoved () {
	     // A moved row whose newEventDate is 0 does not count as moved, so a row can be neither
	     // skipped nor moved.
	     return EventException.TYPE_MOVED.equals (exceptionType) && newEventDate > 0;
	 }

	 public CtuDate getNewCtuDate () {
	     // Wraps newEventDate without checking the type, so a skipped row still yields a CtuDate
	     // built from its stored value.
	     return new CtuDate (newEventDate);
	 }
    
    public int getEventExceptionKey() {
		return eventExceptionKey;
	}
	public void setEventExceptionKey(int eventExceptionKey) {
		this.eventExceptionKey = eventExceptionKey;
	}
	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public int getEventObjKey() {
		return eventObjKey;
	}
	public void setEventObjKey(int eventObjKey) {
		this.eventObjKey = eventObjKey;
	}
	public int getOccurrenceDate() {
		return occurrenceDate;
	}
	public void setOccurrenceDate(int occurrenceDate) {
		this.occurrenceDate = occurrenceDate;
	}
	public String getExceptionType() {
		// Null reads back as an empty string, so form output shows a blank rather than the text
		// null.
		return exceptionType == null ? "" : exceptionType;
	}
	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}
	public int getNewEventDate() {
		return newEventDate;
	}
	public void setNewEventDate(int newEventDate) {
		this.newEventDate = newEventDate;
	}
	public int getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}
	public java.sql.Timestamp getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(java.sql.Timestamp createdAt) {
		this.createdAt = createdAt;
	}
	/**
	 * -1 means the bean has no list position, and computeInputColumnName then adds no suffix.
	 */
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber (int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber () {
		return beanSerialNumber;
	}
	/**
	 * Property names passed to markLabel are kept here until toFormSetting turns them into marked
	 * labels on the FormSetting.
	 */
	private List<String> invalidFieldNames = new ArrayList <String> ();
	public void markLabel (String name) {
		this.invalidFieldNames.add (name);
	}
	private void markFormSettingLabel (FormSetting fs) {
		for (String label: this.invalidFieldNames) {
			fs.markLabel (computeInputColumnName (label));
		}
	}
	private PropertyUtilsBean pUtil = new PropertyUtilsBean ();

	/**
	 * Any failure gives an empty string, including an unknown property name or a null value whose
	 * toString throws.
	 */
	public String getValue (String name) {
		try {
			return pUtil.getSimpleProperty (this, name).toString ();

		} catch (Exception e) {
			return "";

		}
	}

	/**
	 * With serial -1 the converted name is used alone, and with serial 3 it gets the suffix _3,
	 * which keeps several beans on one form from sharing input names.
	 */
	private String computeInputColumnName (String propertyName) {

		if (this.beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName (propertyName);

		return CtuUtil.convertBeanPropertyNameToInputColumnName (propertyName) + "_" + this.beanSerialNumber;
	}
	/**
	 * Introspection also lists the derived getters isSkipped, isMoved and getNewCtuDate, plus the
	 * class property, so these are written too. If introspection throws, the remaining puts are
	 * skipped, but marked labels are still applied after the try block.
	 */
	public void toFormSetting (FormSetting fs) {

		try {
			PropertyDescriptor [] descriptors = pUtil.getPropertyDescriptors (this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors [i].getName ();
				String inputColumnName = this.computeInputColumnName (propertyName);
				fs.put (inputColumnName, this.getValue (propertyName));
			}
		} catch (Exception e) {

		}
		this.markFormSettingLabel (fs);
	}
	
	/**
	 * Leaves ints at 0 and references null, while beanSerialNumber stays -1.
	 */
	public EventException () { }
}
