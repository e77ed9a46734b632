/*
 * Holds a trigger mail definition: the mail, rule, company and project keys, a repeat gap, several
 * recipient lists kept as raw strings, and a subject and body. Every constructor ends by calling
 * init, which parses the comma separated mailTo codes into six boolean recipient flags read
 * through the sendTo methods. String getters return an empty string for null. The FormBean methods
 * copy each readable property into a FormSetting as text, keyed by input column name with the bean
 * serial number as suffix when set, and then mark recorded labels.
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class TriggerMail implements FormBean {

	/**
	 * Fields are assigned before init runs because init reads mailTo; the other recipient lists
	 * are stored as given, without parsing.
	 */
	public TriggerMail(int mailObjKey, int ruleObjKey, int companyKey, int projObjKey,
					   int repeatGap, String mailTo, String subTeams, String rcptList, String userGroupList, String contactList,
					   String uidSpecifiedInUda, String funcMgrOfUidSpecifiedInUda,
					   String subject, String body) {
		this.mailObjKey = mailObjKey;
		this.ruleObjKey = ruleObjKey;
		this.companyKey = companyKey;
		this.projObjKey = projObjKey;

		this.repeatGap = repeatGap;
		this.mailTo = mailTo;
		this.subTeams = subTeams;
		this.rcptList = rcptList;
		this.userGroupList = userGroupList;
		this.contactList = contactList;
		this.uidSpecifiedInUda = uidSpecifiedInUda;
		this.funcMgrOfUidSpecifiedInUda = funcMgrOfUidSpecifiedInUda;

		this.subject = subject;
		this.body = body;

		this.init();
	}

	/**
	 * Reads fourteen columns by position in the same order as the field constructor's parameters,
	 * so the select list must match that order exactly.
	 */
	public TriggerMail(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		int idx = 1;
		this.mailObjKey = _rs.getInt(idx++);
		this.ruleObjKey = _rs.getInt(idx++);
		this.companyKey = _rs.getInt(idx++);
		this.projObjKey = _rs.getInt(idx++);

		this.repeatGap = _rs.getInt(idx++);
		this.mailTo = _rs.getString(idx++);
		this.subTeams = _rs.getString(idx++);
		this.rcptList = _rs.getString(idx++);
		this.userGroupList = _rs.getString(idx++);
		this.contactList = _rs.getString(idx++);
		this.uidSpecifiedInUda = _rs.getString(idx++);
		this.funcMgrOfUidSpecifiedInUda = _rs.getString(idx++);

		this.subject = _rs.getString(idx++);
		this.body = _rs.getString(idx++);

		this.init();
	}

	/**
	 * Replaced in init by the tokens of mailTo; it stays an empty list when mailTo is null or
	 * empty.
	 */
	@SuppressWarnings("unchecked")
	private List _mailToList = new LinkedList();
	private boolean _sendToMgmtTeam;
	private boolean _sendToWorkTeam;
	private boolean _sendToProjOwner;
	private boolean _sendToEventOwner;
	private boolean _sendToSelf;
	private boolean _sendToSubteam;

	// mailTo is a comma separated list of recipient type codes
	@SuppressWarnings("unchecked")
	private void init() {
		// Flags are only ever set to true here and init runs only from the constructors, so a
		// later setMailTo leaves the flags as they were parsed at construction.
		int _sendTo = -1;
		if (this.mailTo != null && !this.mailTo.equals("")) {
			_mailToList = CtuUtil.makeTokens(this.mailTo, ",");
			Iterator _iter = _mailToList.iterator();
			while (_iter.hasNext()) {
				try {
					// A token that does not parse as an integer is skipped by the catch, and
					// integers outside 0 to 5 match no case; for example, tokens 0, 3, x and 9 set
					// only _sendToMgmtTeam and _sendToEventOwner.
					_sendTo = Integer.parseInt((String)_iter.next());
					switch (_sendTo) {
					case 0: this._sendToMgmtTeam = true;	break;
					case 1: this._sendToWorkTeam = true;	break;
					case 2: this._sendToProjOwner = true;	break;
					case 3: this._sendToEventOwner = true;	break;
					case 4: this._sendToSelf = true;	break;
					case 5: this._sendToSubteam = true;	break;
					}
				} catch (NumberFormatException ex) {}
			}
		}
	}

	public boolean sendToMgmtTeam() {
		return this._sendToMgmtTeam;
	}

	public boolean sendToWorkTeam() {
		return this._sendToWorkTeam;
	}

	public boolean sendToProjOwner() {
		return this._sendToProjOwner;
	}

	public boolean sendToEventOwner() {
		return this._sendToEventOwner;
	}

	public boolean sendToSelf() {
		return this._sendToSelf;
	}

	public boolean sendToSubteam() {
		return this._sendToSubteam;
	}

	/**
	 * Only a positive gap counts as repeating; zero or any negative value returns false.
	 */
	public boolean isRepeatedTriggerMail() {
		return this.repeatGap > 0;
	}

	public int getMailObjKey() {
		return this.mailObjKey;
	}

	public void setMailObjKey(int mailObjKey) {
		this.mailObjKey = mailObjKey;
	}

	public int getRuleObjKey() {
		return this.ruleObjKey;
	}

	public void setRuleObjKey(int ruleObjKey) {
		this.ruleObjKey = ruleObjKey;
	}

	public int getCompanyKey() {
		return this.companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getProjObjKey() {
		return this.projObjKey;
	}

	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	public int getRepeatGap() {
		return this.repeatGap;
	}

	public void setRepeatGap(int repeatGap) {
		this.repeatGap = repeatGap;
	}

	public String getMailTo() {
		return (this.mailTo == null) ? "" : this.mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public String getSubTeams() {
		return (this.subTeams == null) ? "" : this.subTeams;
	}

	public void setSubTeams(String subTeams) {
		this.subTeams = subTeams;
	}

	public String getRcptList() {
		return (this.rcptList == null) ? "" : this.rcptList;
	}

	public void setRcptList(String rcptList) {
		this.rcptList = rcptList;
	}

	public String getUserGroupList() {
		return (this.userGroupList == null) ? "" : this.userGroupList;
	}

	public void setUserGroupList(String userGroupList) {
		this.userGroupList = userGroupList;
	}

	public String getContactList() {
		return (this.contactList == null) ? "" : this.contactList;
	}

	public void setContactList(String contactList) {
		this.contactList = contactList;
	}

	public String getUidSpecifiedInUda() {
		return (this.uidSpecifiedInUda == null) ? "" : this.uidSpecifiedInUda;
	}

	public void setUidSpecifiedInUda(String uidSpecifiedInUda) {
		this.uidSpecifiedInUda = uidSpecifiedInUda;
	}

	public String getFuncMgrOfUidSpecifiedInUda() {
		return (this.funcMgrOfUidSpecifiedInUda == null) ? "" : this.funcMgrOfUidSpecifiedInUda;
	}

	public void setFuncMgrOfUidSpecifiedInUda(String funcMgrOfUidSpecifiedInUda) {
		this.funcMgrOfUidSpecifiedInUda = funcMgrOfUidSpecifiedInUda;
	}

	public String getSubject() {
		return (this.subject == null) ? "" : this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return (this.body == null) ? "" : this.body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/* Implementation of the interface FormBean - begin */
	
	private int beanSerialNumber = -1;

	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return this.beanSerialNumber;
	}

	private List<String> invalidFieldNames = new ArrayList<String>();

	/**
	 * Labels accumulate across calls, duplicates kept, and are applied only while toFormSetting
	 * runs.
	 */
	public void markLabel(String name) {
		this.invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}
	
	private PropertyUtilsBean pUtil =  new PropertyUtilsBean();

	/**
	 * Returns "" both for an unknown property and for a null value, since calling toString on null
	 * throws inside the try.
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Serial -1, the initial value, leaves the converted name bare, while serial 2 appends "_2".
	 */
	private String computeInputColumnName(String propertyName) {
		if (this.beanSerialNumber < 0)
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
		}
	}

	/**
	 * Introspection also picks up isRepeatedTriggerMail as a readable property, so it is written
	 * next to the stored fields; the sendTo methods are not bean getters and are not written. Any
	 * exception ends the loop quietly, and labels are marked regardless.
	 */
	public void toFormSetting(FormSetting fs) {
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception ex) {}
		this.markFormSettingLabel(fs);
	}
	
	/* Implementation of the interface FormBean - end */

	private int mailObjKey;
	private int ruleObjKey;
	private int companyKey;
	private int projObjKey;

	private int repeatGap;
	private String mailTo;
	private String subTeams;
	private String rcptList;
	private String userGroupList;
	private String contactList;
	private String uidSpecifiedInUda;
	private String funcMgrOfUidSpecifiedInUda;

	private String subject;
	private String body;

	/**
	 * With mailTo still null, init leaves all six flags false.
	 */
	public TriggerMail() {
		this.init();
	}

}
