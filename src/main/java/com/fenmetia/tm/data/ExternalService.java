/*
 * Holds one configured remote service operation and decides which projects may use it. A 17-column
 * row or the 17-argument constructor fills the fields, and every constructor then calls init,
 * which parses the project access list once into an allow-all flag or a lookup map that
 * inAccessList reads. The WSDL methods fetch the service description from the remote URL and build
 * a separate instance carrying parsed parameters, which equals can compare against a stored
 * instance by operation name and parameter names and types. The FormBean methods copy each bean
 * property into a FormSetting under a derived input column name and then mark any labels recorded
 * by markLabel.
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
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.woden.WSDLFactory;
import org.apache.woden.WSDLReader;
import org.apache.woden.wsdl20.Description;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalService implements FormBean {
	
	private int companyKey;
	private int serviceObjKey;
	private String serviceName;
	/**
	 * These text flags, like isLocal and isAsync, count as set only when they are exactly "Y",
	 * case sensitive; null or any other text reads as false.
	 */
	private String isEnabledFlag;
	private String isArchivedFlag;
	private String remoteUrlPath;
	private String opNamespaceUri;	
	private String opName;
	private String opSoapAction;
	private String remoteHost;	
	private String remoteProtocol;
	private String remoteTcpPort;
	private String remoteClientClass;
	private int returnType;	
	/**
	 * Holds comma-separated project keys, or "*" for all projects. Only init parses it, so a later
	 * setProjAccessList call does not change what inAccessList answers.
	 */
	private String projAccessList;
	private String isLocal; 
	private String isAsync;
	
	
	/**
	 * Assigns every field in parameter order and then builds the access map. The field
	 * initializers declared further down have already run by the time init is called, so
	 * _accessMap exists.
	 */
	public ExternalService(int companyKey, int serviceObjKey,
			String serviceName, String isEnabledFlag, String isArchivedFlag,
			String remoteUrlPath, String opNamespaceUri, String opName,
			String opSoapAction, String remoteHost, String remoteProtocol,
			String remoteTcpPort, String remoteClientClass, int returnType,
			String projAccessList, String isLocal, String isAsync) {
		
		super();
		this.companyKey = companyKey;
		this.serviceObjKey = serviceObjKey;
		this.serviceName = serviceName;
		this.isEnabledFlag = isEnabledFlag;
		this.isArchivedFlag = isArchivedFlag;
		this.remoteUrlPath = remoteUrlPath;
		this.opNamespaceUri = opNamespaceUri;
		this.opName = opName;
		this.opSoapAction = opSoapAction;
		this.remoteHost = remoteHost;
		this.remoteProtocol = remoteProtocol;
		this.remoteTcpPort = remoteTcpPort;
		this.remoteClientClass = remoteClientClass;
		this.returnType = returnType;
		this.projAccessList = projAccessList;
		this.isLocal = isLocal;
		this.isAsync = isAsync;
		init();
	}
	
	
	
	/**
	 * Reads the row the caller has already positioned rs on, taking columns 1 to 17 in the same
	 * order as the other constructor's parameters. Columns 1, 2 and 14 are read as ints and the
	 * rest as strings.
	 */
	public ExternalService(ResultSet rs) throws SQLException {
		

		CtuResultSetAdapter _rs = new CtuResultSetAdapter( rs);
		
		companyKey = _rs.getInt(1);
		serviceObjKey = _rs.getInt(2);
		serviceName = _rs.getString(3);
		isEnabledFlag = _rs.getString(4);
		isArchivedFlag = _rs.getString(5);
		remoteUrlPath = _rs.getString(6);
		opNamespaceUri = _rs.getString(7);
		opName = _rs.getString(8);
		opSoapAction = _rs.getString(9);
		remoteHost = _rs.getString(10);
		remoteProtocol = _rs.getString(11);
		remoteTcpPort = _rs.getString(12);
		remoteClientClass = _rs.getString(13);
		returnType = _rs.getInt(14);
		projAccessList = _rs.getString(15);
		isLocal = _rs.getString(16);
		isAsync = _rs.getString(17);
		init();
	}


	private Logger _cat = LoggerFactory.getLogger(getClass() ) ;
	/**
	 * Keys and values are the trimmed tokens of projAccessList. The map stays empty when the list
	 * is null, empty or "*".
	 */
	private HashMap _accessMap = new HashMap();
	private boolean _allowAll = false; 
	/**
	 * No constructor fills this list; it stays null until setParams is called, as the WSDL path
	 * does for the instance it returns.
	 */
	private List<ExternalServiceParam> params = null;
	private void init() { 	
		initAccess();	
	}
	
	/**
	 * Handles three cases: a null or empty list grants no project, exactly "*" grants every
	 * project, and anything else is split on commas. For example, "12, 34" yields the keys "12"
	 * and "34" because each token is trimmed.
	 */
	private void initAccess() {
		if(projAccessList== null || projAccessList.length() == 0 ) {
			return;
		}
		if( projAccessList != null && projAccessList.equals("*") ) {
			_allowAll = true;
			return ;
		}
		if( projAccessList != null && projAccessList.length() > 0 ) {
			StringTokenizer tokens = new StringTokenizer( projAccessList, ",");
			while( tokens.hasMoreTokens() ) {
				String token = (String)tokens.nextToken().trim() ;
				_accessMap.put( token, token) ;
			}
		}
	}
	
	
	
	/**
	 * Looks up the key by its decimal text. With the list "12, 34", key 34 matches, but an entry
	 * written as "034" would not match 34.
	 */
	public boolean inAccessList( int projObjKey) {
		if( _allowAll) {
			return true;
		}
		if( _accessMap == null) {
			return false;
		}
		if( _accessMap.get("" + projObjKey) != null ) {
			return true; 
		}
		return false;
	}
		
	public List<ExternalServiceParam> getParams() {
		return params;
	}
	public void setParams(List<ExternalServiceParam> params) {
		this.params = params;
	}
	
	public boolean isEnabled() {
		if( this.isEnabledFlag!=null && this.isEnabledFlag.equals("Y")) {
			return true;
		}
		return false;
	}
	
	public boolean isArchived() {
		if( this.isArchivedFlag!=null && this.isArchivedFlag.equals("Y")) {
			return true;
		}
		return false;
	}
	
	public ExternalService getWsdl10InstanceViaNetwork() {
		return getWsdlInstanceViaNetwork( 1);		
	}
	
	public ExternalService getWsdl20InstanceViaNetwork() {
		return getWsdlInstanceViaNetwork( 2);		
	}
	
	
	/**
	 * Appends "?wsdl" for version 1 or "?wsdl2" for version 2 to the remote URL path and reads
	 * that document with Apache Woden. An unknown version, a read failure, an unknown operation or
	 * missing parameters each give null. On success it returns a new instance from WsdlDescription
	 * with its parameter list set; this object is left as it was.
	 */
	private ExternalService getWsdlInstanceViaNetwork( int wsdlVersion) {

		ExternalService result = null;
		String wsdlPath;

		switch ( wsdlVersion) {
		case 1 :
			wsdlPath = this.getRemoteUrlPath() + "?wsdl";
			break;
		case 2 :
			wsdlPath = this.getRemoteUrlPath() + "?wsdl2";
			break;
		default:
			return null;
		}
		
		WSDLFactory factory = null;
		WSDLReader reader = null;
		Description wsdlDescription = null; 
		_cat.debug( "wsdlPath= " + wsdlPath);
		try {
			factory = WSDLFactory.newInstance();
			reader = factory.newWSDLReader();
			wsdlDescription = reader.readWSDL(wsdlPath);
		
		} 
		catch (Exception e ) {
			_cat.warn( "get wsdl fails ! " + e);
			wsdlDescription = null;
		}
		
		if( wsdlDescription == null) {
			return null;
		}
		// Uses the stored operation name, or "" when it is unset, to pick the operation in the
		// fetched description.
		String opName = this.getOpName();
		WsdlDescription desription = new WsdlDescription( wsdlDescription );
		result  = desription.createExternalServiceByOpName( opName ) ;		
		if( result == null ) {
			_cat.debug( "createExternalServiceByOpName returns null!");
			return null;
		}
	
		List<ExternalServiceParam> params = desription.getParametersFromWsdl( opName) ;
		
		if( params == null ) {
			_cat.debug( "getParametersFromWsdl returns null!");
			return null;
		}
		
		result.setParams( params );			
		return result;
		
		
	}
	
	/**
	 * Because the parameter type is ExternalService, this overloads Object.equals and is used only
	 * where the static type is ExternalService. It needs the same operation name and both
	 * parameter lists set, and every parameter of this object must find one in s with an equal
	 * name and data type. The check runs one way: this with [a:1] against s with [a:1, b:2] gives
	 * 1 match of 1 and returns true, while the reverse gives 1 of 2 and returns false.
	 */
	public boolean equals( ExternalService s  ) {
		boolean result = false;
		if( s== null ) {
			return false;
		}
		if( this.getOpName() .equals( s.getOpName() ) ) {
			List<ExternalServiceParam> sp1 = this.getParams(); 
			List<ExternalServiceParam> sp2 = s.getParams();
			int matchNumber = 0 ;
			for( ExternalServiceParam p1: sp1) {
				for( ExternalServiceParam p2: sp2) {
					if( p1.getName().equals( p2.getName()) &&
							p1.getDataType() ==  p2.getDataType() ) {
						_cat.debug( p1.getName() + " equals " + p2.getName() );
						matchNumber++;
						// Stops at the first match, so each parameter of this object counts at
						// most once even if s holds duplicates.
						break;								
					}
				}
			}
			if(matchNumber == sp1.size()) {
				return true;
			}
		}
		return result;
	}
	
	public boolean isLocal() {
		if("Y".equals( isLocal ) ) {
			return true;
		}
		return false;			
	}
	
	public boolean isAsync() {
		if("Y".equals( isAsync ) ) {
			return true;
		}
		return false;			
	}
	
	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public int getServiceObjKey() {
		return serviceObjKey;
	}
	public void setServiceObjKey(int serviceObjKey) {
		this.serviceObjKey = serviceObjKey;
	}
	/**
	 * The String getters return "" in place of null, so these getters never hand null to callers
	 * or to getValue.
	 */
	public String getServiceName() {
		return serviceName == null ? "" : serviceName;
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getIsEnabledFlag() {
		return isEnabledFlag == null ? "" : isEnabledFlag;
	}
	public void setIsEnabledFlag(String isEnabledFlag) {
		this.isEnabledFlag = isEnabledFlag;
	}
	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}
	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}
	public String getRemoteUrlPath() {
		return remoteUrlPath == null ? "" : remoteUrlPath;
	}
	public void setRemoteUrlPath(String remoteUrlPath) {
		this.remoteUrlPath = remoteUrlPath;
	}
	public String getOpNamespaceUri() {
		return opNamespaceUri == null ? "" : opNamespaceUri;
	}
	public void setOpNamespaceUri(String opNamespaceUri) {
		this.opNamespaceUri = opNamespaceUri;
	}
	public String getOpName() {
		return opName == null ? "" : opName;
	}
	public void setOpName(String opName) {
		this.opName = opName;
	}
	public String getOpSoapAction() {
		return opSoapAction == null ? "" :opSoapAction;
	}
	public void setOpSoapAction(String opSoapAction) {
		this.opSoapAction = opSoapAction;
	}
	public String getRemoteHost() {
		return remoteHost == null ? "" : remoteHost;
	}
	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}
	public String getRemoteProtocol() {
		return remoteProtocol == null ? "" : remoteProtocol;
	}
	public void setRemoteProtocol(String remoteProtocol) {
		this.remoteProtocol = remoteProtocol;
	}
	public String getRemoteTcpPort() {
		return remoteTcpPort == null ? "" : remoteTcpPort;
	}
	public void setRemoteTcpPort(String remoteTcpPort) {
		this.remoteTcpPort = remoteTcpPort;
	}
	public String getRemoteClientClass() {
		return remoteClientClass == null ? "" : remoteClientClass;
	}
	public void setRemoteClientClass(String remoteClientClass) {
		this.remoteClientClass = remoteClientClass;
	}
	public int getReturnType() {
		return returnType;
	}
	public void setReturnType(int returnType) {
		this.returnType = returnType;
	}
	public String getProjAccessList() {
		return projAccessList == null ? "" : projAccessList;
	}
	public void setProjAccessList(String projAccessList) {
		this.projAccessList = projAccessList;
	}
	public String getIsLocal() {
		return isLocal == null ? "" : isLocal; 
	}
	public void setIsLocal(String isLocal) {
		this.isLocal = isLocal;
	}
	public String getIsAsync() {
		return isAsync == null ? "" : isAsync;
	}
	public void setIsAsync(String isAsync) {
		this.isAsync = isAsync;
	}
	
	/**
	 * A negative value gives column names with no suffix. A value of 0 or more is appended after
	 * an underscore.
	 */
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber( int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}
	
	/**
	 * Holds the property names recorded by markLabel. They become column names only when
	 * toFormSetting runs, so the serial number in effect at that moment applies.
	 */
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
	 * Reads a simple property by name through commons-beanutils. An unknown name, a failing getter
	 * or a null value (whose toString throws) all give "".
	 */
	public String getValue( String name) {
		try {
			return this.pUtil.getSimpleProperty( this, name).toString();			
		}
		catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * For example, with serial number 3 the result is the converted name followed by "_3". With
	 * the default of -1 it is the converted name alone.
	 */
	private String computeInputColumnName(String propertyName) {
		if( this.beanSerialNumber < 0 ) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName( propertyName );
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName( propertyName) +  "_" + this.beanSerialNumber;	
	}
	
	/**
	 * Writes every readable JavaBean property, including class, params, boolean ones such as
	 * enabled, and the two getWsdl...ViaNetwork methods, which therefore make their network reads
	 * here. An exception while listing the properties ends the copy without notice, but the
	 * invalid labels are still marked afterwards.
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
	/**
	 * Leaves every field at its default. init then finds no access list, so inAccessList stays
	 * false for every project.
	 */
	public ExternalService() {
		init();
	}
	
}
