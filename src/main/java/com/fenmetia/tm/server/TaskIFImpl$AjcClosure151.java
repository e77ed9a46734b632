/*
 * Resumes an intercepted logCreateTask call for around advice, passing User, Company, Project,
 * five ints, FormSetting, an int, a String, a boolean and the JoinPoint from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure151 extends AroundClosure {
    public TaskIFImpl$AjcClosure151(Object[] state){super(state);}
    public Object run(Object[] args){
        Object[] state = super.state;
        // The TaskIFImpl target is read from args[0], so state[0] is skipped; slots 4 to 8 and
        // slot 10 unbox to int and slot 12 to boolean.
        TaskIFImpl.logCreateTask_aroundBody150((com.fenmetia.tm.server.TaskIFImpl)args[0],(com.fenmetia.tm.data.User)state[1],(com.fenmetia.tm.data.Company)state[2],(com.fenmetia.tm.data.Project)state[3],org.aspectj.runtime.internal.Conversions.intValue(state[4]),org.aspectj.runtime.internal.Conversions.intValue(state[5]),org.aspectj.runtime.internal.Conversions.intValue(state[6]),org.aspectj.runtime.internal.Conversions.intValue(state[7]),org.aspectj.runtime.internal.Conversions.intValue(state[8]),(com.fenmetia.framework.servlet.FormSetting)state[9],org.aspectj.runtime.internal.Conversions.intValue(state[10]),(java.lang.String)state[11],org.aspectj.runtime.internal.Conversions.booleanValue(state[12]),(JoinPoint)state[13]);
    return null;}			
}
