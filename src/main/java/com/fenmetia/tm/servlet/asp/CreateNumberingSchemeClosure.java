/*
 * Wraps the create-scheme call as an AroundClosure, so that SnGeneratorWIF can run it through
 * TransRetryAspect.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.NumberingScheme;
import com.fenmetia.tm.server.SnGeneratorIF;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CreateNumberingSchemeClosure extends AroundClosure {
    public CreateNumberingSchemeClosure(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The caller fixes the state order as wrapper, service, company, scheme, join point. The
        // args that run receives are ignored, and the created scheme is returned as is.
        return
            SnGeneratorWIF.
                createNumberingSchemeBody((SnGeneratorWIF) state[0],(SnGeneratorIF) state[1],(Company) state[2],(NumberingScheme) state[3],(JoinPoint) state[4]);
        }
    }
