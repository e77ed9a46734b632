/*
 * Around-advice closure that, on proceed, runs filterIssueByProject_aroundBody362 and hands its
 * result back as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure363 extends AroundClosure { 
    public MarsIFImpl$AjcClosure363(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Passes two MarsIFImpl values from state[0] and state[1], then Company, User, Collection
        // and the join point; args is not read.
        ajc$result = MarsIFImpl.filterIssueByProject_aroundBody362((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Company)state[2], (User)state[3], (Collection)state[4], (JoinPoint)state[5]);
        return ajc$result;
    } 
}
