/*
 * Per-company, per-project setting holding a convert ratio and an option code. The code is tested
 * with byFixDays, byWorkDays and byCalendarDays. Values come from the four-argument constructor,
 * from a result row read by position, or from getDefaultSetting. toFormSetting writes the four
 * values as decimal strings for form display. The FormBean members map property names to form
 * input names, suffixed with a serial number when one is set.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class WorkMonthSettings implements FormBean {
    public WorkMonthSettings(int companyKey, int projObjKey, int convertRatio, int option) {
    	this.companyKey = companyKey;
    	this.projObjKey = projObjKey;
    	this.convertRatio = convertRatio;
    	this.option = option;
    }
    
    /**
     * Reads positions 1 to 4 through the adapter. The query's column order must be company key,
     * project key, ratio, option, or the values land in the wrong fields.
     */
    public WorkMonthSettings(ResultSet rs) throws SQLException {
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs); 
    	companyKey = _rs.getInt(1);
    	projObjKey = _rs.getInt(2);
    	convertRatio = _rs.getInt(3);
    	option = _rs.getInt(4);
    }

	/**
	 * Keys 0 and 0, ratio 22, option 0, so byFixDays is true for the default.
	 */
	public static WorkMonthSettings getDefaultSetting() {
		return new WorkMonthSettings(0, 0, 22, 0);
	}
	
	// option: 0 = fixed days, 1 = work days, 2 = calendar days
	public boolean byFixDays() {
		// An option outside 0 to 2 makes all three of these checks false.
		return (option == 0);
	}
	
	public boolean byWorkDays() {
		return (option == 1);
	}
	
	public boolean byCalendarDays() {
		return (option == 2);
	}

	/**
	 * Only these four keys are written. Each int is written as a plain decimal string, for example
	 * a convert ratio of 22 becomes "22".
	 */
	public void toFormSetting(FormSetting fs) {
        fs.put("company_key", String.valueOf(companyKey));
        fs.put("proj_obj_key", String.valueOf(projObjKey));
        fs.put("convert_ratio", String.valueOf(convertRatio));
        fs.put("option", String.valueOf(option));
    }

    // Begin - Getter/Setter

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
        
    public int getConvertRatio() {
        return convertRatio;
    }
    
    public void setConvertRatio(int convertRatio) {
        this.convertRatio = convertRatio;
    }     
        
    public int getOption() {
        return option;
    }
    
    public void setOption(int option) {
        this.option = option;
    }     

    // End - Getter/Setter

    // BEGIN - Implement FormBean
    
    private int beanSerialNumber = -1;

    public void setBeanSerialNumber(int serialNumber) {
        beanSerialNumber = serialNumber;
    }
    
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }
    
    private List<String> invalidFieldNames = new ArrayList<String>();
    
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        Iterator<String> it = invalidFieldNames.iterator(); 
        String label = null;
    
        while(it.hasNext()) {
            label = it.next();
            fs.markLabel(computeInputColumnName(label));
        }    
    }
    
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    
    /**
     * Reads a simple bean property by name. An unknown name, an access failure or a null value
     * (toString throws) returns "".
     */
    public String getValue(String name) {
        try {
            return (pUtil.getSimpleProperty(this, name)).toString();
        } catch (Exception e) {
            return "";
        }        
    }
       
    /**
     * A negative beanSerialNumber gives the bare converted name. Serial 2 appends "_2".
     */
    private String computeInputColumnName(String propertyName) {
        if(beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    } 

    // END - Implement FormBean
    
    public WorkMonthSettings() {
    }

    /**
     * The no-argument constructor leaves all four at 0.
     */
    private int companyKey;     
    private int projObjKey;     
	private int convertRatio;   
    private int option;         
}
