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

/**
 * A rule row whose action and state flags are strings where "Y" means set. It is also a FormBean,
 * copied into a FormSetting by toFormSetting.
 */
public class Rule implements FormBean {

	/**
	 * @param ruleObjKey
	 * @param projObjKey
	 * @param ruleName
	 * @param applyForFlag
	 * @param toEmailFlag
	 * @param toAlertFlag
	 * @param toMoveToFlag
	 * @param toSetValueFlag
	 * @param toArchiveFlag
	 * @param toDoRemoteCallFlag
	 * @param serviceObjKey
	 * @param alertObjKey
	 * @param movetoObjKey
	 * @param udaSet
	 * @param udaRefNo
	 * @param udaValue
	 * @param isEnabledFlag
	 * @param isArchivedFlag
	 * @param remoteProtocol
	 * @param remoteHost
	 * @param remoteTCPPort
	 * @param remoteURLPath
	 * @param remoteClientClass
	 * @param returnType
	 * @param opNamespaceURI
	 * @param opName
	 * @param soapAction
	 * @param isLocal
	 * @param isAsync
	 */
	public Rule(int ruleObjKey, int projObjKey, String ruleName,
			String applyForFlag, String toEmailFlag, String toAlertFlag,
			String toMoveToFlag, String toSetValueFlag, String toArchiveFlag,
			String toDoRemoteCallFlag, int serviceObjKey, int alertObjKey,
			int movetoObjKey, 
			int udaSet, int udaRefNo, String udaValue, String isEnabledFlag,
			String isArchivedFlag, String remoteProtocol, String remoteHost,
			String remoteTCPPort, String remoteURLPath, String remoteClientClass,
			int returnType, String opNamespaceURI, String opName,
			String soapAction,String isLocal,String isAsync) {
		// Values are stored as given with no null handling; the String getters map null to "" when
		// read.
		this.ruleObjKey = ruleObjKey;
		this.projObjKey = projObjKey;
		this.ruleName = ruleName;
		this.applyForFlag = applyForFlag;
		this.toEmailFlag = toEmailFlag;
		this.toAlertFlag = toAlertFlag;
		this.toMoveToFlag = toMoveToFlag;
		this.toSetValueFlag = toSetValueFlag;
		this.toArchiveFlag = toArchiveFlag;
		this.toDoRemoteCallFlag = toDoRemoteCallFlag;
		this.serviceObjKey = serviceObjKey;
		this.alertObjKey = alertObjKey;
		this.movetoObjKey = movetoObjKey;
		this.udaSet = udaSet;
		this.udaRefNo = udaRefNo;
		this.udaValue = udaValue;
		this.isEnabledFlag = isEnabledFlag;
		this.isArchivedFlag = isArchivedFlag;
		this.remoteProtocol = remoteProtocol;
		this.remoteHost = remoteHost;
		this.remoteTCPPort = remoteTCPPort;
		this.remoteURLPath = remoteURLPath;
		this.remoteClientClass = remoteClientClass;
		this.returnType = returnType;
		this.opNamespaceURI = opNamespaceURI;
		this.opName = opName;
		this.soapAction = soapAction;
		this.isLocal = isLocal;
		this.isAsync = isAsync;
	}
	
	/**
	 * Columns are read by position 1 to 29, in the same order as the parameters of the
	 * field-by-field constructor, so the select list must match that order exactly.
	 */
	public Rule(ResultSet rs) throws SQLException{
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		ruleObjKey = _rs.getInt(1);
		projObjKey = _rs.getInt(2);
		ruleName = _rs.getString(3);
		applyForFlag = _rs.getString(4);
		toEmailFlag = _rs.getString(5);
		toAlertFlag = _rs.getString(6);
		toMoveToFlag = _rs.getString(7);
		toSetValueFlag = _rs.getString(8);
		toArchiveFlag = _rs.getString(9);
		toDoRemoteCallFlag = _rs.getString(10);
		serviceObjKey = _rs.getInt(11);
		alertObjKey = _rs.getInt(12);
		movetoObjKey = _rs.getInt(13);
		udaSet = _rs.getInt(14);
		udaRefNo = _rs.getInt(15);
		udaValue = _rs.getString(16);
		isEnabledFlag = _rs.getString(17);
		isArchivedFlag = _rs.getString(18);
		remoteProtocol = _rs.getString(19);
		remoteHost = _rs.getString(20);
		remoteTCPPort = _rs.getString(21);
		remoteURLPath = _rs.getString(22);
		remoteClientClass = _rs.getString(23);
		returnType = _rs.getInt(24);
		opNamespaceURI = _rs.getString(25);
		opName = _rs.getString(26);
		soapAction = _rs.getString(27);
		isLocal = _rs.getString(28);
		isAsync = _rs.getString(29);
	}
	
