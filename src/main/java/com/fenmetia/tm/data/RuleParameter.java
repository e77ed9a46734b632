/*
 * Holds one rule parameter, filled either from eight ordered result-set columns or from explicit
 * constructor arguments, and exposes it as a JavaBean. The sign of seqNO decides whether it is an
 * input or a return parameter, and a negative valueColumn sets the user-defined flag. The FormBean
 * part copies each introspected bean property into a FormSetting under an input-column name, which
 * gets a serial suffix once a serial number is set. After that it marks the names collected
 * through markLabel. String getters return "" instead of null.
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

public class RuleParameter implements FormBean {
	private int ruleObjKey;
	private int paramObjKey;
	private int seqNO;
	private String name;
	private int dataType;
	private String description;
	private int valueColumn;
	private String value;

	public RuleParameter(int ruleObjKey, int paramObjKey, int seqNO,
			String name, int dataType, String description, int valueColumn,
			String value) {
		this.ruleObjKey = ruleObjKey;
		this.paramObjKey = paramObjKey;
		this.seqNO = seqNO;
		this.name = name;
		this.dataType = dataType;
		this.description = description;
		this.valueColumn = valueColumn;
		this.value = value;
	}

	/**
	 * Reads only the current row, columns 1 to 8, in field order, so the query must select them in
	 * exactly this order.
	 */
	public RuleParameter(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		ruleObjKey = _rs.getInt(1);
		paramObjKey = _rs.getInt(2);
		seqNO = _rs.getInt(3);
		name = _rs.getString(4);
		dataType = _rs.getInt(5);
		description = _rs.getString(6);
		valueColumn = _rs.getInt(7);
		value = _rs.getString(8);
	}

	public boolean isInputType() {
		// Zero counts as input, so isInputType and isReturnType are exact complements: -1 is a
		// return parameter, 0 and 1 are input.
		if (seqNO >= 0)
			return true;
		return false;
	}

	public boolean isReturnType() {
		if (seqNO < 0)
			return true;
		return false;
	}

	public boolean isValueUserDefined() {
		// Only a negative column sets the flag: -1 gives true, while 0 gives false.
		if(valueColumn < 0)
			return true;
		return false;
	}

	public int getRuleObjKey() {
		return ruleObjKey;
	}

	public void setRuleObjKey(int ruleObjKey) {
		this.ruleObjKey = ruleObjKey;
	}

	public int getParamObjKey() {
		return paramObjKey;
	}

	public void setParamObjKey(int paramObjKey) {
		this.paramObjKey = paramObjKey;
	}

	public int getSeqNO() {
		return seqNO;
	}

	public void setSeqNO(int seqNO) {
		this.seqNO = seqNO;
	}

	public String getName() {
		return name==null?"":name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getDescription() {
		return description==null?"":description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getValueColumn() {
		return valueColumn;
	}

	public void setValueColumn(int valueColumn) {
		this.valueColumn = valueColumn;
	}

	public String getValue() {
		return value==null?"":value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	// --------------------------------------- FormBean related things
	// --------------------------------------- Begin
	private int beanSerialNumber = -1;

	/**
	 * The default -1 means no suffix on column names, and any value of zero or more is appended by
	 * computeInputColumnName.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Property names passed to markLabel pile up here for the bean's lifetime, duplicates
	 * included, and are replayed on every toFormSetting call.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	/**
	 * Runs each label through the same naming as toFormSetting so the marks land on the keys that
	 * were put.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames)
			fs.markLabel(computeInputColumnName(label));
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Any failure, such as an unknown property name or a property whose value is null, is
	 * swallowed and gives "".
	 */
	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * With serial number 3, property "name" becomes its converted column name plus "_3". With -1
	 * it stays unsuffixed.
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)
					+ "_" + beanSerialNumber;
	}

	/**
	 * An exception while introspecting ends the loop silently and keeps the entries already put.
	 * Labels are still marked because that call sits outside the try.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil
					.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {
		}
		markFormSettingLabel(fs);
	}

	/**
	 * Leaves the ints at 0 and the strings null (read back as ""), with beanSerialNumber at -1.
	 */
	public RuleParameter() {
	}
	// --------------------------------------- FormBean related things
	// --------------------------------------- End
}
