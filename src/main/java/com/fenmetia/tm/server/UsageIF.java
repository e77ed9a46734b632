/*
 * Declares disk-usage access for companies and projects: loading a project usage list and a
 * company figure, storing values by company and project keys, and a no-argument recalculation.
 * Lifecycle methods come from IFServer.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Usage;

import java.util.List;

public interface UsageIF extends IFServer{
  public List getLoadProjUsageList(Company company) throws ServerException;
  public Usage getLoadCompanyDiskUsage(Company company) throws ServerException;
  public void updateProjectDiskUsage(int companyKey, int projObjKey, long diskUsage) throws ServerException;
  public void updateCompanyDiskUsage(int companyKey, long diskUsage) throws ServerException;
  public void calculateDiskUsage();
}
