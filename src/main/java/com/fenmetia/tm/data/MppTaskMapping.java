/*
 * Pairs an mppTaskUniqueID with a tmTaskObjKey as a form bean. The ResultSet constructor reads the
 * two ids by column position. toFormSetting writes every readable property into a FormSetting
 * under input-column names, then marks the names queued by markLabel, suffixing each name when the
 * serial number is non-negative.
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

public class MppTaskMapping implements FormBean {

    /**
     * Column 1 must hold the MPP task unique id and column 2 the TM task object key.
     */
    public MppTaskMapping(ResultSet rs) throws SQLException{
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.mppTaskUniqueID = _rs.getInt(1);
        this.tmTaskObjKey = _rs.getInt(2);
    }

    /**
    * MPP_TASK_UNIQUE_ID
    */
    private int mppTaskUniqueID;      

    public int getMppTaskUniqueID()
    {
        return this.mppTaskUniqueID;  
    }      

    public void setMppTaskUniqueID(int argMppTaskUniqueID)
    {
        this.mppTaskUniqueID = argMppTaskUniqueID;
    }

    /**
    * TM_TASK_OBJ_KEY
    */
    private int tmTaskObjKey;      

    public int getTmTaskObjKey()
    {
        return this.tmTaskObjKey;  
    }      

    public void setTmTaskObjKey(int argTmTaskObjKey)
    {
        this.tmTaskObjKey = argTmTaskObjKey;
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
     * Names are queued in order with duplicates kept, and are converted only when toFormSetting
     * runs, using the serial number in effect then.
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
            // Failures, including an unknown property name, come back as "" instead of an
            // exception; the two int properties always have a value to print.
            return pUtil.getSimpleProperty(this, argFieldName).toString();
        }
        catch(Exception e)
        {
            return "";
        }
    }

    private String computeInputColumnName(String argPropertyName)
    {
        // Serial number 0 already adds a suffix ("_0"); only negative values, the default -1
        // included, leave the converted name alone.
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
            // Covers every readable property, so beanSerialNumber is written alongside the two
            // ids. Any exception stops the loop silently, but marking still runs afterwards.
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

    public MppTaskMapping()
    {
    }
}
