/*
 * Around-advice closure that runs the void archiveIssues_aroundBody408 with a Company, Project and
 * List, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure409 extends AroundClosure { 
    public MarsIFImpl$AjcClosure409(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // The target is args[0]; state[1] to state[4] supply Company, Project, raw List and join
        // point, and state[0] is skipped.
        MarsIFImpl.archiveIssues_aroundBody408((MarsIFImpl)args[0], (Company)state[1], (Project)state[2], (List)state[3], (JoinPoint)state[4]);
        return ajc$result;
    } 
}
