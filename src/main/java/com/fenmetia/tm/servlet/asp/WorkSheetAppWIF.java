/*
 * Registers four request names with the "ASP" request dispatch manager and serves them with the
 * methods below. "worksheet" redirects to "worksheet_application", which shares its handler with
 * "worksheet_overview". That handler checks the company's module flag and the user's eWorksheet
 * access, records the session in the tracking table and picks the display. "wsa_view_worksheet"
 * resolves the project path from the request form, resets the worksheet team, checks permission
 * and fills the template context. Every handler reads company and user from the context through
 * TMWMUtil and works through the injected session and service beans.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.ConcurrentUserLimitViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class WorkSheetAppWIF {

    private final Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private VirtualSession session;

    @Autowired
    private UserIF userIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private WorkSheetIF workSheetIF;

    @Autowired
    private ResourceIF resourceIF;

    @Autowired
    private MasterDataIF masterDataIF;

    /**
     * Runs once, after all autowired fields are set, so rm is available here; requests under these
     * names reach this class only after this registration.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("worksheet", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                viewWorkSheetApp(cont);
            }
        });

        rm.registerProcessRequest("worksheet_application", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                worksheetApplication(cont);
            }
        });

        rm.registerProcessRequest("wsa_view_worksheet", this::viewWorkSheet);
        // Maps to the same handler as "worksheet_application", so both names get identical checks
        // and display.
        rm.registerProcessRequest("worksheet_overview", this::worksheetApplication);
    }

    private void viewWorkSheetApp(final WebContext cont) throws ServerException, SkipTemplateException {
        // Hands the context to the handler registered under "worksheet_application", so
        // "worksheet" has no logic of its own.
        rm.redirectRequest(cont, "worksheet_application");
    }

    /**
     * Declares only SkipTemplateException because the concurrent-limit server exception is caught
     * below.
     */
    private void worksheetApplication(WebContext cont) throws SkipTemplateException {
        final Company company = TMWMUtil.getCompany(cont);
        final User user = TMWMUtil.getUser(cont);
        final Domain domain = TMWMUtil.getDomain(cont);
        // Fetched before the checks because both forbidden responses below need localized text.
        final CtuResourceBundle rb = user.getResourceBundle();

        // Checked before user access, so a company without this module gets the warning page
        // rather than a forbidden response.
        if (!company.hasWMModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        if (user.canAccessEWorksheet()) {
            try {
                // The display on the next line is set only if tracking succeeds; the concurrent
                // user limit exception skips it and sends a forbidden response instead.
                session.maintainSessionTrackingTable(company, user, domain.getDomainID(), cont.getRequest().getSession(),
                        VirtualSession.Module.eWorksheet);
                TMWMUtil.setDisplay(cont, null, "worksheet_overview", "worksheet_application");
            }
            catch (ConcurrentUserLimitViolationServerException ex) {
                // The message's {module_name} placeholder is filled with the literal "eWorksheet".
                TMWMUtil.responseForbiddenWithMsg(cont,
                        rb.getString("msg.concurrent_module_user_limit_violation").replace("{module_name}", "eWorksheet"));
            }
        }
        else {
            TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.warning.module_can_access"));
        }
    }

    private void viewWorkSheet(WebContext cont) throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        if (!company.hasWMModule()) {
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
            return;
        }

        FormSetting<?> fs = new FormSetting<Object>(cont.getRequest());

        // Derives the worksheet and the user's project role from the request form and session; the
        // worksheet key it yields drives the team reset just after.
        ProjectPath pp = workSheetIF.computeProjectPath(cont, session, fs, true);

        // Runs before the team is read below, for the worksheet key taken from the path.
        this.workSheetIF.resetWorkSheetTeamByWSKey(company, pp.getWorkSheetObjKey());

        WorkSheet workSheet = pp.getWorkSheet();
        ProjTeam projTeam = workSheet.getProjTeam();
        // May be null, which the access check below allows for.
        UserProjRole userRole = projTeam.getUserProjRole(user.getUserKey());

        // Any one of three grants suffices: super user, a team role that can manage, or the
        // worksheet's enabled flag; e.g. a user with no role on the team still passes if the flag
        // is set.
        if (user.isSuperUser() || (userRole != null && userRole.canManage())
                || workSheet.getWorkSheetBase().isWorkSheetEnabledFlag()) {

            // Defaults to 0 when "uda_set" is absent.
            final int UDA_SET = fs.getInt("uda_set", 0);
            cont.put("SelectedUdaSet", UDA_SET);
            cont.put("UserProjRole", pp.getUserProjRole());
            cont.put("issueParentObjKey", fs.getInt("parent_key", 0));

            User projOwner = new User();
            // -1 when the parameter is absent; containsKey below tells absent from present, so
            // wsaKey=0 counts as present but loads no owner.
            final int WSAKEY = fs.getInt("wsaKey", -1);

            if (fs.containsKey("wsaKey")) {
                if (WSAKEY > 0) {
                    // The owner key comes from the worksheet base, not from the wsaKey value,
                    // which only gates this lookup.
                    projOwner = userIF.getUserByUserKey(company,
                            workSheet.getWorkSheetBase().getWorkSheetOwnerKey());
                    cont.put("ProjOwner", projOwner);
                    cont.put("ProjTeam", workSheet.getProjTeam());
                }

                // Runs whenever wsaKey is present, whatever its value.
                resourceIF.putAllOfOBS(cont, true, false);
            }

            // Called even when wsaKey is absent, in which case -1 is passed.
            cont.put("userSelection", resourceIF.getWorkSheetMembers(company, user, WSAKEY));

            TMWMUtil.setDisplay(cont, null, "wsa_view_worksheet", "worksheet_application");
        }
        else {
            // Denied users see the same warning page as a company without the module.
            TMWMUtil.setWarning(cont, "msg.access_violation");
            TMWMUtil.setDisplay(cont, null, null, "warning");
        }
    }
}
