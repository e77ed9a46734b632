package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.servlet.asp.SortUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskIFImpl implements TaskIF {
  static final Logger logger;

  @Autowired
  private TaskDaoIF TaskDao;

  @Autowired
  private DBUtil dbUtil;

  @Autowired
  private CompanyIF companyIF;

  @Autowired
  private ProjectIF projectIF;

  @Autowired
  private StatisticsIF statisticsIF;

  private static JoinPoint.StaticPart ajc$tjp_53;

  /**
   * Each key is parsed as an int, so a non-numeric key throws NumberFormatException, and a null
   * key is written as SQL null. For example, ["3", " 5", null] gives "3,5,null".
   */
  @Override
	public List<TaskBase> findTaskListByParentKeys(int companyKey, int projObjKey, List parentKeyList) {
		// 組成keyInStr 字串 以逗點分隔
		StringBuilder sb = new StringBuilder();
		int c = 1;
		for (Iterator iterator = parentKeyList.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if (key == null) {
				sb.append("null");
			} else {
				sb.append(Integer.parseInt(key.trim()));
			}
			// The comma is added between items only, never after the last.
			if (c < parentKeyList.size()) {
				sb.append(",");
			}
			c++;
		}
		String parentKeys = sb.toString();
		Literal extraCondition = new Literal(" AND t.proj_obj_key=" + projObjKey
				+ " AND t.parent_obj_key IN (" + parentKeys + ")");
		return TaskDao.findTasks(companyKey, extraCondition);
	}

	@Override

	public List<TaskBase> findTasksByUdaSetAndParentKeys(int companyKey, int projObjKey, int udaSet,
			List<String> parentKeys) {
		String inParentKeys = dbUtil.genInClause(parentKeys, false);
		StringBuilder query = new StringBuilder();
		query.append(" AND t.proj_obj_key=").append(projObjKey);
		query.append(" AND t.uda_set=").append(udaSet);
		query.append(" AND t.parent_obj_key ").append(inParentKeys);

		return TaskDao.findTasks(companyKey, new Literal(query.toString()));
	}

	 /**
   * this method is used to validate the task is/is not extceed the unique key
   */
  @Override
  public void validateTaskUnique(int companyKey, FormSetting<FormBean> fs, Project proj,
      List<Integer> objKeyList, int udaSet, String[] udaValues, String[] sdaValues, boolean isCreate,
      CtuResourceBundle rb, ValidationException ve) throws ServerException {
    // The mere presence of the flag in the form shows the ignore button, whatever its value.
    if (fs.containsKey("ignoreUnique")) {
      fs.put("showIgnoreUniqueBt", "Y");
    }
    String ignoreUnique = fs.getValue("ignoreUnique");
    if (!ignoreUnique.equals("Y")) {
      String constraints = getUniqueConstraintsByUdaset(udaSet, proj.getProjBase());
      boolean newArchivedStatus = false;
      // Only an update has a stored task, so a create always counts as not archived.
      if (!isCreate) {
        // archived flag from the form, otherwise from the stored task
        try {
          if (fs.get("is_archived_flag") == null) {
            newArchivedStatus = TaskDao.getTaskObjKeyIsArchivedFlag(proj.getProjObjKey(),
                Integer.parseInt(fs.get("objKey").toString())).equals("Y");
          }
          else {
            newArchivedStatus = fs.get("is_archived_flag").equals("Y");
          }
        } catch (Exception e) {
          newArchivedStatus = TaskDao.getTaskObjKeyIsArchivedFlag(proj.getProjObjKey(),
              Integer.parseInt(fs.get("objKey").toString())).equals("Y");
        }
      }
      List errKey = new ArrayList();
      List composedKey = new ArrayList();

      boolean isPassUniqueValidation = projectIF.validateUniqueConstraint2(companyKey, proj, rb,
          objKeyList, udaValues, sdaValues, constraints, udaSet, "", errKey, composedKey,
          newArchivedStatus);
      // 若不是 unique , 並且不是 archived , 就丟出唯一鍵值重複的message
      if (!newArchivedStatus && !isPassUniqueValidation) {
        String errRepeatStr = rb.getString("msg.validation.data_is_repeat");
        StringBuilder errMsg = new StringBuilder();
        // Only the first conflicting composed key is reported.
        errMsg.append(composedKey.get(0)).append("  ").append(errRepeatStr);
        fs.put("showIgnoreUniqueBt", "Y");
        errMsg.append(rb.getString(""));
        ve.addMessage(errMsg.toString());
      }
    }
  }

  @Override
  public void validateCsvTasksUnique(int companyKey, int udaSet, Project proj, boolean isCreate,
  List taskInfoList, List biaPdaAndUdaRefNoList, HashMap conflict, HashMap conflictDB) throws ServerException {
    HashMap refNoToNameMap = projectIF.makeXdaRefNotoXdaName(proj, udaSet);
    ProjectBase pb = proj.getProjBase();
    int projObjKey = proj.getProjObjKey();
    String constraints = getUniqueConstraintsByUdaset(udaSet, pb);
    // 轉成 refNo List
    List constraintList = CtuUtil.makeTokens(constraints, ",");
    HashMap dataComposeKeyInDB = null;
    // On create, every stored task of this uda set is a possible clash.
    if (isCreate) {
      // compose keys of all tasks of this uda set in DB
      dataComposeKeyInDB = makeComposeKeyByUdaSetAndConstraints(projObjKey,udaSet, constraintList, refNoToNameMap);
    } else {
       // On update, the first value of each row identifies the task: a task id for three-tier
       // projects, otherwise a WBS code.
       if (proj.getProjBase().isThreeTier()){
        // 若是 3tier , 找出taskId
        List taskIds = new ArrayList();
        for(int i = 0; i < taskInfoList.size(); i++){
          List taskSysData = (List)((Vector)taskInfoList.get(i)).get(0);
          String taskId = (String)taskSysData.get(0);
          taskIds.add(taskId);
        }
        // This call loads tasks of the uda set whose id is not among the file's ids, so a row is
        // not compared with its own stored values.
        dataComposeKeyInDB = makeUpdateComposeKeyByUdaSetAndConstraints(companyKey,projObjKey,udaSet,taskIds,constraintList, refNoToNameMap);
       }else{
        List taskObjkeys = new ArrayList();
        for(int i = 0; i < taskInfoList.size(); i++){
          List taskSysData = (List)((Vector)taskInfoList.get(i)).get(0);

          String taskSeqNo = (String)taskSysData.get(0);
          int taskObjKey = -1;
          // Only WBS codes that resolve to a positive obj key are collected.
          if ((taskObjKey = proj.getObjKeyByWBSCode(taskSeqNo))> 0){
            taskObjkeys.add(taskObjKey);
          }
        }
        dataComposeKeyInDB =
            makeUpdateComposeKeyByUdaSetAndConstraints(companyKey,projObjKey, taskObjkeys, constraintList,refNoToNameMap);
       }

    }
    // 先存放 自已是否重複
    HashMap validateMap = new HashMap();
    for(int i = 0; i < taskInfoList.size(); i++){
      List taskSysData = (List)((Vector)taskInfoList.get(i)).get(0);
      // Each entry is a Vector whose element 0 is the row's value list and element 1 is the row
      // label.
      String whatRow = (String)((Vector)taskInfoList.get(i)).get(1);
      StringBuilder compose = new StringBuilder();
      boolean hasEmpty = false;
      // Values are matched to ref numbers by position in biaPdaAndUdaRefNoList, and the key takes
      // them in that column order. A file key can equal a stored key only if this order agrees
      // with constraintList order.
      for (int j = 0; j < taskSysData.size(); j++) {
        String xdaValue = (String) taskSysData.get(j);
        String xdaRefNo = (String) biaPdaAndUdaRefNoList.get(j);
        if (constraintList.contains(xdaRefNo)) {
          if (xdaValue != null && !xdaValue.equals("")) {
            if (compose.length() > 0) {
              compose.append(", ");
            }
            String xdaName = (String) refNoToNameMap.get(xdaRefNo);
            compose.append(makeComposedKey(xdaName, xdaValue));
          }else{
              hasEmpty = true;
          }
        }
      }
      // skip rows with an empty constraint value
      if (!hasEmpty && taskSysData.size() != 0) {
        // 沒有相同的就put("a:1, b:2", "1")
        String key = compose.toString();
        if (!validateMap.containsKey(key)) {
          validateMap.put(key, whatRow);
          if (dataComposeKeyInDB.containsKey(key)) {
              conflictDB.put(key, whatRow);
            }
          }
        // 已經有相同就
        // 沒有
        else if(!conflict.containsKey(key)){
          StringBuilder rowNumList = new StringBuilder();
          String rowNum = (String)validateMap.get(key);
          rowNumList.append(rowNum);
          rowNumList.append("," + whatRow);
          conflict.put(key, rowNumList);
        }
        // 有
        else{
          StringBuilder rowNumList = (StringBuilder)conflict.get(key);
          rowNumList.append("," + whatRow);

        }
      }
    }
  }

  private HashMap makeUpdateComposeKeyByUdaSetAndConstraints(int companyKey, int projObjKey, List taskObjkeyList,List constraintList, HashMap refNoToNameMap) throws ServerException {
    HashMap result = new HashMap();
		StringBuilder taskObjkeys = new StringBuilder();
		for(int i = 0; i < taskObjkeyList.size(); i++){
			if(i != 0){
				taskObjkeys.append(",");
			}
			taskObjkeys.append(taskObjkeyList.get(i));
		}
		List tasks = findTasks(projObjKey, " AND t.task_obj_key in ("+taskObjkeys+")");
    makeComposeKeyByTasks(constraintList, refNoToNameMap, tasks, result);
    return result;
  }

  @Override
	public HashMap makeComposeKeyByUdaSetAndConstraints(int projObjKey, int udaSet, List constraintList, HashMap refNoToNameMap)
			throws ServerException {
		HashMap result = new HashMap();
		// load 指定 uda set 的 task
		List tasks = loadTasksByProject(projObjKey, udaSet);
		makeComposeKeyByTasks(constraintList, refNoToNameMap, tasks, result);
		return result;
	}

  @Override
  public HashMap makeUpdateComposeKeyByUdaSetAndConstraints(int companyKey, int projObjKey, int udaSet,
    List taskIds, List constraintList, HashMap refNoToNameMap)
      throws ServerException {
    HashMap result = new HashMap();
		List tasks = findTasksByTaskIdAndUdaSet(companyKey,projObjKey, udaSet, taskIds);
    makeComposeKeyByTasks(constraintList, refNoToNameMap, tasks, result);
    return result;
  }

	/**
	 * Builds one key per task from its stored values, taking the constraint ref numbers in
	 * constraintList order, and uses the result map as a set, with key and value the same string.
	 */
	private void makeComposeKeyByTasks(List<String> constraintList, Map<String, String> refNoToNameMap,
		List<TaskBase> tasks, Map<String, String> result) throws ServerException {

    // composed key of each task, refNo >= 10000 means an sda
		for (TaskBase tb : tasks) {
			StringBuilder compose = new StringBuilder();
			for (String refNo : constraintList) {
				String xdaName = refNoToNameMap.get(refNo);
				int refno = -1;
				// A ref number that is not an integer stops the whole build with a ServerException
				// instead of skipping that column.
				try {
					refno = Integer.parseInt(refNo);
				}catch(Exception ex) {
					throw new ServerException("refNo is invalid!!");
				}
				String xdaValue ="";
				if (refno >= 10000) {
					// For example, ref number "10005" reads sda value 5 and "12" reads uda value
					// 12.
					int sdaRefNo = refno - 10000;
					xdaValue = tb.getSdaValue(sdaRefNo);
				} else {
					xdaValue = tb.getUdaValue(refno);
				}
				if (compose.length() > 0) {
					compose.append(", ");
				}
				compose.append(makeComposedKey(xdaName, xdaValue));
			}
			String key = compose.toString();
			result.put(key, key);
		}
	}

  @Override
  // combine into "aa:1" format
  public String makeComposedKey(String xdaName, String xdaValue) {
    return xdaName + ":" + xdaValue;
  }

  /**
   * get all task of input udaSet stored in project, filtered by the user's topic access
   */
  @Override
  public List<TaskBase> getAllTasksByUdaSetWithAccess(Company company, Project proj, User user,
      int udaSet, boolean canManage) {
    List lis = getAllTasksByProject(proj, udaSet);
    topicAccessPermissionFilter(company, proj, user, canManage, lis);
    return lis;
  }

  /**
   * get all task of input udaSet stored in project
   */
  @Override
  public List<TaskBase> getAllTasksByProject(Project project, int udaSet) {
    if (project == null) return new ArrayList();
    // Uda set 0 comes from the project's own task list, and other sets are loaded by project key.
    if (udaSet == 0) {
      return project.getTasks();
    }
    else {
      return loadTasksByProject(project.getProjObjKey(), udaSet);
    }
  }

  @Override
  public List<TaskBase> getAllTasksByProject(Project project) {
    // Combines the project's own tasks with the tasks of all non-default uda sets.
    List lis = new ArrayList();
    if (project == null) return lis;
    lis.addAll(project.getTasks());
    lis.addAll(getAllTasksOfNonDefaultUdaSetByProjKey(project.getProjObjKey()));
    return lis;
  }

  @Override
  public List<TaskBase> getAllTasksByTopic(Topic topic) {
    List lis = new ArrayList();
    if (topic == null) return lis;
    lis.addAll(topic.getTasks());
    lis.addAll(
        getAllTasksOfNonDefaultUdaSetByParentKey(topic.getTopicBase().getProjObjKey(), topic.getTopicObjKey()));
    return lis;
  }

  @Override
  public List<TaskBase> getScheduledProjectTasksByUser(Company company, User user) {
    List tasks = new ArrayList();

    // A ServerException is logged and an empty list is returned, so callers cannot tell a failure
    // from having no tasks.
    try {
      Map objKeyM2ProjBase = projectIF.getObjKeyM2ProjectByUser(company.getCompanyKey(), user);
      tasks = getScheduledProjectTasksByUser(company, user, objKeyM2ProjBase);
    } catch (ServerException e) {
      logger.warn("get scheduled  project tasks fails ! ", e);
    }
    return tasks;
  }

  @Override
  public List<TaskBase> getScheduledProjectTasks(Company company) {
    List tasks = new ArrayList();

    try {
      Map objKeyM2ProjBase = projectIF.getObjKeyM2Project(company.getCompanyKey());
      tasks = getScheduledProjectTasks(company, objKeyM2ProjBase);
    } catch (ServerException e) {
      logger.warn("get scheduled project tasks failed!", e);
    }
    return tasks;
  }

  List<TaskBase> getScheduledProjectTasksByUser(Company company, User user,
      Map<Integer, ProjectBase> objKeyM2ProjBase) throws ServerException {
    List taskStatList = statisticsIF.loadTaskStatisticsByUser(company, user.getUserKey());


    return findTasksByTaskStatistics(company, objKeyM2ProjBase,  taskStatList);
  }

  private List<TaskBase> findTasksByTaskStatistics(Company company, Map<Integer, ProjectBase> objKeyM2ProjBase,
      List<TaskStatistics> taskStatList) throws ServerException {
    StringBuilder taskObjKeySplitByComma = new StringBuilder();

    for (TaskStatistics stat : taskStatList) {
      // A statistic is kept only if its project is in the map, that project is neither closed nor
      // terminated, and its worker state is not 0.
      if (objKeyM2ProjBase.containsKey(stat.getProjObjKey())
          && !objKeyM2ProjBase.get(stat.getProjObjKey()).isClosedOrTerminated()
          && stat.getWorkerState() != 0) {
        taskObjKeySplitByComma.append(taskObjKeySplitByComma.length() == 0 ? "" : ",")
            .append(stat.getTaskObjKey());
      }
    }

    // With nothing kept, no query runs and an empty list is returned.
    if (taskObjKeySplitByComma.length() > 0) {
      Literal extraWhere =
          new Literal(" AND t.task_obj_key IN (" + taskObjKeySplitByComma + ")");
      return TaskDao.findTasks(company.getCompanyKey(), extraWhere);
    }
    return new ArrayList<TaskBase>();
  }

  private List<TaskBase> getScheduledProjectTasks(Company company,
      Map<Integer, ProjectBase> objKeyM2ProjBase) throws ServerException {
    // This cast requires statisticsIF to be a StatisticsIFImpl, or a ClassCastException is thrown.
    List taskStatList = ((StatisticsIFImpl) statisticsIF).loadAllTaskStatistics(company.getCompanyKey());
    return findTasksByTaskStatistics(company, objKeyM2ProjBase, taskStatList);
  }

  @Override
  public List<TaskBase> getAllTasksByParentKey(Project project, int parentObjKey) {
    List lis = new ArrayList();

    if (project == null) return lis;

    // Only the project's own task list is searched, so tasks of non-default uda sets are not
    // returned.
    for (TaskBase taskBase : project.getTasks()) {
      if (taskBase.getParentObjKey() == parentObjKey) lis.add(taskBase);
    }
    return lis;
  }

  @Override
  public String getUniqueConstraintsByUdaset(int udaSet, ProjectBase proj) {
    // Uda sets other than 0, 2, 3, 4, 6 and 7 have no unique constraint and get an empty string.
    String constraints = "";
    if (udaSet == 0) {
      constraints = proj.getUdaSet0UniqueConstraint();
    }
    else if (udaSet == 2) {
      constraints = proj.getUdaSet2UniqueConstraint();
    }
    else if (udaSet == 3) {
      constraints = proj.getUdaSet3UniqueConstraint();
    }
    else if (udaSet == 4) {
      constraints = proj.getUdaSet4UniqueConstraint();
    }
    else if (udaSet == 6) {
      constraints = proj.getUdaSet6UniqueConstraint();
    }
    else if (udaSet == 7) {
      constraints = proj.getUdaSet7UniqueConstraint();
    }
    return constraints;
  }

  /**
   * 取得 uda_set 中 task id 不在 taskIds 的 task Beans
   */
  @Override
  public List<TaskBase> findTasksByTaskIdAndUdaSet(int companyKey,
  		int projObjKey, int uda_set, List<String> taskIds) throws ServerException {

    // A null or empty id list returns no tasks instead of every task of the uda set.
    if (taskIds != null &&  taskIds.size() > 0) {
      StringBuilder sql = new StringBuilder();
      sql.append(" AND t.task_id NOT in ( ");
			for (int i = 0; i < taskIds.size(); i++) {
				String tid = taskIds.get(i);
				if (i > 0) {
					sql.append(",");
				}
				// escape quotes inside the SQL string literal
				sql.append("'").append(tid == null ? null : tid.replace("'", "''")).append("'");
			}
      sql.append(" ) ");
      sql.append(" AND t.uda_set=").append(uda_set);
			return findTasks(projObjKey, sql.toString());
    }
    return new ArrayList<>();
  }

  @Override
	public List<TaskBase> findTasks(int projObjKey,String extraWhere) {

			// The extra from and order parts are empty, so extraWhere alone narrows the query and
			// must start with AND.
			return TaskDao.findTasks(projObjKey, new Literal(""), new Literal(extraWhere),
					new Literal(""));
	}

  @Override
  public List<TaskBase> findCompanyTasks(int companyKey, String extraWhere)
      throws ServerException {
    List tmpTB = TaskDao.findTasks(companyKey, new Literal(extraWhere));

    // 看看是否要排序
    // 只有在where條件中有掛入projObjKey才行
    if (!tmpTB.isEmpty() && extraWhere.contains("proj_obj_key") == true
        && extraWhere.contains("uda_set in") == false) {
      // 有啟動欄位排序就得排序
      int projObjKey = ((TaskBase) tmpTB.get(0)).getProjObjKey();
      int uda_set = ((TaskBase) tmpTB.get(0)).getUdaSet();
      Project proj =
          projectIF.getProject(companyIF.findCompany(companyKey), projObjKey);
      if (proj.getProjectSortInfo().hasSortingColumn(uda_set)) {
        tmpTB = SortUtil.sortTasksByDefault(proj, tmpTB, uda_set);
      }
    }
    return tmpTB;
  }

  /**
   * extraWhere 的寫法需要以 AND 開頭
   */
  @Override
  public List<TaskBase> findTasks(int projObjKey, String extraFrom, String extraWhere) {
    return TaskDao.findTasks(projObjKey, new Literal(extraFrom), new Literal(extraWhere),
        new Literal(""));
  }

  /**
   * log the user action "create task"; the work runs around TransRetryAspect
   */
  @Override
  @Transactional
  public void logCreateTask(User user, Company company, Project project,
  		int topicObjKey, int parentObjKey, int parentType, int udaSet, int sdaSet, FormSetting<FormBean> fs, int taskObjKey, String taskNoStr, boolean applyTrigger)
          throws ServerException {
    try {
      // The call runs inside the around advice of TransRetryAspect. The join point carries the 12
      // call arguments in declaration order. The closure carries this in slot 0, the same 12
      // arguments in slots 1 to 12, and the join point in slot 13. Adding or reordering a
      // parameter means updating both arrays.
      JoinPoint.StaticPart part = ajc$tjp_53;
      Object[] args = new Object[12];
      args[0] = user;
      args[1] = company;
      args[2] = project;
      args[3] = Conversions.intObject(topicObjKey);
      args[4] = Conversions.intObject(parentObjKey);
      args[5] = Conversions.intObject(parentType);
      args[6] = Conversions.intObject(udaSet);
      args[7] = Conversions.intObject(sdaSet);
      args[8] = fs;
      args[9] = Conversions.intObject(taskObjKey);
      args[10] = taskNoStr;
      args[11] = Conversions.booleanObject(applyTrigger);
      JoinPoint point = Factory.makeJP(part, this, this, args);
      TransRetryAspect aspect = TransRetryAspect.aspectOf();
      Object[] closureArgs = new Object[14];
      closureArgs[0] = this;
      closureArgs[1] = user;
      closureArgs[2] = company;
      closureArgs[3] = project;
      closureArgs[4] = Conversions.intObject(topicObjKey);
      closureArgs[5] = Conversions.intObject(parentObjKey);
      closureArgs[6] = Conversions.intObject(parentType);
      closureArgs[7] = Conversions.intObject(udaSet);
      closureArgs[8] = Conversions.intObject(sdaSet);
      closureArgs[9] = fs;
      closureArgs[10] = Conversions.intObject(taskObjKey);
      closureArgs[11] = taskNoStr;
      closureArgs[12] = Conversions.booleanObject(applyTrigger);
      closureArgs[13] = point;
      aspect.annoteAboveMethod(((AroundClosure) new TaskIFImpl$AjcClosure153(closureArgs))
          .linkClosureAndJoinPoint(69648));
    } catch (Throwable thrown) {
      // Any Throwable from the advice is passed back through rethrow$.
      throw rethrow$(thrown);
    }
  }

}
