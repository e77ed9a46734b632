/*
 * Resumes addStateDef_aroundBody46 for AspectJ around advice and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure47 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure47(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State order: receiver, company, two ints unboxed by Conversions.intValue, FormSetting,
        // join point. A reordered array fails a cast.
        TaskFlowIFImpl.addStateDef_aroundBody46((TaskFlowIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
