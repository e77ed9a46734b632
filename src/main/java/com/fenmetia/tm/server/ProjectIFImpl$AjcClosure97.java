/*
 * Holds the arguments of one intercepted createProjFilter call for AspectJ around advice. When the
 * advice proceeds, run invokes the original body with four ints, three strings and the join point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure97 extends AroundClosure {
    public ProjectIFImpl$AjcClosure97(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Every argument, including the target in slot 0, is read from the stored state; slots 1
        // to 4 are unboxed to int.
        Object[] state = this.state;
        ProjectIFImpl.createProjFilter_aroundBody96((ProjectIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (String)state[6], (String)state[7], (JoinPoint)state[8]);
        return null;
    }
}
