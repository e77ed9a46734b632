/*
 * Resolves, formats and updates tasks for the web layer, handing persistence to TaskDaoIF and
 * working on in-memory TaskBase collections. Its helpers index task lists by object key or by
 * parent key, render BIA column values as display text, and build the SQL filter fragment for task
 * searches. Owner handover is a two-step flow: getBatchChangeTaskOwnerDataList fills the caller's
 * updateList and logMap, and batchChangeTaskOwner then writes updateList through the DAO.
 * computeTask and fastComputeTask pick the request's Task from form keys or the ProjectPath cached
 * in the session, and computeProjectPath rebuilds and re-caches that path when the task no longer
 * matches it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.schedule.TaskDependencyCollection;
import com.fenmetia.tm.data.schedule.TaskDependencySlice;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.MultiValueMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

@Service
public class TaskIFImpl implements TaskIF {
	@Autowired
	Application _app = null;

	@Autowired
	private TaskDaoIF TaskDao;

	@Autowired
	private DBUtil dbUtil;

	@Autowired
	private TaskReportIF taskReportIF;

	@Autowired
	private UserIF userIF = null;

	@Override
	@Transactional
	public void updateTaskFromWebService(final int companyKey, final Project proj, final TaskBase task,
			final RuleParameter param, final String returnValue) {
		// Runs the DAO update inside a Spring transaction, so it commits or rolls back as one
		// unit.
		TaskDao.updateTaskFromWebService(companyKey, proj, task, param, returnValue);
	}

	@Override
	public List<Integer> getTaskBaseKeyList(final Collection<TaskBase> taskBaseList) {
		// A null collection gives an empty list and null elements are skipped; order and duplicate
		// keys are kept.
		final List<Integer> taskKeyList = new ArrayList<Integer>();
		if (taskBaseList != null) {
			for (final TaskBase taskBase : taskBaseList) {
				if (taskBase != null) {
					taskKeyList.add(Integer.valueOf(taskBase.getTaskObjKey()));
				}
			}
		}
		return taskKeyList;
	}

	@Override
	public Map<Integer, TaskBase> getTaskBaseMapByObjKey(final Collection<TaskBase> taskBaseList) {
		final Map<Integer, TaskBase> taskBaseObjKeyMap = new HashMap<Integer, TaskBase>();
		if (taskBaseList != null) {
			for (final TaskBase taskBase : taskBaseList) {
				if (taskBase != null) {
					// When two tasks share an object key, the later one replaces the earlier in
					// the map.
					taskBaseObjKeyMap.put(taskBase.getTaskObjKey(), taskBase);
				}
			}
		}
		return taskBaseObjKeyMap;
	}

	@Override
	public Map<Integer, TaskBase> getTaskBaseMapByObjKey(final Project proj, final int udaSet) {
		return getTaskBaseMapByObjKey(getAllTasksByProject(proj, udaSet));
	}

	@Override
	public Map<Integer, List<TaskBase>> getTaskBaseMapByParentKey(final Project proj, final int udaSet) {
		return getTaskBaseMapByParentKey(getAllTasksByProject(proj, udaSet));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<Integer, List<TaskBase>> getTaskBaseMapByParentKey(final Collection<TaskBase> taskBaseList) {
		// MultiValueMap adds each put to a collection under its key instead of replacing it, so
		// sibling tasks with the same parent key end up grouped in iteration order.
		final MultiValueMap taskBaseParentKeyMap = new MultiValueMap();
		if (taskBaseList != null) {
			for (final TaskBase taskBase : taskBaseList) {
				if (taskBase != null) {
					taskBaseParentKeyMap.put(taskBase.getParentObjKey(), taskBase);
				}
			}
		}
		// Returned through an unchecked cast to Map<Integer, List<TaskBase>>.
		return taskBaseParentKeyMap;
	}

	@Override
	@Deprecated
	public String getTaskSummaryByIndexKey(final TaskBase taskBase) {
		// A null task gives the empty string rather than null.
		String ret = "";
		if (taskBase != null) {
			ret = taskBase.getName();
		}
		return ret;
	}

	@Override
	public Map<String, String> getAllTaskSummaryMapByIndexKey(final Project proj, final int udaSet)
			throws ServerException {
		// Keys are object keys in string form, such as "501", and values are task names; a null
		// project gives an empty map.
		final Map<String, String> result = new HashMap<String, String>();
		if (proj != null) {
			final List<TaskBase> taskBaseList = getAllTasksByProject(proj, udaSet);
			if (taskBaseList != null) {
				for (final TaskBase taskBase : taskBaseList) {
					result.put(String.valueOf(taskBase.getTaskObjKey()), getTaskSummaryByIndexKey(taskBase));
				}
			}
		}
		return result;
	}

	@Override
	public String getFormattedTaskBiaValue(final Project proj, final User user, final WorkPackage workPackage,
			final int columnRefNo, final Map<String, UserBrief> allUserBriefMapByID, String newColumnValue) {
		final CtuResourceBundle rb = user.getResourceBundle();
		final ProjBia projBia = proj.getProjBia();
		final BiaDef biaDef = projBia.getBiaDef(columnRefNo);
		String columnResultValue = "";
		// A null value returns "" before any column-specific work.
		if (newColumnValue == null) {
			return columnResultValue;
		}
		try {
			// Reference 1044 lists predecessors. Each entry is WBS code, name, dependency type and
			// lag, and entries are joined by commas, so WBS "1.2", name "Design", type 0 and lag 2
			// gives "1.2 Design FS 2".
			if (columnRefNo == 1044) {
				// MSProject 上的predecessor
				TaskDependencyCollection taskDependencyCollection = null;
				// Only a work package of type 3 is cast to TaskBase. The assignment inside the
				// condition runs only after the earlier checks pass, so a null collection leaves
				// the result at "".
				if (workPackage != null && workPackage.getWorkPackageType() == 3
						&& (taskDependencyCollection = ((TaskBase) workPackage).getTaskDependencyCollection()) != null) {
					final TaskDependencySlice dependencySlice = taskDependencyCollection.getDependenciesAsDependant();
					if (dependencySlice != null) {
						final StringBuilder sb = new StringBuilder();
						for (final TaskDependency taskDependency : dependencySlice.toArray()) {
							if (taskDependency != null) {
								final TaskBase dependencyTaskBase = proj
										.getTaskByTaskObjKey(taskDependency.getDependantObjKey());
								if (dependencyTaskBase != null) {
									// A task with no WBS code drops the code and its space,
									// leaving "Design FS 2".
									final String serialNo = proj.getWBSCodeByObjKey(dependencyTaskBase.getTaskObjKey());
									if (serialNo != null) {
										sb.append(serialNo);
										sb.append(" ");
									}
									sb.append(getTaskSummaryByIndexKey(dependencyTaskBase));
									sb.append(" ");
									// Types 0 to 3 map to FS, SS, FF and SF; any other type
									// appends nothing, and the lag follows the name's space
									// directly.
									switch (taskDependency.getConstraintType()) {
									case 0: {
										sb.append("FS ");
										break;
									}
									case 1: {
										sb.append("SS ");
										break;
									}
									case 2: {
										sb.append("FF ");
										break;
									}
									case 3: {
										sb.append("SF ");
										break;
									}
									}
									sb.append(taskDependency.getLag());
									sb.append(",");
								}
							}
						}
						// Removes the trailing comma left by the last entry; if no entry was
						// written, the builder is empty and the result is "".
						final int sbSize = sb.length();
						if (sbSize > 0) {
							sb.deleteCharAt(sbSize - 1);
						}
						columnResultValue = sb.toString();
					}
				}
			} else if (columnRefNo == 1045) {
				// MSProject 上的successor
				TaskDependencyCollection taskDependencyCollection = null;
				// Reference 1045 lists successors with the same entry format, taking the
				// dependee-side slice and looking each task up by the dependency's task key.
				if (workPackage != null && workPackage.getWorkPackageType() == 3
						&& (taskDependencyCollection = ((TaskBase) workPackage).getTaskDependencyCollection()) != null) {
					final TaskDependencySlice dependencySlice = taskDependencyCollection.getDependenciesAsDependee();
					if (dependencySlice != null) {
						final StringBuilder sb = new StringBuilder();
						for (final TaskDependency taskDependency : dependencySlice.toArray()) {
							if (taskDependency != null) {
								final TaskBase dependencyTaskBase = proj
										.getTaskByTaskObjKey(taskDependency.getTaskObjKey());
								if (dependencyTaskBase != null) {
									final String serialNo = proj.getWBSCodeByObjKey(dependencyTaskBase.getTaskObjKey());
									if (serialNo != null) {
										sb.append(serialNo);
										sb.append(" ");
									}
									sb.append(getTaskSummaryByIndexKey(dependencyTaskBase));
									sb.append(" ");
									switch (taskDependency.getConstraintType()) {
									case 0: {
										sb.append("FS ");
										break;
									}
									case 1: {
										sb.append("SS ");
										break;
									}
									case 2: {
										sb.append("FF ");
										break;
									}
									case 3: {
										sb.append("SF ");
										break;
									}
									}
									sb.append(taskDependency.getLag());
									sb.append(",");
								}
							}
						}
						final int sbSize = sb.length();
						if (sbSize > 0) {
							sb.deleteCharAt(sbSize - 1);
						}
						columnResultValue = sb.toString();
					}
				}
			} else if (columnRefNo == 1042) {
				// 限制類型
				TaskConstraint taskConstraint = null;
				if (workPackage != null && workPackage.getWorkPackageType() == 3
						&& (taskConstraint = ((TaskBase) workPackage).getTaskConstraint()) != null) {
					// The constraint type number completes a resource-bundle key, so type 2 reads
					// label "wm.label.gantt.constraint_type.2".
					columnResultValue = rb.getString("wm.label.gantt.constraint_type."
							+ taskConstraint.getConstraintType());
				}
			} else {
				// An empty value stays "" without consulting the BIA definition.
				if (newColumnValue.length() > 0) {
					// The BIA definition comes from the earlier lookup; if it is null, the
					// exception is caught below and "" is returned.
					switch (biaDef.getBiaType()) {
					// BIA type for multiple user BIA.
					case 4: {
						// Type 4 holds several users, whose display names come from the supplied
						// user map.
						columnResultValue = userIF.getMultipleUserDisplayName(rb, newColumnValue, allUserBriefMapByID);
						break;
					}
					// BIA type for url BIA.
					case 9: {
						// Type 9 holds a URL, converted to its view form by the project BIA.
						columnResultValue = projBia.parsePureUrlTypeDataToViewStyle(newColumnValue);
						break;
					}
					default: {
						// 格式化显示
						newColumnValue = biaDef.formatBia(newColumnValue);
						switch (columnRefNo) {
						case 1011: // 有無風險
						case 1046: // 關鍵任務
							// Yes/no columns read the label "boolean." plus the formatted value
							// from the user's bundle.
							columnResultValue = rb.getString("boolean." + newColumnValue);
							break;
						case 1035: {
							// SPI计算方式
							columnResultValue = rb
									.getString("wm.label.spi_compute_method." + newColumnValue);
							break;
						}
						case 1036: // 1%
						case 1037: // 2~9 %
						case 1038: // 10~19 %
						case 1039: // 20~39 %
						case 1040: // 40~59 %
						case 1041: // 60~99 %
							// Percentage columns just append " %", so "12" becomes "12 %".
							columnResultValue = newColumnValue + " " + "%";
							break;
						case 1047: { // SPI
									 // 为-1,4时不显示值
							try {
								// -1 and 4 show as blank, and text that does not parse as a float
								// also stays "" because the catch leaves the result unchanged;
								// "0.85" shows as "0.85".
								final float spi = Float.parseFloat(newColumnValue);
								if (spi == -1.0F || spi == 4.0F) {
									break;
								}
								columnResultValue = newColumnValue;
							} catch (final Exception e) {
							}
							break;
						}
						default:
							columnResultValue = newColumnValue;
							break;
						}
						break;
					}
					}// switch (biaDef.getBiaType())
				}
			}
		} catch (final Exception e) {
		}
		// Any exception in the branches above is swallowed, and the value set so far, usually "",
		// is returned.
		return columnResultValue;
	}

	@Override
	public int countAvailableTaskScheduleByProj(final int projObjKey) {
		return TaskDao.countAvailableTaskScheduleByProj(projObjKey);
	}

	/**
	 * 根据项目是不是敏捷项目，获取相应的须要填写BIA字段Ref_No List
	 */
	@Override
	public List<Integer> getBiaRefNo4BatchCreateUpdateUdeSet0Task(final Company company, final ProjectBase pb) {
		final List<Integer> ret = new ArrayList<Integer>();
		// Agile projects take the SP-specific reference list, and other projects take the standard
		// list; the result is a new list on each call.
		if (pb.isSPProject()) {
			// 敏捷项目的BIA
			for (final int biaRefNo : AppConstants.BATCH_CREATEUPDATE_UDASET0_TASK_BIAS_FOR_SPPROJECT) {
				ret.add(Integer.valueOf(biaRefNo));
			}
		} else {
			// M版项目的BIA
			for (final int biaRefNo : AppConstants.BATCH_CREATEUPDATE_UDASET0_TASK_BIAS) {
				ret.add(Integer.valueOf(biaRefNo));
			}
		}
		return ret;
	}

	@Override
	public List<TaskBase> findTaskListByUserKeyAndProjObjKey(final int companyKey, final int userKey,
			final String projObjKeys, final CtuDate createdAtFrom, final CtuDate createdAtTo,
			final CtuDate modifiedAtFrom, final CtuDate modifiedAtTo, final boolean limitToBeOwner) {
		// 根据服务器类型决定SQL语句中日期的格式
		final String formatDateString = taskReportIF.getTimeStampFormatString(_app.getDbType());

		final StringBuilder sql = new StringBuilder();
		// Every search is limited to unfinished tasks, where actual finish is null or 0.
		sql.append(" AND (ts.actual_finish IS NULL OR ts.actual_finish=0 ) ");
		if (limitToBeOwner) {
			sql.append(" AND t.task_owner_key = " + userKey + " ");
		}
		if (projObjKeys != null && projObjKeys.trim().length() > 0) {
			// only numeric keys may go into the SQL text
			final StringBuilder keyList = new StringBuilder();
			// Each comma-separated key is trimmed and parsed as an int, so " 12, 34" becomes
			// "12,34". A non-numeric or empty token such as the middle of "12,,34" throws
			// NumberFormatException out of the method.
			for (final String key : projObjKeys.split(",")) {
				if (keyList.length() > 0) {
					keyList.append(",");
				}
				keyList.append(Integer.parseInt(key.trim()));
			}
			sql.append(" AND t.proj_obj_key in (" + keyList + ") ");
		}
		if (createdAtFrom != null && !createdAtFrom.isEmpty()) {
			// Lower bounds start at midnight and upper bounds end at 23:59:59, so a range from 2
			// to 3 of a month includes all of day 3.
			final String time = createdAtFrom.toString() + " 00:00:00";
			sql.append(" AND t.created_at >= ");
			sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
			sql.append(" ");
		}

		if (createdAtTo != null && !createdAtTo.isEmpty()) {
			final String time = createdAtTo.toString() + " 23:59:59";
			sql.append(" AND t.created_at <= ");
			sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
			sql.append(" ");
		}

		if (modifiedAtFrom != null && !modifiedAtFrom.isEmpty()) {
			final String time = modifiedAtFrom.toString() + " 00:00:00";
			sql.append(" AND t.last_modified_at >= ");
			sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
			sql.append(" ");
		}

		if (modifiedAtTo != null && !modifiedAtTo.isEmpty()) {
			final String time = modifiedAtTo.toString() + " 23:59:59";
			sql.append(" AND t.last_modified_at <= ");
			sql.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
			sql.append(" ");
		}

		// The accumulated conditions are passed to the DAO as one extra clause, and each begins
		// with " AND ".
		final Literal extraCondition = new Literal(sql.toString());

		final List<TaskBase> result = TaskDao.findTasks(companyKey, extraCondition);
		return result;
	}

	@Override
	public void getBatchChangeTaskOwnerDataList(final Map<Integer, List<HandoverItem>> handoverData,
			final Company company, final int fromUserKey, final User modifier, final Map<Integer, String> logMap,
			final List<String> updateList) throws ServerException {
		final CtuResourceBundle rb = modifier.getResourceBundle();
		// The previous owner is looked up once and used as the "from" name in every log entry.
		final User u1 = userIF.getUserByUserKey(company, fromUserKey);

		for (final int userKey : handoverData.keySet()) {
			final User u2 = userIF.getUserByUserKey(company, userKey);
			final List<HandoverItem> dataList = handoverData.get(userKey);
			for (final HandoverItem item : dataList) {
				final int taskObjKey = item.getObjKey();
				// Each row has the form "taskKey,newOwnerKey", for example "501,7"; these rows are
				// what batchChangeTaskOwner passes to the DAO.
				updateList.add(taskObjKey + "," + userKey);

				final StringBuilder log = new StringBuilder();
				LogUtil.makeChangeLog(log, rb.getString("wm.label.task_owner"), u1.getDisplayName(),
						u2.getDisplayName(), rb, true);
				// If one task appears under two new owners, both rows are added but logMap keeps
				// only the last log.
				logMap.put(taskObjKey, log.toString());
			}
		}
	}

	@Transactional
	@Override
	public void batchChangeTaskOwner(final Company company, final List<String> updateList) throws ServerException {
		// Writes the prepared rows in one transaction.
		TaskDao.batchChangeTaskOwner(company, updateList);
	}

	@Override
	public Task fastComputeTask(final WebContext cont, final VirtualSession sess, final FormSetting fs)
			throws ServerException {

		final Company company = TMWMUtil.getCompany(cont);
		Task task = null;
		// Everything below depends on the cached path; without one, no task is chosen and the
		// final check throws.
		final ProjectPath pp = ProjectPath.getCachedProjectPath(cont, sess, false);

		final Integer version = (pp != null) ? pp.getCurrentProjVersion(cont, sess) : null;

		if (pp != null) {
			if (!fs.containsKey("objKey") && !fs.containsKey("obj_key")) {
				// no overriding key(s)
				if (pp.getCurrentUdaSet() == 0) {
					if (pp.getTask() != null) {
						task = this.getTask(company, pp.getTask().getTaskObjKey(), version, pp.getProject());
					}
				} else {
					if (pp.getUDA234Task() != null) {
						task = this.getTask(company, pp.getUDA234Task().getTaskObjKey(), version, pp.getProject());
					}
				}
			} else {
				// with overriding key(s)
				final int taskObjKey = fs.getInt("objKey", fs.getInt("obj_key", -1));
				int udaSet = fs.getInt("uda_set", pp.getCurrentUdaSet());
				if (udaSet == 0) {
					task = pp.getTask();
				} else if (ProjUda.isNonDefaultUdaSetOfTaskLevel(udaSet)) {
					task = pp.getUDA234Task(udaSet);
				}
				// If the task already in the path matches the requested key, it is returned
				// without reloading.
				if (task != null && task.getTaskObjKey() == taskObjKey) {
					return task;
				}
				// confirm task key
				final int projObjKey = fs.getInt("pkey", -1);
				if (taskObjKey < 0) {
					throw new InvalidParameterServerException("missing task key");
				}
				// A task key equal to the form's project key returns null instead of throwing.
				if (taskObjKey == projObjKey) {
					return null;
				}
				task = this.getTask(company, taskObjKey, version, pp.getProject());
			}
		}

		// Every route that found no task ends here with an exception.
		if (task == null) {
			throw new InvalidParameterServerException("invalid task key");
		}

		return task;

	}

	@Override
	public Task computeTask(final WebContext cont, final VirtualSession sess, final FormSetting fs)
			throws ServerException {

		final Company company = TMWMUtil.getCompany(cont);
		Task task = null;
		Integer version = null;
		final ProjectPath pp = ProjectPath.getCachedProjectPath(cont, sess, false);
		if (pp != null) {
			version = pp.getCurrentProjVersion(cont, sess);
		}
		// Unlike fastComputeTask, a key in the form is used even when no path is cached, and then
		// the version stays null.
		if (!fs.containsKey("objKey") && !fs.containsKey("obj_key")) {
			// no overriding key(s)
			if (pp != null) {
				if (pp.getCurrentUdaSet() == 0) {
					if (pp.getTask() != null) {
						task = this.getTask(company, pp.getTask().getTaskObjKey(), version);
					}
				} else {
					if (pp.getUDA234Task() != null) {
						// The UDA-set branch loads the task without passing the project version.
						task = this.getTask(company, pp.getUDA234Task().getTaskObjKey());
					}
				}
			}
		} else {
			// with overriding key(s)
			final int taskObjKey = fs.getInt("objKey", fs.getInt("obj_key", -1));
			// confirm task key
			final int projObjKey = fs.getInt("pkey", -1);
			if (taskObjKey < 0) {
				throw new InvalidParameterServerException("missing task key");
			}
			if (taskObjKey == projObjKey) {
				return null;
			}
			task = this.getTask(company, taskObjKey, version);
		}
		// --------------------
		// = assertion task
		// --------------------
		if (task == null) {
			throw new InvalidParameterServerException("invalid task key");
		}
		return task;
	}

	@Override
	public ProjectPath computeProjectPath(final WebContext cont, final VirtualSession sess, final Task task,
			final boolean mustExist) throws ServerException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, sess, false);
		// A null task is rejected before the path is examined.
		if (task == null) {
			throw new AccessViolationServerException("no task");
		}
		// --------------------------------------------------
		// 取得 UDA SET 的值
		// --------------------------------------------------
		final int udaSet = task.getTaskBase().getUdaSet();
		if (udaSet == 0) {
			// normal task
			if (pp == null || pp.getCurrentUdaSet() != udaSet || pp.getObjKey() != task.getTaskObjKey()) {
				pp = new ProjectPath(company, user, task);
				pp.setCurrentUdaSet(cont, sess, udaSet);
				ProjectPath.cacheProjectPath(cont, sess, pp);
			}
		} else {
			// uda task
			if (pp == null || pp.getCurrentUdaSet() != udaSet
					|| pp.getObjKey() != task.getTaskBase().getParentObjKey()) {
				pp = new ProjectPath(company, user, task.getTaskBase().getParentObjKey());
				pp.setUDA234Task(cont, sess, udaSet, task, true);
				ProjectPath.cacheProjectPath(cont, sess, pp);
			}
		}
		return pp;
	}
	
}
