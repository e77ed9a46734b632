/*
 * Declares the server-side operations on worksheet issues: querying, sorting and serializing them,
 * computing authorizers, validating and batch creating or updating issues from JSON, running issue
 * processes, archiving and moving, building and reading back Excel templates, leave-day management
 * and worksheet triggers after a save. Many operations take the company and acting user as
 * context, and each method declares its own checked exceptions.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.decorator.interrupt_call.leave_manage.LeaveMangeIssueModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONObject;

public interface WorkSheetIssueIF
{
    public void createDefaultWorkSheetIssueProcesses(int executionObjKey, int taskKey);

    public List<Issue> queryWorkSheetIssue(Company company, User user, WorkSheet worksheet, IssueQuery query) throws ServerException;

    public List<Issue> sortIssues(Company company, int worksheetKey, List<Issue> issueList) throws ServerException;

    public Issue getWorkSheetIssue(int issueKey);

    /**
     * Authorizers are computed in two forms: this one takes loaded Issue objects and returns a
     * list, the next takes raw JSON issue data and returns a map keyed by integer.
     */
    public List<WorkSheetIssueAuthorizer> computeWorkSheetIssueAuthorizers(Company company, User user, WorkSheet worksheet, List<Issue> issueList) throws ServerException;

    public Map<Integer, WorkSheetIssueAuthorizer> computeWorkSheetIssueAuthorizer(Company company, User user, WorkSheet worksheet, List<JSONObject> issueJsonList) throws ServerException;

    public JSONArray serializeWorkSheetIssues(Company company, User user, WorkSheet worksheet, int maxDataRows, List<Issue> issueList) throws ServerException;

    /**
     * A single-method callback, so a lambda can decide per UDA definition whether
     * validateWorkSheetIssueData checks it.
     */
    public interface MarsUdaValidation
    {
        boolean shouldValidate(MarsUdaDef udaDef);
    }
    /**
     * Returns nothing; invalid input surfaces as ValidationException, declared separately from
     * ServerException.
     */
    public void validateWorkSheetIssueData(Company company, CompanyOBS companyOBS, User user, WorkSheet worksheet, JSONObject issueData, MarsUdaValidation validation) throws ServerException, ValidationException;

    /**
     * This and the next method both take a worksheet key and a set of issue object keys; one
     * returns a list, the other a map keyed by integer.
     */
    public List<Issue> getWorkSheetIssuesByIssueObjKeys(int worksheetKey, Set<Integer> issueObjKeys);

    public Map<Integer, Issue> getWorkSheetIssues(int worksheetKey, Set<Integer> issueObjKeys);

    /**
     * Returns a Future, so the result arrives asynchronously; calling get() on it blocks until the
     * Boolean outcome is ready.
     */
    public Future<Boolean> sendWorkSheetIssueNotification(String subject, String body);

    /**
     * Creation declares ValidationException as well as ServerException, while the batch update
     * below declares ServerException only; both take an autoCommit flag.
     */
    public List<Issue> batchCreateMarsIssueForWorkSheet(Company company, User user, WorkSheet worksheet, List<JSONObject> issueJsonList, boolean autoCommit) throws ServerException, ValidationException;

    public List<Issue> batchUpdateMarsIssueForWorkSheet(Company company, User user, WorkSheet worksheet, List<JSONObject> issueJsonList, boolean autoCommit) throws ServerException;

    public void executeMarsIssueProcessForWorkSheet(Company company, User user, WorkSheet worksheet, List<JSONObject> issueJsonList) throws ServerException, ValidationException;

    public int setIssuesArchiveFlag(Company company, User user, Set<Integer> issueObjKeys, boolean isArchived);

    public void moveWorkSheetIssue(Company company, User user, WorkSheet worksheet, Set<Integer> issueObjKeys, int folderObjKey);

    /**
     * Returns an Apache POI Workbook and may throw IOException while building it; isAddData and
     * udaIdList are passed with the worksheet and task keys.
     */
    public Workbook createWorkSheetIssueSampleXls(Company company, User user, int worksheetKey, int taskKey, boolean isAddData, List<Integer> udaIdList)
            throws IOException, ServerException;

    /**
     * Returns nothing: passing means returning normally, failing means a ValidationException.
     */
    public void basicCheckWorkSheetIssueXls(Workbook workbook, Company company, User user, boolean isCheckIssueData, int issueTypeKey) throws ValidationException;

    /**
     * Reads a workbook back into a list of JSONObject for the given task and worksheet, declaring
     * no checked exception.
     */
    public List<JSONObject> parseSampleXlsForWorkSheet(Workbook workbook, int taskKey, int worksheetKey);

    public List<JSONObject> convertToStandardIssueData(Company company, CompanyOBS companyOBS, List<JSONObject> issueJsonList,
																  boolean isKeepSn, User user, WorkSheet worksheet, int startRow, int endRow) throws ServerException, ValidationException;

    public boolean userCanEditWorkSheetIssue(Issue issue, User user, UserProjRole projRole, List<UserBrief> localBosses);

    public Set<Integer> filterWorkSheetIssueObjKeys(Set<Integer> issueObjKeys);

    public Map<Integer, WorkSheetBase> getWorkSheetsByIssueObjKeys(int worksheetKey, Set<Integer> issueObjKeys);

    public void updateWorkSheetIssueSolution(int issueKey, int solutionKey, String solutionList);

    public JSONArray loadWorkSheetIssueTodos(Company company, User user);

    public boolean canUserAccessWorkSheetIssue(Company company, User user, ProjTeam projTeam, Issue issue, HashMap<Integer,MasterDataBase> solutionMap);

    // leave management
    public JSONObject leaveDaysManage(LeaveMangeIssueModel issueModel , JSONObject oParam) throws Exception;

    /**
     * Like leaveDaysManage, it declares the broad Exception and returns a JSONObject from the
     * issue model and parameters.
     */
    public JSONObject leaveDaysManageByExecuteProcess(LeaveMangeIssueModel issueModel , JSONObject oParam) throws Exception;

    public JSONObject addMarsIssueForWS(LeaveMangeIssueModel issueModel , JSONObject oParam);
    
    public JSONObject updateMarsIssueForWS(LeaveMangeIssueModel issueModel , JSONObject oParam);

    public void updateCanUseHolidayForLeaveManage(Map<String, Float> args, int userKey, int projectKey);

    /**
     * uda_153 is passed as an int alongside the date string and holiday record.
     */
    public boolean isHolidayInDateByUser(String dateTime, String holidayRecord, int uda_153);
    
    public int getLeaveRecordIssueKeyByLeaveIssue(int leaveIssueKey);
    
	/**
	 * Insert and delete form a pair; delete takes only the leave record key, not a leave issue
	 * key.
	 */
	public void insertLeaveRecordRelation(int leaveRecordKey, int leaveIssueKey);
	
	public void deleteLeaveRecordRelation(int leaveRecordKey);

    /**
     * Runs the triggers set on the worksheet for a saved worksheet issue.
     * @param taskKey parent task key
     * @param executor executor
     * @param worksheet worksheet of the issue
     * @param saveIssue updated issue
     * @param oldIssue cached issue
     */
    public void startWorkSheetTriggers(int taskKey,
                                       User executor, WorkSheet worksheet, Issue saveIssue, Issue oldIssue);
}
