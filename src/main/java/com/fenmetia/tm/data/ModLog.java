/*
 * Holds one modification-log row as a form bean: object key, time, the modifier's numeric key,
 * name and id, and the reason. The ResultSet constructor fills the fields by column position.
 * toFormSetting copies each readable property into a FormSetting keyed by input-column name, then
 * marks the fields queued with markLabel.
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

public class ModLog implements FormBean {

    /**
     * Columns 1 to 6 must come in the order objKey, modifiedAt, modifiedBy, modifiedByName,
     * modifiedById, reason.
     */
    public ModLog(ResultSet rs) throws SQLException{
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.objKey = _rs.getInt(1);
        this.modifiedAt = _rs.getTimestamp(2);
        this.modifiedBy = _rs.getInt(3);
        this.modifiedByName = _rs.getString(4);
        this.modifiedById = _rs.getString(5);
        this.reason = _rs.getString(6);
    }

    /**
     * Uses the null-safe getters, so name "N" with id "7" gives "N (7)", and both missing give "
     * ()".
     */
    public String getModifiedDisplayName(){
        return String.format("%s (%s)",getModifiedByName(),getModifiedById());
    }

    /**
    * 对象关键字
    */
    private int objKey;      

    public int getObjKey()
    {
        return this.objKey;  
    }      

    public void setObjKey(int argObjKey)
    {
        this.objKey = argObjKey;
    }

    /**
    * 修改时间
    */
    private Timestamp modifiedAt;      

    public Timestamp getModifiedAt()
    {
        return this.modifiedAt;  
    }      

    public void setModifiedAt(Timestamp argModifiedAt)
    {
        this.modifiedAt = argModifiedAt;
    }

    /**
    * 修改人
    */
    private int modifiedBy;      

    public int getModifiedBy()
    {
        return this.modifiedBy;  
    }      

    public void setModifiedBy(int argModifiedBy)
    {
        this.modifiedBy = argModifiedBy;
    }

    /**
    * 修改人名称
    */
    private String modifiedByName;      

    public String getModifiedByName()
    {
        // Null is returned as "", so getValue and the display name never see a null here. The same
        // holds for modifiedById and reason, but not for modifiedAt.
        return this.modifiedByName == null ? "" : this.modifiedByName;  
    }      

    public void setModifiedByName(String argModifiedByName)
    {
        this.modifiedByName = argModifiedByName;
    }

    /**
    * 修改人ID
    */
    private String modifiedById;      

    public String getModifiedById()
    {
        return this.modifiedById == null ? "" : this.modifiedById;  
    }      

    public void setModifiedById(String argModifiedById)
    {
        this.modifiedById = argModifiedById;
    }

    /**
    * 修改原因
    */
    private String reason;      

    public String getReason()
    {
        return this.reason == null ? "" : this.reason;  
    }      

    public void setReason(String argReason)
    {
        this.reason = argReason;
    }

    // An added serial number of this Bean, initial value < 0 (default -1) means no bean serial number 
    private int beanSerialNumber = -1;
    public void setBeanSerialNumber(int argSN)
    {
        beanSerialNumber = argSN;
    }
    public int getBeanSerialNumber()
    {
        return beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();
    /**
     * Queued names keep their order and duplicates, and are converted with the serial number in
     * effect when toFormSetting runs.
     */
    public void markLabel(String argName)
    {
        invalidFieldNames.add(argName);
    }

    private void markFormSettingLabel(FormSetting fs)
    {
        for(String label : invalidFieldNames)
        {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
    * This method is often called by Validator to obtain the value of specified property in the data bean.
    */
    public String getValue(String argFieldName)
    {
        try
        {
            // A null value, such as an unset modifiedAt, throws on toString, and an unknown
            // property name throws in getSimpleProperty; both come back as "".
            return pUtil.getSimpleProperty(this, argFieldName).toString();
        }
        catch(Exception e)
        {
            return "";
        }
    }

    private String computeInputColumnName(String argPropertyName)
    {
        // For serial number 2 the name gets "_2" appended; any negative value, the default -1
        // included, leaves it unsuffixed.
        if (beanSerialNumber < 0)
            return CtuUtil.convertBeanPropertyNameToInputColumnName(argPropertyName);

        return CtuUtil.convertBeanPropertyNameToInputColumnName(argPropertyName) + "_" + beanSerialNumber;
    }
    /**
    * Get the property values of this bean.
    */
    public void toFormSetting(FormSetting fs)
    {
        try
        {
            // Covers every readable property, including beanSerialNumber and the derived
            // modifiedDisplayName. If anything throws, the remaining properties are skipped
            // silently, but the marked labels below are still applied.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for(int i=0; i < descriptors.length; i++)
            {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, getValue(propertyName));
            }
        }
        catch(Exception e)
        {
        }

        markFormSettingLabel(fs);
    }

    public ModLog()
    {
    }
}
