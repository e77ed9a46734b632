/*
 * Holds one modification-log row: which object was changed, when, by whom and why. It is filled
 * either from a result set by column position or through setters after the no-arg constructor. As
 * a `FormBean`, `toFormSetting` introspects its own readable properties and copies each value as a
 * string into a `FormSetting`. Each value goes under a column name derived from the property name,
 * plus a serial suffix when one is set. Labels recorded earlier through `markLabel` are then
 * flagged on the same form.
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

public class MarsModLog implements FormBean {

    private int modLogKey;
    private int marsObjKey;
    private Timestamp modifiedAt;
    private int modifiedBy;
    private String modifiedByName;
    private String modifiedById;
    private String reason;

    /**
     * Columns are read by position 1–7, so the query's select list must keep exactly this order.
     */
    public MarsModLog(ResultSet rs) throws SQLException {

        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        modLogKey = _rs.getInt(1);
        marsObjKey = _rs.getInt(2);
        modifiedAt = _rs.getTimestamp(3);
        modifiedBy = _rs.getInt(4);
        modifiedByName = _rs.getString(5);
        modifiedById = _rs.getString(6);
        reason = _rs.getString(7);
    }

    public int getModLogKey() {
        return modLogKey;
    }

    public void setModLogKey(int modLogKey) {
        this.modLogKey = modLogKey;
    }

    public int getMarsObjKey() {
        return marsObjKey;
    }

    public void setMarsObjKey(int marsObjKey) {
        this.marsObjKey = marsObjKey;
    }

    public Timestamp getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(Timestamp modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public int getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(int modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getModifiedByName() {
        // The String getters turn null into "", so form values built from them are never null.
        return (modifiedByName == null) ? "" : modifiedByName;
    }

    public void setModifiedByName(String modifiedByName) {
        this.modifiedByName = modifiedByName;
    }

    public String getModifiedById() {
        return (modifiedById == null) ? "" : modifiedById;
    }

    public void setModifiedById(String modifiedById) {
        this.modifiedById = modifiedById;
    }

    public String getReason() {
        return (reason == null) ? "" : reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    //
    // 實作FormBean的function
    //
    private int beanSerialNumber = -1;

    /**
     * −1 means no suffix. A value of 0 or more appends "_n" to every column name, letting several
     * beans share one form.
     */
    public void setBeanSerialNumber(int serialNumber) {
        beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();

    /**
     * Property names are stored as given and converted to column names only in `toFormSetting`, so
     * a serial number set later still applies to them.
     */
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Get value by property name
	 */
	public String getValue(String name) {
		try {
			// A null property value makes `toString` throw. That exception, like one for an
			// unknown name, is caught and yields "". A null `modifiedAt` therefore becomes "".
			return pUtil.getSimpleProperty(this, name).toString();
		} catch(Exception e) {
            return "";
		}
	}

    private String computeInputColumnName(String propertyName) {
        // For example, serial 2 gives the converted name followed by "_2", while serial −1 gives
        // the converted name alone.
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    }

    public void toFormSetting(FormSetting fs) {
        
        try {
            // Introspection also reports the `class` property from `getClass` and
            // `beanSerialNumber`, so those are written to the form as well.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for(int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                // Any exception ends the loop silently and leaves the remaining properties
                // unwritten.
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch(Exception e) {
            //Unexpected exception
        }

        // Marks are applied even if the property copy above failed part way.
        markFormSettingLabel(fs);
    }

    /**
     * Leaves the numeric fields at 0 and the other fields null until setters or form binding fill
     * them.
     */
    public MarsModLog() {}
}
