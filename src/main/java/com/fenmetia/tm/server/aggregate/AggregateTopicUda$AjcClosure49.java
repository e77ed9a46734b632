/*
 * Resumes the project-level aggregated update body, taking the receiver from run's args[0] and the
 * remaining values from stored state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AggregateTopicUda$AjcClosure49 extends AroundClosure { public AggregateTopicUda$AjcClosure49(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// state[0] is skipped; slot 7 unboxes to boolean, slot 8 to int, and slot 9 is the JoinPoint.
AggregateTopicUda.updateAggregatedUdaOfProject_aroundBody48((AggregateTopicUda)args[0], (User )state[1], (FormSetting )state[2], (Company )state[3], (Project )state[4], (TopicBase )state[5], (String )state[6], Conversions.booleanValue(state[7]), Conversions.intValue(state[8]), (JoinPoint)state[9]);
return null;
}}
