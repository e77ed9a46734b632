/*
 * Declares, in one Java interface with no implementation of its own, the operations callers use to
 * load, find, create, update and delete records of the types imported from the data package, such
 * as Issue, Action, MeetingBase, MarsReport and IssueType. Nearly every method is keyed by plain
 * int values. Many searches also take a Literal condition, an IssueQuery, or a Set or List of keys
 * for batch work, and they return single objects, lists, or maps of Integer keys. The interface
 * holds no state apart from one int constant and enforces no order of calls, so any sequencing
 * rules belong to the implementing class.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.ActionProcess;
import com.fenmetia.tm.data.ActionStateDef;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.IssueTypeTagFile;
import com.fenmetia.tm.data.MarsAttributePermission;
import com.fenmetia.tm.data.MarsModLog;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MarsReportRule;
import com.fenmetia.tm.data.MarsSetting;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MeetingAttendant;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingClassification;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.MeetingRemindingLog;
import com.fenmetia.tm.data.MeetingRoom;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.RelatedWorkItem;
import com.fenmetia.tm.data.TaskFlowLogObject;
import com.fenmetia.tm.data.TaskFlowLogSourceType;
import com.fenmetia.tm.data.ToDoIssue;
import com.fenmetia.tm.server.migration.mars_uda_def_add_showTotalOnSummary.MarsUdaDefMigration;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Every method is abstract and none has a default body, so adding a method here stops each
 * implementing class from compiling until it supplies one, and removing a method breaks every
 * caller that uses it.
 */
public interface MarsDaoIF {
  /**
   * As an interface field this is implicitly public, static and final with the compile-time value
   * 1, so javac copies the value into the classes that read it; changing it means recompiling
   * those callers, not only this interface.
   */
  public int DEFAULT_ISSUE_TYPE_MENU_GROUP_KEY = 1;

  /**
   * The two overloads differ only by the trailing projectKey argument; nothing in this interface
   * ties the one-argument form to a particular projectKey, so which record each one returns is up
   * to the implementation.
   */
  public MarsSetting loadMarsSetting (int companyKey);
  public MarsSetting loadMarsSetting (int companyKey, int projectKey);
  public MeetingBase loadMeeting (int meetingKey);

  public MeetingInstanceBase loadMeetingInstance (int meetingInstanceKey);
  /**
   * The List return lets one user key yield any number of instances, unlike loadMeetingInstance,
   * which returns a single MeetingInstanceBase for one key.
   */
  public List<MeetingInstanceBase> loadMeetingInstanceByUserKey (int userKey);
  
  public List<MeetingInstanceBase> findMeetingInstances (int companyKey, Literal condition);
  /**
   * These three finders share the signature (companyKey, userKey, condition) and return only
   * Integer identifiers, not loaded objects. A caller that needs the full records has to follow up
   * with a loader such as loadMeetingInstance for each key.
   */
  public List<Integer> findCanSearchMeetingInstanceIdList (int companyKey, int userKey, Literal condition);
  public List<Integer> findCanViewMeetingMinuteInstanceIdList (int companyKey, int userKey, Literal condition);
  public List<Integer> findCanEditMeetingInstanceIdList (int companyKey, int userKey, Literal condition);
  public MeetingMinutes loadMeetingMinutes (int meetingMinutesKey);
  
  public List<MeetingMinutes> loadMeetingMinutesByMeetingInstance (int meetingInstanceKey);
  
  /**
   * Unlike the loaders around it, this takes no key and returns a String rather than Issue
   * objects.
   */
  public String generateIssueSQL ();
  public Issue loadIssue (int issueObjKey);
  /**
   * The overload below adds a Literal condition to the same parentObjKey and projectKey pair, so a
   * caller chooses between an unfiltered and a filtered call on the same parent.
   */
  public List<Issue> loadIssuesByParentKey (int parentObjKey, int projectKey);
  public List<Issue> loadIssuesByParentKey (int parentObjKey, int projectKey, Literal condition);
  public List<Issue> loadIssuesByRootKey (int rootObjKey);
  /**
   * Keys arrive as a Set, so duplicate object keys are collapsed in the caller's collection before
   * the implementation sees them. A Set has no inherent order, so the returned List can follow
   * input order only if the caller used an ordered Set and the implementation keeps that order.
   */
  public List<Issue> loadIssues (Set<Integer> issueObjKeys);
  public List<Issue> loadProjIssueByRootObjKeys (int projectKey, Set<Integer> rootObjKeys);
  /**
   * Criteria arrive as a typed IssueQuery object rather than a Literal, which sets this apart from
   * findIssuesByCompany and findIssuesByUser.
   */
  public List<Issue> findIssues (int userKey, IssueQuery query);
  
  public List<Issue> findIssuesByProjectKey (int companyKey, int projectKey);
  
  public List<Issue> findIssuesByCompany (int companyKey, Literal condition, String sortField);

  /**
   * This takes both a Literal order and a String sortby. The signature does not say how the two
   * combine, so each must be given in the form the implementation expects.
   */
  public List<Issue> findIssuesByUser (int companyKey, int userKey, Literal condition, Literal order, String sortby);
  
  public List<Issue> getAllMeetingToDoIssuesByUser (int companyKey, int userKey, Literal condition);
  
  /**
   * isArchived is a primitive boolean, so each call picks exactly one of two values and has no
   * null value that could stand for both.
   */
  public List<Issue> findIssuesByIssueTypeKeys (int companyKey, int projectTypeKey, Set<Integer> issueTypeKeys, boolean isArchived);

  public List<Integer> loadStandaloneIssuesByUser (int companyKey, int userKey);
  
  public List<RelatedWorkItem> loadRelatedWorkItems (int issueObjKey);
  /**
   * Three overloads follow. The two int forms differ only by the isDeleteSameIssue flag, and the
   * List form takes many issue keys at once. Unlike the Set parameters elsewhere, a List can pass
   * duplicate keys through to the implementation.
   */
  public List<RelatedIssue> loadRelatedIssues (int issueObjKey, boolean includeParent);
  
  public List<RelatedIssue> loadRelatedIssues (int issueObjKey, boolean includeParent, boolean isDeleteSameIssue);
  public List<RelatedIssue> loadRelatedIssues (List<Integer> issueObjKeys, boolean includeParent, boolean isDeleteSameIssue);

  /**
   * This returns only a boolean, so a caller can get a yes or no for one issue key without
   * building a list of RelatedIssue objects. isReverse selects a variant whose meaning the
   * implementation defines.
   */
  public boolean hasRelatedIssues(int issueObjKey, boolean isReverse);

