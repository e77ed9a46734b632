/*
 * Regenerates project templates from their source projects, for one company or for all companies,
 * through web-service calls guarded by the inherited checkSecurity. Each public entry builds a
 * WebMacro WebContext holding AppConstants. The private per-company routine then picks an acting
 * user, stores it in the context under "User", loads the company's templates and rebuilds each one
 * from the project its projObjKey points to, using one shared FormSetting. A failure on one
 * template is logged and the loop moves on. The caller only gets short status strings.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.CompanyDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.server.ProjTemplateIF;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.webmacro.Broker;
import org.webmacro.servlet.WebContext;

public class ProjectTemplateWSIF extends WSIFBase {

    private Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    private Application application;
    @Autowired
    private ProjTemplateIF projTemplateIF;
    @Autowired
    private UserDaoIF userDao;
    @Autowired
    private CompanyDaoIF companyDao;

    public ProjectTemplateWSIF() {
        super();
    }

    /**
     * Returns the first user of type 1, falls back to the first user in the list, and gives null
     * only when the company has no users. For example, types 2, 1, 1 pick the second user, and
     * types 2, 3 pick the first.
     */
    private User maybeGetAdminUser(Company company) {
        List<User> users = userDao.loadAllUsersByCompanyKey(company.getCompanyKey());
        for (User u : users) {
            // user type 1 is the admin user
            if (u.getUserType() == 1) {
                return u;
            }
        }
        return users.size() == 0 ? null : users.get(0);
    }

    private void recreateProjectTemplates(Company company, WebContext cont) throws ServerException {
        _cat.info("createProjectTemplates for company: {}({})", company.getCompanyName(), company.getCompanyKey());
        User adminUser = maybeGetAdminUser(company);
        if (adminUser == null) {
            _cat.error("cannot find admin user for company: {}({})", company.getCompanyName(), company.getCompanyKey());
            return;
        }
        // Set before the loop, so every updateProjectTemplate call for this company sees the same
        // acting user.
        cont.put("User", adminUser);
        List<ProjTemplate> templates = projTemplateIF.loadProjTemplates(company);

        // Built once per company and passed unchanged to every template: all required documents
        // and all topics flagged "Y", udaset "0".
        FormSetting fs = new FormSetting();
        fs.put("all_required_doc", "Y");
        fs.put("all_topics", "Y");
        fs.put("udaset", "0");
        for (ProjTemplate tpl : templates) {
            int projObjKey = tpl.getProjObjKey();
            _cat.info("create new project template for {}: project: {}", tpl.getTemplateKey(), projObjKey);
            // The per-template try keeps one bad project from stopping the rest; the error is
            // logged with its projObjKey.
            try {
                Project project = projectIF.getProject(company, projObjKey);
                projTemplateIF.updateProjectTemplate(project, company, fs, cont);
            } catch (Exception ex) {
                _cat.error("Fail to create new project template for " + projObjKey, ex);
            }
        }
    }
    /**
     * Answers "success" even when single templates failed or no user was found, because those
     * cases are handled inside recreateProjectTemplates without throwing.
     */
    public String recreateNewProjectTemplatesForCompany(String securityToken, int companyKey) {
        _cat.info("createNewProjectTemplatesForCompany");
        if (checkSecurity(securityToken) < 0) {
            _cat.warn("check Security is failed");
            return "invalid security token";
        }
        try {
            Broker broker = Broker.getBroker();
            WebContext cont = new WebContext(broker);
            cont.put("AppConstants", AppConstants.getInstance());

            // If findCompany yields null, the first use of company in recreateProjectTemplates
            // throws and the catch below reports failure.
            Company company = companyIF.findCompany(companyKey);
            recreateProjectTemplates(company, cont);
            return "success";
        } catch (Exception ex) {
            _cat.error("fail to create new project templates for company: " + companyKey, ex);
            return "fail to get create new project templates";
        }
    }
    public String recreateProjectTemplates(String securityToken) {
        _cat.info("createNewProjectTemplates");
        if (checkSecurity(securityToken) < 0) {
            _cat.warn("check Security is failed");
            return "invalid security token";
        }
        // Loaded outside the try, so an exception here reaches the caller instead of becoming a
        // status string.
        List<Company> companies = companyDao.loadCompanies();
        try {
            // One context serves every company; its "User" entry is overwritten per company, and a
            // company with no users is skipped before that entry is touched.
            Broker broker = Broker.getBroker();
            WebContext cont = new WebContext(broker);
            cont.put("AppConstants", AppConstants.getInstance());

            for (Company company : companies) {
                recreateProjectTemplates(company, cont);
            }
            return "success";
        } catch (Exception ex) {
            _cat.error("fail to create new project templates", ex);
            return "fail to get create new project templates";
        }
    }
}
