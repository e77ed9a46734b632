/*
 * Resumes addStateDef_aroundBody44 for AspectJ around advice and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure45 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure45(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from run's array slot 0. Captured state supplies the company, two
        // unboxed ints, a FormSetting and the join point at slots 1 to 5.
        TaskFlowIFImpl.addStateDef_aroundBody44((TaskFlowIFImpl) args[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
