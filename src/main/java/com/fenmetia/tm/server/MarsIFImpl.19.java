/*
 * Serves Mars report and notification operations. Reads go straight to the MarsDao and the project
 * service, and every @Transactional write passes through TransRetryAspect. Each transactional
 * method builds a JoinPoint from its own static part and its arguments. It then packs this, the
 * arguments and the join point into an Object array for an AroundClosure and passes the linked
 * closure to annoteAboveMethod. Int results come back boxed and are unboxed with
 * Conversions.intValue. The non-transactional methods decide whether process execution data
 * belongs in a report by scanning issue processes, or fill a notification from a submitted form
 * and derive its hidden email list.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean that is also a TimestampedObjectCacheManager keyed by Integer with
 * MarsModule values, and a ConfigurableObject.
 */
@Service
@SuppressWarnings("Duplicates, unchecked, rawtypes")
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
        ConfigurableObject {

    /**
     * Supplies the user's project list when isShowProcessExecutiveInMarsReport has to treat an
     * empty selection as all projects.
     */
    @Autowired
    ProjectIF projectIF;
    /**
     * Data access for loading notifications and notification records scoped by company key.
     */
    @Autowired
    private MarsDaoIF MarsDao;
    /**
     * Turns push notification keys into the extra email addresses stored on a notification.
     */
    @Autowired
    private NotificationTargetIF notificationTargetIF;
    /**
     * Static join point descriptors, each used by exactly one transactional method below and built
     * once in the static block that follows; for example ajc$tjp_248 belongs to
     * removeMarsReportAutoEmail and ajc$tjp_263 to addMeetingAttendants.
     */
    private static JoinPoint.StaticPart ajc$tjp_248;
    private static JoinPoint.StaticPart ajc$tjp_250;
    private static JoinPoint.StaticPart ajc$tjp_252;
    private static JoinPoint.StaticPart ajc$tjp_253;
    private static JoinPoint.StaticPart ajc$tjp_254;
    private static JoinPoint.StaticPart ajc$tjp_255;
    private static JoinPoint.StaticPart ajc$tjp_257;
    private static JoinPoint.StaticPart ajc$tjp_258;
    private static JoinPoint.StaticPart ajc$tjp_259;
    private static JoinPoint.StaticPart ajc$tjp_260;
    private static JoinPoint.StaticPart ajc$tjp_261;
    private static JoinPoint.StaticPart ajc$tjp_263;

    static {
        Factory factory = new Factory("MarsIFImpl.java", MarsIFImpl.class);
        ajc$tjp_248 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeMarsReportAutoEmail",
                "com.fenmetia.tm.server.MarsIFImpl", "com.fenmetia.tm.data.MarsReport", "report",
                "com.fenmetia.framework.common.ServerException", "void"), 10393);
        ajc$tjp_250 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setFreqMarsReportForUser",
                "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.tm.data.User:com.fenmetia.framework.servlet.FormSetting",
                "user:formSetting", "", "void"), 10404);
        ajc$tjp_252 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "validateCustomizeIssueReportQuery",
                "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.Company:com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.CtuResourceBundle",
                "formSetting:c:ve:rb", "com.fenmetia.framework.common.ServerException",
                "void"), 10425);
        ajc$tjp_253 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteMarsNotification",
                "com.fenmetia.tm.server.MarsIFImpl", "com.fenmetia.tm.data.Company:int",
                "c:notificationObjKey", "", "void"), 10636);
        ajc$tjp_254 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "suspendMarsNotification",
                "com.fenmetia.tm.server.MarsIFImpl", "com.fenmetia.tm.data.Company:int",
                "c:notificationObjKey", "", "void"), 10642);
        ajc$tjp_255 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enableMarsNotification",
                "com.fenmetia.tm.server.MarsIFImpl", "com.fenmetia.tm.data.Company:int",
                "c:notificationObjKey", "", "void"), 10648);
        ajc$tjp_257 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createMarsNotification",
                "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.framework.servlet.FormSetting",
                "c:u:fs", "com.fenmetia.framework.common.ValidationException", "int"), 10654);
        ajc$tjp_258 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateMarsNotification",
                "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.MarsNotification",
                "c:u:fs:marsNotificationUpdate", "com.fenmetia.framework.common.ValidationException",
                "int"), 10667);
        ajc$tjp_259 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "clearMarsNotificationRecord",
                "com.fenmetia.tm.server.MarsIFImpl", "int", "sentAt", "", "void"), 10720);
        ajc$tjp_260 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1",
                "clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey",
                "com.fenmetia.tm.server.MarsIFImpl", "int:int", "issueObjKey:notificationObjKey", "",
                "void"), 10728);
        ajc$tjp_261 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createMarsNotificationRecord",
                "com.fenmetia.tm.server.MarsIFImpl", "com.fenmetia.tm.data.Company:int:int:int",
                "c:notificationObjKey:objKey:sentAt", "com.fenmetia.framework.common.ServerException",
                "void"), 10737);
        ajc$tjp_263 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addMeetingAttendants",
                "com.fenmetia.tm.server.MarsIFImpl", "int:int:int:org.json.JSONArray",
                "meetingObjKey:meetingInstanceID:mmObjKey:addUserKeysArray",
                "com.fenmetia.framework.common.ServerException", "void"), 10744);
    }

    // The transactional methods below run their bodies through TransRetryAspect's around advice.
    @Override
    @Transactional
    public void removeMarsReportAutoEmail(MarsReport report) throws ServerException {
        // Every wrapper here uses the same layout: this in slot 0, the arguments in call order,
        // then the join point last. A new parameter must go into both the join point and the
        // closure array in the same order.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_248, this, this, report);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[3];
            closureArgs[0] = this;
            closureArgs[1] = report;
            closureArgs[2] = joinPoint;
            // The method returns nothing, so the Object from annoteAboveMethod is dropped and
            // failures surface only as Throwables caught below.
            aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure711(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Checked and unchecked throwables both arrive here, and whatever rethrow$ returns is
            // thrown, so the method never completes normally after a failure.
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void setFreqMarsReportForUser(User user, FormSetting formSetting) {
        // Same wrapping as removeMarsReportAutoEmail, with user and formSetting in closure slots 1
        // and 2 and its own static part.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_250, this, this, user, formSetting);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = user;
            closureArgs[2] = formSetting;
            closureArgs[3] = joinPoint;
            aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure717(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void validateCustomizeIssueReportQuery(FormSetting formSetting, Company c, ValidationException ve, CtuResourceBundle rb) throws ServerException {
        try {
            // With four arguments the join point takes them as an Object array rather than as
            // separate parameters; the closure array then needs six slots.
            Object[] joinPointArgs = new Object[4];
            joinPointArgs[0] = formSetting;
            joinPointArgs[1] = c;
            joinPointArgs[2] = ve;
            joinPointArgs[3] = rb;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_252, this, this, joinPointArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = formSetting;
            closureArgs[2] = c;
            closureArgs[3] = ve;
            closureArgs[4] = rb;
            closureArgs[5] = joinPoint;
            // The caller's ValidationException and resource bundle travel unchanged in closure
            // slots 3 and 4, so the wrapped body works on the caller's own objects.
            aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure723(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns true at the first issue process whose key is not -999. It checks project key 0 when
     * isExecNum is set, then each chosen project when isExecPer is set; false means neither check
     * found one.
     */
    @Override
    public boolean isShowProcessExecutiveInMarsReport(boolean isExecNum, boolean isExecPer, int objType, List<String> chosenProjObjKeyList, User u, Company c) throws ServerException {
        // -999 marks an issue process without a process
        if (isExecNum) {
            // Key 0 is looked up here instead of a project key; with isExecNum false this lookup
            // is skipped entirely.
            List<IssueProcess> ipsNoProj = getIssueProcesses(0, objType);
            for (IssueProcess ip : ipsNoProj) {
                if (ip.getProcessKey() != -999) {
                    return true;
                }
            }
        }
        if (isExecPer) {
            // An empty selection is filled in place with the keys of the user's open projects, so
            // the caller's list changes and must be modifiable. For example, projects 12 and 15
            // with 15 closed leave the list as ["12"].
            if (chosenProjObjKeyList.isEmpty()) {//select all project!
                List nowShowProjectList = projectIF.getProjectsByUser(c.getCompanyKey(), u);
                // The raw List is filtered and then cast element by element to ProjectBase, so it
                // must hold only ProjectBase objects.
                filterDefaultNowShowProjList(nowShowProjectList);
                for (ProjectBase pb : (List<ProjectBase>) nowShowProjectList) {
                    chosenProjObjKeyList.add(pb.getProjObjKey() + "");
                }
            }


            // Keys are trimmed before parsing, so " 12 " works, but a non-numeric key throws
            // NumberFormatException out of this method. Null and empty keys are skipped.
            for (String projKey : chosenProjObjKeyList) {
                if (projKey == null || projKey.equals("")) {
                    continue;
                }

                int projIntKey = Integer.parseInt(projKey.trim());
                List<IssueProcess> ips = getIssueProcesses(projIntKey, objType);
                for (IssueProcess ip : ips) {
                    if (ip.getProcessKey() != -999) {
                        return true;
                    }
                }
            }
        }
        // Reached when both flags are false, when every process found has key -999, or when no
        // project yields any process.
        return false;
    }

    /**
     * Removes closed or terminated projects through the iterator, which avoids a
     * ConcurrentModificationException but needs a list that supports removal.
     */
    private void filterDefaultNowShowProjList(List<ProjectBase> nowShowProjectList) {
        Iterator<ProjectBase> it = nowShowProjectList.iterator();
        while (it.hasNext()) {
            ProjectBase pb = it.next();
            if (pb.isClosedOrTerminated()) {
                it.remove();
            }
        }
    }

    @Override
    public List<MarsNotification> getMarsNotificationByCompany(Company c) {
        // Only the company key scopes this query, so a null Company fails here before the DAO is
        // called.
        return MarsDao.loadMarsNotifications(c.getCompanyKey());
    }

    @Override
    public MarsNotification getMarsNotification(Company c, int notificationObjKey) {
        // Both the company key and notificationObjKey go to the DAO; the result for an unknown key
        // is whatever loadMarsNotification returns.
        return MarsDao.loadMarsNotification(c.getCompanyKey(), notificationObjKey);
    }

    @Override
    @Transactional
    public void deleteMarsNotification(Company c, int notificationObjKey) {
        try {
            // The int key is boxed with Conversions.intObject twice, once for the join point and
            // once for the closure array.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_253, this, this, c, Conversions.intObject(notificationObjKey));
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = c;
            closureArgs[2] = Conversions.intObject(notificationObjKey);
            closureArgs[3] = joinPoint;
            aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure727(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void suspendMarsNotification(Company c, int notificationObjKey) {
        try {
            // Same shape as deleteMarsNotification; only the static part ajc$tjp_254 and the
            // closure class tell the two apart.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_254, this, this, c, Conversions.intObject(notificationObjKey));
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = c;
            closureArgs[2] = Conversions.intObject(notificationObjKey);
            closureArgs[3] = joinPoint;
            aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure731(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void enableMarsNotification(Company c, int notificationObjKey) {
        try {
            // Same shape as the delete and suspend wrappers, with ajc$tjp_255 and its own closure
            // class.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_255, this, this, c, Conversions.intObject(notificationObjKey));
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = c;
            closureArgs[2] = Conversions.intObject(notificationObjKey);
            closureArgs[3] = joinPoint;
            aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure735(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public int createMarsNotification(Company c, User u, FormSetting<FormBean> fs) throws ValidationException {
        // Three arguments, so they are packed into an array for makeJP, and the closure array
        // holds five slots.
        try {
            Object[] joinPointArgs = new Object[3];
            joinPointArgs[0] = c;
            joinPointArgs[1] = u;
            joinPointArgs[2] = fs;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_257, this, this, joinPointArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = c;
            closureArgs[2] = u;
            closureArgs[3] = fs;
            closureArgs[4] = joinPoint;
            // annoteAboveMethod returns Object, so the int passed back from the wrapped body is
            // unboxed with Conversions.intValue.
            return Conversions.intValue(aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure741(closureArgs))
                    .linkClosureAndJoinPoint(69648)));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public int updateMarsNotification(Company c, User u, FormSetting<FormBean> fs, MarsNotification marsNotificationUpdate) throws ValidationException {
        // Unlike updateNotificationWithFormSetting, this path runs inside the transactional aspect
        // and returns an int. The notification to update sits in closure slot 4.
        try {
            Object[] joinPointArgs = new Object[4];
            joinPointArgs[0] = c;
            joinPointArgs[1] = u;
            joinPointArgs[2] = fs;
            joinPointArgs[3] = marsNotificationUpdate;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_258, this, this, joinPointArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = c;
            closureArgs[2] = u;
            closureArgs[3] = fs;
            closureArgs[4] = marsNotificationUpdate;
            closureArgs[5] = joinPoint;
            return Conversions.intValue(aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure745(closureArgs))
                    .linkClosureAndJoinPoint(69648)));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Fills marsNotification in place from the submitted form and returns that same object, or
     * null when marsNotification is null.
     */
    @Override
    public MarsNotification updateNotificationWithFormSetting(Company c, User u, FormSetting<FormBean> fs, MarsNotification marsNotification) throws ValidationException {
        // The bundle is read before the null check, so u must be non-null even when
        // marsNotification is null.
        CtuResourceBundle rb = u.getResourceBundle();

        if (marsNotification == null) {
            return null;
        }

        ValidationException ve = new ValidationException();
        // The parser records field errors on ve and reports whether any occurred. On error the
        // exception is thrown and the hidden email list is not recomputed.
        boolean hasError = MarsNotificationFormParser.parse(fs, ve, rb, marsNotification);
        if (hasError) {
            throw ve;
        }

        //Compute the hiddenExtraEmailList
        List<String> mailList = notificationTargetIF.computeHiddenExtraEmailTo(marsNotification.getPushNotificationKeys());
        // Addresses are joined with commas and no spaces, so ["p", "q"] is stored as "p,q".
        marsNotification.setHiddenExtraEmailList(String.join(",", mailList));

        return marsNotification;
    }

    @Override
    public List<Integer> getMarsNotificationRecord(Company c, int notificationObjKey, int sentAt) {
        // sentAt is only checked for being positive and is not passed to the DAO. For example,
        // notificationObjKey 7 with sentAt 0 returns an empty list without a query.
        if (notificationObjKey > 0 && sentAt > 0) {
                return MarsDao.loadMarsNotificationRecord(c.getCompanyKey(), notificationObjKey);
        }
        // A new ArrayList, so callers may add to the result.
        return new ArrayList<>();
    }

    @Override
    @Transactional
    public void clearMarsNotificationRecord(int sentAt) {
        try {
            // With a single argument, the boxed sentAt is passed to makeJP directly rather than
            // inside an array.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_259, (Object) this, (Object) this,
                    (Object) Conversions.intObject(sentAt));
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[3];
            closureArgs[0] = this;
            closureArgs[1] = Conversions.intObject(sentAt);
            closureArgs[2] = joinPoint;
            aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure749(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey(int issueObjKey, int notificationObjKey) {
        try {
            // Both keys are boxed once for the join point and again for the closure array, in the
            // order issueObjKey then notificationObjKey.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_260, this, this, Conversions.intObject(issueObjKey),
                    Conversions.intObject(notificationObjKey));
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = this;
            closureArgs[1] = Conversions.intObject(issueObjKey);
            closureArgs[2] = Conversions.intObject(notificationObjKey);
            closureArgs[3] = joinPoint;
            aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure753(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void createMarsNotificationRecord(Company c, int notificationObjKey, int objKey, int sentAt) throws ServerException {
        // The company and the three int keys fill slots 1 to 4 in parameter order. Swapping objKey
        // and sentAt here would hand them to the body swapped.
        try {
            Object[] joinPointArgs = new Object[4];
            joinPointArgs[0] = c;
            joinPointArgs[1] = Conversions.intObject(notificationObjKey);
            joinPointArgs[2] = Conversions.intObject(objKey);
            joinPointArgs[3] = Conversions.intObject(sentAt);
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_261, this, this, joinPointArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = c;
            closureArgs[2] = Conversions.intObject(notificationObjKey);
            closureArgs[3] = Conversions.intObject(objKey);
            closureArgs[4] = Conversions.intObject(sentAt);
            closureArgs[5] = joinPoint;
            aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure757(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void addMeetingAttendants(int meetingObjKey, int meetingInstanceID, int mmObjKey, JSONArray addUserKeysArray) throws ServerException {
        // The three meeting keys are boxed and the JSONArray of user keys is passed as is, in the
        // same order for the join point and the closure.
        try {
            Object[] joinPointArgs = new Object[4];
            joinPointArgs[0] = Conversions.intObject(meetingObjKey);
            joinPointArgs[1] = Conversions.intObject(meetingInstanceID);
            joinPointArgs[2] = Conversions.intObject(mmObjKey);
            joinPointArgs[3] = addUserKeysArray;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_263, this, this, joinPointArgs);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = this;
            closureArgs[1] = Conversions.intObject(meetingObjKey);
            closureArgs[2] = Conversions.intObject(meetingInstanceID);
            closureArgs[3] = Conversions.intObject(mmObjKey);
            closureArgs[4] = addUserKeysArray;
            closureArgs[5] = joinPoint;
            // A ServerException from the body reaches the catch below as a Throwable and goes
            // through rethrow$ like any other failure.
            aspect.annoteAboveMethod(((AroundClosure) new MarsIFImpl$AjcClosure763(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
