/*
 * Answers issue queries for a company by combining the MarsIF server, company and user lookups,
 * UDA definitions and two DAOs, and converts the results into API beans. One path builds a form
 * map of search flags. Another adds an SQL condition for an issue-type name. A third pairs each
 * project issue type with its UDA definitions. Some methods wrap failures in InternalException
 * with the keys in the message, while others pass results straight through.
 */
package tw.com.mt.tm.api.service.impl;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDao;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import tw.com.mt.tm.api.InternalException;
import tw.com.mt.tm.api.bean.Issue;
import tw.com.mt.tm.api.bean.IssueType;
import tw.com.mt.tm.api.bean.ProjectIssueType;
import tw.com.mt.tm.api.internal.IssueConverter;
import tw.com.mt.tm.api.internal.IssueTypeConverter;
import tw.com.mt.tm.api.internal.MarsUdaDefConverter;
import tw.com.mt.tm.api.service.IssueApiService;

/**
 * Implementation of {@link IssueApiService} based on DB
 *
 */
@Controller
public class IssueApiServiceImpl implements IssueApiService {

    @Autowired
    private MarsIF marsIF;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private UdaIF udaIF;

    @Autowired
    private MarsDao marsDao;

    @Autowired
    private MarsUdaDefDaoIF marsUdaDefDaoIF;

    @Override
    public List<Issue> getIssues(final int companyKey, final int userKey) {
        try {
            // Company and user are resolved first because the query takes the objects rather than
            // keys. Any exception along the way, including one from the conversion, is rethrown as
            // InternalException.
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            FormSetting< ? > fs = new FormSetting<>();
            fs.put("isShowArchived", "N");
            fs.put("isProjLimitSearch", "1");
            return IssueConverter.convert(marsIF.queryMarsIssue(company, user, fs));
        } catch (Exception e) {
            throw new InternalException(String.format("Unable to get user %s from company %s", userKey, companyKey), e);
        }
    }

    @Override
    public List<Issue> getProjectIssues(final int companyKey, final int projectKey) {
        return IssueConverter.convert(marsIF.getAllIssuesInProject(companyKey, projectKey));
    }

    @Override
    public List<ProjectIssueType> getProjStatusIssueTypes(final int companyKey, final int projectKey) {
        // Runs in two passes: first each project issue type is paired with its UDA definitions,
        // then each pair is converted. Because the pairs sit in a HashMap keyed by ProjIssueType,
        // the result order need not follow the loaded order, and types that compare equal collapse
        // into one entry.
        List<ProjectIssueType> result = new ArrayList<>();
        List<ProjIssueType> pitList = marsIF.getProjectIssueTypesContainArchived(companyKey, projectKey, true);
        Map<ProjIssueType, List<UdaDef>> issueTypeUdaMap = new HashMap<>();
        Company company = companyIF.findCompany(companyKey);
        for (ProjIssueType pit : pitList) {
            int issueTypeKey = pit.getIssueTypeKey();
            // One UDA lookup runs per issue type, so the number of queries grows with the number
            // of types.
            List<UdaDef> udaList = udaIF.getMarsIssueUdaDefs(company, issueTypeKey);
            issueTypeUdaMap.put(pit, udaList);
        }
        for (Map.Entry<ProjIssueType, List<UdaDef>> set : issueTypeUdaMap.entrySet()) {
            ProjIssueType projIssueType = set.getKey();
            List<UdaDef> udaList = set.getValue();
            ProjectIssueType p = IssueTypeConverter.convert(projIssueType, udaList);
            result.add(p);
        }
        return result;
    }

    @Override
    public IssueType getIssueType(final int issueTypeKey) {
        return null;
    }

    @Override
    public ProjectIssueType getProjIssueTypeByName(final int companyKey, final int projObjKey, final String name) {
        // single quotes are doubled so the name stays inside the SQL string literal
        List<ProjIssueType> issueTypeList = marsDao.loadAllProjIssueTypes(companyKey, projObjKey,
                new Literal(" AND issue_type_name = '" + String.valueOf(name).replace("'", "''") + "'"));
        // If no type with that name exists in the project, the method returns null rather than
        // throwing.
        if (issueTypeList.isEmpty()) {
            return null;
        }

        try {
            Company company = companyIF.findCompany(companyKey);
            MarsUda marsUda = marsIF.getMarsModule(company).getMarsUda();
            // Only the first match is used when several types share the name. Its UDA definitions
            // come from the company's Mars module, in the order getAllUdaOrder returns.
            ProjIssueType issueType = issueTypeList.get(0);
            List<MarsUdaDef> udaDefList = marsUda.getAllUdaOrder(issueType.getIssueTypeKey());
            return IssueTypeConverter.convertWithMarsUda(issueType, udaDefList);
        } catch (ServerException e) {
            throw new InternalException(String.format("Unable to load issue type %s in project %s of company %s", name, projObjKey, companyKey), e);
        }
    }

    @Override
    public List<Issue> getProjectIssuesByIssueType(final int companyKey, final int projectKey, final int issueTypeKey) {
        // Converts the issues found through an IssueQuery built from the issue-type key and the
        // project key.
        return IssueConverter.convert(marsIF.findIssues(companyKey, new IssueQuery(issueTypeKey, projectKey, 0, -1)));
    }

    @Override
    public List<tw.com.mt.tm.api.bean.MarsUdaDef> getMarsUdaDefList(final int companyKey, final int issueTypeKey, final int udaSet) {
        // Reads straight from the DAO, so no exception wrapping applies, and the udaSet value is
        // passed through unchecked.
        return MarsUdaDefConverter.convert(marsUdaDefDaoIF.loadAllMarsUdaDefsByIssueTypeKey(companyKey, issueTypeKey, udaSet));
    }
}
