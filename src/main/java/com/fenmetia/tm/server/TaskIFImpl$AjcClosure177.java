/*
 * Resumes an intercepted createBaselineScLog call for around advice, taking the TaskIFImpl and
 * every other argument from the captured state and boxing the int the body returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure177 extends AroundClosure{
 public TaskIFImpl$AjcClosure177(Object[] state){super(state);}
    
     public Object run(Object[] args ) {
         Object[] state = super.state;
        // args is ignored, so passing a different target to run has no effect here; slots 1 to 4
        // unbox to int, slots 5 and 7 are Strings, and slot 6 is the CtuResourceBundle.
        return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.createBaselineScLog_aroundBody176((com.fenmetia.tm.server.TaskIFImpl)state[0],org.aspectj.runtime.internal.Conversions.intValue(state[1]),
                                                                                                                org.aspectj.runtime.internal.Conversions.intValue(state[2]),
                                                                                                                org.aspectj.runtime.internal.Conversions.intValue(state[3]),
                                                                                                                org.aspectj.runtime.internal.Conversions.intValue(state[4]),
                                                                                                                (java.lang.String)state[5],(com.fenmetia.framework.common.CtuResourceBundle)state[6],
                                                                                                                (java.lang.String)state[7],(JoinPoint)state[8]));
    }	   
}
