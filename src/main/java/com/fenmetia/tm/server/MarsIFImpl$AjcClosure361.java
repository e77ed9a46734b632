/*
 * Around-advice closure whose run calls deleteIssueProcess_aroundBody360 with values unpacked from
 * its captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure361 extends AroundClosure { 
    public MarsIFImpl$AjcClosure361(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Here the target is state[0], fixed when the closure was built, not the proceed argument;
        // the body is void, so null is returned.
        MarsIFImpl.deleteIssueProcess_aroundBody360((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return ajc$result;
    } 
}
