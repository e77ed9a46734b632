/*
 * Around-advice closure that runs the void moveIssue_aroundBody402 with Company, User, Project and
 * FormSetting, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure403 extends AroundClosure { 
    public MarsIFImpl$AjcClosure403(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // The target is args[0], the instance given to proceed; state[1] to state[5] hold the
        // remaining arguments and state[0] is not read.
        MarsIFImpl.moveIssue_aroundBody402((MarsIFImpl)args[0], (Company)state[1], (User)state[2], (Project)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
        return ajc$result;
    } 
}
