/*
 * Carries a WBS node's key, its parent's key, a numeric type and an archive flag, loaded from a
 * four-column row or given directly. The is-methods turn the type code and the flag into booleans.
 * FormBean support copies every readable property, including those derived booleans, into a
 * FormSetting. Column names get a beanSerialNumber suffix when it is 0 or more, and labels
 * collected by markLabel are marked afterwards.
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

/**
 * 基本的WBS対象
 *
 */
public class SimpleWBSItem implements FormBean {

	private int objKey;

	private int parentObjKey;

	private int objType;

	private String isArchivedFlag;

	public SimpleWBSItem(int objKey, int parentObjKey, int objType,
			String isArchivedFlag) {
		super();
		this.objKey = objKey;
		this.parentObjKey = parentObjKey;
		this.objType = objType;
		this.isArchivedFlag = isArchivedFlag;
	}

	/**
	 * Reads columns 1 to 4 by position, so the query must select key, parent key, type and archive
	 * flag in that order.
	 */
	public SimpleWBSItem(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.objKey = _rs.getInt(1);
		this.parentObjKey = _rs.getInt(2);
		this.objType = _rs.getInt(3);
		this.isArchivedFlag = _rs.getString(4);
	}

	public boolean isArchived() {
		// Null-safe and case-sensitive: only "Y" counts, so null, "" and "y" give false.
		return isArchivedFlag != null && isArchivedFlag.equals("Y");
	}

	/**
	 * Type codes are tested directly: 1 for isProject, 2 for isTopic, 3 for isTask; any other
	 * value makes all three false.
	 */
	public boolean isTopic() {
		return objType == 2;
	}

	public boolean isTask() {
		return objType == 3;
	}

	public boolean isProject() {
		return objType == 1;
	}

	public int getObjKey() {
		return objKey;
	}

	public void setObjKey(int objKey) {
		this.objKey = objKey;
	}

	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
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
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * 指定されたプロティー名より、プロティーの値を返す
	 * @param name フィールド名
	 * @return プロティーの値
	 */
	public String getValue(String name) {
		try {
			// A null property value fails on toString and is returned as "", as is an unknown
			// name.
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
			// Introspection also yields archived, topic, task and project from the is-methods, so
			// each is written as "true" or "false".
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, this.getValue(propertyName));
			}
		} catch (Exception ncmEx) {
		}
		// Runs after the try, so marking still happens when an exception stopped the loop early.
		this.markFormSettingLabel(fs);
	}

	public SimpleWBSItem() {
	}

	/**以上の領域は変更しないでください***/
}
