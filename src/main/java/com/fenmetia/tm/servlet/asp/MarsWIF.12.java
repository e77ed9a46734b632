package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsActionAuthorizer;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsMeetingAuthorizer;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.MultiValueTreeMap;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.EventIFImpl;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JasperPrint;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * MarsWIF is used to manager mars extension
 */
@Controller
public class MarsWIF
{
  private final Logger _cat = LoggerFactory.getLogger(getClass());

  @Autowired
  @Qualifier("ASP")
  private RequestDispatchManager rm;

  @Autowired
  private ProjectIF projectIF = null;
  @Autowired
  private MarsIF _marsIF = null;
  @Autowired
  private ResourceIF resourceIF = null;
  @Autowired
  private EventIF eventIF = null;
  @Autowired
  private TaskFlowIF taskFlowIF = null;
  @Autowired
  private CompanyIF companyIF;
  @Autowired
  private ObjIF objIF;
  @Autowired
  private WorkSheetIF workSheetIF;
  @Autowired
  private WorkSheetIssueIF workSheetIssueIF;

  /**
   * Download the formal minutes of the selected meetings as one zip of PDF files.
   */
  private void batchDownloadMeetingMinute(WebContext cont) throws ServerException, SkipTemplateException
  {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    HttpLanguage language = TMWMUtil.getLanguage(cont);

    FormSetting fs = new FormSetting(cont.getRequest());

    List<String> meetingInstanceIDList = CtuUtil.makeTokens(fs.getValue("selectGroup"), ",");
    // Keyed by meeting instance ID with the formal minutes key as the value. A duplicate ID in the
    // selection yields one entry. Because this is a HashMap, the zip order does not follow the
    // selection order.
    Map<Integer, Integer> downloadMeetingKeyMap = new HashMap<Integer, Integer>();

    try
    {
      ValidationException ve = new ValidationException();

      if (meetingInstanceIDList.size() == 0)
      {
        ve.addMessage("msg.validation.at_least_select_one_meeting");
      }
      else
      {
        for (String meetingInstanceIDStr : meetingInstanceIDList)
        {
          int instanceID = -1;
          MeetingInstance meetingInstance = null;

          try
          {
            // An ID that does not parse, is zero or less, or names no meeting of this company is
            // skipped without any validation message, so it simply drops out of the download.
            if ((instanceID = Integer.parseInt(meetingInstanceIDStr)) <= 0
              || (meetingInstance = _marsIF.getMeetingInstance(instanceID, company)) == null)
              throw new Exception();
          }
          catch (Exception e)
          {
            continue;
          }

          MeetingInstanceBase meetingInstanceBase = meetingInstance.getMeetingInstanceBase();
          MarsMeetingAuthorizer meetingAuthorizer = MarsMeetingAuthorizer.getInstance(meetingInstance, user);

          if (!meetingAuthorizer.canViewMeetingMinutes())
            ve.addMessage(String.format("%s %s", meetingInstanceBase.getSummary(), rb.getString("msg.validation.mars_can_not_download_not_authorized")));
          else if (meetingInstanceBase.getFormalMMObjKey() > 0)
            downloadMeetingKeyMap.put(instanceID, meetingInstanceBase.getFormalMMObjKey());
          else
            ve.addMessage(String.format("%s %s", meetingInstanceBase.getSummary(), rb.getString("msg.validation.mars_can_not_download_publish_not_yet")));
        }
      }
      // One unauthorized or unpublished meeting cancels the whole download. Nothing has been
      // written to the response yet, so the search page can still be shown.
      if (ve.hasMessage())
        throw ve;
    }
    catch (ValidationException ve)
    {
      rm.forwardRequest(cont, "mars_search_meeting");
      TMWMUtil.setValidationMessages(cont, ve.getMessages());

      FormSetting queryFs = TMWMUtil.getFormSetting(cont);

      // Only meetings that passed the checks stay selected on the search page. The map keys are
      // meeting instance IDs, which matches what the form posts in selectGroup. When there is no
      // form setting, nothing is reselected.
      if (queryFs != null)
        queryFs.putMultiValues("selectGroup", downloadMeetingKeyMap.keySet());

      return;
    }
    catch (Exception e)
    {
      _cat.warn("batch Download Meeting Minute failed! ", e);
      throw new ServerException(e);
    }

    ZipArchiveOutputStream out = null;

    try
    {
      HttpServletResponse response = cont.getResponse();
      // Headers must be set before the output stream is opened and written, or they are ignored
      // once the response is committed.
      response.addHeader("Content-Disposition", "attachment; filename=" + CtuUtil.getEncodingFileName(cont, rb.getString("wm.label.mars_meeting_minute") + ".zip"));
      response.setContentType("application/zip");

      out = new ZipArchiveOutputStream(response.getOutputStream());
      // Entry names come from meeting summaries, so UTF-8 keeps non-ASCII titles readable.
      out.setEncoding("UTF-8");

      for (Integer mmObjKey : downloadMeetingKeyMap.values())
      {
        MeetingMinutes meetingMinutes = _marsIF.getMeetingMinutes(mmObjKey);

        // Minutes that can no longer be loaded are left out of the zip without notice.
        if (meetingMinutes == null)
          continue;

        try
        {
          // Characters not allowed in file names (\ / : * ? " < > |) are stripped from the
          // summary. For example, "Q1/Q2 review" becomes "Q1Q2 review-<meeting date>.pdf". Two
          // meetings with the same summary and date produce the same entry name.
          String pdfName = String.format("%s-%s.pdf", meetingMinutes.getMeetingSummary().replaceAll("[\\\\/:*?\"<>|]", ""), meetingMinutes.getMeetingCtuDate());
          _cat.info("pdfName: {}", pdfName);

          ZipArchiveEntry entry = new ZipArchiveEntry(pdfName);
          out.putArchiveEntry(entry);

          _cat.info("compute jasper report...");

          JasperPrint jasperPrint = _marsIF.exportMeetingMinute(company, language, user, meetingMinutes);
          ByteArrayOutputStream bao = new ByteArrayOutputStream();
          // 6: PDF export
          TMServerUtil.exportJasperReport(bao, jasperPrint, 6, true);

          _cat.info("pdf content size: {}", bao.toByteArray().length);
          // The whole PDF is held in memory before it is copied into the entry.
          IOUtils.copy(new ByteArrayInputStream(bao.toByteArray()), out);
        }
        catch (Exception e)
        {
          // A failed export is only logged, so the remaining minutes are still written. The failed
          // one stays in the zip as an empty or partial entry.
          _cat.warn("batch Download Meeting Minute failed!", e);
        }
        finally
        {
          // Every opened entry has to be closed before the next putArchiveEntry, even when the
          // export failed.
          out.closeArchiveEntry();
        }
      }

      response.setStatus(HttpServletResponse.SC_OK);
    }
    catch (Exception e)
    {
      _cat.warn("batch Download Meeting Minute failed!", e);
      throw new ServerException(e);
    }
    finally
    {
      if (out != null)
      {
        try
        {
          // finish writes the zip central directory. Errors here and on close are swallowed
          // because the response is already committed.
          out.finish();
        }
        catch (Exception e)
        {
        }

        try
        {
          out.close();
        }
        catch (Exception e)
        {
        }
      }
    }

    // Thrown on every successful path so no template is rendered after the zip body.
    throw new SkipTemplateException();
  }

