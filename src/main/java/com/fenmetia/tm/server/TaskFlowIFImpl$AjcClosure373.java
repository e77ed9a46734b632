/*
 * Lets AspectJ around advice resume computeNextStateInstanceEmailRule_aroundBody372. It unpacks
 * the receiver, company, rule and join point from state slots 0 to 3, and the array must keep that
 * order or a cast fails.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.StateInstanceEmailRule;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure373 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure373(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        TaskFlowIFImpl.computeNextStateInstanceEmailRule_aroundBody372((TaskFlowIFImpl) state[0], (Company) state[1], (StateInstanceEmailRule) state[2], (JoinPoint) state[3]);
        // The wrapped call yields no value, so run returns null.
        return null;
    }
}
