package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AggregateUda {
    private static JoinPoint.StaticPart refreshAllTopicAggregateMainStaticPart;

    static {
        initJoinPoints();
    }

    public AggregateUda() {
    }

    /**
     * Task aggregates are always refreshed; topic aggregates only when dataType is -1 or 1. Any
     * throwable, checked or not, propagates unchanged.
     */
    public static void refreshAllAggregatedUda(ProjectIF projectIF, Company company, User user, int projectKey, int dataType) throws ValidationException, ServerException {
        try {
            // The project's cached objects are cleared before each reload so the next pass reads
            // current data rather than the cached copy.
            projectIF.removeCachedObjectsOfProject(company, projectKey);
            Project project = projectIF.getProject(company, projectKey);
            AggregateTaskUda agTaskUda = new AggregateTaskUda();
            agTaskUda.refreshAllAggregatedUdaMain(company, project, user);
            if(dataType == -1 || dataType == 1) {
                // Cleared again because the task refresh above may have changed what the topic
                // refresh reads.
                projectIF.removeCachedObjectsOfProject(company, projectKey);
                project = projectIF.getProject(company, projectKey);
                AggregateTopicUda agTopicUda = new AggregateTopicUda();
                // the topic refresh runs through the transaction retry aspect
                JoinPoint joinPoint = Factory.makeJP(refreshAllTopicAggregateMainStaticPart, null, agTopicUda, project, company);
                TransRetryAspect aspect = TransRetryAspect.aspectOf();
                // Slot order must match what AggregateUda$AjcClosure1.run reads: receiver,
                // project, company, join point.
                Object[] closureState = new Object[4];
                closureState[0] = agTopicUda;
                closureState[1] = project;
                closureState[2] = company;
                closureState[3] = joinPoint;
                aspect.annoteAboveMethod(new AggregateUda$AjcClosure1(closureState).linkClosureAndJoinPoint(16));
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Runs when the advice proceeds through AggregateUda$AjcClosure1; joinPoint is not used here.
     */
    static final void refreshAllTopicAggregateMainBody(AggregateTopicUda agTopicUda, Project proj, Company company, JoinPoint joinPoint) {
        try {
            agTopicUda.refreshAllTopicAggregateMain(proj, company);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AggregateUda.java", AggregateUda.class);
        // The signature strings must match refreshAllTopicAggregateMain's declared parameter types
        // and names, or the join point describes a different method.
        refreshAllTopicAggregateMainStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "refreshAllTopicAggregateMain",
                "com.fenmetia.tm.server.aggregate.AggregateTopicUda", "com.fenmetia.tm.data.Project:com.fenmetia.tm.data.Company",
                "proj:company", "com.fenmetia.framework.common.ServerException", "void"), 32);
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
