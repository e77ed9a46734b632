/*
 * Carries one document server's connection settings (host, application path, SSL flag, FTP
 * credentials and control port) between a database row, an HTML form and JSON. A row or the full
 * constructor fills the fields. toFormSetting copies them under snake_case form keys and
 * toJSONObject under the field names, both passing raw values, while the getters turn null into an
 * empty string. The FormBean members at the end let a form framework number the bean for repeated
 * rows, read properties by name and record invalid fields.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.json.JSONObject;

public class DocServer implements FormBean {
	  
	  private int companyKey;
	  private String serverId;
	  private String serverName;
	  private String serverStatus;
	  private String domainName;
	  private String appPath;
	  private String sslEnabledFlag;
	  private String description;
	  private String ftpUserId;
	  private String ftpPassword;
	  private String ftpPath;
	  private String controlPort;

	  
	  public DocServer(
	                  int companyKey, 
	                  String serverId, 
	                  String serverName, 
	                  String serverStatus, 
	                  String domainName, 
	                  String appPath, 
	                  String sslEnabledFlag, 
	                  String description, 
	                  String ftpUserId,
	                  String ftpPassword,
	                  String ftpPath,
	                  String controlPort) {
		  
	      this.companyKey = companyKey;
	      this.serverId = serverId;
	      this.serverName = serverName;
	      this.serverStatus = serverStatus;
	      this.domainName = domainName;
	      this.appPath = appPath;
	      this.sslEnabledFlag = sslEnabledFlag;
	      this.description = description;
	      this.ftpUserId = ftpUserId;
	      this.ftpPassword = ftpPassword;
	      this.ftpPath = ftpPath;
	      this.controlPort = controlPort;
	  }
	  
	  /**
	   * Fields are read by position 1 to 12 from the cursor's current row, so the query's column
	   * order must follow the declaration order of the fields. The cursor must already be on a
	   * row.
	   */
	  public DocServer(ResultSet rs) throws SQLException {
	    CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

	    this.companyKey = _rs.getInt(1);
	    this.serverId = _rs.getString(2);
	    this.serverName = _rs.getString(3);
	    this.serverStatus = _rs.getString(4);
	    this.domainName = _rs.getString(5);
	    this.appPath = _rs.getString(6);
	    this.sslEnabledFlag = _rs.getString(7);
	    this.description = _rs.getString(8);
	    this.ftpUserId = _rs.getString(9);
	    this.ftpPassword = _rs.getString(10);
	    this.ftpPath = _rs.getString(11);
	    this.controlPort = _rs.getString(12);
	  }
	  
	  /**
	   * The form keys differ from the field names (appPath goes under "app_name", sslEnabledFlag
	   * under "enable_ssl"), and companyKey is not written at all.
	   */
	  public void toFormSetting(FormSetting fs) {
	    fs.put("server_id", this.serverId);
	    fs.put("server_name", this.serverName);
	    fs.put("description", this.description);
	    fs.put("domain_name", this.domainName);
	    fs.put("app_name", this.appPath);
	    fs.put("ftp_user_id", this.ftpUserId);
	    fs.put("ftp_password", this.ftpPassword);
	    fs.put("ftp_path", this.ftpPath);
	    fs.put("enable_ssl", this.sslEnabledFlag);
	    fs.put("server_status", this.serverStatus);
	    fs.put("control_port", this.controlPort);

	  }
	  
	  /**
	   * Reads the field directly rather than through the getter, so serverStatus must be non-null.
	   * Only "A" counts as active; every other value, including lowercase "a", counts as
	   * suspended.
	   */
	  public boolean isActive() {
	    return serverStatus.equals("A");
	  }

	  public boolean isSuspended() {
	    return !isActive();
	  }

	  /**
	   * Same precondition: sslEnabledFlag must be non-null, and only an exact "Y" enables SSL.
	   */
	  public boolean isSSLEnabled() {
	    return sslEnabledFlag.equals("Y");
	  }
	  
	  /**
	   * companyKey goes in as a JSON number and the string fields go in as they are. org.json's
	   * put removes a key whose value is null, so null fields are absent from the result rather
	   * than empty.
	   */
	  public JSONObject toJSONObject() {
		  JSONObject result = new JSONObject();
		  result.put("companyKey", companyKey);
		  result.put("serverId", serverId);
		  result.put("serverName", serverName);
		  result.put("serverStatus", serverStatus);
		  result.put("domainName", domainName);
		  result.put("appPath", appPath);
		  result.put("sslEnabledFlag", sslEnabledFlag);
		  result.put("description", description);
		  result.put("ftpUserId", ftpUserId);
		  result.put("ftpPassword", ftpPassword);
		  result.put("ftpPath", ftpPath);	
		  result.put("controlPort", controlPort);	
		  return result;
	  }

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public String getServerId() {
		return serverId == null ? "" : serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName == null ? "" : serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerStatus() {
		return serverStatus == null ? "" : serverStatus;
	}

	public void setServerStatus(String serverStatus) {
		this.serverStatus = serverStatus;
	}

	public String getDomainName() {
		return domainName == null ? "" : domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getAppPath() {
		return appPath == null ? "" : appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public String getSslEnabledFlag() {
		return sslEnabledFlag == null ? "" : sslEnabledFlag;
	}

	public void setSslEnabledFlag(String sslEnabledFlag) {
		this.sslEnabledFlag = sslEnabledFlag;
	}

	public String getDescription() {
		return description == null ? "" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFtpUserId() {
		return ftpUserId == null ? "" : ftpUserId;
	}

	public void setFtpUserId(String ftpUserId) {
		this.ftpUserId = ftpUserId;
	}

	public String getFtpPassword() {
		return ftpPassword == null ? "" : ftpPassword;
	}

	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}

	public String getFtpPath() {
		return ftpPath == null ? "" : ftpPath;
	}

	public void setFtpPath(String ftpPath) {
		this.ftpPath = ftpPath;
	}
	public String getControlPort() {
		return controlPort == null ? "" : controlPort;
	}

	public void setControlPort(String controlPort) {
		this.controlPort = controlPort;
	}
	
	
	
	// below is the implementation of FormBean interface
	private int beanSerialNumber = -1;	
	/**
	 * beanSerialNumber starts at -1, meaning the bean is not one of a numbered set;
	 * computeInputColumnName adds a suffix only when it is 0 or more.
	 */
	public void setBeanSerialNumber(int serialNumber){
		this.beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber(){
		return beanSerialNumber;
	}

	/**
	 * Collects property names reported as invalid. Duplicates are kept and nothing here clears the
	 * list.
	 */
	private List<String> invalidFieldNames = new ArrayList<>();
	public void markLabel(String name){
		invalidFieldNames.add(name);
	}
	
	/**
	 * Passes each recorded name, converted to its form column name, to the FormSetting's markLabel
	 * in the order it was recorded.
	 */
	@SuppressWarnings("rawtypes")
	private void markFormSettingLabel(FormSetting fs){
		Iterator i = invalidFieldNames.iterator();
		for(; i.hasNext() ;){
			fs.markLabel(computeInputColumnName((String)i.next()));
		}		
	}
	
	@SuppressWarnings("deprecation")
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * Reads the named property through its public getter. An unknown name, a failing getter or a
	 * null value (toString on null) all land in the catch and yield "". Because the getters
	 * already map null to "", an empty field looks the same as an unset one.
	 */
	public String getValue(String name) {
		try{
			return pUtil.getSimpleProperty(this, name).toString();
		}catch(Exception e){
		}
		return "";
	}
	
	/**
	 * With serial -1 the converted name is used as is. With serial 2, the property serverName
	 * becomes its converted column name followed by "_2", which keeps the inputs of repeated rows
	 * apart.
	 */
	private String computeInputColumnName(String propertyName){
		if(this.beanSerialNumber < 0) return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
	}
	
	/**
	 * Leaves every field null or zero, to be filled through the setters.
	 */
	public DocServer() {
		super();
	}
	
}
