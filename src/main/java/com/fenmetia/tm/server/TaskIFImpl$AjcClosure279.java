/*
 * Holds the arguments of one updateTaskPercentCompletion call and, when AspectJ around advice
 * proceeds, passes them to updateTaskPercentCompletion_aroundBody278 so the wrapped work runs.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure279 extends AroundClosure {

    /**
     * The array becomes the state that run reads, so its slot order must match the body method's
     * parameter list.
     */
    public TaskIFImpl$AjcClosure279(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 3 is unboxed to int, and the JoinPoint always sits in the last slot.
        TaskIFImpl.updateTaskPercentCompletion_aroundBody278((TaskIFImpl) state[0], (CtuResourceBundle) state[1], (FormSetting) state[2], Conversions.intValue(state[3]), (TaskBase) state[4], (StringBuilder) state[5], (JoinPoint) state[6]);
        // The body returns nothing, so run yields null to satisfy its Object return type.
        return null;
    }
}
