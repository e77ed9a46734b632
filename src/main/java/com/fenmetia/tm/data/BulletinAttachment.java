/*
 * Holds one attachment row (keys, size, summary, two application data strings and a deletion flag)
 * and derives the file type and original file name from the short data string. Values come from
 * the field constructor, a result set row or setters. The FormBean methods copy every readable
 * property into a form under optionally suffixed column names and flag recorded labels.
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

public class BulletinAttachment implements
    FormBean
{

	public BulletinAttachment(
		int attachObjKey,
		int companyKey,
		int rootObjKey,
		int parentObjKey,
		int size,
		String attachSummary,
		String appLongData,
		String appShortData,
		String isDeletedFlag) {
		this.attachObjKey = attachObjKey;
		this.companyKey = companyKey;
		this.rootObjKey = rootObjKey;
		this.parentObjKey = parentObjKey;
		this.size = size;
		this.attachSummary = attachSummary;
		this.appLongData = appLongData;
		this.appShortData = appShortData;
		this.isDeletedFlag = isDeletedFlag;
	}

	/**
	 * Reads columns 1 to 9 by position, so the query must select them in the order of the fields
	 * below.
	 */
	public BulletinAttachment(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.attachObjKey = _rs.getInt(1);
		this.companyKey = _rs.getInt(2);
		this.rootObjKey = _rs.getInt(3);
		this.parentObjKey = _rs.getInt(4);
		this.size = _rs.getInt(5);
		this.attachSummary = _rs.getString(6);
		this.appLongData = _rs.getString(7);
		this.appShortData = _rs.getString(8);
		this.isDeletedFlag = _rs.getString(9);
	}

	/**
	 * Expects two leading characters, then the type, ';', the name, and optionally ';' and a last
	 * field; the name may itself hold ';'. E.g. "01txt;a.txt;9" gives "a.txt". Without a ';' at
	 * index 2 or later the result is null.
	 * Reads the field directly, so a null appShortData throws NullPointerException.
	 */
	public String getOriginalFileName() {
		// find ';' for appShortData
		int i = appShortData.indexOf(';', 2);

		int k = -1;
		if (i > 1) {
			// With a single ';', k equals i and the name runs to the end; for example,
			// "01txt;a.txt" gives "a.txt".
			k = appShortData.lastIndexOf(';');
		}
		if (i != -1 && i > 1) {
			// retrieve original file name string
			if (k != -1 && k > i) {
				return appShortData.substring(i+1, k);
			}
			else {
				return appShortData.substring(i+1);
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the text between the two leading characters and the first ';' after them; for
	 * example, "xxpdf;r.pdf" gives "pdf". Without such a ';' it returns null, and a null
	 * appShortData throws NullPointerException.
	 */
	public String getFileType() {
		int i = appShortData.indexOf(';', 2);
		if (i != -1 && i > 1) {
			return appShortData.substring(2, i);
		}
		else {
			return null;
		}
	}

	/**
	 * Case-sensitive match on "Y" read from the field, so "y" counts as not deleted and a null
	 * flag throws NullPointerException, unlike getIsDeletedFlag, which turns null into "".
	 */
	public boolean isDeleted() {
		return isDeletedFlag.equals("Y");
	}

	/**
	 * Strings may be null here; the getters hide that, but getOriginalFileName, getFileType and
	 * isDeleted read the fields directly.
	 */
	private int attachObjKey;
	private int companyKey;
	private int rootObjKey;
	private int parentObjKey;
	private int size;
	private String attachSummary;
	private String appLongData;
	private String appShortData;
	private String isDeletedFlag;

	public void setAttachObjKey(int attachObjKey) {
		this.attachObjKey = attachObjKey;
	}

	public int getAttachObjKey() {
		return this.attachObjKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getCompanyKey() {
		return this.companyKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public int getRootObjKey() {
		return this.rootObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public int getParentObjKey() {
		return this.parentObjKey;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return this.size;
	}

	public void setAttachSummary(String attachSummary) {
		this.attachSummary = attachSummary;
	}

	public String getAttachSummary() {
		return this.attachSummary==null?"":attachSummary;
	}

	public void setAppLongData(String appLongData) {
		this.appLongData = appLongData;
	}

	public String getAppLongData() {
		return this.appLongData==null?"":appLongData;
	}

	public void setAppShortData(String appShortData) {
		this.appShortData = appShortData;
	}

	public String getAppShortData() {
		return this.appShortData==null?"":appShortData;
	}

	public void setIsDeletedFlag(String isDeletedFlag) {
		this.isDeletedFlag = isDeletedFlag;
	}

	public String getIsDeletedFlag() {
		return this.isDeletedFlag==null?"":isDeletedFlag;
	}

	// ---------------------------------------
	// implement FormBean methods
	// ---------------------------------------

	private int beanSerialNumber = -1;

	/**
	 * The default of -1 means no suffix on column names; 0 or more appends "_" and the number.
	 */
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}

	/**
	 * Names are kept in call order, duplicates included, and converted only when toFormSetting
	 * runs.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Any lookup failure or null value yields "", so in toFormSetting a null appShortData makes
	 * originalFileName and fileType "" instead of throwing.
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch (Exception e) {
		}
		return "";
	}

	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + '_' + beanSerialNumber;
		}
	}

	/**
	 * Derived properties such as originalFileName, fileType and deleted are written too. An
	 * exception outside getValue ends the loop early, yet labels are still marked.
	 */
	public void toFormSetting(FormSetting fs) {

		try {
			// extract property names and values
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

			for (int i=0; i<descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = this.computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}

		}
		catch (Exception e) {
		}
		this.markFormSettingLabel(fs);
	}

	/**
	 * Every field stays at 0 or null until setters run.
	 */
	public BulletinAttachment() {
	}

}
