/*
 * Creates project email-notification rules and fires them when a task, topic or document changes,
 * with the work run under Spring's AspectJ transaction aspect. Each operation has a body method
 * that does the work and a wrapper that packs the instance and arguments into an Object array
 * inside a closure. The wrapper hands that closure, with a static join point, to the aspect's
 * around advice. The creation body validates a submitted form into a shared ValidationException,
 * draws new keys, and writes the rule, its mail, its conditions and a task notification through
 * the trigger DAO. The notification body reads those records back for one item and then either
 * mails at once or queues an alarm, and refreshes the repeater record.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TaskNotificationRecord;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.HashMap;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service whose DAOs, key generator and helper services are injected by field, so its
 * methods rely on the container having wired it first.
 */
@Service
public class TriggerIFImpl implements TriggerIF {

    private static final Logger log;

    @Autowired
    private ProjectDaoIF ProjectDao;

    @Autowired
    private TriggerDaoIF TriggerDao;

    @Autowired
    private GenKey genKey;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private NotifierIF notifierIF;

    @Autowired
    private ProjectIF projectIF;

    /**
     * Static join point parts, one per wrapped operation, passed to the transaction advice so it
     * knows which method it is applying to.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;

    /**
     * Runs the record update inside the transaction advice; the update is reached through
     * AjcClosure1 and is not called directly here.
     */
    static final void updateTaskNotificationRecord_aroundBody2(TriggerIFImpl ajc$this, TaskNotificationRecord record, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new TriggerIFImpl$AjcClosure1(new Object[]{ajc$this, record, joinPoint}), ajc$tjp_0);
    }

    /**
     * Deletes the company's records by the noticedAt value, then logs; the info line is written
     * only if the DAO call returned without throwing.
     */
    static final void clearTaskNotificationRecordNotNoticedAt_aroundBody4(TriggerIFImpl ajc$this, int companyKey, int noticedAt, JoinPoint joinPoint) {
        ajc$this.TriggerDao.deleteTaskNotificationRecordNotNoticedAt(companyKey, noticedAt);
        log.info("clearTaskNotificationRecordNotNoticedAt(companyKey=" + companyKey + ", noticedAt=" + noticedAt + "): cleared");
    }

    /**
     * Wrapper for the clear operation; the two ints are boxed with Conversions.intObject because
     * the closure keeps its arguments in an Object array.
     */
    static final void clearTaskNotificationRecordNotNoticedAt_aroundBody6(TriggerIFImpl ajc$this, int companyKey, int noticedAt, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new TriggerIFImpl$AjcClosure5(new Object[]{ajc$this, Conversions.intObject(companyKey), Conversions.intObject(noticedAt), joinPoint}), ajc$tjp_1);
    }

    /**
     * Calls the public method on the given target rather than on ajc$this.
     */
    static final void clearTaskNotificationRecordNotNoticedAt_aroundBody8(TriggerIFImpl ajc$this, TriggerIFImpl target, int companyKey, int noticedAt, JoinPoint joinPoint) {
        target.clearTaskNotificationRecordNotNoticedAt(companyKey, noticedAt);
    }

    /**
     * Sends or schedules the mail for one changed item under one rule, returning quietly whenever
     * the item type, mail settings or notification settings are missing.
     */
    static final void sendEmailNotification_aroundBody10(TriggerIFImpl ajc$this, int companyKey, Project proj, UdaEnabled 
            obj, UdaEnabled oldObj, Trigger trigger, JoinPoint joinPoint) {
        // Defaults: hhmm stays 0 for any queued alarm, and item key and alarm type stay -1 unless
        // the type switch below sets them.
        boolean couldBeScheduledEmail = false;
        boolean sendAsOutlookCalendar = false;
        int udaRefNo = -1;
        int b4Notify = 0;
        int hhmm = 0;
        int creator = 0;
        int itemObjType = -1;
        int itemObjKey = -1;
        int alarmType = -1;
        CtuDate emailDate = new CtuDate();
        CtuDate today = new CtuDate();
        Company comp = null;
        Condition mainCondition = null;
        String additionalConditionObjKeys = "";
        
        TriggerMail tMail = null;
        TaskNotification tNotify = null;
        
        // The item's type code picks the key getter and alarm type below; -1 means no known type,
        // so nothing is loaded or sent.
        itemObjType = TMServerUtil.computeObjType(obj);
        
        if(itemObjType == -1) return;
        
        
        comp = ajc$this.companyIF.findCompany(companyKey);
        Rule rule = trigger.getRule();
        // Mail and notification settings are both keyed by the rule's project key and rule key; if
        // either lookup gives null, nothing happens.
        tMail = ajc$this.loadTriggerMail(companyKey, rule.getProjObjKey(), rule
                .getRuleObjKey());
        tNotify = ajc$this.loadTaskNotification(companyKey, rule.getProjObjKey(), rule
                .getRuleObjKey());
        if (tMail == null || tNotify == null) return;
        
        // Notifications flagged byDueDay leave here without sending; only the others go on.
        if(tNotify.byDueDay()){
            return;
        }else{
            // mainCondition can be null, and the log line records whether the lookup worked; the
            // repeater steps below test for null before using it.
            mainCondition = ajc$this.loadCondition(companyKey, rule.getRuleObjKey(), tNotify.getMainCondKey());
            log.debug("find main condtion " + tNotify.getMainCondKey() 
                    + (mainCondition == null ? " failed !" : " success !"));
            additionalConditionObjKeys = tNotify.getAdditionalCondKeys();
            
            // today is taken in the company's time zone, so both the send-day comparison and the
            // stored repeater dates follow the company's calendar.
            today.setToToday(comp.getTimeZone());
            
            // Type 2 (topic) gives alarm type 4, type 3 (task) gives 3, type 6 (document) gives 5;
            // other codes leave both values at -1.
            switch (itemObjType) {
    
            case 2:
                itemObjKey = ((TopicBase) obj).getTopicObjKey();
                alarmType = 4;
                break;
            case 3:
                itemObjKey = ((TaskBase) obj).getTaskObjKey();
                alarmType = 3;
                break;
            case 6:
                itemObjKey = ((Doc) obj).getDocObjKey();
                alarmType = 5;
                break;
            default:
                break;
            
            }
            
            couldBeScheduledEmail = tNotify.byDueDay();
            sendAsOutlookCalendar = tNotify.isSentAsOutlookEvent();
            
            
            
            log.debug("couldBeScheduledEmail ? " + couldBeScheduledEmail);
            
            // Immediate path: mail now, and for repeated mail replace the repeater for this rule
            // and item with one whose two dates are both today.
            if(!couldBeScheduledEmail){
                ajc$this.sendEmailNotificationImmediately(itemObjType, obj, comp, proj, mainCondition, tMail, sendAsOutlookCalendar);
                if(mainCondition != null && tMail.isRepeatedTriggerMail()){
                    // Deleting before creating means the new repeater takes the place of any
                    // earlier one for the same rule and item.
                    ajc$this.TriggerDao.deleteTriggerMailRepeater(rule.getRuleObjKey(), itemObjKey);
                    ajc$this.TriggerDao.createTriggerMailRepeater(tMail.getMailObjKey(),rule.getRuleObjKey(),companyKey,proj.getProjObjKey(),itemObjKey,mainCondition.getCondObjKey() ,additionalConditionObjKeys, today.getYYYYMMDD(), today.getYYYYMMDD());
                }
                return;//send directly,return here.
            }else{//schedule to send e-mail,but e-mail will be sent on the day before specified due-date,-number of days
                log.debug("match condition: " + mainCondition.getCondObjKey());
                // Reads the due value from the field the condition names: caseOn 114 reads a task
                // built-in value, 105 or 110 a system-defined value, and any other an ordinary
                // user-defined value; parseInt is outside the try below.
                udaRefNo = mainCondition.getUdaRefNo();
                if(mainCondition.getCaseOn() == 114){
                    b4Notify = Integer.parseInt(((TaskBase)obj).getBiaValue(udaRefNo));
                }else{
                    if(mainCondition.getCaseOn() == 105
                            || mainCondition.getCaseOn() == 110){
                        b4Notify = Integer.parseInt(obj.getSdaValue(udaRefNo));
                    }else{
                        b4Notify = Integer.parseInt(obj.getUdaValue(udaRefNo));
                    }
                }
                
                // The send day is the due value moved back by the threshold, e.g. threshold "3"
                // gives three days before due; a non-numeric value is only logged.
                try{
                    emailDate.setDate(b4Notify);
                    emailDate.addDays(Integer.parseInt(mainCondition.getThreshold()) * -1);
                }catch(NumberFormatException nfe){
                    log.debug("emailDate.setDate failed ! " + nfe);
                }
                
                // If the send day is today the mail goes now; otherwise an Alarm is queued for
                // emailDate at hhmm 0 under the company key, and a ServerException from that is
                // logged, not rethrown.
                if(today.isEqual(emailDate)){
                    ajc$this.sendEmailNotificationImmediately(itemObjType, obj, comp, proj, mainCondition, tMail, sendAsOutlookCalendar);
                }else{
                    creator = comp.getCompanyKey();
                    Alarm alarm = new Alarm(creator, alarmType, itemObjKey,
                            rule.getRuleObjKey(),mainCondition.getCondObjKey(),
                            comp.getCompanyId(), comp.getDomainId(),
                            emailDate.getYYYYMMDD(), hhmm, 0);
                    try{
                        ((NotifierIFImpl)ajc$this.notifierIF).addAlarmForProjEmailNotificationRule(alarm);
                    }catch(ServerException se){
                        log.debug("add alarm for proj email notification rule failed ! " + se);
                    }
                    
                }
                
                // The repeater's first date is emailDate; its second is today only when mail went
                // out now, and otherwise -1 is stored.
                if(mainCondition != null && tMail.isRepeatedTriggerMail()){
                    ajc$this.TriggerDao.deleteTriggerMailRepeater(rule.getRuleObjKey(), itemObjKey);
                    ajc$this.TriggerDao.createTriggerMailRepeater(tMail.getMailObjKey(),rule.getRuleObjKey(),companyKey,proj.getProjObjKey(),itemObjKey,mainCondition.getCondObjKey(),additionalConditionObjKeys, emailDate.getYYYYMMDD(), today.isEqual(emailDate)?today.getYYYYMMDD():-1);
                }
            }
        }
    }

    /**
     * Wrapper for sendEmailNotification, passing the closure AjcClosure11 and the join point
     * ajc$tjp_3.
     */
    static final void sendEmailNotification_aroundBody12(TriggerIFImpl ajc$this, int companyKey, Project project, UdaEnabled 
            obj, UdaEnabled oldObj, Trigger trigger, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new TriggerIFImpl$AjcClosure11(new Object[]{
                ajc$this, 
                Conversions.intObject(companyKey), 
                project, 
                obj, 
                oldObj, 
                trigger, 
                joinPoint
        }), 
        ajc$tjp_3);
    }


    /**
     * Validates the form, throws ve if it holds any message, then writes the new rule's rows and
     * returns its key; every Throwable, including ve, leaves through rethrow$, so checked
     * exceptions pass out undeclared.
     */
    static final int createAssignedTaskTrigger_aroundBody14(TriggerIFImpl ajc$this, FormSetting fs, ValidationException ve, Project project, Company company, User user, HashMap oppositeMap, String ruleName, String toEmailFlag, String toAlertFlag, String toMovetoFlag, String toSetValueFlag, String toArchiveFlag, String toDoRemoteCallFlag, String udaValue, int oldRuleKey, JoinPoint joinPoint) {
        try {
        int projObjKey = project.getProjObjKey();
        CtuResourceBundle rb = user.getResourceBundle();
        int creator = company.getCompanyKey();
        ProjectBase proj = project.getProjBase();
        String subject = fs.getValue("subject");
        String mailTo = fs.getValue("mail_to");
        ArrayList hiddenEmailList = new ArrayList(CtuUtil.makeTokens(fs
                .getValue("hidden_extra_email_list"), ","));
        ArrayList extraEmailList = new ArrayList(CtuUtil
                .makeTokens(fs.getValue("extra_email_list"), ","));
        for(int i=0;i<extraEmailList.size();i++){
            String email = (String)extraEmailList.get(i);
            if(email.contains("@")){
                hiddenEmailList.add(email);
            }
        }
        // Each hidden entry is followed by a comma, so ["p","q"] gives "p,q," and an empty list
        // gives "".
        StringBuilder temp = new StringBuilder();
        for(int i=0;i<hiddenEmailList.size();i++){
            temp.append(((String)hiddenEmailList.get(i)) + ",");
        }
        String hiddenExtraEmail = temp.toString();
        String applyForFlag = "";
        int ruleUdaSet = -1;   
        
        // A missing set type or field, read as -1, adds a message and marks the label; messages
        // are gathered so that all problems can be reported together.
        int udaSetType = fs.getInt("uda_set_type", -1);
        if (udaSetType == -1) {
            ve.addMessage(rb.getString("msg.warning.uda_set_type_empty"));
            fs.markLabel("uda_set_type");
        }
        
        int udaRefNo = fs.getInt("uda_field", -1);
        if (udaRefNo == -1) {
            ve.addMessage(rb.getString("msg.warning.uid_uda_field_empty"));
            fs.markLabel("uda_field");
        }
        
        int udaRefNoForWorkingDueDate = fs.getInt("working_due_date", -1);
        
        // The returned UID entries feed parseUIDEmail below; the call also receives ve.
        HashMap pureUID = ajc$this.validateEmailListWithUdaSet(ve, project, company, user, udaSetType, oppositeMap, 4);
        
        if (!BasicValidation.validateEmpty(fs, "notice_rule_name", rb
                .getString("wm.label.notice_rule_name"), false, ve)) {
            fs.markLabel("notice_rule_name");
        }
        
        if (!BasicValidation.validateEmpty(fs, "subject", rb
                .getString("wm.label.mail_subject"), false, ve)) {
            fs.markLabel("subject");
        }
        
        // At least one receiver is required; the hidden-list size here already includes any extra
        // entries that contain "@".
        if(hiddenEmailList.size() == 0 && mailTo.trim().length() == 0 && extraEmailList.size() == 0){
            ve.addMessage(rb.getString("msg.validation.select_one_receiver_at_least_for_rule"));
            fs.markLabel("email_send_to");
        }
        
        String ruleEnable = fs.getValue("rule_enable");
        String sendAsOutlook = fs.getValue("send_as_outlook");

        // After the name check, any message gathered so far stops the call before a key is drawn
        // or a row is written.
        ajc$this.validRepeatRuleName(ve, rb, fs, "notice_rule_name",proj.getProjObjKey(),oldRuleKey);
        if (ve.hasMessage()) {
            throw ve;
        }
        
        // Only extra entries containing "@" go into the plain address column, each followed by a
        // comma.
        StringBuilder pureEmailAddress = new StringBuilder();
        for(int i=0;i<extraEmailList.size();i++){
            String value = (String)extraEmailList.get(i);
            if(value.indexOf("@") != -1){
                pureEmailAddress.append(value);
                pureEmailAddress.append(",");
            }
        }
        
        StringBuilder uidSpecifiedInUda = new StringBuilder();
        StringBuilder funcMgrOfUidSpecifiedInUda = new StringBuilder();
        
        ajc$this.parseUIDEmail(pureUID, uidSpecifiedInUda, funcMgrOfUidSpecifiedInUda);
        
        // Set type 1 gives flag "T", 5 gives "D", and any other gives "K" with the type kept, e.g.
        // 3 gives "K" with ruleUdaSet 3.
        switch (udaSetType) {
        case 1:
            applyForFlag = "T";
            ruleUdaSet = 1;
            break;
        case 5:
            applyForFlag = "D";
            ruleUdaSet = 5;
            break;
        default:
            applyForFlag = "K";
            ruleUdaSet = udaSetType;
            break;
        }

        // Refs of 10000 or more are system-defined fields offset by 10000, e.g. 10002 looks up
        // definition 2; multi-select fields later get operator 6.
        boolean isFieldAllowMultiValue = false;
        if(udaRefNo >= 10000){
            SdaDef sd = project.getProjSda().getSdaDef(udaSetType, udaRefNo-10000);
            isFieldAllowMultiValue = sd.allowMultipleSelection();
        }else if(ProjUda.isUdaRefNo4UdaSet(udaRefNo, udaSetType)){
            UdaDef ud = project.getProjUda().getUdaDef(udaSetType, udaRefNo);
            isFieldAllowMultiValue = ud.allowMultipleSelection();
        }
        
        // Every key is drawn before any write, and the working-due-date condition key is drawn
        // even when no such field was chosen.
        int ruleObjKey = ajc$this.genKey.genKey("trigger_key");
        int alertObjKey = 0;
        int movetoObjKey = 0;
        int condObjKey = ajc$this.genKey.genKey("trigger_key");
        int condObjKeyForWorkingDueDate = ajc$this.genKey.genKey("trigger_key");
        int mailObjKey = ajc$this.genKey.genKey("tm_mail_key");
        int taskNotificationObjKey = ajc$this.genKey.genKey("task_notification_key");
        
        
        //prepare the recipient info
        StringBuilder subteamKeysBuffer = new StringBuilder();
        StringBuilder systemContactBuffer = new StringBuilder();
        StringBuilder userContactBuffer = new StringBuilder();
        
        // Splits the hidden recipients into subteam, system-contact and user-contact buffers, each
        // stored in its own mail column.
        ajc$this.parseHiddenEmailList(project, company, user, hiddenEmailList, subteamKeysBuffer, systemContactBuffer, userContactBuffer);
        
        // Stored refs drop the 10000 offset, e.g. 10005 becomes 5; caseOn (105) still records that
        // the field is system-defined.
        int udaRefNo2 = udaRefNo ;
        if(udaRefNo2 >= 10000){
            udaRefNo2 = udaRefNo2-10000;
        }
        int udaRefNoForWorkingDueDate2 = udaRefNoForWorkingDueDate;
        if(udaRefNoForWorkingDueDate2 >= 10000){
            udaRefNoForWorkingDueDate2 = udaRefNoForWorkingDueDate2-10000;
        }
        
        
        // caseOn is chosen by checks where the last match wins: the default is 103, 10000 or more
        // gives 105, and 1000 to 9999 gives 200 for set 1 or 300 for set 5. The ProjUda task and
        // topic tests below can still override these.
        int caseOn = 103;
        
        if(udaRefNo >= 10000) caseOn = 105;
        if(udaRefNo>=1000&&udaRefNo<10000){
            if(udaSetType == 1){
                caseOn = 200;    
            }else if(udaSetType == 5){
                caseOn = 300;
            }
        }
        if(ProjUda.isTaskUDA(udaRefNo)&&ProjUda.isUdaSetOfTaskLevel(udaSetType)) caseOn = 104;
        if(ProjUda.isTaskUDA(udaRefNo) && udaSetType == 5){
            caseOn = 300;
        }
        if(ProjUda.isTopicUDA(udaRefNo)){
            caseOn = 200;
        }

        /**
         * caseOn for working due date
         * 
         */
        int caseOnForWorkingDueDate = 104;
        
        // Same last-match-wins scheme for the working-due-date field, but the default is 104 and a
        // task built-in ref (ProjBia) gives 116.
        if(udaRefNoForWorkingDueDate >= 10000) caseOnForWorkingDueDate = 105;
        if(udaRefNoForWorkingDueDate>=1000&&udaRefNoForWorkingDueDate<10000){
            if(udaSetType == 1){
                caseOnForWorkingDueDate = 200;    
            }else if(udaSetType == 5){
                caseOnForWorkingDueDate = 300;
            }
        }
        if(ProjBia.isTaskBiaRefNo(udaRefNoForWorkingDueDate)) caseOnForWorkingDueDate = 116;
        if(ProjUda.isTaskUDA(udaRefNoForWorkingDueDate)&&ProjUda.isUdaSetOfTaskLevel(udaSetType)) caseOnForWorkingDueDate = 104;
        if(ProjUda.isTaskUDA(udaRefNoForWorkingDueDate) && udaSetType == 5){
            caseOnForWorkingDueDate = 300;
        }
        if(ProjUda.isTopicUDA(udaRefNoForWorkingDueDate)){
            caseOnForWorkingDueDate = 200;
        }
        //caseOn for working due date ends
        
        String additionConditionKeys = "";
        // Holds the extra condition key with a trailing comma, e.g. key 812 gives "812,", or ""
        // when no working-due-date field was chosen.
        if(udaRefNoForWorkingDueDate != -1){
            additionConditionKeys += condObjKeyForWorkingDueDate;
            additionConditionKeys += ",";
        }
        
        // Writes run in this order: rule, mail, main condition, optional extra condition, project
        // rule list, trigger flag, task notification; all of them run inside the transaction
        // advice applied by the wrapper.
        ajc$this.TriggerDao.createTriggerRule(ruleObjKey,projObjKey,ruleName,applyForFlag,toEmailFlag,toAlertFlag,toMovetoFlag,toSetValueFlag,toArchiveFlag,toDoRemoteCallFlag,0,alertObjKey,movetoObjKey,ruleUdaSet,-1,udaValue,ruleEnable);
        ajc$this.TriggerDao.createTriggerMail(mailObjKey, ruleObjKey, company.getCompanyKey(), project.getProjObjKey(),
                -1, mailTo, subteamKeysBuffer.toString(), pureEmailAddress.toString(), userContactBuffer.toString(), systemContactBuffer.toString(), uidSpecifiedInUda.toString(), funcMgrOfUidSpecifiedInUda.toString(), subject, hiddenExtraEmail);
        int operator = 0;
        if(isFieldAllowMultiValue) operator = 6;
        
        // The main condition stores the ref without its offset, operator 6 for multi-select fields
        // and 0 otherwise.
        ajc$this.TriggerDao.createTriggerCondition(condObjKey, ruleObjKey, caseOn, udaSetType, udaRefNo2, operator, "*", "*", "N", "A");
        if(udaRefNoForWorkingDueDate != -1){
            int operatorForWorkingDueDate = 0;
            ajc$this.TriggerDao.createTriggerCondition(condObjKeyForWorkingDueDate, ruleObjKey, caseOnForWorkingDueDate, udaSetType, udaRefNoForWorkingDueDate2, 
                    operatorForWorkingDueDate, "", "", "N", "O");
        }
        
        
        ajc$this.updateProjectEmailNotifyRules(project.getProjBase(), ruleObjKey, false);

        // Turns the project's trigger flag on only when it is off.
        if (!project.getProjBase().isTriggerEnabled()) {
            ajc$this.ProjectDao.enableTrigger(company.getCompanyKey(), projObjKey);
        }
        //create task notification
        ajc$this.TriggerDao.createTaskNotification(taskNotificationObjKey, ruleObjKey, creator, projObjKey, condObjKey, additionConditionKeys, "A", sendAsOutlook);
        
        // The cached project is evicted only after all rows are written, so the next load picks up
        // the new rule.
        ajc$this.projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
        return ruleObjKey;
        } catch (Throwable thrown) {
            // rethrows checked exceptions without declaring them
            throw rethrow$(thrown);
        }
    }

    /**
     * Wrapper for rule creation: the advice returns the new key as an Object, which
     * Conversions.intValue unboxes; it uses the join point ajc$tjp_4.
     */
    static final int createAssignedTaskTrigger_aroundBody16(TriggerIFImpl ajc$this, FormSetting fs, ValidationException ve, Project project, Company company, User user, HashMap oppositeMap, String ruleName, String toEmailFlag, String toAlertFlag, String toMovetoFlag, String toSetValueFlag, String toArchiveFlag, String toDoRemoteCallFlag, String udaValue, int oldRuleKey, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new TriggerIFImpl$AjcClosure15(new Object[]{
                ajc$this,
                fs,
                ve,
                project,
                company,
                user,
                oppositeMap,
                ruleName,
                toEmailFlag,
                toAlertFlag,
                toMovetoFlag,
                toSetValueFlag,
                toArchiveFlag,
                toDoRemoteCallFlag,
                udaValue,
                Conversions.intObject(oldRuleKey),
                joinPoint
        }),
        ajc$tjp_4));
    }
}
