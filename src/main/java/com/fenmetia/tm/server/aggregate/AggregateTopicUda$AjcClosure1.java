/*
 * Resumes the batch topic-aggregate update body for AspectJ around advice: the constructor holds
 * the intercepted call's arguments as AroundClosure state, and run replays them in slot order.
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

public class AggregateTopicUda$AjcClosure1 extends AroundClosure { public AggregateTopicUda$AjcClosure1(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Slots 0 and 1 are both cast to AggregateTopicUda and slot 12 is the JoinPoint; a slot holding
// another type throws ClassCastException here.
AggregateTopicUda.doUpdateTopicAggregateBatch_aroundBody0((AggregateTopicUda )state[0], (AggregateTopicUda )state[1], (Company )state[2], (ProjectBase )state[3], (List)state[4], (List)state[5], (LinkedList)state[6], (LinkedHashMap)state[7], (LinkedHashMap)state[8], (LinkedHashMap)state[9], (Map)state[10], (Set)state[11], (JoinPoint)state[12]);
return null;
}}
