/*
 * Reads and writes shared report records through SharedReportDaoIF, and mirrors frequent-report
 * flags into TaskReportDaoIF. Lookups delegate to the DAO, and several checks scan a user's
 * reports by report type and report set. Org-wide sharing is resolved by loading the user through
 * CompanyIF and UserIF, then querying each org key the user belongs to. Batch writes call the
 * public single-item methods once per element inside the batch's own transaction. Single creates
 * draw a new key from GenKey before inserting.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service for shared report records. Each public write method carries {@code @Transactional}
 * and {@code @TransRetry}, so the retry advice runs around the method's transaction.
 */
@Service
public class SharedReportIFImpl implements SharedReportIF {
    private static final Logger log = LoggerFactory.getLogger(SharedReportIFImpl.class);

    @Autowired
    private DataSource tmDB;
    /**
     * Every shared-report read and write in this class goes through this DAO.
     */
    @Autowired
    private SharedReportDaoIF sharedReportDao;
    /**
     * Used only by setFreqSharedReportForUser, to keep the task-report frequent flag in step with
     * the shared-report one.
     */
    @Autowired
    private TaskReportDaoIF taskReportDaoIF;
    /**
     * Supplies the new key for each created shared report, drawn under the name
     * "shared_report_key".
     */
    @Autowired
    private GenKey genKey;
    @Autowired
    private DBUtil dbUtil;
    /**
     * CompanyIF and UserIF are used only to resolve the user whose org keys drive org-wide
     * sharing.
     */
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private UserIF userIF;

    /**
     * The start and stop lifecycle hooks do nothing here; the service holds no resources of its
     * own beyond injected beans.
     */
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
     * Same lookup as the two-argument form, with checkUserInSharedReport passed through to the DAO
     * unchanged.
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
        // A ServerException from either lookup is logged and leaves user null, which makes the
        // method return an empty list.
        User user = null;
        try {
            user = userIF.getUserByUserKey(companyIF.findCompany(companyKey), userKey);
        } catch (ServerException se) {
            log.error("The user doesn't exist for userKey = " + userKey, se);
        }

