/*
 * Resumes createToDo_aroundBody384 for AspectJ around advice. Its int result is boxed by
 * Conversions.intObject because run must return an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure385 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure385(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State order: two TaskFlowIFImpl slots, company, six ints, two strings, one more int at
        // slot 11, and the join point at slot 12.
        return Conversions.intObject(TaskFlowIFImpl.createToDo_aroundBody384((TaskFlowIFImpl) state[0], (TaskFlowIFImpl) state[1], (Company) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (String) state[9], (String) state[10], Conversions.intValue(state[11]), (JoinPoint) state[12]));
    }
}
