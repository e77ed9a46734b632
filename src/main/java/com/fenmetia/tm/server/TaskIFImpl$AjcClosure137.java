/*
 * Resumes an intercepted setTaskArchived call for around advice, calling the static body with the
 * captured Company, User, Project, FormSetting, int and JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure137 extends AroundClosure {
    public TaskIFImpl$AjcClosure137(Object[] state){super(state);}
    public Object run(Object[] ajc$args) {
        Object[] state = super.state;
        
        // The TaskIFImpl comes from ajc$args[0], not state[0], so the instance passed in by the
        // advice is used as the target.
        TaskIFImpl.setTaskArchived_aroundBody136((com.fenmetia.tm.server.TaskIFImpl)ajc$args[0],(com.fenmetia.tm.data.Company)state[1],(com.fenmetia.tm.data.User)state[2],(com.fenmetia.tm.data.Project)state[3],(com.fenmetia.framework.servlet.FormSetting)state[4],org.aspectj.runtime.internal.Conversions.intValue(state[5]),(JoinPoint)state[6]); 
        return null;
    }			
}