  public List<RelatedIssue> loadAllReferencedIssuesByProj (int projectKey);
  public List<RelatedIssue> loadReferencedIssues (int issueObjKey);
  public List<Issue> findReferencedIssues (Literal literal);
  
  public Action loadAction (int actionKey);
  public List<Action> loadActionsByIssue (int issueObjKey);
  /**
   * This is the batch counterpart of loadActionsByIssue, and its results come back grouped in a
   * Map keyed by Integer. Map.get returns null for a key that is not present, so callers that
   * iterate their own key set must handle keys missing from the result.
   */
  public Map<Integer, List<Action>> loadActionsByIssueObjKeys (Set<Integer> objKeys);
  public List<Action> findActionsByCompany (int companyKey, Literal condition);
  public List<Action> findActionsByUser (int companyKey, int userKey, Literal condition);
  /**
   * Like loadStandaloneIssuesByUser above, this returns Integer keys rather than objects, so the
   * caller loads the objects separately if it needs them.
   */
  public List<Integer> loadStandAloneActionsByActionOwner (int companyKey, int actionOwnerKey);

  public IssueType loadIssueType (int issueTypeKey);

  /**
   * The Optional return makes a miss explicit, so callers test isPresent or use orElse before
   * touching the IssueType. loadIssueType, by contrast, returns a bare IssueType.
   */
  public Optional<IssueType> findProcessSubstitutionIssueType (int processKey);

  /**
   * Project-level records are addressed by the pair of projectKey and issueTypeKey and come back
   * as ProjIssueType, not IssueType.
   */
  public ProjIssueType loadProjIssueType (int projectKey, int issueTypeKey);
  public List<IssueType> loadAllIssueTypes(int companyKey, Literal condition);
  public List<ProjIssueType> loadAllProjIssueTypes(int companyKey, int projectKey, Literal condition);
  public List<IssueType> loadAllProjectIssueTypes(int companyKey, int projectKey, Literal condition);
  /**
   * This is one of the few removal methods here that returns an int instead of void, and its
   * Literal condition is applied alongside the company and project keys.
   */
  public int deleteIssueTypesByProject(int companyKey, int projectKey, Literal condition);

  /**
   * The loaders from here through loadUnarchivedProjIssueTypesWithoutProcessType share the
   * parameters (companyKey) or (companyKey, projectKey) and differ only by name. Picking the wrong
   * variant still compiles, so the name is the only guard.
   */
  public List<IssueType> loadIssueTypesContainArchived (int companyKey);
  public List<IssueType> loadIssueTypes (int companyKey);
  public List<IssueType> loadIssueTypes (int companyKey, Set<Integer> issueTypeKeys);
  public List<ProjIssueType> loadProjIssueTypes (int companyKey, int projectKey);
  public List<ProjIssueType> loadProjIssueTypesContainArchived (int companyKey, int projectKey);
  
  public List<ProjIssueType> loadProjIssueTypesContainArchivedWithoutProcessType (int companyKey, int projectKey);
  
  public List<IssueType> loadUnarchivedProjIssueTypes (int companyKey, int projectKey);
  
  public List<IssueType> loadUnarchivedProjIssueTypesWithProcessType (int companyKey, int projectKey);
  public List<IssueType> loadIssueTypesWithoutProcessType (int companyKey);
  public List<ProjIssueType> loadProjIssueTypesWithoutProcessType (int companyKey, int projectKey);
  public List<IssueType> loadUnarchivedProjIssueTypesWithoutProcessType (int companyKey, int projectKey);

  
  public List<IssueType> loadArchivedIssueTypes (int companyKey);
  
  /**
   * isArchived is a Boolean wrapper, so unlike the primitive boolean flags elsewhere, a caller may
   * pass null; how null is treated is left to the implementation. The search parameter is spelled
   * seachCondition as it stands.
   */
  public List<IssueType> loadIssueTypesWithConditions (int companyKey, Boolean isArchived, String seachCondition);
  public List<IssueTypeTagFile> loadProjIssueTypeTagFiles(int companyKey, int projectKey);

  public IssuePriority loadIssuePriority (int issuePriorityKey);
  public List<IssuePriority> loadIssuePriorities (int companyKey, int issueTypeKey);
  public List<IssuePriority> loadIssuePrioritiesIncludeArchived(int companyKey, int issueTypeKey);
  public List<IssuePriority> loadIssuePriorities (int companyKey);
  /**
   * The int return cannot be null, so any empty case has to be expressed as some int value chosen
   * by the implementation.
   */
  public int loadMaxPriorityKey(int companyKey, int issueTypeKey);

  public List<IssueProcess> loadIssueProcesses (int companyKey, int issueTypeKey);
  public List<IssueProcess> loadIssueProcesses (int companyKey);
  /**
   * This returns a single IssueProcess, while loadIssueProcesses with the same two arguments
   * returns a List.
   */
  public IssueProcess loadDefaultIssueProcess (int companyKey, int issueTypeKey);
  public List<IssueStateDef> loadIssueStateDefs (int companyKey);
  public IssueStateDef loadIssueStateDef (int issueStateDefKey);
  
  public List<MeetingClassification> loadMeetingClassifications (int companyKey);
  public List<MeetingRoom> loadMeetingRooms (int companyKey);
  
  public List<MarsModLog> loadMarsModLogs (int companyKey);
  public List<MeetingAttendant> loadMeetingAttendantsByMeeting (int meetingKey);
  public List<MeetingAttendant> loadMeetingAttendantsByMeetingInstance (int meetingInstanceKey, int userKey);
  /**
   * This takes three keys where the two attendant loaders above take one or two. The three are
   * adjacent ints, so swapping them compiles without error.
   */
  public List<MeetingAttendant> loadMeetingAttendantsByMeetingMinutes (int meetingKey, int meetingInstanceKey, int meetingMinutesKey);
    
  public List<MeetingRemindingLog> loadMeetingRemindingLogs (int meetingMinutesKey);
  
  /**
   * This has no companyKey argument, unlike loadMeetingDiscussionsByCompany, so only the Literal
   * condition narrows the search.
   */
  public List<MeetingDiscussion> findMeetingDiscussion (Literal condition);
  public MeetingDiscussion loadMeetingDiscussion (int meetingDiscussionKey);
  public List<MeetingDiscussion> loadMeetingDiscussionsByCompany (int companyKey);
  public List<MeetingDiscussion> loadMeetingDiscussionsByIssue (int issueObjKey);
  public List<MeetingDiscussion> loadMeetingDiscussionsByMeeting (int meetingKey);
  public List<MeetingDiscussion> loadMeetingDiscussionsByMeetingInstance (int meetingKey, int meetingInstanceKey);
  
