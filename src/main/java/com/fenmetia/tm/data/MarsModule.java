/*
 * Groups one company's Mars configuration objects, namely setting, BIA, UDA and issue UDA, under
 * its company key. It also holds a map from issue-type key to the `MarsAttribute` for that type.
 * Values arrive through the constructor or setters, and `getMarsAttributeByIssueTypeKey` is a
 * direct map lookup. The `FormBean` part introspects readable properties into a `FormSetting`
 * under converted column names. An optional serial suffix is added, and labels recorded by
 * `markLabel` are flagged afterward.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * MarsModule<br>
 * Mars的模組的集合體
 */
public class MarsModule implements FormBean {

    //
    // 公司的key值
    //
    private int companyKey;

    //
    // Mars設定
    //
    private MarsSetting marsSetting;

    //
    // Mars BIA
    //
    private MarsBia marsBia;

    //
    // Mars UDA
    //
    private MarsUda marsUda;

    //
    // Mars Issue UDA
    //
    private MarsIssueUda marsIssueUda;

    /**
     * Stores the given references as they are, and null components are accepted.
     */
    public MarsModule(int companyKey, MarsSetting marsSetting, MarsBia marsBia, MarsUda marsUda, MarsIssueUda marsIssueUda) {

        this.companyKey = companyKey;
        this.marsSetting = marsSetting;
        this.marsBia = marsBia;
        this.marsUda = marsUda;
        this.marsIssueUda = marsIssueUda;
    }

    /**
     * marsAttributeMap. Mars Attribute<br>
     * key=issue type key; value=該issue type的MarsAttribute
     */
    protected Map<Integer,MarsAttribute> marsAttributeMap = new HashMap<Integer,MarsAttribute>();

    /**
     * The whole map is replaced by the caller's map object rather than merged. A null argument
     * makes later lookups throw `NullPointerException`.
     */
    public void setMarsAttributeMap(Map<Integer,MarsAttribute> marsAttributeMapSource) {
    	this.marsAttributeMap = marsAttributeMapSource;
    }

    public MarsAttribute getMarsAttributeByIssueTypeKey(int issueTypeKey) {
    	// The int key is autoboxed. A key with no entry returns null.
    	return this.marsAttributeMap.get(issueTypeKey);
    }

    public int getCompanyKey() {
        return companyKey;
    }
    
    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public MarsSetting getMarsSetting() {
        return marsSetting;
    }

    public void setMarsSetting(MarsSetting marsSetting) {
        this.marsSetting = marsSetting;
    }

    public MarsBia getMarsBia() {
        return marsBia;
    }

    public void setMarsBia(MarsBia marsBia) {
        this.marsBia = marsBia;
    }

    public MarsUda getMarsUda() {
        return marsUda;
    }
    
    public void setMarsUda(MarsUda marsUda) {
        this.marsUda = marsUda;
    }
    
    public MarsIssueUda getMarsIssueUda() {
        return marsIssueUda;
    }
    
    public void setMarsIssueUda(MarsIssueUda marsIssueUda) {
        this.marsIssueUda = marsIssueUda;
    }
    
    //
    // 實作FormBean的function
    //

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
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Get value by property name
	 */
	public String getValue(String name) {
		try {
			// For component properties such as `marsSetting`, the form value is that object's
			// `toString`. A null component gives "".
			return pUtil.getSimpleProperty(this, name).toString();
		} catch(Exception e) {
            return "";
		}
	}

    private String computeInputColumnName(String propertyName) {
        // For example, with serial 3 every column name ends in "_3". With −1 there is no suffix.
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    }

    public void toFormSetting(FormSetting fs) {
        
        try {
            // The descriptors include `marsAttributeMap`, which has only a setter, so `getValue`
            // fails for it and puts "". They also include `class` and `beanSerialNumber`.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for(int i = 0; i < descriptors.length; i++) {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                // An exception here stops the loop and is swallowed, so later properties are
                // missing from the form.
                fs.put(inputColumnName, getValue(propertyName));
            }
        } catch(Exception e) {
            //Unexpected exception
        }

        // Runs whether or not the property loop completed.
        markFormSettingLabel(fs);
    }

    /**
     * Leaves `companyKey` at 0 and every component and the attribute map's contents empty until
     * setters run.
     */
    public MarsModule() {}

}
