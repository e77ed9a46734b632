/*
 * Holds one human-resource usage row of a daily report, either a resource category or a skill
 * level, read from an eleven-column result set or built from values. toFormSetting(fs, suffix)
 * writes only the formatted usage amount, under a key built from both object keys.
 * genHumanResourceMapKey builds the same rcObjKey_slObjKey key that
 * DailyReportHumanResourceSetting uses, so usage rows can be matched to their settings. The String
 * getters turn null into an empty string.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class DailyReportHumanResource implements FormBean {
	private int dailyReportKey;
	private int rcObjKey;
	private String rcName;
	private int slObjKey;
	private String slName;
	private String hrCode;
	private String hrUnit;
	private int seqNo;
	private double usageAmount;
	private double totalUsageAmount;
	private String isDummyData;

	public DailyReportHumanResource(int dailyReportKey, int rcObjKey, String rcName, int slObjKey, String slName, String hrCode,
									String hrUnit, int seqNo, double usageAmount, double totalUsageAmount, String isDummyData) {
		this.dailyReportKey = dailyReportKey;
		this.rcObjKey = rcObjKey;
		this.rcName = rcName;
		this.slObjKey = slObjKey;
		this.slName = slName;
		this.hrCode = hrCode;
		this.hrUnit = hrUnit;
		this.seqNo = seqNo;
		this.usageAmount = usageAmount;
		this.totalUsageAmount = totalUsageAmount;
		this.isDummyData = isDummyData;
	}

	/**
	 * Reads columns by position 1 to 11, so the query must select them in exactly this order:
	 * report key, RC key and name, SL key and name, code, unit, sequence, usage, total and dummy
	 * flag.
	 */
	public DailyReportHumanResource(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

		dailyReportKey = _rs.getInt(1);
		rcObjKey = _rs.getInt(2);
		rcName = _rs.getString(3);
		slObjKey = _rs.getInt(4);
		slName = _rs.getString(5);
		hrCode = _rs.getString(6);
		hrUnit = _rs.getString(7);
		seqNo = _rs.getInt(8);
		usageAmount = _rs.getDouble(9);
		totalUsageAmount = _rs.getDouble(10);
		isDummyData = _rs.getString(11);
	}

	/**
	 * The key embeds both object keys and the caller's suffix; for rcObjKey 3, slObjKey 0 and
	 * suffix _new it is usage_amount_3_0_new.
	 */
	public void toFormSetting(FormSetting fs, String suffix) {
		fs.put(String.format("usage_amount_%s_%s%s", rcObjKey, slObjKey, suffix), getUsageAmountStr());
	}

	/**
	 * The FormBean form of this call writes nothing; only the suffixed overload above puts a
	 * value.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
	}

	/**
	 * Only the exact upper-case string Y counts as dummy; null, y and N all give false.
	 */
	public boolean isDummyData() {
		return "Y".equals(isDummyData);
	}

	// Resource category
	public boolean isResourceCategory() {
		return rcObjKey > 0;
	}

	// Skill level
	public boolean isSkillLevel() {
		return slObjKey > 0;
	}

	// Unified label of both RC and SL
	public String getName() {
		// A positive SL key wins even when an RC key is also set; otherwise the RC name is
		// returned, which is "" when rcName is null, including when rcObjKey is zero.
		if (isSkillLevel()) {
			return getSlName();
		}

		return getRcName();
	}

	public String getUsageAmountStr() {
		// Both amount-string getters pass the same arguments to FormSetting.formatDouble, so usage
		// and total display alike.
		return FormSetting.formatDouble(usageAmount, false, 1);
	}

	public String getTotalUsageAmountStr() {
		return FormSetting.formatDouble(totalUsageAmount, false, 1);
	}

	/**
	 * Uses the same rcObjKey_slObjKey format as
	 * DailyReportHumanResourceSetting.genHumanResourceSettingMapKey, so RC 3 and SL 7 give 3_7 in
	 * both; changing one format means changing the other.
	 */
	public static String genHumanResourceMapKey(DailyReportHumanResource hr) {
		return String.valueOf(hr.getRcObjKey()) + "_" + String.valueOf(hr.getSlObjKey());
	}

	public int getDailyReportKey() {
		return dailyReportKey;
	}

	public void setDailyReportKey(int dailyReportKey) {
		this.dailyReportKey = dailyReportKey;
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

	public double getUsageAmount() {
		return usageAmount;
	}

	public void setUsageAmount(double usageAmount) {
		this.usageAmount = usageAmount;
	}

	public double getTotalUsageAmount() {
		return totalUsageAmount;
	}

	public void setTotalUsageAmount(double totalUsageAmount) {
		this.totalUsageAmount = totalUsageAmount;
	}

	public String getIsDummyData() {
		return (isDummyData == null) ? "" : isDummyData;
	}

	public void setIsDummyData(String isDummyData) {
		this.isDummyData = isDummyData;
	}

	// FormBean
	private int beanSerialNumber = -1;
	/**
	 * The default serial of -1, like any negative value, means input column names get no suffix;
	 * see computeInputColumnName.
	 */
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

	/**
	 * Passes each label recorded by markLabel to the form under the column name that
	 * computeInputColumnName builds.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * Reads a property through its getter by reflection; an unknown name, a getter that throws or
	 * a null value (whose toString fails) all yield "" instead of an exception.
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * A serial of -1 gives the converted name alone; a serial of 2 gives that name plus _2, so
	 * several beans of this type can share one form.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	public DailyReportHumanResource() {
	}
}
