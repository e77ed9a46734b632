/*
 * Builds HTML descriptions of notification trigger conditions and enables, disables, deletes or
 * updates trigger rules for a project. getConditionDesc loads the task notification for the
 * condition's rule and picks a tag, "D" or "A", from it or from the condition's own fields. It
 * then resolves a level label and a field name, derives a day count from a date-typed attribute of
 * the given object, and joins these with an operator phrase chosen by style. For tag "D" with a
 * notification, each additional condition of the rule is appended on its own line. The
 * rule-changing methods log to the project record in a finally block, and only when the update
 * returned a positive count.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.User;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean. The injected TaskFlowIF supplies state definitions for additional-condition
 * titles and deletes flow notices by base key.
 */
@Service
public class TriggerIFImpl implements TriggerIF {

    /**
     * Receives warnings when the SDA or UDA definition behind a condition is null or is not of
     * type 3.
     */
    private static final Logger log = LoggerFactory.getLogger(TriggerIFImpl.class);

    @Autowired
    private TaskFlowIF taskFlowIF;

    /**
     * Builds the HTML description of a trigger condition, followed by the descriptions of its
     * additional conditions.
     */
    @Override
    public String getConditionDesc(Project proj, Company company, Condition cond, int style, List arguments,
            CtuResourceBundle rb, UdaEnabled object) throws ServerException {
        // Resolved below from the project's level labels, with resource-bundle keys as a fallback,
        // and then HTML-escaped.
        String topicLabel = "";

        String desc = "";

        // A null condition returns the plain literal "invalid condition". The same literal comes
        // back when a date value cannot be parsed.
        if (cond == null) {
            desc = "invalid condition";
            return desc;
        }

        // Only the no-notification path reads these strings. Each one is read only after the
        // caseOn and operator checks before it pass.
        String tolerance = cond.getTolerance();
        String threshold = cond.getThreshold();
        String isFloatingConditionFlag = cond.getIsFloatingConditionFlag();

        // get tag
        String tag = "D";

        int companyKey = company.getCompanyKey();
        int caseOn = cond.getCaseOn();
        int op = cond.getOperator();
        int udaSet = cond.getUdaSet();
        int udaRef = cond.getUdaRefNo();
        int condKey = cond.getCondObjKey();

        // Looked up by company, project and the rule that owns this condition. A null result means
        // the tag comes from the condition's own fields.
        TaskNotification tn = this.loadTaskNotification(companyKey, proj.getProjObjKey(), cond.getRuleObjKey());

        // With no notification the tag is "D" unless caseOn is 103, 105, 104, 200 or 300,
        // tolerance and threshold are both "*" and the operator is 0. For example, caseOn 200 with
        // "*", "*" and operator 0 gives "A".
        if (tn == null) {
            if ((caseOn == 114 || caseOn == 110 || caseOn == 109 || caseOn == 115 || caseOn == 112 || caseOn == 111)
                && op == 3 && isFloatingConditionFlag.equalsIgnoreCase("Y")) {
                tag = "D";
            }

            if ((caseOn == 103 || caseOn == 105 || caseOn == 104 || caseOn == 200 || caseOn == 300)
                && tolerance.equals("*") && threshold.equals("*") && op == 0) {
                tag = "A";
            }
        }

        // A notification's notify type flag overrides whatever tag was derived from the condition.
        if (tn != null) {
            tag = tn.getNotifyTypeFlag();
        }

        // A notification whose main condition is a different condition returns an empty string.
        // Additional conditions are therefore described only as text appended to their main
        // condition's description.
        if (tn != null) {
            if (tn.getMainCondKey() != condKey) {
                return "";
            }
        }

        // get task or topic level label
        switch (udaSet) {
        case 1:
            topicLabel = proj.getProjBase().getTopicLabel();
            break;

        case 5:
            topicLabel = rb.getString("wm.label.document");
            break;

        default:
            topicLabel = proj.getProjBase().getTaskLabel(udaSet);
            break;
        }

        // A null or blank project label falls back to bundle keys. udaSet 5 always gets the
        // document label, and other sets use "wm.label.task_level_" plus the set number, so udaSet
        // 3 reads wm.label.task_level_3.
        if (topicLabel == null || topicLabel.trim().length() == 0) {
            switch (udaSet) {
            case 0:
                topicLabel = rb.getString("wm.label.task_level_1");
                break;

            case 1:
                topicLabel = rb.getString("wm.label.topic");
                break;

            case 5:
                topicLabel = rb.getString("wm.label.document");
                break;

            default:
                topicLabel = rb.getString("wm.label.task_level_" + udaSet);
                break;
            }
        }

        // Escaped because the label is concatenated into HTML that may later carry "<br>"
        // separators.
        topicLabel = FormSetting.toHTMLString(topicLabel);

        // Tag "D" uses the when2 variant and any other tag uses the plain one. Only style 1 puts
        // this label into the output.
        String whenLabel = rb.getString("wm.label.notify.condition.literal.when");
        if (tag.equalsIgnoreCase("D")) {
            whenLabel = rb.getString("wm.label.notify.condition.literal.when2");
        }

        String conditionFieldName = "";
        // days from today to the date value, negative while the date is still ahead
        int days = 0;

        // Reference date for the day count. It stays 0 unless a type 3 attribute value is parsed
        // below.
        CtuDate today = new CtuDate();
        today.setToToday();

        // Generate Uda display name
        if (caseOn == 114 || caseOn == 115) {
            // The resource bundle is handed to the project's BIA holder before the name is read.
            proj.getProjBia().setResourceBundle(rb);
            conditionFieldName = proj.getProjBia().getBiaName(udaRef);
            BiaDef bia = proj.getProjBia().getBiaDef(udaRef);
            // Only a type 3 BIA value is turned into a date, from its integer form. A non-numeric
            // or missing value, or any other exception, replaces the whole description with
            // "invalid condition". For example, if daysBetween gives 5 and today is older than the
            // due date, days becomes -5.
            if (bia != null && bia.getBiaType() == 3) {
                try {
                    CtuDate due = new CtuDate(Integer.parseInt(object.getBiaValue(udaRef)));
                    days = today.daysBetween(due);
                    if (today.isOlder(due)) {
                        days = days * -1;
                    }
                } catch (Exception ex) {
                    desc = "invalid condition";
                    return desc;
                }
            }
        } else if (caseOn == 105 || caseOn == 110) {
            // A missing SDA definition leaves the field name empty, and the blank check further
            // down then clears the description.
            SdaDef sda = proj.getProjSda().getSdaDef(udaSet, udaRef);
            conditionFieldName = (sda == null) ? "" : sda.getSdaName();
            if (sda != null && sda.getSdaType() == 3) {
                try {
                    CtuDate due = new CtuDate(Integer.parseInt(object.getSdaValue(udaRef)));
                    days = today.daysBetween(due);
                    if (today.isOlder(due)) {
                        days = days * -1;
                    }
                } catch (Exception ex) {
                    desc = "invalid condition";
                    return desc;
                }
            } else {
                log.warn("proj[" + proj.getProjObjKey() + "] udaSet[" + udaSet + "] SDA ref[" + udaRef + "] is NULL");
            }
        } else if (udaRef >= 1000 && udaRef <= 3013) {
            conditionFieldName = "";
        } else {
            // Every other case reads the UDA definition for this set and reference. The date
            // parsing and sign rule are the same as for BIA and SDA.
            UdaDef uda = proj.getProjUda().getUdaDef(udaSet, udaRef);
            conditionFieldName = (uda == null) ? "" : uda.getUdaName();
            if (uda != null && uda.getUdaType() == 3) {
                try {
                    CtuDate due = new CtuDate(Integer.parseInt(object.getUdaValue(udaRef)));
                    days = today.daysBetween(due);
                    if (today.isOlder(due)) {
                        days = days * -1;
                    }
                } catch (Exception ex) {
                    desc = "invalid condition";
                    return desc;
                }
            } else {
                log.warn("proj[" + proj.getProjObjKey() + "] udaSet[" + udaSet + "] UDA ref[" + udaRef + "] is NULL");
            }
        }

        // For caseOn 103 or 200 these references get fixed bundle labels, so 1007 and 2005 both
        // show the task owner label. Other references keep the name found above.
        if (caseOn == 103 || caseOn == 200) {
            switch (udaRef) {
            case 1003:
            case 2002:
                conditionFieldName = rb.getString("wm.label.created_by");
                break;

            case 1007:
            case 2005:
                conditionFieldName = rb.getString("wm.label.task_owner");
                break;

            case 1010:
                conditionFieldName = rb.getString("wm.label.auth");
                break;
            }
        }

        // Escaped for the same reason as the level label.
        conditionFieldName = FormSetting.toHTMLString(conditionFieldName);

        // Stays empty for any tag other than "D" or "A", or any style other than 1 or 2. The blank
        // check then discards the sentence.
        String operator = "";
        // Due-date phrasing uses the day count computed from the object's value, not the
        // condition's threshold.
        if (tag.equalsIgnoreCase("D")) {
            switch (style) {
            case 1:
                operator = getDueDateConditionDescStyle1(company, cond, rb, days);
                break;

            case 2:
                operator = getDueDateConditionDescStyle2(company, cond, rb, days);
                break;

            default:
                break;
            }
        }

        // For style 2, only whether arguments is non-null matters. Its contents are never read.
        if (tag.equalsIgnoreCase("A")) {
            switch (style) {
            case 1:
                operator = rb.getString("wm.label.task_assigned_notice");
                break;

            case 2:
                if (arguments != null) {
                    operator = rb.getString("wm.label.enter_work_flow3");
                } else {
                    operator = rb.getString("wm.label.task_assigned_notice");
                }
                break;

            default:
                break;
            }
        }

        // Style 1 starts with the when label and style 2 leaves it out. For example, style 2 gives
        // label, "ze" literal, field name, operator.
        switch (style) {
        case 1:
            desc =
                String.format("%s%s%s%s%s", whenLabel, topicLabel, rb.getString("wm.label.literal.ze"),
                    conditionFieldName, operator);
            break;
        case 2:
            desc =
                String.format("%s%s%s%s", topicLabel, rb.getString("wm.label.literal.ze"), conditionFieldName, operator);
            break;
        default:
            break;
        }

        // If any part is blank the sentence is dropped. For a "D" notification the additional
        // conditions can still be appended, so the result may then start with "<br>".
        if (topicLabel.trim().length() == 0 || conditionFieldName.trim().length() == 0 || operator.trim().length() == 0) {
            desc = "";
        }

        // Additional conditions are listed only for due-date tags that have a notification.
        if (tag.equalsIgnoreCase("D") && tn != null) {

            if (tn.getMainCondKey() != condKey) {
                return desc;
            }

            StringBuilder addDesc = new StringBuilder();
            // Additional condition keys are comma-separated. Non-numeric tokens keep the -1
            // sentinel and are skipped, so a literal -1 is skipped as well.
            List tks = CtuUtil.makeTokens(tn.getAdditionalCondKeys(), ",");
            // All conditions of the rule are loaded once. Each key is then matched by a linear
            // search, and keys with no matching condition are skipped.
            List<Condition> condList = this.loadCondList(tn.getRuleObjKey());
            for (Object obj : tks) {
                String tk = (String) obj;
                int osCondKey = -1;

                try {
                    osCondKey = Integer.parseInt(tk);
                } catch (NumberFormatException numberFormatException) {
                }

                if (osCondKey == -1) {
                    continue;
                }

                Condition osCond = null;
                for (Condition m : condList) {
                    if (m.getCondObjKey() == osCondKey) {
                        osCond = m;
                        break;
                    }
                }

                if (osCond == null) {
                    continue;
                }

                StringBuilder osCondTitle = null;
                int osUdaRef = 0;
                int osUdaSet = 0;
                int osCaseOn = 0;

                // The threshold is used as the displayed value as it stands, except for caseOn
                // 107, which rebuilds it from state names.
                osCondTitle = new StringBuilder(osCond.getThreshold());
                String udaName = "";
                osUdaRef = osCond.getUdaRefNo();
                osUdaSet = osCond.getUdaSet();
                osCaseOn = osCond.getCaseOn();

                // Conditions with caseOn 106 add nothing to the description.
                if (osCaseOn == 106) {
                    continue;
                }

                // The name is the level label followed by the enable_task_flow label. An empty
                // project label falls back to a bundle key: set 0 uses wm.label.task, and sets 2
                // to 7 use task_level keys. A set not listed here leaves only the suffix.
                if (osCaseOn == 107) {

                    switch (osUdaSet) {
                    case 0:
                        udaName += proj.getProjBase().getTaskLabel(0);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task");
                        }
                        break;

                    case 2:
                        udaName += proj.getProjBase().getTaskLabel(2);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task_level_" + osUdaSet);
                        }
                        break;

                    case 3:
                        udaName += proj.getProjBase().getTaskLabel(3);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task_level_" + osUdaSet);
                        }
                        break;

                    case 4:
                        udaName += proj.getProjBase().getTaskLabel(4);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task_level_" + osUdaSet);
                        }
                        break;

                    case 5:
                        udaName += rb.getString("msg.doc");
                        break;

                    case 6:
                        udaName += proj.getProjBase().getTaskLabel(6);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task_level_" + osUdaSet);
                        }
                        break;

