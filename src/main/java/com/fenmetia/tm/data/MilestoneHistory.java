/*
 * Wraps one row of milestone date history as a form bean: the ResultSet constructor copies five
 * integer columns, and toFormSetting pushes every readable bean property into a FormSetting under
 * an input-column name. Field names queued by markLabel are then marked on the same FormSetting. A
 * non-negative serial number suffixes every column name so several beans can share one form.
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

public class MilestoneHistory implements FormBean {

    /**
     * Reads columns by position, so the query must select root obj key, task obj key, plan finish
     * date, belong date and actual finish date in that order. taskName is not read here and stays
     * null until set.
     */
    public MilestoneHistory(ResultSet rs) throws SQLException{
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.projObjKey = _rs.getInt(1);
        this.taskObjKey = _rs.getInt(2);
        this.planFinishDate = _rs.getInt(3);
        this.belongDate = _rs.getInt(4);
        this.actualFinishDate = _rs.getInt(5);
    }

    private String taskName;
    public void setTaskName(String taskName){
        this.taskName = taskName;
    }
    public String getTaskName(){
        return this.taskName;
    }

    /**
    * ROOT_OBJ_KEY
    */
    private int projObjKey;

    public int getProjObjKey()
    {
        return this.projObjKey;
    }

    public void setProjObjKey(int argProjObjKey)
    {
        this.projObjKey = argProjObjKey;
    }

    /**
    * TASK_OBJ_KEY
    */
    private int taskObjKey;

    public int getTaskObjKey()
    {
        return this.taskObjKey;
    }

    public void setTaskObjKey(int argTaskObjKey)
    {
        this.taskObjKey = argTaskObjKey;
    }

    /**
    * PLAN_FINISH_DATE
    */
    private int planFinishDate;

    public int getPlanFinishDate()
    {
        return this.planFinishDate;
    }

    public void setPlanFinishDate(int argPlanFinishDate)
    {
        this.planFinishDate = argPlanFinishDate;
    }

    /**
    * BELONG_DATE
    */
    private int belongDate;

    public int getBelongDate()
    {
        return this.belongDate;
    }

    public void setBelongDate(int argBelongDate)
    {
        this.belongDate = argBelongDate;
    }

    /**
    * ACTUAL_FINISH_DATE
    */
    private int actualFinishDate;

    public int getActualFinishDate()
    {
        return this.actualFinishDate;
    }

    public void setActualFinishDate(int argActualFinishDate)
    {
        this.actualFinishDate = argActualFinishDate;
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
     * Names are only queued here, duplicates included. They become column names when toFormSetting
     * runs, so the serial number in effect at that time is the one used.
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
            // A null property value makes toString throw, and an unknown name makes
            // getSimpleProperty throw. Both reach the catch and return "", so an unset taskName
            // reads as "".
            return pUtil.getSimpleProperty(this, argFieldName).toString();
        }
        catch(Exception e)
        {
            return "";
        }
    }

    private String computeInputColumnName(String argPropertyName)
    {
        // With serial number 3 the result is the converted name plus "_3"; with the default -1 no
        // suffix is added.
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
            // The descriptors cover every readable property, so beanSerialNumber and taskName are
            // written as well as the date columns. An exception stops the loop and leaves the
            // remaining properties unwritten, yet marking still runs after the catch.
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

    public MilestoneHistory()
    {
    }
}
