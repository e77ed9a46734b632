/*
 * Represents one resource usage entry for a project, built from thirty database columns or an
 * explicit argument list. At construction it derives regular and overtime cost and day counts.
 * init picks the most specific positive rate among resource, skill-level and category rates,
 * falling back to a basic rate, and multiplies it by the amount. Single-letter codes are tested by
 * isEstimate, isReservation and isPlan for the entry type, and by isHR and isER for the resource
 * type. Properties reach a FormSetting by reflection, with the same serial-number key suffix and
 * invalid-label marking as the other form beans.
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

public class ResourceUsage implements FormBean {
	private int ruObjKey;
	private int projObjKey;
	private int companyKey;
	private int rootObjKey;
	private int rcObjKey;
	private String rcName;
	private int slObjKey;
	private String slName;
	private int resObjKey;
	private int resRootKey;
	private int resOrgKey;
	private String resName;
	/**
	 * rt and ot are the amounts init multiplies by the chosen rate and divides by workhoursPerDay.
	 */
	private float rt;
	private float ot;
	private float basicRTCost, basicOTCost;
	private float rcRTCost, rcOTCost;
	private float slRTCost, slOTCost;
	private float resRTCost;
	private float resOTCost;
	private float resRcRTCost;
	private float resRcOTCost;
	private float resSlRTCost;
	private float resSlOTCost;
	private String type;
	private String resType;
	private int bookedOn;
	private int workhoursPerDay;
	
	/**
	 * Derived fields are set only by init. Setters never recompute them, so changing rt or a rate
	 * after construction leaves these values stale.
	 */
	private float rtCost=0;
	private float otCost=0;
	private float rtInDays;
	private float otInDays;
	
	/**
	 * Arguments mirror the thirty columns read by the ResultSet constructor, in the same order.
	 * init runs last, after every input field is set.
	 */
	public ResourceUsage(int ruObjKey,
			int projObjKey,
			int companyKey,
			int rootObjKey,
			int rcObjKey,
			String rcName,
			int slObjKey,
			String slName,
			int resObjKey,
			int resRootKey,
			int resOrgKey,
			String resName,
			float rt,
			float ot,
			float basicRTCost, float basicOTCost,
			float rcRTCost, float rcOTCost,
			float slRTCost, float slOTCost,
			float resRTCost,
			float resOTCost,
			float resRcRTCost,
			float resRcOTCost,
			float resSlRTCost,
			float resSlOTCost,
			String type,
			String resType,
			int bookedOn,
			int workhoursPerDay) {
		this.ruObjKey = ruObjKey;
		this.projObjKey = projObjKey;
		this.companyKey = companyKey;
		this.rootObjKey = rootObjKey;
		this.rcObjKey = rcObjKey;
		this.rcName = rcName;
		this.slObjKey = slObjKey;
		this.slName = slName;
		this.resObjKey = resObjKey;
		this.resRootKey = resRootKey;
		this.resOrgKey = resOrgKey;
		this.resName = resName;
		this.rt = rt;
		this.ot = ot;
		this.basicRTCost = basicRTCost;
		this.basicOTCost = basicOTCost;
		this.rcRTCost = rcRTCost;
		this.rcOTCost = rcOTCost;
		this.slRTCost = slRTCost;
		this.slOTCost = slOTCost;
		this.resRTCost = resRTCost;
		this.resOTCost = resOTCost;
		this.resRcRTCost = resRcRTCost;
		this.resRcOTCost = resRcOTCost;
		this.resSlRTCost = resSlRTCost;
		this.resSlOTCost = resSlOTCost;
		this.type = type;
		this.resType = resType;
		this.bookedOn = bookedOn;
		this.workhoursPerDay = workhoursPerDay;
		init();
	}
	
	/**
	 * Column order matters: positions 13 to 26 are the amounts and rates init reads, and 29 and 30
	 * are bookedOn and workhoursPerDay.
	 */
	public ResourceUsage(ResultSet rs) throws SQLException {		
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.ruObjKey = _rs.getInt(1);
		this.projObjKey = _rs.getInt(2);
		this.companyKey = _rs.getInt(3);
		this.rootObjKey = _rs.getInt(4);
		this.rcObjKey = _rs.getInt(5);
		this.rcName = _rs.getString(6);
		this.slObjKey = _rs.getInt(7);
		this.slName = _rs.getString(8);
		this.resObjKey = _rs.getInt(9);
		this.resRootKey = _rs.getInt(10);
		this.resOrgKey = _rs.getInt(11);
		this.resName = _rs.getString(12);
		this.rt = _rs.getFloat(13);
		this.ot = _rs.getFloat(14);
		this.basicRTCost = _rs.getFloat(15);
		this.basicOTCost = _rs.getFloat(16);
		this.rcRTCost = _rs.getFloat(17);
		this.rcOTCost = _rs.getFloat(18);
		this.slRTCost = _rs.getFloat(19);
		this.slOTCost = _rs.getFloat(20);
		this.resRTCost = _rs.getFloat(21);
		this.resOTCost = _rs.getFloat(22);
		this.resRcRTCost = _rs.getFloat(23);
		this.resRcOTCost = _rs.getFloat(24);
		this.resSlRTCost = _rs.getFloat(25);
		this.resSlOTCost = _rs.getFloat(26);
		this.type = _rs.getString(27);
		this.resType = _rs.getString(28);
		this.bookedOn = _rs.getInt(29);
		this.workhoursPerDay = _rs.getInt(30);
		init();
	}
	
	/**
	 * Reads the raw field, not the null-safe getter, so a null resType throws
	 * NullPointerException. The three type checks below do the same with type.
	 */
	public boolean isHR() {
		return resType.equals("H");
	}
	
	public boolean isER() {
		return resType.equals("E");
	}
	
	public boolean isEstimate() {
		return type.equals("E");
	}
	
	public boolean isReservation() {
		return type.equals("R");
	}
	
	public boolean isPlan() {
		return type.equals("P");
	}
	
	/**
	 * Regular-time precedence starts with the resource's own rate, if a resource is set. Next come
	 * the resource's skill-level rate and the skill-level rate, if a skill level is set. Then the
	 * resource's category rate, the category rate, and finally the basic rate. Only rates above 0
	 * qualify. Example: resObjKey 5 with resRTCost 0, then slObjKey 3 with resSlRTCost 0 and
	 * slRTCost 40, and rt 8 gives rtCost 320.
	 */
	private void init() {
		if (resObjKey > 0 && resRTCost > 0)
			rtCost = resRTCost * rt;
		else
			if (slObjKey > 0 && resSlRTCost > 0)
				rtCost = resSlRTCost * rt;
			else
				if (slObjKey > 0 && slRTCost > 0)
					rtCost = slRTCost * rt;
				else
					if (resRcRTCost > 0)
						rtCost = resRcRTCost * rt;
					else
						if (rcRTCost > 0)
							rtCost = rcRTCost * rt;
						else
							rtCost = basicRTCost * rt;

		// Overtime follows the same precedence with the OT rates and ot. The two chains run
		// independently, so regular and overtime may take rates from different levels.
		if (resObjKey > 0 && resOTCost > 0)
			otCost =	resOTCost * ot;
		else
			if (slObjKey > 0 && resSlOTCost > 0)
				otCost =	resSlOTCost * ot;
			else
				if (slObjKey > 0 && slOTCost > 0)
					otCost =	slOTCost * ot;
				else
					if (resRcOTCost > 0)
						otCost =	resRcOTCost * ot;
					else
						if (rcOTCost > 0)
							otCost = this.rcOTCost * ot;
						else
							otCost = this.basicOTCost * ot;
		
		// rt is a float, so this is float division: rt 12 over 8 work hours gives 1.5. A
		// workhoursPerDay of 0 yields Infinity, or NaN for 0 over 0, rather than an exception.
		this.rtInDays = rt / workhoursPerDay;
		this.otInDays = ot / workhoursPerDay;
	}
	
	/**
	 * Cuts the name at its first opening parenthesis, so "Crane (Site A)" becomes "Crane " with
	 * the trailing space kept. A name without one comes back whole, and a null name gives an empty
	 * string.
	 */
	public String getResRootName() {
		int endIndex = getResName().indexOf("(");
		if (endIndex >= 0)
			return getResName().substring(0, endIndex);
		else
			return getResName();
	}
	
	public float getRtCost() {
		return rtCost;
	}
	
	public float getOtCost() {
		return otCost;
	}
	
	public float getRtInDays() {
		return rtInDays;
	}
	
	public float getOtInDays() {
		return otInDays;
	}
	
	public int getRuObjKey() {
		return ruObjKey;
	}

	public void setRuObjKey(int ruObjKey) {
		this.ruObjKey = ruObjKey;
	}

	public int getProjObjKey() {
		return projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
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
		return rcName == null? "" : rcName;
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
		return slName == null? "" : slName;
	}

	public void setSlName(String slName) {
		this.slName = slName;
	}

	public int getResObjKey() {
		return resObjKey;
	}

	public void setResObjKey(int resObjKey) {
		this.resObjKey = resObjKey;
	}

	public int getResRootKey() {
		return resRootKey;
	}

	public void setResRootKey(int resRootKey) {
		this.resRootKey = resRootKey;
	}

	public int getResOrgKey() {
		return resOrgKey;
	}

	public void setResOrgKey(int resOrgKey) {
		this.resOrgKey = resOrgKey;
	}

	public String getResName() {
		return resName == null? "" : resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public float getRt() {
		return rt;
	}

	public void setRt(float rt) {
		this.rt = rt;
	}

	public float getOt() {
		return ot;
	}

	public void setOt(float ot) {
		this.ot = ot;
	}

	public float getBasicRTCost() {
		return basicRTCost;
	}

	public void setBasicRTCost(float basicRTCost) {
		this.basicRTCost = basicRTCost;
	}

	public float getBasicOTCost() {
		return basicOTCost;
	}

	public void setBasicOTCost(float basicOTCost) {
		this.basicOTCost = basicOTCost;
	}

	public float getRcRTCost() {
		return rcRTCost;
	}

	public void setRcRTCost(float rcRTCost) {
		this.rcRTCost = rcRTCost;
	}

	public float getRcOTCost() {
		return rcOTCost;
	}

	public void setRcOTCost(float rcOTCost) {
		this.rcOTCost = rcOTCost;
	}

	public float getSlRTCost() {
		return slRTCost;
	}

	public void setSlRTCost(float slRTCost) {
		this.slRTCost = slRTCost;
	}

	public float getSlOTCost() {
		return slOTCost;
	}

	public void setSlOTCost(float slOTCost) {
		this.slOTCost = slOTCost;
	}

	public float getResRTCost() {
		return resRTCost;
	}

	public void setResRTCost(float resRTCost) {
		this.resRTCost = resRTCost;
	}

	public float getResOTCost() {
		return resOTCost;
	}

	public void setResOTCost(float resOTCost) {
		this.resOTCost = resOTCost;
	}

	public float getResRcRTCost() {
		return resRcRTCost;
	}

	public void setResRcRTCost(float resRcRTCost) {
		this.resRcRTCost = resRcRTCost;
	}

	public float getResRcOTCost() {
		return resRcOTCost;
	}

	public void setResRcOTCost(float resRcOTCost) {
		this.resRcOTCost = resRcOTCost;
	}

	public float getResSlRTCost() {
		return resSlRTCost;
	}

	public void setResSlRTCost(float resSlRTCost) {
		this.resSlRTCost = resSlRTCost;
	}

	public float getResSlOTCost() {
		return resSlOTCost;
	}

	public void setResSlOTCost(float resSlOTCost) {
		this.resSlOTCost = resSlOTCost;
	}

	public String getType() {
		return type == null? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResType() {
		return resType == null? "" : resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public int getBookedOn() {
		return bookedOn;
	}

	public void setBookedOn(int bookedOn) {
		this.bookedOn = bookedOn;
	}

	public int getWorkhoursPerDay() {
		return workhoursPerDay;
	}

	public void setWorkhoursPerDay(int workhoursPerDay) {
		this.workhoursPerDay = workhoursPerDay;
	}

	/**
	 * -1 means form keys carry no suffix; 0 or more appends _N.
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
	 * Names only accumulate here, duplicates included; they become form marks when toFormSetting
	 * runs.
	 */
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	
	private void markFormSettingLabel(FormSetting fs) {
		for (String label:invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label)); 
		}
	}
	//invalid property names-----------------------------------------------------------------------------------	

	//get property value by property name-------------------------------------------------------------------------------
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * Unknown, unreadable or null-valued properties all give an empty string, since every
	 * exception is caught.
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
		// With serial number 3, property p is stored under the converted name of p plus _3.
		if (this.beanSerialNumber<0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}
	//compute form setting name----------------------------------------------------------------------------------------- 		
	
	public void toFormSetting(FormSetting fs) {
		// Every readable property is written, including read-only derived ones such as rtCost,
		// otInDays and resRootName, each under its converted, possibly suffixed key. An exception
		// stops the loop and is swallowed, keeping the keys already put.
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i=0;i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));		
			}
		}
		catch(Exception e) {				
		}		
		// Runs even after a swallowed exception, so recorded invalid names are always marked.
		markFormSettingLabel(fs);
	}
	
	/**
	 * With every field at its default, init sets both costs to 0 and both day counts to NaN, since
	 * 0 divided by 0 in float is NaN.
	 */
	public ResourceUsage() {
		init();
	}
}
