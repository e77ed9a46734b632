/*
 * Groups a main BulletinPost with a raw list of replies and looks posts up by key across both,
 * main post first. It shares the FormBean plumbing of the other data beans: property values are
 * read by reflection and written to a FormSetting under names suffixed by the serial number when
 * one is set.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class BulletinThread implements FormBean {
	
	private BulletinPost mainPost;
	/**
	 * Untyped list expected to hold BulletinPost items; it may be null.
	 */
	private List replies;
	
	public BulletinThread() {
		
	}
	
	public BulletinThread(BulletinPost _mainPost){
		this.mainPost = _mainPost;
	}
	
	/**
	 * Requires mainPost to be set; after the no-argument constructor this throws
	 * NullPointerException until setMainPost is called.
	 */
	public int getBulletinPostObjKey(){
		return mainPost.getBulletinPostObjKey();
	}
	
	/**
	 * Returns the first match in list order, or null when no post has the key; replies must
	 * contain only BulletinPost objects or the cast fails.
	 */
	public BulletinPost getPost(int bpObjKey){
		if (getBulletinPostObjKey() == bpObjKey){
			return this.mainPost;
		}else{
			if (replies != null && !replies.isEmpty()){
				Iterator _ite = replies.iterator();
				while (_ite.hasNext()){
					BulletinPost _bp = (BulletinPost)_ite.next();
					if (_bp.getBulletinPostObjKey() == bpObjKey){
						return _bp;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return the mainPost
	 */
	public BulletinPost getMainPost() {
		return mainPost;
	}

	/**
	 * @param mainPost the mainPost to set
	 */
	public void setMainPost(BulletinPost mainPost) {
		this.mainPost = mainPost;
	}

	/**
	 * @return the replies
	 */
	public List getReplies() {
		return replies;
	}

	/**
	 * @param replies the replies to set
	 */
	public void setReplies(List replies) {
		this.replies = replies;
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

	private List<String> invalidFieldNames = new ArrayList<>();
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
			// bulletinPostObjKey is a read-only property too, so with no main post its getter
			// throws here and the form receives an empty string.
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
            for (int i=0; i<descriptors.length; i++) {
            	String propertyName = descriptors[i].getName();
            	String inputColumnName = computeInputColumnName(propertyName);
            	fs.put(inputColumnName, getValue(propertyName));
            }		
		} catch (Exception ex) {}
		markFormSettingLabel(fs);
	}
}
