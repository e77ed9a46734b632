/*
 * Reads and stores disk usage figures through UsageDaoIF and recomputes them from the file system.
 * Each load or update method opens a connection from tmDB with auto-commit on, calls the DAO with
 * company or project keys, turns an SQLException into ServerException and closes the connection.
 * calculateDiskUsage walks domains, their companies and each company's projects. It measures the
 * company base directory and every project directory, then writes each size back through the two
 * update methods.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Usage;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.db.DBUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * UsageIFImpl implements UsageIF
 */
@Service
public class UsageIFImpl implements UsageIF {

	///////////////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES
	///////////////////////////////////////////////////////////////////////////
	private Logger _cat = LoggerFactory.getLogger(getClass());
  @Autowired
  private Application _app;
  @Autowired
  private DataSource tmDB;
  
  @Autowired
  private UsageDaoIF UsageDao;
  
  @Autowired
  private DBUtil dbUtil;
  
  /**
   * Supplies company IDs per domain, Company lookups, and the company and project directory paths
   * measured below.
   */
  @Autowired
  private CompanyIF companyIF;
  
  @Autowired
  private DomainIF domainIF = null;
  
  @Autowired
  private ProjectIF projectIF;

	///////////////////////////////////////////////////////////////////////////
	// MEMBER FUNCTIONS
	///////////////////////////////////////////////////////////////////////////
  
  @Override
  public void start() {
  }
  
  @Override
  public void stop() {
  }


  /**
   * Returns the DAO's list for the company's key; the raw List leaves the element type to the DAO.
   * The key is read before the try, so a null company fails there without being wrapped.
   */
  @Override
  public List getLoadProjUsageList(Company company) throws ServerException {
    List usageList = null;
    int companyKey = company.getCompanyKey();
    Connection conn = null;
    try {
      conn = tmDB.getConnection();
      conn.setAutoCommit(true);
      usageList = UsageDao.loadProjUsageList(companyKey);
    } catch(SQLException e) {
      _cat.warn("getloadProjUsageList failed", e);
      throw new ServerException(e);
    } finally {
      // Close errors are ignored so they cannot replace the result or a ServerException already
      // thrown.
      if(conn!=null) try{conn.close();}catch(Exception e){}
    }
    return usageList;
  }

  
  /**
   * Follows the same pattern as the project list but logs only the message and returns the single
   * Usage the DAO gives, which may be null.
   */
  @Override
  public Usage getLoadCompanyDiskUsage(Company company) throws ServerException {
    Usage companyUsage = null;
    int companyKey = company.getCompanyKey();
    Connection conn = null;
    try {
      conn = tmDB.getConnection();
      conn.setAutoCommit(true);
      companyUsage = UsageDao.loadCompanyDiskUsage(companyKey);
    } catch (SQLException e) {
      _cat.warn(e.getMessage());
      throw new ServerException(e);
    } finally {
      if (conn != null) try{conn.close();}catch(Exception e){}
    }
    return companyUsage;
  }

  
  /**
   * Stores diskUsage for one project of one company; any SQLException raised in the try reaches
   * the caller wrapped in ServerException.
   */
  @Override
  public void updateProjectDiskUsage(int companyKey, int projObjKey, long diskUsage) throws ServerException {
    Connection conn = null;
    try {
      conn = tmDB.getConnection();
      conn.setAutoCommit(true);
      UsageDao.updateDiskUsageByProject(companyKey, projObjKey, diskUsage);
    } catch (SQLException e) {
      _cat.warn(e.getMessage());
      throw new ServerException(e);
    } finally {
      if (conn != null) try{conn.close();}catch(Exception e){}
    }
  }

  
  @Override
  public void updateCompanyDiskUsage(int companyKey, long diskUsage) throws ServerException {
    Connection conn = null;
    try {
      conn = tmDB.getConnection();
      conn.setAutoCommit(true);
      UsageDao.updateDiskUsageByCompany(companyKey, diskUsage);
    } catch (SQLException e) {
      _cat.warn(e.getMessage());
      throw new ServerException(e);
    } finally {
      // Closing goes through DBUtil.closeQuietly instead of an inline try.
      dbUtil.closeQuietly(conn);
    }
  }
  
  /**
   * For each company the total is written first, then each project. Any exception stops the whole
   * run with a warning, so companies and projects not yet reached get no update. A failure in
   * domainIF.getDomains escapes, because that call sits outside the try.
   */
  @Override
  public void calculateDiskUsage() {
    List<Domain> domains = domainIF.getDomains();
    try {
      for(Domain domain:domains) {
          // Each ID is resolved back to a Company within the same domain before it is measured.
          List<String> companyIds = companyIF.loadCompanyIDsByDomainID(domain.getDomainID());
          for(String s:companyIds) {
              Company company = companyIF.findCompany(domain.getDomainID(), s);
              long companyDiskUsage = calculateCompanyDiskUsage(domain, company);
              updateCompanyDiskUsage(company.getCompanyKey(), companyDiskUsage);
              List<ProjectBase> projects = projectIF.findProjects(company.getCompanyKey(), "");
              for(ProjectBase project:projects) {
                long projDiskUsage = calculateProjectDiskUsage(domain, company, project);
                updateProjectDiskUsage(company.getCompanyKey(), project.getProjObjKey(), projDiskUsage);
              }
          }
      }
    } catch(Exception e) {
      _cat.warn("calculate disk usage fail!", e);
    }
  }

  /**
   * Size of the company base directory from FileUtil.calculateFolderSize; 0 when the path does not
   * exist or is not a directory.
   */
  private long calculateCompanyDiskUsage(Domain domain, Company company) {
    _app.getContentRootDir();
    String companyDirPath = companyIF.getCompanyBaseDir(company);
    File file = new File(companyDirPath);
    if(file.exists()&&file.isDirectory()) {
      return FileUtil.calculateFolderSize(file);
    } else {
      return 0L;
    }
  }


  /**
   * Same as the company size, for the directory companyIF gives for this project's key.
   */
  private long calculateProjectDiskUsage(Domain domain, Company company, ProjectBase project) {
    _app.getContentRootDir();
    String projectDirPath = companyIF.getProjectDir(company, project.getProjObjKey());
    File file = new File(projectDirPath);
    if(file.exists()&&file.isDirectory()) {
      return FileUtil.calculateFolderSize(file);
    } else {
      return 0L;
    }
  }
}
