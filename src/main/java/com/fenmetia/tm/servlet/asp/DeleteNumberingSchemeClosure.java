/*
 * Wraps the delete-scheme call as an AroundClosure, so that SnGeneratorWIF can run it through
 * TransRetryAspect.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.SnGeneratorIF;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DeleteNumberingSchemeClosure extends AroundClosure {
    public DeleteNumberingSchemeClosure(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The scheme key travels boxed in state[3]. The int result is boxed again because run must
        // return Object.
        return
            Conversions.intObject(SnGeneratorWIF.
                deleteNumberingSchemeBody((SnGeneratorWIF) state[0],(SnGeneratorIF) state[1],(Company) state[2],Conversions.intValue(state[3]),(JoinPoint) state[4]));
        }
    }
