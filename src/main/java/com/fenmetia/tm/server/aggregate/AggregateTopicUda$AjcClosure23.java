/*
 * Resumes the main per-topic aggregation body for around advice, rebuilding its primitive
 * parameters from boxed AroundClosure state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AggregateTopicUda$AjcClosure23 extends AroundClosure { public AggregateTopicUda$AjcClosure23(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Conversions unboxes slot 4 to int and slots 5 and 6 to boolean, since an Object array holds them
// only boxed; the receiver comes from args[0].
AggregateTopicUda.aggregatedByTopicAggregateUdaMain_aroundBody22((AggregateTopicUda)args[0], (Project )state[1], (TopicBase )state[2], (Company )state[3], Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
return null;
}}
