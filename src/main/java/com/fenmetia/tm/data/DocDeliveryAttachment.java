/*
 * Carries one delivery attachment record: keys, creator, timestamps, size, summary, app data, and
 * lock and delete flags. It is filled from a JDBC row by column position, or through setters after
 * the no-argument constructor. As a FormBean it exports every readable bean property into a
 * FormSetting under an input column name, optionally suffixed with a serial number, and then marks
 * the labels of fields recorded as invalid. setBeanSerialNumber and markLabel must be called
 * before toFormSetting, because the names are computed during the export.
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

public class DocDeliveryAttachment implements FormBean {
	
	private int companyKey;
	private int attachObjKey;
	private int rootObjKey;
	private int parentObjKey;
	private int createdBy;
	private String createdByID;
	private String createdByName;
	private Timestamp createdAt;
	private Timestamp lastModifiedAt;
	private int fileSize;
	private String summary;
	private String appLongData;
	private String appShortData;
	private String isLockedFlag;
	private String lockedBy;
	private String lockedByID;
	private String lockedByName;
	private String isDeletedFlag;
	private String isAfterWorkflow;
	
	
	/**
	 * Reads columns 1 to 19 by position, in the order the fields are declared. The query must
	 * select them in exactly that order.
	 */
	public DocDeliveryAttachment(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		companyKey=_rs.getInt(1);
		attachObjKey=_rs.getInt(2);
		rootObjKey=_rs.getInt(3);
		parentObjKey=_rs.getInt(4);
		createdBy=_rs.getInt(5);
		createdByID=_rs.getString(6);
		createdByName=_rs.getString(7);
		createdAt=_rs.getTimestamp(8);
		lastModifiedAt=_rs.getTimestamp(9);
		fileSize=_rs.getInt(10);
		summary=_rs.getString(11);
		appLongData=_rs.getString(12);
		appShortData=_rs.getString(13);
		isLockedFlag=_rs.getString(14);
		lockedBy=_rs.getString(15);
		lockedByID=_rs.getString(16);
		lockedByName=_rs.getString(17);
		isDeletedFlag=_rs.getString(18);
		isAfterWorkflow=_rs.getString(19);
	}
	
	
	/**
	 * Both flag tests accept only an exact "Y". Null or a lowercase "y" gives false.
	 */
	public boolean isDeleted() {
		return isDeletedFlag!=null && isDeletedFlag.equals("Y");
	}
	public boolean isLocked() {
		return isLockedFlag!=null && isLockedFlag.equals("Y");
	}
	
	public int getCompanyKey() { 
		return companyKey; 
	}
	
	public void setCompanyKey(int companyKey) { 
		this.companyKey = companyKey; 
	}
	
	public int getAttachObjKey() { 
		return attachObjKey; 
	}
	
	public void setAttachObjKey(int attachObjKey) { 
		this.attachObjKey = attachObjKey; 
	}
	
	public int getRootObjKey() { 
		return rootObjKey; 
	}
	
	public void setRootObjKey(int rootObjKey) { 
		this.rootObjKey = rootObjKey; 
	}
	
	public int getParentObjKey() { 
		return parentObjKey; 
	}
	
	public void setParentObjKey(int parentObjKey) { 
		this.parentObjKey = parentObjKey; 
	}
	
	public int getCreatedBy() { 
		return createdBy; 
	}
	
	public void setCreatedBy(int createdBy) { 
		this.createdBy = createdBy; 
	}
	
	/**
	 * Like the other String getters here, this returns "" in place of null, so the form export and
	 * callers see empty text rather than null.
	 */
	public String getCreatedByID() { 
		return createdByID==null ? "" : createdByID; 
	}
	
	public void setCreatedByID(String createdByID) { 
		this.createdByID = createdByID; 
	}
	
	public String getCreatedByName() { 
		return createdByName==null ? "" : createdByName; 
	}
	
	public void setCreatedByName(String createdByName) { 
		this.createdByName = createdByName; 
	}
	
	/**
	 * The timestamps are returned as they are and may be null. getValue then yields "" for them.
	 */
	public Timestamp getCreatedAt() { 
		return createdAt; 
	}
	
	public void setCreatedAt(Timestamp createdAt) { 
		this.createdAt = createdAt; 
	}
	
	public Timestamp getLastModifiedAt() { 
		return lastModifiedAt; 
	}
	
	public void setLastModifiedAt(Timestamp lastModifiedAt) { 
		this.lastModifiedAt = lastModifiedAt; 
	}
	
	public int getFileSize() { 
		return fileSize; 
	}
	
	public void setFileSize(int fileSize) { 
		this.fileSize = fileSize; 
	}
	
	public String getSummary() { 
		return summary==null ? "" : summary; 
	}
	
	public void setSummary(String summary) { 
		this.summary = summary; 
	}
	
	public String getAppLongData() { 
		return appLongData==null ? "" : appLongData; 
	}
	
	public void setAppLongData(String appLongData) { 
		this.appLongData = appLongData; 
	}
	
	public String getAppShortData() { 
		return appShortData==null ? "" : appShortData; 
	}
	
	public void setAppShortData(String appShortData) { 
		this.appShortData = appShortData; 
	}
	
	public String getIsLockedFlag() { 
		return isLockedFlag==null ? "" : isLockedFlag; 
	}
	
	public void setIsLockedFlag(String isLockedFlag) { 
		this.isLockedFlag = isLockedFlag; 
	}
	
	public String getLockedBy() { 
		return lockedBy==null ? "" : lockedBy; 
	}
	
	public void setLockedBy(String lockedBy) { 
		this.lockedBy = lockedBy; 
	}
	
	public String getLockedByID() { 
		return lockedByID==null ? "" : lockedByID; 
	}
	
	public void setLockedByID(String lockedByID) { 
		this.lockedByID = lockedByID; 
	}
	
	public String getLockedByName() { 
		return lockedByName==null ? "" : lockedByName; 
	}
	
	public void setLockedByName(String lockedByName) { 
		this.lockedByName = lockedByName; 
	}
	
	public String getIsDeletedFlag() { 
		return isDeletedFlag==null ? "" : isDeletedFlag; 
	}
	
	public void setIsDeletedFlag(String isDeletedFlag) { 
		this.isDeletedFlag = isDeletedFlag; 
	}
	
	public String getIsAfterWorkflow() { 
		return isAfterWorkflow==null ? "" : isAfterWorkflow; 
	}
	
	public void setIsAfterWorkflow(String isAfterWorkflow) { 
		this.isAfterWorkflow = isAfterWorkflow; 
	}
	

	/**
	 * -1 means no serial number, and computeInputColumnName then uses the plain column name with
	 * no suffix.
	 */
	private int beanSerialNumber = -1;
	@Override  public void setBeanSerialNumber(int serialNumber) { beanSerialNumber=serialNumber; }
	public int getBeanSerialNumber() { return beanSerialNumber; }

	/**
	 * Holds the property names passed to markLabel. Duplicates are kept, so the same label may be
	 * marked more than once.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
	@Override  public void markLabel(String name) { invalidFieldNames.add(name); }
	
	/**
	 * Marks each label through the same name computation that toFormSetting uses, so a mark lands
	 * on the key that was actually put.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for(String label : invalidFieldNames)
			fs.markLabel(computeInputColumnName(label));
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * Reads the named property reflectively and turns it into text. An unknown name, a failing
	 * getter or a null value (toString on null) all give "".
	 */
	@Override  
	public String getValue(String name) {
		try { 
			return pUtil.getSimpleProperty(this, name).toString(); 
		} 
		catch(Exception e) { 
			return ""; 
		}
	}
	
	
	/**
	 * With beanSerialNumber 2 the result is the converted name plus "_2". With -1 it is the
	 * converted name alone, so several beans can share one FormSetting without their keys
	 * colliding.
	 */
	private String computeInputColumnName(String propertyName) {
		if(beanSerialNumber<0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}
	
	/**
	 * Introspection treats each public no-argument getX or isX as a property, so isDeleted,
	 * isLocked and beanSerialNumber are exported too. getValue catches its own errors, so the
	 * outer catch only covers the descriptor lookup and put. A failure there stops the loop, but
	 * labels are still marked afterwards.
	 */
	@Override
    public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for(int i=0; i<descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		}
		catch(Exception e) {}
        markFormSettingLabel(fs);
    }

	/**
	 * Leaves fields at their Java defaults (0 and null) so setters can fill them. beanSerialNumber
	 * starts at -1.
	 */
	public DocDeliveryAttachment() {}

}
