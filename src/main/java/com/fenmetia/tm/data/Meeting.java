/*
 * Groups a meeting's base record with its attendant, discussion and attachment lists and exposes
 * them to forms through FormBean. toFormSetting reads every bean property by introspection, so the
 * lists appear as their toString text, and then marks the labels recorded by markLabel under names
 * suffixed with the serial number when it is not negative.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class Meeting implements FormBean  {
	
	private MeetingBase meetingBase;
	private List attendants ;
	private List discussions ;
	private List attachments ;
	public Meeting() {
	}
	/**
	 * The lists are stored as the references passed in, so later changes made through those
	 * references show up here.
	 */
	public Meeting(MeetingBase meetingBase, List attendants, List discussions,
			List attachments) {
		this.meetingBase = meetingBase;
		this.attendants = attendants;
		this.discussions = discussions;
		this.attachments = attachments;
	}
	
	
            /**
             * Delegates to the base record, so meetingBase must be set first; the no-arg
             * constructor leaves it null.
             */
            public boolean isProjectMeeting(){
                return meetingBase.isProjectMeeting();
            
            }

	public MeetingBase getMeetingBase() {
		return meetingBase;
	}
	public void setMeetingBase(MeetingBase meetingBase) {
		this.meetingBase = meetingBase;
	}
	public List getAttendants() {
		return attendants;
	}
	public void setAttendants(List attendants) {
		this.attendants = attendants;
	}
	public List getDiscussions() {
		return discussions;
	}
	public void setDiscussions(List discussions) {
		this.discussions = discussions;
	}
	public List getAttachments() {
		return attachments;
	}
	public void setAttachments(List attachments) {
		this.attachments = attachments;
	}

	//form setting implements
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}
	
    /*******************************
     * Invalid Fields Implementation
     *******************************/
    private List<String> invalidFieldNames = new ArrayList<String>();
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }
    private void markFormSettingLabel(FormSetting fs) {
        Iterator<String> iter = invalidFieldNames.iterator();
        while(iter.hasNext()) {
            String label = iter.next();
            fs.markLabel(computeInputColumnName(label));
        }
    }
    
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * When meetingBase is null, reading projectMeeting this way throws and yields an empty string
	 * instead of failing the form copy.
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString() ;
		}
		catch (Exception e) {
			return "" ;
		}
	}
	/**
	 * For property "attendants" and serial number 2, the converted name gets "_2" appended; a
	 * negative number adds nothing.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) ;
		}
		else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)
				+"_"+ beanSerialNumber ;
		}
	}
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] prop = pUtil.getPropertyDescriptors(this) ;
			for (int i = 0; i <  prop.length; i++) {
				String propertyName = prop[i].getName() ;
				String inputColumnName = computeInputColumnName(propertyName) ;
				fs.put(inputColumnName, getValue(propertyName)) ;
			}
		}
		catch (Exception e) { }
		// Marked after the values, and also when copying them threw.
		markFormSettingLabel(fs);
	}
	
}
