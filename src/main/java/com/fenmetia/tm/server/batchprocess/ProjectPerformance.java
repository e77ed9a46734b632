/*
 * A Helper that refreshes project performance statistics for one project, limited to the task keys
 * given to the constructor. The service beans are fetched from the application context when the
 * object is created. doHelp loads the company and then the project, and passes both with
 * taskObjKeys to ProjPerformance.refreshProj. If either lookup fails, the failure is logged and no
 * refresh takes place.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Refresh project performance
 * 
 */
public class ProjectPerformance implements Helper
{

    private Logger _cat = LoggerFactory.getLogger(this.getClass());

    /**
     * Field initialisers run in declaration order, so ctx must be declared before the two getBean
     * calls that use it.
     */
    private ApplicationContext ctx = AppUtil.getApplicationContext();
    private CompanyIF companyIF = ctx.getBean(CompanyIF.class);
    private ProjectIF projectIF = ctx.getBean(ProjectIF.class);

    private int companyKey;
    private int projObjKey;

    protected List<Integer> taskObjKeys;

    public ProjectPerformance(int companyKey, int projObjKey, List<Integer> taskObjKeys)
        throws ServerException
    {
        this.companyKey = companyKey;
        this.projObjKey = projObjKey;

        this.taskObjKeys = taskObjKeys;
    }

    public void doHelp()
    {
        _cat.debug("Prepare projPerformance, projObjKey : " + projObjKey);
        Company company = null;
        Project proj = null;

        try
        {
            company = companyIF.findCompany(companyKey);
            proj = projectIF.getProject(company, projObjKey);
        }
        catch (ServerException se)
        {
            // The failure is only logged; callers of doHelp receive no exception and cannot tell
            // that the refresh was skipped.
            _cat.warn("get Company/Project/User failed! " + se);
            return;
        }

        ProjPerformance.refreshProj(company, proj, false,taskObjKeys);
    }

}
