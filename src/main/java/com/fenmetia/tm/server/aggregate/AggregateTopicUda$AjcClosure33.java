/*
 * Resumes the topic aggregate database write, with the receiver taken from run's args and the rest
 * from stored state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AggregateTopicUda$AjcClosure33 extends AroundClosure { public AggregateTopicUda$AjcClosure33(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// state[0] is skipped; slot 1 unboxes to int, and slot 4 must be a String array or the cast fails.
AggregateTopicUda.updateTopicAggregateDB_aroundBody32((AggregateTopicUda)args[0], Conversions.intValue(state[1]), (ProjectBase )state[2], (TopicBase )state[3], (String[])state[4], (JoinPoint)state[5]);
return null;
}}
