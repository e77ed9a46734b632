/*
 * Resumes the body that writes a topic's aggregate to the database, for around advice, from stored
 * AroundClosure state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AggregateTopicUda$AjcClosure27 extends AroundClosure { public AggregateTopicUda$AjcClosure27(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Slots 0 and 1 both become AggregateTopicUda, slot 2 unboxes to int, and slot 5 must hold a
// String array.
AggregateTopicUda.updateTopicAggregateDB_aroundBody26((AggregateTopicUda )state[0], (AggregateTopicUda )state[1], Conversions.intValue(state[2]), (ProjectBase )state[3], (TopicBase )state[4], (String[])state[5], (JoinPoint)state[6]);
return null;
}}
