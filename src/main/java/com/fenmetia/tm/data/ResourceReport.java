/*
 * Holds one saved report definition, read column by column from a database row, and carries its
 * automatic e-mail schedule into a FormSetting. autoEmailInfoToFormSetting splits the stored time
 * and repeat rule into separate form keys. setDefaultAutoEmailInfoToFormSetting fills those same
 * keys with starting values for a new entry. String getters turn null into an empty string, and
 * getValue reads any bean property by name through reflection. A non-negative serial number is
 * appended to computed form key names.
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

public class ResourceReport implements FormBean {
	private int companyKey;
	private int userKey;
	private int projObjKey;
	private int reportKey;
	private int reportSet;
	private String reportName;
	private String query;
	private String format;
	private int emailTime;
	private int repeatType;
	private String repeatModifier;
	private String emailTo;
	private String emailList;
	
	/**
	 * Column order is fixed: the row must hold these thirteen columns in exactly this sequence,
	 * the keys first, then name, query, format and the e-mail schedule fields.
	 */
	public ResourceReport(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		companyKey = _rs.getInt(1);
		userKey = _rs.getInt(2);
		projObjKey = _rs.getInt(3);
		reportKey = _rs.getInt(4);
		reportSet = _rs.getInt(5);
		reportName = _rs.getString(6);
		query = _rs.getString(7);
		format = _rs.getString(8);
		emailTime = _rs.getInt(9);
		repeatType = _rs.getInt(10);
		repeatModifier = _rs.getString(11);
		emailTo = _rs.getString(12);
		emailList = _rs.getString(13);
	}
	
	/**
	 * Writes the same keys that autoEmailInfoToFormSetting writes, as starting values: time 0:00,
	 * repeat type 1, e-mail target code 4 and an empty list. DayInMonth then adds its own default
	 * keys.
	 */
	public void setDefaultAutoEmailInfoToFormSetting(FormSetting fs) {
		fs.put("email_time_hh", "0");
		fs.put("email_time_mm", "0");		
		fs.put("repeat_type", Integer.toString(1));
		fs.put("email_to", Integer.toString(4));
		fs.put("email_list", "");
		DayInMonth.setDefaultToFormSetting(fs);
	}
	
	public void autoEmailInfoToFormSetting(FormSetting fs) {
		int emailTimeHour = 0, emailTimeMinute = 0;
		// emailTime packs hour and minute as HHMM: 1730 gives hour 17 and minute 30, and the
		// modulo folds 2530 to hour 1. A negative value leaves both at 0.
		if (emailTime >= 0) {
			emailTimeHour = (emailTime / 100) % 24;
			emailTimeMinute = emailTime % 100;
		}
		fs.put("email_time_hh", Integer.toString(emailTimeHour));
		fs.put("email_time_mm", Integer.toString(emailTimeMinute));
		
		fs.put("repeat_type", "" + repeatType);
		// Only types 2 and 3 write extra keys. Type 2 expands repeatModifier into a
		// comma-separated weekday list, and type 3 hands it to DayInMonth to parse and write. Any
		// other type writes only repeat_type.
		switch (repeatType) {
			case 2:
				fs.putCommaSeparatedStrings("repeat_weekday", repeatModifier);
				break;
			case 3:
				DayInMonth dayInMonth = new DayInMonth(repeatModifier);
				dayInMonth.toFormSetting(fs);
				break;
			default:
				break;
		}
		// emailTo is split on commas into several values, while emailList goes in as one raw
		// string.
		fs.putCommaSeparatedStrings("email_to", emailTo);
		fs.put("email_list", emailList);
	}

	@Override
	public void toFormSetting(FormSetting fs) {		
	}
	
	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getUserKey() {
		return userKey;
	}

	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public int getReportKey() {
		return reportKey;
	}

	public void setReportKey(int reportKey) {
		this.reportKey = reportKey;
	}

	public int getReportSet() {
		return reportSet;
	}

	public void setReportSet(int reportSet) {
		this.reportSet = reportSet;
	}

	public String getReportName() {
		// Like the other string getters, this returns an empty string in place of null, so callers
		// of these getters never receive null.
		return reportName == null? "" : reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getQuery() {
		return query == null? "" : query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getFormat() {
		return format == null? "" : format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getEmailTime() {
		return emailTime;
	}

	public void setEmailTime(int emailTime) {
		this.emailTime = emailTime;
	}

	public int getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	public String getRepeatModifier() {
		return repeatModifier == null? "" : repeatModifier;
	}

	public void setRepeatModifier(String repeatModifier) {
		this.repeatModifier = repeatModifier;
	}

	public String getEmailTo() {
		return emailTo == null? "" : emailTo;
	}

	public void setEmailTo(String emailTo) {
		this.emailTo = emailTo;
	}

	public String getEmailList() {
		return emailList == null? "" : emailList;
	}

	public void setEmailList(String emailList) {
		this.emailList = emailList;
	}
	
	/**
	 * Starts at -1, which means no suffix on form key names. Any value of 0 or more becomes a _N
	 * suffix.
	 */
	private int beanSerialNumber=-1;
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}
	
	
	//invalid property names----------------------------------------------------------------------------
	private List<String> invalidFieldNames = new ArrayList<String>();
	
	/**
	 * Records a property name as invalid. Names accumulate, duplicates included, until
	 * markFormSettingLabel marks each one.
	 */
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	
	/**
	 * Marks each recorded name on the form under the same key that computeInputColumnName gives
	 * its value.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for (String label:invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label)); 
		}
	}
	//invalid property names-----------------------------------------------------------------------------------	

	//get property value by property name-------------------------------------------------------------------------------
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * Any failure is caught and turned into an empty string. That covers an unknown property name,
	 * an unreadable property, or a null value whose toString throws.
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this,name).toString();
		}
		catch(Exception e) {
			return "";
		}
	}
	//get property value by property name-------------------------------------------------------------------------------------	
	
	//compute form setting name---------------------------------------------------------------------------------------- 
	private String computeInputColumnName(String propertyName) {
		// With serial number 2, property p becomes the converted name of p followed by _2. Below
		// 0, the converted name is used alone.
		if (this.beanSerialNumber<0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}
	//compute form setting name----------------------------------------------------------------------------------------- 		
	
	public ResourceReport() {
	}	
}
