/*
 * Controls access to the meeting pages. Three request names share one handler, and it runs in this
 * order: check that the company's license includes the meeting module, check that the user may
 * access meetings, then register the session under the meeting module. When registration hits a
 * concurrent-user limit, the user gets a forbidden response with a localized message instead of
 * the page. The settings request also requires an admin or meeting-admin user before it reaches
 * the same handler.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ConcurrentUserLimitViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.license.LicenseKey;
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
public class MeetingWIF {
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private LicenseIF licenseIF;
    @Autowired
    private VirtualSession session;

    /**
     * "meeting_management", "_main" and "_todo" all render the same page through one handler, and
     * only "_setting" adds a permission check.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("meeting_management", this::meetingManagement);
        rm.registerProcessRequest("meeting_management_main", this::meetingManagement);
        rm.registerProcessRequest("meeting_management_todo", this::meetingManagement);
        rm.registerProcessRequest("meeting_management_setting", this::meetingManagementSetting);
    }

    /**
     * Throws AccessViolationServerException("no license") when the company's license key lacks the
     * meeting module, and returns normally otherwise.
     */
    private void checkLicense(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        LicenseKey licenseKey = licenseIF.getLicenseKey(company);

        if (!licenseKey.hasMeetingModule()) {
            throw new AccessViolationServerException("no license");
        }
    }

    /**
     * Passes if the user is either an admin or a meeting admin, and otherwise throws with the user
     * key in the message.
     */
    private void checkUserPermission(WebContext cont) throws AccessViolationServerException {
        User user = TMWMUtil.getUser(cont);

        if (!user.isAdmin() && !user.isMeetingAdmin()) {
            throw new AccessViolationServerException(String.format("user %s has no permission to access this page", user.getUserKey()));
        }
    }

    /**
     * A missing license stops the request with an exception, while a user without meeting access
     * gets a forbidden response rather than an exception.
     */
    private void meetingManagement(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        CtuResourceBundle rb = user.getResourceBundle();

        checkLicense(cont);

        if (user.canAccessMeeting()) {
            try {
                // The template is selected only after tracking succeeds, so a limit violation
                // skips the display call entirely.
                session.maintainSessionTrackingTable(company, user, domain.getDomainID(), cont.getRequest().getSession(), VirtualSession.Module.meeting);
                TMWMUtil.setDisplay(cont, null, "meeting_management", "meeting_management");
            } catch (ConcurrentUserLimitViolationServerException ex) {
                // The localized message has its "{module_name}" placeholder replaced with the
                // literal "meeting".
                TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.concurrent_module_user_limit_violation").replace("{module_name}", "meeting"));
            }
        } else {
            TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.warning.module_can_access"));
        }
    }

    /**
     * The license is checked before user permissions, so a company without the module sees "no
     * license" whatever the user's role.
     */
    private void meetingManagementSetting(WebContext cont) throws ServerException, SkipTemplateException {
        checkLicense(cont);
        checkUserPermission(cont);

        meetingManagement(cont);
    }
}
