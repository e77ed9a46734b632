/*
 * Replays an updateResource4User call through ResourceIFImpl.updateResource4User_aroundBody70 and
 * takes every value, the receiver included, from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure71 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Conversions.intValue turns the boxed number in slot 1 back into the int parameter. The
        // remaining slots are cast in parameter order, ending with the JoinPoint.
        ResourceIFImpl.updateResource4User_aroundBody70((ResourceIFImpl) state[0], Conversions.intValue(state[1]), (User) state[2], (User) state[3], (FormSetting) state[4], (List) state[5], (JoinPoint) state[6]);
        return null;
    }

    public ResourceIFImpl$AjcClosure71(Object[] args) {
        super(args);
    }
}
