/*
 * Holds one row describing a process instance with its current state instance, a second state
 * instance, their finished and rejected flags, and who executed it and when. It is built either
 * from explicit values or by column position from a JDBC row, then read through accessors.
 * getStateDisplay picks a label from the two state names, and the formatExecutedAt pair turn the
 * timestamp into text through FormSetting, using either a fixed locale or a user's settings.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Locale;

public class TaskflowBase
{
    private int companyKey;
    private int processInstanceKey;
    private int stateInstanceKey;
    private int stateInstance2Key;
    private int categoryKey;
    private String processName;
    private String stateName;
    private String preStateName;
    private Timestamp executedAt;
    private int executedBy;
    private boolean stateInstanceIsFinished;
    private boolean stateInstanceIsRejected;
    private boolean stateInstance2IsFinished;
    private boolean stateInstance2IsRejected;

    /**
     * Sets ten of the fourteen fields; the four finished and rejected flags stay false, so callers
     * that need them must use the setters afterwards.
     */
    public TaskflowBase(int companyKey, int processInstanceKey, int stateInstanceKey,
            int stateInstance2Key, int categoryKey, String processName, String stateName,
            String preStateName, Timestamp executedAt, int executedBy)
    {
        this.companyKey = companyKey;
        this.processInstanceKey = processInstanceKey;
        this.stateInstanceKey = stateInstanceKey;
        this.stateInstance2Key = stateInstance2Key;
        this.categoryKey = categoryKey;
        this.processName = processName;
        this.stateName = stateName;
        this.preStateName = preStateName;
        this.executedAt = executedAt;
        this.executedBy = executedBy;
    }

    /**
     * Reads columns 1 to 14 by position, so the query must select them in exactly this order and
     * the cursor must be on a row; integer columns that are SQL NULL come back as 0 and string
     * columns as null.
     */
    public TaskflowBase(ResultSet rs) throws SQLException
    {
            this.companyKey = rs.getInt(1);
            this.processInstanceKey = rs.getInt(2);
            this.stateInstanceKey = rs.getInt(3);
            this.stateInstance2Key = rs.getInt(4);
            this.categoryKey = rs.getInt(5);
            this.processName = rs.getString(6);
            this.stateName = rs.getString(7);
            this.preStateName = rs.getString(8);
            this.executedAt = rs.getTimestamp(9);
            this.executedBy = rs.getInt(10);
            // A flag is true only for the exact string "Y"; "y", "N" or a NULL column all give
            // false, and calling equals on the literal avoids a NullPointerException when the
            // column is NULL.
            this.stateInstanceIsFinished = "Y".equals( rs.getString(11) );
            this.stateInstanceIsRejected = "Y".equals( rs.getString(12) );
            this.stateInstance2IsFinished = "Y".equals( rs.getString(13) );
            this.stateInstance2IsRejected = "Y".equals( rs.getString(14) );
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

    public int getStateInstance2Key()
    {
        return stateInstance2Key;
    }

    public void setStateInstance2Key(int stateInstance2Key)
    {
        this.stateInstance2Key = stateInstance2Key;
    }

    public int getCategoryKey()
    {
        return categoryKey;
    }

    public void setCategoryKey(int categoryKey)
    {
        this.categoryKey = categoryKey;
    }

    public String getProcessName()
    {
        return processName;
    }

    public void setProcessName(String processName)
    {
        this.processName = processName;
    }

    public String getStateName()
    {
        return stateName;
    }

    public void setStateName(String stateName)
    {
        this.stateName = stateName;
    }

    public String getPreStateName()
    {
        return preStateName;
    }

    public void setPreStateName(String preStateName)
    {
        this.preStateName = preStateName;
    }

    public Timestamp getExecutedAt()
    {
        return executedAt;
    }

    public void setExecutedAt(Timestamp executedAt)
    {
        this.executedAt = executedAt;
    }

    public int getExecutedBy()
    {
        return executedBy;
    }

    public void setExecutedBy(int executedBy)
    {
        this.executedBy = executedBy;
    }

    public boolean isStateInstanceIsFinished()
    {
        return stateInstanceIsFinished;
    }

    public void setStateInstanceIsFinished(boolean stateInstanceIsFinished)
    {
        this.stateInstanceIsFinished = stateInstanceIsFinished;
    }

    public boolean isStateInstanceIsRejected()
    {
        return stateInstanceIsRejected;
    }

    public void setStateInstanceIsRejected(boolean stateInstanceIsRejected)
    {
        this.stateInstanceIsRejected = stateInstanceIsRejected;
    }

    public boolean isStateInstance2IsFinished()
    {
        return stateInstance2IsFinished;
    }

    public void setStateInstance2IsFinished(boolean stateInstance2IsFinished)
    {
        this.stateInstance2IsFinished = stateInstance2IsFinished;
    }

    public boolean isStateInstance2IsRejected()
    {
        return stateInstance2IsRejected;
    }

    public void setStateInstance2IsRejected(boolean stateInstance2IsRejected)
    {
        this.stateInstance2IsRejected = stateInstance2IsRejected;
    }

    public String formatExecutedAt()
    {
        // Formats with the Traditional Chinese locale whatever the viewer; use the User overload
        // to follow a viewer's own settings.
        return FormSetting.formatTimestamp(executedAt, Locale.TRADITIONAL_CHINESE);
    }

    public String formatExecutedAt(User user)
    {
        return FormSetting.formatTimestamp(executedAt, user);
    }

    /**
     * Prefers stateName and falls back to preStateName, testing only for null, so an empty
     * stateName still wins; for example stateName null and preStateName "Review" gives "Review",
     * and both null gives null, which callers must handle.
     */
    public String getStateDisplay()
    {
        if(stateName != null)
            return stateName;
        else if(preStateName != null)
            return preStateName;
        else
            return null;
    }

    /**
     * Leaves every int at 0, the strings and timestamp null and the flags false until setters fill
     * them.
     */
    public TaskflowBase()
    {
    }
}
