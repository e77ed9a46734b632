/*
 * Lets around advice proceed into createToDoAndDeleteToDo_aroundBody334 and returns that body's
 * result unchanged to the advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure335 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure335(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance is read from args[0], the array passed to run, while slots 1 to 14 come
        // from the saved state, so a caller of run must put the instance at index 0. Slots 5, 6, 7
        // and 9 are unboxed to int, and slots 11 and 13 to boolean.
        return TaskFlowIFImpl.createToDoAndDeleteToDo_aroundBody334((TaskFlowIFImpl)args[0],(com.fenmetia.framework.servlet.FormSetting)state[1],(com.fenmetia.tm.data.Company)state[2],(com.fenmetia.tm.data.User)state[3],(com.fenmetia.tm.data.Project)state[4],Conversions.intValue(state[5]),Conversions.intValue(state[6]),Conversions.intValue(state[7]),(java.lang.String)state[8],Conversions.intValue(state[9]),(com.fenmetia.tm.data.StateInstance)state[10],Conversions.booleanValue(state[11]),(int[])state[12],Conversions.booleanValue(state[13]),(JoinPoint)state[14]);
    }
}
