/*
 * Resumes the single-map aggregate update body entirely from stored state, receiver included.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AggregateTopicUda$AjcClosure31 extends AroundClosure { public AggregateTopicUda$AjcClosure31(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
AggregateTopicUda.doUpdateTopicAggregate_aroundBody30((AggregateTopicUda )state[0], (ProjectBase )state[1], (Company )state[2], (Map)state[3], (JoinPoint)state[4]);
// Returns null whatever the body does, so advice calling proceed through this closure receives
// null.
return null;
}}
