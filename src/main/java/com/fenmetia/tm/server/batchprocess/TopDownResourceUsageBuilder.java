/*
 * A Helper that copies resource usage top-down to new subtasks for one version of a project. The
 * company and the given project version are loaded only when doHelp runs, using service beans
 * fetched from the application context at construction. The copy runs only when the company has
 * the RM module and the project has resources enabled. A lookup failure is logged rather than
 * thrown.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.resource.TopDownResourceUsageLauncher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class TopDownResourceUsageBuilder implements Helper
{

    private Logger _cat = LoggerFactory.getLogger(this.getClass());

    /**
     * Field initialisers run in declaration order, so ctx must be declared before the getBean
     * calls that depend on it.
     */
    private ApplicationContext ctx = AppUtil.getApplicationContext();
    private CompanyIF companyIF = ctx.getBean(CompanyIF.class);
    private ProjectIF projectIF = ctx.getBean(ProjectIF.class);

    private int companyKey;
    private int projObjKey;
    private int projVersion;

    public TopDownResourceUsageBuilder(int companyKey, int projObjKey, int projVersion)
        throws ServerException
    {
        this.companyKey = companyKey;
        this.projObjKey = projObjKey;
        this.projVersion = projVersion;
    }

    public void doHelp()
    {
        _cat.debug("TopDownResourceUsageLauncher, projObjKey : " + projObjKey);
        try
        {
            Company company = companyIF.findCompany(companyKey);
            Project proj = projectIF.getProject(company, projObjKey, projVersion);

            // Both conditions are required; if either is false, doHelp finishes without doing
            // anything and without logging.
            if (company.hasRMModule() && proj.getProjBase().isProjResourceEnabled())
            {
                TopDownResourceUsageLauncher launcher = new TopDownResourceUsageLauncher(company,
                    proj);
                launcher.topDownCloneResourceUsageToNewSubTask();
            }
        }
        catch (ServerException se)
        {
            // Errors from the lookups or the launcher are only logged, so callers of doHelp never
            // see them.
            _cat.warn("get Company/topDown ResourceUsage failed! " + se);
        }
    }

}
