/*
 * Closure for AspectJ around advice; on proceed it runs UdaIFImpl.enableDocBias_aroundBody304 with
 * the arguments stored in the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure305 extends AroundClosure {

    public UdaIFImpl$AjcClosure305(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The state slots are fixed: 0 UdaIFImpl, 1 Company, 2 Project, 3 List, 4 JoinPoint. The
        // run argument os is not read, and null is returned.
        UdaIFImpl.enableDocBias_aroundBody304((UdaIFImpl)    state[0], (Company) state[1], (Project)  state[2], (List)  state[3], (JoinPoint) state[4]);
        return null;
    }
}
