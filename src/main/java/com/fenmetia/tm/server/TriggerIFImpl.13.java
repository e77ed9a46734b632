package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TriggerIFImpl implements TriggerIF {

    @Autowired
    private ProjectDaoIF ProjectDao;
    @Autowired
    private TriggerDaoIF TriggerDao;

    @Autowired
    private GenKey genKey;

    /**
     * Replaces all extra conditions of an existing rule with ones built from the form, keeping its
     * main condition. It also updates the rule's mail, notification, name and enabled state.
     * Validation failures are reported together before any change is written.
     */
    @Transactional
    public void removeAndCreateAdditionalConditionForDueDate(int oldRuleObjKey, Project project, Company company, User user, FormSetting fs) {
        try {
            CtuResourceBundle rb = user.getResourceBundle();
            ValidationException ve = new ValidationException();

            HashMap ruleMap = getSingleRuleInfo(oldRuleObjKey, project, company, user);
            List conditions = (List) ruleMap.get("conditions");
            TriggerMail triggerMail = (TriggerMail) ruleMap.get("triggerMail");
            TaskNotification taskNotification = (TaskNotification) ruleMap.get("taskNotification");
            Condition mainCondition = (Condition) ruleMap.get("mainCondition");
            // The HashSet drops duplicate addresses, and its iteration order replaces the order
            // typed in the form. The hidden list keeps order and duplicates.
            List extraEmailList = new ArrayList(new HashSet(CtuUtil.makeTokens(fs.getValue("extra_email_list"), ",")));

            List hiddenEmailList = new ArrayList(CtuUtil.makeTokens(fs.getValue("hidden_extra_email_list"), ","));

            String ruleName = fs.getValue("notice_rule_name");
            String sendAsOutlook = fs.getValue("send_as_outlook");
            String subject = fs.getValue("subject");
            String mailTo = fs.getValue("mail_to");
            int mainConditionKey = mainCondition.getCondObjKey();
            int udaSetType = fs.getInt("uda_set_type", -1);
            int mailKey = triggerMail.getMailObjKey();

            int nRepeatEachDays = -1;
            if (udaSetType == -1) {
                ve.addMessage(rb.getString("msg.warning.uda_set_type_empty"));
                fs.markLabel("uda_set_type");
            }
            if (!BasicValidation.validateEmpty(fs, "notice_rule_name", rb.getString("wm.label.notice_rule_name"), false, ve)) {
                fs.markLabel("notice_rule_name");
            }
            if (!BasicValidation.validateEmpty(fs, "subject", rb.getString("wm.label.mail_subject"), false, ve)) {
                fs.markLabel("subject");
            }
            if (fs.getValue("send_repeat", "N").equalsIgnoreCase("Y")) {
                nRepeatEachDays = fs.getInt("repeat_each_days", -1);
                // The repeat interval must be 1 to 99 days. When repeat is off, -1 is what gets
                // stored.
                if (nRepeatEachDays < 1 || nRepeatEachDays > 99) {
                    ve.addMessage(rb.getString("msg.validation.repeat_days.out_of_range"));
                    fs.markLabel("send_repeat");
                }
            }

            // Literal addresses from the extra list are appended to the hidden list before it is
            // parsed and before the pairing below. The receiver check at line 110 also counts
            // them.
            for (int i = 0; i < extraEmailList.size(); i++) {
                String s = (String) extraEmailList.get(i);
                if (s.contains("@")) {
                    hiddenEmailList.add(s);
                }
            }

            StringBuilder subteamKeysBuffer = new StringBuilder();
            StringBuilder systemContactBuffer = new StringBuilder();
            StringBuilder userContactBuffer = new StringBuilder();

            parseHiddenEmailList(project, company, user, hiddenEmailList, subteamKeysBuffer, systemContactBuffer, userContactBuffer);
            StringBuilder pureEmailAddress = new StringBuilder();
            // Only entries containing "@" are kept, each followed by a comma, e.g. "a@x,b@y,".
            for (int i = 0; i < extraEmailList.size(); i++) {
                String value = (String) extraEmailList.get(i);
                if (value.contains("@")) {
                    pureEmailAddress.append(value);
                    pureEmailAddress.append(",");
                }
            }
            HashMap oppositeMap = new HashMap();
            // Pairs entries by position, only up to the shorter list's length. The extra list's
            // order comes from a HashSet, not from the form.
            for (int i = 0; i < extraEmailList.size(); i++) {
                if (i < hiddenEmailList.size()) {
                    oppositeMap.put(extraEmailList.get(i), hiddenEmailList.get(i));
                }
            }
            HashMap pureUID = validateEmailListWithUdaSet(ve, project, company, user, udaSetType, oppositeMap, 4);
            StringBuilder uidSpecifiedInUda = new StringBuilder();
            StringBuilder funcMgrOfUidSpecifiedInUda = new StringBuilder();
            parseUIDEmail(pureUID, uidSpecifiedInUda, funcMgrOfUidSpecifiedInUda);

            if ((hiddenEmailList.size() == 0) && (mailTo.trim().length() == 0) && (extraEmailList.size() == 0)) {
                ve.addMessage(rb.getString("msg.validation.select_one_receiver_at_least_for_rule"));
            }

            int udaRefNo = fs.getInt("uda_field_1", -1);
            if (udaRefNo == -1) {
                ve.addMessage(rb.getString("msg.warning.date_uda_field_empty"));
                fs.markLabel("uda_field_1");
            }

            // The threshold starts with the date field's ref no, then gets one entry per enabled
            // row. For example, date field 5 with UdaDef_7 and SdaDef_3 gives "5,7,10003,", with a
            // trailing comma.
            StringBuilder thresholdForChangeAny = new StringBuilder();
            thresholdForChangeAny.append(udaRefNo);
            thresholdForChangeAny.append(",");

            List conditionFieldsList = new ArrayList();
            int rowCount = fs.getInt("row_count", 1);
            // Row N reads the form fields numbered N+1, because uda_field_1 is the date field.
            // With the default row_count of 1, only uda_field_2 is read.
            for (int rowNo = 1; rowNo <= rowCount; rowNo++) {
                int rowOffset = rowNo + 1;
                if (fs.getValue("uda_field_" + rowOffset + "_turnon").equalsIgnoreCase("Y")) {
                    String optionField = fs.getValue("uda_field_" + rowOffset);
                    StringBuilder conditionThreshold = new StringBuilder(fs.getValue("uda_field_" + rowOffset + "_threshold", ""));
                    String conditionThreshold_mustBeEmpty = fs.getValue("uda_field_" + rowOffset + "_threshold_must_be_empty", "N");

                    if ((conditionThreshold.toString().trim().length() == 0) && (conditionThreshold_mustBeEmpty.equalsIgnoreCase("N"))) {
                        String labelName = fs.getValue("uda_field_name_" + optionField);
                        ve.addMessage(rb.getString("wm.label.trigger.detail.condition") + " " + labelName + " " + rb.getString("wm.msg.reschedule_message.must_be_not_empty"));
                    }

                    // option field has the form "<type>_<refNo>"
                    List fieldTokens = CtuUtil.makeTokens(optionField, "_");
                    // Code 109 stays in place when the type prefix is not one of the three handled
                    // below. It also stays for UdaDef when udaSetType is neither 1 nor 5.
                    int conditionCaseOn = 109;
                    int conditionRefNo = -1;

                    // The ref no stays -1 when there is no second token or it is not an integer.
                    if (fieldTokens.size() > 1) {
                        String val = ((String) fieldTokens.get(1)).trim();
                        try {
                            conditionRefNo = Integer.parseInt(val);
                        } catch (NumberFormatException e) {
                        }
                    }
                    if (fieldTokens.size() > 0) {
                        String type = ((String) fieldTokens.get(0)).trim();
                        if (type.equalsIgnoreCase("UdaDef")) {
                            switch (udaSetType) {
                                case 1:
                                    conditionCaseOn = 112;
                                    break;
                                case 5:
                                    conditionCaseOn = 111;
                                    break;
                            }
                            thresholdForChangeAny.append(conditionRefNo);
                            thresholdForChangeAny.append(",");
                        } else if (type.equalsIgnoreCase("SdaDef")) {
                            conditionCaseOn = 110;
                            // Only the change-any threshold gets the 10000 offset, so SdaDef_3
                            // adds 10003 there. This row's own ref no stays 3.
                            thresholdForChangeAny.append(Integer.toString(conditionRefNo + 10000));
                            thresholdForChangeAny.append(",");
                        } else if (type.equalsIgnoreCase("StateDef")) {
                            conditionCaseOn = 107;
                            int nStateRefNo = -1;
                            // A StateDef row adds a fixed entry chosen by udaSetType, not its own
                            // ref no. Its ref no is reset to -1 below.
                            if (udaSetType == 5) {
                                nStateRefNo = 3009;
                            } else {
                                nStateRefNo = 1008;
                            }
                            thresholdForChangeAny.append(nStateRefNo);
                            thresholdForChangeAny.append(",");
                        }
                    }
                    if (conditionCaseOn == 107) {
                        conditionRefNo = -1;
                    }

                    // Tokens are trimmed, "blank_field" becomes an empty entry, and they are
                    // rejoined without a trailing comma. For example, "A, blank_field,B" becomes
                    // "A,,B".
                    List conditionThresholdList = CtuUtil.makeTokens(conditionThreshold.toString(), ",");
                    List conditionThresholdListTemp = new ArrayList();
                    for (Iterator itr = conditionThresholdList.iterator(); itr.hasNext(); ) {
                        String o = ((String) itr.next()).trim();
                        if (o.equalsIgnoreCase("blank_field")) {
                            o = "";
                        }
                        conditionThresholdListTemp.add(o);
                    }
                    conditionThresholdList = conditionThresholdListTemp;
                    conditionThreshold = new StringBuilder();
                    for (int tokenIndex = 0; tokenIndex < conditionThresholdList.size(); tokenIndex++) {
                        conditionThreshold.append((String) conditionThresholdList.get(tokenIndex));
                        if (tokenIndex + 1 < conditionThresholdList.size()) {
                            conditionThreshold.append(",");
                        }
                    }

                    int conditionOperator = 0;
                    // The must-be-empty flag is compared case-sensitively here but
                    // case-insensitively at line 133. Operator 8 clears the threshold. Otherwise
                    // two or more tokens give 7, and a single token gives 0.
                    if ((conditionCaseOn != 107) && (!conditionThreshold_mustBeEmpty.equals("N"))) {
                        conditionOperator = 8;
                        conditionThreshold = new StringBuilder();
                    } else if (conditionThresholdList.size() > 1) {
                        conditionOperator = 7;
                    }
                    HashMap conditionFieldInfoMap = new HashMap();
                    conditionFieldInfoMap.put("CONDITION_CASE_ON", Integer.valueOf(conditionCaseOn));
                    conditionFieldInfoMap.put("CONDITION_OPERATOR", Integer.valueOf(conditionOperator));
                    conditionFieldInfoMap.put("CONDITION_REF_NO", Integer.valueOf(conditionRefNo));
                    conditionFieldInfoMap.put("CONDITION_THRESHOLD", conditionThreshold.toString());
                    conditionFieldInfoMap.put("CONDITION_THRESHOLD_LIST", conditionThresholdList);
                    // The key is drawn now so the same value is written at line 260 and listed at
                    // line 271.
                    conditionFieldInfoMap.put("CONDITION_SEQ_KEY", genKey.genKey("trigger_key"));

                    conditionFieldsList.add(conditionFieldInfoMap);
                }
            }
            // condition over all referenced fields collected above
            List changeAnyThresholdList = CtuUtil.makeTokens(thresholdForChangeAny.toString(), ",");
            // This condition is always added last, even when no row is enabled.
            HashMap changeAnythingConditionMap = new HashMap();
            changeAnythingConditionMap.put("CONDITION_CASE_ON", Integer.valueOf(106));
            changeAnythingConditionMap.put("CONDITION_OPERATOR", Integer.valueOf(7));
            changeAnythingConditionMap.put("CONDITION_REF_NO", Integer.valueOf(-1));
            changeAnythingConditionMap.put("CONDITION_THRESHOLD", thresholdForChangeAny.toString());
            changeAnythingConditionMap.put("CONDITION_THRESHOLD_LIST", changeAnyThresholdList);
            changeAnythingConditionMap.put("CONDITION_SEQ_KEY", genKey.genKey("trigger_key"));

            conditionFieldsList.add(changeAnythingConditionMap);

            validRepeatRuleName(ve, rb, fs, "notice_rule_name", project.getProjObjKey(), oldRuleObjKey);

            // Every validation message is collected first. No DAO call runs before this point.
            if (ve.hasMessage()) {
                throw ve;
            }

            TriggerDao.updateTriggerMail(mailKey, nRepeatEachDays, mailTo, subteamKeysBuffer.toString(),
                    pureEmailAddress.toString(), userContactBuffer.toString(), systemContactBuffer.toString(),
                    uidSpecifiedInUda.toString(), funcMgrOfUidSpecifiedInUda.toString(), subject);

            int actDateCondKey = 0;

            // The actual-date condition is not in conditionFieldsList. Its key is appended
            // separately at line 276.
            if (fs.getValue("select_actual_date").equalsIgnoreCase("Y")) {
                int conditionCaseOn = 120;
                int conditionOperator = 0;
                int conditionRefNo = Integer.parseInt(fs.getValue("actualDate"));
                String conditionThreshold = "0";
                int additionCondObjKey = this.genKey.genKey("trigger_key");
                actDateCondKey = additionCondObjKey;
                TriggerDao.createTriggerCondition(additionCondObjKey, oldRuleObjKey, conditionCaseOn, udaSetType, conditionRefNo, conditionOperator, conditionThreshold, "", "N", "A");
            }

            // Conditions are written in list order, with the change-any condition last.
            for (int index = 0; index < conditionFieldsList.size(); index++) {
                HashMap conditionFieldInfoMap = (HashMap) conditionFieldsList.get(index);
                int conditionCaseOn = ((Integer) conditionFieldInfoMap.get("CONDITION_CASE_ON")).intValue();
                int conditionOperator = ((Integer) conditionFieldInfoMap.get("CONDITION_OPERATOR")).intValue();
                int conditionRefNo = ((Integer) conditionFieldInfoMap.get("CONDITION_REF_NO")).intValue();
                String conditionThreshold = (String) conditionFieldInfoMap.get("CONDITION_THRESHOLD");
                int additionCondObjKey = ((Integer) conditionFieldInfoMap.get("CONDITION_SEQ_KEY")).intValue();
                TriggerDao.createTriggerCondition(additionCondObjKey, oldRuleObjKey, conditionCaseOn, udaSetType, conditionRefNo, conditionOperator, conditionThreshold, "", "N", "A");
            }

            // The project-level trigger switch is turned on only when it is off, after the
            // conditions exist.
            if (!project.getProjBase().isTriggerEnabled()) {
                ProjectDao.enableTrigger(company.getCompanyKey(), project.getProjObjKey());
            }

            // Keys are joined with a trailing comma, and the actual-date key comes last. For
            // example: "501,502,503,".
            StringBuilder additionConditionKeys = new StringBuilder();

            for (int index = 0; index < conditionFieldsList.size(); index++) {
                HashMap conditionFieldInfoMap = (HashMap) conditionFieldsList.get(index);
                additionConditionKeys.append(((Integer) conditionFieldInfoMap.get("CONDITION_SEQ_KEY")).toString());
                additionConditionKeys.append(",");
            }

            if (actDateCondKey != 0) {
                additionConditionKeys.append(actDateCondKey).append(",");
            }

            // drop every old condition except the main one
            for (Iterator<?> itr = conditions.iterator(); itr.hasNext(); ) {
                Condition additionalCondition = (Condition) itr.next();
                int additionalConditionKey = additionalCondition.getCondObjKey();
                if (additionalConditionKey != mainConditionKey) {
                    TriggerDao.deleteCondition(oldRuleObjKey, additionalConditionKey);
                }
            }

            TriggerDao.updateTaskNotification(taskNotification.getNotifyObjKey(), mainConditionKey,
                    additionConditionKeys.toString(), taskNotification.getNotifyTypeFlag(), sendAsOutlook);

            TriggerDao.renameTaskNotificationRule(oldRuleObjKey, project.getProjObjKey(), ruleName);

            // Any value other than Y or N leaves the rule's enabled state unchanged.
            String isEnabledFlag = fs.getValue("rule_enable");
            if (isEnabledFlag.equalsIgnoreCase("Y")) {
                TriggerDao.enableRule(oldRuleObjKey);
            } else if (isEnabledFlag.equalsIgnoreCase("N")) {
                TriggerDao.disableRule(oldRuleObjKey);
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Deletes every condition in the project that references the given field and set, then passes
     * each affected rule once to deleteRule.
     */
    @Transactional
    public void removeTriggersByXXdaDef(int udaRef, int udaSet, Project project, Company company, boolean includeMail, boolean includeCondition, boolean isUDA) {
        try {
            List conditions;
            Set rulesKey = new HashSet();

            if (isUDA) {
                conditions = TriggerDao.loadConditionsByUda(project.getProjObjKey(), udaSet, udaRef);
            } else {
                conditions = TriggerDao.loadConditionsBySda(project.getProjObjKey(), udaSet, udaRef);
            }
            for (Iterator<?> itr = conditions.iterator(); itr.hasNext(); ) {
                Condition o = (Condition) itr.next();
                int ruleKey = o.getRuleObjKey();
                TriggerDao.deleteCondition(ruleKey, o.getCondObjKey());
                // The HashSet keeps each rule key once, however many of its conditions were
                // removed.
                rulesKey.add(Integer.valueOf(ruleKey));
            }

            // Keys are joined with a trailing comma, e.g. "12,40,", in set order.
            StringBuilder rulesKeyBuf = new StringBuilder();
            for (Iterator<?> itr = rulesKey.iterator(); itr.hasNext(); ) {
                int ruleKey = ((Integer) itr.next()).intValue();
                rulesKeyBuf.append(ruleKey);
                rulesKeyBuf.append(",");
            }

            // deleteRule is skipped when no condition matched.
            if (rulesKeyBuf.length() > 0) {
                deleteRule(project.getProjBase(), company, rulesKeyBuf.toString());
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
}
