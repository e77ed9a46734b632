/*
 * Holds one topic of a project and answers scheduling, attribute, access and form-binding queries
 * about it. A topic comes either from a query row read by column position or from the all-field
 * constructor, and both paths end in init(). init() copies the forty UDA strings into a lookup
 * array, turns the integer dates into CtuDate objects, fills a display-string array keyed by
 * position in AppConstants.DEFAULT_TOPIC_BIAS, and parses the access lists into a prefixed lookup
 * map. These derived structures are built only during construction, and the field setters do not
 * rebuild them, so getBiaValue, getUdaValue and inAccessList keep returning construction-time
 * values after a setter runs. The form side pushes selected fields into a FormSetting, reads
 * properties by name through PropertyUtilsBean, and suffixes column names with a bean serial
 * number when one is set.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * A topic-type work package: getWorkPackageType and getObjType both return 2, and the short
 * scheduling accessors further down (getAS, getES, setPS and the rest) forward to the long-named
 * date and duration fields, with a few milestone-specific rules.
 */
public class TopicBase
  extends TimeBasedWorkPackageImpl
  implements FormBean, UdaEnabled, WorkPackage, Authorization, ParentArchiveEnabled, LuceneSubject
{
  /**
   * Primary key of the topic; getObjKey, getKey and getWorkPackageKey all return it, and
   * isObscured uses it to ask the tree for the topic's chain.
   */
  private int topicObjKey;
  /**
   * When parentObjKey equals projObjKey, the topic sits directly under the project:
   * getParentObjType then returns 1 and getWorkPackageParentKey returns 0.
   */
  private int projObjKey;
  private int parentObjKey;
  private int stateKey;
  private String projName;
  private String stateName;
  private int topicOwnerKey;
  private String topicOwnerID;
  private String topicOwnerName;
  private int processKey;
  private String processID;
  private String processName;
  private int processInstanceKey;
  private int stateInstanceKey;
  /**
   * Raw deadline; init renders it with CtuDate.toString into bia slot 34, and getDeadline returns
   * it without a null substitute.
   */
  private Timestamp deadline;
  private String nextInCharge;
  private int seqNo;
  private Timestamp createdAt;
  private Timestamp lastModifiedAt;
  private int createdBy;
  private String createdByID;
  private String createdByName;
  /**
   * The value "Y" marks the topic itself as archived; any other value, including null, reads as
   * not archived in isSelfArchived.
   */
  private String isArchivedFlag;
  private String topicSummary;
  private String topicDesc;
  /**
   * Comma-separated user IDs, or exactly "*" to open the topic to everyone; initAccess turns it
   * into _accessMap keys without a prefix.
   */
  private String accessList;
  /**
   * Comma-separated group, subteam and organisation tokens; initAccess stores them under the
   * prefixes G#, S# and O#.
   */
  private String userGroupAccessList;
  private String subTeamAccessList;
  private String orgAccessList;
  /**
   * The has/contain/is flags are compared against "Y" (and canContainSubTopics against "N") on the
   * raw field, so most of their boolean readers need a non-null value.
   */
  private String hasDocFlag;
  private String hasTopicFlag;
  private String hasTaskFlag;
  private String hasUdaSet2TaskFlag;
  private String hasUdaSet3TaskFlag;
  private String hasUdaSet4TaskFlag;
  private String hasUdaSet6TaskFlag;
  private String hasUdaSet7TaskFlag;
  private String hasIssueFlag;
  private String containSubTopicFlag;
  private String isDocHolderFlag;
  private String isMultiDecisionFlag;
  /**
   * getWeight prefers absWeight whenever it is zero or more and falls back to normalWeight only
   * when absWeight is negative.
   */
  private int normalWeight;
  private int absWeight;
  /**
   * Dates are kept as integers in YYYYMMDD form, as setPS, setAS and the other date setters write
   * ctuDate.getYYYYMMDD() here; init rebuilds the matching CtuDate fields from these.
   */
  private int plannedStart;
  private int plannedFinish;
  private int baselineStart;
  private int baselineFinish;
  /**
   * Loaded and exposed by its getter, but bia slot 27 does not read it; init derives its own
   * percentage from the original and remaining durations.
   */
  private float percentCompletion;
  private int earlyStart;
  private int earlyFinish;
  private int lateStart;
  private int lateFinish;
  private int actualStart;
  private int actualFinish;
  private int estimatedFinish;
  /**
   * The duration fields are plain integers; getOD, getAD and getRD report 0 for milestones
   * whatever is stored here.
   */
  private int remainingDuration;
  private int originalDuration;
  private int actualDuration;
  private int durationAtCompletion;
  private int baselineDuration;
  private int totalFloat;
  private int startDateVariance;
  private int finishDateVariance;
  /**
   * uda20 to uda39 fill _udaArray slots 0 to 19 in init.
   */
  private String uda20;
  private String uda21;
  private String uda22;
  private String uda23;
  private String uda24;
  private String uda25;
  private String uda26;
  private String uda27;
  private String uda28;
  private String uda29;
  private String uda30;
  private String uda31;
  private String uda32;
  private String uda33;
  private String uda34;
  private String uda35;
  private String uda36;
  private String uda37;
  private String uda38;
  private String uda39;
  /**
   * uda80 to uda99 fill _udaArray slots 20 to 39, directly after the 20-to-39 block.
   */
  private String uda80;
  private String uda81;
  private String uda82;
  private String uda83;
  private String uda84;
  private String uda85;
  private String uda86;
  private String uda87;
  private String uda88;
  private String uda89;
  private String uda90;
  private String uda91;
  private String uda92;
  private String uda93;
  private String uda94;
  private String uda95;
  private String uda96;
  private String uda97;
  private String uda98;
  private String uda99;
  /**
   * Comma-separated knowledge keys; containsKnowledge tokenises this string on every call and
   * compares each token as text.
   */
  private String knowledgeTypes;
  /**
   * "Y" makes isMilestone true, which zeroes the duration getters, copies actual finish into
   * actual start, and makes percent completion all-or-nothing.
   */
  private String isMilestoneFlag;
  private int docSecurityPolicyKey;
  private String docSecurityPolicyName;
  
  /**
   * Assigns every field in parameter order and then derives the lookup structures. Many
   * neighbouring parameters share a type, so arguments passed in the wrong order still compile and
   * silently fill the wrong fields.
   */
  public TopicBase(int topicObjKey, int projObjKey, int parentObjKey, int stateKey, String projName, String stateName, int topicOwnerKey, String topicOwnerID, String topicOwnerName, int processKey, String processID, String processName, int processInstanceKey, int stateInstanceKey, Timestamp deadline, String nextInCharge, int seqNo, Timestamp createdAt, Timestamp lastModifiedAt, int createdBy, String createdByID, String createdByName, String isArchivedFlag, String topicSummary, String topicDesc, String accessList, String userGroupAccessList, String subTeamAccessList, String orgAccessList, String hasDocFlag, String hasTopicFlag, String hasTaskFlag, String hasUdaSet2TaskFlag, String hasUdaSet3TaskFlag, String hasUdaSet4TaskFlag, String hasUdaSet6TaskFlag, String hasUdaSet7TaskFlag, String hasIssueFlag, String containSubTopicFlag, String isDocHolderFlag, String isMultiDecisionFlag, int normalWeight, int absWeight, int plannedStart, int plannedFinish, int baselineStart, int baselineFinish, float percentCompletion, int earlyStart, int earlyFinish, int lateStart, int lateFinish, int actualStart, int actualFinish, int estimatedFinish, int remainingDuration, int originalDuration, int actualDuration, int durationAtCompletion, int baselineDuration, int totalFloat, int startDateVariance, int finishDateVariance, String uda20, String uda21, String uda22, String uda23, String uda24, String uda25, String uda26, String uda27, String uda28, String uda29, String uda30, String uda31, String uda32, String uda33, String uda34, String uda35, String uda36, String uda37, String uda38, String uda39, String uda80, String uda81, String uda82, String uda83, String uda84, String uda85, String uda86, String uda87, String uda88, String uda89, String uda90, String uda91, String uda92, String uda93, String uda94, String uda95, String uda96, String uda97, String uda98, String uda99, String knowledgeTypes, String isMilestoneFlag, int docSecurityPolicyKey, String docSecurityPolicyName)
  {
    this.topicObjKey = topicObjKey;
    this.projObjKey = projObjKey;
    this.parentObjKey = parentObjKey;
    this.stateKey = stateKey;
    this.projName = projName;
    this.stateName = stateName;
    this.topicOwnerKey = topicOwnerKey;
    this.topicOwnerID = topicOwnerID;
    this.topicOwnerName = topicOwnerName;
    this.processKey = processKey;
    this.processID = processID;
    this.processName = processName;
    this.processInstanceKey = processInstanceKey;
    this.stateInstanceKey = stateInstanceKey;
    this.deadline = deadline;
    this.nextInCharge = nextInCharge;
    this.seqNo = seqNo;
    this.createdAt = createdAt;
    this.lastModifiedAt = lastModifiedAt;
    this.createdBy = createdBy;
    this.createdByID = createdByID;
    this.createdByName = createdByName;
    this.isArchivedFlag = isArchivedFlag;
    this.topicSummary = topicSummary;
    this.topicDesc = topicDesc;
    this.accessList = accessList;
    this.userGroupAccessList = userGroupAccessList;
    this.subTeamAccessList = subTeamAccessList;
    this.orgAccessList = orgAccessList;
    this.hasDocFlag = hasDocFlag;
    this.hasTopicFlag = hasTopicFlag;
    this.hasTaskFlag = hasTaskFlag;
    this.hasUdaSet2TaskFlag = hasUdaSet2TaskFlag;
    this.hasUdaSet3TaskFlag = hasUdaSet3TaskFlag;
    this.hasUdaSet4TaskFlag = hasUdaSet4TaskFlag;
    this.hasUdaSet6TaskFlag = hasUdaSet6TaskFlag;
    this.hasUdaSet7TaskFlag = hasUdaSet7TaskFlag;
    this.hasIssueFlag = hasIssueFlag;
    this.containSubTopicFlag = containSubTopicFlag;
    this.isDocHolderFlag = isDocHolderFlag;
    this.isMultiDecisionFlag = isMultiDecisionFlag;
    this.normalWeight = normalWeight;
    this.absWeight = absWeight;
    this.plannedStart = plannedStart;
    this.plannedFinish = plannedFinish;
    this.baselineStart = baselineStart;
    this.baselineFinish = baselineFinish;
    this.percentCompletion = percentCompletion;
    this.earlyStart = earlyStart;
    this.earlyFinish = earlyFinish;
    this.lateStart = lateStart;
    this.lateFinish = lateFinish;
    this.actualStart = actualStart;
    this.actualFinish = actualFinish;
    this.estimatedFinish = estimatedFinish;
    this.remainingDuration = remainingDuration;
    this.originalDuration = originalDuration;
    this.actualDuration = actualDuration;
    this.durationAtCompletion = durationAtCompletion;
    this.baselineDuration = baselineDuration;
    this.totalFloat = totalFloat;
    this.startDateVariance = startDateVariance;
    this.finishDateVariance = finishDateVariance;
    this.uda20 = uda20;
    this.uda21 = uda21;
    this.uda22 = uda22;
    this.uda23 = uda23;
    this.uda24 = uda24;
    this.uda25 = uda25;
    this.uda26 = uda26;
    this.uda27 = uda27;
    this.uda28 = uda28;
    this.uda29 = uda29;
    this.uda30 = uda30;
    this.uda31 = uda31;
    this.uda32 = uda32;
    this.uda33 = uda33;
    this.uda34 = uda34;
    this.uda35 = uda35;
    this.uda36 = uda36;
    this.uda37 = uda37;
    this.uda38 = uda38;
    this.uda39 = uda39;
    this.uda80 = uda80;
    this.uda81 = uda81;
    this.uda82 = uda82;
    this.uda83 = uda83;
    this.uda84 = uda84;
    this.uda85 = uda85;
    this.uda86 = uda86;
    this.uda87 = uda87;
    this.uda88 = uda88;
    this.uda89 = uda89;
    this.uda90 = uda90;
    this.uda91 = uda91;
    this.uda92 = uda92;
    this.uda93 = uda93;
    this.uda94 = uda94;
    this.uda95 = uda95;
    this.uda96 = uda96;
    this.uda97 = uda97;
    this.uda98 = uda98;
    this.uda99 = uda99;
    this.knowledgeTypes = knowledgeTypes;
    this.isMilestoneFlag = isMilestoneFlag;
    this.docSecurityPolicyKey = docSecurityPolicyKey;
    this.docSecurityPolicyName = docSecurityPolicyName;
    init();
  }
  
  /**
   * Reads one row strictly by column index 1 to 107 in the order below. The query that feeds this
   * constructor must select exactly these columns in this order, because nothing is looked up by
   * name.
   */
  public TopicBase(ResultSet rs)
    throws SQLException
  {
    CtuResultSetAdapter rsAdapter = new CtuResultSetAdapter(rs);
    this.topicObjKey = rsAdapter.getInt(1);
    this.projObjKey = rsAdapter.getInt(2);
    this.parentObjKey = rsAdapter.getInt(3);
    this.stateKey = rsAdapter.getInt(4);
    this.projName = rsAdapter.getString(5);
    this.stateName = rsAdapter.getString(6);
    this.topicOwnerKey = rsAdapter.getInt(7);
    this.topicOwnerID = rsAdapter.getString(8);
    this.topicOwnerName = rsAdapter.getString(9);
    this.processKey = rsAdapter.getInt(10);
    this.processID = rsAdapter.getString(11);
    this.processName = rsAdapter.getString(12);
    this.processInstanceKey = rsAdapter.getInt(13);
    this.stateInstanceKey = rsAdapter.getInt(14);
    this.deadline = rsAdapter.getTimestamp(15);
    this.nextInCharge = rsAdapter.getString(16);
    this.seqNo = rsAdapter.getInt(17);
    this.createdAt = rsAdapter.getTimestamp(18);
    this.lastModifiedAt = rsAdapter.getTimestamp(19);
    this.createdBy = rsAdapter.getInt(20);
    this.createdByID = rsAdapter.getString(21);
    this.createdByName = rsAdapter.getString(22);
    this.isArchivedFlag = rsAdapter.getString(23);
    this.topicSummary = rsAdapter.getString(24);
    this.topicDesc = rsAdapter.getString(25);
    this.accessList = rsAdapter.getString(26);
    this.userGroupAccessList = rsAdapter.getString(27);
    this.subTeamAccessList = rsAdapter.getString(28);
    this.orgAccessList = rsAdapter.getString(29);
    this.hasDocFlag = rsAdapter.getString(30);
    this.hasTopicFlag = rsAdapter.getString(31);
    this.hasTaskFlag = rsAdapter.getString(32);
    this.hasUdaSet2TaskFlag = rsAdapter.getString(33);
    this.hasUdaSet3TaskFlag = rsAdapter.getString(34);
    this.hasUdaSet4TaskFlag = rsAdapter.getString(35);
    this.hasUdaSet6TaskFlag = rsAdapter.getString(36);
    this.hasUdaSet7TaskFlag = rsAdapter.getString(37);
    this.hasIssueFlag = rsAdapter.getString(38);
    this.containSubTopicFlag = rsAdapter.getString(39);
    this.isDocHolderFlag = rsAdapter.getString(40);
    this.isMultiDecisionFlag = rsAdapter.getString(41);
    this.normalWeight = rsAdapter.getInt(42);
    this.absWeight = rsAdapter.getInt(43);
    this.plannedStart = rsAdapter.getInt(44);
    this.plannedFinish = rsAdapter.getInt(45);
    this.baselineStart = rsAdapter.getInt(46);
    this.baselineFinish = rsAdapter.getInt(47);
    // Column 48 is the only float column; every other numeric column is read as int.
    this.percentCompletion = rsAdapter.getFloat(48);
    this.earlyStart = rsAdapter.getInt(49);
    this.earlyFinish = rsAdapter.getInt(50);
    this.lateStart = rsAdapter.getInt(51);
    this.lateFinish = rsAdapter.getInt(52);
    this.actualStart = rsAdapter.getInt(53);
    this.actualFinish = rsAdapter.getInt(54);
    this.estimatedFinish = rsAdapter.getInt(55);
    this.remainingDuration = rsAdapter.getInt(56);
    this.originalDuration = rsAdapter.getInt(57);
    this.actualDuration = rsAdapter.getInt(58);
    this.durationAtCompletion = rsAdapter.getInt(59);
    this.baselineDuration = rsAdapter.getInt(60);
    this.totalFloat = rsAdapter.getInt(61);
    this.startDateVariance = rsAdapter.getInt(62);
    this.finishDateVariance = rsAdapter.getInt(63);
    this.uda20 = rsAdapter.getString(64);
    this.uda21 = rsAdapter.getString(65);
    this.uda22 = rsAdapter.getString(66);
    this.uda23 = rsAdapter.getString(67);
    this.uda24 = rsAdapter.getString(68);
    this.uda25 = rsAdapter.getString(69);
    this.uda26 = rsAdapter.getString(70);
    this.uda27 = rsAdapter.getString(71);
    this.uda28 = rsAdapter.getString(72);
    this.uda29 = rsAdapter.getString(73);
    this.uda30 = rsAdapter.getString(74);
    this.uda31 = rsAdapter.getString(75);
    this.uda32 = rsAdapter.getString(76);
    this.uda33 = rsAdapter.getString(77);
    this.uda34 = rsAdapter.getString(78);
    this.uda35 = rsAdapter.getString(79);
    this.uda36 = rsAdapter.getString(80);
    this.uda37 = rsAdapter.getString(81);
    this.uda38 = rsAdapter.getString(82);
    this.uda39 = rsAdapter.getString(83);
    this.uda80 = rsAdapter.getString(84);
    this.uda81 = rsAdapter.getString(85);
    this.uda82 = rsAdapter.getString(86);
    this.uda83 = rsAdapter.getString(87);
    this.uda84 = rsAdapter.getString(88);
    this.uda85 = rsAdapter.getString(89);
    this.uda86 = rsAdapter.getString(90);
    this.uda87 = rsAdapter.getString(91);
    this.uda88 = rsAdapter.getString(92);
    this.uda89 = rsAdapter.getString(93);
    this.uda90 = rsAdapter.getString(94);
    this.uda91 = rsAdapter.getString(95);
    this.uda92 = rsAdapter.getString(96);
    this.uda93 = rsAdapter.getString(97);
    this.uda94 = rsAdapter.getString(98);
    this.uda95 = rsAdapter.getString(99);
    this.uda96 = rsAdapter.getString(100);
    this.uda97 = rsAdapter.getString(101);
    this.uda98 = rsAdapter.getString(102);
    this.uda99 = rsAdapter.getString(103);
    this.knowledgeTypes = rsAdapter.getString(104);
    this.isMilestoneFlag = rsAdapter.getString(105);
    this.docSecurityPolicyKey = rsAdapter.getInt(106);
    this.docSecurityPolicyName = rsAdapter.getString(107);
    // Runs last because init reads every field assigned above.
    init();
  }
  
  /**
   * Although these fields are declared after the constructors, Java runs all instance initialisers
   * before a constructor body, so the arrays, default dates and map already exist when init() is
   * called.
   */
  private String[] _udaArray = new String[40];
  /**
   * Sized from the bia reference list; init writes slots 0 to 35, so that list must hold at least
   * 36 entries, otherwise construction throws ArrayIndexOutOfBoundsException.
   */
  private String[] _biaArray = new String[AppConstants.DEFAULT_TOPIC_BIAS.length];
  /**
   * These six values are set only through their setters and are never filled by the constructors
   * or init. The date strings are parsed on each getter call.
   */
  private String estBeginDate;
  private String estEndDate;
  private int estDays;
  private String beginDate;
  private String endDate;
  private int days;
  /**
   * Each day object starts as an empty-constructed CtuDate. If the integer conversion in init
   * throws, that default stays in place rather than null.
   */
  private CtuDate plannedStartDay = new CtuDate();
  private CtuDate plannedFinishDay = new CtuDate();
  private CtuDate baselineStartDay = new CtuDate();
  private CtuDate baselineFinishDay = new CtuDate();
  private CtuDate earlyStartDay = new CtuDate();
  private CtuDate earlyFinishDay = new CtuDate();
  private CtuDate lateStartDay = new CtuDate();
  private CtuDate lateFinishDay = new CtuDate();
  private CtuDate actualStartDay = new CtuDate();
  private CtuDate actualFinishDay = new CtuDate();
  private CtuDate estimatedFinishDay = new CtuDate();
  /**
   * Not read from the row; it starts as "N" and changes only through setIsParentArchivedFlag or
   * setParentArchived.
   */
  private String isParentArchivedFlag = "N";
  
  @Override
  public void setIsParentArchivedFlag(String isParentArchivedFlag)
  {
    this.isParentArchivedFlag = isParentArchivedFlag;
  }
  
  /**
   * Builds every derived structure from the current field values and finishes by building the
   * access map. Both constructors call it, and so does the no-argument one, where all fields are
   * still null or zero.
   */
  private void init()
  {
    // Slot index is ref − 20 for 20..39 and ref − 60 for 80..99. For example, uda25 lands in slot
    // 5 and uda85 in slot 25. The array holds the raw strings, so a null UDA stays null here even
    // though its getter would return "".
    this._udaArray[0] = this.uda20;
    this._udaArray[1] = this.uda21;
    this._udaArray[2] = this.uda22;
    this._udaArray[3] = this.uda23;
    this._udaArray[4] = this.uda24;
    this._udaArray[5] = this.uda25;
    this._udaArray[6] = this.uda26;
    this._udaArray[7] = this.uda27;
    this._udaArray[8] = this.uda28;
    this._udaArray[9] = this.uda29;
    this._udaArray[10] = this.uda30;
    this._udaArray[11] = this.uda31;
    this._udaArray[12] = this.uda32;
    this._udaArray[13] = this.uda33;
    this._udaArray[14] = this.uda34;
    this._udaArray[15] = this.uda35;
    this._udaArray[16] = this.uda36;
    this._udaArray[17] = this.uda37;
    this._udaArray[18] = this.uda38;
    this._udaArray[19] = this.uda39;
    
    this._udaArray[20] = this.uda80;
    this._udaArray[21] = this.uda81;
    this._udaArray[22] = this.uda82;
    this._udaArray[23] = this.uda83;
    this._udaArray[24] = this.uda84;
    this._udaArray[25] = this.uda85;
    this._udaArray[26] = this.uda86;
    this._udaArray[27] = this.uda87;
    this._udaArray[28] = this.uda88;
    this._udaArray[29] = this.uda89;
    this._udaArray[30] = this.uda90;
    this._udaArray[31] = this.uda91;
    this._udaArray[32] = this.uda92;
    this._udaArray[33] = this.uda93;
    this._udaArray[34] = this.uda94;
    this._udaArray[35] = this.uda95;
    this._udaArray[36] = this.uda96;
    this._udaArray[37] = this.uda97;
    this._udaArray[38] = this.uda98;
    this._udaArray[39] = this.uda99;
    // Each conversion sits in its own try, so one unconvertible date leaves only that field at its
    // default and the remaining dates still convert.
    try
    {
      this.plannedStartDay = new CtuDate(this.plannedStart);
    }
    catch (Exception e) {}
    try
    {
      this.plannedFinishDay = new CtuDate(this.plannedFinish);
    }
    catch (Exception e) {}
    try
    {
      this.baselineStartDay = new CtuDate(this.baselineStart);
    }
    catch (Exception e) {}
    try
    {
      this.baselineFinishDay = new CtuDate(this.baselineFinish);
    }
    catch (Exception e) {}
    try
    {
      this.earlyStartDay = new CtuDate(this.earlyStart);
    }
    catch (Exception e) {}
    try
    {
      this.earlyFinishDay = new CtuDate(this.earlyFinish);
    }
    catch (Exception e) {}
    try
    {
      this.lateStartDay = new CtuDate(this.lateStart);
    }
    catch (Exception e) {}
    try
    {
      this.lateFinishDay = new CtuDate(this.lateFinish);
    }
    catch (Exception e) {}
    try
    {
      this.actualStartDay = new CtuDate(this.actualStart);
    }
    catch (Exception e) {}
    try
    {
      this.actualFinishDay = new CtuDate(this.actualFinish);
    }
    catch (Exception e) {}
    try
    {
      this.estimatedFinishDay = new CtuDate(this.estimatedFinish);
    }
    catch (Exception e) {}
    // temp is reused as a scratch value for each bia slot that needs a condition or conversion
    // before it is stored.
    String temp = null;
    
    // Slot i of _biaArray answers the bia reference number stored at DEFAULT_TOPIC_BIAS[i]. The
    // null-safe getters used here store "" rather than null for missing summary, description and
    // IDs.
    this._biaArray[0] = getTopicSummary();
    this._biaArray[1] = getTopicDesc();
    this._biaArray[2] = getTopicOwnerID();
    try
    {
      // A null createdAt makes getTime throw; the catch turns that into an empty slot instead of
      // aborting construction. The same applies to lastModifiedAt below.
      temp = new CtuDate(new Date(this.createdAt.getTime())).toYYYYMMDD();
    }
    catch (Exception e)
    {
      temp = "";
    }
    this._biaArray[3] = temp;
    this._biaArray[4] = getCreatedByID();
    try
    {
      temp = new CtuDate(new Date(this.lastModifiedAt.getTime())).toYYYYMMDD();
    }
    catch (Exception e)
    {
      temp = "";
    }
    this._biaArray[5] = temp;
    this._biaArray[6] = getIsArchivedFlag();
    // Durations become text via "" + int, so a zero duration shows as "0", not as an empty slot.
    // For example, an original duration of 12 gives "12".
    this._biaArray[7] = ("" + getOriginalDuration());
    this._biaArray[8] = ("" + getActualDuration());
    this._biaArray[9] = ("" + getRemainingDuration());
    this._biaArray[10] = ("" + getDurationAtCompletion());
    // Baseline duration is shown only when both baseline ends are present and non-empty; with
    // either end missing the slot is "", even if baselineDuration is non-zero.
    if ((getBaselineStartDay() != null) && (!getBaselineStartDay().isEmpty()) && (getBaselineFinishDay() != null) && (!getBaselineFinishDay().isEmpty())) {
      temp = "" + getBaselineDuration();
    } else {
      temp = "";
    }
    this._biaArray[11] = temp;
    this._biaArray[12] = ("" + getTotalFloat());
    // Start-date variance is shown only when a baseline start exists, and finish-date variance
    // below only when a baseline finish exists; otherwise the slot is "".
    if ((getBS() != null) && (!getBS().isEmpty())) {
      temp = "" + getBSV();
    } else {
      temp = "";
    }
    this._biaArray[13] = temp;
    if ((getBF() != null) && (!getBF().isEmpty())) {
      temp = "" + getBFV();
    } else {
      temp = "";
    }
    this._biaArray[14] = temp;
    // getStart and getFinish come from TimeBasedWorkPackageImpl; their non-empty results are
    // rendered as YYYYMMDD text like the other dates.
    if ((getStart() != null) && (!getStart().isEmpty())) {
      temp = getStart().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[15] = temp;
    if ((getFinish() != null) && (!getFinish().isEmpty())) {
      temp = getFinish().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[16] = temp;
    // getActualStartDay can replace actualStartDay with the actual finish day for milestones, so
    // for a milestone this slot may show the finish date.
    if ((getActualStartDay() != null) && (!getActualStartDay().isEmpty())) {
      temp = getActualStartDay().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[17] = temp;
    if ((getActualFinishDay() != null) && (!getActualFinishDay().isEmpty())) {
      temp = getActualFinishDay().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[18] = temp;
    if ((getPlannedStartDay() != null) && (!getPlannedStartDay().isEmpty())) {
      temp = getPlannedStartDay().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[19] = temp;
    if ((getPlannedFinishDay() != null) && (!getPlannedFinishDay().isEmpty())) {
      temp = getPlannedFinishDay().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[20] = temp;
    if ((getEarlyStartDay() != null) && (!getEarlyStartDay().isEmpty())) {
      temp = getEarlyStartDay().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[21] = temp;
    if ((getEarlyFinishDay() != null) && (!getEarlyFinishDay().isEmpty())) {
      temp = getEarlyFinishDay().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[22] = temp;
    if ((getLateStartDay() != null) && (!getLateStartDay().isEmpty())) {
      temp = getLateStartDay().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[23] = temp;
    if ((getLateFinishDay() != null) && (!getLateFinishDay().isEmpty())) {
      temp = getLateFinishDay().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[24] = temp;
    if ((getBaselineStartDay() != null) && (!getBaselineStartDay().isEmpty())) {
      temp = getBaselineStartDay().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[25] = temp;
    if ((getBaselineFinishDay() != null) && (!getBaselineFinishDay().isEmpty())) {
      temp = getBaselineFinishDay().toYYYYMMDD();
    } else {
      temp = "";
    }
    this._biaArray[26] = temp;
    // Stays 0.0 whenever remaining duration exceeds original duration, so an overrun reads as
    // "0.0" rather than a negative percentage.
    float completion = 0.0F;
    // A milestone is either done or not: any positive actualFinish gives "100", otherwise "0",
    // with no partial values.
    if (isMilestone())
    {
      if (this.actualFinish > 0) {
        temp = "100";
      } else {
        temp = "0";
      }
    }
    else if ((this.plannedStart == 0) || (this.plannedFinish == 0) || (this.originalDuration == 0))
    {
      temp = "";
    }
    else
    {
      if (this.originalDuration - this.remainingDuration >= 0) {
        // The cast applies to the difference before division, so the arithmetic is in float. For
        // example, original 10 and remaining 4 give 6 / 10 × 100 = 60.0, stored as "60.0".
        completion = (float) (this.originalDuration - this.remainingDuration) / this.originalDuration * 100.0F;
      }
      temp = "" + completion;
    }
    this._biaArray[27] = temp;
    
    // Slots 28 to 32 use the null-safe getters, so these hold "" for missing values.
    temp = getStateName();
    this._biaArray[28] = temp;
    temp = getIsMilestoneFlag();
    this._biaArray[29] = temp;
    temp = getNextInCharge();
    this._biaArray[30] = temp;
    temp = getKnowledgeTypes();
    this._biaArray[31] = temp;
    temp = getAccessList();
    this._biaArray[32] = temp;
    
    // Taken from the raw field, so this slot holds null, not "", when the flag is missing; the
    // same holds for processName in slot 35.
    this._biaArray[33] = this.isMultiDecisionFlag;
    
    // Starts as "" so that a deadline CtuDate cannot build from leaves an empty slot. Unlike the
    // other date slots, this one uses toString rather than toYYYYMMDD.
    temp = "";
    try
    {
      CtuDate deadlineDate = new CtuDate(this.deadline);
      temp = deadlineDate.toString();
    }
    catch (Exception e) {}
    this._biaArray[34] = temp;
    
    this._biaArray[35] = this.processName;
    
    // Must come after the field assignments, because it parses the access-list fields. init is its
    // only caller, so later setAccessList calls do not reach the map.
    initAccess();
  }
  
  /**
   * Lookup set for access checks, with each value equal to its key. Bare keys are user IDs; "G#",
   * "S#" and "O#" prefixes mark group, subteam and organisation tokens, so the same token in two
   * lists cannot collide.
   */
  private HashMap<String, String> _accessMap = new HashMap();
  /**
   * Set only when accessList is exactly "*"; inAccessList then returns true before any other
   * check.
   */
  private boolean _allowAll = false;
  
  /**
   * Fills _accessMap from the four list fields, skipping any list that is null. StringTokenizer
   * drops empty pieces, so "a,,b" yields two tokens.
   */
  private void initAccess()
  {
    if (this.accessList != null) {
      // The match is exact and untrimmed, so " *" is treated as an ordinary user ID. When it
      // matches, the method returns at once, and the group, subteam and organisation lists are
      // never parsed.
      if (this.accessList.equals("*"))
      {
        this._allowAll = true;
        return;
      }
      // Tokens are trimmed after splitting on commas. For example, "u1, u2" stores the keys "u1"
      // and "u2".
      StringTokenizer tokens = new StringTokenizer(this.accessList, ",");
      while (tokens.hasMoreTokens())
      {
        String token = tokens.nextToken().trim();
        this._accessMap.put(token, token);
      }
    }
    if (this.userGroupAccessList != null)
    {
      StringTokenizer tokens = new StringTokenizer(this.userGroupAccessList, ",");
      while (tokens.hasMoreTokens())
      {
        String token = tokens.nextToken().trim();
        // Example: a userGroupAccessList of "5, 7" stores the keys "G#5" and "G#7".
        this._accessMap.put("G#" + token, "G#" + token);
      }
    }
    if (this.subTeamAccessList != null)
    {
      StringTokenizer tokens = new StringTokenizer(this.subTeamAccessList, ",");
      while (tokens.hasMoreTokens())
      {
        String token = tokens.nextToken().trim();
        this._accessMap.put("S#" + token, "S#" + token);
      }
    }
    if (this.orgAccessList != null)
    {
      StringTokenizer tokens = new StringTokenizer(this.orgAccessList, ",");
      while (tokens.hasMoreTokens())
      {
        String token = tokens.nextToken().trim();
        this._accessMap.put("O#" + token, "O#" + token);
      }
    }
  }
  
  /**
   * True only when accessList was exactly "*" at construction time.
   */
  public boolean canBeAccessedByAll()
  {
    return this._allowAll;
  }
  
  /**
   * Checks in order and stops at the first match: the open-to-all marker, ownership by user key,
   * then user ID, groups, subteams and organisation through checkUserAccessibility.
   */
  @Override
  public boolean inAccessList(User user)
  {
    if (this._allowAll) {
      return true;
    }
    // The owner always passes, even when absent from every access list.
    if (user.getUserKey() == getTopicOwnerKey()) {
      return true;
    }
    return checkUserAccessibility(user);
  }
  
  /**
   * Order of the checks: direct user ID first, then the user's groups, then subteams, then
   * organisation; the first hit returns true.
   */
  private boolean checkUserAccessibility(User user)
  {
    // Matches bare keys, which come from accessList and from anything added through
    // appendAccessMap.
    if (this._accessMap.containsKey(user.getUserID())) {
      return true;
    }
    if (canUserGroupAccess(user)) {
      return true;
    }
    if (canProjSubteamsAccess(user)) {
      return true;
    }
    return canOrganizationAccess(user);
  }
  
  /**
   * Builds "O#" plus the user's organisation key. For example, organisation key 3 is looked up as
   * "O#3".
   */
  private boolean canOrganizationAccess(User user)
  {
    String orgToken = "O#" + user.getOrgKey();
    if (this._accessMap.containsKey(orgToken)) {
      return true;
    }
    return false;
  }
  
  /**
   * Splits the user's comma-separated groups, trims each one and looks up "G#" plus the token. A
   * user in groups "2, 5" passes if the map holds "G#2" or "G#5".
   */
  private boolean canUserGroupAccess(User user)
  {
    StringTokenizer tokens = new StringTokenizer(user.getUserGroups(), ",");
    while (tokens.hasMoreTokens())
    {
      String token = tokens.nextToken().trim();
      if (this._accessMap.get("G#" + token) != null) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Same pattern as the group check, with the "S#" prefix and the user's project subteams.
   */
  private boolean canProjSubteamsAccess(User user)
  {
    StringTokenizer tokens = new StringTokenizer(user.getProjSubteams(), ",");
    while (tokens.hasMoreTokens())
    {
      String token = tokens.nextToken().trim();
      if (this._accessMap.get("S#" + token) != null) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns null for any reference number that ProjUda.isTopicUDA rejects. Accepted numbers are
   * mapped to a zero-based slot by ProjUda, and the value returned is the raw slot, which may
   * itself be null.
   */
  @Override
  public String getUdaValue(int udaRefNo)
  {
    if (ProjUda.isTopicUDA(udaRefNo)) {
      return this._udaArray[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaRefNo)];
    }
    return null;
  }
  
  /**
   * Always returns an empty string, whatever reference number is passed.
   */
  @Override
  public String getSdaValue(int udaRefNo)
  {
    return "";
  }
  
  /**
   * Returns the array itself, not a copy, so writes by a caller change what getUdaValue later
   * returns.
   */
  public String[] getUdaArray()
  {
    return this._udaArray;
  }
  
  /**
   * Matches the length of _udaArray: 20 standard plus 20 extended slots.
   */
  @Override
  public int getUdaSize()
  {
    return 40;
  }
  
  /**
   * The advertised range runs from 20 to 99, but only 20..39 and 80..99 have storage; lookups in
   * between depend on ProjUda.isTopicUDA.
   */
  @Override
  public int getMinUdaRefNo()
  {
    return getMinNonExtUdaRefNo();
  }
  
  @Override
  public int getMaxUdaRefNo()
  {
    return getMaxExtUdaRefNo();
  }
  
  public int getMinNonExtUdaRefNo()
  {
    return 20;
  }
  
  public int getMaxNonExtUdaRefNo()
  {
    return 39;
  }
  
  public int getMinExtUdaRefNo()
  {
    return 80;
  }
  
  public int getMaxExtUdaRefNo()
  {
    return 99;
  }
  
  public CtuDate getPlannedStartDay()
  {
    return this.plannedStartDay;
  }
  
  public CtuDate getPlannedFinishDay()
  {
    return this.plannedFinishDay;
  }
  
  public CtuDate getBaselineStartDay()
  {
    return this.baselineStartDay;
  }
  
  public CtuDate getBaselineFinishDay()
  {
    return this.baselineFinishDay;
  }
  
  /**
   * Returns 1 when the parent key equals the project key (topic directly under the project) and 2
   * otherwise.
   */
  @Override
  public int getParentObjType()
  {
    if (this.projObjKey == this.parentObjKey) {
      return 1;
    }
    return 2;
  }
  
  /**
   * Copies a selection of fields under snake_case keys, plus two camelCase keys for the security
   * policy. String fields go in raw and may be null, and integers are turned into text with "" +
   * value.
   */
  @Override
  public void toFormSetting(FormSetting fs)
  {
    fs.put("topic_owner_key", "" + this.topicOwnerKey);
    fs.put("state_key", "" + this.stateKey);
    fs.put("is_archived_flag", this.isArchivedFlag);
    fs.put("topic_summary", this.topicSummary);
    fs.put("topic_desc", this.topicDesc);
    fs.put("has_doc_flag", this.hasDocFlag);
    fs.put("has_topic_flag", this.hasTopicFlag);
    fs.put("has_task_flag", this.hasTaskFlag);
    fs.put("contain_subtopic_flag", this.containSubTopicFlag);
    fs.put("access_list", this.accessList);
    fs.put("user_group_access_list", this.userGroupAccessList);
    fs.put("subteam_access_list", this.subTeamAccessList);
    fs.put("org_access_list", this.orgAccessList);
    fs.put("is_milestone_flag", this.isMilestoneFlag);
    fs.put("docSecurityPolicyKey", "" + this.docSecurityPolicyKey);
    fs.put("docSecurityPolicyName", this.docSecurityPolicyName);
    fs.put("proj_name", this.projName);
    // Runs after the values are written, so the invalid-field marks collected by markLabel are
    // applied to the same form setting.
    markFormSettingLabel(fs);
  }
  
  /**
   * A topic counts as archived when either its own flag or its parent's flag is "Y".
   */
  @Override
  public boolean isArchived()
  {
    return (isSelfArchived()) || (isParentArchived());
  }
  
  public boolean isSelfArchived()
  {
    // Null-safe, unlike several other flag readers; null or any value other than "Y" gives false.
    return (this.isArchivedFlag != null) && (this.isArchivedFlag.equals("Y"));
  }
  
  @Override
  public boolean isParentArchived()
  {
    return this.isParentArchivedFlag.equals("Y");
  }
  
  /**
   * Maps the boolean onto the "Y"/"N" strings that isParentArchived compares against.
   */
  public void setParentArchived(boolean archived)
  {
    if (archived) {
      this.isParentArchivedFlag = "Y";
    } else {
      this.isParentArchivedFlag = "N";
    }
  }
  
  /**
   * Asks the tree for this topic's node chain and reports true if any element in it is archived. A
   * thrown exception or a null chain both yield false.
   */
  public boolean isObscured(TreeRoot treeRoot)
  {
    List parents = null;
    try
    {
      parents = treeRoot.getTreeNodeChain(this.topicObjKey);
    }
    catch (Exception e)
    {
      return false;
    }
    if (parents == null) {
      return false;
    }
    Iterator parentIt = parents.iterator();
    while (parentIt.hasNext())
    {
      // Every element of the chain is cast to TopicBase, so the chain must hold only topics, or a
      // ClassCastException escapes this method.
      TopicBase parent = (TopicBase)parentIt.next();
      if (parent.isArchived()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Reads the raw flag, so it needs hasDocFlag to be non-null; hasTopic, hasIssue, hasActiveTopic,
   * isDocHolder and the hasUdaSet readers follow the same rule.
   */
  public boolean hasDoc()
  {
    return this.hasDocFlag.equals("Y");
  }
  
  @Override
  public boolean hasTopic()
  {
    return this.hasTopicFlag.equals("Y");
  }
  
  /**
   * A topic flagged with both tasks and subtopics reports no task, because a "Y" task flag is
   * overridden whenever hasTopic is true.
   */
  public boolean hasTask()
  {
    if (this.hasTaskFlag.equals("Y")) {
      return !hasTopic();
    }
    return false;
  }
  
  public boolean hasIssue()
  {
    return this.hasIssueFlag.equals("Y");
  }
  
  public boolean hasActiveTopic()
  {
    return this.containSubTopicFlag.equals("Y");
  }
  
  /**
   * True only for the exact value "N"; any other non-null value, including "", gives false.
   */
  public boolean canContainSubTopics()
  {
    return this.hasTaskFlag.equals("N");
  }
  
  /**
   * Forwards to hasTask, so the same subtopic override applies.
   */
  @Override
  @Deprecated
  public boolean hasActiveTask()
  {
    return hasTask();
  }
  
  public boolean hasUdaSet2Task()
  {
    return this.hasUdaSet2TaskFlag.equals("Y");
  }
  
  public boolean hasUdaSet3Task()
  {
    return this.hasUdaSet3TaskFlag.equals("Y");
  }
  
  public boolean hasUdaSet4Task()
  {
    return this.hasUdaSet4TaskFlag.equals("Y");
  }
  
  public boolean hasUdaSet6Task()
  {
    return this.hasUdaSet6TaskFlag.equals("Y");
  }
  
  public boolean hasUdaSet7Task()
  {
    return this.hasUdaSet7TaskFlag.equals("Y");
  }
  
  /**
   * Adds extra user IDs to the access map without any prefix, so they match in the direct user-ID
   * check. Null or empty input adds nothing, and neither accessList nor _allowAll changes.
   */
  public void appendAccessMap(String permittedUserFromUserGroup)
  {
    if ((permittedUserFromUserGroup != null) && (permittedUserFromUserGroup.length() > 0))
    {
      // Both comma and space act as delimiters here. For example, "u1, u2 u3" adds three keys.
      StringTokenizer tokens = new StringTokenizer(permittedUserFromUserGroup, ", ");
      while (tokens.hasMoreTokens())
      {
        String token = tokens.nextToken();
        this._accessMap.put(token, token);
      }
    }
  }
  
  /**
   * Parses the stored string as an integer date each time it is called. A null or non-numeric
   * string makes parsing throw, and the catch returns null; getEstEndDate, getBeginDate and
   * getEndDate work the same way.
   */
  public CtuDate getEstBeginDate()
  {
    CtuDate cdate = null;
    try
    {
      cdate = new CtuDate(Integer.parseInt(this.estBeginDate));
    }
    catch (Exception e) {}
    return cdate;
  }
  
  public CtuDate getEarlyStartDay()
  {
    return this.earlyStartDay;
  }
  
  public CtuDate getEarlyFinishDay()
  {
    return this.earlyFinishDay;
  }
  
  public CtuDate getLateStartDay()
  {
    return this.lateStartDay;
  }
  
  public CtuDate getLateFinishDay()
  {
    return this.lateFinishDay;
  }
  
  /**
   * For a milestone with a non-empty actual finish, this overwrites actualStartDay with that
   * finish-day object, so later calls return it even if the flag changes. The integer actualStart
   * field is not updated.
   */
  public CtuDate getActualStartDay()
  {
    if (isMilestone())
    {
      CtuDate finishDay = getActualFinishDay();
      if ((finishDay != null) && (!finishDay.isEmpty())) {
        this.actualStartDay = finishDay;
      }
    }
    return this.actualStartDay;
  }
  
  public CtuDate getActualFinishDay()
  {
    return this.actualFinishDay;
  }
  
  public CtuDate getEstimatedFinishDay()
  {
    return this.estimatedFinishDay;
  }
  
  public int getEstDays()
  {
    return this.estDays;
  }
  
  public CtuDate getEstEndDate()
  {
    CtuDate cdate = null;
    try
    {
      cdate = new CtuDate(Integer.parseInt(this.estEndDate));
    }
    catch (Exception e) {}
    return cdate;
  }
  
  public CtuDate getBeginDate()
  {
    CtuDate cdate = null;
    try
    {
      cdate = new CtuDate(Integer.parseInt(this.beginDate));
    }
    catch (Exception e) {}
    return cdate;
  }
  
  public CtuDate getEndDate()
  {
    CtuDate cdate = null;
    try
    {
      cdate = new CtuDate(Integer.parseInt(this.endDate));
    }
    catch (Exception e) {}
    return cdate;
  }
  
  public int getDays()
  {
    return this.days;
  }
  
  public void setEstBeginDate(String date)
  {
    this.estBeginDate = date;
  }
  
  public void setEstEndDate(String date)
  {
    this.estEndDate = date;
  }
  
  public void setEstDays(int days)
  {
    this.estDays = days;
  }
  
  public void setBeginDate(String date)
  {
    this.beginDate = date;
  }
  
  public void setEndDate(String date)
  {
    this.endDate = date;
  }
  
  public void setDays(int days)
  {
    this.days = days;
  }
  
  /**
   * Joins user and group access lists with ", " only when both are non-empty; subteam and
   * organisation lists are left out. For example, "u1,u2" and "3" give "u1,u2, 3", while an empty
   * group list gives just "u1,u2".
   */
  public String getAllAccessList()
  {
    String userAccess = "";
    String groupAccess = "";
    if (this.accessList != null) {
      userAccess = this.accessList;
    }
    if (this.userGroupAccessList != null) {
      groupAccess = this.userGroupAccessList;
    }
    if ((!userAccess.equals("")) && (!groupAccess.equals(""))) {
      return userAccess + ", " + groupAccess;
    }
    return userAccess + groupAccess;
  }
  
  /**
   * Compares keys as text, so knowledge key 7 matches only a token equal to "7". A null token list
   * from CtuUtil.makeTokens gives false.
   */
  public boolean containsKnowledge(int knowledgeKey)
  {
    List keys = CtuUtil.makeTokens(this.knowledgeTypes, ",");
    if (keys == null) {
      return false;
    }
    return keys.contains("" + knowledgeKey);
  }
  
  public boolean isDocHolder()
  {
    return this.isDocHolderFlag.equals("Y");
  }
  
  public boolean isMultiDecision()
  {
    return (this.isMultiDecisionFlag != null) && (this.isMultiDecisionFlag.equals("Y"));
  }
  
  /**
   * Looks for the user ID in parentheses followed by whitespace, a comma or the end of the string.
   * With containsDone, an optional "*" may sit between the closing parenthesis and that boundary.
   */
  public boolean isAppointedTo(String userID, boolean containsDone)
  {
    if (this.nextInCharge == null) {
      return false;
    }
    if (containsDone) {
      // \Q and \E quote the ID so that regex characters inside it match literally. With
      // nextInCharge "A (u1)*,B (u2)", u2 matches either way, and u1 matches only when
      // containsDone is true, because of the star.
      return this.nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)\\*?(\\s|,|$).*", new Object[] { userID }));
    }
    return this.nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)(\\s|,|$).*", new Object[] { userID }));
  }
  
  /**
   * Shorthand that leaves starred entries out of the match.
   */
  public boolean isAppointedTo(String userID)
  {
    return isAppointedTo(userID, false);
  }
  
  /**
   * Keeps only the comma-separated entries that do not end in "*" and joins them back with ",". A
   * null nextInCharge gives "". For example, "A (u1)*,B (u2)" gives "B (u2)".
   */
  public String getNextInChargeUnDone()
  {
    if (this.nextInCharge == null) {
      return "";
    }
    ArrayList filteredNextInChargeList = new ArrayList();
    List nextInChargeList = CtuUtil.makeTokens(this.nextInCharge, ",");
    for (Iterator nextInChargeIt = nextInChargeList.iterator(); nextInChargeIt.hasNext();)
    {
      String childNextInCharge = (String)nextInChargeIt.next();
      if (!childNextInCharge.endsWith("*")) {
        filteredNextInChargeList.add(childNextInCharge);
      }
    }
    return CtuUtil.joinTokens(filteredNextInChargeList, ",");
  }
  
  /**
   * The counterpart of getNextInChargeUnDone: it keeps only the entries ending in "*" and strips
   * that star. For example, "A (u1)*,B (u2)" gives "A (u1)".
   */
  public String getNextInChargeDone()
  {
    if (this.nextInCharge == null) {
      return "";
    }
    ArrayList filteredNextInChargeList = new ArrayList();
    List nextInChargeList = CtuUtil.makeTokens(this.nextInCharge, ",");
    for (Iterator nextInChargeIt = nextInChargeList.iterator(); nextInChargeIt.hasNext();)
    {
      String childNextInCharge = (String)nextInChargeIt.next();
      if (childNextInCharge.endsWith("*")) {
        filteredNextInChargeList.add(childNextInCharge.substring(0, childNextInCharge.length() - 1));
      }
    }
    return CtuUtil.joinTokens(filteredNextInChargeList, ",");
  }
  
  /**
   * A negative absWeight means no absolute weight is set. For example, absWeight −1 with
   * normalWeight 3 returns 3, while absWeight 0 returns 0.
   */
  public int getWeight()
  {
    if (this.absWeight >= 0) {
      return this.absWeight;
    }
    return this.normalWeight;
  }
  
  /**
   * Passes a subset of fields to the bean and converts both timestamps to epoch milliseconds with
   * getTime, so createdAt and lastModifiedAt must be non-null here.
   */
  public TopicBaseBean getTopicBaseBean()
  {
    return new TopicBaseBean(this.topicObjKey, this.projObjKey, this.parentObjKey, this.topicOwnerKey, this.seqNo, this.createdAt.getTime(), this.lastModifiedAt.getTime(), this.createdBy, this.createdByID, this.createdByName, this.isArchivedFlag, this.topicSummary, this.topicDesc, this.accessList, this.userGroupAccessList, this.subTeamAccessList, this.hasDocFlag, this.hasTopicFlag, this.hasTaskFlag, this.containSubTopicFlag, this.earlyStart, this.earlyFinish, this.lateStart, this.lateFinish, this.actualStart, this.actualFinish, this.estimatedFinish, this.remainingDuration, this.originalDuration, this.actualDuration, this.durationAtCompletion, this.baselineDuration, this.totalFloat, this.startDateVariance, this.finishDateVariance, this.uda20, this.uda21, this.uda22, this.uda23, this.uda24, this.uda25, this.uda26, this.uda27, this.uda28, this.uda29, this.uda30, this.uda31, this.uda32, this.uda33, this.uda34, this.uda35, this.uda36, this.uda37, this.uda38, this.uda39, this.uda80, this.uda81, this.uda82, this.uda83, this.uda84, this.uda85, this.uda86, this.uda87, this.uda88, this.uda89, this.uda90, this.uda91, this.uda92, this.uda93, this.uda94, this.uda95, this.uda96, this.uda97, this.uda98, this.uda99, this.knowledgeTypes, this.docSecurityPolicyKey, this.docSecurityPolicyName, this.stateKey);
  }
  
  @Override
  public boolean isMilestone()
  {
    return (this.isMilestoneFlag != null) && (this.isMilestoneFlag.equals("Y"));
  }
  
  @Override
  public int getWorkPackageKey()
  {
    return getTopicObjKey();
  }
  
  /**
   * Reports 0 for a topic directly under the project, otherwise the parent topic's key;
   * getTreeParentObjKey returns the same value.
   */
  @Override
  public int getWorkPackageParentKey()
  {
    return this.parentObjKey == this.projObjKey ? 0 : this.parentObjKey;
  }
  
  @Override
  public int getWorkPackageType()
  {
    return 2;
  }
  
  @Override
  public String getWorkPackageName()
  {
    return getTopicSummary();
  }
  
  /**
   * Finds the position of biaRefNo in DEFAULT_TOPIC_BIAS and returns the _biaArray slot at that
   * position, or null when the number is not listed. For example, if the list's third entry is r,
   * getBiaValue(r) returns the owner ID stored in slot 2.
   */
  @Override
  public String getBiaValue(int biaRefNo)
  {
    int index = -1;
    for (int i = 0; i < AppConstants.DEFAULT_TOPIC_BIAS.length; i++) {
      if (biaRefNo == AppConstants.DEFAULT_TOPIC_BIAS[i])
      {
        index = i;
        break;
      }
    }
    if (index != -1) {
      return this._biaArray[index];
    }
    return null;
  }
  
  @Override
  public CtuDate getAS()
  {
    return getActualStartDay();
  }
  
  @Override
  public CtuDate getAF()
  {
    return getActualFinishDay();
  }
  
  @Override
  public CtuDate getBS()
  {
    return getBaselineStartDay();
  }
  
  @Override
  public CtuDate getBF()
  {
    return getBaselineFinishDay();
  }
  
  @Override
  public CtuDate getES()
  {
    return getEarlyStartDay();
  }
  
  @Override
  public CtuDate getEF()
  {
    return getEarlyFinishDay();
  }
  
  public int getBD()
  {
    return getBaselineDuration();
  }
  
  /**
   * Stores the YYYYMMDD integer and rebuilds estimatedFinishDay from it, so the stored day is a
   * new object rather than the one passed in. If the rebuild throws, the previous day object
   * stays.
   */
  @Override
  public void setEFD(CtuDate efd)
  {
    this.estimatedFinish = efd.getYYYYMMDD();
    try
    {
      this.estimatedFinishDay = new CtuDate(this.estimatedFinish);
    }
    catch (Exception e) {}
  }
  
  @Override
  public CtuDate getEFD()
  {
    return this.estimatedFinishDay;
  }
  
  /**
   * Keeps the caller's object and then parses its YYYYMMDD text into the integer field. If parsing
   * fails, the integer keeps its old value while the day object has already changed. setEF, setLS
   * and setLF follow the same pattern.
   */
  @Override
  public void setES(CtuDate es)
  {
    this.earlyStartDay = es;
    try
    {
      setEarlyStart(Integer.parseInt(es.toYYYYMMDD()));
    }
    catch (Exception e) {}
  }
  
  @Override
  public void setEF(CtuDate ef)
  {
    this.earlyFinishDay = ef;
    try
    {
      setEarlyFinish(Integer.parseInt(ef.toYYYYMMDD()));
    }
    catch (Exception e) {}
  }
  
  @Override
  public void setLS(CtuDate ls)
  {
    this.lateStartDay = ls;
    try
    {
      setLateStart(Integer.parseInt(ls.toYYYYMMDD()));
    }
    catch (Exception e) {}
  }
  
  @Override
  public void setLF(CtuDate lf)
  {
    this.lateFinishDay = lf;
    try
    {
      setLateFinish(Integer.parseInt(lf.toYYYYMMDD()));
    }
    catch (Exception e) {}
  }
  
  @Override
  public CtuDate getLS()
  {
    return getLateStartDay();
  }
  
  @Override
  public CtuDate getLF()
  {
    return getLateFinishDay();
  }
  
  @Override
  public CtuDate getPS()
  {
    return getPlannedStartDay();
  }
  
  @Override
  public CtuDate getPF()
  {
    return getPlannedFinishDay();
  }
  
  @Override
  public int getTF()
  {
    return getTotalFloat();
  }
  
  /**
   * Milestones always report zero duration, whatever originalDuration holds; getAD and getRD below
   * apply the same rule, but getACD does not.
   */
  @Override
  public int getOD()
  {
    if (isMilestone()) {
      return 0;
    }
    return getOriginalDuration();
  }
  
  @Override
  public int getAD()
  {
    if (isMilestone()) {
      return 0;
    }
    return getActualDuration();
  }
  
  @Override
  public void setAD(int ad)
  {
    setActualDuration(ad);
  }
  
  @Override
  public int getRD()
  {
    if (isMilestone()) {
      return 0;
    }
    return getRemainingDuration();
  }
  
  @Override
  public void setRD(int rd)
  {
    setRemainingDuration(rd);
  }
  
  @Override
  public int getACD()
  {
    return this.durationAtCompletion;
  }
  
  @Override
  public void setACD(int acd)
  {
    setDurationAtCompletion(acd);
  }
  
  @Override
  public void setOD(int od)
  {
    setOriginalDuration(od);
  }
  
  /**
   * Stores the caller's object and its YYYYMMDD integer with no try block, so any exception from
   * getYYYYMMDD reaches the caller. setAF, setPS and setPF behave the same way.
   */
  @Override
  public void setAS(CtuDate ctuDate)
  {
    this.actualStartDay = ctuDate;
    setActualStart(ctuDate.getYYYYMMDD());
  }
  
  @Override
  public void setAF(CtuDate ctuDate)
  {
    this.actualFinishDay = ctuDate;
    setActualFinish(ctuDate.getYYYYMMDD());
  }
  
  @Override
  public void setPS(CtuDate ctuDate)
  {
    this.plannedStartDay = ctuDate;
    setPlannedStart(ctuDate.getYYYYMMDD());
  }
  
  @Override
  public void setPF(CtuDate ctuDate)
  {
    this.plannedFinishDay = ctuDate;
    setPlannedFinish(ctuDate.getYYYYMMDD());
  }
  
  @Override
  public void setTF(int tf)
  {
    setTotalFloat(tf);
  }
  
  @Override
  public int getBSV()
  {
    return getStartDateVariance();
  }
  
  @Override
  public int getBFV()
  {
    return getFinishDateVariance();
  }
  
  @Override
  public void setBSV(int bsv)
  {
    setStartDateVariance(bsv);
  }
  
  @Override
  public void setBFV(int bfv)
  {
    setFinishDateVariance(bfv);
  }
  
  /**
   * Always 0.0; the matching setter discards its argument and getPercentCompletionToDate is fixed
   * at 0.0 as well.
   */
  @Override
  public float getPercentCompletionInPeriod()
  {
    return 0.0F;
  }
  
  @Override
  public void setPercentCompletionInPeriod(float percentCompletionInPeriod) {}
  
  @Override
  public float getPercentCompletionToDate()
  {
    return 0.0F;
  }
  
  /**
   * Category 1 reads bia slots, 2 the always-empty sda values and 3 the UDA array. Any other
   * category returns "", but category 3 can return null for a UDA number that is rejected or
   * unset.
   */
  public String getAttributeValue(int category, int refNo)
  {
    String attributeValue = "";
    switch (category)
    {
    case 1: 
      attributeValue = getBiaValue(refNo);
      break;
    case 2: 
      attributeValue = getSdaValue(refNo);
      break;
    case 3: 
      attributeValue = getUdaValue(refNo);
    }
    return attributeValue;
  }
  
  /**
   * Splits orgAccessList into tokens and parses each one as an integer through CtuUtil; subteam
   * and group lists are not included.
   */
  public List<Integer> getAccessibleOrg()
  {
    return CtuUtil.parseIntegers(CtuUtil.makeTokens(this.orgAccessList));
  }
  
  @Override
  public int getRootObjKey()
  {
    return getProjObjKey();
  }
  
  @Override
  public int getObjKey()
  {
    return getTopicObjKey();
  }
  
  @Override
  public int getUdaSet()
  {
    return 0;
  }
  
  @Override
  public String getSummary()
  {
    return getTopicSummary();
  }
  
  @Override
  public String getDescription()
  {
    return getTopicDesc();
  }
  
  @Override
  public boolean descIsHTML()
  {
    return false;
  }
  
  @Override
  public String getAttributeData()
  {
    return "";
  }
  
  /**
   * Builds a DocDirectory from the key, parent and document-related fields, passing the raw flags
   * and the lastModifiedAt timestamp through unchanged.
   */
  public DocDirectory toDocDirectory()
  {
    return new DocDirectory(this.topicObjKey, this.projObjKey, this.parentObjKey, this.topicSummary, this.hasTopicFlag, this.isArchivedFlag, this.hasDocFlag, this.knowledgeTypes, this.docSecurityPolicyKey, this.docSecurityPolicyName, this.lastModifiedAt);
  }
  
  @Override
  public int getKey()
  {
    return getTopicObjKey();
  }
  
  @Override
  public int getTreeParentObjKey()
  {
    return getWorkPackageParentKey();
  }
  
  @Override
  public String getName()
  {
    return getSummary();
  }
  
  @Override
  public int getObjType()
  {
    return 2;
  }
  
  /**
   * Always false for this class, whatever user and team are given; canUnlock and canEdit below
   * return false in the same way.
   */
  @Override
  public boolean canLock(User user, ProjTeam team)
  {
    return false;
  }
  
  @Override
  public boolean canUnlock(User user, ProjTeam team)
  {
    return false;
  }
  
  @Override
  public boolean canEdit(User user, ProjTeam team)
  {
    return false;
  }
  
  public int getTopicObjKey()
  {
    return this.topicObjKey;
  }
  
  public void setTopicObjKey(int topicObjKey)
  {
    this.topicObjKey = topicObjKey;
  }
  
  @Override
  public int getProjObjKey()
  {
    return this.projObjKey;
  }
  
  public void setProjObjKey(int projObjKey)
  {
    this.projObjKey = projObjKey;
  }
  
  @Override
  public int getParentObjKey()
  {
    return this.parentObjKey;
  }
  
  public void setParentObjKey(int parentObjKey)
  {
    this.parentObjKey = parentObjKey;
  }
  
  public int getStateKey()
  {
    return this.stateKey;
  }
  
  public void setStateKey(int stateKey)
  {
    this.stateKey = stateKey;
  }
  
  /**
   * The string getters here and below return "" in place of null, whereas init's _udaArray and a
   * few bia slots hold the raw fields.
   */
  public String getProjName()
  {
    return this.projName == null ? "" : this.projName;
  }
  
  public void setProjName(String projName)
  {
    this.projName = projName;
  }
  
  public String getStateName()
  {
    return this.stateName == null ? "" : this.stateName;
  }
  
  public void setStateName(String stateName)
  {
    this.stateName = stateName;
  }
  
  public int getTopicOwnerKey()
  {
    return this.topicOwnerKey;
  }
  
  public void setTopicOwnerKey(int topicOwnerKey)
  {
    this.topicOwnerKey = topicOwnerKey;
  }
  
  public String getTopicOwnerID()
  {
    return this.topicOwnerID == null ? "" : this.topicOwnerID;
  }
  
  public void setTopicOwnerID(String topicOwnerID)
  {
    this.topicOwnerID = topicOwnerID;
  }
  
  public String getTopicOwnerName()
  {
    return this.topicOwnerName == null ? "" : this.topicOwnerName;
  }
  
  public void setTopicOwnerName(String topicOwnerName)
  {
    this.topicOwnerName = topicOwnerName;
  }
  
  public int getProcessKey()
  {
    return this.processKey;
  }
  
  public void setProcessKey(int processKey)
  {
    this.processKey = processKey;
  }
  
  public String getProcessID()
  {
    return this.processID == null ? "" : this.processID;
  }
  
  public void setProcessID(String processID)
  {
    this.processID = processID;
  }
  
  public String getProcessName()
  {
    return this.processName == null ? "" : this.processName;
  }
  
  public void setProcessName(String processName)
  {
    this.processName = processName;
  }
  
  public int getProcessInstanceKey()
  {
    return this.processInstanceKey;
  }
  
  public void setProcessInstanceKey(int processInstanceKey)
  {
    this.processInstanceKey = processInstanceKey;
  }
  
  public int getStateInstanceKey()
  {
    return this.stateInstanceKey;
  }
  
  public void setStateInstanceKey(int stateInstanceKey)
  {
    this.stateInstanceKey = stateInstanceKey;
  }
  
  /**
   * Returns the raw timestamp, which may be null, unlike the string getters.
   */
  public Timestamp getDeadline()
  {
    return this.deadline;
  }
  
  public void setDeadline(Timestamp deadline)
  {
    this.deadline = deadline;
  }
  
  public String getNextInCharge()
  {
    return this.nextInCharge == null ? "" : this.nextInCharge;
  }
  
  public void setNextInCharge(String nextInCharge)
  {
    this.nextInCharge = nextInCharge;
  }
  
  @Override
  public int getSeqNo()
  {
    return this.seqNo;
  }
  
  public void setSeqNo(int seqNo)
  {
    this.seqNo = seqNo;
  }
  
  public Timestamp getCreatedAt()
  {
    return this.createdAt;
  }
  
  public void setCreatedAt(Timestamp createdAt)
  {
    this.createdAt = createdAt;
  }
  
  public Timestamp getLastModifiedAt()
  {
    return this.lastModifiedAt;
  }
  
  public void setLastModifiedAt(Timestamp lastModifiedAt)
  {
    this.lastModifiedAt = lastModifiedAt;
  }
  
  @Override
  public int getCreatedBy()
  {
    return this.createdBy;
  }
  
  public void setCreatedBy(int createdBy)
  {
    this.createdBy = createdBy;
  }
  
  public String getCreatedByID()
  {
    return this.createdByID == null ? "" : this.createdByID;
  }
  
  public void setCreatedByID(String createdByID)
  {
    this.createdByID = createdByID;
  }
  
  public String getCreatedByName()
  {
    return this.createdByName == null ? "" : this.createdByName;
  }
  
  public void setCreatedByName(String createdByName)
  {
    this.createdByName = createdByName;
  }
  
  @Override
  public String getIsArchivedFlag()
  {
    return this.isArchivedFlag == null ? "" : this.isArchivedFlag;
  }
  
  public void setIsArchivedFlag(String isArchivedFlag)
  {
    this.isArchivedFlag = isArchivedFlag;
  }
  
  public String getTopicSummary()
  {
    return this.topicSummary == null ? "" : this.topicSummary;
  }
  
  public void setTopicSummary(String topicSummary)
  {
    this.topicSummary = topicSummary;
  }
  
  public String getTopicDesc()
  {
    return this.topicDesc == null ? "" : this.topicDesc;
  }
  
  public void setTopicDesc(String topicDesc)
  {
    this.topicDesc = topicDesc;
  }
  
  public String getAccessList()
  {
    return this.accessList == null ? "" : this.accessList;
  }
  
  public void setAccessList(String accessList)
  {
    this.accessList = accessList;
  }
  
  public String getUserGroupAccessList()
  {
    return this.userGroupAccessList == null ? "" : this.userGroupAccessList;
  }
  
  public void setUserGroupAccessList(String userGroupAccessList)
  {
    this.userGroupAccessList = userGroupAccessList;
  }
  
  public String getSubTeamAccessList()
  {
    return this.subTeamAccessList == null ? "" : this.subTeamAccessList;
  }
  
  public void setSubTeamAccessList(String subTeamAccessList)
  {
    this.subTeamAccessList = subTeamAccessList;
  }
  
  public String getOrgAccessList()
  {
    return this.orgAccessList == null ? "" : this.orgAccessList;
  }
  
  public void setOrgAccessList(String orgAccessList)
  {
    this.orgAccessList = orgAccessList;
  }
  
  public String getHasDocFlag()
  {
    return this.hasDocFlag == null ? "" : this.hasDocFlag;
  }
  
  public void setHasDocFlag(String hasDocFlag)
  {
    this.hasDocFlag = hasDocFlag;
  }
  
  public String getHasTopicFlag()
  {
    return this.hasTopicFlag == null ? "" : this.hasTopicFlag;
  }
  
  public void setHasTopicFlag(String hasTopicFlag)
  {
    this.hasTopicFlag = hasTopicFlag;
  }
  
  public String getHasTaskFlag()
  {
    return this.hasTaskFlag == null ? "" : this.hasTaskFlag;
  }
  
  public void setHasTaskFlag(String hasTaskFlag)
  {
    this.hasTaskFlag = hasTaskFlag;
  }
  
  public String getHasUdaSet2TaskFlag()
  {
    return this.hasUdaSet2TaskFlag == null ? "" : this.hasUdaSet2TaskFlag;
  }
  
  public void setHasUdaSet2TaskFlag(String hasUdaSet2TaskFlag)
  {
    this.hasUdaSet2TaskFlag = hasUdaSet2TaskFlag;
  }
  
  public String getHasUdaSet3TaskFlag()
  {
    return this.hasUdaSet3TaskFlag == null ? "" : this.hasUdaSet3TaskFlag;
  }
  
  public void setHasUdaSet3TaskFlag(String hasUdaSet3TaskFlag)
  {
    this.hasUdaSet3TaskFlag = hasUdaSet3TaskFlag;
  }
  
  public String getHasUdaSet4TaskFlag()
  {
    return this.hasUdaSet4TaskFlag == null ? "" : this.hasUdaSet4TaskFlag;
  }
  
  public void setHasUdaSet4TaskFlag(String hasUdaSet4TaskFlag)
  {
    this.hasUdaSet4TaskFlag = hasUdaSet4TaskFlag;
  }
  
  public String getHasUdaSet6TaskFlag()
  {
    return this.hasUdaSet6TaskFlag == null ? "" : this.hasUdaSet6TaskFlag;
  }
  
  public void setHasUdaSet6TaskFlag(String hasUdaSet6TaskFlag)
  {
    this.hasUdaSet6TaskFlag = hasUdaSet6TaskFlag;
  }
  
  public String getHasUdaSet7TaskFlag()
  {
    return this.hasUdaSet7TaskFlag == null ? "" : this.hasUdaSet7TaskFlag;
  }
  
  public void setHasUdaSet7TaskFlag(String hasUdaSet7TaskFlag)
  {
    this.hasUdaSet7TaskFlag = hasUdaSet7TaskFlag;
  }
  
  public String getHasIssueFlag()
  {
    return this.hasIssueFlag == null ? "" : this.hasIssueFlag;
  }
  
  public void setHasIssueFlag(String hasIssueFlag)
  {
    this.hasIssueFlag = hasIssueFlag;
  }
  
  public String getContainSubTopicFlag()
  {
    return this.containSubTopicFlag == null ? "" : this.containSubTopicFlag;
  }
  
  public void setContainSubTopicFlag(String containSubTopicFlag)
  {
    this.containSubTopicFlag = containSubTopicFlag;
  }
  
  public String getIsDocHolderFlag()
  {
    return this.isDocHolderFlag == null ? "" : this.isDocHolderFlag;
  }
  
  public void setIsDocHolderFlag(String isDocHolderFlag)
  {
    this.isDocHolderFlag = isDocHolderFlag;
  }
  
  public String getIsMultiDecisionFlag()
  {
    return this.isMultiDecisionFlag == null ? "" : this.isMultiDecisionFlag;
  }
  
  public void setIsMultiDecisionFlag(String isMultiDecisionFlag)
  {
    this.isMultiDecisionFlag = isMultiDecisionFlag;
  }
  
  public int getNormalWeight()
  {
    return this.normalWeight;
  }
  
  public void setNormalWeight(int normalWeight)
  {
    this.normalWeight = normalWeight;
  }
  
  public int getAbsWeight()
  {
    return this.absWeight;
  }
  
  public void setAbsWeight(int absWeight)
  {
    this.absWeight = absWeight;
  }
  
  public int getPlannedStart()
  {
    return this.plannedStart;
  }
  
  public void setPlannedStart(int plannedStart)
  {
    this.plannedStart = plannedStart;
  }
  
  public int getPlannedFinish()
  {
    return this.plannedFinish;
  }
  
  public void setPlannedFinish(int plannedFinish)
  {
    this.plannedFinish = plannedFinish;
  }
  
  public int getBaselineStart()
  {
    return this.baselineStart;
  }
  
  public void setBaselineStart(int baselineStart)
  {
    this.baselineStart = baselineStart;
  }
  
  public int getBaselineFinish()
  {
    return this.baselineFinish;
  }
  
  public void setBaselineFinish(int baselineFinish)
  {
    this.baselineFinish = baselineFinish;
  }
  
  public float getPercentCompletion()
  {
    return this.percentCompletion;
  }
  
  public void setPercentCompletion(float percentCompletion)
  {
    this.percentCompletion = percentCompletion;
  }
  
  public int getEarlyStart()
  {
    return this.earlyStart;
  }
  
  public void setEarlyStart(int earlyStart)
  {
    this.earlyStart = earlyStart;
  }
  
  public int getEarlyFinish()
  {
    return this.earlyFinish;
  }
  
  public void setEarlyFinish(int earlyFinish)
  {
    this.earlyFinish = earlyFinish;
  }
  
  public int getLateStart()
  {
    return this.lateStart;
  }
  
  public void setLateStart(int lateStart)
  {
    this.lateStart = lateStart;
  }
  
  public int getLateFinish()
  {
    return this.lateFinish;
  }
  
  public void setLateFinish(int lateFinish)
  {
    this.lateFinish = lateFinish;
  }
  
  public int getActualStart()
  {
    return this.actualStart;
  }
  
  public void setActualStart(int actualStart)
  {
    this.actualStart = actualStart;
  }
  
  public int getActualFinish()
  {
    return this.actualFinish;
  }
  
  public void setActualFinish(int actualFinish)
  {
    this.actualFinish = actualFinish;
  }
  
  public int getEstimatedFinish()
  {
    return this.estimatedFinish;
  }
  
  public void setEstimatedFinish(int estimatedFinish)
  {
    this.estimatedFinish = estimatedFinish;
  }
  
  public int getRemainingDuration()
  {
    return this.remainingDuration;
  }
  
  public void setRemainingDuration(int remainingDuration)
  {
    this.remainingDuration = remainingDuration;
  }
  
  public int getOriginalDuration()
  {
    return this.originalDuration;
  }
  
  public void setOriginalDuration(int originalDuration)
  {
    this.originalDuration = originalDuration;
  }
  
  public int getActualDuration()
  {
    return this.actualDuration;
  }
  
  public void setActualDuration(int actualDuration)
  {
    this.actualDuration = actualDuration;
  }
  
  public int getDurationAtCompletion()
  {
    return this.durationAtCompletion;
  }
  
  public void setDurationAtCompletion(int durationAtCompletion)
  {
    this.durationAtCompletion = durationAtCompletion;
  }
  
  public int getBaselineDuration()
  {
    return this.baselineDuration;
  }
  
  public void setBaselineDuration(int baselineDuration)
  {
    this.baselineDuration = baselineDuration;
  }
  
  public int getTotalFloat()
  {
    return this.totalFloat;
  }
  
  public void setTotalFloat(int totalFloat)
  {
    this.totalFloat = totalFloat;
  }
  
  public int getStartDateVariance()
  {
    return this.startDateVariance;
  }
  
  public void setStartDateVariance(int startDateVariance)
  {
    this.startDateVariance = startDateVariance;
  }
  
  public int getFinishDateVariance()
  {
    return this.finishDateVariance;
  }
  
  public void setFinishDateVariance(int finishDateVariance)
  {
    this.finishDateVariance = finishDateVariance;
  }
  
  public String getUda20()
  {
    return this.uda20 == null ? "" : this.uda20;
  }
  
  public void setUda20(String uda20)
  {
    this.uda20 = uda20;
  }
  
  public String getUda21()
  {
    return this.uda21 == null ? "" : this.uda21;
  }
  
  public void setUda21(String uda21)
  {
    this.uda21 = uda21;
  }
  
  public String getUda22()
  {
    return this.uda22 == null ? "" : this.uda22;
  }
  
  public void setUda22(String uda22)
  {
    this.uda22 = uda22;
  }
  
  public String getUda23()
  {
    return this.uda23 == null ? "" : this.uda23;
  }
  
  public void setUda23(String uda23)
  {
    this.uda23 = uda23;
  }
  
  public String getUda24()
  {
    return this.uda24 == null ? "" : this.uda24;
  }
  
  public void setUda24(String uda24)
  {
    this.uda24 = uda24;
  }
  
  public String getUda25()
  {
    return this.uda25 == null ? "" : this.uda25;
  }
  
  public void setUda25(String uda25)
  {
    this.uda25 = uda25;
  }
  
  public String getUda26()
  {
    return this.uda26 == null ? "" : this.uda26;
  }
  
  public void setUda26(String uda26)
  {
    this.uda26 = uda26;
  }
  
  public String getUda27()
  {
    return this.uda27 == null ? "" : this.uda27;
  }
  
  public void setUda27(String uda27)
  {
    this.uda27 = uda27;
  }
  
  public String getUda28()
  {
    return this.uda28 == null ? "" : this.uda28;
  }
  
  public void setUda28(String uda28)
  {
    this.uda28 = uda28;
  }
  
  public String getUda29()
  {
    return this.uda29 == null ? "" : this.uda29;
  }
  
  public void setUda29(String uda29)
  {
    this.uda29 = uda29;
  }
  
  public String getUda30()
  {
    return this.uda30 == null ? "" : this.uda30;
  }
  
  public void setUda30(String uda30)
  {
    this.uda30 = uda30;
  }
  
  public String getUda31()
  {
    return this.uda31 == null ? "" : this.uda31;
  }
  
  public void setUda31(String uda31)
  {
    this.uda31 = uda31;
  }
  
  public String getUda32()
  {
    return this.uda32 == null ? "" : this.uda32;
  }
  
  public void setUda32(String uda32)
  {
    this.uda32 = uda32;
  }
  
  public String getUda33()
  {
    return this.uda33 == null ? "" : this.uda33;
  }
  
  public void setUda33(String uda33)
  {
    this.uda33 = uda33;
  }
  
  public String getUda34()
  {
    return this.uda34 == null ? "" : this.uda34;
  }
  
  public void setUda34(String uda34)
  {
    this.uda34 = uda34;
  }
  
  public String getUda35()
  {
    return this.uda35 == null ? "" : this.uda35;
  }
  
  public void setUda35(String uda35)
  {
    this.uda35 = uda35;
  }
  
  public String getUda36()
  {
    return this.uda36 == null ? "" : this.uda36;
  }
  
  public void setUda36(String uda36)
  {
    this.uda36 = uda36;
  }
  
  public String getUda37()
  {
    return this.uda37 == null ? "" : this.uda37;
  }
  
  public void setUda37(String uda37)
  {
    this.uda37 = uda37;
  }
  
  public String getUda38()
  {
    return this.uda38 == null ? "" : this.uda38;
  }
  
  public void setUda38(String uda38)
  {
    this.uda38 = uda38;
  }
  
  public String getUda39()
  {
    return this.uda39 == null ? "" : this.uda39;
  }
  
  public void setUda39(String uda39)
  {
    this.uda39 = uda39;
  }
  
  public String getUda80()
  {
    return this.uda80 == null ? "" : this.uda80;
  }
  
  public void setUda80(String uda80)
  {
    this.uda80 = uda80;
  }
  
  public String getUda81()
  {
    return this.uda81 == null ? "" : this.uda81;
  }
  
  public void setUda81(String uda81)
  {
    this.uda81 = uda81;
  }
  
  public String getUda82()
  {
    return this.uda82 == null ? "" : this.uda82;
  }
  
  public void setUda82(String uda82)
  {
    this.uda82 = uda82;
  }
  
  public String getUda83()
  {
    return this.uda83 == null ? "" : this.uda83;
  }
  
  public void setUda83(String uda83)
  {
    this.uda83 = uda83;
  }
  
  public String getUda84()
  {
    return this.uda84 == null ? "" : this.uda84;
  }
  
  public void setUda84(String uda84)
  {
    this.uda84 = uda84;
  }
  
  public String getUda85()
  {
    return this.uda85 == null ? "" : this.uda85;
  }
  
  public void setUda85(String uda85)
  {
    this.uda85 = uda85;
  }
  
  public String getUda86()
  {
    return this.uda86 == null ? "" : this.uda86;
  }
  
  public void setUda86(String uda86)
  {
    this.uda86 = uda86;
  }
  
  public String getUda87()
  {
    return this.uda87 == null ? "" : this.uda87;
  }
  
  public void setUda87(String uda87)
  {
    this.uda87 = uda87;
  }
  
  public String getUda88()
  {
    return this.uda88 == null ? "" : this.uda88;
  }
  
  public void setUda88(String uda88)
  {
    this.uda88 = uda88;
  }
  
  public String getUda89()
  {
    return this.uda89 == null ? "" : this.uda89;
  }
  
  public void setUda89(String uda89)
  {
    this.uda89 = uda89;
  }
  
  public String getUda90()
  {
    return this.uda90 == null ? "" : this.uda90;
  }
  
  public void setUda90(String uda90)
  {
    this.uda90 = uda90;
  }
  
  public String getUda91()
  {
    return this.uda91 == null ? "" : this.uda91;
  }
  
  public void setUda91(String uda91)
  {
    this.uda91 = uda91;
  }
  
  public String getUda92()
  {
    return this.uda92 == null ? "" : this.uda92;
  }
  
  public void setUda92(String uda92)
  {
    this.uda92 = uda92;
  }
  
  public String getUda93()
  {
    return this.uda93 == null ? "" : this.uda93;
  }
  
  public void setUda93(String uda93)
  {
    this.uda93 = uda93;
  }
  
  public String getUda94()
  {
    return this.uda94 == null ? "" : this.uda94;
  }
  
  public void setUda94(String uda94)
  {
    this.uda94 = uda94;
  }
  
  public String getUda95()
  {
    return this.uda95 == null ? "" : this.uda95;
  }
  
  public void setUda95(String uda95)
  {
    this.uda95 = uda95;
  }
  
  public String getUda96()
  {
    return this.uda96 == null ? "" : this.uda96;
  }
  
  public void setUda96(String uda96)
  {
    this.uda96 = uda96;
  }
  
  public String getUda97()
  {
    return this.uda97 == null ? "" : this.uda97;
  }
  
  public void setUda97(String uda97)
  {
    this.uda97 = uda97;
  }
  
  public String getUda98()
  {
    return this.uda98 == null ? "" : this.uda98;
  }
  
  public void setUda98(String uda98)
  {
    this.uda98 = uda98;
  }
  
  public String getUda99()
  {
    return this.uda99 == null ? "" : this.uda99;
  }
  
  public void setUda99(String uda99)
  {
    this.uda99 = uda99;
  }
  
  @Override
  public String getKnowledgeTypes()
  {
    return this.knowledgeTypes == null ? "" : this.knowledgeTypes;
  }
  
  public void setKnowledgeTypes(String knowledgeTypes)
  {
    this.knowledgeTypes = knowledgeTypes;
  }
  
  public String getIsMilestoneFlag()
  {
    return this.isMilestoneFlag == null ? "" : this.isMilestoneFlag;
  }
  
  public void setIsMilestoneFlag(String isMilestoneFlag)
  {
    this.isMilestoneFlag = isMilestoneFlag;
  }
  
  public int getDocSecurityPolicyKey()
  {
    return this.docSecurityPolicyKey;
  }
  
  public void setDocSecurityPolicyKey(int docSecurityPolicyKey)
  {
    this.docSecurityPolicyKey = docSecurityPolicyKey;
  }
  
  public String getDocSecurityPolicyName()
  {
    return this.docSecurityPolicyName == null ? "" : this.docSecurityPolicyName;
  }
  
  public void setDocSecurityPolicyName(String docSecurityPolicyName)
  {
    this.docSecurityPolicyName = docSecurityPolicyName;
  }
  
  /**
   * −1 means no serial number is set, so computeInputColumnName leaves column names unsuffixed.
   */
  private int beanSerialNumber = -1;
  
  @Override
  public void setBeanSerialNumber(int serialNumber)
  {
    this.beanSerialNumber = serialNumber;
  }
  
  public int getBeanSerialNumber()
  {
    return this.beanSerialNumber;
  }
  
  /**
   * Collects property names flagged through markLabel. Duplicates are kept, and nothing in this
   * class clears the list, so marks persist across toFormSetting calls.
   */
  private List<String> invalidFieldNames = new ArrayList();
  
  @Override
  public void markLabel(String name)
  {
    this.invalidFieldNames.add(name);
  }
  
  /**
   * Converts each marked property name to its form column name and marks it on the form setting.
   */
  private void markFormSettingLabel(FormSetting fs)
  {
    for (String label : this.invalidFieldNames)
    {
      String columnName = computeInputColumnName(label);
      fs.markLabel(columnName);
    }
  }
  
  /**
   * Resolves bean properties by name for getValue, going through this class's public getters.
   */
  private PropertyUtilsBean pUtil = new PropertyUtilsBean();
  
  /**
   * Looks up the named property through its getter and returns toString of the result. A missing
   * property, or a getter that returns null (for example getDeadline with no deadline), ends in
   * the catch and gives "". For example, getValue("topicSummary") returns "" when the summary is
   * null, because getTopicSummary already substitutes "".
   */
  @Override
  public String getValue(String name)
  {
    try
    {
      return this.pUtil.getSimpleProperty(this, name).toString();
    }
    catch (Exception e) {}
    return "";
  }
  
  /**
   * With a serial number of zero or more, an underscore and the number are appended to the
   * converted name, so serial 3 yields the converted name followed by "_3". With −1 the converted
   * name is returned alone.
   */
  private String computeInputColumnName(String propertyName)
  {
    if (this.beanSerialNumber < 0) {
      return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
    }
    return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + this.beanSerialNumber;
  }
  
  /**
   * Builds an empty topic and still runs init. With all fields null or zero, the date conversions,
   * timestamp slots and access parsing fall back to their defaults or empty values.
   */
  public TopicBase() {
      this.init();
  }
}