  public List<MeetingDiscussion> loadMeetingDiscussionsByMeetingMinutes (int meetingKey, int meetingInstanceKey, int meetingMinutesKey);
  public MarsReport loadMarsReport (int reportKey);
  public List<MarsReport> loadMarsReportsByUser (int companyKey, int userKey);
  public List<MarsReport> loadMarsReportsByType (int companyKey, int userKey, int reportType);

  public List<MarsNotification> loadMarsNotifications (int companyKey);
  public MarsNotification loadMarsNotification (int companyKey, int notificationKey);
  /**
   * The two overloads differ by the trailing notificationRecordKey, and both return lists of
   * Integer rather than record objects.
   */
  public List<Integer> loadMarsNotificationRecord (int companyKey, int notificationKey);
  public List<Integer> loadMarsNotificationRecord (int companyKey, int notificationKey, int notificationRecordKey);

  /**
   * The result is a List of String rather than attendant objects. instanceIdList is a List, so it
   * may hold duplicate ids.
   */
  public List<String> loadAllAttendantsEmailByMeeting (int meetingKey, List<Integer> instanceIdList);
  
  public List<MarsReportRule> loadMarsReportRules (int reportKey);
  public MarsReportRule loadMarsReportRule (int reportKey, int reportRuleKey);
  
  /**
   * Both create overloads, and the matching updateMarsSetting overloads, return int and take four
   * booleans in a row. Because all four share a type, swapping two of them compiles, so arguments
   * must follow the declared order.
   */
  public int createMarsSetting (int companyKey, boolean isEnable4Issue, boolean isEnable4Action, boolean isEnable4Stakeholder, boolean isStrictPermission);
  public int createMarsSetting (int companyKey, boolean isEnable4Issue, boolean isEnable4Action, boolean isEnable4Stakeholder, boolean isStrictPermission, int projectKey);

  /**
   * This void createIssue and the int-returning createIssue further down are legal overloads only
   * because their parameter lists differ: the later one inserts a Timestamp actualFinish after
   * plannedFinish. Java cannot tell overloads apart by return type alone. The String[] udaValues
   * is followed by three trailing String column names.
   */
  public void createIssue(int companyKey, int projectKey, int issueTypeKey, int parentObjKey, int rootObjKey,
      String name, int priorityKey, int issueStatusKey, int ownerKey,
      Timestamp plannedStart, Timestamp plannedFinish, int seqNo,
      String description, String issueRemark, int securityLevel, int originatorKey,
      String[] udaValues,
      String columnName1, String columnName2, String columnName3);
  
  /**
   * priority is a String here but an int in createIssuePriorityForIssueType, so the two are
   * separately named methods rather than overloads, even though their first two parameters match.
   */
  public void createIssuePriority (int issueTypeKey, int companyKey, 
                                   String priority, String name, String description);
  public void createIssuePriorityForIssueType (int issueTypeKey, int companyKey, 
      int priority, String name, String code, String description);
  /**
   * Both take a whole IssueType object, and the FromXML variant has an identical signature, so
   * only the method name selects between them.
   */
  public void createIssueType(IssueType issueType);
  public void createIssueTypeFromXML(IssueType issueType);
  public void createIssueProcess(int companyKey, 
                                 int issueStateGroupKey, 
                                 int issueStateKey, 
                                 String tag, String description);
  public void createIssueStateDef(int companyKey, int processKey, int seqNo, String name, String description, String tag, String code);
  
  public void createMeetingRoom(int companyKey, int code, String description, String name);
  public void createMeetingClassification(int companyKey, int code, int seqNo, String description, String name);
  
  
  public void createMarsModLog(int companyKey, int userKey, int modId, int modType, String description);
  public void updateLastModifiedAt(int lastModId, Timestamp lastModifiedAt);
  
  /**
   * This is a long positional list with many adjacent int and String parameters. The compiler
   * cannot catch two same-typed arguments in swapped order, so callers must keep the declared
   * order, for example startHour, startMin, endHour, endMin. isRecursive is an int, not a boolean.
   */
  public void createMeeting (int companyKey,  int modId,
							 int modType, String name,
							 int userKey, int recordKey,
							 String note,
							 int startHour, int startMin,
							 int endHour, int endMin,
							 int recurrence,
							 int recurrenceInterval, int recurrenceCount,
							 int recurrenceDate, 
							 int alarmHour, int alarmMin,  
							 String alarm1, String alarm2, String alarm3, String alarm4,
                             String attendantsName, 
                             String attendantsEmail, String externalAttendantsInfo, int isRecursive);
  /**
   * Start and end hour and minute are again four consecutive ints here, and alarmHour arrives with
   * no minute counterpart, unlike createMeeting.
   */
  public void createMeetingInstance (int meetingKey, int companyKey, int parentObjKey,
                                     int classificationKey, int roomKey, 
                                     int modId, 
                                     String name, 
                                     int startHour, int startMin,
                                     int endHour, int endMin, 
                                     String note,
                                     String externalAttendantsInfo, int alarmHour);
  /**
   * objKey is passed in as the first argument and the method returns void, so the caller provides
   * the key rather than receiving one back.
   */
  public void createAction(int objKey, int companyKey, int parentObjKey,
      String name, String description, int categoryKey, int issueStatusKey, int ownerKey, int seqNo,
      Timestamp plannedStart, Timestamp plannedFinish, Timestamp actualStart, String remark);
  public void createMeetingRemindingLog(int companyKey, int classificationKey, int parentObjKey, String msg);
    
  public void createMeetingAttendants(int objKey, int companyKey, int parentObjKey,
                                      int classificationKey, int roomKey, 
                                      String contactEmail);
  
  /**
   * Nine String parameters follow the int keys, so misordered text fields such as name and remark
   * are not flagged at compile time.
   */
  public void createExternalMeetingAttendants (int objKey, int companyKey, int parentObjKey, 
                                               int classificationKey, int roomKey, 
                                               String contactEmail, 
                                               String contactPhone, String scheduledDate, 
                                               String name, String remark, String address,
                                               String companyName, String jobTitle);

