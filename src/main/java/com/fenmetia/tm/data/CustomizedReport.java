/*
 * Holds one saved report definition read by column position from a query row, and derives yes/no
 * answers from its text flags and its count. The constructor wraps the ResultSet in
 * CtuResultSetAdapter and reads columns 1 to 15 in a fixed order, so the query that feeds it must
 * select them in that order. String getters turn null into empty text, which lets the helper tests
 * compare against "Y" or check for emptiness without null checks. As a FormBean, it writes every
 * readable property into a FormSetting by reflection and then marks the fields reported through
 * markLabel.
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

public class CustomizedReport implements FormBean {
	private int companyKey;
	private int reportKey;
	private String reportName;
	private String query;
	private int createdBy;
	private String cmdViewRpt;
	private String cmdEditRpt;
	private String isPublicRpeFlag;
	private String isCrossProjRpt;
	private String toBePublicRptFlag;
	private String toBeFreqRptFlag;
	private String authToUserGroups;
	private String authToOrgKeys;
	private int authToLevel;
	private int setAsFreqRptCount;
	
	public CustomizedReport(ResultSet rs) throws SQLException
	{
	    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
	    
	    // Values are read by position, not by name: column 1 is the company key and column 15 the
	    // frequent-report count. Reordering the query's columns would shift every field.
	    this.companyKey = _rs.getInt(1);
	    this.reportKey = _rs.getInt(2);
	    this.reportName = _rs.getString(3);
	    this.query = _rs.getString(4);
	    this.createdBy = _rs.getInt(5);
	    this.cmdViewRpt = _rs.getString(6);
	    this.cmdEditRpt = _rs.getString(7);
	    this.isPublicRpeFlag = _rs.getString(8);
	    this.isCrossProjRpt = _rs.getString(9);
	    this.toBePublicRptFlag = _rs.getString(10);
	    this.toBeFreqRptFlag = _rs.getString(11);
	    this.authToUserGroups = _rs.getString(12);
	    this.authToOrgKeys = _rs.getString(13);
	    this.authToLevel = _rs.getInt(14);
	    this.setAsFreqRptCount = _rs.getInt(15);
	}
	
	/**
	 * True only for exactly "Y"; "y", "N", empty text or a null field all give false.
	 */
	public boolean isPublic() {
		return getIsPublicRpeFlag().equals("Y");
	}
	
	public boolean isToBePublicRpt() {
		return this.getToBePublicRptFlag().equals("Y");
	}
	
	public boolean isToBeFreqRpt() {
		return this.getToBeFreqRptFlag().equals("Y");
	}
	
	/**
	 * A report whose view command is null or empty counts as static.
	 */
	public boolean isStatic() {
		return getCmdViewRpt().isEmpty();
	}
	
	/**
	 * Splits the raw field on commas with makeTokens rather than going through the null-masking
	 * getter.
	 */
	public List<String> getAuthorizedUseGroupKeys() {
		return CtuUtil.makeTokens(authToUserGroups, ",");
	}
	
	public List<String> getAuthorizedOrgObjKeys() {
		return CtuUtil.makeTokens(authToOrgKeys, ",");
	}
	
	/**
	 * Any positive count means the report is set as frequent; 0 or a negative count means it is
	 * not.
	 */
	public boolean isSetAsFreqRpt() {
		return setAsFreqRptCount > 0;
	}
	
	public boolean hasEditCommand() {
		return !this.getCmdEditRpt().isEmpty();
	}
	
	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getReportKey() {
		return reportKey;
	}

	public void setReportKey(int reportKey) {
		this.reportKey = reportKey;
	}

	public String getReportName() {
		return reportName == null ? "" : reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getQuery() {
		return query == null ? "" : query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public String getCmdViewRpt() {
		return cmdViewRpt == null ? "" : cmdViewRpt;
	}

	public void setCmdViewRpt(String cmdViewRpt) {
		this.cmdViewRpt = cmdViewRpt;
	}

	public String getCmdEditRpt() {
		return cmdEditRpt == null ? "" : cmdEditRpt;
	}

	public void setCmdEditRpt(String cmdEditRpt) {
		this.cmdEditRpt = cmdEditRpt;
	}

	public String getIsPublicRpeFlag() {
		return isPublicRpeFlag == null ? "" : isPublicRpeFlag;
	}

	public void setIsPublicRpeFlag(String isPublicRpeFlag) {
		this.isPublicRpeFlag = isPublicRpeFlag;
	}

	public String getIsCrossProjRpt() {
		return isCrossProjRpt == null ? "" : isCrossProjRpt;
	}

	public void setIsCrossProjRpt(String isCrossProjRpt) {
		this.isCrossProjRpt = isCrossProjRpt;
	}

	public String getToBePublicRptFlag() {
		return toBePublicRptFlag == null ? "" : toBePublicRptFlag;
	}

	public void setToBePublicRptFlag(String toBePublicRptFlag) {
		this.toBePublicRptFlag = toBePublicRptFlag;
	}

	public String getToBeFreqRptFlag() {
		return toBeFreqRptFlag == null ? "" : toBeFreqRptFlag;
	}

	public void setToBeFreqRptFlag(String toBeFreqRptFlag) {
		this.toBeFreqRptFlag = toBeFreqRptFlag;
	}

	public String getAuthToUserGroups() {
		return authToUserGroups == null ? "" : authToUserGroups;
	}

	public void setAuthToUserGroups(String authToUserGroups) {
		this.authToUserGroups = authToUserGroups;
	}

	public String getAuthToOrgKeys() {
		return authToOrgKeys == null ? "" : authToOrgKeys;
	}

	public void setAuthToOrgKeys(String authToOrgKeys) {
		this.authToOrgKeys = authToOrgKeys;
	}

	public int getAuthToLevel() {
		return authToLevel;
	}

	public void setAuthToLevel(int authToLevel) {
		this.authToLevel = authToLevel;
	}

	public int getSetAsFreqRptCount() {
		return setAsFreqRptCount;
	}

	public void setSetAsFreqRptCount(int setAsFreqRptCount) {
		this.setAsFreqRptCount = setAsFreqRptCount;
	}
	
	/**
	 * -1 leaves input names without a suffix; 0 or more appends an underscore and the number.
	 */
	private int beanSerialNumber = -1;
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	/**
	 * Grows with each markLabel call, keeps duplicates, and is never emptied here.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();
	@Override
	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}
	private void markFormSettingLabel(FormSetting fs) {
		// set invalid entry
		for (String label : invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	@Override
	public String getValue(String name) {
		try {
			// A null property value makes toString throw, and so does an unknown name; both are
			// caught and yield empty text.
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// Walks every property that introspection finds, read-only ones included, such as
			// class and the values derived by the is- helpers. Each value is stored as text under
			// its input column name.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = this.computeInputColumnName(propertyName);
				fs.put(inputColumnName, this.getValue(propertyName));
			}
		}
		catch (Exception e) {
		}
		
		// If introspection throws, the entries already put stay and the rest are skipped, but
		// invalid labels are still marked.
		this.markFormSettingLabel(fs);
	}

	/**
	 * Leaves every field at its Java default; the flag tests then return false, while isStatic
	 * returns true because the view command reads as empty.
	 */
	public CustomizedReport() {
	}
}
