/*
 * Carries one stored EVM snapshot row of a project and feeds it to form display. The ResultSet
 * constructor fills fifteen fields by column position, and getAsOfDateStr formats the integer date
 * for display. toFormSetting copies every readable bean property, derived ones included, into a
 * FormSetting under names that carry the bean's serial number when one is set. Labels marked
 * through markLabel before that call are flagged on the same FormSetting.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Persisted EVM snapshot of a project as of a given date.
 */
public class EvmSnapshot implements FormBean {

	 private int companyKey;
	 private int projObjKey;
	 private int asOfDate;// YYYYMMDD
    /**
     * Metrics are held exactly as read, and nothing here derives one from another, so spi or eac
     * stay whatever the row stored.
     */
    private BigDecimal pv;
    private BigDecimal ev;
    private BigDecimal ac;
    private BigDecimal bac;
    private BigDecimal spi;
    private BigDecimal cpi;
    private BigDecimal eac;
    private BigDecimal etc;
    private BigDecimal vac;
    private BigDecimal pctComplete;
    private String pvSource;
    private java.sql.Timestamp computedAt;
    
    /**
     * Columns 1 to 15 must follow the field order declared above: the two keys, the date, the ten
     * metrics from pv to pctComplete, then pvSource and computedAt.
     */
    public EvmSnapshot (ResultSet rs) throws SQLException
    {
    	CtuResultSetAdapter _rs = new CtuResultSetAdapter (rs);
    	this.companyKey = _rs.getInt (1);
    	this.projObjKey = _rs.getInt (2);
    	this.asOfDate = _rs.getInt (3);
    	this.pv = _rs.getBigDecimal (4);
    	this.ev = _rs.getBigDecimal (5);
    	this.ac = _rs.getBigDecimal (6);
    	this.bac = _rs.getBigDecimal (7);
    	this.spi = _rs.getBigDecimal (8);
    	this.cpi = _rs.getBigDecimal (9);
    	this.eac = _rs.getBigDecimal (10);
    	this.etc = _rs.getBigDecimal (11);
    	this.vac = _rs.getBigDecimal (12);
    	this.pctComplete = _rs.getBigDecimal (13);
    	this.pvSource = _rs.getString (14);
    	this.computedAt = _rs.getTimestamp (15);
    }

    /** Display-format date as yyyy-mm-dd. */
    public String getAsOfDateStr () {
        // Zero or a negative value means no date, and it shows as blank.
        if (asOfDate <= 0) return "";
        String s = String.valueOf (asOfDate);
        // A value that is not eight digits comes back unformatted, so 1234567 stays 1234567.
        if (s.length () != 8) return s;
        // Splits the digits into groups of four, two and two, so 12345678 becomes 1234-56-78.
        return s.substring (0, 4) + "-" + s.substring (4, 6) + "-" + s.substring (6, 8);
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
	public int getAsOfDate() {
		return asOfDate;
	}
	public void setAsOfDate(int asOfDate) {
		this.asOfDate = asOfDate;
	}
	public BigDecimal getPv() {
		return pv;
	}
	public void setPv(BigDecimal pv) {
		this.pv = pv;
	}
	public BigDecimal getEv() {
		return ev;
	}
	public void setEv(BigDecimal ev) {
		this.ev = ev;
	}
	public BigDecimal getAc() {
		return ac;
	}
	public void setAc(BigDecimal ac) {
		this.ac = ac;
	}
	public BigDecimal getBac() {
		return bac;
	}
	public void setBac(BigDecimal bac) {
		this.bac = bac;
	}
	public BigDecimal getSpi() {
		return spi;
	}
	public void setSpi(BigDecimal spi) {
		this.spi = spi;
	}
	public BigDecimal getCpi() {
		return cpi;
	}
	public void setCpi(BigDecimal cpi) {
		this.cpi = cpi;
	}
	public BigDecimal getEac() {
		return eac;
	}
	public void setEac(BigDecimal eac) {
		this.eac = eac;
	}
	public BigDecimal getEtc() {
		return etc;
	}
	public void setEtc(BigDecimal etc) {
		this.etc = etc;
	}
	public BigDecimal getVac() {
		return vac;
	}
	public void setVac(BigDecimal vac) {
		this.vac = vac;
	}
	public BigDecimal getPctComplete() {
		return pctComplete;
	}
	public void setPctComplete(BigDecimal pctComplete) {
		this.pctComplete = pctComplete;
	}
	public String getPvSource() {
		// Null reads back as an empty string for display.
		return pvSource == null ? "" : pvSource;
	}
	public void setPvSource(String pvSource) {
		this.pvSource = pvSource;
	}
	public java.sql.Timestamp getComputedAt() {
		return computedAt;
	}
	public void setComputedAt(java.sql.Timestamp computedAt) {
		this.computedAt = computedAt;
	}
	/**
	 * -1 means no list position, so input names get no numeric suffix.
	 */
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber (int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber () {
		return beanSerialNumber;
	}
	/**
	 * Property names flagged through markLabel are held here until toFormSetting marks them on the
	 * FormSetting.
	 */
	private List<String> invalidFieldNames = new ArrayList <String> ();
	public void markLabel (String name) {
		this.invalidFieldNames.add (name);
	}
	private void markFormSettingLabel (FormSetting fs) {
		for (String label: this.invalidFieldNames) {
			fs.markLabel (computeInputColumnName (label));
		}
	}
	private PropertyUtilsBean pUtil = new PropertyUtilsBean ();

	/**
	 * A null BigDecimal metric or a null computedAt makes toString throw, so the form gets an
	 * empty string for it.
	 */
	public String getValue (String name) {
		try {
			return pUtil.getSimpleProperty (this, name).toString ();

		} catch (Exception e) {
			return "";

		}
	}

	/**
	 * With serial 2, each converted property name gets the suffix _2, which separates several
	 * snapshots on one form.
	 */
	private String computeInputColumnName (String propertyName) {

		if (this.beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName (propertyName);

		return CtuUtil.convertBeanPropertyNameToInputColumnName (propertyName) + "_" + this.beanSerialNumber;
	}
	/**
	 * Introspection also sees getAsOfDateStr, so the form gets both the raw integer date and its
	 * formatted string. BigDecimal values are written through toString.
	 */
	public void toFormSetting (FormSetting fs) {

		try {
			PropertyDescriptor [] descriptors = pUtil.getPropertyDescriptors (this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors [i].getName ();
				String inputColumnName = this.computeInputColumnName (propertyName);
				fs.put (inputColumnName, this.getValue (propertyName));
			}
		} catch (Exception e) {

		}
		this.markFormSettingLabel (fs);
	}
	
	/**
	 * Leaves all metrics null and beanSerialNumber at -1.
	 */
	public EvmSnapshot () { }
}
