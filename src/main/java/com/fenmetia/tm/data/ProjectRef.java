/*
 * Holds a project's key, name and archive flag from the first three result-set columns. It copies
 * them to the form layer with the same serial-suffixed property scheme as ProjectBaseBrief:
 * markLabel records names, and toFormSetting writes every property and then marks those names.
 * String getters return "" for null.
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

public class ProjectRef implements FormBean {
	private int projObjKey;
	private String projName;
	private String isArchivedFlag;
    /**
     * Reads columns 1 to 3 strictly by position, so the query must select key, name and flag in
     * that order.
     */
    public ProjectRef(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.projObjKey = _rs.getInt(1);
        this.projName = _rs.getString(2);
        this.isArchivedFlag = _rs.getString(3);
    }

    /**
     * Only the exact string "Y" counts as archived; null, "y", "N" and anything else give false.
     * As an is-getter it also forms an archived property, which toFormSetting writes as "true" or
     * "false".
     */
    public boolean isArchived() {
        return "Y".equals(isArchivedFlag);
    }

	public int getProjObjKey() {
		return projObjKey;
	}
	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}
	public String getProjName() {
		return projName == null ? "" : projName;
	}
	public void setProjName(String projName) {
		this.projName = projName;
	}
	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}
	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

    /**
     * -1 leaves input column names unsuffixed; 0 or more appends "_n".
     */
    private int beanSerialNumber = -1;
    
    @Override
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }
    
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    
    private List<String> invalidFieldNames = new ArrayList<String>();
    
    @Override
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
     * Returns "" when the property is unknown, has no getter or evaluates to null, because every
     * exception is swallowed.
     */
    @Override
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }
    
    private String computeInputColumnName(String propertyName) {
    	 if (beanSerialNumber < 0) {
             return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
         } else {
             return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
         } 
    }
 
    /**
     * A failure partway through the loop keeps the entries already written. Recorded labels are
     * still marked, because marking runs after the try block.
     */
    @Override
    public void toFormSetting(FormSetting fs){
        try {
        	PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName,  getValue(propertyName));
            }
        } catch (Exception e) {//do nothing
        }
        markFormSettingLabel(fs);
    }
	public ProjectRef() {
		super();
	}
    
}
