/*
 * Pairs one BulletinPostBase with an attachment list and passes two of the base's values straight
 * through. The FormBean methods copy its readable properties into a FormSetting. Input names are
 * suffixed with beanSerialNumber when it is zero or more, and the labels recorded by markLabel are
 * marked afterwards.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class BulletinPost implements FormBean {
	private BulletinPostBase bulletinPostBase;
	private List attachments;
	
	
	/**
	 * Keeps the given base; the delegating getters below read through it, so they need it to be
	 * non-null.
	 */
	public BulletinPost(BulletinPostBase _bulletinPostBase) {
		bulletinPostBase = _bulletinPostBase;
	}

	public int getBulletinPostObjKey() {
		return bulletinPostBase.getBpObjKey();
	}

	public boolean hasDoc() {
		return bulletinPostBase.hasDoc();
	}
	

	public BulletinPostBase getBulletinPostBase() {
		return bulletinPostBase;
	}
	public void setBulletinPostBase(BulletinPostBase bulletinPostBase) {
		this.bulletinPostBase = bulletinPostBase;
	}
	/**
	 * Returns the stored list itself, which stays null until setAttachments is called.
	 */
	public List getAttachments() {
		return attachments;
	}
	public void setAttachments(List attachments) {
		this.attachments = attachments;
	}
	
    private int beanSerialNumber = -1;

    public void setBeanSerialNumber(int i) {
        beanSerialNumber = i;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(String bean_property) {
        invalidFieldNames.add(bean_property);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String f : invalidFieldNames) {
            String inputColumnName = computeInputColumnName(f);
            fs.markLabel(inputColumnName);
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Any failure, including a getter that returns null, yields an empty string.
     */
    public String getValue(String property) {
        try {
            return pUtil.getSimpleProperty(this, property).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private String computeInputColumnName(String bean_property) {
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(bean_property);
        } else {
            // Example: serial number 4 adds "_4" to the converted name.
            return CtuUtil.convertBeanPropertyNameToInputColumnName(bean_property) + "_" + beanSerialNumber;
        }
    }

    /**
     * Labels are marked even when the property copy stops early on an exception.
     */
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor pd[] = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < pd.length; i++) {
                String bean_property = pd[i].getName();
                String inputColumnName = computeInputColumnName(bean_property);
                fs.put(inputColumnName, getValue(bean_property));
            }
        } catch (Exception e) {
        }
        markFormSettingLabel(fs);
    }

    
    /**
     * Leaves the base null, so setBulletinPostBase must run before getBulletinPostObjKey or
     * hasDoc.
     */
    public BulletinPost() {
    }

}
