package com.fenmetia.tm.server;

import com.fenmetia.tm.data.SharedReport;

import java.util.List;
import java.util.Set;

/**
 * All methods but checkCanViewSharedReport take companyKey. The int parameters appear in differing
 * orders across methods, so a swapped argument still compiles. Check each signature when calling.
 */
public interface SharedReportIF extends IFServer {
    
    /**
     * get shared reports by given parent object key
     *
     * @param parentObjKey
     * @param companyKey
     * @return all shared reports
     */
    List<SharedReport> getSharedReportsByParentObjKey(int parentObjKey, int companyKey);

    /**
     * Get shared reports by given parent object key. If includeExternalRole=true, return all shared reports;
     * else only return the shared reports to internal users and orgs
     *
     * @param parentObjKey
     * @param companyKey
     * @param includeExternalRole
     * @return
     */
    List<SharedReport> getSharedReportsByParentObjKey(int parentObjKey, int companyKey, boolean includeExternalRole);

    /**
     * get shared reports by given userKey
     *
     * @param userKey
     * @param companyKey
     * @return
     */
    List<SharedReport> getSharedReportsByUserKey(int userKey, int companyKey);

    /**
     * get shared reports by given orgKey
     *
     * @param orgKey
     * @param companyKey
     * @return
     */
    List<SharedReport> getSharedReportsByOrgObjKey(int orgKey, int companyKey);

    /**
     * get shared reports by given orgKeys which are got from userKey
     *
     * @param userKey
     * @param companyKey
     * @return
     */
    List<SharedReport> getSharedReportsByAllOrgObjKeysObtainedFromUser(int userKey, int companyKey);

    /**
     * get shared report by given reportKey
     *
     * @param reportKey
     * @param companyKey
     * @return
     */
    SharedReport getSharedReportByReportKey(int reportKey, int companyKey);

    /**
     * get shared userKeys which are shared by the resource reportKey
     *
     * @param parentReportKey
     * @param companyKey
     * @return
     */
    List<Integer> getSharedUserKeysByParentReportKey(int parentReportKey, int companyKey);

    /**
     * delete shared report by given parent object key (reportKey or distributionSchemKey or docLibItemObjKey)
     *
     * @param parentObjKey
     * @param companyKey
     */
    void deleteSharedReportsByParentObjKey(int parentObjKey, int companyKey);

    /**
     * The order is orgObjKey, companyKey, parentObjKey, unlike deleteSharedReportsByParentObjKey.
     * getSharedReportByUserKeyAndParentKey takes parentObjKey before userKey, but
     * deleteSharedReportByUserKeyAndParentKey takes userKey first. findFreqSharedReportByUser puts
     * companyKey before userKey.
     */
    void deleteSharedReportsByOrgObjKey(int orgObjKey, int companyKey, int parentObjKey);

    /**
     * create a record for shared report by given parent object key (reportKey or distributionSchemKey or docLibItemObjKey) and orgObjKey
     *
     * @param parentObjKey (reportKey or distributionSchemKey or docLibItemObjKey)
     * @param userKey
     * @param orgObjKey
     * @param companyKey
     * @param searchType
     * @return reportKey
     */
    int createSharedReport(int parentObjKey, int userKey, int orgObjKey, int companyKey, int searchType);

    /**
     * delete shared report for given reportKey
     *
     * @param reportKey
     * @param companyKey
     */
    void deleteSharedReport(int reportKey, int companyKey);

    /**
     * delete shared report for given userKey and parentObjKey
     *
     * @param userKey
     * @param parentObjKey
     * @param companyKey
     */
    void deleteSharedReportByUserKeyAndParentKey(int userKey, int parentObjKey, int companyKey);

    /**
     * get shared user by given parentObjKey and userKey
     *
     * @param parentObjKey
     * @param userKey
     * @param companyKey
     * @return
     */
    SharedReport getSharedReportByUserKeyAndParentKey(int parentObjKey, int userKey, int companyKey);

    /**
     * get shared users by given resourcePoolKey
     *
     * @param resourcePoolKey
     * @param userKey
     * @param companyKey
     * @return
     */
    List<SharedReport> getSharedReportsByMarsReportSet(int resourcePoolKey, int userKey, int companyKey);

    /**
     * check the existence for shared resource report
     *
     * @param reportKey
     * @param userKey
     * @param companyKey
     * @return
     */
    boolean checkSharedResourceReportExistence(int reportKey, int userKey, int companyKey);

    /**
     * check the existence for shared mars report
     *
     * @param reportKey
     * @param companyKey
     * @return
     */
    boolean checkSharedMarsReportExistence(int reportKey, int companyKey);

    /**
     * check the existence for shared taskflow report
     *
     * @param reportKey
     * @param companyKey
     * @return
     */
    boolean checkSharedTaskflowReportExistence(int reportKey, int companyKey);

    /**
     * batch create shared reports by userKeys
     *
     * @param reportKey
     * @param userKeys
     * @param orgKey
     * @param companyKey
     * @param searchType
     */
    List<Integer> batchCreateSharedReports(int reportKey, List<Integer> userKeys, int orgKey, int companyKey,
            int searchType);

    /**
     * batch create shared reports by orgKeys
     *
     * @param reportKey
     * @param userKey
     * @param orgKey
     * @param companyKey
     * @param searchType
     */
    void batchCreateSharedReports(int reportKey, int userKey, int orgKey, int companyKey, Set<Integer> searchType);

    /**
     * batch delete shared reports by userKey
     *
     * @param parentObjKey
     * @param userKeys
     * @param companyKey
     */
    void batchDeleteSharedReportsByUserKeyListAndParentKey(int parentObjKey, List<Integer> userKeys, int companyKey);


    /**
     * batch delete shared reports by orgKeys
     *
     * @param parentObjKey
     * @param companyKey
     * @param orgKeys
     */
    void batchDeleteSharedReportsByOrgObjKey(int parentObjKey, int companyKey, Set<Integer> orgKeys);

    /**
     * set frequently used shared reports
     * @param parentObjKey
     * @param userKey
     * @param companyKey
     * @param save
     */
    void setFreqSharedReportForUser(int parentObjKey, int userKey, int companyKey, boolean save);

    /**
     * get frequently used shared reports
     * @param companyKey
     * @param userKey
     * @return
     */
    List<SharedReport> findFreqSharedReportByUser(int companyKey, int userKey);
    
    /**
     * Check if the report is really shared to user
     * @param userKey
     * @param reportKey
     * @return boolean
     */
    boolean checkCanViewSharedReport(int userKey,int reportKey);
}
