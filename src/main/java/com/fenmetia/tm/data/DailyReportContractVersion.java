/*
 * Holds one version record of a daily-report contract (owning keys, version number, description,
 * state, start date and a comment) and exposes it to the form framework as a FormBean. Property
 * values are read by name through Commons BeanUtils reflection, and toFormSetting copies the
 * fields into a FormSetting under fixed keys. A state of 1 marks the version as frozen.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fasterxml.jackson.annotation.JsonIgnore;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class DailyReportContractVersion implements FormBean {
	private int companyKey;
	private int projObjKey;
	private int version;
	private String description;
	private int state;
	/**
	 * Kept as an int; getCtuStartDate turns it into a CtuDate when a date object is needed.
	 */
	private int startDate;
	private String versionComment;

	public DailyReportContractVersion() {
	}

	/**
	 * The arguments put description before version, which is not the field order, so callers must
	 * pass them in the order written here.
	 */
	public DailyReportContractVersion(int companyKey, int projObjKey, String description, int version, int state,
			int startDate, String versionComment) {
		super();
		this.companyKey = companyKey;
		this.projObjKey = projObjKey;
		this.description = description;
		this.version = version;
		this.state = state;
		this.startDate = startDate;
		this.versionComment = versionComment;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStartDate() {
		return startDate;
	}

	public void setStartDate(int startDate) {
		this.startDate = startDate;
	}

	public String getVersionComment() {
		return versionComment;
	}

	public void setVersionComment(String versionComment) {
		this.versionComment = versionComment;
	}

	@JsonIgnore
	public CtuDate getCtuStartDate() {
		return new CtuDate(startDate);
	}

	@Override
	public void markLabel(String name) {
	}

	private final PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Returns the raw property object rather than a string. Any failure, such as an unknown
	 * property name, gives null.
	 */
	public Object getPropertyValue(String name) {
		Object rv = null;
		try {
			rv = pUtil.getSimpleProperty(this, name);
		} catch (Exception e) {
			// suppress any exception
			rv = null;
		}
		return rv;
	}

	/**
	 * A null property value makes toString throw, and that exception is caught too, so both an
	 * unknown name and a null value give "". For example, getValue("version") with version 3 gives
	 * "3".
	 */
	@Override
	public String getValue(String name) {
		String rv = "";
		try {
			rv = pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			// suppress any exception
			rv = "";
		}
		return rv;
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		fs.put("", "" + companyKey);
		fs.put("proj_obj_key", "" + projObjKey);
		fs.put("description", description);
		fs.put("version", String.valueOf(version));
		fs.put("state", String.valueOf(state));
		fs.put("startDate", String.valueOf(startDate));
		fs.put("version_comment", versionComment);
	}

	@Override
	public void setBeanSerialNumber(int serialNumber) {
	}

	@JsonIgnore
	public boolean isFrozen() {
		return this.state == 1;
	}
}
