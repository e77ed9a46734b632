/*
 * Resumes an intercepted setTaskArchived call for around advice, taking every argument, including
 * the TaskIFImpl in slot 0, from the captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure139 extends AroundClosure {
    public TaskIFImpl$AjcClosure139(Object[] state){super(state);}
    public Object run(Object[] ajc$args) {
        Object[] state = super.state;
        // The run argument is not read here, and null is returned because the body is void.
        TaskIFImpl.setTaskArchived_aroundBody138((com.fenmetia.tm.server.TaskIFImpl)state[0],(com.fenmetia.tm.data.Company)state[1],(com.fenmetia.tm.data.User)state[2],(com.fenmetia.tm.data.Project)state[3],(com.fenmetia.framework.servlet.FormSetting)state[4],org.aspectj.runtime.internal.Conversions.intValue(state[5]),(JoinPoint)state[6]); 
      return null; }			
}
