/*
 * Declares the usage-table operations implemented by UsageDao: reading company and project usage,
 * creating the rows, and updating counts and disk usage.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Usage;

import java.util.List;

public interface UsageDaoIF {
    Usage loadCompanyDiskUsage(int companyKey);
    Usage loadProjUsage(int companyKey, int projObjKey);
    List<Usage>  loadProjUsageList(int companyKey);

    void createCompUsage(int companyKey);
    void createProjUsage(int companyKey, int projObjKey);

    void updateTopicCount(int companyKey, int projObjKey, int actTopicCount, int inactTopicCount);
    void updateTaskCount(int companyKey, int projObjKey, int actTaskCount, int inactTaskCount);
    /**
     * The only relative update; the other count methods replace values outright.
     */
    void increaseTaskCount(int companyKey, int projObjKey, int amount);
    void updateDocCount(int companyKey, int projObjKey, int actDocCount, int inactDocCount);

    void updateDiskUsageByProject(int companyKey, int projObjKey, long diskUsage);
    /**
     * Company-wide counterpart of updateDiskUsageByProject, taking no project key.
     */
    void updateDiskUsageByCompany(int companyKey, long diskUsage);
    
}
