/*
 * StateInstance holds one state of a process instance, built from explicit arguments, from the
 * current row of a result set read by column position, or left empty. Every constructor ends by
 * calling init(), which splits emailTo on commas into _emailToArray; the toNotify* predicates then
 * search that array for single-character codes. Flag strings are read two ways: most predicates
 * require exact equality with "Y", while the external-workflow predicates look for a letter
 * anywhere in externalWorkflowFlag. As a FormBean, toFormSetting copies each readable bean
 * property into a FormSetting under a derived input-column name, optionally suffixed with
 * beanSerialNumber, and then marks the labels that markLabel recorded earlier.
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

public class StateInstance implements FormBean {

	/**
	 * Copies every value as given, then calls init() so that _emailToArray reflects emailTo.
	 */
	public StateInstance(int companyKey, int processKey,
			int processInstanceKey, int stateInstanceKey, int stateKey,
			String stateType, String stateInstanceName, String display,
			int permission, int due, String emailTo, int electors, int ballot, String orgObjKeysForProjMgrs,
			String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
			String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers,
			String externalWorkflowFlag, String isFinishedStateFlag, String isRejectedStateFlag,
			String isMultiDecisionFlag, int stateTranInstKeyForPass, int stateTranInstKeyForReject, String isConditionalStateFlag,
			String emailFlag, String pushNotificationFlag) {
		
		// The parameter order here matches the column order read by the ResultSet constructor, so
		// both ways of building an instance fill the fields alike.
		this.companyKey = companyKey;
		this.processKey = processKey;
		this.processInstanceKey = processInstanceKey;
		this.stateInstanceKey = stateInstanceKey;
		this.stateKey = stateKey;
		this.stateType = stateType;
		this.stateInstanceName = stateInstanceName;
		this.display = display;
		this.permission = permission;
		this.due = due;
		this.emailTo = emailTo;
		this.electors = electors;
		this.ballot = ballot;
		this.orgObjKeysForProjMgrs = orgObjKeysForProjMgrs;
		this.orgObjKeysForProjWorkers = orgObjKeysForProjWorkers;
		this.orgObjKeysForProjBrowsers = orgObjKeysForProjBrowsers;
		this.orgObjKeysForOrgSupervisors = orgObjKeysForOrgSupervisors;
		this.orgObjKeysForOrgMembers = orgObjKeysForOrgMembers;
		this.externalWorkflowFlag = externalWorkflowFlag;
		this.isFinishedStateFlag = isFinishedStateFlag;
		this.isRejectedStateFlag = isRejectedStateFlag;
		this.isMultiDecisionFlag = isMultiDecisionFlag;
		this.stateTranInstKeyForPass = stateTranInstKeyForPass;
		this.stateTranInstKeyForReject = stateTranInstKeyForReject;
		this.isConditionalStateFlag = isConditionalStateFlag;
		this.emailFlag = emailFlag;
		this.pushNotificationFlag = pushNotificationFlag;
		init();
	}

	/**
	 * Columns are read purely by position 1 to 27 through CtuResultSetAdapter, so the query behind
	 * rs must select its columns in exactly this order. A reordered select would silently put
	 * values into the wrong fields, or fail on a type mismatch.
	 */
	public StateInstance(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.companyKey = _rs.getInt(1);
		this.processKey = _rs.getInt(2);
		this.processInstanceKey = _rs.getInt(3);
		this.stateInstanceKey = _rs.getInt(4);
		this.stateKey = _rs.getInt(5);
		this.stateType = _rs.getString(6);
		this.stateInstanceName = _rs.getString(7);
		this.display = _rs.getString(8);
		this.permission = _rs.getInt(9);
		this.due = _rs.getInt(10);
		this.emailTo = _rs.getString(11);
		this.electors = _rs.getInt(12);
		this.ballot = _rs.getInt(13);
		this.orgObjKeysForProjMgrs = _rs.getString(14);
		this.orgObjKeysForProjWorkers = _rs.getString(15);
		this.orgObjKeysForProjBrowsers = _rs.getString(16);
		this.orgObjKeysForOrgSupervisors = _rs.getString(17);
		this.orgObjKeysForOrgMembers = _rs.getString(18);
		this.externalWorkflowFlag = _rs.getString(19);
		this.isFinishedStateFlag = _rs.getString(20);
		this.isRejectedStateFlag = _rs.getString(21);
		this.isMultiDecisionFlag = _rs.getString(22);
		this.stateTranInstKeyForPass = _rs.getInt(23);
		this.stateTranInstKeyForReject = _rs.getInt(24);
		this.isConditionalStateFlag = _rs.getString(25);
		this.emailFlag = _rs.getString(26);
		this.pushNotificationFlag = _rs.getString(27);
		// init() must come after emailTo is assigned, because it parses that field; calling it
		// earlier would parse the default null.
		init();
	}

	/**
	 * Nothing in this class assigns these two after initialization, so canUpdate() and canAccess()
	 * return true for every instance built here.
	 */
	private boolean _allowUpdate = true;
	private boolean _allowAccess = true;
	/**
	 * This array stays null when emailTo produces no tokens; otherwise it holds one entry per
	 * token, in token order, with duplicates kept.
	 */
	private String[] _emailToArray;

	/**
	 * CtuUtil.makeTokens does the splitting; the null and size checks leave _emailToArray null
	 * when it returns null or an empty list. For example, tokens j, m and 7 give the array
	 * {"j","m","7"}, so toNotifyStateStarter(), toNotifyProjManagers() and toNotifyManager()
	 * become true.
	 */
	private void init() {
		// Initialize Email TO's
		List _emailToList = CtuUtil.makeTokens(emailTo, ",");
		if (_emailToList != null && _emailToList.size() > 0) {
			_emailToArray = new String[_emailToList.size()];
			for (int i = 0; i < _emailToList.size(); i++) {
				_emailToArray[i] = (String) _emailToList.get(i);
			}
		}
		_emailToList = null;
	}

	/**
	 * The match uses String.equals, so it is exact and case-sensitive: "J" does not match "j". A
	 * null array, meaning no tokens, makes every toNotify* predicate false.
	 */
	private boolean emailToArrayContains(String token) {
		if (_emailToArray == null)
			return false;
		for (int i = 0; i < _emailToArray.length; i++) {
			if (_emailToArray[i].equals(token))
				return true;
		}
		return false;
	}

	public boolean canUpdate() {
		return _allowUpdate;
	}

	public boolean canAccess() {
		return _allowAccess;
	}

	/**
	 * externalWorkflowFlag may hold several letters at once, each tested with indexOf. For
	 * example, the flag "WY" makes both isToCallExternalWorkflow() and
	 * isUsedAsExternalWorkflowApproved() true, while the N, E and P checks stay false. A null flag
	 * makes all five false.
	 */
	public boolean isToCallExternalWorkflow() {
		return externalWorkflowFlag != null && externalWorkflowFlag.indexOf("W") >= 0 ;
	}

	public boolean isUsedAsExternalWorkflowApproved() {
		return externalWorkflowFlag != null && externalWorkflowFlag.indexOf("Y") >= 0 ;
	}
	
	public boolean isUsedAsExternalWorkflowRejected() {
		return externalWorkflowFlag != null && externalWorkflowFlag.indexOf("N") >= 0 ;
	}

	public boolean isUsedAsExternalWorkflowNew() {
		return externalWorkflowFlag != null && externalWorkflowFlag.indexOf("E") >= 0 ;
	}
	
	public boolean isUsedAsExternalWorkflowProcessed() {
		return externalWorkflowFlag != null && externalWorkflowFlag.indexOf("P") >= 0 ;
	}
	
	/**
	 * Each toNotify* method tests a single one-character code as a whole token. With emailTo
	 * "j,n", only this method and toNotifyAllExecutor() return true; a token such as "jn" matches
	 * neither code.
	 */
	public boolean toNotifyStateStarter() {
		return emailToArrayContains("j");
	}

	public boolean toNotifyAllExecutor() {
		return emailToArrayContains("n");
	}

	public boolean toNotifyProjManagers() {
		return emailToArrayContains("m");
	}

	public boolean toNotifyProjWorkers() {
		return emailToArrayContains("w");
	}

	public boolean toNotifyOwner() {
		return emailToArrayContains("i");
	}

	public boolean toNotifyOwnerSupervisor() {
		return emailToArrayContains("a");
	}

	public boolean toNotifyManager() {
		return emailToArrayContains("7");
	}

	public boolean toNotifyManagerSupervisor() {
		return emailToArrayContains("8");
	}

	public boolean toNotifyRelatedProjectItemOwner() {
		return emailToArrayContains("v");
	}

	public boolean toNotifyIssueOwner() {
		return emailToArrayContains("9");
	}

	public boolean toNotifyIssueOwnerSupervisor() {
		return emailToArrayContains("3");
	}

	public boolean toNotifyActionOwner() {
		return emailToArrayContains("5");
	}

	public boolean toNotifyActionOwnerSupervisor() {
		return emailToArrayContains("6");
	}

	public boolean toNotifyOrgSupervisor() {
		return emailToArrayContains("o");
	}

	public boolean toNotifyProjOwner() {
		return emailToArrayContains("e");
	}

	public boolean toNotifyProjBrowsers() {
		return emailToArrayContains("b");
	}

	/**
	 * Only the exact string "Y" counts as set; null, "y" or "YES" all give false. The same rule
	 * applies to the rejected, multi-decision and conditional flags.
	 */
	public boolean isFinishedState() {
		return isFinishedStateFlag != null && isFinishedStateFlag.equals("Y");
	}

	public boolean isRejectedState() {
		return isRejectedStateFlag != null && isRejectedStateFlag.equals("Y");
	}

	public boolean isMultiDecision() {
		return isMultiDecisionFlag != null && isMultiDecisionFlag.equals("Y");
	}

	/**
	 * Passing is decided by votes only for a multi-decision state with a positive elector count;
	 * otherwise this returns true whatever tickets is. For example, with electors 3 and ballot 1,
	 * tickets 2 gives 1+2 >= 3, so true, while tickets 1 gives 2, so false. The ballot field is
	 * read here but not updated.
	 */
	public boolean canPass(int tickets) {
		if (isMultiDecision() && electors > 0) {
			return ((ballot + tickets) >= electors);
		}
		return true;
	}

	public boolean isConditionalState() {
		return isConditionalStateFlag != null && isConditionalStateFlag.equals("Y");
	}
	
	/**
	 * This gives the same result as isFinishedState() || isRejectedState(), with the checks
	 * written out inline.
	 */
	public boolean isFinishedOrRejectedState() {
		return (isFinishedStateFlag != null && isFinishedStateFlag.equals("Y")) ||
			   (isRejectedStateFlag != null && isRejectedStateFlag.equals("Y"));
	}
	
    /**
     * Calling equals on the constant "Y" makes a null flag simply false, with no separate null
     * check.
     */
    public boolean isPushNotificationEnabled() {
    	return "Y".equals(pushNotificationFlag);
    }
    
    public boolean isEmailEnabled() {
    	return "Y".equals(emailFlag);
    }

	/**
	 * This returns the same value as getStateInstanceName(), mapping null to an empty string.
	 */
	public String getStateName() {
		return (stateInstanceName == null) ? "" : stateInstanceName;
	}

	// getters and setters

	private int companyKey;

	private int processKey;

	private int processInstanceKey;

	private int stateInstanceKey;

	private int stateKey;

	private String stateType;

	private String stateInstanceName;

	private String display;

	private int permission;

	private int due;

	/**
	 * emailTo is parsed into _emailToArray only by init(), and only the constructors call init().
	 */
	private String emailTo;

	private int electors; // decision participants

	private int ballot; // positive decision

	private String orgObjKeysForProjMgrs;

	private String orgObjKeysForProjWorkers;

	private String orgObjKeysForProjBrowsers;

	private String orgObjKeysForOrgSupervisors;

	private String orgObjKeysForOrgMembers;
	
	/**
	 * externalWorkflowFlag is read by the substring checks, so its letters W, Y, N, E and P may
	 * appear in any order or combination.
	 */
	private String externalWorkflowFlag;
	
	/**
	 * The flags from here down are plain strings that the predicates above turn into booleans,
	 * using "Y" equality.
	 */
	private String isFinishedStateFlag;
	
	private String isRejectedStateFlag;

	private String isMultiDecisionFlag;
	
	private int stateTranInstKeyForPass;
	
	private int stateTranInstKeyForReject;
	
	private String isConditionalStateFlag;
	
	private String emailFlag;
	
	private String pushNotificationFlag;

	/**
	 * @return the companyKey
	 */
	public int getCompanyKey() {
		return companyKey;
	}

	/**
	 * @param companyKey
	 *            the companyKey to set
	 */
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	/**
	 * @return the processKey
	 */
	public int getProcessKey() {
		return processKey;
	}

	/**
	 * @param processKey
	 *            the processKey to set
	 */
	public void setProcessKey(int processKey) {
		this.processKey = processKey;
	}

	/**
	 * @return the processInstanceKey
	 */
	public int getProcessInstanceKey() {
		return processInstanceKey;
	}

	/**
	 * @param processInstanceKey
	 *            the processInstanceKey to set
	 */
	public void setProcessInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
	}

	/**
	 * @return the stateInstanceKey
	 */
	public int getStateInstanceKey() {
		return stateInstanceKey;
	}

	/**
	 * @param stateInstanceKey
	 *            the stateInstanceKey to set
	 */
	public void setStateInstanceKey(int stateInstanceKey) {
		this.stateInstanceKey = stateInstanceKey;
	}

	/**
	 * @return the stateKey
	 */
	public int getStateKey() {
		return stateKey;
	}

	/**
	 * @param stateKey
	 *            the stateKey to set
	 */
	public void setStateKey(int stateKey) {
		this.stateKey = stateKey;
	}

	/**
	 * @return the stateType
	 */
	public String getStateType() {
		// The String getters return "" rather than null. Because getValue reads properties through
		// these getters, a null field reaches a FormSetting as an empty string instead of failing
		// on toString().
		return (stateType == null) ? "" : stateType;
	}

	/**
	 * @param stateType
	 *            the stateType to set
	 */
	public void setStateType(String stateType) {
		this.stateType = stateType;
	}

	/**
	 * @return the stateInstanceName
	 */
	public String getStateInstanceName() {
		return (stateInstanceName == null) ? "" : stateInstanceName;
	}

	/**
	 * @param stateInstanceName
	 *            the stateInstanceName to set
	 */
	public void setStateInstanceName(String stateInstanceName) {
		this.stateInstanceName = stateInstanceName;
	}

	/**
	 * @return the display
	 */
	public String getDisplay() {
		return (display == null) ? "" : display;
	}

	/**
	 * @param display
	 *            the display to set
	 */
	public void setDisplay(String display) {
		this.display = display;
	}

	/**
	 * @return the permission
	 */
	public int getPermission() {
		return permission;
	}

	/**
	 * @param permission
	 *            the permission to set
	 */
	public void setPermission(int permission) {
		this.permission = permission;
	}

	/**
	 * @return the due
	 */
	public int getDue() {
		return due;
	}

	/**
	 * @param due
	 *            the due to set
	 */
	public void setDue(int due) {
		this.due = due;
	}

	/**
	 * @return the emailTo
	 */
	public String getEmailTo() {
		return (emailTo == null) ? "" : emailTo;
	}

	/**
	 * @param emailTo
	 *            the emailTo to set
	 */
	public void setEmailTo(String emailTo) {
		// This replaces the raw string only; _emailToArray is not rebuilt here, so the toNotify*
		// predicates keep using the tokens parsed at construction.
		this.emailTo = emailTo;
	}

	/**
	 * @return the electors
	 */
	public int getElectors() {
		return electors;
	}

	/**
	 * @param electors
	 *            the electors to set
	 */
	public void setElectors(int electors) {
		// electors and ballot together drive canPass(); an electors value of zero or less turns
		// off vote counting entirely.
		this.electors = electors;
	}

	/**
	 * @return the ballot
	 */
	public int getBallot() {
		return ballot;
	}

	/**
	 * @param ballot
	 *            the ballot to set
	 */
	public void setBallot(int ballot) {
		this.ballot = ballot;
	}

	/**
	 * @return the orgObjKeysForProjMgrs
	 */
	public String getOrgObjKeysForProjMgrs() {
		return (orgObjKeysForProjMgrs == null) ? "" : orgObjKeysForProjMgrs;
	}

	/**
	 * @param orgObjKeysForProjMgrs
	 *            the orgObjKeysForProjMgrs to set
	 */
	public void setOrgObjKeysForProjMgrs(String orgObjKeysForProjMgrs) {
		this.orgObjKeysForProjMgrs = orgObjKeysForProjMgrs;
	}

	/**
	 * @return the orgObjKeysForProjWorkers
	 */
	public String getOrgObjKeysForProjWorkers() {
		return (orgObjKeysForProjWorkers == null) ? "" : orgObjKeysForProjWorkers;
	}

	/**
	 * @param orgObjKeysForProjWorkers
	 *            the orgObjKeysForProjWorkers to set
	 */
	public void setOrgObjKeysForProjWorkers(String orgObjKeysForProjWorkers) {
		this.orgObjKeysForProjWorkers = orgObjKeysForProjWorkers;
	}

	/**
	 * @return the orgObjKeysForProjBrowsers
	 */
	public String getOrgObjKeysForProjBrowsers() {
		return (orgObjKeysForProjBrowsers == null) ? "" : orgObjKeysForProjBrowsers;
	}

	/**
	 * @param orgObjKeysForProjBrowsers
	 *            the orgObjKeysForProjBrowsers to set
	 */
	public void setOrgObjKeysForProjBrowsers(String orgObjKeysForProjBrowsers) {
		this.orgObjKeysForProjBrowsers = orgObjKeysForProjBrowsers;
	}

	/**
	 * @return the orgObjKeysForOrgSupervisors
	 */
	public String getOrgObjKeysForOrgSupervisors() {
		return (orgObjKeysForOrgSupervisors == null) ? "" : orgObjKeysForOrgSupervisors;
	}

	/**
	 * @param orgObjKeysForOrgSupervisors
	 *            the orgObjKeysForOrgSupervisors to set
	 */
	public void setOrgObjKeysForOrgSupervisors(String orgObjKeysForOrgSupervisors) {
		this.orgObjKeysForOrgSupervisors = orgObjKeysForOrgSupervisors;
	}

	/**
	 * @return the orgObjKeysForOrgMembers
	 */
	public String getOrgObjKeysForOrgMembers() {
		return (orgObjKeysForOrgMembers == null) ? "" : orgObjKeysForOrgMembers;
	}

	/**
	 * @param orgObjKeysForOrgMembers
	 *            the orgObjKeysForOrgMembers to set
	 */
	public void setOrgObjKeysForOrgMembers(String orgObjKeysForOrgMembers) {
		this.orgObjKeysForOrgMembers = orgObjKeysForOrgMembers;
	}

	/**
	 * @return the externalWorkflowFlag
	 */
	public String getExternalWorkflowFlag() {
		return (externalWorkflowFlag == null) ? "" : externalWorkflowFlag;
	}

	/**
	 * @param externalWorkflowFlag
	 *            the externalWorkflowFlag to set
	 */
	public void setExternalWorkflowFlag(String externalWorkflowFlag) {
		this.externalWorkflowFlag = externalWorkflowFlag;
	}
	
	/**
	 * @return the isFinishedStateFlag
	 */
	public String getIsFinishedStateFlag() {
		return (isFinishedStateFlag == null) ? "" : isFinishedStateFlag;
	}

	/**
	 * @param isFinishedStateFlag
	 *            the isFinishedStateFlag to set
	 */
	public void setIsFinishedStateFlag(String isFinishedStateFlag) {
		this.isFinishedStateFlag = isFinishedStateFlag;
	}

	/**
	 * @return the isRejectedStateFlag
	 */
	public String getIsRejectedStateFlag() {
		return (isRejectedStateFlag == null) ? "" : isRejectedStateFlag;
	}

	/**
	 * @param isRejectedStateFlag
	 *            the isRejectedStateFlag to set
	 */
	public void setIsRejectedStateFlag(String isRejectedStateFlag) {
		this.isRejectedStateFlag = isRejectedStateFlag;
	}

	/**
	 * @return the isMultiDecisionFlag
	 */
	public String getIsMultiDecisionFlag() {
		return (isMultiDecisionFlag == null) ? "" : isMultiDecisionFlag;
	}

	/**
	 * @param isMultiDecisionFlag
	 *            the isMultiDecisionFlag to set
	 */
	public void setIsMultiDecisionFlag(String isMultiDecisionFlag) {
		this.isMultiDecisionFlag = isMultiDecisionFlag;
	}

	/**
	 * @return the stateTranInstKeyForPass
	 */
	public int getStateTranInstKeyForPass() {
		return stateTranInstKeyForPass;
	}

	/**
	 * @param stateTranInstKeyForPass
	 *            the stateTranInstKeyForPass to set
	 */
	public void setStateTranInstKeyForPass(int stateTranInstKeyForPass) {
		this.stateTranInstKeyForPass = stateTranInstKeyForPass;
	}

	/**
	 * @return the stateTranInstKeyForReject
	 */
	public int getStateTranInstKeyForReject() {
		return stateTranInstKeyForReject;
	}

	/**
	 * @param stateTranInstKeyForReject
	 *            the stateTranInstKeyForReject to set
	 */
	public void setStateTranInstKeyForReject(int stateTranInstKeyForReject) {
		this.stateTranInstKeyForReject = stateTranInstKeyForReject;
	}

	/**
	 * @return the isConditionalStateFlag
	 */
	public String getIsConditionalStateFlag() {
		return (isConditionalStateFlag == null) ? "" : isConditionalStateFlag;
	}

	/**
	 * @param isConditionalStateFlag
	 *            the isConditionalStateFlag to set
	 */
	public void setIsConditionalStateFlag(String isConditionalStateFlag) {
		this.isConditionalStateFlag = isConditionalStateFlag;
	}

	/**
	 * @return the emailFlag
	 */
	public String getEmailFlag() {
		return (emailFlag == null) ? "" : emailFlag;
	}

	/**
	 * @param emailFlag
	 *            the emailFlag to set
	 */
	public void setEmailFlag(String emailFlag) {
		this.emailFlag = emailFlag;
	}
	
	/**
	 * @return the pushNotificationFlag
	 */
	public String getPushNotificationFlag() {
		return (pushNotificationFlag == null) ? "" : pushNotificationFlag;
	}

	/**
	 * @param pushNotificationFlag
	 *            the pushNotificationFlag to set
	 */
	public void setPushNotificationFlag(String pushNotificationFlag) {
		this.pushNotificationFlag = pushNotificationFlag;
	}	

	// the serial number is appended to input column names to tell apart
	// several beans of the same type in one form; -1 means no suffix
	private int beanSerialNumber = -1;

	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Names build up in call order, duplicates included, and this class never clears them. Every
	 * toFormSetting call therefore marks all of the names recorded so far.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	/**
	 * Each recorded property name goes through the same computeInputColumnName rule as the values,
	 * so marked labels line up with the keys written by toFormSetting.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	/**
	 * Each instance holds its own PropertyUtilsBean, which getValue and toFormSetting use to look
	 * up properties by name.
	 */
	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A negative serial number adds no suffix, but zero or more is appended. For example, serial 2
	 * yields the converted name plus "_2", and serial 0 still adds "_0".
	 */
	private String computeInputColumnName(String propertyName) {
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}

	@Override
	public void toFormSetting(FormSetting fs) {

		try {
			// The descriptors cover every readable bean property, including read-only ones that
			// come from getter or isX methods with no setter, such as stateName or finishedState.
			// Each one is written as a string through getValue.
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				// getValue traps its own failures, so one bad property yields "" and does not stop
				// the loop. Only an exception from the descriptor lookup or from fs.put ends the
				// copying early.
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
			// property access failures are ignored
		}
		// This call sits outside the try block, so recorded labels are still marked even when the
		// property copying above stopped early.
		markFormSettingLabel(fs);

	}

	/**
	 * All fields keep their Java defaults here, so init() runs with emailTo still null. The array
	 * stays null unless makeTokens returns tokens for a null input.
	 */
	public StateInstance(){
		init();
	}
}
