/*
 * Resumes deleteStateByTask_aroundBody52 for AspectJ around advice and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure53 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure53(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State order: receiver, company, int, FormSetting, int, join point. The two ints are
        // unboxed by Conversions.intValue.
        TaskFlowIFImpl.deleteStateByTask_aroundBody52((TaskFlowIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), (FormSetting) state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