  public void createMeetingDiscussions(int objKey, int companyKey, int parentObjKey,
      int classificationKey, int roomKey, 
      String contactEmail, String name,
      String description, String remark);
  
  
  /**
   * The parameters are not grouped by meaning: issueRemark and securityLevel sit between startMin
   * and endHour, so start and end times cannot be passed as adjacent pairs.
   */
  public void createMeetingMinutes (int objKey, int companyKey, 
                                    int classificationKey, String name,
                                    int roomKey, int modId, int modType,
                                    int startHour, int startMin,
                                    String issueRemark,  int securityLevel,
                                    int endHour, int endMin,
                                    String externalAttendantsInfo,
                                    String remark, String description,
                                    int replyCount);
  /**
   * The types interleave here: recipients3 comes after recurrenceInterval, and recurrenceDate is a
   * String, although it is an int in createMeeting.
   */
  public void createMarsReport(int companyKey, int userKey, int projectKey,
                               int reportType, int seqNo,
                               String name, String description,
                               String query1, String query2, String query3, String query4, 
                               String recipients1, String recipients2, 
                               int replyCount, 
                               int recurrenceInterval,
                               String recipients3, 
                               String reportObjectType,
                               String recurrenceDate,
                               int recurrence,
                               String remark);
  /**
   * active and trigger are adjacent booleans, so swapping them compiles without error.
   */
  public void createMarsNotification(int companyKey, int createdBy, String name, int reportKey,
                               String category, int recurrence,
                               String alertText,
                               String condition, String query1, 
                               String query2, String query3, String tag,
                               String description,
                               int alertHour, String recipients1, String recipients2, 
                               boolean active, boolean trigger, String csvRule, String udaRule);

   public void createMarsNotificationRecord(int companyKey, int modId, int modType, int modId2);
   public void createMarsReportRule (int reportKey, int companyKey,
                                  String name, String category,
                                  String value, String description);
   /**
    * Only the meeting key and field values are taken, with no companyKey or modId, unlike
    * createMeeting.
    */
   public void updateMeeting (int meetingKey,  String name, int classificationKey, int roomKey, 
                              String location, int startHour, int startMinute, int endHour, int endMinute, 
                              int recurrence,
                              int recurrenceInterval, int recurrenceCount, int recurrenceDate, int alarmHour, 
                              int alarmMinute, String attendantsRemark, String agenda, String venue);
   public void updateMeetingAlarm (int meetingKey, String alarm1, String alarm2, String alarm3, String alarm4);
   public void updateMeetingNote (int meetingKey, String note);
   public void updateMeetingAgenda (int meetingKey, String agenda);
   
   public int updateMarsSetting(int companyKey, boolean isEnable4Issue, boolean isEnable4Action, boolean isEnable4Stakeholder, boolean isStrictPermission);
   public int updateMarsSetting(int companyKey, boolean isEnable4Issue, boolean isEnable4Action, boolean isEnable4Stakeholder, boolean isStrictPermission, int projectKey);

   /**
    * The trailing seqNo and modId are adjacent ints following a String, so their order must match
    * the declaration exactly.
    */
   public void updateMeetingInstance (int meetingInstanceKey, int meetingKey, 
                                      int companyKey, 
                                      int classificationKey, 
                                      String name, 
                                      int startHour, int startMin, int endHour, int endMin,
                                      String note, String externalAttendantsInfo, int seqNo, int modId);
   public void updateMeetingInstanceAgenda (int meetingKey, int meetingInstanceKey, String agenda);
   public void updateMeetingInstanceNote (int meetingKey, int meetingInstanceKey, String note);
   /**
    * The five methods from here to updateMeetingInstancesAgendaByMeeting all take two ints, so
    * nothing but the name stops a caller from invoking the wrong one.
    */
   public void updateMeetingInstancesByMeeting (int parentKey, int recordKey);
   public void updateEventsSummaryByMeeting (int parentKey, int keyValue);
   public void updateEventsAlarmByMeeting (int parentKey, int keyValue);
   public void updateMeetingInstancesNoteByMeeting (int parentKey, int recordKey);
   public void updateMeetingInstancesAgendaByMeeting (int parentKey, int recordKey);
   public void updateMeetingMinutes (int meetingInstanceKey, int meetingKey, int companyKey, 
                                     String name, int classificationKey, int roomKey, int modId, int startHour, 
                                     String note, int startMin, int endHour, int endMin, String externalAttendantsInfo, 
                                     String remark, String description);
   public void publishMeetingMinutes(int meetingInstanceKey);
   /**
    * iStatCode and securityLevel are adjacent ints. The trailing String[] udaValues and three
    * Strings mirror the layout of createIssue.
    */
   public void updateIssue (int objKey, int projectKey, 
                            String name, 
                            int priorityKey, int issueStatusKey, 
                            Timestamp plannedStart, Timestamp plannedFinish, Timestamp actualFinish, 
                            int ownerKey, 
                            String description, String issueRemark, int iStatCode,  int securityLevel,
                            String[] udaValues,
                            String fieldKey1, String fieldKey2, String fieldKey3);
   /**
    * Both adopt methods end with the key of the record being changed, objKey here and actionKey in
    * adoptActionProcess. The rest of their int parameters differ in meaning and position.
    */
   public void adoptIssueProcess(int companyKey, int issueTypeKey, int processKey, 
                                 int issueStateKey, int objKey);
   public void adoptActionProcess(int companyKey, int issueTypeKey, int processKey, int tag, int actionKey);
   public void updateAction(int objKey,
       String name, String description, int categoryKey, int issueStatusKey, 
       Timestamp plannedStart, Timestamp plannedFinish, Timestamp actualFinish, String remark,
       String creator);

   public void reportIssueProgress(int objKey, int companyKey,
                                   int completedPercent, String description);
   
   public void updateMeetingClassification (int classificationKey, String description, String name);
   public void updateMeetingRoom (int roomKey, String description, String location, String name);

   /**
    * Three overloads share this name. This one takes a whole IssueType and returns int; the other
    * two take an int key plus Strings and return void. Those two differ only in String count, four
    * against three, which is what lets Java tell them apart.
    */
   public int updateIssueType (IssueType issueType);
   public void updateIssueType (int issueTypeKey, String enabledFlag, String type,
       String description, String thirdPartyXMLFile);
   public void updateIssueType (int issueTypeKey, String issueTypeName, String description, String codingNo);
   public void updateSortFieldAndSortOrder(int issueTypeKey, String sortField, String sortOrder,
       String appFieldList1, String appFieldList2, String appFieldList3);
   /**
    * The two notify flags are adjacent booleans in both this method and
    * setAssignedManagerSendMail, so their order must be kept.
    */
   public void setAssignedOwnerSendMail(int companyKey, boolean notifyIssueOwner, boolean pushNotifyIssueOwner, int issueTypeKey);
   public void setAssignedManagerSendMail(int companyKey, boolean notifyIssueManager, boolean pushNotifyIssueManager, int issueTypeKey);
   public void setDefaultIssueProcess(int projObjKey, int issueTypeKey, int defaultProcessKey, String sendEmailNotifyFlag);

