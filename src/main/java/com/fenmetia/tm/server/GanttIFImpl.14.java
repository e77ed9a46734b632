package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.GanttDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import com.fenmetia.tm.db.GenKey;
import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GanttIFImpl implements GanttIF {
  @Autowired
  private GanttDaoIF GanttDao;
  @Autowired
  private TaskDaoIF TaskDao;
  @Autowired
  private TopicDaoIF TopicDao;
  @Autowired
  private ProjectDaoIF ProjectDao;
  @Autowired
  private GenKey genKey;

  @Autowired
  private ProjectIF projectIF;
  @Autowired
  private SPProjIF spProjIF;

  /**
   * All steps share one transaction, so a failure partway rolls back the deleted status days;
   * checked exceptions are rethrown without being declared.
   */
  @SneakyThrows
  @Transactional
  @Override
  public void rescheduleForGanttModelWithNewStatusDate(Company company, User user, Project project, CtuDate gmStartDate, CtuDate gmEndDate) {
    int projKey = project.getProjObjKey();

    // Today becomes the status date passed to the new status days.
    CtuDate currentDate = new CtuDate();
    currentDate.setToToday();

    // delete current project status days
    this.ProjectDao.deleteProjStatusDay(projKey);

    // create new set of status days
    this.ProjectDao.createProjStatusDays(projKey, gmStartDate.getYYYYMMDD(), gmEndDate.getYYYYMMDD(), currentDate.getYYYYMMDD());

    // Caches are cleared after the status days are recreated, so the SP reset and the
    // recalculation below do not read the old status days.
    this.projectIF.removeCachedObjectsOfProject(company, projKey);

    if (project.getProjBase().isSPProject()) {
      spProjIF.resetSpWorkingProgressScheduleAndPercentCompletion(company, user, project, null);
    }

    // recalculate schedule
    recalculateTaskSchedule(company, projKey);
    // Cleared again so the performance refresh reads the recalculated schedule rather than cached
    // values from before it.
    this.projectIF.removeCachedObjectsOfProject(company, projKey);

    ProjPerformance.refreshProjPerformanceButClearCachedDataFirst(company, projKey);
    // This line is to make sure cached project and status summary data is cleaned
    this.projectIF.removeCachedObjectsOfProject(company, projKey);
  }

  @Transactional
  @Override
  public void updateTaskScheduleParameters(int taskObjKey, int percentageEstMethod, int spWeight, int spAbsWeight, boolean milestoneFlag) {
    // milestones always use the first estimation method
    if (milestoneFlag) {
      // A milestone overrides whatever method the caller passed.
      percentageEstMethod = 1;
    }
    this.TaskDao.updateTaskScheduleParams(taskObjKey, percentageEstMethod, spWeight, spAbsWeight,
        milestoneFlag ? "Y" : "N");
  }

  @Transactional
  private void updateTaskWeight(TaskBase task, int weight, int absWeight) {
    this.TaskDao.updateTaskScheduleParams(task.getTaskObjKey(), task.getPercentageEstMethod(), weight, absWeight, task.getIsMilestoneFlag());
  }
}
