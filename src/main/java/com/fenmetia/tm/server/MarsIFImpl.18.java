/*
 * Searches meetings and minutes by building SQL filter fragments from form input and handing them
 * as Literal values to MarsDao, and also stores, loads and groups MarsReport definitions. In
 * searchMeetingsAndMinutes, full-text hits on the summary and on discussions and issues first
 * narrow the meeting instance ids. Date, attendant, classification and project conditions are then
 * appended before one DAO query runs. The transactional methods build a JoinPoint from a static
 * part and its arguments and run their body through TransRetryAspect.annoteAboveMethod.
 * saveMarsReport picks update or insert by whether the report already has a positive key.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF,
    ConfigurableObject {

  static final Logger LOGGER;

  /**
   * Every query in this class goes through this DAO; the filter methods pass their built WHERE
   * fragments to it wrapped in Literal.
   */
  @Autowired
  private MarsDaoIF MarsDao;

  /**
   * Supplies new report keys from the "task_report_key" sequence when saveMarsReport inserts.
   */
  @Autowired
  private GenKey genKey;

  /**
   * Builds the user-key IN clauses for the attendant, host and recorder filters in
   * searchMeetingsAndMinutes.
   */
  @Autowired
  private DBUtil dbUtil;

  /**
   * Each static part describes one transactional method and is passed, with that call's arguments,
   * to Factory.makeJP before the retry aspect runs.
   */
  private static JoinPoint.StaticPart ajc$tjp_237;
  private static JoinPoint.StaticPart ajc$tjp_239;
  private static JoinPoint.StaticPart ajc$tjp_241;
  private static JoinPoint.StaticPart ajc$tjp_244;
  private static JoinPoint.StaticPart ajc$tjp_246;

  /**
   * Keeps only the instances in searchRange whose ids the DAO returns as searchable for this
   * company and user, in searchRange order.
   */
  private List<MeetingInstanceBase> getCanSearchMeetingInstance(User user, Company company, List<MeetingInstanceBase> searchRange) {
    // Null or empty input comes back unchanged, so no query runs with an empty IN list.
    if (searchRange == null || searchRange.size() == 0) {
      return searchRange;
    } else {
      StringBuilder extraWhereBuffer = new StringBuilder();
      for (MeetingInstanceBase meetingInstance : searchRange) {
        extraWhereBuffer.append(",").append(meetingInstance.getInstanceID());
      }

      // Each id was appended with a leading comma, so the first comma is removed: ids 4 and 9 give
      // "4,9" and the filter " AND mi.meeting_instance_id in (4,9) ".
      String extraWhere = extraWhereBuffer.toString().replaceFirst(",", "");
      extraWhere = " AND mi.meeting_instance_id in (" + extraWhere + ") \n ";

      List canSearchMeetingInstanceIdList = MarsDao.findCanSearchMeetingInstanceIdList(company.getCompanyKey(), user.getUserKey(), new Literal(extraWhere));


      // Filters the original objects instead of reloading them, so the caller's instances come
      // back as they were passed.
      List result = new ArrayList();
      for (MeetingInstanceBase mi : searchRange) {
        if (canSearchMeetingInstanceIdList.contains(mi.getInstanceID())) {
          result.add(mi);
        }
      }
      return result;
    }
  }

  @Override
  public void validationMarsSearchMeeting(CtuResourceBundle rb, FormSetting fs) throws ValidationException {
    ValidationException ve = new ValidationException();
    // Dates are checked only for advanced search (query_type 1); any other value, including a
    // missing one read as 0, passes with no checks.
    int queryType = fs.getInt("query_type", 0);
    boolean isAdvancedSearch = (queryType == 1);
    if (isAdvancedSearch) {
      boolean validate = BasicValidation.validateDate(fs, "from_meeting_date", rb.getString("wm.label.mars_meeting_date"), true, false, ve);
      if (validate) {
        // The end date is checked only when the start date passed, so at most one date error is
        // recorded and the shared meeting_date label is marked once.
        validate = BasicValidation.validateDate(fs, "to_meeting_date", rb.getString("wm.label.mars_meeting_date"), true, false, ve);
      }
      if (!validate) {
        fs.markLabel("meeting_date");
      }
    }

    // Errors are collected in ve and thrown together; with none the method returns normally.
    if (ve.hasMessage()) {
      throw ve;
    }
  }

  @Override
  public List<MeetingInstanceBase> searchMeetingsAndMinutes(Company company, FormSetting fs) throws ServerException {
    // Each condition is added as its own " AND ..." line, so the DAO query must already hold a
    // WHERE clause for this fragment to follow.
    StringBuilder extraWhere = new StringBuilder();

    int queryType = fs.getInt("query_type", 0);
    boolean isAdvancedSearch = (queryType == 1);

    // A company with none of the PM, AM or WM modules sees only meetings whose proj_obj_key is 0.
    if (! company.hasPMModule() && ! company.hasAMModule() && !company.hasWMModule()) {
      extraWhere.append(" AND m.proj_obj_key = 0 ").append(" \n ");
    }

    extraWhere.append(" AND m.is_cancelled_flag = 'N' ").append(" \n ");

    // Returning null here and below means no meeting can match, which differs from the empty list
    // the DAO might return.
    Set<Integer> instanceIds = new HashSet<>();
    String subject = fs.getValue("summary");
    if (subject.trim().length() > 0) {
      List<CtuSearchDocument> searchDocs = this.searchMeetingInstanceFromLucene(company, subject);

      for (CtuSearchDocument document : searchDocs) {
        instanceIds.add(document.getObjKey());
      }
      if (instanceIds.size() > 0) {
        // The list starts with 0 so each id can be written with a leading comma; hits 12 and 30
        // give " in ( 0 , 12, 30 ) ".
        extraWhere.append(" AND m.meeting_instance_id in ( 0 ").append(" \n ");
        for (int instanceId : instanceIds) {
          extraWhere.append(", ").append(instanceId);
        }
        extraWhere.append(" ) ").append(" \n ");
      } else {
        return null;
      }
    }

    // The set is reused for the discussion search, so ids from the summary search must not carry
    // over into it.
    instanceIds.clear();
    Set<Integer> meetingObjKeys = new HashSet<>();
    String searchDiscussionKeyword = fs.getValue("issue_and_resolution");
    // The discussion and issue keyword is used only in advanced search; a basic search ignores it.
    if (isAdvancedSearch && searchDiscussionKeyword.trim().length() > 0) {
    	List<CtuSearchDocument> searchDocs = this.searchMeetingDiscussionsFromLucene(company, searchDiscussionKeyword);
    	for (CtuSearchDocument document : searchDocs) {
          // Discussion hits add their parent key, which is used as a meeting instance id.
          instanceIds.add(document.getParentObjKey());
        }
        searchDocs = this.searchIssuesFromLucene(company, searchDiscussionKeyword);
        if (searchDocs.size() > 0) {
          List<Integer> issueObjKeyList = new ArrayList<>();
          for (CtuSearchDocument document : searchDocs) {
            issueObjKeyList.add(document.getObjKey());
          }
          // Matching issues are mapped to discussions; each discussion holds an instance id when
          // positive and otherwise adds its meeting key.
          List<MeetingDiscussion> discussionList = findMeetingDiscussionByIssueObjKeys(issueObjKeyList);
          for (MeetingDiscussion md : discussionList) {
            if (md.getMeetingInstanceID() > 0) {
              instanceIds.add(md.getMeetingInstanceID());
            } else {
              meetingObjKeys.add(md.getMeetingObjKey());
            }
          }
        }
      if (instanceIds.size() > 0) {
        // This opens a parenthesis that stays open so the meeting-key list can join it with OR;
        // the closing one is added after both lists.
        extraWhere.append(" AND ( m.meeting_instance_id in ( 0 ").append(" \n ");
        for (int instanceId : instanceIds) {
          extraWhere.append(", ").append(instanceId);
        }
        extraWhere.append(" ) ").append(" \n ");
      }
      if (meetingObjKeys.size() > 0) {
        // If no instance id was found, the meeting-key list opens the parenthesis itself; for
        // instance ids {5} and meeting keys {9} the result is " AND ( m.meeting_instance_id in ( 0
        // , 5 ) OR m.meeting_obj_key in ( 0 , 9 ) ) ".
        if (instanceIds.size() == 0) {
        	extraWhere.append(" AND ( m.meeting_obj_key in ( 0 ").append(" \n ");
        } else {
        	extraWhere.append(" OR m.meeting_obj_key in ( 0 ").append(" \n ");
        }
        for (int meetingObjKey : meetingObjKeys) {
          extraWhere.append(", ").append(meetingObjKey);
        }
        extraWhere.append(" ) ").append(" \n ");
      }
      // With neither list filled, no parenthesis was opened and no meeting can match, so the
      // method returns null before the closing one is added.
      if (instanceIds.size() <= 0 && meetingObjKeys.size() <= 0) {
        return null;
      }
      extraWhere.append(" ) \n");
    }

    String meetingDateFrom = fs.getValue("from_meeting_date");
    String meetingDateTo = fs.getValue("to_meeting_date");
    CtuDate meetingCtuDateFrom = new CtuDate(meetingDateFrom);
    CtuDate meetingCutDateTo = new CtuDate(meetingDateTo);

    // Both bounds are inclusive and written as yyyymmdd numbers compared with ev.event_date; an
    // empty date adds no bound.
    if (!meetingCtuDateFrom.isEmpty()) {
      extraWhere.append(" AND ev.event_date >= ").append(meetingCtuDateFrom.getYYYYMMDD()).append(" \n ");
    }

    if (!meetingCutDateTo.isEmpty()) {
      extraWhere.append(" AND ev.event_date <= ").append(meetingCutDateTo.getYYYYMMDD()).append(" \n ");
    }

    // Only the presence of is_external matters, not its value; when set, the search matches
    // attendants only and skips host and recorder.
    boolean isExternal = fs.containsKey("is_external");
    List<Integer> searchUserKey = fs.getIntegers("searchKey");
    if (isAdvancedSearch && !searchUserKey.isEmpty()) {
      extraWhere.append(" AND ( \n ");
      extraWhere.append("     EXISTS ( \n ");
      extraWhere.append("         SELECT 1 \n");
      extraWhere.append("          FROM meeting_attendants ma \n ");
      extraWhere.append("         WHERE m.meeting_obj_key = ma.meeting_obj_key \n ");
      // An attendant row counts when it applies to the whole meeting (instance id 0), to this
      // instance with no minutes, or to the formal minutes of this instance.
      extraWhere.append("             AND ( ma.meeting_instance_id = 0 \n ");
      extraWhere.append("                 OR ( ma.meeting_instance_id = m.meeting_instance_id AND ma.mm_obj_key=0 ) \n ");
      extraWhere.append("                 OR ( m.formal_mm_obj_key > 0 AND ma.mm_obj_key = m.formal_mm_obj_key ) \n ");
      extraWhere.append("             ) \n ");
      extraWhere.append("             AND ma.user_key ");
      extraWhere.append(dbUtil.genInClause(searchUserKey, false));
      extraWhere.append(" \n ");
      extraWhere.append("     ) \n ");
      if (!isExternal) {
        extraWhere.append("     OR ( \n ");
        // Host and recorder are read from the meeting itself when no minutes row joins, and from
        // the minutes when formal minutes exist.
        extraWhere.append("         ( m.host ");
        extraWhere.append(dbUtil.genInClause(searchUserKey, false));
        extraWhere.append(" AND mm.meeting_obj_key is null ) \n ");
        extraWhere.append("         OR ( mm.host ");
        extraWhere.append(dbUtil.genInClause(searchUserKey, false));
        extraWhere.append(" AND m.formal_mm_obj_key > 0 ) \n ");
        extraWhere.append("     ) \n ");
        extraWhere.append("     OR ( \n ");
        extraWhere.append("         ( m.recorder ");
        extraWhere.append(dbUtil.genInClause(searchUserKey, false));
        extraWhere.append(" AND mm.meeting_obj_key is null ) \n ");
        extraWhere.append("         OR ( mm.recorder ");
        extraWhere.append(dbUtil.genInClause(searchUserKey, false));
        extraWhere.append(" AND m.formal_mm_obj_key > 0 ) \n ");
        extraWhere.append("     ) \n ");
      }

      extraWhere.append(" ) \n ");
    }

    int classification = fs.getInt("classification_key", 0);
    // A classification of 0 or less, or a basic search, adds no filter.
    if (isAdvancedSearch && classification > 0) {
    	extraWhere.append(" AND m.classification_key = ").append(classification).append(" \n ");
    }

    // Unlike the advanced-only filters, the project filter also applies to basic search.
    String searchProjKeys = fs.getValue("keyProjects").trim();
    if (searchProjKeys.length() > 0) {
      // only numeric project keys go into the query
      StringBuilder projKeys = new StringBuilder();
      for (String projKey : searchProjKeys.split(",")) {
        try {
          // Only numeric keys are written into the query; "12, abc,7" gives " AND m.proj_obj_key
          // IN ( 12, 7 ) ".
          int key = Integer.parseInt(projKey.trim());
          projKeys.append(projKeys.length() > 0 ? ", " : "").append(key);
        } catch (NumberFormatException e) {
          // not a project key, left out of the query
        }
      }
      // If keys were given but none was numeric, no project can match, so the method returns null
      // without querying.
      if (projKeys.length() == 0) {
        return null;
      }
      extraWhere.append(" AND m.proj_obj_key IN ( ").append(projKeys).append(" ) \n ");
    }

    List<MeetingInstanceBase> result = MarsDao.findMeetingInstances(company.getCompanyKey(), new Literal(extraWhere.toString()));

    return result;
  }

  /**
   * Finds discussions on the given issues that are either outside any minutes (mm_obj_key 0) or
   * belong to minutes that some meeting instance has as its formal minutes.
   */
  private List<MeetingDiscussion> findMeetingDiscussionByIssueObjKeys(List<Integer> issueObjKeyList) {
    StringBuilder extraWhere = new StringBuilder();

    // The leading 0 keeps the IN list valid when issueObjKeyList is empty.
    extraWhere.append(" AND md.issue_obj_key in ( 0");
    for (Integer issueObjKey : issueObjKeyList) {
      extraWhere.append(", ").append(issueObjKey);
    }
    extraWhere.append(" ) AND ( md.mm_obj_key = 0 \n ");
    extraWhere.append("        OR ( md.mm_obj_key > 0 \n ");
    extraWhere.append("             AND EXISTS(select 1 from meeting_instance m where m.formal_mm_obj_key = md.mm_obj_key) \n ");
    extraWhere.append("           ) \n ");
    extraWhere.append("       ) \n ");

    return MarsDao.findMeetingDiscussion(new Literal(extraWhere.toString()));
  }

  @Override
  public List<String> loadAllAttendantsEmailByMeeting(int meetingObjKey, List<MeetingInstanceBase> cancelInstanceList) {
    StringBuilder instanceIdList = new StringBuilder();
    // Starting the list at 0 keeps it valid for an empty cancelInstanceList: no instances gives
    // "0", and instances 3 and 8 give "0, 3, 8".
    instanceIdList.append("0");
    for (MeetingInstanceBase b : cancelInstanceList) {
      instanceIdList.append(", ").append(b.getInstanceID());
    }

    return MarsDao.loadAllAttendantsEmailByMeeting(meetingObjKey, new Literal(instanceIdList.toString()));
  }

  @Override
  public MarsReport createMarsReportForCustomizeTmp(Company company, User user, FormSetting queryFs, FormSetting layoutFs, FormSetting groupingFs) throws ServerException, ValidationException {
    // Builds an unsaved report from the three form settings; a missing report_type is read as -1.
    int reportType = queryFs.getInt("report_type", -1);
    int issueTypeKey = 0;
    // The issue type from queryFs wins over layoutFs; with queryFs 0 and layoutFs 3 both settings
    // end up holding the array {3}, so the later form parsing sees the same type.
    if (queryFs.getInt("issueTypeKey", 0) > 0 || layoutFs.getInt("issueTypeKey", 0) > 0) {
      if (queryFs.getInt("issueTypeKey", 0) > 0) {
        issueTypeKey = queryFs.getInt("issueTypeKey", 0);
      } else {
        issueTypeKey = layoutFs.getInt("issueTypeKey", 0);
      }
      int[] issueTypeKeyArray = {issueTypeKey};
      queryFs.put("issueTypeKey", issueTypeKeyArray);
      layoutFs.put("issueTypeKey", issueTypeKeyArray);
    }

    MarsReport ret = MarsReport.newInstanceTmp(company.getCompanyKey(), user.getUserKey(), issueTypeKey, reportType);
    // The report name and homepage flag are forced into queryFs, overwriting whatever the form
    // held.
    queryFs.put("report_name", "temp_report");
    queryFs.put("show_on_homepage_flag", "N");
    ret.fromFormSetting(null, queryFs, layoutFs, groupingFs, "", user.getResourceBundle(), company, user);

    return ret;
  }

  @Override
  public MarsReport createMarsReportForTaskflowTmp(Company company, User user, FormSetting<?> queryFs) throws ServerException, ValidationException {
    // Same as the customize variant but reads the type from issue_type and passes no layout or
    // grouping settings.
    int reportType = queryFs.getInt("report_type", -1);
    int issueTypeKey = queryFs.getInt("issue_type", 0);

    MarsReport ret = MarsReport.newInstanceTmp(company.getCompanyKey(), user.getUserKey(), issueTypeKey, reportType);
    queryFs.put("report_name", "temp_report");
    queryFs.put("show_on_homepage_flag", "N");
    ret.fromFormSetting(null, queryFs, null, null, "", user.getResourceBundle(), company, user);

    return ret;
  }

  @Override
  @Transactional
  public MarsReport storeMarsReport(MarsReport report, Company company, User user) {
    try {
      // The join point carries the arguments so the aspect can see the call.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_237, this, this, new Object[] {report, company, user});
      TransRetryAspect aspect = TransRetryAspect.aspectOf();
      // The closure holds this instance, the arguments and the join point, so the aspect can run
      // the method body one or more times.
      AroundClosure closure = new MarsIFImpl$AjcClosure679(new Object[] {this, report, company, user, joinPoint});
      // the method body runs inside the transaction retry aspect
      return (MarsReport) aspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(69648));
    } catch (Throwable thrown) {
      // Any Throwable from the aspect, checked or not, goes through rethrow$ and is thrown from
      // there.
      throw rethrow$(thrown);
    }
  }

  @Override
  @Transactional
  public MarsReport createMarsReport(Company company, User user, FormSetting queryFs, FormSetting layoutFs, FormSetting groupingFs) throws ServerException, ValidationException {
    try {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_239, this, this, new Object[] {company, user, queryFs, layoutFs, groupingFs});
      TransRetryAspect aspect = TransRetryAspect.aspectOf();
      AroundClosure closure = new MarsIFImpl$AjcClosure685(new Object[] {this, company, user, queryFs, layoutFs, groupingFs, joinPoint});
      // the method body runs inside the transaction retry aspect
      return (MarsReport) aspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(69648));
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @Override
  @Transactional
  public MarsReport updateMarsReport(Company company, User user, FormSetting queryFs, FormSetting layoutFs, FormSetting groupingFs) throws ServerException, ValidationException {
    try {
      // The arguments are packed in the same order as in the method signature, and the closure
      // holds the same values after this instance.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_241, this, this, new Object[] {company, user, queryFs, layoutFs, groupingFs});
      TransRetryAspect aspect = TransRetryAspect.aspectOf();
      AroundClosure closure = new MarsIFImpl$AjcClosure691(new Object[] {this, company, user, queryFs, layoutFs, groupingFs, joinPoint});
      // the method body runs inside the transaction retry aspect
      return (MarsReport) aspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(69648));
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @Override
  @Transactional
  public void deleteMarsReport(FormSetting fs) throws ServerException {
    try {
      // The single FormSetting is passed directly instead of inside an Object array.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_244, this, this, fs);
      TransRetryAspect aspect = TransRetryAspect.aspectOf();
      AroundClosure closure = new MarsIFImpl$AjcClosure699(new Object[] {this, fs, joinPoint});
      // the method body runs inside the transaction retry aspect
      aspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(69648));
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  @Override
  public MarsReport getMarsReport(int reportKey) {
    // May return null when no report has that key; getMarsReport(FormSetting) logs that case.
    return MarsDao.loadMarsReport(reportKey);
  }

  @Override
  public void saveMarsReport(MarsReport report) {
    // A positive key means the report is already stored and is updated in place; 0 or less means
    // it is new.
    if (report.getReportKey() > 0) {
      MarsDao.updateMarsReport(report.getReportKey(), report.getIssueType(), report.getReportName(),
             report.getQuery(), report.getIssueAttrs(), report.getActionAttrs(), report.getFormat(), report.getGroupingAttrs(),
             report.getSortingAttrs(),report.getShowOnHomepageFlag(), report.getEmailTime(), report.getRepeatType(),
             report.getRepeatModifier(), report.getEmailTo(), report.getEmailList(), report.getRelatedIssueType(), report.getRelatedIssueAttrs());
    } else {
      // The new key is set on the report before the insert, so the caller's object holds the
      // stored key afterward.
      report.setReportKey(genKey.genKey("task_report_key"));
      // Only the insert writes the company, user and report type; the update leaves them as
      // stored.
      MarsDao.createMarsReport(report.getCompanyKey(), report.getUserKey(), report.getReportKey(), report.getIssueType(), report.getReportType(), report.getReportName(),
          report.getQuery(), report.getIssueAttrs(), report.getActionAttrs(), report.getFormat(), report.getGroupingAttrs(),
          report.getSortingAttrs(), report.getShowOnHomepageFlag(), report.getEmailTime(), report.getRepeatType(),
          report.getRepeatModifier(), report.getEmailTo(), report.getEmailList(), report.getRelatedIssueType(), report.getRelatedIssueAttrs());
    }
  }

  @Override
  public MarsReport getMarsReport(FormSetting fs) {
    // A missing report_key becomes -1.
    int reportKey = fs.getInt("report_key", -1);

    MarsReport report = getMarsReport(reportKey);
    // A missing report is only logged; the caller receives null.
    if (report == null) {
      LOGGER.warn("getMarsReport(): MarsReport(reportKey=" + reportKey + ") not found!");
    }
    return report;
  }

  @Override
  public Map<Integer, List<MarsReport>> getTypeM2MarsReports(Company company, User user) throws ServerException {
    // LinkedHashMap keeps report types in the order their first report appears in the DAO list,
    // and each list keeps the DAO order.
    Map<Integer, List<MarsReport>> ret = new LinkedHashMap<Integer, List<MarsReport>>();
    for (MarsReport report : getMarsReportsByUser(company.getCompanyKey(), user.getUserKey())) {
      if (!ret.containsKey(report.getReportType())) {
        ret.put(report.getReportType(), new ArrayList<MarsReport>());
      }
      ret.get(report.getReportType()).add(report);
    }
    return ret;
  }

  @Override
  public Map<Integer, MarsReport> getKeyM2MarsReportByUser(int companyKey, int userKey) throws ServerException {
    // Keyed by report key; a repeated key would keep only the last report, in the slot of its
    // first appearance.
    Map<Integer, MarsReport> ret = new LinkedHashMap<Integer, MarsReport>();
    for (MarsReport report : getMarsReportsByUser(companyKey, userKey)) {
      ret.put(report.getReportKey(), report);
    }
    return ret;
  }

  @Override
  public List<MarsReport> getMarsReportsByUser(int companyKey, int userKey) throws ServerException {
    return MarsDao.loadMarsReportsByUser(companyKey, userKey);
  }

  @Override
  @Transactional
  public void updateMarsReportEmailInfo(Company company, User user, MarsReport report, FormSetting fs) throws ValidationException, ServerException {
    try {
      // The join point and closure carry the report and form along with company and user, and the
      // aspect runs the body with them.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_246, this, this, new Object[] {company, user, report, fs});
      TransRetryAspect aspect = TransRetryAspect.aspectOf();
      AroundClosure closure = new MarsIFImpl$AjcClosure705(new Object[] {this, company, user, report, fs, joinPoint});
      // the method body runs inside the transaction retry aspect
      aspect.annoteAboveMethod(closure.linkClosureAndJoinPoint(69648));
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

}
