/*
 * Declares storage operations for task reports and their related customized and frequent reports.
 * These cover brief listings by project, by user or by a user-key literal, create, update and
 * delete of reports, per-user frequent report lists, and counts of tasks, topics and docs by
 * state. Only the parameters here fix what each call is scoped by. Key order differs between
 * methods: loadCustomizedReport takes reportObjKey then companyKey, while
 * loadCrossProjCustomizedReports takes companyKey then projObjKey, so callers must follow each
 * signature individually.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.CustomizedReport;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.ObjectCountByState;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TaskReportBrief;

import java.util.List;

public interface TaskReportDaoIF {
    /**
     * Marked deprecated; the overload below needs only reportObjKey.
     */
    @Deprecated
    public TaskReport loadTaskReport(int projObjKey, int companyKey, int reportObjKey);
    
    public TaskReport loadTaskReport(int reportObjKey);

    public List<TaskReportBrief> loadTaskReportBriefs(int projObjKey, int companyKey, int userKey, int refType);

    /**
     * Takes both a single userKey and a Literal of user keys in the same call.
     */
    public List<TaskReportBrief> findTaskReportBriefsByUserKeys(int projObjKey, int companyKey, int userKey, Literal userKeyLiteral);

    public List<TaskReportBrief> loadTaskReportBriefsByProject(int projObjKey, int companyKey);
    
    public List<TaskReportBrief> loadTaskReportBriefsByUser(int companyKey, int userKey);

    public CustomizedReport loadCustomizedReport(int reportObjKey, int companyKey);

    public List<CustomizedReport> loadCustomizedReports(int userKey, int companyKey);
    
    /**
     * companyKey comes first here, unlike the other customized report loaders.
     */
    public List<CustomizedReport> loadCrossProjCustomizedReports(int companyKey, int projObjKey); 
    
    public List<CustomizedReport> loadProjCustomizedReports(int projObjKey, int userKey, int companyKey);
    
    /**
     * Overload scoped by project key alone, with no user or company parameter.
     */
    public List<CustomizedReport> loadProjCustomizedReports(int projObjKey);

    public void deleteCustomizedReport(int reportObjKey, int companyKey);

    public List<FreqReport> loadFrequentReports(int userKey, int companyKey);
    
    public List<FreqReport> loadOnlyFreqReportsByUser(int userKey, int companyKey);
    
    public List<FreqReport> loadMarsFreqReports(int userKey, int companyKey);
    
    public FreqReport loadMarsFreqReport(int userKey,int companyKey, int reportObjKey);
    
    public List<FreqReport> loadResourceFreqReports(int userKey, int companyKey);
    
    public FreqReport loadResourceFreqReport(int userKey,int companyKey, int reportObjKey);

    /**
     * createdDate and most settings are passed as strings, and reportObjKey is chosen by the
     * caller rather than returned.
     */
    public void createTaskReport(int reportObjKey, int companyKey, int projObjKey, int state, int content,
        String tags, String frequency, String refNo, String refState, String optState,
        String criteria, String criteria1, String criteria2, String conflictCols, String sortCol,
        String sortCol1, String boardSketch, String description, String cost, String costLabel,
        String priority, String priorityLabel, String createdDate, String userId, String parentProjRef);

    public void createCustomizedReport(int reportObjKey, int companyKey, int userKey, String urlArgs,
        String reportUsages, String reportTitle, String reportGroup, String boardValues, String boardLabels,
        String exposedCrit, String columnSets, String hashTag, int refreshFlag);

    public void createFreqReport(int userKey, int companyKey, int reportObjKey, int isPublic, String reportTitle);

    public void deleteFreqReport(int userKey, int companyKey, int reportObjKey);
    
    public void deleteFreqReports(int userKey, int companyKey);

    /**
     * Adds procedures, queries, statCalendar, statUnit and forcedOrder, which createTaskReport
     * does not accept. In this interface those fields can therefore only be set through an update.
     */
    public void updateTaskReport(int reportObjKey, int companyKey, int projObjKey, String procedures,
        String queries, String criteria, String criteria1, String criteria2, String conflictCols,
        String sortCol, String sortCol1, String description, String cost, String costLabel, String priority,
        String priorityLabel, String boardSketch, String lastModifiedDate, String userId, String parentProjRef,
        String statCalendar, String statUnit, String forcedOrder);

    public void updateCustomizedReport(int reportObjKey, String exposedCrit, String boardValues,
        String boardLabels, String columnSets, String hashTag, int refreshFlag);

    public void updateTaskReportEmailInfo(int reportObjKey, int companyKey, int projObjKey, int sendEmail, int emailFrequency,
        String isTeamOnly, String emailTo, String subject);

    public void deleteTaskReport(int reportObjKey, int companyKey, int projObjKey);
    
    /**
     * publicFlag is passed as a String, whereas createFreqReport takes isPublic as an int.
     */
    public void setTaskReportPublicFlag(int reportObjKey, int companyKey, int projObjKey, String publicFlag);

    /**
     * Each count kind comes as a pair: a list of counts per state plus a single count for items
     * with an empty state. Only the task pair takes a filter.
     */
    public List<ObjectCountByState> loadTaskCountsByState(int projObjKey, int companyKey, int filter);

    public ObjectCountByState loadTaskCountWithEmptyState(int projObjKey, int companyKey, int filter);

    public List<ObjectCountByState> loadTopicCountsByState(int projObjKey, int companyKey);

    public ObjectCountByState loadTopicCountWithEmptyState(int projObjKey, int companyKey);

    public List<ObjectCountByState> loadDocCountsByState(int projObjKey, int companyKey);

    public ObjectCountByState loadDocCountWithEmptyState(int projObjKey, int companyKey);

    public List<TaskReport> loadTaskReportsByReportSet(int reportSetKey, int projObjKey, int companyKey);

    public void batchUpdateTaskReport(int categoryKey, int projObjKey, int companyKey, List<Integer> reports);

}
