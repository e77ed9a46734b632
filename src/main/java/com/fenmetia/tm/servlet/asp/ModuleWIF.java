/*
 * Answers "check_module" by testing whether the company and user may open the module named in the
 * "module" form field. If they may, the session is registered under that module in the virtual
 * session. An unknown name, an empty field or denied access produces a forbidden response with a
 * localized warning. A concurrent-user limit violation instead produces a forbidden response that
 * names the module.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.ConcurrentUserLimitViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class ModuleWIF {
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private LicenseIF licenseIF;

    @Autowired
    private VirtualSession session;

    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("check_module", this::checkModule);
    }

    /**
     * On success nothing is written to the response here, and only the two failure paths write
     * forbidden messages.
     */
    private void checkModule(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());

        // A missing field becomes "", which matches no case and so leads to the forbidden
        // response.
        String module = fs.getValue("module", "");
        // Stays true unless a case grants access, and the finally block reads it to decide the
        // generic denial.
        boolean noModule = true;

        try {
            switch (module) {
                case "ePm":
                case "eKban":
                    // Access is granted if any of three things holds: the company has PM and the
                    // user may use ePm; or the company has the AM module; or the user may use
                    // eKban. For example, a user with eKban access in a company without PM still
                    // passes.
                    if ((company.hasPMModule() && user.canAccessEpm()) || company.hasAMModule() || user.canAccessEKban()) {
                        noModule = false;
                        // Both names are tracked under the single ePm module, and this combined
                        // label is what a limit violation message shows.
                        module = "ePm,eKban";
                        session.maintainSessionTrackingTable(company, user, domain.getDomainID(), cont.getRequest().getSession(), VirtualSession.Module.ePm);
                    }
                    break;
                case "eWorksheet":
                    if (company.hasWMModule() && user.canAccessEWorksheet()) {
                        noModule = false;
                        session.maintainSessionTrackingTable(company, user, domain.getDomainID(), cont.getRequest().getSession(), VirtualSession.Module.eWorksheet);
                    }
                    break;
                case "ezDoc":
                    if (company.hasDMModule() && user.canAccessEzDoc()) {
                        noModule = false;
                        session.maintainSessionTrackingTable(company, user, domain.getDomainID(), cont.getRequest().getSession(), VirtualSession.Module.ezDoc);
                    }
                    break;
                case "DocEx":
                    if (company.hasDocDeliveryModule() && user.canAccessDocEx()) {
                        noModule = false;
                        session.maintainSessionTrackingTable(company, user, domain.getDomainID(), cont.getRequest().getSession(), VirtualSession.Module.DocEx);
                    }
                    break;
                case "ezClock":
                    if (company.hasAttendanceModule() && user.canAccessEzClock()) {
                        noModule = false;
                        session.maintainSessionTrackingTable(company, user, domain.getDomainID(), cont.getRequest().getSession(), VirtualSession.Module.ezClock);
                    }
                    break;
                case "meeting":
                    if (company.hasMeetingModule() && user.canAccessMeeting()) {
                        noModule = false;
                        session.maintainSessionTrackingTable(company, user, domain.getDomainID(), cont.getRequest().getSession(), VirtualSession.Module.meeting);
                    }
                    break;
            }
        } catch (ConcurrentUserLimitViolationServerException ex) {
            TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.concurrent_module_user_limit_violation").replace("{module_name}", module));
            return;
        } finally {
            // unknown or inaccessible module
            if (noModule) {
                TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.warning.module_can_access"));
            }
        }


    }

}
