/*
 * Wraps a call so AspectJ around advice can proceed with it: run reads the closure's saved state
 * array as the OrganizationWIF instance, the DepartmentBatchCreator and the join point, and passes
 * them to OrganizationWIF.runCreate.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.batchprocess.DepartmentBatchCreator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrganizationWIF$AjcClosure1 extends AroundClosure {
    public OrganizationWIF$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        return OrganizationWIF.runCreate((OrganizationWIF)state[0], (DepartmentBatchCreator)state[1], (JoinPoint)state[2]);
    }
}
