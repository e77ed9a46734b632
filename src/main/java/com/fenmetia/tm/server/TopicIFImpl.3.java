/*
 * Coordinates topic changes for a project tree: it renumbers topics along a path, moves selected
 * topics under a new parent, archives a topic from form input, gathers topic and task keys down a
 * branch, and turns access lists into display names. It also runs uniqueness checks on imported
 * CSV rows. The move and sequence methods load each topic with getTopic, run
 * SdaUtil.checkLockTopic before changing it, and write changes back through updateTopic or
 * updateTopicBase inside one retried transaction. The lookup methods pass WHERE fragments to
 * TopicDao as Literal objects, and every key is parsed to an int before it is added to the SQL
 * text. The CSV check builds a composed key for each row from the constrained fields and compares
 * it with the other rows and with keys built from stored topics.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TopicIFImpl implements TopicIF {
 
  private final static Logger logger = LoggerFactory.getLogger(TopicIFImpl.class);

  /**
   * Runs the topic queries for every finder method at the bottom of the class, taking an extra
   * WHERE fragment wrapped in a Literal.
   */
  @Autowired
  private TopicDaoIF TopicDao;

  /**
   * Used only to build the IN clause over the branch keys in getAllTasksOnThisBranch.
   */
  @Autowired
  private DBUtil dbUtil;

  /**
   * Source of new topic keys, drawn from the "obj_key" sequence.
   */
  @Autowired
  private GenKey genKey;

  /**
   * Computes working-day counts between two dates for setTopicSchedule.
   */
  @Autowired
  private CalendarIF calendarIF;

  /**
   * Supplies the ref-no-to-name map and the unique-constraint check used by the CSV and form
   * validation.
   */
  @Autowired
  private ProjectIF projectIF;

  /**
   * Provides task queries, the topic access filter for tasks and the formatting of one
   * composed-key part.
   */
  @Autowired
  private TaskIF taskIF;

  /**
   * Numbers the topics in path order with 1-based string sequences: the first stub gets "1", the
   * third gets "3". Each topic is loaded and lock-checked before its sequence is set, and it is
   * saved right away, so the topics are written one at a time in path order.
   */
  @Override
  @Transactional
  @TransRetry
  public void defineTopicsSequence(Company company, User user, Project proj, FormSetting fs, ProjectPath path) throws ValidationException {
    for(int i = 0; i < path.getPathSize(); i++) {
      PathStub ps = path.getPathStubByOrder(i);
      int topicObjKey = ps.getObjKey();
      Topic curTopic = getTopic(company, topicObjKey);
      SdaUtil.checkLockTopic(company,user,curTopic);
      TopicBase tb = curTopic.getTopicBase();
      String curSequence = "" + (i + 1);
      tb.setSequence(curSequence);
      updateTopic(curTopic);
    }
  }

  /**
   * Moves every topic on the path under the topic with key targetTopicObjKey and then renumbers
   * the subtopics of the last topic on the path. moveTopicObjKeys is a comma-separated list of
   * keys. Path entries found in it are counted in moveKeys, and that count decides where the
   * renumbering starts. An archived target is rejected with "msg.bad_request" before anything
   * changes. A target with no outer topic number takes its own object number as one first, so
   * changeTopicNo has a value to work with.
   */
  @Override
  @Transactional
  @TransRetry
  public void moveTopic(User user, Company company, ProjectPath path, int targetTopicObjKey, Topic parentTopic, String moveTopicObjKeys) throws ValidationException, ServerException {
    Topic toMoveTopic = null;
    Topic newParentTopic = getTopic(company, targetTopicObjKey);
    if (newParentTopic.isArchived()) {
      throw new ServerException("msg.bad_request", new Object[]{});
    }
    if (!newParentTopic.hasOuterTopicNo()) {
      newParentTopic.getTopicBase().setOuterTopicNo(newParentTopic.getTopicBase().getObjNo());
    }

    // check the input keys
    List<Integer> moveKeys = new ArrayList<Integer>();
    for(int i = 0; i < path.getPathSize(); i++) {
      PathStub ps = path.getPathStubByOrder(i);
      int tmpTopicObjKey = ps.getObjKey();
      boolean isMove = false;
      // The key list is split and each token parsed again for every path entry, so a non-numeric
      // token fails with NumberFormatException even when no key matches.
      for(int k = 0; k < moveTopicObjKeys.split(",").length; k++) {
        if (tmpTopicObjKey ==  Integer.parseInt(moveTopicObjKeys.split(",")[k]))
          isMove = true;
      }
      if (isMove)
        moveKeys.add(tmpTopicObjKey);

      Topic targetTopic = getTopic(company, tmpTopicObjKey);
      SdaUtil.checkLockTopic(company,user,targetTopic);
      if(!targetTopic.hasOuterTopicNo()) {
        targetTopic.getTopicBase().setOuterTopicNo(targetTopic.getTopicBase().getObjNo());
      }
      // The outer number is saved before changeTopicNo and put back on the base after updateTopic.
      // The saved row carries the numbering under the new parent, while the in-memory base keeps
      // its old outer number for the updateTopicBase call below.
      String tmpTopicNo = targetTopic.getTopicBase().getOuterTopicNo();
      targetTopic.changeTopicNo(newParentTopic);
      updateTopic(targetTopic, true);
      targetTopic.getTopicBase().setOuterTopicNo(tmpTopicNo);

      // The last stub on the path is the topic whose subtopics are renumbered after the loop.
      if(i == path.getPathSize() -1) {
        toMoveTopic = targetTopic;
      }
      TopicBase fromTb = targetTopic.getTopicBase();
      // The link between this topic and its source topic is cleared on both sides: the source's
      // srcTopicObjKey and this topic's are both set to 0 and saved. The source is only touched
      // when getTopic finds one.
      Topic sourceTopic = getTopic(targetTopic.getCompany(), fromTb.getSrcTopicObjKey());
      TopicBase sourceTopicBase;
      if (sourceTopic != null) {
         sourceTopicBase = sourceTopic.getTopicBase();
         sourceTopicBase.setSrcTopicObjKey(0);
         updateTopicBase(sourceTopicBase);
      }
      fromTb.setSrcTopicObjKey(0);
      updateTopicBase(fromTb);
    }

    List<TopicBase> topicBaseList = new ArrayList<TopicBase>();
    List<TaskBase> taskBaseList = new ArrayList<TaskBase>();
    List<ProjReviewBase> reviewBaseList = new ArrayList<ProjReviewBase>();
    List<TopicBase> tempSubTopicBases2 = toMoveTopic.getAllSubtopics();
    List<Integer> tempSubTopicObjKeys = new ArrayList<Integer>();
    List<String> tempSubTopicLists = new ArrayList<String>();
    // Subtopics before index startIndex (the number of path keys found in moveTopicObjKeys) keep
    // their sequence. From there on, each one is renumbered relative to startIndex.
    int startIndex = moveKeys.size();
    for (TopicBase tempSubTopicBase : tempSubTopicBases2) {
      tempSubTopicLists.add(tempSubTopicBase.getSequence());
      tempSubTopicObjKeys.add(tempSubTopicBase.getTopicObjKey());
    }
    for (int i = startIndex; i < tempSubTopicObjKeys.size(); i++) {
      // Prefixes the old sequence with a 1-based counter that starts at startIndex. With
      // startIndex 2, the subtopic at index 2 whose sequence is "3" becomes "1.3", and the one at
      // index 3 with "1" becomes "2.1".
      String t = (i-startIndex+1) + "." + tempSubTopicLists.get(i);
      topicBaseList.add(tempSubTopicBases2.get(i));
      taskBaseList.addAll(tempSubTopicBases2.get(i).getTasks());
      reviewBaseList.addAll(tempSubTopicBases2.get(i).getReviews());
      // Each pass fills the three lists with just the current subtopic, its tasks and its reviews,
      // hands them to the temp helpers, and clears them at the end, so no entries carry over to
      // the next subtopic.
      tempSubTopicInstances(toMoveTopic.getProject().getTopLevelTopics(), topicBaseList);
      tempSubTopicBases2.get(i).setSequence(t);
      updateTopicBase(tempSubTopicBases2.get(i));
      tempSubTaskInstances(toMoveTopic.getAllTasks(), taskBaseList);
      tempSubTopicInstances(toMoveTopic.getSubtopics(), topicBaseList);
      tempSubReviewInstances(toMoveTopic.getProject().getAllReviews(), reviewBaseList);
      tempSubReviewInstances(toMoveTopic.getAllReviews(), reviewBaseList);
      topicBaseList.clear();
      taskBaseList.clear();
      reviewBaseList.clear();
    }
    // topicBaseList is empty here, because the last loop pass cleared it or the loop never ran.
    List<TopicBase> listTemp = toMoveTopic.getSubtopics();
    this.tempSubTopicInstances(listTemp, topicBaseList);
    this.tempSubTopicInstances(listTemp, topicBaseList);
  }

  /**
   * Moves the selected subtopics of the target topic to a position given in the form, then writes
   * the parent back with its reordered stub list. hidSelectedTasksKey lists the keys to move,
   * hidTargetTopicKey names the parent, and hidTargetTopicNO gives the position in its last dotted
   * part. Fields named "hidOriginObjKey<key>" map a moved stub to the topic key it should point at
   * afterwards. rdBatch chooses between batch and single-move index lists. It defaults to false
   * when missing or unreadable.
   */
  @Override
  @Transactional
  @TransRetry
  public void moveTopic(User user, Company company, ProjectPath path, FormSetting fs) throws ServerException, ValidationException {
    String targetTopicNoString = fs.getValue("hidTargetTopicNO");
    // Takes the number after the last dot as the 1-based target slot: "1.2.3" gives lastNumber 3
    // and leaves "1.2" in targetTopicNoString.
    int lastNumber = Integer.parseInt(targetTopicNoString.substring(targetTopicNoString.lastIndexOf(".") + 1));
    targetTopicNoString = targetTopicNoString.substring(0, targetTopicNoString.lastIndexOf("."));
    boolean batchMove = CtuUtil.parseBoolean(fs.getValue("rdBatch"), false);

    List<Integer> toMoveObjKeys = new ArrayList<Integer>();
    List<Integer> toMoveObjKeysOrdered = new ArrayList<Integer>();
    Map<Integer, TopicStub> toMoveObjKey2TopicStub = new HashMap<Integer, TopicStub>();

    // get moveKeys
    List<Integer> moveKeys = new ArrayList<Integer>();
    String moveKeysString = fs.getValue("hidSelectedTasksKey");
    List<String> tokens = CtuUtil.makeTokens(moveKeysString, ",");
    int tmpTopicObjKey;
    for (String token: tokens) {
      tmpTopicObjKey = Integer.parseInt(token);
      moveKeys.add(tmpTopicObjKey);
    }

    // get newParentTopic
    fs.setEntryName("topicForm");
    int targetTopicObjKey = Integer.parseInt(fs.getValue("hidTargetTopicKey"));
    Topic newParentTopic = getTopic(company, targetTopicObjKey);
    List<TopicStub> topicStubList = newParentTopic.getSubtopicStubs();
    if (newParentTopic.isArchived()) {
      throw new ServerException("msg.bad_request", new Object[]{});
    }
    if (!newParentTopic.hasOuterTopicNo()) {
      newParentTopic.getTopicBase().setOuterTopicNo(newParentTopic.getTopicBase().getObjNo());
    }
    String tmpOblKey;
    // Pulls every stub that is being moved out of the parent's stub list, recording it in
    // toMoveObjKeys and in the key-to-stub map. Stubs that also have a "hidOriginObjKey" field are
    // added to toMoveObjKeysOrdered in the order the list held them.
    for (int i = 0; i < topicStubList.size(); i++) {
      TopicStub ts = topicStubList.get(i);
      int topicObjKey = ts.getTopicObjKey();
      tmpOblKey = "hidOriginObjKey" + topicObjKey;
      if (moveKeys.contains(topicObjKey)) {
        // a topic to be moved: keep its key in the requested order
        if (fs.containsKey(tmpOblKey)) {
          tmpTopicObjKey = Integer.parseInt(fs.getValue(tmpOblKey));
          toMoveObjKeysOrdered.add(topicObjKey);
        }
        // a topic to be moved: record it and take it out of the list
        toMoveObjKeys.add(topicObjKey);
        toMoveObjKey2TopicStub.put(topicObjKey, ts);
        // Removing the stub shifts the next element into slot i, so i is stepped back to keep that
        // element from being skipped.
        topicStubList.remove(i);
        i--;
        continue;
      }
    }

    // add the moved topics to the target topic
    // include the index that the tasks will be on
    List<Integer> currentIndexs = batchMove?newParentTopic.getBatchMoveTopicIndexs(path):newParentTopic.getMovedTopicIndexs(path);
    // Batch moves use the moved stub keys in the order the list held them, otherwise the selection
    // order is used. Only keys with a "hidOriginObjKey<key>" field are kept.
    Iterator<Integer> keyIterator = batchMove? toMoveObjKeysOrdered.iterator() : moveKeys.iterator();
    List<Integer> tmpTopicObjKeys = new ArrayList<Integer>();
    while (keyIterator.hasNext()) {
      int curTopicObjKey = keyIterator.next();
      tmpOblKey = "hidOriginObjKey" + curTopicObjKey;
      if (fs.containsKey(tmpOblKey)) {
        tmpTopicObjKey = Integer.parseInt(fs.getValue(tmpOblKey));
        tmpTopicObjKeys.add(curTopicObjKey);
      }
    }
    int topicKeysSize = tmpTopicObjKeys.size();
    // Converts the 1-based slot to a list index, so "1.2.3" inserts at index 2.
    lastNumber -=1;
    // Reinserts the moved stubs as one block starting at that index. With two keys and lastNumber
    // 2, they land at indexes 2 and 3 in key order.
    for (int i = 0; i < topicKeysSize; i++) {
      topicStubList.add(lastNumber + i, toMoveObjKey2TopicStub.get(tmpTopicObjKeys.get(i)));
    }

    // calculate new index
    List<Integer> newIndexs = new ArrayList<Integer>();
    // One new index per current index, running up from lastNumber. For currentIndexs [5, 7] and
    // lastNumber 2, this gives [2, 3].
    for (int i = 0; i < currentIndexs.size(); i++) {
      newIndexs.add(lastNumber + i);
    }

    newParentTopic.sortTopicStubs();
    // Each stub is removed at its current index and inserted at its new index on the list as the
    // previous steps left it, so the pairs must be applied in this order. A stub that has a
    // "hidOriginObjKey" field is pointed at that topic key before it is put back.
    for(int i = 0; i < newIndexs.size(); i++) {
      int curIndex = currentIndexs.get(i);
      int newIndex = newIndexs.get(i);
      TopicStub curTopicStub = newParentTopic.getSubtopicStubs().get(curIndex);
      newParentTopic.getSubtopicStubs().remove(curIndex);
      int curTopicObjKey = curTopicStub.getTopicObjKey();
      tmpOblKey = "hidOriginObjKey" + curTopicObjKey;
      if (fs.containsKey(tmpOblKey)) {
        tmpTopicObjKey = Integer.parseInt(fs.getValue(tmpOblKey));
        curTopicStub.setTopicObjKey(tmpTopicObjKey);
      }
      newParentTopic.getSubtopicStubs().add(newIndex, curTopicStub);
    }

    // reset the original's topic
    for (int temp: toMoveObjKeys) {
      tmpOblKey = "hidOriginObjKey" + temp;
      if (fs.containsKey(tmpOblKey)) {
        tmpTopicObjKey = Integer.parseInt(fs.getValue(tmpOblKey));
        TopicBase tb = getTopicBase(company, tmpTopicObjKey, false);
        tb.setSrcTopicObjKey(0);
        updateTopicBase(tb);
      } else {
        logger.warn("~accident~: the original topic does not existed in the bad which was moved to another");
      }
    }

    // remove duplicate topic
    for (int i = 0; i < topicKeysSize; i++) {
      tmpTopicObjKey = topicStubList.get(lastNumber + i).getTopicObjKey();
      for (int m = i + 1; m < topicKeysSize; m++) {
        int tkey = topicStubList.get(lastNumber + m).getTopicObjKey();
        if (tkey == tmpTopicObjKey) {
          topicStubList.remove(lastNumber + m);
          topicKeysSize--;
          m--;
        }
      }
    }

    // Writes the parent once, with its reordered stub list, after all the index work is done.
    updateTopic(newParentTopic, true);
  }

  /**
   * Sets the topic's estimated and real begin/end dates and working days
   * from its non-archived tasks, without saving anything.
   */
  private void setTopicSchedule(TopicBase tpb, List<TaskBase> allTasks, List<TMCalendar> tmCalendars, boolean includeWkEnds) throws ServerException {
    // The four running dates start as new CtuDate values. A start value counts as unset when its
    // getYYYYMMDD() is 0 or isEmpty() reports it empty, and the working-day counts are only
    // computed when both ends of a range are set.
    CtuDate min_estBegin = new CtuDate();
    CtuDate max_estEnd = new CtuDate();
    CtuDate min_realBegin = new CtuDate();
    CtuDate max_realEnd = new CtuDate();

    for(TaskBase tb : allTasks) {
      // ignore the archived task
      if (tb.isArchived()) {
        continue;
      }

      // The minimum takes the first non-null begin date while the running value is still 0, and
      // after that any older one. The maximums below are raised whenever a task's end date is
      // later.
      if(tb.getEstBeginDate()!=null && (tb.getEstBeginDate().isOlder(min_estBegin) || min_estBegin.getYYYYMMDD()==0)) {
        min_estBegin = tb.getEstBeginDate();
      }
      if(tb.getEstEndDate()!=null && max_estEnd.isOlder(tb.getEstEndDate())) {
        max_estEnd = tb.getEstEndDate();
      }
      if(tb.getBeginDate()!=null && (tb.getBeginDate().isOlder(min_realBegin) || min_realBegin.getYYYYMMDD()==0)) {
        min_realBegin = tb.getBeginDate();
      }
      if(tb.getEndDate()!=null && max_realEnd.isOlder(tb.getEndDate())) {
        max_realEnd = tb.getEndDate();
      }

      // a task that has begun but has no end date yet: use today as the real end date
      if(tb.getEndDate()==null&&tb.getBeginDate()!=null){
        CtuDate yesterday = new CtuDate();
        yesterday.setToToday();
        max_realEnd = yesterday;
      }

    }

    tpb.setEstBeginDate(min_estBegin.toYYYYMMDD());
    tpb.setEstEndDate(max_estEnd.toYYYYMMDD());
    // If no task had both estimated dates, estDays is left unchanged. The real days on the same
    // topic base are handled the same way below.
    if(!min_estBegin.isEmpty()&&!max_estEnd.isEmpty()){
      tpb.setEstDays(calendarIF.computeWorkingDays(tmCalendars,min_estBegin, max_estEnd,includeWkEnds));
    }

    tpb.setBeginDate(min_realBegin.toYYYYMMDD());
    tpb.setEndDate(max_realEnd.toYYYYMMDD());
    if(!min_realBegin.isEmpty()&&!max_realEnd.isEmpty()){
      tpb.setDays(calendarIF.computeWorkingDays(tmCalendars,min_realBegin, max_realEnd,includeWkEnds));
    }
  }

  @Override
  @Transactional
  @TransRetry
  public void setTopicsArchived(User user, Company company, Project proj,
      FormSetting fs) throws ServerException {
    // archived, archivedRoot and setArchivedOption default to false, 0 and 0 when missing. All the
    // actual archiving work happens in updateTopicArchived.
    int topicObjKey = fs.getIntFromStr("id");
    boolean archived = fs.getBoolFromStr("archived",false);
    int archivedRoot = fs.getIntFromStr("archivedRoot", 0);
    int setArchivedOption = fs.getIntFromStr("setArchivedOption", 0);

    Topic topic = getTopic(company, topicObjKey);
    updateTopicArchived(user, topic, archived, setArchivedOption, archivedRoot);
  }

  @Override
  public List<TaskBase> getAllTasksOnThisBranch(Company comp, User user, Project project, 
                                                Topic topic, int udaSet, boolean canManage) throws ServerException {
    // The collected keys mix topic and task keys, so the query below returns tasks whose parent is
    // any collected topic or task.
    List<String> parentObjKeys = new ArrayList<String>();
    getAllObjKeysOnThisBranch(comp, project, topic, udaSet, parentObjKeys, user, canManage);

    List<TaskBase> allTasks = new ArrayList<TaskBase>();
    // An empty branch, such as an archived or inaccessible start topic, returns an empty list
    // without running a query.
    if (parentObjKeys.isEmpty()) {
      return allTasks;
    }

    // build the IN clause
    String inParentObjKeys = dbUtil.genInClause(parentObjKeys, false);

    StringBuilder sb = new StringBuilder();
    sb.append(" AND t.parent_obj_key ").append(inParentObjKeys);
    sb.append(" AND t.uda_set = ").append(udaSet);

    // Tasks are limited to the given uda set and then passed through the task-level topic access
    // filter, which works on allTasks itself.
    allTasks = taskIF.findTasks(project.getProjObjKey(), sb.toString());
    taskIF.topicAccessPermissionFilter(comp, project, user, canManage, allTasks);

    return allTasks;
  }

  /**
   * traversal method to get all children obj keys (both topic and task)
   * Note:
   * if an user is assigned to a topic, he has the access to the topic as well as all its children
   * topics and tasks
   */
  @Override
  public void getAllObjKeysOnThisBranch(Company comp, Project project, Topic topic, int udaSet, 
                                        List<String> outputParentObjKeys, User user, 
                                        boolean canManage) throws ServerException {

    // Walks the branch depth-first, adding each topic key before the keys under it.
    boolean checkTopicAccess = project.getProjBase().checkTopicAccess();

    boolean isArchived = topic.getTopicBase().isArchived();
    // An archived topic is skipped together with everything below it, because the walk stops here
    // before adding its key.
    if(isArchived) {
      return;
    }

    // check if user has the access to the topic
    if(checkTopicAccess && !canManage) {
      boolean inAccess = topic.getTopicBase().inAccessList(user);
      if(!inAccess) {
        return;
      }
    }

    outputParentObjKeys.add(topic.getTopicObjKey()+"");

    // A topic that can hold subtopics is searched through its subtopics, each reloaded as a full
    // Topic. Any other topic adds its task keys as strings. Tasks are added without an archived
    // check and are not searched further.
    if(topic.getTopicBase().canContainSubTopics()) {
      // check the topic which may contain subtopic
      if(topic.hasSubTopics()) {
        List<TopicBase> subTopics = topic.getSubtopics();
        for(TopicBase tb : subTopics) {
          Topic _topic = this.getTopic(comp, tb.getTopicObjKey());
          getAllObjKeysOnThisBranch(comp, project, _topic, udaSet, outputParentObjKeys, user, canManage);
        }
      }
    } else {
      // the topic holds tasks
      List<TaskBase> tasks = topic.getTasks();
      for(TaskBase tb : tasks) {
        outputParentObjKeys.add(tb.getTaskObjKey()+"");
      }
    }

  }

  @Override
  public int genTopicObjKey() {
    // Each call draws the next value from the shared "obj_key" sequence.
    return this.genKey.genKey("obj_key");
  }

  @Override
  public List<TopicBase> getTopicsByProjKeys(int companyKey, List<String> projKeys) {
    StringBuilder extraWhere = new StringBuilder();
    if(projKeys == null || projKeys.size() == 0) {
      return new ArrayList<TopicBase>();
    }
    for(int i = 0; i < projKeys.size(); i++) {
      int topicKey = Integer.parseInt(projKeys.get(i));
      if(i != 0) {
        extraWhere.append(",");
      }
      extraWhere.append(topicKey);
    }
    String extraSql = " AND t.proj_obj_key in (" + extraWhere + ")";
    Literal literal = new Literal(extraSql);
    return TopicDao.findTopics(companyKey, literal);
  }

  @Override
  public String makeOrgString(ProjTeam team, String orgAccessList) {
    // "*" and an empty list both give an empty string.
    if(orgAccessList.equals("*") || orgAccessList.isEmpty()) {
      return "";
    }
    Set<String> orgNameSet = Sets.newHashSet();
    for(String orgKeyString : CtuUtil.makeTokens(orgAccessList)) {
      int orgKey = Integer.parseInt(orgKeyString);
      // Only organization members ("O") are looked up. Keys with no matching member are skipped.
      ProjMember member = team.getProjMemberByKey("O", orgKey);
      if(member != null) {
        orgNameSet.add(member.getDisplayName());
      }
    }
    // The names come from a HashSet, so repeated names appear once and their order is not fixed.
    return CtuUtil.joinTokens(orgNameSet, ", ");
  }

  @Override
  public String makeSubteamString(Project project, String subTeamAccessList) {
    List<String> result = new ArrayList<String>();
    // A null project, a null or empty list, or "*" gives an empty string.
    if(project == null || subTeamAccessList == null || subTeamAccessList.length() == 0 || subTeamAccessList.equals("*")) {
      return "";
    }
    List<String> subteamKeys = CtuUtil.makeTokens(subTeamAccessList, ",");
    for(String subteamKey : subteamKeys) {
      ProjSubTeamBase projSubTeam = null;
      try {
        // A key that is not a number, or that names no subteam, is skipped: both cases end in the
        // catch block and continue. Names are joined with a bare comma.
        if((projSubTeam = project.getProjSubTeam(Integer.parseInt(subteamKey.trim()))) == null) {
          throw new Exception();
        }
      }catch(Exception e) {
        continue;
      }
      result.add(projSubTeam.getSubTeamName());
    }
    return CtuUtil.joinTokens(result, ",");
  }

  @Override
  public String getSubteamString(Project project, TopicBase topicBase) {
    if(project == null || topicBase == null) {
      return "";
    }
    String allAccessList = topicBase.getAllAccessList().trim();
    String subteamString = makeSubteamString(project, topicBase.getSubTeamAccessList()).trim();
    // A leading comma is added when the trimmed all-access list is longer than one character and
    // the subteam text is not empty. For example, "3,5" with subteam "A" gives ",A", while "*"
    // gives just "A".
    if(allAccessList.length() > 1 && subteamString.length() > 0) {
      return "," + subteamString;
    }
    return subteamString;
  }

  // ================================= unique csv import ============================================   
  private void validateTopicUnique(int companyKey, FormSetting fs, Project proj, 
                                   List<Integer> objKeyList, String[] udaValues, 
                                   boolean isCreate, CtuResourceBundle rb, ValidationException ve) 
  throws ServerException 
  {
    // A form that carries ignoreUnique at all keeps the ignore button shown. The value "Y" also
    // skips the check entirely.
    if(fs.containsKey("ignoreUnique")) { 
      fs.put("showIgnoreUniqueBt", "Y");
    }

    ProjectBase pb = proj.getProjBase();
    String summary = fs.getValue("topic_summary");

    String ignoreUnique = fs.getValue("ignoreUnique");
    if(ignoreUnique.equals("Y"))
      return;

    String constraints = pb.getUdaSet1UniqueConstraint();
    List<String> errKey = new ArrayList<>();
    List<String> composedKey = new ArrayList<>();
    
    // Checks the form's summary and uda values against the project's uda set 1 constraints. The
    // helper fills errKey with the field names that clash and composedKey with the clashing
    // composed keys.
    boolean isPassUniqueValidation = projectIF.validateUniqueConstraint(companyKey, proj, rb, objKeyList, udaValues, null, 
                                      constraints, 1, summary, errKey, composedKey);

    // On failure, each clashing field label is marked, and the message starts with the first
    // composed key followed by the repeat message. composedKey needs at least one entry here.
    if(!isPassUniqueValidation) {
      String errRepeatStr = rb.getString("msg.validation.data_is_repeat");             
      for(int k = 0; k < errKey.size(); k++) {
        String name = errKey.get(k);
        fs.markLabel(name);
      }
      fs.put("showIgnoreUniqueBt", "Y");
      StringBuilder errMsg = new StringBuilder();                       
      String msg = composedKey.get(0);
      errMsg.append(msg).append("!  ").append(errRepeatStr);
      fs.put("showIgnoreUniqueBt", "Y");
      msg = rb.getString("");
      errMsg.append(msg);
      ve.addMessage(errMsg.toString());
    }

  } 


  @SuppressWarnings("unchecked")
  @Override
  public void validateCsvTopicsUnique(int companyKey, Project proj, 
                                      CtuResourceBundle rb, boolean isCreate, 
                                      List updateTopicKeys, 
                                      List topicDataInfoList, 
                                      List udaNumberList, 
                                      HashMap conflict, 
                                      HashMap conflictDB) 
      throws ServerException 
  {
    // Maps ref numbers to display names for uda set 1. The ref no "2000" is added for the topic
    // summary, and including it in the constraint list makes the summary part of each composed
    // key.
    HashMap refNoToNameMap = projectIF.makeXdaRefNotoXdaName(proj, 1);
    
    String topic_refNo = "2000";
    String topic_xdaName = rb.getString("wm.label.sda_name");
    refNoToNameMap.put(topic_refNo, topic_xdaName);

    ProjUda projUda = proj.getProjUda();
    ProjectBase pb = proj.getProjBase();
    int projObjKey = proj.getProjObjKey();
    String constraints = pb.getUdaSet1UniqueConstraint();
    List<String> constraintList = (List<String>)CtuUtil.makeTokens(constraints, ",");

    Map<String, String> dataComposeKeyInDB;

    // For create, rows are compared with keys from all stored topics of the project. For update,
    // the topics being updated are left out. An empty update key list yields no stored keys, so
    // only row-to-row clashes are found.
    if(isCreate)
    {
      dataComposeKeyInDB = makeComposeKeyByUdaSetAndConstraints(projObjKey, constraintList, refNoToNameMap);
    }else{
      dataComposeKeyInDB = makeUpdateComposeKeyByConstraints(companyKey, projObjKey, updateTopicKeys, constraintList, refNoToNameMap);
    }

    HashMap<String, String> validateMap = new HashMap<String, String>();

    for( int i = 0; i < topicDataInfoList.size(); i++ ) {

      // Each row is a list holding the system data at index 3 (the summary at position 0), the uda
      // values at index 4 and the row label at index 5. The uda values line up by position with
      // udaNumberList.
      List topicDataInfo = (List)topicDataInfoList.get(i);
      List topicSysData = (List)topicDataInfo.get(3);
      List topicUda = (List)topicDataInfo.get(4);
      String whatRow = (String)topicDataInfo.get(5); 
      StringBuilder compose = new StringBuilder();
      // topic sda - sda name
      if(constraintList.contains(topic_refNo))
      {
        String topic_summary = (String)topicSysData.get(0);
        compose.append(taskIF.makeComposedKey(topic_xdaName, topic_summary));
      }
      // topic uda
      boolean hasEmpty = false;
      for(int j=0; j<topicUda.size(); j++) {

        String xdaValue = (String)topicUda.get(j);
        String xdaRefNo = (String)udaNumberList.get(j);
        // Pairs where both the ref no and the value are blank are ignored.
        if( xdaRefNo.trim().equals("") && xdaValue.trim().equals("")) {
          continue;
        }
        // A non-numeric ref no is only accepted when it has the form "<number>_..." and that
        // number names a type 9 uda in set 1. Such columns are skipped, and anything else throws
        // "topic uda refNo is invalid!!".
        try {
          Integer.parseInt(xdaRefNo);
        }
        catch(Exception ex) {
          // a non-numeric ref no is only accepted as "<refNo>_..." of a uda of type 9
          if( xdaRefNo.length()>0 ){
            List urlColList  = CtuUtil.makeTokens(xdaRefNo, "_");
            if(  urlColList.size()>0 ){
              int refNoOfUrlType = 0;
              try {
                refNoOfUrlType = Integer.parseInt((String)urlColList.get(0));
                UdaDef testUdaDef = projUda.getUdaDef(1,refNoOfUrlType);
                if(testUdaDef!=null && testUdaDef.getUdaType() == 9 ) {
                  continue;
                }
              }
              catch( NumberFormatException num ){
                logger.warn("~accident~ :"+urlColList);
              } 
            } 
          }
          throw new ServerException("topic uda refNo is invalid!!");
        }

        // A constrained field with an empty value drops the whole row from the check. Otherwise
        // its "name/value" part is added to the key, with parts separated by ", ".
        if(constraintList.contains(xdaRefNo))
        {
          if(xdaValue == null || xdaValue.trim().equals("")) {
            hasEmpty = true;
            break;
          }

          if( compose.length()>0 ) {
            compose.append(", ");
          }

          String xdaName = (String)refNoToNameMap.get(xdaRefNo);
          compose.append(taskIF.makeComposedKey(xdaName, xdaValue));
        }
      }

      // Rows with no uda values are skipped even when the summary is constrained.
      if( hasEmpty || topicUda.size()==0 ) {
        continue;
      }

      String key = compose.toString();
      // Only the first row with a given key is checked against the stored keys and recorded in
      // conflictDB.
      if(!validateMap.containsKey(key)) {
        validateMap.put(key, whatRow);
        if(dataComposeKeyInDB.containsKey(key))
        {
          conflictDB.put(key, whatRow); 
        }
      }else{
        // Repeats are collected in conflict as a StringBuilder of row labels: rows "3", "8" and
        // "9" with one key end up as "3,8,9".
        if(!conflict.containsKey(key))
        {
          StringBuilder rowNumList = new StringBuilder();
          String rowNum = (String)validateMap.get(key);
          rowNumList.append(rowNum); 
          rowNumList.append(",").append(whatRow);
          conflict.put(key, rowNumList);
        }else{
          StringBuilder rowNumList = (StringBuilder)conflict.get(key);
          rowNumList.append(",").append(whatRow);
        }
      }
    }
  }

  private Map<String, String> makeComposeKeyByUdaSetAndConstraints(int projObjKey, List<String> constraintList, Map<String, String> refNoToNameMap)
  throws ServerException
  {
    Map<String, String> result = new HashMap<String, String>();

    // Every stored topic of the project is loaded, archived or not as loadTopics returns them, and
    // makeComposeKeyByTopics fills result from them.
    List<TopicBase> topics = getAllTopics(projObjKey);

    makeComposeKeyByTopics(constraintList, refNoToNameMap, topics, result);

    return result;
  }

  private Map<String, String> makeUpdateComposeKeyByConstraints(int companyKey, int projObjKey, List<String> updateTopicKeys, List<String> constraintList, Map<String, String> refNoToNameMap)
  throws ServerException
  {
    Map<String, String> result = new HashMap<String, String>();
    // Leaves out the topics being updated, so their stored values are not counted against their
    // own rows.
    List<TopicBase> topics = findTopicsByNotTopicKeys(companyKey, projObjKey, updateTopicKeys);

    makeComposeKeyByTopics(constraintList, refNoToNameMap, topics, result);

    return result;
  }

  @Override
  public List<TopicBase> findTopicsByNotTopicKeys(int companyKey, int projObjKey, List<String> updateTopicKeys)
  {
    StringBuilder sql = new StringBuilder();

    // A null or empty key list returns an empty list rather than all topics. Keys are trimmed and
    // parsed, so [" 4", "9"] gives " AND t.topic_obj_key NOT in ( 4,9 ) " plus the project filter.
    if(updateTopicKeys != null && updateTopicKeys.size() > 0)
    {
      sql.append(" AND t.topic_obj_key NOT in ( ");
      for(int i=0; i<updateTopicKeys.size(); i++)
      {
        String tKey = (String)(updateTopicKeys.get(i));
        if(i > 0)
        {
          sql.append(",");
        }
        // keys are numeric; parsing keeps the SQL free of injected text
        sql.append(Integer.parseInt(tKey.trim()));
      }
      sql.append(" ) ");
      sql.append(" AND t.proj_obj_key=").append(projObjKey);
      return findTopics(companyKey, projObjKey, sql.toString());
    }
    return new ArrayList<TopicBase>();
  }

  @Override
  public List<TopicBase> findTopics(int companyKey, int projObjKey, String extraWhere)
  {
    // The fragment is handed to the DAO as a Literal, exactly as the caller built it.
    return TopicDao.findTopics(companyKey, projObjKey, new Literal(extraWhere));
  }

  @Override
  public List findTopicsByNotTopicKeysAndIsNotArchived(int companyKey, int projObjKey, int parentKey, List updateTopicKeys)
  {
    // With no keys to exclude, the raw list stays empty and no query is run. Otherwise the result
    // is also limited to non-archived topics ('N') directly under parentKey.
    List result = new ArrayList ();
    StringBuilder sql = new StringBuilder();

    if(updateTopicKeys != null && updateTopicKeys.size() > 0)
    {
      sql.append(" AND t.topic_obj_key NOT in ( ");
      for(int i=0; i<updateTopicKeys.size(); i++)
      {
        String tKey = (String)(updateTopicKeys.get(i));
        if(i > 0)
        {
          sql.append(",");
        }
        // keys are numeric; parsing keeps the SQL free of injected text
        sql.append(Integer.parseInt(tKey.trim()));
      }
      sql.append(" ) ");
      sql.append(" AND t.proj_obj_key=" + projObjKey);
      sql.append(" AND t.is_archived_flag='N'");
      sql.append(" AND t.parent_obj_key=" + parentKey);
      result = findTopics(companyKey, projObjKey, sql.toString());
    }
    return result;
  }

  @Override
  public List<TopicBase> getTopicsByTopicObjKeys(int companyKey, List<String> topicKeys)
  {
    // Works like getTopicsByProjKeys but filters on topic keys, and it uses the DAO overload that
    // takes no project key.
    StringBuilder extraWhere = new StringBuilder();
    if(topicKeys == null || topicKeys.size() <= 0)
    {
      return new ArrayList<TopicBase>();
    }
    for(int i=0; i<topicKeys.size(); i++)
    {
      int topicKey = Integer.parseInt(topicKeys.get(i));
      if(i != 0)
      {
        extraWhere.append(",");
      }
      extraWhere.append(topicKey);
    }
    String extraSql = " AND t.topic_obj_key in (" + extraWhere + ")";  
    return TopicDao.findTopics(companyKey, new Literal(extraSql));
  }

  @Override
  public List<TopicBase> findTopics(int companyKey, String extraWhere)
  {
    // Passes the caller's fragment unchanged to the company-only DAO overload.
    return TopicDao.findTopics(companyKey, new Literal(extraWhere));
  }

  @Override
  public List<TopicBase> getAllTopics(int projObjKey)
  {
    // Used by the create-mode CSV check to get every stored topic of the project.
    return TopicDao.loadTopics(projObjKey);
  }

}
