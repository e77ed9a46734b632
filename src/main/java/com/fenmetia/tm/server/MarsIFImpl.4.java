/*
 * Provides a Spring service for issue and action records that does two kinds of work. The
 * transactional methods (mail and push settings for assigned owners and managers, key and log
 * generation, batch issue updates, quality issue creation) each pack their arguments into a join
 * point and a closure and hand both to TransRetryAspect.annoteAboveMethod, returning whatever that
 * advice returns. The plain methods split one batch FormSetting into one child FormSetting per key
 * listed in a comma-separated key field, or validate the batch. The batch's per-record fields
 * carry a suffix such as "_12". cloneActionFormSettingByOwnerKey rewrites fs in place using the
 * same suffix scheme, so its output can feed separateMarsActionFormSetting and
 * validationBatchAddUpdatedActionFormSetting.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

/**
 * Registered as a Spring service; the type parameters bind the inherited cache to Integer keys and
 * MarsModule values.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
        ConfigurableObject {
    /**
     * Static join-point descriptors, each passed to Factory.makeJP by exactly one advised method,
     * so the advice can tell which method and signature it is wrapping.
     * The static block below builds them once.
     */
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_57;

    static {
        Factory factory = new Factory("MarsIFImpl.java", MarsIFImpl.class);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setAssignedOwnerSendMail",
                "com.fenmetia.tm.server.MarsIFImpl", "com.fenmetia.tm.data.Company:boolean:boolean",
                "company:notifyIssueOwner:pushNotifyIssueOwner",
                "com.fenmetia.framework.common.ServerException", "void"), 1384);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "genMarsKey", "com.fenmetia.tm.server.MarsIFImpl", "",
                "", "", "int"), 1392);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "genMarsLog", "com.fenmetia.tm.server.MarsIFImpl", "",
                "", "", "int"), 1416);
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setAssignedManagerSendMail",
                "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.tm.data.Company:boolean:boolean:int",
                "company:notifyIssueManager:pushNotifyIssueManager:issueTypeKey",
                "com.fenmetia.framework.common.ServerException", "void"), 1425);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setAssignedManagerSendMail",
                "com.fenmetia.tm.server.MarsIFImpl", "com.fenmetia.tm.data.Company:boolean:boolean",
                "company:notifyIssueManager:pushNotifyIssueManager",
                "com.fenmetia.framework.common.ServerException", "void"), 1432);
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "separateBatchUpdateMarsIssueFormSetting",
                "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.Project:boolean:boolean:boolean",
                "company:user:fs:proj:isAdd:inline:skipValidation",
                "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException",
                "java.util.List"), 1444);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createQualityIssue",
                "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:java.util.Map:int:int:int:com.fenmetia.tm.server.file.UploadedFile",
                "company:user:parameterMap:projectObjKey:taskObjKey:issueTypeKey:uFile",
                "com.fenmetia.framework.common.ServerException", "void"), 2154);
    }

    // --------------------------------------------------------------------------------------------

    @Override
    @Transactional
    public void setAssignedOwnerSendMail(Company company, boolean notifyIssueOwner, boolean pushNotifyIssueOwner)
            throws ServerException {
        // Any Throwable raised by the advice, checked or not, is caught and handed to rethrow$,
        // and whatever that returns is thrown, so exceptions outside the throws clause can still
        // surface.
        try {
            // Locals copy the parameters so the same values go into both the join-point argument
            // array and the closure state.
            Company companyArg = company;
            boolean notifyArg = notifyIssueOwner;
            boolean pushNotifyArg = pushNotifyIssueOwner;
            JoinPoint.StaticPart part = ajc$tjp_45;
            // Join-point arguments follow the parameter order; the booleans are boxed through
            // Conversions because the array holds Objects.
            Object[] args = new Object[3];
            args[0] = companyArg;
            args[1] = Conversions.booleanObject(notifyArg);
            args[2] = Conversions.booleanObject(pushNotifyArg);
            // The join point records this as both the executing object and the target, together
            // with the arguments.
            JoinPoint point = Factory.makeJP(part, this, this, args);
            // the method body runs inside the transaction retry advice
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // Closure state layout: the receiver at index 0, the three arguments at 1 to 3, and
            // the join point last at index 4.
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = companyArg;
            closureArgs[2] = Conversions.booleanObject(notifyArg);
            closureArgs[3] = Conversions.booleanObject(pushNotifyArg);
            closureArgs[4] = point;
            MarsIFImpl$AjcClosure121 closure;
            // linkClosureAndJoinPoint ties the join point to the closure before the aspect runs;
            // the advice's return value is discarded because the method is void.
            aspect.annoteAboveMethod(((AroundClosure) (closure = new MarsIFImpl$AjcClosure121(closureArgs)))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    @Transactional
    public int genMarsKey() {
        try {
            // There are no arguments, so the join point carries only the executing object and the
            // target.
            JoinPoint point = Factory.makeJP(ajc$tjp_46, this, this);
            // the method body runs inside the transaction retry advice
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // Closure state is just the receiver and the join point.
            Object[] closureArgs = new Object[2];
            closureArgs[0] = this;
            closureArgs[1] = point;
            MarsIFImpl$AjcClosure125 closure;
            // The advice returns an Object, and Conversions.intValue unboxes it into the int
            // result.
            return Conversions.intValue(aspect.annoteAboveMethod(((AroundClosure) (closure = new MarsIFImpl$AjcClosure125(closureArgs)))
                    .linkClosureAndJoinPoint(69648)));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    @Transactional
    public int genMarsLog() {
        try {
            // Built the same way as genMarsKey; only the descriptor ajc$tjp_47 and the closure
            // class differ.
            JoinPoint point = Factory.makeJP(ajc$tjp_47, this, this);
            // the method body runs inside the transaction retry advice
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[2];
            closureArgs[0] = this;
            closureArgs[1] = point;
            MarsIFImpl$AjcClosure129 closure;
            // Same unboxing of the advice result as genMarsKey.
            return Conversions.intValue(aspect.annoteAboveMethod(((AroundClosure) (closure = new MarsIFImpl$AjcClosure129(closureArgs)))
                    .linkClosureAndJoinPoint(69648)));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    @Transactional
    public void setAssignedManagerSendMail(Company company, boolean notifyIssueManager, boolean pushNotifyIssueManager,
            int issueTypeKey) throws ServerException {
        // This overload adds issueTypeKey and uses its own descriptor and closure class, so the
        // advice sees it as a separate method from the three-argument version.
        try {
            Company companyArg = company;
            boolean notifyArg = notifyIssueManager;
            boolean pushNotifyArg = pushNotifyIssueManager;
            int issueTypeKeyArg = issueTypeKey;
            JoinPoint.StaticPart part = ajc$tjp_49;
            Object[] args = new Object[4];
            args[0] = companyArg;
            args[1] = Conversions.booleanObject(notifyArg);
            args[2] = Conversions.booleanObject(pushNotifyArg);
            // issueTypeKey is boxed with Conversions.intObject to fit the Object array.
            args[3] = Conversions.intObject(issueTypeKeyArg);
            JoinPoint point = Factory.makeJP(part, this, this, args);
            // the method body runs inside the transaction retry advice
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // Six slots: the receiver, the four arguments, then the join point at index 5.
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = companyArg;
            closureArgs[2] = Conversions.booleanObject(notifyArg);
            closureArgs[3] = Conversions.booleanObject(pushNotifyArg);
            closureArgs[4] = Conversions.intObject(issueTypeKeyArg);
            closureArgs[5] = point;
            MarsIFImpl$AjcClosure135 closure;
            aspect.annoteAboveMethod(((AroundClosure) (closure = new MarsIFImpl$AjcClosure135(closureArgs)))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Three-argument overload, built like setAssignedOwnerSendMail but with ajc$tjp_51 and
     * MarsIFImpl$AjcClosure141.
     */
    @Override
    @Transactional
    public void setAssignedManagerSendMail(Company company, boolean notifyIssueManager, boolean pushNotifyIssueManager)
            throws ServerException {
        try {
            Company companyArg = company;
            boolean notifyArg = notifyIssueManager;
            boolean pushNotifyArg = pushNotifyIssueManager;
            JoinPoint.StaticPart part = ajc$tjp_51;
            Object[] args = new Object[3];
            args[0] = companyArg;
            args[1] = Conversions.booleanObject(notifyArg);
            args[2] = Conversions.booleanObject(pushNotifyArg);
            JoinPoint point = Factory.makeJP(part, this, this, args);
            // the method body runs inside the transaction retry advice
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = companyArg;
            closureArgs[2] = Conversions.booleanObject(notifyArg);
            closureArgs[3] = Conversions.booleanObject(pushNotifyArg);
            closureArgs[4] = point;
            MarsIFImpl$AjcClosure141 closure;
            aspect.annoteAboveMethod(((AroundClosure) (closure = new MarsIFImpl$AjcClosure141(closureArgs)))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    @Transactional
    public List<FormSetting> separateBatchUpdateMarsIssueFormSetting(Company company, User user, FormSetting<FormBean> fs, Project proj,
            boolean isAdd, boolean inline, boolean skipValidation)
            throws ValidationException, ServerException {
        // All seven parameters, including the FormSetting and Project objects, travel to the
        // advice unchanged; only the three flags are boxed.
        try {
            Company companyArg = company;
            User userArg = user;
            FormSetting setting = fs;
            Project project = proj;
            boolean isAddArg = isAdd;
            boolean inlineArg = inline;
            boolean skipValidationArg = skipValidation;
            JoinPoint.StaticPart part = ajc$tjp_53;
            Object[] args = new Object[7];
            args[0] = companyArg;
            args[1] = userArg;
            args[2] = setting;
            args[3] = project;
            args[4] = Conversions.booleanObject(isAddArg);
            args[5] = Conversions.booleanObject(inlineArg);
            args[6] = Conversions.booleanObject(skipValidationArg);
            JoinPoint point = Factory.makeJP(part, this, this, args);
            // the method body runs inside the transaction retry advice
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // Nine slots: the receiver, the seven arguments, and the join point at index 8.
            Object[] closureArgs = new Object[9];
            closureArgs[0] = this;
            closureArgs[1] = companyArg;
            closureArgs[2] = userArg;
            closureArgs[3] = setting;
            closureArgs[4] = project;
            closureArgs[5] = Conversions.booleanObject(isAddArg);
            closureArgs[6] = Conversions.booleanObject(inlineArg);
            closureArgs[7] = Conversions.booleanObject(skipValidationArg);
            closureArgs[8] = point;
            MarsIFImpl$AjcClosure147 closure;
            // The advice result is cast to a raw List; the element type comes only from the
            // declared return type and is not checked here.
            return (List) aspect.annoteAboveMethod(((AroundClosure) (closure = new MarsIFImpl$AjcClosure147(closureArgs)))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
    
    /**
     * Splits a batch issue-report form into one child FormSetting per key in issueObjKey,
     * validating as it goes. For each key K, fields named like "memo_K" are read from fs. The
     * child receives the issue key, the actual finish time in milliseconds and the per-field
     * values. The collected ValidationException is thrown as soon as one key produces a message,
     * so no list is returned when any key fails.
     */
    @Override
    public List<FormSetting> separateBatchReportMarsIssueFormSetting(User user, FormSetting fs)
            throws ValidationException, ServerException {
        List<FormSetting> allFsList = new ArrayList<>();
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        // issueObjKey is a comma-separated list such as "12,15"; each token selects the suffix
        // "_12" or "_15" used for that record's fields.
        List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");
        for (String issueObjKeyStr : issueObjKeyList) {
            // A token that fails to parse stays at -1 and, like any negative key, is skipped, so a
            // stray or empty token does not stop the batch.
            int issueObjKey = -1;
            try {
                issueObjKey = Integer.parseInt(issueObjKeyStr);
            } catch (Exception e1) {
            }
            if (issueObjKey < 0) {
                continue;
            }
            String batchAttrSuffix = String.format("_%s", issueObjKey);
            FormSetting childFs = new FormSetting();

            // Both the child and the suffix use the parsed number, so a token "012" gives
            // issueObjKey "12" and reads fields ending in "_12".
            childFs.put("issueObjKey", String.valueOf(issueObjKey));

            // Actual finish spans three fields: actual_finish0_K holds the date, and
            // actual_finish1_K and actual_finish2_K hold the hour and minute, each defaulting to
            // 0. A date D with hour 14 and minute 30 becomes D at 14:30 local time, in
            // milliseconds.
            Long actualFinish = null;
            if (fs.containsKey("actual_finish0" + batchAttrSuffix)) {
                try {
                    CtuDate ctuDate = new CtuDate(fs.getValue("actual_finish0" + batchAttrSuffix));
                    if (!ctuDate.isEmpty()) {
                        Date d = ctuDate.toDate();
                        d.setHours(fs.getInt("actual_finish1" + batchAttrSuffix, 0));
                        d.setMinutes(fs.getInt("actual_finish2" + batchAttrSuffix, 0));
                        actualFinish = d.getTime();
                    }
                } catch (Exception e) {
                }
                // When the date field is present but empty or unparseable, String.valueOf on the
                // null Long stores the text "null" in the child.
                childFs.put("actual_finish", String.valueOf(actualFinish));
            }
            // Only a parsed time is checked; a time later than the current clock marks the date
            // field and adds a message built from three resource strings.
            if (actualFinish != null && actualFinish > System.currentTimeMillis()) {
                fs.markLabel("actual_finish0" + batchAttrSuffix);
                ve.addMessage(String.format("%s: %s %s", rb.getString("wm.label.mars_issue_actual_finish"),
                        rb.getString("msg.validation.can_not_later_than"), rb.getString("wm.label.now_date")));
            }
            // The remaining suffixed fields are passed, together with the suffix and the child, to
            // TMServerUtil.separateBatchFormSettingValue.
            TMServerUtil.separateBatchFormSettingValue(fs, "issue_state_key", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "process_key", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "workflow_state_key", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "workflow_state_instance_key", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "solution", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "memo", batchAttrSuffix, childFs);

            // The memo is read back from the child, so it is non-empty only if the helper call
            // above placed one there; only then is a localized report prefix added.
            String memo = childFs.getValue("memo");
            if (memo != null && memo.length() > 0) {
                childFs.put("memoPrefix", rb.getString("wm.label.mars_issue_report") + ": ");
            }
            // The check sits inside the loop, so the first key with a future finish time ends the
            // whole call with an exception.
            if (ve.hasMessage()) {
                throw ve;
            }
            allFsList.add(childFs);
        }
        return allFsList;
    }

    /**
     * Splits a batch action form into one child FormSetting per token in actionObjKey, in token
     * order. Unlike the issue splitter, tokens are not parsed, so the suffix uses the token text
     * exactly and no token is skipped. No validation happens here.
     */
    @Override
    public List<FormSetting> separateMarsActionFormSetting(FormSetting fs) throws ValidationException {
        List<FormSetting> allFsList = new ArrayList<>();
        List<String> actionObjKeyList = CtuUtil.makeTokens(fs.getValue("actionObjKey"), ",");
        for (String actionObjKeyStr : actionObjKeyList) {
            FormSetting childFs = new FormSetting();
            childFs.put("actionObjKey", actionObjKeyStr);
            String batchAttrSuffix = String.format("_%s", actionObjKeyStr);
            // A copied issue summary wins over a typed one: if copy_issue_summary_K exists,
            // summary_K is not read.
            if (fs.containsKey("copy_issue_summary" + batchAttrSuffix)) {
                childFs.put("summary", fs.getValue("copy_issue_summary" + batchAttrSuffix));
            } else if (fs.containsKey("summary" + batchAttrSuffix)) {
                childFs.put("summary", fs.getValue("summary" + batchAttrSuffix));
            }
            TMServerUtil.separateBatchFormSettingValue(fs, "description", batchAttrSuffix, childFs);
            TMServerUtil.separateBatchFormSettingValue(fs, "owner_key", batchAttrSuffix, childFs);
            // Plan start and finish use the same date, hour and minute layout as actual finish,
            // giving milliseconds or null. When the date key is present but yields no time, the
            // child gets the text "null".
            Long planStart = null;
            if (fs.containsKey("plan_start0" + batchAttrSuffix)) {
                try {
                    CtuDate planStartCtuDate = new CtuDate(fs.getValue("plan_start0" + batchAttrSuffix));
                    if (!planStartCtuDate.isEmpty()) {
                        Date planStartDate = planStartCtuDate.toDate();
                        planStartDate.setHours(fs.getInt("plan_start1" + batchAttrSuffix, 0));
                        planStartDate.setMinutes(fs.getInt("plan_start2" + batchAttrSuffix, 0));
                        planStart = planStartDate.getTime();
                    }
                } catch (Exception e) {
                }
                childFs.put("plan_start", String.valueOf(planStart));
            }
            Long planFinish = null;
            if (fs.containsKey("plan_finish0" + batchAttrSuffix)) {
                try {
                    CtuDate planFinishCtuDate = new CtuDate(fs.getValue("plan_finish0" + batchAttrSuffix));
                    if (!planFinishCtuDate.isEmpty()) {
                        Date planFinishDate = planFinishCtuDate.toDate();
                        planFinishDate.setHours(fs.getInt("plan_finish1" + batchAttrSuffix, 0));
                        planFinishDate.setMinutes(fs.getInt("plan_finish2" + batchAttrSuffix, 0));
                        planFinish = planFinishDate.getTime();
                    }
                } catch (Exception e) {
                }
                childFs.put("plan_finish", String.valueOf(planFinish));
            }
            TMServerUtil.separateBatchFormSettingValue(fs, "action_state_key", batchAttrSuffix, childFs);
            // A reset request zeroes the process and workflow keys first; the explicit suffixed
            // values checked below are applied afterwards, so any that were submitted override the
            // zeros.
            if ("Y".equals(fs.getValue("is_reset_action" + batchAttrSuffix))) {
                childFs.put("process_key", "0");
                childFs.put("process_instance_key", "0");
                childFs.put("workflow_state_key", "0");
                childFs.put("workflow_state_instance_key", "0");
                TMServerUtil.separateBatchFormSettingValue(fs, "is_reset_action", batchAttrSuffix, childFs);
            }
            if (fs.containsKey("process_key" + batchAttrSuffix)) {
                childFs.put("process_key", fs.getValue("process_key" + batchAttrSuffix));
            }
            if (fs.containsKey("process_instance_key" + batchAttrSuffix)) {
                childFs.put("process_instance_key", fs.getValue("process_instance_key" + batchAttrSuffix));
            }
            if (fs.containsKey("workflow_state_key" + batchAttrSuffix)) {
                childFs.put("workflow_state_key", fs.getValue("workflow_state_key" + batchAttrSuffix));
            }
            if (fs.containsKey("workflow_state_instance_key" + batchAttrSuffix)) {
                childFs.put("workflow_state_instance_key", fs.getValue("workflow_state_instance_key" + batchAttrSuffix));
            }
            TMServerUtil.separateBatchFormSettingValue(fs, "memo", batchAttrSuffix, childFs);
            allFsList.add(childFs);
        }
        return allFsList;
    }

    /**
     * Expands a single new action with several owners into one action per owner, editing fs in
     * place. It acts only when actionObjKey holds exactly one token that parses to 0 and
     * owner_key_0 lists at least two owners. In every other case fs comes back unchanged.
     */
    @Override
    public FormSetting cloneActionFormSettingByOwnerKey(WebContext cont, FormSetting fs) throws IOException {
        List<String> actionObjKeyList = CtuUtil.makeTokens(fs.getValue("actionObjKey"), ",");
        if (actionObjKeyList.size() != 1) {
            return fs;
        }
        // A parse failure gives -1, which fails the 0 test and returns fs untouched.
        int actionObjKey = TMServerUtil.parseInt(actionObjKeyList.get(0), -1);
        if (actionObjKey != 0) {
            return fs;
        }
        String batchAttrSuffix = String.format("_%s", actionObjKey);
        List<String> ownerKeysList = CtuUtil.makeTokens(fs.getValue("owner_key" + batchAttrSuffix), ",");
        if (ownerKeysList.size() <= 1) {
            return fs;
        }
        // Keys are walked on a clone taken before any writes, so keys added to fs below are not
        // themselves copied again.
        Map<String, String> clonedFsMap = (Map<String, String>) fs.getMap().clone();
        // The first owner keeps record 0; each owner at position 1 and up gets a copy of every
        // field under index i.
        fs.put("owner_key" + batchAttrSuffix, ownerKeysList.get(0));
        for (String keyName : clonedFsMap.keySet()) {
            for (int i = 1; i < ownerKeysList.size(); i++) {
                if (keyName.startsWith("attach_summary")) {
                    // Attachment keys keep their last number and swap the middle one: with i = 1,
                    // "attach_summary_0_2" becomes "attach_summary_1_2".
                    String newKeyName = keyName.replaceAll("(\\w+)_(\\d+)_(\\d+)$", "$1_" + i + "_$3");
                    fs.put(newKeyName, fs.getValue(keyName));
                } else {
                    // Other keys lose a trailing "_0" and gain the index, so "owner_key_0" becomes
                    // "owner_key_1" for i = 1. A key without that ending, such as "actionObjKey",
                    // becomes "actionObjKey1".
                    String newKeyName = keyName.replaceAll(batchAttrSuffix + "$", "_") + i;
                    // Owner copies take the i-th owner rather than the whole list, so owners
                    // "5,7,9" end as owner_key_0=5, owner_key_1=7 and owner_key_2=9.
                    if (keyName.startsWith("owner_key")) {
                        fs.put(newKeyName, ownerKeysList.get(i));
                    } else {
                        fs.put(newKeyName, fs.getValue(keyName));
                    }
                }
            }
        }
        // actionObjKey is rewritten to list the record indices 0 to n-1, three owners giving 0, 1
        // and 2, so later per-key processing visits each copy.
        List<Integer> batchCreateActionList = new ArrayList<Integer>();
        for (int i = 0; i < ownerKeysList.size(); i++) {
            batchCreateActionList.add(i);
        }
        fs.put("actionObjKey", CtuUtil.joinTokens(batchCreateActionList, ","));
        return fs;
    }

    /**
     * Validates each action record named in actionObjKey, reading the same suffixed fields the
     * splitter reads. Messages gather in one ValidationException and field labels are marked on
     * fs. The exception is thrown at the end of the first record that produced a message, so later
     * records are not checked.
     */
    @Override
    public void validationBatchAddUpdatedActionFormSetting(WebContext cont, User user, FormSetting fs) throws ValidationException, IOException, ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        List<String> actionObjKeyList = CtuUtil.makeTokens(fs.getValue("actionObjKey"), ",");
        for (String actionObjKeyStr : actionObjKeyList) {
            // Non-numeric or negative tokens are skipped here, whereas
            // separateMarsActionFormSetting keeps every token.
            int actionObjKey = TMServerUtil.parseInt(actionObjKeyStr, -1);
            if (actionObjKey < 0) {
                continue;
            }
            String batchAttrSuffix = String.format("_%s", actionObjKey);
            // When the copy flag is Y, the copied summary is checked against 255 characters
            // instead of the typed one; if that check returns false, the summary label is marked
            // as well.
            if (fs.containsKey("copy_issue_summary_flag" + batchAttrSuffix) && fs.getValue("copy_issue_summary_flag" + batchAttrSuffix).equals("Y")) {
                if (!BasicValidation.validateStringLength(fs,
                        "copy_issue_summary" + batchAttrSuffix,
                        rb.getString("wm.label.mars_action_summary"),
                        false, 255, ve, rb)) {
                    fs.markLabel("summary" + batchAttrSuffix);
                }
            } else if (fs.containsKey("summary" + batchAttrSuffix)) {
                BasicValidation.validateStringLength(fs,
                        "summary" + batchAttrSuffix,
                        rb.getString("wm.label.mars_action_summary"),
                        false, 255, ve, rb);
            }
            // Owner and state fields are required only when the form submits their keys; an absent
            // key is not an error.
            if (fs.containsKey("owner_key" + batchAttrSuffix)) {
                BasicValidation.validateEmpty(fs, "owner_key" + batchAttrSuffix, rb.getString("msg.validation.mars_action_owner_is_empty"),
                        false, ve);
            }
            if (fs.containsKey("action_state_key" + batchAttrSuffix)) {
                BasicValidation.validateEmpty(fs, "action_state_key" + batchAttrSuffix, rb.getString("wm.label.states"),
                        false, ve);
            }

            // Start and finish are rebuilt here only for the ordering check. Parse errors are
            // swallowed, and validateDate then runs on the raw date field either way.
            Long planStart = null;
            if (fs.containsKey("plan_start0" + batchAttrSuffix)) {
                try {
                    CtuDate planStartCtuDate = new CtuDate(fs.getValue("plan_start0" + batchAttrSuffix));
                    if (!planStartCtuDate.isEmpty()) {
                        Date planStartDate = planStartCtuDate.toDate();
                        planStartDate.setHours(fs.getInt("plan_start1" + batchAttrSuffix, 0));
                        planStartDate.setMinutes(fs.getInt("plan_start2" + batchAttrSuffix, 0));
                        planStart = planStartDate.getTime();
                    }
                } catch (Exception e) {
                }
                BasicValidation.validateDate(fs, "plan_start0" + batchAttrSuffix, rb.getString("wm.label.mars_action_plan_start"),
                        true, false, ve);
            }
            Long planFinish = null;
            if (fs.containsKey("plan_finish0" + batchAttrSuffix)) {
                try {
                    CtuDate planFinishCtuDate = new CtuDate(fs.getValue("plan_finish0" + batchAttrSuffix));
                    if (!planFinishCtuDate.isEmpty()) {
                        Date planFinishDate = planFinishCtuDate.toDate();
                        planFinishDate.setHours(fs.getInt("plan_finish1" + batchAttrSuffix, 0));
                        planFinishDate.setMinutes(fs.getInt("plan_finish2" + batchAttrSuffix, 0));
                        planFinish = planFinishDate.getTime();
                    }
                } catch (Exception e) {
                }
                BasicValidation.validateDate(fs, "plan_finish0" + batchAttrSuffix, rb.getString("wm.label.mars_action_plan_finish"),
                        true, false, ve);
            }
            // Order is checked only when both times parsed: start 10:00 and finish 09:00 on the
            // same date gives start > finish and flags the finish field, while equal times pass.
            if (planStart != null && planFinish != null && planStart > planFinish) {
                fs.markLabel("plan_finish0" + batchAttrSuffix);
                ve.addMessage(String.format("%s: %s %s", rb.getString("wm.label.mars_action_plan_finish"),
                        rb.getString("msg.validation.can_not_earlier_than"), rb.getString("wm.label.mars_action_plan_start")));
            }
            if (ve.hasMessage()) {
                throw ve;
            }
        }
    }
    
    // --------------------------------------------------------------------------------------------

    @Override
    @Transactional
    public void createQualityIssue(Company company, User user, Map<String, String> parameterMap, int projectObjKey, int taskObjKey, int issueTypeKey, UploadedFile uFile) throws ServerException {
        // Same pattern as the other advised methods: seven arguments with the three ints boxed,
        // packed with the receiver and the join point into a nine-slot closure state for
        // MarsIFImpl$AjcClosure157.
        try {
            Company companyArg = company;
            User userArg = user;
            // The parameter map is passed on as a raw Map, so its key and value types are not
            // checked on the way to the advice.
            Map map = parameterMap;
            int projectObjKeyArg = projectObjKey;
            int taskObjKeyArg = taskObjKey;
            int issueTypeKeyArg = issueTypeKey;
            UploadedFile file = uFile;
            JoinPoint.StaticPart part = ajc$tjp_57;
            Object[] args = new Object[7];
            args[0] = companyArg;
            args[1] = userArg;
            args[2] = map;
            args[3] = Conversions.intObject(projectObjKeyArg);
            args[4] = Conversions.intObject(taskObjKeyArg);
            args[5] = Conversions.intObject(issueTypeKeyArg);
            args[6] = file;
            JoinPoint point = Factory.makeJP(part, this, this, args);
            // the method body runs inside the transaction retry advice
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[9];
            closureArgs[0] = this;
            closureArgs[1] = companyArg;
            closureArgs[2] = userArg;
            closureArgs[3] = map;
            closureArgs[4] = Conversions.intObject(projectObjKeyArg);
            closureArgs[5] = Conversions.intObject(taskObjKeyArg);
            closureArgs[6] = Conversions.intObject(issueTypeKeyArg);
            closureArgs[7] = file;
            closureArgs[8] = point;
            MarsIFImpl$AjcClosure157 closure;
            aspect.annoteAboveMethod(((AroundClosure) (closure = new MarsIFImpl$AjcClosure157(closureArgs)))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}
