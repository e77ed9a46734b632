/*
 * Rebuilds the aggregated UDA values of one project: task aggregation always runs, then topic
 * aggregation runs as well when the data type asks for it.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;

public class AggregateUda {
    public AggregateUda() {
    }

    /**
     * Before each pass, the cached objects of the project are dropped and the project is fetched
     * again, so each pass starts from a fresh load rather than a stale cached copy.
     */
    public static void refreshAllAggregatedUda(ProjectIF projectIF, Company company, User user, int projectKey, int dataType) throws ValidationException, ServerException {
        projectIF.removeCachedObjectsOfProject(company, projectKey);
        Project project = projectIF.getProject(company, projectKey);
        AggregateTaskUda agTaskUda = new AggregateTaskUda();
        agTaskUda.refreshAllAggregatedUdaMain(company, project, user);
        // Only -1 and 1 trigger the topic pass; for example, the batch helper passes 0, so it
        // refreshes task aggregates only.
        if(dataType == -1 || dataType == 1) {
            projectIF.removeCachedObjectsOfProject(company, projectKey);
            project = projectIF.getProject(company, projectKey);
            AggregateTopicUda agTopicUda = new AggregateTopicUda();
            // the topic refresh runs through the transaction retry aspect
            agTopicUda.refreshAllTopicAggregateMain(project, company);
        }
    }
}
