/*
 * Lets around advice proceed into updateEditedTimeCode_aroundBody232, reading the target, an int
 * and a form setting from the saved state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure233 extends AroundClosure {
    public ResourceIFImpl$AjcClosure233(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Run's own argument array is never read, so it cannot change this call.
        ResourceIFImpl.updateEditedTimeCode_aroundBody232((ResourceIFImpl) state[0], Conversions.intValue(state[1]), (FormSetting) state[2], (JoinPoint) state[3]);
        return null;
    }
}
