/*
 * Resumes the topic aggregate database write entirely from stored AroundClosure state, receiver
 * included.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AggregateTopicUda$AjcClosure35 extends AroundClosure { public AggregateTopicUda$AjcClosure35(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Slot 1 is unboxed to int by Conversions; slot 5 carries the JoinPoint passed as the body's last
// parameter.
AggregateTopicUda.updateTopicAggregateDB_aroundBody34((AggregateTopicUda )state[0], Conversions.intValue(state[1]), (ProjectBase )state[2], (TopicBase )state[3], (String[])state[4], (JoinPoint)state[5]);
return null;
}}
