/*
 * Resumes the single-map topic-aggregate update body for around advice from stored AroundClosure
 * state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AggregateTopicUda$AjcClosure21 extends AroundClosure { public AggregateTopicUda$AjcClosure21(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Slots 0 and 1 both become AggregateTopicUda; project, company and the map follow, with the
// JoinPoint last.
AggregateTopicUda.doUpdateTopicAggregate_aroundBody20((AggregateTopicUda )state[0], (AggregateTopicUda )state[1], (ProjectBase )state[2], (Company )state[3], (Map)state[4], (JoinPoint)state[5]);
return null;
}}
