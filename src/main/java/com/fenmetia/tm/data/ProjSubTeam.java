/*
 * Pairs a sub-team's base record with its list of members and exposes the pair as a form bean.
 * toFormSetting lists the bean's properties, names each input column with an optional serial
 * suffix, stores each value's toString, then marks labels recorded through markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ProjSubTeam implements FormBean {

    private ProjSubTeamBase subTeamBase;

    /**
     * A raw List with no element type enforced. The constructor stores the caller's reference
     * itself, so later changes made by the caller show through.
     */
    private List subTeamMembers;

    public ProjSubTeam(ProjSubTeamBase subTeamBase, List subTeamMembers) {
        this.subTeamBase = subTeamBase;
        this.subTeamMembers = subTeamMembers;
    }

    public ProjSubTeamBase getSubTeamBase() {
        return subTeamBase;
    }

    public void setSubTeamBase(ProjSubTeamBase subTeamBase) {
        this.subTeamBase = subTeamBase;
    }

    public List getSubTeamMembers() {
        return subTeamMembers;
    }

    public void setSubTeamMembers(List subTeamMembers) {
        this.subTeamMembers = subTeamMembers;
    }

	// FormBean implementation

	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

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

	@Override
	public String getValue(String name) {
		try {
			return (pUtil.getSimpleProperty(this, name)).toString();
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
	 * subTeamBase and subTeamMembers are each written as the single string their toString returns,
	 * not expanded into their own fields. A null one becomes an empty string through getValue.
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

	public ProjSubTeam() {
	}
}
