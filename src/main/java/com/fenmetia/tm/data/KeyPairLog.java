/*
 * Records when a key pair was produced for a company, built either from explicit values or from
 * the current row of a JDBC ResultSet. Its FormBean side works like the other form beans:
 * toFormSetting turns each readable property into an input column value, suffixed by
 * beanSerialNumber when that is 0 or more, then marks the columns for names passed to markLabel.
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

public class KeyPairLog implements FormBean {

    /** 產生時間 */
    private Timestamp produceTime;
    
     /** 公司代碼 */
    private int companyKey;
    
    public KeyPairLog(
              Timestamp produceTime,
              int companyKey)
    {
        this.produceTime = produceTime;
        this.companyKey = companyKey;
    }

    /**
     * Reads by column position through CtuResultSetAdapter, so the query's select list must put
     * the produce time first and the company key second.
     */
    public KeyPairLog(ResultSet rs) throws SQLException 
    {
         CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

         this.produceTime = _rs.getTimestamp(1);
         this.companyKey = _rs.getInt(2);
    }
    
    private void init()
    {
    }

	public Timestamp getProduceTime() {
		return produceTime;
	}

	public void setProduceTime(Timestamp produceTime) {
		this.produceTime = produceTime;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	
	/**
	 * -1 leaves column names unsuffixed; for example, serial 2 turns each converted name into that
	 * name plus "_2".
	 */
	private int beanSerialNumber = -1;
	
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	/**
	 * Holds property names, duplicates included; they are converted to column names only in
	 * markFormSettingLabel, using the serial number current at that time.
	 */
	private List<String> invalidFieldNames = new ArrayList<>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting fs) {
		for(String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try {
			// A null property value or an unknown name both land in the catch and yield "", as
			// with produceTime when it was never set.
			return pUtil.getSimpleProperty(this, name).toString();
		}catch(Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) 
					+ "_"
					+ this.beanSerialNumber;
		}
	}
	
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i=0; i<descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		}catch(Exception e) {}
		
		markFormSettingLabel(fs);
	}

	/**
	 * Leaves produceTime null and companyKey 0 until the setters run.
	 */
	public KeyPairLog() {
	}
}
