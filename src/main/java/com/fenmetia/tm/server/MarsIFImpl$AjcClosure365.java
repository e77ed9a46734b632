/*
 * Around-advice closure that, on proceed, runs filterIssueByProject_aroundBody364 and returns its
 * result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure365 extends AroundClosure { 
    public MarsIFImpl$AjcClosure365(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // The target is taken from args[0]; state[1] to state[4] supply Company, User, Collection
        // and join point, and state[0] is skipped.
        ajc$result = MarsIFImpl.filterIssueByProject_aroundBody364((MarsIFImpl)args[0], (Company)state[1], (User)state[2], (Collection)state[3], (JoinPoint)state[4]);
        return ajc$result;
    } 
}
