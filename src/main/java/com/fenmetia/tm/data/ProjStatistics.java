/*
 * Holds one row of per-project statistics (owner, state, planned and actual dates, schedule
 * figures, progress percentages and task counts) read by position from a JDBC result set, and
 * exposes it as a form bean. The ResultSet constructor fills every field from columns 1 to 26 of
 * the current row, and setters allow later edits. For form output, toFormSetting walks the bean's
 * properties by reflection and turns each name into an input column name with an optional serial
 * suffix. It stores each getter's value as a string, then marks any labels recorded earlier by
 * markLabel. beanSerialNumber and invalidFieldNames are the state these methods share.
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

public class ProjStatistics implements FormBean {

    private int companyKey;

    private int projObjKey;

    private String projName;

    private String projOwnerId;

    private String projOwnerName;

    private int stateKey;

    private String stateName;

    private int startDate;

    private int endDate;

    private int actualBeginDate;

    private int actualEndDate;

    private float spi;

    private int spiStatus;

    private int statusDay;

    private float plannedProgressPercentage;

    private float actualProgressPercentage;

    private int remainingDays;

    private String milestones;

    private int tasks;

    private int finishedTasks;

    private int finishedButOverdueTasks;

    private int unfinishedTasks;

    private int unbegunTasks;

    private int runningTasks;

    private int futureTasks;

    private String ganttEnabledFlag;

    /**
     * Reads only the current row, so the caller must already have moved the cursor onto a row.
     * Columns are taken by position, so the query must select all 26 in exactly this order, and
     * adding or reordering a column shifts every later field. An SQLException from the adapter
     * leaves no object.
     */
    public ProjStatistics(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.companyKey = _rs.getInt(1);
        this.projObjKey = _rs.getInt(2);
        this.projName = _rs.getString(3);
        this.projOwnerId = _rs.getString(4);
        this.projOwnerName = _rs.getString(5);
        this.stateKey = _rs.getInt(6);
        this.stateName = _rs.getString(7);
        this.startDate = _rs.getInt(8);
        this.endDate = _rs.getInt(9);
        this.actualBeginDate = _rs.getInt(10);
        this.actualEndDate = _rs.getInt(11);
        // Columns 12, 15 and 16 are read as float; every other numeric column is read as int.
        this.spi = _rs.getFloat(12);
        this.spiStatus = _rs.getInt(13);
        this.statusDay = _rs.getInt(14);
        this.plannedProgressPercentage = _rs.getFloat(15);
        this.actualProgressPercentage = _rs.getFloat(16);
        this.remainingDays = _rs.getInt(17);
        this.milestones = _rs.getString(18);
        this.tasks = _rs.getInt(19);
        this.finishedTasks = _rs.getInt(20);
        this.finishedButOverdueTasks = _rs.getInt(21);
        this.unfinishedTasks = _rs.getInt(22);
        this.unbegunTasks = _rs.getInt(23);
        this.runningTasks = _rs.getInt(24);
        this.futureTasks = _rs.getInt(25);
        this.ganttEnabledFlag = _rs.getString(26);
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getProjObjKey() {
        return projObjKey;
    }

    public void setProjObjKey(int projObjKey) {
        this.projObjKey = projObjKey;
    }

    /**
     * A null name comes back as an empty string, which also lets getValue return "" for this
     * property instead of failing on toString.
     */
    public String getProjName() {
        return projName == null ? "" : projName;
    }

    public void setProjName(String projName) {
        this.projName = projName;
    }

    public String getProjOwnerId() {
        return projOwnerId == null ? "" : projOwnerId;
    }

    public void setProjOwnerId(String projOwnerId) {
        this.projOwnerId = projOwnerId;
    }

    public String getProjOwnerName() {
        return projOwnerName == null ? "" : projOwnerName;
    }

    public void setProjOwnerName(String projOwnerName) {
        this.projOwnerName = projOwnerName;
    }

    public int getStateKey() {
        return stateKey;
    }

    public void setStateKey(int stateKey) {
        this.stateKey = stateKey;
    }

    public String getStateName() {
        return stateName == null ? "" : stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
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

    public int getActualBeginDate() {
        return actualBeginDate;
    }

    public void setActualBeginDate(int actualBeginDate) {
        this.actualBeginDate = actualBeginDate;
    }

    public int getActualEndDate() {
        return actualEndDate;
    }

    public void setActualEndDate(int actualEndDate) {
        this.actualEndDate = actualEndDate;
    }

    public float getSpi() {
        return spi;
    }

    public void setSpi(float spi) {
        this.spi = spi;
    }

    public int getSpiStatus() {
        return spiStatus;
    }

    public void setSpiStatus(int spiStatus) {
        this.spiStatus = spiStatus;
    }

    public int getStatusDay() {
        return statusDay;
    }

    public void setStatusDay(int statusDay) {
        this.statusDay = statusDay;
    }

    public float getPlannedProgressPercentage() {
        return plannedProgressPercentage;
    }

    public void setPlannedProgressPercentage(float plannedProgressPercentage) {
        this.plannedProgressPercentage = plannedProgressPercentage;
    }

    public float getActualProgressPercentage() {
        return actualProgressPercentage;
    }

    public void setActualProgressPercentage(float actualProgressPercentage) {
        this.actualProgressPercentage = actualProgressPercentage;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public String getMilestones() {
        return milestones == null ? "" : milestones;
    }

    public void setMilestones(String milestones) {
        this.milestones = milestones;
    }

    public int getTasks() {
        return tasks;
    }

    public void setTasks(int tasks) {
        this.tasks = tasks;
    }

    public int getFinishedTasks() {
        return finishedTasks;
    }

    public void setFinishedTasks(int finishedTasks) {
        this.finishedTasks = finishedTasks;
    }

    public int getFinishedButOverdueTasks() {
        return finishedButOverdueTasks;
    }

    public void setFinishedButOverdueTasks(int finishedButOverdueTasks) {
        this.finishedButOverdueTasks = finishedButOverdueTasks;
    }

    public int getUnfinishedTasks() {
        return unfinishedTasks;
    }

    public void setUnfinishedTasks(int unfinishedTasks) {
        this.unfinishedTasks = unfinishedTasks;
    }

    public int getUnbegunTasks() {
        return unbegunTasks;
    }

    public void setUnbegunTasks(int unbegunTasks) {
        this.unbegunTasks = unbegunTasks;
    }

    public int getRunningTasks() {
        return runningTasks;
    }

    public void setRunningTasks(int runningTasks) {
        this.runningTasks = runningTasks;
    }

    public int getFutureTasks() {
        return futureTasks;
    }

    public void setFutureTasks(int futureTasks) {
        this.futureTasks = futureTasks;
    }

    public String getGanttEnabledFlag() {
        return ganttEnabledFlag == null ? "" : ganttEnabledFlag;
    }

    public void setGanttEnabledFlag(String ganttEnabledFlag) {
        this.ganttEnabledFlag = ganttEnabledFlag;
    }

	// FormBean implementation

	private int beanSerialNumber = -1;

	/**
	 * A non-negative value is appended to every input column name, which lets several beans of
	 * this type write distinct keys into one FormSetting. The default -1 means no suffix.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Holds property names from markLabel in call order, with duplicates kept. They become column
	 * names only when toFormSetting runs, so the serial number in force at that moment is the one
	 * used.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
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
	 * Reads the property through its public getter and converts it with toString. Any failure is
	 * swallowed and yields an empty string: an unknown name, a nested or indexed name, a getter
	 * that throws, or a null value. Callers therefore cannot tell a missing property from an empty
	 * one. Primitives come back boxed, so spi 0.5f gives "0.5".
	 */
	@Override
	public String getValue(String name) {
		try {
			return (pUtil.getSimpleProperty(this, name)).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * With serial number 3, the converted name of property tasks gets "_3" appended; at -1 it is
	 * returned unchanged. Zero counts as a serial number and gives a "_0" suffix.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

	/**
	 * Writes every property that introspection finds, and values that failed to read arrive as
	 * empty strings. An exception while listing descriptors or putting a value ends the loop
	 * silently, keeping only the entries already written. Labels are still marked afterwards.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		markFormSettingLabel(fs);
	}

	/**
	 * Leaves every number 0 and every string null (read back as "" by the getters) until setters
	 * fill them.
	 */
	public ProjStatistics() {
	}
}
