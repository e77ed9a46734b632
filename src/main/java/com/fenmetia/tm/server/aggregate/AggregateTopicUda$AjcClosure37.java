/*
 * Resumes the parent-update body for around advice, replaying twelve stored arguments plus the
 * JoinPoint from AroundClosure state when run is invoked.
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

public class AggregateTopicUda$AjcClosure37 extends AroundClosure { public AggregateTopicUda$AjcClosure37(Object[] args) { super(args); }
public java.lang.Object run(Object[] args) {
Object[] state = this.state;
// Slots 0 and 1 both become AggregateTopicUda, slots 6 and 7 are both TreeNode, slots 9 and 10
// unbox to boolean, and slot 11 unboxes to int.
AggregateTopicUda.doUpdateParent_aroundBody36((AggregateTopicUda )state[0], (AggregateTopicUda )state[1], (User )state[2], (FormSetting )state[3], (Company )state[4], (Project )state[5], (TreeNode )state[6], (TreeNode )state[7], (String )state[8], Conversions.booleanValue(state[9]), Conversions.booleanValue(state[10]), Conversions.intValue(state[11]), (JoinPoint)state[12]);
return null;
}}
