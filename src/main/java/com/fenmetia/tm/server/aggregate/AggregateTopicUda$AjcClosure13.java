/*
 * Resumes the same six-parameter batch aggregate update body as its sibling closure, replaying
 * every stored argument from AroundClosure state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import java.util.LinkedHashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AggregateTopicUda$AjcClosure13 extends AroundClosure { public AggregateTopicUda$AjcClosure13(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// The receiver is read from state[0] rather than from run's args, alongside project, company, map,
// list and the JoinPoint.
AggregateTopicUda.doUpdateTopicAggregateBatch_aroundBody12((AggregateTopicUda )state[0], (ProjectBase )state[1], (Company )state[2], (LinkedHashMap)state[3], (List)state[4], (JoinPoint)state[5]);
return null;
}}
