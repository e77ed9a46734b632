/*
 * Wraps AggregateTopicUda.updateTopicAggregateDB_aroundBody8 in an AspectJ AroundClosure, letting
 * advice proceed into the body with the arguments captured at construction.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AggregateTopicUda$AjcClosure9 extends AroundClosure {

    public AggregateTopicUda$AjcClosure9(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state layout is two AggregateTopicUda slots, a boxed int unwrapped via Conversions,
        // the project, the topic, a String array and the join point; run ignores its own args and
        // returns null.
        AggregateTopicUda.updateTopicAggregateDB_aroundBody8((AggregateTopicUda)state[0], (AggregateTopicUda)state[1], Conversions.intValue(state[2]), (ProjectBase)state[3], (TopicBase)state[4], (String[])state[5], (JoinPoint)state[6]);
        return null;
    }
}
