/*
 * Describes one parameter of a remote service operation, filled from a six-column row or set
 * directly. The sign of the sequence number tells an input from the return value. Its FormBean
 * methods work as in ExternalService: every bean property is copied into a FormSetting under a
 * converted column name, with the serial number appended when it is 0 or more, and labels recorded
 * through markLabel are marked after the copy.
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

public class ExternalServiceParam implements FormBean {
	
	private int paramObjKey;
	private int serviceObjKey;
	private int seqNo;
	private String name;
	private int dataType;
	private String description;

	public ExternalServiceParam (int paramObjKey, int serviceObjKey, int seqNo,
			String name,  int dataType, String description)  {

		this.paramObjKey = paramObjKey;
		this.serviceObjKey = serviceObjKey;
		this.seqNo = seqNo;
		this.name = name;
		this.dataType = dataType;
		this.description = description;

	}

	/**
	 * Reads the row the caller has positioned rs on. Columns 1 to 3 and 5 are read as ints and
	 * columns 4 and 6 as strings, in the order of the other constructor's parameters.
	 */
	public ExternalServiceParam (ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter( rs);
		this.paramObjKey = _rs.getInt(1) ;
		this.serviceObjKey = _rs.getInt(2);
		this.seqNo = _rs.getInt(3);
		this.name = _rs.getString(4);
		this.dataType = _rs.getInt(5);
		this.description = _rs.getString(6);
	}


	/**
	 * A seqNo of 0 or more marks an input and a negative one marks the return value, so
	 * isInputType and isReturnType always give opposite answers. A seqNo of 0 counts as an input,
	 * which covers a bean made with the no-argument constructor.
	 */
	public boolean isInputType() {
		if( this.seqNo >= 0) {
			return true;
		}
		return false;
	}

	public boolean isReturnType() {
		if( this.seqNo < 0) {
			return true;
		}
		return false;
	}

	public int getParamObjKey() {
		return paramObjKey;
	}
	public void setParamObjKey(int paramObjKey) {
		this.paramObjKey = paramObjKey;
	}
	public int getServiceObjKey() {
		return serviceObjKey;
	}
	public void setServiceObjKey(int serviceObjKey) {
		this.serviceObjKey = serviceObjKey;
	}
	public int getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}
	public String getName() {
		return name == null ? "" : name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * ExternalService.equals compares this value with == together with the name, so two parameters
	 * match only when both agree.
	 */
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public String getDescription() {
		return description == null ? "" : description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber( int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	private List<String> invalidFieldNames = new ArrayList<String>();
	public void markLabel( String name) {
		this.invalidFieldNames.add( name);		
	}
	
	private void markFormSettingLabel( FormSetting fs) {
		for(  String  label : this.invalidFieldNames) {
			fs.markLabel( this.computeInputColumnName( label ) ); 
		}			
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	
	/**
	 * Any failure, or a null property value, yields "".
	 */
	public String getValue( String name) {
		try {
			return this.pUtil.getSimpleProperty( this, name).toString();			
		}
		catch (Exception e) {
			return "";
		}
	}
	
	private String computeInputColumnName(String propertyName) {
		if( this.beanSerialNumber < 0 ) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName( propertyName );
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName( propertyName) +  "_" + this.beanSerialNumber;	
	}
	
	/**
	 * The property descriptors include inputType and returnType from the is-methods as well as
	 * class, so those values are written too. Exceptions from listing the properties are
	 * swallowed, and label marking still runs.
	 */
	public void toFormSetting( FormSetting fs) {
		try {
			PropertyDescriptor[]  descriptors = this.pUtil.getPropertyDescriptors(this);
			for( int i=0 ; i<descriptors.length; i++) {
				 String propertyName = descriptors[i].getName();
				 String inputColumnName = this.computeInputColumnName( propertyName  );
				 fs.put(  inputColumnName, this.getValue(  propertyName  ) );
			}
		}
		catch (Exception e) {
			
		}
		this.markFormSettingLabel(fs);
	}
	
	public ExternalServiceParam() {
		
	}
	
}
