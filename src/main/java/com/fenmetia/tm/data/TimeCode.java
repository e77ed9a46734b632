/*
 * Holds one time code row: its company, key, optional project object, name, ID and archived flag,
 * read by column position from a JDBC row through CtuResultSetAdapter. Small derived views report
 * archiving, project linkage and a display label. As a FormBean it copies every bean property into
 * a FormSetting as text, under input column names with an optional "_N" serial suffix, then marks
 * the labels recorded by markLabel.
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

public class TimeCode implements FormBean
{
    private int companyKey;
    private int timecodeKey;
    private int projObjKey;
    private String timecodeName;
    private String timecodeID;
    private String archivedFlag;

    /**
     * Reads columns 1 to 6 by position, so the query must select them in this order.
     */
    public TimeCode(ResultSet rs) throws SQLException
    {
        CtuResultSetAdapter ctuRs = new CtuResultSetAdapter(rs);
        this.companyKey = ctuRs.getInt(1);
        this.timecodeKey = ctuRs.getInt(2);
        this.projObjKey = ctuRs.getInt(3);
        this.timecodeName = ctuRs.getString(4);
        this.timecodeID = ctuRs.getString(5);
        this.archivedFlag = ctuRs.getString(6);
    }

    public boolean isArchived()
    {
        // Archived only for the exact flag "Y"; any other value, or null, means not archived.
        return "Y".equals(archivedFlag);
    }

    public boolean isProject()
    {
        // A project object key of 0 or below means the code is not tied to a project.
        return projObjKey > 0;
    }
    
    public String getDisplayName()
    {
    	// The getters turn null into an empty string, and trim makes a blank ID count as absent;
    	// name "Design" with ID "D01" gives "Design (D01)", while ID "  " gives just "Design".
    	if(getTimecodeID().trim().length()>0)
    		return getTimecodeName()+" ("+getTimecodeID()+")";
    	else
    		return getTimecodeName();
    }

    public int getCompanyKey()
    {
        return companyKey;
    }

    public void setCompanyKey(int companyKey)
    {
        this.companyKey = companyKey;
    }

    public int getTimecodeKey()
    {
        return timecodeKey;
    }

    public void setTimecodeKey(int timecodeKey)
    {
        this.timecodeKey = timecodeKey;
    }

    public int getProjObjKey()
    {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey)
    {
        this.projObjKey = projObjKey;
    }

    public String getTimecodeName()
    {
        return timecodeName == null ? "" : timecodeName;
    }

    public void setTimecodeName(String timecodeName)
    {
        this.timecodeName = timecodeName;
    }

    public String getTimecodeID()
    {
        return timecodeID == null ? "" : timecodeID;
    }

    public void setTimecodeID(String timecodeID)
    {
        this.timecodeID = timecodeID;
    }

    public String getArchivedFlag()
    {
        return archivedFlag == null ? "" : archivedFlag;
    }

    public void setArchivedFlag(String archivedFlag)
    {
        this.archivedFlag = archivedFlag;
    }

    // FormBean block -->

    private int beanSerialNumber = -1;

    /**
     * -1 by default, giving unsuffixed names; a value of 0 or more appends "_" and the number to
     * every entry and marked label.
     */
    public void setBeanSerialNumber(int serialNumber)
    {
    	beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber()
    {
        return beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(String name)
    {
    	invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs)
    {
        for(String label:invalidFieldNames)
            fs.markLabel(computeInputColumnName(label));
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Returns the getter's value as text, so timecodeKey 42 gives "42", and returns an empty
     * string on any failure such as an unknown name.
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
            // Boolean is-getters and getDisplayName count as JavaBeans properties, so archived,
            // project and displayName are written alongside the stored fields.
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
        markFormSettingLabel(fs);
    }
    // <-- FormBean block

    public TimeCode()
    {
    }
}