	/**
	 * Null-safe: only the exact string "Y" counts, while "y", "N", "" and null all give false. The
	 * other isTo methods follow the same rule.
	 */
	public boolean isToEmail(){
		if (toEmailFlag !=null && toEmailFlag.equals("Y")) return true;
		return false;
	}
	
	public boolean isToAlert(){
		if (toAlertFlag !=null && toAlertFlag.equals("Y")) return true;
		return false;
	}
	
	public boolean isToMove(){
		if (toMoveToFlag !=null && toMoveToFlag.equals("Y")) return true;
		return false;
	}
	
	public boolean isToSetValue(){
		if (toSetValueFlag !=null && toSetValueFlag.equals("Y")) return true;
		return false;
	}
	
	public boolean isToArchive(){
		if (toArchiveFlag !=null && toArchiveFlag.equals("Y")) return true;
		return false;
	}

	public boolean isToCallRemoteService(){
		if (toDoRemoteCallFlag !=null && toDoRemoteCallFlag.equals("Y")) return true;
		return false;
	}
	
	/**
	 * Exact int match with no range check.
	 */
	public boolean isForUdaSet(int _udaSet){
		return udaSet == _udaSet;
	}
	
	/**
	 * applyForFlag codes are "P" project, "T" topic, "K" task, "D" doc and "I" issue. These
	 * methods read the field directly, so applyForFlag must be non-null before any of them is
	 * called, or they throw NullPointerException.
	 */
	public boolean isAppliedForProj(){
		return applyForFlag.equals("P");
	}
	public boolean isAppliedForTopic(){
		return applyForFlag.equals("T");
	}
	public boolean isAppliedForTask(){
		return applyForFlag.equals("K");
	}
	public boolean isAppliedForDoc(){
		return applyForFlag.equals("D");
	}
	public boolean isAppliedForIssue(){
		return applyForFlag.equals("I");
	}
	
	/**
	 * Reads the raw field, so isEnabledFlag must be non-null; isArchived below has the same
	 * precondition for isArchivedFlag.
	 */
	public boolean isEnabled(){
		return isEnabledFlag.equals("Y");
	}
	
	public boolean isArchived(){
		return isArchivedFlag.equals("Y");
	}

	public void setIsArchived(boolean archived){
		this.isArchivedFlag = archived ? "Y" : "N";
	}
	
	/**
	 * Unlike isEnabled, this is null-safe: "Y".equals gives false for null. isAsync works the same
	 * way.
	 */
	public boolean isLocal(){
		return "Y".equals(isLocal);
	}
	
