/*
 * Resumes the project-level aggregated update body for around advice, replaying stored
 * AroundClosure state in parameter order.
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

public class AggregateTopicUda$AjcClosure39 extends AroundClosure { public AggregateTopicUda$AjcClosure39(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Slots 0 and 1 both become AggregateTopicUda; slot 8 unboxes to boolean and slot 9 to int through
// Conversions before the call.
AggregateTopicUda.updateAggregatedUdaOfProject_aroundBody38((AggregateTopicUda )state[0], (AggregateTopicUda )state[1], (User )state[2], (FormSetting )state[3], (Company )state[4], (Project )state[5], (TopicBase )state[6], (String )state[7], Conversions.booleanValue(state[8]), Conversions.intValue(state[9]), (JoinPoint)state[10]);
return null;
}}
