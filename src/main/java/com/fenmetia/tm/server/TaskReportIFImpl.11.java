/*
 * Persists task reports and their settings through the injected report DAO, and schedules or
 * cancels a report's auto-email through the notifier. Creation turns the project and a layout map
 * into encoded query and column strings before a single insert. Auto-email setup expands the
 * form's address lists, writes them back into the form, builds the schedule from it and then
 * stores and schedules an alarm; removal clears the same fields and undoes both alarm steps. The
 * remaining methods change the public flag after an ownership check, rewrite a customized report,
 * and add or delete a frequent-report entry.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedReport;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.data.dao.TaskReportRuleDaoIF;
import java.util.HashMap;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF
{
   
   @Autowired
   private TaskReportDaoIF TaskReportDao;

   @Autowired
   private TaskReportRuleDaoIF TaskReportRuleDao;

   /**
    * Expands email lists and keeps alarms both in the database and in the live schedule.
    */
   @Autowired
   private NotifierIF notifierIF;

   
// //////////// TaskReport /////////////////////////

   @Override
   @Transactional(rollbackFor = { Throwable.class })
   public int createTaskReport(final int companyKey, final int userKey, final Project proj, final String reportName, int udaSet, final FormSetting fs, final HashMap TaskReportLayout)
   {
      // Every layout value is read by key and cast to String or List, so a missing key passes null
      // to the DAO and a value of another type throws ClassCastException, which rolls back because
      // any Throwable does. Topic selections have no second list, so null is passed in its place.
      int reportKey = TaskReportDao.createTaskReport(companyKey, userKey, proj.getProjObjKey(), reportName, encodeQuery(proj, fs), encodeSelections((List) TaskReportLayout.get("taskUDA"), (List) TaskReportLayout.get("taskSDA")), encodeSelections((List) TaskReportLayout.get("topicUDA"), null), udaSet,
            (String) TaskReportLayout.get("format"), (String) TaskReportLayout.get("show_task_id"), (String) TaskReportLayout.get("show_task_desc"), (String) TaskReportLayout.get("show_created_at"), (String) TaskReportLayout.get("show_created_by"),
            (String) TaskReportLayout.get("show_last_modified_at"), (String) TaskReportLayout.get("show_is_archived"), (String) TaskReportLayout.get("show_task_filter"), (String) TaskReportLayout.get("show_topic_owner"), (String) TaskReportLayout.get("show_owner"),
            (String) TaskReportLayout.get("show_state"), (String) TaskReportLayout.get("show_path"), (String) TaskReportLayout.get("grouping"), (String) TaskReportLayout.get("sorting"), (String) TaskReportLayout.get("show_wbs_code"), (String) TaskReportLayout.get("show_task_status") );
      return reportKey;
   }

   /**
    * Setup the auto-email of the inputed task report.
    *
    * @param company
    * the company
    * @param user  the user that trigger this auto-email
    * @param proj  the working project (logged-in project)
    * @param fs    the values (basically from the HTML form).
    * @throws InvalidParameterServerException
    * @throws ServerException
    */
   @Transactional(rollbackFor = { ValidationException.class, ServerException.class })
   public void setupAutoEmail(Company company, User user, Project proj, TaskReport report, FormSetting fs) throws ValidationException, ServerException
   {
      int companyKey = company.getCompanyKey();
      int reportKey = report.getReportKey();
      
      ValidationException ve = new ValidationException();
      String eventAlarmEmailList = fs.getValue("extra_email_list");
      String hiddenEventAlarmEmailList = fs.getValue("hidden_extra_email_list", "");
      // The expanded list goes into the form before rePuzzleEmailList is called with that form,
      // and its result then replaces that entry, so AutoEmailInfo reads the reworked list rather
      // than the first expansion.
      String expandEventAlarmEmailList = notifierIF.expandEmailTo(eventAlarmEmailList, hiddenEventAlarmEmailList, company, user, 1);
      
      fs.put("expandEventAlarmEmailList", expandEventAlarmEmailList);
      String rePuzzleMailList = rePuzzleEmailList(company, fs); // puzzle the mail list again.
      fs.put("expandEventAlarmEmailList", rePuzzleMailList);     
      AutoEmailInfo autoEmailInfo = new AutoEmailInfo(fs, ve, true);
      
      // The repeat type is checked before any gathered validation messages are thrown, so a zero
      // repeat type always produces the parameter error, even when the form has other faults.
      if (autoEmailInfo.repeatType == 0)
      	throw new InvalidParameterServerException("invalid auto email repeat type");
      if (ve.hasMessage()) throw ve;

      // write to db
      TaskReportDao.updateTaskReportEmailInfo(reportKey, user.getUserKey(), proj.getProjObjKey(), autoEmailInfo.emailTime, autoEmailInfo.repeatType, autoEmailInfo.repeatModifier, autoEmailInfo.emailTo, autoEmailInfo.emailList);

      // store the alarm and schedule it
      notifierIF.createAlarmInDB(companyKey, 1, reportKey);
      // The alarm row is stored before it is scheduled. Type code 1 with the report key is the
      // same pair that removeAutoEmail deletes and unschedules.
      notifierIF.addAlarm(company, 1, reportKey, 0);
   }
		
   @Override
   @Transactional(rollbackFor = { ServerException.class })
   public void setPublicReport(int userKey, int reportKey, String isPublic)
         throws ServerException
   {
      TaskReport report = getTaskReport(reportKey);
      // The null check comes first so that a bad key gives a clear error rather than a
      // NullPointerException in the owner check.
      if (report == null) throw new InvalidParameterServerException("invalid task report key " + reportKey);
      
      // Only the user who owns the report may change its flag; any other user gets the
      // not_task_report_owner error.
      if (report.getUserKey() != userKey)
         throw new ServerException("not_task_report_owner");

      TaskReportDao.setTaskReportPublicFlag(reportKey, userKey, report.getProjObjKey(), isPublic);
   }

   @Transactional(rollbackFor = { ServerException.class })
	public void removeAutoEmail(int userKey, int projObjKey, int reportKey) throws ServerException 
	{
	   // set email info to empty
	   TaskReportDao.updateTaskReportEmailInfo(reportKey, userKey, projObjKey, 0, 0, "", "", "");
	   // After the email fields are reset to zeros and empty strings, the alarm is removed from
	   // the database and then from the schedule, reversing setupAutoEmail.
	   notifierIF.deleteAlarmFromDB(1, reportKey);
	   notifierIF.removeAlarm(1, reportKey, 0);
	}
      
	@Transactional(rollbackFor = { ValidationException.class })
   public void updateCustomizedReportByFormSetting(int companyKey, FormSetting fs) throws ValidationException
   {
		// A missing report_key becomes -1 and goes to the lookup; a null result is reported as a
		// not-found validation error.
		int reportKey = fs.getInt("report_key", -1);
		CustomizedReport oldReport = loadCustomizedReport(companyKey, reportKey);
		if (oldReport == null) throw new ValidationException("msg.warning.all_project_report.report_not_found");
		
		// auth_to_org
  		String authToOrgKeys = "";
  		// Unlike the other fields, these do not fall back to the old report: they are reset to
  		// empty and 0 unless the form carries select_executor or sign_to.
  		int authToLevel = 0; 
  		if (fs.containsKey("select_executor"))
  			authToOrgKeys = fs.getValue("org_key_of_boss");
  		if (fs.containsKey("sign_to"))
  			authToLevel = fs.getInt("a_tier", 0);	
  		
  		// Name and query fall back to the stored values when the form lacks them, and both are
  		// trimmed either way.
  		TaskReportDao.updateCustomizedReport(reportKey, 
  										fs.getValue("report_name", oldReport.getReportName()).trim(), 
  										fs.getValue("query", oldReport.getQuery()).trim(), 
  										CtuUtil.normalizeYesNo(fs.getValue("is_public_rpe_flag"), oldReport.getIsPublicRpeFlag()), 
  										fs.getValue("auth_to_user_groups", oldReport.getAuthToUserGroups()), 
  										authToOrgKeys, 
  										authToLevel);
   }
	
	@Transactional(rollbackFor = { Throwable.class })
	public void updateFreqReport(int companyKey, int userKey, int reportKey, int projectKey, String isCustomizedReportFlag, boolean isFreqReport)
	{
		// A true flag deletes the user's frequent entry for this report; false creates one, tagged
		// with the project and the customized-report flag.
		if (isFreqReport)
			TaskReportDao.deleteFreqReport(companyKey, reportKey, userKey);
		else
			TaskReportDao.createFreqReport(companyKey, reportKey, userKey, projectKey, isCustomizedReportFlag);
	  }

}
