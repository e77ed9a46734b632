/*
 * Carries one project summary row, filled by column position from a JDBC result set, and hands its
 * values to the form layer by property name. The constructor reads twenty columns in a fixed order
 * through CtuResultSetAdapter, so the query that feeds it must select them in exactly that order.
 * toFormSetting walks the bean's property descriptors with commons-beanutils and writes each value
 * under an input column name built from the property name and the optional serial number. It then
 * marks the names recorded earlier through markLabel. String getters turn null into an empty
 * string, so the form never receives null text.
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

public class ProjectBaseBrief implements FormBean {
	private int projObjKey;
	private String projName;
	private String projID;
	private String projDesc;
	private int projOwnerKey;
	private String projOwnerID;
	private String projOwnerName;
	private String projType;
	private int startDate;
	private int endDate;
	private int projStatus;
	private String stateName;
	private String isEnabledFlag;
	private String isArchivedFlag;
	private String knowledgeType;
	private int processKey;
	private int processInstanceKey;
	private int stateInstanceKey;
	private String isFinishedStateFlag;
	private String isRejectedStateFlag;
	/**
	 * Each field is bound to a fixed column index from 1 to 20. Adding, removing or reordering a
	 * selected column shifts every field that comes after it.
	 */
	public ProjectBaseBrief(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.projObjKey = _rs.getInt(1);
		this.projName = _rs.getString(2);
		this.projID = _rs.getString(3);
		this.projDesc = _rs.getString(4);
		this.projOwnerKey = _rs.getInt(5);
		this.projOwnerID = _rs.getString(6);
		this.projOwnerName = _rs.getString(7);
		this.projType = _rs.getString(8);
		this.startDate = _rs.getInt(9);
		this.endDate = _rs.getInt(10);
		this.projStatus = _rs.getInt(11);
		this.stateName = _rs.getString(12);
		this.isEnabledFlag = _rs.getString(13);
		this.isArchivedFlag = _rs.getString(14);
		this.knowledgeType = _rs.getString(15);
		this.processKey = _rs.getInt(16);
		this.processInstanceKey = _rs.getInt(17);
		this.stateInstanceKey = _rs.getInt(18);
		this.isFinishedStateFlag = _rs.getString(19);
		this.isRejectedStateFlag = _rs.getString(20);
	}
	public int getProjObjKey() {
		return projObjKey;
	}
	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}
	public String getProjName() {
		// Null is reported as "", here and in every other String getter of this class, so getValue
		// yields "" for these properties instead of failing on toString.
		return projName == null ? "" : projName;
	}
	public void setProjName(String projName) {
		this.projName = projName;
	}
	public String getProjID() {
		return projID == null ? "" : projID;
	}
	public void setProjID(String projID) {
		this.projID = projID;
	}
	public String getProjDesc() {
		return projDesc == null ? "" : projDesc;
	}
	public void setProjDesc(String projDesc) {
		this.projDesc = projDesc;
	}
	public int getProjOwnerKey() {
		return projOwnerKey;
	}
	public void setProjOwnerKey(int projOwnerKey) {
		this.projOwnerKey = projOwnerKey;
	}
	public String getProjOwnerID() {
		return projOwnerID == null ? "" : projOwnerID;
	}
	public void setProjOwnerID(String projOwnerID) {
		this.projOwnerID = projOwnerID;
	}
	public String getProjOwnerName() {
		return projOwnerName == null ? "" : projOwnerName;
	}
	public void setProjOwnerName(String projOwnerName) {
		this.projOwnerName = projOwnerName;
	}
	public String getProjType() {
		return projType == null ? "" : projType;
	}
	public void setProjType(String projType) {
		this.projType = projType;
	}
	public int getStartDate() {
		return startDate;
	}
	public void setStartDate(int startDate) {
		this.startDate = startDate;
	}
	public int getEndDate() {
		return endDate;
	}
	public void setEndDate(int endDate) {
		this.endDate = endDate;
	}
	public int getProjStatus() {
		return projStatus;
	}
	public void setProjStatus(int projStatus) {
		this.projStatus = projStatus;
	}
	public String getStateName() {
		return stateName == null ? "" : stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	public String getIsEnabledFlag() {
		return isEnabledFlag == null ? "" : isEnabledFlag;
	}
	public void setIsEnabledFlag(String isEnabledFlag) {
		this.isEnabledFlag = isEnabledFlag;
	}
	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}
	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}
	public String getKnowledgeType() {
		return knowledgeType == null ? "" : knowledgeType;
	}
	public void setKnowledgeType(String knowledgeType) {
		this.knowledgeType = knowledgeType;
	}
	public int getProcessKey() {
		return processKey;
	}
	public void setProcessKey(int processKey) {
		this.processKey = processKey;
	}
	public int getProcessInstanceKey() {
		return processInstanceKey;
	}
	public void setProcessInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
	}
	public int getStateInstanceKey() {
		return stateInstanceKey;
	}
	public void setStateInstanceKey(int stateInstanceKey) {
		this.stateInstanceKey = stateInstanceKey;
	}
	public String getIsFinishedStateFlag() {
		return isFinishedStateFlag == null ? "" : isFinishedStateFlag;
	}
	public void setIsFinishedStateFlag(String isFinishedStateFlag) {
		this.isFinishedStateFlag = isFinishedStateFlag;
	}
	public String getIsRejectedStateFlag() {
		return isRejectedStateFlag == null ? "" : isRejectedStateFlag;
	}
	public void setIsRejectedStateFlag(String isRejectedStateFlag) {
		this.isRejectedStateFlag = isRejectedStateFlag;
	}

    /**
     * -1 means no suffix. Any value of 0 or more is appended as "_n" to every input column name,
     * so the same property from two beans in one form gets distinct keys; serial 2, for example,
     * adds "_2".
     */
    private int beanSerialNumber = -1;
    
    @Override
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }
    
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    
    /**
     * Holds the property names passed to markLabel, in call order with duplicates. They reach a
     * FormSetting only when toFormSetting runs, and they are never cleared.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();
    
    @Override
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }
    
    /**
     * Runs each recorded name through computeInputColumnName so the marked labels carry the same
     * serial suffix as the values written by toFormSetting.
     */
    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }
    
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    

    /**
     * Reads the property with getSimpleProperty and returns its toString, so an int such as
     * projStatus 3 becomes "3". An unknown name, a property without a getter, or a null value each
     * raise an exception, which is swallowed and returned as "".
     */
    @Override
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * With beanSerialNumber -1 the converted name is returned alone. With 4, the same converted
     * name gets "_4" appended.
     */
    private String computeInputColumnName(String propertyName) {
    	 if (beanSerialNumber < 0) {
             return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
         } else {
             return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
         } 
    }
 
    /**
     * An exception from descriptor lookup, name conversion or fs.put ends the loop early and keeps
     * the entries already written. Marking still runs afterwards because it sits outside the try
     * block. The introspected descriptors also include beanSerialNumber and the inherited class
     * property, so those values are written too.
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
	/**
	 * Leaves every field at its Java default, so String getters return "" and int getters return 0
	 * until setters run.
	 */
	public ProjectBaseBrief() {
		super();
	}
    
}
