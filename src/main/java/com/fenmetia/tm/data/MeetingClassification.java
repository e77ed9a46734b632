/*
 * Holds one classification row of four positional columns and exposes it as a FormBean.
 * toFormSetting finds the bean properties by reflection, reads each one's text through getValue,
 * and puts it under the converted input column name, suffixed by the serial number when one is
 * set. It then marks the field names recorded through markLabel.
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class MeetingClassification implements FormBean {
    /**
     * Columns 1 to 4 are read by position; unlike the meeting's classification ID, this
     * classificationID is read as an int.
     */
    public MeetingClassification(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		classificationKey = _rs.getInt(1);
		classificationID = _rs.getInt(2);
		summary = _rs.getString(3);
		description = _rs.getString(4);
    }

    private int classificationKey;

    public int getClassificationKey() {
		return classificationKey;
	}

	public void setClassificationKey(int classificationKey) {
		this.classificationKey = classificationKey;
	}

    private int classificationID;

    public int getClassificationID() {
		return classificationID;
	}

	public void setClassificationID(int classificationID) {
		this.classificationID = classificationID;
	}

    private String summary;

    public String getSummary() {
		return summary == null ? "" : summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

    private String description;

    public String getDescription() {
		return description == null ? "" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

   /*
    * implementation of FormBean
    */
    private int beanSerialNumber = -1;
    /**
     * The serial is itself a readable bean property, so toFormSetting also puts it.
     */
    public void setBeanSerialNumber(int serialNumber) { beanSerialNumber = serialNumber; }
    public int getBeanSerialNumber() { return beanSerialNumber; }

    private List<String> invalidFieldNames = new ArrayList<String>();
    /**
     * Only records the name; the names are applied to a FormSetting at the end of toFormSetting
     * and are never cleared.
     */
    public void markLabel(String name) { invalidFieldNames.add(name); }
    private void markFormSettingLabel(FormSetting fs) {
        Iterator itr = invalidFieldNames.iterator();
        while (itr.hasNext()) 
            fs.markLabel(computeInputColumnName((String)itr.next()));
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) { return ""; }
    }

    /**
     * For example, with serial 1 a property's converted name gets "_1" appended; a negative serial
     * leaves it bare.
     */
    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0) 
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        else
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)+"_"+beanSerialNumber;
    }

    /**
     * Every readable property is put, including beanSerialNumber and the class property found by
     * introspection, not just the four columns. Values that cannot be read become "" through
     * getValue. Any exception stops the loop silently, and labels are still marked afterwards.
     */
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors((Object)this);
            for (int i = 0; i<descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception e) {}
        markFormSettingLabel(fs);
    }

	/**
	 * Leaves both int keys at 0 and both strings null, which the String getters report as "".
	 */
	public MeetingClassification() {}
}
