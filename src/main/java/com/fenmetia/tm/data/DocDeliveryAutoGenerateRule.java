/*
 * Holds a company's document numbering settings: an optional document word and a code rule
 * numbered 1 to 5, each rule with its own next-serial counter. getSerialNumberByRuleNo builds a
 * code from the current date and the active counter. setNextSerialNumberOfActiveRule advances that
 * counter with wrap-around, and the two check methods compare the counter or a retry count with
 * the rule's limit. Only the counter chosen by documentCodeRuleNo is read or changed, and any
 * other rule number gives an empty code, no advance and false checks. The FormBean part exports
 * properties with an optional serial suffix and marks invalid labels.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.time.LocalDateTime;
import java.time.chrono.MinguoDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocDeliveryAutoGenerateRule implements FormBean {
	
    private final Logger _cat = LoggerFactory.getLogger(getClass());
	
	private int companyKey;
	private String documentWordActive;
	private String documentWord;
	private int documentCodeRuleNo;
	private int ruleOneNextSerial;
	private int ruleTwoNextSerial;
	private int ruleThreeNextSerial;
	private int ruleFourNextSerial;
	private int ruleFiveNextSerial;
	
	public DocDeliveryAutoGenerateRule() {}
	
	/**
	 * Copies all nine settings through the source's getters. beanSerialNumber and the
	 * invalid-label list are not copied and start fresh as -1 and an empty list.
	 */
	public DocDeliveryAutoGenerateRule(DocDeliveryAutoGenerateRule docDeliveryAutoGenerateRule) {
		this.companyKey = docDeliveryAutoGenerateRule.getCompanyKey();
		this.documentWordActive = docDeliveryAutoGenerateRule.getDocumentWordActive();
		this.documentWord = docDeliveryAutoGenerateRule.getDocumentWord();
		this.documentCodeRuleNo = docDeliveryAutoGenerateRule.getDocumentCodeRuleNo();
		this.ruleOneNextSerial = docDeliveryAutoGenerateRule.getRuleOneNextSerial();
		this.ruleTwoNextSerial = docDeliveryAutoGenerateRule.getRuleTwoNextSerial();
		this.ruleThreeNextSerial = docDeliveryAutoGenerateRule.getRuleThreeNextSerial();
		this.ruleFourNextSerial = docDeliveryAutoGenerateRule.getRuleFourNextSerial();
		this.ruleFiveNextSerial = docDeliveryAutoGenerateRule.getRuleFiveNextSerial();
	}
	
	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public String getDocumentWordActive() {
		return documentWordActive;
	}
	public void setDocumentWordActive(String documentWordActive) {
		this.documentWordActive = documentWordActive;
	}
	public String getDocumentWord() {
		return documentWord;
	}
	public void setDocumentWord(String documentWord) {
		this.documentWord = documentWord;
	}
	public int getDocumentCodeRuleNo() {
		return documentCodeRuleNo;
	}
	public void setDocumentCodeRuleNo(int documentCodeRuleNo) {
		this.documentCodeRuleNo = documentCodeRuleNo;
	}
	public int getRuleOneNextSerial() {
		return ruleOneNextSerial;
	}
	public void setRuleOneNextSerial(int ruleOneNextSerial) {
		this.ruleOneNextSerial = ruleOneNextSerial;
	}
	public int getRuleTwoNextSerial() {
		return ruleTwoNextSerial;
	}
	public void setRuleTwoNextSerial(int ruleTwoNextSerial) {
		this.ruleTwoNextSerial = ruleTwoNextSerial;
	}
	public int getRuleThreeNextSerial() {
		return ruleThreeNextSerial;
	}
	public void setRuleThreeNextSerial(int ruleThreeNextSerial) {
		this.ruleThreeNextSerial = ruleThreeNextSerial;
	}
	public int getRuleFourNextSerial() {
		return ruleFourNextSerial;
	}
	public void setRuleFourNextSerial(int ruleFourNextSerial) {
		this.ruleFourNextSerial = ruleFourNextSerial;
	}
	public int getRuleFiveNextSerial() {
		return ruleFiveNextSerial;
	}
	public void setRuleFiveNextSerial(int ruleFiveNextSerial) {
		this.ruleFiveNextSerial = ruleFiveNextSerial;
	}
	
	
	/**
	 * The comparison ignores case, so "y" also counts. Null gives false.
	 */
	public boolean isDocumentWordActiveFlag() {
		return "Y".equalsIgnoreCase(documentWordActive);
	}
	
	/**
	 * Any nonzero rule number counts as active, including numbers outside 1 to 5, for which
	 * getSerialNumberByRuleNo returns "".
	 */
	public boolean isDocumentCodeActiveFlag() {
		return 0 != documentCodeRuleNo;
	}
	
	/**
	 * Rules 1, 2 and 4 use a three-digit Minguo year and end with a literal 0. Rules 3 and 5 use a
	 * four-digit ISO year and have no trailing digit. For example, rule 3 with counter 42 gives
	 * the six-digit year and month followed by "00042". A counter wider than its padding is not
	 * cut off, so the code grows longer.
	 */
	public String getSerialNumberByRuleNo() {
		StringBuilder str = new StringBuilder();
		switch (documentCodeRuleNo) {
		case 1:
			str.append(MinguoDate.now().format(DateTimeFormatter.ofPattern("yyy", Locale.CHINESE)));
			str.append(fillSerialNumberWithZero(ruleOneNextSerial, 7));
			// An int passed to append is written as its decimal text, so this adds the character
			// '0'.
			str.append(0);
			break;
		case 2:
			str.append(MinguoDate.now().format(DateTimeFormatter.ofPattern("yyyMM", Locale.CHINESE)));
			str.append(fillSerialNumberWithZero(ruleTwoNextSerial, 5));
			str.append(0);
			break;
		case 3:
			str.append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMM", Locale.ENGLISH)));
			str.append(fillSerialNumberWithZero(ruleThreeNextSerial, 5));
			break;
		case 4:
			str.append(MinguoDate.now().format(DateTimeFormatter.ofPattern("yyyMMdd", Locale.CHINESE)));
			str.append(fillSerialNumberWithZero(ruleFourNextSerial, 3));
			str.append(0);
			break;
		case 5:
			str.append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ENGLISH)));
			str.append(fillSerialNumberWithZero(ruleFiveNextSerial, 3));
			break;
		}
		return str.toString();
	}
	
	/**
	 * Builds a format such as "%05d", so 42 with 5 digits becomes "00042". A number with more
	 * digits than the width is kept whole.
	 */
	private String fillSerialNumberWithZero(int num, int digit) {
		return String.format("%0"+digit+"d", num);
	}
	
	/**
	 * The limits are 9999999, 99999, 99999, 999 and 999 for rules 1 to 5, matching the padding
	 * widths. Once the counter is at or above its limit it wraps to 1, not 0. For example, rule 4
	 * goes from 998 to 999, and from 999 to 1.
	 */
	public void setNextSerialNumberOfActiveRule() {
		switch (documentCodeRuleNo) {
		case 1:
			int limitOfSerialNumber = 9999999;
			if(ruleOneNextSerial >= limitOfSerialNumber) 
				ruleOneNextSerial = 1;
			else 
				ruleOneNextSerial += 1;
			break;
		case 2:
			limitOfSerialNumber = 99999;
			if(ruleTwoNextSerial >= limitOfSerialNumber) 
				ruleTwoNextSerial = 1;
			else 
				ruleTwoNextSerial += 1;
			break;
		case 3:
			limitOfSerialNumber = 99999;
			if(ruleThreeNextSerial >= limitOfSerialNumber) 
				ruleThreeNextSerial = 1;
			else 
				ruleThreeNextSerial += 1;
			break;
		case 4:
			limitOfSerialNumber = 999;
			if(ruleFourNextSerial >= limitOfSerialNumber) 
				ruleFourNextSerial = 1;
			else 
				ruleFourNextSerial += 1;
			break;
		case 5:
			limitOfSerialNumber = 999;
			if(ruleFiveNextSerial >= limitOfSerialNumber) 
				ruleFiveNextSerial = 1;
			else 
				ruleFiveNextSerial += 1;
			break;
		}
	}
	
	/**
	 * True only when the counter is already beyond its limit, for example 100000 under rule 2
	 * (99999 gives false). Advancing never produces such a value by itself, so this catches values
	 * set directly.
	 */
	public boolean checkOutOfSerialNumberRange() {
		switch (documentCodeRuleNo) {
		case 1:
			int limitOfSerialNumber = 9999999;
			return ruleOneNextSerial > limitOfSerialNumber;
		case 2:
			limitOfSerialNumber = 99999;
			return ruleTwoNextSerial > limitOfSerialNumber;
		case 3:
			limitOfSerialNumber = 99999;
			return ruleThreeNextSerial > limitOfSerialNumber;
		case 4:
			limitOfSerialNumber = 999;
			return ruleFourNextSerial > limitOfSerialNumber;
		case 5:
			limitOfSerialNumber = 999;
			return ruleFiveNextSerial > limitOfSerialNumber;
		}
		return false;
	}
	
	/**
	 * Uses >= on a caller's try count. Under rules 4 and 5, 999 tries report exhaustion, which
	 * matches the 999 serials from 1 to 999. Cases 2 and 3 fall through to share the limit 99999.
	 */
	public boolean checkOutOfSerialNumber(int tryTimes) {
		switch (documentCodeRuleNo) {
		case 1:
			int limitOfSerialNumber = 9999999;
			return tryTimes >= limitOfSerialNumber;
		case 2:
		case 3:
			limitOfSerialNumber = 99999;
			return tryTimes >= limitOfSerialNumber;
		case 4:
		case 5:
			limitOfSerialNumber = 999;
			return tryTimes >= limitOfSerialNumber;
		}
		return false;
	}
	
	
	/**
	 * -1 means column names get no "_n" suffix.
	 */
	private int beanSerialNumber = -1;
	@Override public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber=serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}
	
	/**
	 * Collects the names passed to markLabel. They are marked in the FormSetting only at the end
	 * of toFormSetting.
	 */
	private List<String> invalidFieldNames = new LinkedList<String>();
	@Override
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for(String label : invalidFieldNames)
        	fs.markLabel(computeInputColumnName(label));
    }
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * The String getters here return null fields as they are. toString on null then throws, and
	 * the catch turns that into "", as it does for an unknown name.
	 */
	@Override
    public String getValue(String name) {
        try { 
        	return pUtil.getSimpleProperty(this, name).toString(); 
        }
        catch(Exception e) { 
        	return ""; 
        }
    }
	
	private String computeInputColumnName(String propertyName) {
    	if(beanSerialNumber<0)
    		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    	return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;    		
    }
	
	/**
	 * Introspection also exports derived getters such as serialNumberByRuleNo and the two active
	 * flags, computed at the moment of export. The serial code therefore reflects the current date
	 * and counter when this runs.
	 */
	@Override
    public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for(int i=0; i<descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		}
		catch(Exception e) {}
        markFormSettingLabel(fs);
    }
}
