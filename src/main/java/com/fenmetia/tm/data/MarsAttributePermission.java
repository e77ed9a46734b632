package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.PropertyDescriptor;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/********************************************************************************
 * The information of mars permission data.
 * 
 * @see         com.fenmetia.framework.servlet.FormBean
 ********************************************************************************/
public class MarsAttributePermission implements FormBean {
    /**
     * The seven fields below are the data properties; each one is written to the form under a
     * converted input column name by toFormSetting.
     */
    private int companyKey;
    private int issueTypeKey;
    private int attributeSet;
    private int attributeRefNo;
    private String action;
    private String permission;
    private String role;
    
    /********************************************************************************
     * Constructor.  
     ********************************************************************************/
    public MarsAttributePermission() {}
    
    /********************************************************************************
     * Constructor.
     * 
     * @param extendMarsAttributePermission    the object of MarsAttributePermission. It 
     *                                        is used to instantiate a new 
     *                                        MarsAttributePermission object.   
     ********************************************************************************/
    public MarsAttributePermission(MarsAttributePermission extendMarsAttributePermission) {
        // Only the seven data fields are copied. The copy starts with serial number -1 and no
        // marked labels. A null argument throws NullPointerException.
        companyKey = extendMarsAttributePermission.getCompanyKey();
        issueTypeKey = extendMarsAttributePermission.getIssueTypeKey();
        attributeSet = extendMarsAttributePermission.getAttributeSet();
        attributeRefNo = extendMarsAttributePermission.getAttributeRefNo();
        action = extendMarsAttributePermission.getAction();
        permission = extendMarsAttributePermission.getPermission();
        role = extendMarsAttributePermission.getRole();
    }
    
    /********************************************************************************
     * Gets the <code>companyKey</code>.
     * 
     * @return      the companyKey.
     ********************************************************************************/
    public int getCompanyKey() {
        return companyKey;
    }
    
    /********************************************************************************
     * Sets the <code>companyKey</code>.
     * 
     * @param companyKey    the companyKey to set.
     ********************************************************************************/
    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }
    
    /********************************************************************************
     * Gets the <code>issueTypeKey</code>.
     * 
     * @return      the issueTypeKey.
     ********************************************************************************/
    public int getIssueTypeKey() {
        return issueTypeKey;
    }
    
    /********************************************************************************
     * Sets the <code>issueTypeKey</code>.
     * 
     * @param issueTypeKey    the issueTypeKey to set.
     ********************************************************************************/
    public void setIssueTypeKey(int issueTypeKey) {
        this.issueTypeKey = issueTypeKey;
    }
    
    /********************************************************************************
     * Gets the <code>attributeSet</code>.
     * 
     * @return      the attributeSet.
     ********************************************************************************/
    public int getAttributeSet() {
        return attributeSet;
    }
    
    /********************************************************************************
     * Sets the <code>attributeSet</code>.
     * 
     * @param attributeSet    the attributeSet to set.
     ********************************************************************************/
    public void setAttributeSet(int attributeSet) {
        this.attributeSet = attributeSet;
    }
    
    /********************************************************************************
     * Gets the <code>attributeRefNo</code>.
     * 
     * @return      the attributeRefNo.
     ********************************************************************************/
    public int getAttributeRefNo() {
        return attributeRefNo;
    }
    
    /********************************************************************************
     * Sets the <code>attributeRefNo</code>.
     * 
     * @param attributeRefNo     the attributeRefNo to set.
     ********************************************************************************/
    public void setAttributeRefNo(int attributeRefNo) {
        this.attributeRefNo = attributeRefNo;
    }
    
    /********************************************************************************
     * Gets the <code>action</code>.
     * 
     * @return      the action.
     ********************************************************************************/
    public String getAction() {
        return action;
    }
    
    /********************************************************************************
     * Sets the <code>action</code>.
     * 
     * @param action     the action to set.
     ********************************************************************************/
    public void setAction(String action) {
        this.action = action;
    }
    
    /********************************************************************************
     * Gets the <code>permission</code>.
     * 
     * @return      the permission.
     ********************************************************************************/
    public String getPermission() {
        return permission;
    }
    
    /********************************************************************************
     * Sets the <code>permission</code>.
     * 
     * @param permission     the permission to set.
     ********************************************************************************/
    public void setPermission(String permission) {
        this.permission = permission;
    }

    /********************************************************************************
     * Gets the <code>role</code>.
     * 
     * @return      the role.
     ********************************************************************************/
    public String getRole() {
        return role;
    }
    
    /********************************************************************************
     * Sets the <code>role</code>.
     * 
     * @param role     the role to set.
     ********************************************************************************/
    public void setRole(String role) {
        this.role = role;
    }

    //================================
    // Suffix for input column names
    // when the bean is one element
    // of an array property.
    //================================
    private int beanSerialNumber = -1;

    @Override
    public void setBeanSerialNumber(int serialNumber) {
        // Set this before toFormSetting, because column names and marked labels are computed at
        // that time, not when values are set.
        beanSerialNumber = serialNumber;
    }

    /**
     * Keeps the form serial number out of JSON output.
     */
    @JsonIgnore
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    
    /**
     * Holds raw property names in the order they were marked. Duplicates are kept and marked
     * again.
     */
    private List<String> invalidFieldNames = new LinkedList<String>();
        
    @Override
    public void markLabel(String name) {
        // Conversion to a column name is left until toFormSetting, so the suffix used is the
        // serial number in force at that point.
        invalidFieldNames.add(name);
    }
        
    private void markFormSettingLabel(FormSetting fs) {   
        for (String label : invalidFieldNames) {
            // Uses the same naming as toFormSetting, so each mark matches a key that was put.
            fs.markLabel(computeInputColumnName(label));
        }    
    }
    
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    
    //returns the named property as a string, or an empty string if it cannot be read
    @Override
    public String getValue(String name){
        try {
            // A null property value, an unknown name or any read failure all yield "" instead of
            // an exception.
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
        }
        return "";
    }
    
    /**
     * For example, with serial number 3, property P becomes convert(P) + "_3". With -1 it becomes
     * just convert(P).
     */
    private String computeInputColumnName(String properyName) {
        if(beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(properyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(properyName)+"_"+beanSerialNumber;
        }
    }
    
    //convert java object fields to form string fields
    @Override
    public void toFormSetting(FormSetting fs) {
        try {
            // The introspector returns every readable bean property, not only the seven fields.
            // getBeanSerialNumber and getClass are put as well.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName=descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                // getValue never throws, so an unreadable property is stored as "" and the loop
                // goes on. Any failure from the descriptors or fs.put is swallowed.
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch (Exception e) {
        }
        
        // Runs after the values are put, and also when the loop above failed.
        markFormSettingLabel(fs);
    }
}
