/*
 * Resumes the full topic-aggregate refresh body, taking the receiver from run's args and project
 * and company from stored state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AggregateTopicUda$AjcClosure5 extends AroundClosure { public AggregateTopicUda$AjcClosure5(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
AggregateTopicUda.refreshAllTopicAggregateMain_aroundBody4((AggregateTopicUda)args[0], (Project )state[1], (Company )state[2], (JoinPoint)state[3]);
// Always null, so proceed through this closure yields null to the advice.
return null;
}}
