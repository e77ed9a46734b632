/*
 * Holds one row linking an issue type to a process, read by column position from a JDBC ResultSet,
 * and turns its flag columns into booleans. As a FormBean, toFormSetting introspects every
 * readable property with Commons BeanUtils. It stores each value as text under an input column
 * name, suffixed with the serial number when one is set. It then marks the field names gathered by
 * markLabel, so the serial number and the marks must be set first.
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

public class IssueProcess implements FormBean {
    private int issueTypeKey;
    private int processKey;
    private String processName;
	private String isAppliedForFlag; //'D' applied for document;
    private String isDefaultProcessFlag;
    private String sendEmailNotifyFlag;
    private String isAppliedSignatureFlag;

    /**
     * Reads columns 1 to 7 by position: issue type key, process key, name, applied-for flag,
     * default flag, email flag, signature flag.
     */
    public IssueProcess(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        issueTypeKey     = _rs.getInt(1);
        processKey       = _rs.getInt(2);
        processName      = _rs.getString(3);
        isAppliedForFlag = _rs.getString(4);
        isDefaultProcessFlag = _rs.getString(5);
		sendEmailNotifyFlag = _rs.getString(6);
        isAppliedSignatureFlag = _rs.getString(7);
    }

    /**
     * Uses "Y".equals, so a null flag reads as false instead of throwing.
     */
    public boolean isDefaultProcess() {
        return "Y".equals(isDefaultProcessFlag);
    }

    /**
     * Not named like a bean getter, so unlike isDefaultProcess and isAppliedForDoc it produces no
     * entry in toFormSetting.
     */
    public boolean sendEmailNotify() {
        return "Y".equals(sendEmailNotifyFlag);
    }

	public boolean isAppliedForDoc() {
		return "D".equals(isAppliedForFlag);
	}

    public int getIssueTypeKey() {
        return issueTypeKey;
    }

    public void setIssueTypeKey(int issueTypeKey) {
        this.issueTypeKey = issueTypeKey;
    }


    public int getProcessKey() {
        return processKey;
    }

    public void setProcessKey(int processKey) {
        this.processKey = processKey;
    }


    /**
     * Returns an empty string for null so form values never hold null; the stored field is left
     * unchanged.
     */
    public String getProcessName() {
        return processName == null? "" : processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

	public String getIsAppliedForFlag() {
		return isAppliedForFlag == null? "" : isAppliedForFlag;
	}

	public void setIsAppliedForFlag(String isAppliedForFlag) {
		this.isAppliedForFlag = isAppliedForFlag;
	}

	public String getIsDefaultProcessFlag() {
        return isDefaultProcessFlag == null? "" : isDefaultProcessFlag;
    }

    public void setIsDefaultProcessFlag(String isDefaultProcessFlag) {
        this.isDefaultProcessFlag = isDefaultProcessFlag;
    }

    public String getSendEmailNotifyFlag() {
		return sendEmailNotifyFlag == null? "" : sendEmailNotifyFlag;
	}

	public void setSendEmailNotifyFlag(String sendEmailNotifyFlag) {
		this.sendEmailNotifyFlag = sendEmailNotifyFlag;
	}

	public String getIsAppliedSignatureFlag() {
        return isAppliedSignatureFlag == null? "" : isAppliedSignatureFlag;
    }

    public void setIsAppliedSignatureFlag(String isAppliedSignatureFlag) {
        this.isAppliedSignatureFlag = isAppliedSignatureFlag;
    }

	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Duplicates are kept, so a name passed to markLabel twice is marked twice.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label: invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try {
			// An unknown property name, a throwing getter or a null value all land in the catch
			// and return an empty string.
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		// Only negative serials drop the suffix: -1 gives the bare converted name, while 0 gives
		// it plus "_0".
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) +
					"_" + beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

			for (int i=0; i< descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {

		}
		// Sits outside the try, so marks are applied even when introspection fails partway and
		// only some values were stored.
		markFormSettingLabel(fs);
	}

	public IssueProcess() {
	}
}
