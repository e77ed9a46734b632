/*
 * Holds notification settings keyed by company key: owner and manager notify flags, owner and
 * manager push flags, and an issue type key. Each flag counts as on only when it equals "Y". As a
 * FormBean, toFormSetting copies every bean property that PropertyUtilsBean reports into a
 * FormSetting through getValue and computeInputColumnName, then applies the labels recorded by
 * markLabel. When a serial number is set, every column name gets "_" plus that number, so several
 * instances can share one FormSetting.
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

public class MarsSetting implements FormBean {
    
	private int companyKey;
    private String notifyIssueOwnerFlag;
    private String notifyIssueManagerFlag;
    private String pushIssueOwnerFlag;
    private String pushIssueManagerFlag;
    private int issueTypeKey;

    /**
     * Columns are read by position, 1 to 6, in field declaration order, so the query's select list
     * must follow that order.
     */
    public MarsSetting(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.companyKey = _rs.getInt(1);
        this.notifyIssueOwnerFlag = _rs.getString(2);
        this.notifyIssueManagerFlag = _rs.getString(3);
        this.pushIssueOwnerFlag = _rs.getString(4);
        this.pushIssueManagerFlag = _rs.getString(5);
        this.issueTypeKey = _rs.getInt(6);
    }
    
    public boolean notifyIssueOwner() {
        return notifyIssueOwnerFlag != null && notifyIssueOwnerFlag.equals("Y");
    }
	
	public boolean notifyIssueManager() {
		return notifyIssueManagerFlag != null && notifyIssueManagerFlag.equals("Y");
	}
	
	/**
	 * Both styles of check return false for null; calling equals on the literal replaces the
	 * explicit null test.
	 */
	public boolean pushNotifyIssueOwner() {
		return "Y".equals(pushIssueOwnerFlag);
	}

	public boolean pushNotifyIssueManager() {
		return "Y".equals(pushIssueManagerFlag);
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	/**
	 * Returning "" for null means toFormSetting writes an empty string for an unset flag.
	 */
	public String getNotifyIssueOwnerFlag() {
		return notifyIssueOwnerFlag == null ? "" : notifyIssueOwnerFlag;
	}

	public void setNotifyIssueOwnerFlag(String notifyIssueOwnerFlag) {
		this.notifyIssueOwnerFlag = notifyIssueOwnerFlag;
	}

	public String getNotifyIssueManagerFlag() {
		return notifyIssueManagerFlag == null ? "" : notifyIssueManagerFlag;
	}

	public void setNotifyIssueManagerFlag(String notifyIssueManagerFlag) {
		this.notifyIssueManagerFlag = notifyIssueManagerFlag;
	}

	public String getPushIssueOwnerFlag() {
		return pushIssueOwnerFlag == null ? "" : pushIssueOwnerFlag;
	}

	public void setPushIssueOwnerFlag(String pushIssueOwnerFlag) {
		this.pushIssueOwnerFlag = pushIssueOwnerFlag;
	}

	public String getPushIssueManagerFlag() {
		return pushIssueManagerFlag == null ? "" : pushIssueManagerFlag;
	}

	public void setPushIssueManagerFlag(String pushIssueManagerFlag) {
		this.pushIssueManagerFlag = pushIssueManagerFlag;
	}
    
    public int getIssueTypeKey() {
        return issueTypeKey;
    }

    public void setIssueTypeKey(int issueTypeKey) {
        this.issueTypeKey = issueTypeKey;
    }
    /* *
     * **********************************
     * *********  FormBean support ******
     * ********************************** 
     * *
     */
    private int beanSerialNumber = -1;
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    
    private List<String> invalidFieldNames = new ArrayList<String>();
    public void markLabel(String name) {
        invalidFieldNames.add(name);        
    }
    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel( computeInputColumnName(label));            
        }
    }
    
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    /**
     * Any reflection failure, or a null value whose toString throws, yields "".
     */
    public String getValue(String name) {
        try {                        
            Object obj = pUtil.getSimpleProperty(this, name);                                    
            return obj.toString();
        }
        catch (Exception e) {
            return "";
        }               
    }

    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0)  {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }
        else {
            return (CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber);
        }            
    }
    
    /**
     * PropertyUtilsBean reports every getter-backed property, including beanSerialNumber, and each
     * value is stored as getValue's string under the computed column name. For example, with
     * serial 1, companyKey is stored under its converted name plus "_1".
     */
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);                                    
            for (int i=0; i< descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put( inputColumnName, getValue(propertyName));                
            }
        }
        catch (Exception e) {

        }
        // Runs even when introspection threw partway, so recorded labels are still applied.
        markFormSettingLabel(fs);
    }

    public MarsSetting() {
    }
    
}
