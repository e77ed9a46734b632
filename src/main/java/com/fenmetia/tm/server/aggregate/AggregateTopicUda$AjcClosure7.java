/*
 * Wraps AggregateTopicUda.refreshAllTopicAggregateMain_aroundBody6 in an AspectJ AroundClosure so
 * advice can proceed into that body with its captured arguments.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AggregateTopicUda$AjcClosure7 extends AroundClosure {

    public AggregateTopicUda$AjcClosure7(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The captured state must hold the target, project, company and join point, in that order;
        // run always returns null.
        AggregateTopicUda.refreshAllTopicAggregateMain_aroundBody6((AggregateTopicUda)state[0], (Project)state[1], (Company)state[2], (JoinPoint)state[3]);
        return null;
    }
}
