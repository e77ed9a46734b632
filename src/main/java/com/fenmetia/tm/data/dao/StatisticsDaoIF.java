/*
 * Declares the data-access contract for earned-value statistics: task traces, per-task and
 * per-project statistics rows, schedule statistics, and per-project SPI and CPI threshold
 * settings. Most reads and writes are scoped by companyKey and projObjKey, with task, owner,
 * state, user or iteration keys narrowing them further. Statistics records are written through
 * create/update pairs that take the same long argument lists. The SPI and CPI settings have their
 * own create and update methods. In StatisticsMQDao, per-project spi_params rows are copied from
 * the company's row whose proj_obj_key is 0.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.MyWorkItem;
import com.fenmetia.tm.data.ProjStatistics;
import com.fenmetia.tm.data.ScheduleStatistics;
import com.fenmetia.tm.data.SpiSetting;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.TaskTrace;

import java.util.List;

/**
 * Remaining work, earned data management interface.
 */
public interface StatisticsDaoIF {
    
    // Task Trace
    public List<TaskTrace> loadAllTaskTracesByProj(int companyKey,int projObjKey);
    /**
     * Returns one TaskTrace for a single task, rather than the project-wide list above.
     */
    public TaskTrace loadTaskTrace(int companyKey,int projObjKey,int taskObjKey);
    
    // Task Statistics
    public List<TaskStatistics> loadAllTaskStatisticsByProj(int companyKey, 
                                                            int projObjKey);
    /**
     * Sub-task variant of the project load; the ByProjAndState and ByUser pairs below follow the
     * same task/sub-task split.
     */
    public List<TaskStatistics> loadAllSubTaskStatisticsByProj(int companyKey,
                                                               int projObjKey);    
    /**
     * Scoped by company only, so it spans every project of that company.
     */
    public List<TaskStatistics> loadAllSubTaskStatistics(int companyKey);
    /**
     * Returns MyWorkItem rows instead of TaskStatistics, keyed by the user's object key.
     */
    public List<MyWorkItem> loadAllWorkitemStatisticsByUser(int companyKey,
                                                               int userObjKey);                                                           
    public List<TaskStatistics> loadAllTaskStatisticsByProjAndState(int companyKey,
                                                                    int projObjKey,int stateObjKey);    
    public List<TaskStatistics> loadAllSubTaskStatisticsByProjAndState(int companyKey,
                                                                       int projObjKey,int stateObjKey);
    
    public List<TaskStatistics> loadAllTaskStatisticsByUser(int companyKey, 
                                                            int userObjKey);
    public List<TaskStatistics> loadAllSubTaskStatisticsByUser(int companyKey, 
                                                               int userObjKey);
                                                            
    /**
     * Addressed by company, project and task key together, and returns a single record.
     */
    public TaskStatistics       loadTaskStatistics(int companyKey,
                                                   int projObjKey, 
                                                   int taskObjKey);
    
    // Project Statistics
    public ProjStatistics         loadProjStatisticsByProj(int companyKey, int projObjKey);
    /**
     * Neither this nor the schedule load below takes a project key, so which rows come back
     * depends on the Literal argument.
     */
    public List<ProjStatistics>   loadProjStatistics(int companyKey,Literal sb);
    public List<ScheduleStatistics>   loadScheduleStatistics(int companyKey,Literal sb);

    // TaskStatistics CRUD operation
    public void createTaskStatistics(int companyKey, 
                                     int projObjKey, 
                                     int taskObjKey, 
                                     int ownerObjKey,
                                     int iterationObjKey,
                                     int stateObjKey, 
                                     float plannedValue, 
                                     float earnedValue, 
                                     float actualValue,
                                     float budgetValue,
                                     float estimateValue,
                                     String wpName);
    
    /**
     * Takes the same parameters, in the same order, as createTaskStatistics. The five floats are
     * planned, earned, actual, budget and estimate values; because they share one type, a swapped
     * argument still compiles.
     */
    public void updateTaskStatistics(int companyKey, 
                                     int projObjKey,
                                     int taskObjKey, 
                                     int ownerObjKey, 
                                     int iterationObjKey,
                                     int stateObjKey, 
                                     float plannedValue, 
                                     float earnedValue, 
                                     float actualValue,
                                     float budgetValue,
                                     float estimateValue,
                                     String wpName);
    
