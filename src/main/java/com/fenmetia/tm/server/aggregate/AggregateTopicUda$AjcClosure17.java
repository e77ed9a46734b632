/*
 * Resumes the batch aggregate update body that takes company, project, two lists, a LinkedList,
 * three LinkedHashMaps, a Map and a Set, from stored AroundClosure state.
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

public class AggregateTopicUda$AjcClosure17 extends AroundClosure { public AggregateTopicUda$AjcClosure17(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// The receiver comes from run's args[0], so state[0] is skipped and the JoinPoint sits in slot 11.
AggregateTopicUda.doUpdateTopicAggregateBatch_aroundBody16((AggregateTopicUda)args[0], (Company )state[1], (ProjectBase )state[2], (List)state[3], (List)state[4], (LinkedList)state[5], (LinkedHashMap)state[6], (LinkedHashMap)state[7], (LinkedHashMap)state[8], (Map)state[9], (Set)state[10], (JoinPoint)state[11]);
return null;
}}