                    case 7:
                        udaName += proj.getProjBase().getTaskLabel(7);
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.task_level_" + osUdaSet);
                        }
                        break;

                    case 8:
                        udaName += rb.getString("wm.label.project");
                        break;

                    case 1:
                        udaName += proj.getProjBase().getTopicLabel();
                        if (udaName.length() == 0) {
                            udaName += rb.getString("wm.label.topic");
                        }
                        break;
                    }

                    udaName += rb.getString("wm.label.enable_task_flow");

                    // the first token is skipped, the others are state keys
                    List opts = CtuUtil.makeTokens(osCondTitle.toString(), ",");
                    // State keys come from token 1 onward. A token of 0 first adds the
                    // process_none label, and each key that matches a state definition adds its
                    // name and a comma. For example, tokens x, 0 and 12, with state 12 named Open,
                    // build "<process_none>,Open,".
                    List<StateDef> stateDefs =
                        this.taskFlowIF.loadStateDefsListByUdaSet(proj, companyKey, osUdaSet);
                    osCondTitle = new StringBuilder();
                    for (int h = 1; h < opts.size(); h++) {

                        String optTitle = "";
                        int optVal = -1;
                        try {
                            optVal = Integer.parseInt((String) opts.get(h));
                        } catch (NumberFormatException numberFormatException) {
                        }

                        if (optVal == -1) {
                            continue;
                        }

                        if (optVal == 0) {
                            osCondTitle.append(rb.getString("wm.label.process_none")).append(",");
                        }

                        for (Iterator iterator = stateDefs.iterator(); iterator.hasNext();) {
                            StateDef sd = (StateDef) iterator.next();
                            if (optVal == sd.getStateKey()) {
                                optTitle = sd.getStateName();
                                osCondTitle.append(optTitle);
                                osCondTitle.append(",");
                                break;
                            }
                        }
                    }

                }

                // The BIA name replaces udaName for these cases, with the bundle set first as
                // above.
                if (osCaseOn == 114 || osCaseOn == 115 || osCaseOn == 120) {
                    proj.getProjBia().setResourceBundle(rb);
                    udaName = proj.getProjBia().getBiaName(osUdaRef);
                }

                // SDA definition name for caseOn 105 or 110.
                if (osCaseOn == 105 || osCaseOn == 110) {
                    udaName = proj.getProjSda().getSdaDef(osUdaSet, osUdaRef).getSdaName();
                }

                // UDA definition name for the listed cases.
                if (osCaseOn == 104 || osCaseOn == 109 || osCaseOn == 200 || osCaseOn == 300 || osCaseOn == 111
                    || osCaseOn == 112) {

                    udaName = proj.getProjUda().getUdaDef(osUdaSet, osUdaRef).getUdaName();
                }

                // Each additional condition becomes a new HTML line of the form "and <name> equals
                // <value>", built from bundle literals.
                addDesc.append("<br>");
                addDesc.append(rb.getString("wm.label.trigger.and")).append(" ");
                addDesc.append(FormSetting.toHTMLString(udaName));
                addDesc.append(" ").append(rb.getString("wm.label.trigger.equals")).append(" ");
                // Operator 8 or caseOn 120 shows the empty-value label instead of the threshold or
                // state list.
                if (osCond.getOperator() == 8 || osCaseOn == 120) {
                    addDesc.append(FormSetting.toHTMLString(rb.getString("wm.label.empty_value")));
                } else {
                    // Drops the single trailing comma left by the state loop, so "Open," becomes
                    // "Open".
                    if (osCondTitle.toString().endsWith(",")) {
                        osCondTitle =
                            new StringBuilder(osCondTitle.substring(0, osCondTitle.length() - 1));
                    }
                    addDesc.append(FormSetting.toHTMLString(osCondTitle.toString()));
                }
            }

            if (addDesc.toString().length() > 0) {
                desc += addDesc.toString();
            }

        }

        return desc;
    }

    /**
     * This overload reads the day count from the threshold and returns "" if it is not an integer.
     * Zero or positive uses before_due and negative uses after_due. Word order switches on an
     * exact match with Locale.ENGLISH, so a locale with a country, such as en_US, takes the other
     * order. For example, with English and threshold "-2" the result is "2", due_days, after_due.
     */
    private String getDueDateConditionDescStyle1(Company company, Condition cond, CtuResourceBundle rb) {

        final Locale locale = rb.getLocale();
        final boolean isUS = locale.equals(Locale.ENGLISH);

        String description = "";
        int days = 0;
        String str_days = cond.getThreshold();

        try {
            days = Integer.parseInt(str_days);
        } catch (NumberFormatException numberFormatException) {
            return "";
        }

        String beforeorafter = "";
        if (days >= 0) {
            beforeorafter = rb.getString("wm.label.notify.condition.literal.before_due");
        } else {
            beforeorafter = rb.getString("wm.label.notify.condition.literal.after_due");
        }

        if (!isUS) {
            description =
                String.format("%s%s%s", beforeorafter, Math.abs(days), rb.getString("wm.label.literal.day"));
        } else {
            description =
                String.format("%s%s%s", Math.abs(days),
                    rb.getString("wm.label.notify.condition.literal.due_days"), beforeorafter);
        }

        return description;

    }

    /**
     * Non-negative days use the after_due label, negative ones before_due; the number is always
     * shown unsigned. For example, days = -3 yields before_due, "3", day.
     */
    private String getDueDateConditionDescStyle1(Company company, Condition cond, CtuResourceBundle rb, int days) {

        String description = "";

        String beforeorafter = "";
        if (days >= 0) {
            beforeorafter = rb.getString("wm.label.notify.condition.literal.after_due");
        } else {
            beforeorafter = rb.getString("wm.label.notify.condition.literal.before_due");
        }

        // No locale branch here: the label always comes first, then the absolute day count, then
        // the day literal.
        description =
            String.format("%s%s%s", beforeorafter, Math.abs(days), rb.getString("wm.label.literal.day"));

        return description;

    }

    /**
     * Threshold-based variant: zero or positive gives when, count, days_to_fall_due; negative
     * gives days_expired, count, day. A non-integer threshold yields "".
     */
    private String getDueDateConditionDescStyle2(Company company, Condition cond, CtuResourceBundle rb) {

        String description = "";
        int days = 0;
        String str_days = cond.getThreshold();

        try {
            days = Integer.parseInt(str_days);
        } catch (NumberFormatException numberFormatException) {
            return "";
        }

        if (days >= 0) {
            description =
                String.format("%s%s%s", rb.getString("wm.label.when"), Math.abs(days),
                    rb.getString("wm.label.days_to_fall_due"));
        } else {
            description =
                String.format("%s%s%s", rb.getString("wm.label.days_expired"), Math.abs(days),
                    rb.getString("wm.label.literal.day"));
        }

        return description;

    }

    /**
     * The mapping is reversed because the computed days are negative while the date is still
     * ahead. For example, -4 gives when, 4, days_to_fall_due, and 2 gives days_expired, 2, day.
     */
    private String getDueDateConditionDescStyle2(Company company, Condition cond, CtuResourceBundle rb, int days) {

        String description = "";

        if (days >= 0) {
            description =
                String.format("%s%s%s", rb.getString("wm.label.days_expired"), Math.abs(days),
                    rb.getString("wm.label.literal.day"));
        } else {
            description =
                String.format("%s%s%s", rb.getString("wm.label.when"), Math.abs(days),
                    rb.getString("wm.label.days_to_fall_due"));
        }

        return description;

    }

    /**
     * Notice keys are separated by ";". A token that is not an integer throws
     * NumberFormatException before any update, so result stays 0 and no MODIFY_TRIGGERS record is
     * written.
     */
    @Override
    @Transactional
    public void enableRule(Project proj, Company company, User user, String notice_keys, boolean isEnable,
            boolean forEnablePurge) throws ValidationException, ServerException {
        int result = 0;

        try {

            // A null or blank key string returns at once, and the finally block then logs nothing.
            if (notice_keys == null || notice_keys.trim().length() == 0) {
                return;
            }

            List tokens = CtuUtil.makeTokens(notice_keys, ";");
            List<Integer> lst = new ArrayList<Integer>();
            for (Object t : tokens) {
                lst.add(Integer.parseInt((String) t));
            }

            // Enabling writes disabled flag 0 and disabling writes 1. The returned count decides
            // the final log entry.
            if (isEnable) {
                result = this.updateRulesDisabled(proj.getProjObjKey(), company.getCompanyKey(), lst, (byte)0);

                this.projLogIF.updateProjRecord(proj, company.getCompanyKey(), user.getUserKey(), ProjectAction.ENABLE_TRIGGERS);

                // History is generated in two passes over all keys and then twice per key, with
                // the boolean pairs (true,false) and (false,true) for enabling.
                this.generateAllConditionsHistory(proj, user, lst, true, false);
                this.generateAllConditionsHistory(proj, user, lst, false, true);
                for (Integer noticeKey : lst) {
                    this.generateConditionsHistory(proj, user, noticeKey, true, false);
                    this.generateConditionsHistory(proj, user, noticeKey, false, true);
                    // forEnablePurge chooses the detailed record with the notice key and the
                    // company's date and time formats. Otherwise the short ENABLE_TRIGGER overload
                    // is used.
                    if (forEnablePurge) {
                        this.projLogIF.updateProjRecord(proj, company.getCompanyKey(), user.getUserKey(), ProjectAction.ENABLE_TRIGGER, noticeKey, 0, company.getDateFormat(), company.getTimeForamt());
                    } else {
                        this.projLogIF.updateProjRecord(proj, company.getCompanyKey(), user.getUserKey(), ProjectAction.ENABLE_TRIGGER);
                    }

                }
            } else {
                // Disabling uses the pairs (true,true) and (false,false), and always writes the
                // detailed DISABLE_TRIGGER record for each key.
                result = this.updateRulesDisabled(proj.getProjObjKey(), company.getCompanyKey(), lst, (byte)1);
                this.generateAllConditionsHistory(proj, user, lst, true, true);
                this.generateAllConditionsHistory(proj, user, lst, false, false);
                for (Integer noticeKey : lst) {
                    this.generateConditionsHistory(proj, user, noticeKey, true, true);
                    this.generateConditionsHistory(proj, user, noticeKey, false, false);
                    this.projLogIF.updateProjRecord(proj, company.getCompanyKey(), user.getUserKey(), ProjectAction.DISABLE_TRIGGER, noticeKey, 0, company.getDateFormat(), company.getTimeForamt());
                }
            }

        } finally {
            // Runs even if a later step threw, so a positive count that was already obtained is
            // still logged.
            if (result > 0) {
                this.projLogIF.updateProjRecord(proj, company.getCompanyKey(), user.getUserKey(),
                    ProjectAction.MODIFY_TRIGGERS);
            }
        }
    }

    /**
     * A non-null ruleObjKey deletes flow notices by base key through TaskFlowIF. Otherwise the
     * form's "notice_keys" are parsed with "," as the separator, unlike enableRule's ";".
     */
    @Override
    @Transactional
    public void deleteRule(ProjectBase projBase, Integer ruleObjKey, Company company, FormSetting fs) throws ValidationException,
            ServerException {
        int result = 0;
        try {
            if (ruleObjKey != null) {
                result = this.taskFlowIF.deleteTaskFlowNoticeByBaseKey(projBase, ruleObjKey, company.getCompanyKey());
            } else {
                String noticeKeys = fs.get("notice_keys", "");

                // An empty key list returns with result 0, so no update log is written.
                if (noticeKeys == null || noticeKeys.trim().length() == 0) {
                    return;
                }

                List tokens = CtuUtil.makeTokens(noticeKeys, ",");
                List<Integer> lst = new ArrayList<Integer>();
                for (Object t : tokens) {
                    lst.add(Integer.parseInt((String) t));
                }
                result = this.deleteRules(projBase.getProjBaseKey(), company.getCompanyKey(), lst);
            }
        } finally {
            // The project object update log is written only when at least one row was reported
            // deleted.
            if (result > 0) {
                this.projLogIF.updateProjObjectUpdateLog(projBase);
            }
        }
    }

    /**
     * Wraps the key string in a new FormSetting and passes a null ruleObjKey, so the
     * comma-separated path is always taken.
     */
    private void deleteRule(ProjectBase projBase, Company company, String noticeKeys) throws ValidationException,
            ServerException {
        FormSetting fs = new FormSetting();
        fs.put("notice_keys", noticeKeys);
        this.deleteRule(projBase, null, company, fs);
    }

    /**
     * The count comes from updateNotifyDueDate, and only a positive count writes MODIFY_TRIGGERS
     * through the short log overload.
     */
    @Override
    @Transactional
    public void updateDueDateRule(Project proj, Company company, User user, FormSetting fs) throws ValidationException,
            ServerException {
        int result = 0;
        try {
            result = this.updateNotifyDueDate(proj, company, user, fs);
        } finally {
            if (result > 0) {
                this.projLogIF.updateProjRecord(proj, ProjectAction.MODIFY_TRIGGERS);
            }
        }
    }

}
