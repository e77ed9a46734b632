/*
 * Holds one skill-level row: its own key, rcObjKey, company key, name, sequence number, two float
 * costs and an archive flag. It is built only from a ResultSet or empty, then changed through
 * setters. FormBean support copies every readable property as text into a FormSetting. Column
 * names get a beanSerialNumber suffix when that is 0 or more, and the labels gathered through
 * markLabel are marked afterwards.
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

public class SkillLevelBase implements FormBean {
	private int slObjKey;

	private int rcObjKey;

	private int companyKey;

	private String name;

	private int seqNO;

	/**
	 * Costs are float, so values read from the database keep only about seven significant digits.
	 */
	private float rtCost;

	private float otCost;

	private String isArchivedFlag;

	/**
	 * Reads columns 1 to 8 by position, matching the field order above; columns 6 and 7 are read
	 * as float.
	 */
	public SkillLevelBase(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.slObjKey = _rs.getInt(1);
		this.rcObjKey = _rs.getInt(2);
		this.companyKey = _rs.getInt(3);
		this.name = _rs.getString(4);
		this.seqNO = _rs.getInt(5);
		this.rtCost = _rs.getFloat(6);
		this.otCost = _rs.getFloat(7);
		this.isArchivedFlag = _rs.getString(8);
	}

	/**
	 * Only the exact string "A" means archived; null and any other text give false.
	 */
	public boolean isArchived() {
		return "A".equals(isArchivedFlag);
	}

	public int getSlObjKey() {
		return slObjKey;
	}

	public void setSlObjKey(int slObjKey) {
		this.slObjKey = slObjKey;
	}

	public int getRcObjKey() {
		return rcObjKey;
	}

	public void setRcObjKey(int rcObjKey) {
		this.rcObjKey = rcObjKey;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	public int getSeqNO() {
		return seqNO;
	}

	public void setSeqNO(int seqNO) {
		this.seqNO = seqNO;
	}

	public float getRtCost() {
		return rtCost;
	}

	public void setRtCost(float rtCost) {
		this.rtCost = rtCost;
	}

	public float getOtCost() {
		return otCost;
	}

	public void setOtCost(float otCost) {
		this.otCost = otCost;
	}

	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	/**
	 * FormBeanインタフェースを実現するためのメソッド
	 * 以下の領域の中はコメントにしないでください
	 * また、getValueやtoFormSettingもリストのメッソドを使用し、変更しないでください
	 */
	/**以下の領域は変更しないでください**/

	private int beanSerialNumber = -1;

	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();

	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		// Each label is converted with the serial number in effect now; a label marked twice is
		// marked twice.
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * 指定されたプロティー名より、プロティーの値を返す
	 * @param name
	 * @return String
	 */
	public String getValue(String name) {
		try {
			// Float properties come back through Float.toString; for example, rtCost 1500 gives
			// "1500.0".
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil
					.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil
					.convertBeanPropertyNameToInputColumnName(propertyName) + "_"
			+ beanSerialNumber;
		}
	}

	public void toFormSetting(FormSetting fs) {
		try {
			// Includes archived from isArchived, written as "true" or "false", alongside the
			// stored fields and beanSerialNumber.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, this.getValue(propertyName));
			}
		} catch (Exception ncmEx) {

		}
		// Runs even after an exception ended the loop, since it sits outside the try.
		this.markFormSettingLabel(fs);
	}

	public SkillLevelBase() {
	}
	/**以上の領域は変更しないでください***/

}
