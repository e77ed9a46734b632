/*
 * Holds an organization's company key, key, parent key, name, LDAP path and LDAP ID, with text
 * getters that return "" instead of null. It fills a FormSetting the same way OrganizationBase
 * does. Each readable property is copied under an input-column name, suffixed with _ and
 * beanSerialNumber when that is zero or more. The names passed to markLabel are marked afterwards.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class OrganizationBaseAD implements FormBean {

    private int companyKey;
    private int organizationObjKey;
    private int parentObjKey;
    private String name;
    private String ldapPath;
    private String ldapID;

    public OrganizationBaseAD(int companyKey, int organizationObjKey, int parentObjKey, String name, String ldapPath, String ldapID) {
        this.companyKey = companyKey;
        this.organizationObjKey = organizationObjKey;
        this.parentObjKey = parentObjKey;
        this.name = name;
        this.ldapPath = ldapPath;
        this.ldapID = ldapID;
    }

    public int getCompanyKey() {
        return this.companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getOrganizationObjKey() {
        return this.organizationObjKey;
    }

    public void setOrganizationObjKey(int organizationObjKey) {
        this.organizationObjKey = organizationObjKey;
    }

    public int getParentObjKey() {
        return this.parentObjKey;
    }

    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }

    public String getName() {
        // Null is returned as "", so getValue and the form copy never see null for the three text
        // properties.
        return (this.name == null) ? "" : this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLdapPath() {
        return (this.ldapPath == null) ? "" : this.ldapPath;
    }

    public void setLdapPath(String ldapPath) {
        this.ldapPath = ldapPath;
    }

    public String getLdapID() {
        return (this.ldapID == null) ? "" : this.ldapID;
    }

    public void setLdapID(String ldapID) {
        this.ldapID = ldapID;
    }

    /**
     * 用于标示属性的顺序，同一个对象属性有可能会出现多个实例，不同实例通过这个顺序区分
     */
    private int beanSerialNumber = -1;

    /**
     * Values of zero or more make every input-column name end in an underscore and this number.
     */
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return this.beanSerialNumber;
    }

    /**
     * Holds raw property names, which are converted only at marking time; repeats are kept.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(String name) {
        this.invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Reads through the getter by reflection, and any exception, including a missing property,
     * gives "". With organizationObjKey 42, getValue("organizationObjKey") gives "42".
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        }
        catch (Exception e) {
            return "";
        }
    }

    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0)
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        else
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    public void toFormSetting(FormSetting fs) {
        try {
            // Besides the six fields, this includes beanSerialNumber and class, so both are
            // written to the form too.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);

                fs.put(inputColumnName, getValue(propertyName));
            }
        }
        catch (Exception e) {
        }

        // Marks labels after the values, and does so even when the copy above failed.
        markFormSettingLabel(fs);
    }

    /**
     * All text fields start null but read as "" through the getters.
     */
    public OrganizationBaseAD() {
    }

}
