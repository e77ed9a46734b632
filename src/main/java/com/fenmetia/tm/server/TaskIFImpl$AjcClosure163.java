/*
 * Resumes an intercepted quickUpdateProcessInstance call for around advice, taking all eight
 * arguments, the TaskIFImpl in slot 0 included, from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure163 extends AroundClosure {
public TaskIFImpl$AjcClosure163(Object[] state){super(state);}
    public Object run(Object[] args) {
            Object[] state = super.state;
          // args is ignored and null is returned for the void body.
          TaskIFImpl.quickUpdateProcessInstance_aroundBody162((com.fenmetia.tm.server.TaskIFImpl)state[0],(com.fenmetia.tm.data.Company)state[1],(com.fenmetia.tm.server.ProjectPath)state[2],(com.fenmetia.tm.data.User)state[3],(java.util.List)state[4],org.aspectj.runtime.internal.Conversions.intValue(state[5]),(com.fenmetia.framework.servlet.FormSetting)state[6],(JoinPoint)state[7]);
        return null; }			
}
