package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.stream.Collectors;
import lombok.extern.slf4j.Slf4j;
import org.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

@Slf4j
@Service
public class NotifierIFImpl implements NotifierIF {
  private AppConstants _appConstants = AppConstants.getInstance();

  @Autowired
  private Application _app;
  @Autowired
  private DomainIF domainIF = null;

  @Autowired
  private LicenseIF licenseIF;
  private AppUtil _appUtil = AppUtil.getInstance();

  private final WebMacroHelper wmHelper = new WebMacroHelper();

  @Autowired
  private MarsIF marsIF;

  @Autowired
  private UserIF userIF;

  @Autowired
  private TaskFlowIF taskFlowIF;

  private WebMacro _wm = CtuWMUtil.createWm();
  @Override
  public void sendMarsReportEmailNotification(FormSetting<?> fs, FormSetting<?> queryFs, Company company, User user,
      MarsReport report) throws ServerException {

    // email address
    Set emailList = new HashSet();
    if (user.hasActiveEmail()) {
      emailList.add(user.getActiveEmail());
    }

    // extra email
    String extraEmailTo = fs.getValue("extraEmailTo");
    String hiddenExtraEmailTo = fs.getValue("hiddenExtraEmailTo");
    // The extra recipients are expanded and then split on commas. Putting them in the same Set
    // drops any address equal to the user's own.
    List extraMailList = CtuUtil.makeTokens(expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0), ",");
    emailList.addAll(extraMailList);

    // With no active user email and no extra recipients, the method returns silently and sends
    // nothing.
    if (emailList.isEmpty()) {
      return;
    }
    CtuResourceBundle rb = user.getResourceBundle();
    Context cont = _wm.getContext();
    Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
    // common stuff
    TMWMUtil.setUser(cont, user);
    TMWMUtil.setResourceBundle(cont, rb);
    TMWMUtil.setCompany(cont, company);
    TMWMUtil.setLanguage(cont, user.getLanguage());

    cont.put("Application", _app);
    cont.put("AppConstants", _appConstants);
    cont.put("AppUtil", _appUtil);
    cont.put("WMHelper", wmHelper);

    // compute http address
    String http = computeHttpUrl(domain);
    cont.put("HTTP", http);
    String https = computeHttpsUrl(domain);
    cont.put("HTTPS", https);
    TMWMUtil.setCHTTP(cont, https);

    cont.put("LicenseKey", licenseIF.getLicenseKey(company));

    cont.put("MarsReport", report);
    cont.put("isEmail", "Y");

    // Report queries and export run for the report owner, who may differ from the user receiving
    // the mail.
    User reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
    String subject = rb.getString("msg.alarm.task_report_subject") + ": " + report.getReportName();
    String wmName = "";
    Vector attachmentVector = new Vector();
    Map fileNameMap = new HashMap();
    File tmpExcel = null;
    // Only report types 5 and 8 build an attachment. Every other type gets a plain HTML mail with
    // no attachment.
    if (report.getReportType() == 5) {
      wmName = "mr_view_new";
      List groupList =
          report.getMarsReportHandler4CustomizeReport(company, reportOwner).query(true);
      fs.put("report_name", report.getReportName());
      cont.put("groupList", groupList);
      // put the report into cont
      cont.put("report", report);
      cont.put("Printable", true);
      try {
        tmpExcel = report.getMarsReportHandler(company, reportOwner)
            .exportXlsToTmpFolder(company, user, reportOwner, report, queryFs).toFile();
      } catch (Exception e) {
        log.error("Unable to export excel to tmp folder", e);
      }
      // The file is attached only if the export produced a non-empty regular file. When the export
      // throws, the mail still goes out without the attachment.
      if (tmpExcel != null && tmpExcel.isFile() && tmpExcel.length() > 0) {
        attachmentVector.add(tmpExcel);
        fileNameMap.put(tmpExcel.getName(), report.getReportName() + ".xls");
      }
    } else if (report.getReportType() == 8) {
      report.getMarsReportHandler4TaskflowReport(company, user)
          .queryForTaskFlowReport(report.getQueryJSON());
      fs.put("report_name", report.getReportName());
      try {
        tmpExcel = report.getMarsReportHandler(company, reportOwner)
            .exportXlsToTmpFolder(company, user, reportOwner, report, queryFs).toFile();
      } catch (Exception e) {
        log.error("Unable to export excel to tmp folder", e);
      }
      if (tmpExcel != null && tmpExcel.isFile() && tmpExcel.length() > 0) {
        attachmentVector.add(tmpExcel);
        fileNameMap.put(tmpExcel.getName(), report.getReportName() + ".xls");
      }
    }

