/*
 * Resumes deleteStateByTask_aroundBody50 for AspectJ around advice and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure51 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from run's array slot 0. State supplies the company, an int, a
        // FormSetting, another int and the join point, in slots 1 to 5.
        TaskFlowIFImpl.deleteStateByTask_aroundBody50((TaskFlowIFImpl) args[0], (Company) state[1], Conversions.intValue(state[2]), (FormSetting) state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
