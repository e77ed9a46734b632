/*
 * Resumes an intercepted logCreateTask call for around advice with all fourteen arguments taken
 * from the captured state, the TaskIFImpl in slot 0 included.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure153 extends AroundClosure {
    public TaskIFImpl$AjcClosure153 (Object[] state) {super(state);}
    
    public Object run(Object[] args) {
        Object[] state = super.state; 
        // The args parameter is unused; slot 9 is the FormSetting and slot 11 the String, so the
        // slot order must match the body's parameter list.
        TaskIFImpl.logCreateTask_aroundBody152((com.fenmetia.tm.server.TaskIFImpl)state[0],(com.fenmetia.tm.data.User)state[1],(com.fenmetia.tm.data.Company)state[2],(com.fenmetia.tm.data.Project)state[3],org.aspectj.runtime.internal.Conversions.intValue(state[4]),org.aspectj.runtime.internal.Conversions.intValue(state[5]),org.aspectj.runtime.internal.Conversions.intValue(state[6]),org.aspectj.runtime.internal.Conversions.intValue(state[7]),org.aspectj.runtime.internal.Conversions.intValue(state[8]),(com.fenmetia.framework.servlet.FormSetting)state[9],org.aspectj.runtime.internal.Conversions.intValue(state[10]),(java.lang.String)state[11],org.aspectj.runtime.internal.Conversions.booleanValue(state[12]),(JoinPoint)state[13]);
    return null; }			
}
