/*
 * Holds one resource row that is read by position from a JDBC result set, and passes it to a form
 * through the FormBean contract. The result-set constructor fills every field, and the no-arg
 * constructor with the setters builds an instance by hand. The predicate methods test
 * single-letter codes held in type, status, attr3 and attr4. For forms, markLabel collects invalid
 * property names and setBeanSerialNumber chooses a suffix. toFormSetting then writes every
 * readable bean property and marks the collected labels, all under the same suffixed column names.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class Resource implements FormBean {

	private int resObjKey;

	private int rootObjKey;

	private int companyKey;

	private String type;

	private int seqNO;

	private int rcObjKey;

	private int slObjKey;

	private String rcName;

	private String slName;

	private String name;

	private float rtCost;

	private float otCost;

	private String status;

	private int createdBy;

	private String createdByID;

	private Timestamp createdAt;

	private Timestamp lastModifiedAt;

	private String attr1;

	private String attr2;

	private String attr3;

	private String attr4;
	
	/**
	 * Columns 1 to 21 are read by position, so the query's select list must keep exactly this
	 * order and count.
	 */
	public Resource(ResultSet rs) throws SQLException {
		
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

		this.resObjKey = _rs.getInt(1);
		this.rootObjKey = _rs.getInt(2);
		this.companyKey = _rs.getInt(3);
		this.type = _rs.getString(4);
		this.seqNO = _rs.getInt(5);
		this.rcObjKey = _rs.getInt(6);
		this.slObjKey = _rs.getInt(7);
		this.rcName = _rs.getString(8);
		this.slName = _rs.getString(9);
		this.name = _rs.getString(10);
		this.rtCost = _rs.getFloat(11);
		this.otCost = _rs.getFloat(12);
		this.status = _rs.getString(13);
		this.createdBy = _rs.getInt(14);
		this.createdByID = _rs.getString(15);
		this.createdAt = _rs.getTimestamp(16);
		this.lastModifiedAt = _rs.getTimestamp(17);
		this.attr1 = _rs.getString(18);
		this.attr2 = _rs.getString(19);
		this.attr3 = _rs.getString(20);
		this.attr4 = _rs.getString(21);
		
	}
	
	public Resource() {}
	
	public boolean isActive() {
		
		// Compares the raw field rather than getStatus(), so status must be non-null here. Unlike
		// the getters, it does not map null to "", and the same holds for type, attr3 and attr4 in
		// the checks below.
		return this.status.equals("A");
	}

	public boolean isSuspended() {
		
		return this.status.equals("S");
	}

	public boolean isHumanResource() {
		
		return this.type.equals("H");
	}

	public boolean isExternalHumanResource() {
		
		// The attr3 codes "1" and "2" count only when type is "H". For any other type the result
		// is false and attr3 is never read.
		if(this.type.equals("H")) {
			return this.attr3.equals("1") || 
				   this.attr3.equals("2");
		} else {
			return false;
		}
	}

	public boolean isHumanResourceWithoutTMAccount() {
		
		return this.type.equals("H") && 
			   (this.attr4.equals("7") ||
			    this.attr4.equals("8"));
				
	}

	public int getRCKey() {
		
		return this.rcObjKey;
	}

	public int getSLKey() {
		
		return this.slObjKey;
	}
	
	public String getCategoryAndSkillLevelName() {
		// The separator is added only when both names are non-blank after trimming. For example,
		// "Welder" and "Senior" give "Welder / Senior", while a null or blank skill level name
		// gives just "Welder". The final trim removes the outer spaces that a blank side leaves
		// behind.
		String format = "";
		if (!getRcName().trim().isEmpty() && !getSlName().trim().isEmpty()) {
			format = " / ";
		}
		return String.format("%s%s%s", getRcName(),format,getSlName()).trim();
	}

	//getters and setters
	public int getResObjKey() {
		return resObjKey;
	}

	public void setResObjKey(int resObjKey) {
		this.resObjKey = resObjKey;
	}

	public int getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public String getType() {
		// Getters of String fields return "" in place of null, so form values built from them are
		// never null.
		return this.type == null ? "" : this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSeqNO() {
		return seqNO;
	}

	public void setSeqNO(int seqNO) {
		this.seqNO = seqNO;
	}

	public int getRcObjKey() {
		return rcObjKey;
	}

	public void setRcObjKey(int rcObjKey) {
		this.rcObjKey = rcObjKey;
	}

	public int getSlObjKey() {
		return slObjKey;
	}

	public void setSlObjKey(int slObjKey) {
		this.slObjKey = slObjKey;
	}

	public String getRcName() {
		return this.rcName == null ? "" : this.rcName;
	}

	public void setRcName(String rcName) {
		this.rcName = rcName;
	}

	public String getSlName() {
		return this.slName == null ? "" : this.slName;
	}

	public void setSlName(String slName) {
		this.slName = slName;
	}

	public String getName() {
		return this.name == null ? "" : this.name;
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

	public String getStatus() {
		return this.status == null ? "" : this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedByID() {
		return this.createdByID == null ? "" : this.createdByID;
	}

	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(Timestamp lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

	public String getAttr1() {
		return this.attr1 == null ? "" : this.attr1;
	}

	public void setAttr1(String attr1) {
		this.attr1 = attr1;
	}

	public String getAttr2() {
		return this.attr2 == null ? "" : this.attr2;
	}

	public void setAttr2(String attr2) {
		this.attr2 = attr2;
	}

	public String getAttr3() {
		return this.attr3 == null ? "" : this.attr3;
	}

	public void setAttr3(String attr3) {
		this.attr3 = attr3;
	}

	public String getAttr4() {
		return this.attr4 == null ? "" : this.attr4;
	}

	public void setAttr4(String attr4) {
		this.attr4 = attr4;
	}

	//implements FormBean
	private int beanSerialNumber = -1;

	/**
	 * A negative serial number, such as the default -1, leaves column names without a suffix. Zero
	 * or more appends "_" plus the number, which keeps several beans apart in one form.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Holds property names in marking order, duplicates included. They become column names only
	 * when toFormSetting runs, so the serial number in effect at that moment is the one used.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	private void markFormSettingLabel(FormSetting fs) {

		for(String label : invalidFieldNames) {

			fs.markLabel(computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {

		// An unknown name, a getter that throws, or a null value (toString on null) all end in the
		// catch and give "".
		try {
			Object property = pUtil.getSimpleProperty(this, name);
			return property.toString();

		} catch(Exception e) {
			return "";
		}
	}
	
	/**
	 * With serial -1 the result is the converted name alone; with serial 3 it is the converted
	 * name followed by "_3".
	 */
	private String computeInputColumnName(String propertyName) {

		if(this.beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);

		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}
	
	@Override
	public void toFormSetting(FormSetting fs) {

		try {
			// Descriptors cover every public getter, including derived ones such as isActive and
			// getCategoryAndSkillLevelName, so those values are written as well. A derived getter
			// that throws just yields "" through getValue.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);

			for(int i = 0; i < descriptors.length; i++) {

				String propertyName = descriptors[i].getName();

				String inputColumnName = computeInputColumnName(propertyName);
				String inputColumnValue = getValue(propertyName);

				// An exception from the descriptor lookup or from fs.put ends the loop early and
				// keeps the columns already put. The labels are still marked afterwards.
				fs.put(inputColumnName, inputColumnValue);
			}

		} catch(Exception e) {
			// do nothing
		}

		// Mark the invalid fields
		markFormSettingLabel(fs);
	}
	
}
