/*
 * Holds the arguments of one intercepted enableProjectResourceFlag call for AspectJ around advice:
 * the target, two ints and the join point sit in the state array. When the advice proceeds, run
 * unboxes them and invokes the original body.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure89 extends AroundClosure {
    public ProjectIFImpl$AjcClosure89(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Slot 0 is the target, slots 1 and 2 are unboxed with Conversions.intValue, and slot 3 is
        // the join point; the body is void, so run yields null.
        Object[] state = this.state;
        ProjectIFImpl.enableProjectResourceFlag_aroundBody88((ProjectIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return null;
    }
}
