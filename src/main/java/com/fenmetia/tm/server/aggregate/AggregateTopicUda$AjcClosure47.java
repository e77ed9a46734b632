/*
 * Resumes the parent-update body wholly from stored AroundClosure state, the receiver included,
 * replaying the intercepted arguments in slot order.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AggregateTopicUda$AjcClosure47 extends AroundClosure { public AggregateTopicUda$AjcClosure47(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Both TreeNode values share one type, so only slot position tells the body which is which; the
// body's outcome is not returned.
AggregateTopicUda.doUpdateParent_aroundBody46((AggregateTopicUda )state[0], (User )state[1], (FormSetting )state[2], (Company )state[3], (Project )state[4], (TreeNode )state[5], (TreeNode )state[6], (String )state[7], Conversions.booleanValue(state[8]), Conversions.booleanValue(state[9]), Conversions.intValue(state[10]), (JoinPoint)state[11]);
return null;
}}
