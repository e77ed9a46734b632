/*
 * Around-advice closure that runs the void moveIssue_aroundBody404 with arguments all taken from
 * its state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure405 extends AroundClosure { 
    public MarsIFImpl$AjcClosure405(Object[] state) { 
        super(state);
    } 
    
    public Object run(Object[] args) { 
        Object ajc$result = (Object)null; 
        Object[] state = super.state;
        // Target in state[0], then Company, User, Project, FormSetting and join point in state[1]
        // to state[5]; run returns null.
        MarsIFImpl.moveIssue_aroundBody404((MarsIFImpl)state[0], (Company)state[1], (User)state[2], (Project)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
        return ajc$result;
    } 
}
