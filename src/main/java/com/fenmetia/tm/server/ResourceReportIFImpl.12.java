package com.fenmetia.tm.server;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ResourceReportIFImpl implements ResourceReportIF {
  
  private final Logger log = LoggerFactory.getLogger(getClass());

  @Autowired
  private ResourceDaoIF resourceDao;
  @Autowired
  private TaskReportDaoIF taskReportDao;    
  @Autowired
  private NotifierIF notifierIF;     
  @Autowired
  private ProjectIF projectIF;

  /**
   * Setup the automatic email of the resource report.
   */
  @Transactional
  public void setupAutoEmail(Company company, User user, Project proj,
      ResourceReport report, FormSetting fs) throws ValidationException, ServerException {
    int companyKey = company.getCompanyKey();
    int reportKey = report.getReportKey();
    
    //we expand emailTo and hiddenEmailTo when we setup auto email.
    //we need to store the info to recover the list when editing auto email.    
    ValidationException ve = new ValidationException();    
    
    String eventAlarmEmailList = fs.getValue("extra_email_list");
    // The hidden list defaults to empty when absent; the visible list has no default.
    String hiddenEventAlarmEmailList = fs.getValue("hidden_extra_email_list", "");
    // 1: expand the addresses for auto email
    String expandEventAlarmEmailList = notifierIF.expandEmailTo(eventAlarmEmailList, hiddenEventAlarmEmailList, company, user, 1);
    
    // Must be stored in fs before AutoEmailInfo is built from fs, so the expanded list is already
    // there when the info is built.
    fs.put("expandEventAlarmEmailList", expandEventAlarmEmailList);
    
    AutoEmailInfo autoEmailInfo = new AutoEmailInfo(fs, ve, false);

    // repeat type 0 means the email is never sent
    if (autoEmailInfo.repeatType == 0) {
      // This is checked before the collected validation messages, so a repeat type of 0 fails with
      // this error even if other fields are invalid.
      throw new InvalidParameterServerException("invalid auto email repeat type");
    }
    // Errors collected while building AutoEmailInfo are thrown here, before anything is saved or
    // scheduled.
    if (ve.hasMessage()) {
      throw ve;
    }

    // With no project there is no role check, so no send-to-self restriction applies.
    if (proj != null) {
      UserProjRole upr = projectIF.computeUserProjRole(proj, user);
      // Members who can work on the project but not manage it
      // can only send the email to themselves.
      if (upr.canWork() && !upr.canManage()) {
        autoEmailInfo.sendToSelfOnly();
      }
    }

    //save autoEmailInfo to db
    resourceDao.updateResourceReportEmailInfo(
      companyKey,
      user.getUserKey(), 
      report.getReportKey(), 
      autoEmailInfo.emailTime, 
      autoEmailInfo.repeatType, 
      autoEmailInfo.repeatModifier,
      autoEmailInfo.emailTo,
      autoEmailInfo.emailList
    );

    //schedule the job for auto email (job type 2)
    notifierIF.createAlarmInDB(companyKey, 2, reportKey);
    notifierIF.addAlarm(company, 2, reportKey, 0);
  }
  
  /**
   * Remove the resource report auto email.
   */
  @Transactional
  public void removeAutoEmail(Company company, User user, int reportKey) throws ServerException {
    // Clearing uses repeat type 0, which means never sent, and empty address fields.
    resourceDao.updateResourceReportEmailInfo(
      company.getCompanyKey(),
      user.getUserKey(), 
      reportKey, 
      0, 
      0, 
      "",
      "",
      ""
    );
    
    // Both the stored alarm row and the scheduled alarm for job type 2 are removed.
    notifierIF.deleteAlarmFromDB(2, reportKey);
    notifierIF.removeAlarm(2, reportKey, 0);
  }

  @Transactional
  public void setFreqResourceReportForUser(Company company, int userKey, int reportKey, boolean isFreqReport) throws ServerException {
    ResourceReport resourceReport = getResourceReport(company, reportKey, userKey, false);        
    // A missing report is only logged; the flag is still set.
    if (resourceReport == null) {
      log.warn("setFreqResourceReportForUser(): ResourceReport(reportKey=" + reportKey + ") not found!");
    }
    setFreqForUser(
        company.getCompanyKey(), 
        reportKey, 
        userKey,
        isFreqReport);
  }
}