    /**
     * Overload without wpName and otherwise identical to the update above, for callers that have
     * no wpName value to pass.
     */
    public void updateTaskStatistics(int companyKey, 
                                     int projObjKey,
                                     int taskObjKey, 
                                     int ownerObjKey, 
                                     int iterationObjKey,
                                     int stateObjKey, 
                                     float plannedValue, 
                                     float earnedValue, 
                                     float actualValue,
                                     float budgetValue,
                                     float estimateValue);
    
    /**
     * Keyed by task object key alone, with no company or project key.
     */
    public void updateTaskOwner(int taskObjKey, int ownerObjKey);
    /**
     * Also keyed by task key only, whereas deleteTaskStatisticByProj removes a whole project's
     * records for a company.
     */
    public void deleteTaskStatistic(int taskObjKey);
    public void deleteTaskStatisticByProj(int companyKey,int projObjKey); 
    /**
     * Takes only a project key, unlike deleteTaskStatisticByProj above, which also needs the
     * company key.
     */
    public void deleteNonexistentTaskStatisticByProj(int projObjKey);

    // ProjStatistics CRUD operation
    public void createProjStatistics(int companyKey, 
                                     int projObjKey, 
                                     int scheduleKey, 
                                     int ownerObjKey, 
                                     float plannedValue, 
                                     int taskCount, 
                                     float earnedValue, 
                                     float actualValue, 
                                     int spiKey, 
                                     String wpName,
                                     int completedCount, 
                                     int inProcessCount, 
                                     int notStartedCount, 
                                     int overdueCount, 
                                     int onTimeCount, 
                                     int lateCount, 
                                     int atRisk);

    /**
     * Mirrors createProjStatistics argument for argument. The seven trailing ints are the
     * completed, in-process, not-started, overdue, on-time, late and at-risk counts; since all are
     * int, an out-of-order call compiles silently.
     */
    public void updateProjStatistics(int companyKey, 
                                     int projObjKey, 
                                     int scheduleKey, 
                                     int ownerObjKey, 
                                     float plannedValue, 
                                     int taskCount, 
                                     float earnedValue, 
                                     float actualValue, 
                                     int spiKey, 
                                     String wpName,
                                     int completedCount, 
                                     int inProcessCount, 
                                     int notStartedCount, 
                                     int overdueCount, 
                                     int onTimeCount, 
                                     int lateCount, 
                                     int atRisk);
                                    
    public void deleteProjStatistic(int companyKey, int projObjKey);

    // =========================================================
    // SPI_PARAMS Table querying and CRUD operation for each project.
    // =========================================================
    public void updateSPISetting(int companyKey,
                                 int projObjKey,
                                 int spiOption,
                                 float warning,
                                 float reminding);
    
    /**
     * Takes only the company key; the overloads that follow add a project key and explicit
     * thresholds.
     */
    public void createSPISetting(int companyKey);
    public SpiSetting loadDefaultSPISetting(int companyKey);
    /**
     * Unlike the createSPISetting overload below, this takes no spiOption argument.
     * StatisticsMQDao's two-argument method of the same name writes option 2 together with the
     * default thresholds.
     */
    public void createSPISettingForSPProj(int companyKey, int projObjKey,float warning, float reminding);
    public void createSPISetting(int companyKey, int projObjKey,float warning, float reminding, int spiOption);
    /**
     * The CPI update has no option parameter, only the two thresholds, unlike updateSPISetting.
     */
    public void updateCPISetting(int companyKey,
                                     int projObjKey,
                                     
                                     float warning,
                                     float reminding);
    
    public void createCPISetting(int companyKey);
    /**
     * Per-project CPI counterpart of the createSPISetting overload with thresholds, again without
     * an option value.
     */
    public void createCPISetting(int companyKey, int projObjKey,float warning, float reminding);

}
