package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.Usage;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.server.task.UpdateTaskImpl;
import java.util.Date;
import java.util.List;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TaskIFImpl implements TaskIF
{
  @Autowired
  private ModLogDaoIF ModLogDao;
  @Autowired
  private TaskDaoIF TaskDao;
  @Autowired
  private TopicDaoIF TopicDao;
  @Autowired
  private UsageDaoIF UsageDao;
  
  @Autowired
  private ObjIF objIF;

  @Autowired
  private UserIF userIF = null;
  
  
  @Autowired
  SearchIF searchIF;
  /**
   * This bean holds the business logic of task update.
   */
  @Autowired
  private UpdateTaskImpl updateTaskImpl = null;

  private static JoinPoint.StaticPart ajc$tjp_22;
  private static JoinPoint.StaticPart ajc$tjp_23;
  private static JoinPoint.StaticPart ajc$tjp_24;
  private static JoinPoint.StaticPart ajc$tjp_25;
  private static JoinPoint.StaticPart ajc$tjp_26;
  private static JoinPoint.StaticPart ajc$tjp_27;
  private static JoinPoint.StaticPart ajc$tjp_28;
  private static JoinPoint.StaticPart ajc$tjp_29;
  private static JoinPoint.StaticPart ajc$tjp_30;


  /**
   * Runs updateTaskWithoutWebservice inside the transaction advice.
   */
  static final void updateTaskWithoutWebservice_aroundBody64(TaskIFImpl self, User user, Company company,
      Project project, TaskBase oldTask, FormSetting fs, boolean byWorker, JoinPoint joinPoint)
  {
    // The update runs inside the Spring transaction advice, so its writes commit or roll back as
    // one unit.
    AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
    Object[] closureArgs = new Object[8];
    closureArgs[0] = self;
    closureArgs[1] = user;
    closureArgs[2] = company;
    closureArgs[3] = project;
    closureArgs[4] = oldTask;
    closureArgs[5] = fs;
    closureArgs[6] = Conversions.booleanObject(byWorker);
    closureArgs[7] = joinPoint;
    txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new TaskIFImpl$AjcClosure63(closureArgs), ajc$tjp_22);
  }


  /**
   * Delegates the task update to the updater bean.
   */
  static final void updateTask_aroundBody66(TaskIFImpl self, UpdateTaskImpl updater, User user, Company company,
      Project project, TaskBase oldTask, FormSetting fs, boolean byWorker, boolean doAggregate, boolean isWeb,
      JoinPoint joinPoint)
  {
    try
    {
      updater.updateTask(user, company, project, oldTask, fs, byWorker, doAggregate, isWeb);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }


  /**
   * Body of updateTask: delegates to the updater bean as a web update,
   * with the call wrapped by the transaction retry advice.
   */
  static final void updateTask_aroundBody68(TaskIFImpl self, User user, Company company, Project project,
      TaskBase oldTask, FormSetting fs, boolean byWorker, boolean doAggregate, JoinPoint joinPoint)
  {
    try
    {
      UpdateTaskImpl updater = self.updateTaskImpl;
      // Calls through updateTask always pass true for isWeb.
      boolean isWeb = true;
      Object[] callArgs = new Object[8];
      callArgs[0] = user;
      callArgs[1] = company;
      callArgs[2] = project;
      callArgs[3] = oldTask;
      callArgs[4] = fs;
      callArgs[5] = Conversions.booleanObject(byWorker);
      callArgs[6] = Conversions.booleanObject(doAggregate);
      callArgs[7] = Conversions.booleanObject(isWeb);
      JoinPoint callPoint = Factory.makeJP(ajc$tjp_23, self, updater, callArgs);
      TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
      Object[] closureArgs = new Object[11];
      closureArgs[0] = self;
      closureArgs[1] = updater;
      closureArgs[2] = user;
      closureArgs[3] = company;
      closureArgs[4] = project;
      closureArgs[5] = oldTask;
      closureArgs[6] = fs;
      closureArgs[7] = Conversions.booleanObject(byWorker);
      closureArgs[8] = Conversions.booleanObject(doAggregate);
      closureArgs[9] = Conversions.booleanObject(isWeb);
      closureArgs[10] = callPoint;
      retryAspect.annoteAboveMethod(new TaskIFImpl$AjcClosure67(closureArgs).linkClosureAndJoinPoint(4112));
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }


  /**
   * Runs updateTask inside the transaction advice.
   */
  static final void updateTask_aroundBody70(TaskIFImpl self, User user, Company company, Project project,
      TaskBase oldTask, FormSetting fs, boolean byWorker, boolean doAggregate, JoinPoint joinPoint)
  {
    // The update runs inside the Spring transaction advice. The updater call in the body is also
    // wrapped by the retry advice.
    AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
    Object[] closureArgs = new Object[9];
    closureArgs[0] = self;
    closureArgs[1] = user;
    closureArgs[2] = company;
    closureArgs[3] = project;
    closureArgs[4] = oldTask;
    closureArgs[5] = fs;
    closureArgs[6] = Conversions.booleanObject(byWorker);
    closureArgs[7] = Conversions.booleanObject(doAggregate);
    closureArgs[8] = joinPoint;
    txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new TaskIFImpl$AjcClosure69(closureArgs), ajc$tjp_24);
  }


  static final TaskBase getTaskBase_aroundBody72(TaskIFImpl self, TaskIFImpl target, int companyKey,
      int taskObjKey, JoinPoint joinPoint)
  {
    return target.getTaskBase(companyKey, taskObjKey);
  }


  /**
   * Body of updateTaskMemo: appends a time-stamped memo to the task
   * description, logs the change and refreshes the search index and caches.
   */
  static final void updateTaskMemo_aroundBody74(TaskIFImpl self, Company comp, User user, TaskBase oldTask,
      String appendMemo, JoinPoint joinPoint)
  {
    try
    {
      // A blank memo returns before any write, so no description change, log entry or index
      // refresh happens.
      if (StringUtil.isBlank(appendMemo))
        return;
      String date =
        CtuUtil.formatDateTime(new Date(), comp.getHttpLanguage().getLocale(),
                               comp.getTimeZone());
      // The memo is stamped with the current time in the company's language and time zone, for
      // example "[date] Jane:\nhello".
      String memo = "[" + date + "] " + user.getDisplayName() + ":\n" + appendMemo;
      // An existing description is kept and the new memo is appended after a blank line. An empty
      // description is replaced by the memo alone.
      if (!StringUtil.isBlank(oldTask.getTaskDesc()))
      {
        memo = oldTask.getTaskDesc() + "\n\n" + memo;
      }
      CtuResourceBundle rb = user.getResourceBundle();
      StringBuilder log = new StringBuilder();
      LogUtil.addLogMsg(log, rb.getString("log.append_task_desc"));
      // The description is saved before the change is logged and before the task is read back, so
      // the reread below already holds the appended memo.
      self.TaskDao.updateTaskDesc(oldTask.getTaskObjKey(), comp.getCompanyKey(), memo);
      self.ModLogDao.createModLog(comp.getCompanyKey(), oldTask.getTaskObjKey(),
                                  user.getUserKey(),
                                  log.toString());
      // The task is read back through the retry advice so the search index is built from the
      // stored row, not from oldTask.
      int companyKey = comp.getCompanyKey();
      int taskObjKey = oldTask.getTaskObjKey();
      JoinPoint callPoint = Factory.makeJP(ajc$tjp_25, self, self, Conversions.intObject(companyKey),
          Conversions.intObject(taskObjKey));
      TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
      Object[] closureArgs = new Object[5];
      closureArgs[0] = self;
      closureArgs[1] = self;
      closureArgs[2] = Conversions.intObject(companyKey);
      closureArgs[3] = Conversions.intObject(taskObjKey);
      closureArgs[4] = callPoint;
      TaskBase newTB = (TaskBase) retryAspect.annoteAboveMethod(
          new TaskIFImpl$AjcClosure73(closureArgs).linkClosureAndJoinPoint(4112));

      CtuDate cDate = new CtuDate();
      // If the creation time cannot be turned into a date, the index uses today as the creation
      // date instead of failing the whole update.
      try
      {
        cDate = new CtuDate(newTB.getCreatedAt(), comp.getTimeZone());
      }
      catch(Exception e)
      {
        cDate.setToToday();
      }
      CtuDate mDate = new CtuDate();
      mDate.setToToday();
      // The summary is set to the task name before indexing, so the index summary never contains
      // the memo text.
      newTB.setLuceneSummary(newTB.getName());
      self.searchIF.createSearchIndex(comp, 3, newTB,
          cDate.getYYYYMMDD(), mDate.getYYYYMMDD());
      // Both the task and its project are evicted so neither cache keeps the old description.
      self.objIF.removeCachedObject(comp.getCompanyKey(), newTB.getTaskObjKey());
      self.objIF.removeCachedObject(comp.getCompanyKey(), newTB.getProjObjKey());
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }


  /**
   * Runs updateTaskMemo inside the transaction advice.
   */
  static final void updateTaskMemo_aroundBody76(TaskIFImpl self, Company comp, User user, TaskBase oldTask,
      String appendMemo, JoinPoint joinPoint)
  {
    // The memo update runs inside the Spring transaction advice, so the description write and the
    // log entry commit or roll back together.
    AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
    Object[] closureArgs = new Object[6];
    closureArgs[0] = self;
    closureArgs[1] = comp;
    closureArgs[2] = user;
    closureArgs[3] = oldTask;
    closureArgs[4] = appendMemo;
    closureArgs[5] = joinPoint;
    txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new TaskIFImpl$AjcClosure75(closureArgs), ajc$tjp_26);
  }


  /**
   * Update the task count under the parent topic
   */
  static final void updateTaskCount_aroundBody78(TaskIFImpl self, int companyKey, int projObjKey,
      boolean setArch, boolean isArch, boolean isNewTask, JoinPoint joinPoint)
  {
    try
    {
      Usage topicUsage = self.getTaskByUsage(companyKey, projObjKey);
      // A missing usage row for the project is treated as an error rather than as zero counts, so
      // nothing is written when the parent has no usage record.
      if (topicUsage == null)
      {
        throw new ServerException();
      }
      int taskActive = topicUsage.getActiveTaskCount();
      int taskArch = topicUsage.getInactiveTaskCount();
      // Only one adjustment applies per call, and a new task wins over any archive flags. When
      // setArch equals isArch the counts are written back unchanged. For example, active 5 and
      // archived 2 with setArch true and isArch false become 4 and 3.
      if (isNewTask)
        taskActive++;
      else if (setArch && !isArch)
      {
        taskActive--;
        taskArch++;
      }
      else if (!setArch && isArch)
      {
        taskActive++;
        taskArch--;
      }
      // The counts are absolute values computed from the read above, so two concurrent updates on
      // the same project can overwrite each other's change.
      self.UsageDao.updateTaskCount(companyKey, projObjKey, taskActive, taskArch);
      // Evicted after the write so the next read of the project reloads the new counts instead of
      // a cached copy.
      self.objIF.removeCachedObject(companyKey, projObjKey);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }


  /**
   * Runs updateTaskCount inside the transaction advice.
   */
  static final void updateTaskCount_aroundBody80(TaskIFImpl self, int companyKey, int projObjKey,
      boolean setArch, boolean isArch, boolean isNewTask, JoinPoint joinPoint)
  {
    // Wraps the count change in the Spring transaction advice, so the count write is undone
    // together with the caller's other writes on rollback.
    AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
    Object[] closureArgs = new Object[7];
    closureArgs[0] = self;
    closureArgs[1] = Conversions.intObject(companyKey);
    closureArgs[2] = Conversions.intObject(projObjKey);
    closureArgs[3] = Conversions.booleanObject(setArch);
    closureArgs[4] = Conversions.booleanObject(isArch);
    closureArgs[5] = Conversions.booleanObject(isNewTask);
    closureArgs[6] = joinPoint;
    txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new TaskIFImpl$AjcClosure79(closureArgs), ajc$tjp_27);
  }


  /**
   * Sets each task's owner to the user whose user ID is held in the given UDA.
   */
  static final void setOwnerByUDA_aroundBody82(TaskIFImpl self, Company comp, Project proj, int udaRefNO,
      int udaSet, JoinPoint joinPoint)
  {
    try
    {
      ProjUda projUda = proj.getProjUda();
      UdaDef udaDef = projUda.getUdaDef(udaRefNO);
      List tasksList = self.loadTasksByProject(proj.getProjObjKey(), udaSet);
      for (TaskBase tb : (List<TaskBase>) tasksList)
      {
        // Zero means no owner was found, and in that case the task keeps its current owner.
        int ownerKey = 0;
        // Tasks with a null or empty value in this UDA are skipped.
        if (tb.getUdaValue(udaRefNO) != null && !tb.getUdaValue(udaRefNO).equals(""))
        {
          // The raw UDA value is passed through the UDA definition's formatting before it is used
          // as a user ID.
          User _user = self.userIF.getUserByUserID(comp,
                                                   udaDef.formatUda(tb.getUdaValue(udaRefNO)));
          // A value that matches no user skips only this task, and the loop goes on with the rest.
          if (_user == null)
            continue;
          ownerKey = _user.getUserKey();
        }
        if(ownerKey > 0)
          self.TaskDao.updateTaskOwner(tb.getTaskObjKey(), comp.getCompanyKey(), ownerKey);
      }
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }


  /**
   * Runs setOwnerByUDA inside the transaction advice.
   */
  static final void setOwnerByUDA_aroundBody84(TaskIFImpl self, Company comp, Project proj, int udaRefNO,
      int udaSet, JoinPoint joinPoint)
  {
    // All owner updates for the project run in one transaction, so a failure partway through rolls
    // back the owners already changed.
    AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
    Object[] closureArgs = new Object[6];
    closureArgs[0] = self;
    closureArgs[1] = comp;
    closureArgs[2] = proj;
    closureArgs[3] = Conversions.intObject(udaRefNO);
    closureArgs[4] = Conversions.intObject(udaSet);
    closureArgs[5] = joinPoint;
    txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new TaskIFImpl$AjcClosure83(closureArgs), ajc$tjp_28);
  }


  /**
   * Resequence the tasks under the parent
   */
  static final void resequenceTasks_aroundBody86(TaskIFImpl self, int projObjKey, int parentObjKey,
      int udaSet, JoinPoint joinPoint)
  {
    // Tasks are numbered in the order the DAO returns their keys, starting at 1 with no gaps. For
    // example, three keys get 1, 2 and 3. An empty list writes nothing.
    List keys = self.TaskDao.getTaskObjKeys(parentObjKey, udaSet);
    int seqNo = 1;
    for (Integer key : (List<Integer>) keys)
    {
      // The topic and the task rows get the same number, so both orders stay in step.
      self.TopicDao.updateTopicSeqNo(key, seqNo);
      self.TaskDao.updateTaskSeqNo(projObjKey, key, seqNo);
      seqNo++;
    }
  }


  /**
   * Runs resequenceTasks inside the transaction advice.
   */
  static final void resequenceTasks_aroundBody88(TaskIFImpl self, int projObjKey, int parentObjKey,
      int udaSet, JoinPoint joinPoint)
  {
    // Runs inside the Spring transaction advice, so the topic and task sequence numbers are
    // committed together.
    AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
    Object[] closureArgs = new Object[5];
    closureArgs[0] = self;
    closureArgs[1] = Conversions.intObject(projObjKey);
    closureArgs[2] = Conversions.intObject(parentObjKey);
    closureArgs[3] = Conversions.intObject(udaSet);
    closureArgs[4] = joinPoint;
    txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new TaskIFImpl$AjcClosure87(closureArgs), ajc$tjp_29);
  }


  /**
   * Resequence the tasks under the parent in every project
   */
  static final void resequenceAllTasksByProj_aroundBody90(TaskIFImpl self, int parentObjKey, int udaSet,
      JoinPoint joinPoint)
  {
    List keys = self.TaskDao.getTaskObjKeys(parentObjKey, udaSet);
    int seqNo = 1;
    for (Integer key : (List<Integer>) keys)
    {
      // Unlike resequenceTasks, the task number is written by key alone, across every project, not
      // just one.
      self.TopicDao.updateTopicSeqNo(key, seqNo);
      self.TaskDao.updateAllTaskSeqNo(key, seqNo);
      seqNo++;
    }
  }


  /**
   * Runs resequenceAllTasksByProj inside the transaction advice.
   */
  static final void resequenceAllTasksByProj_aroundBody92(TaskIFImpl self, int parentObjKey, int udaSet,
      JoinPoint joinPoint)
  {
    AbstractTransactionAspect txAspect = AnnotationTransactionAspect.aspectOf();
    Object[] closureArgs = new Object[4];
    closureArgs[0] = self;
    closureArgs[1] = Conversions.intObject(parentObjKey);
    closureArgs[2] = Conversions.intObject(udaSet);
    closureArgs[3] = joinPoint;
    txAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new TaskIFImpl$AjcClosure91(closureArgs), ajc$tjp_30);
  }


  static final TaskBase getTaskBase_aroundBody94(TaskIFImpl self, TaskIFImpl target, int companyKey,
      int taskObjKey, JoinPoint joinPoint)
  {
    return target.getTaskBase(companyKey, taskObjKey);
  }


  static final TaskBase getTaskBase_aroundBody96(TaskIFImpl self, TaskIFImpl target, int companyKey,
      int taskObjKey, JoinPoint joinPoint)
  {
    return target.getTaskBase(companyKey, taskObjKey);
  }


  static final TaskBase getTaskBase_aroundBody98(TaskIFImpl self, TaskIFImpl target, int companyKey,
      int taskObjKey, JoinPoint joinPoint)
  {
    return target.getTaskBase(companyKey, taskObjKey);
  }


  static final void resequenceTasks_aroundBody100(TaskIFImpl self, TaskIFImpl target, int projObjKey,
      int parentObjKey, int udaSet, JoinPoint joinPoint)
  {
    target.resequenceTasks(projObjKey, parentObjKey, udaSet);
  }


  static final void reCountTaskSeqNo_aroundBody102(TaskIFImpl self, TaskIFImpl target, int projKey,
      Set topicKeys, JoinPoint joinPoint)
  {
    target.reCountTaskSeqNo(projKey, topicKeys);
  }
  
}
