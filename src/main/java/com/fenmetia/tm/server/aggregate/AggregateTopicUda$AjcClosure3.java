/*
 * Resumes the six-parameter batch aggregate update body for around advice from stored
 * AroundClosure state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import java.util.LinkedHashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AggregateTopicUda$AjcClosure3 extends AroundClosure { public AggregateTopicUda$AjcClosure3(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Both state[0] and state[1] are cast to AggregateTopicUda, ahead of project, company, map, list
// and the JoinPoint.
AggregateTopicUda.doUpdateTopicAggregateBatch_aroundBody2((AggregateTopicUda )state[0], (AggregateTopicUda )state[1], (ProjectBase )state[2], (Company )state[3], (LinkedHashMap)state[4], (List)state[5], (JoinPoint)state[6]);
return null;
}}
