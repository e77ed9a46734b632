/*
 * Holds one resource category row that is read by position from a JDBC result set, with checks on
 * its single-letter codes and the same FormBean handling as the other data beans. The containing
 * code is what containsRC, containsSL and containsResource test, against "C", "S" and "R".
 * resourceCount is not part of the row and stays 0 until it is set separately. For forms, the
 * invalid labels and all readable properties are written under column names, suffixed by the bean
 * serial number when it is zero or more.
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

public class ResourceCategoryBase implements FormBean {

	private int rcObjKey;

	private int companyKey;

	private int parentObjKey;

	private String id;

	private String name;

	private float rtCost;

	private float otCost;

	private String type;

	private String containing;

	private int seqNO;

	private String isArchivedFlag;

	/**
	 * Columns 1 to 11 are read by position, so the select list must match this order exactly.
	 */
	public ResourceCategoryBase(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

		this.rcObjKey = _rs.getInt(1);
		this.companyKey = _rs.getInt(2);
		this.parentObjKey = _rs.getInt(3);
		this.id = _rs.getString(4);
		this.name = _rs.getString(5);
		this.rtCost = _rs.getFloat(6);
		this.otCost = _rs.getFloat(7);
		this.type = _rs.getString(8);
		this.containing = _rs.getString(9);
		this.seqNO = _rs.getInt(10);
		this.isArchivedFlag = _rs.getString(11);
	}
	
	public ResourceCategoryBase() {}

	/**
	 * Kept outside the result-set mapping; the no-arg and row constructors both leave it at 0.
	 */
	private int resourceCount = 0;
	public void setResourceCount(int count) {this.resourceCount = count;}
	public int getResourceCount() {return this.resourceCount;}
	
	/**
	 * Compares the raw flag rather than getIsArchivedFlag(), so the flag must be non-null here.
	 * The same applies to containing and type in the checks below.
	 */
	public boolean isArchived() {

		return this.isArchivedFlag.equals("A");
	}

	/**
	 * At most one of the three contains checks can be true, since containing is compared with a
	 * different single code in each.
	 */
	public boolean containsRC() {

		return this.containing.equals("C");
	}

	public boolean containsSL() {

		return this.containing.equals("S");
	}

	public boolean containsResource() {

		return this.containing.equals("R");
	}

	public boolean isHumanRC() {

		return this.type.equals("H");
	}

	public boolean isEquipmentRC() {

		return this.type.equals("E");
	}

	//getter and setters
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

	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getType() {
		return type == null ? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContaining() {
		return containing == null ? "" : containing;
	}

	public void setContaining(String containing) {
		this.containing = containing;
	}

	public int getSeqNO() {
		return seqNO;
	}

	public void setSeqNO(int seqNO) {
		this.seqNO = seqNO;
	}

	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	//implements FormBean
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}

	/**
	 * Kept in marking order with duplicates. The names are turned into column names only in
	 * toFormSetting, using the serial number current at that time.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		this.invalidFieldNames.add(name);		
	}

	private void markFormSettingLabel(FormSetting fs) {
		for(String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * A missing getter, a getter that throws, or a null value returns "". Boolean checks such as
	 * isArchived are read as properties too, so a null flag gives "" here rather than an error.
	 */
	@Override
	public String getValue(String name) {
		try {
			Object property = pUtil.getSimpleProperty(this, name);
			return property.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}

	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			// An exception from the descriptor lookup or from fs.put stops the loop and keeps the
			// columns already put. The marks below are still applied.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();

				String inputColumnName = computeInputColumnName(propertyName);
				String inputColumnValue = getValue(propertyName);

				fs.put(inputColumnName, inputColumnValue);
			}
		} catch (Exception e) {
			// Do nothing
		}
		
		// Mark the invalid fields
		markFormSettingLabel(fs);
	}
	// end implementation
}
