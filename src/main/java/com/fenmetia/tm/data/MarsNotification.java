/*
 * Holds one notification rule. It records which issue type it covers, whether it targets issues or
 * actions, and a signed day threshold before or after. It also holds mail recipients and subject,
 * activation, calendar-event and repeat flags, filter conditions, and push-notification targets.
 * The result-set constructor reads columns 1–21 by position, and the last four fill fields
 * inherited from `PushNotificationTargetSetting`. Unlike the other beans, `toFormSetting` writes
 * fixed form keys by hand, splitting the threshold into a direction and a day count. Labels from
 * `markLabel` still go through the serial-suffixed naming. The Y/N and type tests compare exact
 * single-letter strings.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class MarsNotification extends PushNotificationTargetSetting implements FormBean {

    private int companyKey;
    private int notificationObjKey;
    private String notificationName;
    private int issueTypeKey;
    private String issueType;
    private String notificationType;
    private int threshold;
    private String subject;
    private String emailTo;
    private String emailList;
    private String isActivatedFlag;
    private String sendAsOutlookEventFlag;
    private String sendRepeatFlag;
    private String hiddenExtraEmailList;
    private int udaRefNoDateCond;
    private String actualFinishDateEmptyCond;
    private String statusKeyCond;

    /**
     * Positions must match the query's select list. Columns 18–21 go to the inherited email and
     * push-notification fields.
     */
    public MarsNotification(ResultSet rs) throws SQLException {

        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        companyKey = _rs.getInt(1);
        notificationObjKey = _rs.getInt(2);
        notificationName = _rs.getString(3);
        issueTypeKey = _rs.getInt(4);
        issueType = _rs.getString(5);
        notificationType = _rs.getString(6);
        threshold = _rs.getInt(7);
        subject = _rs.getString(8);
        emailTo = _rs.getString(9);
        emailList = _rs.getString(10);
        isActivatedFlag = _rs.getString(11);
        sendAsOutlookEventFlag = _rs.getString(12);
        sendRepeatFlag = _rs.getString(13);
        hiddenExtraEmailList = _rs.getString(14);
        udaRefNoDateCond = _rs.getInt(15);
        actualFinishDateEmptyCond = _rs.getString(16);
        statusKeyCond = _rs.getString(17);
        emailFlag = _rs.getString(18);
        pushNotificationFlag = _rs.getString(19);
        pushNotificationKeys = _rs.getString(20);
        pushNotificationNames = _rs.getString(21);
    }

    public boolean isForIssues() {
        // Only the exact string "I" means issues. `equals` is called on the field, so a null type
        // throws `NullPointerException`.
        return notificationType.equals("I");
    }

    public boolean isForActions() {
        // Every value other than "I", including "" and lowercase "i", counts as an action.
        return !isForIssues();
    }

    public boolean isActive() {
        // Only exact "Y" counts as active, so "y" or "N" give false. A null flag throws because
        // `equals` is called on it.
        return isActivatedFlag.equals("Y");
    }

    public void toFormSetting(FormSetting fs) {
        
        fs.put("name", notificationName);
        // The type and key are joined by a comma. For example, type "I" and key 12 give "I,12".
        fs.put("condition0", notificationType + "," + issueTypeKey);
        // The signed threshold is split in two. −3 gives "-1" and "3", 5 gives "1" and "5", and 0
        // gives "-1" and "0" because zero counts as before.
        fs.put("threshold0", (isThresholdBefore()) ? "-1" : "1");
        fs.put("threshold1", "" + getThresholdDays());
        fs.put("subject", subject);
        // `emailTo` is passed with a comma separator as a multi-valued field, while
        // `extra_email_list` below goes in as one plain string.
        fs.putMultiValues("mail_to", emailTo, ",");
        fs.put("extra_email_list", emailList);
        fs.put("is_activated_flag", isActivatedFlag);
        fs.put("hidden_extra_email_list", hiddenExtraEmailList);
        // The int condition is stored as text. An unset value from the no-arg constructor appears
        // as "0".
        fs.put("udaRefNoDateCond", Integer.toString(udaRefNoDateCond));
        fs.put("actualFinishDateEmptyCond", actualFinishDateEmptyCond);
        fs.put("statusKeyCond", statusKeyCond);
        // These four values come from the inherited push-notification fields set in the
        // constructor.
        fs.put("notification_flag", emailFlag);
        fs.put("app_push_notification_flag", pushNotificationFlag);
        fs.put("item_keys", pushNotificationKeys);
        fs.put("item_display", pushNotificationNames);
        // The keys written above carry no serial suffix, while marked labels are converted and
        // suffixed by `computeInputColumnName`.
        markFormSettingLabel(fs);
    }

    public boolean isThresholdBefore() {
        // Zero or negative means before, so a threshold of 0 is reported as "before, 0 days".
        return (threshold <= 0);
    }

    public int getThresholdDays() {
        // The day count is unsigned. Direction is kept only by `isThresholdBefore`.
        return Math.abs(threshold);
    }

    public boolean isSentAsOutlookEvent() {
        // Like `isActive`, this accepts only exact "Y" and throws on a null flag.
        return sendAsOutlookEventFlag.equals("Y");
    }

    public boolean isSendRepeat() {
        return sendRepeatFlag.equals("Y");
    }

    public int getCompanyKey() {
        return companyKey;
    }
    
    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }
    
    public int getNotificationObjKey() {
        return notificationObjKey;
    }
    
    public void setNotificationObjKey(int notificationObjKey) {
        this.notificationObjKey = notificationObjKey;
    }

    public String getNotificationName() {
        // The String getters map null to "", while the `is*` tests above read the raw fields.
        return (notificationName == null) ? "" : notificationName;
    }

    public void setNotificationName(String notificationName) {
        this.notificationName = notificationName;
    }

    public int getIssueTypeKey() {
        return issueTypeKey;
    }
    
    public void setIssueTypeKey(int issueTypeKey) {
        this.issueTypeKey = issueTypeKey;
    }

    public String getIssueType() {
        return (issueType == null) ? "" : issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getNotificationType() {
        return (notificationType == null) ? "" : notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }
    
    public int getThreshold() {
        return threshold;
    }
    
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public String getSubject() {
        return (subject == null) ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getEmailTo() {
        return (emailTo == null) ? "" : emailTo;
    }

    public void setEmailTo(String emailTo) {
        this.emailTo = emailTo;
    }

    public String getEmailList() {
        return (emailList == null) ? "" : emailList;
    }

    public void setEmailList(String emailList) {
        this.emailList = emailList;
    }

    public String getIsActivatedFlag() {
        return (isActivatedFlag == null) ? "" : isActivatedFlag;
    }

    public void setIsActivatedFlag(String isActivatedFlag) {
        this.isActivatedFlag = isActivatedFlag;
    }

    public String getSendAsOutlookEventFlag() {
        return (sendAsOutlookEventFlag == null) ? "" : sendAsOutlookEventFlag;
    }

    public void setSendAsOutlookEventFlag(String sendAsOutlookEventFlag) {
        this.sendAsOutlookEventFlag = sendAsOutlookEventFlag;
    }

    public String getSendRepeatFlag() {
        return (sendRepeatFlag == null) ? "" : sendRepeatFlag;
    }
    
    public void setSendRepeatFlag(String sendRepeatFlag) {
        this.sendRepeatFlag = sendRepeatFlag;
    }

    public String getHiddenExtraEmailList() {
        return (hiddenExtraEmailList == null) ? "" : hiddenExtraEmailList;
    }

    public void setHiddenExtraEmailList(String hiddenExtraEmailList) {
        this.hiddenExtraEmailList = hiddenExtraEmailList;
    }

    
    //
    // 實作FormBean的function
    //

    private int beanSerialNumber = -1;
    
    /**
     * Here the serial number affects only marked labels, because `toFormSetting` writes fixed
     * keys.
     */
    public void setBeanSerialNumber(int serialNumber) {
        beanSerialNumber = serialNumber;
    }
    
    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    public int getUdaRefNoDateCond() {
        return udaRefNoDateCond;
    }
    
    public void setUdaRefNoDateCond(int udaRefNoDateCond) {
        this.udaRefNoDateCond = udaRefNoDateCond;
    }

    public String getActualFinishDateEmptyCond() {
        return (actualFinishDateEmptyCond == null) ? "" : actualFinishDateEmptyCond;
    }
    
    public void setActualFinishDateEmptyCond(String actualFinishDateEmptyCond) {
        this.actualFinishDateEmptyCond = actualFinishDateEmptyCond;
    }
    
    public String getStatusKeyCond() {
        return (statusKeyCond == null) ? "" : statusKeyCond;
    }
    
    public void setStatusKeyCond(String statusKeyCond) {
        this.statusKeyCond = statusKeyCond;
    }

    private List<String> invalidFieldNames = new LinkedList<String>();

    /**
     * Names recorded here are flagged on the form at the end of `toFormSetting`.
     */
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String label : invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Get value by property name
	 */
	public String getValue(String name) {
		try {
			// A null property or an unknown name ends in a caught exception and returns "".
			return pUtil.getSimpleProperty(this, name).toString();
		} catch(Exception e) {
            return "";
		}
	}

    private String computeInputColumnName(String propertyName) {
        // For example, serial 1 gives the converted name followed by "_1", while −1 gives the
        // converted name alone.
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    }

    /**
     * String fields stay null here, so `isForIssues`, `isActive`, `isSentAsOutlookEvent` and
     * `isSendRepeat` throw until their fields are set.
     */
    public MarsNotification() {}

}
