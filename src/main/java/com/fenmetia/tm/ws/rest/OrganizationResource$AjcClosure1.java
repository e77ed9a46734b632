/*
 * AspectJ around-advice closure whose run unpacks the state array given to the constructor. It
 * calls OrganizationResource.create_aroundBody0 with the resource, the DepartmentBatchCreator and
 * the join point, and returns that result unchanged.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.server.batchprocess.DepartmentBatchCreator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrganizationResource$AjcClosure1 extends AroundClosure {
	public Object run(Object[] args) {
		Object[] closureState = (Object[]) state;
		return OrganizationResource.create_aroundBody0((OrganizationResource)
			closureState[0], (DepartmentBatchCreator)
			closureState[1], (JoinPoint)
			closureState[2]);
	}
	public OrganizationResource$AjcClosure1(Object[] args) {
		super(args);
	}
}
