/*
 * Lets AspectJ around advice proceed into getMarsModule for a Company and return its result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure3 extends AroundClosure {
    public MarsIFImpl$AjcClosure3(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is args[0] handed to run, not state[0], so advice chooses which object is
        // called.
        return MarsIFImpl.getMarsModule_aroundBody2((MarsIFImpl)args[0], (Company)state[1], (JoinPoint)state[2]);
    }
}
