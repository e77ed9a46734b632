/*
 * Resumes the same parent-object aggregated update body as the args-based closure, but reads the
 * receiver from state[0] as well.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AggregateTopicUda$AjcClosure43 extends AroundClosure { public AggregateTopicUda$AjcClosure43(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Three int parameters are unboxed from slots 2, 3 and 8 by Conversions; the JoinPoint sits in the
// last slot, 9.
AggregateTopicUda.updateAggregatedUdaOfParentObject_aroundBody42((AggregateTopicUda )state[0], (Project)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Company )state[4], (User )state[5], (FormSetting )state[6], (String )state[7], Conversions.intValue(state[8]), (JoinPoint)state[9]);
return null;
}}
