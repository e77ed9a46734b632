/*
 * Resumes the single-map aggregate update body, taking the receiver from run's args and the rest
 * from stored state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AggregateTopicUda$AjcClosure29 extends AroundClosure { public AggregateTopicUda$AjcClosure29(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// state[0] is skipped because args[0] supplies the receiver; slots 1 to 4 follow the body's
// parameter order.
AggregateTopicUda.doUpdateTopicAggregate_aroundBody28((AggregateTopicUda)args[0], (ProjectBase )state[1], (Company )state[2], (Map)state[3], (JoinPoint)state[4]);
return null;
}}
