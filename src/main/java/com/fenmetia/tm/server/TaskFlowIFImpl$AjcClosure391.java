/*
 * Resumes doCounterSign_aroundBody390 for AspectJ around advice and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure391 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure391(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to TaskFlowIFImpl. Then come the company, a string, six ints
        // at slots 4 to 9, a List at slot 10 and the join point at slot 11.
        TaskFlowIFImpl.doCounterSign_aroundBody390((TaskFlowIFImpl) state[0], (TaskFlowIFImpl) state[1], (Company) state[2], (String) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), Conversions.intValue(state[9]), (List) state[10], (JoinPoint) state[11]);
        return null;
    }
}
