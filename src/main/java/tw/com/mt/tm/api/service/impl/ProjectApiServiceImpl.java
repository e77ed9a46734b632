/*
 * Builds project API beans from the project server, adding project attributes, team members and
 * UDA and SDA definitions. Each project is read as a base record plus a separately fetched
 * attribute record, which the converter merges. Team queries first resolve the company object,
 * then read one role list from the project team. ServerException from these calls becomes
 * InternalException carrying the keys, while the definition lookups pass results straight to
 * converters.
 */
package tw.com.mt.tm.api.service.impl;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.dao.SdaDefDao;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UdaIF;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import tw.com.mt.tm.api.InternalException;
import tw.com.mt.tm.api.bean.Project;
import tw.com.mt.tm.api.bean.ProjectSdaDef;
import tw.com.mt.tm.api.bean.ProjectUdaDef;
import tw.com.mt.tm.api.bean.User;
import tw.com.mt.tm.api.internal.ProjectConverter;
import tw.com.mt.tm.api.internal.ProjectSdaDefConverter;
import tw.com.mt.tm.api.internal.ProjectUdaDefConverter;
import tw.com.mt.tm.api.internal.UserConverter;
import tw.com.mt.tm.api.service.ProjectApiService;

/**
 * Implementation of {@link ProjectApiService} based on DB
 *
 */
@Controller
public class ProjectApiServiceImpl implements ProjectApiService {

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private UdaIF udaIF;

    @Autowired
    private SdaDefDao sdaDao;

    @Override
    public Project getProject(final int companyKey, final int projectKey) {
        try {
            // If either call throws ServerException, the whole lookup aborts and no partial
            // project is returned.
            ProjectBase pb = projectIF.getProjectBase(companyKey, projectKey);
            ProjAttribute attr = projectIF.getProjAttribute(companyKey, projectKey);
            return ProjectConverter.convert(pb, attr);
        } catch (ServerException e) {
            throw new InternalException(String.format("Unable to get project %s from company %s", projectKey, companyKey), e);
        }
    }

    @Override
    public List<Project> getProjects(final int companyKey) {
        try {
            List<ProjectBase> projectBases = projectIF.getProjects(companyKey);
            List<Project> projects = new ArrayList<>();
            // Attributes are fetched one project at a time, so a company with N projects costs N +
            // 1 server calls. A failure on any project discards the whole list.
            for (ProjectBase pb : projectBases) {
                ProjAttribute attr = projectIF.getProjAttribute(companyKey, pb.getProjObjKey());
                projects.add(ProjectConverter.convert(pb, attr));
            }
            return projects;
        } catch (ServerException e) {
            throw new InternalException("Unable to get all projects from company " + companyKey, e);
        }
    }

    @Override
    public List<Project> getProjects(final int companyKey, final String extraWhere) {
        try {
            // The extra condition string is handed to findProjects unchanged, and the same
            // per-project attribute lookup follows.
            List<ProjectBase> projectBases = projectIF.findProjects(companyKey, extraWhere);
            List<Project> projects = new ArrayList<>();
            for (ProjectBase pb : projectBases) {
                ProjAttribute attr = projectIF.getProjAttribute(companyKey, pb.getProjObjKey());
                projects.add(ProjectConverter.convert(pb, attr));
            }
            return projects;
        } catch (ServerException e) {
            throw new InternalException("Unable to get all projects from company " + companyKey, e);
        }
    }

    @Override
    public List<User> getProjectGuests(final int companyKey, final int projectKey) {
        try {
            // getCompany throws NullPointerException for an unknown company, which this catch does
            // not cover, so it escapes unwrapped; the same holds for the three team methods below.
            Company company = getCompany(companyKey);
            com.fenmetia.tm.data.Project proj = projectIF.getProject(company, projectKey);
            // Reads the team's can-browse list; the manager and worker methods below differ only
            // in which team list they read.
            return UserConverter.convert(proj.getProjTeam().getCanBrowseMembers());
        } catch (ServerException e) {
            throw new InternalException(String.format("Unable to get guests from company %s and project %s", companyKey,
                    projectKey), e);
        }
    }

    @Override
    public List<User> getProjectManagers(final int companyKey, final int projectKey) {
        try {
            Company company = getCompany(companyKey);
            com.fenmetia.tm.data.Project proj = projectIF.getProject(company, projectKey);
            return UserConverter.convert(proj.getProjTeam().getCanManageMembers());
        } catch (ServerException e) {
            throw new InternalException(String.format("Unable to get managers from company %s and project %s", companyKey,
                    projectKey), e);
        }
    }

    @Override
    public List<User> getProjectWorkers(final int companyKey, final int projectKey) {
        try {
            Company company = getCompany(companyKey);
            com.fenmetia.tm.data.Project proj = projectIF.getProject(company, projectKey);
            return UserConverter.convert(proj.getProjTeam().getCanWorkMembers());
        } catch (ServerException e) {
            throw new InternalException(String.format("Unable to get workers from company %s and project %s", companyKey,
                    projectKey), e);
        }
    }

    @Override
    public User getProjectOwner(final int companyKey, final int projectKey) {
        try {
            Company company = getCompany(companyKey);
            com.fenmetia.tm.data.Project proj = projectIF.getProject(company, projectKey);
            // The owner is a single user, so the single-user conversion is used instead of the
            // list form.
            return UserConverter.convert(proj.getProjTeam().getOwner());
        } catch (ServerException e) {
            throw new InternalException(String.format("Unable to get owner from company %s and project %s", companyKey,
                    projectKey), e);
        }
    }

    @Override
    public List<ProjectUdaDef> getProjectUdaDefList(final int projKey) {
        // Unlike the other methods, this takes no company key and passes null as the first
        // argument.
        return ProjectUdaDefConverter.convert(udaIF.getUdaDefs(null, projKey));
    }

    @Override
    public List<ProjectSdaDef> getProjectSdaDefList(final int companyKey, final int projObjKey) {
        // Reads straight from the SDA DAO, so no exception wrapping applies.
        return ProjectSdaDefConverter.convert(sdaDao.loadProjSdaDefs(companyKey, projObjKey));
    }

    /**
     * Used by the team queries to turn a company key into the Company object the project server
     * needs. The message is formatted even when the company exists; for example, key 3 gives
     * "Company 3 doesn't exist".
     */
    private Company getCompany(final int companyKey) throws ServerException {
        Company company = companyIF.findCompany(companyKey);
        Preconditions.checkNotNull(company, String.format("Company %s doesn't exist", companyKey));
        return company;
    }

}
