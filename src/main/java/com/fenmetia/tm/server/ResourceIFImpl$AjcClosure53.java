/*
 * Keeps the values of a createHrbsResource call so that around advice can later replay them
 * through ResourceIFImpl.createHrbsResource_aroundBody52.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure53 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Conversions.intValue unboxes the numbers in slots 3 and 4. The JoinPoint sits last, and
        // run returns null because the body has no result.
        ResourceIFImpl.createHrbsResource_aroundBody52((ResourceIFImpl) state[0], (User) state[1], (FormSetting) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }

    public ResourceIFImpl$AjcClosure53(Object[] args) {
        super(args);
    }
}
