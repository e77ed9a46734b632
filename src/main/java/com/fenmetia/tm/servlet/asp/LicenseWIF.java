/*
 * Handles two license pages. "license_information_view" loads the company's license key and shows
 * it on the admin page, together with the domain name and a version resource bundle.
 * "invalid_license" only selects its template and adds nothing to the context. Both handlers are
 * registered once, after Spring injection, through the "ASP" dispatch manager.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class LicenseWIF {

    @Autowired
    private VirtualSession session;

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private LicenseIF _licenseIF;

    /**
     * Binds both request names to their handlers, and needs `rm` to be injected first.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("license_information_view", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                view_license_information(cont);
            }
        });

        rm.registerProcessRequest("invalid_license", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                invalid_license(cont);
            }
        });
    }

    /**
     * Collects the license details for the admin page: the domain name, the company's license key
     * and a "version" resource bundle for the default locale and the company.
     */
    private void view_license_information(WebContext cont) throws SkipTemplateException, ServerException {
        // The return value is not used, so the call is made only for its effect on the context or
        // session.
        ProjectPath.getCachedProjectPath(cont, session, false);
        Company company = TMWMUtil.getCompany(cont);
        LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);

        cont.put("Domain", TMWMUtil.getDomain(cont).getDomainName());
        cont.put("LicenseKey", _licenseKey);
        // The bundle uses the server's default locale rather than the user's language.
        cont.put("VersionRB", CtuResourceBundle.getCtuResourceBundle("version", Locale.getDefault(), company.getCompanyKey()));

        TMWMUtil.setDisplay(cont, null, "admin", "license_information_view");
    }

    /**
     * Renders a fixed page and puts nothing in the context, so the template must not depend on
     * other values.
     */
    private void invalid_license(WebContext cont) throws SkipTemplateException, ServerException {
        TMWMUtil.setDisplay(cont, null, "invalid_license", "invalid_license");

    }

}
