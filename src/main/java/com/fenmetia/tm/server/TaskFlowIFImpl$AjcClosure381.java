/*
 * Resumes doCounterSign_aroundBody380 for AspectJ around advice and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure381 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure381(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is cast from slot 0 of run's argument array. The company, a string, six
        // ints unboxed from state slots 3 to 8, a List and the join point come from captured
        // state.
        TaskFlowIFImpl.doCounterSign_aroundBody380((TaskFlowIFImpl) args[0], (Company) state[1], (String) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (List) state[9], (JoinPoint) state[10]);
        return null;
    }
}
