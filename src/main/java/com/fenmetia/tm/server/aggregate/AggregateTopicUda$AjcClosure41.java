/*
 * Resumes the parent-object aggregated update body, taking the receiver from run's args and every
 * other value from stored state.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AggregateTopicUda$AjcClosure41 extends AroundClosure { public AggregateTopicUda$AjcClosure41(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// state[0] is skipped; slots 2, 3 and 8 unbox to int, and slot 7 is cast to String before the
// static body runs.
AggregateTopicUda.updateAggregatedUdaOfParentObject_aroundBody40((AggregateTopicUda)args[0], (Project )state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Company )state[4], (User )state[5], (FormSetting )state[6], (String )state[7], Conversions.intValue(state[8]), (JoinPoint)state[9]);
return null;
}}
