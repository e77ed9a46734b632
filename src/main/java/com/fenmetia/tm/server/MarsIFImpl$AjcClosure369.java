/*
 * Around-advice closure that runs filterIssueByProject_aroundBody368 when advice proceeds,
 * returning its result as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure369 extends AroundClosure { 
    public MarsIFImpl$AjcClosure369(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Reads six state slots: two MarsIFImpl values, then Company, User, Collection and the
        // join point; proceed arguments are ignored.
        ajc$result = MarsIFImpl.filterIssueByProject_aroundBody368((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Company)state[2], (User)state[3], (Collection)state[4], (JoinPoint)state[5]);
        return ajc$result;
    } 
}
