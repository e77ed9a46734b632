/*
 * Holds one human-resource setting row, a resource category or a skill level with its code, unit
 * and sequence for a company and root object, read from a nine-column result set. Its map-key
 * helpers build and parse the rcObjKey_slObjKey string that DailyReportHumanResource also
 * produces. toFormSetting copies the bean's properties into a FormSetting by reflection, then
 * marks the labels recorded through markLabel.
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

public class DailyReportHumanResourceSetting implements FormBean {
	private int companyKey;
	private int rootObjKey;
	private int rcObjKey;
	private String rcName;
	private int slObjKey;
	private String slName;
	private String hrCode;
	private String hrUnit;
	private int seqNo;

	/**
	 * Columns are read by position 1 to 9 in field order, beginning with the company key and the
	 * root key, so the SELECT must keep that order.
	 */
	public DailyReportHumanResourceSetting(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

		companyKey = _rs.getInt(1);
		rootObjKey = _rs.getInt(2);
		rcObjKey = _rs.getInt(3);
		rcName = _rs.getString(4);
		slObjKey = _rs.getInt(5);
		slName = _rs.getString(6);
		hrCode = _rs.getString(7);
		hrUnit = _rs.getString(8);
		seqNo = _rs.getInt(9);
	}

	public boolean isResourceCategory() {
		return rcObjKey > 0;
	}

	public boolean isSkillLevel() {
		return slObjKey > 0;
	}

	public String getName() {
		// A skill level takes precedence over a resource category, by the same rule as
		// DailyReportHumanResource.getName.
		if (isSkillLevel()) {
			return getSlName();
		}

		return getRcName();
	}

	public static String genHumanResourceSettingMapKey(int rcObjKey, int slObjKey) {
		return String.valueOf(rcObjKey) + "_" + String.valueOf(slObjKey);
	}

	public static String genHumanResourceSettingMapKey(DailyReportHumanResourceSetting hrSetting) {
		return genHumanResourceSettingMapKey(hrSetting.getRcObjKey(), hrSetting.getSlObjKey());
	}

	/**
	 * Parses the key back into {rcObjKey, slObjKey}: 3_7 gives [3, 7], 3 gives [3, 0], and 3_7_9
	 * gives [3, 7] because parts after the second are ignored; a non-numeric or empty part throws
	 * NumberFormatException, and so does an empty key, since splitting it yields one empty part.
	 */
	public static int[] parseHumanResourceSettingMapKey(String humanResourceSettingMapKey) {
		int[] ret = new int[2];

		String[] parsed = humanResourceSettingMapKey.split("_");
		if (parsed.length > 0) {
			ret[0] = Integer.parseInt(parsed[0]);
		}
		if (parsed.length > 1) {
			ret[1] = Integer.parseInt(parsed[1]);
		}

		return ret;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public int getRcObjKey() {
		return rcObjKey;
	}

	public void setRcObjKey(int rcObjKey) {
		this.rcObjKey = rcObjKey;
	}

	public String getRcName() {
		return (rcName == null) ? "" : rcName;
	}

	public void setRcName(String rcName) {
		this.rcName = rcName;
	}

	public int getSlObjKey() {
		return slObjKey;
	}

	public void setSlObjKey(int slObjKey) {
		this.slObjKey = slObjKey;
	}

	public String getSlName() {
		return (slName == null) ? "" : slName;
	}

	public void setSlName(String slName) {
		this.slName = slName;
	}

	public String getHrCode() {
		return (hrCode == null) ? "" : hrCode;
	}

	public void setHrCode(String hrCode) {
		this.hrCode = hrCode;
	}

	public String getHrUnit() {
		return (hrUnit == null) ? "" : hrUnit;
	}

	public void setHrUnit(String hrUnit) {
		this.hrUnit = hrUnit;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	// FormBean
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();
	/**
	 * Stores property names, not column names; they are converted only when toFormSetting runs, so
	 * the serial number in effect at that moment decides the suffix.
	 */
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * A negative serial gives the converted property name alone; a serial of 3 appends _3, which
	 * keeps rows of a multi-row form apart.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		// If reading the descriptors throws, the exception is swallowed, and any values already
		// put stay in the form.
		try {
			// Derived read-only properties such as name, resourceCategory and skillLevel are
			// written along with the stored fields, and each value goes through getValue, so a
			// null or unreadable one becomes "".
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
			//ignore
		}

		// Runs outside the try, so invalid-field labels are marked even when copying the
		// properties failed.
		markFormSettingLabel(fs);
	}

	public DailyReportHumanResourceSetting() {
	}
}
