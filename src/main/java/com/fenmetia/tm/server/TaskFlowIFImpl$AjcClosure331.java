/*
 * Lets around advice proceed into createToDo_aroundBody330 and hands its int result back to the
 * advice as a boxed Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure331 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure331(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Thirteen state slots are read: two instances, a Company, six ints, two Strings, one more
        // int and the JoinPoint at slot 12. Conversions.intObject boxes the int so it fits run's
        // Object return type.
        return Conversions.intObject(TaskFlowIFImpl.createToDo_aroundBody330((TaskFlowIFImpl)state[0],(TaskFlowIFImpl)state[1],(com.fenmetia.tm.data.Company)state[2],Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),Conversions.intValue(state[6]),Conversions.intValue(state[7]),Conversions.intValue(state[8]),(java.lang.String)state[9],(java.lang.String)state[10],Conversions.intValue(state[11]),(JoinPoint)state[12]));
    }
}
