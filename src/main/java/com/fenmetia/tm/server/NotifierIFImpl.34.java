/*
 * Sends notification mail and builds the data for the mail recipient picker of a company.
 * getEmailSelectionList merges active users (grouped by org key), org trees for departments,
 * vendors and customers, and two contact lists into one JSON object. The issue-assignment bodies
 * look up the issue's owner and manager and filter them by call flags, issue-type settings,
 * archive state and active email. They then hand each address to a per-format send method. Each
 * transaction wrapper body boxes its arguments into an array and passes a closure over it, plus a
 * static join-point part, to AnnotationTransactionAspect. The static block must have filled those
 * parts before any wrapper runs.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsBiaTitle;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.dao.AlarmDaoIF;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.daldator.jdring.AlarmEntry;
import com.daldator.jdring.AlarmManager;
import jakarta.mail.internet.MimeUtility;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.webmacro.Context;

@Service
public class NotifierIFImpl implements NotifierIF {
  // 於類別的靜態初始化中指定
  private final static Logger log;

  @Autowired
  private Application _app;

  @Autowired
  private AlarmDaoIF AlarmDao;

  @Autowired
  private MarsIF marsIF;

  @Autowired
  private OrganizationIF organizationIF;

  @Autowired
  private ProjectIF projectIF;

  @Autowired
  private UserIF userIF;

  @Autowired
  private TaskIF taskIF;

  /**
   * Starts as null and nothing in this class assigns it; removeAlarm_aroundBody8 dereferences it
   * only after a cached entry is found, so it must be set before any alarm is cached.
   */
  private AlarmManager _alarmManager = null;

  /**
   * Each static part records one public method's signature: name, parameter types and names,
   * declared exceptions and return type. Its matching transaction wrapper hands it to the aspect.
   */
  private static JoinPoint.StaticPart ajc$tjp_4;
  private static JoinPoint.StaticPart ajc$tjp_5;
  private static JoinPoint.StaticPart ajc$tjp_6;
  private static JoinPoint.StaticPart ajc$tjp_7;
  private static JoinPoint.StaticPart ajc$tjp_8;
  private static JoinPoint.StaticPart ajc$tjp_9;

  static {
    log = LoggerFactory.getLogger(NotifierIFImpl.class);
    // Builds every join-point static part for this class in one place, right after the logger, so
    // all of them exist before the first wrapper call.
    Factory factory = new Factory("NotifierIFImpl.java", NotifierIFImpl.class);
    ajc$tjp_4 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "removeAlarm", "com.fenmetia.tm.server.NotifierIFImpl",
        "int:int:int",
        "alarmType:objKey:condObjKey", "", "void"), 796);
    ajc$tjp_5 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "createAlarmInDB", "com.fenmetia.tm.server.NotifierIFImpl",
        "int:int:int",
        "companyKey:alarmType:objKey", "", "void"), 5527);
    ajc$tjp_6 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "deleteAlarmFromDB", "com.fenmetia.tm.server.NotifierIFImpl",
        "int:int",
        "alarmType:objKey", "com.fenmetia.framework.common.ServerException", "void"), 5535);
    ajc$tjp_7 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "emailMarsIssueAssignNotification", "com.fenmetia.tm.server.NotifierIFImpl",
        "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Project:int:boolean:boolean",
        "company:assignedBy:project:issueObjKey:isSendMarsIssueOwnerMail:isSendMarsIssueRspMgrMail",
        "com.fenmetia.framework.common.ServerException", "void"), 10816);
    ajc$tjp_8 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "emailWorksheetIssueAssignNotification", "com.fenmetia.tm.server.NotifierIFImpl",
        "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.WorkSheet:int:boolean:boolean",
        "company:assignedBy:worksheet:issueObjKey:isSendMarsIssueOwnerMail:isSendMarsIssueRspMgrMail",
        "com.fenmetia.framework.common.ServerException", "void"), 10861);
    ajc$tjp_9 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "emailMarsActionAssignNotification", "com.fenmetia.tm.server.NotifierIFImpl",
        "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:int",
        "company:user:parentIssueObjKey:actionObjKey", "com.fenmetia.framework.common.ServerException", "void"), 11039);
  }

  /**
   * 寄信至客服信箱；未設定客服信箱時改用系統信箱
   */
  @Override
  public void emailCustomerService(String subject, String message) {

    try {
      // The chosen address serves as both the sender and the only To recipient, so the mail goes
      // to the same mailbox it claims to come from.
      String from = _app.getCustomerServiceEmail() != null ? _app.getCustomerServiceEmail() : _app.getSystemEmailID();
      MailRecipientInfo receiverInfo = new MailRecipientInfo(from, null, null);

      // The subject becomes a UTF-8 Base64 MIME encoded-word, for example "Hi" becomes
      // "=?UTF-8?B?SGk=?=", before it passes through toHTMLAscii; the body goes through
      // toHTMLAscii only.
      Mailer.sendHtmlMail(from, "System Admin", receiverInfo, StringUtil.toHTMLAscii(MimeUtility.encodeWord(subject, "UTF-8", "B")),
          StringUtil.toHTMLAscii(message));
    } catch (Exception e) {
      // Any failure, including a missing address or a mail error, is swallowed without the stack
      // trace, so callers never learn that the mail was not sent.
      log.error("fail to email customer service");
    }
  }

  /**
   * Yields one JSON object per contact, in list order. An empty list gives an empty array, and a
   * null list throws NullPointerException from the for-each loop.
   */
  public JSONArray createContactJSON(List<Contact> contacts) {

    JSONArray output = new JSONArray();
    for (Contact c : contacts) {
      JSONObject con = new JSONObject();
      con.put("name", c.getContactName());
      con.put("key", c.getContactKey());
      con.put("emails", c.getEmails());

      output.put(con);
    }
    return output;
  }

  /**
   * 取得 mail 選單資料
   * {"departments": jsonarray, 
   * "vendors": jsonarray, 
   * "customers": jsonarray, 
   * "systemContacts": [{"name":..., "key":..., "emails":...}], 
   * "userContacts": [{"name":..., "key":..., "emails":...}]
   * }
   */
  @Override
  public JSONObject getEmailSelectionList(Company company, User currentUser, boolean showAll) throws ServerException {

    // 1. 取得所有未停用的用戶
    // 如果 showAll 為 true，則顯示所有；否則只取有 Email 的用戶
    List<UserBrief> allUsers = userIF.getUserBriefsByCompanyKey(company.getCompanyKey()).stream()
        .filter(u -> !u.isSuspended())
        .filter(u -> showAll || (u.getEmail() != null && !u.getEmail().isEmpty()))
        // 使用 UserIF 提供的預設比較器進行排序
        .sorted(userIF.getDefaultUserComparator())
        .collect(Collectors.toList());

    // 2. 建立 Map <OrgKey, List<UserBrief>> 進行分組對應
    Map<Integer, List<UserBrief>> users = new HashMap<>();
    // The loop walks the already sorted list, so each org bucket keeps the comparator order; users
    // A(org 3), B(org 5), C(org 3) give {3:[A,C], 5:[B]}.
    for (UserBrief u : allUsers) {
      // computeIfAbsent 會在 key 不存在時建立新的 List，確保後續 add 不會發生 NPE
      users.computeIfAbsent(u.getOrgKey(), k -> new ArrayList<>()).add(u);
    }

    // 3. 取得各類型單位資料
    List departments = organizationIF.getDepartments(company.getCompanyKey());
    List vendors = organizationIF.getVendors(company.getCompanyKey());
    List customers = organizationIF.getCustomers(company.getCompanyKey());

    // 4. 使用 OrgTreeNodeHelper 建立含人員資料的層級樹狀結構
    JSONObject selectionList = new JSONObject();
    // The same users map goes to all three tree builds, so a user's org key alone decides which
    // tree, if any, can show that user.
    selectionList.put("departments", OrgTreeNodeHelper.createOrgTree(departments, 0, users));
    selectionList.put("vendors", OrgTreeNodeHelper.createOrgTree(vendors, 0, users));
    selectionList.put("customers", OrgTreeNodeHelper.createOrgTree(customers, 0, users));

    // 5. 取得聯絡人資料
    List<Contact> systemContacts = this.userIF.getUserContactList(company, true, null);
    // System contacts are asked for with true and no user; personal contacts with false and the
    // current user.
    List<Contact> userContacts = this.userIF.getUserContactList(company, false, currentUser);

    selectionList.put("systemContacts", createContactJSON(systemContacts));
    selectionList.put("userContacts", createContactJSON(userContacts));

    return selectionList;
  }

  /**
   * Returns the WBS location of an issue or a task. It returns "" for any other objType, for a
   * null or empty location, and when any exception occurs. A null objType makes the string switch
   * throw NullPointerException, which the catch also turns into "".
   */
  private String getIssueParentObjInfo(String objType, int companyKey, int objKey, CtuResourceBundle rb) {
    String parentObjInfo = "";
    try {
      switch (objType) {
        case "issue": {
          Issue issue = marsIF.getIssue(objKey);
          String issueWBSLocation = issue.getWBSLocation();
          if (issueWBSLocation != null && issueWBSLocation.length() > 0) {
            parentObjInfo = issueWBSLocation;
            if (parentObjInfo.contains("cross_proj_doc_holder")) {
              // String.replace swaps every occurrence of the placeholder for the localized
              // document-base label from the sender's resource bundle.
              parentObjInfo = parentObjInfo.replace("cross_proj_doc_holder", rb.getString("wm.label.doc_base"));

            }
          }
          break;
        }
        case "task": {
          TaskBase taskBase = taskIF.getTaskBase(companyKey, objKey);
          String taskBaseWBSLocation = taskBase.getWBSLocation();
          if (taskBaseWBSLocation != null && taskBaseWBSLocation.length() > 0) {
            parentObjInfo = taskBaseWBSLocation;
          }
          break;
        }
        default:
          break;
      }
    } catch (Exception e) {
      log.error("fail to getIssueParentObjInfo: ", e);
    }
    return parentObjInfo;
  }

  /**
   * 添加「寄件者資訊」、「不回覆」以及在系統中檢視 Issue 的連結
   * 
   * @param projectOrWorkSheet
   *          判斷字串 "project" or "worksheet"
   */
  private String addEmailSenderInformationAndViewIssueInSystemLink(User emailSender, String emailSubject, String projectOrWorkSheet, Context cont, Company company,
      Issue issue) {

    // Labels come from the sender's resource bundle, so the footer text uses the sender's
    // language, not the recipient's.
    CtuResourceBundle rb = emailSender.getResourceBundle();
    String sentFromUserName = rb.getString("email.information.sentFromUserName");
    String sentFromUserEmail = rb.getString("email.information.sentFromUserEmail");
    String doNotReply = rb.getString("email.information.doNotReply");
    String viewIssueInSystem = rb.getString("email.information.viewIssueInSystem");

    String userName = emailSender.getUserName();
    String userActiveEmail = emailSender.getActiveEmail();

    StringBuilder sb = new StringBuilder();

    sb.append(sentFromUserName).append("  ").append(escapeHtml(userName)).append("<br>");
    if (userActiveEmail != null) {
      // URLEncoder turns spaces into "+", which a mail client would show literally, so they become
      // %20. A real "+" in the subject was already encoded as %2B and stays intact; "A B" ends up
      // as "A%20B" after the encoded prefix.
      String mailSubject = URLEncoder.encode("【Re】：" + emailSubject, StandardCharsets.UTF_8).replace("+", "%20");
      userActiveEmail = String.format("""
          <a href="mailto:%s?subject=%s">
            %s
          </a>""", escapeHtml(userActiveEmail), escapeHtml(mailSubject), escapeHtml(userActiveEmail));
      sb.append(sentFromUserEmail).append("  ").append(userActiveEmail).append("<br>");
    }
    sb.append(doNotReply).append("<br>").append("<hr>").append("<br>"); // 分隔線區分主要信件文字內容

    StringBuilder linkBuilder = new StringBuilder();
    // A null projectOrWorkSheet throws NullPointerException here. A value other than "project" or
    // "worksheet" leaves linkBuilder empty, giving an anchor with an empty href. The context must
    // hold "HTTPS", or toString() throws.
    if (projectOrWorkSheet.equals("project")) {
      linkBuilder.append(cont.get("HTTPS").toString());
      // With company key 12 and issue key 345 this appends
      // "/view?cmd=mars_checkout_issue_detail&pkey=12&objKey=345" to the HTTPS base. The worksheet
      // branch puts the company key in wsaKey instead.
      linkBuilder.append(String.format("/%s?cmd=%s&pkey=%d&objKey=%d", "view", "mars_checkout_issue_detail", company.getCompanyKey(), issue.getIssueObjKey()));
    } else if (projectOrWorkSheet.equals("worksheet")) {
      linkBuilder.append(cont.get("HTTPS").toString());
      linkBuilder.append(String.format("/%s?cmd=%s&wsaKey=%d&objKey=%d", "view", "ws_view_issue_detail", company.getCompanyKey(), issue.getIssueObjKey()));

    }

    // Only the issue type is escaped here; the link and the bundle label are inserted as they are.
    sb.append(String.format("""
        <a href="%s" target="_blank">%s 【%s】</a>
        """, linkBuilder, viewIssueInSystem, escapeHtml(issue.getIssueType())));
    return sb.toString();
  }

  /**
   * Escapes both quote kinds, so the result can sit inside single- or double-quoted attribute
   * values. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null becomes "null".
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuilder out = new StringBuilder(s.length());
    // Every character is handled on its own, so input that is already escaped is escaped again:
    // "&amp;" becomes "&amp;amp;".
    for (char ch : s.toCharArray()) {
      switch (ch) {
        case '&' -> out.append("&amp;");
        case '<' -> out.append("&lt;");
        case '>' -> out.append("&gt;");
        case '"' -> out.append("&quot;");
        case '\'' -> out.append("&#39;");
        default -> out.append(ch);
      }
    }
    return out.toString();
  }

  /**
   * 依狀態設定，從專案取得負責人、管理者、作業成員、瀏覽者 的 email 及 key
   */
  @Override
  public void computeChangeTaskFlowStateOfProjectTeamRole(Company company, int projectKey, StateInstance stateInstance, Set<String> emails, Set<Integer> userKeys) throws ServerException {

    // Results are added to the caller's sets rather than returned, so a user in several notified
    // roles still appears once in each set.
    ProjTeam projTeam = projectIF.getProjTeam(company, projectKey);

    // 負責人、管理者、作業成員、瀏覽者 依序對應角色代碼 e、m、w、b
    boolean[] notify = { stateInstance.toNotifyProjOwner(), stateInstance.toNotifyProjManagers(), stateInstance.toNotifyProjWorkers(), stateInstance.toNotifyProjBrowsers() };
    // Position i in tags must match position i in notify; reordering one without the other would
    // notify the wrong role.
    List<String> tags = List.of("e", "m", "w", "b");
    for (int i = 0; i < tags.size(); i++) {
      if (notify[i]) {
        for (User user : projTeam.getUsersByPRole(tags.get(i))) {
          // A user without an active email still has the user key added, so userKeys can hold more
          // entries than emails.
          if (user.hasActiveEmail()) {
            emails.add(user.getActiveEmail());
          }
          userKeys.add(user.getUserKey());
        }
      }
    }

  }

  private void mailDebugLog(MailRecipientInfo recipientInfo, String logInfo, String from, String subject, String message) {
    // The whole log text, including the full message body, is built only when debug is enabled, so
    // nothing is concatenated otherwise.
    if (log.isDebugEnabled()) {
      log.debug(new StringBuilder()
          .append(logInfo)
          .append("\nto (收件者) => ").append(recipientInfo.getAppendedTo())
          .append("\ncc (副本) => ").append(recipientInfo.getAppendedCc())
          .append("\nbcc (密件副本) => ").append(recipientInfo.getAppendedBcc())
          .append("\nfrom =>").append(from)
          .append("\nsubject => ").append(subject)
          .append("\nbody => ").append(message)
          .toString());
    }
  }

  /**
   * Bodies 0 and 4 are identical, as are 2 and 6: each forwards to the public method on target and
   * ignores self and joinPoint. Any Throwable from deleteAlarmFromDB goes through rethrow$.
   */
  static final void deleteAlarmFromDB_aroundBody0(NotifierIFImpl self, NotifierIFImpl target, int alarmType, int objKey, JoinPoint joinPoint) {
    try {
      target.deleteAlarmFromDB(alarmType, objKey);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  static final void removeAlarm_aroundBody2(NotifierIFImpl self, NotifierIFImpl target, int alarmType, int objKey, int condObjKey, JoinPoint joinPoint) {
    target.removeAlarm(alarmType, objKey, condObjKey);
  }

  static final void deleteAlarmFromDB_aroundBody4(NotifierIFImpl self, NotifierIFImpl target, int alarmType, int objKey, JoinPoint joinPoint) {
    try {
      target.deleteAlarmFromDB(alarmType, objKey);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  static final void removeAlarm_aroundBody6(NotifierIFImpl self, NotifierIFImpl target, int alarmType, int objKey, int condObjKey, JoinPoint joinPoint) {
    target.removeAlarm(alarmType, objKey, condObjKey);
  }

  /**
   * removeAlarm 的本體：從 AlarmManager 及快取中移除對應的 alarm
   */
  static final void removeAlarm_aroundBody8(NotifierIFImpl notifier, int alarmType, int objKey, int condObjKey, JoinPoint joinPoint) {
    // The alarm ID is built from all three keys, so the cache lookup needs the same condObjKey
    // used when the alarm was cached. With no cached entry nothing is removed, even if the manager
    // still holds a matching alarm.
    String alarmID = Alarm.makeAlarmID(alarmType, objKey, condObjKey);
    AlarmEntry entry = notifier.getCachedAlarmEntry(alarmID);
    if (entry != null) {
      notifier._alarmManager.removeAlarm(entry);
      notifier.deleteAlarmFromCache(alarmID);
    }
  }

  // 以交易切面包覆 removeAlarm
  static final void removeAlarm_aroundBody10(NotifierIFImpl notifier, int alarmType, int objKey, int condObjKey, JoinPoint joinPoint) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    // The array holds the instance first, then each int boxed through Conversions, then the join
    // point, so its length is the parameter count plus two.
    Object[] args = new Object[5];
    args[0] = notifier;
    args[1] = Conversions.intObject(alarmType);
    args[2] = Conversions.intObject(objKey);
    args[3] = Conversions.intObject(condObjKey);
    args[4] = joinPoint;
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(notifier, new NotifierIFImpl$AjcClosure9(args), ajc$tjp_4);
  }

  /**
   * createAlarmInDB 的本體：先刪除同類型舊的 alarm 再新增
   */
  static final void createAlarmInDB_aroundBody12(NotifierIFImpl notifier, int companyKey, int alarmType, int objKey, JoinPoint joinPoint) {
    // The delete call gets only the type and object key, not companyKey. The create call always
    // passes 0 for its two middle arguments.
    notifier.AlarmDao.deleteAlarm(alarmType, objKey);
    notifier.AlarmDao.createAlarm(alarmType, objKey, 0, 0, companyKey);
  }

  // 以交易切面包覆 createAlarmInDB
  static final void createAlarmInDB_aroundBody14(NotifierIFImpl notifier, int companyKey, int alarmType, int objKey, JoinPoint joinPoint) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[5];
    args[0] = notifier;
    args[1] = Conversions.intObject(companyKey);
    args[2] = Conversions.intObject(alarmType);
    args[3] = Conversions.intObject(objKey);
    args[4] = joinPoint;
    // ajc$tjp_5 describes createAlarmInDB, so the aspect reads the transaction settings from that
    // method's signature.
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(notifier, new NotifierIFImpl$AjcClosure13(args), ajc$tjp_5);
  }

  /**
   * deleteAlarmFromDB 的本體
   */
  static final void deleteAlarmFromDB_aroundBody16(NotifierIFImpl notifier, int alarmType, int objKey, JoinPoint joinPoint) {
    // The DAO call runs inside the transaction opened by deleteAlarmFromDB_aroundBody18; any
    // exception propagates unchanged.
    notifier.AlarmDao.deleteAlarm(alarmType, objKey);
  }

  // 以交易切面包覆 deleteAlarmFromDB
  static final void deleteAlarmFromDB_aroundBody18(NotifierIFImpl notifier, int alarmType, int objKey, JoinPoint joinPoint) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[4];
    args[0] = notifier;
    args[1] = Conversions.intObject(alarmType);
    args[2] = Conversions.intObject(objKey);
    args[3] = joinPoint;
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(notifier, new NotifierIFImpl$AjcClosure17(args), ajc$tjp_6);
  }

  /**
   * emailMarsIssueAssignNotification 的本體：依設定寄送指派通知給 Issue 負責人及管理者，
   * 有預計完成日時寄 Outlook 格式，否則寄 HTML 格式
   */
  static final void emailMarsIssueAssignNotification_aroundBody20(NotifierIFImpl notifier, Company company, User user, Project proj, int issueObjKey, boolean allowOwnerMail,
      boolean allowManagerMail, JoinPoint joinPoint) {
    try {
      // When both flags are false the method returns before any lookup, so no database or user
      // calls happen.
      if (!allowOwnerMail && !allowManagerMail) {
        return;
      }
      Issue issue = notifier.marsIF.getIssue(issueObjKey);
      // A missing issue ends the call silently, without mail or error.
      if (issue == null) {
        return;
      }
      CtuResourceBundle rb = user.getResourceBundle();
      Map<String, String> emailToMap = new HashMap<>();
      User owner = notifier.userIF.getUserByUserKey(company, issue.getOwnerKey());
      User manager = notifier.userIF.getUserByUserKey(company, issue.getManagerKey());
      MarsSetting marsSetting = notifier.marsIF.getMarsSetting(company.getCompanyKey(), issue.getIssueTypeKey());
      MarsBiaTitle biaTitle = notifier.newBiaTitle(company, rb, issue.getIssueTypeKey());
      // The owner gets mail only when the call flag, the issue-type setting, existence, a
      // non-archived state and an active email all hold. The manager below needs the same five
      // checks.
      if (allowOwnerMail && marsSetting.notifyIssueOwner() && owner != null && !owner.isArchived() && owner.hasActiveEmail()) {
        emailToMap.put(biaTitle.or(6003, "wm.label.mars_issue_owner"), owner.getActiveEmail());
      }
      if (allowManagerMail && marsSetting.notifyIssueManager() && manager != null && !manager.isArchived() && manager.hasActiveEmail()) {
        // Labels are the map keys, so if the owner and manager labels are equal, the manager's
        // address replaces the owner's and only one mail goes out.
        emailToMap.put(biaTitle.or(6004, "wm.label.mars_issue_manager"), manager.getActiveEmail());
      }
      // HashMap gives no fixed key order, so the owner mail may be sent before or after the
      // manager mail. The same person in both roles gets two mails under different labels.
      for (String emailToMapKey : emailToMap.keySet()) {
        String email = emailToMap.get(emailToMapKey);
        if (email != null && !email.isBlank()) {
          // An issue with a planned finish date gets the Outlook-format mail and continue skips
          // the HTML send. Without that date only the HTML mail is sent.
          if (issue.getPlanFinish() != null) {
            notifier.doSentMarsIssueAssignOutlookMail(company, user, proj, issue, rb, emailToMapKey, email);
            continue;
          }
          notifier.doSentMarsIssueAssignHtmlMail(company, user, proj, issue, rb, emailToMapKey, email);
        }
      }
    } catch (Throwable thrown) {
      // Any Throwable from the lookups or sends, ServerException included, leaves through rethrow$
      // instead of being logged here.
      throw rethrow$(thrown);
    }
  }

  // 以交易切面包覆 emailMarsIssueAssignNotification
  static final void emailMarsIssueAssignNotification_aroundBody22(NotifierIFImpl notifier, Company company, User user, Project project, int issueObjKey, boolean allowOwnerMail,
      boolean allowManagerMail, JoinPoint joinPoint) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    // Eight slots: the instance, the six method arguments with the int and both booleans boxed
    // through Conversions, and the join point last.
    Object[] args = new Object[8];
    args[0] = notifier;
    args[1] = company;
    args[2] = user;
    args[3] = project;
    args[4] = Conversions.intObject(issueObjKey);
    args[5] = Conversions.booleanObject(allowOwnerMail);
    args[6] = Conversions.booleanObject(allowManagerMail);
    args[7] = joinPoint;
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(notifier, new NotifierIFImpl$AjcClosure21(args), ajc$tjp_7);
  }

  /**
   * emailWorksheetIssueAssignNotification 的本體：依設定寄送指派通知給 Issue 負責人及管理者
   */
  static final void emailWorksheetIssueAssignNotification_aroundBody24(NotifierIFImpl notifier, Company company, User user, WorkSheet workSheet, int issueObjKey,
      boolean allowOwnerMail, boolean allowManagerMail, JoinPoint joinPoint) {
    // Follows the same filters as the project variant, but every address gets the worksheet HTML
    // mail whether or not a planned finish date is set.
    try {
      if (!allowOwnerMail && !allowManagerMail) {
        return;
      }
      Issue issue = notifier.marsIF.getIssue(issueObjKey);
      if (issue == null) {
        return;
      }
      CtuResourceBundle rb = user.getResourceBundle();
      Map<String, String> emailToMap = new HashMap<>();
      User owner = notifier.userIF.getUserByUserKey(company, issue.getOwnerKey());
      User manager = notifier.userIF.getUserByUserKey(company, issue.getManagerKey());
      MarsSetting marsSetting = notifier.marsIF.getMarsSetting(company.getCompanyKey(), issue.getIssueTypeKey());
      MarsBiaTitle biaTitle = notifier.newBiaTitle(company, rb, issue.getIssueTypeKey());
      if (allowOwnerMail && marsSetting.notifyIssueOwner() && owner != null && !owner.isArchived() && owner.hasActiveEmail()) {
        emailToMap.put(biaTitle.or(6003, "wm.label.mars_issue_owner"), owner.getActiveEmail());
      }
      if (allowManagerMail && marsSetting.notifyIssueManager() && manager != null && !manager.isArchived() && manager.hasActiveEmail()) {
        emailToMap.put(biaTitle.or(6004, "wm.label.mars_issue_manager"), manager.getActiveEmail());
      }
      // As in the project variant, equal labels collapse the two recipients into one, and send
      // order follows the HashMap's key order.
      for (String emailToMapKey : emailToMap.keySet()) {
        String email = emailToMap.get(emailToMapKey);
        if (email != null && !email.isBlank()) {
          notifier.doSentWorksheetIssueAssignHtmlMail(company, user, workSheet, issue, rb, emailToMapKey, email);
        }
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  // 以交易切面包覆 emailWorksheetIssueAssignNotification
  static final void emailWorksheetIssueAssignNotification_aroundBody26(NotifierIFImpl notifier, Company company, User user, WorkSheet sheet, int issueObjKey, boolean allowOwnerMail,
      boolean allowManagerMail, JoinPoint joinPoint) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[8];
    args[0] = notifier;
    args[1] = company;
    args[2] = user;
    args[3] = sheet;
    args[4] = Conversions.intObject(issueObjKey);
    args[5] = Conversions.booleanObject(allowOwnerMail);
    args[6] = Conversions.booleanObject(allowManagerMail);
    args[7] = joinPoint;
    // ajc$tjp_8 carries the worksheet method's signature, which declares ServerException, for the
    // aspect to use.
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(notifier, new NotifierIFImpl$AjcClosure25(args), ajc$tjp_8);
  }

  static final void emailMarsActionAssignNotification_aroundBody28(NotifierIFImpl notifier, Company company, User user, int parentIssueObjKey, int actionObjKey,
      JoinPoint joinPoint) {}

  // 以交易切面包覆 emailMarsActionAssignNotification
  static final void emailMarsActionAssignNotification_aroundBody30(NotifierIFImpl notifier, Company company, User user, int parentIssueObjKey, int actionObjKey,
      JoinPoint joinPoint) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    // Six slots: the instance, company, user, the two boxed int keys and the join point.
    Object[] args = new Object[6];
    args[0] = notifier;
    args[1] = company;
    args[2] = user;
    args[3] = Conversions.intObject(parentIssueObjKey);
    args[4] = Conversions.intObject(actionObjKey);
    args[5] = joinPoint;
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(notifier, new NotifierIFImpl$AjcClosure29(args), ajc$tjp_9);
  }
}