   /**
    * updateIssueTypeIsArchivedFlag and updateIssueTypeIsEnabledFlag have identical parameter
    * lists, so only the method name decides which one is called.
    */
   public void updateIssueTypeIsArchivedFlag(int issueTypeKey, String enabledFlag, String userName, String description);
   public void updateIssueTypeIsEnabledFlag(int issueTypeKey, String enabledFlag, String userName, String description);
   /**
    * This is overloaded further down by a form that adds a trailing int seqNo.
    */
   public void updateProjIssueTypeIsArchivedFlag(int issueTypeKey, int projectKey, String enabledFlag);
   /**
    * issueTypeKey is a String here, although it is an int in most other methods.
    */
   public void updateProjIssueAppTypeIsArchivedFlag(int projectTypeKey, int parentObjKey, String issueTypeKey);
   public void updateProjIssueTypeSeqNo(int projectTypeKey, int seqNo, int parentObjKey);
   
   public void updateNewProjectIssueType(int projectKey, ProjIssueType projIssueType);
   
   public int updateProjectIssueType(ProjIssueType projIssueType);

   /**
    * All three arguments are ints, so source and target keys can be swapped without a compile
    * error.
    */
   public void cloneProjectIssueTypes(int projectKey, int keyValue, int issueTypeKey);

   public void updateIssueTypeProcessingModeOnlyForN(int companyKey, String processingMode);
   public void updateIssueTypeDefaultSecurityLevel(int companyKey, String defaultSecurityLevel);
   public void updateIssueTypeRecordTimeSheet(int companyKey, boolean isRecordTimeSheet);
   
   /**
    * Both archive methods take only companyKey and userName, with no issueTypeKey, so their scope
    * is the whole company key.
    */
   public void  archiveDefaultIssuePriority(int companyKey, String userName);
   public void  archiveIssueTypePriority(int companyKey, String userName);

   public void updateIssuePriority(int issuePriorityKey, String code, String name);
   
   /**
    * Two overloads: the first addresses one objKey and returns void, while the second takes only
    * projectKey and a Timestamp and returns an int.
    */
   public void updateIssueActualFinish (int objKey, int projectKey, 
       int iStatCode, Timestamp actualFinish);
   public int updateIssueActualFinish (int projectKey, Timestamp actualFinish);
   
   /**
    * The overloads differ by count: five parameters here against four below, where companyKey
    * takes the first position.
    */
   public void updateIssueProcess(int issueStateGroupKey, 
                                  int issueStateKey, 
                                  int processKey, String tag, String description);
   public void updateIssueProcess(int companyKey, 
                                  int processKey, 
                                  String tag, String description);
   /**
    * seqNo is a String here and in updateActionStateDef, while createIssueStateDef and
    * createActionStateDef take it as an int.
    */
   public void updateIssueStateDef(int issueStateDefKey, String name, String description, String seqNo, String tag, String code);
   public void updateMarsReport (int reportKey, int modId2, String name,
                              String query1, String query2, String description, 
                              String query3, String query4, String email,
                              String query5,
                              int recurrence, int recurrenceInterval,
                              String query6, String remark, String query7,
                              int typeKey, String recipients);
   public void updateMarsReportEmailInfo (int reportKey, int projectKey, 
                                          int modId, int modType, int userKey, String email,
                                          String query1, String query2);
   /**
    * readType and status are adjacent booleans, and six query Strings run in a row, so positional
    * order matters throughout.
    */
   public void updateMarsNotification(int id, int modId2, String category,
									int parentObjKey, String description, int recurrence,
									String query1, String query2, String query3,
									String query4, String query5, String query6,
									String alertColumnsName, int seqNo, String summary,
									String contactEmail, boolean readType, boolean status,
									String scheduledDate, String name);
   public void updateMarsReportRule (int reportRuleKey, int notificationKey,
                                              String description, String name, 
                                              String query1, String query2);
   public void deleteIssue(int issueObjKey);
   public void deleteAction(int actionObjKey);
   public void deleteActionsByIssueKey(int parentRecordKey, int parentObjKey);
   public void deleteIssueProcess(int issueStateGroupKey, int issueStateKey, int processKey);
   public void deleteIssueProcessByProjObjKey(int projectTypeKey, int recordKey);
   public void deleteIssueProcessByProject(int companyKey);

   /**
    * deleteMarsAttachement, createRelatedIssues and deleteRelatedIssues return int, while most
    * delete methods nearby return void.
    */
   public int deleteMarsAttachement(int attachKey);
   public int createRelatedIssues(int relatedObjKey, int closeCode, String value);

   public int deleteRelatedIssues(int objKey, int relatedObjKey);
   public void updateMeetingResolution (int meetingKey, String resolution1, String resolution2, String resolution3);
   
   /**
    * The UDA list arrives as a single String rather than a collection, so its format is set by the
    * implementation, and the method returns an int.
    */
   public int clearUda(int issueObjKey, int rootObjKey, String udaList);
   public void moveIssue(int issueObjKey, int newParentObjKey);

   public void cancelMeetingInstance(int meetingInstanceKey, int modId);
   public void cancelMeeting(int meetingKey);

   public void deleteMeetingAttendant(int objKey);
   public void deleteExternalMeetingAttendant(int extendedAttendantKey);
   
   public void deleteMeetingDiscussions(int meetingDiscussionsKey);
   /**
    * deleteMeetingInstancesByMeeting, deleteEventsByMeeting and deleteAlarmsByMeeting share the
    * (int, int) shape, so a call to the wrong one still compiles.
    */
   public void deleteMeetingInstancesByMeeting(int parentKey, int modeId);
   public void deleteMeetingInstances(int meetingInstanceKey);
   
   public void deleteEventsByMeeting(int parentKey, int modeId);
   public void deleteAlarmsByMeeting(int parentKey, int modeId);
   
   public void deleteExternalMeetingAttendantsByMeeting(int meetingKey2, String listTable, String updateTable, String condition, int parentObjKey);
   public void deleteMeetingDiscussionsByMeeting(int meetingKey2, int parentObjKey);
   public void deleteMarsReport(int parentKey);
   
   /**
    * The delete, enable and suspend methods for notifications take the same two ints and differ
    * only by name.
    */
   public void deleteMarsNotification(int notificationKey, int parentKey);
   public void enableMarsNotification(int notificationKey, int parentKey);
   public void suspendMarsNotification(int notificationKey, int parentKey);
   
   public void deleteMarsNotificationRecord(int mars_report_id, int parentKey);
   public void deleteMarsNotificationRecordNotSentAt(int mars_report_id);
   public void deleteCertainMarsNotificationRecord(int mars_report_id,int id);
   
   public void deleteMarsReportRules(int reportKey);
   public void deleteMarsReportRule(int reportKey, int reportRuleKey);
   
