package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsActionAuthorizer;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.PushNotificationIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {
  private final Logger _cat  = LoggerFactory.getLogger(getClass());

  @Autowired
  private VirtualSession session;

  @Autowired
@Qualifier("ASP")
  private RequestDispatchManager rm;

  @Autowired
  private ProjectIF projectIF = null;

  @Autowired
  private UdaIF _udaIF = null;

  @Autowired
  private MarsIF _marsIF = null;

  @Autowired
  private ResourceIF resourceIF = null;

  @Autowired
  private TaskFlowIF taskFlowIF = null;

  @Autowired
  private AttachmentIF _attachmentIF = null;

  @Autowired
  private CompanyIF companyIF;

  @Autowired
  private PushNotificationIF pushNotificationIF;

  private void autoEmailDoUpdate( WebContext cont ) throws ServerException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );

    int reportKey = fs.getInt("report_key", -1);
    MarsReport report = _marsIF.getMarsReport(fs);
    if( report == null ) {
      throw new InvalidParameterServerException("invalid report " + reportKey);
    }
    String menuTag = "mars_reports_main";
    if ( 8 == report.getReportType()){
      menuTag = "mars_taskflow_report";
    }
    try {
      _marsIF.updateMarsReportEmailInfo(company, user, report, fs);

      TMWMUtil.setDoneMessage(cont, "msg.done.task_report_auto_email_updated");
      TMWMUtil.setDoneButton(cont,1,"button.continue",menuTag,null,null);
      TMWMUtil.setDisplay(cont, null, menuTag, null);

    } catch (ValidationException ve) {
      TMWMUtil.setValidationMessages(cont,  ve.getMessages() );
      cont.put("MarsReport", report);
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, menuTag, "mrae_new");
    }
  }

  private void autoEmailRemove( WebContext cont ) throws ServerException, SkipTemplateException {
    FormSetting fs = new FormSetting( cont.getRequest() );
    int reportKey = fs.getInt("report_key", -1);
    MarsReport report = _marsIF.getMarsReport(fs);
    if( report == null ) {
      throw new InvalidParameterServerException("invalid report " + reportKey);
    }

    _marsIF.removeMarsReportAutoEmail(report);

    String menuTag = "mars_reports_main";
    if ( 8 == report.getReportType()){
      menuTag = "mars_taskflow_report";
    }
    TMWMUtil.setDoneMessage(cont, "msg.done.task_report_auto_email_updated");
    TMWMUtil.setDoneButton(cont,1,"button.continue",menuTag,null,null);

    TMWMUtil.setDisplay(cont, null, menuTag, null);

  }

  @SuppressWarnings("unchecked")
  private  Map<String, Boolean> getMarsReportItemClickCache(WebContext cont) {
	  Map<String, Boolean> itemClick=(Map)session.getAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "mr_ItemClick");
      return itemClick;

  }

  private void cacheMarsReportItemClick(WebContext cont, Map<String, Boolean> clickItem) {
      session.setAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "mr_ItemClick", clickItem);
  }
  private void marsReportItemClick(WebContext cont) throws SkipTemplateException, ServerException{
	  ValidationException ve = new ValidationException();
	  FormSetting  fs = new FormSetting(cont.getRequest());
	  Map<String, Boolean> itemClick=getMarsReportItemClickCache( cont );
	  if(itemClick==null) {
		  itemClick=new HashMap<String,Boolean>();
	  }
	  String reportType=fs.getValue("reportType");
	  Boolean isOpen=itemClick.get(reportType);
	  if(isOpen==null) {
		  isOpen=false;
	  }
	  // toggle the open state of the clicked report item
	  if(isOpen) {
		  isOpen=false;
	  }else {
		  isOpen=true;
	  }

	  itemClick.put(reportType, isOpen);

	  cacheMarsReportItemClick(cont,itemClick);

	  JSONObject responseData =new JSONObject();
	  try {
		responseData.put("result", isOpen.toString());
	} catch (JSONException e) {
		_cat.warn("marsReportItemClick failed!",e);
	}
	  TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
  }

  private void doSetFieldOrder(WebContext cont) throws ServerException, SkipTemplateException{
      Company company=TMWMUtil.getCompany(cont);
      FormSetting fs = new FormSetting(cont.getRequest());
      ProjectPath pp=ProjectPath.getCachedProjectPath( cont, session, true);
      User user = TMWMUtil.getUser(cont);
	  Project proj = pp.getProject();

      if( !pp.canManage() && !user.hasRole("super_user") ) {
          throw new AccessViolationServerException("user " + user.getUserKey() + " cannot set mars field display order " + pp.getProjObjKey());
      }

      int udaSet = fs.getInt("uda_set", 0);
      boolean isRestoreDefault = fs.getValue("restore", "N").equalsIgnoreCase("Y") ? true : false;
      if(isRestoreDefault) {
    	  _udaIF.reStoreDefaultSortProjAttributes(company, proj, udaSet);
      }else {
    	  _udaIF.reorderProjAttributes(company, proj, udaSet, fs);
      }


      proj = projectIF.getProject(company, proj.getProjObjKey());
      pp = new ProjectPath(company, user, proj);

      ProjectPath.cacheProjectPath(cont, session, pp);
      cont.put("uda_set", udaSet);
      rm.forwardRequest( cont, "p_set_field_display_order" );
  }
  private void viewIssueSubmitEmailNotification(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    cont.put("company", company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );
    String menuTag = "mars_issue_overview";
    int issueObjKey = fs.getInt("issueObjKey", getMarsIssuePath(cont));
    Issue issue = _marsIF.getIssue(issueObjKey);

    if (issue == null) {
      throw new InvalidParameterServerException("invalid issue path!");
    } else {
      if (issue.getRootObjKey() == 0)
        cacheMarsIssuePath(cont, issueObjKey);
    }

    Project project = null;
    boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();

    if( issue.getRootObjKey() > 0 ) {
      try {
        if( !isDocDeliveryIssue ){
          project = projectIF.getProject(company, issue.getRootObjKey());

          ProjectPath pp = new ProjectPath(company, user, project);

          ProjectPath.cacheProjectPath(cont, session, pp);
          cont.put("pkey", project.getProjObjKey());
        }else{
          cont.put("pkey", issue.getRootObjKey());
        }
          menuTag = "p_view_mars_issue_list";
        cont.put("project", project);
      } catch(Exception e) {
        if (!user.hasRole("mars_admin")) throw e;
        menuTag = "mars_view_issue_detail";
        cont.put("project", project);
        if( !isDocDeliveryIssue ) {
          cont.put("pkey", project.getProjObjKey());
        }else{
          cont.put("pkey", issue.getRootObjKey());
        }
      }
    } else {
      cont.put("project", project);
      cont.put("pkey", 0);
    }

    cont.put("issue", issue);
    cont.put("Printable", fs.containsKey("prt"));
    cont.put("alwaysSentMailFlag", true);

    boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
    OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
    MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, issueToDoOwners, _marsIF, companyIF);

    if (!issueAuthorizer.canView()){
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view issue");
    }

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, menuTag, "mars_issue_submit_email_notification");
  }

  private void doIssueSubmitEmailNotification(WebContext cont) throws ServerException, SkipTemplateException {

    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );

    int issueObjKey = fs.getInt("objKey", getMarsIssuePath(cont));
    Issue issue = _marsIF.getIssue(issueObjKey);
    if( issue == null )
      throw new InvalidParameterServerException("invalid issue path!");

    Project project = null;
    ProjectPath pp = null;
    int pkey = 0;
    boolean isDocDeliveryIssue = issue.isDocDeliveryIssue();

    String doneCmd = "mars_issue_overview";

    if (fs.containsKey("prt")) {
      doneCmd = "mars_resolve_issue";

    } else {
      if ( issue.isProjIssue() && !isDocDeliveryIssue  ) {
        project = projectIF.getProject(company, issue.getRootObjKey());
        pkey = project.getProjObjKey();
        if (project.getProjBase().isThreeTier()){
          try {
            pp = new ProjectPath(company, user, project);

            ProjectPath.cacheProjectPath(cont, session, pp);

            doneCmd = "p_view_mars_issue";
          } catch(Exception e) {
            if (!user.hasRole("mars_admin")) throw e;
            doneCmd = "mars_view_issue_detail";
          }
        }
      }
      if( isDocDeliveryIssue ) {
        pkey = issue.getIssueObjKey();
      }
      if (!issue.isProjIssue() || project.getProjBase().isTwoTier()){
        cacheMarsIssuePath(cont, issueObjKey);
      }
      cont.put("project", project);
      cont.put("pkey", pkey);
      cont.put("issue", issue);
    }

    CtuResourceBundle rb = user.getResourceBundle();

    if (fs.getValue("notification_flag", "N").equals("Y")) {
      String isWordFormAttached = fs.getValue("attachWordFile", "false");
      boolean attachWordFile = isWordFormAttached.equals("true");
      _marsIF.sendIssueEmailNotifier(fs, company, user, project, issue, "", rb.getString("wm.label.issue.notifier"), attachWordFile);
    }

    if (fs.getValue("app_push_notification_flag", "N").equals("Y")) {
      List<String> itemKeys = Arrays.stream(fs.getValue("item_keys").split(",")).collect(Collectors.toList());
      String title = String.format(rb.getString("wm.label.app_push_notification.title"), issue.getIssueType());
      pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
    }

    if (pp != null) {
      doneCmd += "?pkey=" + pkey + "&objKey=" + issueObjKey;
    } else {
      if (fs.containsKey("prt")) {
        doneCmd += "?issueObjKey=" + issueObjKey + "&prt";
      } else {
        doneCmd += "?pkey=0&objKey=" + issueObjKey;
      }
    }

    cont.put("Printable", fs.containsKey("prt"));

    TMWMUtil.setFormSetting(cont, fs);

    rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, "msg.done.email_send_success"));
  }

  private void viewActionSubmitEmailNotification(WebContext cont, FormSetting fs, ProjectPath pp) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    cont.put("company", company);
    if (fs == null)
      fs = new FormSetting( cont.getRequest() );

    int parentIssueObjKey = fs.getInt("issueObjKey", -1);
    Issue parentIssue = _marsIF.getIssue(parentIssueObjKey);

    if (parentIssueObjKey > 0 && parentIssue != null) {
      String actionObjKey = fs.getValue("actionObjKey");
      Action action = parentIssue.getAction(Integer.parseInt(actionObjKey));
      if (action == null) {
        throw new InvalidParameterServerException("invalid actionObjKey " + actionObjKey);
      }
      cont.put("action", action);

      Project project = null;
      String menuTag = "mars_issue_action";

      MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);

      if (meetingDiscussion != null) {
        project = projectIF.getProject(company, parentIssue.getRootObjKey());
        menuTag = "mars_resolve_issue";
        cont.put("meetingDiscussionID", meetingDiscussion.getMeetingDiscussionID());
      } else {
        if (pp != null) {
          project = pp.getProject();
          menuTag = "p_view_mars_issue_list";
        }
      }

      if (project != null) {
        cont.put("pkey", project.getProjObjKey());
      } else {
        cont.put("pkey", 0);
      }
      cont.put("project", project);
      cont.put("issue", parentIssue);
      cont.put("Printable", fs.containsKey("prt"));
      cont.put("alwaysSentMailFlag", true);
      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setDisplay(cont, null, menuTag, "mars_action_submit_email_notification");
    } else {
      throw new InvalidParameterServerException("invalid parent issueObjKey " + parentIssueObjKey);
    }
  }

  private void doActionSubmitEmailNotification(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    FormSetting fs = new FormSetting( cont.getRequest() );

    int issueObjKey = fs.getInt("objKey",-1);
    int actionObjKey = fs.getInt("actionObjKey", -1);

    Issue issue = _marsIF.getIssue(issueObjKey);
    Action action = null;
    MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);
    
    if( issue == null )
      throw new InvalidParameterServerException("invalid issue path!");
    
    action = issue.getAction(String.valueOf(actionObjKey));

    if ( action == null )
      throw new InvalidParameterServerException("invalid action path!");

    String doneCmd = "mars_issue_action";

    Project project = null;
    ProjectPath pp = null;
    int pkey = 0;

    
    if (meetingDiscussion != null && fs.containsKey("prt")){
      cont.put("meetingDiscussionID", meetingDiscussion.getMeetingDiscussionID());
      if (issue.isProjIssue()){
        project = projectIF.getProject(company, issue.getRootObjKey());
      }
      doneCmd = "mars_resolve_issue?prt&objKey=" + issue.getIssueObjKey() + "&selectedTab=2&actionObjKey=" + action.getActionObjKey() + "&meetingDiscussionID=" + meetingDiscussion.getMeetingDiscussionID();
    } else if (issue.isProjIssue()) {
      doneCmd = "p_view_mars_issue?objKey="+issueObjKey+"&selectedTab=2&actionObjKey="+actionObjKey;
      project = projectIF.getProject(company, issue.getRootObjKey());
      pp = new ProjectPath(company, user, project);
      ProjectPath.cacheProjectPath(cont, session, pp);
      pkey = project.getProjObjKey();

      cont.put("project", project);
      cont.put("pkey", pkey);
      cont.put("issue", issue);
      cont.put("action", action);

    } else {
      if (issue.getRootObjKey() == 0) {
        cacheMarsIssuePath(cont, issueObjKey);

        doneCmd += "?objKey=" + issueObjKey + "&actionObjKey=" + actionObjKey;

        cont.put("project", project);
        cont.put("pkey", 0);
        cont.put("issue", issue);
        cont.put("action", action);

      }
    }

    if (fs.getValue("notification_flag", "N").equals("Y")) {
      String mailTypeText = rb.getString("wm.label.action.notifier");
      _marsIF.sendActionEmailNotifier(fs, company, user, project, issue, action, "", mailTypeText);
    }

    cont.put("Printable", fs.containsKey("prt"));
    TMWMUtil.setFormSetting(cont, fs);
    rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(doneCmd, "msg.done.email_send_success"));
  }

  private void editActionToDo( WebContext cont ) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    cont.put("company", company);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );
    TaskFlowWIF.dispatchToDoContextVar(cont, fs);

    int actionObjKey = fs.getInt("objKey", -1);
    Action action = _marsIF.getAction( actionObjKey );

    if (!user.isAdmin() && !user.hasRole("mars_admin") && !action.isAppointedTo(user.getUserID(), true)){
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view action:"+actionObjKey);
    }

    cont.put("action", action);
    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "to_do", "mars_edit_action_todo");
  }

  private void doEditActionToDo(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );
    CtuResourceBundle rb = user.getResourceBundle();

    int actionObjKey = fs.getInt("action_obj_key", -1);
    Action action = _marsIF.getAction( actionObjKey );
    if (action == null) throw new InvalidParameterServerException("invalid actionObjKey : " + actionObjKey);

    if (!user.isAdmin() && !user.hasRole("mars_admin") && !action.isAppointedTo(user.getUserID(), false)){
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't edit todo, action:"+actionObjKey);
    }

    if( fs.containsKey("workflow_state_instance_key") ) {
      int newStateInstanceKey = fs.getInt("workflow_state_instance_key", action.getWorkflowStateInstanceKey());
      try {
        taskFlowIF.executeProcessAction(fs, company, user, null, action,
                action.getWorkflowStateInstanceKey(), action.getProcessInstanceKey(), newStateInstanceKey);
      } catch (ValidationException vec) {
        TMWMUtil.setValidationMessages( cont, vec.getMessages() );
        TMWMUtil.setFormSetting( cont, fs );
        return;
      }
    } else if( fs.containsKey("process_reply") ) {
      String reply = fs.getValue("process_reply").trim();
      if( !reply.isEmpty() ) {
        String log = String.format("%s: %s", rb.getString("wm.label.process.reply"), reply);
        _marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), actionObjKey, log);
      }
    }

    if (fs.getValue("notification_flag", "N").equals("Y")) {
      _marsIF.sendActionTodoEmailNotifier(company, user, fs, action);
    }

    TMWMUtil.setDoneMessage( cont, "msg.done.update_general");
    TMWMUtil.setDoneButton( cont, 1, "button.continue", "to_do?" + TaskFlowWIF.dispatchToDoContextVarByGetParam(fs), null, null);
    TMWMUtil.setDisplay( cont, null, "to_do", null);
  }

  private void viewActionOverviewForTodo(WebContext cont) throws ServerException {
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting( cont.getRequest() );
    int actionObjKey = fs.getInt("objKey", -1);
    Action action = _marsIF.getAction(actionObjKey);

    Issue issue = _marsIF.getIssue(action.getIssueObjKey());
    MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(action, issue, user);

    if (!user.isAdmin() && !user.hasRole("mars_admin") && !action.isAppointedTo(user.getUserID(), true)
            && !actionAuthorizer.canView()){
      throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+" can't view action:"+actionObjKey);
    }
    cont.put("actionAttachmentList", _attachmentIF.getAttachments(actionObjKey, 11));
    cont.put("actionModLogList", _marsIF.getMarsModLogs(actionObjKey));

    cont.put("action", action);
    cont.put("Printable", fs.containsKey("prt"));
    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "to_do", "mars_action_overview_for_todo");
  }


}
