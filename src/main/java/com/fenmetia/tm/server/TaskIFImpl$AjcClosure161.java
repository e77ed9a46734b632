/*
 * Resumes an intercepted quickUpdateProcessInstance call for around advice, passing the captured
 * Company, ProjectPath, User, raw List, an int, FormSetting and JoinPoint to the static body.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure161 extends AroundClosure {
	public TaskIFImpl$AjcClosure161(Object[] state){super(state);}
        
        public Object run(Object[] args) {      
            Object[] state = super.state;
	    // The TaskIFImpl target is args[0] instead of state[0]; state[5] is unboxed to int, the
	    // List goes on without its elements being checked, and the void result becomes null.
	    TaskIFImpl.quickUpdateProcessInstance_aroundBody160((com.fenmetia.tm.server.TaskIFImpl)args[0],
                                                                (com.fenmetia.tm.data.Company)state[1],
                                                                (com.fenmetia.tm.server.ProjectPath)state[2],
                                                                (com.fenmetia.tm.data.User)state[3],
                                                                (java.util.List)state[4],
                                                                org.aspectj.runtime.internal.Conversions.intValue(state[5]),
                                                                (com.fenmetia.framework.servlet.FormSetting)state[6],
                                                                (JoinPoint)state[7]); return null; }			
}
