/*
 * AspectJ around-advice closure that hands the saved call state to
 * MarsResource.updateIssueType_aroundBody0 and boxes its int result.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.server.MarsIF;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsResource$AjcClosure1 extends AroundClosure {
	public Object run(Object[] args) {
		// The state array must hold the resource, MarsIF, IssueType and JoinPoint in this order,
		// matching the casts below.
		Object[] closureState = (Object[]) state;
		return Conversions.intObject(MarsResource.updateIssueType_aroundBody0((MarsResource)
			closureState[0], (MarsIF)
			closureState[1], (IssueType)
			closureState[2], (JoinPoint)
			closureState[3]));
	}
	public MarsResource$AjcClosure1(Object[] args) {
		super(args);
	}
}