   public ActionStateDef loadActionStateDef(int actionStateDefKey);
   public List<ActionStateDef> loadActionStateDefs(int companyKey);
   /**
    * createActionStateDef takes seqNo as an int and adds a trailing type String that
    * updateActionStateDef lacks.
    */
   public void createActionStateDef(int companyKey, int seqNo, String name, String description, String tag, String code, String type);
   public void updateActionStateDef(int actionStateKey, String name, String description, String seqNo, String tag, String code);
   public List<ActionProcess> loadActionProcesses(int companyKey);
   /**
    * createActionProcess and updateActionProcess have identical parameter lists, while
    * deleteActionProcess drops the transition String.
    */
   public void createActionProcess(int companyKey, int actionStatusKey, String actionStateTransition);
   public void deleteActionProcess(int companyKey, int actionStatusKey);
   public void updateActionProcess(int companyKey, int actionStatusKey, String actionStateTransition);
   
   public List<Integer> getIssueObjKeyByFieldValue(int companyKey, int issueTypeKey, int seqNo, String value);
   /**
    * The result is a primitive int, so a missing parent must be signalled by some int value the
    * implementation chooses.
    */
   public int getParentObjKeyByIssueObjKey(int companyKey, int key, int recordKey);
   public void archiveIssue(int issueObjKey);
   public void unarchiveIssue(int issueObjKey);
   public List<Integer> udaInMarsNotification(int companyKey, int udaKey);
   
   /**
    * projectTypeKey is a String here, and the five String parameters precede the int issueTypeKey,
    * so their order must match the declaration.
    */
   public void saveIssueTypeAttribute(String projectTypeKey,
                                      String attributes,
                                      String displayColumns,
                                      String accessColumns,
                                      String updateColumns,
                                      int issueTypeKey);

   /**
    * This returns a String array whose length the signature does not fix, so callers that index
    * into it depend on how the implementation fills it.
    */
   public String[] getSortFieldAndSortOrder(int issueTypeKey);
   /**
    * The keys arrive as a single String rather than a Set<Integer>, so callers must format them
    * the way the implementation parses them.
    */
   public String getExtraWorkSheetIssueQuery(String objKeys); 
   /**
    * This accepts the same IssueQuery type as findIssues and findWorkSheetIssuesByCompany but
    * returns a String rather than issues.
    */
   public String toSQL(IssueQuery query);
   public List<Issue> findWorkSheetIssuesByCompany(int companyKey, IssueQuery query);
   public List<Issue> findWorkSheetIssuesByUser(int projectTypeKey, int parentObjKey, IssueQuery query);
   public List<Issue> findWorkSheetIssuesByIssueType(int issueTypeKey, int projectKey, int keyValue);
   public List<Issue> findWorkSheetIssuesByIssueObjKeys(int issueTypeKey, Set<Integer> recordKeys);
   public List<Issue> findWorkSheetIssuesByRootObjKeys(int projectTypeKey, Set<Integer> issueObjKeys);
   
   /**
    * This overload returns an int where the other createIssue returns void, and it is
    * distinguished by the extra Timestamp actualFinish after plannedFinish.
    */
   public int createIssue(int companyKey, int projectTypeKey, int issueTypeKey, int parentObjKey, int relatedObjKey,
       String name, int priorityKey, int issueStatusKey, int ownerKey,
       Timestamp plannedStart, Timestamp plannedFinish, Timestamp actualFinish, int seqNo,
       String description, String issueRemark, int securityLevel, int originatorKey,
       String[] udaValues,
       String columnName1, String columnName2, String columnName3);

   public Issue loadWorkSheetIssue(int recordKey);
   /**
    * The keys come as a Set and the result is an int. archiveFlag is one boolean applied to the
    * whole set.
    */
   public int setIssuesArchiveFlag(Set<Integer> issueObjKey, boolean archiveFlag);
   public int updateWorkSheetIssueProcessKey(int iStatCode, int projectKey, int parentObjKey);
   /**
    * Integer-to-Integer map results like this one and getWorkSheetIssueCount return null from
    * Map.get for absent keys, and unboxing that null into an int throws NullPointerException.
    */
   public Map<Integer, Integer> getParentObjKeys(int companyKey, Set<Integer> issueObjKeys);
   public Map<Integer, Integer> getWorkSheetIssueCount(int companyKey, Set<Integer> issueTypeKeys);
   public int moveWorkSheetIssue(int companyKey, Set<Integer> issueObjKeys, int issueTypeKey);
   public Set<Integer> filterIssueObjKeysByParentType(Set<Integer> issueObjKeys, int parentType);
   public Set<Integer> getIssueRootObjKeys(int companyKey, Set<Integer> objKeys);
   public int updateWorkSheetIssueSolution(int objKey, int projectKey, String solution);
   /**
    * Each row is an untyped Map<String, Object>, so callers must know the key names and cast the
    * values themselves.
    */
   public List<Map<String, Object>> getIssueTypeByIssueObjKeys(int companyKey, Set<Integer> issueObjKeys);
   public int updateIssueRootObjKey(int parentObjKey, Set<Integer> issueObjKeys, int rootObjKey);
   public Map<String, Object> getIssuePrintSettingByIssueTypeKey(int issueTypeKey, int companyKey);
   public void updateIssuePrintSettingByIssueTypeKey(int companyKey, int objKey, 
       String managerReviewLevel1, String managerReviewLevel2, String managerReviewLevel3, String workSheetPrintTag
       );
   /**
    * The keyword maps to a primitive int key, which cannot be null.
    */
   public int getIssueTypeKeyByIssueName(int companyKey, String keyword);
   public void updateIssueUdaSign(int companyKey, int issueTypeKey, String description, String value);
   public void updateImagePathWithIssueObjKey(int companyKey, int issueObjKey, String udaNo, String imagePath);
   public void insertIntoSign(int userKey, int companyKey, int issueObjKey, String udaLabel, String signContent, String udaNo, String action, String obsolescenceName);
   public List<IssueTypeGroup> loadIssueTypesGroupByCompany(int companyKey);

   public List<IssueTypeGroup> loadAllIssueTypeGroups(int companyKey, Literal condition);
   public List<String> loadIssueTypesByIssueTypesGroupKey(int issueTypeKey, int companyKey);
   /**
    * The two insertIssueTypeGroup overloads differ by a trailing sortOrder.
    * getNextIssueTypeGroupSortOrder returns an int of the kind the three-argument form accepts.
    */
   public void insertIssueTypeGroup(int companyKey, String groupName);

   public int getNextIssueTypeGroupSortOrder(int companyKey);
   public void insertIssueTypeGroup(int companyKey, String groupName, int sortOrder);

