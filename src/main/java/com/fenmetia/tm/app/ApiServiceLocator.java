/*
 * Spring-managed holder that receives nine API service beans by field injection and hands each one
 * out through a plain getter. Callers can reach all of these services from one object.
 */
package com.fenmetia.tm.app;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import tw.com.mt.tm.api.service.CustomizedReportApiService;
import tw.com.mt.tm.api.service.DataItemApiService;
import tw.com.mt.tm.api.service.DepartmentApiService;
import tw.com.mt.tm.api.service.IssueApiService;
import tw.com.mt.tm.api.service.ProjectApiService;
import tw.com.mt.tm.api.service.TaskApiService;
import tw.com.mt.tm.api.service.TimeSheetApiService;
import tw.com.mt.tm.api.service.TopicApiService;
import tw.com.mt.tm.api.service.UserApiService;

@Controller
public class ApiServiceLocator {
	@Autowired
	private ProjectApiService projectApiService;
	@Autowired
	private TopicApiService topicApiService;
	@Autowired
	private TaskApiService taskApiService;
	@Autowired
	private DataItemApiService dataItemApiService;
	@Autowired
	private UserApiService userApiService;
	@Autowired
	private TimeSheetApiService timeSheetApiService;
	@Autowired
	private DepartmentApiService departmentApiService;
	@Autowired
	private CustomizedReportApiService customizedReportApiService;
	@Autowired
	private IssueApiService issueApiService;

	/**
	 * Private, so other code cannot build an instance whose fields stay null. Spring still creates
	 * it through reflection and then fills the fields.
	 */
	private ApiServiceLocator() {
	}

	/**
	 * Each getter returns its injected bean, which is null only if it is called before injection
	 * has finished.
	 */
	public ProjectApiService getProjectApiService() {
		return projectApiService;
	}

	public TopicApiService getTopicApiService() {
		return topicApiService;
	}

	public TaskApiService getTaskApiService() {
		return taskApiService;
	}

	public DataItemApiService getDataItemApiService() {
		return dataItemApiService;
	}

	public UserApiService getUserApiService() {
		return userApiService;
	}

	public TimeSheetApiService getTimeSheetApiService() {
		return timeSheetApiService;
	}

	public DepartmentApiService getDepartmentApiService() {
		return departmentApiService;
	}

	public CustomizedReportApiService getCustomizedReportApiService() {
		return customizedReportApiService;
	}

	public IssueApiService getIssueApiService() {
		return issueApiService;
	}
}
