/*
 * Holds one modification-log entry for a material, filled through setters or positionally from a
 * JDBC row, and copies itself into a form through the FormBean methods. toFormSetting walks every
 * readable bean property, turns each name into an input column name, stores the property's string
 * value, and then marks as labels the names collected by markLabel. The serial number and the
 * marked names are shared state read during toFormSetting, so both should be set before it runs.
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class MaterialModLog implements FormBean {
	
	private int modLogKey;
	private int materialKey;
	private Timestamp modifiedAt;
	private int modifiedBy;
	private String idOfModifier;
	private String nameOfModifier; 
	private String reason;
	
	public MaterialModLog() {
	}
	
	/**
	 * Reads columns strictly by position 1 to 7 through the adapter, so the query must select key,
	 * material key, timestamp, modifier key, modifier id, modifier name and reason in that order.
	 */
	public MaterialModLog(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);  
		
		this.modLogKey = _rs.getInt(1);
		this.materialKey = _rs.getInt(2);
		this.modifiedAt = _rs.getTimestamp(3);
		this.modifiedBy = _rs.getInt(4);
		this.idOfModifier = _rs.getString(5);
		this.nameOfModifier = _rs.getString(6);
		this.reason = _rs.getString(7);
		
	}

	public int getModLogKey() {
		return modLogKey;
	}

	public void setModLogKey(int modLogKey) {
		this.modLogKey = modLogKey;
	}

	public int getMaterialKey() {
		return materialKey;
	}

	public void setMaterialKey(int materialKey) {
		this.materialKey = materialKey;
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

	public String getIdOfModifier() {
		// Null is reported as an empty string here and in the other two string getters, so form
		// values for these never come out as "null".
		return (idOfModifier == null ? "" : idOfModifier);
	}

	public void setIdOfModifier(String idOfModifier) {
		this.idOfModifier = idOfModifier;
	}

	public String getNameOfModifier() {
		return (nameOfModifier == null ? "" : nameOfModifier);
	}

	public void setNameOfModifier(String nameOfModifier) {
		this.nameOfModifier = nameOfModifier;
	}

	public String getReason() {
		return (reason == null ? "" : reason);
	}

	public void setReason(String reason) {
		this.reason = reason;
	}



	/*
	 * form setting management
	 */
	//form setting implements
	private int beanSerialNumber = -1;
	/**
	 * A negative serial number, the default -1, means input column names get no suffix; see
	 * computeInputColumnName.
	 */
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
    /**
     * Names are appended as given, duplicates included, and are converted to column names only
     * when toFormSetting runs, using the serial number current at that time.
     */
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
	 * Calls the property's getter and returns its toString; a missing property or a null value,
	 * such as an unset modifiedAt, throws and is turned into an empty string.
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
	 * With serial number 3, property "reason" becomes the converted name followed by "_3"; with -1
	 * only the converted name is used.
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
		// Runs even when property copying above threw, so collected labels are still marked; a
		// failure part-way leaves the earlier puts in place.
		markFormSettingLabel(fs);
	}
}
