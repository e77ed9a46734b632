/*
 * Holds one logged step of a process: which state transition instance was executed, by whom and
 * when, plus the executor's ID, name and email. Instances come from explicit values or from a JDBC
 * row read through CtuResultSetAdapter. As a FormBean it copies every bean property into a
 * FormSetting as text, naming each entry from the property name plus an optional "_N" serial
 * suffix. It then marks the labels recorded by markLabel, so the serial number should be set
 * before toFormSetting runs.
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

public class TaskflowLog implements FormBean
{
    private int companyKey;
    private int processInstanceKey;
    private int stateInstanceKey;
    private int stateTransitionInstanceKey;
    private int executedBy;
    private Timestamp executedAt;
    private String executedByID;
    private String executedByName;
    private String executedByEmail;

    public TaskflowLog(int companyKey, int processInstanceKey, int stateInstanceKey,
            int stateTransitionInstanceKey, int executedBy, Timestamp executedAt,
            String executedByID, String executedByName, String executedByEmail)
    {
        this.companyKey = companyKey;
        this.processInstanceKey = processInstanceKey;
        this.stateInstanceKey = stateInstanceKey;
        this.stateTransitionInstanceKey = stateTransitionInstanceKey;
        this.executedBy = executedBy;
        this.executedAt = executedAt;
        this.executedByID = executedByID;
        this.executedByName = executedByName;
        this.executedByEmail = executedByEmail;
    }

    /**
     * Reads columns 1 to 9 by position through CtuResultSetAdapter, so the query must select them
     * in this order.
     */
    public TaskflowLog(ResultSet rs) throws SQLException
    {
        CtuResultSetAdapter ctuRs = new CtuResultSetAdapter(rs);
        this.companyKey = ctuRs.getInt(1);
        this.processInstanceKey = ctuRs.getInt(2);
        this.stateInstanceKey = ctuRs.getInt(3);
        this.stateTransitionInstanceKey = ctuRs.getInt(4);
        this.executedBy = ctuRs.getInt(5);
        this.executedAt = ctuRs.getTimestamp(6);
        this.executedByID = ctuRs.getString(7);
        this.executedByName = ctuRs.getString(8);
        this.executedByEmail = ctuRs.getString(9);
    }

    public int getCompanyKey()
    {
        return companyKey;
    }

    public void setCompanyKey(int companyKey)
    {
        this.companyKey = companyKey;
    }

    public int getProcessInstanceKey()
    {
        return processInstanceKey;
    }

    public void setProcessInstanceKey(int processInstanceKey)
    {
        this.processInstanceKey = processInstanceKey;
    }

    public int getStateInstanceKey()
    {
        return stateInstanceKey;
    }

    public void setStateInstanceKey(int stateInstanceKey)
    {
        this.stateInstanceKey = stateInstanceKey;
    }

    public int getStateTransitionInstanceKey()
    {
        return stateTransitionInstanceKey;
    }

    public void setStateTransitionInstanceKey(int stateTransitionInstanceKey)
    {
        this.stateTransitionInstanceKey = stateTransitionInstanceKey;
    }

    public int getExecutedBy()
    {
        return executedBy;
    }

    public void setExecutedBy(int executedBy)
    {
        this.executedBy = executedBy;
    }

    public Timestamp getExecutedAt()
    {
        return executedAt;
    }

    public void setExecutedAt(Timestamp executedAt)
    {
        this.executedAt = executedAt;
    }

    public String getExecutedByID()
    {
        // The three executor string getters turn null into an empty string, so form output and
        // getValue show blank text for these fields rather than failing.
        return executedByID == null ? "" : executedByID;
    }

    public void setExecutedByID(String executedByID)
    {
        this.executedByID = executedByID;
    }

    public String getExecutedByName()
    {
        return executedByName == null ? "" : executedByName;
    }

    public void setExecutedByName(String executedByName)
    {
        this.executedByName = executedByName;
    }

    public String getExecutedByEmail()
    {
        return executedByEmail == null ? "" : executedByEmail;
    }

    public void setExecutedByEmail(String executedByEmail)
    {
        this.executedByEmail = executedByEmail;
    }

    // FormBean block -->

    private int beanSerialNumber = -1;

    /**
     * The default of -1 means entries use the plain converted property name; any value of 0 or
     * more appends an underscore and the number, so serial 3 makes each name end in "_3", keeping
     * entries from beans with different serials apart.
     */
    public void setBeanSerialNumber(int serialNumber)
    {
            beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber()
    {
            return beanSerialNumber;
    }

    /**
     * Property names passed to markLabel, kept in call order; duplicates are kept and nothing in
     * this class clears the list.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    /**
     * Stores the raw property name; conversion to an input column name waits until toFormSetting,
     * so it uses the serial number current at that time.
     */
    public void markLabel(String name)
    {
            invalidFieldNames.add(name);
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
     * Reads the property through its getter by reflection and returns its toString; any failure
     * yields an empty string, including an unknown name, a getter that throws, or a null value
     * such as an unset executedAt, whose toString call throws.
     */
    public String getValue(String name)
    {
            try
            {
                    return pUtil.getSimpleProperty(this,name).toString();
            }
            catch(Exception e)
            {
                    return "";
            }
    }

    private String computeInputColumnName(String propertyName)
    {
            if(beanSerialNumber<0)
                    return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
            else
                    return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)+"_"+beanSerialNumber;
    }

    public void toFormSetting(FormSetting fs)
    {
            try
            {
                    // Descriptors cover every JavaBeans property of this class, so besides the log
                    // fields the inherited class property and beanSerialNumber are also written.
                    PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
                    for(int i=0;i<descriptors.length;i++)
                    {
                            String propertyName = descriptors[i].getName();
                            String inputColumnName = computeInputColumnName(propertyName);
                            fs.put(inputColumnName,getValue(propertyName));
                    }
            }
            catch(Exception e)
            {
            }
            // Runs outside the try, so labels are still marked even when introspection fails part
            // way.
            markFormSettingLabel(fs);
    }
    // <-- FormBean block

    public TaskflowLog()
    {
    }
}