  /**
   * view Mars issue relation
   */
  private void viewMarsIssueRelation(WebContext cont) throws ServerException
  {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
    OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
    // get issue object key

    int issueObjKey = fs.getInt("objKey", getMarsIssuePath(cont));
    // A request without objKey falls back to the issue path cached in the session context.
    Issue issue = _marsIF.getIssue(issueObjKey);

    if (issue == null)
      throw new InvalidParameterServerException("invalid issue path!");

    // The path is cached only after the key resolves to an issue, so an invalid key is never
    // remembered.
    cacheMarsIssuePath(cont, issueObjKey);

    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
    int rootObjType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
    Project proj = null;
    MarsIssueAuthorizer issueAuthorizer = null;

    if (rootObjType == 21)
    {//非專案議題
      // The issue is reloaded as a worksheet issue and replaces the original, so everything below
      // works on the reloaded object.
      issue = workSheetIssueIF.getWorkSheetIssue(issue.getIssueObjKey());
      proj = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
      issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, (WorkSheet) proj, issueToDoOwners, _marsIF, companyIF);
    }
    else if (rootObjType == 1)
    {//專案議題
      proj = projectIF.getProject(company, issue.getRootObjKey());
      issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj, issueToDoOwners, _marsIF, companyIF);
    }
    else
    {
      // For any other root type, the authorizer gets no project.
      issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, null, issueToDoOwners, _marsIF, companyIF);
    }

    if (!issueAuthorizer.canView())
      throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");

    // get issue related meeting discussion list
    List<MeetingDiscussion> relatedMeetingDiscussionList = _marsIF.makeGroupRelatedMeetingDiscussionList(_marsIF.getMeetingDiscussionsByIssue(issue.getIssueObjKey()));

    Map<Integer, List<String>> relatedMeetingDiscussionInfoMap = _marsIF.getRelatedMeetingDiscussionInfoMap(user, relatedMeetingDiscussionList);

    // get issue related work item
    MultiValueTreeMap relatedWorkItemMap = _marsIF.makeGroupRelatedWorkItemList(_marsIF.getRelatedWorkItems(issue.getIssueObjKey()));

    _marsIF.getRelatedWorkItemSummaryMap(company, relatedWorkItemMap);

    // get all discussion mod log
    Map<Integer, List<MarsModLog>> allDiscussionModLogMap = _marsIF.getAllDiscussionModLogMap(relatedMeetingDiscussionList);

    cont.put("issue", issue);
    cont.put("relatedMeetingDiscussionList", relatedMeetingDiscussionList);
    cont.put("relatedMeetingDiscussionInfoMap", relatedMeetingDiscussionInfoMap);
    cont.put("allDiscussionModLogMap", allDiscussionModLogMap);
    cont.put("issueAuthorizer", issueAuthorizer);
    setupMarsIssueMenu(cont);

    // The request's form setting is kept so the page can reuse its parameters.
    TMWMUtil.setFormSetting(cont, fs);

    TMWMUtil.setDisplay(cont, null, "mars_issue_relation", "mars_issue_relation");
  }

  /**
   * do add meeting.
   */
  private void doAddMeeting(WebContext cont) throws ServerException, SkipTemplateException
  {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    EventIFImpl.EventConfiguration conf = null;
    FormSetting fs = TMWMUtil.newFormSetting(cont);

    try
    {
      ValidationException ve = new ValidationException();

      // Attendant and issue rows are rebuilt first so that a redisplayed form after a validation
      // failure still shows them.
      setUsrInputInfo(cont, fs);

      // Forced before checkRepeatSetting reads the form, whatever the user sent.
      fs.put("repeat_until_flag", "1");

      // check meeting process type and belong project
      _marsIF.checkMeetingTypeAndBelongProj(rb, fs, ve);

      // check meeting subject
      BasicValidation.validateStringLength(fs, "summary", rb.getString("wm.label.mars_meeting_subject"), false, 255, ve, rb);

      // check other location
      int meetingRoomKey = fs.getInt("meeting_room_key", 0);
      // A missing room key defaults to 0, and only then is the free-text location validated.
      if (meetingRoomKey == 0)
        BasicValidation.validateStringLength(fs, "other_location", rb.getString("wm.label.mars.meeting_location"), false, 255, ve, rb);

      if (ve.hasMessage())
      {
        throw ve;
      }
      else
        conf = eventIF.checkRepeatSetting(user, fs);
    }
    catch (ValidationException ve)
    {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);

      rm.forwardRequest(cont, "mars_add_meeting");
      return;
    }
    catch (Exception e)
    {
      _cat.warn("do Add Mars Meeting failed! ", e);
      throw new ServerException(e);
    }

    try
    {
      int meetingObjKey = _marsIF.createMeeting(cont, company, user, fs, rb, conf);

      // add default notification setting
      _marsIF.addDefaultMeetingNotification(user, company, meetingObjKey);

      cacheMarsMeetingPath(cont, meetingObjKey);
      // The new meeting becomes the cached path before redirecting, so the overview opens on it.
      rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("mars_meeting_overview_main_page", "msg.done.add_meeting"));

      TMWMUtil.setDisplay(cont, null, "mars_meeting_overview_main_page", null);
    }
    catch (ValidationException ve)
    {
      TMWMUtil.setValidationMessages(cont, ve.getMessages());
      TMWMUtil.setFormSetting(cont, fs);

      rm.forwardRequest(cont, "mars_add_meeting");
      return;
    }
    catch (Exception e)
    {
      _cat.warn("create meeting error: ", e);

      TMWMUtil.setFormSetting(cont, fs);
      TMWMUtil.setValidationMessages(cont, new ValidationException("msg.validation.add_meeting_failed").getMessages());

      rm.forwardRequest(cont, "mars_add_meeting");

      return;
    }
  }

  /**
   * get user input info , convert to Map and set to list
   */
  private void setUsrInputInfo(WebContext cont, FormSetting fs)
  {
    List attendantList = new ArrayList();
    List extAttendantList = new ArrayList();
    List discussionsList = new ArrayList();

    // attendantItem lists row numbers. Each row's fields are read from parameters suffixed with
    // that number.
    List<String> attendantItemList = CtuUtil.makeTokens(fs.getValue("attendantItem"), ",");

    for (String rowNum : attendantItemList)
    {
      Map m = new HashMap();

      // A row without a user key gets -1.
      int userKey = fs.getInt("attendantUserKey_" + rowNum, -1);

      m.put("userKey", userKey);
      m.put("name", fs.getValue("attendantName_" + rowNum));
      m.put("department", fs.getValue("attendantDepartment_" + rowNum));
      m.put("title", fs.getValue("attendantPart_" + rowNum));
      m.put("phone", fs.getValue("attendantWorkPhone_" + rowNum));
      m.put("phone_ext", fs.getValue("attendantPhoneExt_" + rowNum));
      m.put("mobile", fs.getValue("attendantMobile_" + rowNum));
      m.put("email", fs.getValue("attendantEmail_" + rowNum));

      // Rows with a positive user key are internal attendants. Everything else, including 0 and
      // -1, is treated as external.
      if (userKey > 0)
        attendantList.add(m);
      else
        extAttendantList.add(m);
    }

    List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");

    for (String issueObjKey : issueObjKeyList)
    {
      Map m = new HashMap();

      // The key is kept as the raw string from the form and is not parsed.
      m.put("issueObjKey", issueObjKey);
      m.put("projName", fs.getValue("issueProjName_" + issueObjKey));
      m.put("summary", fs.getValue("issueSummary_" + issueObjKey));
      m.put("type", fs.getValue("issueType_" + issueObjKey));
      m.put("owner", fs.getValue("issueOwner_" + issueObjKey));
      m.put("priority", fs.getValue("issuePriority_" + issueObjKey));
      m.put("state", fs.getValue("issueState_" + issueObjKey));
      m.put("planFinish", fs.getValue("issuePlanFinish_" + issueObjKey));

      discussionsList.add(m);
    }

    cont.put("attendantList", attendantList);
    cont.put("extAttendantList", extAttendantList);
    cont.put("discussionsList", discussionsList);
  }

  /**
   * view Mars issue action
   */
  private void viewMarsIssueAction(WebContext cont) throws ServerException
  {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    boolean isLdap = "Y".equalsIgnoreCase(String.valueOf(cont.get("isLdap")));
    OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), user.getOrgType(), isLdap);
    int issueObjKey = fs.getInt("objKey", getMarsIssuePath(cont));
    Issue issue = _marsIF.getIssue(issueObjKey);

    if (issue == null)
      throw new InvalidParameterServerException("invalid issue path!");

    cacheMarsIssuePath(cont, issueObjKey);

    List<UserBrief> issueToDoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
    Project proj = null;

    // Only project issues load a project. For other issues the authorizer gets null.
    if (issue.isProjIssue())
      proj = projectIF.getProject(company, issue.getRootObjKey());

    MarsIssueAuthorizer issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, proj, issueToDoOwners, _marsIF, companyIF);

    if (!issueAuthorizer.canView())
      throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");

    cont.put("issue", issue);
    cont.put("issueAuthorizer", issueAuthorizer);

    Action action = null;
    // When no action matches, the page falls back to listing all actions with their authorizers.
    if (fs.containsKey("actionObjKey"))
      action = issue.getAction(fs.getInt("actionObjKey", -1));

    if (action != null)
    {
      MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(action, issue, user);

      if (!actionAuthorizer.canView())
        throw new AccessViolationServerException("Access deny, user " + user.getUserKey() + " can't view issue");

      cont.put("actionModLogList", _marsIF.getMarsModLogs(action.getActionObjKey()));
      cont.put("actionAuthorizer", actionAuthorizer);
    }
    else
    {
      Map<Integer, MarsActionAuthorizer> actionAuthorizerMap = new HashMap<Integer, MarsActionAuthorizer>();

      for (Action childAction : issue.getActions())
      {
        MarsActionAuthorizer actionAuthorizer = MarsActionAuthorizer.getInstance(childAction, issue, user);
        actionAuthorizerMap.put(childAction.getActionObjKey(), actionAuthorizer);
      }

      cont.put("actionAuthorizerMap", actionAuthorizerMap);
    }

    // The issue type of the issue is expected to exist. No null check is made before reading its
    // processing mode.
    cont.put("actionProcessingMode", _marsIF.getIssueType(issue.getIssueTypeKey()).getActionProcessingMode());
    setupMarsIssueMenu(cont);

    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, "mars_issue_action", "mars_issue_action");
  }
}
