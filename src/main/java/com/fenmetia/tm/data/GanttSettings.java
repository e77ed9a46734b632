/*
 * Holds a user's Gantt chart view options for one project, read by position from a query row. The
 * options cover which tasks to show, a date range stored as ints, an interval, a starting point, a
 * WBS depth and the shown columns. Date ints are turned into CtuDate objects on demand and cached
 * in fields. Two static tables, indexed in step with AppConstants.DEFAULT_TASK_BIAS, let
 * getShowColumnsRefNo turn a task column number into its project or topic counterpart. As a
 * FormBean, it writes the options into a FormSetting under fixed keys and then marks the labels
 * recorded through markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class GanttSettings implements FormBean {

    private int companyKey;
    private int userKey;
    private int projObjKey;
    private String showTasksFlag;
    private int fromDate;
    private int toDate;
    private String interval;
    private int startingPoint;
    private int wbsDepth;
    private String showColumns;

    /**
     * Columns 1 to 10 must come in this order: company, user, project, show-tasks flag, from date,
     * to date, interval, starting point, WBS depth and shown columns.
     */
    public GanttSettings(ResultSet rs) throws SQLException {

        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        companyKey = _rs.getInt(1);
        userKey = _rs.getInt(2);
        projObjKey = _rs.getInt(3);
        showTasksFlag = _rs.getString(4);
        fromDate = _rs.getInt(5);
        toDate = _rs.getInt(6);
        interval = _rs.getString(7);
        startingPoint = _rs.getInt(8);
        wbsDepth = _rs.getInt(9);
        showColumns = _rs.getString(10);
    }
    
    /**
     * These start as new CtuDate() and are replaced only inside getFromDay and getToDay.
     * toFormSetting goes through those getters, so it writes the stored dates.
     */
    private CtuDate fromDay = new CtuDate();
    private CtuDate toDay = new CtuDate();
    

    /**
     * Entry i is the project column number for the task column at DEFAULT_TASK_BIAS[i], and -1
     * marks a task column with no project counterpart; both tables hold 45 entries.
     */
    public static final int[] REF_PROJECT_BIAS = { 
        20001, 20010,
        20008, -1, -1, -1, -1, 20026, 20027, 20028, 20029, 20031, 20032, 20033, 20034, 20035, 20024, 20025, 20004, 20005, 20036, 20037, 20038,
        20039, 20040, 20041, -1, 20042, 20043, 20044, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 20045, 20030, 20046,
        -1, -1 
    };

    /**
     * Uses the same indexing for topics, with -1 meaning no topic counterpart; for example, index
     * 0 has a project match of 20001 but none here.
     */
    public static final int[] REF_TOPIC_BIAS = { 
        -1, 2006, 2005, 2001, 2002,
        2003, 2004, 2011, 2012, 2013, 2014, 2016, 2017, 2018, 2019, 2020, 2021, 2022, 2023, 2024, 2025, 2026, 2027, 2028,
        2029, 2030, -1, 2031, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 2015, -1, -1, -1 
    };

    /**
     * Dates go through getFromDay and getToDay, so the int fields are converted and the cached
     * CtuDate fields refreshed at this point. Keys are literal and carry no serial suffix, and
     * null strings are passed as null.
     */
    public void toFormSetting(FormSetting fs) {
        fs.put("show_tasks_flag", showTasksFlag);
        fs.put("interval", interval);
        fs.put("starting_point", String.valueOf(startingPoint));
        fs.put("wbs_depth", String.valueOf(wbsDepth));
        fs.put("show_columns", showColumns);
        fs.put("from_date", getFromDay().toString());
        fs.put("to_date", getToDay().toString());
        markFormSettingLabel(fs);
    }

    // Maps a task column ref number to the matching project (type 1) or topic (type 2) ref number
    public static int getShowColumnsRefNo(int objType, int refNo) {
        // Type 3 needs no mapping, so refNo is returned unchanged.
        if (objType == 3) {
            return refNo;
        }

        try {

            int refIndex = -1;

            // Linear search in which the first index whose value equals refNo wins.
            for (int i = 0; i < AppConstants.DEFAULT_TASK_BIAS.length; i++) {
                if (refNo == AppConstants.DEFAULT_TASK_BIAS[i]) {
                    refIndex = i;
                    break;
                }
            }

            // Worked example: if refNo equals DEFAULT_TASK_BIAS[1], type 1 returns 20010 and type
            // 2 returns 2006. Any other objType, or a refNo not found in the task table, returns
            // -1.
            if (refIndex >= 0) {
                switch (objType) {
                case 1:
                    return REF_PROJECT_BIAS[refIndex];
                case 2:
                    return REF_TOPIC_BIAS[refIndex];
                default:
                    return -1;
                }
            }

        } catch (Exception e) {
            // Reached, for example, when refIndex is beyond the end of the chosen table, in which
            // case the caller gets -1 instead of an exception.
            return -1;
        }

        return -1;
    }

    /**
     * These read the field directly; a null flag matches none of them.
     */
    public boolean showCriticalTasks() {
        return "C".equals(showTasksFlag);
    }

    public boolean showMilestoneTasks() {
        return "M".equals(showTasksFlag);
    }

    public boolean showAllTasks() {
        return "A".equals(showTasksFlag);
    }
    
    /**
     * Builds a fresh CtuDate from fromDate on every call; if that constructor throws, the
     * previously stored CtuDate is returned unchanged.
     */
    public CtuDate getFromDay(){
        try{
            fromDay = new CtuDate(fromDate);
        }
        catch(Exception e){
            
        }
        return fromDay;
    }
    
    /**
     * Same as getFromDay but for toDate; a failed conversion keeps the last stored toDay.
     */
    public CtuDate getToDay(){
        try{
            toDay = new CtuDate(toDate);
        }
        catch(Exception e){
            
        }
        return toDay;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    public String getShowTasksFlag() {
        return showTasksFlag == null ? "" : showTasksFlag;
    }

    public void setShowTasksFlag(String showTasksFlag) {
        this.showTasksFlag = showTasksFlag;
    }

    public int getFromDate() {
        return fromDate;
    }

    /**
     * Does not touch fromDay; the next getFromDay call rebuilds it from the new value.
     */
    public void setFromDate(int fromDate) {
        this.fromDate = fromDate;
    }

    public int getToDate() {
        return toDate;
    }

    /**
     * Does not touch toDay; the next getToDay call rebuilds it.
     */
    public void setToDate(int toDate) {
        this.toDate = toDate;
    }

    public String getInterval() {
        return interval == null ? "" : interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public int getStartingPoint() {
        return startingPoint;
    }

    public void setStartingPoint(int startingPoint) {
        this.startingPoint = startingPoint;
    }

    public int getWbsDepth() {
        return wbsDepth;
    }

    public void setWbsDepth(int wbsDepth) {
        this.wbsDepth = wbsDepth;
    }

    public String getShowColumns() {
        return showColumns == null ? "" : showColumns;
    }

    public void setShowColumns(String showColumns) {
        this.showColumns = showColumns;
    }

    private int beanSerialNumber = -1;
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Reads the property by reflection; a missing property, a throwing getter or a null value all
     * give "".
     */
    public String getValue(String name) {

        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * A negative serial gives the plain converted name, while 0 or more appends "_" and the
     * number, e.g. serial 2 gives the converted name plus "_2".
     */
    private String computeInputColumnName(String propertyName) {
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }

        return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
    }

    public GanttSettings() {
    }

}
