/*
 * Resumes a six-parameter batch aggregate update body for around advice from the stored
 * AroundClosure state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import java.util.LinkedHashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AggregateTopicUda$AjcClosure11 extends AroundClosure { public AggregateTopicUda$AjcClosure11(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// The receiver comes from run's own args[0], not state[0], so the target handed to proceed is the
// one called.
AggregateTopicUda.doUpdateTopicAggregateBatch_aroundBody10((AggregateTopicUda)args[0], (ProjectBase )state[1], (Company )state[2], (LinkedHashMap)state[3], (List)state[4], (JoinPoint)state[5]);
return null;
}}
