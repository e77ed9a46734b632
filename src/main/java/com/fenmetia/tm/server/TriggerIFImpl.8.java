/*
 * Implements trigger services on top of one injected TriggerDaoIF. It reads which UDA reference
 * numbers a project's rule conditions use and clones a project's triggers, with their parameters,
 * conditions, task notifications, mails and worksheet links, into another project. It validates
 * rule names and conditions taken from form input, and deletes rules whose conditions point at
 * deleted processes or states. It also archives or unarchives rules, and builds unsaved
 * web-service trigger and external-service objects from form fields or from an uploaded WSDL 2.0
 * file. Methods marked @Transactional run their DAO calls inside a Spring transaction.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.ExternalServiceParam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WsdlDescription;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.woden.WSDLFactory;
import org.apache.woden.WSDLReader;
import org.apache.woden.wsdl20.xml.DescriptionElement;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TriggerIFImpl implements TriggerIF {

    /**
     * Every persistent read and write in this class goes through this DAO; the field name starts
     * with an uppercase letter and is used as it stands.
     */
    @Autowired
    private TriggerDaoIF TriggerDao;

    @Override
    public List<Integer> getUdaRefnosInConditions(Project project, Company company, User user, int uda_set) throws ServerException {
        // Results follow rule order, then condition order, and keep duplicates; only conditions
        // whose UDA set equals uda_set are added.
        List<Integer> result = new ArrayList<Integer>();
        // Each map from getProjectsRuleInfo is read below through its "conditions" entry, a List
        // of Condition.
        List<Map<String, Object>> rulesInfoList = getProjectsRuleInfo(project, company, true, false, user.getResourceBundle()); //load project rules
        int k, condUdaSet, condRefNo, caseOn;
        Condition cond;
        String threshold;
        // for every project rule
        for (Map<String, Object> map : rulesInfoList) {
            List<Condition> conditions = (List<Condition>) map.get("conditions");
            // for every condition
            for (k = 0; k < conditions.size(); k++) {
                cond = conditions.get(k);
                // condition uda set
                condUdaSet = cond.getUdaSet();
                // condition uda ref no
                condRefNo = cond.getUdaRefNo();
                threshold = cond.getThreshold();
                // Conditions with a negative ref number or a blank threshold contribute nothing;
                // trim() here needs a non-null threshold.
                if (condRefNo < 0 || threshold.trim().length() == 0) {
                    continue;
                }
                // condition case on
                caseOn = cond.getCaseOn();
                // ref numbers of these case-on types are offset by 10000
                if (caseOn == 110 || caseOn == 105) {
                    // The offset is applied before the set filter, so the stored value carries it:
                    // case-on 105 with ref number 7 is reported as 10007.
                    condRefNo += 10000;
                }
                if (condUdaSet == uda_set) {
                    result.add(condRefNo);
                }
            }
        }
        return result;
    }

    @Override
    @Transactional
    public List<Integer> cloneTriggers(int companyKey, int from, int to) {
        // New rule object keys are collected in the order the source rules were loaded.
        List<Integer> result = new ArrayList<Integer>();
        // retrieves all actions
        List<Trigger> frmRules = TriggerDao.loadRules(companyKey, from, Rule.ARCHIVED_BOTH, false);
        List<RuleParameter> frmParams = null;
        int newRuleObjKey = 0;
        Rule rule;
        for (Trigger trigger : frmRules) {
            rule = trigger.getRule();
            // The clone is made before the project key and name of the loaded objects are changed
            // below, so it is built from the rule as loaded.
            newRuleObjKey = TriggerDao.cloneRule(rule, to); //clone rules
            trigger.setProjObjKey(to);
            // Only the loaded rule's name is replaced; getRuleObjKey() still returns the source
            // key, which the later clone calls rely on.
            rule.setRuleName(CtuUtil.getRuleName("", false));
            // load this rule's params
            frmParams = trigger.getParameters();
            // clone rule parameters
            if (frmParams != null) {
                for (RuleParameter p : frmParams) {
                    // change opbj key for created rules
                    if (p.getOpObjKey() > 0) {
                        // Only parameters with a positive op key are pointed at the new rule; zero
                        // or negative keys are saved unchanged.
                        p.setOpObjKey(newRuleObjKey);
                    }
                }
            }
            // saveParams is called even when the source rule has no parameter list, in which case
            // it receives null.
            TriggerDao.saveParams(companyKey, newRuleObjKey, frmParams);
            // Condition cloning must run before notification cloning, because the returned
            // condition keys are what cloneTaskNotification uses to rebuild the notification
            // threshold.
            List<Integer> condKeys = TriggerDao.cloneConditions(rule.getRuleObjKey(), newRuleObjKey, to);
            // These clone steps call the DAO's methods, not the same-named methods of this class.
            TriggerDao.cloneTaskNotification(companyKey, to, trigger.getTaskNotification(), newRuleObjKey, rule.getMainCondKey(), condKeys);
            TriggerDao.cloneTriggerMail(companyKey, from, to, rule.getRuleObjKey(), newRuleObjKey);
            TriggerDao.cloneWmActivityRule(companyKey, rule.getRuleObjKey(), newRuleObjKey, to);
            TriggerDao.cloneWmParameter(companyKey, rule.getRuleObjKey(), newRuleObjKey);
            result.add(newRuleObjKey); //add new rule obj keys to list
        }
        return result;
    }

    @Transactional
    public int cloneConditions(int oldRuleObjKey, int newRuleObjKey, int toProj, int originalMainConditionKey, List<Integer> additionalCondsKey) {
        // For each key in additionalCondsKey, the first loaded condition with that part key is
        // moved to the new rule and target project and saved; keys with no matching condition are
        // skipped.
        List<Condition> conditions = TriggerDao.loadConditions(oldRuleObjKey, true);
        int newMainCondKey = 0;
        for (Integer codePart : additionalCondsKey) {
            for (Condition cond : conditions) {
                // Unboxing here throws NullPointerException if the key list holds a null element.
                if (cond.getCondPartKey() == codePart.intValue()) {
                    cond.setCondObjKey(newRuleObjKey);
                    cond.setProjObjKey(toProj);

                    TriggerDao.saveCondition(cond, null);
                    if (cond.getCondPartKey() == originalMainConditionKey) {
                        // Read after saveCondition; stays 0 when originalMainConditionKey is not
                        // among the cloned keys.
                        newMainCondKey = cond.getCondPartKey();
                    }
                    break;
                }
            }
        }
        return newMainCondKey;
    }

    @Transactional
    public void cloneParameters(int companyKey, int fromRuleObjKey, int toRuleObjKey) {
        List<RuleParameter> frmParams = TriggerDao.loadRuleParameters(companyKey, fromRuleObjKey);
        if (frmParams != null) {
            for (RuleParameter p : frmParams) {
                // Unlike cloneTriggers, every parameter is pointed at the target rule, whatever
                // its current op key.
                p.setOpObjKey(toRuleObjKey);
            }
        }
        // Runs even when no parameters were loaded, passing null through to the DAO.
        TriggerDao.saveParams(companyKey, toRuleObjKey, frmParams);
    }

    @Transactional
    public void cloneTaskNotification(int companyKey, int to, TaskNotification oldTN, int newRuleObjKey, int newMainConditionKey, List<Integer> additionalCondsKey) {
        // With no source notification nothing is saved.
        if (oldTN == null) {
            return;
        }
        String threshold = oldTN.getThreshold();
        // The threshold is a ";"-separated list of "condition,userRef" pairs; each pair needs two
        // integer fields, or parseInt throws NumberFormatException, or values[1] throws
        // ArrayIndexOutOfBoundsException.
        List<String> pairList = CtuUtil.makeTokens(threshold, ";");
        StringBuilder newThreshold = new StringBuilder();
        for (String pair : pairList) {
            String[] values = pair.split(",");
            int oldCondition = Integer.parseInt(values[0]);
            int userRef = Integer.parseInt(values[1]);
            int newCondition = 0;
            // A condition equal to the source rule key becomes the new rule key; a key found in
            // additionalCondsKey is written as the list entry at its index; any other key becomes
            // 0. With rule key 12, new rule 90 and list [30], "12,5;30,7;44,1" becomes
            // "90,5;30,7;0,1;".
            if (oldCondition == oldTN.getRuleObjKey()) {
                newCondition = newRuleObjKey;
            } else {
                int index = additionalCondsKey.indexOf(oldCondition);

                if (index != -1) {
                    newCondition = additionalCondsKey.get(index);
                }
            }
            newThreshold.append(newCondition).append(",").append(userRef).append(";");
        }
        // The new notification gets key 0, the target project, the new rule and main condition
        // keys, the copied message text and the rebuilt threshold; the remaining fields are zero
        // or null.
        TaskNotification newTaskNotification = new TaskNotification(0, to,
                newRuleObjKey, newMainConditionKey, oldTN.getMessageText(), newThreshold.toString(),
                0, 0, 0, null, null, null, null);
        TriggerDao.saveTaskNotification(newTaskNotification);
    }

    @Transactional
    public void cloneTriggerMail(int companyKey, int from, int to, int oldRuleObjKey, int newRuleObjKey) {
        // Each mail record of the old rule is cloned through the DAO using its own rule object key
        // plus both project keys and both rule keys.
        List<Rule> oldRules = TriggerDao.loadRuleMails(companyKey, oldRuleObjKey);
        for (Rule rtm : oldRules) {
            TriggerDao.cloneRuleMail(companyKey, rtm.getRuleObjKey(), from, to, oldRuleObjKey, newRuleObjKey);
        }
    }

    /**
     * ************** start of validation ******************************
     */
    @Override
    public boolean validRepeatRuleName(ValidationException ve, CtuResourceBundle rb, FormSetting fs, String ruleNameLabel, int projObjKey, int oldRuleKey) throws ServerException {
        // Returns false and stops at the first clash, after adding the repeat-name message to ve
        // and marking the form label.
        boolean result = true;
        String value_inputed = fs.getValue(ruleNameLabel);
        List<Rule> rules = loadRules(projObjKey); //load exist trigger actions
        for (Rule ro : rules) {
            String value_exist = ro.getRuleName(); // exist trigger action name
            int key_exist = ro.getRuleObjKey(); //  exist trigger action obj key
            // Skipping the rule being edited lets it keep its own name; an oldRuleKey that matches
            // no rule checks the name against all of them.
            if (key_exist == oldRuleKey) {
                continue;
            }
            //if equal(not case sensitive) and not archived, then error
            if (!ro.isArchived()){
                if (value_inputed.equalsIgnoreCase(value_exist)) {
                    ve.addMessage(ruleNameLabel, rb.getString("msg.warning.repeat.rule_name"));
                    fs.markLabel(ruleNameLabel);
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void removeTriggersByDisabledState(int udaSet, Project project, Company company, User user, boolean includeMail, boolean includeCondition, List<Integer> deletedProcessKeyList, List<Integer> deletedStateKeyList) throws ServerException, ValidationException {
        // Matching rule keys are collected into one comma-separated string and deleted in a single
        // call at the end.
        List<Map<String, Object>> ruleInfos = getProjectsRuleInfo(project, company, true, false, user.getResourceBundle());
        StringBuilder deleteRulerKeys = new StringBuilder();
        for (Map<String, Object> m : ruleInfos) {
            Rule rule = (Rule) m.get("rule");
            List<Condition> conditions = (List<Condition>) m.get("conditions");
            boolean found = false;
            // Only rules that apply to the given UDA set are inspected.
            if (rule.isForUdaSet(udaSet)){
                for (Condition cond : conditions) {
                    String conditionThreshold = cond.getThreshold();
                    // A "*" threshold names no process or state and is skipped.
                    if (conditionThreshold.equals("*")) {
                        continue;
                    }
                    List<String> thresholdList = CtuUtil.makeTokens(conditionThreshold, ",");
                    // Token 0 is a process key and later tokens are state keys: for "4,17,18", 4
                    // is checked against deletedProcessKeyList and 17 and 18 against
                    // deletedStateKeyList; non-numeric tokens are ignored by the empty catch
                    // blocks.
                    for (int x = 1; x < thresholdList.size(); x++) { //check state thresholds
                        String strThreshold = thresholdList.get(x);
                        try {
                            int iThreshold = Integer.parseInt(strThreshold);
                            if (deletedStateKeyList.contains(iThreshold)) {
                                deleteRulerKeys.append(rule.getRuleObjKey()).append(",");
                                found = true;
                                break;
                            }
                        } catch (NumberFormatException ex) {

                        }
                    }
                    if (thresholdList.size() > 0){ //check process thresholds
                        String strThresholdProcessKey = thresholdList.get(0);
                        try {
                            int iThresholdProcessKey = Integer.parseInt(strThresholdProcessKey);
                            if (deletedProcessKeyList.contains(iThresholdProcessKey)) {
                                deleteRulerKeys.append(rule.getRuleObjKey()).append(",");
                                found = true;
                            }
                        } catch (NumberFormatException ex) {

                        }

                    }
                    // Once one condition matches, the rule's remaining conditions are not
                    // examined.
                    if (found) //for speed
                        break;
                }
            }
        }
        if (deleteRulerKeys.length() > 0) {
            // Runs only when at least one rule matched; the key string ends with a comma, e.g.
            // "12,40,".
            deleteRule(project.getProjBase(), company, deleteRulerKeys.toString());
        }
    }

    @Override
    @Transactional
    public void archiveTrigger(int ruleObjKey) {
        // Loads the single rule by its key and stores it back flagged as archived; disableTrigger
        // performs the same steps.
        Rule rule = TriggerDao.loadRules(ruleObjKey);
        rule.setIsArchived(true);
        TriggerDao.updateRule(rule);
    }

    @Override
    @Transactional
    public void enableTrigger(int ruleObjKey) {
        Rule rule = TriggerDao.loadRules(ruleObjKey);
        rule.setIsArchived(false);
        TriggerDao.updateRule(rule);
    }

    @Override
    @Transactional
    public void enableProjTrigger(int companyKey, int projObjKey) {
        List<Trigger> pRules;
        // Unarchives every rule loaded for the project, updating each one separately;
        // enableWorkSheetTrigger differs only in passing a worksheet key and true as the last
        // loadRules argument.
        pRules = TriggerDao.loadRules(companyKey, projObjKey, Rule.ARCHIVED_BOTH, false);

        for (Trigger trigger : pRules) {
            Rule rule = trigger.getRule();
            rule.setIsArchived(false);
            TriggerDao.updateRule(rule);
        }
    }

    @Override
    @Transactional
    public void enableWorkSheetTrigger(int companyKey, int workSheetObjKey) {
        List<Trigger> pRules;
        pRules = TriggerDao.loadRules(companyKey, workSheetObjKey, Rule.ARCHIVED_BOTH, true);

        for (Trigger trigger : pRules) {
            Rule rule = trigger.getRule();
            rule.setIsArchived(false);
            TriggerDao.updateRule(rule);
        }
    }

    @Override
    @Transactional
    public void disableTrigger(int ruleObjKey) {
        Rule rule = TriggerDao.loadRules(ruleObjKey);
        rule.setIsArchived(true);
        TriggerDao.updateRule(rule);
    }

    @Override
    public WsdlDescription readWsdl4Trigger20(UploadedFile uFile, User user) throws ValidationException, ServerException {
        WsdlDescription result = null;
        // A missing upload, a missing file or an empty file all raise the same read_file_error
        // validation key before any parsing.
        if (uFile != null) {
            File xmlFile = uFile.getFile();
            if (xmlFile == null || xmlFile.length() == 0) {
                throw new com.fenmetia.framework.common.ValidationException("wm.warning.read_file_error");
            }
        } else {
            throw new com.fenmetia.framework.common.ValidationException("wm.warning.read_file_error");
        }
        String wsdlPath = uFile.getFile().getAbsolutePath();
        // Any exception from the Apache Woden reader, including the cast to DescriptionElement, is
        // reported as read_file_fail and the cause is dropped.
        try {
            // Build a WSDLReader.
            WSDLFactory factory = WSDLFactory.newInstance();
            WSDLReader reader = factory.newWSDLReader();

            // Read in the WSDL document.
            DescriptionElement descElem = (DescriptionElement) reader.readWSDL(wsdlPath);
            
            // The parsed description element is converted to its component model for
            // WsdlDescription.
            result = new WsdlDescription(descElem.toComponent());
        } catch (Exception e) {
            throw new com.fenmetia.framework.common.ValidationException("wm.warning.read_file_fail");
        }
        return result;
    }

    @Override
    public void checkCondition(Company company, FormSetting fs) throws ValidationException {
        // Conditions are built from the submitted form, and the first invalid one raises
        // not_enough_condition.
        List<Condition> conditions = getConditionsFromFormSetting(fs);
        String threshold = "";
        String[] values = null;
        for (Condition c : conditions) {
            threshold = c.getThreshold();
            // A condition with ref number -1 needs at least two comma-separated fields: "3,8"
            // passes, while "3" and "3," fail because split drops trailing empty strings.
            if (c.getUdaRefNo() == -1) {
                values = threshold.split(",");
                if (values == null) {
                    throw new ValidationException("wm.warning.not_enough_condition");
                }
                if (values.length < 2) {
                    throw new ValidationException("wm.warning.not_enough_condition");
                }
            } else {
                // Other conditions fail when the threshold has nothing before its first comma,
                // such as ",5".
                if (threshold.startsWith(",")) {
                    throw new ValidationException("wm.warning.not_enough_condition");
                }
            }
        }
    }

    @Override
    @Transactional
    public void updateWsTrigger(Company company, ProjectPath pp, FormSetting fs) {
        // The rule is looked up by company key and the form's primary key, then overwritten from
        // the form; missing text fields become "" and missing process or state keys become 0,
        // while is_async is read without a default.
        Rule rule = TriggerDao.loadRules(company.getCompanyKey(), fs.getPrimaryKey());
        rule.setRuleName(fs.getValue("rule_name", ""));
        rule.setRemoteUrl(fs.getValue("rule_location", ""));
        rule.setRemoteMethod(fs.getValue("rule_method", ""));
        rule.setAsyn(fs.getValue("is_async"));
        rule.setProcObjKey(fs.getIntValue("cb_process", 0));
        rule.setStateObjKey(fs.getIntValue("cb_state", 0));
        TriggerDao.updateRule(rule);
    }

    @Override
    public List<ExternalServiceParam> getParametersFromWsdl(WsdlDescription desc, String operationName) {
        return desc.getParametersFromWsdl(operationName);
    }

    @Override
    public Trigger getBackTrigger(ProjectPath pp, FormSetting fs) {
        Trigger result = null;
        String ruleName = fs.getValue("rule_name", "");
        String remoteUrlPath = fs.getValue("rule_location", ""); //URL
        String remoteProtocol = "web service";
        String remoteHost = "";
        String remoteTcpPort = "";
        String opNamespaceUri = "";
        String opName = fs.getValue("rule_method", "");
        String isLocal = fs.getValue("is_local", "N");
        String isAsync = fs.getValue("is_async", "Y");
        Rule rule = new Rule(0, pp.getProjObjKey(), ruleName, "N", "N", "N", "N", "N", "N", "Y", 0, 0, 0, 0, 0, "", "Y", "N", remoteProtocol, remoteHost, remoteTcpPort, remoteUrlPath, "", 0, opNamespaceUri, opName, "", isLocal, isAsync);
        result = new Trigger(rule, null, null);
        return result;
    }

    @Override
    public ExternalService getBackSystemTrigger(Company company, FormSetting fs) {
        ExternalService result = null;
        String ruleName = fs.getValue("service_name", "");
        String remoteUrlPath = fs.getValue("service_location", "");
        String opNamespaceUri = "";
        String opName = fs.getValue("service_method", "");
        String remoteHost = "";
        String remoteProtocol = "web service";
        String remoteTcpPort = "80";
        String remoteClientClass = "";
        String isLocal = fs.getValue("is_local", "N");
        String isAsync = fs.getValue("is_async", "Y");
        result = new ExternalService(company.getCompanyKey(), 0, ruleName, "N", "N", remoteUrlPath, opNamespaceUri, opName, "", remoteHost, remoteProtocol, remoteTcpPort, remoteClientClass, 0, "", isLocal, isAsync);
        return result;
    }

    @Override
    public ExternalService getSettedSystemService(Company company, FormSetting fs) {
        ExternalService result = null;
        String ruleName = fs.getValue("service_name", "");
        String remoteUrlPath = fs.getValue("service_location", ""); //URL
        // The only field read here that getBackSystemTrigger leaves empty.
        String opNamespaceUri = fs.getValue("service_method_namespace", "");
        String opName = fs.getValue("service_method", "");
        String remoteHost = "";
        String remoteProtocol = "web service";
        String remoteTcpPort = "80";
        String remoteClientClass = "";
        String isLocal = fs.getValue("is_local", "N");
        String isAsync = fs.getValue("is_async", "Y");
        result = new ExternalService(company.getCompanyKey(), 0, ruleName, "N", "N", remoteUrlPath, opNamespaceUri, opName, "", remoteHost, remoteProtocol, remoteTcpPort, remoteClientClass, 0, "", isLocal, isAsync);
        return result;
    }

    @Override
    public List<RuleParameter> loadSystemRuleParam(int companyKey, int ruleObjKey) {
        // Delegates directly to the DAO for the parameters of the given rule under the company.
        return TriggerDao.loadRuleParameters(companyKey, ruleObjKey);
    }

}
