/*
 * Builds the inputs for rescheduling a project's work packages and hands them to an
 * AlgorithmCollection, which recalculateTaskSchedule then runs. The constructor stores the dates,
 * calendar and constraints, then init filters the packages, computes each kept one with a
 * TaskScheduModelImp, groups them by parent key, attaches constraints, and links the dependencies
 * into per-package collections. Packages with active tasks or topics go to a separate table
 * instead of being scheduled. Kept packages that never appear on one side of any dependency are
 * collected into two lists that the algorithm receives. The nested calendar class turns lags into
 * dates and counts working days through CalendarIF.
 */
package com.fenmetia.tm.data.schedule;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskConstraint;
import com.fenmetia.tm.data.TaskDependency;
import com.fenmetia.tm.data.TimeBasedWorkPackage;
import com.fenmetia.tm.data.schedule.algorithm.AlgorithmCollection;
import com.fenmetia.tm.data.schedule.constraint.ConstraintFactory;
import com.fenmetia.tm.server.CalendarIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskScheduleManager {
  /**
   * Stays null until init runs from the constructor, so recalculateTaskSchedule depends on
   * construction having finished.
   */
  private AlgorithmCollection _algorithmCollection = null;
  /**
   * Only set through setProjectEnd; nothing in this class computes it.
   */
  private CtuDate _projEnd = null;
  private CtuDate _statusDate = null;
  private CtuDate _mustFinishDate = null;
  /**
   * Kept packages whose key is never the task (dependee) key of a linked dependency; passed by
   * reference to the algorithm collection.
   */
  private List<TimeBasedWorkPackage> _withoutDependantList =
      new ArrayList<TimeBasedWorkPackage>();
  /**
   * Kept packages whose key is never the dependant key of a linked dependency.
   */
  private List<TimeBasedWorkPackage> _withoutDependeeList =
      new ArrayList<TimeBasedWorkPackage>();
  private List<TaskConstraint> _taskConstraintList = null;
  private TaskScheduleManagerCalendar _taskScheduleManagerCalendar = null;

  @SuppressWarnings("unused")
  private final Logger _cat = LoggerFactory.getLogger(this.getClass());

  public TaskScheduleManager(Project project, CtuDate statusDate,
      CtuDate mustFinishDate,
      List<TimeBasedWorkPackage> timeBasedWorkPackageLis,
      List<TaskDependency> taskDependencyList,
      List<TaskConstraint> taskConstraintList,
      TaskScheduleManagerCalendar taskScheduleManagerCalendar) {
    _statusDate = statusDate;
    _mustFinishDate = mustFinishDate;
    _taskScheduleManagerCalendar = taskScheduleManagerCalendar;
    // Must be assigned before init, because initTimeBasedWorkPackage iterates this list and would
    // throw on null.
    _taskConstraintList = taskConstraintList;
    init(project, timeBasedWorkPackageLis, taskDependencyList);
  }

  public void recalculateTaskSchedule() {
    _algorithmCollection.run();
  }

  public CtuDate getProjectEnd() {
    return _projEnd;
  }

  public void setProjectEnd(CtuDate projEnd) {
    _projEnd = projEnd;
  }

  private void init(Project project,
      List<TimeBasedWorkPackage> timeBasedWorkPackageLis,
      List<TaskDependency> taskDependencyList) {
    // Filled with packages that have active tasks or topics, including archived ones; the second
    // map groups kept packages under their parent key.
    Map<Integer, TimeBasedWorkPackage> hasTaskTable =
        new HashMap<Integer, TimeBasedWorkPackage>();
    Map<Integer, List<TimeBasedWorkPackage>> subTaskListsTableKeyByParent =
        new HashMap<Integer, List<TimeBasedWorkPackage>>();
    initTaskDependencyRelationship(timeBasedWorkPackageLis, taskDependencyList,
        hasTaskTable, subTaskListsTableKeyByParent);
    // Built only after both lists and both maps are filled, since it receives them by reference.
    _algorithmCollection =
        AlgorithmCollection.getAlgorithmCollectionInstanceByRecalculateTaskSchedule(project,
            _statusDate, _mustFinishDate, _taskScheduleManagerCalendar,
            _withoutDependantList, _withoutDependeeList, hasTaskTable,
            subTaskListsTableKeyByParent);
  }

  private void initTimeBasedWorkPackage(
      Map<Integer, TaskConstraint> taskConstraintMap,
      Map<Integer, TimeBasedWorkPackage> timeBasedWorkPackageTable,
      List<TimeBasedWorkPackage> timeBasedWorkPackageList,
      Map<Integer, TimeBasedWorkPackage> hasTaskTable,
      Map<Integer, List<TimeBasedWorkPackage>> subTaskListsTableKeyByParent) {
    boolean isByConstraint = false;
    // One model instance is shared by every package computed in the loop below.
    TaskScheduMode _taskScheduModel =
        new TaskScheduModelImp(_statusDate, _taskScheduleManagerCalendar,
            isByConstraint, false);
    // With duplicate task keys, the later constraint replaces the earlier one.
    for (TaskConstraint taskConstraint : _taskConstraintList) {
      taskConstraintMap.put(taskConstraint.getTaskObjKey(), taskConstraint);
    }
    for (TimeBasedWorkPackage timeBasedWorkPackage : timeBasedWorkPackageList) {
      // A skipped package never enters the work-package table, so any dependency that refers to it
      // is dropped later.
      if (timeBasedWorkPackage.isArchived()
          || timeBasedWorkPackage.isParentArchived()
          || timeBasedWorkPackage.hasActiveTask()
          || timeBasedWorkPackage.hasTopic()) {
        if (timeBasedWorkPackage.hasActiveTask()
            || timeBasedWorkPackage.hasTopic()) {
          hasTaskTable.put(timeBasedWorkPackage.getWorkPackageKey(),
              timeBasedWorkPackage);
        }
        continue;
      }
      // Compute runs before the constraint is attached below, so this pass does not set a
      // constraint until after the package is computed.
      _taskScheduModel.compute(timeBasedWorkPackage);
      timeBasedWorkPackageTable.put(timeBasedWorkPackage.getWorkPackageKey(),
          timeBasedWorkPackage);
      int workPackageParentKey = timeBasedWorkPackage.getWorkPackageParentKey();
      List<TimeBasedWorkPackage> subTimeBaseList =
          new ArrayList<TimeBasedWorkPackage>();
      // Get-or-create: two children A then B under parent 7 give [A] first, then [A, B] in the
      // same list.
      if (subTaskListsTableKeyByParent.containsKey(workPackageParentKey)) {
        subTimeBaseList = subTaskListsTableKeyByParent.get(workPackageParentKey);
      }
      subTimeBaseList.add(timeBasedWorkPackage);
      subTaskListsTableKeyByParent.put(workPackageParentKey, subTimeBaseList);
      if (taskConstraintMap.containsKey(timeBasedWorkPackage.getWorkPackageKey())) {
        TaskConstraint taskConstraint =
            taskConstraintMap.get(timeBasedWorkPackage.getWorkPackageKey());
        timeBasedWorkPackage.setTaskConstraint(taskConstraint);
      }
    }
  }

  private void initTaskDependencyConstraint(
      List<TaskDependency> taskDependencyList, List<Integer> dependeeKeyList,
      List<Integer> dependantKeyList,
      Map<Integer, TimeBasedWorkPackage> timeBasedWorkPackageTable) {
    WorkPakgeTaskDependencyTable workPakgeTaskDependencyTable = new WorkPakgeTaskDependencyTable();
    for (TaskDependency taskDependency : taskDependencyList) {
      int constraintType = taskDependency.getConstraintType();
      int dependantKey = taskDependency.getDependantObjKey();
      // The task key is the dependee side; the dependant key is the other end.
      int dependeeKey = taskDependency.getTaskObjKey();
      TimeBasedWorkPackage timeBasedWorkPackageDependant =
          timeBasedWorkPackageTable.get(dependantKey);
      TimeBasedWorkPackage timeBasedWorkPackageDependee =
          timeBasedWorkPackageTable.get(dependeeKey);
      // The dependency is left without dependant, dependee or constraint when either end was
      // filtered out or is unknown.
      if (timeBasedWorkPackageDependee == null
          || timeBasedWorkPackageDependant == null) {
        continue;
      }
      // Keys can repeat here; the lists are only used for membership checks.
      dependantKeyList.add(dependantKey);
      taskDependency.setDependant(timeBasedWorkPackageDependant);

      dependeeKeyList.add(dependeeKey);
      taskDependency.setDependee(timeBasedWorkPackageDependee);
      // The factory picks the constraint implementation from the dependency's constraint type and
      // gives it the calendar.
      TaskDependencyConstraint taskDependencyConstraint =
          ConstraintFactory.getTaskDependencyConstraint(constraintType,
              taskDependency, _taskScheduleManagerCalendar);
      taskDependency.setConstraint(taskDependencyConstraint);
      workPakgeTaskDependencyTable.setTaskDependency(taskDependency);
    }
    // Runs only after every dependency is registered, so each package sees its complete lists.
    initTaskDependencyConstraintSub(dependeeKeyList, dependantKeyList,
        timeBasedWorkPackageTable, workPakgeTaskDependencyTable);
  }

  private void initTaskDependencyConstraintSub(List<Integer> dependeeKeyList,
      List<Integer> dependantKeyList,
      Map<Integer, TimeBasedWorkPackage> timeBasedWorkPackageTable,
      WorkPakgeTaskDependencyTable workPakgeTaskDependencyTable) {
    Set<Integer> keySet = timeBasedWorkPackageTable.keySet();
    // Every kept package gets a fresh collection, with empty slices when it has no dependencies.
    for (Integer workPackageKey : keySet) {
      TimeBasedWorkPackage timeBasedWorkPackageValue =
          timeBasedWorkPackageTable.get(workPackageKey);
      TaskDependencyCollection taskDC = new TaskDependencyCollection();
      TaskDependencySlice _dependenciesAsDependant = new TaskDependencySlice();
      TaskDependencySlice _dependenciesAsDependee = new TaskDependencySlice();
      List<TaskDependency> dependantList =
          workPakgeTaskDependencyTable.getDependant(workPackageKey);
      List<TaskDependency> dependeeList =
          workPakgeTaskDependencyTable.getDependee(workPackageKey);
      // The table files a dependency under its task key as dependant, so this slice holds
      // dependencies whose task key is this package, and the other slice those whose dependant key
      // is this package.
      _dependenciesAsDependant.addValue(dependantList);
      _dependenciesAsDependee.addValue(dependeeList);
      taskDC.setDependenciesAsDependant(_dependenciesAsDependant);
      taskDC.setDependenciesAsDependee(_dependenciesAsDependee);
      timeBasedWorkPackageValue.setTaskDependencyCollection(taskDC);
      // The empty branch means only packages that are never a dependant reach
      // _withoutDependeeList.
      if (dependantKeyList.contains(workPackageKey)) {
      } else {
        TimeBasedWorkPackage timeBasedWorkPackage = timeBasedWorkPackageTable.get(workPackageKey);
        _withoutDependeeList.add(timeBasedWorkPackage);
      }
      if (dependeeKeyList.contains(workPackageKey)) {
      } else {
        TimeBasedWorkPackage timeBasedWorkPackage = timeBasedWorkPackageTable.get(workPackageKey);
        _withoutDependantList.add(timeBasedWorkPackage);
      }

    }
  }

  private void initTaskDependencyRelationship(
      List<TimeBasedWorkPackage> timeBasedWorkPackageList,
      List<TaskDependency> taskDependencyList,
      Map<Integer, TimeBasedWorkPackage> hasTaskTable,
      Map<Integer, List<TimeBasedWorkPackage>> subTaskTable) {
    List<Integer> dependantKeyList = new ArrayList<Integer>();
    List<Integer> dependeeKeyList = new ArrayList<Integer>();
    Map<Integer, TaskConstraint> taskConstraintMap =
        new HashMap<Integer, TaskConstraint>();
    Map<Integer, TimeBasedWorkPackage> timeBasedWorkPackageTable =
        new HashMap<Integer, TimeBasedWorkPackage>();
    initTimeBasedWorkPackage(taskConstraintMap, timeBasedWorkPackageTable,
        timeBasedWorkPackageList, hasTaskTable, subTaskTable);
    initTaskDependencyConstraint(taskDependencyList, dependeeKeyList,
        dependantKeyList, timeBasedWorkPackageTable);
    
  }

  /**
   * Two-level index: package key, then a label, then the list of dependencies. For a dependency
   * with task key 5 and dependant key 9, it is stored under 5 with the dependant label and under 9
   * with the dependee label.
   */
  private class WorkPakgeTaskDependencyTable {
    private Map<Integer, Map<String, List<TaskDependency>>> workPakgeTaskDependencyTable =
        new HashMap<Integer, Map<String, List<TaskDependency>>>();
    private String DEPENDANT = "dependant";
    private String DEPENDEE = "dependee";

    public WorkPakgeTaskDependencyTable() {
    }

    @SuppressWarnings("unchecked")
    public boolean containsKey(Object obj) {
      return workPakgeTaskDependencyTable.containsKey(obj);
    }

    public List<TaskDependency> getDependant(Integer workPakgeObjkey) {
      return getTaskDependencyByKey(workPakgeObjkey, DEPENDANT);
    }

    public List<TaskDependency> getDependee(Integer workPakgeObjkey) {
      return getTaskDependencyByKey(workPakgeObjkey, DEPENDEE);
    }

    public void setTaskDependency(TaskDependency taskDependency) {
      setDependant(taskDependency);
      setDependee(taskDependency);

    }

    public void setDependant(TaskDependency taskDependency) {
      setTaskDependencyByKey(taskDependency.getTaskObjKey(), DEPENDANT,
          taskDependency);
    }

    public void setDependee(TaskDependency taskDependency) {
      setTaskDependencyByKey(taskDependency.getDependantObjKey(), DEPENDEE,
          taskDependency);
    }

    /**
     * Creates the inner map and list when absent, then writes both back, so repeated calls append
     * to the same list.
     */
    private void setTaskDependencyByKey(Integer workPakgeObjkey, String key,
        TaskDependency taskDependency) {
      Map<String, List<TaskDependency>> taskDependencyTable =
          new HashMap<String, List<TaskDependency>>();
      List<TaskDependency> taskDependencyList =
          new ArrayList<TaskDependency>();
      if (containsKey(workPakgeObjkey)) {
        taskDependencyTable = workPakgeTaskDependencyTable.get(workPakgeObjkey);
      }
      if (taskDependencyTable.containsKey(key)) {
        taskDependencyList = taskDependencyTable.get(key);
      }
      taskDependencyList.add(taskDependency);
      taskDependencyTable.put(key, taskDependencyList);
      workPakgeTaskDependencyTable.put(workPakgeObjkey, taskDependencyTable);
    }

    /**
     * Returns a new empty list when nothing is stored; otherwise it returns the stored list
     * itself.
     */
    private List<TaskDependency> getTaskDependencyByKey(
        Integer workPakgeObjkey, String key) {
      List<TaskDependency> taskDependencyList =
          new ArrayList<TaskDependency>();
      if (!containsKey(workPakgeObjkey)) {
        return taskDependencyList;
      }
      Map<String, List<TaskDependency>> taskDependencyTable =
          workPakgeTaskDependencyTable.get(workPakgeObjkey);
      if (taskDependencyTable.containsKey(key)) {
        taskDependencyList = taskDependencyTable.get(key);
      }
      return taskDependencyList;
    }

  }

  /**
   * Static, so it can be built before the manager and passed in. It caches a month array from
   * CalendarIF at construction, and every date method below goes through computeDateByLag.
   */
  public static class TaskScheduleManagerCalendar {
    private CalendarIF _calendarIF = null;
    private Logger _cat = LoggerFactory.getLogger(this.getClass());
    private int[] _monthArray = null;
    private List _TMCalendarList = null;
    private CtuDate _calStartDate = null;
    private boolean _useWorkingDay = false;

    public TaskScheduleManagerCalendar(boolean useWorkingDay, List TMCalendarList, CalendarIF calendarIF) {
      _useWorkingDay = useWorkingDay;
      _calendarIF = calendarIF;
      _TMCalendarList = TMCalendarList;
      init();
    }

    private void init() {
      CtuDate calStartDate = new CtuDate();
      int range = 30;
      calStartDate.setToToday();
      // The start date and a range of 30 are passed to the calendar service; the same start date
      // is then reused by every computeDateByLag call.
      calStartDate.setToFirstDayOfYearsLater(-10);

      _calStartDate = calStartDate;
      try {
        _monthArray =
            _calendarIF.computeIntArrayCalenderByCalenderList(_TMCalendarList,
                calStartDate.getYYYYMMDD(), range);
      } catch (Exception ex) {
        // On failure, _monthArray stays null and is still passed on every later call.
        _cat.warn("TaskScheduleManagerCalendar init Exception:" + ex);
      }
    }

    public CtuDate computeAvoidTheHolidays(CtuDate computeDate, boolean holidayBreak) {
      // A lag of 1 maps a date to itself or to a later working date. When holidayBreak is set and
      // the date moved, the method returns the date from a lag of -1 instead.
      CtuDate tmpComputeDate = computeDateByLag(computeDate, 1);
      if (holidayBreak && !tmpComputeDate.isEqual(computeDate)) {
        return this.computeBreakDate(computeDate);
      }
      return tmpComputeDate;
    }

    public CtuDate computeAvoidTheHolidays(CtuDate computeDate) {
      return computeAvoidTheHolidays(computeDate, false);
    }

    /**
     * Uses a lag of 2, unlike the lag of 1 used for avoiding holidays.
     */
    public CtuDate computeNextDate(CtuDate computeDate) {
      return computeDateByLag(computeDate, 2);
    }

    public CtuDate computeNextStatesDateDate(CtuDate computeDate) {
      // Clones the date because addDays changes it in place, so the caller's date stays unchanged.
      CtuDate tmpStatudDate = computeDate.clone();
      tmpStatudDate.addDays(1);
      tmpStatudDate = computeAvoidTheHolidays(tmpStatudDate);
      return tmpStatudDate;
    }

    public CtuDate computeBreakDate(CtuDate computeDate) {
      return computeBreakDate(computeDate, 1);
    }

    public CtuDate computeBreakDate(CtuDate computeDate, int breakDate) {
      // A break of 1 becomes lag -1, so it moves backward through the calendar.
      return computeDateByLag(computeDate, breakDate * -1);
    }

    /**
     * Logs and returns null when the service throws ServerException; callers in this class use the
     * result directly.
     */
    public CtuDate computeDateByLag(CtuDate computeDate, int lag) {
      try {
        return _calendarIF.computeTMCalendar(_TMCalendarList, computeDate, lag,
            _useWorkingDay, _monthArray, _calStartDate);
      } catch (ServerException se) {
        _cat.warn("compute TMCalender fails", se);
      }
      return null;
    }

    public CtuDate computeDateByPositiveLag(CtuDate computeDate, int lag) {
      // A lag of 3 is sent as 4.
      lag++;
      return computeDateByLag(computeDate, lag);
    }

    public CtuDate computeDateByNegativeLag(CtuDate computeDate, int lag) {
      // A lag of -2 is sent as -3.
      lag--;
      return computeDateByLag(computeDate, lag);
    }

    public CtuDate computeDateByRD(CtuDate computeDate, boolean isNegative,
        int rd, int add) {
      // A zero rd is treated as 1 before the sign and offset apply. For example, rd 0, negative,
      // add 1 gives 1, then -1, then lag 0. Rd 3, negative, add 2 gives lag -1.
      if (rd == 0) {
        rd = 1;
      }
      if (isNegative) {
        rd *= -1;
      }
      rd += add;
      return computeDateByLag(computeDate, rd);
    }

    public int daysBetweenAvoidTheHolidays(CtuDate date1, CtuDate date2) {
      // Both dates are first moved to a working day, and the count includes the last day.
      date1 = computeAvoidTheHolidays(date1);
      date2 = computeAvoidTheHolidays(date2);
      return daysBetween(date1, date2, true);
    }

    public int daysVariance(CtuDate date1, CtuDate date2) {
      // Same normalisation as above, but the count leaves out the last day.
      date1 = computeAvoidTheHolidays(date1);
      date2 = computeAvoidTheHolidays(date2);
      return daysBetween(date1, date2, false);
    }

    public int daysBetweenIncludeLastDay(CtuDate beginDate, CtuDate endDate) {
      return daysBetween(beginDate, endDate, true);
    }

    public int daysBetweenWithoutLastDay(CtuDate beginDate, CtuDate endDate) {
      return daysBetween(beginDate, endDate, false);
    }

    // Working days between the two dates; negative when date1 is before date2.
    private int daysBetween(CtuDate date1, CtuDate date2,
        boolean nowDateIsOneDate) {
      CtuDate tempDate1 = date1;
      CtuDate tempDate2 = date2;
      // The dates are swapped so the service always receives the earlier date first.
      if (date2.isOlder(date1)) {
        tempDate1 = date2;
        tempDate2 = date1;
      }
      int workingDay = 0;
      try {
        workingDay =
            _calendarIF.computeWorkingDays(_TMCalendarList, tempDate1,
                tempDate2, _useWorkingDay);
      } catch (Exception e) {
        _cat.warn("compute working days fails", e);
      }
      // For example, if the service returns 5 and the count leaves out the last day, the result
      // becomes 4. It becomes -4 when date1 is earlier. If the service fails, 0 becomes -1 here.
      if (!nowDateIsOneDate) {
        workingDay--;
      }
      if (date1.isOlder(date2)) {
        workingDay *= -1;
      }
      return workingDay;
    }

    public boolean isHolidays(CtuDate date) {
      // A date counts as non-working when the lag-1 result lies after it.
      CtuDate tempCtuDate = computeAvoidTheHolidays(date);
      return date.isOlder(tempCtuDate);
    }

    public CtuDate compHolidaysBreakOrNext(CtuDate date, boolean isNext) {
      // A working date is returned as the same object. A non-working one moves forward by lag 2 or
      // back by lag -1.
      if (isHolidays(date)) {
        if (isNext) {
          return computeNextDate(date);
        } else {
          return computeBreakDate(date);
        }
      } else {
        return date;
      }
    }

    public boolean isConsecutiveHolidays(CtuDate start, CtuDate end) {
      CtuDate tempDate1 = start.clone();
      CtuDate tempDate2 = end;
      if(end.isOlder(start)) {
        tempDate1 = end.clone();
        tempDate2 = start;
      }
      // When start equals end, only that single day is checked.
      while (tempDate1.isOlderOrEqual(tempDate2)) {
        if (!isHolidays(tempDate1)) {
          return false;
        }
        // This advances a copy of whichever argument is earlier, so the caller's dates are not
        // moved. The result is true only when every day in the inclusive range is
        // non-working.
        tempDate1.addDays(1);
      }
      return true;
    }

  }

}
