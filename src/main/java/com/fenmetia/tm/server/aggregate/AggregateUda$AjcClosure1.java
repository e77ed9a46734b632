/*
 * Lets AspectJ advice proceed into AggregateUda.refreshAllTopicAggregateMainBody, replaying the
 * AggregateTopicUda target, project, company and join point held in the closure state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AggregateUda$AjcClosure1 extends AroundClosure {

    public AggregateUda$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot order must match the four parameters exactly, or the casts fail with
        // ClassCastException.
        AggregateUda.refreshAllTopicAggregateMainBody((AggregateTopicUda)state[0], (Project)state[1], (Company)state[2], (JoinPoint)state[3]);
        return null;
    }
}