	public boolean isAsync(){
		return "Y".equals(isAsync);
	}
	/**
	 * @return the ruleObjKey
	 */
	public int getRuleObjKey() {
		return ruleObjKey;
	}
	/**
	 * @param ruleObjKey the ruleObjKey to set
	 */
	public void setRuleObjKey(int ruleObjKey) {
		this.ruleObjKey = ruleObjKey;
	}
	/**
	 * @return the projObjKey
	 */
	public int getProjObjKey() {
		return projObjKey;
	}
	/**
	 * @param projObjKey the projObjKey to set
	 */
	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}
	/**
	 * @return the ruleName
	 */
	public String getRuleName() {
		return ruleName == null ? "":ruleName;
	}
	/**
	 * @param ruleName the ruleName to set
	 */
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}
	/**
	 * @return the applyForFlag
	 */
	public String getApplyForFlag() {
		return applyForFlag == null ? "":applyForFlag;
	}
	/**
	 * @param applyForFlag the applyForFlag to set
	 */
	public void setApplyForFlag(String applyForFlag) {
		this.applyForFlag = applyForFlag;
	}
	/**
	 * @return the toEmailFlag
	 */
	public String getToEmailFlag() {
		return toEmailFlag == null ? "":toEmailFlag;
	}
	/**
	 * @param toEmailFlag the toEmailFlag to set
	 */
	public void setToEmailFlag(String toEmailFlag) {
		this.toEmailFlag = toEmailFlag;
	}
	/**
	 * @return the toAlertFlag
	 */
	public String getToAlertFlag() {
		return toAlertFlag == null ? "":toAlertFlag;
	}
	/**
	 * @param toAlertFlag the toAlertFlag to set
	 */
	public void setToAlertFlag(String toAlertFlag) {
		this.toAlertFlag = toAlertFlag;
	}
	/**
	 * @return the toMoveToFlag
	 */
	public String getToMoveToFlag() {
		return toMoveToFlag == null ? "":toMoveToFlag;
	}
	/**
	 * @param toMoveToFlag the toMoveToFlag to set
	 */
	public void setToMoveToFlag(String toMoveToFlag) {
		this.toMoveToFlag = toMoveToFlag;
	}
	/**
	 * @return the toSetValueFlag
	 */
	public String getToSetValueFlag() {
		return toSetValueFlag == null ? "":toSetValueFlag;
	}
	/**
	 * @param toSetValueFlag the toSetValueFlag to set
	 */
	public void setToSetValueFlag(String toSetValueFlag) {
		this.toSetValueFlag = toSetValueFlag;
	}
	/**
	 * @return the toArchiveFlag
	 */
	public String getToArchiveFlag() {
		return toArchiveFlag == null ? "":toArchiveFlag;
	}
	/**
	 * @param toArchiveFlag the toArchiveFlag to set
	 */
	public void setToArchiveFlag(String toArchiveFlag) {
		this.toArchiveFlag = toArchiveFlag;
	}
	/**
	 * @return the toDoRemoteCallFlag
	 */
	public String getToDoRemoteCallFlag() {
		return toDoRemoteCallFlag == null ? "":toDoRemoteCallFlag;
	}
	/**
	 * @param toDoRemoteCallFlag the toDoRemoteCallFlag to set
	 */
	public void setToDoRemoteCallFlag(String toDoRemoteCallFlag) {
		this.toDoRemoteCallFlag = toDoRemoteCallFlag;
	}
	/**
	 * @return the serviceObjKey
	 */
	public int getServiceObjKey() {
		return serviceObjKey;
	}
	/**
	 * @param serviceObjKey the serviceObjKey to set
	 */
	public void setServiceObjKey(int serviceObjKey) {
		this.serviceObjKey = serviceObjKey;
	}
	/**
	 * @return the alertObjKey
	 */
	public int getAlertObjKey() {
		return alertObjKey;
	}
	/**
	 * @param alertObjKey the alertObjKey to set
	 */
	public void setAlertObjKey(int alertObjKey) {
		this.alertObjKey = alertObjKey;
	}
	/**
	 * @return the movetoObjKey
	 */
	public int getMovetoObjKey() {
		return movetoObjKey;
	}
	/**
	 * @param movetoObjKey the movetoObjKey to set
	 */
	public void setMovetoObjKey(int movetoObjKey) {
		this.movetoObjKey = movetoObjKey;
	}
	/**
	 * @return the udaSet
	 */
	public int getUdaSet() {
		return udaSet;
	}
	/**
	 * @param udaSet the udaSet to set
	 */
	public void setUdaSet(int udaSet) {
		this.udaSet = udaSet;
	}
	/**
	 * @return the udaRefNo
	 */
	public int getUdaRefNo() {
		return udaRefNo;
	}
	/**
	 * @param udaRefNo the udaRefNo to set
	 */
	public void setUdaRefNo(int udaRefNo) {
		this.udaRefNo = udaRefNo;
	}
	/**
	 * @return the udaValue
	 */
	public String getUdaValue() {
		return udaValue == null ? "":udaValue;
	}
	/**
	 * @param udaValue the udaValue to set
	 */
	public void setUdaValue(String udaValue) {
		this.udaValue = udaValue;
	}
	/**
	 * @return the isEnabledFlag
	 */
	public String getIsEnabledFlag() {
		return isEnabledFlag == null ? "":isEnabledFlag;
	}
	/**
	 * @param isEnabledFlag the isEnabledFlag to set
	 */
	public void setIsEnabledFlag(String isEnabledFlag) {
		this.isEnabledFlag = isEnabledFlag;
	}
	/**
	 * @return the isArchivedFlag
	 */
	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "":isArchivedFlag;
	}
	/**
	 * @param isArchivedFlag the isArchivedFlag to set
	 */
	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}
	/**
	 * @return the remoteProtocol
	 */
	public String getRemoteProtocol() {
		return remoteProtocol == null ? "":remoteProtocol;
	}
	/**
	 * @param remoteProtocol the remoteProtocol to set
	 */
	public void setRemoteProtocol(String remoteProtocol) {
		this.remoteProtocol = remoteProtocol;
	}
	/**
	 * @return the remoteHost
	 */
	public String getRemoteHost() {
		return remoteHost == null ? "":remoteHost;
	}
	/**
	 * @param remoteHost the remoteHost to set
	 */
	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}
	/**
	 * @return the remoteTCPPort
	 */
	public String getRemoteTCPPort() {
		return remoteTCPPort == null ? "":remoteTCPPort;
	}
	/**
	 * @param remoteTCPPort the remoteTCPPort to set
	 */
	public void setRemoteTCPPort(String remoteTCPPort) {
		this.remoteTCPPort = remoteTCPPort;
	}
	/**
	 * @return the remoteURLPath
	 */
	public String getRemoteURLPath() {
		return remoteURLPath == null ? "":remoteURLPath;
	}
	/**
	 * @param remoteURLPath the remoteURLPath to set
	 */
	public void setRemoteURLPath(String remoteURLPath) {
		this.remoteURLPath = remoteURLPath;
	}
	/**
	 * @return the remoteClientClass
	 */
	public String getRemoteClientClass() {
		return remoteClientClass == null ? "":remoteClientClass;
	}
	/**
	 * @param remoteClientClass the remoteClientClass to set
	 */
	public void setRemoteClientClass(String remoteClientClass) {
		this.remoteClientClass = remoteClientClass;
	}
	/**
	 * @return the returnType
	 */
	public int getReturnType() {
		return returnType;
	}
	/**
	 * @param returnType the returnType to set
	 */
	public void setReturnType(int returnType) {
		this.returnType = returnType;
	}
	/**
	 * @return the opNamespaceURI
	 */
	public String getOpNamespaceURI() {
		return opNamespaceURI == null ? "":opNamespaceURI;
	}
	/**
	 * @param opNamespaceURI the opNamespaceURI to set
	 */
	public void setOpNamespaceURI(String opNamespaceURI) {
		this.opNamespaceURI = opNamespaceURI;
	}
	/**
	 * @return the opName
	 */
	public String getOpName() {
		return opName == null ? "":opName;
	}
	/**
	 * @param opName the opName to set
	 */
	public void setOpName(String opName) {
		this.opName = opName;
	}
	/**
	 * @return the soapAction
	 */
	public String getSoapAction() {
		return soapAction == null ? "":soapAction;
	}
	/**
	 * @param soapAction the soapAction to set
	 */
	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	/**
	 * This String property "isLocal" is distinct from the boolean property "local" from isLocal(),
	 * and toFormSetting writes both. The same holds for isAsync and getIsAsync.
	 */
	public String getIsLocal() {
		return isLocal == null ? "" : isLocal ;
	}

	public void setIsLocal(String isLocal) {
		this.isLocal = isLocal;
	}

	public String getIsAsync() {
		return isAsync == null ? "":isAsync;
	}

	public void setIsAsync(String isAsync) {
		this.isAsync = isAsync;
	}

	private int ruleObjKey;
	private int projObjKey;
	private String ruleName;
	private String applyForFlag;
	private String toEmailFlag;
	private String toAlertFlag;
	private String toMoveToFlag;
	private String toSetValueFlag;
	private String toArchiveFlag;
	private String toDoRemoteCallFlag;
	private int serviceObjKey;
	private int alertObjKey;
	private int movetoObjKey;
	private int udaSet;
	private int udaRefNo;
	private String udaValue;
	private String isEnabledFlag;
	private String isArchivedFlag;
	private String remoteProtocol;
	private String remoteHost;
	private String remoteTCPPort;
	private String remoteURLPath;
	private String remoteClientClass;
	private int returnType;
	private String opNamespaceURI;
	private String opName;
	private String soapAction;
	private String isLocal;
	private String isAsync;
	
	
	
	
	
	
	/**
	 * -1 means input column names get no suffix.
	 */
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int s){
		this.beanSerialNumber = s;
	}
	public int getBeanSerialNumber(){
		return this.beanSerialNumber;
	}
	
	private List<String> invalidFieldNames = new ArrayList<String>();
	/**
	 * Names are stored in call order, duplicates kept, and are marked only when toFormSetting
	 * runs.
	 */
	public void markLabel(String  propertyName){
		invalidFieldNames.add(propertyName);
	}
	
	private void markFormSettingLabel(FormSetting fs){
		for (String label : invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * Any failure yields "": an unknown name, a property that is not simple, a null value, or a
	 * getter that throws, such as appliedForProj when applyForFlag is null.
	 */
	public String getValue(String name){
		try{
			return pUtil.getSimpleProperty (this, name).toString();
		}catch (Exception e) {return "";}
	}

	/**
	 * With beanSerialNumber 2 the converted name ends in "_2"; below 0 it is left as converted.
	 */
	private String computeInputColumnName(String propertyName){
		if (beanSerialNumber < 0){
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}else{
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName)+"_"+beanSerialNumber;
		}
	}
	
	/**
	 * Writes every readable property, boolean is-getters included, so each flag appears both as
	 * its raw string (toEmailFlag) and as "true" or "false" (toEmail). An exception from
	 * descriptor lookup or put stops the loop and keeps the earlier puts; marks are applied after
	 * the values either way.
	 */
	public void toFormSetting(FormSetting fs){
		try {
			
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName  =computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
			
			
		} catch (Exception e) {
		}
		
		markFormSettingLabel(fs);
	}
	
	public Rule() {
		super();
	}

}
