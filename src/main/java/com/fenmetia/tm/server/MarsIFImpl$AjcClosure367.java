/*
 * Around-advice closure whose run calls filterIssueByProject_aroundBody366 on captured state and
 * returns that result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure367 extends AroundClosure { 
    public MarsIFImpl$AjcClosure367(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // All five arguments, target included, come from state[0] to state[4]; a slot of the wrong
        // type fails here with ClassCastException.
        ajc$result = MarsIFImpl.filterIssueByProject_aroundBody366((MarsIFImpl)state[0], (Company)state[1], (User)state[2], (Collection)state[3], (JoinPoint)state[4]);
        return ajc$result;
    } 
}