   public int getIssueTypeGroupIDByGroupName(int companyKey, String groupName);
   public void deleteIssueTypeGroup(int companyKey, int issueTypeGroupKey);
   public List<IssueType> getIssueTypesByGroup(int companyKey, int issueTypeGroupKey);
   public Map<String, Object> getIssueTypesGroupByGroupKey(int companyKey, int issueTypeGroupKey);
   public void updateIssueTypeGroupName(int companyKey, int issueTypeGroupKey, String groupName);
   /**
    * finalSortOrder is passed in directly, so the caller computes the position before the call.
    */
   public void insertNewIssueTypeToGroup(int companyKey, int issueTypeKey,
                                        int finalSortOrder);
   public void updateIssueTypeGroupRelationMoveType(int companyKey, int moveType, int issueTypeGroupKey);
   public List<ProjIssueType> loadAllProjIssueTypesByGroupKey(int projectKey, int companyKey, int groupKey, String keyword);
   
   public List<ProjIssueType> getIssueTypeInAllProj(int companyKey, int issueTypeKey);
   public List<ProjIssueType> getProjOfIssueTypeList(int companyKey, List<Integer> issueTypeGroupKeys);
   public int getSeqNoDescInGroupWithArchivedFlag(int companyKey, int seqNo, String enabledFlag, int issueTypeGroupKey, int projectKey);
   public void updateIssueTypeSeqInProj(int companyKey, int groupKey, int seqNo, int projectKey);
   public IssueTypeGroup getIssueTypeGroupByIssueTypeKey(int issueTypeKey, int companyKey);
   public List<IssueTypeGroup> loadAllProjectIssueTypeGroups(int companyKey, int projectKey, Literal condition);
   public List<IssueTypeGroup> loadUnarchivedProjIssueTypeGroups(int companyKey, int projectKey);
   public List<IssueTypeGroup> loadUnarchivedProjIssueTypeGroupWithProcessType(int companyKey, int projectKey);

   /**
    * idSeqList is a list of untyped maps whose expected keys are defined by the implementation,
    * not by this signature. updateIssueTypeMenuGroupSortOrder takes the same shape.
    */
   public void updateIssueTypeGroupSortOrder(int companyKey, List<Map<String, Object>> idSeqList);
   public List<ProjIssueType> getSeqOrderByIssueTypeListInProj(int companyKey, int key,
                                                               List<Integer> issueTypeKeys);
   /* Issue Type Menu Groups queries */
   public List<IssueTypeMenuGroup> loadIssueTypeMenuGroups(int companyKey, int projectKey);
   /**
    * This returns an int, while createIssueTypeMenuGroup returns void and also takes issueTypeKey
    * and sortOrder.
    */
   public int insertIssueTypeMenuGroup(int companyKey, int projectKey, String name);
   public void createIssueTypeMenuGroup(int companyKey, int projectKey, int issueTypeKey, String name, int sortOrder);
   public void updateIssueTypeMenuGroupName(int companyKey, int projectKey, int groupKey, String name);
   public void updateIssueTypeMenuGroupSortOrder(int companyKey, int projectKey, List<Map<String, Object>> idSeqList);
   public void deleteIssueTypeMenuGroup(int companyKey, int projectKey, int groupKey);
   public void deleteAllIssueTypeMenuGroups(int companyKey, int projectKey);
   public int countIssueTypeMenuGroups(int companyKey, int projectKey);
   public int countEnabledIssueTypesInMenuGroup(int companyKey, int groupKey, int projectKey);
   /**
    * The return type is the Integer wrapper, unlike the int counts beside it, so it may be null;
    * assigning it to an int unboxes it and throws NullPointerException if it is null.
    */
   public Integer getEnabledMenuGroupKeyOfIssueType(int companyKey, int projectKey, int groupKey);
   public void insertDefaultIssueTypeMenuGroupIfAbsent(int companyKey, int projectKey);
   /**
    * Source and target project keys are adjacent ints, so reversing them compiles and would read
    * from the wrong side.
    */
   public void cloneIssueTypeMenuGroups(int companyKey, int sourceProjectKey, int targetProjectKey);


   /**
    * This overload adds seqNo after isArchivedFlag to the three-argument
    * updateProjIssueTypeIsArchivedFlag.
    */
   public void updateProjIssueTypeIsArchivedFlag(int issueTypeKey, int projectKey, String isArchivedFlag, int seqNo);
   public List<IssueType> getIssueTypeByProjParentObjKey(int companyKey, int key, int projectKey, boolean isArchived);

   /**
    * updateIsShowTask and insertIsShowTask have identical parameter lists, so the choice between
    * them rests on the method name.
    */
   public void updateIsShowTask(int parentObjKey, int key, int companyKey, String userName, int keyValue);
   public List<IssueType> getProjIssueTypeByGroup(int companyKey, int key, int groupKey, boolean isArchived, String userName);

   public void insertIsShowTask(int parentObjKey, int key, int companyKey, String userName, int keyValue);
   public int getProjIssueTypeCountOfShowSetting(int companyKey, int key, int projectKey, String userName, int parentObjKey);
   public List<Issue> getProjIssueByIssueTypeKey(int companyKey, int key, int projectKey, int keyValue, String userName);
   public int getProjIssueTypeCountOfStatusKey(int companyKey, int key, int keyValue, int projectKey, int iStatCode);

   public List<IssueStateDef> loadIssueStateDefsOrderByDefine (int companyKey, String isLibrary);
   public int getIssueStateDefCount(int companyKey);
   /**
    * This returns the same List<Map<String, Integer>> type that saveRelatedIssueAutoFilledFields
    * accepts, so its output can be passed to that method without conversion.
    */
   public List<Map<String, Integer>> getRelatedIssueAutoFilledFields(int companyKey, int keyValue, int projectKey);
   public List<Map<String, Integer>> getRelatedIssueAutoFilledFieldsTo(int companyKey, int projectKey);

   public void saveRelatedIssueAutoFilledFields(int projectKey, int keyValue, int companyKey, List<Map<String, Integer>> objKeys);
   public int deleteAutoFilledSetting(int companyKey, int key, int keyValue);

   public int setIssueOriginator(int recordKey, int originator, int objKey);

   /**
    * The Optional return makes a miss explicit, so callers unwrap it before use, as with
    * findProcessSubstitutionIssueType.
    */
   public Optional<Issue> findIssueWithProcessInstance (int issueTypeKey, int processInstanceKey);
   public List<Issue> findAllIssueWithOriginator (int companyKey, int issueTypeKey, int originatorKey);

