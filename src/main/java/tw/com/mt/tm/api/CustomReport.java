/*
 * Holds the context a report plugin works in: one company key, a resource bundle and nine API
 * service objects. Public setters let the server fill them in before the plugin method runs, and
 * protected getters give them to the report. Nothing is checked or defaulted, so a getter called
 * before its setter returns null, or 0 for the company key.
 */
package tw.com.mt.tm.api;

import java.util.ResourceBundle;

import tw.com.mt.tm.api.service.CustomizedReportApiService;
import tw.com.mt.tm.api.service.DataItemApiService;
import tw.com.mt.tm.api.service.DepartmentApiService;
import tw.com.mt.tm.api.service.IssueApiService;
import tw.com.mt.tm.api.service.ProjectApiService;
import tw.com.mt.tm.api.service.TaskApiService;
import tw.com.mt.tm.api.service.TimeSheetApiService;
import tw.com.mt.tm.api.service.TopicApiService;
import tw.com.mt.tm.api.service.UserApiService;

/**
 * Base class of a customized report plugin. Before the plugin method runs, the server gives the
 * report the API services, the plugin's resource bundle and the key of the current company;
 * the report reads them through the getters.
 */
public abstract class CustomReport {

    private int companyKey;
    /**
     * Each service field is independent, so a plugin that uses only some services depends only on
     * those setters having been called.
     */
    private ResourceBundle resourceBundle;
    private ProjectApiService projectApiService;
    private TopicApiService topicApiService;
    private TaskApiService taskApiService;
    private DataItemApiService dataItemApiService;
    private UserApiService userApiService;
    private TimeSheetApiService timeSheetApiService;
    private DepartmentApiService departmentApiService;
    private CustomizedReportApiService customizedReportApiService;
    private IssueApiService issueApiService;

    /**
     * Protected, so only subclasses and classes in this package can read the context.
     */
    protected int getCompanyKey() {
        return companyKey;
    }

    /**
     * Public so the server, outside the subclass, can set it; a second call simply replaces the
     * value.
     */
    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    /**
     * Returns null until setResourceBundle has been called, so a lookup made before then fails
     * with a NullPointerException.
     */
    protected ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    protected ProjectApiService getProjectApiService() {
        return projectApiService;
    }

    public void setProjectApiService(ProjectApiService projectApiService) {
        this.projectApiService = projectApiService;
    }

    protected TopicApiService getTopicApiService() {
        return topicApiService;
    }

    public void setTopicApiService(TopicApiService topicApiService) {
        this.topicApiService = topicApiService;
    }

    protected TaskApiService getTaskApiService() {
        return taskApiService;
    }

    public void setTaskApiService(TaskApiService taskApiService) {
        this.taskApiService = taskApiService;
    }

    protected DataItemApiService getDataItemApiService() {
        return dataItemApiService;
    }

    public void setDataItemApiService(DataItemApiService dataItemApiService) {
        this.dataItemApiService = dataItemApiService;
    }

    protected UserApiService getUserApiService() {
        return userApiService;
    }

    public void setUserApiService(UserApiService userApiService) {
        this.userApiService = userApiService;
    }

    protected TimeSheetApiService getTimeSheetApiService() {
        return timeSheetApiService;
    }

    public void setTimeSheetApiService(TimeSheetApiService timeSheetApiService) {
        this.timeSheetApiService = timeSheetApiService;
    }

    protected DepartmentApiService getDepartmentApiService() {
        return departmentApiService;
    }

    public void setDepartmentApiService(DepartmentApiService departmentApiService) {
        this.departmentApiService = departmentApiService;
    }

    protected CustomizedReportApiService getCustomizedReportApiService() {
        return customizedReportApiService;
    }

    public void setCustomizedReportApiService(CustomizedReportApiService customizedReportApiService) {
        this.customizedReportApiService = customizedReportApiService;
    }

    protected IssueApiService getIssueApiService() {
        return issueApiService;
    }

    public void setIssueApiService(IssueApiService issueApiService) {
        // Like the other setters, this one stores the reference without a null check, so passing
        // null clears the service.
        this.issueApiService = issueApiService;
    }
}
