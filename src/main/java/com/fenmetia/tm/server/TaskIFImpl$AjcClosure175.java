/*
 * Resumes an intercepted createBaselineScLog call for around advice, passing four ints, a String,
 * a CtuResourceBundle, another String and the JoinPoint from state, and boxing the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure175 extends AroundClosure{
    public TaskIFImpl$AjcClosure175(Object[] state){super(state);}
  
     public Object run(Object[] args ) {
         Object[] state = super.state;
        // The TaskIFImpl target is args[0], so the instance the advice passes to run is used and
        // state[0] is skipped; slots 1 to 4 are unboxed to int, and if slot 6 holds anything but a
        // CtuResourceBundle the cast throws ClassCastException.
        return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.createBaselineScLog_aroundBody174((com.fenmetia.tm.server.TaskIFImpl)args[0],org.aspectj.runtime.internal.Conversions.intValue(state[1]),
                                                                                                                org.aspectj.runtime.internal.Conversions.intValue(state[2]),
                                                                                                                org.aspectj.runtime.internal.Conversions.intValue(state[3]),
                                                                                                                org.aspectj.runtime.internal.Conversions.intValue(state[4]),
                                                                                                                (java.lang.String)state[5],(com.fenmetia.framework.common.CtuResourceBundle)state[6],
                                                                                                                (java.lang.String)state[7],(JoinPoint)state[8]));
    }	
}
