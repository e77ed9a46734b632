/*
 * Represents one trigger log row built from a ResultSet, holding the log, company and object keys,
 * the time and the user who triggered it, and an action text. Its string getters turn null into an
 * empty string. Through FormBean it copies every readable property into a FormSetting under column
 * names derived from the property names, suffixed with the bean serial number when that is zero or
 * more, and afterwards marks the input columns of any labels recorded earlier through markLabel.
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

public class TriggerLog implements FormBean {

	/**
	 * Reads the first eight columns strictly by position, in field order from triggerLogKey to
	 * action, so the query's select list must keep that order and count.
	 */
	public TriggerLog(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		int idx = 1;
		this.triggerLogKey = _rs.getInt(idx++);
		this.companyKey = _rs.getInt(idx++);
		this.objKey = _rs.getInt(idx++);
		this.triggeredAt = _rs.getTimestamp(idx++);
		this.triggeredBy = _rs.getInt(idx++);
		this.triggeredByID = _rs.getString(idx++);
		this.triggeredByName = _rs.getString(idx++);
		this.action = _rs.getString(idx++);
	}

	public int getTriggerLogKey() {
		return this.triggerLogKey;
	}

	public void setTriggerLogKey(int triggerLogKey) {
		this.triggerLogKey = triggerLogKey;
	}

	public int getCompanyKey() {
		return this.companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getObjKey() {
		return this.objKey;
	}

	public void setObjKey(int objKey) {
		this.objKey = objKey;
	}

	public Timestamp getTriggeredAt() {
		return this.triggeredAt;
	}

	public void setTriggeredAt(Timestamp triggeredAt) {
		this.triggeredAt = triggeredAt;
	}

	public int getTriggeredBy() {
		return this.triggeredBy;
	}

	public void setTriggeredBy(int triggeredBy) {
		this.triggeredBy = triggeredBy;
	}

	public String getTriggeredByID() {
		return (this.triggeredByID == null) ? "" : this.triggeredByID;
	}

	public void setTriggeredByID(String triggeredByID) {
		this.triggeredByID = triggeredByID;
	}

	public String getTriggeredByName() {
		return (this.triggeredByName == null) ? "" : this.triggeredByName;
	}

	public void setTriggeredByName(String triggeredByName) {
		this.triggeredByName = triggeredByName;
	}

	public String getAction() {
		return (this.action == null) ? "" : this.action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/* Implementation of the interface FormBean - begin */
	
	private int beanSerialNumber = -1;

	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();

	/**
	 * Names are kept in call order, duplicates included, and reach a FormSetting only when
	 * toFormSetting runs, so marks made after that call are not applied to it.
	 */
	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil =  new PropertyUtilsBean();

	/**
	 * getSimpleProperty reads the named property by reflection; a null value makes toString throw,
	 * which the catch turns into "", as it does for an unknown name.
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * For example, serial -1 gives the converted name unchanged, while serial 0 gives it with "_0"
	 * appended.
	 */
	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}

	/**
	 * A failure in the reflection loop is swallowed, leaving whatever columns were already put,
	 * and label marking still runs after it.
	 */
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {}
		this.markFormSettingLabel(fs);
	}
	
	/* Implementation of the interface FormBean - end */

	private int triggerLogKey;
	private int companyKey;
	private int objKey;
	private Timestamp triggeredAt;
	private int triggeredBy;
	private String triggeredByID;
	private String triggeredByName;
	private String action;

	public TriggerLog() {
	}

}
