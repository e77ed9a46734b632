package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.SharedReport;

import java.util.List;

/**
 * SharedReportDaoIF provides CRUD method, utility method to access
 * 3 entities: ResReport, MarsReport and SharedReport.
 */
public interface SharedReportDaoIF
{
    /**
     * This API will return all shared report (including public & private).
     * Deleted user is got excluded.
     * It will join 3 types of report (ResReport, MarsReport and CeReport).
     */
    public List<SharedReport> loadSharedReportsByUserKey(int companyKey, int userKey);

    /**
     * This API will return all shared report (including public & private)
     * by its source report key.
     * Deleted user is got excluded but privacy level is not treated.
     * It will join 3 types of report (ResReport, MarsReport and CeReport).
     */
    public List<SharedReport> loadSharedReportsByParentObjKey(int companyKey, int parentObjKey);

    /**
     * This API will return all shared report (including public & private)
     * by its source report key.
     * Deleted user is got excluded but privacy level is not treated.
     * It will join 3 types of report (ResReport, MarsReport and CeReport).
     * @param checkUserInSharedReport Check whether the user in shared report is
     *        not deleted
     */
    public List<SharedReport> loadSharedReportsByParentObjKey(int companyKey, int parentObjKey, boolean checkUserInSharedReport);

    /**
     * This API will return all shared reports (including public & private)
     * by its org obj key.
     * Deleted user is got excluded but privacy level is not treated.
     * It will join 3 types of report (ResReport, MarsReport and CeReport).
     */
    public List<SharedReport> loadSharedReportsByOrgObjKey(int companyKey, int orgObjKey);

    /**
     * This API will return a particular shared report.
     * Deleted user is got excluded but privacy level is not treated.
     * It will join 3 types of report (ResReport, MarsReport and CeReport).
     */
    public SharedReport loadSharedReportBySharedReportKey(int companyKey, int reportKey);

    /**
     * This API will create a particular shared report entry.
     */
    public void createSharedReport(int companyKey, int reportKey, int parentObjKey, int userKey, int reportType, int orgObjKey);

    /**
     * This API will delete a particular shared report entry.
     */
    public void deleteSharedReport(int companyKey, int reportKey);

    /**
     * This API will delete a particular shared report entry by parent key &
     * user key
     */
    public void deleteSharedReportByUserKeyAndParentKey(int companyKey, int userKey, int parentObjKey);

    /**
     * This API will delete all shared reports that have specified source report
     * key.
     */
    public void deleteSharedReportsByParentObjKey(int companyKey, int parentObjKey);

    /**
     * This API will delete all shared reports that match specified source report
     * key & org obj key.
     */
    public void deleteSharedReportsByOrgObjKey(int companyKey, int parentObjKey, int orgObjKey);

    /**
     * This API will return reports marked as Frequently Used by this user that
     * were shared to him via Organization
     */
    public List<SharedReport> loadFreqSharedReportByUser(int companyKey, int userKey);

    /**
     * This API will mark a shared report as frequently used
     */
    public void createFreqReport(int companyKey, int reportKey);

    /**
     * This API will unmark a shared report as frequently used
     */
    public void deleteFreqReport(int companyKey, int reportKey);
}
