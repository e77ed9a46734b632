package tw.com.mt.tm.api.service;

import java.util.List;

import tw.com.mt.tm.api.bean.Project;
import tw.com.mt.tm.api.bean.ProjectSdaDef;
import tw.com.mt.tm.api.bean.ProjectUdaDef;
import tw.com.mt.tm.api.bean.User;

/**
 * The project service of the API that customized reports and plugins are given.
 */
public interface ProjectApiService {

    Project getProject(int companyKey, int projectKey);

    List<Project> getProjects(int companyKey);

    List<Project> getProjects(int companyKey, String extraWhere);

    List<User> getProjectGuests(int companyKey, int projectKey);

    List<User> getProjectManagers(int companyKey, int projectKey);

    List<User> getProjectWorkers(int companyKey, int projectKey);

    User getProjectOwner(int companyKey, int projectKey);

    List<ProjectUdaDef> getProjectUdaDefList(int projKey);

    List<ProjectSdaDef> getProjectSdaDefList(int companyKey, int projObjKey);
}
