/*
 * Holds the arguments of a createToDo call in an Object array so that AspectJ around advice can
 * resume it. The run method casts and unboxes each slot and passes the values to
 * TaskFlowIFImpl.createToDo_aroundBody0.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure1 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The receiver is read from run's args[0], while slots 1 to 11 supply the arguments and
        // the JoinPoint. The int result is boxed with Conversions.intObject because run must
        // return Object.
        int ajc$result = TaskFlowIFImpl.createToDo_aroundBody0((TaskFlowIFImpl) args[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), (String) state[8], (String) state[9], Conversions.intValue(state[10]), (JoinPoint) state[11]);
        return Conversions.intObject(ajc$result);
    }
}
