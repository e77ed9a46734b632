/*
 * Row bean holding one person's booked hours on one date, filled from a query row by column
 * position or through setters. Its FormBean part copies readable properties into a FormSetting
 * under names suffixed by the bean serial number when that is 0 or above, and marks columns
 * flagged with markLabel.
 */
package com.fenmetia.tm.data;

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

public class HumanResourceReservation implements FormBean {
	private int userKey; 
	private String userName;
	private String userID;
	
	private int bookedDate;
	private float manHours;
	
	
	/**
	 * Reads columns 1 to 5 of the row the ResultSet is positioned on, in the order user key, user
	 * name, user ID, booked date, man hours; the query must select them in that order, and the
	 * caller moves the cursor.
	 */
	public HumanResourceReservation(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.userKey = _rs.getInt(1);
		this.userName = _rs.getString(2);
		this.userID = _rs.getString(3);
		this.bookedDate = _rs.getInt(4);
		this.manHours = _rs.getFloat(5);
	}
	
	public int getUserKey() {
		return userKey;
	}
	
	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}
	
	public String getUserName() {
		return userName == null ? "" : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserID() {
		return userID == null ? "" : userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	
	public int getBookedDate() {
		return bookedDate;
	}
	public void setBookedDate(int bookedDate) {
		this.bookedDate = bookedDate;
	}
	public float getManHours() {
		return manHours;
	}
	public void setManHours(float manHours) {
		this.manHours = manHours;
	}

	//-------------------------------------------------------------
	//  interface FormBean
	//-------------------------------------------------------------
	//fields and methods
	private int beanSerialNumber = -1;
	/**
	 * Leave this at -1 for a single bean; set it to each row's index when several beans fill one
	 * form, so their columns differ.
	 */
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}
	
	/**
	 * Property names flagged as invalid; they are turned into column names only when toFormSetting
	 * runs.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
	
	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting fs) {
		for (String label: invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}	
	

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * A null property, an unknown name or a getter that throws gives "" instead of an exception.
	 */
	public String getValue(String name) {
		try {
			return this.pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		} // end of catch
	}
	
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}
	
	/**
	 * Labels are marked after the loop and outside the try, so flagged columns are marked even
	 * when introspection fails.
	 */
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = this.computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			} // end of for
		} catch (Exception e) {
			// introspection failures are ignored
		} 
		markFormSettingLabel(fs);
	}// end of public void toFormSetting(FormSetting fs)
	
	public HumanResourceReservation() {
	}
	
}
