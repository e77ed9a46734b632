/*
 * Serves the "p_kanban" request: it works out the current project from the request and session,
 * then places the project path, the project's team members and the signed-in user's role in the
 * template context. Finally it selects the "p_kanban" template. Registration happens once, after
 * Spring injects the dispatch manager, so the handler exists only once `rm` is set.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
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
public class KanbanWIF {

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

    /**
     * Runs after injection, because `rm` must be set before the request name can be bound to its
     * handler.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("p_kanban", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                kanban(cont);
            }
        });
    }

    /**
     * Builds the whole Kanban page context from the company and user already stored in the
     * context, plus the form values of the current request.
     */
    private void kanban(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());

        // The project is resolved first because the team lookup and the role calculation below
        // both read from it.
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        Project project = pp.getProject();
        // Members come from a fresh team lookup keyed by the project's object key and the company.
        List<ProjMember> members = projectIF.getProjTeam(company, project.getProjObjKey()).getProjMembers();

        cont.put("ProjectPath", pp);
        cont.put("ProjMembers", members);

        // The role is computed from the project's own base and team together with the signed-in
        // user, and templates can read it as "UserProjRole".
        UserProjRole role = projectIF.computeUserProjRole(project.getProjBase(), project.getProjTeam(), user);
        cont.put("UserProjRole", role);

        TMWMUtil.setDisplay(cont, null, "p_kanban", "p_kanban");
    }
}
