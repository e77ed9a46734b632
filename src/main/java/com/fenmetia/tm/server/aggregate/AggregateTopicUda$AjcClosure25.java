/*
 * Resumes the same per-topic aggregation body as its sibling closure, taking the receiver and all
 * other values from stored AroundClosure state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AggregateTopicUda$AjcClosure25 extends AroundClosure { public AggregateTopicUda$AjcClosure25(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Slot 4 unboxes to int and slots 5 and 6 to boolean through Conversions before the static body is
// called.
AggregateTopicUda.aggregatedByTopicAggregateUdaMain_aroundBody24((AggregateTopicUda )state[0], (Project )state[1], (TopicBase )state[2], (Company )state[3], Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
return null;
}}
