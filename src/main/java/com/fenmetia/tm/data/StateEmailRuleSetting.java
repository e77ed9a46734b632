/*
 * Carries one timed email rule for a workflow state, with rule key, state key and name, timing and
 * recipients, on top of what PushNotificationTargetSetting holds. The timing is stored as a single
 * hour count that is split into days and hours on read, and the recipients are a bit mask tested
 * by the sendTo... methods plus the extraEmailTo string.
 */
package com.fenmetia.tm.data;

public class StateEmailRuleSetting extends PushNotificationTargetSetting {
    private int ruleObjKey;
    private int stateKey;
    private String stateName;
    private String display;
    private String ruleName = "";
    /**
     * Defaults to -1 until set; ruleName, subject and extraEmailTo start as empty strings rather
     * than null.
     */
    private int beforeOrAfter = -1;
    private int emailTimeDiff;
    private int repeatEveryNDay;
    private String subject = "";
    private int emailTo;
    private String extraEmailTo = "";

    public int getRuleObjKey() { return ruleObjKey; }

    public void setRuleObjKey(int ruleObjKey) { this.ruleObjKey = ruleObjKey; }

    public int getStateKey() { return stateKey; }

    public void setStateKey(int stateKey) { this.stateKey = stateKey; }

    public String getStateName() { return stateName; }

    public void setStateName(String stateName) { this.stateName = stateName; }

    public String getDisplay() { return display; }

    public void setDisplay(String display) { this.display = display; }

    public String getRuleName() { return ruleName; }

    public void setRuleName(String ruleName) { this.ruleName = ruleName; }

    public int getBeforeOrAfter() { return beforeOrAfter; }

    public void setBeforeOrAfter(int beforeOrAfter) { this.beforeOrAfter = beforeOrAfter; }

    public int getEmailTimeDiff() { return emailTimeDiff; }

    public void setEmailTimeDiff(int emailTimeDiff) { this.emailTimeDiff = emailTimeDiff; }

    /**
     * Treats emailTimeDiff as hours: 50 gives 2 here and 2 from getEmailHourDiff; Java integer
     * division truncates toward zero, so -26 gives -1 and -2.
     */
    public int getEmailDayDiff() { return emailTimeDiff / 24; }

    public int getEmailHourDiff() { return emailTimeDiff % 24; }

    public int getRepeatEveryNDay() { return repeatEveryNDay; }

    public void setRepeatEveryNDay(int repeatEveryNDay) { this.repeatEveryNDay = repeatEveryNDay; }

    public String getSubject() { return subject; }

    public void setSubject(String subject) { this.subject = subject; }

    /**
     * Raw mask: 5 sets bits 1 and 4, so sendToProcessStarter and sendToSupervisorOfProcessExecutor
     * return true and sendToProcessExecutor returns false.
     */
    public int getEmailTo() { return emailTo; }

    public void setEmailTo(int emailTo) { this.emailTo = emailTo; }

    // emailTo is a bit mask: 1 = process starter, 2 = process executor, 4 = supervisor of the executor
    public boolean sendToProcessStarter() { return (this.emailTo & 1) > 0; }

    public boolean sendToProcessExecutor() { return (this.emailTo & 2) > 0; }

    public boolean sendToSupervisorOfProcessExecutor() { return (this.emailTo & 4) > 0; }

    public String getExtraEmailTo() { return extraEmailTo; }

    public void setExtraEmailTo(String extraEmailTo) { this.extraEmailTo = extraEmailTo; }
}
