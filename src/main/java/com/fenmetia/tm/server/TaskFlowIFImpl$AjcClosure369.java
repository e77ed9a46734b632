/*
 * Lets around advice proceed into createStateInstanceEmailRules_aroundBody368 and returns that
 * body's result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure369 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure369(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value, including the instance at slot 0, is read from the saved state. Slots 4 to
        // 6 are unboxed ints, slot 7 is a Date and slot 8 is the JoinPoint.
        return TaskFlowIFImpl.createStateInstanceEmailRules_aroundBody368((TaskFlowIFImpl)state[0],(com.fenmetia.tm.data.Company)state[1],(com.fenmetia.tm.data.User)state[2],(com.fenmetia.tm.data.StateInstance)state[3],Conversions.intValue(state[4]),Conversions.intValue(state[5]),Conversions.intValue(state[6]),(java.util.Date)state[7],(JoinPoint)state[8]);
    }
}
