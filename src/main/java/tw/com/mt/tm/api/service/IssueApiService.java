package tw.com.mt.tm.api.service;

import com.fenmetia.tm.data.MarsUdaDef;

import java.util.List;

import tw.com.mt.tm.api.bean.Issue;
import tw.com.mt.tm.api.bean.IssueType;
import tw.com.mt.tm.api.bean.ProjectIssueType;

/**
 * The issue service of the API that customized reports and plugins are given.
 */
public interface IssueApiService {

    List<Issue> getIssues(int companyKey, int userKey);

    List<Issue> getProjectIssues(int companyKey, int projectKey);

    List<ProjectIssueType> getProjStatusIssueTypes(int companyKey, int projectKey);

    IssueType getIssueType(int issueTypeKey);

    ProjectIssueType getProjIssueTypeByName(int companyKey, int projObjKey, String name);

    List<Issue> getProjectIssuesByIssueType(int companyKey, int projectKey, int issueTypeKey);

    List<tw.com.mt.tm.api.bean.MarsUdaDef> getMarsUdaDefList(int companyKey, int issueTypeKey, int udaSet);
}
