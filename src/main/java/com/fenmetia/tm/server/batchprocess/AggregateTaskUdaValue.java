/*
 * Runs the UDA aggregation of one project as a batch job step. It is built with company, project
 * and user keys and pulls its service beans from the Spring application context at construction.
 * When doHelp runs, it resolves the company and user from those keys, then asks AggregateUda to
 * refresh the aggregated values, logging rather than rethrowing any failure.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.aggregate.AggregateUda;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class AggregateTaskUdaValue implements Helper {
    private Logger _cat = LoggerFactory.getLogger(this.getClass());

    private ApplicationContext ctx;
    private CompanyIF companyIF;
    private ProjectIF projectIF;
    private UserIF userIF;

    /**
     * Keys fixed at construction, identifying the company, project and acting user the job works
     * on.
     */
    private final int companyKey;
    private final int projObjKey;
    private final int userKey;

    protected List<Integer> taskObjKeys;

    public AggregateTaskUdaValue(int compKey, int projObjKey, int userKey)
            throws ServerException {
        this.companyKey = compKey;
        this.projObjKey = projObjKey;
        this.userKey = userKey;

        // Beans are looked up immediately, so the application context must already be available
        // when this helper is constructed.
        init();
    }

    private void init() throws ServerException {
        ctx = AppUtil.getApplicationContext();
        companyIF = ctx.getBean(CompanyIF.class);

        projectIF = ctx.getBean(ProjectIF.class);
        userIF = ctx.getBean(UserIF.class);
    }

    /**
     * If the company or user lookup fails, the job logs a warning and stops without aggregating.
     */
    @Override
    public void doHelp() {
        _cat.debug("Aggregate Uda Value, projObjKey : " + projObjKey);
        Company company = null;
        User user = null;
        try {
            company = companyIF.findCompany(companyKey);
            user = userIF.getUserByUserKey(company, userKey);
        } catch (ServerException se) {
            _cat.warn("get Company/User failed! " + se);
            return;
        }
        try {
            // Data type 0 restricts the refresh to task aggregation; topic aggregation is skipped.
            AggregateUda.refreshAllAggregatedUda(projectIF, company, user, projObjKey, 0);
        } catch (ServerException e) {
            // Both failure kinds are only logged with the project key, so the caller of doHelp
            // never sees an exception.
            _cat.warn("Aggregate Uda Value failed!, projObjKey:" + projObjKey, e);
        } catch (ValidationException e) {
            _cat.warn("Aggregate Uda Value failed!, projObjKey:" + projObjKey, e);
        }
    }
}
