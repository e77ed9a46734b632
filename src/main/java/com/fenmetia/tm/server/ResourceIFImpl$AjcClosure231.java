/*
 * Lets around advice proceed into updateEditedTimeCode_aroundBody230, a void body, so run returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure231 extends AroundClosure {
    public ResourceIFImpl$AjcClosure231(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The target comes from run's args[0]; slot 1 is unboxed to int and slot 2 is cast to
        // FormSetting.
        ResourceIFImpl.updateEditedTimeCode_aroundBody230((ResourceIFImpl) args[0], Conversions.intValue(state[1]), (FormSetting) state[2], (JoinPoint) state[3]);
        return null;
    }
}
