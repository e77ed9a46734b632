/*
 * Holds one batch file upload record: company, project and object keys, comma-separated lists of
 * document keys and locked document keys, the creator, start and finish times, and email
 * notification settings. It is loaded from a query row and exposes the key lists as tokens plus a
 * notification-flag test. It feeds the form layer through toFormSetting, which writes each bean
 * property as text under a name suffixed with the serial number when one is set.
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

public class BatchFileUploadRecord implements FormBean {
	private int uploadKey;
	private int companyKey;
	private int projObjKey;
	private int objKey;
	private String docObjKeys;
	private String docObjKeysLocked;
	private int createdBy;
	private Timestamp beginAt;
	private Timestamp finishAt;
	private String emailNotificationFlag;
	private String emailTo;
	private String emailList;
	private String emailSubject;
	private String emailBody;
	
	/**
	 * Reads columns strictly by position 1 to 14, in declared field order, so the query must
	 * select them in exactly that sequence.
	 */
	public BatchFileUploadRecord(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		uploadKey = _rs.getInt(1);
		companyKey = _rs.getInt(2);
	    projObjKey = _rs.getInt(3);
	    objKey = _rs.getInt(4);
	    docObjKeys = _rs.getString(5);
	    docObjKeysLocked = _rs.getString(6);
	    createdBy = _rs.getInt(7);
	    beginAt = _rs.getTimestamp(8);
	    finishAt = _rs.getTimestamp(9);
	    emailNotificationFlag = _rs.getString(10);
	    emailTo = _rs.getString(11);
	    emailList = _rs.getString(12);
	    emailSubject = _rs.getString(13);
	    emailBody = _rs.getString(14);
	}

	/**
	 * Splits the raw docObjKeys on commas with CtuUtil.makeTokens; it reads the field, not the
	 * null-safe getter, and returns an untyped List. Being a getter, it also makes docObjKeyList a
	 * bean property, so toFormSetting writes that list's toString too.
	 */
	public List getDocObjKeyList() {
		List docKeyList = CtuUtil.makeTokens(docObjKeys, ",");
		return docKeyList;
	}
	
	/**
	 * Applies the same comma split to docObjKeysLocked, which is stored apart from docObjKeys;
	 * nothing here checks how the two lists relate.
	 */
	public List getLockedDocObjKeyList() {
		List docKeyList = CtuUtil.makeTokens(docObjKeysLocked, ",");
		return docKeyList;
	}
	
	/**
	 * Only an exact "Y" returns true; "y", "N", "" and null all return false.
	 */
	public boolean needToSendEmailNotification() {
		return (emailNotificationFlag != null && emailNotificationFlag.equals("Y"));
	}
	
	public int getUploadKey() {
		return this.uploadKey;
	}
	
	public void setUploadKey(int uploadKey) {
		this.uploadKey = uploadKey;
	}
	
	public int getCompanyKey() {
		return this.companyKey;
	}
	
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	
    public int getProjObjKey() {
        return this.projObjKey;
    }
    
    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    public int getObjKey() {
        return this.objKey;
    }
    
    public void setObjKey(int objKey) {
        this.objKey = objKey;
    }

    public String getDocObjKeys() {
		return (this.docObjKeys == null ? "" : this.docObjKeys);
	}
	
	public void setDocObjKeys(String docObjKeys) {
		this.docObjKeys = docObjKeys;
	}

	public String getDocObjKeysLocked() {
		return (this.docObjKeysLocked == null ? "" : this.docObjKeysLocked);
	}

	public void setDocObjKeysLocked(String docObjKeysLocked) {
		this.docObjKeysLocked = docObjKeysLocked;
	}
	
	public int getCreatedBy() {
		return this.createdBy;
	}
	
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}
	
	/**
	 * Timestamps are returned as stored and may be null; getValue turns a null timestamp into "".
	 */
	public Timestamp getBeginAt() {
		return this.beginAt;
	}
	
	public void setBeginAt(Timestamp beginAt) {
		this.beginAt = beginAt;
	}
	
	public Timestamp getFinishAt() {
		return this.finishAt;
	}
	
	public void setFinishAt(Timestamp finishAt) {
		this.finishAt = finishAt;
	}

	public String getEmailNotificationFlag() {
		return (this.emailNotificationFlag == null ? "" : this.emailNotificationFlag);
	}
	
	public void setEmailNotificationFlag(String emailNotificationFlag) {
		this.emailNotificationFlag = emailNotificationFlag;
	}
	
	public String getEmailTo() {
		return (this.emailTo == null ? "" : this.emailTo);
	}
	
	public void setEmailTo(String emailTo) {
		this.emailTo = emailTo;
	}
	
	public String getEmailList() {
		return (this.emailList == null ? "" : this.emailList);
	}
	
	public void setEmailList(String emailList) {
		this.emailList = emailList;
	}
	
	public String getEmailSubject() {
		return (this.emailSubject == null ? "" : this.emailSubject);
	}
	
	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}
	
	public String getEmailBody() {
		return (this.emailBody == null ? "" : this.emailBody);
	}
	
	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}
	
    /**
     * A value of -1 means the input names get no suffix. A value of 0 or more appends "_" and the
     * number, so with serial 0, projObjKey maps to its converted name plus "_0".
     */
    private int beanSerialNumber = -1;
    
    @Override
    public void setBeanSerialNumber(int serialNumber) {
        beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    
    /**
     * Names given to markLabel are stored unsuffixed and only turned into input names when
     * toFormSetting runs; duplicates are kept.
     */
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
     * Any failure yields "", including a null property value, since calling toString on it throws
     * inside the try.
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
        if (beanSerialNumber < 0) return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        else return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }
    
    /**
     * If the descriptor lookup or any put throws, the remaining properties are skipped silently,
     * but label marking after the try still runs.
     */
    @Override
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, this.getValue(propertyName));
            }
        } catch (Exception ignored) {
        }
        markFormSettingLabel(fs);
    }

    /**
     * Leaves the keys at 0 and the strings and timestamps null, so the string getters return ""
     * and needToSendEmailNotification returns false.
     */
    public BatchFileUploadRecord() {
    }
}
