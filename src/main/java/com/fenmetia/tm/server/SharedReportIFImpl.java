package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.SharedReportDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service for shared report records. Each public write method runs under retry advice. That
 * advice wraps transaction advice, which wraps the matching *Work method holding the DAO calls.
 * The retry advice always sits outside the transaction advice.
 */
@Service
public class SharedReportIFImpl implements SharedReportIF {
    private static final Logger log = LoggerFactory.getLogger(SharedReportIFImpl.class);

    @Autowired
    private DataSource tmDB;
    @Autowired
    private SharedReportDaoIF sharedReportDao;
    @Autowired
    private TaskReportDaoIF taskReportDaoIF;
    @Autowired
    private GenKey genKey;
    @Autowired
    private DBUtil dbUtil;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private UserIF userIF;

    // join point descriptors used by the woven transaction and retry advice
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;

    static {
        // Fills the ajc$tjp_* descriptors when the class loads. Every advised method reads them,
        // so this call must stay in the static initializer and run before any of those methods.
        ajc$preClinit();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public List<SharedReport> getSharedReportsByParentObjKey(int companyKey, int parentObjKey) {
        return sharedReportDao.loadSharedReportsByParentObjKey(companyKey, parentObjKey);
    }

    /**
     * The flag is passed to the DAO unchanged; the two-argument overload does not pass it.
     */
    @Override
    public List<SharedReport> getSharedReportsByParentObjKey(int companyKey, int parentObjKey, boolean checkUserInSharedReport) {
        return sharedReportDao.loadSharedReportsByParentObjKey(companyKey, parentObjKey, checkUserInSharedReport);
    }

    @Override
    public List<SharedReport> getSharedReportsByUserKey(int companyKey, int userKey) {
        return this.sharedReportDao.loadSharedReportsByUserKey(companyKey, userKey);
    }

    @Override
    public List<SharedReport> getSharedReportsByOrgObjKey(int companyKey, int orgObjKey) {
        return this.sharedReportDao.loadSharedReportsByOrgObjKey(companyKey, orgObjKey);
    }


    /**
     * Get all shared reports based on all orgObjKey obtained from the user, including Ext Directed Organizations
     */
    @Override
    public List<SharedReport> getSharedReportsByAllOrgObjKeysObtainedFromUser(int companyKey, int userKey) {
        // User stays null if the company or user lookup throws, and the method then returns an
        // empty list.
        User user = null;
        try {
            user = userIF.getUserByUserKey(companyIF.findCompany(companyKey), userKey);
        } catch (ServerException se) {
            // A ServerException is logged and swallowed, so callers get an empty result instead of
            // an exception for an unknown user.
            log.error("The user doesn't exist for userKey = " + userKey, se);
        }

        if (user != null) {
            // This is a set, so the user's own org and any repeat in the ext list are queried
            // once.
            Set<Integer> allOrgObjKeys = new HashSet<>();
            allOrgObjKeys.add(user.getOrgKey());
            String extDirectedOrgList = user.getExtDirectedOrgList();
            // The ext list holds comma-separated org keys. Blank entries are skipped, so "12,,15"
            // yields 12 and 15.
            if (extDirectedOrgList != null && !extDirectedOrgList.isBlank()) {
                try {
                    // A non-numeric entry ends the stream with an exception that is swallowed.
                    // Keys added before it stay and later ones are dropped, so "12,x,15" adds only
                    // 12.
                    Arrays.stream(extDirectedOrgList.split(",")).filter(o -> !o.isBlank()).
                            map(Integer::parseInt).forEach(i -> allOrgObjKeys.add(i));
                } catch (Exception ignore) {
                }
            }

            try {
                // This runs one DAO query per org key. Null or empty results are dropped before
                // flattening.
                List<SharedReport> reportsByAllOrgObjKeys = allOrgObjKeys.stream().
                        map(orgObjKey -> getSharedReportsByOrgObjKey(companyKey, orgObjKey)).
                        filter(list -> list != null && !list.isEmpty()).
                        flatMap(List::stream).
                        collect(Collectors.toList());

                // Reports are filtered by report key first, then by parent object key. The order
                // going in follows HashSet iteration of the org keys, not the user's org order.
                return reportsByAllOrgObjKeys.stream().
                        filter(TMServerUtil.distinctByKey(SharedReport::getReportKey)).
                        filter(TMServerUtil.distinctByKey(SharedReport::getParentObjKey)).
                        collect(Collectors.toList());


            } catch (Exception ignore) {
                // Any runtime failure in the per-org lookups or the filters yields an empty list.
                return new ArrayList<>();
            }
        } else {
            // With no user the result is an empty list, never null.
            return new ArrayList<>();
        }
    }

    @Override
    public SharedReport getSharedReportByReportKey(int companyKey, int reportKey) {
        return this.sharedReportDao.loadSharedReportBySharedReportKey(companyKey, reportKey);
    }


    @Override
    public List<Integer> getSharedUserKeysByParentReportKey(int companyKey, int parentObjKey) {
        // There is one entry per shared report row under the parent, in DAO order. A user key is
        // not deduplicated.
        return getSharedReportsByParentObjKey(companyKey, parentObjKey).stream().map(r -> r.getUserKey()).collect(Collectors.toList());
    }

    @Override
    @Transactional
    public void deleteSharedReportsByParentObjKey(int companyKey, int parentObjKey) {
        try {
            // The join point and boxed arguments are stored in the closure state. Their positions
            // must match the indices the TxClosure reads back.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey));
            TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$deleteSharedReportsByParentObjKeyTxClosure(new Object[]{
                    this, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey), point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            // Any Throwable from the advice is passed on unwrapped, checked ones included.
            throw rethrow(t);
        }
    }

    @Override
    @Transactional
    public void deleteSharedReportsByOrgObjKey(int companyKey, int parentObjKey, int orgObjKey) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, new Object[]{
                    Conversions.intObject(companyKey), Conversions.intObject(parentObjKey), Conversions.intObject(orgObjKey)});
            // The state order is this, companyKey, parentObjKey, orgObjKey, point, as the
            // TxClosure reads it.
            TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$deleteSharedReportsByOrgObjKeyTxClosure(new Object[]{
                    this, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey), Conversions.intObject(orgObjKey), point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    @Override
    @Transactional
    public int createSharedReport(int companyKey, int userKey, int parentObjKey, int reportType, int orgObjKey) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, new Object[]{
                    Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(parentObjKey), Conversions.intObject(reportType), Conversions.intObject(orgObjKey)});
            // The advice returns the generated key boxed. It is unboxed to the int produced in
            // createSharedReportWork.
            return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$createSharedReportTxClosure(new Object[]{
                    this, Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(parentObjKey), Conversions.intObject(reportType), Conversions.intObject(orgObjKey), point}).linkClosureAndJoinPoint(69648)));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    @Transactional
    public List<Integer> batchCreateSharedReports(int companyKey, List<Integer> userKeys, int parentObjKey, int reportType, int orgObjKey) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, new Object[]{
                    Conversions.intObject(companyKey), userKeys, Conversions.intObject(parentObjKey), Conversions.intObject(reportType), Conversions.intObject(orgObjKey)});
            // The keys come back in userKeys order. Each element is created through the public
            // createSharedReport, inside this method's own transaction advice.
            return (List) TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$batchCreateSharedReportsListTxClosure(new Object[]{
                    this, Conversions.intObject(companyKey), userKeys, Conversions.intObject(parentObjKey), Conversions.intObject(reportType), Conversions.intObject(orgObjKey), point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    @Transactional
    public void batchCreateSharedReports(int companyKey, int userKey, int parentObjKey, int reportType, Set<Integer> orgObjKeys) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, new Object[]{
                    Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(parentObjKey), Conversions.intObject(reportType), orgObjKeys});
            // This creates one shared report per org key for a single user. The generated keys are
            // discarded.
            TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$batchCreateSharedReportsSetTxClosure(new Object[]{
                    this, Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(parentObjKey), Conversions.intObject(reportType), orgObjKeys, point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    @Transactional
    public void deleteSharedReport(int companyKey, int reportKey) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, Conversions.intObject(companyKey), Conversions.intObject(reportKey));
            TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$deleteSharedReportTxClosure(new Object[]{
                    this, Conversions.intObject(companyKey), Conversions.intObject(reportKey), point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    @Transactional
    public void batchDeleteSharedReportsByUserKeyListAndParentKey(int companyKey, List<Integer> userKeys, int parentObjKey) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, new Object[]{
                    Conversions.intObject(companyKey), userKeys, Conversions.intObject(parentObjKey)});
            // Each user key is deleted through the public deleteSharedReportByUserKeyAndParentKey,
            // so that method's advice also runs per element.
            TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$batchDeleteSharedReportsByUserKeyListAndParentKeyTxClosure(new Object[]{
                    this, Conversions.intObject(companyKey), userKeys, Conversions.intObject(parentObjKey), point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    @Transactional
    public void batchDeleteSharedReportsByOrgObjKey(int companyKey, int parentObjKey, Set<Integer> orgObjKeys) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this, new Object[]{
                    Conversions.intObject(companyKey), Conversions.intObject(parentObjKey), orgObjKeys});
            // Each org key is deleted through the public deleteSharedReportsByOrgObjKey, so that
            // method's advice also runs per element.
            TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$batchDeleteSharedReportsByOrgObjKeyTxClosure(new Object[]{
                    this, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey), orgObjKeys, point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    @Transactional
    public void deleteSharedReportByUserKeyAndParentKey(int companyKey, int userKey, int parentObjKey) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, new Object[]{
                    Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(parentObjKey)});
            TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$deleteSharedReportByUserKeyAndParentKeyTxClosure(new Object[]{
                    this, Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(parentObjKey), point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    @Override
    public List<SharedReport> getSharedReportsByMarsReportSet(int companyKey, int userKey, int reportSet) {
        Map<Integer, List<SharedReport>> marsSharedReportMap = new HashMap<>();

        // Reports reached through the user's org keys are appended to this same list.
        List<SharedReport> sharedReports = getSharedReportsByUserKey(companyKey, userKey);
        // We add shared reports obtained from all OrgObjKeys to a list if they have not been shared reports.
        try {
            // A report already shared to the user suppresses an org-derived report that shares
            // either its report key or its parent object key.
            Set<Integer> reportKeysFromSharedReports = new HashSet<>();
            Set<Integer> parentObjKeysFromSharedReports = new HashSet<>();
            for (SharedReport report : sharedReports) {
                reportKeysFromSharedReports.add(report.getReportKey());
                parentObjKeysFromSharedReports.add(report.getParentObjKey());
            }

            // If the org lookup or the append throws, grouping still proceeds with whatever the
            // list holds.
            getSharedReportsByAllOrgObjKeysObtainedFromUser(companyKey, userKey).stream().
                    filter(r -> !reportKeysFromSharedReports.contains(r.getReportKey())).
                    filter(r -> !parentObjKeysFromSharedReports.contains(r.getParentObjKey())).
                    forEach(sharedReports::add);

        } catch (Exception ignore) {
        }

        // build up a map with (key, report) = (reportSet, (report..., report...,...))
        for (SharedReport sharedReport : sharedReports) {
            // Only report types 1 and 8 are grouped. These are the types the mars and taskflow
            // existence checks test for.
            if (sharedReport.getReportType() == 1 || sharedReport.getReportType() == 8) {
                // if the shared report doesn't exist as (key, value), build up the key first
                if (!marsSharedReportMap.containsKey(sharedReport.getReportSet())) {
                    // Each report set gets its list on first sight, so later reports of that set
                    // append to it.
                    marsSharedReportMap.put(sharedReport.getReportSet(), new ArrayList<>());
                }
                marsSharedReportMap.get(sharedReport.getReportSet()).add(sharedReport);
            }
        }
        // This is null, not an empty list, when no type 1 or 8 report has the requested report
        // set.
        return marsSharedReportMap.get(reportSet);
    }

    @Override
    public SharedReport getSharedReportByUserKeyAndParentKey(int companyKey, int userKey, int parentObjKey) {
        // Returns the first report under the parent whose user key matches, or null when none
        // does.
        List<SharedReport> sharedReports = getSharedReportsByParentObjKey(companyKey, parentObjKey);

        for (SharedReport sharedReport : sharedReports) {
            if (sharedReport.getUserKey() == userKey) {
                return sharedReport;
            }
        }
        return null;
    }

    @Override
    public boolean checkCanViewSharedReport(int companyKey, int userKey) {
        // resource report sets 0 to 5
        for (int reportSet = 0; reportSet < 6; reportSet++) {
            // Each pass reloads the user's reports, so a user with no shares costs seven DAO
            // lookups: six here and one in the mars check.
            if (checkSharedResourceReportExistence(companyKey, userKey, reportSet)) {
                return true;
            }
        }
        return checkSharedMarsReportExistence(companyKey, userKey);
    }

    @Override
    public boolean checkSharedResourceReportExistence(int companyKey, int userKey, int reportSet) {
        // True only for a report of type 0 in the requested report set.
        List<SharedReport> sharedReports = getSharedReportsByUserKey(companyKey, userKey);
        if (sharedReports.size() > 0) {
            for (SharedReport sharedReport : sharedReports) {
                if (sharedReport.getReportSet() == reportSet && sharedReport.getReportType() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkSharedMarsReportExistence(int companyKey, int userKey) {
        // Any type 1 report counts, whatever its report set.
        List<SharedReport> sharedReports = getSharedReportsByUserKey(companyKey, userKey);
        if (sharedReports.size() > 0) {
            for (SharedReport sharedReport : sharedReports) {
                if (sharedReport.getReportType() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkSharedTaskflowReportExistence(int companyKey, int userKey) {
        // Any type 8 report counts, whatever its report set.
        List<SharedReport> sharedReports = getSharedReportsByUserKey(companyKey, userKey);
        if (!sharedReports.isEmpty()) {
            for (SharedReport sharedReport : sharedReports) {
                if (sharedReport.getReportType() == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    @Transactional
    public void setFreqSharedReportForUser(int companyKey, int userKey, int reportKey, boolean isFreqReport) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this, new Object[]{
                    Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(reportKey), Conversions.booleanObject(isFreqReport)});
            // The boolean is boxed into the state at index 4. The closures unbox it with
            // booleanValue.
            TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$setFreqSharedReportForUserTxClosure(new Object[]{
                    this, Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(reportKey), Conversions.booleanObject(isFreqReport), point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public List<SharedReport> findFreqSharedReportByUser(int companyKey, int userKey) {
        return sharedReportDao.loadFreqSharedReportByUser(companyKey, userKey);
    }

    //*********** Internal Methods ***********//
    final static void deleteSharedReportsByParentObjKeyWork(SharedReportIFImpl ajc$this, int companyKey, int parentObjKey, JoinPoint point) {
        ajc$this.sharedReportDao.deleteSharedReportsByParentObjKey(companyKey, parentObjKey);
    }

    final static void deleteSharedReportsByParentObjKeyTransactional(SharedReportIFImpl ajc$this, int companyKey, int parentObjKey, JoinPoint point) {
        // The *Transactional methods hand the Work closure to the transaction advice with the
        // public method's execution descriptor, so the advice sees that method.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new SharedReportIFImpl$deleteSharedReportsByParentObjKeyWorkClosure(new Object[]{
                ajc$this, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey), point}), ajc$tjp_0);
    }

    final static void deleteSharedReportsByOrgObjKeyWork(SharedReportIFImpl ajc$this, int companyKey, int parentObjKey, int orgObjKey, JoinPoint point) {
        ajc$this.sharedReportDao.deleteSharedReportsByOrgObjKey(companyKey, parentObjKey, orgObjKey);
    }

    final static void deleteSharedReportsByOrgObjKeyTransactional(SharedReportIFImpl ajc$this, int companyKey, int parentObjKey, int orgObjKey, JoinPoint point) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new SharedReportIFImpl$deleteSharedReportsByOrgObjKeyWorkClosure(new Object[]{
                ajc$this, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey), Conversions.intObject(orgObjKey), point}), ajc$tjp_1);
    }

    final static int createSharedReportWork(SharedReportIFImpl ajc$this, int companyKey, int userKey, int parentObjKey, int reportType, int orgObjKey, JoinPoint point) {
        // The key comes from genKey before the insert and is the value returned to the caller.
        int sharedReportKey = ajc$this.genKey.genKey("shared_report_key");
        // DAO argument order differs from this method's: the new key comes second and userKey
        // follows parentObjKey.
        ajc$this.sharedReportDao.createSharedReport(companyKey, sharedReportKey, parentObjKey, userKey, reportType, orgObjKey);
        return sharedReportKey;
    }

    final static int createSharedReportTransactional(SharedReportIFImpl ajc$this, int companyKey, int userKey, int parentObjKey, int reportType, int orgObjKey, JoinPoint point) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new SharedReportIFImpl$createSharedReportWorkClosure(new Object[]{
                ajc$this, Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(parentObjKey), Conversions.intObject(reportType), Conversions.intObject(orgObjKey), point}), ajc$tjp_2));
    }

    final static List batchCreateSharedReportsListWork(SharedReportIFImpl ajc$this, int companyKey, List userKeys, int parentObjKey, int reportType, int orgObjKey, JoinPoint point) {
        // each create goes through the retry advice as a separate call
        return (List) userKeys.stream().map(userKey -> {
            try {
                // Elements must be Integer. A null element fails here on unboxing.
                int userKeyValue = ((Integer) userKey).intValue();
                JoinPoint callPoint = Factory.makeJP(ajc$tjp_13, ajc$this, ajc$this, new Object[]{
                        Conversions.intObject(companyKey), Conversions.intObject(userKeyValue), Conversions.intObject(parentObjKey), Conversions.intObject(reportType), Conversions.intObject(orgObjKey)});
                // This uses call descriptor ajc$tjp_13 and then calls the public
                // createSharedReport. That method's own retry and transaction advice run again for
                // each user.
                return Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$batchCreateSharedReportsListCallClosure(new Object[]{
                        ajc$this, ajc$this, Conversions.intObject(companyKey), Conversions.intObject(userKeyValue), Conversions.intObject(parentObjKey), Conversions.intObject(reportType), Conversions.intObject(orgObjKey), callPoint}).linkClosureAndJoinPoint(4112)));
            } catch (Throwable t) {
                // A failure ends the stream. Keys created before it are not returned to the
                // caller.
                throw rethrow(t);
            }
        }).collect(Collectors.toList());
    }

    final static List batchCreateSharedReportsListTransactional(SharedReportIFImpl ajc$this, int companyKey, List userKeys, int parentObjKey, int reportType, int orgObjKey, JoinPoint point) {
        return (List) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new SharedReportIFImpl$batchCreateSharedReportsListWorkClosure(new Object[]{
                ajc$this, Conversions.intObject(companyKey), userKeys, Conversions.intObject(parentObjKey), Conversions.intObject(reportType), Conversions.intObject(orgObjKey), point}), ajc$tjp_3);
    }

    final static void batchCreateSharedReportsSetWork(SharedReportIFImpl ajc$this, int companyKey, int userKey, int parentObjKey, int reportType, Set orgObjKeys, JoinPoint point) {
        // Set iteration order decides the order in which the reports are created.
        orgObjKeys.forEach(orgObjKey -> {
            try {
                int orgObjKeyValue = ((Integer) orgObjKey).intValue();
                JoinPoint callPoint = Factory.makeJP(ajc$tjp_12, ajc$this, ajc$this, new Object[]{
                        Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(parentObjKey), Conversions.intObject(reportType), Conversions.intObject(orgObjKeyValue)});
                // The generated key is unboxed and discarded.
                Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$batchCreateSharedReportsSetCallClosure(new Object[]{
                        ajc$this, ajc$this, Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(parentObjKey), Conversions.intObject(reportType), Conversions.intObject(orgObjKeyValue), callPoint}).linkClosureAndJoinPoint(4112)));
            } catch (Throwable t) {
                throw rethrow(t);
            }
        });
    }

    final static void batchCreateSharedReportsSetTransactional(SharedReportIFImpl ajc$this, int companyKey, int userKey, int parentObjKey, int reportType, Set orgObjKeys, JoinPoint point) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new SharedReportIFImpl$batchCreateSharedReportsSetWorkClosure(new Object[]{
                ajc$this, Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(parentObjKey), Conversions.intObject(reportType), orgObjKeys, point}), ajc$tjp_4);
    }

    final static void deleteSharedReportWork(SharedReportIFImpl ajc$this, int companyKey, int reportKey, JoinPoint point) {
        ajc$this.sharedReportDao.deleteSharedReport(companyKey, reportKey);
    }

    final static void deleteSharedReportTransactional(SharedReportIFImpl ajc$this, int companyKey, int reportKey, JoinPoint point) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new SharedReportIFImpl$deleteSharedReportWorkClosure(new Object[]{
                ajc$this, Conversions.intObject(companyKey), Conversions.intObject(reportKey), point}), ajc$tjp_5);
    }

    final static void batchDeleteSharedReportsByUserKeyListAndParentKeyWork(SharedReportIFImpl ajc$this, int companyKey, List userKeys, int parentObjKey, JoinPoint point) {
        // Deletes run in list order, one advised public call per user key.
        userKeys.forEach(userKey -> {
            try {
                int userKeyValue = ((Integer) userKey).intValue();
                JoinPoint callPoint = Factory.makeJP(ajc$tjp_11, ajc$this, ajc$this, new Object[]{
                        Conversions.intObject(companyKey), Conversions.intObject(userKeyValue), Conversions.intObject(parentObjKey)});
                // Call descriptor ajc$tjp_11 belongs to the per-element
                // deleteSharedReportByUserKeyAndParentKey call.
                TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$batchDeleteSharedReportsByUserKeyListAndParentKeyCallClosure(new Object[]{
                        ajc$this, ajc$this, Conversions.intObject(companyKey), Conversions.intObject(userKeyValue), Conversions.intObject(parentObjKey), callPoint}).linkClosureAndJoinPoint(4112));
            } catch (Throwable t) {
                throw rethrow(t);
            }
        });
    }

    final static void batchDeleteSharedReportsByUserKeyListAndParentKeyTransactional(SharedReportIFImpl ajc$this, int companyKey, List userKeys, int parentObjKey, JoinPoint point) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new SharedReportIFImpl$batchDeleteSharedReportsByUserKeyListAndParentKeyWorkClosure(new Object[]{
                ajc$this, Conversions.intObject(companyKey), userKeys, Conversions.intObject(parentObjKey), point}), ajc$tjp_6);
    }

    final static void batchDeleteSharedReportsByOrgObjKeyWork(SharedReportIFImpl ajc$this, int companyKey, int parentObjKey, Set orgObjKeys, JoinPoint point) {
        // Deletes run in set iteration order, one advised public call per org key.
        orgObjKeys.forEach(orgObjKey -> {
            try {
                int orgObjKeyValue = ((Integer) orgObjKey).intValue();
                JoinPoint callPoint = Factory.makeJP(ajc$tjp_10, ajc$this, ajc$this, new Object[]{
                        Conversions.intObject(companyKey), Conversions.intObject(parentObjKey), Conversions.intObject(orgObjKeyValue)});
                // Call descriptor ajc$tjp_10 belongs to the per-element
                // deleteSharedReportsByOrgObjKey call.
                TransRetryAspect.aspectOf().annoteAboveMethod(new SharedReportIFImpl$batchDeleteSharedReportsByOrgObjKeyCallClosure(new Object[]{
                        ajc$this, ajc$this, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey), Conversions.intObject(orgObjKeyValue), callPoint}).linkClosureAndJoinPoint(4112));
            } catch (Throwable t) {
                throw rethrow(t);
            }
        });
    }

    final static void batchDeleteSharedReportsByOrgObjKeyTransactional(SharedReportIFImpl ajc$this, int companyKey, int parentObjKey, Set orgObjKeys, JoinPoint point) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new SharedReportIFImpl$batchDeleteSharedReportsByOrgObjKeyWorkClosure(new Object[]{
                ajc$this, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey), orgObjKeys, point}), ajc$tjp_7);
    }

    final static void deleteSharedReportByUserKeyAndParentKeyWork(SharedReportIFImpl ajc$this, int companyKey, int userKey, int parentObjKey, JoinPoint point) {
        ajc$this.sharedReportDao.deleteSharedReportByUserKeyAndParentKey(companyKey, userKey, parentObjKey);
    }

    final static void deleteSharedReportByUserKeyAndParentKeyTransactional(SharedReportIFImpl ajc$this, int companyKey, int userKey, int parentObjKey, JoinPoint point) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new SharedReportIFImpl$deleteSharedReportByUserKeyAndParentKeyWorkClosure(new Object[]{
                ajc$this, Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(parentObjKey), point}), ajc$tjp_8);
    }

    final static void setFreqSharedReportForUserWork(SharedReportIFImpl ajc$this, int companyKey, int userKey, int reportKey, boolean isFreqReport, JoinPoint point) {
        // Both DAO writes run inside the transaction opened by
        // setFreqSharedReportForUserTransactional. The shared-report table is written before the
        // task-report table in both branches.
        if (isFreqReport) {
            ajc$this.sharedReportDao.createFreqReport(companyKey, reportKey);
            ajc$this.taskReportDaoIF.createFreqReport(companyKey, reportKey, userKey, 0, "N");
        } else {
            ajc$this.sharedReportDao.deleteFreqReport(companyKey, reportKey);
            // The task-report delete is scoped to this user, while the shared-report delete takes
            // only the report key.
            ajc$this.taskReportDaoIF.deleteFreqReport(companyKey, reportKey, userKey);
        }
    }

    final static void setFreqSharedReportForUserTransactional(SharedReportIFImpl ajc$this, int companyKey, int userKey, int reportKey, boolean isFreqReport, JoinPoint point) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new SharedReportIFImpl$setFreqSharedReportForUserWorkClosure(new Object[]{
                ajc$this, Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(reportKey), Conversions.booleanObject(isFreqReport), point}), ajc$tjp_9);
    }

    /**
     * The *Call methods are the targets of the per-element call closures. They invoke the public
     * method on ajc$target, so that method's advice applies.
     */
    final static void batchDeleteSharedReportsByOrgObjKeyCall(SharedReportIFImpl ajc$this, SharedReportIFImpl ajc$target, int companyKey, int parentObjKey, int orgObjKey, JoinPoint point) {
        ajc$target.deleteSharedReportsByOrgObjKey(companyKey, parentObjKey, orgObjKey);
    }

    final static void batchDeleteSharedReportsByUserKeyListAndParentKeyCall(SharedReportIFImpl ajc$this, SharedReportIFImpl ajc$target, int companyKey, int userKey, int parentObjKey, JoinPoint point) {
        ajc$target.deleteSharedReportByUserKeyAndParentKey(companyKey, userKey, parentObjKey);
    }

    final static int batchCreateSharedReportsSetCall(SharedReportIFImpl ajc$this, SharedReportIFImpl ajc$target, int companyKey, int userKey, int parentObjKey, int reportType, int orgObjKey, JoinPoint point) {
        return ajc$target.createSharedReport(companyKey, userKey, parentObjKey, reportType, orgObjKey);
    }

    final static int batchCreateSharedReportsListCall(SharedReportIFImpl ajc$this, SharedReportIFImpl ajc$target, int companyKey, int userKey, int parentObjKey, int reportType, int orgObjKey, JoinPoint point) {
        return ajc$target.createSharedReport(companyKey, userKey, parentObjKey, reportType, orgObjKey);
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("SharedReportIFImpl.java", SharedReportIFImpl.class);
        // Descriptors 0 to 9 are the executions of the advised public methods. Descriptors 10 to
        // 13 are the self-calls made inside the batch methods.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteSharedReportsByParentObjKey", "com.fenmetia.tm.server.SharedReportIFImpl",
                "int:int", "companyKey:parentObjKey", "", "void"), 117);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteSharedReportsByOrgObjKey", "com.fenmetia.tm.server.SharedReportIFImpl",
                "int:int:int", "companyKey:parentObjKey:orgObjKey", "", "void"), 122);
        ajc$tjp_10 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "deleteSharedReportsByOrgObjKey", "com.fenmetia.tm.server.SharedReportIFImpl",
                "int:int:int", "companyKey:parentObjKey:orgObjKey", "", "void"), 161);
        ajc$tjp_11 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "deleteSharedReportByUserKeyAndParentKey",
                "com.fenmetia.tm.server.SharedReportIFImpl", "int:int:int", "companyKey:userKey:parentObjKey", "", "void"),
                155);
        // ajc$tjp_12 and ajc$tjp_13 describe the same createSharedReport call, made from the Set
        // and the List batch methods respectively.
        ajc$tjp_12 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "createSharedReport", "com.fenmetia.tm.server.SharedReportIFImpl",
                "int:int:int:int:int", "companyKey:userKey:parentObjKey:reportType:orgObjKey", "", "int"), 143);
        ajc$tjp_13 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "createSharedReport", "com.fenmetia.tm.server.SharedReportIFImpl",
                "int:int:int:int:int", "companyKey:userKey:parentObjKey:reportType:orgObjKey", "", "int"), 137);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createSharedReport", "com.fenmetia.tm.server.SharedReportIFImpl",
                "int:int:int:int:int", "companyKey:userKey:parentObjKey:reportType:orgObjKey", "", "int"), 128);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "batchCreateSharedReports", "com.fenmetia.tm.server.SharedReportIFImpl",
                "int:java.util.List:int:int:int", "companyKey:userKeys:parentObjKey:reportType:orgObjKey", "",
                "java.util.List"), 136);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "batchCreateSharedReports", "com.fenmetia.tm.server.SharedReportIFImpl",
                "int:int:int:int:java.util.Set", "companyKey:userKey:parentObjKey:reportType:orgObjKeys", "", "void"),
                143);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteSharedReport", "com.fenmetia.tm.server.SharedReportIFImpl", "int:int",
                "companyKey:reportKey", "", "void"), 149);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "batchDeleteSharedReportsByUserKeyListAndParentKey",
                "com.fenmetia.tm.server.SharedReportIFImpl", "int:java.util.List:int", "companyKey:userKeys:parentObjKey",
                "", "void"), 155);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "batchDeleteSharedReportsByOrgObjKey",
                "com.fenmetia.tm.server.SharedReportIFImpl", "int:int:java.util.Set", "companyKey:parentObjKey:orgObjKeys",
                "", "void"), 161);
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteSharedReportByUserKeyAndParentKey",
                "com.fenmetia.tm.server.SharedReportIFImpl", "int:int:int", "companyKey:userKey:parentObjKey", "", "void"),
                167);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setFreqSharedReportForUser", "com.fenmetia.tm.server.SharedReportIFImpl",
                "int:int:int:boolean", "companyKey:userKey:reportKey:isFreqReport", "", "void"), 256);
    }

    /**
     * Lets any Throwable, checked ones included, escape without a throws clause. The return type
     * lets callers write throw rethrow(t) to end control flow.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
