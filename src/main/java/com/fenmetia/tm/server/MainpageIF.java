/*
 * Declares the services behind a user's main page, each resolved for a given company and user:
 * notices, forum posts grouped by view type, frequent reports, recently accessed projects, page
 * settings, project maps, to-dos and document delivery counts. Through CacheManager it is also a
 * String-keyed object cache, and the two clear methods drop either one user's cached entries
 * within a company or every cached entry.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MyWork;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserMainpageConf;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public abstract interface MainpageIF extends IFServer, CacheManager<String, Object>
{
  /**
   * Takes numeric company and user ids rather than the Company and User objects the lookups
   * receive.
   */
  public abstract void clearCachedUserzObjByUser(int companyId, int userId);

  public abstract void clearAllCachedObj();

  public abstract List<News> getNewsList4NoticeBoard(Company company, User user)
    throws ServerException;

  public abstract Map<Integer, List<BulletinPostBase>> getViewTypeM2BulletinPostBaseList4ForumInfo(Company company, User user)
    throws ServerException;

  public abstract List<Map<String, Object>> getFrequentReportInfoList4FrequentReport(Company company, User user)
    throws ServerException;

  public abstract List<ProjectBase> getProj4RecentAccessProjList(Company company, User user)
    throws ServerException;

  public abstract UserMainpageConf getUserMainpageConf(Company company, User user)
    throws ServerException;

  public abstract Map<Integer, ProjectBase> getProjObjKeyM2CompanyProj(Company company, User user)
    throws ServerException;

  public abstract Map<Integer, ProjectBase> getProjObjKeyM2UserProj(Company company, User user)
    throws ServerException;

  public abstract Map<Integer, ProjectBase> getProjByUser4MainpageScope(Company company, User user, boolean flag)
    throws ServerException;

  public abstract List<MyWork> getMyWorkList(Company company, User user)
    throws ServerException;

  /**
   * The caller supplies company and user project maps of the same type that
   * getProjObjKeyM2CompanyProj and getProjObjKeyM2UserProj return, instead of the method resolving
   * them itself.
   */
  public abstract Map<Integer,ProjectBase> getProjByUser4MainpageScopeWithStopStatusProjButNotCached(Company company, User user, boolean flag, Map<Integer, ProjectBase> companyProjM2proj, Map<Integer, ProjectBase> userProjM2proj)
  	    throws ServerException;
  
  public abstract List<MyWork> getToDosAtMyWork(Company company, User user, List<ProjectBase> projects)
    throws ServerException;

  public abstract int getDelayDaysAtMyWork(Timestamp timestamp);

  public abstract List<String> calculateMilestoneHeadersLabel(Company company, User user, UserMainpageConf mainpageConf) throws ServerException;

  /**
   * Unlike calculateMilestoneHeadersLabel, takes three int values instead of a UserMainpageConf,
   * returns a list of label lists, and declares no ServerException.
   */
  public abstract List<List<String>> calculateMilestoneHeadersLabelV9(Company company, User user, int first, int second, int third);

  public abstract Map<Integer, List<BulletinPostBase>> getViewTypeM2BulletinPostBaseList4ForumInfoV9(Company company, User user, int count)
    throws ServerException;
  
  /**
   * Counts come back keyed by String, the period number is a plain int, and no ServerException is
   * declared.
   */
  public abstract Map<String, Integer> getDocDeliveryCountByStates(Company company, String docDeliveryType, int userMainpageApprovingManagementPeriodNumber, List<String> docDeliveryStatusList);
}
