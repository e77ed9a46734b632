/*
 * Holds up to six task sorting slots for a project, each pairing a column index with a sort order,
 * and turns a set number into the column to sort by. getTaskSortingIndex and
 * getTaskSortingOrderByUdaSet map set numbers 0, 2, 3, 4, 6 and 7 onto the six slots.
 * getSortingColumn turns the chosen index into a column name, asking the held ProjAttribute only
 * for indexes from 1000 to 9999. Like the other form beans here, it copies its properties to a
 * FormSetting under serial-suffixed names and marks labels recorded through markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ProjectSortInfo implements FormBean {
	/**
	 * Set 0 reads the first slot, 2 the second, 3 the third, 4 the fourth, 6 the fifth and 7 the
	 * sixth. Sets 1 and 5, and any other value, return -1, which getSortingColumn turns into an
	 * empty name.
	 */
	public int getTaskSortingIndex(int _udaSet){
        int _taskSortingIndex = -1;
        switch (_udaSet)
        {
            case 0: _taskSortingIndex = taskSortingIndex; break;           
            case 2:  _taskSortingIndex = secondTaskSortingIndex; break;
            case 3: _taskSortingIndex = thirdTaskSortingIndex; break;
            case 4: _taskSortingIndex = fourthTaskSortingIndex; break;
            case 6: _taskSortingIndex = fifthTaskSortingIndex; break;
            case 7: _taskSortingIndex = sixthTaskSortingIndex; break;
            default: break;
        }

        return _taskSortingIndex;
	}

	/**
	 * Uses the same set-to-slot mapping as getTaskSortingIndex, but an unmapped set returns 1
	 * instead of -1.
	 */
	public int getTaskSortingOrderByUdaSet(int _udaSet){
        int _taskSortingOrder = 1;
        switch (_udaSet)
        {
            case 0: _taskSortingOrder = taskSortingOrder; break;               
            case 2:  _taskSortingOrder = secondTaskSortingOrder; break;
            case 3: _taskSortingOrder = thirdTaskSortingOrder; break;
            case 4: _taskSortingOrder = fourthTaskSortingOrder; break;
            case 6: _taskSortingOrder = fifthTaskSortingOrder; break;
            case 7: _taskSortingOrder = sixthTaskSortingOrder; break;
            default: break;
        }

        return _taskSortingOrder;
	}

    /**
     * Tests against -999, not -1. A set with no slot yields -1 and so still returns true; only a
     * slot whose stored index is -999 returns false.
     */
    public boolean hasSortingColumn(int _udaSet){
        int setupIndex = getTaskSortingIndex(_udaSet);
        return (setupIndex != -999) ? true : false;
    }

    // Index ranges: from 10000 an sda column, from 1000 a bia column, from 0 a uda column
    public String getSortingColumn(int _udaSet){
        // Worked cases: 10005 gives "sda5", 1002 gives whatever projAttribute.getTaskBiaName(1002)
        // returns, 7 gives "uda7", and any negative index, including -1 and -999, leaves the empty
        // string. The ranges are tested from the top down, so an index of 10000 or more never
        // reaches the bia lookup.
        int sortingIndex = getTaskSortingIndex( _udaSet);
        String sortingColumn = "";
        if (sortingIndex >= 10000){
            sortingColumn = "sda" + (sortingIndex - 10000);
        }
        else if (sortingIndex >= 1000){
            sortingColumn = projAttribute.getTaskBiaName(sortingIndex);
        }
        else if (sortingIndex >= 0)
        {
        	sortingColumn = "uda" + (sortingIndex);
        }

        return sortingColumn;
    }

	/**
	 * Takes the six indexes first and then the six orders, all as plain ints in slot order.
	 * Swapping two arguments still compiles and silently changes which column or direction a slot
	 * uses.
	 */
	public ProjectSortInfo(
		ProjAttribute projAttribute,
		int taskSortingIndex,
		int secondTaskSortingIndex,
		int thirdTaskSortingIndex,
		int fourthTaskSortingIndex,
		int fifthTaskSortingIndex,
		int sixthTaskSortingIndex,
		int taskSortingOrder,
		int secondTaskSortingOrder,
		int thirdTaskSortingOrder,
		int fourthTaskSortingOrder,
		int fifthTaskSortingOrder,
		int sixthTaskSortingOrder) {
		super();
		this.projAttribute = projAttribute;
		this.taskSortingIndex = taskSortingIndex;
		this.secondTaskSortingIndex = secondTaskSortingIndex;
		this.thirdTaskSortingIndex = thirdTaskSortingIndex;
		this.fourthTaskSortingIndex = fourthTaskSortingIndex;
		this.fifthTaskSortingIndex = fifthTaskSortingIndex;
		this.sixthTaskSortingIndex = sixthTaskSortingIndex;
		this.taskSortingOrder = taskSortingOrder;
		this.secondTaskSortingOrder = secondTaskSortingOrder;
		this.thirdTaskSortingOrder = thirdTaskSortingOrder;
		this.fourthTaskSortingOrder = fourthTaskSortingOrder;
		this.fifthTaskSortingOrder = fifthTaskSortingOrder;
		this.sixthTaskSortingOrder = sixthTaskSortingOrder;
	}
	/**
	 * Only getSortingColumn uses this, and only for indexes from 1000 to 9999. If it is null
	 * there, that call throws NullPointerException.
	 */
	private ProjAttribute projAttribute;
	private int taskSortingIndex;
	private int secondTaskSortingIndex;
	private int thirdTaskSortingIndex;
	private int fourthTaskSortingIndex;
	private int fifthTaskSortingIndex;
	private int sixthTaskSortingIndex;
	private int taskSortingOrder;
	private int secondTaskSortingOrder;
	private int thirdTaskSortingOrder;
	private int fourthTaskSortingOrder;
	private int fifthTaskSortingOrder;
	private int sixthTaskSortingOrder;
	public ProjAttribute getProjAttribute() {
		return projAttribute;
	}
	public void setProjAttribute(ProjAttribute projAttribute) {
		this.projAttribute = projAttribute;
	}
	public int getTaskSortingIndex() {
		return taskSortingIndex;
	}
	public void setTaskSortingIndex(int taskSortingIndex) {
		this.taskSortingIndex = taskSortingIndex;
	}
	public int getSecondTaskSortingIndex() {
		return secondTaskSortingIndex;
	}
	public void setSecondTaskSortingIndex(int secondTaskSortingIndex) {
		this.secondTaskSortingIndex = secondTaskSortingIndex;
	}
	public int getThirdTaskSortingIndex() {
		return thirdTaskSortingIndex;
	}
	public void setThirdTaskSortingIndex(int thirdTaskSortingIndex) {
		this.thirdTaskSortingIndex = thirdTaskSortingIndex;
	}
	public int getFourthTaskSortingIndex() {
		return fourthTaskSortingIndex;
	}
	public void setFourthTaskSortingIndex(int fourthTaskSortingIndex) {
		this.fourthTaskSortingIndex = fourthTaskSortingIndex;
	}
	public int getFifthTaskSortingIndex() {
		return fifthTaskSortingIndex;
	}
	public void setFifthTaskSortingIndex(int fifthTaskSortingIndex) {
		this.fifthTaskSortingIndex = fifthTaskSortingIndex;
	}
	public int getSixthTaskSortingIndex() {
		return sixthTaskSortingIndex;
	}
	public void setSixthTaskSortingIndex(int sixthTaskSortingIndex) {
		this.sixthTaskSortingIndex = sixthTaskSortingIndex;
	}
	public int getTaskSortingOrder() {
		return taskSortingOrder;
	}
	public void setTaskSortingOrder(int taskSortingOrder) {
		this.taskSortingOrder = taskSortingOrder;
	}
	public int getSecondTaskSortingOrder() {
		return secondTaskSortingOrder;
	}
	public void setSecondTaskSortingOrder(int secondTaskSortingOrder) {
		this.secondTaskSortingOrder = secondTaskSortingOrder;
	}
	public int getThirdTaskSortingOrder() {
		return thirdTaskSortingOrder;
	}
	public void setThirdTaskSortingOrder(int thirdTaskSortingOrder) {
		this.thirdTaskSortingOrder = thirdTaskSortingOrder;
	}
	public int getFourthTaskSortingOrder() {
		return fourthTaskSortingOrder;
	}
	public void setFourthTaskSortingOrder(int fourthTaskSortingOrder) {
		this.fourthTaskSortingOrder = fourthTaskSortingOrder;
	}
	public int getFifthTaskSortingOrder() {
		return fifthTaskSortingOrder;
	}
	public void setFifthTaskSortingOrder(int fifthTaskSortingOrder) {
		this.fifthTaskSortingOrder = fifthTaskSortingOrder;
	}
	public int getSixthTaskSortingOrder() {
		return sixthTaskSortingOrder;
	}
	public void setSixthTaskSortingOrder(int sixthTaskSortingOrder) {
		this.sixthTaskSortingOrder = sixthTaskSortingOrder;
	}

    /**
     * -1 leaves input column names unsuffixed; 0 or more appends "_n", so serial 0 gives "_0".
     */
    private int beanSerialNumber = -1;
    
    @Override
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }
    
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    
    /**
     * Holds the names given to markLabel, kept with duplicates and applied only when toFormSetting
     * runs.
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
     * Swallows every exception and returns "", which covers a null projAttribute. A non-null
     * projAttribute is written as its toString.
     */
    @Override
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }
    
    private String computeInputColumnName(String propertyName) {
    	 if (beanSerialNumber < 0) {
             return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
         } else {
             return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
         } 
    }
 
    /**
     * Writes one entry per introspected property, including projAttribute, beanSerialNumber and
     * the inherited class property. An exception stops the loop, but labels are still marked
     * afterwards.
     */
    @Override
    public void toFormSetting(FormSetting fs){
        try {
        	PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName,  getValue(propertyName));
            }
        } catch (Exception e) {//do nothing
        }
        markFormSettingLabel(fs);
    }
	/**
	 * Leaves projAttribute null and every index and order at 0, so each mapped set sorts on "uda0"
	 * until setters run.
	 */
	public ProjectSortInfo() {
		super();

	}
    
}
