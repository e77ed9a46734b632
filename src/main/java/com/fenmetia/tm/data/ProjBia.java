/*
 * Builds, for a project or a template, the ordered lists of enabled built-in attribute definitions
 * (BiaDef) for project, topic, document, photo and task objects, and uses them to read, validate,
 * log and prefill attribute values. The constructors copy feature flags into fields and then call
 * initBiaDisplayInfo. That method passes each BiaDef through isCanEnabledBIA and sorts it into a
 * full list and a summary-view list for its object kind. processBiaInputValues maps each in-range
 * BiaDef to an array slot and dispatches by attribute type to a processBia* validator, which
 * records messages in a ValidationException and marks labels on the FormSetting.
 * generateBiaChangeLog and updateTaskHasUpdateBia compare stored values with such arrays, and
 * static helpers map ref no ranges to object kinds, sequence numbers and resource keys. getBiaName
 * reads the bundle given to setResourceBundle, so names stay empty until one is set.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.TMServerUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjBia {

  /**
   * Project variant: the owner ID and team are kept so that user ID attributes can be checked
   * against team membership. initBiaDisplayInfo runs last because isCanEnabledBIA reads every flag
   * assigned above it.
   */
  public ProjBia(Company company, ProjectBase projBase, ProjTeam projTeam,
      List<BiaDef> biaDefs, List<BiaDef> docBiaDefBases) {
    _company = company;
    _projOwnerID = projBase.getProjOwnerID();
    _projTeam = projTeam;
    isGanttEnable = projBase.isGanttEnabled();
    _docBiaDefBases = docBiaDefBases;
    setMaxUdaSets(10);
    isCheckTaskAccess = projBase.checkTaskAccess();
    isCheckTopicAccess = projBase.checkTopicAccess();
    _isTaskFlowEnabled = projBase.isTaskFlowEnabled();
    _taskflowEnabledUdasets = projBase.getTaskFlowEnabledUdaSetList();
    _isDocVersionEnabled = projBase.isDocVersionEnabled();
    _isDocFlowEnabled = projBase.isDocFlowEnabled();
    initBiaDisplayInfo(biaDefs);
  }

  /**
   * Template variant: owner and team stay null, so processBiaUserID adds a warning and returns
   * empty for any nonempty user value. _isDocVersionEnabled is not assigned here and keeps its
   * false initializer, so document BIA 3006 is never enabled for a template.
   */
  public ProjBia(Company company, ProjTemplate projTemplate,
                 List<BiaDef> biaDefs, List<BiaDef> docBiaDefBases) {
    _company = company;
    _projOwnerID = null;
    _projTeam = null;
    isGanttEnable = projTemplate.isGanttEnabled();
    _docBiaDefBases = docBiaDefBases;
    setMaxUdaSets(10);
    isCheckTaskAccess = projTemplate.checkTaskAccess();
    isCheckTopicAccess = projTemplate.checkTopicAccess();
    _isTaskFlowEnabled = projTemplate.isTaskFlowEnabled();
    _taskflowEnabledUdasets = projTemplate.getTaskFlowEnabledUdaSetList();
    _isDocFlowEnabled = projTemplate.isDocFlowEnabled();
    initBiaDisplayInfo(biaDefs);
  }

  /**
   * Determine if the "biaSet" is a UDA set of the task level
   *
   * @param biaSet BIA set
   * @return true if the BIA set is of the task level, false otherwise.
   */
  public static boolean isUdaSetOfTaskLevel(int biaSet) {
    // Set 0 is the default task set, and the other task-level sets come from
    // isNonDefaultUdaSetOfTaskLevel. The instance methods in this class call
    // ProjUda.isUdaSetOfTaskLevel, not this method.
    return  (biaSet == 0) || isNonDefaultUdaSetOfTaskLevel(biaSet);
  }


  /**
   * Accepts exactly the sets 2, 3, 4, 6 and 7; any other value, 0 included, gives false.
   */
  public static boolean isNonDefaultUdaSetOfTaskLevel(int biaSet) {
    return (biaSet == 2 || biaSet == 3 || biaSet == 4 || biaSet == 6 ||
            biaSet == 7);
  }

  public static boolean isValidBiaLevel(int biaLevel) {
    // Only level 0 counts as valid; every other level gives false.
    return ((biaLevel == 0));
  }

  /**
   * Get the BIA count for a given bia level
   *
   * @param biaLevel bia level
   * @return bia count
   */
  public static int getBiaLevelCount(int biaLevel) {
    // Level 0 has 40 attributes and any other level yields 0, so a loop bounded by this count does
    // nothing for an invalid level.
    switch (biaLevel) {
      case 0:
        return 40;
      default:
        return 0;
    }
  }

  public static int getFirstBiaRefNo(int biaLevel) {
    // Both branches return 0, so the first ref no is 0 for every level.
    switch (biaLevel) {
      case 0:
        return 0;
      default:
        return 0;
    }
  }

  private void initBiaDisplayInfo(List<BiaDef> biaDefs) {
    // Creates all twelve lists. Each accepted BiaDef keeps its position from biaDefs, and each
    // summary list is a subsequence of its full list, except for photos, where both lists receive
    // every entry.
    _projBiaOrder = new LinkedList();
    _projListBiaOrder = new LinkedList();

    _topicBiaOrder = new LinkedList();
    _topicListBiaOrder = new LinkedList();

    _docBiaOrder = new LinkedList();
    _docListBiaOrder = new LinkedList();

    _taskBiaOrder = new LinkedList();
    _taskListBiaOrder = new LinkedList();

    _task23467BiaOrder = new LinkedList();
    _task23467ListBiaOrder = new LinkedList();

    _projPhotoBiaOrder = new LinkedList();
    _projPhotoListBiaOrder = new LinkedList();

    Iterator it = biaDefs.iterator();
    boolean isNoGantt=false;
    while (it.hasNext()) {
      BiaDef biaDef = (BiaDef) it.next();

      // Attributes turned off by module, access or flow settings are dropped here and never reach
      // any list, so every later lookup returns null for them.
      if (!isCanEnabledBIA(biaDef)) {
        continue;
      }
      // Project set -1: with Gantt on, every enabled BiaDef is kept; with Gantt off, only ref nos
      // listed in DEFAULT_PROJECT_BIAS_NO_GANTT survive.
      if (biaDef.getBiaSet() == -1) {
        if (isGanttEnable) {
          _projBiaOrder.add(biaDef);
          if (biaDef.isInSummaryView()) {
            _projListBiaOrder.add(biaDef);
          }
        } else { // no gantt
          // Reset for each BiaDef so that a match found for an earlier definition is not carried
          // over.
          isNoGantt=false;
          for(int i=0; i<AppConstants.DEFAULT_PROJECT_BIAS_NO_GANTT.length;i++){
            if(biaDef.getBiaRefNo() == AppConstants.DEFAULT_PROJECT_BIAS_NO_GANTT[i]){
              isNoGantt=true;
              break;
            }
          }
          if(isNoGantt){
            _projBiaOrder.add(biaDef);
            if (biaDef.isInSummaryView()) {
              _projListBiaOrder.add(biaDef);
            }
          }
        }
      } else if (biaDef.getBiaSet() == 1) {
        if (isGanttEnable) {
          _topicBiaOrder.add(biaDef);
          if (biaDef.isInSummaryView()) {
            _topicListBiaOrder.add(biaDef);
          }
        } else { // no gantt
          isNoGantt=false;
          for(int i=0; i<AppConstants.DEFAULT_TOPIC_BIAS_NO_GANTT.length;i++){
            if(biaDef.getBiaRefNo() == AppConstants.DEFAULT_TOPIC_BIAS_NO_GANTT[i]){
              isNoGantt=true;
              break;
            }
          }
          if(isNoGantt){
            _topicBiaOrder.add(biaDef);
            if (biaDef.isInSummaryView()) {
              _topicListBiaOrder.add(biaDef);
            }
          }
        }
      } else if (biaDef.getBiaSet() == 5) {
        for (BiaDef biaDefBase : _docBiaDefBases) {
          if (biaDefBase.getBiaRefNo() == biaDef.getBiaRefNo()) {
            _docBiaOrder.add(biaDef);
            if (biaDef.isInSummaryView()) {
              _docListBiaOrder.add(biaDef);
            }
            break;
          }
        }
      } else if (biaDef.getBiaSet() == 15) {
        _projPhotoBiaOrder.add(biaDef);
        _projPhotoListBiaOrder.add(biaDef);
      } else if (biaDef.getBiaSet() == 0) {
        if (isGanttEnable) {
          _taskBiaOrder.add(biaDef);
          if (biaDef.isInSummaryView()) {
            _taskListBiaOrder.add(biaDef);
          }
        } else {// no gantt
          isNoGantt=false;
          for(int i=0; i<AppConstants.DEFAULT_TASK_BIAS_NO_GANTT.length;i++){
            if(biaDef.getBiaRefNo() == AppConstants.DEFAULT_TASK_BIAS_NO_GANTT[i]){
              isNoGantt=true;
              break;
            }
          }
          if(isNoGantt){
            _taskBiaOrder.add(biaDef);
            if (biaDef.isInSummaryView()) {
              _taskListBiaOrder.add(biaDef);
            }
          }

        }
      } else {
        _task23467BiaOrder.add(biaDef);
        if (biaDef.isInSummaryView()) {
          _task23467ListBiaOrder.add(biaDef);
        }
      }
    }
  }

  /**
   * This getter and the plain getters below it return the field itself, so a change made by the
   * caller alters this object's lists.
   */
  public List<BiaDef> getProjBiaOrder() {
    return _projBiaOrder;
  }

  public List<BiaDef> getProjListBiaOrder() {
    return _projListBiaOrder;
  }

  public List<BiaDef> getTopicBiaOrder() {
    return _topicBiaOrder;
  }

  public List<BiaDef> getTopicListBiaOrder() {
    return _topicListBiaOrder;
  }

  public List<BiaDef> getDocBiaOrder() {
    return _docBiaOrder;
  }

  public List<BiaDef> getDocListBiaOrder() {
    return _docListBiaOrder;
  }

  public List<BiaDef> getProjPhotoBiaOrder() {
    return _projPhotoBiaOrder;
  }

  /**
   * Returns the photo summary list; getListBiaOrder(15) goes through this method.
   */
  public List<BiaDef> getrojPhotoListBiaOrder() {
    return _projPhotoListBiaOrder;
  }

  public List<BiaDef> getTaskBiaOrder() {
    // Shortcut for the default task set 0.
    return getTaskBiaOrder(0);
  }

  public List<BiaDef> getTaskBiaOrder(int biaSet) {
    // Copies matching entries into a new list, so, unlike the plain getters, the caller may change
    // the result freely.
    List<BiaDef> _returnList = new LinkedList();

    if (!ProjUda.isUdaSetOfTaskLevel(biaSet)) {
      return _returnList;
    }

    // Set 0 reads _taskBiaOrder; any other task-level set filters the shared _task23467BiaOrder by
    // getBiaSet. For example, set 3 returns only set-3 definitions, in their original order.
    List<BiaDef> srcBiaDefList = (biaSet == 0) ? _taskBiaOrder :
        _task23467BiaOrder;
    if (srcBiaDefList == null || srcBiaDefList.isEmpty()) {
      return _returnList;
    }

    for (BiaDef biaDef : srcBiaDefList) {
      if (biaDef.getBiaSet() == biaSet) {
        _returnList.add(biaDef);
      }
    }
    return _returnList;
  }


  public List<BiaDef> getTaskListBiaOrder() {
    return getTaskListBiaOrder(0);
  }

  /**
   * Same filtering as getTaskBiaOrder(int), applied to the summary-view lists.
   */
  public List<BiaDef> getTaskListBiaOrder(int biaSet) {
    List<BiaDef> _returnList = new LinkedList();

    if (!ProjUda.isUdaSetOfTaskLevel(biaSet)) {
      return _returnList;
    }

    List<BiaDef> srcBiaDefList = (biaSet == 0) ? _taskListBiaOrder :
        _task23467ListBiaOrder;
    if (srcBiaDefList == null || srcBiaDefList.isEmpty()) {
      return _returnList;
    }

    for (BiaDef biaDef : srcBiaDefList) {
      if (biaDef.getBiaSet() == biaSet) {
        _returnList.add(biaDef);
      }
    }
    return _returnList;
  }

  public List<BiaDef> getBiaOrder(int biaSet) {
    // Task-level sets are checked first, so a set that ProjUda treats as task-level never reaches
    // the switch. Unknown sets get a fresh empty list rather than null.
    if (ProjUda.isUdaSetOfTaskLevel(biaSet)) {
      return getTaskBiaOrder(biaSet);
    } else {
      switch (biaSet) {
        case 1:
          return getTopicBiaOrder();
        case 5:
          return getDocBiaOrder();
        case 15:
          return getProjPhotoBiaOrder();
        case -1:
          return getProjBiaOrder();
        default:
          return new LinkedList();
      }
    }
  }

  /**
   * Ref nos in display order for the set; for example, a topic order of definitions 2001 then 2005
   * gives [2001, 2005].
   */
  public List<Integer> getBiaRefNoOrder(int biaSet) {
    List<Integer> retList = new LinkedList<Integer>();
    for(BiaDef bd : getBiaOrder(biaSet)) {
      retList.add(bd.getBiaRefNo());
    }
    return retList;
  }

  public List<BiaDef> getListBiaOrder(int biaSet) {
    // Summary-view counterpart of getBiaOrder, with the same dispatch and the same empty fallback.
    if (ProjUda.isUdaSetOfTaskLevel(biaSet)) {
      return getTaskListBiaOrder(biaSet);
    } else {
      switch (biaSet) {
        case 1:
          return getTopicListBiaOrder();
        case 5:
          return getDocListBiaOrder();
        case 15:
          return getrojPhotoListBiaOrder();
        case -1:
          return getProjListBiaOrder();
        default:
          return new LinkedList();
      }
    }
  }

  /**
   * Return the index of the bia ref no within DEFAULT_TASK_BIAS.
   * @return An array index (from 0), or 0 if not found.
   */
  public int getDataArrayIndex(int biaRefNo) {
    // Because the starting value is 0, a ref no at index 0 and a ref no not in DEFAULT_TASK_BIAS
    // both return 0, and the result cannot tell them apart.
    int result = 0;
    for (int i = 0; i < AppConstants.DEFAULT_TASK_BIAS.length; i++) {
      if (AppConstants.DEFAULT_TASK_BIAS[i] == biaRefNo) {
        result = i;
        break;
      }
    }
    return result;
  }

  /**
   * This and the topic, document and photo lookups below are linear searches of the full order
   * lists; a ref no filtered out at construction returns null.
   */
  public BiaDef getProjBiaDef(int biaRefNo) {
    BiaDef result = null;
    for (BiaDef d : _projBiaOrder) {
      if (d.getBiaRefNo() == biaRefNo) {
        result = d;
        break;
      }
    }
    return result;
  }

  public BiaDef getTopicBiaDef(int biaRefNo) {
    BiaDef result = null;
    for (BiaDef d : _topicBiaOrder) {
      if (d.getBiaRefNo() == biaRefNo) {
        result = d;
        break;
      }
    }
    return result;
  }

  public BiaDef getDocBiaDef(int biaRefNo) {
    BiaDef result = null;
    for (BiaDef d : _docBiaOrder) {
      if (d.getBiaRefNo() == biaRefNo) {
        result = d;
        break;
      }
    }
    return result;
  }

  public BiaDef getProjPhotoBiaDef(int biaRefNo) {
    BiaDef result = null;
    for (BiaDef d : _projPhotoBiaOrder) {
      if (d.getBiaRefNo() == biaRefNo) {
        result = d;
        break;
      }
    }
    return result;
  }

  public BiaDef getTaskBiaDef(int biaRefNo) {
    // Searches only the default task set 0.
    return getTaskBiaDef(biaRefNo, 0);
  }

  public BiaDef getTaskBiaDef(int biaRefNo, int udaSet) {
    if (ProjUda.isUdaSetOfTaskLevel(udaSet)) {
      // For a non-default set, the whole _task23467BiaOrder is searched without filtering by set,
      // so the first entry with the ref no is returned whatever its own set is.
      List<BiaDef> src = (udaSet == 0) ? _taskBiaOrder : _task23467BiaOrder;
      for (BiaDef bia : src) {
        if (bia.getBiaRefNo() == biaRefNo) {
          return bia;
        }
      }
    }
    return null;
  }

  public BiaDef getBiaDef(int biaRefNo) {
    int udaSet = 0;
    // The set is chosen from the ref no range: 20000–20099 project, 2000–2999 topic, 3000–3999
    // document, 8000–8999 photo. Anything else, task ref nos included, is looked up in task set 0,
    // so a definition that lives only in a non-default task set is not found here.
    if (isProjectBiaRefNo(biaRefNo))
      udaSet = -1;
    else if (isTopicBiaRefNo(biaRefNo))
      udaSet = 1;
    else if (isDocBiaRefNo(biaRefNo))
      udaSet = 5;
    else if (isProjPhotoBiaRefNo(biaRefNo))
      udaSet = 15;

    return getBiaDef(udaSet, biaRefNo);
  }


  /**
   * Lookup a BiaDef by biaRefNo
   * @param udaSet The UDA set of the BIA
   * @param biaRefNo The biaRefNo to search for
   * @return A reference to the corresponding BiaDef object, or null if not
   * found.
   */
  public BiaDef getBiaDef(int udaSet, int biaRefNo) {
    BiaDef result = null;
    // Sets -1, 1, 5 and 15 use their own lists. Every other value, unknown ones included, goes to
    // getTaskBiaDef, which returns null unless ProjUda accepts the set.
    switch (udaSet) {
      case -1:
        result = getProjBiaDef(biaRefNo);
        break;
      case 1:
        result = getTopicBiaDef(biaRefNo);
        break;
      case 5:
        result = getDocBiaDef(biaRefNo);
        break;
      case 15:
        result = getProjPhotoBiaDef(biaRefNo);
        break;
      default:
        result = getTaskBiaDef(biaRefNo, udaSet);
    }
    return result;
  }


  public boolean isEnabledBiaDef(int biaRefNo) {
    // True only if the definition passed every construction filter and getBiaDef(int) can reach it
    // by its range.
    return getBiaDef(biaRefNo) != null;
  }


  public boolean isCanEnabledBIA(BiaDef bia) {
    // Called for each BiaDef during construction. Task-level sets are tested before the switch,
    // and unknown sets are rejected outright.
    int biaSet = bia.getBiaSet();

    if (ProjUda.isUdaSetOfTaskLevel(biaSet)) {
      return isCanEnabledTaskBIA(biaSet, bia);
    }

    switch (biaSet) {
      case 1:
        return isCanEnabledTopicBIA(bia);
      case 5:
        return isCanEnabledDocBIA(bia);
      case -1:
        return isCanEnabledProjBIA(bia);
      case 15:
        return isCanEnabledProjPhotoBIA(bia);
      default:
        return false;
    }
  }

  protected boolean isCanEnabledProjBIA(BiaDef bia) {
    // 20007 needs the KM module and 20002 needs the workflow module; all other project ref nos
    // pass.
    int refNo = bia.getBiaRefNo();
    if ((refNo == 20007) &&
        !_company.hasKMModule()) {
      return false;
    }
    if ((refNo == 20002) &&
        !_company.hasWorkflowModule()) {
      return false;
    }
    return true;
  }


  protected boolean isCanEnabledTaskBIA(int biaSet, BiaDef bia) {
    // Each rule returns early, and a ref no matching none of them is enabled. 1058 needs KM, and
    // 1057 needs task access checking to be on for the project.
    int refNo = bia.getBiaRefNo();

    if ((refNo == 1058) && !_company.hasKMModule()) { // KM Module
      return false;
    }

    if ((refNo == 1057) && !isCheckTaskAccess) {//CHECK TASK ACCESS
      return false;
    }

    // these BIAs are only available with task flow
    if ((refNo == 1008) ||
        (refNo == 1012) ||
        (refNo == 1059) ||
        (refNo == 1060) ||
        (refNo == 1061) ||
        (refNo == 1062)
      ) {
      // The flow test uses the definition's own set, so the same ref no can be on in one task set
      // and off in another.
      if (!isTaskFlowEnabled(biaSet)) { // TASK FLOW Allow
        return false;
      }
    }
    return true;
  }

  private boolean isTaskFlowEnabled(int biaSet) {
    // Set -1 always counts as flow-enabled, and set 103 counts whenever flow is on. Any other set
    // must also be in _taskflowEnabledUdasets; for example, with flow on and a list of [0, 3], set
    // 3 is enabled and set 2 is not.
    if (biaSet == -1) {
      return true;
    }
    if (_isTaskFlowEnabled && biaSet == 103) {
      return true;
    }
    return _isTaskFlowEnabled && _taskflowEnabledUdasets.contains(biaSet);
  }

  protected boolean isCanEnabledTopicBIA(BiaDef bia) {
    // Ref nos 2008 and 2011 to 2031 return the Gantt flag directly and skip the later checks. The
    // flow group is tested as set 1, so topics need flow on and 1 in the enabled list.
    int refNo = bia.getBiaRefNo();
    // only available with gantt enabled
    if ((refNo == 2008) ||
        (refNo >= 2011 && refNo <= 2031)) {
      return isGanttEnable;
    }

    if (((refNo == 2009) ||
         (refNo == 2007) ||
         (refNo == 2035) ||
         (refNo == 2034) ||
         (refNo == 2036)) && (!isTaskFlowEnabled(1))) {
      // disabled when task flow is off for topics
      return false;
    }
    if ((refNo == 2033) && !isCheckTopicAccess) { // check topic access enabled or not.
      return  false;
    }
    if ((refNo == 2032) &&
        !_company.hasKMModule()) { // KM Module
      return false;
    }
    return true;
  }

  protected boolean isCanEnabledDocBIA(BiaDef bia) {
    // Each rule ties one ref no to a module or project flag: 3010 KM, 3006 versioning, 3016 and
    // 3017 document flow, 3014 and 3023 document security, 3024 distributed document service.
    int refNo = bia.getBiaRefNo();
    if ((refNo == 3010) &&
        !_company.hasKMModule()) { // KM Module
      return false;
    }

    if ((refNo == 3006) && !_isDocVersionEnabled) { //document version
      return false;
    }

    if ((refNo == 3016) && !_isDocFlowEnabled) { // doc flow
      return false;
    }

    if ((refNo == 3017) && !_isDocFlowEnabled) { // doc flow
      return false;
    }

    if ((refNo == 3014) ||
        (refNo == 3023)) {// doc security module
      if (!_company.hasDocSecurityModule()) {
        return false;
      }
    }

    if (refNo == 3024) {// distributed doc service module
      if (!_company.hasDistributedDocServiceModule()) {
        return false;
      }
    }

    return true;
  }

  protected boolean isCanEnabledProjPhotoBIA(BiaDef bia) {
    // Photo attributes have no enabling condition, so every set-15 definition is accepted.
    int refNo = bia.getBiaRefNo();
    return true;
  }

  /**
   * Is the specified task/topic/doc BIA ref no shown in the detail view?
   */
  public boolean showBiaDefInDetailView(int biaRefNo) {
    // Unknown or disabled ref nos give false rather than an error.
    boolean result = false;
    BiaDef biaDef = getBiaDef(biaRefNo);
    if (biaDef != null) {
      result =  biaDef.isInDetailView();
    }
    return result;
  }

  /**
   * Is the specified task/topic/doc BIA ref no shown in the summary view?
   */
  public boolean showBiaDefInSummaryView(int biaRefNo) {
    boolean result = false;
    BiaDef biaDef = getBiaDef(biaRefNo);
    if (biaDef != null) {
      // Summary visibility also requires detail visibility, so a definition flagged for summary
      // only is reported as hidden.
      result = biaDef.isInDetailView() && biaDef.isInSummaryView();
    }
    return result;
  }


  public String[] processBiaInputValues(UdaEnabled object, int size,
                                        int startRefNo, int udaSet,
                                        List biaOrder, FormSetting fs,
                                        ValidationException ve,
                                        boolean byWorker) throws
      ServerException {
    // Delegates with ignoreUdaIsRequired false, so required attributes are enforced; the array
    // allocated here is replaced by the delegate's result.
    String values[] = new String[size];
    values = processBiaInputValues(object, size, startRefNo, biaOrder, fs, ve,
                                   udaSet, byWorker, false);
    return values;
  }


  /**
   * Process the bia input values
   *
   * @param object TaskBase or doc or Topic
   * @param biaOrder An ordered list of <code>BiaDef</code>.
   * @param fs FormSetting for all bia inputs
   * @param size size of bia input array
   * @param startRefNo bia input start ref no
   * @throws ServerException
   */
  public String[] processBiaInputValues(UdaEnabled object, int size,
                                        int startRefNo, List biaOrder, FormSetting fs,
                                        ValidationException ve, int udaSet,
                                        boolean byWorker, boolean ignoreUdaIsRequired) throws
      ServerException {
    // With this flag on, values do not go through removeInvalidCharacters.
    boolean ignoreNonAggregatedUdas = fs.getValue("ignoreNonAggregatedUdas").
        equalsIgnoreCase("Y");
    // Slots cover ref nos startRefNo to startRefNo + size - 1. For example, start 1000 and size 40
    // give slots for 1000 to 1039: ref no 1012 lands in slot 12, and ref no 1044 is skipped.
    final int maxRefNo = startRefNo + size - 1;
    final String[] values = new String[size];
    // Slots for ref nos with no definition in biaOrder stay null and reach the caller as null.
    for (int i = 0; i < size; i++) {
      values[i] = null;
    }

    Iterator it = biaOrder.iterator();
    while (it.hasNext()) {
      BiaDef biaDef = (BiaDef) it.next();
      int biaRefNo = biaDef.getBiaRefNo();
      // these BIAs are not taken from the input
      if (biaDef.getRefNo()==2033 ||
          biaDef.getRefNo()==1057 ||
          biaDef.getRefNo()==3022
         ) {
        continue;
      }
      // The flagged path builds "bia" plus ref no keys and discards validation messages. The other
      // path uses the per-set default key names, records messages in ve and passes the value
      // through TMServerUtil.removeInvalidCharacters.
      if (ignoreNonAggregatedUdas && biaRefNo >= startRefNo && biaRefNo <= maxRefNo) {
        values[biaRefNo - startRefNo] = processBiaInput(object, biaDef, fs,
            byWorker, ignoreUdaIsRequired);
      } else if (biaRefNo >= startRefNo && biaRefNo <= maxRefNo) {
        values[biaRefNo - startRefNo] = TMServerUtil.removeInvalidCharacters(processBiaInput(
            object, biaDef, fs, ve, udaSet, byWorker, ignoreUdaIsRequired));
      }
    }
    return values;
  }

  /**
   * Generate Change Log. Both old and new value are String.
   *
   * @param object        updated object
   * @param newValues     new bia Values in string format.
   * @param size size of the newValues array and original bia array
   * @param startRefNo the start of BIA ref no
   */
  public void generateBiaChangeLog(StringBuilder log, UdaEnabled object,
                                   int size, int startRefNo, List<BiaDef>biaOrder,
                                   final String[] newValues, CtuResourceBundle rb,
                                   ProjTeam projTeam) throws ServerException{

    // Stores rb on the instance, so later getBiaName calls on this object, validation messages
    // included, use it too.
    setResourceBundle(rb);

    // Same range rule as processBiaInputValues, and newValues must be indexed the same way; for
    // example, ref 1012 with start 1000 reads newValues[12].
    int maxRefNo = startRefNo + size - 1;
    for (BiaDef biaDef : biaOrder) {

      int biaRefNo = biaDef.getBiaRefNo();
      // The same three ids skipped during input processing, again tested with getRefNo.
      if (biaDef.getRefNo() == 2033 ||
          biaDef.getRefNo() == 1057 ||
          biaDef.getRefNo() == 3022) {
        continue;
      }
      if (biaRefNo < startRefNo || biaRefNo > maxRefNo) {
        continue;
      }

      // not part of the change log
      if (biaRefNo == 1044) {
        continue;
      }


      // save the change log
      String name = getBiaName(biaRefNo);
      // Old values come from getBiaValue and are formatted by the definition. Only refs 1035 and
      // 1042 then map the old value to a label; the new value stays as formatted.
      String oldValue = biaDef.formatBia(object.getBiaValue(biaRefNo));
      if (biaRefNo == 1035) {
        // Compute method codes "0" and "1" get their own labels; any other old value, empty
        // included, gets label 2.
        if (oldValue.trim().equals(String.valueOf(0))) {
          oldValue = rb.getString("wm.label.spi_compute_method.0");
        } else if (oldValue.trim().equals(String.valueOf(1))) {
          oldValue = rb.getString("wm.label.spi_compute_method.1");
        } else {
          oldValue = rb.getString("wm.label.spi_compute_method.2");
        }
      }
      String newValue = biaDef.formatBia(newValues[biaRefNo - startRefNo]);
      if (biaRefNo == 1011) {
        // Both sides are reduced to Y or N, so a localized yes and a literal Y compare alike;
        // anything else, empty included, becomes N.
        if (oldValue.trim().equalsIgnoreCase("Y")||
            oldValue.trim().equals(rb.getString("boolean.Y"))) {
          oldValue = "Y";
        } else {
          oldValue = "N";
        }
        if (newValue.trim().equalsIgnoreCase("Y") ||
            newValue.trim().equals(rb.getString("boolean.Y"))) {
          newValue = "Y";
        } else {
          newValue = "N";
        }
      }
      if (biaRefNo == 1042) {

        // Constraint types 1 to 4 get their own labels; every other old value falls back to the
        // type 0 label.
        if (oldValue.trim().equals(String.valueOf(1))) {
          oldValue = rb.getString("wm.label.gantt.constraint_type.1");
        } else if (oldValue.trim().equals(String.valueOf(2))) {
          oldValue = rb.getString("wm.label.gantt.constraint_type.2");
        } else if (oldValue.trim().equals(String.valueOf(3))) {
          oldValue = rb.getString("wm.label.gantt.constraint_type.3");
        } else if (oldValue.trim().equals(String.valueOf(4))) {
          oldValue = rb.getString("wm.label.gantt.constraint_type.4");
        } else {
          oldValue = rb.getString("wm.label.gantt.constraint_type.0");
        }
      }

      // user ID lists: ignore a change of order only
      if (biaDef.getBiaType() == 4) {
        String oldValueOfUserID = object.getBiaValue(biaRefNo);
        String newValueOfUserID = newValues[biaRefNo - startRefNo];
        // Raw values are compared as sorted sets, so ",a,b," and ",b,a," count as unchanged and
        // nothing is logged; repeated ids collapse as well.
        TreeSet<String> oldIDs = new TreeSet<String>(CtuUtil.
            makeTokens(oldValueOfUserID, ","));
        TreeSet<String> newIDs = new TreeSet<String>(CtuUtil.
            makeTokens(newValueOfUserID, ","));
        if (oldIDs.equals(newIDs)) {
          continue;
        }
      }

      // Every BiaDef not skipped above reaches this call, with its localized name from getBiaName.
      LogUtil.
          makeChangeLog(log, name, oldValue, newValue, rb, true);
    }
  }

  /**
   * Check whether any BIA value in range differs from the new values.
   */
  public boolean updateTaskHasUpdateBia(boolean forAggregat, UdaEnabled object, int size,
      int startRefNo, List biaOrder, final String[] newValues, CtuResourceBundle rb, Project project) throws ServerException {

    // Returns true at the first attribute in range whose value differs, and false if none differ
    // or the list is empty.
    int maxRefNo = startRefNo + size - 1;
    Iterator it = biaOrder.iterator();
    while (it.hasNext()) {
      BiaDef biaDef = (BiaDef) it.next();

      if (forAggregat) {  // estimate change log should only consider aggregated udas.
        boolean isAggregated=true;
        if (!isAggregated) {
          continue;
        }
      }

      int biaRefNo = biaDef.getBiaRefNo();
      if(biaRefNo < startRefNo || biaRefNo > maxRefNo){
        continue;
      }

      // Old values come from getUdaValue here, not from getBiaValue as in the change log.
      String oldValue = biaDef.formatBia(object.getUdaValue(biaRefNo));
      String newValue = biaDef.formatBia(newValues[biaRefNo - startRefNo]);

      // URL values (type 9) are compared in display form, so an address with and without the http
      // scheme prefix compares equal.
      if (biaDef.getBiaType() == 9) {
        oldValue = parsePureUrlTypeDataToViewStyle(object.getBiaValue(biaRefNo));
        newValue = parsePureUrlTypeDataToViewStyle(newValues[biaRefNo - startRefNo]);
      }
      // Nulls become empty, both sides are trimmed, and the comparison ignores case, so "abc"
      // versus "ABC " is not a change.
      if (oldValue == null) {
        oldValue = "";
      }
      if (newValue == null) {
        newValue = "";
      }
      oldValue = oldValue.trim();
      newValue = newValue.trim();

      if (!oldValue.equalsIgnoreCase(newValue)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Process the bia input value for a specific object
   *
   * @param object        the input object, null if new
   * @param biaDef        the biaDef
   * @param fs            the FormSetting
   * @throws ServerException if a database error occurs.
   */
  private String processBiaInput(UdaEnabled object, BiaDef biaDef,
                                 FormSetting fs, ValidationException ve,
                                 int udaSet, boolean byWorker,
                                 boolean ignoreUdaIsRequired) throws
      ServerException {
    int biaRefNo = biaDef.getBiaRefNo();
    // isNew means object is null, so there is no stored value to fall back on.
    boolean isNew = (object == null);
    String oldValue = isNew ? null : object.getBiaValue(biaRefNo);

    String key = "";
    String newValue = "";
    // The form key is the entry of the per-set name table at the offset from the set's base ref
    // no; for example, topic ref 2012 reads getDefaultTopicBiaFormSettingName[12]. Any set other
    // than -1, 1 and 5 uses the task table with base 1000.
    if (udaSet == -1) {
      key = AppConstants.getDefaultProjectBiaFormSettingName[biaRefNo -
          20000];
    } else if (udaSet == 1) {
      key = AppConstants.getDefaultTopicBiaFormSettingName[biaRefNo -
          2000];
    } else if (udaSet == 5) {
      key = AppConstants.getDefaultDocBiaFormSettingName[biaRefNo -
          3000];
    } else {
      key = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo -
          1000];
    }
    newValue = fs.getValue(key);

    // Keep the old value if the form does not contain this BIA
    if (!fs.containsKey(key) && !fs.containsKey(key + "_0") &&
        !fs.containsKey(key + "_1")) {
      // The _0 and _1 variants are the address and summary fields of URL attributes, so a URL
      // submitted only through those keys still counts as present.
      return oldValue;
    }

    // A worker edit only affects user ID and selection types. For a new object they validate the
    // submitted value; for an existing one they revalidate the stored value, so the form cannot
    // change it. Other types return the stored value, or empty when there is none. On this path
    // the required check is always skipped.
    if (byWorker) {
      switch (biaDef.getBiaType()) {
        case 4:
          return isNew ? processBiaUserID(key, biaDef, newValue, true, isNew,
                                          fs, ve) :
              processBiaUserID(key, biaDef, oldValue, true, isNew, fs, ve);
        case 5:
          return isNew ? processBiaSelections(key, biaDef, newValue, true, fs,
              ve) :
              processBiaSelections(key, biaDef, oldValue, true, fs, ve);
        default:
          return isNew ? "" : (oldValue == null ? "" : oldValue);
      }
    } else {
      // Types 1 and 11 share integer handling, with 11 passing a different flag to the range
      // check; unknown types give null.
      switch (biaDef.getBiaType()) {
        case 2:
          return processBiaString(key, biaDef, newValue, ignoreUdaIsRequired,
                                  fs, ve);
        case 6:
          return processBiaMultiLineText(key, biaDef, newValue,
                                         ignoreUdaIsRequired, fs, ve);
        case 3:
          return processBiaDate(key, biaDef, newValue, ignoreUdaIsRequired, fs,
                                ve);
        case 8:
          return processBiaFloat(key, biaDef, newValue, ignoreUdaIsRequired, fs,
                                 ve);
        case 1:
        case 11:
          return processBiaInt(key, biaDef, newValue, ignoreUdaIsRequired, fs,
                               ve);
        case 4:
          return processBiaUserID(key, biaDef, newValue, ignoreUdaIsRequired,
                                  isNew, fs, ve);
        case 5:
          return processBiaSelections(key, biaDef, newValue,
                                      ignoreUdaIsRequired, fs, ve);
        case 9:
          return processBiaUrl(key, biaDef, newValue, ignoreUdaIsRequired, fs,
                               ve);
        default:
          return null;
      }
    }
  }

  /**
   * Process the bia input value for a specific object, using the
   * "bia" + ref no form setting key.
   *
   * @param object        the input object, null if new
   * @param biaDef        the biaDef
   * @param fs            the FormSetting
   * @throws ServerException if a database error occurs.
   */
  private String processBiaInput(UdaEnabled object, BiaDef biaDef,
                                 FormSetting fs,
                                 boolean byWorker,
                                 boolean ignoreUdaIsRequired) throws
      ServerException {
    // Variant used by the flagged path of processBiaInputValues; it looks up keys of the form
    // "bia" plus the ref no.
    int biaRefNo = biaDef.getBiaRefNo();
    boolean isNew = (object == null);
    String oldValue = isNew ? null : object.getBiaValue(biaRefNo);

    // When add_multi_task_seq is set, the key gets it as a suffix; for example, ref 1012 with seq
    // 3 reads "bia1012_3", so several tasks in one form keep separate fields.
    String seqStr = (String) fs.get("add_multi_task_seq");
    String keyword = "";
    if (seqStr != null) {
      keyword = "_" + seqStr;
    }
    String key = "bia" + biaRefNo + keyword;
    // Messages go into this local exception, which is never thrown or returned, so callers get
    // only the returned value; labels can still be marked on fs.
    ValidationException emptyVE = new ValidationException();

    if (!fs.containsKey(key) && !fs.containsKey(key + "_0") &&
        !fs.containsKey(key + "_1")) {
      return oldValue;
    }

    String newValue = fs.getValue(key);

    switch (biaDef.getBiaType()) {
      case 2:
        return processBiaString(key, biaDef, newValue, ignoreUdaIsRequired,
                                fs, emptyVE);
      case 6:
        return processBiaMultiLineText(key, biaDef, newValue,
                                       ignoreUdaIsRequired, fs, emptyVE);
      case 3:
        return processBiaDate(key, biaDef, newValue, ignoreUdaIsRequired, fs,
                              emptyVE);
      case 8:
        return processBiaFloat(key, biaDef, newValue, ignoreUdaIsRequired, fs,
                               emptyVE);
      case 1:
      case 11:
        return processBiaInt(key, biaDef, newValue, ignoreUdaIsRequired, fs,
                             emptyVE);
      case 4:
        return processBiaUserID(key, biaDef, newValue, ignoreUdaIsRequired,
                                isNew, fs, emptyVE);
      case 5:
        return processBiaSelections(key, biaDef, newValue,
                                    ignoreUdaIsRequired, fs, emptyVE);
      case 9:
        return processBiaUrl(key, biaDef, newValue, ignoreUdaIsRequired, fs,
                             emptyVE);
      default:
        return null;
    }
  }

  /**
   * Validate the integer type BIA
   *
   * @param key FormSetting Key
   * @param biaDef BIADef for the BIA
   * @param newValue new value for the BIA
   * @param ignoreUdaIsRequired ignore the required check
   * @param fs FormSetting
   * @param ve ValidationException to record the error
   * @return processed value. Empty string if there is validation error.
   */
  private String processBiaInt(String key, BiaDef biaDef, String newValue,
                               boolean ignoreUdaIsRequired, FormSetting fs,
                               ValidationException ve) {
    String str = AppUtil.filterComma(newValue.trim());
    final String max = "2147483647"; // is (2 ^ 31) - 1;
    final String min = "-2147483648"; // is -(2 ^ 31)
    // Empty input always returns empty; the required message is added only when the attribute is
    // required and the check is not ignored.
    if (str == null || str.length() == 0) {
      if (ignoreUdaIsRequired || !biaDef.isRequired()) {
        return "";
      }
      fs.markLabel(key);
      ve.addMessage(
          key, getBiaName(biaDef.
                          getBiaRefNo()), false,
          "msg.validation.value_required");
      return "";
    }

    // The range check receives fs and key rather than str. On success the comma-filtered str is
    // returned, and on failure the result is empty.
    if (BasicValidation.validateIntRange(fs, key,
                                         getBiaName(biaDef.
        getBiaRefNo()), false, max, min, biaDef.getBiaType() == 11, ve)) {
      return str;
    } else {
      return "";
    }
  }

  /**
   * Validate the string type BIA
   *
   * @param key FormSetting Key
   * @param biaDef BIADef for the BIA
   * @param newValue new value for the BIA
   * @param ignoreUdaIsRequired ignore the required check
   * @param fs FormSetting
   * @param ve ValidationException to record the error
   * @return processed value. Empty string if there is validation error.
   */
  private String processBiaString(String key, BiaDef biaDef, String newValue,
                                  boolean ignoreUdaIsRequired, FormSetting fs,
                                  ValidationException ve) {
    final String str = newValue.trim();
    // The required check goes through BasicValidation.validateEmpty with fs and key; optional
    // values are returned trimmed, and blank ones as empty.
    if (!ignoreUdaIsRequired && biaDef.isRequired()) {
      if (BasicValidation.validateEmpty(fs, key,
                                        getBiaName(biaDef.getBiaRefNo()),
                                        false, ve)) {
        return str;
      } else {
        return "";
      }
    }

    if (str.length() == 0) {
      return "";
    } else {
      return str;
    }
  }

  /**
   * Validate the multiline string type BIA
   *
   * @param key FormSetting Key
   * @param biaDef BIADef for the BIA
   * @param newValue new value for the BIA
   * @param ignoreUdaIsRequired ignore the required check
   * @param fs FormSetting
   * @param ve ValidationException to record the error
   * @return processed value. Empty string if there is validation error.
   */
  private String processBiaMultiLineText(String key, BiaDef biaDef,
                                         String newValue,
                                         boolean ignoreUdaIsRequired,
                                         FormSetting fs, ValidationException ve) {
    String str = newValue.trim();
    // Same contract as processBiaString, applied to multi-line text; no length check is done here.
    if (!ignoreUdaIsRequired && biaDef.isRequired()) {
      if (BasicValidation.validateEmpty(fs, key,
                                        getBiaName(biaDef.getBiaRefNo()),
                                        false, ve)) {
        return str;
      } else {
        return "";
      }
    }
    if (str == null || str.length() == 0) {
      return "";
    } else {
      return str;
    }
  }


  /**
   * Validate the date type BIA
   *
   * @param key FormSetting Key
   * @param biaDef BIADef for the BIA
   * @param newValue new value for the BIA
   * @param ignoreUdaIsRequired ignore the required check
   * @param fs FormSetting
   * @param ve ValidationException to record the error
   * @return processed value. Empty string if there is validation error.
   */
  private String processBiaDate(String key, BiaDef biaDef, String newValue,
                                boolean ignoreUdaIsRequired, FormSetting fs,
                                ValidationException ve) {
    String str = newValue.trim();
    // Blank dates return empty; when required, the message uses the date-specific key.
    if (str.length() == 0) {
      if (!ignoreUdaIsRequired && biaDef.isRequired()) {
        fs.markLabel(key);
        ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false,
                      "msg.validation.value_required_date");
      }
      return "";
    }

    if (_cat.isDebugEnabled()) {
      _cat.debug("process BIA Date is " + newValue);
    }

    // Validate date range
    String udaAttr1 = "";
    String udaAttr2 = "";

    _cat.debug("processBiaDate: key= "+key);

    // The range check receives empty bounds. Only after it passes is the text parsed by CtuDate
    // and stored as YYYYMMDD; a parse failure adds bad_date_format and returns empty.
    if (BasicValidation.validateDateRange(fs, key,
                                          getBiaName(biaDef.getBiaRefNo()),
                                          false, udaAttr1, udaAttr2, ve)) {
      // Now convert the date to YYYYMMDD
      try {
        CtuDate theDate = new CtuDate(str);
        return theDate.toYYYYMMDD();
      } catch (Exception e) {
        fs.markLabel(key);
        ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false,
            "msg.validation.bad_date_format");
        return "";
      }
    } else {
      return "";
    }
  }

  private String processBiaUserID(String key, BiaDef biaDef, String newValue,
                                  boolean ignoreUdaIsRequired, boolean isNew,
                                  FormSetting fs, ValidationException ve) {
    // A value of exactly "0" counts as no user, and that test runs before trimming.
    final String str =
        newValue.equals("0") ? "" : newValue.trim();

    if (str.isEmpty()) {
      if (!ignoreUdaIsRequired && biaDef.isRequired()) {
        fs.markLabel(key);
        ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false,
            "msg.validation.value_required");
      }
      return "";
    }

    // Validation needs both the owner ID and the team, so an instance built from a template adds a
    // warning and returns empty for any user value.
    if (_projOwnerID == null || _projTeam == null) {
      ve.addMessage("msg.warning_project_should_not_be_null");
      return "";
    }

    // Tokens are taken from newValue by CtuUtil.makeTokens with the delimiter string ", ".
    List<String> userIDs = CtuUtil.makeTokens(newValue, ", ");
    if (userIDs == null) {
      return "";
    }

    // Output is wrapped in commas; for example, owner "u1" plus valid user key "17" gives
    // ",u1,17,". Ids are stored as submitted, whether they are keys or IDs.
    StringBuilder buf = new StringBuilder();
    buf.append(",");

    for (String id : userIDs) {
      // The owner is accepted without a team lookup and without the archive or suspension checks.
      if (id.equals(_projOwnerID)) {
        // Add the project owner without validation
        buf.append(id).append(',');
        continue;
      }

      //find user by user key, then by user id
      User u = null;
      // A numeric token is tried as a user key first; a parse failure or no match falls back to
      // lookup by user ID.
      try {
        u = _projTeam.getUserByUserKey(Integer.parseInt(id));
      } catch (Exception ignore) {
        // not a user key
      }
      if (u == null) {
        u = _projTeam.getUserByUserID(id);
      }

      // Is the user a valid projTeam member?
      if (u == null) {
        // An unknown user aborts the whole list with null rather than empty, after marking the
        // label.
        fs.markLabel(key);
        ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()),
                      false, "msg.validation.uda_bad_user_id");
        return null;
      }
      //check user is archived or suspended
      boolean isInvalid = (biaDef.getRefNo() == 1007)?
        u.isArchived()
        :
        u.isSuspended();

      // Ref 1007 rejects archived users; every other user attribute rejects suspended ones, and
      // the result is null, as for an unknown user.
      if (isInvalid) {
        fs.markLabel(key);
        ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()),
                      false, "msg.validation.uda_bad_user_id");
        return null;
      }

      buf.append(id).append(',');
    }

    return buf.toString();
  }

  private String processBiaSelections(String key, BiaDef biaDef,
                                      String newValue,
                                      boolean ignoreUdaIsRequired,
                                      FormSetting fs, ValidationException ve) {
    String str = newValue.trim();
    // Blank input returns empty and adds the required message only when the attribute is required
    // and the check is not ignored.
    if (str.length() == 0) {
      if (!ignoreUdaIsRequired && biaDef.isRequired()) {
        fs.markLabel(key);
        ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false,
                      "msg.validation.value_required");
      }
      return "";
    }
    final boolean allowMultipleSelection = true;
    // Parse out the selected selections.  Separator is a comma.
    Object[] tokens = CtuUtil.makeTokens(newValue, ",").toArray();
    if (tokens == null) {
      if (!ignoreUdaIsRequired && biaDef.isRequired()) {
        fs.markLabel(key);
        ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false,
                      "msg.validation.value_required");
      }
      return "";
    }

    StringBuilder buf = new StringBuilder();
    buf.append(",");
    int count = 0;
    // Empty tokens and repeats are dropped, keeping first-occurrence order; for example, tokens a,
    // b, a, c give ",a,b,c,". Earlier tokens are trimmed before comparing, so " a" and "a" count
    // as the same.
    token_loop:
    for (int i = 0; i < tokens.length; i++) {
      String token = (String) tokens[i];
      token = token.trim();
      if (token.length() == 0) {
        continue token_loop;
      }
      // Check for dup
      boolean dup = false;
      for (int k = 0; k < i; k++) {
        if (token.equals(((String) tokens[k]).trim())) {
          // Found dup, skip
          dup = true;
          break;
        }
      }
      if (dup) {
        continue token_loop;
      }

      // Counts distinct selections only.
      count++;
      buf.append(token).append(",");
    }

    if (!allowMultipleSelection && count > 1) {
      fs.markLabel(key);
      ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false,
                    "msg.validation.uda_too_many_selection");
      return null;
    }
    return buf.toString();
  }

  private String processBiaFloat(String key, BiaDef biaDef, String newValue,
                                 boolean ignoreUdaIsRequired, FormSetting fs,
                                 ValidationException ve) {
    // Same empty handling as the integer path; a nonempty value is returned after filterComma if
    // validateDouble passes.
    String str = AppUtil.filterComma(newValue.trim());

    if (str == null || str.length()==0) {
      if (!ignoreUdaIsRequired && biaDef.isRequired()) {
        fs.markLabel(key);
        ve.addMessage(key, getBiaName(biaDef.getBiaRefNo()), false,"msg.validation.value_required");
      }
      return "";
    }

    if (BasicValidation.validateDouble(fs, key,
                                       getBiaName(biaDef.getBiaRefNo()),
                                       false, false, ve)) {
      return str;
    } else {
      return "";
    }
  }

  /**
   * Validate the URL type BIA
   *
   * @param key FormSetting Key
   * @param biaDef BIADef for the BIA
   * @param newValue new value for the BIA
   * @param ignoreUdaIsRequired ignore the required check
   * @param fs FormSetting
   * @param ve ValidationException to record the error
   * @return processed value. Empty string if there is validation error.
   */
  private String processBiaUrl(String key, BiaDef biaDef, String newValue,
                               boolean ignoreUdaIsRequired, FormSetting fs,
                               ValidationException ve) {
    // URL attributes arrive as two fields, key_0 for the address and key_1 for the summary; the
    // newValue argument is not read here.
    final String addressKey = key + "_0";
    final String summaryKey = key + "_1";

    final String addressStr = fs.getValue(addressKey).trim();
    final String summaryStr = fs.getValue(summaryKey).trim();

    // When the attribute is required, only the address must be nonempty; the summary may be blank.
    if (!ignoreUdaIsRequired && biaDef.isRequired()) {
      if (BasicValidation.validateEmpty(fs, addressKey,
                                        getBiaName(biaDef.getBiaRefNo()),
                                        false, ve)) {
        // The stored form is address;summary, which parsePureUrlTypeDataToViewStyle splits at the
        // first semicolon.
        return addressStr + ";" + summaryStr;
      } else {
        fs.markLabel(key);
        return "";
      }
    }

    // One nonempty field is enough to store a value; for example, a summary alone gives ";Docs".
    if (addressStr.length() == 0 && summaryStr.length() == 0) {
      return "";
    } else {
      return addressStr + ";" + summaryStr;
    }

  }

  /**
   * Full and summary-view lists for each object kind, filled once by initBiaDisplayInfo in the
   * order of the definitions passed to the constructor.
   */
  private List<BiaDef> _projBiaOrder;
  private List<BiaDef> _projListBiaOrder;

  private List<BiaDef> _topicBiaOrder;
  private List<BiaDef> _topicListBiaOrder;

  private List<BiaDef> _docBiaOrder;
  private List<BiaDef> _docListBiaOrder;

  private List<BiaDef> _taskBiaOrder;
  private List<BiaDef> _taskListBiaOrder;

  /**
   * Holds definitions from every non-default task-level set together; per-set views come from
   * filtering by getBiaSet.
   */
  private List<BiaDef> _task23467BiaOrder;
  private List<BiaDef> _task23467ListBiaOrder;

  private List<BiaDef> _projPhotoBiaOrder;
  private List<BiaDef> _projPhotoListBiaOrder;

  private final Company _company;
  private final String _projOwnerID;
  /**
   * Not final, so setProjTeam can replace it; processBiaUserID reads it on every call.
   */
  private ProjTeam _projTeam = null;
  private static Logger _cat = LoggerFactory.getLogger(ProjBia.class);
  /**
   * Set to 10 by both constructors and read only through getMaxUdaSets.
   */
  private int _maxUdaSets;
  /**
   * Bundle used by getBiaName; while it is null, every name is an empty string.
   */
  private CtuResourceBundle rb;

  private boolean isGanttEnable = false;
  /**
   * Base document definitions; a set-5 definition is kept only if one of these has the same ref
   * no.
   */
  private final List<BiaDef> _docBiaDefBases;
  private boolean isCheckTaskAccess = false;
  private boolean isCheckTopicAccess = false;
  private boolean _isTaskFlowEnabled=false;
  /**
   * Sets that allow the flow-dependent attributes; consulted by isTaskFlowEnabled for sets other
   * than -1 and 103.
   */
  private final List<Integer> _taskflowEnabledUdasets;
  private boolean _isDocVersionEnabled = false;
  private boolean _isDocFlowEnabled = false;

  /**
   * Get maximum UDA sets allowed
   * @return int
   */
  public int getMaxUdaSets() {
    return _maxUdaSets;
  }

  private void setMaxUdaSets(int _maxUdaSets) {
    this._maxUdaSets = _maxUdaSets;
  }


  /**
   * Splits the stored address;summary at the first semicolon. An address without "://" gets an
   * http scheme prefix, and a nonempty summary is shown first, with the address in parentheses
   * after it. A value without a semicolon, null included, gives an empty string.
   */
  public String parsePureUrlTypeDataToViewStyle(String biaValue) {
    String viewBiaValue = "";
    int semicolonIndex = -1;
    if (biaValue != null) {
      semicolonIndex = biaValue.indexOf(";");
    }
    if (semicolonIndex != -1 && biaValue != null) {
      String address = biaValue.substring(0, semicolonIndex);
      String summary = biaValue.substring(semicolonIndex + 1);
      if (address.length() > 0 && address.indexOf("://") == -1) {
        address = "http://" + address;
      }
      // An empty summary shows the address alone, which is empty when both parts are empty.
      if (summary.length() > 0) {
        viewBiaValue = (address == null || address.length() == 0) ?
            summary :
            summary + "(" + address + ")";
      } else {
        viewBiaValue = address;
      }
    } else {
      viewBiaValue = "";
    }
    return viewBiaValue;
  }

  /**
   * The ranges are half-open: task 1000–1999, topic 2000–2999, document 3000–3999, MOD 4000–4999,
   * user 5000–5999, isUserObsRCLBiaRefNo 7000–7999, photo 8000–8999 and project 20000–20099.
   */
  public static boolean isTaskBiaRefNo(final int biaRefNo) {
    return (1000 <= biaRefNo &&
        biaRefNo < 2000);
  }

  public static boolean isTopicBiaRefNo(final int biaRefNo) {
    return (2000 <= biaRefNo &&
        biaRefNo < 3000);
  }

  public static boolean isDocBiaRefNo(final int biaRefNo) {
    return (3000 <= biaRefNo &&
        biaRefNo < 4000);
  }

  public static boolean isMODBiaRefNo(final int biaRefNo) {
    return (4000 <= biaRefNo &&
        biaRefNo < 5000);
  }

  public static boolean isUserBiaRefNo(final int biaRefNo) {
    return (5000 <= biaRefNo &&
        biaRefNo < 6000);
  }

  public static boolean isProjPhotoBiaRefNo(final int biaRefNo) {
    return (8000 <= biaRefNo &&
        biaRefNo < 9000);
  }

  // ====== MARS ==========================================================
  public static boolean isMarsIssueBiaRefNo(final int biaRefNo) {
    // Issue membership comes from the ORDERED_MARS_ISSUE_BIAS array rather than from a range.
    return ArrayUtils.contains(AppConstants.ORDERED_MARS_ISSUE_BIAS, biaRefNo);
  }

  public static boolean isMarsActionBiaRefNo(final int biaRefNo) {
    // Action ref nos run from 6035 to 6039, and meeting instance ref nos from 6067 to 6072
    // inclusive.
    return (6035 <= biaRefNo &&
        biaRefNo < 6040);
  }

  public static boolean isMarsMeetingInstanceBiaRefNo(final int biaRefNo) {
    return (6067 <= biaRefNo &&
        biaRefNo <= 6072);
  }

  public static boolean isMarsBiaRefNo(final int biaRefNo) {
    return (isMarsIssueBiaRefNo(biaRefNo) ||
        isMarsActionBiaRefNo(biaRefNo) ||
        isMarsMeetingInstanceBiaRefNo(biaRefNo));
  }

  public static boolean isUserObsRCLBiaRefNo(final int biaRefNo) {
    return (7000 <= biaRefNo &&
        biaRefNo < 8000);
  }

  public static boolean isProjectBiaRefNo(final int biaRefNo) {
    return (20000 <= biaRefNo &&
        biaRefNo < 20100);
  }

  /**
   * Determine if the "biaRefNo" corresponds to an actual Bia ref no.
   * @param biaRefNo
   * @return true if valid, false otherwise.
   */
  public static boolean isBiaRefNo(final int biaRefNo) {
    // Values outside every range, such as 9000 to 19999 or 20100 and up, count as ref nos only if
    // they appear in ORDERED_MARS_ISSUE_BIAS.
    return (isTaskBiaRefNo(biaRefNo) ||
            isTopicBiaRefNo(biaRefNo) ||
            isDocBiaRefNo(biaRefNo) ||
            isMODBiaRefNo(biaRefNo) ||
            isUserBiaRefNo(biaRefNo) ||
            isMarsBiaRefNo(biaRefNo) ||
            isUserObsRCLBiaRefNo(biaRefNo) ||
            isProjPhotoBiaRefNo(biaRefNo) ||
            isProjectBiaRefNo(biaRefNo));
  }


  /**
   * Convert a bia ref no to a zero based sequence number
   * @return real seq number is ret + 1
   */
  public static int biaRefNo_2_SeqBasedOnZero(int biaRefNo) {
    // Drops the thousands; for example, 1012 gives 12 and 20007 gives 7. MARS action and meeting
    // ref nos are shifted to start at 0, so 6036 gives 36 - 35 = 1 and 6068 gives 68 - 67 = 1,
    // while MARS issue ref nos keep only the remainder.
    int ret = biaRefNo % 1000;
    if (isMarsBiaRefNo(biaRefNo)) {
      if (isMarsActionBiaRefNo(biaRefNo)) {
        ret -= 20 + 15;
      } else if (isMarsMeetingInstanceBiaRefNo(biaRefNo)) {
        ret -= 60 + 7;
      }
    }
    return ret;
  }

  /**
   * assume seq is zero based
   */
  public static int seqBasedOnZero_2_BiaRefNo(int biaSet, int seq) {
    // Adds seq to the set's base ref no; for example, set 1 with seq 12 gives 2012, and set 104
    // with seq 1 gives 6036. An unknown set has base 0 and returns seq itself, and the task-level
    // check through ProjUda comes first.
    int biaRefNoStart = 0;
    if (ProjUda.isUdaSetOfTaskLevel(biaSet)) {
      biaRefNoStart = 1000;
    } else {
      switch (biaSet) {
        case 1:
          biaRefNoStart = 2000;
          break;
        case 5:
          biaRefNoStart = 3000;
          break;
        case -1:
          biaRefNoStart = 20000;
          break;
        case 103:
          biaRefNoStart = 6000;
          break;
        case 104:
          biaRefNoStart = 6035;
          break;
        case 15:
          biaRefNoStart = 8000;
          break;
      }
    }
    return biaRefNoStart + seq;
  }

  public static int getObjType(final int biaRefNo) {
    // Object type codes that getBiaName relies on: task 3, topic 2, photo 19, project 1, document
    // 6. MOD, user and MARS ref nos give -1.
    if (isTaskBiaRefNo(biaRefNo)) {
      return 3;
    } else if (isTopicBiaRefNo(biaRefNo)) {
      return 2;
    } else if (isProjPhotoBiaRefNo(biaRefNo)) {
      return 19;
    } else if (isProjectBiaRefNo(biaRefNo)) {
      return 1;
    } else if (isDocBiaRefNo(biaRefNo)) {
      return 6;
    } else {
      return -1;
    }
  }

  public void setResourceBundle(CtuResourceBundle rb) {
    this.rb = rb;
  }

  public String getBiaName(int biaRefNo) {
    if (rb != null) {
      String objTypeName = "";
      switch (getObjType(biaRefNo)) {
        case 3:
          objTypeName = "task";
          break;
        case 2:
          objTypeName = "topic";
          break;
        case 1:
          objTypeName = "project";
          break;
        case 6:
          objTypeName = "doc";
          break;
        case 19:
          objTypeName = "photo";
          break;
      }
      // The key has the form wm.label.<kind>.bia_<refno>, for example "wm.label.task.bia_1012";
      // for a type -1 ref no the kind part is empty.
      return rb.getString("wm.label." + objTypeName + ".bia_" + biaRefNo);
    } else {
      return "";
    }
  }


  public void setFormSettingValueIfNotContainsName(Object objBase, int biaRefNo,
      String fsName, FormSetting fs, SPTaskBase spTaskBase) throws ServerException {
    // A null name defaults to the task table entry at biaRefNo - 1000, so the default only fits
    // task ref nos.
    if (fsName == null) {
      fsName = AppConstants.getDefaultTaskBiaFormSettingName[ biaRefNo -
        1000
        ];
    }
    // Fills the form only when the name is absent, so a value already submitted is not
    // overwritten.
    if(!fs.containsKey(fsName)){
      setFormSettingValue(objBase, biaRefNo,
                                               fsName, fs, spTaskBase);
    }
  }

  public void setFormSettingValue(Object objBase, int biaRefNo, String fsName,
                                  FormSetting fs, SPTaskBase spTaskBase) throws ServerException {
    if (fsName == null) {
      fsName = AppConstants.getDefaultTaskBiaFormSettingName[ biaRefNo -
        1000
      ];
    }
    // 1007 writes the task owner key and needs objBase to be a TaskBase; 1052 to 1055 write a fund
    // string, or nothing when spTaskBase is null.
    switch (biaRefNo) {
      case 1007:
        fs.put(fsName, "" + ( (TaskBase) objBase).getTaskOwnerKey());
        break;
      case 1052:
        if(spTaskBase!=null){
          fs.put(fsName, spTaskBase.getGovCommissionedFundStr(false));
        }
        break;
      case 1053:
        if(spTaskBase!=null){
          fs.put(fsName, spTaskBase.getGovGrantsFundStr(false));
        }
        break;
      case 1054:
        if(spTaskBase!=null){
          fs.put(fsName, spTaskBase.getGovOthersFundStr(false));
        }
        break;
      case 1055:
        if(spTaskBase!=null){
          fs.put(fsName, spTaskBase.getGovOwnedFundStr(false));
        }
        break;

      default:
        try {
          // Any other ref no is read by reflection through a public getBiaValue(int) on objBase,
          // whatever its class.
          String value = (String) objBase.getClass().getMethod("getBiaValue",
              new Class[] {Integer.TYPE}).invoke(objBase,
                                        new Object[] {biaRefNo});
          // Only date types are formatted by the definition; a missing or disabled definition
          // leaves the raw value.
          BiaDef biaDef = getBiaDef( biaRefNo);
          if (biaDef != null) {
            switch (biaDef.getBiaType()) {
              case 3:
                value = biaDef.formatBia(value);
                break;
              default:
              // Do not process the value.
            }
          }
          fs.put(fsName, value);
        } catch (Exception e) {
          // Any reflection failure, a non-String result included, is logged and rethrown as
          // ServerException.
          _cat.warn("setFormSettingValue()", e);
          throw new ServerException(e);
        }
    }
  }

  public boolean hasProjectBIA(){
    // True once any project-order definition has ref no 20000 or above; an empty list gives false.
    boolean result=false;
    for(BiaDef def : _projBiaOrder){
      if(def.getBiaRefNo()>=20000){
        result=true;
        break;
      }
    }
    return result;
  }

  /**
   * Update the project team
   * @param projTeam
   */
  public void setProjTeam(ProjTeam projTeam) {
    // Only the team is replaced; the owner ID is final, so an instance built from a template still
    // returns empty for user values.
    this._projTeam = projTeam;
  }
}
