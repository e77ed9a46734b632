/*
 * Serves the user's own account pages: viewing the profile, editing it, saving edits, and the
 * password-change form and its submission. Every handler first calls
 * `ProjectPath.getCachedProjectPath` with false and reads the company and user from the context.
 * The save handlers pass the request form to UserIF. On a ValidationException they put the
 * messages and the submitted form back in the context and show the form again. On success they
 * show a done message with a continue button that leads to "admin".
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.Resource;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MyAccount {

    private Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    private Application app;

    @Autowired
    private VirtualSession session;

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private ResourceIF _resourceIF = null;
    @Autowired
    private DocIF _docIF = null;
    @Autowired
    private UserIF userIF = null;

    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("my_view", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewMyProfile(cont);
            }
        });

        rm.registerProcessRequest("my_update", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateMyProfile(cont);
            }
        });

        rm.registerProcessRequest("my_do_update", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateMyProfile(cont);
            }
        });

        rm.registerProcessRequest("my_passwd", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                changeMyPasswd(cont);
            }
        });

        rm.registerProcessRequest("my_do_passwd", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doChangeMyPasswd(cont);
            }
        });
    }

    /**
     * Lists the user's human resources by company key and user key, and adds the document server
     * details only when the company has the distributed doc service module.
     */
    private void viewMyProfile(WebContext cont) throws ServerException {
        ProjectPath.getCachedProjectPath(cont, session, false);

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        List<Resource> humanResourceList = _resourceIF.getHumanResourcesByUserKey(company.getCompanyKey(), user.getUserKey());
        if (company.hasDistributedDocServiceModule()) {
            // "hasDocServer" is put only when the module exists, so templates see it as absent,
            // not false, otherwise.
            cont.put("hasDocServer", company.hasDistributedDocServiceModule());
            // The server is looked up by the user's own doc server ID.
            DocServer docServer = _docIF.loadDocServerByServerId(company, user.getDocServerId());
            cont.put("docServer", docServer);
        }
        cont.put("humanResourceList", humanResourceList);

        TMWMUtil.setDisplay(cont, null, "admin", "my_view");
    }

    /**
     * Fills an empty form setting from the current user and places it in the context, so the edit
     * form starts with the stored values.
     */
    private void updateMyProfile(WebContext cont) throws ServerException {
        ProjectPath.getCachedProjectPath(cont, session, false);

        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>();

        TMWMUtil.setFormSetting(cont, fs);
        user.toFormSetting(fs);

        TMWMUtil.setDisplay(cont, null, "admin", "my_update");
    }

    /**
     * Handles the save: the submitted form, with "user_id" set from the signed-in user, is passed
     * to UserIF.updateMyAccount.
     */
    private void doUpdateMyProfile(WebContext cont) throws ServerException {
        ProjectPath.getCachedProjectPath(cont, session, false);

        FormSetting fs = new FormSetting<>(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        fs.put("user_id", user.getUserID());

        try {
            userIF.updateMyAccount(company, user, fs);

            TMWMUtil.setDoneMessage(cont, "msg.done.my_update");
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "admin", null, null);

            // Passing null as the template name shows the done message set just above rather than
            // a specific page.
            TMWMUtil.setDisplay(cont, null, "admin", null);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            // The submitted values are placed back in the context so the re-shown form keeps what
            // the user typed.
            TMWMUtil.setFormSetting(cont, fs);

            TMWMUtil.setDisplay(cont, null, "admin", "my_update");
        }
    }

    /**
     * Sets "ajaxPage" only when the user's reset-password flag is exactly "N", and leaves it unset
     * for any other value.
     */
    private void changeMyPasswd(WebContext cont) throws ServerException {
        ProjectPath.getCachedProjectPath(cont, session, false);

        User user = TMWMUtil.getUser(cont);
        if (user.getResetPasswd().equals("N")) {
            cont.put("ajaxPage", true);
        }
        TMWMUtil.setDisplay(cont, null, "admin", "my_passwd");
    }

    /**
     * The form setting is put in the context before the attempt, so a failed change can re-show
     * the form with the entered values.
     */
    private void doChangeMyPasswd(WebContext cont) throws ServerException {
        ProjectPath.getCachedProjectPath(cont, session, false);

        FormSetting fs = new FormSetting<>(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        TMWMUtil.setFormSetting(cont, fs);

        try {
            // The user key passed is the signed-in user's own, so this handler only ever changes
            // that user's password.
            userIF.changePassword(user, company, user.getUserKey(), fs);

            TMWMUtil.setDoneMessage(cont, "msg.done.my_passwd");
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "admin", null, null);

            TMWMUtil.setDisplay(cont, null, "admin", null);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());

            // Reuses the form handler to show the page again, which also runs its project path and
            // "ajaxPage" steps.
            changeMyPasswd(cont);
        }
    }
}
