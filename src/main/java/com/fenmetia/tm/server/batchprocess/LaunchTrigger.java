/*
 * Runs the configured triggers for a batch of changed tasks in one project. The constructor
 * records the company, project and user keys and the new and old task lists. It checks that the
 * two lists match in size when old tasks are given, and decides once whether the project has any
 * triggers. doHelp then loads the company, project and user and passes both task lists to the
 * trigger service, logging rather than throwing on failure.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UserIF;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class LaunchTrigger implements Helper {
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    /**
     * Services come from the application context when the object is built, so the context must be
     * ready before construction.
     */
    private ApplicationContext ctx = AppUtil.getApplicationContext();
    private TriggerIF triggerIF = ctx.getBean(TriggerIF.class);
    private CompanyIF companyIF = ctx.getBean(CompanyIF.class);
    private ProjectIF projectIF = ctx.getBean(ProjectIF.class);
    private UserIF userIF = ctx.getBean(UserIF.class);


    private final int companyKey;
    private final int projObjKey;
    private final int userKey;

    private final List<TaskBase> newTasks;
    private final List<TaskBase> oldTasks;

    /**
     * Decided once in init; triggers added after construction are not seen by doHelp.
     */
    private boolean needToLaunchTriggers = false;


    public LaunchTrigger(int companyKey, int projObjKey,int userKey, List<TaskBase> newTasks, List<TaskBase> oldTasks) throws ServerException {
        this.companyKey = companyKey;
        this.projObjKey = projObjKey;
        this.userKey = userKey;
        this.newTasks = newTasks;
        this.oldTasks = oldTasks;
        init();
    }

    private void init() throws ServerException {
        // Old tasks may be null or empty; otherwise they must match newTasks in size.
        if (oldTasks != null && ! oldTasks.isEmpty()) {
            if (oldTasks.size() != newTasks.size()) {
                throw new ServerException("oldTasks must have the same size of newTasks");
            }
        }


        List triggers = triggerIF.loadTriggerList(companyKey, projObjKey);
        if (triggers != null && triggers.size() > 0) {
            needToLaunchTriggers = true;
        }
    }


    @Override
    public void doHelp() {
        Company company = null;
        Project proj = null;
        User user = null;

        // Nothing is loaded when the project had no triggers at construction.
        if (! needToLaunchTriggers) {
            return;
        }

        try {
            company = companyIF.findCompany(companyKey);
            proj = projectIF.getProject(company, projObjKey);
            user = userIF.getUserByUserKey(company,userKey);
        } catch (ServerException se) {
            _cat.warn("get Company/Project/User failed! " + se);
            // Without the company, project and user the triggers cannot be passed, so the call
            // ends after logging.
            return;
        }
        try {
            triggerIF.passTriggers(newTasks, oldTasks, companyKey, proj, user);
        } catch (ServerException se) {
            _cat.warn("pass triggers failed! " + se);
        }
    }
}
