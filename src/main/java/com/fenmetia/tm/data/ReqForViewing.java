/*
 * Holds one request-to-view row read by position from an 18-column result set: company, project
 * and object keys, the creator, int-encoded dates, a status code and text fields. Status 1 means
 * granted, 2 refused and 3 cancelled. isExpired applies only to granted requests that have a
 * nonzero expiry earlier than today. It uses the same FormBean mechanism as RelatedWorkItem: every
 * readable property is copied into a FormSetting under converted names, with an optional serial
 * suffix, and recorded labels are then marked.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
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

public class ReqForViewing implements FormBean {
	private int companyKey;
	private int requestObjKey;
	private int projObjKey;
	private String projName;
	private int projOwnerKey;
	private String projOwnerID;
	private int objKey;
	private int objType;
	private int createdBy;
	private String createdByID;
	private String createdByName;
	private int createdAt;
	/**
	 * isExpired compares this with CtuDate's getYYYYMMDD value, so it must hold a date in that
	 * numeric form, where a larger number is later. 0 means no expiry.
	 */
	private int expiredAt;
	private int processedAt;
	private int status;
	private String summary;
	private String reason;
	private String note;
	
	
	/**
	 * Fields are read strictly by column position, 1 to 18 in declaration order, so the query must
	 * select them in exactly this order.
	 */
	public ReqForViewing(ResultSet rs) throws SQLException{
	  CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.requestObjKey = _rs.getInt(2);
		this.projObjKey = _rs.getInt(3);
		this.projName = _rs.getString(4);
		this.projOwnerKey = _rs.getInt(5);
		this.projOwnerID = _rs.getString(6);
		this.objKey = _rs.getInt(7);
		this.objType = _rs.getInt(8);
		this.createdBy = _rs.getInt(9);
		this.createdByID = _rs.getString(10);
		this.createdByName = _rs.getString(11);
		this.createdAt = _rs.getInt(12);
		this.expiredAt = _rs.getInt(13);
		this.processedAt = _rs.getInt(14);
		this.status = _rs.getInt(15);
		this.summary = _rs.getString(16);
		this.reason = _rs.getString(17);
		this.note = _rs.getString(18);
	}
	
	/**
	 * A status outside 1, 2 and 3, such as 0, satisfies none of isGranted, isRefused and
	 * isCancelled.
	 */
	public boolean isGranted() {
	  return (this.status == 1 ? true : false); 
	}
	
	public boolean isCancelled() {
    return (this.status == 3 ? true : false); 
  }
	
	public boolean isRefused() {
    return (this.status == 2 ? true : false); 
  }
	
	/**
	 * Only granted requests can expire, and a zero expiredAt never expires. The comparison is
	 * strict, so on the expiry day itself the request still counts as not expired.
	 */
	public boolean isExpired() {
	  if (this.isGranted() && this.expiredAt != 0) {
	    CtuDate toDay = new CtuDate();
	    toDay.setToToday();
	    if (toDay.getYYYYMMDD() > this.expiredAt) {
	      return true;
	    }
	  }
	  return false;
	}
	
	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public int getRequestObjKey() {
		return requestObjKey;
	}
	public void setRequestObjKey(int requestObjKey) {
		this.requestObjKey = requestObjKey;
	}
	public int getProjObjKey() {
		return projObjKey;
	}
	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}
	public String getProjName() {
		return this.projName == null ? "" : this.projName;
	}
	public void setProjName(String projName) {
		this.projName = projName;
	}
	public int getProjOwnerKey() {
		return projOwnerKey;
	}
	public void setProjOwnerKey(int projOwnerKey) {
		this.projOwnerKey = projOwnerKey;
	}
	public String getProjOwnerID() {
		return this.projOwnerID == null ? "" : this.projOwnerID;
	}
	public void setProjOwnerID(String projOwnerID) {
		this.projOwnerID = projOwnerID;
	}
	public int getObjKey() {
		return objKey;
	}
	public void setObjKey(int objKey) {
		this.objKey = objKey;
	}
	public int getObjType() {
		return objType;
	}
	public void setObjType(int objType) {
		this.objType = objType;
	}
	public int getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}
	public String getCreatedByID() {
		return this.createdByID == null ? "" : this.createdByID;
	}
	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;
	}
	public String getCreatedByName() {
		return this.createdByName == null ? "" : this.createdByName;
	}
	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}
	public int getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}
	public int getExpiredAt() {
		return expiredAt;
	}
	public void setExpiredAt(int expiredAt) {
		this.expiredAt = expiredAt;
	}
	public int getProcessedAt() {
		return processedAt;
	}
	public void setProcessedAt(int processedAt) {
		this.processedAt = processedAt;
	}
	/**
	 * Feeds isGranted, isRefused, isCancelled and, through isGranted, isExpired.
	 */
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getSummary() {
		return this.summary == null ? "" : this.summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getReason() {
		return this.reason == null ? "" : this.reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getNote() {
		return this.note == null ? "" : this.note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	
	
	
	//FormBean Implementation
	private int beanSerialNumber = -1;
	/**
	 * The default of -1 gives unsuffixed input names. A value of 0 or more appends "_n" to every
	 * name written by toFormSetting and to every marked label.
	 */
	public void setBeanSerialNumber(int serialNumber) {beanSerialNumber = serialNumber;}
	public int getBeanSerialNumber() {return beanSerialNumber;}
	
	/**
	 * Property names collected by markLabel. The list is never cleared, so repeated toFormSetting
	 * calls mark them again.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
  public void markLabel(String name) {invalidFieldNames.add(name);}
  private void markFormSettingLabel(FormSetting fs) {
    for (String label: invalidFieldNames)
      fs.markLabel(computeInputColumnName(label));
  }
	
  private PropertyUtilsBean pUtil = new PropertyUtilsBean();	
	/**
	 * Any failure yields "": an unknown property, a getter exception, or a null value, whose
	 * toString throws.
	 */
	public String getValue(String name){
		try{
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch(Exception e){
			return "";
		}
	}
	
	/**
	 * With serial 5, the converted property name gets "_5" appended. Serial 0 still appends "_0".
	 */
	private String computeInputColumnName(String propertyName) {
    if (beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    else {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }
  }
	
	/**
	 * The descriptors also cover the read-only properties granted, refused, cancelled and expired.
	 * Those are written as "true" or "false" if PropertyUtilsBean reports them. A failure partway
	 * leaves the earlier puts in place.
	 */
	public void toFormSetting(FormSetting fs) {
	  try {
  	  PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
  	  for(int i = 0; i < descriptors.length; i++){
        String propertyName = descriptors[i].getName();
        String inputColumnName = computeInputColumnName(propertyName);
        fs.put(inputColumnName, getValue(propertyName));
      }
    }
    catch(Exception e) {
      //do nothing
    }
	  // This runs after the try, so labels are marked even if reading the properties failed.
	  markFormSettingLabel(fs);
	}
	
	/**
	 * Leaves status 0, so none of the status checks is true and isExpired returns false.
	 */
	public ReqForViewing() {}
	
}