        if (user != null) {
            // A set, so the user's own org key and any duplicate entry in the ext list are queried
            // only once.
            Set<Integer> allOrgObjKeys = new HashSet<>();
            allOrgObjKeys.add(user.getOrgKey());
            String extDirectedOrgList = user.getExtDirectedOrgList();
            // A null or blank ext list leaves only the user's own org key in the set.
            if (extDirectedOrgList != null && !extDirectedOrgList.isBlank()) {
                try {
                    // A non-numeric entry is logged and skipped, and the other keys are still
                    // added, so "12,x,15" adds 12 and 15.
                    Arrays.stream(extDirectedOrgList.split(",")).filter(o -> !o.isBlank()).
                            forEach(o -> {
                                try {
                                    allOrgObjKeys.add(Integer.parseInt(o));
                                } catch (NumberFormatException nfe) {
                                    log.warn("Skipping non-numeric ext directed org entry '" + o + "' for userKey = " + userKey);
                                }
                            });
                } catch (Exception ignore) {
                }
            }

            // One DAO query runs per org key, and null or empty results are dropped before
            // flattening. The order of the combined list follows HashSet iteration, not the order
            // of the ext list.
            try {
                List<SharedReport> reportsByAllOrgObjKeys = allOrgObjKeys.stream().
                        map(orgObjKey -> getSharedReportsByOrgObjKey(companyKey, orgObjKey)).
                        filter(list -> list != null && !list.isEmpty()).
                        flatMap(List::stream).
                        collect(Collectors.toList());

                // The parent-key filter only sees reports that passed the report-key filter. Both
                // filters come from TMServerUtil.distinctByKey, applied first on report key and
                // then on parent object key.
                return reportsByAllOrgObjKeys.stream().
                        filter(TMServerUtil.distinctByKey(SharedReport::getReportKey)).
                        filter(TMServerUtil.distinctByKey(SharedReport::getParentObjKey)).
                        collect(Collectors.toList());


            } catch (Exception e) {
                // Any failure while querying or filtering returns an empty list, never a partial
                // one.
                log.error("Failed to load shared reports by org keys for userKey = " + userKey, e);
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public SharedReport getSharedReportByReportKey(int companyKey, int reportKey) {
        return this.sharedReportDao.loadSharedReportBySharedReportKey(companyKey, reportKey);
    }


    @Override
    public List<Integer> getSharedUserKeysByParentReportKey(int companyKey, int parentObjKey) {
        // One entry per shared report in DAO order, so a user shared twice under the same parent
        // appears twice. An empty result gives an empty list.
        return getSharedReportsByParentObjKey(companyKey, parentObjKey).stream().map(r -> r.getUserKey()).collect(Collectors.toList());
    }

    @TransRetry
    @Override
    @Transactional
    public void deleteSharedReportsByParentObjKey(int companyKey, int parentObjKey) {
        sharedReportDao.deleteSharedReportsByParentObjKey(companyKey, parentObjKey);
    }

    /**
     * Unlike deleteSharedReportsByParentObjKey, this narrows the delete to one org key under the
     * given parent.
     */
    @TransRetry
    @Override
    @Transactional
    public void deleteSharedReportsByOrgObjKey(int companyKey, int parentObjKey, int orgObjKey) {
        sharedReportDao.deleteSharedReportsByOrgObjKey(companyKey, parentObjKey, orgObjKey);
    }


    @TransRetry
    @Override
    @Transactional
    public int createSharedReport(int companyKey, int userKey, int parentObjKey, int reportType, int orgObjKey) {
        // Worked call: createSharedReport(5, 42, 900, 1, 7) with genKey returning 1001 leads to
        // dao.createSharedReport(5, 1001, 900, 42, 1, 7) and returns 1001. The DAO order puts the
        // new key second and the parent before the user, unlike this method's parameter order.
        int sharedReportKey = genKey.genKey("shared_report_key");
        sharedReportDao.createSharedReport(companyKey, sharedReportKey, parentObjKey, userKey, reportType, orgObjKey);
        return sharedReportKey;
    }

    /**
     * An empty userKeys gives an empty list and no writes. A null list throws NullPointerException
     * from stream().
     */
    @TransRetry
    @Override
    @Transactional
    public List<Integer> batchCreateSharedReports(int companyKey, List<Integer> userKeys, int parentObjKey, int reportType, int orgObjKey) {
        // The keys come back in userKeys order. Each element is created through the public
        // createSharedReport, so that method's advice also runs per element. A failure ends the
        // stream, and keys created before it are not returned to the caller.
        return userKeys.stream().map(userKey -> createSharedReport(companyKey, userKey, parentObjKey, reportType, orgObjKey)).collect(Collectors.toList());
    }

    /**
     * This overload differs from the list form by taking one user and a Set of org keys. An empty
     * set writes nothing.
     */
    @TransRetry
    @Override
    @Transactional
    public void batchCreateSharedReports(int companyKey, int userKey, int parentObjKey, int reportType, Set<Integer> orgObjKeys) {
        // This creates one shared report per org key for a single user, in set iteration order.
        // The generated keys are discarded.
        orgObjKeys.forEach(orgObjKey -> createSharedReport(companyKey, userKey, parentObjKey, reportType, orgObjKey));
    }

    @TransRetry
    @Override
    @Transactional
    public void deleteSharedReport(int companyKey, int reportKey) {
        sharedReportDao.deleteSharedReport(companyKey, reportKey);
    }

    /**
     * An empty list issues no deletes. A null list throws NullPointerException from forEach.
     */
    @TransRetry
    @Override
    @Transactional
    public void batchDeleteSharedReportsByUserKeyListAndParentKey(int companyKey, List<Integer> userKeys, int parentObjKey) {
        // Deletes run in list order. Each user key is deleted through the public
        // deleteSharedReportByUserKeyAndParentKey, so that method's advice also runs per element.
        userKeys.forEach(userKey -> deleteSharedReportByUserKeyAndParentKey(companyKey, userKey, parentObjKey));
    }

    @TransRetry
    @Override
    @Transactional
    public void batchDeleteSharedReportsByOrgObjKey(int companyKey, int parentObjKey, Set<Integer> orgObjKeys) {
        // Deletes run in set iteration order. Each org key is deleted through the public
        // deleteSharedReportsByOrgObjKey, so that method's advice also runs per element.
        orgObjKeys.forEach(orgObjKey -> deleteSharedReportsByOrgObjKey(companyKey, parentObjKey, orgObjKey));
    }

    @TransRetry
    @Override
    @Transactional
    public void deleteSharedReportByUserKeyAndParentKey(int companyKey, int userKey, int parentObjKey) {
        sharedReportDao.deleteSharedReportByUserKeyAndParentKey(companyKey, userKey, parentObjKey);
    }


    @Override
    public List<SharedReport> getSharedReportsByMarsReportSet(int companyKey, int userKey, int reportSet) {
        Map<Integer, List<SharedReport>> marsSharedReportMap = new HashMap<>();

        // The user's own shared reports come first, and org-derived reports are appended to this
        // same list.
        List<SharedReport> sharedReports = getSharedReportsByUserKey(companyKey, userKey);
        // We add shared reports obtained from all OrgObjKeys to a list if they have not been shared reports.
        try {
            // An org-derived report is appended only if neither its report key nor its parent key
            // matches a direct one. Example: direct report 10 under parent 100; org report 11
            // under parent 100 is dropped, and org report 12 under parent 200 is added.
            Set<Integer> reportKeysFromSharedReports = new HashSet<>();
            Set<Integer> parentObjKeysFromSharedReports = new HashSet<>();
            for (SharedReport report : sharedReports) {
                reportKeysFromSharedReports.add(report.getReportKey());
                parentObjKeysFromSharedReports.add(report.getParentObjKey());
            }

            getSharedReportsByAllOrgObjKeysObtainedFromUser(companyKey, userKey).stream().
                    filter(r -> !reportKeysFromSharedReports.contains(r.getReportKey())).
                    filter(r -> !parentObjKeysFromSharedReports.contains(r.getParentObjKey())).
                    forEach(sharedReports::add);

        } catch (Exception ignore) {
        }

        // build up a map with (key, report) = (reportSet, (report..., report...,...))
        for (SharedReport sharedReport : sharedReports) {
            // Only report types 1 and 8 are grouped, and every other type is ignored.
            if (sharedReport.getReportType() == 1 || sharedReport.getReportType() == 8) {
                // if the shared report doesn't exist as (key, value), build up the key first
                if (!marsSharedReportMap.containsKey(sharedReport.getReportSet())) {
                    marsSharedReportMap.put(sharedReport.getReportSet(), new ArrayList<>());
                }
                marsSharedReportMap.get(sharedReport.getReportSet()).add(sharedReport);
            }
        }
        // Returns null, not an empty list, when no type 1 or 8 report has the requested set.
        // Example: reports only in set 2 with reportSet 3 gives null.
        return marsSharedReportMap.get(reportSet);
    }

    @Override
    public SharedReport getSharedReportByUserKeyAndParentKey(int companyKey, int userKey, int parentObjKey) {
        // Scans all reports under the parent and returns the first whose user key matches, in DAO
        // order, or null if none does.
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
            // Each set check reloads the user's reports, so a user with no matches causes six
            // loads here plus one in the mars check.
            if (checkSharedResourceReportExistence(companyKey, userKey, reportSet)) {
                return true;
            }
        }
        return checkSharedMarsReportExistence(companyKey, userKey);
    }

    @Override
    public boolean checkSharedResourceReportExistence(int companyKey, int userKey, int reportSet) {
        List<SharedReport> sharedReports = getSharedReportsByUserKey(companyKey, userKey);
        if (sharedReports.size() > 0) {
            for (SharedReport sharedReport : sharedReports) {
                // Only type 0 reports in the requested set count.
                if (sharedReport.getReportSet() == reportSet && sharedReport.getReportType() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkSharedMarsReportExistence(int companyKey, int userKey) {
        List<SharedReport> sharedReports = getSharedReportsByUserKey(companyKey, userKey);
        if (sharedReports.size() > 0) {
            for (SharedReport sharedReport : sharedReports) {
                // Only type 1 counts here, in any report set. Type 8 is checked separately by
                // checkSharedTaskflowReportExistence.
                if (sharedReport.getReportType() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkSharedTaskflowReportExistence(int companyKey, int userKey) {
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

    @TransRetry
    @Override
    @Transactional
    public void setFreqSharedReportForUser(int companyKey, int userKey, int reportKey, boolean isFreqReport) {
        // Both DAO writes run in this method's transaction. The shared-report table is written
        // before the task-report table in both branches.
        if (isFreqReport) {
            // userKey is passed only to the task-report DAO; the shared-report DAO calls take just
            // the company and report key.
            sharedReportDao.createFreqReport(companyKey, reportKey);
            taskReportDaoIF.createFreqReport(companyKey, reportKey, userKey, 0, "N");
        } else {
            sharedReportDao.deleteFreqReport(companyKey, reportKey);
            taskReportDaoIF.deleteFreqReport(companyKey, reportKey, userKey);
        }
    }

    @Override
    public List<SharedReport> findFreqSharedReportByUser(int companyKey, int userKey) {
        return sharedReportDao.loadFreqSharedReportByUser(companyKey, userKey);
    }
}
