/*
 * Form bean for a project's SPI settings: warning and reminding thresholds plus an option code,
 * loaded from a five-column JDBC row or created empty. toFormSetting() walks every bean property
 * through commons-beanutils and writes each value under an input column name, adding "_" and the
 * serial number when setBeanSerialNumber gave one. Names passed to markLabel() are collected and
 * flagged on the same FormSetting after the values.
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

public class SpiSetting implements FormBean{
	private int companyKey;
	private int projObjKey;
	private float warning;
	private float reminding;
	private int spiOption;
	
	/**
	 * Columns are positional: company key, project key, warning, reminding, option.
	 */
	public SpiSetting (ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.projObjKey = _rs.getInt(2);
		this.warning = _rs.getFloat(3);
		this.reminding = _rs.getFloat(4);
		this.spiOption = _rs.getInt(5);
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public float getWarning() {
		return warning;
	}

	public void setWarning(float warning) {
		this.warning = warning;
	}

	public float getReminding() {
		return reminding;
	}

	public void setReminding(float reminding) {
		this.reminding = reminding;
	}

	public int getSpiOption() {
		return spiOption;
	}

	public void setSpiOption(int spiOption) {
		this.spiOption = spiOption;
	}
    
    /**
     * 識別同一頁上的第幾個FormBean; -1 表示沒有序號.
     */
    private int beanSerialNumber = -1;
    @Override
    public void setBeanSerialNumber(int serialNumber) {
        beanSerialNumber = serialNumber;
    }
    //return -1 indicate no serial number
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    
    private List<String> invalidFieldNames = new ArrayList<String>();
    @Override
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String name : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(name));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    @Override
    public String getValue(String name) { // name: propertyName
        try {
            // A null property value throws on toString() and lands in the catch, so null and
            // unreadable properties both yield "".
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }
    //propertyName -> input column name, with "_" + serial number appended when a serial number is set
    private String computeInputColumnName(String propertyName) {
        // A negative serial number means a single bean on the page, so the converted name is used
        // without a suffix; with serial 2 the suffix "_2" is appended.
        if (beanSerialNumber < 0)
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        
        return new StringBuilder().append(CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)).append("_").append(beanSerialNumber).toString();
    }
    @Override
    public void toFormSetting(FormSetting fs) {
		try {
	        // Descriptors include every readable property, the "class" property from getClass()
	        // and beanSerialNumber among them, so each is written to the form.
	        PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
	        for (int i=0; i < descriptors.length; ++i) {
	            String propertyName = descriptors[i].getName();
	            String inputColumnName = computeInputColumnName(propertyName);
	            fs.put(inputColumnName, getValue(propertyName));
	        }
		} catch (Exception e) {}
        // Runs even if the loop was cut short by an exception, so invalid fields are always
        // flagged.
        markFormSettingLabel(fs);
    }
    public SpiSetting() {
    	
    }
    
    
    
}
