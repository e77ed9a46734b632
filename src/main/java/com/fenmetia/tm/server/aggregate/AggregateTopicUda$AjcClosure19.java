/*
 * Resumes the same twelve-parameter batch aggregate update body as the args-based closure, but
 * every value, receiver included, comes from stored AroundClosure state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AggregateTopicUda$AjcClosure19 extends AroundClosure { public AggregateTopicUda$AjcClosure19(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Slot order must match the body's parameter order exactly: a slot cast to the wrong collection
// type throws ClassCastException.
AggregateTopicUda.doUpdateTopicAggregateBatch_aroundBody18((AggregateTopicUda )state[0], (Company )state[1], (ProjectBase )state[2], (List)state[3], (List)state[4], (LinkedList)state[5], (LinkedHashMap)state[6], (LinkedHashMap)state[7], (LinkedHashMap)state[8], (Map)state[9], (Set)state[10], (JoinPoint)state[11]);
return null;
}}
