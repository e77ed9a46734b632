/*
 * Around-advice closure that runs the void archiveIssues_aroundBody410 using only values held in
 * its state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure411 extends AroundClosure { 
    public MarsIFImpl$AjcClosure411(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Target in state[0], then Company, Project, List and join point in state[1] to state[4];
        // null is returned.
        MarsIFImpl.archiveIssues_aroundBody410((MarsIFImpl)state[0], (Company)state[1], (Project)state[2], (List)state[3], (JoinPoint)state[4]);
        return ajc$result;
    } 
}
