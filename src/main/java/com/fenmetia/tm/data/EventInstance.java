/*
 * Pairs one date with one Event to stand for a single occurrence, and orders such pairs for
 * sorting. compareTo compares the dates' YYYYMMDD integers first and falls back to the events'
 * start times. The same serial-number, label and property-copy plumbing as the other form beans
 * lets an occurrence be shown on a form.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * A single resolved occurrence of an event on a given date.
 * Instances order by date, then by the event's start time.
 */
public class EventInstance implements FormBean, Comparable {

	 private CtuDate date;
	 private Event event;
    
    public EventInstance (CtuDate date, Event event) {
        this.date = date;
        this.event = event;
    }

	 /**
	  * Subtracting YYYYMMDD ints gives the right sign because these values grow with the date and
	  * their difference cannot overflow an int. Ties on the same day go to getStartTime. A null
	  * date or event, or an argument that is not an EventInstance, throws.
	  */
	 public int compareTo (Object o) {
	     EventInstance ev2 = (EventInstance) o;
	     int d1 = this.date.getYYYYMMDD ();
	     int d2 = ev2.date.getYYYYMMDD ();
	     if (d1 != d2) return d1 - d2;
	     return this.event.getStartTime () - ev2.event.getStartTime ();
	 }

	public CtuDate getDate() {
		return date;
	}

	public void setDate(CtuDate date) {
		this.date = date;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	private int beanSerialNumber = -1;
	public void setBeanSerialNumber (int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber () {
		return beanSerialNumber;
	}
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
	 * Returns an empty string on any error, such as when the date or event property is null.
	 */
	public String getValue (String name) {
		try {
			return pUtil.getSimpleProperty (this, name).toString ();

		} catch (Exception e) {
			return "";

		}
	}

	private String computeInputColumnName (String propertyName) {

		if (this.beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName (propertyName);

		return CtuUtil.convertBeanPropertyNameToInputColumnName (propertyName) + "_" + this.beanSerialNumber;
	}
	/**
	 * The date and event are each written as one value through their toString, not field by field.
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
	 * Leaves date and event null, so compareTo throws until both are set.
	 */
	public EventInstance () { }
}
