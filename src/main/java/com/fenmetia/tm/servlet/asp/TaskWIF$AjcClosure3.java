/*
 * An AspectJ AroundClosure like the first one, but it invokes aroundBody2. Its run takes target,
 * launcher, list and join point from the stored state, ignores the passed arguments and returns
 * null.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.resource.TopDownResourceUsageLauncher;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskWIF$AjcClosure3 extends AroundClosure {
    public TaskWIF$AjcClosure3(Object[] args) { super(args); }

    @Override
    public Object run(Object[] args) {
    	Object[] state = super.state;
			TaskWIF.topDownCloneResourceUsageToNewSubTask_aroundBody2((TaskWIF)state[0],(TopDownResourceUsageLauncher)state[1],(List)state[2],(JoinPoint)state[3]);
			return null;
      }
}