   /**
    * objKey and objKey2 are adjacent ints, so the declared order decides which is which.
    */
   public Issue getLeaveRecordIssueOfYear (int processInstanceKey, String tag, int processingTypeKey, int objKey,
       int objKey2);
   /**
    * The values are boxed Float, so each map entry may hold null, which fails if unboxed to a
    * float.
    */
   public void updateCanUseHolidayForLeaveManage(Map<String, Float> values, int projectKey, int rootObjKey);
   /**
    * startIndex is a String here but an int in isLeaveRecordIssueInSettlementHasOverInSettlement
    * below.
    */
   public Issue getLeaveRecordIssueInSettlement(int processInstanceKey, int parentObjKey,
       String startIndex, int parentObjKey2, int projectKey);
   public boolean isLeaveRecordIssueInSettlementHasOverInSettlement (int processInstanceKey, int objKey,
       int startIndex, String tag, String processingTypeKey,  int projectKey);
   public List<Map<String, String>> getIssueProjectWorkSheetInfo(int projectKey, Set<Integer> issueTypeKeys);

   public void insertMarsPermission(int objKey, int projectKey, int parentKey, int parentObjKey,
       String description, String name, String query);
   /**
    * The deletion methods below take the same companyKey, keyValue and permission shape, with the
    * Ref variant swapping permission for two int keys.
    */
   public List<MarsAttributePermission> getMarsPermissionByCompany(int companyKey, int keyValue, String permission);

   public  void deleteMarsPermissionByCompanyAndRole(int companyKey, int keyValue, String permission);
   public  void deleteMarsPermissionByCompanyAndRef(int companyKey, int keyValue, int parentObjKey, int parentKey);

   /**
    * The results are untyped maps, so the caller relies on the implementation's key names and
    * value types.
    */
   public List<Map<String, Object>> getMyTaskflowIssue(int projectKey, int userKey); 

   public boolean isStateFinished(int stateKey);

   public List<Integer> queryActiveIssueTypesByRoot(int companyKey, int objKey);
   public List<Issue> getDocDeliveryProcessRecordList(int projectKey, int objKey,
                                                      String issueTypeKey);
   /**
    * This takes both a Set of projectKeys and a single projectKey; the signature does not say how
    * they combine.
    */
   public List<Issue> getProjDocProcessRecordList(int issueTypeKey,
                                                  Set<Integer> projectKeys,
                                                  int projectKey);

   public List<Issue> getTaskProcessRecordList(int projectKey, int objKey,
       int issueTypeKey);
   
   public List<MarsReport> loadMarsReportsByReportType(int parentObjKey, int recordKey, int projectKey);
   
   /**
    * The keys arrive as a List, so duplicates reach the implementation, unlike the Set-based batch
    * methods.
    */
   public void batchUpdateMarsReport(int recordKey, int companyKey, int userKey, List<Integer> keys) ;
   public List<Integer> findIssueObjKeysWithMultiLayerUda(int issueTypeKey);
	
   /**
    * The returned Map<Integer, String> matches the parameter type of updateIssueForTableUda, so a
    * loaded map can be edited and passed back.
    */
   public Map<Integer, String> loadMapOfIssueForTableUda(int projKey, int issueTypeKey, int rootObjKey);
   
   public void updateIssueForTableUda(int issueObjKey, Map<Integer, String> objFieldNameValueMap);

   public void updateIssueError(int issueObjKey, String errorCode);
   public void resetIssueErrorCode(int issueObjKey);

   /**
    * genExecutedAtRange and genTimeStampQueryRange return Strings built from String timestamps
    * rather than running a query.
    */
   public String genExecutedAtRange(String startTimeStamp, String endTimeStamp);
   /**
    * The result is nested: each Integer key maps to a list of Integer-to-Integer maps, and the
    * range bounds are passed as Strings.
    */
   public Map<Integer, List<Map<Integer, Integer>>> loadAllTaskFlowLogMappingsWithRange(int companyKey, String startTimeStamp, String
       endTimeStamp);
   /**
    * typeKey is a plain int here, while the issue-level method below takes a
    * TaskFlowLogSourceType, so the two cannot share a caller's type value without conversion.
    */
   public Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReportMapForProjectByType(int companyKey, int typeKey, List<Integer> tailList,
       List<Integer> withoutArchived);
   public Map<Integer, List<TaskFlowLogObject>> generateTaskFlowReportMapForIssueByType(int companyKey, TaskFlowLogSourceType typeKey, int
       rootObjKey, List<Integer> tailList, List<Integer> withoutArchived, List<Integer> stateKeys);
   public Optional<IssueType> findToDoIssueType (int issueTypeKey);
   /**
    * The startAndEndDateTime map has String keys whose names the implementation defines. The other
    * to-do loaders that take it rely on the same keys.
    */
   public List<ToDoIssue> loadToDoIssueTypesByCompanyKey (int companyKey, int defaultCreatorUserKey, Map<String, String> startAndEndDateTime);
   public List<ToDoIssue> loadToDoIssueTypesByUserKey (int companyKey, int defaultCreatorUserKey, int userKey, Map<String, String> startAndEndDateTime);
   public List<ToDoIssue> loadToDoIssueTypesByUserKeys (int companyKey, List<Integer> userKeys, int meetingInstanceKey);
   public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKey (int companyKey, int issueTypeKey, int issueObjKey);
   public List<ToDoIssue> loadToDoIssueTypesByMeetingInstanceKeys (int companyKey, int objKey, List<Integer> userKeys, Map<String, String> startAndEndDateTime);
   public String genTimeStampQueryRange(String fieldName, String startTimeStamp, String endTimeStamp, String tagName);
   /**
    * The Collection parameter accepts a List, Set or any other Collection, so duplicates pass
    * through when a List is used.
    */
   public void updateMarsIssueMeetingInstanceKey(int objKey, Collection<Integer> collection,
                                         int companyKey);

   /**
    * This is the only method here declared to throw the checked SQLException, so every caller must
    * catch it or declare it in turn.
    */
   public void fixRelatedIssueType (String oldValue, String newValue, int companyKey, int executedAt) throws SQLException;

   /**
    * This takes a whole MarsUdaDef object rather than keys, and returns void.
    */
   public void calculationUdaBySql(int companyKey, MarsUdaDef uda);
   
   public List<ProjIssueType> loadProjIssueTypeByName (int issueTypeKey, int companyKey, String action);
   
   /**
    * This is the only member whose type comes from a server migration package, which ties this
    * interface to that package at compile time.
    */
   public List<MarsUdaDefMigration> loadTableUdaDefsForMigration();
   
   /**
    * Four int keys precede the setting String, so their declared order must be kept exactly.
    */
   public void updateUdaSetting(int projectKey, int udaKey, int issueTypeKey, int companyKey, String setting);
}