    TMWMUtil.setFormSetting(cont, fs);

    cont.put("autoSendResourceReport", true);
    subject = computeEmailSubject(subject, "Mars Report");

    cont.put("UdaMultiLayerSelectHelper", new UdaMultiLayerSelectHelper());
    cont.put("subject", subject);

    String from = getSenderEmail(user);

    // LocalDateTime.now() uses the server's default time zone, not the company time zone. The
    // result looks like "2024-03-05 14:30".
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    String currentTime = LocalDateTime.now().format(formatter);
    // "report_name" is put into fs only for types 5 and 8. For other types this line uses whatever
    // value fs already held.
    String message =
        rb.getString("wm.label.topic_summary")
            + " : "
            + fs.getValue("report_name")
            + "<br>"
            + rb.getString("wm.label.rpt_prepared_by")
            + " : "
            + user.getDisplayName()
            + "<br>"
            + rb.getString("wm.label.rpt_generation_time")
            + " : "
            + currentTime;
    String emailTo = CtuUtil.joinTokens(emailList, ",");

    // All recipients go in To, with no Cc or Bcc.
    MailRecipientInfo receiverInfo = new MailRecipientInfo(emailTo, null, null);
    mailDebugLog(receiverInfo, "sending mars report notification mail", _app.getSystemEmailID(),
        subject, message);
    try {
      if (!attachmentVector.isEmpty()) {
        // Both the subject and the plain message are converted with toHTMLAscii before sending.
        Mailer.sendProjectDocumentHtmlEmailWithAttachments(from, user.getUserName(), receiverInfo,
            StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message), attachmentVector,
            fileNameMap, () -> {
              // This callback runs after the mail with attachments is handed off. It deletes the
              // temp Excel files, so the files must not be removed before the send. A failed
              // delete is only logged.
              for (File file : (Vector<File>) attachmentVector) {
                if (!file.delete()) {
                  log.error("Unable to delete excel in tmp folder, {}", file.getAbsolutePath());
                }
              }
            });
      } else {
        Mailer.sendHtmlMail(from, user.getUserName(), receiverInfo,
            StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(message));
      }
    }
    catch (Exception e) {
      log.warn("Notifier failed to email mars report due to ", e);
      throw new ServerException("Notifier failed to email mars report");
    }

  }

  /**
   * Splits data into tokens, skipping empty ones. Returns null, not an empty array, for null input
   * or when no token remains. One malformed token throws AddressException and aborts the whole
   * list.
   */
  private static InternetAddress[] makeAddresses(String data) throws AddressException {
    if (data == null) return null;
    Vector v = new Vector();
    for (Iterator iter = CtuUtil.makeTokens(data).iterator(); iter.hasNext();) {
      String id = (String) iter.next();
      if (id.length() == 0) continue;

      InternetAddress addr = new InternetAddress(id);
      v.add(addr);
    }

    if (v.size() == 0) return null;

    InternetAddress[] addrs = new InternetAddress[v.size()];
    for (int i = 0; i < v.size(); i++) {
      addrs[i] = (InternetAddress) v.get(i);
    }
    return addrs;
  }

  /**
   * Builds a plain-text issue summary, one "label : value" line per field, followed by a blank
   * line and the link. Some lines end with a space before the newline and others do not.
   */
  private String computeOutlookMarsIssueEmailDescription(Company company, User user, Issue issue,
      Project proj, String linkURL) {


    // -name, priority, owner, created by,
    // -created at, planned start, planned finish, current state
    StringBuilder outlookDescription = new StringBuilder();
    HttpLanguage language = user.getLanguage();
    TimeZone timeZone = company.getTimeZone();
    CtuResourceBundle rb = user.getResourceBundle();

    String summary = rb.getString("wm.label.mars_issue_summary") + " : " + issue.getSummary();
    String description =
        rb.getString("wm.label.mars_issue_description") + " : " + issue.getDescription();
    String issueType = rb.getString("wm.label.mars_issue_type") + " : " + issue.getIssueType();
    String priority = rb.getString("wm.label.mars_issue_priority") + " : " + issue.getPriorityName();

    String ownerName = rb.getString("wm.label.mars_issue_owner") + " : " + issue.getOwnerName()
        + "(" + issue.getOwnerID() + ")";

    String managerName = rb.getString("wm.label.mars_issue_owner") + " : " + issue.getManagerName()
        + "(" + issue.getManagerID() + ")";

    String createdBy = rb.getString("wm.label.mars_issue_created_by") + " : "
        + issue.getCreatedByName() + "(" + issue.getCreatedByID() + ")";

    String createdAt =
        rb.getString("wm.label.mars_issue_created_at")
            + " : "
            + FormSetting.formatDateTime(issue.getCreatedAt(), language.getLocale(), timeZone);

    String planStart =
        rb.getString("wm.label.mars_issue_plan_start")
            + " : "
            + FormSetting.formatDateTime(issue.getPlanStart(), language.getLocale(), timeZone);

    String planFinish =
        rb.getString("wm.label.mars_issue_plan_finish")
            + " : "
            + FormSetting.formatDateTime(issue.getPlanFinish(), language.getLocale(), timeZone);

    // Task flow counts as on only with the workflow module, and then either for a top-level issue
    // (root key 0) or when the issue enables it.
    boolean isIssueTaskFlowEnabled =
        company.hasWorkflowModule() && (issue.getRootObjKey() == 0 || issue.isTaskFlowEnabled());

    // An issue state wins over a workflow state. If neither applies, the label is written with an
    // empty value.
    String stateName = rb.getString("wm.label.state") + " : ";
    if (issue.getIssueStateKey() > 0) {
      stateName += issue.getIssueStateName();
    } else if (isIssueTaskFlowEnabled) {
      if (issue.getWorkflowStateInstanceKey() > 0) {
        stateName += issue.getWorkflowStateName();
      }
    }

    String processName = rb.getString("wm.label.mars_issue_mode") + " : ";
    // The checks run in order. No state and no process gives mode 0, any issue state gives mode 1,
    // and a process gives mode 2 only while task flow is on. Otherwise the label stays empty.
    if (issue.getIssueStateKey() == 0 && issue.getProcessKey() == 0) {
      processName += rb.getString("wm.label.mars_issue_mode_0");
    } else if (issue.getIssueStateKey() > 0) {
      processName += rb .getString("wm.label.mars_issue_mode_1");
    } else if (issue.getProcessKey() > 0 && isIssueTaskFlowEnabled) {
      processName +=
          rb.getString("wm.label.mars_issue_mode_2") + "    " + issue.getProcessName();
    }

    outlookDescription.append(String.format("%s \n", summary));
    outlookDescription.append(String.format("%s \n", description));
    // The source project line is written only with the TM or PM module and a non-null project.
    if (company.hasTMModule() || company.hasPMModule()) {
      if (proj != null) {
        String comeFrom =
            rb.getString("wm.label.mars_issue_from") + " : " + proj.getProjBase().getProjName();
        outlookDescription.append(String.format("%s\n", comeFrom));
      }
    }

    outlookDescription.append(String.format("%s \n", issueType));
    outlookDescription.append(String.format("%s \n", priority));
    outlookDescription.append(String.format("%s \n", ownerName));
    // The owner's organisation line is added only when the owner key is set.
    if (issue.getOwnerKey() > 0) {
      String ownerOrgName =
          rb.getString("wm.label.mars_issue_owner_org") + " : " + issue.getOwnerOrgName();
      outlookDescription.append(String.format("%s\n", ownerOrgName));
    }
    outlookDescription.append(String.format("%s\n", managerName));
    // The manager's organisation line is added only when the manager key is set.
    if (issue.getManagerKey() > 0) {
      String managerOrgName =
          rb.getString("wm.label.mars_issue_manager_org") + " : " + issue.getManagerOrgName();
      outlookDescription.append(String.format("%s\n", managerOrgName));
    }

    outlookDescription.append(String.format("%s \n", createdBy));
    outlookDescription.append(String.format("%s \n", createdAt));

    outlookDescription.append(String.format("%s \n", planStart));
    outlookDescription.append(String.format("%s \n", planFinish));
    outlookDescription.append(String.format("%s \n", stateName));
    outlookDescription.append(String.format("%s \n", processName));
    outlookDescription.append("\n");
    outlookDescription.append(String.format("%s \n", linkURL));

    return outlookDescription.toString();
  }

  /**
   * Builds a plain-text action summary in the same "label : value" form, followed by the link.
   */
  private String computeOutlookMarsActionEmailBody(Company company, User user, Issue parentIssue,
      Action action, String linkURL) {

    /*
     * Action Summary Action Description From Issue Owner Plan Start Date
     * Plan Finish Date State
     */
    StringBuilder outlookDescription = new StringBuilder();
    HttpLanguage language = user.getLanguage();
    TimeZone timeZone = company.getTimeZone();
    CtuResourceBundle rb = user.getResourceBundle();

    String summary = rb.getString("wm.label.mars_action") + " : " + action.getSummary();
    String description =
        rb.getString("wm.label.mars_action_description") + " : " + action.getDescription();
    String from =
        rb.getString("wm.label.mars_action_from_issue") + " : " + parentIssue.getSummary();

    String owner = rb.getString("wm.label.mars_action_owner") + " : " + action.getOwnerName() + "("
        + action.getOwnerID() + ")";

    String planStart =
        rb.getString("wm.label.mars_action_plan_start")
            + " : "
            + FormSetting.formatDateTime(action.getPlanStart(), language.getLocale(), timeZone);

    String planFinish =
        rb.getString("wm.label.mars_action_plan_finish")
            + " : "
            + FormSetting.formatDateTime(action.getPlanFinish(), language.getLocale(), timeZone);

    String status = rb.getString("wm.label.state") + " : " + action.getStateName();

    outlookDescription.append(String.format("%s \n", summary));
    outlookDescription.append(String.format("%s \n", description));
    outlookDescription.append(String.format("%s \n", from));
    outlookDescription.append(String.format("%s \n", owner));
    outlookDescription.append(String.format("%s \n", planStart));
    outlookDescription.append(String.format("%s\n", planFinish));
    outlookDescription.append(String.format("%s\n", status));
    outlookDescription.append("\n");
    outlookDescription.append(String.format("%s \n", linkURL));

    return outlookDescription.toString();
  }
  @Override
  public void emailWorkSheetIssueToDo(Company company, WorkSheet workSheet, int issueObjKey,
      ToDo toDo, boolean needToSendToDo) throws ServerException {
    this.emailWorkSheetIssueToDo(company, workSheet, issueObjKey, toDo, needToSendToDo,
        new HashSet<>());
  }

  @Override
  public void emailWorkSheetIssueToDo(Company company, WorkSheet workSheet, int issueObjKey,
      ToDo toDo, boolean needToSendToDo, Set<String> emailToSet) throws ServerException {
    String comma = ",";
    int companyKey = company.getCompanyKey();
    CtuResourceBundle rb = company.getResourceBundle();
    log.info("emailWorkSheetIssueToDo");

    // send email to related issue todo
    boolean isIssue = (toDo.getToDoType() == 18);
    boolean isCounterSign = (toDo.getToDoType() == 26);
    String emailTo = "";
    if (!isCounterSign) {
      if (!isIssue) {
        return;
      }
      Issue issue = marsIF.getIssue(issueObjKey);
      List<IssueProcess> issueProcessList =
          marsIF.getIssueProcesses(issue.getRootObjKey(), issue.getIssueTypeKey());
      if (issueProcessList != null && issueProcessList.size() > 0) {
        // 如果是同一 issueKey 底下的 issueProcess, 是否需要發信通知的設定都會一樣
        IssueProcess issueProcess = issueProcessList.get(0);
        if (!issueProcess.sendEmailNotify()) {
          log.warn("issue process does not require sending email");
          return;
        }
      }
      List<UserBrief> todoOwners =
          taskFlowIF.getTodoOwnersByObjKey(
              companyKey, issueObjKey, 10);

      // Null and blank addresses are dropped and the rest trimmed. The Set collapses duplicates,
      // so join order is not fixed.
      Set<String> emailToList =
          todoOwners.stream().map(UserBrief::getEmail).filter(Objects::nonNull).map(String::trim)
              .filter(e -> !e.isEmpty()).collect(Collectors.toSet());
      if (emailToList.size() == 0) {
        log.warn("email emailToDo in email notification: no mail sent! email List is empty.");
        return;
      }
      emailTo = String.join(",", emailToList);
    }
    if (emailToSet.size() > 0) {
      emailTo = String.join(",", String.join(",", emailToSet), emailTo);
    }
    HttpLanguage language = company.getHttpLanguage();

    WebMacro wm = _wm;
    Context cont = wm.getContext();
    HashMap<String, Object> processParams = new HashMap<String, Object>();
    Map counterSignObj = new HashMap();
    if (isCounterSign) {
      ProcessCounterSign counterSign =
          taskFlowIF.getProcessCounterSignByCounterSignKey(companyKey, toDo.getObjKey(), "");
      if (counterSign != null) {
        // The type, showType and objKey entries are filled only for type "I". For other types
        // counterSignObjMap stays without objKey, and the fallback link then holds "null".
        if (counterSign.getCounterSignObjType().equals("I")) {
          counterSignObj.put("showType", rb.getString("label.issue"));
          counterSignObj.put("type", "I");
          counterSignObj.put("objKey", String.valueOf(counterSign.getCounterSignObjKey()));
        }

        Issue issue = marsIF.getIssue(counterSign.getTargetObjKey());

        if (issue != null) {
          ToDo parentObjToDo =
              taskFlowIF.getToDoByProjObj(
                  issue.getRootObjKey(),
                  counterSign.getTargetObjKey(),
                  counterSign.getTargetProcessInstanceKey(),
                  counterSign.getTargetStateInstanceKey(),
                  "");
          if (parentObjToDo != null) {
            processParams = getProcessDataForToDo(parentObjToDo, company);
            counterSignObj.put("originObjExecutor", parentObjToDo.getNextInCharge());
            counterSignObj.put("originProjName", workSheet.getWorkSheetBase().getWorkSheetName());
            cont.put(
                "parentObjInfo",
                getIssueParentObjInfo("issue", companyKey, counterSign.getTargetObjKey(), rb));
          }
        }
        String counterSignList =
            taskFlowIF.getCounterSignDisplay(counterSign.getCounterSignObjKey());
        cont.put("counterSignList", counterSignList);
      }
    } else {
      processParams = getProcessDataForToDo(toDo, company);
    }

    // inject HashMap Object into wm template
    cont.put("isCounterSign", isCounterSign);
    cont.put("counterSignObjMap", counterSignObj);
    Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

    cont.put("Application", _app);
    cont.put("AppConstants", _appConstants);
    cont.put("AppUtil", _appUtil);

    cont.put("WMHelper", wmHelper);

    // compute http address
    cont.put("HTTP", computeHttpUrl(domain));
    cont.put("HTTPS", computeHttpsUrl(domain));

    cont.put("ToDoUser", processParams.get("ToDoUser"));
    cont.put("Action", processParams.get("Action"));
    cont.put("CurrentState", processParams.get("CurrentState"));
    cont.put("deadline", processParams.get("deadline"));

    cont.put("task", processParams.get("task"));
    cont.put("topic", processParams.get("topic"));
    cont.put("doc", processParams.get("doc"));
    cont.put("issue", processParams.get("issue"));
    cont.put("marsAction", processParams.get("marsAction"));
    cont.put("scheduleDraft", processParams.get("scheduleDraft"));
    cont.put("earliestScLog", processParams.get("earliestScLog"));
    cont.put("processInstance", processParams.get("processInstance"));
    if (isIssue) {
      cont.put("parentObjInfo", getIssueParentObjInfo("issue", companyKey, issueObjKey, rb));
    }

    TMWMUtil.setResourceBundle(cont, rb);
    TMWMUtil.setCompany(cont, company);
    TMWMUtil.setLanguage(cont, language);
    TMWMUtil.setFormSetting(cont, new FormSetting<>());
    cont.put("WorkSheet", workSheet);
    cont.put("isWorkSheet", true);

    cont.put("toDo", toDo);
    // Languages other than Taiwan and China get a separating space in the template.
    cont.put(
        "space", !language.isTaiwan() && !language.isChina() ? " " : "");
    String value1 = rb.getString("wm.label.mars_issue");
    String value2 = workSheet.getWorkSheetBase().getWorkSheetName();
    String value3 = toDo.getSummary();
    String value4 = (String) processParams.get("CurrentState");
    String todoSubject = ToDoSubjectUtil.getToDoSubject(rb, value1, value2, value3, value4, false);

    JSONArray signatureRecords = taskFlowIF.getSignatureRecordByIssueObjKey(issueObjKey, company);
    cont.put("SignatureRecords", signatureRecords);
    // put biaCustomizedTitle
    putBiaTitle(cont, company, rb);
    String message = writeTemplateToString("mail/to_do.worksheet_issue.wm", cont);
    if (isCounterSign) {
      todoSubject = ToDoSubjectUtil.getToDoSubject(rb, value1, value2, value3, value4, false, true);
      // Nothing in this method puts "link" into the context. Any value here is already in the
      // context after the first render. The fallback worksheet link is added only when that value
      // is missing or blank.
      String link = Objects.toString(cont.get("link"), null);
      if (link == null || link.isBlank()) {
        String workSheetTodoLink =
            "ws_edit_issue_todo&objKey="
                + counterSignObj.get("objKey")
                + "&proj_obj_key="
                + workSheet.getWorkSheetObjKey()
                + "&isCounterSign=true";
        cont.put("workSheetTodoLink", workSheetTodoLink);
      }
      message = writeTemplateToString("mail/to_do.counter_sign.wm", cont);
    }
    message = prepareHTMLMailMessage(message, rb, _app.getSystemEmailID());

    String subject = computeEmailSubject(todoSubject, "Task Notification");

    try {
      // The template is rendered and the subject built even when needToSendToDo is false. Only the
      // send itself is skipped. An empty recipient string also skips the send without error.
      if (needToSendToDo && emailTo.length() > 0) {
        // Recipients go only in Bcc with an empty To, so no receiver sees the other addresses.
        MailRecipientInfo receiverInfo = new MailRecipientInfo("", null, emailTo);
        log.info(
            "email worksheet issue todo notification, to => {}, cc => {}, bcc => {}, from => {}, subject => {}",
            receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(),
            receiverInfo.getAppendedBcc(), _app.getSystemEmailID(), subject);
        // Only the subject is converted here, because the message was already wrapped by
        // prepareHTMLMailMessage.
        Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo,
            StringUtil.toHTMLAscii(subject), message);
        log.info("email sent");
      }
    } catch (Exception e) {
      log.warn("Notifier failed to email ToDo due to ", e);
      throw new ServerException("Notifier failed to email ToDo");
    }

  }


}
